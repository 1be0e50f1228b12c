/**
 * Holds shogi move rules as static tables indexed by piece value and board position. setup() must
 * run before the public CanPromote, CanMove, CanPut and PosNear arrays are read, because they stay
 * null until then, and it fills them from the per-kind tables. Those tables are written from the
 * first player's side: for pieces above Koma.SRY the rank is turned into 10-dan, and per-kind
 * lookups use koma&0xf. getToSet lists destinations from the direction tables, and promoteStatus
 * and canPutDan answer promotion and drop questions for single moves.
 */
class Rule {

	// 盤と駒の領域要素数
	public static int BANSIZE = 121;
	public static int KOMASIZE = 49;

	// その駒がその位置で成れるか
	public static boolean[][] CanPromote;

	// KOMASIZE x BANSIZE pos確認テーブル
	public static boolean[][] CanMove; // その駒がそこまで動けるか
	public static boolean[][] CanPut;  // その駒をそこに打てるか

	// BANSIZE x 48 近接Posテーブル
	public static int[][] PosNear;

	// 方向番号ごとの位置差分
	public static int[] PosDiff = {
		0,
		12,
		1,
		-10,
		11,
		-11,
		10,
		-1,
		-12,
		9,
		-13,
		13,
		-9,
};

	// 周囲7x7マスへの位置差分（中心を除く）
	public static int[] PosDiffNear = {
			-36,-35,-34,-33,-32,-31,-30,
			-25,-24,-23,-22,-21,-20,-19,
			-14,-13,-12,-11,-10, -9, -8,
			 -3, -2, -1,       1,  2,  3,
			  8,  9, 10, 11, 12, 13, 14,
			 19, 20, 21, 22, 23, 24, 25,
			 30, 31, 32, 33, 34, 35, 36
	};

	// 成れる駒なら1
	private static int[] canpromote = {
		0,
		1,1,1,1,
		0,
		1,1,
		0,0,0,0,0,0,0,0,
	};

	private static int[] putdan = { // これ以上の段に打てる
	 	0,2,2, 3,1,1, 1,1,
		0,0,0, 0,0,0, 0,0,
	};

	private static int[] movdan = { // これ以上の段に移動できる
		0,
		4,3,  3,1,1, 4,4,
		1,1,1, 1,1,1, 1,1,
	};

	// 成らずに移動できる段の下限
	private static int[] movdan2 = { // これより手前の段では必ず成る
		0,
		2,2, 3,1,1,1,1,
		1,1,1, 1,1,1, 1,1,
	};

	// 駒ごとの動ける方向数
	private static int[] dirnum = {
		0,0,0,0,0,0,0,0,
		0,0,0,0,0,0,0,0,
		0,
		1,1,2, 5,6,4,4,8, 6,6,6,6,
		0,8,8,
		0,
		1,1,2, 5,6,4,4,8, 6,6,6,6,
		0,8,8,
	};

	// 駒ごとの動ける方向 負の値は飛び駒の方向
	private static int[][] dirset = {
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],
		new int[1],

		new int[1],
		new int[1],
		new int[1],
		new int[]{7},
		new int[]{-7},
		new int[]{9,10},
		new int[]{1,3,6,7,8},
		new int[]{2,4,5,6,7,8},
		new int[]{-1,-3,-6,-8},
		new int[]{-2,-4,-5,-7},
		new int[]{1,2,3,4,5,6,7,8},
		new int[]{2,4,5,6,7,8},
		new int[]{2,4,5,6,7,8},
		new int[]{2,4,5,6,7,8},
		new int[]{2,4,5,6,7,8},
		new int[1],
		new int[]{-1,2,-3,4,5,-6,7,-8},
		new int[]{1,-2,3,-4,-5,6,-7,8},

		new int[1],
		new int[]{2},
		new int[]{-2},
		new int[]{11,12},
		new int[]{1,2,3,6,8},
		new int[]{1,2,3,4,5,7},
		new int[]{-1,-3,-6,-8},
		new int[]{-2,-4,-5,-7},
		new int[]{1,2,3,4,5,6,7,8},
		new int[]{1,2,3,4,5,7},
		new int[]{1,2,3,4,5,7},
		new int[]{1,2,3,4,5,7},
		new int[]{1,2,3,4,5,7},
		new int[1],
		new int[]{-1,2,-3,4,5,-6,7,-8},
		new int[]{1,-2,3,-4,-5,6,-7,8},
	};

// methods --------------------------------------------------------------------

	// 初期化
	public static void setup() {
		// boolean配列の初期化
		Rule.CanPromote = new boolean[KOMASIZE][BANSIZE];
		Rule.CanMove = new boolean[KOMASIZE][BANSIZE];
		Rule.CanPut = new boolean[KOMASIZE][BANSIZE];

		// 各boolean値の設定
		for(int koma=Koma.SFU;koma<=Koma.GRY;++koma) {
			for(int suji=1;suji<=9;++suji) {
				for(int dan=1;dan<=9;++dan) {
					int pos = ShogiTools.SD2P(suji, dan);
					// 後手の段を先手から見た段 1..9 に変換
					int dan0 = (koma <= Koma.SRY) ? (dan) : (10-dan);
					// Promotion is possible only on mirrored ranks 1 to 3, and only for kinds
					// marked 1 in canpromote.
					Rule.CanPromote[koma][pos] = canpromote[koma&0xf]==1 && dan0<=3; // 敵陣なら成り可
					Rule.CanMove[koma][pos] = dan0>=movdan[koma&0xf]; // これ以上で移動可
					Rule.CanPut[koma][pos] = dan0>=putdan[koma&0xf]; // これ以上で打ち使用可
				}
			}
		}

		// 近接テーブル 各マスの周囲7x7の位置
		Rule.PosNear = new int[BANSIZE][48];
		for(int suji=1;suji<=9;++suji) {
			for(int dan=1;dan<=9;++dan) {
				int ctr = ShogiTools.SD2P(suji, dan);
				int id = 0;
				for(int i=-3;i<=3;++i) {
					for(int j=-3;j<=3;++j) {
						if(i==0 && j==0) continue;
						int pos = ctr + ShogiTools.SD2P(i,j);
						// Neighbours are stored row by row in i, then j order. Positions past
						// either array end are clamped to 0 or BANSIZE-1, so edge squares still
						// get 48 usable indices.
						Rule.PosNear[ctr][id++] = Math.min(Math.max(pos, 0), Rule.BANSIZE-1);
					}
				}
			}
		}
	}

	// fromの駒の移動先を tos に積み、その数を返す
	public static int getToSet(int from, int[] ban, int[] tos) {
		int num = 0; // 移動先の数
		int koma = ban[from];
		int sorg = (koma & (Koma.SENTE|Koma.GOTE)); // 自駒の先後ビット
		// A positive direction is a single step and a negative one slides. A slide stops after the
		// first non-zero square, which is included when it holds no own piece, so captures are
		// listed and own pieces are not. Each sliding line therefore needs a non-zero square along
		// it, and tos must have room for every destination found.
		for(int i=0; i<dirnum[koma]; ++i) { // 最大 i=0; i<8
			int dir = dirset[koma][i];
			int  dif = PosDiff[dir >= 0 ? dir : -dir];
			int pos = from;
			if(dir >= 0) {// 飛び道具じゃない 近接用
				pos += dif; // posに加算
				if((ban[pos] & sorg) == 0) tos[num++] = pos; // 自駒がないなら tos に積む
			} else {
			    do {// 飛び駒は空きマスの間進み続ける
					pos += dif;
					if((ban[pos] & sorg) == 0) tos[num++] = pos;
				} while(ban[pos]==0);
			}
		}
		return num;
	}

	// target が成れるか ステータスを返す
		public static int promoteStatus(int koma, int fromdan, int todan) {
			int ret = 0;
		  if(koma >= Koma.SFU && Koma.GRY >= koma && fromdan >= 1 && 9 >= fromdan && todan >= 1 && 9 >= todan) {
		  if(canpromote[koma&0xf]==1) { // [7]相当までの成れる駒
		    // 後手の段を先手から見た段 1..9 に変換
		    todan = (koma <= Koma.SRY) ? (todan) : (10-todan);
		    fromdan = (koma <= Koma.SRY) ? (fromdan) : (10-fromdan);
		    // Take the kind whose movdan2 entry is 2. Reaching rank 1 returns 2; reaching rank 3,
		    // or moving from rank 2 to rank 4, returns 1; moving from rank 5 to rank 4 returns 0.
		    // For a second-player piece, reaching rank 9 counts as rank 1.
		    if(todan<movdan2[koma&0xf]) { ret = 2; } // 行き止まりなので、必ずなる
		    else if(fromdan<=3 || todan<=3) { ret = 1; } // 成ってもいいし成らなくてもいい
		  }
		  return ret; // 1=成れる 2=必ず成る
		  }
		  return 0;
		}

		public static boolean canPutDan(int koma, int dan) { // 行き止まりのチェック
			boolean ret = false;
		  if(koma >= Koma.SFU && Koma.GRY >= koma && dan >= 1 && 9 >= dan) {
		    dan = (koma <= Koma.SRY) ? (dan) : (10-dan);
		    // A piece or rank out of range gives false. For the kind whose putdan entry is 3,
		    // ranks 1 and 2 are refused, and for a second-player piece of that kind ranks 9 and 8
		    // are refused.
		    ret = (dan>=putdan[koma&0xf]);
		  } else {
		    ret = false;
		  }
		  return ret;
		}

}

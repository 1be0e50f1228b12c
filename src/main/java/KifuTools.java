//=====================================================================
class KifuTools {
	//-----------------------------------------------------------------
	static String NL = "\r\n";
	/**
	 * CSA header prefixes, index-aligned with the KIF headings in kifInfo and with the
	 * info[0]/info[1] columns used by every converter below. An empty entry has no CSA
	 * counterpart, and kifu2CSA skips it when writing. The length of this array bounds every info
	 * loop, so info must have at least this many columns.
	 */
	static String[] csaInfo = {"N+","N-","$START_TIME:","$END_TIME:",
		"$EVENT:","$SITE:","$TIME_LIMIT:","","$OPENING:","$",""};
	// csaInfo と同じ並びの KIF の見出し
	static String[] kifInfo = {"先手：","後手：","開始日時：","終了日時：","棋戦：","場所：","持ち時間：","消費時間：","戦型：","備考：","*棋戦詳細："};
	/**
	 * Result texts indexed by the result code the parsers produce: 0 none, 1 sente wins, 2 gote
	 * wins, 3 repetition (千日手). In KIF both wins are written as the same resignation move, because
	 * the move number then shows which side resigned.
	 */
	static String[] kifResult = {"","投了","投了","千日手"};
	static String[] ki2Result = {"","先手の勝ち","後手の勝ち","千日手"};
	static String[] csaResult = {"","%TORYO","%TORYO","%SENNICHITE"};
	//-----------------------------------------------------------------
	public static String kifu2KIF( int nkifu , int[][] kifu , String[][] info ,
			int teai , int result ) {
		// A negative handicap code means a custom start position, which needs ban0/dai0. This
		// overload has none, so it falls back to code 0 and passes one-element dummy arrays, which
		// are never read once teai is non-negative.
		if(teai < 0) teai = 0;
		return kifu2KIF(nkifu,kifu,info,teai,result,true,new int[1],new int[1]);
	}
	//-----------------------------------------------------------------
	public static String kifu2KIF( int nkifu , int[][] kifu , String[][] info ,
			int teai , int result , boolean sente0 , int[] ban0 , int[] dai0 ) {
		// Builds KIF text from nkifu move rows. Each kifu row holds: the side (0 sente, 1 gote);
		// origin suji and dan (both 0 for a drop); destination suji and dan; the piece code after
		// the move; seconds spent on the move; and that side's running total in seconds. A private
		// board is replayed alongside so each move can be tested for promotion. Any exception is
		// printed, and the text built so far is returned.
		String ret = "";
		try {
			ret += "# ----  Kifu for Windows 棋譜ファイル  ----" + NL;
			// Headings from index 2 on are written only when they have a value. The two player
			// lines (indexes 0 and 1) follow and are always written, even when empty.
			for(int i=2;i<csaInfo.length;i++) {
				if(!info[1][i].equals(""))
					ret += info[0][i] + info[1][i] + NL;
			}
			for(int i=0;i<2;i++) {
				ret += info[0][i] + info[1][i] + NL;
			}
			// A non-negative code writes a handicap line. A negative one writes the diagram from
			// ban0/dai0 and the side to move instead.
			if(teai >= 0) ret += "手合割：" + ShogiTools.Teai2KIF(teai) + NL;
			else {
				ret += ban2KIF(ban0,dai0,teai);
				ret += (sente0 ? "先手番" : "後手番") + NL;
			}
			// The start position is copied rather than shared, so replaying moves below leaves the
			// caller's ban0/dai0 unchanged.
			int[] ban = new int[Rule.BANSIZE];
			int[] dai = new int[Rule.KOMASIZE];
			if(teai >= 0) {
				initBanDai(ban,dai,teai);
			}
			else {
				System.arraycopy(ban0,0,ban,0,ban.length);
				System.arraycopy(dai0,0,dai,0,dai.length);
			}
			ret += "手数----指手---------消費時間--" + NL;
			for(int i=0;i<nkifu;i++) {
				ret += String.format("%4d",i+1);
				// A move promotes when it comes from the board and its recorded piece code differs
				// from the piece on the origin square. te2KIF then prints the unpromoted name
				// followed by 成.
				boolean promote = (ShogiTools.SD2P(kifu[i][1],kifu[i][2])>0) &&
						(ban[ShogiTools.SD2P(kifu[i][1],kifu[i][2])] != kifu[i][5]);
				String te = te2KIF(kifu[i][1],kifu[i][2],kifu[i][3],kifu[i][4],kifu[i][5],promote);
				ret += " " + te;
				// Pads moves to a common width so the time column lines up: drops (ending in 打)
				// get four spaces, plain moves get two, and promotions get none.
				if( te.indexOf("打") >= 0 )
					ret += "    ";
				else if( te.indexOf("成") < 0 )
					ret += "  ";
				// Per-move seconds print as m:ss and the running total as h:mm:ss. For example,
				// kifu[i][6]=125 and kifu[i][7]=3725 give "( 2:05/ 1:02:05)".
				int min1 = kifu[i][6] / 60;
				int sec1 = kifu[i][6] % 60;
				int hour2 = kifu[i][7] / 3600;
				int min2 = (kifu[i][7]-hour2*3600) / 60;
				int sec2 = kifu[i][7] % 60;
				ret += " " + String.format("(%2d:%02d/%2d:%02d:%02d)",
						min1,sec1,hour2,min2,sec2) + NL;
				// Applies the move to the local board so the next row's promotion test sees the
				// current position; only squares change, and hands are not updated.
				int from = ShogiTools.SD2P(kifu[i][1],kifu[i][2]);
				int to = ShogiTools.SD2P(kifu[i][3],kifu[i][4]);
				int koma = kifu[i][5];
				if(from>0) {
					ban[from] = 0;
					ban[to] = koma;
				}
				else {
					ban[to] = koma;
				}
			}
			// The result is written as one extra numbered line after the last move.
			if( result > 0 ) {
				ret += String.format("%4d",nkifu+1) + " " + kifResult[result] + NL;
			}
			// For a handicap game (code above 0), the side names are swapped to handicap terms
			// everywhere in the output, including inside header values.
			if(teai>0) {
				ret = ret.replace("先手","下手");
				ret = ret.replace("後手","上手");
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return ret;
	}
	//-----------------------------------------------------------------
	public static String kifu2KI2( int nkifu , int[][] kifu , String[][] info ,
			int teai , int result , boolean sente0 , int[] ban0 , int[] dai0 ) {
		// Same flow as kifu2KIF, but emits KI2, where moves carry no origin square. te2KI2
		// therefore needs the board as it stands before each move to decide whether 同, 打 or a
		// direction word is required. An even game (code 0) gets no handicap line at all.
		String ret = "";
		try {
			for(int i=2;i<csaInfo.length;i++) {
				if(!info[1][i].equals(""))
					ret += info[0][i] + info[1][i] + NL;
			}
			for(int i=0;i<2;i++) {
				ret += info[0][i] + info[1][i] + NL;
			}
			if(teai>0) ret += "手合割：" + ShogiTools.Teai2KIF(teai) + NL;
			else if(teai<0) {
				ret += ban2KIF(ban0,dai0,teai);
				ret += (sente0 ? "先手番" : "後手番") + NL;
			}
			int[] ban = new int[Rule.BANSIZE];
			int[] dai = new int[Rule.KOMASIZE];
			if(teai >= 0) {
				initBanDai(ban,dai,teai);
			}
			else {
				System.arraycopy(ban0,0,ban,0,ban.length);
				System.arraycopy(dai0,0,dai,0,dai.length);
			}
			ret += NL;
			for(int i=0;i<nkifu;i++) {
				// The previous move's destination lets te2KI2 write 同 when this move lands on the
				// same square. The first move compares against 0,0, which is never a board square.
				int tosuji_old = (i > 0) ? kifu[i-1][3] : 0;
				int todan_old = (i > 0) ? kifu[i-1][4] : 0;
				ret += ((kifu[i][0]==0) ? "▲" : "△");
				ret += te2KI2(ban,kifu[i][1],kifu[i][2],kifu[i][3],kifu[i][4],
						kifu[i][5],tosuji_old,todan_old);
				// Eight moves are written per line, separated by spaces, and the final line is
				// always ended.
				if((i%8==7) || (i==nkifu-1)) ret += NL;
				else ret += " ";
				int from = ShogiTools.SD2P(kifu[i][1],kifu[i][2]);
				int to = ShogiTools.SD2P(kifu[i][3],kifu[i][4]);
				int koma = kifu[i][5];
				if(from>0) {
					ban[from] = 0;
					ban[to] = koma;
				}
				else {
					ban[to] = koma;
				}
			}
			// Result 1 or 2 becomes a summary line naming the winner and the move count; result 0
			// writes nothing.
			if( result == 1 || result == 2) {
				ret += String.format("まで%d手で%sの勝ち",nkifu,
						(result == 1 ? "先手" : "後手")) + NL;
			}
			else if( result == 3 ) {
				ret += String.format("まで%d手で千日手",nkifu) + NL;
			}
			if(teai>0) {
				ret = ret.replace("先手","下手");
				ret = ret.replace("後手","上手");
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return ret;
	}
	//-----------------------------------------------------------------
	public static String kifu2CSA( int nkifu , int[][] kifu , String[][] info ,
			int teai , int result , boolean sente0 , int[] ban0 , int[] dai0 ) {
		// Emits CSA V2.2 text: header lines from csaInfo, the start position, one line per move,
		// and an optional T line with seconds.
		String ret = "";
		try {
			String[] sign = {"+","-"};
			ret += "V2.2" + NL;
			for(int i=0;i<csaInfo.length;i++) {
				if(!info[1][i].equals("") && !csaInfo[i].equals(""))
					ret += csaInfo[i] + info[1][i] + NL;
			}
			// For a preset start, PI is followed by Teai2CSA's codes and then the first mover.
			// That is "+" for an even game and "-" for any handicap, because the handicap giver
			// (gote) moves first.
			if(teai >= 0) {
				ret += "PI" + ShogiTools.Teai2CSA(teai) + NL;
				ret += (teai == 0 ? "+" : "-") + NL;
			}
			else {
				ret += ban2CSA(ban0,dai0,sente0);
			}
			for(int i=0;i<nkifu;i++) {
				// CSA records the piece after the move, so the stored piece code is written
				// directly. For example, side 0 moving 7,7 to 7,6 gives "+7776" followed by the
				// pawn's code.
				ret += String.format("%s%d%d%d%d%s",sign[kifu[i][0]],
						kifu[i][1],kifu[i][2],kifu[i][3],kifu[i][4],
						ShogiTools.koma2CSA(kifu[i][5])) + NL;
				// A zero time writes no T line, and CSA2kifu then reads the time back as 0.
				if( kifu[i][6] > 0 ) {
					ret += String.format("T%d",kifu[i][6]) + NL;
				}
			}
			if(result > 0) {
				ret += csaResult[result] + NL;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return ret;
	}
	//-----------------------------------------------------------------
	public static void KIF2kifu( String strkifu , int[][] kifu ,
			String[][] info , int[] out , int[] ban0 , int[] dai0 ) {
		// Parses KIF text into kifu rows, info[1], and out = {handicap code, move count, result,
		// first mover}. info[0] must already hold the KIF headings, since only info[1] is cleared.
		// Header lines are read up to the 手数- line, then move lines are read until a 変化 or まで
		// line. If an exception occurs, it is printed and out is left unwritten.
		try {
			int teai = 0;
			int tesu = 0;
			int result = 0;
			int turn0 = 0;
			// Handicap side names are mapped back to 先手/後手 first, so one set of prefixes matches
			// both kinds of file.
			strkifu = strkifu.replace("下手","先手");
			strkifu = strkifu.replace("上手","後手");
			String[] lines = strkifu.split("\n");
			for(int i=0;i<lines.length;i++)
				lines[i] = lines[i].replace("\r","").trim();
			for(int i=0;i<csaInfo.length;i++) info[1][i] = "";
			int n = 0;
			String strban = "";
			while(n<lines.length) {
				// The loop stops with n on the 手数- line; the n++ after the header loop skips that
				// line.
				if(lines[n].startsWith("手数-")) break;
				String line = lines[n++];
				if(line.equals("") || line.startsWith("#") || line.startsWith("&") ) continue;
				if(line.startsWith("手合割")) {
					teai = ShogiTools.KIF2Teai(line.substring(4));
				}
				else if(line.startsWith("先手の持駒")||
						line.startsWith("後手の持駒")||
						line.startsWith("|")||
						line.startsWith("先手番")||
						line.startsWith("後手番") ) {
					// Any hand, board-row or side-to-move line marks a custom position. These
					// lines are collected and decoded by KIF2ban once the header ends.
					teai = -1;
					strban += line + NL;
				}
				else {
					// Any other line is stored under the first heading in info[0] that prefixes
					// it; unmatched lines are dropped.
					for(int i=0;i<csaInfo.length;i++) {
						if(line.startsWith(info[0][i])) {
							info[1][i] = line.substring(info[0][i].length());
							break;
						}
					}
				}
			}
			// Without a diagram, sente moves first in an even game and gote moves first in any
			// handicap game.
			if(teai >= 0) turn0 = (teai == 0) ? 0 : 1;
			else {
				turn0 = KIF2ban(strban,ban0,dai0);
			}
			boolean sente = (turn0==0);
			n++;
			int oldsuji = 0;
			int olddan = 0;
			while(n<lines.length) {
				String line = lines[n++];
				if( line.equals("") || line.startsWith("#") || line.startsWith("&") 
						|| line.startsWith("*") )
					continue;
				if(line.startsWith("変化") || line.startsWith("まで") )
					break;
				// A move line splits on spaces into number, move and time. Blank tokens,
				// full-width spaces and a lone "(" are skipped, so "1 ７六歩(77) ( 0:01/00:00:01)"
				// yields "1", "７六歩(77)" and "0:01/00:00:01)".
				String[] token = line.trim().split(" ");
				int id = 0;
				for(int i=0;i<token.length;i++) {
					if(token[i].equals("") || token[i].equals("　") || token[i].equals("("))
						continue;
					if(id == 0) {
						int number = Integer.valueOf(token[i]);
						// A line whose number is not the next expected one is ignored, which drops
						// repeated or out-of-order move numbers.
						if(number != tesu+1) break;
						id++;
					}
					else if(id ==1) {
						String te = token[i];
						// 投了 is charged to the side to move. sente has already been toggled past
						// the last move, so sente to move means gote wins (2).
						if(te.equals("投了")) {
							result = sente ? 2 : 1;
							break;
						}
						if(te.equals("千日手")) {
							result = 3;
							break;
						}
						kifu[tesu][0] = sente ? 0 : 1;
						sente = !sente;
						// After teMake, every piece name is one character and 同 is followed by a
						// full-width space, so fixed offsets work. In "７六歩(77)", chars 0-1 are the
						// destination, char 2 the piece, char 3 "(", and chars 4-5 the origin. In
						// "２二角成(88)", char 3 is 成 and the origin sits at chars 5-6. In "５五角打",
						// char 3 is 打.
						te = teMake(te);
						if(te.startsWith("同　")) {
							kifu[tesu][3] = oldsuji;
							kifu[tesu][4] = olddan;
						}
						else {
							kifu[tesu][3] = ShogiTools.jp2num(te.substring(0,1),false);
							kifu[tesu][4] = ShogiTools.jp2num(te.substring(1,2),true);
						}
						// The piece value from KIF2koma is offset by the mover's side; for 成
						// moves, PROMOTED is ORed in just below.
						kifu[tesu][5] = ShogiTools.KIF2koma(te.substring(2,3),true)
								+ ((kifu[tesu][0]==0) ? Koma.SENTE : Koma.GOTE);
						if(te.substring(3,4).equals("打")) {
							kifu[tesu][2] = kifu[tesu][1] = 0;
						}
						else if(te.substring(3,4).equals("成")) {
							kifu[tesu][1] = Integer.valueOf(te.substring(5,6));
							kifu[tesu][2] = Integer.valueOf(te.substring(6,7));
							kifu[tesu][5] |= Koma.PROMOTED;
						}
						else {
							kifu[tesu][1] = Integer.valueOf(te.substring(4,5));
							kifu[tesu][2] = Integer.valueOf(te.substring(5,6));
						}
						// Remembered so that a following 同 move can reuse this destination.
						oldsuji = kifu[tesu][3];
						olddan = kifu[tesu][4];
						kifu[tesu][6] = 0;
						kifu[tesu][7] = 0;
						tesu++;
						id++;
					}
					else if(id == 2) {
						String str = token[i];
						str = str.replace("(","");
						str = str.replace(")","");
						str = str.replace("/",":");
						String[] tk = str.split(":");
						// After the replacements the token reads "m:ss:hh:mm:ss", and only the
						// first two fields are used, e.g. "0:05/00:00:05)" gives 5 seconds. The
						// running total is recomputed as this move plus the same side's total two
						// rows back, not taken from the file.
						if(tk.length >= 2) {
							kifu[tesu-1][6] = Integer.valueOf(tk[0])*60
									+ Integer.valueOf(tk[1]);
							kifu[tesu-1][7] = (tesu>2 ? kifu[tesu-3][7] : 0)
									+ kifu[tesu-1][6];
						}
						break;
					}
				}
			}
			out[0] = teai;
			out[1] = tesu;
			out[2] = result;
			out[3] = turn0;
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	//-----------------------------------------------------------------
	public static void KI22kifu( String strkifu , int[][] kifu ,
			String[][] info , int[] out , int[] ban0 , int[] dai0 ) {
		// Parses KI2 text, whose moves lack origins. The board is replayed, and the origin is
		// chosen among the mover's same-kind pieces that can reach the destination, using any
		// direction suffix to pick among several. Header handling and out work as in KIF2kifu,
		// except the header ends at the first line starting with ▲ or △.
		try {
			int teai = 0;
			int tesu = 0;
			int result = 0;
			int turn0 = 0;
			strkifu = strkifu.replace("下手","先手");
			strkifu = strkifu.replace("上手","後手");
			String[] lines = strkifu.split("\n");
			for(int i=0;i<lines.length;i++)
				lines[i] = lines[i].replace("\r","").trim();
			for(int i=0;i<csaInfo.length;i++) info[1][i] = "";
			int n = 0;
			String strban = "";
			while(n<lines.length) {
				if( lines[n].startsWith("▲") ||
						lines[n].startsWith("△") ) break;
				String line = lines[n++];
				if(line.equals("") || line.startsWith("#") || line.startsWith("&") ) continue;
				if(line.startsWith("手合割")) {
					teai = ShogiTools.KIF2Teai(line.substring(4));
				}
				else if(line.startsWith("先手の持駒")||
						line.startsWith("後手の持駒")||
						line.startsWith("|")||
						line.startsWith("先手番")||
						line.startsWith("後手番") ) {
					teai = -1;
					strban += line + NL;
				}
				else {
					for(int i=0;i<csaInfo.length;i++) {
						if(line.startsWith(info[0][i])) {
							info[1][i] = line.substring(info[0][i].length());
							break;
						}
					}
				}
			}
			if(teai >= 0) turn0 = (teai == 0) ? 0 : 1;
			else {
				turn0 = KIF2ban(strban,ban0,dai0);
			}
			boolean sente = (turn0==0);
			int[] ban = new int[Rule.BANSIZE];
			int[] dai = new int[Rule.KOMASIZE];
			if(teai >= 0) {
				initBanDai(ban,dai,teai);
			}
			else {
				System.arraycopy(ban0,0,ban,0,ban.length);
				System.arraycopy(dai0,0,dai,0,dai.length);
			}
			int[] fromsuji0 = new int[4];
			int[] fromdan0 = new int[4];
			int oldsuji = 0;
			int olddan = 0;
			while(n<lines.length) {
				String line = lines[n++];
				if( line.equals("") || line.startsWith("*") || line.startsWith("&") ) continue;
				// A summary line ends parsing. Win or opponent's foul-loss text gives 1 or 2, 千日手
				// gives 3, and 持将棋 leaves the result at 0.
				if( line.indexOf("先手の勝ち") >= 0 ||
						line.indexOf("先手勝ち") >= 0 ||
						line.indexOf("先手の反則勝ち") >= 0 ||
						line.indexOf("後手の反則負け") >= 0 ) {
					result = 1;
					break;
				}
				else if( line.indexOf("後手の勝ち") >= 0 ||
						line.indexOf("後手勝ち") >= 0 ||
						line.indexOf("後手の反則勝ち") >= 0 ||
						line.indexOf("先手の反則負け") >= 0 ) {
					result = 2;
					break;
				}
				else if( line.indexOf("千日手") >= 0 ) {
					result = 3;
					break;
				}
				else if( line.indexOf("持将棋") >= 0 ) {
					result = 0;
					break;
				}
				else if( line.startsWith("▲") || line.startsWith("△")) {
					line = line.replace("　"," ");
					line = line.replace("同 ","同　");
					line = line.replace("▲"," ");
					line = line.replace("△"," ");
					line = line.replace("\t"," ");
					String[] token = line.split(" ");
					for(int i=0;i<token.length;i++) {
						if(token[i].equals("")) continue;
						if(token[i].equals("投了")) {
							result = sente ? 2 : 1;
							break;
						}
						kifu[tesu][0] = sente ? 0 : 1;
						sente = !sente;
						String te = token[i];
						te = teMake(te);
						if(te.startsWith("同　")) {
							kifu[tesu][3] = oldsuji;
							kifu[tesu][4] = olddan;
						}
						else {
							kifu[tesu][3] = ShogiTools.jp2num(te.substring(0,1),false);
							kifu[tesu][4] = ShogiTools.jp2num(te.substring(1,2),true);
						}
						// fromkoma is the piece as it stands before the move (unpromoted even when
						// 成 follows), which is what the board scan must match.
						int fromkoma = ShogiTools.KIF2koma(te.substring(2,3),true)
								+ ((kifu[tesu][0]==0) ? Koma.SENTE : Koma.GOTE);
						kifu[tesu][5] = fromkoma;
						if(te.indexOf("打") >= 0) {
							kifu[tesu][2] = kifu[tesu][1] = 0;
						}
						else if(te.indexOf("成") >= 0) {
							kifu[tesu][5] |= Koma.PROMOTED;
						}
						int to = ShogiTools.SD2P(kifu[tesu][3],kifu[tesu][4]);
						// Candidate origins are all board squares holding fromkoma from which
						// Rule.getToSet reaches the destination, scanned suji 1..9, then dan 1..9.
						int movenum = 0;
						for(int suji=1;suji<=9;suji++) {
							for(int dan=1;dan<=9;dan++) {
								int from = ShogiTools.SD2P(suji,dan);
								if(ban[from]==fromkoma && canMove(fromkoma,from,to,ban)) {
									fromsuji0[movenum] = suji;
									fromdan0[movenum] = dan;
									movenum++;
								}
							}
						}
						// An explicit 打 keeps origin 0,0. Otherwise, no candidate is read as an
						// unmarked drop, one candidate is taken directly, and several are resolved
						// by numDet from the text after the piece (e.g. 右 or 上). sente is negated
						// because it was already toggled for the next move.
						if(te.indexOf("打") < 0) {
							if(movenum == 0) {
								kifu[tesu][2] = kifu[tesu][1] = 0;
							}
							else if(movenum == 1) {
								kifu[tesu][1] = fromsuji0[0];
								kifu[tesu][2] = fromdan0[0];
							}
							else {
								int m = numDet(te.substring(3),!sente,movenum,
										fromsuji0,fromdan0,kifu[tesu][3],kifu[tesu][4]);
								kifu[tesu][1] = fromsuji0[m];
								kifu[tesu][2] = fromdan0[m];
							}
						}
						kifu[tesu][6] = 0;
						kifu[tesu][7] = 0;
						// The move is applied to the local board so later moves see the updated
						// position; hands are not tracked.
						int from = ShogiTools.SD2P(kifu[tesu][1],kifu[tesu][2]);
						if(from > 0) ban[from] = 0;
						ban[ShogiTools.SD2P(kifu[tesu][3],kifu[tesu][4])]
								= kifu[tesu][5];
						oldsuji = kifu[tesu][3];
						olddan = kifu[tesu][4];
						// Any decoded value outside the board or the piece range stops parsing
						// immediately and returns without writing out.
						if ( kifu[tesu][0]<0 || 1<kifu[tesu][0] ||
								kifu[tesu][1]<0 || 9<kifu[tesu][1] ||
								kifu[tesu][2]<0 || 9<kifu[tesu][2] ||
								kifu[tesu][3]<1 || 9<kifu[tesu][3] ||
								kifu[tesu][4]<1 || 9<kifu[tesu][4] ||
								kifu[tesu][5]<Koma.SFU || Koma.GRY<kifu[tesu][5] ) {
							return;
						}
						tesu++;
					}
				}
			}
			out[0] = teai;
			out[1] = tesu;
			out[2] = result;
			out[3] = turn0;
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	//-----------------------------------------------------------------
	public static void CSA2kifu(String strkifu, int[][] kifu,
			String[][] info, int[] out, int[] ban0, int[] dai0) {
		// Parses CSA text. Header lines run until the first line starting with + or -, and are
		// followed by comma-separated move, T and % tokens.
		try {
			int teai = 0;
			int tesu = 0;
			int result = 0;
			int turn0 = 0;
			String[] lines = strkifu.split("\n");
			for(int i=0;i<lines.length;i++)
				lines[i] = lines[i].replace("\r","").trim();
			for(int i=0;i<csaInfo.length;i++) info[1][i] = "";
			int n = 0;
			String strban = "";
			while(!lines[n].startsWith("+") && 
					!lines[n].startsWith("-") && n<lines.length-1) {
				String line = lines[n++];
				if(line.equals("") || line.startsWith("V") || line.startsWith("'")) continue;
				if(line.startsWith("PI")) {
					teai = ShogiTools.CSA2Teai(line.substring(2));
				}
				else if(line.startsWith("P1")) {
					// A P1 line starts a full board; it and the next eight rows (P2..P9) are
					// collected for CSA2ban.
					teai = -1;
					strban += line + NL;
					for(int i=1;i<9;i++) strban += lines[n++] + NL;
				}
				else if(line.startsWith("P+") ||
						line.startsWith("P-") ) {
					strban += line + NL;
				}
				else {
					for(int i=0;i<csaInfo.length;i++) {
						if(line.startsWith(csaInfo[i])) {
							info[1][i] = line.substring(csaInfo[i].length());
							break;
						}
					}
				}
			}
			if(teai >= 0) turn0 = (teai==0) ? 0 : 1;
			else {
				// The + or - line that ended the header gives the first mover, so it is added to
				// the board text before decoding. In both branches, the n++ below skips this line.
				strban += lines[n] + NL;
				turn0 = CSA2ban(strban,ban0,dai0);
			}
			boolean sente = (turn0==0);
			n++;
			while(n<lines.length) {
				String line = lines[n++];
				if(line.equals("") || line.startsWith("'")) continue;
				String[] token = line.split(",");
				for(int i=0;i<token.length;i++) {
					String te = token[i].trim();
					if(te.equals("")) continue;
					if(te.equals("%TORYO")) {
						result = sente ? 2 : 1;
						break;
					}
					if(te.equals("%SENNICHITE")) {
						result = 3;
						break;
					}
					// A 7-char token like "+7776FU" is a move: sign, origin suji and dan (00 for a
					// drop), destination, then the piece after moving. The mover comes from the
					// alternating turn, not from the sign character.
					if(te.length()==7 &&
							(te.startsWith("+") || te.startsWith("-"))) {
						kifu[tesu][0] = sente ? 0 : 1;
						kifu[tesu][1] = Integer.valueOf(te.substring(1,2));
						kifu[tesu][2] = Integer.valueOf(te.substring(2,3));
						kifu[tesu][3] = Integer.valueOf(te.substring(3,4));
						kifu[tesu][4] = Integer.valueOf(te.substring(4,5));
						kifu[tesu][5] = ShogiTools.CSA2koma(te.substring(5,7))
								+ (sente ? Koma.SENTE : Koma.GOTE);
						kifu[tesu][6] = 0;
						kifu[tesu][7] = 0;
						tesu++;
						sente = !sente;
					}
					else if(te.startsWith("T")) {
						// A T token adds seconds to the last move, and the running total is built
						// as in KIF2kifu.
						kifu[tesu-1][6] = Integer.valueOf(te.substring(1));
						kifu[tesu-1][7] = (tesu>2 ? kifu[tesu-3][7] : 0)
								+ kifu[tesu-1][6];
					}
				}
			}
			out[0] = teai;
			out[1] = tesu;
			out[2] = result;
			out[3] = turn0;
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	//-----------------------------------------------------------------
	public static String ban2CSA( int[] ban , int[] dai , boolean sente ) {
		// Writes rows P1..P9 with suji 9 on the left. An empty square is " * " and a piece is its
		// side sign plus CSA code, so every cell is three characters, the width CSA2ban expects.
		String ret = "";
		for(int dan=1;dan<=9;dan++) {
			ret += String.format("P%1d",dan);
			for(int suji=9;suji>=1;suji--) {
				int koma = ban[ShogiTools.SD2P(suji,dan)];
				String str = ShogiTools.koma2CSA(koma);
				if(koma==0) {
					ret += " * ";
				}
				else if((koma&Koma.SENTE)>0) {
					ret += String.format("+%s",str);
				}
				else if((koma&Koma.GOTE)>0) {
					ret += String.format("-%s",str);
				}
			}
			ret += NL;
		}
		// Hand lines list "00" plus a code for each piece held, e.g. two pawns give "P+00FU00FU".
		// A side with an empty hand gets no line.
		int ssum = 0;
		for(int i=Koma.SFU;i<=Koma.SHI;i++) ssum += dai[i];
		if(ssum > 0) {
			ret += "P+";
			for(int i=Koma.SFU;i<=Koma.SHI;i++) {
				for(int n=0;n<dai[i];n++) {
					ret += String.format("00%s",ShogiTools.koma2CSA(i));
				}
			}
			ret += NL;
		}
		int gsum = 0;
		for(int i=Koma.GFU;i<=Koma.GHI;i++) gsum += dai[i];
		if(gsum > 0) {
			ret += "P-";
			for(int i=Koma.GFU;i<=Koma.GHI;i++) {
				for(int n=0;n<dai[i];n++) {
					ret += String.format("00%s",ShogiTools.koma2CSA(i));
				}
			}
			ret += NL;
		}
		ret += (sente ? "+" : "-") + NL;
		return ret;
	}
	//-----------------------------------------------------------------
	public static int CSA2ban( String strban , int[] ban , int[] dai ) {
		// Decodes CSA position text into ban/dai and returns the side to move (0 for "+", 1 for
		// "-", and 0 when neither appears). Every cell starts as WALL, and only the squares named
		// by P rows are overwritten.
		int ret = 0;
		for(int i=0;i<ban.length;i++) ban[i] = Koma.WALL;
		for(int i=0;i<dai.length;i++) dai[i] = 0;
		String[] lines = strban.split("\n");
		for(int i=0;i<lines.length;i++)
			lines[i] = lines[i].replace("\r","").trim();
		for(int i=0;i<lines.length;i++) {
			String line = lines[i];
			char c = line.charAt(0);
			if( c=='V' ||
					c=='N' ||
					c=='$' ||
					c=='T' ||
					c=='%' ||
					c=='#' ||
					c=='\'' ) continue;
			else if(line.startsWith("P+")) {
				// Hand pieces are 4-char groups after the prefix: "P+00FU00KY" is read at offsets
				// 4 and 8.
				for(int id = 4;id < line.length(); id+=4)
					dai[Koma.SENTE+
							ShogiTools.CSA2koma(line.substring(id,id+2))]++;
			}
			else if(line.startsWith("P-")) {
				for(int id = 4;id < line.length(); id+=4)
					dai[Koma.GOTE+
							ShogiTools.CSA2koma(line.substring(id,id+2))]++;
			}
			else if(line.startsWith("P")) {
				int dan = Integer.valueOf(line.substring(1,2));
				// Cells are three characters starting at offset 2: a sign at id, then the code at
				// id+1..id+2. " *" marks an empty square.
				int id = 2;
				for(int suji = 9;suji >= 1; suji--) {
					int koma;
					if(!line.substring(id,id+2).equals(" *"))
						koma = ((line.charAt(id)=='+') ?
								Koma.SENTE : Koma.GOTE)
								+ ShogiTools.CSA2koma(line.substring(id+1,id+3));
					else
						koma = 0;
					ban[ShogiTools.SD2P(suji,dan)] = koma;
					id += 3;
				}
			}
			else if(line.equals("+")) ret = 0;
			else if(line.equals("-")) ret = 1;
		}
		return ret;
	}
	//-----------------------------------------------------------------
	public static void CSA2te( String csa , int[] ban , boolean sente , int[] te ) {
		// Decodes a 6-char unsigned CSA move into te = {from, to, moving piece, captured piece,
		// promote flag}. The CSA code names the piece after the move, so a board move whose code
		// differs from the origin square is a promotion. In that case PROMOTED is cleared to give
		// the moving piece, and te2CSA(int[]) restores it.
		if(csa.length() < 6) return;
		int fromsuji = csa.charAt(0)-'0';
		int fromdan = csa.charAt(1)-'0';
		int from = ShogiTools.SD2P(fromsuji,fromdan);
		int tosuji = csa.charAt(2)-'0';
		int todan = csa.charAt(3)-'0';
		int to = ShogiTools.SD2P(tosuji,todan);
		int koma = ShogiTools.CSA2koma(csa.substring(4,6)) | (sente ? Koma.SENTE : Koma.GOTE);
		boolean promote = (from>0 && ban[from]!=koma);
		if(promote) koma &= ~Koma.PROMOTED;
		int capture = ban[to];
		te[0] = from;
		te[1] = to;
		te[2] = koma;
		te[3] = capture;
		te[4] = promote ? 1 : 0;
	}
	//-----------------------------------------------------------------
	public static void CSA2te( String csa , boolean sente , int[] te ) {
		// Board-less variant: only te[0..2] are written, with the piece taken as given, so a
		// promoting move keeps its promoted code. Input shorter than 6 chars leaves te untouched.
		if(csa.length() < 6) return;
		int fromsuji = csa.charAt(0)-'0';
		int fromdan = csa.charAt(1)-'0';
		int from = ShogiTools.SD2P(fromsuji,fromdan);
		int tosuji = csa.charAt(2)-'0';
		int todan = csa.charAt(3)-'0';
		int to = ShogiTools.SD2P(tosuji,todan);
		int koma = ShogiTools.CSA2koma(csa.substring(4,6)) | (sente ? Koma.SENTE : Koma.GOTE);
		te[0] = from;
		te[1] = to;
		te[2] = koma;
	}
	//-----------------------------------------------------------------
	public static void CSA2te( String csa , int[] te ) {
		// Expects the signed 7-char form, e.g. "+7776FU"; the sign picks the side and the rest
		// goes to the board-less variant.
		if(csa.length() < 7) return;
		boolean sente = (csa.charAt(0)=='+');
		CSA2te(csa.substring(1),sente,te);
	}
	//-----------------------------------------------------------------
	public static String ban2KIF( int[] ban , int[] dai , int teai ) {
		// Draws the KIF diagram in this order: gote's hand, the column header, then nine rows with
		// suji 9 on the left (gote pieces prefixed "v", empty squares " ・"), then sente's hand.
		// KIF2ban and KIF2dan read this layout back. Codes above 0 use the handicap side names.
		String ret = "";
		ret += ((teai <= 0) ? "後手" : "上手") + "の持駒：" + dai2KIF(dai,false) + NL;
		ret += "  ９ ８ ７ ６ ５ ４ ３ ２ １" + NL;
		ret += "+---------------------------+" + NL;
		for(int dan=1;dan<=9;dan++) {
			ret += "|";
			for(int suji=9;suji>=1;suji--) {
				String str = "";
				int koma = ban[ShogiTools.SD2P(suji,dan)];
				if( Koma.SFU<=koma && koma<=Koma.SRY )
					str = " " + ShogiTools.koma2KIF(koma,true);
				else if( Koma.GFU<=koma && koma<=Koma.GRY )
					str = "v" + ShogiTools.koma2KIF(koma,true);
				else str = " ・";
				ret += str;
			}
			ret += "|";
			ret += ShogiTools.num2jp(dan,true);
			ret += NL;
		}
		ret += "+---------------------------+" + NL;
		ret += ((teai <= 0) ? "先手" : "下手") + "の持駒：" + dai2KIF(dai,true) + NL;
		return ret;
	}
	//-----------------------------------------------------------------
	private static int KIF2ban( String strban , int[] ban , int[] dai ) {
		// Decodes KIF diagram lines into ban/dai and returns the side to move, which is 0 unless a
		// 後手番 line appears. Rows are numbered by the order of lines starting with "|", so border
		// and column-header lines do not count.
		int ret = 0;
		try {
			for(int i=0;i<ban.length;i++) ban[i] = Koma.WALL;
			for(int i=0;i<dai.length;i++) dai[i] = 0;
			strban = strban.replace("下手","先手");
			strban = strban.replace("上手","後手");
			String[] lines = strban.split("\n");
			for(int i=0;i<lines.length;i++)
				lines[i] = lines[i].replace("\r","").trim();
			int[] koma = new int[9];
			int[] hand = new int[7];
			int dan = 0;
			for(int i=0;i<lines.length;i++) {
				String line = lines[i];
				if( line.startsWith("先手の持駒")) {
					// substring(6) skips the heading and its colon. hand[k] holds the count for
					// piece kind k+1 and is copied into that side's block of dai.
					KIF2dai(line.substring(6),hand);
					for(int k=0;k<7;k++) dai[k+Koma.SFU] = hand[k];
				}
				else if( line.startsWith("後手の持駒")) {
					KIF2dai(line.substring(6),hand);
					for(int k=0;k<7;k++) dai[k+Koma.GFU] = hand[k];
				}
				else if( line.startsWith("|")) {
					dan++;
					// The 18 characters after the left bar are nine 2-char cells. koma[0] is suji
					// 9, hence koma[9-suji].
					KIF2dan(line.substring(1,19),koma);
					for(int suji=1;suji<=9;suji++)
					ban[ShogiTools.SD2P(suji,dan)] = koma[9-suji];
				}
				else if( line.startsWith("先手番"))
					ret = 0;
				else if( line.startsWith("後手番"))
					ret = 1;
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		return ret;
	}
	//-----------------------------------------------------------------
	private static String dai2KIF( int[] dai , boolean sente ) {
		// Lists kinds 7 down to 1 for one side. Each name is followed by a kanji count when more
		// than one is held, and then by a full-width space; an empty hand becomes なし.
		String ret = "";
		for(int i=7;i>=1;i--) {
			int koma = (sente ? Koma.SENTE : Koma.GOTE) + i;
			int n = dai[koma];
			if(n>0) ret += ShogiTools.koma2KIF(koma,true);
			if(n>1) ret += ShogiTools.num2jp(n,true);
			if(n>0) ret += "　";
		}
		if( ret.equals("") ) ret = "なし";
		return ret;
	}
	//-----------------------------------------------------------------
	private static void KIF2dan( String strdan , int[] koma ) {
		// Cell " ・" is empty, a leading space means a sente piece and "v" a gote piece; any other
		// cell stays 0.
		for(int i=0;i<9;i++) {
			koma[i] = 0;
			String str = strdan.substring(2*i,2*i+2);
			if(str.equals(" ・")) koma[i] = 0;
			else if(str.startsWith(" ")||str.startsWith("v"))
				koma[i] = ShogiTools.KIF2koma(str.substring(1,2),true) 
				+ (str.startsWith(" ") ? Koma.SENTE : Koma.GOTE);
		}
	}
	//-----------------------------------------------------------------
	private static void KIF2dai( String strdai , int[] hand ) {
		// Half-width spaces are converted, then tokens are split on full-width spaces. Each token
		// is a piece name plus an optional kanji count: a name followed by 三 sets that kind to 3,
		// and a bare name counts as 1.
		for(int i=0;i<hand.length;i++) hand[i] = 0;
		if( strdai.startsWith("なし")) return;
		strdai = strdai.replace(" ","　");
		String[] token = strdai.split("　");
		for(int i=0;i<token.length;i++) {
			int id = 0;
			int num = 0;
			String str = token[i];
			if(str.length() > 0) {
				id = ShogiTools.KIF2koma(str.substring(0,1),true)-1;
				num = 1;
			}
			if(str.length() > 1) {
				num = ShogiTools.jp2num(str.substring(1),true);
			}
			hand[id] = num;
		}
	}
	//-----------------------------------------------------------------
	public static String ban2TBL( int[] ban , int[] dai , int teai ) {
		// Same content as ban2KIF drawn as a box-character table. Each piece is preceded by ▲ or
		// ▽, and a tokin is additionally marked with "!".
		String ret = "";
		ret += ((teai <= 0) ? "後手" : "上手") + "の持駒：" + dai2KIF(dai,false) + NL;
		ret += "　 　９ 　 　 ８ 　 　 ７ 　 　 ６ 　 　 ５ 　 　 ４ 　 　 ３ 　 　 ２ 　 　 １" + NL;
		ret += "┌──┬──┬──┬──┬──┬──┬──┬──┬──┐" + NL;
		for(int dan=1;dan<=9;dan++) {
			ret += "｜";
			for(int suji=9;suji>=1;suji--) {
				String str = "";
				int koma = ban[ShogiTools.SD2P(suji,dan)];
				if( Koma.SFU<=koma && koma<=Koma.SRY )
					str = "▲"+((koma==Koma.STO) ? "!" : "") + ShogiTools.koma2KIF(koma,true);
				else if( Koma.GFU<=koma && koma<=Koma.GRY )
					str = "▽"+((koma==Koma.GTO) ? "!" : "") + ShogiTools.koma2KIF(koma,true);
				else str = "＿＿";
				ret += str;
				ret += "｜";
			}
			ret += ShogiTools.num2jp(dan,true);
			ret += NL;
			if(dan<9) {
				ret += "├──┼──┼──┼──┼──┼──┼──┼──┼──┤" + NL;
			}
		}
		ret += "└──┴──┴──┴──┴──┴──┴──┴──┴──┘" + NL;
		ret += ((teai <= 0) ? "先手" : "下手") + "の持駒：" + dai2KIF(dai,true) + NL;
		return ret;
	}
	//-----------------------------------------------------------------
	public static void initBanDai( int[] ban , int[] dai , int teai ) {
		// A negative code leaves both arrays untouched. Otherwise every cell starts as WALL and
		// the 81 playing squares are cleared, so off-board cells keep WALL before the standard
		// opening is placed.
		if(teai < 0) return;
		for(int i=0;i<ban.length;i++) ban[i] = Koma.WALL;
		for(int suji=1;suji<=9;suji++) {
			for(int dan=1;dan<=9;dan++) {
				ban[ShogiTools.SD2P(suji,dan)] = 0;
			}
		}
		for(int suji=1;suji<=9;suji++) {
			ban[ShogiTools.SD2P(suji,3)] = Koma.GFU;
			ban[ShogiTools.SD2P(suji,7)] = Koma.SFU;
		}
		ban[ShogiTools.SD2P(1,1)] = ban[ShogiTools.SD2P(9,1)] = Koma.GKY;
		ban[ShogiTools.SD2P(2,1)] = ban[ShogiTools.SD2P(8,1)] = Koma.GKE;
		ban[ShogiTools.SD2P(3,1)] = ban[ShogiTools.SD2P(7,1)] = Koma.GGI;	 
		ban[ShogiTools.SD2P(4,1)] = ban[ShogiTools.SD2P(6,1)] = Koma.GKI;
		ban[ShogiTools.SD2P(5,1)] = Koma.GOU;
		ban[ShogiTools.SD2P(2,2)] = Koma.GKA;
		ban[ShogiTools.SD2P(8,2)] = Koma.GHI;
		ban[ShogiTools.SD2P(1,9)] = ban[ShogiTools.SD2P(9,9)] = Koma.SKY;
		ban[ShogiTools.SD2P(2,9)] = ban[ShogiTools.SD2P(8,9)] = Koma.SKE;
		ban[ShogiTools.SD2P(3,9)] = ban[ShogiTools.SD2P(7,9)] = Koma.SGI;
		ban[ShogiTools.SD2P(4,9)] = ban[ShogiTools.SD2P(6,9)] = Koma.SKI;
		ban[ShogiTools.SD2P(5,9)] = Koma.SOU;
		ban[ShogiTools.SD2P(8,8)] = Koma.SKA;
		ban[ShogiTools.SD2P(2,8)] = Koma.SHI;
		// Codes 1..10 remove only gote's pieces, since gote is the handicap giver. 1 removes the
		// 1-1 lance, 2 the bishop, 3 the rook, 4 the rook and 1-1 lance, and 5 the rook and
		// bishop. Codes 6..10 each add to the previous: the 9-1 lance, the 1-1 lance, the 8-1
		// knight, the 2-1 knight, then both silvers. Other codes keep the full set.
		if(teai == 1) {
			ban[ShogiTools.SD2P(1,1)] = 0;
		}
		else if(teai == 2) {
			ban[ShogiTools.SD2P(2,2)] = 0;
		}
		else if(teai == 3) {
			ban[ShogiTools.SD2P(8,2)] = 0;
		}
		else if(teai == 4) {
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(1,1)] = 0;
		}
		else if(teai == 5) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
		}
		else if(teai == 6) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(9,1)] = 0;
		}
		else if(teai == 7) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(1,1)] = 0;
			ban[ShogiTools.SD2P(9,1)] = 0;
		}
		else if(teai == 8) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(1,1)] = 0;
			ban[ShogiTools.SD2P(9,1)] = 0;
			ban[ShogiTools.SD2P(8,1)] = 0;
		}
		else if(teai == 9) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(1,1)] = 0;
			ban[ShogiTools.SD2P(9,1)] = 0;
			ban[ShogiTools.SD2P(2,1)] = 0;
			ban[ShogiTools.SD2P(8,1)] = 0;
		}
		else if(teai == 10) {
			ban[ShogiTools.SD2P(2,2)] = 0;
			ban[ShogiTools.SD2P(8,2)] = 0;
			ban[ShogiTools.SD2P(1,1)] = 0;
			ban[ShogiTools.SD2P(9,1)] = 0;
			ban[ShogiTools.SD2P(2,1)] = 0;
			ban[ShogiTools.SD2P(8,1)] = 0;
			ban[ShogiTools.SD2P(3,1)] = 0;
			ban[ShogiTools.SD2P(7,1)] = 0;
		}
		// Hands are cleared for every preset start.
		for(int i=0;i<dai.length;i++) dai[i] = 0;
	}
	//-----------------------------------------------------------------
	private static String teMake( String str ) {
		// Normalises a KIF or KI2 move so each piece is one character and fixed offsets can be
		// used. Promoted lance, knight and silver become single glyphs, 王 and 竜 are unified, and
		// 不成 is dropped. The alternative direction words are mapped to 直 and 引, and 同 gets a
		// following full-width space if it lacks one.
		String te = str;
		te = te.replace("成香", "杏");
		te = te.replace("成桂", "圭");
		te = te.replace("成銀", "全");
		te = te.replace("王", "玉");
		te = te.replace("竜", "龍");
		te = te.replace("不成", "");
		te = te.replace("行", "直");
		te = te.replace("下", "引");
		if((te.indexOf("同　")<0) && (te.indexOf("同"))>=0)
			te = te.replace("同","同　");
		return te;
	}
	//-----------------------------------------------------------------
	public static String te2CSA( int fromsuji , int fromdan , int tosuji , int todan , int koma ) {
		// Unsigned CSA move: four digits, then the piece's CSA code. For example, 7,7 to 7,6 with
		// a pawn gives "7776" plus the pawn's code, and a drop has origin digits 00.
		return String.format("%d%d%d%d",fromsuji,fromdan,tosuji,todan) + ShogiTools.koma2CSA(koma);
	}
	//-----------------------------------------------------------------
	public static String te2CSA(int[] te) {
		// Inverse of the board-aware CSA2te: it re-applies PROMOTED when te[4] is 1, so the code
		// names the piece after the move.
		int fromsuji = ShogiTools.P2S(te[0]);
		int fromdan = ShogiTools.P2D(te[0]);
		int tosuji = ShogiTools.P2S(te[1]);
		int todan = ShogiTools.P2D(te[1]);
		int koma = te[2] | (te[4]==1 ? Koma.PROMOTED : 0);
		return te2CSA(fromsuji,fromdan,tosuji,todan,koma);
	}
	//-----------------------------------------------------------------
	public static String te2KIF( int fromsuji , int fromdan , int tosuji , int todan , int koma , boolean promote ) {
		// Builds a KIF move such as "７六歩(77)". The destination is written in full-width and kanji
		// numerals, then the piece name with PROMOTED removed (plus 成 when promoting), then the
		// origin in parentheses, or 打 when the origin is 0.
		String ret = "";
		ret += ShogiTools.num2jp(tosuji,false)
				+ ShogiTools.num2jp(todan,true)
				+ ShogiTools.koma2KIF(promote ? (koma & ~Koma.PROMOTED) : koma,false);
		if(promote) ret += "成";
		ret += ((fromsuji > 0 && fromdan > 0) ?
				String.format("(%d%d)",fromsuji,fromdan) : "打");
		return ret;
	}
	//-----------------------------------------------------------------
	public static String te2KI2( int[] ban , int fromsuji , int fromdan , int tosuji , int todan , int koma , int tosuji_old , int todan_old ) {
		String str = "";
		// The KI2 move starts with 同 when the destination repeats the previous one; otherwise it
		// starts with the destination.
		if(tosuji==tosuji_old && todan==todan_old) str += "同　";
		else str += ShogiTools.num2jp(tosuji,false)
				+ ShogiTools.num2jp(todan,true);
		// Promotion is detected as in kifu2KIF. koma is then reduced to the moving piece so the
		// candidate scan matches the board.
		boolean promote = ( ShogiTools.SD2P(fromsuji,fromdan) > 0
				&& ban[ShogiTools.SD2P(fromsuji,fromdan)] != koma );
		if(promote) koma &= ~Koma.PROMOTED;
		str += ShogiTools.koma2KIF(koma,true);
		int[] fromsuji0 = new int[4];
		int[] fromdan0 = new int[4];
		int[] snum = new int[6];
		int to = ShogiTools.SD2P(tosuji,todan);
		int movenum = 0;
		// Collects every square holding the same piece that can reach the destination, the actual
		// origin included.
		for(int suji=1;suji<=9;suji++) {
			for(int dan=1;dan<=9;dan++) {
				int from = ShogiTools.SD2P(suji,dan);
				if(ban[from]==koma && canMove(koma,from,to,ban)) {
					fromsuji0[movenum] = suji;
					fromdan0[movenum] = dan;
					movenum++;
				}
			}
		}
		// A drop is marked 打 only when some board piece of that kind could also reach the square.
		// Otherwise the drop is left unmarked, which KI22kifu reads back through its no-candidate
		// case.
		if( movenum > 0 && fromsuji == 0 && fromdan == 0) {
			str += "打";
		}
		else if(movenum>1) {
			// With several candidates, snum counts them per word in det order (引, 上, 寄, 右, 左, 直),
			// seen from the mover. For sente, a larger dan is backward and a smaller suji is
			// right, and gote mirrors both. ix and iy hold the actual move's horizontal and
			// vertical words.
			for(int m=0;m<6;m++) snum[m] = 0;
			boolean sente = ((koma&Koma.SENTE)>0);
			for(int m=0;m<movenum;m++) {
				if(fromdan0[m] < todan) snum[(sente ? 0 : 1)]++;
				if(fromdan0[m] > todan) snum[(sente ? 1 : 0)]++;
				if(fromdan0[m] == todan) snum[2]++;
				if(fromsuji0[m] < tosuji) snum[(sente ? 3 : 4)]++;
				if(fromsuji0[m] > tosuji) snum[(sente ? 4 : 3)]++;
				if(fromsuji0[m] ==tosuji) snum[5]++;
			}
			int ix = 0;
			int iy = 0;
			if(fromdan<todan) iy = sente ? 0 : 1;
			if(fromdan>todan) iy = sente ? 1 : 0;
			if(fromdan==todan) iy = 2;
			if(fromsuji<tosuji) ix = sente ? 3 : 4;
			if(fromsuji>tosuji) ix = sente ? 4 : 3;
			if(fromsuji==tosuji) ix = 5;
			str += strDet(snum,ix,iy);
		}
		// 不成 is added only when Rule.promoteStatus reports 1 for a move that did not promote.
		if(promote) str += "成";
		else if (Rule.promoteStatus(koma,fromdan,todan)==1) str += "不成";
		str = str.replace("杏","成香");
		str = str.replace("圭","成桂");
		str = str.replace("全","成銀");
		if(str.indexOf("同　")>=0&&str.length()>3) str = str.replace("同　","同");
		return str;
	}
	//-----------------------------------------------------------------
	private static String strDet( int[] snum , int ix , int iy ) {
		// Each candidate adds one vertical and one horizontal count, so a sum below 4 means fewer
		// than two candidates and no word is needed. Otherwise, the first of ix and iy (in det
		// order) whose count is 1 is used; failing that, both words are combined. Example: sente
		// silvers on 6-8 and 4-8 both reach 5-7. Both count as 上, but only 4-8 is 右, so that move
		// gets 右.
		String[] det = {"引","上","寄","右","左","直"};
		int n = det.length;
		if(!(ix >= 0 && n>ix && iy>=0 && n>iy && snum.length==n)) return "";
		int sum = 0;
		for(int i=0;i<n;i++) sum += snum[i];
		if(sum<4) return "";
		for(int i=0;i<n;i++)
			if((i==ix || i==iy) && snum[i]==1)
				return det[i];
		return det[ix] + det[iy];
	}
	//-----------------------------------------------------------------
	private static int numDet( String det , boolean sente , int movenum ,
			int[] fromsuji , int[] fromdan , int tosuji , int todan ) {
		// Maps a KI2 direction suffix to a candidate index, with sente being the mover. Two-word
		// forms are tried before single words so that "右上" is not read as 右. When nothing matches,
		// candidate 0 is used.
		if(det.equals("")) return 0;
		if(det.startsWith("右引")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] < tosuji && fromdan[i] < todan) ||
						(!sente && fromsuji[i] > tosuji && fromdan[i] > todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("左引")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] > tosuji && fromdan[i] < todan) ||
						(!sente && fromsuji[i] < tosuji && fromdan[i] > todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("右上")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] < tosuji && fromdan[i] > todan) ||
						(!sente && fromsuji[i] > tosuji && fromdan[i] < todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("左上")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] > tosuji && fromdan[i] > todan) ||
						(!sente && fromsuji[i] < tosuji && fromdan[i] < todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("引")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromdan[i] < todan) || (!sente && fromdan[i] > todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("上")) {
			for(int i=0;i<movenum;i++) {
				if((sente && fromdan[i] > todan) || (!sente && fromdan[i] < todan))
					return i;
			}
			return 0;
		}
		if(det.startsWith("寄")) {
			for(int i=0;i<movenum;i++) {
				if(fromdan[i] == todan) return i;
			}
			return 0;
		}
		if(det.startsWith("右")) {
			int suji = 0;
			int ret = 0;
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] < suji) || 
						(!sente && fromsuji[i] > suji)) {
					suji = fromsuji[i];
					ret = i;
				}
			}
			return ret;
		}
		if(det.startsWith("左")) {
			int suji = 0;
			int ret = 0;
			for(int i=0;i<movenum;i++) {
				if((sente && fromsuji[i] > suji) ||
						(!sente && fromsuji[i] < suji)) {
					suji = fromsuji[i];
					ret = i;
				}
			}
			return ret;
		}
		// 直 picks the candidate on the destination's file that moves forward.
		if(det.startsWith("直")) {
			for(int i=0;i<movenum;i++) {
				if((fromsuji[i] == tosuji) &&
						((sente && fromdan[i]>todan) ||
								(!sente && fromdan[i]<todan)))
					return i;
			}
			return 0;
		}
		return 0;
	}
	//-----------------------------------------------------------------
	private static boolean canMove(int koma, int from, int to, int[] ban ) {
		// Asks Rule.getToSet for the destinations reachable from 'from' on the current board (up
		// to 24 slots) and reports whether 'to' is among them.
		int[] tos = new int[24];
		int num = Rule.getToSet(from,ban,tos);
		for(int i=0;i<num;i++) {
			if (to==tos[i]) return true;
		}
		return false;
	}
	//-----------------------------------------------------------------
}

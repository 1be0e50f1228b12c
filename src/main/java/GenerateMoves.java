/**
 * Fills tebuf with moves for the side given by sente and returns how many were stored. Each move
 * is a five-int array, and for a drop the from field stays 0. Board moves come first; unless flag
 * is set, drops of hand pieces and then pawns follow. When legal is true, each move is checked by
 * isLegal. That check plays the move on the shared ban, dai and pou arrays and undoes it again.
 */
class GenerateMoves {
	// te: [0]=from (0 for a drop), [1]=to, [2]=koma, [3]=captured piece, [4]=promote
	public static int generateMoves(int tebuf[][], int ban[], int dai[], int pou[], boolean sente, boolean flag, boolean legal) {
		int to;
		int tos[] = new int[24];
		int tenum = 0;
		
		for (int suji=1; suji<=9; suji++) {
			for (int dan=1; dan<=9; dan++) {
				int from = ShogiTools.SD2P(suji, dan);
				int koma = ban[from];
				if ((koma & (sente ? Koma.GOTE : Koma.SENTE)) != 0) { continue; }
				int num = Rule.getToSet(from, ban, tos);
				for (int m=0; m<num; m++) {
					to = tos[m];
					if ((dai[Koma.SOU] > 0 && ban[to] == Koma.SOU) || (dai[Koma.GOU] > 0 && ban[to] == Koma.GOU)) { continue; }
					// A move that captures a king replaces tebuf[0] and returns 1 right away, so
					// any moves gathered earlier are discarded.
					if (ban[to] == Koma.SOU || ban[to] == Koma.GOU) {
						tebuf[0] = new int[5];
						tebuf[0][0] = from;
						tebuf[0][1] = to;
						tebuf[0][2] = koma;
						tebuf[0][3] = ban[to];
						return 1;
					}
					// The promoting version is stored first. The plain version follows only if
					// CanMove allows the piece on both squares.
					if (Rule.CanPromote[koma][from] || Rule.CanPromote[koma][to]) {
						tebuf[tenum] = new int[5];
						tebuf[tenum][0] = from;
						tebuf[tenum][1] = to;
						tebuf[tenum][2] = koma;
						tebuf[tenum][3] = ban[to];
						tebuf[tenum][4] = 1;
						if (!legal || isLegal(ban, dai, pou, sente, tebuf[tenum])) { tenum++; }
					}
					if (!Rule.CanMove[koma][from] || !Rule.CanMove[koma][to]) { continue; }
					// With flag set, a non-king move to a square where ban[to] <= 0 is skipped
					// once a move has been stored, and drops are never generated.
					if (flag && ban[to] <= 0 && koma != Koma.SOU && koma != Koma.GOU && tenum != 0) { continue; }
					tebuf[tenum] = new int[5];
					tebuf[tenum][0] = from;
					tebuf[tenum][1] = to;
					tebuf[tenum][2] = koma;
					tebuf[tenum][3] = ban[to];
					if (!legal || isLegal(ban, dai, pou, sente, tebuf[tenum])) { tenum++; }
				}
			}
		}
		
		if (flag) { return tenum; }
		// 持ち駒を打つ
		{
			int km1 = (sente ? Koma.SHI : Koma.GHI);
			int km2 = (sente ? Koma.SKY : Koma.GKY);
			// Counts down from km1 to km2, so it relies on those piece codes being consecutive.
			// Pawns are handled separately because of the two-pawns rule.
			for (int koma=km1; koma>=km2; koma--) {
				if (dai[koma] <= 0) { continue; }
				
				for (int suji=1; suji<=9; suji++) {
					for (int dan=1; dan<=9; dan++) {
						to = ShogiTools.SD2P(suji, dan);
						if (ban[to] != 0 || !Rule.CanPut[koma][to]) { continue; }
						tebuf[tenum] = new int[5];
						tebuf[tenum][1] = to;
						tebuf[tenum][2] = koma;
						if (!legal || isLegal(ban, dai, pou, sente, tebuf[tenum])) { tenum++; }
					}
				}
			}

			// 持ち駒の歩を打つ
			int koma = (sente ? Koma.SFU : Koma.GFU);
			if (dai[koma] <= 0) { return tenum; }
			
			for (int suji=1; suji<=9; suji++) {
				// A file that already holds one of this side's pawns is skipped entirely.
				boolean nifu = false;
				for (int dan=1; dan<=9; dan++) {
					if (ban[ShogiTools.SD2P(suji, dan)] == koma) { nifu = true; break; }
				}
				if (nifu) { continue; }
				for (int dan=1; dan<=9; dan++) {
					to = ShogiTools.SD2P(suji, dan);
					if (ban[to] != 0 || !Rule.CanPut[koma][to]) { continue; }
					tebuf[tenum] = new int[5];
					tebuf[tenum][1] = to;
					tebuf[tenum][2] = koma;
					if (!legal || isLegal(ban, dai, pou, sente, tebuf[tenum])) { tenum++; }
				}
			}
		}
		
		return tenum;
	}
	
	private static boolean isLegal(int[] ban, int[] dai, int[] pou, boolean sente, int[] te) {
		int out[] = new int[2];
		boolean ret = true;
		
		MakeMove.makeMove(ban, dai, pou, te);
		GetFrom.getFrom(ban, pou[(sente ? 0 : 1)], !sente, out);
		MakeMove.unMakeMove(ban, dai, pou, te);
		// The mover's own king is attacked after the move, so the move is illegal.
		if (out[0] > 0) {
			return false;
		} else if (!((sente && te[0] == 0 && te[2] == Koma.SFU && te[1] == pou[1] + 1) || (!sente && te[0] == 0 && te[2] == Koma.GFU && te[1] == pou[0] - 1))) {
			return true;
		}
		
		GetFrom.getFrom(ban, te[1], !sente, out);
		// The dropped pawn can be taken by a piece other than the king, so it cannot be a
		// drop-mate.
		if (out[0] > 0 && ban[out[0]] != (sente ? Koma.GOU : Koma.SOU)) {
			return true;
		}
		
		int te2[] = new int[5];
		ret = false;
		MakeMove.makeMove(ban, dai, pou, te);
		
		// Tries each of the eight king steps, skipping squares that hold the enemy king's own
		// pieces. An escape square that the dropper does not attack makes the drop legal.
		for (int i=1; i<=8; i++) {
			te2[0] = pou[(sente ? 1 : 0)];
			te2[1] = pou[(sente ? 1 : 0)] + Rule.PosDiff[i];
			te2[2] = (sente ? Koma.GOU : Koma.SOU);
			te2[3] = ban[te2[1]];
			te2[4] = 0;
			if ((ban[te2[1]] & (sente ? Koma.GOTE : Koma.SENTE)) == 0) {
				MakeMove.makeMove(ban, dai, pou, te2);
				GetFrom.getFrom(ban, te2[1], sente, out);
				MakeMove.unMakeMove(ban, dai, pou, te2);
				if (out[0] == 0) {
					ret = true;
					break;
				}
			}
		}
		// Undoes the pawn drop, so the shared arrays end unchanged whatever ret is.
		MakeMove.unMakeMove(ban, dai, pou, te);
		return ret;
	}
}

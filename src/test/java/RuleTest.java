/*
 * Exercises the rule code on plain int arrays. ban is the board with its wall border, dai counts
 * pieces in hand indexed by piece code, and pou holds the two king squares, which generateMoves
 * reads and makeMove updates. legalMoves turns each generated move into its CSA string, so the
 * tests compare sets of strings. Rule.setup runs once before all the tests.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Rule, GetFrom, GenerateMoves and MakeMove. */
class RuleTest {
	@BeforeAll static void setup() { Rule.setup(); }

	static int P(int suji, int dan) { return ShogiTools.SD2P(suji, dan); }

	/** A board with walls and no pieces; dai and pou are cleared by the callers. */
	static int[] emptyBan() {
		// initBanDai lays the walls and the even start; clearing the 81 squares then leaves only
		// the walls.
		int[] ban = new int[Rule.BANSIZE];
		KifuTools.initBanDai(ban, new int[Rule.KOMASIZE], 0);
		for (int s = 1; s <= 9; s++) for (int d = 1; d <= 9; d++) ban[P(s, d)] = 0;
		return ban;
	}

	static Set<String> legalMoves(int[] ban, int[] dai, boolean sente) {
		int[] pou = new int[2];
		// pou must hold the kings' squares before moves are generated.
		ShogiTools.getOuPos(ban, pou);
		int[][] tebuf = new int[600][];
		int n = GenerateMoves.generateMoves(tebuf, ban, dai, pou, sente, false, true);
		Set<String> ret = new HashSet<>();
		for (int i = 0; i < n; i++) ret.add(KifuTools.te2CSA(tebuf[i]));
		// Equal sizes show that no two generated moves share a CSA string.
		assertEquals(n, ret.size());
		return ret;
	}

	@Test void startPositionHasThirtyMoves() {
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE];
		KifuTools.initBanDai(ban, dai, 0);
		Set<String> moves = legalMoves(ban, dai, true);
		assertEquals(30, moves.size());
		assertTrue(moves.contains("7776FU") && moves.contains("2838HI") && moves.contains("5948OU"));
		assertEquals(30, legalMoves(ban, dai, false).size());
	}

	@Test void kingInCheckGetsOnlyAnswers() {
		int[] ban = emptyBan(), dai = new int[Rule.KOMASIZE];
		ban[P(5, 9)] = Koma.SOU; ban[P(4, 8)] = Koma.SKI;
		ban[P(1, 1)] = Koma.GOU; ban[P(5, 5)] = Koma.GHI;
		// The 飛 on 5五 checks down file 5: the king can step off the file to 4九, 6九 or 6八, or the 金
		// can block on 5八 or 5七.
		assertEquals(Set.of("5949OU", "5969OU", "5968OU", "4858KI", "4857KI"), legalMoves(ban, dai, true));
	}

	@Test void pawnDropsKeepTwoPawnRuleAndNoDropMate() {
		int[] ban = emptyBan(), dai = new int[Rule.KOMASIZE];
		ban[P(5, 9)] = Koma.SOU; ban[P(5, 7)] = Koma.SFU;
		ban[P(1, 1)] = Koma.GOU; ban[P(2, 1)] = Koma.GKE;
		ban[P(1, 3)] = Koma.SKI;
		dai[Koma.SFU] = 1;
		Set<String> moves = legalMoves(ban, dai, true);
		assertFalse(moves.contains("0056FU"), "二歩");
		assertTrue(moves.contains("0046FU"));
		// The pawn on 1二 would be guarded by the 金 on 1三, which also covers 2二, and 2一 holds
		// gote's own 桂, so the drop would mate.
		assertFalse(moves.contains("0012FU"), "打ち歩詰め");
		assertFalse(moves.contains("0041FU"), "no move left on rank 1");
		ban[P(2, 1)] = 0;  // 2一 is now free: the drop checks but does not mate
		assertTrue(legalMoves(ban, dai, true).contains("0012FU"));
	}

	@Test void getFromFindsTheMover() {
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE], out = new int[2];
		KifuTools.initBanDai(ban, dai, 0);
		GetFrom.getFrom(ban, P(7, 6), true, out);
		assertArrayEquals(new int[] {P(7, 7), Koma.SFU}, out);
		GetFrom.getFrom(ban, P(3, 8), true, out);   // 銀 is tried before 飛
		assertArrayEquals(new int[] {P(3, 9), Koma.SGI}, out);
		GetFrom.getFrom(ban, P(5, 5), false, out);
		// No gote piece can reach 5五 from the start, giving {0, 0}.
		assertArrayEquals(new int[] {0, 0}, out);
		GetFrom.getFrom(ban, P(1, 2), false, out);
		assertArrayEquals(new int[] {P(1, 1), Koma.GKY}, out);
	}

	@Test void makeMoveThenUnMakeMoveRestores() {
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE], pou = new int[2];
		KifuTools.initBanDai(ban, dai, 0);
		ban[P(7, 7)] = 0; ban[P(7, 6)] = Koma.SFU; ban[P(3, 3)] = 0; ban[P(3, 4)] = Koma.GFU;
		ShogiTools.getOuPos(ban, pou);
		// Each move is {from, to, piece, captured piece, promote flag}.
		int[][] tes = {
			{P(8, 8), P(2, 2), Koma.SKA, Koma.GKA, 1},   // capture with promotion
			{P(5, 9), P(5, 8), Koma.SOU, 0, 0},          // king move
			{P(3, 1), P(2, 2), Koma.GGI, Koma.SUM, 0},   // capture of a promoted piece
		};
		int[] ban0 = ban.clone(), dai0 = dai.clone(), pou0 = pou.clone();
		MakeMove.makeMove(ban, dai, pou, tes[0]);
		assertEquals(Koma.SUM, ban[P(2, 2)]);
		// A capture goes to the taker's hand unpromoted: taking gote's 角 adds one sente 角.
		assertEquals(1, dai[Koma.SKA]);
		MakeMove.makeMove(ban, dai, pou, tes[1]);
		// pou[0] follows sente's king.
		assertEquals(P(5, 8), pou[0]);
		MakeMove.makeMove(ban, dai, pou, tes[2]);
		assertEquals(1, dai[Koma.GKA]);
		int[] drop = {0, P(5, 5), Koma.GKA, 0, 0};
		MakeMove.makeMove(ban, dai, pou, drop);
		assertEquals(0, dai[Koma.GKA]);
		MakeMove.unMakeMove(ban, dai, pou, drop);
		// The moves are undone newest first, the drop included, and this restores the board, the
		// hands and the king squares exactly.
		for (int i = 2; i >= 0; i--) MakeMove.unMakeMove(ban, dai, pou, tes[i]);
		assertArrayEquals(ban0, ban);
		assertArrayEquals(dai0, dai);
		assertArrayEquals(pou0, pou);
		MakeMove.makeMove(ban, dai, P(4, 9), P(5, 9), Koma.GKI);   // the board form, taking the king
		assertEquals(1, dai[Koma.GOU]);
	}

	@Test void promotionAndDropRanks() {
		// 0 means no promotion, 1 a choice and 2 a forced promotion, as a 桂 reaching rank 2 shows;
		// a move from rank 0, which is a drop, gives 0.
		assertEquals(2, Rule.promoteStatus(Koma.SKE, 4, 2));
		assertEquals(1, Rule.promoteStatus(Koma.SGI, 4, 3));
		assertEquals(1, Rule.promoteStatus(Koma.SGI, 3, 4));   // leaving the zone
		assertEquals(0, Rule.promoteStatus(Koma.SGI, 5, 4));
		assertEquals(2, Rule.promoteStatus(Koma.GKE, 6, 8));
		assertEquals(0, Rule.promoteStatus(Koma.SKI, 4, 3));
		assertEquals(0, Rule.promoteStatus(Koma.SKE, 0, 2));
		// A sente 桂 on rank 2 or a gote 歩 on rank 9 could never move, so those drops are refused.
		assertFalse(Rule.canPutDan(Koma.SKE, 2));
		assertTrue(Rule.canPutDan(Koma.SKE, 3));
		assertFalse(Rule.canPutDan(Koma.GFU, 9));
		assertTrue(Rule.canPutDan(Koma.GKI, 9));
	}

	@Test void eachHandicapRemovesThePiecesItsCsaNameLists() {
		int[] dai = new int[Rule.KOMASIZE];
		for (int teai = 0; teai <= 10; teai++) {
			int[] even = new int[Rule.BANSIZE], ban = new int[Rule.BANSIZE];
			KifuTools.initBanDai(even, dai, 0);
			String removed = ShogiTools.Teai2CSA(teai);   // such as "82HI22KA"
			// Each removed piece takes four characters: the square's suji and dan digits, then the
			// CSA piece name.
			for (int k = 0; k < removed.length(); k += 4) {
				int sq = P(removed.charAt(k) - '0', removed.charAt(k + 1) - '0');
				assertEquals(Koma.GOTE + ShogiTools.CSA2koma(removed.substring(k + 2, k + 4)), even[sq], removed);
				even[sq] = 0;
			}
			// A pawn left in hand checks that initBanDai empties the hand for every teai.
			dai[Koma.SFU] = 1;
			KifuTools.initBanDai(ban, dai, teai);
			assertArrayEquals(even, ban, ShogiTools.Teai2KIF(teai));
			assertEquals(0, Arrays.stream(dai).sum());
		}
	}

}

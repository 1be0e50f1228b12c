/*
 * Checks that the KifuTools writers for KIF, KI2 and CSA text agree with the matching readers, by
 * writing games and reading them back. A game is an int[n][8] with one row per move: side (0
 * sente, 1 gote), from suji and dan (0, 0 for a drop), to suji and dan, the piece after the move,
 * the time spent and that side's running total. read dispatches to one reader. The reader fills
 * kifu, info, board and hand, and returns {teai, move count, result, first side to move} through
 * out.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class KifuToolsTest {
	static final String[] LABELS = {"先手：","後手：","開始日時：","終了日時：","棋戦：","場所：",
		"持ち時間：","消費時間：","戦型：","備考：","*棋戦詳細："};

	@BeforeAll static void setup() { Rule.setup(); }

	/**
	 * Row 0 holds the header labels and row 1 their values; every value except the two names
	 * starts empty.
	 */
	static String[][] info(String sente, String gote) {
		String[][] info = new String[2][11];
		info[0] = LABELS.clone();
		java.util.Arrays.fill(info[1], "");
		info[1][0] = sente; info[1][1] = gote;
		return info;
	}

	/** Reads text with one of the three readers into kifu; returns {teai, moves, result, turn0}. */
	static int[] read(String kind, String text, int[][] kifu, String[][] info, int[] ban, int[] dai) {
		int[] out = new int[4];
		if (kind.equals("KIF")) KifuTools.KIF2kifu(text, kifu, info, out, ban, dai);
		else if (kind.equals("KI2")) KifuTools.KI22kifu(text, kifu, info, out, ban, dai);
		else KifuTools.CSA2kifu(text, kifu, info, out, ban, dai);
		return out;
	}

	// ▲７六歩 △３四歩 ▲２二角成 △同　銀 ▲４五角打, with times, then 投了
	static final int[][] GAME = {
		{0, 7, 7, 7, 6, Koma.SFU, 10, 10},
		{1, 3, 3, 3, 4, Koma.GFU, 20, 20},
		{0, 8, 8, 2, 2, Koma.SUM, 75, 85},
		{1, 3, 1, 2, 2, Koma.GGI, 40, 60},
		{0, 0, 0, 4, 5, Koma.SKA, 5, 90},
	};

	@Test void evenGameRoundTripsInAllThreeFormats() {
		String[][] info = info("先手名", "後手名");
		info[1][2] = "2020/01/02"; info[1][4] = "テスト棋戦";
		int[] none = new int[Rule.KOMASIZE];
		// The arguments after the game are teai 0 (an even game) and result 1, which the KI2 text
		// shows as a 先手 win.
		String kif = KifuTools.kifu2KIF(5, GAME, info, 0, 1);
		String ki2 = KifuTools.kifu2KI2(5, GAME, info, 0, 1, true, none, none);
		String csa = KifuTools.kifu2CSA(5, GAME, info, 0, 1, true, none, none);
		assertTrue(kif.contains("２二角成(88)") && kif.contains("手合割：平手") && kif.contains("   6 投了"), kif);
		assertTrue(ki2.contains("▲７六歩 △３四歩 ▲２二角成 △同　銀 ▲４五角\r\nまで5手で先手の勝ち"), ki2);
		// CSA puts each move's time on a T line of its own, right after the move.
		assertTrue(csa.contains("N+先手名\r\n") && csa.contains("+8822UM\r\nT75\r\n") && csa.endsWith("%TORYO\r\n"), csa);
		String[] kinds = {"KIF", "KI2", "CSA"};
		String[] texts = {kif, ki2, csa};
		for (int k = 0; k < 3; k++) {
			int[][] kifu = new int[10][8];
			String[][] back = info("", "");
			int[] out = read(kinds[k], texts[k], kifu, back, new int[Rule.BANSIZE], new int[Rule.KOMASIZE]);
			// Every reader gives teai 0, 5 moves, result 1, and 先手 moving first.
			assertArrayEquals(new int[] {0, 5, 1, 0}, out, kinds[k]);
			for (int i = 0; i < 5; i++) {
				int cols = kinds[k].equals("KI2") ? 6 : 8;   // KI2 has no times
				for (int c = 0; c < cols; c++) assertEquals(GAME[i][c], kifu[i][c], kinds[k] + " move " + i + " col " + c);
			}
			assertEquals("先手名", back[1][0], kinds[k]);
			assertEquals("後手名", back[1][1], kinds[k]);
			assertEquals("2020/01/02", back[1][2], kinds[k]);
		}
	}

	@Test void handicapGameUsesUpperAndLowerHand() {
		int[][] game = {{1, 5, 1, 4, 2, Koma.GOU, 0, 0}, {0, 7, 7, 7, 6, Koma.SFU, 0, 0}};
		int[] none = new int[Rule.KOMASIZE];
		// teai 1 is 香落ち, and its first move is gote's (side 1).
		String kif = KifuTools.kifu2KIF(2, game, info("下の人", "上の人"), 1, 0);
		String ki2 = KifuTools.kifu2KI2(2, game, info("下の人", "上の人"), 1, 0, true, none, none);
		for (String text : new String[] {kif, ki2}) {
			assertTrue(text.contains("手合割：香落ち") && text.contains("下手：下の人") && text.contains("上手：上の人"), text);
			assertFalse(text.contains("先手") || text.contains("後手"), text);
		}
		int[][] kifu = new int[4][8];
		String[][] back = info("", "");
		// Reading gives teai 1, 2 moves, result 0, and side 1 moving first.
		assertArrayEquals(new int[] {1, 2, 0, 1}, read("KI2", ki2, kifu, back, new int[Rule.BANSIZE], none));
		assertEquals(1, kifu[0][0]);
		assertEquals(5, kifu[0][1]);
		assertEquals("上の人", back[1][1]);
		assertArrayEquals(new int[] {1, 2, 0, 1}, read("KIF", kif, kifu, back, new int[Rule.BANSIZE], none));
		assertArrayEquals(new int[] {7, 7, 7, 6, Koma.SFU}, java.util.Arrays.copyOfRange(kifu[1], 1, 6));
		// teai 5 is written as the PI line listing the removed 8二 rook and 2二 bishop, followed by
		// - for gote to move.
		String csa = KifuTools.kifu2CSA(2, game, info("a", "b"), 5, 0, true, none, none);
		assertTrue(csa.contains("PI82HI22KA\r\n-\r\n-5142OU"), csa);
		assertArrayEquals(new int[] {5, 2, 0, 1}, read("CSA", csa, kifu, back, new int[Rule.BANSIZE], none));
	}

	@Test void boardDiagramStartWithPiecesInHand() {
		int[] ban = RuleTest.emptyBan(), dai = new int[Rule.KOMASIZE];
		ban[ShogiTools.SD2P(5, 9)] = Koma.SOU; ban[ShogiTools.SD2P(5, 1)] = Koma.GOU;
		ban[ShogiTools.SD2P(3, 3)] = Koma.GNY; ban[ShogiTools.SD2P(7, 7)] = Koma.STO;
		dai[Koma.SKI] = 1; dai[Koma.SFU] = 3; dai[Koma.GHI] = 2;
		int[][] game = {{1, 5, 1, 4, 1, Koma.GOU, 0, 0}, {0, 0, 0, 5, 2, Koma.SKI, 0, 0}};
		// teai −1 writes out the given board and hands as a diagram; the last two arguments supply
		// them.
		String kif = KifuTools.kifu2KIF(2, game, info("a", "b"), -1, 1, false, ban, dai);
		String csa = KifuTools.kifu2CSA(2, game, info("a", "b"), -1, 1, false, ban, dai);
		assertTrue(kif.contains("先手の持駒：金　歩三　") && kif.contains("後手の持駒：飛二　"), kif);
		// Columns run from suji 9 on the left, so the 成香 on 3三 is the seventh cell of rank 三, with
		// v marking it as gote's.
		assertTrue(kif.contains("| ・ ・ ・ ・ ・ ・v杏 ・ ・|三") && kif.contains("後手番"), kif);
		// CSA repeats 00 plus the piece name once for each piece in hand.
		assertTrue(csa.contains("P+00FU00FU00FU00KI\r\nP-00HI00HI\r\n-\r\n"), csa);
		assertTrue(KifuTools.ban2CSA(ban, dai, false).startsWith("P1 *  *  *  * -OU *  *  *  * "));
		for (String kind : new String[] {"KIF", "CSA"}) {
			int[][] kifu = new int[4][8];
			int[] ban2 = new int[Rule.BANSIZE], dai2 = new int[Rule.KOMASIZE];
			int[] out = read(kind, kind.equals("KIF") ? kif : csa, kifu, info("", ""), ban2, dai2);
			// Both readers give teai −1 and rebuild the same board and hands from the diagram.
			assertArrayEquals(new int[] {-1, 2, 1, 1}, out, kind);
			assertArrayEquals(ban, ban2, kind);
			assertArrayEquals(dai, dai2, kind);
			assertArrayEquals(game[1], kifu[1], kind);
		}
	}

	/** Reads one KI2 move on a board holding the given pieces; returns its from square. */
	static int readFrom(int[] ban, String move) {
		// An empty-hand diagram, a line naming the side to move, and the single move together make
		// a whole KI2 text.
		String text = KifuTools.ban2KIF(ban, new int[Rule.KOMASIZE], -1) + (move.startsWith("▲") ? "先手番" : "後手番") + "\r\n" + move + "\r\n";
		int[][] kifu = new int[2][8];
		int[] out = new int[4];
		KifuTools.KI22kifu(text, kifu, info("", ""), out, new int[Rule.BANSIZE], new int[Rule.KOMASIZE]);
		assertEquals(1, out[1], text);
		// Packs the from square as suji·10+dan, so 4九 gives 49.
		return kifu[0][1] * 10 + kifu[0][2];
	}

	/** For each piece square on the board, te2KI2 to 5八 (or 5二) writes want[i] and reading it back gives that square. */
	static void qualifiers(int koma, int[] froms, String... want) {
		int[] ban = RuleTest.emptyBan();
		// Squares use the same suji·10+dan packing: 49 splits into 4 and 9.
		for (int f : froms) ban[ShogiTools.SD2P(f / 10, f % 10)] = koma;
		boolean sente = koma < Koma.GOTE;
		int todan = sente ? 8 : 2;
		for (int i = 0; i < froms.length; i++) {
			// The last two arguments give the previous move's square; 0, 0 matches no square, so
			// no 同 is written.
			String te = KifuTools.te2KI2(ban, froms[i] / 10, froms[i] % 10, 5, todan, koma, 0, 0);
			assertEquals((sente ? "５八金" : "５二金") + want[i], te);
			assertEquals(froms[i], readFrom(ban, (sente ? "▲" : "△") + te));
		}
	}

	@Test void ki2QualifiersAndPromotion() {
		// Seen from sente's side, 4九 is on the right of the target 5八 and 6九 is on its left.
		qualifiers(Koma.SKI, new int[] {49, 69}, "右", "左");
		qualifiers(Koma.SKI, new int[] {48, 59}, "寄", "上");
		qualifiers(Koma.SKI, new int[] {48, 57}, "寄", "引");
		qualifiers(Koma.SKI, new int[] {49, 59, 69}, "右", "直", "左");
		// For gote the sides swap, so 4一 is 左 and 6一 is 右.
		qualifiers(Koma.GKI, new int[] {41, 61}, "左", "右");
		int[] ban = RuleTest.emptyBan();
		ban[ShogiTools.SD2P(4, 4)] = Koma.SGI;
		// 4四 to 4三 enters the promotion zone; declining to promote is written 不成, and a target
		// equal to the last square 4, 3 is written 同.
		assertEquals("４三銀不成", KifuTools.te2KI2(ban, 4, 4, 4, 3, Koma.SGI, 0, 0));
		assertEquals("４三銀成", KifuTools.te2KI2(ban, 4, 4, 4, 3, Koma.SNG, 0, 0));
		assertEquals("同銀不成", KifuTools.te2KI2(ban, 4, 4, 4, 3, Koma.SGI, 4, 3));
		int[][] kifu = new int[2][8];
		String board = KifuTools.ban2KIF(ban, new int[Rule.KOMASIZE], -1) + "先手番\r\n";
		KifuTools.KI22kifu(board + "▲４三銀不成", kifu, info("", ""), new int[4], new int[Rule.BANSIZE], new int[Rule.KOMASIZE]);
		// The reader keeps the plain silver for 不成 and the promoted code for 成, with the same from
		// square, 44.
		assertEquals(Koma.SGI, kifu[0][5]);
		KifuTools.KI22kifu(board + "▲４三銀成", kifu, info("", ""), new int[4], new int[Rule.BANSIZE], new int[Rule.KOMASIZE]);
		assertEquals(Koma.SNG, kifu[0][5]);
		assertEquals(44, kifu[0][1] * 10 + kifu[0][2]);
	}

	@Test void csaMoveStringsAndTable() {
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE], te = new int[5];
		KifuTools.initBanDai(ban, dai, 0);
		ban[ShogiTools.SD2P(7, 7)] = 0; ban[ShogiTools.SD2P(3, 3)] = 0;
		KifuTools.CSA2te("8822UM", ban, true, te);
		// te holds from, to, the piece before moving, the captured piece, and 1 for a promotion;
		// te2CSA writes that 1 back as UM.
		assertArrayEquals(new int[] {ShogiTools.SD2P(8, 8), ShogiTools.SD2P(2, 2), Koma.SKA, Koma.GKA, 1}, te);
		assertEquals("8822UM", KifuTools.te2CSA(te));
		KifuTools.CSA2te("-0055KA", te);
		assertEquals(Koma.GKA, te[2]);
		// te[0] is 0 for a drop, so both the quotient and the remainder are 0 and the move is
		// written from 00.
		assertEquals("0055KA", KifuTools.te2CSA(te[0] / 11, te[0] % 11, 5, 5, te[2]));
		assertEquals("５五角打", KifuTools.te2KIF(0, 0, 5, 5, Koma.GKA, false));
		String tbl = KifuTools.ban2TBL(ban, dai, 0);
		// ▽ marks gote's pieces and ▲ sente's; gote's hand is printed first.
		assertTrue(tbl.contains("｜▽香｜▽桂｜▽銀｜▽金｜▽玉｜") && tbl.contains("｜▲香｜▲桂｜▲銀｜▲金｜▲玉｜"), tbl);
		assertTrue(tbl.startsWith("後手の持駒：なし") && tbl.contains("先手の持駒：なし"), tbl);
	}
}

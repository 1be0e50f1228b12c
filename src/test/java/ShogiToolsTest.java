/*
 * Unit tests for ShogiTools conversions between numbers, piece codes and handicap codes and their
 * Japanese KIF and CSA text, where unknown input gives an empty string or zero, and for finding
 * both kings on a board filled by KifuTools.initBanDai.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ShogiToolsTest {
	@Test void numbers() {
		assertEquals("三", ShogiTools.num2jp(3, true));
		assertEquals("３", ShogiTools.num2jp(3, false));
		assertEquals("", ShogiTools.num2jp(19, true));
		assertEquals(12, ShogiTools.jp2num("十二", true));
		assertEquals(7, ShogiTools.jp2num("７", false));
		// An ASCII digit still parses when the kanji flag is true.
		assertEquals(5, ShogiTools.jp2num("5", true));
		assertEquals(0, ShogiTools.jp2num("x", true));
	}

	@Test void pieces() {
		assertEquals("UM", ShogiTools.koma2CSA(Koma.GUM));
		// Only the low four bits are compared, so the parsed code carries no side.
		assertEquals(Koma.SRY & 15, ShogiTools.CSA2koma("RY"));
		assertEquals(0, ShogiTools.CSA2koma("XX"));
		assertEquals("成香", ShogiTools.koma2KIF(Koma.SNY, false));
		assertEquals("杏", ShogiTools.koma2KIF(Koma.GNY, true));
		assertEquals(Koma.SNG & 15, ShogiTools.KIF2koma("成銀", false));
		assertEquals(Koma.SRY & 15, ShogiTools.KIF2koma("龍", true));
		assertEquals(0, ShogiTools.KIF2koma("竜", true));
	}

	@Test void handicaps() {
		assertEquals("二枚落ち", ShogiTools.Teai2KIF(5));
		assertEquals("", ShogiTools.Teai2KIF(11));
		assertEquals(4, ShogiTools.KIF2Teai("飛香落ち"));
		assertEquals(3, ShogiTools.KIF2Teai("飛車落ち"));
		assertEquals(0, ShogiTools.KIF2Teai("その他"));
		assertEquals("11KY", ShogiTools.Teai2CSA(1));
		assertEquals(5, ShogiTools.CSA2Teai("82HI22KA"));
		// Extra pieces past a known pattern match no handicap.
		assertEquals(0, ShogiTools.CSA2Teai("82HI"+"22KA91KY91KY"));
	}

	@Test void kingPositions() {
		// Seeding pou with 9s shows getOuPos overwrites both entries.
		int[] ban = new int[Rule.BANSIZE], pou = {9, 9};
		KifuTools.initBanDai(ban, new int[Rule.KOMASIZE], 0);
		ShogiTools.getOuPos(ban, pou);
		assertArrayEquals(new int[] {ShogiTools.SD2P(5, 9), ShogiTools.SD2P(5, 1)}, pou);
		// Emptying the square at 5,1 leaves no second king, so pou[1] becomes zero.
		ban[ShogiTools.SD2P(5, 1)] = 0;
		ShogiTools.getOuPos(ban, pou);
		assertEquals(0, pou[1]);
	}
}

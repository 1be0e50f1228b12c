/*
 * Before each test, writes a four-game database into the working folder and starts the main
 * window. 2chkifu.hdr is a CRLF text index with one header block per game, and 2chkifu.bin holds
 * little-endian ints and two bytes per move. Each test opens the search window from the menu,
 * presses its buttons and reads the results back: files cuts file numbers out of the table rows,
 * and status joins every label. end disposes all windows and deletes both files, so no test sees
 * another's data.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.io.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.*;

/** 棋譜探索 from the main window, on a small database written into the working folder (needs a display). */
@Timeout(60)
class KifuSearchTest {
	static final String[] LABELS = {"先手","後手","開始日時","終了日時","棋戦","場所","持ち時間","消費時間","戦型","備考","棋戦詳細"};
	// file, result, 先手, 後手, date, moves (from and to squares, + for a promotion)
	static final String[][] GAMES = {
		{"00001.KI2", "先手の勝ち", "羽生善治", "谷川浩司", "2019/05/01", "7776 3334 2726"},
		{"00002.KI2", "後手の勝ち", "谷川浩司", "森内俊之", "2021/03/03", "7776 3334 8822+ 3122"},
		{"00003.KI2", "先手の勝ち", "森内俊之", "羽生善治", "2020/07/07", "2726 8384"},
		{"00004.KI2", "千日手", "羽生善治", "森内俊之", "2018/01/01", "7776 3334"},
	};
	shogi w;

	/**
	 * Turns a two-digit square into (suji−1)·9+dan: "77" gives 6·9+7 = 61, "22" gives 11, and the
	 * range is 1–81.
	 */
	static int square(String s) { return (s.charAt(0) - '1') * 9 + (s.charAt(1) - '0'); }

	/**
	 * Writes the low byte first; OutputStream.write keeps only the low 8 bits of each shifted
	 * value.
	 */
	static void writeInt(OutputStream out, int n) throws IOException {
		for (int i = 0; i < 4; i++) out.write(n >> (8 * i));
	}

	@BeforeEach void start() throws Exception {
		try (PrintWriter hdr = new PrintWriter(new FileWriter("2chkifu.hdr"));
				OutputStream bin = new BufferedOutputStream(new FileOutputStream("2chkifu.bin"))) {
			hdr.print("20211231," + GAMES.length + "\r\n");
			writeInt(bin, 20211231);
			writeInt(bin, GAMES.length);
			for (int g = 0; g < GAMES.length; g++) {
				String[] moves = GAMES[g][5].split(" ");
				hdr.print((g + 1) + "," + GAMES[g][0] + "," + moves.length + "," + GAMES[g][1] + "\r\n");
				// Of the eleven labels only 先手, 後手, 開始日時 (the date plus 10:00) and 棋戦 get values;
				// the rest are left empty.
				for (int i = 0; i < 11; i++)
					hdr.print(LABELS[i] + "：" + (i < 2 ? GAMES[g][2 + i] : i == 2 ? GAMES[g][4] + " 10:00" : i == 4 ? "名人戦" : "") + "\r\n");
				writeInt(bin, moves.length);
				for (String m : moves) {
					bin.write(square(m.substring(0, 2)));
					// A promotion subtracts 128, which sets the top bit of the byte: "8822+"
					// writes 11 − 128 = −117, stored as 139.
					bin.write(square(m.substring(2, 4)) - (m.endsWith("+") ? 128 : 0));
				}
			}
		}
		shogi.main(new String[0]);
		for (Frame f : Frame.getFrames()) if (f instanceof shogi && f.isShowing()) w = (shogi) f;
	}

	@AfterEach void end() {
		for (Window x : Window.getWindows()) x.dispose();
		new File("2chkifu.hdr").delete();
		new File("2chkifu.bin").delete();
	}

	/**
	 * Searches depth-first through every nested container; a container that matches is also
	 * searched inside.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> ret = new ArrayList<>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) ret.add(type.cast(k));
			if (k instanceof Container) ret.addAll(all((Container) k, type));
		}
		return ret;
	}

	KifuSearch open() {
		ShogiTest.click(w, "棋譜探索");
		for (Frame f : Frame.getFrames()) if (f instanceof KifuSearch && f.isShowing()) return (KifuSearch) f;
		return null;
	}

	/** The file names of the listed rows, in order. */
	static String files(KifuSearch s) {
		String ret = "";
		// Assumes each row carries the five-digit file number at columns 59–63; empty pieces left
		// by the trailing CRLF are skipped.
		for (String row : all(s, TextArea.class).get(0).getText().split("\r\n"))
			if (row.length() > 0) ret += row.substring(59, 64) + " ";
		return ret.trim();
	}

	static String status(KifuSearch s) {
		String ret = "";
		for (Label l : all(s, Label.class)) ret += l.getText() + "|";
		return ret;
	}

	@Test void searchesByPositionNamesAndYears() throws Exception {
		KifuSearch s = open();
		assertEquals("棋譜検索 20211231版 4局", s.getTitle());
		ShogiTest.press(s, "検索実行");
		// The dates 2021, 2020, 2019 and 2018 give this order.
		assertEquals("00002 00003 00001 00004", files(s));   // newest first
		// Three of the four games are decided, so 2 wins out of 3 gives 0.667; the 千日手 counts
		// toward neither side.
		assertTrue(status(s).contains("現在の手数=0(先手番)|4件が一致しました。|先手2勝(0.667)|後手1勝(0.333)|"), status(s));
		// Move counts are 3, 4, 2 and 2; the first press sorts them ascending and the second press
		// reverses that.
		ShogiTest.press(s, "手数");
		assertEquals("00003 00004 00001 00002", files(s));
		ShogiTest.press(s, "手数");
		assertEquals("00002 00001 00004 00003", files(s));

		List<TextField> fields = all(s, TextField.class);   // name 1, name 2, start year, end year
		ShogiTest.edt(() -> fields.get(0).setText("羽生"));
		ShogiTest.press(s, "検索実行");
		assertEquals("00001 00004 00003", files(s));   // still in the reversed 手数 order
		// The name plays in 00001 (won as 先手), 00003 (lost as 後手) and 00004 (drawn): one win in
		// two decided games.
		assertTrue(status(s).contains("|羽生1勝(0.500)|"), status(s));
		ShogiTest.edt(() -> { for (Checkbox c : all(s, Checkbox.class)) if (c.getLabel().equals("上先")) c.setState(true); });
		ShogiTest.press(s, "検索実行");
		assertEquals("00001 00004", files(s));

		ShogiTest.edt(() -> {
			for (Checkbox c : all(s, Checkbox.class)) if (c.getLabel().equals("すべて")) c.setState(false);
			fields.get(2).setText("2021");
			fields.get(3).setText("2019");
		});
		String list = files(s);
		Dialog box = ShogiTest.modal(() -> ShogiTest.press(s, "検索実行"));
		// A start year of 2021 after an end year of 2019 is refused with a dialog, and the listed
		// rows stay as they were.
		assertEquals("開始年>終了年になっています。", all(box, Label.class).get(0).getText());
		ShogiTest.answer(box, "OK");
		assertEquals(list, files(s));
		ShogiTest.help(s);
	}

	@Test void copiedGameIsPastedAndSearchFollowsThePosition() throws Exception {
		KifuSearch s = open();
		ShogiTest.press(s, "検索実行");
		TextArea table = all(s, TextArea.class).get(0);
		ShogiTest.edt(() -> table.select(75, 75));   // a click in the second row: 00003
		ShogiTest.press(s, "コピー");
		ShogiTest.edt(() -> table.select(3, 3));     // the first row: 00002
		ShogiTest.press(s, "コピー");
		// Only the latest copy, of 00002, is left on the clipboard.
		String kif = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
		assertTrue(kif.contains("先手：谷川浩司\r\n後手：森内俊之\r\n手合割：平手\r\n"), kif);
		// 00002 has four moves; its third, 8822+, is written as a promotion, and 投了 follows as
		// move 5.
		assertTrue(kif.contains("   3 ２二角成(88)") && kif.contains("   5 投了"), kif);
		ShogiTest.click(w, "棋譜/局面貼り付け");
		assertEquals(4, w.nkifu);
		assertEquals("谷川浩司", w.info[1][0]);
		assertEquals(2, w.result);

		ShogiTest.press(s, "閉じる");
		assertFalse(s.isShowing());
		ShogiTest.paste(w, "▲７六歩 △３四歩\r\n");
		s = open();
		ShogiTest.press(s, "検索実行");
		// Only games opening 7776 3334 match the pasted two-move position; 00003, which opens
		// 2726, drops out.
		assertEquals("00002 00001 00004", files(s));
		String table2 = all(s, TextArea.class).get(0).getText();
		// Each row shows its game's next move: 00002 continues 8822+, 00001 continues 2726, and
		// 00004 ends there.
		assertTrue(table2.contains("２二角成(88)") && table2.contains("２六歩(27)") && table2.contains("終局"), table2);
		assertTrue(status(s).contains("現在の手数=2(先手番)|3件が一致しました。|先手1勝(0.500)|後手1勝(0.500)|"), status(s));
	}

	@Test void missingFilesGiveAMessage() throws Exception {
		new File("2chkifu.bin").delete();
		Dialog box = ShogiTest.menuDialog(w, "棋譜探索");
		assertEquals("2chkifu.bin がありません。", all(box, Label.class).get(0).getText());
		ShogiTest.answer(box, "OK");
		KifuSearch s = null;
		for (Frame f : Frame.getFrames()) if (f instanceof KifuSearch && f.isShowing()) s = (KifuSearch) f;
		ShogiTest.press(s, "検索実行");
		assertEquals("", files(s));
		ShogiTest.press(s, "閉じる");
		// The header still says 4 games, so a bin that claims 5 and holds no move data leaves the
		// list empty.
		try (OutputStream bin = new FileOutputStream("2chkifu.bin")) { writeInt(bin, 20211231); writeInt(bin, 5); }   // 5 games, not 4
		s = open();
		ShogiTest.press(s, "検索実行");
		assertEquals("", files(s));
	}
}

/*
 * Drives the AWT main window and its dialogs as a user would, dispatching menu and button actions
 * on the event thread. A modal dialog blocks whatever opens it, so modal runs that action on a new
 * thread, pushes the thread onto waiting, and returns the dialog once it appears. answer then
 * presses a closing button and joins the newest waiting thread, so modal and answer calls must
 * nest like brackets. Exit runs in a child JVM, where ending the program must end the process with
 * status 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.*;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.*;

/** The main window and its screens, through the window's own menu items (needs a display: Xvfb). */
@Timeout(60)
class ShogiTest {
	shogi w;
	/**
	 * Holds the threads blocked in modal dialogs, newest on top; it is static, so all tests share
	 * it.
	 */
	static ArrayDeque<Thread> waiting = new ArrayDeque<>();

	@BeforeEach void start() {
		shogi.main(new String[0]);
		// w stays null if no shogi frame is showing; startShowsEvenPositionAndMenus checks for
		// that.
		for (Frame f : Frame.getFrames()) if (f instanceof shogi && f.isShowing()) w = (shogi) f;
	}

	@AfterEach void end() { for (Window x : Window.getWindows()) x.dispose(); }

	/** Runs r on the event thread, where a user's clicks and keys are handled. */
	static void edt(Runnable r) {
		// invokeAndWait blocks until r ends; a checked exception from it is rethrown wrapped in a
		// RuntimeException.
		try { EventQueue.invokeAndWait(r); } catch (Exception e) { throw new RuntimeException(e); }
	}

	/** Picks a menu item of the main window, as a user does. */
	static void click(shogi w, String label) {
		// Only the direct items of each top-level menu are compared; a label that is not found
		// fails the test.
		MenuBar bar = w.getMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
				MenuItem item = bar.getMenu(m).getItem(i);
				if (item.getLabel().equals(label)) {
					edt(() -> item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, label)));
					return;
				}
			}
		fail("no menu item " + label);
	}

	/** Runs action, which opens a modal dialog, in a thread of its own; returns the dialog once it shows. */
	static Dialog modal(Runnable action) throws InterruptedException {
		java.util.List<Window> before = new java.util.ArrayList<>();
		// Windows already showing are remembered, so an older dialog is never taken for the new
		// one.
		for (Window x : Window.getWindows()) if (x.isShowing()) before.add(x);
		Thread t = new Thread(action);
		t.start();
		waiting.push(t);
		// Polls every 20 ms with no limit of its own; the class's 60-second timeout ends a test
		// whose dialog never appears.
		while (true) {
			for (Window x : Window.getWindows())
				if (x instanceof Dialog && x.isShowing() && !before.contains(x)) return (Dialog) x;
			Thread.sleep(20);
		}
	}

	static Dialog menuDialog(shogi w, String label) throws InterruptedException { return modal(() -> click(w, label)); }

	static Button button(Container c, String label) {
		// Searches depth-first and returns the first button whose label matches, or null when none
		// does.
		for (Component k : c.getComponents()) {
			if (k instanceof Button && ((Button) k).getLabel().equals(label)) return (Button) k;
			if (k instanceof Container && button((Container) k, label) != null) return button((Container) k, label);
		}
		return null;
	}

	static void press(Container c, String label) {
		Button b = button(c, label);
		edt(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
	}

	/** Presses a button that closes the dialog, then waits for the action that opened it to end. */
	static void answer(Dialog d, String label) throws InterruptedException {
		press(d, label);
		// Pops the most recently started dialog thread, so answers must come in the reverse order
		// of opening.
		waiting.pop().join();
	}

	/** Presses a button that opens a help box, and closes the help box with OK. */
	static void help(Container d) throws InterruptedException {
		Dialog box = modal(() -> press(d, "ヘルプ"));
		assertTrue(box instanceof MessageBox && box.getTitle().equals("ヘルプ"));
		answer(box, "OK");
	}

	static void select(Choice c, int index) {
		edt(() -> {
			// Choice.select does not fire an ItemEvent, so the event that a user's pick would send
			// is dispatched by hand.
			c.select(index);
			c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getSelectedItem(), ItemEvent.SELECTED));
		});
	}

	static void paste(shogi w, String text) {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
		click(w, "棋譜/局面貼り付け");
	}

	static String copy(shogi w) throws Exception {
		click(w, "棋譜コピー");
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	/**
	 * A two-move KIF game with times, used as the starting kifu by several tests.
	 */
	static final String KIF = "先手：甲\r\n後手：乙\r\n手合割：平手\r\n手数----指手---------消費時間--\r\n"
			+ "   1 ７六歩(77)   ( 0:01/00:00:01)\r\n   2 ３四歩(33)   ( 0:02/00:00:02)\r\n";

	@Test void startShowsEvenPositionAndMenus() {
		assertNotNull(w);
		assertEquals(4, w.getMenuBar().getMenuCount());
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE];
		KifuTools.initBanDai(ban, dai, 0);
		// The even start board drawn by ban2KIF is what the window shows before any moves.
		assertEquals(KifuTools.ban2KIF(ban, dai, 0), w.txtBan.getText());
		assertEquals(0, w.nkifu);
		assertTrue(w.txtKifu.getText().startsWith("先手：\r\n後手：\r\n"));
	}

	@Test void pasteReadsKifKi2AndCsa() throws Exception {
		paste(w, KIF);
		assertEquals(2, w.nkifu);
		// After ７六歩 ３四歩, gote's pawn sits on 3四 and 3三 is empty; the kifu pane shows the game as
		// KI2.
		assertTrue(w.txtBan.getText().contains("|v香v桂v銀v金v玉v金v銀v桂v香|一\r\n| ・v飛 ・ ・ ・ ・ ・v角 ・|二\r\n"
				+ "|v歩v歩v歩v歩v歩v歩 ・v歩v歩|三\r\n| ・ ・ ・ ・ ・ ・v歩 ・ ・|四"), w.txtBan.getText());
		assertTrue(w.txtKifu.getText().contains("先手：甲\r\n後手：乙\r\n\r\n▲７六歩 △３四歩\r\n"), w.txtKifu.getText());

		paste(w, "▲７六歩 △３四歩 ▲２二角成 △同　銀\r\n");
		assertEquals(4, w.nkifu);
		// After ２二角成 △同銀 each side holds one 角; gote's hand is printed first and sente's last.
		assertTrue(w.txtBan.getText().startsWith("後手の持駒：角　\r\n"));
		assertTrue(w.txtBan.getText().contains("|v香v桂v銀v金v玉v金 ・v桂v香|一\r\n| ・v飛 ・ ・ ・ ・ ・v銀 ・|二"));
		assertTrue(w.txtBan.getText().endsWith("先手の持駒：角　\r\n"));

		paste(w, "PI82HI22KA\r\n-\r\n-5142OU\r\n+7776FU\r\n%TORYO\r\n");
		// The PI line removing 8二 and 2二 gives teai 5, 二枚落ち, and %TORYO after two moves gives
		// result 1, shown as a 下手 win.
		assertEquals(5, w.teai);
		assertEquals(1, w.result);
		assertTrue(w.txtBan.getText().contains("|v香v桂v銀v金 ・v金v銀v桂v香|一\r\n| ・ ・ ・ ・ ・v玉 ・ ・ ・|二"));
		assertTrue(w.txtKifu.getText().contains("手合割：二枚落ち\r\n\r\n△４二玉 ▲７六歩\r\nまで2手で下手の勝ち"), w.txtKifu.getText());

		int[] ban = RuleTest.emptyBan(), dai = new int[Rule.KOMASIZE];
		ban[ShogiTools.SD2P(5, 9)] = Koma.SOU; ban[ShogiTools.SD2P(5, 1)] = Koma.GOU; dai[Koma.SKI] = 1;
		paste(w, KifuTools.ban2CSA(ban, dai, true) + "+0052KI\r\n");
		// A pasted board with no handicap name gives teai −1 and the position after the 金 drop,
		// with the hand now empty.
		assertEquals(-1, w.teai);
		ban[ShogiTools.SD2P(5, 2)] = Koma.SKI;
		assertEquals(KifuTools.ban2KIF(ban, new int[Rule.KOMASIZE], -1), w.txtBan.getText());

		String before = w.txtKifu.getText();
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[0]; }
			public boolean isDataFlavorSupported(DataFlavor f) { return false; }
			public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException { throw new UnsupportedFlavorException(f); }
		}, null);
		click(w, "棋譜/局面貼り付け");
		// A clipboard with no readable text changes nothing: the one-move game and its text stay.
		assertEquals(1, w.nkifu);
		assertEquals(before, w.txtKifu.getText());
	}

	@Test void copyIsKi2UntilOptionChoosesKif() throws Exception {
		paste(w, KIF);
		assertTrue(copy(w).startsWith("先手：甲\r\n後手：乙\r\n\r\n▲７六歩 △３四歩\r\n"));
		Option opt = (Option) menuDialog(w, "オプション");
		assertTrue(opt.choMaxScore.getItemCount() >= 2 && opt.choComWait.getItemCount() > 0 && opt.choTrim.getItemCount() > 0);
		edt(() -> { opt.cbxKIF.setState(true); opt.chkSound.setState(false); });
		// 初期化 resets the options to KI2 output, sound on and the second score entry, undoing the
		// two changes just made.
		press(opt, "初期化");
		assertTrue(opt.cbxKI2.getState() && opt.chkSound.getState() && opt.choMaxScore.getSelectedIndex() == 1);
		help(opt);
		// The file chooser is modal too; hiding it lets the pressing thread finish, and that
		// thread is joined by hand because no button closes the chooser.
		Dialog chooser = modal(() -> press(opt, "..."));
		assertTrue(chooser instanceof FileDialog);
		edt(() -> {
			((FileDialog) chooser).setDirectory("/img/");
			((FileDialog) chooser).setFile("koma.png");
			chooser.setVisible(false);
		});
		waiting.pop().join();
		assertEquals("/img/koma.png", opt.txtImage1.getText());
		edt(() -> opt.cbxKIF.setState(true));
		// With KIF chosen and OK pressed, copying gives KIF text, the same text the kifu pane
		// shows.
		answer(opt, "OK");
		String kif = copy(w);
		assertTrue(kif.contains("手合割：平手\r\n手数----指手---------消費時間--\r\n   1 ７六歩(77)"), kif);
		assertEquals(kif, w.txtKifu.getText());

		Dialog again = menuDialog(w, "オプション");   // opened once more: what was set is there, and help opens once
		assertTrue(opt.cbxKIF.getState());
		assertEquals("/img/koma.png", opt.txtImage1.getText());
		help(again);
		answer(again, "キャンセル");
		// キャンセル keeps the KIF output.
		assertEquals(kif, copy(w));
	}

	@Test void setupGameStartsNewKifu() throws Exception {
		paste(w, KIF);
		SetupGame dlg = (SetupGame) menuDialog(w, "対局の設定");
		// Eleven handicaps, one for each teai from 0 to 10.
		assertEquals(11, dlg.choTeai.getItemCount());
		assertEquals("人間", dlg.choPlayerS.getItem(0));
		assertFalse(dlg.choTimeSecS.isEnabled());
		select(dlg.choPlayerS, 2);
		// Player index 2 enables the seconds and command fields but not the minutes or threads.
		assertTrue(dlg.choTimeSecS.isEnabled() && dlg.txtCommandS.isEnabled());
		assertFalse(dlg.choTimeMinS.isEnabled() || dlg.choThreadS.isEnabled());
		press(dlg, "初期化");
		assertEquals(0, dlg.choPlayerS.getSelectedIndex());
		assertEquals(1, dlg.choPlayerG.getSelectedIndex());
		assertFalse(dlg.choTimeSecS.isEnabled());
		assertTrue(dlg.choThreadG.isEnabled() && dlg.choResignG.isEnabled());
		help(dlg);
		select(dlg.choTeai, 1);
		String gote = dlg.choPlayerG.getSelectedItem();
		answer(dlg, "OK");
		// OK with 香落ち (index 1) starts an empty kifu on the 香落ち board and drops the pasted moves.
		assertEquals(0, w.nkifu);
		int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE];
		KifuTools.initBanDai(ban, dai, 1);
		assertEquals(KifuTools.ban2KIF(ban, dai, 1), w.txtBan.getText());
		String text = copy(w);
		assertTrue(text.startsWith("下手：人間\r\n上手：" + gote + "\r\n手合割：香落ち\r\n"), text);
		KifuInfo info = (KifuInfo) menuDialog(w, "棋譜情報");
		// Handicap games label the first player 下手 in the info dialog too.
		assertEquals("下手：", info.lblInfo[0].getText());
		answer(info, "キャンセル");

		Dialog again = menuDialog(w, "対局の設定");
		// The setup dialog keeps its previous choice; changing it and then cancelling leaves the
		// game as it was.
		assertEquals(1, dlg.choTeai.getSelectedIndex());
		help(again);
		select(dlg.choTeai, 0);
		answer(again, "キャンセル");
		assertEquals(text, copy(w));
	}

	@Test void kifuInfoEditsTheHeader() throws Exception {
		paste(w, KIF);
		KifuInfo dlg = (KifuInfo) menuDialog(w, "棋譜情報");
		assertEquals("甲", dlg.txtInfo[0].getText());
		assertEquals("棋戦：", dlg.lblInfo[4].getText());
		KifuInfo info = dlg;
		edt(() -> { info.txtInfo[4].setText("新人戦"); info.txtInfo[1].setText("丙"); });
		answer(dlg, "OK");
		// Copy writes 棋戦 ahead of the player names.
		assertTrue(copy(w).startsWith("棋戦：新人戦\r\n先手：甲\r\n後手：丙\r\n"));
		KifuInfo again = (KifuInfo) menuDialog(w, "棋譜情報");
		edt(() -> again.txtInfo[4].setText("取り消し"));
		answer(again, "キャンセル");
		// キャンセル discards the edit made in the reopened dialog.
		assertTrue(copy(w).startsWith("棋戦：新人戦\r\n"));
	}

	@Test void analysisShowsPlayersAndReopensInPlace() throws Exception {
		paste(w, KIF);
		click(w, "棋譜解析");
		Analysis a = w.analysis;
		assertTrue(a.isShowing());
		assertEquals("先手：甲", a.lblPlayerS.getText());
		assertEquals("後手：乙", a.lblPlayerG.getText());
		Thread.sleep(300);   // the window settles, then the user moves it
		edt(() -> a.setLocation(321, 123));
		Thread.sleep(300);
		press(a, "閉じる");
		assertFalse(a.isShowing());
		click(w, "棋譜解析");
		assertTrue(a.isShowing());
		// Reopening shows the same Analysis window at the place the user moved it to.
		assertEquals(new Point(321, 123), a.getLocation());
	}

	@Test void messageBoxOkCancelAndEnter() throws Exception {
		MessageBox[] box = new MessageBox[1];
		// The constructor blocks while the box shows, so it runs on the event thread from inside
		// modal's own thread; true adds a キャンセル button.
		Dialog d = modal(() -> edt(() -> box[0] = new MessageBox(w, "確認", "よろしいですか？", 200, 200, true)));
		answer(d, "キャンセル");
		assertFalse(box[0].dialogResult);
		d = modal(() -> edt(() -> box[0] = new MessageBox(w, "確認", "OK?", 200, 200, false)));
		assertNull(button(d, "キャンセル"));
		Button ok = button(d, "OK");
		// Enter on OK closes the box with dialogResult true.
		edt(() -> ok.dispatchEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')));
		waiting.pop().join();
		assertTrue(box[0].dialogResult);
	}

	/** Run in a process of its own: starts the program and ends it through the menu or the window's close box. */
	static class Exit {
		public static void main(String[] args) throws Exception {
			shogi.main(args);
			for (Frame f : Frame.getFrames()) {
				if (!(f instanceof shogi)) continue;
				if (args[0].equals("menu")) click((shogi) f, "終了");
				else f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			}
			// Reached only if the program keeps running: status 3 comes after 30 s, while the test
			// waits just 20 s.
			Thread.sleep(30000);
			System.exit(3);
		}
	}

	@Test void exitAndClosingEndTheProgram() throws Exception {
		for (String how : new String[] {"menu", "close"}) {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "ShogiTest$Exit", how).inheritIO().start();
			// Each way of quitting must end the child JVM within 20 s with status 0, before its
			// own 30-second fallback.
			assertTrue(p.waitFor(20, TimeUnit.SECONDS), how);
			assertEquals(0, p.exitValue(), how);
		}
	}
}

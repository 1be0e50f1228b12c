/*
 * The main window holds the current game record: the moves, the header info, the handicap, the
 * result and the starting position. Menu commands paste, copy, edit info, start a new game or
 * change options, and each change ends in showKifu. showKifu replays every move from the starting
 * position to draw the board and the move list. A paste parses into temporary arrays and replaces
 * the record only when the parser reports a valid move count.
 */
import java.awt.Choice;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

/*================================================
 * 
 * Shogi (Bonanza Java)
 * 主ウィンドウ: 現在の棋譜を持ち、各画面を開いて棋譜を受け渡す
 * 
 *================================================
 */
public class shogi extends Frame implements ActionListener {
  private static final long serialVersionUID = 1L;
  public final int width = 520, height = 660;

  // 現在の棋譜 (KifuToolsの読み込み関数が埋める形)
  int[][] kifu = new int[2000][8];
  /**
   * info[0] holds field labels and info[1] holds values, matched by index; the analysis screen
   * joins them as label plus value.
   */
  String[][] info = new String[2][11];
  int teai = 0, nkifu = 0, result = 0, turn0 = 0; // 手合割, 手数, 結果, 先に指す側(0=先手)
  int[] ban0 = new int[Rule.BANSIZE], dai0 = new int[Rule.KOMASIZE]; // 開始局面
  int[] ban = new int[Rule.BANSIZE], dai = new int[Rule.KOMASIZE];   // 最終手の後の局面
  boolean kif = false; // 指し手形式 true:KIF false:KI2

  TextArea txtBan = new TextArea("", 0, 0, TextArea.SCROLLBARS_NONE);
  TextArea txtKifu = new TextArea();
  /**
   * Built once and reused, so the choices made stay in place between openings.
   */
  SetupGame setupGame = new SetupGame(this, "対局の設定", true);
  Option option = new Option(this, "オプション", true);
  Analysis analysis = new Analysis();

  public static void main(String[] args) {
    // Runs before the window and its dialogs are built.
    Rule.setup();
    new shogi().setVisible(true);
  }

  shogi() {
    info[0] = KifuTools.kifInfo.clone();
    Arrays.fill(info[1], "");

    String[][] menus = {{"ファイル", "棋譜/局面貼り付け", "棋譜コピー", "棋譜情報", "終了"},
                        {"対局", "対局の設定"}, {"解析", "棋譜解析", "棋譜探索"}, {"設定", "オプション"}};
    MenuBar menuBar = new MenuBar();
    for (String[] m : menus) {
      Menu menu = new Menu(m[0]);
      for (int i = 1; i < m.length; i++) {
        MenuItem item = new MenuItem(m[i]);
        item.addActionListener(this);
        menu.add(item);
      }
      menuBar.add(menu);
    }
    setMenuBar(menuBar);

    setTitle("将棋");
    setSize(width, height);
    setLayout(null);
    add(txtBan);
    add(txtKifu);
    txtBan.setBounds(10, 60, width - 20, 300);
    txtKifu.setBounds(10, 370, width - 20, height - 380);
    txtBan.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14)); // 等幅
    txtBan.setEditable(false);
    txtKifu.setEditable(false);

    // 対局の設定の選択肢 (初期化が選ぶ位置まで必要)
    for (int i = 0; i < 11; i++) setupGame.choTeai.add(ShogiTools.Teai2KIF(i));
    String players = "人間,Bonanza,Bonanza1,Bonanza2,Bonanza3,Bonanza4";
    fill(setupGame.choPlayerS, players);
    fill(setupGame.choPlayerG, players);
    fill(setupGame.choTimeSecS, "0,1,3,5,10,30,60");
    fill(setupGame.choTimeSecG, "0,1,3,5,10,30,60");
    fill(setupGame.choTimeMinS, "0,5,10,15,30,60");
    fill(setupGame.choTimeMinG, "0,5,10,15,30,60");
    fill(setupGame.choThreadS, "1,2,3,4");
    fill(setupGame.choThreadG, "1,2,3,4");
    fill(setupGame.choResignS, "500,1000,2000,3000");
    fill(setupGame.choResignG, "500,1000,2000,3000");
    fill(setupGame.choManWarn, "10,20,30,60");
    fill(setupGame.choMaxJoseki, "0,4,8,12,16,20,24,30,40");
    setupGame.lblPlayer.setText("対局者");
    setupGame.lblTimeSec.setText("秒読み[秒]");
    setupGame.lblTimeMin.setText("持ち時間[分]");
    setupGame.lblThread.setText("スレッド数");
    setupGame.lblResign.setText("投了スコア");
    setupGame.lblPonder.setText("先読み");
    setupGame.lblCommand.setText("コマンド");
    // オプションの選択肢
    fill(option.choComWait, "0,1,2,3,5");
    fill(option.choMaxScore, "1000,2000,3000,5000");
    fill(option.choMaxJmember, "5,10,20,30");
    fill(option.choTrim, "0,1,2,3");

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    showKifu();
  }

  private static void fill(Choice cho, String items) {
    for (String item : items.split(",")) cho.add(item);
  }

  // 開始局面から指し手を進めて、局面と棋譜を表示する
  private void showKifu() {
    // A non-negative teai rebuilds the starting position from the handicap; otherwise ban0 and
    // dai0 are kept as a paste left them.
    if (teai >= 0) KifuTools.initBanDai(ban0, dai0, teai);
    // Replays on copies so ban0 and dai0 stay the start for the next replay.
    System.arraycopy(ban0, 0, ban, 0, ban.length);
    System.arraycopy(dai0, 0, dai, 0, dai.length);
    for (int i = 0; i < nkifu; i++) {
      MakeMove.makeMove(ban, dai, ShogiTools.SD2P(kifu[i][1], kifu[i][2]),
          ShogiTools.SD2P(kifu[i][3], kifu[i][4]), kifu[i][5]);
    }
    txtBan.setText(KifuTools.ban2KIF(ban, dai, teai));
    txtKifu.setText(kifuText());
  }

  private String kifuText() {
    return kif ? KifuTools.kifu2KIF(nkifu, kifu, info, teai, result, turn0 == 0, ban0, dai0)
               : KifuTools.kifu2KI2(nkifu, kifu, info, teai, result, turn0 == 0, ban0, dai0);
  }

  // クリップボードの棋譜を読み込む
  private void paste() {
    Clipboard clp = Toolkit.getDefaultToolkit().getSystemClipboard();
    String str;
    try { str = (String) clp.getData(DataFlavor.stringFlavor); }
    catch (Exception ex) { return; } // 文字列がない
    if (str.trim().equals("")) return;
    // Parses into temporary arrays so a failed read leaves the current record untouched; info1
    // shares the existing label row.
    int[][] kifu1 = new int[kifu.length][8];
    String[][] info1 = {info[0], new String[11]};
    // Holds teai, nkifu, result and turn0; nkifu starts at -1 so a parser that never sets it
    // counts as a failure.
    int[] out = {0, -1, 0, 0};
    int[] ban1 = new int[Rule.BANSIZE], dai1 = new int[Rule.KOMASIZE];
    // Picks the format by content: a move-number header means KIF, side markers mean KI2, and
    // anything else is read as CSA.
    if (str.indexOf("手数-") >= 0) KifuTools.KIF2kifu(str, kifu1, info1, out, ban1, dai1);
    else if (str.indexOf("▲") >= 0 || str.indexOf("△") >= 0) KifuTools.KI22kifu(str, kifu1, info1, out, ban1, dai1);
    else KifuTools.CSA2kifu(str, kifu1, info1, out, ban1, dai1);
    if (out[1] < 0) return; // 読み込みエラー
    kifu = kifu1; info = info1; ban0 = ban1; dai0 = dai1;
    teai = out[0]; nkifu = out[1]; result = out[2]; turn0 = out[3];
    showKifu();
  }

  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    if (cmd.equals("棋譜/局面貼り付け")) {
      paste();
    } else if (cmd.equals("棋譜コピー")) {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(kifuText()), null);
    } else if (cmd.equals("棋譜情報")) {
      // The dialog works on copies, so Cancel changes nothing; only the value row is taken back.
      KifuInfo dlg = new KifuInfo(this, "棋譜情報", true, 11, teai);
      dlg.strInfo[0] = info[0].clone();
      dlg.strInfo[1] = info[1].clone();
      dlg.open();
      if (dlg.dialogResult) {
        info[1] = dlg.strInfo[1];
        showKifu();
      }
      dlg.dispose();
    } else if (cmd.equals("対局の設定")) {
      setupGame.open();
      if (setupGame.dialogResult) { // 選んだ手合割の初期局面から新しい棋譜
        teai = setupGame.choTeai.getSelectedIndex();
        // Any handicap makes the other side move first, and the record restarts empty from the
        // handicap position.
        nkifu = 0; result = 0; turn0 = (teai == 0) ? 0 : 1;
        // A fresh array keeps the player names apart from any row still held elsewhere.
        info[1] = new String[11];
        Arrays.fill(info[1], "");
        info[1][0] = setupGame.choPlayerS.getSelectedItem();
        info[1][1] = setupGame.choPlayerG.getSelectedItem();
        showKifu();
      }
    } else if (cmd.equals("棋譜解析")) {
      analysis.lblPlayerS.setText(info[0][0] + info[1][0]);
      analysis.lblPlayerG.setText(info[0][1] + info[1][1]);
      analysis.lblStartDate.setText(info[0][2] + info[1][2]);
      analysis.lblEvent.setText(info[0][4] + info[1][4]);
      analysis.open();
    } else if (cmd.equals("棋譜探索")) {
      // Searches from the board after the last move.
      new KifuSearch().open(ban, dai, nkifu);
    } else if (cmd.equals("オプション")) {
      option.open();
      if (option.dialogResult) {
        // Only the move-format checkbox is read here, and showKifu redraws the list in the chosen
        // format.
        kif = option.cbxKIF.getState();
        showKifu();
      }
    } else if (cmd.equals("終了")) {
      System.exit(0);
    }
  }
}

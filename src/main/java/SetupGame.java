/*
 * A modal dialog that gathers the settings for a new game: the two players, their time, thread,
 * resign, ponder and command options, repeated games, and a human time limit. The owner fills the
 * public Choice lists and labels, then calls open(), which lays out four null-layout panels at
 * fixed coordinates and shows the dialog. setONOFF enables or disables each control from the
 * chosen handicap, players and checkboxes, and it runs again on every item change and after the
 * reset button. OK or Enter sets dialogResult and hides the dialog, so the caller reads the result
 * and the public controls once open() returns.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/*================================================
 *
 * 対局の設定
 *
 *================================================
 */
public class SetupGame extends Dialog
                         implements ActionListener,KeyListener,ItemListener{
  private static final long serialVersionUID = 1L;
  /**
   * Read by the caller after open() returns: OK and Enter set it true and Cancel sets it false.
   * Nothing resets it when the dialog is opened again.
   */
  public boolean dialogResult = false;

  /**
   * Serves as the dialog size and as the base for the panel widths computed in open().
   */
  public final int width  = 380;
  public final int height = 400;

  /**
   * Kept as the parent for the help message box.
   */
  private Frame frame;

  // Panels
  private Panel PanelButtons = new Panel();
  private Panel PanelMain    = new Panel();
  public  Panel panelCont    = new Panel();
  public  Panel panelLimit   = new Panel();

  // Buttons
  private Button btnOK     = new Button("OK");
  private Button btnCancel = new Button("キャンセル");
  private Button btnInit   = new Button("初期化");
  private Button btnHelp   = new Button("ヘルプ");

  // Items
  public Choice   choTeai       = new Choice();
  private Label   lblS          = new Label("先手");
  private Label   lblG          = new Label("後手");
  public Label    lblPlayer     = new Label();
  public Choice   choPlayerS    = new Choice();
  public Choice   choPlayerG    = new Choice();
  public Label    lblTimeSec    = new Label();
  public Choice   choTimeSecS   = new Choice();
  public Choice   choTimeSecG   = new Choice();
  public Label    lblTimeMin    = new Label();
  public Choice   choTimeMinS   = new Choice();
  public Choice   choTimeMinG   = new Choice();
  public Label    lblThread     = new Label();
  public Choice   choThreadS    = new Choice();
  public Choice   choThreadG    = new Choice();
  public Label    lblResign     = new Label();
  public Choice   choResignS    = new Choice();
  public Choice   choResignG    = new Choice();
  public Label    lblPonder     = new Label();
  public Checkbox chkPonderS    = new Checkbox();
  public Checkbox chkPonderG    = new Checkbox();
  public Label    lblCommand    = new Label();
  public TextField txtCommandS  = new TextField("");
  public TextField txtCommandG  = new TextField("");
  public Checkbox chkCont       = new Checkbox("連続対局");
  private Label   lblNgame      = new Label("対局数");
  public TextField txtNgame     = new TextField("1");
  public Checkbox chkSaveKifu   = new Checkbox("棋譜保存");
  public Checkbox chkManTime    = new Checkbox("人間に制限時間を設定する");
  private Label   lblManWarn    = new Label("人間の警告時間[秒]");
  public Choice   choManWarn    = new Choice();
  private Label   lblMaxJoseki  = new Label("定跡最長手数");
  public Choice   choMaxJoseki  = new Choice();

  // Constructor
  public SetupGame(Frame owner,String title,boolean modal) {
      super(owner,title,modal);
      frame = owner;
      // Listeners are added once here, so reopening the dialog does not make a button act twice.
      btnOK.addActionListener(this);
      btnCancel.addActionListener(this);
      btnInit.addActionListener(this);
      btnHelp.addActionListener(this);
      btnOK.addKeyListener(this);
      choTeai.addItemListener(this);
      choPlayerS.addItemListener(this);
      choPlayerG.addItemListener(this);
      chkCont.addItemListener(this);
      chkManTime.addItemListener(this);
  }

  // generate dialog
  public void open() {
      // s is the margin, h the row height and t the row pitch, which leaves a 2-pixel gap between
      // rows. Wbutton and Hbutton give the button size.
      int Wbutton=80,Hbutton=25,s=12,h=20,t=22;
      int x1,x2;

      this.setSize(width,height);
      setResizable(false);
      // With a null layout every component needs an explicit setBounds, including those inside
      // each panel.
      setLayout(null);

      // Panels
      add(PanelButtons);
      add(PanelMain);
      add(panelCont);
      add(panelLimit);

      // Buttons
      PanelButtons.add(btnOK);
      PanelButtons.add(btnCancel);
      PanelButtons.add(btnInit);
      PanelButtons.add(btnHelp);

      // Items
      PanelMain.add(choTeai);
      PanelMain.add(lblS);
      PanelMain.add(lblG);
      PanelMain.add(lblPlayer);
      PanelMain.add(choPlayerS);
      PanelMain.add(choPlayerG);
      PanelMain.add(lblTimeSec);
      PanelMain.add(choTimeSecS);
      PanelMain.add(choTimeSecG);
      PanelMain.add(lblTimeMin);
      PanelMain.add(choTimeMinS);
      PanelMain.add(choTimeMinG);
      PanelMain.add(lblThread);
      PanelMain.add(choThreadS);
      PanelMain.add(choThreadG);
      PanelMain.add(lblResign);
      PanelMain.add(choResignS);
      PanelMain.add(choResignG);
      PanelMain.add(lblPonder);
      PanelMain.add(chkPonderS);
      PanelMain.add(chkPonderG);
      PanelMain.add(lblCommand);
      PanelMain.add(txtCommandS);
      PanelMain.add(txtCommandG);

      // Items
      panelCont.add(chkCont);
      panelCont.add(lblNgame);
      panelCont.add(txtNgame);
      panelCont.add(chkSaveKifu);

      // Items
      panelLimit.add(chkManTime);
      panelLimit.add(lblManWarn);
      panelLimit.add(choManWarn);
      panelLimit.add(lblMaxJoseki);
      panelLimit.add(choMaxJoseki);

      // Panel Bounds
      PanelMain.setBounds(s,32,width-s*2,h*10);

      // panelCont sits 12 below the main panel: y=32+200+12=244, height 20*4+20/4=85.
      panelCont.setBounds(s,
                          PanelMain.getY()+PanelMain.getHeight()+s,
                          140,
                          h*4+h/4);

      // panelLimit fills the rest of that row: x=12+140+12=164, width 356-140-12=204.
      panelLimit.setBounds(panelCont.getX()+panelCont.getWidth()+s,
                           panelCont.getY(),
                           PanelMain.getWidth()-panelCont.getWidth()-s,
                           h*4+h/4);

      // The button row starts at y=244+85+12=341 and is 40+10-1=49 high, so it ends at 390 inside
      // the 400-high dialog.
      PanelButtons.setBounds(s,
                         panelCont.getY()+panelCont.getHeight()+s,
                         width,
                         h*2+h/2-h/20);

      // Set Layout
      PanelButtons.setLayout(null);
      PanelMain.setLayout(null);
      panelCont.setLayout(null);
      panelLimit.setLayout(null);

      // Items Bounds
      choTeai.setBounds(s,s,80,h);

      // x1 and x2 are the left edges of the first-player and second-player columns inside the main
      // panel.
      x1=100;
      x2=230;
      lblS.setBounds(s+x1,s,30,h);
      lblG.setBounds(s+x2,s,30,h);

      // Row k is at y=12+22k. The last row, k=7, is at 166 and ends at 186, inside the 200-high
      // panel.
      lblPlayer.setBounds(s,s+t*1,x1-s,h);
      lblTimeSec.setBounds(s,s+t*2,x1-s,h);
      lblTimeMin.setBounds(s,s+t*3,x1-s,h);
      lblThread.setBounds(s,s+t*4,x1-s,h);
      lblResign.setBounds(s,s+t*5,x1-s,h);
      lblPonder.setBounds(s,s+t*6,x1-s,h);
      lblCommand.setBounds(s,s+t*7,x1-s,h);

      choPlayerS.setBounds(x1,s+t*1,100,h);
      choPlayerG.setBounds(x2,s+t*1,100,h);

      choTimeSecS.setBounds(x1,s+t*2,50,h);
      choTimeSecG.setBounds(x2,s+t*2,50,h);

      choTimeMinS.setBounds(x1,s+t*3,50,h);
      choTimeMinG.setBounds(x2,s+t*3,50,h);

      choThreadS.setBounds(x1,s+t*4,50,h);
      choThreadG.setBounds(x2,s+t*4,50,h);

      choResignS.setBounds(x1,s+t*5,60,h);
      choResignG.setBounds(x2,s+t*5,60,h);

      chkPonderS.setBounds(x1,s+t*6,30,h);
      chkPonderG.setBounds(x2,s+t*6,30,h);

      txtCommandS.setBounds(x1,s+t*7,120,h);
      txtCommandG.setBounds(x2,s+t*7,120,h);

      // Items Bounds
      chkCont.setBounds(s,s      ,70,h);
      lblNgame.setBounds(s*2,s+t*1,50,h);
      txtNgame.setBounds(s*2+55,s+t*1,50,h);
      chkSaveKifu.setBounds(s*2,s+t*2,70,h);

      chkManTime.setBounds(s,s+t*0,160,h);
      lblManWarn.setBounds(s,s+t*1,120,h);
      choManWarn.setBounds(s+120,s+t*1,60,h);
      lblMaxJoseki.setBounds(s,s+t*2,120,h);
      choMaxJoseki.setBounds(s+120,s+t*2,60,h);

      //Buttons Bounds
      btnOK.setBounds    (s,s   ,Wbutton,Hbutton);
      btnCancel.setBounds(s+(Wbutton+3),s,Wbutton,Hbutton);
      btnInit.setBounds  (s+(Wbutton+3)*2,s,Wbutton,Hbutton);
      btnHelp.setBounds  (s+(Wbutton+3)*3,s,Wbutton,Hbutton);

      // Brings the enabled states into line with the current selections before the dialog appears.
      setONOFF();

      // When modal is true, this call blocks until OK, Cancel or Enter hides it.
      this.setVisible(true);
  }

  // ITEMの活性/非活性処理
  private void setONOFF() {
      // Index 0 shows the first-mover and second-mover headings. Any handicap index shows the
      // weaker-side and stronger-side headings.
      int teai = choTeai.getSelectedIndex();
      lblS.setText(teai==0?"先手":"下手");
      lblG.setText(teai==0?"後手":"上手");
      // The owner must fill both player lists before open(), because getSelectedItem returns null
      // when a Choice has no items and the equals calls below would then fail.
      String s = choPlayerS.getSelectedItem();
      String g = choPlayerG.getSelectedItem();
      // Index 0 of each player list counts as the human entry, and s0 to s4 and g0 to g4 flag the
      // five named computer entries.
      boolean s_man = (choPlayerS.getSelectedIndex()==0);
      boolean g_man = (choPlayerG.getSelectedIndex()==0);
      boolean s0 = s.equals("Bonanza");
      boolean s4 = s.equals("Bonanza4");
      boolean s3 = s.equals("Bonanza3");
      boolean s2 = s.equals("Bonanza2");
      boolean s1 = s.equals("Bonanza1");
      boolean g0 = g.equals("Bonanza");
      boolean g4 = g.equals("Bonanza4");
      boolean g3 = g.equals("Bonanza3");
      boolean g2 = g.equals("Bonanza2");
      boolean g1 = g.equals("Bonanza1");
      boolean man_time = chkManTime.getState();

      // The seconds choice is enabled for all five computer entries, or for a human when a human
      // time limit is checked. The minutes choice leaves out s1. Threads are enabled only for s0,
      // s3 and s4.
      choTimeSecS.setEnabled(s0||s1||s2||s3||s4||(s_man&&man_time)); // 人間:true 制限時間:enable
      choTimeMinS.setEnabled(s0||s2||s3||s4||(s_man&&man_time));
      choThreadS.setEnabled (s0||s3||s4);
      choResignS.setEnabled (s0||s2||s3||s4);
      chkPonderS.setEnabled (s0||s2||s3||s4);
      txtCommandS.setEnabled(s0||s1||s2||s3||s4);
      choTimeSecG.setEnabled(g0||g1||g2||g3||g4||(g_man&&man_time));  // 人間:true 制限時間:enable
      choTimeMinG.setEnabled(g0||g2||g3||g4||(g_man&&man_time));
      choThreadG.setEnabled (g0||g3||g4);
      choResignG.setEnabled (g0||g2||g3||g4);
      chkPonderG.setEnabled (g0||g2||g3||g4);
      txtCommandG.setEnabled(g0||g1||g2||g3||g4);
      // The game count and the record-saving checkbox matter only when repeated games are checked.
      boolean cont = chkCont.getState();
      txtNgame.setEnabled(cont);
      chkSaveKifu.setEnabled(cont);

      choManWarn.setEnabled(man_time);
  }

  // draw frame
  @Override
  public void paint(Graphics g) {
      // Draws a one-pixel outline just outside each panel, on the dialog itself and not inside the
      // panel.
      g.drawRect(PanelMain.getX()-1,
                 PanelMain.getY()-1,
                 PanelMain.getWidth()+1,
                 PanelMain.getHeight()+1);
      // panelCont and panelLimit are public, so a caller may hide them. Their outline is drawn
      // only while they are shown.
      if (panelCont.isVisible()) {
          g.drawRect(panelCont.getX()-1,
                     panelCont.getY()-1,
                     panelCont.getWidth()+1,
                     panelCont.getHeight()+1);
      }
      if (panelLimit.isVisible()) {
          g.drawRect(panelLimit.getX()-1,
                     panelLimit.getY()-1,
                     panelLimit.getWidth()+1,
                     panelLimit.getHeight()+1);
      }
  }

// -------------------------
  @Override
  public void actionPerformed(ActionEvent e) {
      // Handles all four buttons, because the constructor registers this dialog as their listener.
      Object o = e.getSource();
      if (o==btnOK) {
          dialogResult = true;
          this.setVisible(false);
      } else if (o==btnCancel) {
          dialogResult = false;
          this.setVisible(false);
      } else if (o==btnInit) {
          // The fixed indices must exist in the lists the owner fills, or select throws. With the
          // main window's lists this gives 5 seconds, 2000 for resign and 24 for the book move
          // limit, with the second player set to the first computer entry.
          choTeai.select(0);
          choPlayerS.select(0);
          choPlayerG.select(1);
          choTimeSecS.select(3);
          choTimeSecG.select(3);
          choTimeMinS.select(0);
          choTimeMinG.select(0);
          choThreadS.select(0);
          choThreadG.select(0);
          choResignS.select(2);
          choResignG.select(2);
          chkPonderS.setState(false);
          chkPonderG.setState(false);
          txtCommandS.setText("");
          txtCommandG.setText("");

          chkCont.setState(false);
          txtNgame.setText("1");
          chkSaveKifu.setState(true);

          chkManTime.setState(false);
          choManWarn.select(0);
          choMaxJoseki.select(6);
          // A programmatic select or setState fires no ItemEvent, so the enabled states have to be
          // refreshed here by hand.
          setONOFF();
      } else if (o==btnHelp) {
          String[] item = new String[5];
          String msg;
          MessageBox dlg;

          item[0]  = "○手合割\n　対局開始のときだけ変更できます。";
          item[1]  = "○コマンド\n　COMの思考条件を追加で指定するとき使用します。通常は空白のままにして下さい。";
          item[2]  = "○人間に制限時間を設定する\n　ONにすると人間の制限時間、持ち時間、警告時間が有効になります。";
          item[3]  = "○人間の警告時間\n　残り時間がこれ以下になると、ビープ音が鳴り、時計が赤になります。";
          item[4]  = "○定跡最長手数\n　COMが何手まで定跡を使用するか設定します。定跡手が続き過ぎるのを防ぎます。";
          // Joins the five help entries, separated by newlines, into a single message.
          msg   = item[0]+"\n"+item[1]+"\n"+item[2]+"\n"+item[3]+"\n"+item[4];
          // The message box is centred on this dialog and is disposed as soon as its constructor
          // returns.
          dlg = new MessageBox(frame,"ヘルプ",msg,
                       this.getX() + this.getWidth()/2,
                       this.getY() + this.getHeight()/2, false);
                       dlg.dispose();
      }
	}

  @Override
  public void keyPressed(KeyEvent e) {
      // Only btnOK listens for keys, so Enter accepts only while OK has focus.
      if(e.getKeyCode()==KeyEvent.VK_ENTER) {
          // Enter acts like OK: it marks the result as accepted and hides the dialog, so open()
          // returns to the caller.
          dialogResult = true;
          this.setVisible(false);
      }
  }

  /**
   * Left empty because KeyListener requires it, and only key presses matter.
   */
  @Override public void keyReleased(KeyEvent e) {}

  @Override public void keyTyped(KeyEvent e) {}

  @Override
  public void itemStateChanged(ItemEvent e) {
      // Only the five controls that feed setONOFF are registered as item listeners, and each of
      // them triggers a full refresh.
      Object o = e.getSource();
      if ((o==choTeai)||(o==choPlayerS)||(o==choPlayerG)||(o==chkCont)||(o==chkManTime)) {
          setONOFF();
      }
  }
}

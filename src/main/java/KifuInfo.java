/*
 * Lets the user edit num pairs of a label and a text value held in strInfo. After constructing the
 * dialog, the caller fills strInfo[0] with labels and strInfo[1] with starting values, then calls
 * open(), which lays the fields out at fixed pixel positions and shows the dialog. OK, or Enter
 * while the OK button has focus, copies every field back into strInfo[1] and sets dialogResult to
 * true. Cancel hides the dialog with dialogResult false and strInfo[1] unchanged.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class KifuInfo extends Dialog implements ActionListener, KeyListener {
  public  boolean dialogResult = false;
  public  String[][] strInfo;
  public final int width=290, height=320;
  static final long serialVersionUID = 1L;
  
  Button btnOK = new Button("OK");
  Button btnCancel = new Button("キャンセル");
  final int wbutton= 80, hbutton= 25;

  int num, teai;
  Label[] lblInfo;
  TextField[] txtInfo;
  
  public KifuInfo (Frame f, String title, boolean modal, 
                int num, int teai) {  
    super(f, title, modal);
    this.num= num; this.teai= teai;
    strInfo = new String [2][num];
    lblInfo = new Label[num]; txtInfo = new TextField[num];
    for (int i=0; i<num; i++) {
      lblInfo[i] = new Label(); txtInfo[i] = new TextField();
    }
  }
  
  public void open() {
    setSize(width, height);
    setResizable(false);
    setLayout(null);

    add(btnOK); add(btnCancel);
    btnOK.setBounds(60, 280, wbutton, hbutton);
    btnCancel.setBounds(160, 280, wbutton, hbutton);
    btnOK.addActionListener(this);
    btnCancel.addActionListener(this);
    // Only the OK button listens for keys, so pressing Enter inside a text field does not accept
    // the dialog.
    btnOK.addKeyListener(this);
    
    int s= 20; // 文字フィールドの高さ px 固定
    for (int i=0; i<num; i++) {
      lblInfo[i].setText(strInfo[0][i]);
      this.add(lblInfo[i]); this.add(txtInfo[i]);
      // Rows are s+2 = 22 px apart, starting at y 30, so row i ends at y 50+22i. Rows up to i = 10
      // (bottom 270) stay above the buttons at y 280.
      lblInfo[i].setBounds(10, 30+i*(s+2), 65, s);
      txtInfo[i].setBounds(80, 30+i*(s+2), 200, s);
    }
    // Needs num to be at least 2 when teai is positive; these headings replace the labels just set
    // from strInfo[0].
    if (teai>0) {lblInfo[0].setText("下手："); lblInfo[1].setText("上手：");} 
    // 手合割が0以外なら先頭2項目の見出しを下手、上手にする
    loadData(); // strInfo[1]の内容を入力欄に表示
    setVisible(true);
  }
  
  private void loadData() { // strInfo[1] → 入力欄
    for (int i=0; i<num; i++) {
      txtInfo[i].setText(strInfo[1][i]);
    }
  }
  
  private void saveData() { // 入力欄 → strInfo[1]
    for (int i=0; i<num; i++) {
      strInfo[1][i]= txtInfo[i].getText();
    }
  }

  @Override 
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnOK) {
      saveData();
      dialogResult=true; // ダイアログの結果を返す変数
      setVisible(false); 
    } else if (e.getSource() == btnCancel) {
      dialogResult=false;
      setVisible(false);
    }
  } 
  @Override
  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      saveData();
      dialogResult=true;
      setVisible(false); 
    }
  }
  @Override public void keyTyped(KeyEvent e) {}
  @Override public void keyReleased(KeyEvent e) {}
}

/*
 * Edits display and play settings in a dialog. The constructor wires the buttons to this object,
 * open() lays out five panels of controls at fixed coordinates and shows the dialog, and
 * actionPerformed and keyPressed react to the buttons. The settings live in the public checkboxes,
 * choices and text fields, which the caller fills and reads. dialogResult tells the caller whether
 * OK, or Enter on OK, closed the dialog. When the dialog is modal, open() returns only after the
 * dialog is hidden.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Option extends Dialog implements ActionListener, KeyListener {


	// ダイアログを閉じたときの結果
	public boolean dialogResult = false;

	/**
	 * open() uses these for the dialog size. The panels stacked below each other end at y 408,
	 * just inside the height of 410.
	 */
	public final int width = 350;
	public final int height = 410;

	private Frame frame = null;

	private static final long serialVersionUID = 1L;

	// コントロール
	private Panel panelButtons = new Panel();
	private Panel panelTeStr = new Panel();
	private Panel panelCom = new Panel();
	private Panel panelImage = new Panel();
	private Panel panelSound = new Panel();

	private Button btnOK = new Button("OK");
	private Button btnCancel = new Button("キャンセル");
	private Button btnInit = new Button("初期化");
	private Button btnHelp = new Button("ヘルプ");

	private CheckboxGroup cbgTeStr = new CheckboxGroup();
	private Label lblTeStr = new Label("指し手形式");
	public Checkbox cbxKIF = new Checkbox("KIF ７六歩(77)", false, cbgTeStr);
	public Checkbox cbxKI2 = new Checkbox("KI2 ７六歩", true, cbgTeStr);

	private Label lblComWait = new Label("COMの待機時間[秒]");
	public Choice choComWait = new Choice();

	private Label lblMaxScore = new Label("スコアグラフ最大値");
	public Choice choMaxScore = new Choice();

	private Label lblMaxJmember = new Label("定跡表示リスト最大数");
	public Choice choMaxJmember = new Choice();

	private Label lblImage = new Label("画像ファイル");
	private Label lblImage1 = new Label("駒");
	private Label lblImage2 = new Label("盤");
	private Label lblImage3 = new Label("駒台");
	private Label lblImage4 = new Label("畳");
	public TextField txtImage1 = new TextField();
	public TextField txtImage2 = new TextField();
	public TextField txtImage3 = new TextField();
	public TextField txtImage4 = new TextField();
	private Button btnImage1 = new Button("...");
	private Button btnImage2 = new Button("...");
	private Button btnImage3 = new Button("...");
	private Button btnImage4 = new Button("...");

	private Label lblTrim = new Label("駒トリミング");
	public Choice choTrim = new Choice();

	public Checkbox chkSound = new Checkbox("駒音");

	public Checkbox chkKomaDrag = new Checkbox("駒をマウスに合わせて動かす");

	/*
	 * コンストラクタ
	 */
	public Option(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		this.frame = frame;
		// Listeners are added once here, so reopening the dialog does not make a button act twice.
		// Only OK gets the key listener, so Enter confirms only while OK has focus.
		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);
		btnInit.addActionListener(this);
		btnHelp.addActionListener(this);
		btnOK.addKeyListener(this);
		btnImage1.addActionListener(this);
		btnImage2.addActionListener(this);
		btnImage3.addActionListener(this);
		btnImage4.addActionListener(this);
	}

	/**
	 * 構築
	 */
	public void open() {
		int wbutton = 70;
		int hbutton = 25;
		// s is the gap between panels and from the dialog edge. h is the height of every label,
		// checkbox, text field and choice row.
		int s = 12;// スキマ
		int h = 20;

		setSize(width, height);
		setResizable(false);
		setLayout(null);

		add(panelButtons);
		add(panelTeStr);
		add(panelCom);
		add(panelImage);
		add(panelSound);

		panelButtons.setLayout(null);
		{
			panelButtons.add(btnOK);
			panelButtons.add(btnCancel);
			panelButtons.add(btnInit);
			panelButtons.add(btnHelp);
		}
		panelTeStr.setLayout(null);
		{
			panelTeStr.add(lblTeStr);
			panelTeStr.add(cbxKIF);
			panelTeStr.add(cbxKI2);
		}
		panelCom.setLayout(null);
		{
			panelCom.add(lblComWait);
			panelCom.add(choComWait);
			panelCom.add(lblMaxScore);
			panelCom.add(choMaxScore);
			panelCom.add(lblMaxJmember);
			panelCom.add(choMaxJmember);
		}
		panelImage.setLayout(null);
		{
			panelImage.add(lblImage);
			panelImage.add(lblImage1);
			panelImage.add(lblImage2);
			panelImage.add(lblImage3);
			panelImage.add(lblImage4);
			panelImage.add(txtImage1);
			panelImage.add(txtImage2);
			panelImage.add(txtImage3);
			panelImage.add(txtImage4);
			panelImage.add(btnImage1);
			panelImage.add(btnImage2);
			panelImage.add(btnImage3);
			panelImage.add(btnImage4);
			panelImage.add(lblTrim);
			panelImage.add(choTrim);
		}
		panelSound.setLayout(null);
		{
			panelSound.add(chkSound);
			panelSound.add(chkKomaDrag);
		}

		// Each panel's bounds must be set before the next panel's, because panelCom, panelImage,
		// panelSound and panelButtons take their position from a panel placed earlier. With s = 12
		// the stack starts at y 37, so panelCom sits at 37+80+12 = 129, panelImage at 229 and
		// panelButtons at 371.
		panelTeStr.setBounds(s, 25 + s, 120, 80);
		{
			// Child bounds are relative to the panel and read its width, so they must come after
			// the panel's setBounds.
			lblTeStr.setBounds(12, 12, panelTeStr.getWidth() - 12, h);
			cbxKIF.setBounds(12, 32, panelTeStr.getWidth() - 24, h);
			cbxKI2.setBounds(12, 52, panelTeStr.getWidth() - 24, h);
		}
		panelCom.setBounds(s, panelTeStr.getY() + panelTeStr.getHeight() + s, 210, 88);
		{
			lblComWait.setBounds(12, 12, 125, h);
			choComWait.setBounds(142, 12, 60, h);

			lblMaxScore.setBounds(12, 34, 125, h);
			choMaxScore.setBounds(142, 34, 60, h);

			lblMaxJmember.setBounds(12, 56, 125, h);
			choMaxJmember.setBounds(142, 56, 60, h);
		}
		panelImage.setBounds(s, panelCom.getY() + panelCom.getHeight() + s, 326, 130);
		{
			lblImage.setBounds(12, 12, 100, h);
			lblImage1.setBounds(12, 34, 30, h);
			lblImage2.setBounds(12, 56, 30, h);
			lblImage3.setBounds(12, 78, 30, h);
			lblImage4.setBounds(12, 100, 30, h);
			txtImage1.setBounds(57, 34, 230, h);
			txtImage2.setBounds(57, 56, 230, h);
			txtImage3.setBounds(57, 78, 230, h);
			txtImage4.setBounds(57, 100, 230, h);
			btnImage1.setBounds(292, 34, 25, h);
			btnImage2.setBounds(292, 56, 25, h);
			btnImage3.setBounds(292, 78, 25, h);
			btnImage4.setBounds(292, 100, 25, h);

			lblTrim.setBounds(162, 12, 75, h);
			choTrim.setBounds(242, 10, 50, h);
		}
		// panelSound sits to the right of panelTeStr at x 12+120+12 = 144 with the same y, beside
		// the notation group rather than in the vertical stack.
		panelSound.setBounds(panelTeStr.getX() + panelTeStr.getWidth() + s, panelTeStr.getY(), 190, 60);
		{
			chkSound.setBounds(12, 12, 45, h);
			chkKomaDrag.setBounds(12, 34, panelSound.getWidth() - 12, h);
		}
		panelButtons.setBounds(s, panelImage.getY() + panelImage.getHeight() + s, 316, 37);
		{
			// The buttons are 70 wide with 5 pixels between them, so inside panelButtons they
			// start at x 12, 87, 162 and 237 and end by 307.
			btnOK.setBounds(s, 0, wbutton, hbutton);
			btnCancel.setBounds(s + wbutton + 5, 0, wbutton, hbutton);
			btnInit.setBounds(s + wbutton * 2 + 5 * 2, 0, wbutton, hbutton);
			btnHelp.setBounds(s + wbutton * 3 + 5 * 3, 0, wbutton, hbutton);
		}

		setVisible(true);
	}

	/**
	 * 描画
	 * @param g Graphicsオブジェクト
	 */
	@Override
	public void paint(Graphics g) {
		// Draws a frame one pixel outside each settings panel, covering x-1 through x+width.
		// panelButtons gets no frame.
		g.drawRect(panelTeStr.getX() - 1, panelTeStr.getY() - 1, panelTeStr.getWidth() + 1, panelTeStr.getHeight() + 1);
		g.drawRect(panelCom.getX() - 1, panelCom.getY() - 1, panelCom.getWidth() + 1, panelCom.getHeight() + 1);
		g.drawRect(panelImage.getX() - 1, panelImage.getY() - 1, panelImage.getWidth() + 1, panelImage.getHeight() + 1);
		g.drawRect(panelSound.getX() - 1, panelSound.getY() - 1, panelSound.getWidth() + 1, panelSound.getHeight() + 1);
	}

	/**
	 * アクションのイベントハンドラ
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnOK) {
			dialogResult = true;
			setVisible(false);

		} else if (source == btnCancel) {
			// 終了
			dialogResult = false;
			setVisible(false);


		} else if (source == btnInit) {
			// Resets only these controls. Selecting cbxKI2 clears cbxKIF through their shared
			// CheckboxGroup, while the image paths and choTrim keep their values.
			cbxKI2.setState(true);
			choComWait.select(0);
			choMaxScore.select(1);
			choMaxJmember.select(0);
			chkSound.setState(true);
			chkKomaDrag.setState(true);


		} else if (source == btnHelp) {
			String msg =
					"○駒をマウスに合わせて動かす\n"+
					"　OFFのときは移動先をクリックしたら駒が動きます。\n"+
					"○COMの待機時間\n" +
					"　COMの一手ごとの待機時間を設定します。定跡手と詰みが速すぎるのを防ぎます。\n" +
					"○定跡表示リスト最大数\n" +
					"　定跡表示のときの指し手の人名の最大表示数です。\n" +
					"○画像ファイル\n" +
					"　既定の画像から変更するには[...]ボタンをクリックして画像ファイルを選択して下さい。\n" +
					"　既定に戻すには空白にして下さい。\n" +
					"○駒トリミング\n" +
					"　駒画像の周囲の空白を取り除いて駒を大きく表示します。";

			// MessageBox is modal and shows itself in its constructor, so this line waits until
			// the help is closed, and dispose then frees it. The help is centered on this dialog.
			MessageBox dlg = new MessageBox(frame, "ヘルプ", msg, getX() + getWidth() / 2, getY() + getHeight() / 2, false);
			dlg.dispose();

		} else if (source == btnImage1 || source == btnImage2 || source == btnImage3 || source == btnImage4) {
			FileDialog fd = new FileDialog(this, "画像を開く", FileDialog.LOAD);
			fd.setVisible(true);
			// getFile is null when the file dialog is cancelled, which leaves the text field
			// unchanged. Otherwise the directory and file name are joined into a full path.
			if (fd.getFile() != null) {
				String str = fd.getDirectory() + fd.getFile();
				if (source == btnImage1) {
					txtImage1.setText(str);
					txtImage1.setSelectionEnd(str.length());
				} else if (source == btnImage2) {
					txtImage2.setText(str);
					txtImage2.setSelectionEnd(str.length());
				} else if (source == btnImage3) {
					txtImage3.setText(str);
					txtImage3.setSelectionEnd(str.length());
				} else if (source == btnImage4) {
					txtImage4.setText(str);
					txtImage4.setSelectionEnd(str.length());
				}
			}
		}
	}

	/**
	 * キーのイベントハンドラ
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
		// Enter on the OK button counts as OK, with the same result and hiding as a click.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialogResult = true;
			setVisible(false);
		}
	}

	/**
	 * キーのイベントハンドラ
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * キーのイベントハンドラ
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e) {
	}
}

/*
 * Shows a modal message dialog sized to its text. The constructor measures each line, places one
 * label per line plus OK and an optional Cancel button at fixed coordinates, then shows itself.
 * Because the dialog is modal, the constructor returns only after a button or Enter hides it. The
 * caller then reads dialogResult, which is true for OK or Enter, and disposes the dialog.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class MessageBox extends Dialog implements ActionListener, KeyListener {

	public boolean dialogResult = false;

	static final long serialVersionUID = 1L;

	Button btnOK = new Button("OK");
	Button btnCancel = new Button("キャンセル");

	// コンストラクタ
	MessageBox(Frame frame, String title, String message, int centerX, int centerY, boolean cancel) {
		super(frame, title, true);

		String[] lines = message.split("\n");
		int maxchar = 0;
		for (int i = 0; i < lines.length; i++) {
			int sum = 0;
			for (int n = 0; n < lines[i].length(); n++) {
				char c = lines[i].charAt(n);
				// Digits and ASCII letters count as one unit and every other character as two, so
				// "OK" counts 2 and "キャンセル" counts 10.
				sum += ('0' <= c && c <= '9' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') ? 1 : 2;
			}

			maxchar = Math.max(maxchar, sum);
		}

		// An owner that has not been shown yet, such as KifuSearch while it reads its files, has no
		// font, so the dialog takes the default one.
		if (getFont() == null) setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
		int ph = getFont().getSize();// 1ポイント 0.66ピクセル
		int pw = (int) (ph * 0.66);
		int sh = ph + 5;

		setLayout(null);
		// With a 12-point font, pw is 7 and sh is 17. A widest line of 10 units over two lines
		// gives w = max(90, 160 with Cancel or 80 without) and h = 2*17+70 = 104. The minimum
		// width keeps the buttons inside: OK ends at x 70 and Cancel at x 150.
		int w = Math.max(maxchar * pw + 20, cancel ? 160 : 80);
		int h = lines.length * sh + 70;
		setBounds(centerX - w / 2, centerY - h / 2, w, h);
		setResizable(false);

		Label[] lbl = new Label[lines.length];
		for (int i = 0; i < lines.length; i++) {
			lbl[i] = new Label(lines[i]);
			add(lbl[i]);
			lbl[i].setBounds(10, 30 + i * sh, w - 10, sh);
		}
		add(btnOK);
		btnOK.setBounds(20, h - 35, 50, 25);
		btnOK.addActionListener(this);
		btnOK.addKeyListener(this);

		if (cancel) {
			add(btnCancel);
			btnCancel.setBounds(80, h - 35, 70, 25);
			btnCancel.addActionListener(this);
		}

		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOK) {
			dialogResult = true;
			setVisible(false);
		} else if (e.getSource() == btnCancel) {
			dialogResult = false;
			setVisible(false);
		}
	}

	// KeyListener
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			dialogResult = true;
			setVisible(false);
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}
}

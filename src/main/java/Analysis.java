/*
 * Shows game record analysis results in a fixed-size window of 350 by 490 pixels. The window has
 * header labels above a text area. The constructor builds the component tree and sends both the
 * close button and the window's close box to close(). open() must be called to place every
 * component at absolute coordinates and to show the window. close() only hides the window and
 * saves its position in left and top, so the next open() reopens it where it was left. Callers
 * fill in the public labels and the text area.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Analysis extends Frame implements ActionListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Updated by close(), so the window's last position is remembered between opens.
	 */
	public int left = 100;
	public int top = 100;
	public final int width = 350;
	public final int height = 490;
	private Panel panelHeader = new Panel();
	private Panel panelResult = new Panel();
	private Button btnClose = new Button("閉じる");
	public Label lblPlayerS = new Label();
	public Label lblPlayerG = new Label();
	public Label lblStartDate = new Label();
	public Label lblEvent = new Label();
	public Label lblComment = new Label("一致率（○, ○+△）");
	public Label lblResultS = new Label();
	public Label lblResultG = new Label();
	public Label lblHeader = new Label("手数   本譜　　  　解析結果　　　先後　スコア　　差");
	public TextArea txtResult = new TextArea();
	
	/**
	 * Only adds components and listeners; their sizes and positions are set later in open().
	 */
	Analysis() {
		add(panelHeader);
		add(panelResult);
		
		panelHeader.add(btnClose);
		panelHeader.add(lblPlayerS);
		panelHeader.add(lblPlayerG);
		panelHeader.add(lblStartDate);
		panelHeader.add(lblEvent);
		panelHeader.add(lblComment);
		panelHeader.add(lblResultS);
		panelHeader.add(lblResultG);
		panelHeader.add(lblHeader);
		
		panelResult.add(txtResult);
		
		btnClose.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}
	
	public void open() {
		int s = 12;
		int h2 = 14;
		
		setBounds(left, top, width, height);
		setResizable(false);
		setTitle("棋譜解析");
		setLayout(null);
		
		panelHeader.setLayout(null);
		// The header is s + h2 * 8 = 12 + 112 = 124 pixels high, which holds eight 14-pixel label
		// rows below a 12-pixel margin.
		panelHeader.setBounds(0, 20, width, s + h2 * 8);
		
		int w2 = width - 24;
		btnClose.setBounds(width - 80, s, 70, 24);
		lblPlayerS.setBounds(s, s, w2, h2);
		lblPlayerG.setBounds(s, s + h2, w2, h2);
		lblStartDate.setBounds(s, s + h2 * 2, w2, h2);
		lblEvent.setBounds(s, s + h2 * 3, w2, h2);
		lblComment.setBounds(s, s + h2 * 4, w2, h2);
		lblResultS.setBounds(s, s + h2 * 5, w2, h2);
		lblResultG.setBounds(s, s + h2 * 6, w2, h2);
		lblHeader.setBounds(s + 10, s + h2 * 7, w2, h2);
		
		panelResult.setLayout(null);
		// The result panel starts at 20 + 124 = 144 and fills the remaining 490 - 144 = 346
		// pixels.
		panelResult.setBounds(0, panelHeader.getY() + panelHeader.getHeight(), width,
				height - panelHeader.getY() - panelHeader.getHeight());
		// The text area is inset 5 pixels on each side, giving 346 - 7 = 339 pixels of height.
		txtResult.setBounds(5, 2, width - 10, panelResult.getHeight() - 7);
		
		setVisible(true);
	}

	// ウィンドウを閉じる
	private void close() {
		// Read the position before hiding, so the next open() puts the window back where the user
		// moved it.
		left = getX();
		top = getY();
		setVisible(false);
	}
	
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == btnClose) {
			close();
		}
	}
	
}

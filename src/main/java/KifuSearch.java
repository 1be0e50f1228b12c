/*
 * Opens a window that searches game records loaded from a header text file and a binary move file
 * for games that reach a target board, hand and move count, wherever they started from. The
 * constructor builds the controls and calls readKifu, which fills numKifuDB, strKifuDB and
 * aryKifuDB. open stores the target position and lays out the window. search filters by year and
 * player names, replays each game with te2te and MakeMove, and tests it with isSame, filling
 * strList and the win counts. showList sorts strList into fixed-width rows, and copyKifu reads a
 * row's file name back by position to put that game on the clipboard as KIF text.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

//棋譜データファイル(*.hdrと*.binの2つのファイルをjarと同じフォルダに置いてください

public class KifuSearch extends Frame implements ActionListener, AdjustmentListener, ItemListener
{
	/**
	 * Window size in pixels; open uses it for setSize and to derive the table panel's size.
	 */
	public int width=850,height=480;

	private static final long serialVersionUID = 1L;
	private Panel panelTable=new Panel();
	private Panel panelButtons=new Panel();
	private Panel panelName=new Panel();
	private Panel panelYear=new Panel();
	private Panel panelStatus=new Panel();

	private Button[] btnTable=new Button[9];		//表ヘッダ
	private TextArea txaTable=new TextArea();		//表
	private Button btnSearch=new Button("検索実行");
	private Button btnClose=new Button("閉じる");
	private Button btnCopy=new Button("コピー");
	private Button btnHelp=new Button("ヘルプ");
	private Label lblName=new Label("名前(2名まで)");
	private TextField txtName1=new TextField();
	private TextField txtName2=new TextField();
	private CheckboxGroup cbgName=new CheckboxGroup();
	private Checkbox chkName0=new Checkbox("なし", cbgName, true);
	private Checkbox chkName1=new Checkbox("上先", cbgName, false);
	private Checkbox chkName2=new Checkbox("下先", cbgName, false);
	private Label lblStart=new Label("開始年");
	private Checkbox chkStart=new Checkbox("すべて");
	private TextField txtStart=new TextField();
	/**
	 * Range starts at 1600 with maximum 0; open raises the maximum to the current year plus one,
	 * so the thumb covers 1600 up to the current year.
	 */
	private Scrollbar scbStart=new Scrollbar(Scrollbar.VERTICAL,0,0,1600,0);
	private Label lblEnd=new Label("終了年");
	private Checkbox chkEnd=new Checkbox("すべて");
	private TextField txtEnd=new TextField();
	private Scrollbar scbEnd=new Scrollbar(Scrollbar.VERTICAL,0,0,1600,0);
	private Label lblStatus1=new Label("現在の手数=0(先手番)");
	private Label lblStatus2=new Label();
	private Label lblStatus3=new Label();
	private Label lblStatus4=new Label();
	private Label lblStatus5=new Label();
	private Label lblStatus6=new Label();

	/**
	 * Stays 0 if readKifu fails or close runs, which makes search return immediately.
	 */
	public int numKifuDB=0;				//棋譜データ件数
	/**
	 * One byte array per game, two bytes per move (from, to), in the same order as strKifuDB.
	 */
	public byte[][] aryKifuDB=null;		//棋譜データ
	/**
	 * Per game: 0 ID, 1 file name, 2 move count, 3 result, 4..14 the detail lines (4 first player,
	 * 5 second player, 6 date, 8 and 12 shown under the event and strategy headers).
	 */
	public String[][] strKifuDB=null;	//棋譜ヘッダデータ
	public String strTitle="";			//棋譜データ日時と局数

	private final int MAXROW=3000;		//最大表示行
	private final int MAXCOL=9;			//最大表示列
	/**
	 * Rows of nine already padded cells built by search; only the first numList rows are valid.
	 */
	private String[][] strList=null;	//候補
	private int numList=0;				//候補数
	/**
	 * Column number plus one, so -3 starts with the date column in descending order.
	 */
	private int iSort=-3;				//ソート列（負は逆順、0は未ソート）
	/**
	 * Expected characters per table row: cells of 7+7+11+7+7+9+5+6 = 59, a 9-character file name
	 * and "\r\n", giving 70; copyKifu relies on this to locate the file name.
	 */
	private int lLine=70;				//表行長さ
	/**
	 * Target position copied in by open; search compares each replayed game against it and uses it
	 * to name the next move.
	 */
	private int[] initBan=new int[Rule.BANSIZE];		//検索対象局面
	private int[] initDai=new int[Rule.KOMASIZE];		//検索対象局面
	private int initTesu=0;				//検索対象手数

	//コンストラクタ
	public KifuSearch()
	{
		String[] btn={"先手","後手","対局日","棋戦","戦型","次の手","手数","結果","ファイル"};
		add(panelTable);
		add(panelButtons);
		add(panelName);
		add(panelYear);
		add(panelStatus);

		panelTable.add(txaTable);
		for (int i=0;i<btnTable.length;i++){btnTable[i]=new Button(btn[i]); panelTable.add(btnTable[i]);}
		panelButtons.add(btnSearch);
		panelButtons.add(btnClose);
		panelButtons.add(btnCopy);
		panelButtons.add(btnHelp);
		panelName.add(lblName);
		panelName.add(chkName0);
		panelName.add(chkName1);
		panelName.add(chkName2);
		panelName.add(txtName1);
		panelName.add(txtName2);
		panelYear.add(lblStart);
		panelYear.add(chkStart);
		panelYear.add(txtStart);
		panelYear.add(scbStart);
		panelYear.add(lblEnd);
		panelYear.add(chkEnd);
		panelYear.add(txtEnd);
		panelYear.add(scbEnd);
		panelStatus.add(lblStatus1);
		panelStatus.add(lblStatus2);
		panelStatus.add(lblStatus3);
		panelStatus.add(lblStatus4);
		panelStatus.add(lblStatus5);
		panelStatus.add(lblStatus6);

		btnSearch.addActionListener(this);
		btnClose.addActionListener(this);
		btnCopy.addActionListener(this);
		btnHelp.addActionListener(this);
		scbStart.addAdjustmentListener(this);
		scbEnd.addAdjustmentListener(this);
		chkStart.addItemListener(this);
		chkEnd.addItemListener(this);
		for (int i=0;i<btnTable.length;i++){btnTable[i].addActionListener(this);}
		chkStart.setState(true); txtStart.setEnabled(false); scbStart.setEnabled(false);
		chkEnd.setState(true); txtEnd.setEnabled(false); scbEnd.setEnabled(false);
		// Loading happens once per instance, before open; close drops the data, so the same
		// instance cannot search again.
		readKifu();
		addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){close();}});
	}

	//開く
	public void open(int[] ban, int[] dai, int tesu)
	{
		int wbutton=60,hbutton=25,s=8,h=20,p=22,x0=16,wpanel=144,w=128;
		// Copies into this window's own arrays, so later changes to the caller's arrays do not
		// affect a search.
		System.arraycopy(ban, 0, initBan, 0, ban.length);
		System.arraycopy(dai, 0, initDai, 0, dai.length);
		initTesu=tesu;
		setSize(width,height);
		setResizable(false);			//サイズ固定
		setTitle("棋譜検索 "+strTitle);
		setLayout(null);
		panelButtons.setLayout(null);
		panelButtons.setBounds(x0, 30, wpanel, 2*hbutton+3*s);
		btnSearch.setBounds(s,			 s,			  wbutton, hbutton);
		btnClose.setBounds(wbutton+2*s,	 s,			  wbutton, hbutton);
		btnCopy.setBounds(s, 			 2*s+hbutton, wbutton, hbutton);
		btnHelp.setBounds(wbutton+2*s,	 2*s+hbutton, wbutton, hbutton);
		panelName.setLayout(null);
		panelName.setBounds(x0,panelButtons.getY()+panelButtons.getHeight()+s,wpanel,100);
		lblName.setBounds		(s,8,w,h);
		chkName0.setBounds		(s,8+p,45,h);
		chkName1.setBounds		(s+45,8+p,45,h);
		chkName2.setBounds		(s+90,8+p,45,h);
		txtName1.setBounds		(s+10,8+2*p,100,h);
		txtName2.setBounds		(s+10,8+3*p,100,h);
		panelYear.setLayout(null);
		panelYear.setBounds(x0,panelName.getY()+panelName.getHeight()+s,wpanel,110);
		lblStart.setBounds		(s,8,40,h);
		chkStart.setBounds		(s,8+p,60,h);
		txtStart.setBounds		(s+70,8+p,40,h);
		scbStart.setBounds		(s+110,8+p-5,20,30);
		lblEnd.setBounds		(s,8+2*p,40,h);
		chkEnd.setBounds		(s,8+3*p,60,h);
		txtEnd.setBounds		(s+70,8+3*p,40,h);
		scbEnd.setBounds		(s+110,8+3*p-5,20,30);
		panelStatus.setLayout(null);
		panelStatus.setBounds(x0,panelYear.getY()+panelYear.getHeight()+s,wpanel,126);
		lblStatus1.setBounds	(s,8,w,h);
		lblStatus2.setBounds	(s,8+18,w,h);
		lblStatus3.setBounds	(s,8+2*18,w,h);
		lblStatus4.setBounds	(s,8+3*18,w,h);
		lblStatus5.setBounds	(s,8+4*18,w,h);
		lblStatus6.setBounds	(s,8+5*18,w,h);
		// 850 - 144 - 40 = 666 pixels wide, enough for the header buttons, which sum to 642.
		int w0=width-panelButtons.getWidth()-40;
		int h0=height-panelButtons.getY()-s;
		panelTable.setLayout(null);
		panelTable.setBounds(panelButtons.getX()+panelButtons.getWidth()+s,panelButtons.getY(),w0,h0);
		int[] dw={84,84,70,84,84,72,32,72,60};	int xs=0;
		for (int i=0;i<btnTable.length;i++){btnTable[i].setBounds(xs,0,dw[i],p); xs+=dw[i];}
		txaTable.setBounds(0,p,w0,h0-p);
		txaTable.setFont(new Font(Font.MONOSPACED,Font.PLAIN,12));		//等幅
		// Both scrollbars start at the current year; with "all" checked their values are ignored
		// and search uses 1600 and the current year.
		int year=Calendar.getInstance().get(Calendar.YEAR);
		scbStart.setMaximum(year+1);
		scbEnd.setMaximum(year+1);
		scbStart.setValue(year);
		scbEnd.setValue(year);
		txtStart.setText(String.valueOf(scbStart.getValue()));
		txtEnd.setText(String.valueOf(scbEnd.getValue()));
		// Re-applies the enabled state from the two "all" checkboxes, since the values shown were
		// just reset.
		setONOFF();
		// Move count parity gives the side to move: even is the first player, e.g. 0 or 2, and odd
		// is the second player.
		lblStatus1.setText(String.format("現在の手数=%d(%s番)",tesu,(tesu%2==0)?"先手":"後手"));
		setVisible(true);
	}

	public void paint(Graphics g)
	{
		//パネルを罫線で囲む
		g.drawRect(panelName.getX()-1,panelName.getY()-1,panelName.getWidth()+1,panelName.getHeight()+1);
		g.drawRect(panelYear.getX()-1,panelYear.getY()-1,panelYear.getWidth()+1,panelYear.getHeight()+1);
		g.drawRect(panelStatus.getX()-1,panelStatus.getY()-1,panelStatus.getWidth()+1,panelStatus.getHeight()+1);
	}

	//閉じる
	private void close()
	{
		// Drops the loaded database along with the window, so this instance holds no game data
		// after closing.
		numKifuDB=0;
		aryKifuDB=null;
		strKifuDB=null;
		dispose();
	}

	//アクションイベント発生
	public void actionPerformed(ActionEvent e)
	{
		Object o=e.getSource();

		if		(o==btnSearch)	{search();}
		else if	(o==btnClose)	{close();}
		else if	(o==btnCopy)	{copyKifu();}
		else if	(o==btnHelp)	{showHelp();}
		else
		{
			for (int i=0;i<btnTable.length;i++)
			{
				if (o==btnTable[i])
				{
					// Clicking the current sort column flips direction; e.g. iSort=-3 and a click
					// on header index 2 gives 3 (ascending), while a click on another column sorts
					// it ascending.
					if (Math.abs(iSort)==i+1)	iSort*=-1;		//ソートキー
					else						iSort=i+1;
					showList();
					return;
				}
			}
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		if		(e.getAdjustable()==scbStart)	{txtStart.setText(String.valueOf(scbStart.getValue()));}
		else if	(e.getAdjustable()==scbEnd)		{txtEnd.setText(String.valueOf(scbEnd.getValue()));}
	}

	//　アイテムイベント発生(チェックボックス)
	public void itemStateChanged(ItemEvent e)
	{
		Object o=e.getSource();
		if (o==chkStart || o==chkEnd) {setONOFF();}
	}

	//チェックボックスの状態でコントロールを有効無効化
	private void setONOFF()
	{
		boolean start_all=chkStart.getState();
		txtStart.setEnabled(!start_all);
		scbStart.setEnabled(!start_all);
		boolean end_all=chkEnd.getState();
		txtEnd.setEnabled(!end_all);
		scbEnd.setEnabled(!end_all);
	}

	//検索実行
	private void search()
	{
		if (numKifuDB==0) return;
		String strName1=txtName1.getText().trim();			//入力名前1
		String strName2=txtName2.getText().trim();			//入力名前2
		int intSorG=0;
		if		(chkName1.getState())	{intSorG=1;}	//上(下)先
		else if	(chkName2.getState())	{intSorG=2;}	//下(上)先

		int year0,year1;
		try
		{
			// The "all" checkbox replaces the typed year with the scrollbar bounds, 1600 and the
			// maximum minus one (the current year); typed text that is not a number ends the
			// search with a message.
			year0=chkStart.getState()?scbStart.getMinimum():Integer.parseInt(txtStart.getText());
			year1=chkEnd.getState()?scbEnd.getMaximum()-1:Integer.parseInt(txtEnd.getText());
		}
		catch (NumberFormatException ex)
		{
			MessageBox dlg=new MessageBox(this,"棋譜検索", "開始年と終了年は数字で入力してください。",
					getX()+getWidth()/2,getY()+getHeight()/2,false);
			dlg.dispose();
			return;
		}
		if (year0>year1)
		{
			MessageBox dlg=new MessageBox(this,"棋譜検索", "開始年>終了年になっています。",
					getX()+getWidth()/2,getY()+getHeight()/2,false);
			dlg.dispose();
			return;
		}

		int[] ban=new int[Rule.BANSIZE];		//棋譜作成用
		int[] dai=new int[Rule.KOMASIZE];

		strList=new String[MAXROW][MAXCOL];		//ソート前一覧結果
		// Counts every matching game, including those past MAXROW, so the ratios cover all
		// matches.
		int[] nwin=new int[4];		//勝利数 先手, 後手, 名前1, 名前2
		int num=0,num2=0;
		int[] te=new int[5];		//te2te用

		//棋譜検索
		for (int i=0;i<numKifuDB;i++)
		{
			//対局日(指定年号に含まれるか)
			int year=Integer.parseInt(strKifuDB[i][6].substring(0,4));
			if (year0<=year && year1>=year)
			{
				String s_name=strKifuDB[i][4];
				String g_name=strKifuDB[i][5];
				//対局者
				boolean hit=
					((intSorG==1)?(	(strName1.equals("") || s_name.indexOf(strName1)>=0) &&
									(strName2.equals("") || g_name.indexOf(strName2)>=0)):
					((intSorG==2)?((strName1.equals("") ||  g_name.indexOf(strName1)>=0) &&
								   (strName2.equals("") || s_name.indexOf(strName2)>=0)):
								  ((strName1.equals("") || (s_name.indexOf(strName1)>=0||g_name.indexOf(strName1)>=0)) &&
								   (strName2.equals("") || (s_name.indexOf(strName2)>=0||g_name.indexOf(strName2)>=0)))));
				if (hit)
				{
					//棋譜を1手ずつ進めて局面が一致するかチェック
					KifuTools.initBanDai(ban,dai,0);
					int nkifu=Integer.parseInt(strKifuDB[i][2]);
					for (int n=0;n<Math.min(initTesu, nkifu);n++)
					{
						te2te(ban, n, aryKifuDB[i][2*n], aryKifuDB[i][2*n+1], te);
						MakeMove.makeMove(ban, dai, ShogiTools.SD2P(te[0], te[1]), ShogiTools.SD2P(te[2], te[3]), te[4]);
					}

					//棋譜と検索対象局面が一致した場合だけ集計
					if (isSame(initBan, initDai, ban, dai))
					{
						num2++;
						//勝利数
						String s_head="　";
						String g_head="　";
						String win_name="";
						// The winner is read from the result text; a result with neither side
						// named counts for neither side and leaves win_name empty.
						if 		(strKifuDB[i][3].indexOf("先手")>=0)	{nwin[0]++; s_head="○"; win_name=s_name;}
						else if (strKifuDB[i][3].indexOf("後手")>=0)	{nwin[1]++; g_head="○"; win_name=g_name;}
						// With both names given, a win goes to whichever name is a substring of
						// the winner's name, name1 first. With one name, any other decided game
						// counts as a win for the opposing slot.
						if 	(!strName1.equals("") && !strName2.equals(""))
						{
						if 	(win_name.indexOf(strName1)>=0)							nwin[2]++;
						else if	(win_name.indexOf(strName2)>=0)						nwin[3]++;
						}
						else if (!strName1.equals(""))
						{
						if 	(win_name.indexOf(strName1)>=0)							nwin[2]++;
						else if (!win_name.equals(""))								nwin[3]++;
						}
						else if (!strName2.equals(""))
						{
						if 	(win_name.indexOf(strName2)>=0)							nwin[3]++;
						else if (!win_name.equals(""))								nwin[2]++;
						}
						//表示一覧に追加
						if (num<MAXROW)
						{
							strList[num][0]=cut(s_head+strKifuDB[i][4],7,true);
							strList[num][1]=cut(g_head+strKifuDB[i][5],7,true);
							strList[num][2]=cut(strKifuDB[i][6],11,false);
							strList[num][3]=cut(strKifuDB[i][8],7,true);
							strList[num][4]=cut(strKifuDB[i][12],7,true);
							strList[num][6]=String.format("%4d ", nkifu);
							strList[num][7]=cut(strKifuDB[i][3],6,true);
							strList[num][8]=strKifuDB[i][1];

							//次の手
							String str_next;
							// The next move is the move with index initTesu, read from the same
							// two-byte encoding that te2te decodes.
							if	(initTesu<nkifu)				//終局以外
							{
								int from=aryKifuDB[i][2*initTesu];
								int fromsuji=(from<=81)?(from-1)/9+1:0;
								int fromdan=(from<=81)?(from-1)%9+1:0;
								int to=aryKifuDB[i][2*initTesu+1];
								boolean promote=(to<0);
								if (promote) to+=128;
								int tosuji=(to-1)/9+1;
								int todan=(to-1)%9+1;
								// The moving piece is taken from initBan, which equals the
								// replayed board here because isSame just matched it; drops use
								// from-81 as the piece code.
								int koma=(from<=81)?initBan[ShogiTools.SD2P(fromsuji, fromdan)]:(from-81);
								str_next=ShogiTools.num2jp(tosuji,false)+ShogiTools.num2jp(todan,true)+ShogiTools.koma2KIF(koma,false);
								// The suffixes keep the string near nine characters: a drop gets
								// "打" plus spaces, a promotion "成(xy)", an already-promoted piece
								// no pad, and others a full-width space after the origin.
								if	(from>81)		str_next+="打    ";
								else if (promote)	str_next+="成("+fromsuji+fromdan+")";
								else if (str_next.indexOf("成")>=0)	str_next+="("+fromsuji+fromdan+")";
								else				str_next+="("+fromsuji+fromdan+")　";
							}
							else						//終局
							{
								str_next="終局　　    ";
							}
							strList[num][5]=cut(str_next,9,false);
							num++;
						}
					}
				}
			}
		}
		numList=num;
		showList();

		// num2 counts all matches, while the table shows at most MAXROW of them.
		lblStatus2.setText(String.format("%d件が一致しました。",num2));		//ステータス表示

		// Ratios fall back to 0 when nothing was decided, which also avoids dividing by zero.
		double ratio1=(nwin[0]+nwin[1]>0)?(double)nwin[0]/(nwin[0]+nwin[1]):0;
		double ratio2=(nwin[0]+nwin[1]>0)?(double)nwin[1]/(nwin[0]+nwin[1]):0;
		double ratio3=(nwin[2]+nwin[3]>0)?(double)nwin[2]/(nwin[2]+nwin[3]):0;
		double ratio4=(nwin[2]+nwin[3]>0)?(double)nwin[3]/(nwin[2]+nwin[3]):0;
		if (nwin[0]+nwin[1]>0)
		{
			lblStatus3.setText(String.format("先手%d勝(%.3f)",nwin[0],ratio1));
			lblStatus4.setText(String.format("後手%d勝(%.3f)",nwin[1],ratio2));
		}
		else
		{
			lblStatus3.setText("");
			lblStatus4.setText("");
		}

		// Per-name lines are shown only in mode 0; with the side-fixed modes they are cleared.
		if (intSorG==0)
		{
				 if	(!strName1.equals("") && !strName2.equals("") && nwin[2]+nwin[3]>0)
				{
					lblStatus5.setText(String.format("%s%d勝(%.3f)",strName1,nwin[2],ratio3));
					lblStatus6.setText(String.format("%s%d勝(%.3f)",strName2,nwin[3],ratio4));
				}
			else if	(!strName1.equals("") &&  nwin[2]+nwin[3]>0)
				{
					lblStatus5.setText(String.format("%s%d勝(%.3f)",strName1,nwin[2],ratio3));
					lblStatus6.setText("");
				}
			else if	(!strName2.equals("") &&  nwin[2]+nwin[3]>0)
				{
					lblStatus5.setText("");
					lblStatus6.setText(String.format("%s%d勝(%.3f)",strName2,nwin[3],ratio4));
				}
			else
				{
					lblStatus5.setText("");
					lblStatus6.setText("");
				}
		}
		else
		{
			lblStatus5.setText("");
			lblStatus6.setText("");
		}
	}

	public void te2te(int[] ban,int tesu, 		//入力データ
					  byte from_byte, byte to_byte, 	//入力データ
					  int[] te)						//出力データ
	{
		// Squares 1..81 are on the board: e.g. from=23 gives column (22/9)+1=3 and row (22%9)+1=5.
		// Values above 81 mean a drop from the hand.
		int from=from_byte;
		int fromsuji=(from<=81)?(from-1)/9+1:0;
		int fromdan=(from<=81)?(from-1)%9+1:0;
		int to=to_byte;
		// A negative signed byte marks a promotion; adding 128 recovers the square, e.g. -105
		// becomes 23.
		boolean promote=(to<0);
		if (promote) to+=128;
		int tosuji=(to-1)/9+1;
		int todan=(to-1)%9+1;
		// A board move takes the piece already on the origin square, adding the PROMOTED flag if
		// needed. A drop builds the piece from from-81 and the side flag, with even move numbers
		// giving SENTE.
		int koma=(from<=81)?ban[ShogiTools.SD2P(fromsuji, fromdan)]|(promote?Koma.PROMOTED:0):(from-81+((tesu%2==0)?Koma.SENTE:Koma.GOTE));
		te[0]=fromsuji;
		te[1]=fromdan;
		te[2]=tosuji;
		te[3]=todan;
		te[4]=koma;
	}

	//表示
	private void showList()
	{
		// Clears the table when there are no rows; an out-of-range sort key leaves the current
		// text unchanged.
		if (numList<=0)	{txaTable.setText("");  return;}		//表示行なし
		if (iSort==0 || iSort<-9 || iSort>9) {return;}

		StringIndex[] ary=new StringIndex[numList];
		int col=Math.abs(iSort)-1;
		for (int i=0;i<numList;i++)
		{
			// For columns 0 and 1 the first character, the ○ mark or its full-width blank, is
			// skipped, so the sort is by name alone.
			String str=(col>1)?strList[i][col]:strList[i][col].substring(1);	//名前列は先頭の勝敗印を除く
			ary[i]=new StringIndex(str,i);
		}
		// Arrays.sort on objects is stable, so ties keep search order ascending and come out
		// reversed when descending.
		Arrays.sort(ary,new StringComparator());	//配列ソート

		StringBuffer str=new StringBuffer();
		for (int i=0;i<numList;i++)
		{
			// Descending order reads the ascending result from the end instead of sorting again.
			int id=ary[(iSort>0)?i:(numList-1-i)].index;
			for (int n=0;n<MAXCOL;n++)
			{
				str.append(strList[id][n]);
			}
			str.append("\r\n");
		}
		txaTable.setText(str.toString());
		txaTable.setSelectionStart(0);
		// Prints both lengths to standard output whenever rows differ from the lLine width that
		// copyKifu depends on.
		if (str.length()!=lLine*numList)
		{
			System.out.println(str.length()+"!="+lLine+"*"+numList);
		}
	}

	/**
	 * Compares every square, then every hand count, using the lengths of the first pair of arrays.
	 */
	public boolean isSame(int[] ban1, int[] dai1, int[] ban2, int[] dai2)
	{
		for (int i=0;i<ban1.length;i++)
		{
			if (ban1[i]!=ban2[i]) return false;
		}
		for (int i=0;i<dai1.length;i++)
		{
			if (dai1[i]!=dai2[i]) return false;
		}
		return true;
	}

	//棋譜データファイルを開く
	public void readKifu()
	{
		String str_hdr="2chkifu.hdr";
		String str_bin="2chkifu.bin";
		String[] token;
		int num;
		BufferedReader br=null;
		BufferedInputStream bis=null;

		try
		{
			//ヘッダファイルを開く
			File hdr=new File(str_hdr);
			if (!hdr.exists())
			{
				MessageBox dlg=new MessageBox(this,"棋譜検索",str_hdr+" がありません。",
						getX()+getWidth()/2,getY()+getHeight()/2,false);
				dlg.dispose();
				return;
			}
			File bin=new File(str_bin);		//バイナリファイルを開く
			if (!bin.exists())
			{
				MessageBox dlg=new MessageBox(this,"棋譜検索",str_bin+" がありません。",
						getX()+getWidth()/2,getY()+getHeight()/2,false);
				dlg.dispose();
				return;
			}

			br=new BufferedReader(new FileReader(str_hdr));
			String line=br.readLine();
			// The first header line holds a date and a game count; the same pair must lead the
			// binary file.
			token=line.split(",");		//ヘッダ行
			int dt1=Integer.parseInt(token[0]);
			numKifuDB=Integer.parseInt(token[1]);
			strTitle=token[0]+"版 "+token[1]+"局";
			strKifuDB=new String[numKifuDB][15];
			for (int i=0;i<numKifuDB;i++)
			{
				line=br.readLine();
				token=line.split(",");	//ID行
				// Each game starts with a four-field ID line, then 11 lines whose text after the
				// full-width colon fills indices 4..14; IDs must run 1, 2, 3 in order.
				if (token.length!=4) throw new Exception("ID行エラー:"+line);
				num=Integer.parseInt(token[0]);
				if (i+1!=num) throw new Exception("ID番号エラー:"+num+", "+hdr);
				strKifuDB[i][0]=token[0];		//ID
				strKifuDB[i][1]=token[1];		//ファイル名
				strKifuDB[i][2]=token[2];		//手数
				strKifuDB[i][3]=token[3];		//結果
				for (int n=4;n<15;n++)			//詳細データ(先手から棋戦詳細まで)
				{
					line=br.readLine();
					strKifuDB[i][n]=line.substring(line.indexOf("：")+1);
				}
			}
			br.close();

			//データファイルを開く
			bis=new BufferedInputStream(new FileInputStream(str_bin));
			// Each four-byte integer is read low byte first (little-endian).
			int dt2=bis.read()|bis.read()<<8|bis.read()<<16|bis.read()<<24;		//日付
			num=bis.read()|bis.read()<<8|bis.read()<<16|bis.read()<<24;			//棋譜数
			if (dt1!=dt2) throw new Exception("日付不一致: "+dt1+", "+dt2);						//日付不一致
			if (num!=numKifuDB) throw new Exception("棋譜数不一致: "+numKifuDB+", "+num);		//棋譜数不一致

			aryKifuDB=new byte[numKifuDB][];
			for (int i=0;i<numKifuDB;i++)
			{
				int ntesu=bis.read()|bis.read()<<8|bis.read()<<16|bis.read()<<24;
				// Each game's move count must match the header; it then has 2*ntesu bytes of
				// from/to pairs.
				if (ntesu!=Integer.parseInt(strKifuDB[i][2])) throw new Exception("手数不一致: "+i+", "+ntesu+", "+strKifuDB[i][2]);		//手数不一致
				aryKifuDB[i]=new byte[2*ntesu];
				for (int n=0;n<2*ntesu;n++) aryKifuDB[i][n]=(byte)bis.read();
			}
			bis.close();
		}
		catch (Exception ex) {ex.printStackTrace(); numKifuDB=0;}		//読めた途中までのデータは使わない
		finally
		{
			try {if (br!=null) br.close(); if (bis!=null) bis.close();} catch (Exception ex) {}
		}
	}

	//選択行の棋譜をクリップボードにコピー
	private void copyKifu()
	{
		String str_all=txaTable.getText();
		if (str_all.equals("")) return;
		int pos=txaTable.getSelectionStart();		//キャレット位置
		// Finds the file-name cell of the caret's row: e.g. pos=75 is in row 1, so
		// adr=(1+1)*70-11=129, which is 70+59.
		int adr=(pos/lLine+1)*lLine-11;				//ファイル名アドレス
		if (adr+9>str_all.length()) return;			//最終行より下
		String sel=(str_all.substring(adr,adr+9)).toUpperCase();
		// Only a nine-character name ending in .KI2 is looked up, matched against strKifuDB
		// case-insensitively.
		if (!sel.endsWith(".KI2")) return;

		int id=-1;
		for (int i=0;i<numKifuDB;i++)
		{
			if (strKifuDB[i][1].toUpperCase().equals(sel))
			{
				id=i;
				break;
			}
		}
		if (id<0)  return;

		int nkifu=Integer.parseInt(strKifuDB[id][2]);					//棋譜データ
		// Each move row holds the side parity in slot 0 and te's five values in slots 1..5.
		int[][] kifu=new int[nkifu][8];
		int[] te=new int[5];
		int teai=0;
		int[] ban=new int[Rule.BANSIZE];
		int[] dai=new int[Rule.KOMASIZE];
		KifuTools.initBanDai(ban, dai, teai);		//初期局面
		for (int i=0;i<nkifu;i++)
		{
			// Replays the whole game so te2te always reads the piece from the board as it stands
			// before each move.
			kifu[i][0]=i%2;
			te2te(ban, i, aryKifuDB[id][2*i], aryKifuDB[id][2*i+1], te);
			for (int k=1;k<6;k++) kifu[i][k]=te[k-1];
			MakeMove.makeMove(ban, dai, ShogiTools.SD2P(te[0], te[1]), ShogiTools.SD2P(te[2], te[3]), te[4]);
		}
		String[][] info=new String[2][11];
		for (int i=0;i<11;i++)
		{
			info[0][i]=KifuTools.kifInfo[i];
			info[1][i]=strKifuDB[id][i+4];
		}
		int result=0;
		// Result codes: 1 first player won, 2 second player won, 3 a 千日手 result, 0 anything else.
		if 		(strKifuDB[id][3].indexOf("先手")>=0)	result=1;
		else if (strKifuDB[id][3].indexOf("後手")>=0)	result=2;
		else if (strKifuDB[id][3].indexOf("千日手")>=0)	result=3;
		String str_kif=KifuTools.kifu2KIF(nkifu, kifu, info, teai, result);
		Clipboard clp=Toolkit.getDefaultToolkit().getSystemClipboard();
		clp.setContents(new StringSelection(str_kif), null);
	}

	//ヘルプ表示
	private void showHelp()
	{
		String msg=
		"○必要条件\n"+
		"棋譜データファイル(2chkifu.bin, 2chkifu.hdr)がjabona.jarと同じフォルダにあることが必要です。\n"+
		"\n"+
		"○操作方法\n"+
		"検索条件を設定して[検索実行]をクリックすると、現在の局面と一致する棋譜が検索されます。\n"+
		"局面と手数で判断しますので途中の手順が違っても構いません。平手のみを対象とします。\n"+
		"局面と無関係に棋譜を検索するには、主ウィンドウの初期局面で[棋譜探索]メニューをクリックして下さい。\n"+
		"(初期局面は共通ですので)\n"+
		"局面を変更したときは、再度[棋譜探索]メニューをクリックして下さい。\n"+
		"\n"+
		"○検索条件設定\n"+
		"以下の方法で棋譜を絞ることができます。\n"+
		"[名前]に一人または二人の名前(の一部)を入力して対局者を絞ることができます。\n"+
		"[上先]をONにすると、上の名前が先手、下の名前が後手に限定されます。\n"+
		"[下先]はその逆になり、[なし]は先後を問いません。\n"+
		"[開始年]と[終了年]で範囲を絞ることができます。制限を設けないときは[すべて]をONにして下さい。\n"+
		"\n"+
		"○表操作\n"+
		"上のボタンをクリックするとその項目でソートされます。再度クリックすると逆順にソートされます。\n"+
		"勝った方の名前の前に○がついています。\n"+
		"\n"+
		"○棋譜コピー\n"+
		"コピーしたい棋譜行の任意の場所をクリックした後、[コピー]をクリックすると、\n"+
		"その棋譜がクリップボードにコピーされます。\n"+
		"主ウィンドウの[棋譜/局面貼り付け]メニューで読み込むことができます。\n"+
		"\n"+
		"○最大表示件数\n"+
		"3000件です。ただし、勝敗はすべての棋譜についての結果です。";

		MessageBox dlg=new MessageBox(this,"ヘルプ",msg,
				getX()+getWidth()/2,getY()+getHeight()/2,false);
		dlg.dispose();
	}

	//文字列をn文字で切り捨て、もしくは空白埋め
	private String cut(String str, int n, boolean jp)
	{
		// Pads to n characters, with full-width spaces when jp and ASCII spaces otherwise, or
		// truncates to n; e.g. cut("ab",4,false) gives "ab  ".
		String ret=str;
		if (str.length()<n)
		{
			for (int i=0;i<n-str.length();i++) ret+=(jp)?"　":" ";
			return ret;
		}
		else
		{
			return str.substring(0,n);
		}
	}

	/**
	 * Pairs a sort key with its row number in strList, so showList can sort the keys and still
	 * print whole rows.
	 */
	class StringIndex
	{
		String item="";
		int index=0;
		StringIndex(String item,int index)
		{
			this.item=item;
			this.index=index;
		}
	}
	public class StringComparator implements Comparator<StringIndex>
	{
		public int compare(StringIndex o1, StringIndex o2)
		{
			// Plain String.compareTo, which compares char values rather than using locale
			// ordering.
			return (o1.item.compareTo(o2.item));
		}
	}
}

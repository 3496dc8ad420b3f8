/*
 * Draws a logic-grid puzzle from the shared MRData and MRCoordinate objects, and turns mouse, key
 * and resize events into edits of that data. Board cells get O/X marks. Header cells along the top
 * and left can be selected, dragged to reorder elements, or clicked to open the formula and answer
 * dialogs. Mouse coordinates become signed cell coordinates relative to baseX/baseY,
 * co.getSubstance maps them to a header entry (length 2) or a board cell (length 4), and repaint
 * then redraws everything through paintField. paintField is shared by screen painting, image
 * output and printing; they differ only in origin and cell size.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 数理ロジックのお絵かきパネル
 * マウス・キーのイベント処理をするコントローラ的部分でもある
 */
public class MRPanel extends JPanel implements
		MouseListener, MouseMotionListener,
		KeyListener, ComponentListener,
		Printable,ImageOutputable{

	// パズルモードを表す定数
	static final int MODE_ANSWER = 0;
	/**
	 * Kept in puzzleMode. Edit mode enables header selection, dragging and the formula dialog.
	 * Answer mode uses the arrow keys to move the mouseOn cursor instead.
	 */
	static final int MODE_EDIT = 1;

	// グリッドのセルサイズのデフォルト値と、セルサイズを変更した場合に合わせて文字サイズを変える時の基準の差
	static final int DEF_CELL = 20;
	static final int DEF_FONT_DIFF = 3;

	// ドラッグの位置に関する変数
	// POSは位置、CENTは中心ドラッグを表す
	static final int DRG_POS = 0;
	/**
	 * Slot indices into draged when it records a board-cell press: slots 1 and 2 hold the last
	 * cell column and row that were crossed while dragging.
	 */
	static final int DRG_CENT_X = 1;
	static final int DRG_CENT_Y = 2;
	/**
	 * Slot indices for a header drag. They reuse slots 1 and 2: slot 1 is the element where the
	 * drag began, and slot 2 is the element currently hovered (-1 when none). Slot 0 says which
	 * layout is in use.
	 */
	static final int DRG_EDGE_BFR = 1;
	static final int DRG_EDGE_AFT = 2;
	/**
	 * This is a value stored in draged[DRG_POS], not an index; it marks a drag that began on a
	 * board cell rather than on a header.
	 */
	static final int DRG_POS_CENT = 2;

	// パズルの種類ごとのデータ、およびテーブルの座標を今の縮尺に合わせて換算するのに必要な情報をすべて持たせるクラス
	MRData puzzleData = new MRData();
	/**
	 * co is built from the same puzzleData instance, so every data change must be followed by
	 * setCoordinate before painting or hit-testing uses the new layout.
	 */
	MRCoordinate co = new MRCoordinate(puzzleData);

	// 解析を遂行するインスタンス
	MRAnalyze analyze;

	// ヒントの文章を打ち込むダイアログクラス
	MRHintTextDialog hintTextDialog;

	// ヒントの画像をあらかじめ設定しておくためのダイアログクラス
	MRHintImageDialog hintImageDialog;

	// 解答表をパネルから離して表示・操作するダイアログ
	MRAnswerTableDialog answerTableDialog;

	// 答えの立式するためのダイアログクラス
	MRElemEditDialog elemEditDialog;

	// 答えの数字を打ち込むダイアログクラス
	MRElemAnswerDialog elemAnsDialog;

	// 現在のモード、編集モード・回答モードなど
	int puzzleMode;
	// パズル描画に関する変数
	// セルのサイズ、概要パネルとパズルを並べて表示する時の、パズルの描画基準位置
	int cellSize;
	/**
	 * Pixel position of the top-left board cell. Header rows and columns sit above and to the left
	 * of it, so they get negative cell coordinates.
	 */
	int baseX, baseY;

	// エラー表示・カーソル表示・答え表示に関する変数
	boolean errorViewFlag; //エラー部分を表示するかどうか
	boolean cursorViewFlag; //マウスカーソル関連を表示するかどうか
	boolean answerViewFlag; //答えをセルに着色するかどうか

	// OXを自動的に連続入力するか、するとして自動処理を消去するかのフラグ
	boolean autoXAddFlag, autoXDelFlag;

	// ドラッグ、マウスオン、選択しているあたり(立式する行列の指定、指定の解除など)に使う変数
	// draged = null:通常状態, 0 <= draged[0] <= 2:draged[0]がDRG_POS+edgeNum*DRG_EDGEならドラッグの始点, DRG_POS_CENTならセル中心クリック
	// mouseOn.length == 2ならエレメントのエッジ上にカーソル, == 4なら盤上
	// sel != -1ならエレメントのエッジが選択状態 selで指定したエレメントに引かれる立式の軸をわかりやすく描画する
	int[] draged;
	/**
	 * Element index of the selected header, or -1 for none. It is set by clicks and arrow keys in
	 * edit mode and followed to its new position after a drag.
	 */
	int sel;
	/**
	 * Either the result of co.getSubstance: two entries for a header element/item, or four for a
	 * board cell (column element, column item, row element, row item). It is null when the pointer
	 * is over nothing.
	 */
	int[] mouseOn;

	// パネルの編集時にパネルサイズとスクロールペインサイズをすり合わせるための変数
	JScrollPane scrollEdge;
	/**
	 * Width and height the scroll pane exceeds this panel by. It is subtracted from the scroll
	 * pane size when computing how much room the panel really has.
	 */
	Dimension edgeMargin;

	// 編集状態が前回のセーブより変わっているかどうか
	boolean changed;

	// 所属先のフレームクラス
	MRFrame frame;

	// 初回描画前かどうかのフラグ
	boolean firstF;

	// メイン関数
	public static void main(String[] args) {
		// The frame builds the panel itself; main only shows it centred on screen.
		MRFrame frame = new MRFrame(false);
		// With DO_NOTHING_ON_CLOSE the close button alone does nothing, so closing depends on a
		// window listener on the frame.
		frame.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
	    frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * コンストラクタ
	 * @param frm フレームを受け取る
	 */
	public MRPanel(MRFrame frm) {
		// 解析クラスのインスタンス生成
		analyze = new MRAnalyze(puzzleData, frm);
		// 各ダイアログのインスタンス生成
		hintTextDialog = new MRHintTextDialog(frm, this);
		// Each dialog receives puzzleData or this panel as created here. Methods below rebuild
		// elemEditDialog whenever the puzzle structure changes.
		hintImageDialog = new MRHintImageDialog(frm, null);
		answerTableDialog = new MRAnswerTableDialog(frm, puzzleData);
		elemEditDialog = new MRElemEditDialog(frm, puzzleData);
		elemAnsDialog = new MRElemAnswerDialog(frm, puzzleData);
		
		// 回答モードに、セルのサイズを初期値にセットしておく
		puzzleMode = MODE_ANSWER;
		// Starting at DEF_CELL gives 20-pixel cells; setCellSize later rescales cells, header text
		// and hint text together.
		cellSize = DEF_CELL;
		// フラグの初期設定
		errorViewFlag = true;
		cursorViewFlag = true;
		answerViewFlag = false;
		autoXAddFlag = true;
		autoXDelFlag = true;

		// ドラッグなどの変数を初期化しておく
		formatCursolPos();

		// パネルのサイズを設定し、座標情報をまとめるクラスを使いやすくしておく
		setPreferredPanelSize();

		// Assigned directly rather than through setChanged, because setChanged calls
		// frame.setTitleString and frame is still null until the next line.
		changed = false;

		frame = frm;
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		addComponentListener(this);
		
		// paintField resizes the frame on the first paint, once the panel has a real size.
		firstF = true;
	}

	/**
	 * 大きさの編集時にパネルサイズとスクロールペインサイズをすり合わせるための変数をセットする
	 * 差が0になる場合は既定の差をセットする
	 * @param scroll
	 */
	public void setScrollEdge(JScrollPane scroll) {
		// Must be called after both components are laid out, since the margin is taken from their
		// current sizes; adjustPanelSize and getSizeDifference depend on it.
		scrollEdge = scroll;
		// 横,縦の最大サイズに対するサイズの差を求めておく
		edgeMargin = new Dimension(scrollEdge.getWidth() - getWidth(), scrollEdge.getHeight() - getHeight());
		// If either difference is zero, a fixed 3x3 margin replaces the measured one.
		if(edgeMargin.width == 0 || edgeMargin.height == 0) edgeMargin = new Dimension(3, 3);
	}

	/**
	 * dataクラスにパズルを初期化するよう指示し、座標情報などを整理しなおす
	 * @param eNum 要素数
	 * @param iNum 要素の含む項の数
	 * @param typeE 要素の式の型
	 * @param typeWs 項の名前
	 */
	public void formatPuzzle(int eNum, int iNum, String typeE, String[] typeWs) {
		// The data is rebuilt first, because the dialogs and setCoordinate below read the new
		// element and item counts from it.
		puzzleData.formatPuzzle(eNum, iNum, typeE, typeWs);

		// 解答表を再描画しておく
		answerTableDialog.refreshViewAll();

		// ヒントの文章を一度にクリアしておく
		hintTextDialog.setHintText("");

		// ヒントの画像を一度にクリアしておく
		hintImageDialog.deleteImage();

		// エレメントの立式設定ダイアログを再生成しておく
		elemEditDialog = new MRElemEditDialog(frame, puzzleData);

		// エレメントの解答設定ダイアログの項の名前を整理しておく
		elemAnsDialog.adaptTypeWords();

		// ドラッグなどのカーソルの位置を初期状態にしておく
		formatCursolPos();

		// 座標管理のクラスもセットしなおす
		setCoordinate();

		// 変更なしの状態にしておく
		setChanged(false);
		// Unlike changePuzzle, a fresh puzzle also clears the hint text and image and counts as
		// unchanged.
		requestFocus();
	}

	/**
	 * dataクラスにパズルを変更するよう指示し、座標情報などを整理しなおす
	 * @param eNum 要素数
	 * @param iNum 要素の含む項の数
	 * @param typeE 要素の式の型
	 * @param typeWs 項の名前
	 */
	public void changePuzzle(int eNum, int iNum, String typeE, String[] typeWs) {
		// Keeps hint text and image, but the structure differs, so the dialogs are refreshed, the
		// cursor state is cleared (old indices may be out of range) and the change flag is set.
		puzzleData.changePuzzle(eNum, iNum, typeE, typeWs);

		// 解答表を再描画しておく
		answerTableDialog.refreshViewAll();

		// 答えの立式の設定ダイアログを再生成して実際の変更に反映しておく
		elemEditDialog = new MRElemEditDialog(frame, puzzleData);
		// エレメントの解答設定ダイアログの項の名前を整理しておく
		elemAnsDialog.adaptTypeWords();

		// ドラッグなどのカーソルの位置を初期状態にしておく
		formatCursolPos();

		// 座標管理のクラスもセットしなおす
		setCoordinate();

		// 変更ありの状態にしておく
		setChanged(true);
		// Focus returns to the panel so arrow keys and Enter reach keyPressed again.
		requestFocus();
	}
	
	// ドラッグなどのカーソルの位置を初期状態にしておく
	private void formatCursolPos() {
		// Clearing all three avoids stale element or cell indices after the puzzle is rebuilt or
		// reloaded.
		draged = null;
		sel = -1;
		mouseOn = null;
	}

	// 座標管理のクラスもセットしなおす
	public void setCoordinate() {
		// 縦の辺(1行目)に現れる文字の数を調べる
		co.edgeHeight = puzzleData.getEdgeHeight(getCellSize());
		// 横の辺(1列目)に現れる文字の数を調べる
		co.edgeWidth = puzzleData.getEdgeWidth();
		// 座標管理クラスを初期化するように指示
		co.setCoordinate();
		// セルサイズに合わせてパネルサイズも調整しておく
		setPreferredPanelSize();
	}

	// 編集モードを変える関数
	public void changePuzzleMode(int mode) {
		// Only the hint text dialog's editability depends on the mode here; the mouse and key
		// handlers read puzzleMode on every event.
		puzzleMode = mode;
		// 編集モードならヒントの文章を編集可能にしておく
		if(mode == MODE_EDIT) {
			hintTextDialog.setEditable(true);
		} else {
			hintTextDialog.setEditable(false);
		}
		// ヒント画像ダイアログを再描画しておく
		hintImageDialog.repaint();
		requestFocus();
		repaint();
	}

	// エラー表示などを変更する関数群
	public void setErrorViewFlag(boolean f) {
		// The answer table panel paints errors too, so both views are repainted.
		errorViewFlag = f;
		repaint();
		getAnsTablePanel().repaint();
	}
	public void setCursorViewFlag(boolean f) {
		cursorViewFlag = f;
		repaint();
	}
	public void setAnswerViewFlag(boolean f) {
		answerViewFlag = f;
		repaint();
	}
	public void setAutoXAddFlag(boolean f) {
		autoXAddFlag = f;
	}
	public void setAutoXDelFlag(boolean f) {
		autoXDelFlag = f;
	}

	// 編集状態を問い合わせる関数群
	public boolean checkChanged() {
		return changed;
	}
	public void setChanged(boolean f) {
		// Each change to the flag also refreshes the frame title.
		changed = f;
		frame.setTitleString();
	}

	// フレームから呼び出す関数群
	// 行列で不可の位置を一括で塗りつぶす関数
	public void fillCross() {
		// fillCross reports whether anything changed; when nothing did, the user gets a message
		// and the change flag is left alone.
		if(puzzleData.fillCross()) {
			setChanged(true);
			repaint();
		} else {
			frame.showInfoMessage("変更がありません", "情報");
		}
	}
	// 行列で可の位置に対して要素の証明の推奨マークを一括で塗りつぶす関数
	public void fillCircle() {
		if(puzzleData.fillCircle()) {
			setChanged(true);
			repaint();
		} else {
			frame.showInfoMessage("変更がありません", "情報");
		}
	}
	// 行列のデータをすべて証明の推奨マーク無しに初期化する
	public void deleteMatrixAnswer() {
		puzzleData.deleteMatrixAnswer();
		setChanged(true);
		repaint();
	}
	// 解答表もすべて初期化する
	public void formatAnswerTable() {
		puzzleData.formatAnswerTable();
		setChanged(true);
		getAnsTablePanel().repaint();
	}
	// OXの推奨・不可を解答表の推奨に直接反映する
	public void reflectMatrixToAnswer() {
		// The user is warned first because the current answer table is overwritten.
		int ret = JOptionPane.showConfirmDialog(
			    frame,
			    "現在の解答表のデータは削除されます。" + System.getProperty("line.separator") + "続けますか？",
			    "確認",
			    JOptionPane.YES_NO_OPTION,
			    JOptionPane.WARNING_MESSAGE);

		if(ret == JOptionPane.YES_OPTION) {
			String msg = puzzleData.reflectMatrixToAnswer();
			getAnsTablePanel().repaint();
			// A non-null message is shown as an error, yet the table is repainted and the change
			// flag is set in either case.
			if(msg != null) {
				frame.showErrorMessage(msg);
			}
			setChanged(true);
		}
	}
	// 解答表の推奨・不可をOXの推奨に反映する
	public void reflectAnswerToMatrix() {
		int ret = JOptionPane.showConfirmDialog(
				frame,
				"現在のOX表のデータは削除されます。" + System.getProperty("line.separator") + "続けますか？",
				"確認",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		
		if(ret == JOptionPane.YES_OPTION) {
			String msg = puzzleData.reflectAnswerToMatrix();
			// Here, unlike reflectMatrixToAnswer, the change flag and repaint happen only when the
			// data layer returns no error message.
			if(msg == null) {
				setChanged(true);
				repaint();
			} else {
				frame.showErrorMessage(msg);
			}
		}
	}
	// 推論を行い、進行できなければその旨を表示する
	public void proceedAnswer() {
		// analyze returns false when no further deduction was made, and then only an information
		// message appears.
		if(analyze.analyze()) {
			setChanged(true);
			repaint();
		} else {
			frame.showInfoMessage("これ以上は進行できません。", "情報");
		}
	}
	// 矛盾をすべて取り除き、再描画する
	public void removeContradiction() {
		puzzleData.removeContradictionAll();
		repaint();
		getAnsTablePanel().repaint();
	}
	// 答えをチェックする
	public void checkAnswer() {
		analyze.checkAnswer();
	}

	// 答えテーブルを格納しているパネルクラスを返す
	public MRAnswerTablePanel getAnsTablePanel(){
		// Dialogs and repaints reach the answer table through this field of the answer table
		// dialog.
		return answerTableDialog.answerTablePanel;
	}

	// セルのサイズを取得させる
	public int getCellSize() {
		return cellSize;
	}
	// セルのサイズを文字のサイズも比例させて拡大縮小する関数
	public void setCellSize(int size) {
		// The preferred size is recomputed with the current co.edgeHeight, and the base point is
		// recomputed from it.
		cellSize = size;
		// パネルサイズを変更しておく
		setPreferredPanelSize();
		// The answer table scales along with the board. Hint text uses cell - 6, the same font
		// size paintField uses for header text.
		getAnsTablePanel().setCellSize(size);
		// 指定されたセルのサイズに合わせて文字サイズを定義する
		hintTextDialog.setFontSize(size - 6);
	}

	// セルサイズの変更に合わせてパネルのサイズを調整しておく
	public void adjustPanelSize() {
		// The panel fills the visible scroll area but never shrinks below its preferred size.
		// Example: scroll width 520, margin 3, preferred 400 gives width 517.
		int w = Math.max(scrollEdge.getWidth() - edgeMargin.width, getPreferredSize().width);
		int h = Math.max(scrollEdge.getHeight() - edgeMargin.height, getPreferredSize().height);
		setSize(w, h);
		getAnsTablePanel().adjustPanelSize();
	}

	// セルの大きさ描画の基準点からパズルの大きさに合わせた推奨サイズを求められるようにする
	private void setPreferredPanelSize() {
		// 設定されたセルのサイズに合わせてパネルサイズを変更する
		int preferredWidth = cellSize * ((puzzleData.elemNum - 1) * puzzleData.itemNum +
				co.edgeHeight + 2);
		// Width and height use the same formula, because the board has the same number of cells
		// across and down. Example: 4 elements of 5 items, edgeHeight 3, cell 20 gives 20 * (3*5 +
		// 3 + 2) = 400 pixels.
		int preferredHeight = cellSize * ((puzzleData.elemNum - 1) * puzzleData.itemNum +
				co.edgeHeight + 2);
		// The base point must follow, because it is derived from this preferred size.
		setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		// 上記のpreferredSizeを元に、最小(基準)座標を格納する
		setPaintBasePoint();
	}

	// パネルの大きさに合わせて描画の基準座標を求め、再描画する
	private void setPaintBasePoint() {
		// The base sits one cell plus edgeHeight header cells in from the top-left. Any space
		// beyond the preferred size is split evenly, which centres the drawing.
		Dimension d = getPreferredSize();
		if(getWidth() <= d.width) {
			baseX = cellSize * (co.edgeHeight + 1);
		} else {
			// Example: cell 20, edgeHeight 3, panel width 500 and preferred width 400 give baseX =
			// 80 + (100 >> 1) = 130.
			baseX =  cellSize * (co.edgeHeight + 1) + ((getWidth() - d.width) >> 1);
		}
		if(getHeight() <= d.height) {
			baseY =  cellSize * (co.edgeHeight + 1);
		} else {
			baseY =  cellSize * (co.edgeHeight + 1) + ((getHeight() - d.height) >> 1);
		}
		repaint();
	}
	// 上でのpreferredSizeとの差の変数を返す 内容物の空間の大きさのデータを取得する
	public Dimension getSizeDifference() {
		// A negative result means the content is larger than the space available. Example: visible
		// width 300 and preferred width 400 give -100.
		int w = Math.min(getWidth(), scrollEdge.getWidth() - edgeMargin.width)
				- getPreferredSize().width;
		int h = Math.min(getHeight(), scrollEdge.getHeight() - edgeMargin.height)
				- getPreferredSize().height;
		return new Dimension(w, h);
	}

	// 各ダイアログを適切な位置に配置する関数、表示・非表示も設定する
	public void setDialogPos(boolean viewFlag) {
		// Text hint goes right of the frame, image hint below-right, and answer table below, all
		// measured from the frame's current bounds.
		Point frmPos = frame.getLocation();
		hintTextDialog.setLocation(frmPos.x + frame.getWidth(), frmPos.y);
		hintImageDialog.setLocation(frmPos.x + frame.getWidth(),
				frmPos.y + frame.getHeight());
		answerTableDialog.setLocation(frmPos.x, frmPos.y + frame.getHeight());
		// When shown, the text hint always appears. In edit mode the image and answer table also
		// appear. Otherwise the image appears only if one is loaded.
		if(viewFlag) {
			showHintTextDialog(true);
			if(frame.editF) {
				showHintImageDialog(true);
				showAnswerTableDialog(true);
			} else {
				if(hintImageDialog.getImage() != null) {
					showHintImageDialog(true);
				}
			}
		}
	}



	// 画像出力用の基準点座標を取得させるメソッド 通常bxは、パズルの横1列めの一番左・byは、パズルの縦1行目一番上にある
	private Point getOutputBasePoint(int cell) {
		// Unlike baseX/baseY, this ignores any extra panel space. Example: cell 15, edgeHeight 3
		// gives (60, 60).
		return new Point(cell * (1 + co.edgeHeight), cell *(1 + co.edgeHeight));
	}
	// 指定された実際のセルの大きさ、フォントの大きさに合わせてフォントのサイズを表す数字を算出する
	public static int convertFontNumToCellNum(int fontN, int cell) {
		// Integer arithmetic truncates each step. Example: fontN 20 and cell 20 give 20 * 14 / 20
		// + 1 = 15.
		return fontN * (cell - 6) / cell + 1;
	}

	// 再描画処理
	// パズルデータ・マウスの情報からお絵かきする
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// The screen uses the centred baseX/baseY origin and the current cellSize.
		paintField(g, baseX, baseY, cellSize);
	}

	// 出力用の描画メソッド、フィールドの部分を描く
	@Override
	public void paintGraphic(Graphics g) {

		// Image output always draws at the uncentred origin from getOutputBasePoint.
		Point base = getOutputBasePoint(cellSize);
		paintField(g, base.x, base.y, cellSize);
	}

	// 印刷処理
	@Override
	public int print(Graphics g, PageFormat fmt, int index) throws PrinterException {
		// The whole board fits on one page, so every page index after 0 is reported missing.
		if(index > 0) return Printable.NO_SUCH_PAGE;

		// 指定された用紙サイズにパネルが収まるようセルのサイズなどを設定
		// 印刷可能領域の左上に原点を移す
		int x = (int) fmt.getImageableX();
		// Translating to the imageable corner lets the rest of the drawing use page-relative
		// coordinates.
		int y = (int) fmt.getImageableY();
		g.translate(x,y);

		// 用紙のサイズを取得
		double pageW = fmt.getImageableWidth(); // 印刷枠の幅
        double pageH = fmt.getImageableHeight(); // 印刷枠の高さ

        // パズル領域の大きさを取得
        int fieldW = getPreferredSize().width; // パズル領域の予定幅
        // The panel's preferred size stands for the board's size at the current cellSize.
        int fieldH = getPreferredSize().height; // パズル領域の予定高さ
        // 領域の大きさと用紙のサイズの比を計算する
        double ratioW = pageW / fieldW;
        double ratioH = pageH / fieldH;

        // A ratio of 1 means no scaling. The board is only ever shrunk to fit, never enlarged.
        double ratio = 1;
        // 実際に描く時のセルの大きさを設定する
        int cell;
        // フィールドが用紙の枠を超えてしまっている場合
        if(ratioW < 1 || ratioH < 1) {
        	// 縦横比の小さい方に合わせて縮小する
        	ratio = (ratioW < ratioH) ? ratioW : ratioH;
        	// The smaller ratio keeps both dimensions on the page. Example: page 450 wide, board
        	// 600 wide and ratioH above 0.75 give ratio 0.75, so a 20-pixel cell becomes 15.
        	cell = (int)(cellSize * ratio);
        } else {
        	cell = cellSize;
        }
        // 基準座標を設定して、実際にフィールドを描く
		Point base = getOutputBasePoint(cell);
        paintField(g, base.x, base.y, cell);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * bx/by is the top-left board cell and cell the cell size in pixels. Layers are drawn in
	 * order: background, answer colouring, grid, headers, O/X marks, cursors, errors. Later layers
	 * paint over earlier ones.
	 */
	private void paintField(Graphics g, int bx, int by, int cell) {
		
		// 初回描画時のみフレームサイズを合わせる
		if(firstF) {
			// The flag is cleared immediately, so the frame is fitted only on the very first
			// paint.
			frame.fitFrameSize(true, true);
			firstF = false;
		}

		// 描画領域全体を白で塗りつぶす
		g.setColor(Color.white);
		// The fill starts at the top-left of the header area. Its size comes from the on-screen
		// preferred size even when cell differs, as in print.
		g.fillRect(bx - cell * (co.edgeHeight + 1),
				by - cell * (co.edgeHeight + 1), getPreferredSize().width,
				getPreferredSize().height);

		// 行列テーブルに入っている内容を対応するセルに色をつけて反映させるモード
		g.setFont(new Font(null, Font.PLAIN, cell - 6));
		// With answer view on, each cell that pairs items linked in ansTable is tinted cyan before
		// the grid is drawn on top. ansTable[i][e-1] is the item of element e paired with item i
		// of element 0; NO_DATA means unknown.
		if(answerViewFlag) {
			g.setColor(Color.CYAN);
			// テーブルを含む各要素の盤と一致する四角すべてに色をつける
			// 隣り合う数どうしの場合
			for(int e = 1; e < puzzleData.elemNum; e++) {
				// Pairs with element 0 fall in the rows of element 0, tinted at column (e, iH) and
				// row (0, i).
				for(int i = 0; i < puzzleData.itemNum; i++) {
					// 横の数に当てはめて縦を固定して着色する
					int iH = puzzleData.ansTable[i][e-1];
					if(iH != MRData.NO_DATA) {
						g.fillRect(bx + cell * co.sbsToCrd[e][iH][0],
								by + cell * co.sbsToCrd[0][i][1],
								cell, cell);
					}
				}
			}
			// 離れている数どうしの場合
			for(int eL = puzzleData.elemNum - 1; eL >= 2; eL--) {
				// Pairs between two later elements: eS gives the column block and eL the row
				// block, and both must be known to tint the cell.
				for(int eS = 1; eS < eL; eS++) {
					for(int i = 0; i < puzzleData.itemNum; i++) {
						int iH = puzzleData.ansTable[i][eS-1];
						int iV = puzzleData.ansTable[i][eL-1];
						if(iH != MRData.NO_DATA && iV != MRData.NO_DATA) {
							g.fillRect(bx + cell * co.sbsToCrd[eS][iH][0],
									by + cell * co.sbsToCrd[eL][iV][1],
									cell, cell);
						}
					}
				}
			}
			// 答えを確定した数の数字をすべて描画する
			// 上辺の数字
			for(int e = 1; e < puzzleData.elemNum; e++) {
				// Settled element answers are written into the header, once per column element.
				puzzleData.paintElemAnsHor(g, bx + cell * co.sbsToCrd[e][0][0],
						by, cell, e);
			}
			// 左辺の数字も同様に
			puzzleData.paintElemAnsVer(g, bx, by, cell, 0);
			// 左辺のそれ以外の要素
			for(int e = puzzleData.elemNum - 1; e > 1; e--) {
				// Row headers are drawn for element 0 and then for elements elemNum-1 down to 2,
				// the same row elements the grid uses.
				puzzleData.paintElemAnsVer(g, bx,
						by + cell * co.sbsToCrd[e][0][1], cell, e);
			}
		}

		
		// 盤の罫線を描く
		// 指定されたセルのサイズで線を引く
		g.setColor(Color.black);
		// 枠線上方
		int eH = cell * co.edgeHeight;
		// edgeWidth is the board size in cells in both directions, so it is used for both the
		// horizontal and the vertical extent.
		int eW = cell * co.edgeWidth;
		// Drawing each border line twice, one pixel apart, makes it two pixels thick.
		g.drawLine(bx - eH, by - 1, bx + eW, by - 1);
		g.drawLine(bx - eH, by, bx + eW, by);
		// 水平方向の線表示
		for(int e = 0; e < puzzleData.elemNum - 1; e++) {
			// 要素内の項の区切り線
			for(int i = 1; i < puzzleData.itemNum; i++) {
				// Row block e is shortened by itemNum * e cells, so the board narrows block by
				// block into a staircase.
				g.drawLine(bx, by + cell * (e * puzzleData.itemNum + i),
						bx + eW - cell * puzzleData.itemNum * e,
						by + cell * (e * puzzleData.itemNum + i));
			}
			// 要素の境界は太線にする
			g.drawLine(bx - eH, by + cell * (e + 1) * puzzleData.itemNum,
					bx + eW - cell * puzzleData.itemNum * e,
					by + cell * (e + 1) * puzzleData.itemNum);
			// Block boundaries start at bx - eH so they cut through the header too, and they are
			// doubled to look bold.
			g.drawLine(bx - eH, by + cell * (e + 1) * puzzleData.itemNum - 1,
					bx + eW - cell * puzzleData.itemNum * e,
					by + cell * (e + 1) * puzzleData.itemNum - 1);
		}
		// 枠線左方
		g.drawLine(bx - 1, by - eH, bx - 1, by + eW);
		// The vertical lines mirror the horizontal ones with x and y swapped, so the staircase is
		// symmetric.
		g.drawLine(bx, by - eH, bx, by + eW);
		// 垂直方向の線表示
		for(int e = 0; e < puzzleData.elemNum - 1; e++) {
			for(int i = 1; i < puzzleData.itemNum; i++) {
				g.drawLine(bx + cell * (e * puzzleData.itemNum + i), by,
						bx + cell * (e * puzzleData.itemNum + i),
						by + eW - cell * puzzleData.itemNum * e);
			}
			g.drawLine(bx + cell * (e + 1) * puzzleData.itemNum, by - eH,
					bx + cell * (e + 1) * puzzleData.itemNum,
					by + eW - cell * puzzleData.itemNum * e);
			g.drawLine(bx + cell * (e + 1) * puzzleData.itemNum - 1, by - eH,
					bx + cell * (e + 1) * puzzleData.itemNum - 1,
					by + eW - cell * puzzleData.itemNum * e);
		}
		// 全体式の表記があれば、その表記と枠をつける
		if(puzzleData.typeExp != null) {
			// The expression label is right-aligned to end at bx by subtracting its measured
			// width, and it sits 3 pixels above the board.
			g.drawString(puzzleData.typeExp + "→",
					bx - MRData.getStrSize(puzzleData.typeExp + "→", g), by - 3);
			// An extra line one cell out on each side frames the labelled header.
			g.drawLine(bx, by - cell, bx + eW,  by - cell);
			g.drawLine(bx - cell, by, bx - cell, by + eW);
		}
		// 数の組の領域の表示
		for(int e = 1; e < puzzleData.elemNum; e++) {
			puzzleData.paintElementHor(g, bx + cell * co.sbsToCrd[e][0][0],
					by, cell, e, co.edgeHeight);
		}
		// Row headers follow the same order as the tinted answer rows: element 0 first, then
		// elements elemNum-1 down to 2.
		puzzleData.paintElementVer(g, bx, by, cell, 0, co.edgeHeight);
		for(int e = puzzleData.elemNum -1; e > 1; e--) {
			puzzleData.paintElementVer(g, bx,
					by + cell * co.sbsToCrd[e][0][1], cell, e, co.edgeHeight);
		}
		// 各セルのOXマークを描く
		g.setFont(new Font(null, Font.BOLD, cell - 4));
		// Marks use a bold font 4 pixels smaller than a cell, slightly larger than the header
		// text.
		g.setColor(Color.BLACK);
		// Both loops run to edgeWidth because the board is square. A null crdToSbsCent entry means
		// no cell exists at that position in the staircase.
		for(int w = 0; w < co.edgeWidth; w++) {
			for(int h = 0; h < co.edgeWidth; h++) {
				if(co.crdToSbsCent[w][h] != null) {
					// MK_CROSS draws a cross and MK_CIRCLE a circle; any other value leaves the cell
					// blank.
					switch(puzzleData.getMark(co.crdToSbsCent[w][h])) {
					case MRData.MK_CROSS:
						// The cross is centred in the cell with a half-length of a quarter cell.
						// Example: cell 20 gives a cross from centre - 5 to centre + 5.
						paintCross(g, bx + cell * w + (cell >> 1),
								by + cell * h + (cell >> 1), cell >> 2);
						break;
					case MRData.MK_CIRCLE:
						// ○を描く
						g.drawString("○", bx + (cell >> 3) + cell * w,
								by - (cell >> 3) + cell * (h+1));
						// The circle glyph is drawn with its baseline an eighth of a cell above
						// the cell's bottom and inset an eighth from the left.
						break;
					default: break;
					}
				}
			}
		}
		// フラグもろもろをとりあえずここらで評価して重要な情報を描画する
		if(cursorViewFlag) {
			// 編集モードなら選択中・ドラッグ中のエレメントを強調する
			if(puzzleMode == MODE_EDIT) {
				// In edit mode, the selected element's header strips are outlined in blue.
				if(sel != -1) {
					g.setColor(Color.BLUE);
					paintElemCursorHor(g, bx, by, cell, sel);
					paintElemCursorVer(g, bx, by, cell, sel);
				}
				// ドラッグ中の線を引く
				if(draged != null && draged[DRG_POS] != DRG_POS_CENT && draged[DRG_EDGE_AFT] != -1) {
					// During a header drag, the element under the pointer is outlined in magenta.
					g.setColor(Color.MAGENTA);
					paintElemCursorHor(g, bx, by,cell, draged[DRG_EDGE_AFT]);
					paintElemCursorVer(g, bx, by,cell, draged[DRG_EDGE_AFT]);
				}
			}
			// The hover cursor, in orange, applies in both modes.
			if(mouseOn != null) {
				// 数の項指定セルかセルなら周辺も含めて強調して描く
				g.setColor(Color.ORANGE);
				// For a board cell, the cell and both header strips that name its pair are
				// outlined.
				if(mouseOn.length == 4) {
					// セル自体
					int x = co.sbsToCrd[mouseOn[0]][mouseOn[1]][0];
					int y = co.sbsToCrd[mouseOn[2]][mouseOn[3]][1];
					g.drawRect(bx + cell * x, by + cell * y, cell, cell);
					g.drawRect(bx + cell * x - 1,
							by + cell * y - 1, cell + 2, cell + 2);
					// 上辺セル
					g.drawRect(bx + cell * x, by - cell * co.edgeHeight, cell, cell * co.edgeHeight);
					g.drawRect(bx + cell * x - 1, by - cell * co.edgeHeight - 1,
							cell + 2, cell * co.edgeHeight + 2);
					// 左辺セル
					g.drawRect(bx - cell * co.edgeHeight, by + cell * y, cell * co.edgeHeight, cell);
					g.drawRect(bx - cell * co.edgeHeight - 1, by + cell * y - 1,
							cell * co.edgeHeight + 2, cell + 2);
				} else {
					// 数の組指定セルのみならその項だけを強調する
					int e = mouseOn[0];
					// For a header entry, only the strips where that item actually appears are
					// outlined. A -1 coordinate means it has no column or no row.
					int i = mouseOn[1];
					// 最上辺1行
					if(co.sbsToCrd[e][i][0] != -1) {
						g.drawRect(bx + cell * co.sbsToCrd[e][i][0], by - cell * co.edgeHeight,
								cell, cell * co.edgeHeight);
						g.drawRect(bx + cell * co.sbsToCrd[e][i][0] - 1, by - cell * co.edgeHeight - 1,
								cell + 2, cell * co.edgeHeight + 2);
					}
					// 左辺1列
					if(co.sbsToCrd[e][i][1] != -1) {
						g.drawRect(bx - cell * co.edgeHeight, by + cell * co.sbsToCrd[e][i][1],
								cell * co.edgeHeight, cell);
						g.drawRect(bx - cell * co.edgeHeight - 1, by + cell * co.sbsToCrd[e][i][1] - 1,
								cell * co.edgeHeight + 2, cell + 2);
					}
				}
			}
		}
		// エラーの部分に関しては、エラーの種類を描き分けて描画
		if(errorViewFlag) {
			// Errors are drawn last in red, so they sit above marks and cursors.
			g.setColor(Color.red);
			// 記録されたエラーに対してエラー表示をおこなう
			for(int e = 0; e < puzzleData.errors.size(); e++) {
				// Errors are stored in puzzleData. Each one is either a mark error, outlined with
				// square rectangles, or a matrix contradiction, drawn with rounded rectangles or
				// circles.
				MRError er = puzzleData.errors.get(e);
				// マークのエラーは、該当する行もしくは列に対して反映させる
				if(er.agreeMarkError()) {
					// itemHor == -1 means the error concerns a row item, so a horizontal strip is
					// drawn; otherwise it concerns a column item.
					if(er.itemHor == -1) {
						paintErrorCursolVer(g, bx, by, cell, er.elemVer, er.itemVer, er.elemHor, false);
					} else {
						paintErrorCursolHor(g, bx, by, cell, er.elemHor, er.itemHor, er.elemVer, false);
					}
				} else if(er.agreeMatrixContradiction()){
					// 矛盾のエラーは、問題の数に対応するセルに表示する
					if(er.elemT == -1) { // 相互に対する矛盾
						// A mutual contradiction circles the two header cells one cell outside the
						// board: the left one at the row of (elemSV, itemSV) and the top one at
						// the column of (elemLH, itemLH). Each circle is drawn twice, one pixel
						// apart.
						g.drawOval(bx - cell + 1,
								by + cell * co.sbsToCrd[er.elemSV][er.itemSV][1] + 1,
								cell - 4, cell - 4);
						g.drawOval(bx - cell + 2,
								by + cell * co.sbsToCrd[er.elemSV][er.itemSV][1] + 2,
								cell - 4, cell - 4);
						g.drawOval(bx + cell * co.sbsToCrd[er.elemLH][er.itemLH][0] + 1,
								by - cell + 1,
								cell - 4, cell - 4);
						g.drawOval(bx + cell * co.sbsToCrd[er.elemLH][er.itemLH][0] + 2,
								by - cell + 2,
								cell - 4, cell - 4);
					} else { // 数に対する矛盾
						// Otherwise elemT names the element whose block holds the strips, and the
						// other fields say which two header items are in conflict.
						if(er.elemSV != -1) { // 垂直並びと他に対する矛盾
							paintErrorCursolVer(g, bx, by, cell, er.elemSV, er.itemSV, er.elemT, true);
							if(er.elemLH != -1) { // 水平並びともう一つに対する矛盾
								paintErrorCursolHor(g, bx, by, cell, er.elemLH, er.itemLH, er.elemT, true);
							} else { // もう一つは垂直離れの数
								paintErrorCursolVer(g, bx, by, cell, er.elemVer, er.itemVer, er.elemT, true);
							}
						} else { // 水平並びと水平離れの数に対する矛盾
							// 水平離れの数と矛盾する
							paintErrorCursolHor(g, bx, by, cell, er.elemLH, er.itemLH, er.elemT, true);
							// 水平並びの数と矛盾する
							paintErrorCursolHor(g, bx, by, cell, er.elemHor, er.itemHor, er.elemT, true);
						}
					}
				}
			}
		}
		// The explicit return has no effect; the method ends here anyway.
		return;
	}

	// paint・fillメソッドの中から、OXの×を描画する用のメソッド
	private void paintCross(Graphics g, int dx, int dy, int radius) {
		// The second line of each pair is shifted one pixel left to thicken the stroke.
		g.drawLine(dx - radius, dy - radius, dx + radius, dy + radius);
		g.drawLine(dx - radius - 1, dy - radius, dx + radius - 1, dy + radius);
		g.drawLine(dx + radius, dy - radius, dx - radius, dy + radius);
		g.drawLine(dx + radius - 1, dy - radius, dx - radius - 1, dy + radius);
	}
	// 辺の数の選択・ドラッグによるカーソル処理
	private void paintElemCursorHor(Graphics g, int bx, int by, int cell, int e) {
		// -1 means element e has no column block, and then nothing is drawn. The outline spans
		// itemNum cells of header and is doubled for thickness.
		if(co.sbsToCrd[e][0][0] != -1) {
			g.drawRect(bx + cell * co.sbsToCrd[e][0][0], by - cell * co.edgeHeight,
					cell * puzzleData.itemNum, cell * co.edgeHeight);
			g.drawRect(bx + cell * co.sbsToCrd[e][0][0] - 1, by - cell * co.edgeHeight
					- 1,
					cell * puzzleData.itemNum + 2, cell * co.edgeHeight + 2);
		}
	}
	/**
	 * Row counterpart of paintElemCursorHor; it is skipped when element e has no row block.
	 */
	private void paintElemCursorVer(Graphics g, int bx, int by, int cell, int e) {
		if(co.sbsToCrd[e][0][1] != -1) {
			g.drawRect(bx - cell * co.edgeHeight, by + cell * co.sbsToCrd[e][0][1],
					cell * co.edgeHeight, cell * puzzleData.itemNum);
			g.drawRect(bx - cell * co.edgeHeight - 1,
					by + cell * co.sbsToCrd[e][0][1] - 1,
					cell * co.edgeHeight + 2, cell * puzzleData.itemNum + 2);
		}
	}

	// エラーに関する視覚補助情報の描画
	// 垂直並びの数・項に対して水平に補助線をひくときの位置
	private void paintErrorCursolVer(Graphics g, int bx, int by, int cell,
			int eV, int iV, int eH, boolean roundFlag) {
		// The strip runs across element eH's whole column block, on the row of item iV of element
		// eV. The rounded version marks contradictions and the square one mark errors.
		if(roundFlag) {
			g.drawRoundRect(bx + cell * co.sbsToCrd[eH][0][0] + 1,
					by + cell * co.sbsToCrd[eV][iV][1] + 1,
					cell * puzzleData.itemNum - 2, cell - 2, cell, cell);
			g.drawRoundRect(bx + cell * co.sbsToCrd[eH][0][0] + 2,
					by + cell * co.sbsToCrd[eV][iV][1] + 2,
					cell * puzzleData.itemNum - 4, cell - 4, cell, cell);
		} else {
			g.drawRect(bx + cell * co.sbsToCrd[eH][0][0] + 1,
					by + cell * co.sbsToCrd[eV][iV][1] + 1,
					cell * puzzleData.itemNum - 2, cell - 2);
			g.drawRect(bx + cell * co.sbsToCrd[eH][0][0] + 2,
					by + cell * co.sbsToCrd[eV][iV][1] + 2,
					cell * puzzleData.itemNum - 4, cell - 4);
		}
	}
	// 水平並びの数・項に対して垂直に補助線をひくときの位置
	private void paintErrorCursolHor(Graphics g, int bx, int by, int cell,
			int eH, int iH, int eV, boolean roundFlag) {
		// Vertical counterpart: one column wide at item iH of element eH, spanning element eV's
		// row block.
		if(roundFlag) {
			g.drawRoundRect(bx + cell * co.sbsToCrd[eH][iH][0] + 1,
					by + cell * co.sbsToCrd[eV][0][1] + 1,
					cell - 2, cell * puzzleData.itemNum - 2, cell, cell);
			g.drawRoundRect(bx + cell * co.sbsToCrd[eH][iH][0] + 2,
					by + cell * co.sbsToCrd[eV][0][1] + 2,
					cell - 4, cell * puzzleData.itemNum - 4, cell, cell);
		} else {
			g.drawRect(bx + cell * co.sbsToCrd[eH][iH][0] + 1,
					by + cell * co.sbsToCrd[eV][0][1] + 1,
					cell - 2, cell * puzzleData.itemNum - 2);
			g.drawRect(bx + cell * co.sbsToCrd[eH][iH][0] + 2,
					by + cell * co.sbsToCrd[eV][0][1] + 2,
					cell - 4, cell * puzzleData.itemNum - 4);
		}
	}



	// 外部データを読み込むメソッド
	public boolean setLoadString(String[] ld) {
		// setLoadString returns null on success, or an error message that is shown with the CSV
		// error text.
		String erMsg = puzzleData.setLoadString(ld);
		// The order matters: dialogs and coordinates are rebuilt only after the data has loaded.
		if(erMsg == null) {
			// エレメントの立式設定ダイアログを再生成しておく
			elemEditDialog = new MRElemEditDialog(frame, puzzleData);
			// エレメントの解答設定ダイアログの項の名前を整理しておく
			elemAnsDialog.adaptTypeWords();
			// 解答表を再描画しておく
			answerTableDialog.refreshViewAll();
			// ドラッグなどのカーソルの位置を初期状態にしておく
			formatCursolPos();
			// 座標管理のクラスもセットしなおす
			setCoordinate();
			requestFocus();
			return true;
		} else {
			// On failure nothing is rebuilt and false is returned.
			frame.showErrorMessage("CSVファイルのデータが正しくありません。"
					+ System.getProperty("line.separator") + erMsg);
			requestFocus();
			return false;
		}
	}

	// データを文字列として渡す
	public String getSaveString(boolean solFlag) {
		// Focus is taken back first, but the returned string is whatever puzzleData produces.
		requestFocus();
		return puzzleData.getSaveString(solFlag);
	}

	// 各ダイアログの入出力を行う
	// ヒント文章出力
	public void outputHintText(MRFileIO io) {
		io.outputHintText(hintTextDialog);
		requestFocus();
	}
	// ヒント文章入力
	public void inputHintText(MRFileIO io) {
		// The change flag is set only when the file IO reports that text was actually read.
		if(io.inputHintText(hintTextDialog)) setChanged(true);
		requestFocus();
	}
	// ヒント画像出力
	public void outputHintImage(MRFileIO io) {
		io.outputHintImage(hintImageDialog);
		requestFocus();
	}
	// ヒント画像入力
	public void inputHintImage(MRFileIO io) {
		if(io.inputHintImage(hintImageDialog)) setChanged(true);
		requestFocus();
	}
	// ヒント画像削除
	public void deleteHintImage() {
		// Deleting counts as a change even when no image was present.
		hintImageDialog.deleteImage();
		setChanged(true);
		requestFocus();
	}
	// ヒントテキストダイアログ
	public void showHintTextDialog(boolean st) {
		// Every show or hide hands focus back so keyboard control keeps working.
		hintTextDialog.setVisible(st);
		requestFocus();
	}
	// ヒント画像ダイアログ
	public void showHintImageDialog(boolean st) {
		hintImageDialog.setVisible(st);
		requestFocus();
	}
	// 解答表ダイアログ
	public void showAnswerTableDialog(boolean st) {
		answerTableDialog.setVisible(st);
		requestFocus();
	}

	// マウスイベント処理 ボタンを押したところから動いてボタンを離したところで処理する
	@Override
	public void mouseReleased(MouseEvent e) {
		// 現在情報を取得していなければそもそも問題なし
		if(draged != null) {
			// ドラッグ終了なら、移動リクエストを出してパズルデータに変更するように伝える
			if(draged[DRG_POS] != DRG_POS_CENT && puzzleMode == MODE_EDIT && draged[DRG_EDGE_AFT] != -1) {
				// A header drag is applied only in edit mode, with a real target element.
				// checkAnswerTableReplace returning false means the answer table cannot survive
				// the move.
				if(!puzzleData.checkAnswerTableReplace(draged[DRG_EDGE_BFR], draged[DRG_EDGE_AFT])) {
					// Choosing anything but Yes cancels the drag without changing data; the early
					// return skips the move and the change flag.
					int ret = JOptionPane.showConfirmDialog(
						    frame,
						    "解答表においてデータを保持できないため、表が初期化されます。"
						    + System.getProperty("line.separator") + "続けますか？",
						    "確認",
						    JOptionPane.YES_NO_OPTION,
						    JOptionPane.WARNING_MESSAGE);
					if(ret != JOptionPane.YES_OPTION) {
						draged = null;
						repaint();
						return;
					}
				}
				// The elements are swapped or moved in the data, then the answer table view is
				// refreshed from it.
				puzzleData.replaceElem(draged[DRG_EDGE_BFR], draged[DRG_EDGE_AFT]);
				// データを更新 , リフレッシュする
				answerTableDialog.refreshViewAll();
				setChanged(true);
				// The selection follows the moved element to its new index.
				sel = draged[DRG_EDGE_AFT];
			}
			// A board-cell drag needs no action on release, so it is simply cleared.
			draged = null;
		}
		// 再描画
		repaint();
		// The answer table can show the results of the move or of marks, so it is repainted as
		// well.
		getAnsTablePanel().repaint();
	}
	// パネルに入った時
	@Override
	public void mouseEntered(MouseEvent e) { }
	// パネルから離れた時
	@Override
	public void mouseExited(MouseEvent e) {
		// Leaving the panel cancels any drag, so a later release elsewhere does nothing.
		draged = null;
		repaint();
	}
	// パネル上でボタンを押した時、選択・ドラッグの開始をさせる
	@Override
	public void mousePressed(MouseEvent e) {
		// マウスが入っている所の座標をマウスカーソルの位置から取得
		// 基準より左上にある領域のセルの位置はすべて - の座標が帰るようにする
		int x = (e.getX() > baseX) ? (e.getX() - baseX) / cellSize
				: (e.getX() - cellSize - baseX) / cellSize;
		// Subtracting one cell before dividing makes integer truncation round left of the base
		// downward. Example: base 100, cell 20: x = 130 gives 1, x = 90 gives (90 - 120) / 20 =
		// -1, and x = 100 also gives -1.
		int y = (e.getY() > baseY) ? (e.getY() - baseY) / cellSize
				: (e.getY() - cellSize - baseY) / cellSize;
		// 座標に対応する要素を取得
		int[] sbs = co.getSubstance(x, y);
		// 座標が選択出来るなら選択またはドラッグを可能にする
		if(sbs != null) {
			// A length-2 result is a header entry. In edit mode it becomes the selection and
			// starts a header drag, recording co.dragPos as read after getSubstance for this
			// point.
			if(sbs.length == 2) {
				// 数の組指定セル 選択・ドラッグは編集モードのみ
				if(puzzleMode == MODE_EDIT) {
					sel = sbs[0];
					// A new header drag has no target yet, marked by -1.
					draged = new int[]{co.dragPos, sel, -1};
				}
			// 盤のセルはモードを問わずOXの入力を行う
			} else {
				// getModifiers equalling BUTTON3_MASK matches the right button with no modifier
				// keys held. Shift with any button also gives a cross; otherwise a circle is
				// placed with the auto-X flags.
				if(e.getModifiers() == MouseEvent.BUTTON3_MASK || e.isShiftDown())
					puzzleData.setCross(sbs);
				else
					puzzleData.setCircle(sbs, autoXAddFlag, autoXDelFlag);
				setChanged(true);
				// A cell drag records where it started, so mouseDragged crosses only cells not yet
				// visited.
				draged = new int[]{DRG_POS_CENT, x, y};
			}
		} else { // 盤以外なら選択を解除
			// A press outside both headers and board clears the selection but keeps any hover.
			sel = -1;
		}
		repaint();
	}
	// クリックした時 数の組のセルならダイアログを開く
	@Override
	public void mouseClicked(MouseEvent e) {
		// マウスが入っている所の座標をマウスカーソルの位置から取得
		// 基準より左上にある領域のセルの位置はすべて - の座標が帰るようにする
		int x = (e.getX() > baseX) ? (e.getX() - baseX) / cellSize
				: (e.getX() - cellSize - baseX) / cellSize;
		// Same signed cell conversion as mousePressed.
		int y = (e.getY() > baseY) ? (e.getY() - baseY) / cellSize
				: (e.getY() - cellSize - baseY) / cellSize;
		// 座標に対応する要素を取得
		int[] sbs = co.getSubstance(x, y);
		// The click arrives after press and release, so a header press has already selected the
		// element.
		if(sbs != null) {

			// Only header entries react: right-click or shift in edit mode opens the formula
			// dialog for the element, and a plain click opens the answer dialog when
			// checkElemAnswer allows it.
			if(sbs.length == 2) {
				// 数の組のセルを選択され、操作するとき
				if(e.getModifiers() == MouseEvent.BUTTON3_MASK || e.isShiftDown()) {
					// 編集モード時のみ起動する 論理エレメント立式を行う
					if(puzzleMode == MODE_EDIT) {
						elemEditDialog.setCurrentData(sbs[0]);
						elemEditDialog.setVisible(true);
					}
				} else { // エレメントの答えを付ける場合
					// 答えを付けられるエレメントの場合のみ起動させる
					if(puzzleData.checkElemAnswer(sbs[0])) {
						elemAnsDialog.setCurrentData(sbs);
						elemAnsDialog.setVisible(true);
					}
				}
				requestFocus();

			}
		}
	}

	// マウスドラッグ
	@Override
	public void mouseDragged(MouseEvent e) {
		// マウスが入っている所の座標をマウスカーソルの位置から取得
		int x = (e.getX() > baseX) ? (e.getX() - baseX) / cellSize
				: (e.getX() - cellSize - baseX) / cellSize;
		int y = (e.getY() > baseY) ? (e.getY() - baseY) / cellSize
				: (e.getY() - cellSize - baseY) / cellSize;
		// Drags matter only if a press started one; otherwise this just repaints.
		if(draged != null) {
			int[] sbs = co.getSubstance(x, y);
			if(sbs != null) {
				// Over a header: an edit-mode drag continues only while co.dragPos matches the
				// start. Returning to the start element clears the target.
				if(sbs.length == 2) {
					// 編集モードでのみ、選択・ドラッグを維持
					if(puzzleMode == MODE_EDIT) {
						// ドラッグの始点と終点のエレメントの種類が違うと、ドラッグを解除
						if(co.dragPos != draged[DRG_POS]) {
							draged = null;
						} else {
							// ドラッグ終点を記録させる、移動させる指定をセット
							if(draged[DRG_EDGE_BFR] != sbs[0]) draged[DRG_EDGE_AFT] = sbs[0];
							// ドラッグの始点と終点が同じなら終点なしとする
							else draged[DRG_EDGE_AFT] = -1;
						}
					}
				} else {
					// A header drag that moves onto the board is cancelled. A cell drag crosses
					// cells only with the right button or shift; a plain drag marks nothing beyond
					// the pressed cell.
					if(draged[DRG_POS] != DRG_POS_CENT) {
						draged = null;
					} else {
						// ドラッグで通ったセルに×を入力させる
						if(e.getModifiers() == MouseEvent.BUTTON3_MASK || e.isShiftDown()) {
							// Comparing with the last crossed cell means each cell is set once
							// while the pointer stays inside it, instead of on every motion event.
							if(draged[DRG_CENT_X] != x || draged[DRG_CENT_Y] != y) {
								puzzleData.setCross(sbs);
								setChanged(true);
								draged[DRG_CENT_X] = x;
								draged[DRG_CENT_Y] = y;
							}
						}
					}
				}
			} else {
				// 盤以外へのドラッグは無効
				draged = null;
			}
		}
		// The drag state changes even when no data does, so the board is redrawn each time.
		repaint();
	}
	// マウスを動かした時に起こるイベント
	// mouseOnにカーソル位置の要素をセットする
	@Override
	public void mouseMoved(MouseEvent e) {
		// マウスが入っている所の座標をマウスカーソルの位置から取得
		int x = (e.getX() > baseX) ? (e.getX() - baseX) / cellSize
				: (e.getX() - cellSize - baseX) / cellSize;
		// Same signed cell conversion as the other mouse handlers.
		int y = (e.getY() > baseY) ? (e.getY() - baseY) / cellSize
				: (e.getY() - cellSize - baseY) / cellSize;
		// 座標を更新させる 数の組の線分・セルの領域どちらでもOK
		mouseOn = co.getSubstance(x, y);
		repaint();
	}

	// キーをタイプした時のイベント
	@Override
	public void keyTyped(KeyEvent e) { }
	// キーを離した時のイベント
	@Override
	public void keyReleased(KeyEvent e){}
	// キーを押した時のイベント
	// 主に矢印キーによるセル、数の組選択
	@Override
	public void keyPressed(KeyEvent e) {
		// The arrow keys have a different meaning in each mode: edit mode moves the header
		// selection, answer mode moves the mouseOn cursor.
		switch(e.getKeyCode()) {
		// エンターキーが押された時
		case KeyEvent.VK_ENTER:
			// 編集モードならエレメントを設定するダイアログを表示させる
			if(puzzleMode == MODE_EDIT) {
				// Enter in edit mode opens the formula dialog only when an element is selected.
				if(sel != -1) {
					elemEditDialog.setCurrentData(sel);
					elemEditDialog.setVisible(true);
				}
			} else {
				// セルが指定されていたらOXを入力させる
				if(mouseOn != null && mouseOn.length == 4) {
					// In answer mode Enter marks the hovered board cell, with shift choosing a
					// cross, just as with the mouse.
					if(e.isShiftDown()) {
						puzzleData.setCross(mouseOn);
					} else {
						puzzleData.setCircle(mouseOn, autoXAddFlag, autoXDelFlag);
					}
					setChanged(true);
				}
			}
			break;
		// The arrow keys change only in-memory cursor state; the repaint after the switch shows
		// the result.
		case KeyEvent.VK_LEFT:
			if(puzzleMode == MODE_EDIT) {
				moveSelHor(-1);
			} else {
				moveMouseOn(-1, 0);
			}
			break;
		case KeyEvent.VK_UP:
			if(puzzleMode == MODE_EDIT) {
				moveSelVer(-1);
			} else {
				moveMouseOn(0, -1);
			}
			break;
		case KeyEvent.VK_RIGHT:
			if(puzzleMode == MODE_EDIT) {
				moveSelHor(1);
			} else {
				moveMouseOn(1, 0);
			}
			break;
		case KeyEvent.VK_DOWN:
			if(puzzleMode == MODE_EDIT) {
				moveSelVer(1);
			} else {
				moveMouseOn(0, 1);
			}
			break;
		default: break;
		}
		
		repaint();
	}
	// 編集モードで、盤線を水平方向に選択するためのメソッド
	private void moveSelHor(int d) {
		// 紐づくエレメントがすでにあるなら前後のインデックスに移る
		// すでに最端部なら非選択状態になる
		if(sel != -1 && co.sbsToCrd[sel][0][0] != -1) {
			// Moving by itemNum columns jumps to the next element block. Example: itemNum 5, block
			// starting at column 5, d = 1 gives column 10, whose element is read from
			// crdToSbsEdge.
			int x = co.sbsToCrd[sel][0][0] + (d * puzzleData.itemNum);
			// Stepping past either end of the board deselects rather than wrapping.
			if(x >= 0 && x < co.edgeWidth) {
				sel = co.crdToSbsEdge[0][x][0];
			} else {
				sel = -1;
			}
		// 線を指定していない場合
		} else {
			// 右に移動するときは左端から
			if(d > 0) {
				// With nothing selected, or the selected element having no column block, right
				// starts at element 1 and left at elemNum - 1, the two ends of the column headers.
				sel = 1;
			// 左に移動するときは右端から
			} else {
				// elemNum - 1 is the rightmost column block in the order paintField draws them.
				sel = puzzleData.elemNum - 1;
			}
		}
	}
	// 編集モードで、盤線を垂直方向に選択するためのメソッド
	private void moveSelVer(int d) {
		// 紐づくエレメントがすでにあるなら前後のインデックスに移る
		// すでに最端部なら非選択状態になる
		if(sel != -1 && co.sbsToCrd[sel][0][1] != -1) {
			// Row counterpart of moveSelHor, using crdToSbsEdge[1] for the row headers.
			int y = co.sbsToCrd[sel][0][1] + (d * puzzleData.itemNum);
			if(y >= 0 && y < co.edgeWidth) {
				sel = co.crdToSbsEdge[1][y][0];
			} else {
				sel = -1;
			}
		// 線を指定していない場合
		} else {
			// 下に移動するときは上端から
			if(d > 0) {
				// Down starts at element 0, the top row block.
				sel = 0;
			// 上に移動するとき
			} else {
				// Up starts at element 2, the last row block drawn by the row header loop in
				// paintField.
				sel = 2;
			}
		}
	}
	// 回答モードで、盤上のセル・線を選択するためのメソッド
	private void moveMouseOn(int dx, int dy) {
		// With no cursor, the first key picks a starting point: right or down starts at (0, 0),
		// left at the top-right cell, and up at the bottom-left cell.
		if(mouseOn == null) {
			// The starting points are taken from getSubstance; if it gives null there, the cursor
			// stays null.
			if(dy > 0 || dx > 0) {
				mouseOn = co.getSubstance(0, 0);
			} else if(dx < 0) {
				mouseOn = co.getSubstance(co.edgeWidth - 1, 0);
			} else if(dy < 0) {
				mouseOn = co.getSubstance(0, co.edgeWidth - 1);
			}
		} else if(mouseOn.length == 2) {
			// A header entry may have only a row (x is -1) or only a column (y is -1), and each
			// arrow is handled per case.
			int x = co.sbsToCrd[mouseOn[0]][mouseOn[1]][0];
			int y = co.sbsToCrd[mouseOn[0]][mouseOn[1]][1];
			int[] tmpMouseOn;
			// 横方向の座標を持たない場合
			if(x == -1) {
				// From a row-only header, left and right jump to the first or last cell of that
				// row. Up or down tries column 0 of the next row and falls back to the same row if
				// that is not a board cell.
				if(dx > 0) {
					mouseOn = co.getSubstance(0, y);
				} else if(dx < 0) {
					mouseOn = co.getSubstance(co.edgeWidth - 1, y);
				} else {
					tmpMouseOn = co.getSubstance(0, y+ dy);
					if(tmpMouseOn != null && tmpMouseOn.length != 2) {
						mouseOn = tmpMouseOn;
					} else {
						mouseOn = co.getSubstance(0, y);
					}
				}
			// 縦方向の座標を持たない場合
		    } else if(y == -1) {
				// Column-only headers mirror the row case: up and down jump to the ends of the
				// column, and left or right move along row 0.
				if(dy > 0) {
					mouseOn = co.getSubstance(x, 0);
				} else if(dy < 0) {
					mouseOn = co.getSubstance(x, co.edgeWidth - 1);
				} else {
					tmpMouseOn = co.getSubstance(x + dx, 0);
					if(tmpMouseOn != null && tmpMouseOn.length != 2) {
						mouseOn = tmpMouseOn;
					} else {
						mouseOn = co.getSubstance(x, 0);
					}
				}
		    // 縦横両方の座標を持つ場合
			} else {
				// A header with both coordinates steps from the header onto the board. Down goes
				// to row 0 and right to column 0; up and left go to the last row or column of the
				// previous block.
				if(dy > 0) {
					mouseOn = co.getSubstance(x, 0);
				} else if(dy < 0) {
					// y - (y % itemNum) - 1 is the last row of the preceding block. Example:
					// itemNum 5, y = 7 gives 7 - 2 - 1 = 4.
					mouseOn = co.getSubstance(x,
							y - (y % puzzleData.itemNum) - 1);
				} else if(dx > 0) {
					mouseOn = co.getSubstance(0, y);
				} else {
					mouseOn = co.getSubstance(
							x - (x % puzzleData.itemNum) - 1, y);
				}
			}
		} else {
			// For a board cell the cursor moves one cell. If the target is outside the board or a
			// header, the cursor stays where it is.
			int x = co.sbsToCrd[mouseOn[0]][mouseOn[1]][0];
			int y = co.sbsToCrd[mouseOn[2]][mouseOn[3]][1];
			int[] tmpMouseOn = co.getSubstance(x + dx, y + dy);
			if(tmpMouseOn != null && tmpMouseOn.length != 2) {
				mouseOn = tmpMouseOn;
			}
		}
	}

	// コンポーネントがリサイズされた時のイベント
	// 描画の基準点を求めなおす
	@Override
	public void componentResized(ComponentEvent e) {
		// Resizing changes the leftover space, so the centred origin is recomputed and the board
		// repainted.
		setPaintBasePoint();
	}
	// 未使用のイベント群
	@Override
	public void componentMoved(ComponentEvent e) { }
	@Override
	public void componentShown(ComponentEvent e) { }
	@Override
	public void componentHidden(ComponentEvent e) { }
}

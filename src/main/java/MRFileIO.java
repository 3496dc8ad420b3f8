/*
 * Handles all file and printer exchange for the puzzle editor: puzzle CSV files with their hint
 * text and hint PNG companion files, separate hint export and import, PNG snapshots of the field,
 * printing, and solution data in the working directory. Every user file choice goes through
 * getTargetFile, which stores the approved file in preFile. Callers read preFile right after that
 * call, so it is shared scratch state that each dialog overwrites. saveFile holds the CSV
 * currently open, feeds the window title through the frame, and is set only after a full load or
 * save. Errors are reported through the frame instead of being thrown.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Being a Component lets this object act as the ImageObserver and the MediaTracker target used
 * below, and it listens to print jobs but ignores every event.
 */
public class MRFileIO extends Component implements PrintJobListener{
	//===========
	// 変数宣言
	//===========
	MRFrame frame;
	/**
	 * A single chooser is reused, so its current directory carries over between dialogs; it starts
	 * in the working directory ".".
	 */
	JFileChooser chooser;
	File saveFile, graphicFile, preFile;

	//==========
	// 初期化
	//==========
	public MRFileIO(MRFrame fr){
		frame = fr;
		chooser = new JFileChooser(".");
		preFile = null;	// 直前の操作で使われたファイル名
		graphicFile = null; // グラフィック保存のための直前のファイル名
		saveFile = null;	// 保存用csvファイル
	}

	//=====================
	// 保存ファイル名をクリアする
	//=====================
	public void formatFileName(){
		// With saveFile cleared, the next save goes through saveAs and getFileName returns its
		// fixed placeholder.
		saveFile = null;
		frame.setTitleString();
	}

	//=====================
	// ファイル名を取得
	//=========================
	public String getFileName(){
		if (saveFile != null) return saveFile.getName();
		return "無題";
	}

	//======================
	// 問題ファイルを読み込む
	//=======================
	public void load(MRPanel puzzleField){
		// The chooser starts at the open CSV; cancelling leaves all state untouched.
		if (!getTargetFile("セーブファイル(*.csv)を開く", "開く", saveFile, false)) return;
		String[] fileStr = readTextFile(preFile);
		if (fileStr == null){
			frame.showErrorMessage("CSVファイルの読み込みに失敗しました。");
			return;
		}
		// If the panel rejects the contents, this returns before the hints or saveFile change, so
		// the previous file stays current.
		if (!puzzleField.setLoadString(fileStr)) return;
		// ヒントテキストがあるときにはインポート
		File targetF = MRSaveDialog.convertFileName(preFile, MRSaveDialog.NAME_HINT_TXT);
		// Companion files are derived from the CSV path by MRSaveDialog.convertFileName. A missing
		// or unreadable hint text clears the dialog, so the previous puzzle's hint does not
		// linger.
		if (targetF.exists()){
			fileStr = readTextFile(targetF);
			if (fileStr != null) {
				StringBuilder sb = new StringBuilder();
				// readTextFile strips line endings, so each line is rejoined with the platform
				// separator; this leaves a trailing separator after the last line.
				for (int t = 0; t < fileStr.length; t++) sb.append(fileStr[t]).append(System.getProperty("line.separator"));
				puzzleField.hintTextDialog.setHintText(sb.toString());
			}else{
				puzzleField.hintTextDialog.setHintText("");
			}
		}else{
			puzzleField.hintTextDialog.setHintText("");
		}

		//ヒント画像があるときにはインポート
		targetF = MRSaveDialog.convertFileName(preFile, MRSaveDialog.NAME_HINT_IMG);
		if (targetF.exists()){
			puzzleField.hintImageDialog.setImage(inputImage(targetF));
		}else{
			puzzleField.hintImageDialog.deleteImage();
		}
		// The chosen file is adopted and the puzzle marked unchanged only after every part has
		// loaded.
		saveFile = preFile;
		puzzleField.setChanged(false);
		frame.setTitleString();
	}

	//========================
	// 問題ファイルを保存する
	// ========================
	public void save(MRPanel puzzleField, MRSaveDialog saveDialog){
		// A file already in use is rewritten without asking; otherwise the save dialog chooses the
		// name.
		if (saveFile != null) saveTrifile(saveFile, puzzleField);
		else saveAs(puzzleField, saveDialog);
	}

	//===========================
	// 問題ファイルを別名保存する
	//===========================
	public void saveAs(MRPanel puzzleField, MRSaveDialog saveDialog){
		// The dialog receives the current CSV, which is null for an untitled puzzle; preFile is
		// set to it too, so 保存 writes the file the dialog shows.
		preFile = saveFile;
		saveDialog.setTrifileInfo(saveFile);
		saveDialog.setVisible(true);
	}

	//============================================================
	// 問題形式(csv)問題ファイルの参照のみを行う（保存ダイアログから）
	//============================================================
	public void getTrifileInfo(MRSaveDialog saveDialog){
		// Overwrite confirmation happens here, before anything is written. The chosen path is
		// forced to end in .csv, so "stage1" becomes "stage1.csv".
		if (getTargetFile("セーブファイル(*.csv)を選択", "選択", saveFile, true)){
			preFile = addExtension(preFile, "csv");
			saveDialog.setTrifileInfo(preFile);
		}
	}

	//==================================================================
	// ヒント情報も同時に保存する
	//==================================================================
	public void saveTrifile(MRPanel puzzleField){
		// Writes to preFile, the file the save dialog shows: saveAs or getTrifileInfo has just set
		// it.
		saveTrifile(preFile, puzzleField);
	}


	private void saveTrifile(File file, MRPanel puzzleField){
		// 問題はcsv形式で保存
		if (!writeTextFile(file, puzzleField.getSaveString(true))){
			frame.showErrorMessage("CSVファイルの書き込みに失敗しました。");
			return;
		}
		// ヒントテキストのみ削除される可能性アリ
		String ht = puzzleField.hintTextDialog.getHintText();
		File targetF = MRSaveDialog.convertFileName(file, MRSaveDialog.NAME_HINT_TXT);
		// Empty hint text deletes any old companion file instead of writing an empty one, so a
		// later load clears the hint rather than reviving stale text.
		if (!ht.equals("")){
			boolean result = writeTextFile(targetF, ht);
			if (!result){
				frame.showErrorMessage("ヒントテキストの保存に失敗しました。");
				return;
			}
		}else{
			deleteRemainingFile(targetF, "残っているヒントテキストファイルの削除に失敗しました。");
		}
		// ヒント画像のみ削除される可能性アリ
		Image img = puzzleField.hintImageDialog.getImage();
		targetF = MRSaveDialog.convertFileName(file, MRSaveDialog.NAME_HINT_IMG);
		if (img != null){
			boolean result = outputImage(img, targetF);
			if (!result){
				frame.showErrorMessage("ヒント画像の保存に失敗しました。");
				// A failed hint write returns before saveFile and the changed flag are updated,
				// even though the CSV has already been written.
				return;
			}
		}else{
			deleteRemainingFile(targetF, "残っているヒント画像ファイルの削除に失敗しました。");
		}
		saveFile = file;
		puzzleField.setChanged(false);
		frame.setTitleString();
	}

	/**
	 * A file that does not exist is not an error. A failed delete or a SecurityException is
	 * reported, and the save goes on.
	 */
	private void deleteRemainingFile(File remainingF, String erMsg){
		if (remainingF.exists()){
			try{
				if (!remainingF.delete()) frame.showErrorMessage(erMsg);
			}catch (SecurityException se){
				frame.showErrorMessage(erMsg + System.getProperty("line.separator") + se.getMessage());
			}
		}
	}

	//=====================
	// ヒントテキストを出力する
	//=====================
	public void outputHintText(MRHintTextDialog htDialog){
		String hT = htDialog.getHintText();
		// Empty text is refused before any dialog opens.
		if (hT.equals("")) frame.showErrorMessage("ヒントテキストがありません。");
		else if (!writeTextFile(hT, "ヒントテキスト 出力", null)) frame.showErrorMessage("ヒントテキストの出力に失敗しました。");
	}

	/**
	 * With f null, the chooser opens with no file preselected, and .txt is appended unless the
	 * name already ends with it. Returns true on cancel, so the caller shows no failure message
	 * for a cancel.
	 */
	private boolean writeTextFile(String data, String title, File f){
		if (getTargetFile(title, "出力", f, true)){
			preFile = addExtension(preFile, "txt");
			return writeTextFile(preFile, data);
		}
		return true;
	}

	private boolean writeTextFile(File file, String data){
		try{
			// FileWriter replaces any existing content and uses the platform default charset.
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			pw.close();
			// PrintWriter keeps write errors to itself; checkError reports them.
			if (pw.checkError()){
				frame.showErrorMessage(file.getName() + " の書き出し中にエラーが発生しました。");
				return false;
			}
		}catch (IOException ioe){
			frame.showErrorMessage(file.getName() + " の書き出し中にエラーが発生しました。" + System.getProperty("line.separator") + ioe.getMessage());
			return false;
		}
		return true;
	}

	//=====================
	// ヒントテキストを読み込む
	//=====================
	public boolean inputHintText(MRHintTextDialog htDialog){
		// Returns false both on cancel and on a read error; the dialog text is replaced only on
		// success.
		String[] hT = readTextFile("ヒントテキスト 入力", null);
		if (hT != null){
			StringBuilder sb = new StringBuilder();
			for (int t = 0; t < hT.length; t++) sb.append(hT[t]).append(System.getProperty("line.separator"));
			htDialog.setHintText(sb.toString());
			return true;
		}
		return false;
	}

	private String[] readTextFile(String title, File f){
		if (getTargetFile(title, "入力", f, false)){
			return readTextFile(preFile);
		}
		return null;
	}

	/**
	 * An empty file yields a zero-length array, not null; null means an I/O error that has already
	 * been reported.
	 */
	private String[] readTextFile(File file){
		try (BufferedReader br = new BufferedReader(new FileReader(file))){
			ArrayList<String> stringArray = new ArrayList<String>();
			String line;
			while ((line = br.readLine()) != null) stringArray.add(line);
    		String[] ret = new String[stringArray.size()];
    		for (int i = 0; i < stringArray.size(); i++) ret[i] = stringArray.get(i);
    		return ret;
    	}catch (IOException ioe){
        	 frame.showErrorMessage(file.getName() + " の読み込み中にエラーが発生しました。" + System.getProperty("line.separator") + ioe.getMessage());
        }
        return null;
	}


	//=====================
	// ヒント画像を出力する
	//=====================
	public void outputHintImage(MRHintImageDialog hiDialog){

		Image img = hiDialog.getImage();
		// A missing image is reported without opening a chooser.
		if (img == null) frame.showErrorMessage("ヒント画像がありません。");
		else if (!outputImage(img, "ヒント画像をPNG画像(*.png)で出力", null)) frame.showErrorMessage("ヒント画像の出力に失敗しました。");
	}

	/**
	 * As with the text variant, .png is added unless already present, and a cancel counts as
	 * success.
	 */
	private boolean outputImage(Image img, String title, File f){
		if (getTargetFile(title, "出力", f, true)){
			preFile = addExtension(preFile, "png");
			return outputImage(img, preFile);
		}
		return true;
	}

	private boolean outputImage(Image img, File f){
		// TYPE_INT_RGB has no alpha, so the white fill first makes transparent areas white in the
		// PNG.
		BufferedImage bi = new BufferedImage(img.getWidth(this), img.getHeight(this), BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
		g.drawImage(img, 0, 0, this);
		try{
			ImageIO.write(bi, "png", f);
		}catch (IOException ioe){
			frame.showErrorMessage(f.getName() + " の書き出し中にエラーが発生しました。" + System.getProperty("line.separator") + ioe.getMessage());
			return false;
		}
		return true;
	}

	//=====================
	// ヒント画像を読み込む
	//=====================
	public boolean inputHintImage(MRHintImageDialog hiDialog){
		Image img = inputImage("ヒント画像 入力", null);
		if (img != null){
			hiDialog.setImage(img);
			return true;
		}
		return false;
	}

	private Image inputImage(String title, File f){
		if (getTargetFile(title, "入力", f, false)){
			return inputImage(preFile);
		}
		return null;
	}

	private Image inputImage(File f){
		// Toolkit.getImage loads the image lazily; waiting on the MediaTracker blocks until
		// loading ends, so callers can read the image's size. An interrupt or a file that does not
		// load as an image is reported and returns null.
		Image retImage = Toolkit.getDefaultToolkit().getImage(f.getPath());
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(retImage, 0);
		try{
			mt.waitForAll();
		}catch (InterruptedException ie){
			frame.showErrorMessage(f.getName() + " の読み込み中にエラーが発生しました。" + System.getProperty("line.separator") + ie.getMessage());
			return null;
		}
		if (mt.isErrorAny()){
			frame.showErrorMessage(f.getName() + " の読み込み中にエラーが発生しました。");
			return null;
		}
		return retImage;
	}

	//================================
	// 画像をPNG画像に保存する
	//================================
	public void outputGraphic(ImageOutputable field){
		// The field's preferred size sets the picture size, and a white background is painted
		// under the field.
		Dimension dim = field.getPreferredSize();
		BufferedImage fieldImg = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = fieldImg.getGraphics();
		g.setColor(Color.WHITE); // 白で塗り潰す
		g.fillRect(0, 0, fieldImg.getWidth(), fieldImg.getHeight());
		field.paintGraphic(fieldImg.getGraphics()); // フィールドの描画

		// graphicFile is kept apart from saveFile so the PNG chooser reopens at the last snapshot
		// path; it changes only after a successful write.
		if (getTargetFile("PNG画像(*.png)に保存", "保存", graphicFile, true)){ // ファイルを取得
			preFile = addExtension(preFile, "png");
			try{
				ImageIO.write(fieldImg, "png", preFile);
			}catch (IOException ioe){
				frame.showErrorMessage("画像保存に失敗しました。" + System.getProperty("line.separator") + ioe.getMessage());
				return;
			}
			graphicFile = preFile;
		}
	}

	//=======
	// 印刷
	//=======
	public void printField(Printable field){
		// The field is wrapped as a service-formatted Printable, so the print service calls it to
		// render the pages.
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		DocAttributeSet das = new HashDocAttributeSet();
		// Printable を wrap（包む）する
		Doc doc = new SimpleDoc(field, flavor, das);
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(flavor, pras);
		// The dialog lists only services that accept this flavor and preselects the default
		// printer. It returns null on cancel, and then nothing prints.
		PrintService service =
			ServiceUI.printDialog(null, 200, 200, printServices, defaultService, flavor, pras);
		if (service != null) {
			DocPrintJob job = service.createPrintJob();
			job.addPrintJobListener(this);
			try {
				job.print(doc, pras);
			} catch (PrintException pe) {
				frame.showErrorMessage("印刷に失敗しました。" + System.getProperty("line.separator") + pe.getMessage());
			}
		}
	}

	//===========================
	// 選択ダイアログ
	//===========================
	private boolean getTargetFile(String title, String button, File file, boolean overwrite){
		// A null file clears the preselection; the title is reset on each call because the chooser
		// is shared.
		chooser.setSelectedFile(file);
		chooser.setDialogTitle(title);
		File tmpFile;
        // Loops until a file is approved or the user quits. preFile is set only on approval, so
        // after a false return it still holds the earlier choice.
        while (true){
        	if(chooser.showDialog(frame, button)!=JFileChooser.APPROVE_OPTION) return false;
			tmpFile = chooser.getSelectedFile();
			// 同名ファイルあり&overwriteがtrueの時、上書き保存するかどうか確認
			if (overwrite && tmpFile.exists()){
				// Yes accepts the existing file and No reopens the chooser. Closing the prompt
				// quits like Cancel.
				switch (JOptionPane.showConfirmDialog(frame, tmpFile.getName() + " は既に存在します。"
					+ System.getProperty("line.separator") + "上書きしますか？", "確認", JOptionPane.YES_NO_CANCEL_OPTION)){
					case JOptionPane.YES_OPTION: // 上書きする
							break;
					case JOptionPane.NO_OPTION: // やり直し
							continue;
					case JOptionPane.CANCEL_OPTION: // 取り止め
					case JOptionPane.CLOSED_OPTION:
							return false;
				}
			}
			break;
        }
        preFile = tmpFile; // 最終アクセスファイルに保存
        return true;
	}

	/**
	 * Compares the text after the last period with each allowed extension, case-sensitively, and
	 * appends the first extension if none matches. With "png": "a.png" stays the same, "a.PNG"
	 * becomes "a.PNG.png", "a.txt" becomes "a.txt.png", and "a" becomes "a.png".
	 */
	public static File addExtension(File file, String... extension){
		int period = file.getPath().lastIndexOf(".");
		if (period != -1){
			for (int e = 0; e < extension.length; e++){
				if (file.getPath().substring(period).equals("." + extension[e])) return file;
			}
			return new File(file.getPath() + "." + extension[0]);
		}
		return new File(file.getPath() + "." + extension[0]);
	}

    public String[] readSolutionDataForPlayer(String solName){
    	// The solution file sits in the working directory under solName; returns null if it is
    	// absent or unreadable.
    	File mrkFile = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + solName);
    	if (mrkFile.exists()) return readTextFile(mrkFile);
    	return null;
    }

    public void writeSolutionDataForPlayer(String solStr, String solName){
		// Overwrites without asking. A failure is reported twice: once by writeTextFile with the
		// I/O detail, then again here.
		boolean result = writeTextFile(new File(System.getProperty("user.dir") + System.getProperty("file.separator") + solName), solStr);
		if (!result) frame.showErrorMessage("解答データの保存に失敗しました");
    }

	// 印刷ジョブのイベントでは何もしない
	@Override
	public void printDataTransferCompleted(PrintJobEvent pje) {
	}

	@Override
	public void printJobCanceled(PrintJobEvent pje) {
	}

	@Override
	public void printJobCompleted(PrintJobEvent pje) {
	}

	@Override
	public void printJobFailed(PrintJobEvent pje) {
	}

	@Override
	public void printJobNoMoreEvents(PrintJobEvent pje) {
	}

	@Override
	public void printJobRequiresAttention(PrintJobEvent pje) {
	}


}

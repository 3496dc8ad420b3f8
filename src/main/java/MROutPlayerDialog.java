/*
 * Exports the current puzzle as a standalone player jar, and reads the data back when running
 * inside such a jar. Choosing a target and pressing output runs checkDataConform, hides the dialog
 * and calls outputPlayer. outputPlayer writes a manifest naming MRPanel as main class, copies the
 * listed class files out of MRPlayer.jar in the working directory, and adds the info text, matrix
 * CSV, hint text and an optional hint PNG as jar entries. The reading side loads the same entry
 * names as resources. getInfoFromPlayer parses the info entry into the info fields, and
 * existHintImageInPlayer and getSolutionName need infoFile from it, so it must run before them.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * 出力モード

 */
public class MROutPlayerDialog extends JDialog
   implements ActionListener {

                  // プレイヤー内のファイル名
   static final String NO_STR = "no";
   /**
    * Entry names at the root of the output jar; the writer stores entries under these names and
    * the reader loads the same names as resources, so both sides must agree.
    */
   static final String CREDIT_FILE = "info.txt";
   static final String MATRIX_FILE = "matrix.csv";
   static final String HINT_TXT_FILE = "hint_txt.txt";
   static final String HINT_IMG_FILE = "hint_img.png";

                  // コピーするクラス
   static final String[] CLASS_COPY = {"MRFrame.class",
                     "MRPanel.class", "MRData.class",
                     "MRElement.class", "MRNewDialog.class",
                     "MRSaveDialog.class", "MRSizeDialog.class",
                     "MRFileIO.class", "MRCoordinate.class",
                     "MRError.class", "MRAnalyze.class",                   
                     "MRElemAnswerDialog.class", "MRElemEditDialog.class",
                     "MRAnswerTableDialog.class", "MRAnswerTablePanel.class",
                     "ImageOutputable.class", "MRHintTextDialog.class",
                     "MRHintImageDialog.class", "MRHintImagePanel.class",
                     "MROutPlayerDialog.class", "MRInfoDialog.class",
                     "MRInfoPanel.class"};

   /**
    * Owning window, used for messages and to reach the puzzle data, hint dialogs and save string.
    */
   MRFrame frame;
   JFileChooser chooser;

   JTextField fieldPath = new JTextField(15);

   JButton buttonPath = new JButton("実行ファイル");

   JTextField fieldTitle = new JTextField(18);

   MRInfoPanel infoPanel = new MRInfoPanel(true);

   JRadioButton radioProceedOn = new JRadioButton("on");
   JRadioButton radioProceedOff = new JRadioButton("off", true);
   JRadioButton radioCheckOn = new JRadioButton("on", true);
   JRadioButton radioCheckOff = new JRadioButton("off");

   JButton buttonOk = new JButton("出力");
   JButton buttonCancel = new JButton("取消");

   /**
    * Output jar chosen by the user after MRFileIO.addExtension has been applied; it stays null
    * until a choice is made, and checkDataConform rejects null.
    */
   File targetFile;

   /**
    * Set only by getInfoFromPlayer from the info entry of the running player; any value other than
    * exactly no counts as true.
    */
   boolean infoOptProceed, infoOptCheck;
   /**
    * infoFile is the base name of the exported jar and is used to find that jar and to name the
    * solution file; infoTitle falls back to it when no title was stored.
    */
   String infoFile, infoTitle;

   public MROutPlayerDialog(MRFrame frm){
      super(frm, "実行ファイルに出力",true);
      frame = frm;

      chooser = new JFileChooser(".");

                  // 保存場所指定用
      fieldPath.setEditable(false);

      JPanel panelExe = new JPanel();
      panelExe.add(fieldPath);
      panelExe.add(buttonPath);


                  // オプション設定用ボタン群
      ButtonGroup radioGroupHint = new ButtonGroup();
      radioGroupHint.add(radioProceedOn);
      radioGroupHint.add(radioProceedOff);
      ButtonGroup radioGroupAnswer = new ButtonGroup();
      radioGroupAnswer.add(radioCheckOn);
      radioGroupAnswer.add(radioCheckOff);

                  // オプション設定パネル
                  // （上：ヒント、下：解答判定）
      JPanel hintPanel = new JPanel();
      hintPanel.add(new Label("解答を進める："));
      hintPanel.add(radioProceedOn);
      hintPanel.add(radioProceedOff);

      JPanel answerPanel = new JPanel();
      answerPanel.add(new Label("解答判定："));
      answerPanel.add(radioCheckOn);
      answerPanel.add(radioCheckOff);

      JPanel optionPanel = new JPanel();
      optionPanel.setLayout(new GridLayout(2, 1));
      optionPanel.setBorder(BorderFactory.createTitledBorder(
                              BorderFactory.createEtchedBorder(),
                              "オプション"));
      optionPanel.add(hintPanel);
      optionPanel.add(answerPanel);

                  // 保存場所＋オプションパネル
      JPanel functionPanel = new JPanel();
      functionPanel.setLayout(new BorderLayout());
      functionPanel.add(panelExe, BorderLayout.NORTH);
      functionPanel.add(optionPanel, BorderLayout.CENTER);

                  // タイトル設定用
      JPanel panelTitle = new JPanel();
      panelTitle.add(new JLabel("タイトル："));
      panelTitle.add(fieldTitle);

                  // 情報＋タイトル設定パネル
      JPanel panelInfo = new JPanel();
      panelInfo.setBorder(BorderFactory.createTitledBorder(
                              BorderFactory.createEtchedBorder(),
                              "説明"));
      panelInfo.setLayout(new BorderLayout());
      panelInfo.add(panelTitle, BorderLayout.NORTH);
      panelInfo.add(infoPanel, BorderLayout.CENTER);

                  // oK，キャンセルボタン
      JPanel panelButton = new JPanel();
      panelButton.add(buttonOk);
      panelButton.add(buttonCancel);

                  // 入力要素を貼り付け
      Container cp = getContentPane();
      cp.add(functionPanel, BorderLayout.NORTH);
      cp.add(panelInfo, BorderLayout.CENTER);
      cp.add(panelButton, BorderLayout.SOUTH);

      pack();
      setLocationRelativeTo(null);

                  // 各ボタンにリスナーを登録
      buttonPath.addActionListener(this);
      buttonOk.addActionListener(this);
      buttonCancel.addActionListener(this);

      // No target yet, so pressing output before choosing a path shows an error instead of
      // writing.
      targetFile = null;

   }

   public void actionPerformed(ActionEvent e){
      Object object = e.getSource();

      if(object == buttonPath){
         getTargetJar();
      }
      else if(object == buttonOk){
         // A failed check keeps the dialog open for correction; the dialog is hidden only once
         // every check passes, before writing starts.
         if(checkDataConform()){
            setVisible(false);
            outputPlayer();
         }
      }

      else if(object == buttonCancel){
         setVisible(false);
      }
   }

   private void getTargetJar(){
      // Preselects the previous choice, or nothing while targetFile is still null.
      chooser.setSelectedFile(targetFile);
      chooser.setDialogTitle("実行ファイル(*.jar)出力先選択");

      int ret = chooser.showDialog(this, "選択");
      if(ret == JFileChooser.APPROVE_OPTION){
         targetFile = chooser.getSelectedFile();
         // getInfoString later cuts this name at its last period to get the base name.
         targetFile = MRFileIO.addExtension(targetFile, "jar");
         fieldPath.setText(targetFile.getPath());
      }

   }

                  // infoファイルに保存する文字列データの作成
   private String getInfoString(){
      // Builds the info entry as one value per line, in the order getInfoFromPlayer reads it:
      // proceed flag, check flag, base name, title, author, comment. For example, target
      // puzzle.jar with proceed off, check on and an empty title gives no, yes, puzzle, no, then
      // author and comment. A multi-line comment spills over several lines, which the reader joins
      // back together from line six on.
      StringBuffer out = new StringBuffer();

                  // 解答を進める可否
      if(radioProceedOn.isSelected()){
         addStr(out, "yes");
      }
      else{
         addStr(out, NO_STR);
      }

                  // 解答判定の可否
      if(radioCheckOn.isSelected()){
         addStr(out, "yes");
      }
      else{
         addStr(out, NO_STR);
      }

                  // ファイル名（拡張子は除く）
      String tmpStr = targetFile.getName();
      // Keeps everything before the last period, so puzzle.v2.jar gives puzzle.v2. It is appended
      // without addStr, so it is never replaced by no.
      out.append(tmpStr.substring(0, tmpStr.lastIndexOf(".")))
         .append(System.getProperty("line.separator"));

                  // タイトル
      addStr(out, fieldTitle.getText());

                  // 作者，コメント
      addStr(out, infoPanel.getAuther());
      addStr(out, infoPanel.getComment());

      return out.toString();
   }

   /**
    * Appends one value and the platform line separator, writing NO_STR for an empty string, so
    * every field takes a line and the reader never meets a blank value.
    */
   private static void addStr(StringBuffer strBuf, String adStr){

      String br = System.getProperty("line.separator");
      if(adStr.length() == 0){
         strBuf.append(NO_STR).append(br);
      }
      else{
         strBuf.append(adStr).append(br);
      }

   }

                  // 出力前のデータ確認
   private boolean checkDataConform(){
      // Checks run in order and stop at the first failure, each with its own message: a target is
      // chosen, the hint text is not empty, and, only when answer checking is on, the answer table
      // is complete.
      if(targetFile == null){
         frame.showErrorMessage("出力先を指定してください。");
         return false;
      }

      // An empty hint text blocks output whatever the options, since the hint text entry is always
      // written.
      if(frame.puzzleField.hintTextDialog.getHintText().equals("")){
         frame.showErrorMessage("ヒントテキストが未入力です。");
         return false;
      }

                  // 解答判定可のとき，完成状態が成り立っているか
      if(radioCheckOn.isSelected()
            && !frame.puzzleField.puzzleData.checkAnswerTableCompleted()){

         frame.showErrorMessage("解答判定を有効にするには、解答表を完成させる必要があります。"
                     + System.getProperty("line.separator")
                     + "エラー・矛盾の判定が残っていてもいけません。");
         return false;
      }

      return true;
   }

   private void outputPlayer(){

      // Any IOException while creating, copying or writing ends the output and is shown as an
      // error message instead of the success message.
      try{
                  // 実行ファイルの雛形作成
         Manifest manifest = new Manifest();
         Attributes attributes = manifest.getMainAttributes();
         // Sets the manifest version and names MRPanel as the class that java -jar starts.
         attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
         attributes.put(Attributes.Name.MAIN_CLASS, "MRPanel");

         JarOutputStream jos = new JarOutputStream(
                                 new BufferedOutputStream(
                                          new FileOutputStream(targetFile)),
                                 manifest);

                  // プレイヤークラスのコピー
         copyPlayer(jos, CLASS_COPY);

                  // 編集エリア以外のファイルデータの追加
         makeTextFile(getInfoString(), jos, CREDIT_FILE);
         // getSaveString(false) supplies the matrix entry; the hint text is written as is, and
         // checkDataConform has made sure it is not empty.
         makeTextFile(frame.puzzleField.getSaveString(false), jos, MATRIX_FILE);
         makeTextFile(frame.puzzleField.hintTextDialog.getHintText(),
                                               jos, HINT_TXT_FILE);

                  // 画像ヒントを持っていれば出力
         Image hintI = frame.puzzleField.hintImageDialog.getImage();
         // The image entry is optional; existHintImageInPlayer later looks for it by name.
         if(hintI != null){
            copyImage(hintI, jos, HINT_IMG_FILE);
         }

         // Closing writes the jar's central directory and flushes the buffered file stream, and
         // success is reported only after that.
         jos.close();

         frame.showInfoMessage("出力しました", "完了");
      }
      catch(IOException ioe){
         frame.showErrorMessage("出力中にエラー"
                     + System.getProperty("line.separator")
                     + ioe.toString());
      }

   }

   private static void copyPlayer(JarOutputStream jos,
                                    String[] targetClass)
                                    throws IOException{
      // The source is MRPlayer.jar in the current working directory, so output needs the program
      // to be started from the folder holding that jar; if the jar cannot be opened, the
      // IOException reaches outputPlayer.
      JarFile jarSelf = new JarFile(
                              System.getProperty("user.dir")
                              + System.getProperty("file.separator")
                              + "MRPlayer.jar");
      JarEntry playerEntryFrom;
      JarEntry playerEntryTo;
      BufferedInputStream bis;
      int b;

      for(int c = 0; c < targetClass.length; c++){
         // The class is looked up by name only. The output gets a new entry of the same name, so
         // its size and compression are set by the output stream.
         playerEntryFrom = new JarEntry(targetClass[c]);
         bis = new BufferedInputStream(
                         jarSelf.getInputStream(playerEntryFrom));

         playerEntryTo = new JarEntry(targetClass[c]);
          jos.putNextEntry(playerEntryTo);

         // Copies byte by byte; the buffered streams on both sides keep this from costing one
         // system call per byte.
         while((b = bis.read()) != -1){
            jos.write(b);
         }

         jos.closeEntry();
         bis.close();
      }
      jarSelf.close();
   }

   private static void makeTextFile(String info,
                              JarOutputStream jos, String targetName)
                              throws IOException{

      // getBytes uses the platform default charset and the reader decodes with InputStreamReader's
      // default, so the text comes back unchanged when both run with the same default encoding.
      JarEntry settingEntry = new JarEntry(targetName);
      jos.putNextEntry(settingEntry);
      jos.write(info.getBytes());
      jos.closeEntry();
   }

   private void copyImage(Image img,
                           JarOutputStream jos, String targetName)
                           throws IOException{

      BufferedImage bufImage;
      String imageType;
      // The image format is taken from the extension of targetName, which is png for
      // HINT_IMG_FILE; jpg is used only when the name has no period or ends with one.
      int period = targetName.lastIndexOf(".");

                     // 適切なフォーマットがない場合は，JPGの拡張子で
      if(period == -1 || period >= targetName.length()-1){
         imageType = "jpg";
      }
      else{
         imageType = targetName.substring(period+1);
      }

                     // GIFの場合は，透過付きの画像で作成
      if(imageType.equals("gif")){
         bufImage = new BufferedImage(img.getWidth(this), img.getHeight(this),
                                      BufferedImage.TYPE_INT_ARGB);
      }
      else{
         bufImage = new BufferedImage(img.getWidth(this), img.getHeight(this),
                                      BufferedImage.TYPE_INT_RGB);
      }
      
      Graphics g = bufImage.getGraphics();
      // Using this as observer, drawImage copies whatever part of the image is loaded at this
      // moment into the buffer.
      g.drawImage(img, 0, 0, this);

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Encodes into memory first; if ImageIO has no writer for imageType, write returns false and
      // the entry below gets no bytes.
      ImageIO.write(bufImage, imageType, baos);
      baos.flush();

      byte[] imageInByte = baos.toByteArray();
      baos.close();

      InputStream is = new ByteArrayInputStream(imageInByte);
      BufferedInputStream bis = new
         BufferedInputStream(is);

      // The encoded bytes are then streamed into their own jar entry one byte at a time.
      JarEntry outEntry = new JarEntry(targetName);
      jos.putNextEntry(outEntry);

      int b;
      while((b = bis.read()) != -1){
         jos.write(b);
      }
      jos.closeEntry();
      bis.close();
   }



//=================
// 実行ファイル性質確認
//=================

                     // 現在のプレイヤーの性質(.jar)データ取得
   public boolean getInfoFromPlayer(MRInfoDialog infoDlg){

      // null means no info entry was found as a resource of this class.
      String[] infoStr = readTextFromPlayer(CREDIT_FILE);
      if(infoStr == null){
         frame.showErrorMessage("Playerの情報ファイルが存在しません");
         return false;
      }

      // At least six lines are needed: two flags, base name, title, author and the first comment
      // line.
      if(infoStr.length < 6){
         frame.showErrorMessage("Playerの情報ファイルが間違っています");
         return false;
      }

                     // 保存したjarから「解答を進める」設定取得
      if(infoStr[0].equals(NO_STR)){
         infoOptProceed = false;
      }
      else{
         infoOptProceed = true;
      }

                     // 保存したjarから「解答判定」設定取得
      if(infoStr[1].equals(NO_STR)){
         infoOptCheck = false;
      }
      else{
         infoOptCheck = true;
      }

                     // 保存したjarからファイル名を取得
      infoFile = infoStr[2];


                     // 保存したjarからタイトル・著者名・メモを取得
      if(infoStr[3].equals(NO_STR)){
         // A title stored as no falls back to the base name.
         infoTitle = infoStr[2];
      }
      else{
         infoTitle = infoStr[3];
      }
      StringBuilder com = new StringBuilder();
      com.append(infoStr[5]);

      for(int c = 6; c < infoStr.length; c++){
         com.append(System.getProperty("line.separator"))
             .append(infoStr[c]);
      }

      // The author is passed on as stored, which is no when it was left empty at export.
      infoDlg.setInfoData(infoStr[4], com.toString());

      return true;
   }


                     // プレイヤーすべての行列データ取得
   public String[] getMatrixDataFromPlayer(){

      // Returns the stored matrix lines, or null when the entry is missing or cannot be read.
      return readTextFromPlayer(MATRIX_FILE);
   }

                     // プレイヤーからヒントテキストを取得
   public String getHintTextFromPlayer(){
      String[] hStr = readTextFromPlayer(HINT_TXT_FILE);

      if(hStr != null){
         StringBuilder sb = new StringBuilder();
         // Every line, the last one included, gets a trailing separator, so the result always ends
         // with a line break.
         for(int s = 0; s < hStr.length; s++){
            sb.append(hStr[s])
                .append(System.getProperty("line.separator"));
         }
         return sb.toString();
      }

      // Missing hint text is reported and an empty string is returned, so this method never
      // returns null.
      frame.showErrorMessage("ヒントテキストが見つかりませんでした。");
      return "";

   }

                  // プレイヤーからヒント画像を取得
   public Image getHintImageFromPlayer(){
      // Checks that the entry exists first, because getResource returns null for a missing
      // resource.
      if(existHintImageInPlayer()){
         return new ImageIcon(getClass().getResource(HINT_IMG_FILE)).getImage();
      }
      return null;
   }

                     // プレイヤーがヒント画像をもっているかを確認
   private boolean existHintImageInPlayer(){
      try{
         // Opens the jar named after infoFile in the working directory, so getInfoFromPlayer must
         // have run and the player must be started from its own folder.
         JarFile jarFile = new JarFile(
                              System.getProperty("user.dir")
                              + System.getProperty("file.separator")
                              + infoFile + ".jar");
         Enumeration<JarEntry> e = jarFile.entries();
         JarEntry entry;
         // Scans the entry names; the jar is closed both on a match and after a full scan without
         // one.
         while(e.hasMoreElements()){
            entry = e.nextElement();
            if(entry.getName().equals(HINT_IMG_FILE)){
               jarFile.close();
               return true;
            }
         }
         jarFile.close();
      }
      catch(IOException ioe){
         // Errors, including a missing jar, are shown and then treated as no image.
         frame.showErrorMessage("ヒント画像の確認でエラー"
                     + System.getProperty("line.separator")
                     + ioe.toString());
      }

      return false;
   }

                     // プレイヤーの解答ファイル名を取得
   public String getSolutionName(){
      // A bare file name with no folder: infoFile puzzle gives puzzle_sol.csv.
      return infoFile + MRSaveDialog.NAME_SOLUTION;
   }

                     // プレイヤーファイル内にあるテキストファイル読み込み
   private String[] readTextFromPlayer(String target){
      try{
         // For a class in the default package, the name resolves against the root of the jar or
         // classpath folder holding this class.
         InputStream is = this.getClass().getResourceAsStream(target);
                     // ファイルが存在しない場合
         if(is == null){
            return null;
         }
         BufferedReader br = new BufferedReader(
                                       new InputStreamReader(is));

         ArrayList<String> array = new ArrayList<String>();
         String str;

          // readLine drops the line endings, so each element is one stored line; an empty entry
          // gives an empty array, not null.
          while((str = br.readLine()) != null){
            array.add(str);
         }
         br.close();

                     // String配列に置き換え
         String[] ret = new String[array.size()];
         for(int i = 0; i < ret.length; i++){
             ret[i] = array.get(i);
         }
         return ret;
      }
      catch(IOException ioe){
         // A read error is shown and turned into null, the same result the caller gets for a
         // missing entry.
         frame.showErrorMessage("Player内テキストファイルの読み込みでエラー"
                     + System.getProperty("line.separator")
                     + ioe.toString());
         return null;
      }
   }

}

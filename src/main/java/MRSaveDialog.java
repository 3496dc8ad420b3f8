/*
 * Shows the three files a save produces, a table file plus hint text and hint image files named
 * after it, and leaves choosing and writing them to MRFileIO. The select button calls
 * MRFileIO.getTrifileInfo, and the save button hides the dialog and calls saveTrifile with the
 * frame's puzzle field. setTrifileInfo fills the name fields from a chosen file, or clears them
 * and disables saving when given null.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ファイル保存ダイアログ

 */
public class MRSaveDialog extends JDialog
                        implements ActionListener{

   /**
    * Suffixes that replace the extension of the chosen table file through convertFileName, so
    * puzzle.csv gives puzzle_txt.txt, puzzle_img.png and puzzle_sol.csv.
    */
   static final String NAME_HINT_TXT = "_txt.txt";
   static final String NAME_HINT_IMG = "_img.png";
   static final String NAME_SOLUTION = "_sol.csv";

   MRFrame frame;
   MRFileIO fileIO;
   File filePoint;

   JTextField fieldTable = new JTextField(18);
   JTextField fieldHintTxt = new JTextField(18);
   JTextField fieldHintImg = new JTextField(18);


   JButton buttonFile = new JButton("選択");
   JButton buttonOk = new JButton("保存");
   JButton buttonCancel = new JButton("取消");

   public MRSaveDialog(MRFrame frm, MRFileIO fIO){
      super(frm, "名前を付けて保存", true);
      frame = frm;
      fileIO = fIO;

                  // ファイル名表示用
      fieldTable.setEditable(false);
      fieldHintTxt.setEditable(false);
      fieldHintImg.setEditable(false);

                  // OX表・解答表部品
      JPanel panelSaveTable = new JPanel();
      panelSaveTable.add(new JLabel("OX表(Matrix)・解答表："));
      panelSaveTable.add(fieldTable);
      panelSaveTable.add(buttonFile);

                  // ヒントテキスト部品
      JPanel panelSaveHintTxt = new JPanel();
      panelSaveHintTxt.add(new JLabel("ヒントテキスト："));
      panelSaveHintTxt.add(fieldHintTxt);

                  // ヒント画像部品
      JPanel panelSaveHintImg = new JPanel();
      panelSaveHintImg.add(new JLabel("ヒント画像："));
      panelSaveHintImg.add(fieldHintImg);

                  // ファイル名表示部品
      JPanel panelSave = new JPanel();
      panelSave.setLayout(new GridLayout(3, 1));
      panelSave.add(panelSaveTable);
      panelSave.add(panelSaveHintTxt);
      panelSave.add(panelSaveHintImg);

                  // 保存，取消ボタン
      JPanel panelBtn = new JPanel();
      panelBtn.add(buttonOk);
      panelBtn.add(buttonCancel);

                  // 入力要素を貼り付け
      Container cp = getContentPane();
      cp.add(panelSave, BorderLayout.CENTER);
      cp.add(panelBtn, BorderLayout.SOUTH);

      buttonFile.addActionListener(this);
      buttonOk.addActionListener(this);
      buttonCancel.addActionListener(this);

      pack();
      setLocationRelativeTo(null);

   }

   public void actionPerformed(ActionEvent e){
      Object object = e.getSource();

      if(object == buttonFile){
         fileIO.getTrifileInfo(this);
      }

      else if(object == buttonOk){
         // The dialog is hidden before saveTrifile runs, so this modal dialog no longer blocks the
         // frame while saving.
         setVisible(false);
         fileIO.saveTrifile(frame.puzzleField);
      }

      else if(object == buttonCancel){
         setVisible(false);
      }
   }

//=================
// メソッド
//=================

                  // すべてのファイルの名前表示
   public void setTrifileInfo(File svF){
      // null clears every name and disables saving, so the save button works only once a table
      // file has been set.
      if(svF == null){
         fieldTable.setText("");
         fieldHintTxt.setText("");
         fieldHintImg.setText("");
         buttonOk.setEnabled(false);
      }
      else{
         fieldTable.setText(svF.getPath());
         // The table field shows the full path, while the hint fields show only the derived file
         // names, which lie in the same folder.
         fieldHintTxt.setText(convertFileName(svF, NAME_HINT_TXT).getName());
         fieldHintImg.setText(convertFileName(svF, NAME_HINT_IMG).getName());

         buttonOk.setEnabled(true);
      }

   }

                  // 選択した座標データ名を基に，ファイル名を変更
   public static File convertFileName(File file, String adName){
      // Only a period in the file name counts, so "a.b/data" gives "a.b/data" + suffix.
      int period = file.getPath().lastIndexOf(".");
      // A path with no separator gives -1 here, so any period counts: data.csv with _sol.csv gives
      // data_sol.csv.
      if(period > file.getPath().lastIndexOf(File.separator)){
         return new File(file.getPath().substring(0, period)
                        + adName);
      }
      // With no period in the file name, the suffix is simply added at the end.
      return new File(file.getPath() + adName);
   }

}

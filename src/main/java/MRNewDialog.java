import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 新規・変更ダイアログ（要素数，項目数，種別）

 */
public class MRNewDialog extends JDialog
   implements ActionListener{

   MRFrame frame;
   MRData data;

                  // 0:新規 1:変更
   int role;

   /**
    * At least 3 elements, because the panel's key selection jumps to element 2.
    */
   SpinnerNumberModel spinnerElem
                  = new SpinnerNumberModel(MRData.DEF_ELEM, 3, 10, 1);
   SpinnerNumberModel spinnerItem
                  = new SpinnerNumberModel(MRData.DEF_ITEM, 2, 20, 1);

   JCheckBox checkType = new JCheckBox("種別を使う");
   JTextField fieldTypeExp = new JTextField(18);
   JTextField fieldTypeWords = new JTextField(18);

   JButton buttonOk = new JButton("了解");
   JButton buttonCancel = new JButton("取消");

   public MRNewDialog(MRFrame frm){
      super(frm, "新規", true);
      frame = frm;
      role = 0;

                  // 要素数，項目数
      JPanel panelNum = new JPanel();
      panelNum.add(new JLabel("要素数："));
      panelNum.add(new JSpinner(spinnerElem));
      panelNum.add(new JLabel("項目数："));
      panelNum.add(new JSpinner(spinnerItem));

                  // 種別（種別名はカンマ区切り）
      JPanel panelTypeExp = new JPanel();
      panelTypeExp.add(new JLabel("種別の式："));
      panelTypeExp.add(fieldTypeExp);

      JPanel panelTypeWords = new JPanel();
      panelTypeWords.add(new JLabel("種別名(,区切り)："));
      panelTypeWords.add(fieldTypeWords);

      JPanel panelSetting = new JPanel();
      panelSetting.setLayout(new GridLayout(4, 1));
      panelSetting.add(panelNum);
      panelSetting.add(checkType);
      panelSetting.add(panelTypeExp);
      panelSetting.add(panelTypeWords);

                  // 了解，取消ボタン
      JPanel panelBtn = new JPanel();
      panelBtn.add(buttonOk);
      panelBtn.add(buttonCancel);

                  // 入力要素を貼り付け
      Container cp = getContentPane();
      cp.add(panelSetting, BorderLayout.CENTER);
      cp.add(panelBtn, BorderLayout.SOUTH);

      enableType(false);

      checkType.addActionListener(this);
      buttonOk.addActionListener(this);
      buttonCancel.addActionListener(this);

      pack();
      setLocationRelativeTo(null);
   }

   public void setRole(int r){
      role = r;
      if(role == 0){
         setTitle("新規");
      }
      else{
         setTitle("変更");
      }
   }

                  // 現在のパズルの設定を表示
   public void setCurrentData(MRData dat){
      data = dat;
      spinnerElem.setValue(data.elemNum);
      spinnerItem.setValue(data.itemNum);
      checkType.setSelected(data.typeExp != null);
      enableType(data.typeExp != null);
      if(data.typeExp != null){
         fieldTypeExp.setText(data.typeExp);
         fieldTypeWords.setText(String.join(",", data.typeWords));
      }
      else{
         fieldTypeExp.setText("");
         fieldTypeWords.setText("");
      }
   }

   private void enableType(boolean f){
      fieldTypeExp.setEnabled(f);
      fieldTypeWords.setEnabled(f);
   }

   public void actionPerformed(ActionEvent e){
      Object object = e.getSource();

      if(object == checkType){
         enableType(checkType.isSelected());
      }

      else if(object == buttonOk){
         int eNum = spinnerElem.getNumber().intValue();
         int iNum = spinnerItem.getNumber().intValue();
         String typeE = null;
         String[] typeWs = null;

         if(checkType.isSelected()){
            typeE = fieldTypeExp.getText();
            // The file stores the expression on one line and the words comma-separated, so a
            // comma in the expression or a single word would not read back.
            if(typeE.equals("") || typeE.contains(",")){
               frame.showErrorMessage("種別の式を、カンマを含めずに入力してください。");
               return;
            }
            typeWs = fieldTypeWords.getText().split(",", -1);
            if(typeWs.length < 2){
               frame.showErrorMessage("種別名をカンマ区切りで2つ以上入力してください。");
               return;
            }
            for(int w = 0; w < typeWs.length; w++){
               if(typeWs[w].equals("")){
                  frame.showErrorMessage("空の種別名があります。");
                  return;
               }
            }
         }

         if(role == 0){
            setVisible(false);
            frame.newPuzzle(eNum, iNum, typeE, typeWs);
         }
         else{
            if(data.checkDataDelete(eNum, iNum, typeE, typeWs)){
               int ret = JOptionPane.showConfirmDialog(this,
                  "一部のデータが削除されます。" + System.getProperty("line.separator")
                  + "続けますか？",
                  "確認", JOptionPane.YES_NO_OPTION,
                  JOptionPane.WARNING_MESSAGE);
               if(ret != JOptionPane.YES_OPTION){
                  return;
               }
            }
            setVisible(false);
            frame.changePuzzle(eNum, iNum, typeE, typeWs);
         }
      }

      else if(object == buttonCancel){
         setVisible(false);
      }
   }

}

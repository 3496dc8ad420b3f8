import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * プレイヤーの情報ダイアログ（作者，コメントの表示のみ）
 */
public class MRInfoDialog extends JDialog
   implements ActionListener{

   MRInfoPanel infoPanel = new MRInfoPanel(false);

   JButton buttonClose = new JButton("閉じる");

   public MRInfoDialog(MRFrame frm){
      super(frm, "情報", true);

      JPanel panelButton = new JPanel();
      panelButton.add(buttonClose);

      Container cp = getContentPane();
      cp.add(infoPanel, BorderLayout.CENTER);
      cp.add(panelButton, BorderLayout.SOUTH);

      buttonClose.addActionListener(this);

      pack();
      setLocationRelativeTo(null);
   }

   public void actionPerformed(ActionEvent e){
      if(e.getSource() == buttonClose){
         setVisible(false);
      }
   }

                  // 情報ファイルの作者・コメントを表示（未入力の印は空欄で）
   public void setInfoData(String auther, String comment){
      infoPanel.fieldAuther.setText(auther.equals(MROutPlayerDialog.NO_STR) ? "" : auther);
      infoPanel.areaComment.setText(comment.equals(MROutPlayerDialog.NO_STR) ? "" : comment);
   }

}

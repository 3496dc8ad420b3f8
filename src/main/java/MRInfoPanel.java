import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 作者とコメントの入力・表示パネル
 * （出力ダイアログでは入力用，プレイヤーの情報ダイアログでは表示用）
 */
public class MRInfoPanel extends JPanel{

   JTextField fieldAuther = new JTextField(18);
   JTextArea areaComment = new JTextArea(5, 22);

   public MRInfoPanel(boolean editable){
      fieldAuther.setEditable(editable);
      areaComment.setEditable(editable);
      areaComment.setLineWrap(true);

                  // 作者
      JPanel panelAuther = new JPanel();
      panelAuther.add(new JLabel("作者："));
      panelAuther.add(fieldAuther);

                  // コメント（複数行）
      JPanel panelComment = new JPanel();
      panelComment.setLayout(new BorderLayout());
      panelComment.add(new JLabel("コメント："), BorderLayout.NORTH);
      panelComment.add(new JScrollPane(areaComment), BorderLayout.CENTER);

      setLayout(new BorderLayout());
      add(panelAuther, BorderLayout.NORTH);
      add(panelComment, BorderLayout.CENTER);
   }

   public String getAuther(){
      return fieldAuther.getText();
   }

   public String getComment(){
      return areaComment.getText();
   }

}

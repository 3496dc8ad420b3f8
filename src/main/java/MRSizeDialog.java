/*
 * Lets the user pick a cell size from 8 to 40 with a slider and a spinner that mirror each other,
 * and resizes the puzzle live on every change. setValue must be called before the dialog is shown,
 * to record the size to restore. Cancel or closing the window puts that size back; OK keeps the
 * new size and refits the frame.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * セルの大きさ設定ダイアログ

 */
public class MRSizeDialog extends JDialog
   implements ActionListener, ChangeListener, WindowListener{

   MRFrame frame;

   /**
    * The slider and the spinner share the same range of 8 to 40 and the default cell size; if one
    * is changed, the other has to change too.
    */
   JSlider sliderSize = new JSlider(8, 40, MRPanel.DEF_CELL);
   SpinnerNumberModel spinnerSize
                  = new SpinnerNumberModel(MRPanel.DEF_CELL, 8, 40, 1);

   JButton buttonOk = new JButton("了解");
   JButton buttonCancel = new JButton("取消");

   /**
    * Size in effect when the dialog was opened; set only by setValue and used to undo on cancel or
    * close.
    */
   int cellSize;

   public MRSizeDialog(MRFrame frm){
      super(frm, "表示サイズ", true);
      frame = frm;
      setLocationRelativeTo(null);

      // Major ticks every 12 put labels at 8, 20 and 32; minor ticks come every 2.
      sliderSize.setMajorTickSpacing(12);
      sliderSize.setMinorTickSpacing(2);

      sliderSize.setPaintLabels(true);
      sliderSize.setPaintTicks(true);

      JPanel panelSize = new JPanel();
      panelSize.add(sliderSize);
      panelSize.add(new JSpinner(spinnerSize));

                  // 了解ボタン
      JPanel panelBtn = new JPanel();
      panelBtn.add(buttonOk);
      panelBtn.add(buttonCancel);

                  // 入力要素を貼り付け
      Container cp = getContentPane();
      cp.add(panelSize, BorderLayout.CENTER);
      cp.add(panelBtn, BorderLayout.SOUTH);

      sliderSize.addChangeListener(this);
      spinnerSize.addChangeListener(this);
      buttonOk.addActionListener(this);
      buttonCancel.addActionListener(this);
      addWindowListener(this);

      pack();

   }


   public void setValue(int v){
      // Changing either control fires stateChanged, which resizes the frame; cellSize is recorded
      // last, as the value to restore.
      spinnerSize.setValue(v);
      sliderSize.setValue(v);
      cellSize = v;
   }

   public void actionPerformed(ActionEvent e){
      Object object = e.getSource();

      if(object == buttonOk){
         setVisible(false);
         // OK keeps the size that stateChanged has already applied and only calls fitFrameSize.
         frame.fitFrameSize(false, false);
      }

      else if(object == buttonCancel){
         setVisible(false);
                  // キャンセル時には元に戻す
         frame.changeSquareSize(cellSize);
      }
   }

   public void stateChanged(ChangeEvent e){
      // Each control copies its value to the other; this does not loop, because setting an equal
      // value fires no further change event.
      if(e.getSource() == sliderSize){
         spinnerSize.setValue(sliderSize.getValue());
      }
      else if(e.getSource() == spinnerSize){
         // The spinner value is read through toString, so any Number the model holds is parsed the
         // same way.
         sliderSize.setValue(Integer.parseInt(spinnerSize.getValue().toString()));
      }

      // Both controls end here, so every step of the slider resizes the puzzle at once rather than
      // only on OK.
      frame.changeSquareSize(Integer.parseInt(spinnerSize.getValue().toString()));
   }


   public void windowActivated(WindowEvent arg0) {
   }

   public void windowClosed(WindowEvent arg0) {
   }

                  // xボタンを押した場合にもキャンセルと同じ
   public void windowClosing(WindowEvent e) {
                  // キャンセル時には元に戻す
      frame.changeSquareSize(cellSize);
   }

   public void windowDeactivated(WindowEvent arg0) {
   }

   public void windowDeiconified(WindowEvent arg0) {
   }

   public void windowIconified(WindowEvent arg0) {
   }

   public void windowOpened(WindowEvent arg0) {
   }

}

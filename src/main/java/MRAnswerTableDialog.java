/*
 * Non-modal dialog that shows the answer table panel inside a scroll pane and ties its visibility
 * to the frame's answer-table check-box menu item. Closing the window unchecks the item. Each
 * refresh resizes the dialog and shows it again only while the item is checked.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class MRAnswerTableDialog extends JDialog implements WindowListener{

    MRAnswerTablePanel answerTablePanel;
    JCheckBoxMenuItem menuItemDialogAnswerTable;

    /**
     * The frame's menu item is read here, so it must exist before the dialog is built;
     * fitFrameSize and windowClosing dereference it.
     */
    public MRAnswerTableDialog(MRFrame frm,MRData dat){
        super(frm,"解答表",false);
        this.setSize(440,210);
        Container cp=getContentPane();
        answerTablePanel=new MRAnswerTablePanel(frm,dat);
        JScrollPane scPanel=new JScrollPane(answerTablePanel);
        cp.add(scPanel,BorderLayout.CENTER);
        menuItemDialogAnswerTable=frm.menuItemDialogAnswerTable;
        addWindowListener(this);
        answerTablePanel.setScrollEdge(scPanel);
    }

    public void refreshViewAll(){
        answerTablePanel.refreshViewAll();
        fitFrameSize(false);
    }

    public void refreshView(int eN){
        answerTablePanel.refreshView(eN);
        fitFrameSize(false);
    }

    /**
     * Subtracts the panel's size difference from the dialog size. Unless shortenFlag is set,
     * positive components are zeroed so the dialog can only grow: a difference of (30,-20) with
     * false grows the height by 20 and keeps the width; with true the width also shrinks by 30.
     */
    public void fitFrameSize(boolean shortenFlag){
        Dimension differ=answerTablePanel.getSizeDifference();
        if(!shortenFlag){
            if(differ.width>0){
                differ.width=0;
            }
            if(differ.height>0){
                differ.height=0;
            }
        }
        this.setSize(this.getWidth()-differ.width,this.getHeight()-differ.height);
        if(menuItemDialogAnswerTable.isSelected()){
            setVisible(true);
        }
    }


    @Override
    public void windowOpened(WindowEvent e) {
        //なにもしない
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Unchecking the item keeps later refreshes from reopening the dialog.
        menuItemDialogAnswerTable.setSelected(false);
    }

    @Override
    public void windowClosed(WindowEvent e) {
        //なにもしない
    }
    @Override
    public void windowIconified(WindowEvent e) {
        //なにもしない
    }
    @Override
    public void windowDeiconified(WindowEvent e) {
        //なにもしない
    }
    @Override
    public void windowActivated(WindowEvent e) {
        //なにもしない
    }
    @Override
    public void windowDeactivated(WindowEvent e) {
        //なにもしない
    }

}

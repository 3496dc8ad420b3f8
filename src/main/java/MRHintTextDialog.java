/*
 * Shows the puzzle's hint text in a modeless window owned by the frame. The text can be typed only
 * in problem-input mode, and typing marks the puzzle changed. When the user closes the window, it
 * unchecks the frame's hint-text menu item so the menu matches what is on screen.
 */
import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MRHintTextDialog extends JDialog implements WindowListener, KeyListener{
	//===========
	// 変数宣言
	//===========
	JTextArea hintTextArea; // テキスト表示部

	MRPanel puzzleField;

	JCheckBoxMenuItem menuItemDialogHintText;

	//==========
	// 初期化
	//==========
	public MRHintTextDialog(MRFrame frm, MRPanel panel){
		super(frm, "ヒントテキスト", false);
		puzzleField = panel;
		hintTextArea = new JTextArea();
		hintTextArea.setLineWrap(true);
		hintTextArea.setEditable(false);
		setFontSize(MRPanel.DEF_CELL - 6);
		Container cp = getContentPane();
		cp.add(new JScrollPane(hintTextArea));
		setSize(250, 600);
		menuItemDialogHintText = frm.menuItemDialogHintText;
		hintTextArea.addKeyListener(this);
		addWindowListener(this);
	}

	//========================
	// ヒントテキストを取得
	//=========================
	public String getHintText(){
		return hintTextArea.getText();
	}

	//========================
	// ヒントテキストを設定
	//========================
	public void setHintText(String hText){
		hintTextArea.setText(hText);
	}

	// 問題入力モードの時のみ編集可能
	public void setEditable(boolean f){
		hintTextArea.setEditable(f);
	}

	public void setFontSize(int size){
		hintTextArea.setFont(new Font(null, Font.PLAIN, size));
	}

	@Override
	public void keyTyped(KeyEvent e){
		// 編集可能な時の入力は変更とする
		if (hintTextArea.isEditable()) puzzleField.setChanged(true);
	}

	@Override
	public void keyPressed(KeyEvent e){};

	@Override
	public void keyReleased(KeyEvent e){};

	@Override
	public void windowOpened(WindowEvent e){};

	@Override
	public void windowClosing(WindowEvent e){
		menuItemDialogHintText.setSelected(false);
	}

	@Override
	public void windowClosed(WindowEvent e){};

	@Override
	public void windowIconified(WindowEvent e){};

	@Override
	public void windowDeiconified(WindowEvent e){};

	@Override
	public void windowActivated(WindowEvent e){};

	@Override
	public void windowDeactivated(WindowEvent e){};
}

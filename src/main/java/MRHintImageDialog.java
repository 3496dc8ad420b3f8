/*
 * Shows the puzzle's hint image in a modeless window owned by the frame, passing get, set and
 * delete calls to its MRHintImagePanel, which holds the image. When the user closes the window, it
 * unchecks the frame's hint-image menu item so the menu matches what is on screen.
 */
import java.awt.Container;
import java.awt.Image;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;

public class MRHintImageDialog extends JDialog implements WindowListener{
	//===========
	// 変数宣言
	//===========
	MRHintImagePanel hintImagePanel; // 画像表示部

	JCheckBoxMenuItem menuItemDialogHintImage;

	//==========
	// 初期化
	//==========
	public MRHintImageDialog(MRFrame frm, Image hImage){
		// The false argument makes the dialog modeless, so the puzzle stays usable while it is
		// open.
		super(frm, "ヒント画像", false);
		//===================
		// メニュー等を初期化
		//===================
		hintImagePanel = new MRHintImagePanel(hImage, frm);
		Container cp = getContentPane();
		cp.add(hintImagePanel);
		setSize(250,210);
		// This is the frame's own menu item, not a copy, so unchecking it here changes the frame's
		// menu.
		menuItemDialogHintImage = frm.menuItemDialogHintImage;
		addWindowListener(this);
	}

	//========================
	// ヒントイメージを取得
	//=========================
	public Image getImage(){
		return hintImagePanel.getImage();
	}

	//========================
	// ヒントイメージを設定
	//========================
	public void setImage(Image hImage){
		hintImagePanel.setImage(hImage);
		repaint();
	}

	public void deleteImage(){
		hintImagePanel.deleteImage();
		repaint();
	}

	@Override
	public void windowOpened(WindowEvent e){};

	@Override
	public void windowClosing(WindowEvent e){
		// Only a close from the window itself updates the check mark; the other window events are
		// ignored.
		menuItemDialogHintImage.setSelected(false);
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

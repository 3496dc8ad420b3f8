/*
 * Holds the hint image and paints it scaled to fit the panel, keeping its aspect ratio and
 * centring it on the free axis. Without an image, it draws instructions that depend on the puzzle
 * mode. Clicks are handled only while the frame's editF flag is set and puzzleMode is MODE_EDIT. A
 * click asks the puzzle panel to load a new image through the frame's MRFileIO, or to delete the
 * current one.
 */
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class MRHintImagePanel extends JPanel implements MouseListener{
	MRFrame frame;
	Image hintImage;

	//==========
	// 初期化
	//==========
	public MRHintImagePanel(Image hImage, MRFrame frm){
		super();
		frame = frm;
		hintImage = hImage;
		addMouseListener(this);
	}

	//========================
	// ヒントイメージを取得
	//=========================
	public Image getImage(){
		return hintImage;
	}

	//========================
	// ヒントイメージを設定
	//========================
	public void setImage(Image hImage){
		hintImage = hImage;
		repaint();
	}

	public void deleteImage(){
		hintImage = null;
		repaint();
	}

	//===============
	// パネル全体描画
	//===============
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		if (hintImage == null){
			// Text sits on a grid of the font size: x is 14 and baselines fall at 28, 42, 70 and
			// so on, leaving a blank line between groups.
			int fS = 14;
			g.setFont(new Font(null, Font.PLAIN, fS));
			// 問題入力モード
			if (frame.puzzleField.puzzleMode == MRPanel.MODE_EDIT){
				g.drawString("左クリック", fS, fS * 2);
				g.drawString("-->画像読み込み", fS, fS * 3);
				g.drawString("右クリック", fS, fS * 5);
				g.drawString("（またはシフトキー同時）", fS, fS * 6);
				g.drawString("-->画像消去", fS, fS * 7);
			}else{
				g.drawString("直接画像の操作をするには", fS, fS * 2);
				g.drawString("問題入力モードにしてください", fS, fS * 3);
				g.drawString("メニューからなら", fS, fS * 5);
				g.drawString("解答モードでも操作できます", fS, fS * 6);
			}
			return;
		}
		// The percentage ratios show how far each axis must shrink, and the smaller one limits the
		// scale. Example: a 250x180 panel and a 500x200 image give 50 and 90, so width limits; the
		// height becomes 200*250/500 = 100, drawn at y = (180-100)/2 = 40.
		int wTimes = this.getWidth() * 100 / hintImage.getWidth(this);
		int hTimes = this.getHeight() * 100 / hintImage.getHeight(this);
		if (wTimes < hTimes){
			int hSize = hintImage.getHeight(this) * this.getWidth() / hintImage.getWidth(this);
			g.drawImage(hintImage, 0, (this.getHeight() - hSize) / 2, this.getWidth(), hSize, this);
		}else{
			// Height-limited case: the width is scaled to the panel's height, and the image is
			// centred horizontally.
			int wSize = hintImage.getWidth(this) * this.getHeight() / hintImage.getHeight(this);
			g.drawImage(hintImage, (this.getWidth() - wSize) / 2, 0, wSize, this.getHeight(), this);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e){
		// The inner if has no braces but belongs to this outer condition, so both checks must
		// pass.
		if (frame.editF)
			if (frame.puzzleField.puzzleMode == MRPanel.MODE_EDIT){
				// 右クリックか、シフトが同時に押されていたら、画像を消去
				if (e.getModifiers() == InputEvent.BUTTON3_MASK || e.isShiftDown()){
					frame.puzzleField.deleteHintImage();
				}else{
					frame.puzzleField.inputHintImage(frame.fileIO);
				}
			}
	};

	@Override
	public void mousePressed(MouseEvent e){};

	@Override
	public void mouseReleased(MouseEvent e){};

	@Override
	public void mouseEntered(MouseEvent e){};

	@Override
	public void mouseExited(MouseEvent e){};

}

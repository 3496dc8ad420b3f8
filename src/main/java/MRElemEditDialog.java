/*
 * A modal dialog that edits one element of the shared data model. setCurrentData copies element
 * eIdx into the name, item, attribute and order fields. The OK button then checks those fields,
 * writes them back to the same element, and asks the frame's puzzle field to recompute its layout,
 * refresh the answer table and mark itself changed. The check boxes control which groups of fields
 * are editable, and attribute B can only be switched on while attribute A is on. Any failed check
 * shows a message through the frame and leaves the element untouched.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class MRElemEditDialog extends JDialog implements ActionListener{

	/**
	 * Used to show error messages and, after a save, to refresh the puzzle view.
	 */
	MRFrame frame;
	/**
	 * Shared model; its itemNum sets the length of every per-item field array.
	 */
	MRData data;

	/**
	 * Index of the element being edited. -1 means none is set; it returns to -1 after a successful
	 * save.
	 */
	int tmpElemIndex;

	JTextField fieldElemName = new JTextField(8);
	JTextField[] fieldItems;
	JCheckBox checkItemEdit = new JCheckBox("有効・無効");
	JCheckBox checkItemEditReset = new JCheckBox("入力初期化");

	JCheckBox checkCat1 = new JCheckBox("有効・無効");
	JTextField[] fieldCat1;

	JCheckBox checkCat2 = new JCheckBox("有効・無効");
	JTextField[] fieldCat2;

	JCheckBox checkOrder = new JCheckBox("有効・無効");
	JTextField[] fieldOrder = {new JTextField("低い",3),new JTextField("高い",3)};

	JButton buttonOk = new JButton("了解");
	JButton buttonCancel = new JButton("閉じる");


	public MRElemEditDialog(MRFrame frm, MRData dat) {

		super(frm, "要素の設定", true);
		frame = frm;
		data = dat;
		tmpElemIndex = -1;

		// The arrays are sized once, here, from data.itemNum.
		fieldItems = new JTextField[data.itemNum];
		fieldCat1 = new JTextField[data.itemNum];
		fieldCat2 = new JTextField[data.itemNum];

		for (int i=0;i<data.itemNum;i++) {
			fieldItems[i] = new JTextField(10);
			fieldCat1[i] = new JTextField(4);
			fieldCat2[i] = new JTextField(4);
		}

		// Attribute B starts unusable because it only applies while attribute A is on.
		checkCat2.setEnabled(false);

		JPanel panelItem = new JPanel();

		// Every column has itemNum+1 rows (a header plus one row per item), so the rows line up
		// across the columns.
		panelItem.setLayout(new GridLayout(data.itemNum+1,1));

		panelItem.add(new JLabel("項目名"));
		for (int i=0;i<data.itemNum;i++) panelItem.add(fieldItems[i]);

		panelItem.setPreferredSize(new Dimension(150,(data.itemNum+1)*25));

		JPanel panelItemEdit = new JPanel();

		panelItemEdit.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "OP3項目入力"));

		panelItemEdit.setLayout(new GridLayout(data.itemNum+1,1));

		panelItemEdit.add(checkItemEdit);
		// The check box, itemNum-1 labels and the reset box fill exactly itemNum+1 rows; for
		// example, itemNum 5 gives 1+4+1 = 6 rows.
		for (int i=0;i<data.itemNum-1;i++) {
			panelItemEdit.add(new JLabel("<-----" + (i + 1) + "----->"));
		}
		panelItemEdit.add(checkItemEditReset);

		JPanel panelCat1 = new JPanel();

		panelCat1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "OP2a属性A"));

		panelCat1.setLayout(new GridLayout(data.itemNum+1,1));

		panelCat1.add(checkCat1);
		for (int i=0;i<data.itemNum;i++) panelCat1.add(fieldCat1[i]);

		enableCat1(false);

		JPanel panelCat2 = new JPanel();

		panelCat2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "OP2b属性B"));

		panelCat2.setLayout(new GridLayout(data.itemNum+1,1));

		panelCat2.add(checkCat2);
		for (int i=0;i<data.itemNum;i++) panelCat2.add(fieldCat2[i]);

		enableCat2(false);

		JPanel panelOrder = new JPanel();

		panelOrder.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "OP1順序"));

		panelOrder.setLayout(new GridLayout(data.itemNum+1,1));

		panelOrder.add(checkOrder);
		panelOrder.add(new JLabel("↑"));
		panelOrder.add(fieldOrder[0]);
		// Check box, arrow, field, blanks, field and arrow make itemNum+1 rows; for example,
		// itemNum 5 adds one blank. The loop adds nothing when itemNum is 4 or less.
		for (int o=0;o<data.itemNum-4;o++) panelOrder.add(new JLabel(" "));
		panelOrder.add(fieldOrder[1]);
		panelOrder.add(new JLabel("↓"));

		enableOrder(false);

		JPanel panelNor = new JPanel();

		panelNor.add(new JLabel("要素名"));
		panelNor.add(fieldElemName);

		JPanel panelCent = new JPanel();

		panelCent.add(panelItem);
		panelCent.add(panelItemEdit);
		panelCent.add(panelCat1);
		panelCent.add(panelCat2);
		panelCent.add(panelOrder);

		JPanel panelSou = new JPanel();

		panelSou.add(buttonOk);
		panelSou.add(buttonCancel);

		Container cp = getContentPane();

		cp.add(panelNor, BorderLayout.NORTH);
		cp.add(panelCent, BorderLayout.CENTER);
		cp.add(panelSou, BorderLayout.SOUTH);

		// pack runs after every panel has been added, so the window size fits its full content.
		pack();

		setLocationRelativeTo(null);

		// Every check box and button reports to actionPerformed, which tells them apart by event
		// source.
		checkItemEdit.addActionListener(this);
		checkCat1.addActionListener(this);
		checkCat2.addActionListener(this);
		checkOrder.addActionListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
	}

	/**
	 * Loads element eIdx into the fields and remembers the index for the OK handler. For each
	 * optional part, a null value is shown as switched off.
	 */
	public void setCurrentData(int eIdx) {
		tmpElemIndex = eIdx;

		MRElement elem = data.elems[eIdx];

		fieldElemName.setText(elem.elemName);
		for (int i=0;i<data.itemNum;i++) fieldItems[i].setText(elem.itemName[i]);

		// A null itemNameEdit means item-name editing is off. The reset box is only usable while
		// editing is on, and it always starts unchecked.
		if (elem.itemNameEdit == null) {
			checkItemEdit.setSelected(false);
			checkItemEditReset.setEnabled(false);
		}
		else {
			checkItemEdit.setSelected(true);
			checkItemEditReset.setEnabled(true);
		}
		checkItemEditReset.setSelected(false);

		if (elem.cat1 == null) {
			checkCat1.setSelected(false);
			enableCat1(false);
			for (int i=0;i<data.itemNum;i++) fieldCat1[i].setText("");
			// The B box can only be used when element A data exists.
			checkCat2.setEnabled(false);
		}
		else {
			checkCat1.setSelected(true);
			enableCat1(true);
			for (int i=0;i<data.itemNum;i++) {
				// Each cat1 entry is an index into catLabels1; -1 means the item has no attribute
				// and is shown as empty text.
				if (elem.cat1[i] == -1) fieldCat1[i].setText("");
				else fieldCat1[i].setText(elem.catLabels1[elem.cat1[i]]);
			}
			checkCat2.setEnabled(true);
		}

		if (elem.cat2 == null) {
			checkCat2.setSelected(false);
			enableCat2(false);
			for (int i=0;i<data.itemNum;i++) fieldCat2[i].setText("");
		}
		else {
			checkCat2.setSelected(true);
			enableCat2(true);
			for (int i=0;i<data.itemNum;i++) {
				if (elem.cat2[i] == -1) fieldCat2[i].setText("");
				else fieldCat2[i].setText(elem.catLabels2[elem.cat2[i]]);
			}
		}

		if (elem.order == null) {
			checkOrder.setSelected(false);
			// When order is off, the two order fields keep whatever text they held before.
			enableOrder(false);
		}
		else {
			checkOrder.setSelected(true);
			enableOrder(true);
			fieldOrder[0].setText(elem.order[0]);
			fieldOrder[1].setText(elem.order[1]);
		}
	}

	/**
	 * Toggles only the text fields; the check boxes are handled by the callers.
	 */
	private void enableCat1(boolean f){
		for (int c=0;c<data.itemNum;c++) fieldCat1[c].setEnabled(f);
	}

	private void enableCat2(boolean f){
		for (int c=0;c<data.itemNum;c++) fieldCat2[c].setEnabled(f);
	}

	private void enableOrder(boolean f){
		fieldOrder[0].setEnabled(f);
		fieldOrder[1].setEnabled(f);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		if (object == buttonOk) {
			int i;

			// The element name and every item name must be non-empty; the first empty one aborts
			// the save.
			if (fieldElemName.getText().equals("")) {
				frame.showErrorMessage("要素名が未入力です");
				return;
			}

			for (i=0;i<data.itemNum;i++) {
				if (fieldItems[i].getText().equals("")) {
					frame.showErrorMessage("項目名" + (i+1) +"が未入力です");
					return;
				}
			}

			int[] tmpCat1 = null;
			ArrayList<String> tmpCatLabels1 = null;

			// Turns the texts into label indices. Every non-empty text must cover at least two
			// items in a row, and a text cannot appear again after its run ends. cont counts the
			// length of the current run. Example with five items "x","x","","y","y": labels become
			// [x,y] and tmpCat1 becomes [0,0,-1,1,1]. "x","","x" fails at the empty field because
			// cont is 1. "x","x","","x","x" fails at the fourth item because x is already a label.
			if (checkCat1.isSelected()) {
				tmpCat1 = new int[data.itemNum];
				tmpCatLabels1 = new ArrayList<String>();
				int cont = 0;
				// preC starts empty, so the first non-empty text always starts a new run.
				String nowC, preC = "";
				for (i=0;i<data.itemNum;i++) {
					nowC = fieldCat1[i].getText();
					if (nowC.equals("")) {
						if (cont == 1) {
							frame.showErrorMessage("属性指定が連続していません");
							return;
						}
						tmpCat1[i] = -1;
						cont = 0;
					}
					else {
						if (nowC.equals(preC)) {
							// A repeat cannot occur at i = 0, because preC is still empty there,
							// so i-1 is always a valid index.
							tmpCat1[i] = tmpCat1[i - 1];
							cont++;
						}
						else {
							// A new text ends the run before it, so a run of one is rejected here
							// too.
							if (cont == 1) {
								frame.showErrorMessage("属性指定が連続していません");
								return;
							}
							if (tmpCatLabels1.contains(nowC)) {
								frame.showErrorMessage("属性指定が分離しています");
								return;
							}
							tmpCatLabels1.add(nowC);
							tmpCat1[i] = tmpCatLabels1.size() - 1;
							cont = 1;
						}
					}
					preC = nowC;
				}
				// Rejects a run of one item that ends at the last item.
				if (cont == 1) {
					frame.showErrorMessage("属性指定が連続していません");
					return;
				}
				// The option is switched on but every field is empty.
				if (tmpCatLabels1.isEmpty()) {
					frame.showErrorMessage("属性指定がありません");
					return;
				}
			}

			int[] tmpCat2 = null;
			ArrayList<String> tmpCatLabels2 = null;

			// Same grouping rules as attribute A, applied to attribute B. B counts only while A is
			// on, since its fields are disabled without A.
			if (checkCat1.isSelected() && checkCat2.isSelected()) {
				tmpCat2 = new int[data.itemNum];
				tmpCatLabels2 = new ArrayList<String>();
				int cont = 0;
				String nowC, preC = "";
				for (i=0;i<data.itemNum;i++) {
					nowC = fieldCat2[i].getText();
					if (nowC.equals("")) {
						if (cont == 1) {
							frame.showErrorMessage("属性指定が連続していません");
							return;
						}
						tmpCat2[i] = -1;
						cont = 0;
					}
					else {
						if (nowC.equals(preC)) {
							tmpCat2[i] = tmpCat2[i - 1];
							cont++;
						}
						else {
							if (cont == 1) {
								frame.showErrorMessage("属性指定が連続していません");
								return;
							}
							if (tmpCatLabels2.contains(nowC)) {
								frame.showErrorMessage("属性指定が分離しています");
								return;
							}
							tmpCatLabels2.add(nowC);
							tmpCat2[i] = tmpCatLabels2.size() - 1;
							cont = 1;
						}
					}
					preC = nowC;
				}
				if (cont == 1) {
					frame.showErrorMessage("属性指定が連続していません");
					return;
				}
				if (tmpCatLabels2.isEmpty()) {
					frame.showErrorMessage("属性指定がありません");
					return;
				}
			}

			// When order is on, both end texts are required.
			if (checkOrder.isSelected()) {
				if (fieldOrder[0].getText().equals("")) {
					frame.showErrorMessage("順序始が未入力です");
					return;
				}
				if (fieldOrder[1].getText().equals("")) {
					frame.showErrorMessage("順序終が未入力です");
					return;
				}
			}

			// The dialog hides only after every check has passed; nothing is written to the
			// element before this point.
			setVisible(false);

			// Relies on setCurrentData having set tmpElemIndex.
			MRElement elem = data.elems[tmpElemIndex];

			elem.elemName = fieldElemName.getText();
			for (i=0;i<data.itemNum;i++) elem.itemName[i] = fieldItems[i].getText();

			// While editing is on, formatItemNameEdit runs only if reset is checked or no edit
			// data exists yet, so existing edits otherwise remain. While editing is off, it always
			// runs with false.
			if (checkItemEditReset.isEnabled()) {
				if (checkItemEditReset.isSelected())
					elem.formatItemNameEdit(checkItemEdit.isSelected(), data.itemNum);
				else if (elem.itemNameEdit == null)
					elem.formatItemNameEdit(checkItemEdit.isSelected(), data.itemNum);
			}
			else elem.formatItemNameEdit(checkItemEdit.isSelected(), data.itemNum);

			if (checkCat1.isSelected()) {
				elem.cat1 = tmpCat1;

				// Labels are copied in list order, so the indices in tmpCat1 still point at the
				// right labels.
				elem.catLabels1 = new String[tmpCatLabels1.size()];
				for (int c=0;c<tmpCatLabels1.size();c++) elem.catLabels1[c] = tmpCatLabels1.get(c);
			}
			else {
				elem.cat1 = null;
				elem.catLabels1 = null;
			}

			// B is stored only while A is on; otherwise it is cleared, even if the B box is
			// checked.
			if (checkCat1.isSelected() && checkCat2.isSelected()) {
				elem.cat2 = tmpCat2;

				elem.catLabels2 = new String[tmpCatLabels2.size()];
				for (int c=0;c<tmpCatLabels2.size();c++) elem.catLabels2[c] = tmpCatLabels2.get(c);
			}
			else {
				elem.cat2 = null;
				elem.catLabels2 = null;
			}

			if (checkOrder.isSelected()) {
				elem.order = new String[2];
				elem.order[0] = fieldOrder[0].getText();
				elem.order[1] = fieldOrder[1].getText();
			}
			else {
				elem.order = null;
			}

			// Runs after every field of the element has been updated.
			elem.checkSameItem();

			frame.puzzleField.setCoordinate();
			frame.puzzleField.answerTableDialog.refreshView(tmpElemIndex);
			frame.fitFrameSize(false, false);
			frame.puzzleField.setChanged(true);

			// Clears the index only after a successful save; Cancel keeps it.
			tmpElemIndex = -1;
		}
		else if (object == buttonCancel) {
			setVisible(false);
		}
		else if (object == checkItemEdit) {
			// The reset box is usable only while item editing is on.
			checkItemEditReset.setEnabled(checkItemEdit.isSelected());
		}
		else if (object == checkCat1) {
			// Switching A off disables B's fields and box but keeps B's checked state. Switching A
			// back on restores B's fields to match that state.
			enableCat1(checkCat1.isSelected());
			checkCat2.setEnabled(checkCat1.isSelected());
			if (checkCat1.isSelected()) enableCat2(checkCat2.isSelected());
			else enableCat2(false);
		}
		else if (object == checkCat2) {
			enableCat2(checkCat2.isSelected());
		}
		else if (object == checkOrder) {
			enableOrder(checkOrder.isSelected());
		}
	}
}

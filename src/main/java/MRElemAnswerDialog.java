import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class MRElemAnswerDialog extends JDialog implements ActionListener{

	/**
	 * Dialog for answering one item of an element: its input title, when the element has item
	 * input, and its type, when the puzzle has types; one instance is reused by calling
	 * setCurrentData before showing it.
	 */
	MRFrame frame;
	MRData data;

	int tmpElemIndex;
	int tmpItemIndex;

	JLabel labelItem = new JLabel();
	JTextField fieldItemEdit = new JTextField(10);
	JComboBox<String> comboType = new JComboBox<String>();

	JButton buttonOk = new JButton("了解");
	JButton buttonCancel = new JButton("閉じる");

	public MRElemAnswerDialog(MRFrame frm, MRData dat) {

		super(frm, "要素の解答", true);
		frame = frm;
		data = dat;
		tmpElemIndex = -1;
		tmpItemIndex = -1;

		JPanel panelCent = new JPanel();

		panelCent.setLayout(new GridLayout(3,2));

		panelCent.add(new JLabel("項目"));
		panelCent.add(labelItem);
		panelCent.add(new JLabel("入力タイトル"));
		panelCent.add(fieldItemEdit);
		panelCent.add(new JLabel("種別"));
		panelCent.add(comboType);

		adaptTypeWords();

		JPanel panelSou = new JPanel();

		panelSou.add(buttonOk);
		panelSou.add(buttonCancel);

		Container cp = getContentPane();

		cp.add(panelCent, BorderLayout.CENTER);
		cp.add(panelSou, BorderLayout.SOUTH);

		pack();

		setLocationRelativeTo(null);

		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
	}

	/**
	 * Refills the type choices from the puzzle's type words; entry 0 is the unset choice.
	 */
	public void adaptTypeWords() {
		comboType.removeAllItems();
		comboType.addItem("-");
		if (data.typeWords != null) {
			for (int w=0;w<data.typeWords.length;w++) comboType.addItem(data.typeWords[w]);
		}
	}

	/**
	 * Loads item sbs[1] of element sbs[0] into the controls.
	 */
	public void setCurrentData(int[] sbs) {
		tmpElemIndex = sbs[0];
		tmpItemIndex = sbs[1];

		MRElement elem = data.elems[tmpElemIndex];

		labelItem.setText(elem.elemName + " : " + elem.itemName[tmpItemIndex]);

		if (elem.itemNameEdit == null) {
			fieldItemEdit.setText("");
			fieldItemEdit.setEnabled(false);
		}
		else {
			fieldItemEdit.setText(elem.itemNameEdit[tmpItemIndex][MRElement.ITEM_EDIT_ELEM]);
			fieldItemEdit.setEnabled(true);
		}

		if (data.typeExp == null) {
			comboType.setSelectedIndex(0);
			comboType.setEnabled(false);
		}
		else {
			comboType.setSelectedIndex(elem.type[tmpItemIndex] + 1);
			comboType.setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		if (object == buttonOk) {
			setVisible(false);

			MRElement elem = data.elems[tmpElemIndex];

			if (elem.itemNameEdit != null) elem.setItem(tmpItemIndex, fieldItemEdit.getText());
			if (data.typeExp != null) elem.type[tmpItemIndex] = comboType.getSelectedIndex() - 1;

			frame.puzzleField.setCoordinate();
			frame.puzzleField.answerTableDialog.refreshView(tmpElemIndex);
			frame.fitFrameSize(false, false);
			frame.puzzleField.setChanged(true);
		}
		else if (object == buttonCancel) {
			setVisible(false);
		}
	}
}

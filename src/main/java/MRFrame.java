/*
 * Builds the main window of a matrix-reasoning puzzle program that runs either as an editor (flag
 * true) or as a player (flag false). The constructor creates the dialogs, the MRPanel puzzle field
 * inside a scroll pane and the MRFileIO helper, then assembles menus whose contents depend on the
 * mode and, in player mode, on option flags read through the player dialog. Every menu item
 * reports to this frame's actionPerformed, which dispatches on the event source to the panel, the
 * file helper or a dialog. In player mode the puzzle, any stored solution, the hint text and the
 * hint image are loaded at the end of construction, and on exit the current solution is written
 * back without a question. In editor mode, exit, new and open first ask whether to save changed
 * data.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The frame is its own listener for every menu item and for window events, so actionPerformed and
 * windowClosing are the entry points for all user commands.
 */
public class MRFrame extends JFrame 
    implements ActionListener, WindowListener
{
	
/**
 * Starts the program in editor mode; player mode is reached only by constructing the frame with
 * false.
 */
public static void main(String args[])
{
    MRFrame win = new MRFrame(true);

    // Closing is left to windowClosing and checkExit, which end the program with System.exit; with
    // DO_NOTHING_ON_CLOSE a Cancel in the save question leaves the window open instead of closing
    // it anyway.
    win.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // Centres the frame on the screen, using the 600x600 size the constructor set, before it is
    // shown, so the first paint places the side windows beside the centred frame.
    win.setLocationRelativeTo(null);
    win.setVisible(true);
}

/**
 * Suffix appended by setTitleString after either the file name (editor) or the player's title
 * (player).
 */
private static final String TITLE_STRING = " - MatrixReasoningPlayer";

// data
boolean editF;
/**
 * Puzzle panel that owns puzzleData and the hint and answer-table dialogs; most edit and view
 * commands are delegated to it.
 */
MRPanel puzzleField;
/**
 * Tracks the current file name shown in the title and performs loading, saving, image output,
 * printing and the player's solution storage.
 */
MRFileIO fileIO;

// dialogs
MRNewDialog newDialog;
MRSaveDialog saveDialog;
MRSizeDialog sizeDialog;
/**
 * Created before the mode check in the constructor because, in player mode, it is the source of
 * the title, option flags, matrix data, hints and solution name.
 */
MROutPlayerDialog outPlayerDialog;
MRInfoDialog infoDialog;

// main menu
JMenuBar mainMenu = new JMenuBar();

// menu of file
JMenu menuFile = new JMenu("ファイル(F)");
/**
 * Items from New through Save As, and the answer-table output items, are added to the File menu
 * only in editor mode.
 */
JMenuItem menuItemNew = new JMenuItem("新規(N)...");
JMenuItem menuItemChange = new JMenuItem("変更(C)...");
JMenuItem menuItemOpen = new JMenuItem("開く(O)");
JMenuItem menuItemSave = new JMenuItem("上書き保存(S)");
JMenuItem menuItemSaveAs = new JMenuItem("名前を付けて保存(R)...");
JMenuItem menuItemGraphicOut = new JMenuItem("画像保存(OX表)(G)...");
JMenuItem menuItemPrint = new JMenuItem("印刷(OX表)(P)...");
JMenuItem menuItemGraphicOutAns = new JMenuItem("画像保存(解答表)(T)...");
JMenuItem menuItemPrintAns = new JMenuItem("印刷(解答表)(A)...");
JMenuItem menuItemExit = new JMenuItem("終了(X)");

// menu of edit
JMenu menuEdit = new JMenu("編集(E)");
/**
 * These two radio items are put in one ButtonGroup in the constructor, so exactly one of answer
 * mode and edit mode shows as selected.
 */
JRadioButtonMenuItem menuItemAnswer = new JRadioButtonMenuItem("解答モード(A)");
JRadioButtonMenuItem menuItemEdit = new JRadioButtonMenuItem("問題入力モード(E)");
/**
 * The check state of this and the other check items is read with getState in actionPerformed and
 * passed straight to the panel.
 */
JCheckBoxMenuItem menuItemAutoXAdd = 
	new JCheckBoxMenuItem("O入力でXも入力(I)");
JCheckBoxMenuItem menuItemAutoXDel = 
	new JCheckBoxMenuItem("O削除でXも削除(D)");
JMenuItem menuItemFillX = new JMenuItem("O行をXで埋める(X)");
JMenuItem menuItemFillO = new JMenuItem("単独空マスをOで埋める(O)");
JMenuItem menuItemClearMark = new JMenuItem("OX表 解答消去(C)");
JMenuItem menuItemMatrixToAnswer = new JMenuItem("反映(OX表->解答表)(M)");
JMenuItem menuItemClearAnsTable = new JMenuItem("解答表 初期化(F)");
JMenuItem menuItemAnswerToMatrix = new JMenuItem("反映(解答表->OX表)(R)");
JMenuItem menuItemProceedAnswer = new JMenuItem("解答を進める (P)");
JMenuItem menuItemRemoveContradiction = new JMenuItem("矛盾をリセット(Q)");
JMenuItem menuItemCheckAnswer = new JMenuItem("解答 判定(J)");

// menu of view
JMenu menuView = new JMenu("表示(V)");
JMenuItem menuItemSize = new JMenuItem("表示サイズ(S)...");
JMenuItem menuItemSizeFit = new JMenuItem("フレームサイズ調節(F)");
JCheckBoxMenuItem menuItemCursor = new JCheckBoxMenuItem("カーソル表示(C)");
JCheckBoxMenuItem menuItemErrorView = 
	new JCheckBoxMenuItem("エラー・矛盾を表示(E)");
JCheckBoxMenuItem menuItemAnswerView = 
	new JCheckBoxMenuItem("解答を表示(A)");
JCheckBoxMenuItem menuItemDialogHintText = 
	new JCheckBoxMenuItem("ヒントテキスト(H)");
JCheckBoxMenuItem menuItemDialogHintImage = 
	new JCheckBoxMenuItem("ヒント画像(I)");
JCheckBoxMenuItem menuItemDialogAnswerTable = 
	new JCheckBoxMenuItem("解答表(J)");

// menu of each input output
JMenu menuIO = new JMenu("入出力(P)");
JMenuItem menuItemOutExe = new JMenuItem("実行ファイル 出力(E)...");
JMenuItem menuItemInHintText = new JMenuItem("ヒントテキスト 入力(T)...");
JMenuItem menuItemOutHintText = new JMenuItem("ヒントテキスト 出力(U)...");
JMenuItem menuItemInHintImage = new JMenuItem("ヒント画像 入力(I)...");
JMenuItem menuItemOutHintImage = new JMenuItem("ヒント画像 出力(J)...");
JMenuItem menuItemDeleteHintImage = new JMenuItem("ヒント画像 削除(D)");

// menu of help
JMenu menuHelp = new JMenu("ヘルプ(H)");
JMenuItem menuItemInfo = new JMenuItem("情報(I)");
JMenuItem menuItemAbout = new JMenuItem("MatrixReasoningPlayerについて(A)");

/********************************************************/
/* Constructor */
	
public 
MRFrame(boolean edit)
{
	// Must be set first, since the player check, menu assembly, title and data loading below all
	// branch on it.
	editF = edit;
	
	// make dialog
	outPlayerDialog = new MROutPlayerDialog(this);
	// The info dialog is handed to getInfoFromPlayer so the player data can fill it before the
	// Info menu item shows it.
	infoDialog = new MRInfoDialog(this);
	
	// In player mode, a failure to read the player information shows an error and exits before the
	// panel or menus are built.
	if(editF == false)
	{
		// executing from player

		if(outPlayerDialog.getInfoFromPlayer(infoDialog) == false)
		{
			showErrorMessage("終了します");
			System.exit(0);
		}
	}

	// set frame
	setSize(600, 600);

	// The scroll pane fills the centre of the content pane; the scroll pane reference is later
	// passed to the panel with setScrollEdge.
	Container cp = getContentPane();

	// The panel receives this frame so it can reach it from its own code.
	puzzleField = new MRPanel(this);
	JScrollPane scPanel = new JScrollPane(puzzleField);
	cp.add(scPanel, BorderLayout.CENTER);

	// set menu state
    ButtonGroup bg = new ButtonGroup();
    // Grouping makes selecting one mode item deselect the other.
    bg.add(menuItemAnswer);
    bg.add(menuItemEdit);

    menuItemAnswer.setSelected(true);
    // Answer mode matches menuItemAnswer in actionPerformed. This keeps the panel in step with the
    // radio button selected above.
    puzzleField.changePuzzleMode(MRPanel.MODE_ANSWER);
    // These selections are made with setSelected before any listener is attached, so they do not
    // reach actionPerformed and push nothing to the panel here.
    menuItemCursor.setSelected(true);
    menuItemErrorView.setSelected(true);
    menuItemAutoXAdd.setSelected(true);
    menuItemAutoXDel.setSelected(true);
    menuItemDialogHintText.setSelected(true);
    menuItemDialogHintImage.setSelected(true);
    // The answer-table toggle starts checked only in the editor; in player mode it is never added
    // to a menu.
    if(editF == true)
    {
        menuItemDialogAnswerTable.setSelected(true);
    }

    // set dialog and filename
    fileIO = new MRFileIO(this);
    setTitleString();

    newDialog = new MRNewDialog(this);
    // The save dialog shares the same fileIO instance that the save commands use.
    saveDialog = new MRSaveDialog(this, fileIO);
    sizeDialog = new MRSizeDialog(this);

    // set menu

    if(editF == true)
    {
        // set menu of file

        menuFile.add(menuItemNew);
        menuFile.add(menuItemChange);
        menuFile.add(menuItemOpen);
        menuFile.addSeparator();
        menuFile.add(menuItemSave);
        menuFile.add(menuItemSaveAs);
        menuFile.addSeparator();
    }
    
    // Image output and printing of the OX table are offered in both modes; the answer-table
    // versions below only in the editor.
    menuFile.add(menuItemGraphicOut);
    menuFile.add(menuItemPrint);
    
    if(editF == true)
    {
        menuFile.addSeparator();
        menuFile.add(menuItemGraphicOutAns);
        menuFile.add(menuItemPrintAns);
    }
    
    // Exit is always the last File item, in both modes.
    menuFile.addSeparator();
    menuFile.add(menuItemExit);

    // set menu of edit

    if(editF == true)
    {
        menuEdit.add(menuItemAnswer);
        menuEdit.add(menuItemEdit);
        menuEdit.addSeparator();
    }
    
    // Auto-X toggles, the fill commands and clearing the OX table are available in both modes.
    menuEdit.add(menuItemAutoXAdd);
    menuEdit.add(menuItemAutoXDel);
    menuEdit.add(menuItemFillX);
    menuEdit.add(menuItemFillO);
    menuEdit.addSeparator();
    menuEdit.add(menuItemClearMark);

    if(editF == true)
    {
        menuEdit.add(menuItemMatrixToAnswer);
        menuEdit.addSeparator();
        menuEdit.add(menuItemClearAnsTable);
        menuEdit.add(menuItemAnswerToMatrix);
        menuEdit.addSeparator();
        menuEdit.add(menuItemProceedAnswer);
        menuEdit.add(menuItemRemoveContradiction);
        menuEdit.add(menuItemCheckAnswer);
    }
    else
    {
        // executing from player
        
        // add option
        if(outPlayerDialog.infoOptProceed || outPlayerDialog.infoOptCheck)
        {
            // The separator is added only when at least one option item will follow it, so the
            // Edit menu never ends with a bare separator.
            menuEdit.addSeparator();
        }
        // Proceed and contradiction-reset come as a pair under one player option; answer checking
        // has its own option.
        if(outPlayerDialog.infoOptProceed)
        {
            menuEdit.add(menuItemProceedAnswer);
            menuEdit.add(menuItemRemoveContradiction);
        }
        if(outPlayerDialog.infoOptCheck)
        {
            menuEdit.add(menuItemCheckAnswer);
        }
    }

    // set menu of view

    menuView.add(menuItemSize);
    menuView.add(menuItemSizeFit);
    menuView.addSeparator();
    menuView.add(menuItemCursor);
    menuView.add(menuItemErrorView);
    
    // Showing the answer is an editor-only view toggle.
    if(editF == true)
    {
        menuView.add(menuItemAnswerView);
    }
    
    menuView.addSeparator();
    menuView.add(menuItemDialogHintText);
    menuView.add(menuItemDialogHintImage);
    
    if(editF == true)
    {
        // The answer-table dialog toggle is editor-only, matching its initial selection earlier.
        menuView.add(menuItemDialogAnswerTable);
    }

    // set menu of each input output
    
    menuIO.add(menuItemOutExe);
    menuIO.addSeparator();
    menuIO.add(menuItemInHintText);
    menuIO.add(menuItemOutHintText);
    menuIO.addSeparator();
    menuIO.add(menuItemInHintImage);
    menuIO.add(menuItemOutHintImage);
    menuIO.add(menuItemDeleteHintImage);

    // set menu of help

    if(editF == false)
    {
        // The Info item shows the player information, so it appears only in player mode.
        menuHelp.add(menuItemInfo);
    }
    menuHelp.add(menuItemAbout);

    // set main menu
    
    mainMenu.add(menuFile);
    mainMenu.add(menuEdit);
    mainMenu.add(menuView);
    
    // The input/output menu is always filled but attached to the menu bar only in editor mode.
    if(editF == true)
    {
        mainMenu.add(menuIO);
    }
    
    mainMenu.add(menuHelp);

    setJMenuBar(mainMenu);

    // set mnemonics and accelerators ///////////////

    menuFile.setMnemonic('F');
    // Each mnemonic matches the letter in parentheses in its item's label.
    menuItemNew.setMnemonic('N');
    menuItemChange.setMnemonic('C');
    menuItemOpen.setMnemonic('O');
    menuItemSave.setMnemonic('S');
    menuItemSaveAs.setMnemonic('R');
    menuItemGraphicOut.setMnemonic('G');
    menuItemPrint.setMnemonic('P');
    menuItemGraphicOutAns.setMnemonic('T');
    menuItemPrintAns.setMnemonic('A');
    menuItemExit.setMnemonic('X');

    menuEdit.setMnemonic('E');
    menuItemAnswer.setMnemonic('A');
    menuItemEdit.setMnemonic('E');
    menuItemAutoXAdd.setMnemonic('I');
    menuItemAutoXDel.setMnemonic('D');
    menuItemFillX.setMnemonic('X');
    menuItemFillO.setMnemonic('O');
    menuItemClearMark.setMnemonic('C');
    menuItemMatrixToAnswer.setMnemonic('M');
    menuItemClearAnsTable.setMnemonic('F');
    menuItemAnswerToMatrix.setMnemonic('R');
    menuItemProceedAnswer.setMnemonic('P');
    menuItemRemoveContradiction.setMnemonic('Q');
    menuItemCheckAnswer.setMnemonic('J');

    menuView.setMnemonic('V');
    menuItemSize.setMnemonic('S');
    menuItemSizeFit.setMnemonic('F');
    menuItemCursor.setMnemonic('C');
    menuItemErrorView.setMnemonic('E');
    menuItemAnswerView.setMnemonic('A');
    menuItemDialogHintText.setMnemonic('H');
    menuItemDialogHintImage.setMnemonic('I');
    menuItemDialogAnswerTable.setMnemonic('J');

    menuIO.setMnemonic('P');
    menuItemOutExe.setMnemonic('E');
    menuItemInHintText.setMnemonic('T');
    menuItemOutHintText.setMnemonic('U');
    menuItemInHintImage.setMnemonic('I');
    menuItemOutHintImage.setMnemonic('J');
    menuItemDeleteHintImage.setMnemonic('D');

    menuHelp.setMnemonic('H');
    menuItemInfo.setMnemonic('I');
    menuItemAbout.setMnemonic('A');

    menuItemNew.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
    // In player mode the New, Open, Save and Save As items are never placed in a menu, so these
    // accelerators take no effect there.
    menuItemOpen.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
    menuItemSave.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
    menuItemSaveAs.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
    menuItemExit.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));

    // F2 and F3 switch between answer and edit mode through the radio items, which sit in the Edit
    // menu only in editor mode.
    menuItemAnswer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    menuItemEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

    menuItemDialogHintText.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    menuItemDialogHintImage.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
    menuItemDialogAnswerTable.setAccelerator(
        KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
  
    // set action listener ///////////////////

    menuItemNew.addActionListener(this);
    // Listeners are attached to every item, including ones not added in the current mode; those
    // simply never fire.
    menuItemChange.addActionListener(this);
    menuItemOpen.addActionListener(this);
    menuItemSave.addActionListener(this);
    menuItemSaveAs.addActionListener(this);
    menuItemGraphicOut.addActionListener(this);
    menuItemPrint.addActionListener(this);
    menuItemGraphicOutAns.addActionListener(this);
    menuItemPrintAns.addActionListener(this);
    menuItemExit.addActionListener(this);

    menuItemAnswer.addActionListener(this);
    menuItemEdit.addActionListener(this);
    menuItemAutoXAdd.addActionListener(this);
    menuItemAutoXDel.addActionListener(this);
    menuItemFillX.addActionListener(this);
    menuItemFillO.addActionListener(this);
    menuItemClearMark.addActionListener(this);
    menuItemMatrixToAnswer.addActionListener(this);
    menuItemClearAnsTable.addActionListener(this);
    menuItemAnswerToMatrix.addActionListener(this);
    menuItemProceedAnswer.addActionListener(this);
    menuItemRemoveContradiction.addActionListener(this);
    menuItemCheckAnswer.addActionListener(this);

    menuItemSize.addActionListener(this);
    menuItemSizeFit.addActionListener(this);
    menuItemCursor.addActionListener(this);
    menuItemErrorView.addActionListener(this);
    menuItemAnswerView.addActionListener(this);
    menuItemDialogHintText.addActionListener(this);
    menuItemDialogHintImage.addActionListener(this);
    menuItemDialogAnswerTable.addActionListener(this);

    menuItemOutExe.addActionListener(this);
    menuItemInHintText.addActionListener(this);
    menuItemOutHintText.addActionListener(this);
    menuItemInHintImage.addActionListener(this);
    menuItemOutHintImage.addActionListener(this);
    menuItemDeleteHintImage.addActionListener(this);

    menuItemInfo.addActionListener(this);
    menuItemAbout.addActionListener(this);

    // Routes the window's close button to checkExit through windowClosing.
    addWindowListener(this);

    // register to field --------------------------

    puzzleField.setScrollEdge(scPanel);

    // load data --------------------------------------------

    if(editF == false)
    {
        // get data from player

        puzzleField.setLoadString(outPlayerDialog.getMatrixDataFromPlayer());
        // Reads any solution stored for this puzzle under the player's solution name; null skips
        // restoring it.
        String solStr[] = 
            fileIO.readSolutionDataForPlayer(outPlayerDialog.getSolutionName());
        if(solStr != null)
        {
            // if saved solution data exists
            String erMsg = puzzleField.puzzleData.setSolutionString(solStr);
            // A non-null result from setSolutionString is an error text, shown on a new line below
            // the main message; the puzzle stays loaded either way.
            if(erMsg != null)
            {
                showErrorMessage(
                    "自動保存した解答データが正しくありません。" + 
                    System.getProperty("line.separator") + erMsg);
            }
        }
        // Hint text is always set from the player data, while the hint image is handled below
        // depending on whether one exists.
        puzzleField.hintTextDialog.setHintText(
            outPlayerDialog.getHintTextFromPlayer());
        Image hImg = outPlayerDialog.getHintImageFromPlayer();
        // With no hint image, its View toggle is removed so the user cannot open an empty dialog,
        // and the dialog's image is cleared.
        if(hImg == null)
        {
            menuView.remove(menuItemDialogHintImage);
            puzzleField.hintImageDialog.setImage(null);
        }
        else
        {
            puzzleField.hintImageDialog.setImage(hImg);
        }
    }
}

/********************************************************/
/* Action Listener */

public void actionPerformed(ActionEvent e)
{
	// Each branch below compares the source by reference against one menu item; a source that
	// matches none does nothing.
	Object object = e.getSource();
	        
    if(object == menuItemNew)					// new
    {
    	// checkChangedData returns false when the user cancels or the save does not complete, and
    	// then the new-puzzle dialog is not shown.
    	if(checkChangedData() == true)
        {
        	// Role 0 opens the dialog for a new puzzle; newPuzzle is the frame method for that
        	// case.
        	newDialog.setRole(0);		// new
        	newDialog.setVisible(true);
        }
    }
    else if(object == menuItemChange)			// change
    {
     	// Role 1 edits the current puzzle, so the dialog is first filled from the current data;
     	// changePuzzle is the frame method for that case.
     	newDialog.setCurrentData(puzzleField.puzzleData);
        newDialog.setRole(1);
        newDialog.setVisible(true);
    }
    else if(object == menuItemOpen)				// open
    {
    	if(checkChangedData() == true)
        {
        	// After loading, the frame grows to fit the loaded field but is not shrunk (first
        	// argument false).
        	fileIO.load(puzzleField);
        	fitFrameSize(false, false);
        }
    }
    else if(object == menuItemSave)				// save
    {
        // Save and Save As both get the save dialog that holds the same fileIO.
        fileIO.save(puzzleField, saveDialog);
    }
    else if(object == menuItemSaveAs)			// save as
    {
        fileIO.saveAs(puzzleField, saveDialog);
    }
    else if(object == menuItemGraphicOut)		// output graphic of puzzle
    {
    	// The puzzle panel itself is the source for both image output and printing; the
    	// answer-table versions pass the answer-table panel instead.
    	fileIO.outputGraphic(puzzleField);
    }
    else if(object == menuItemPrint)			// print puzzle
    {
    	fileIO.printField(puzzleField);
    }
    else if(object == menuItemGraphicOutAns)	
    {
    	// output graphic of answer table
    	fileIO.outputGraphic(puzzleField.getAnsTablePanel());
    }
    else if(object == menuItemPrintAns)
    {
    	// print answer table
    	fileIO.printField(puzzleField.getAnsTablePanel());
    }
    else if(object == menuItemExit)
    {
        // check and exit
        checkExit();
    }
    
    else if(object == menuItemAnswer)
    {
    	// The radio group already updated the selection; this only tells the panel which mode to
    	// use.
    	puzzleField.changePuzzleMode(MRPanel.MODE_ANSWER);
    }
    else if(object == menuItemEdit)
    {
        puzzleField.changePuzzleMode(MRPanel.MODE_EDIT);
    }
    else if(object == menuItemAutoXAdd)
    {
        // getState returns the state after the click, so the panel receives the new checkbox
        // value.
        puzzleField.setAutoXAddFlag(menuItemAutoXAdd.getState());
    }
    else if(object == menuItemAutoXDel)
    {
        puzzleField.setAutoXDelFlag(menuItemAutoXDel.getState());
    }
    else if(object == menuItemFillX)
    {
        puzzleField.fillCross();
    }
    else if(object == menuItemFillO)
    {
        puzzleField.fillCircle();
    }
    else if(object == menuItemClearMark)
    {
    	// Clears the marks of the OX table only; the answer table has its own reset item.
    	puzzleField.deleteMatrixAnswer();
    }
    else if(object == menuItemMatrixToAnswer)
    {
    	puzzleField.reflectMatrixToAnswer();
    }
    else if(object == menuItemClearAnsTable)
    {
        puzzleField.formatAnswerTable();
    }
    else if(object == menuItemAnswerToMatrix)
    {
    	puzzleField.reflectAnswerToMatrix();
    }
    else if(object == menuItemProceedAnswer)
    {
        puzzleField.proceedAnswer();
    }
    else if(object == menuItemRemoveContradiction)
    {
        puzzleField.removeContradiction();
    }
    else if(object == menuItemCheckAnswer)
    {
        puzzleField.checkAnswer();
    }
    
    else if(object == menuItemSize)
    {
    	// set display size
    	sizeDialog.setValue(puzzleField.getCellSize());
        // The size dialog is filled with the current cell size before being shown.
        sizeDialog.setVisible(true);
    }
    else if(object == menuItemSizeFit)
    {
    	// Unlike after new, change or open, this fit may also shrink the frame to the field.
    	fitFrameSize(true, false);
    }
    else if(object == menuItemCursor)
    {
        puzzleField.setCursorViewFlag(menuItemCursor.getState());
    }
    else if(object == menuItemErrorView)
    {
    	puzzleField.setErrorViewFlag(menuItemErrorView.getState());
    }
    else if(object == menuItemAnswerView)
    {
    	puzzleField.setAnswerViewFlag(menuItemAnswerView.getState());
    }
    else if(object == menuItemDialogHintText)
    {
    	// The hint and answer-table dialogs are shown or hidden to match their toggles' new state.
    	puzzleField.showHintTextDialog(menuItemDialogHintText.getState());
    }
    else if(object == menuItemDialogHintImage)
    {
    	puzzleField.showHintImageDialog(menuItemDialogHintImage.getState());
    }
    else if(object == menuItemDialogAnswerTable)
    {
    	puzzleField.showAnswerTableDialog(menuItemDialogAnswerTable.getState());
    }
    
    else if(object == menuItemOutExe)
    {
    	// output player
    	outPlayerDialog.setVisible(true);
    }
    else if(object == menuItemInHintText)
    {
    	// input hint text
    	puzzleField.inputHintText(fileIO);
    }
    else if(object == menuItemOutHintText)
    {
    	// output hint text
    	puzzleField.outputHintText(fileIO);
    }
	else if(object == menuItemInHintImage)
	{
	    // input hint image
	    puzzleField.inputHintImage(fileIO);
	}
	else if(object == menuItemOutHintImage)
	{
	    // output hint image
	    puzzleField.outputHintImage(fileIO);
	}
	else if(object == menuItemDeleteHintImage)
	{
	    // delete hint image
	    puzzleField.deleteHintImage();
	}
    
    else if(object == menuItemInfo)
    {
        // show information
        infoDialog.setVisible(true);
    }
    else if(object == menuItemAbout)
    {
        // show "about MatrixReasoningPlayer"
        JOptionPane.showMessageDialog(this, 
            "MatrixReasoningPlayer version 1.0"
            + "\n\nSample Puzzle Studio"
            + "\nhttp://puzzles.example/", 
            "MatrixReasoningPlayerについて", JOptionPane.INFORMATION_MESSAGE);
    }
}

/********************************************************/
/* Public Methods  */

public void newPuzzle(int eNum, int iNum, String typeE, String typeWs[])
{
	// new
    puzzleField.formatPuzzle(eNum, iNum, typeE, typeWs);
    // Resets the file name after formatting, so the title and a later Save treat the puzzle as
    // unsaved; changePuzzle keeps the name.
    fileIO.formatFileName();
    // Grows the frame if the new field is larger, without shrinking it.
    fitFrameSize(false, false);
}

public void changePuzzle(int eNum, int iNum, String typeE, String typeWs[])
{
	// change
	puzzleField.changePuzzle(eNum, iNum, typeE, typeWs);
	// Only the puzzle layout changes, so the file name is kept and the frame is grown, not shrunk,
	// to fit.
	fitFrameSize(false, false);
}

/**
 * The size difference between the field and the scroll pane is subtracted from the frame size.
 * Without shortenFlag, positive parts are dropped so the frame can only grow. Example: a 600x600
 * frame with differ (40, -30) becomes 600x630, or 560x630 with shortenFlag.
 */
public void fitFrameSize(boolean shortenFlag, boolean viewF)
{
    // fit frame size to field
	
	// get difference between field size and scroll panel size
	Dimension differ = puzzleField.getSizeDifference();

	// Positive differences would shrink the frame, so they are zeroed unless shrinking was asked
	// for.
	if(shortenFlag == false)
    {
    	if(differ.width > 0)
    	{
    		differ.width = 0;
    	}
    	if(differ.height > 0)
    	{
    		differ.height = 0;
    	}
    }
    // setVisible follows the resize so the frame is shown at its new size before the side dialogs
    // are placed relative to it.
    setSize(getWidth() - differ.width, getHeight() - differ.height);
    setVisible(true);
    
    // viewF is passed straight to the panel's dialog positioning.
    puzzleField.setDialogPos(viewF);
    
    // The answer-table dialog uses the same grow-only or shrink rule, and the hint-text dialog
    // keeps its width but takes the frame's new height.
    puzzleField.answerTableDialog.fitFrameSize(shortenFlag);
    puzzleField.hintTextDialog.setSize(
        puzzleField.hintTextDialog.getWidth(), getHeight());
}

/**
 * The cell size is stored first, because adjustPanelSize recomputes the panel size from it.
 */
public void changeSquareSize(int v)
{
	// change square size of puzzle field
	puzzleField.setCellSize(v);
	puzzleField.adjustPanelSize();
}

/**
 * In the editor the title is the file name plus TITLE_STRING, with a leading "*" while puzzleField
 * reports unsaved changes; in the player it is the player's title plus TITLE_STRING.
 */
public void setTitleString()
{
	// set title string

	if(editF == true)
	{
		if(puzzleField.checkChanged() == true)
		{
	    	setTitle("*" + fileIO.getFileName() + TITLE_STRING);
	    }
	    else
	    {
	    	setTitle(fileIO.getFileName() + TITLE_STRING);
	    }
	}
	else
	{
		setTitle(outPlayerDialog.infoTitle + TITLE_STRING);
	}
}

/**
 * Used for messages that need their own title; showErrorMessage always uses a fixed error title.
 */
public void showInfoMessage(String message, String title)
{
    // show information message
    JOptionPane.showMessageDialog(this, message, 
        title, JOptionPane.INFORMATION_MESSAGE);
}

public void showErrorMessage(String message)
{
    // show error message
    JOptionPane.showMessageDialog(this, message, 
        "エラー", JOptionPane.ERROR_MESSAGE);
}

/********************************************************/
/* Window Listener */

public void windowOpened(WindowEvent e)
{
}
/**
 * The close button takes the same path as the Exit item, so unsaved data is checked before the
 * program ends.
 */
public void windowClosing(WindowEvent e)
{
	checkExit();
}
public void windowClosed(WindowEvent e)
{
}
public void windowIconified(WindowEvent e)
{
}
public void windowDeiconified(WindowEvent e)
{
}
public void windowActivated(WindowEvent e)
{
}
public void windowDeactivated(WindowEvent e)
{
}

/********************************************************/
/* Private Methods */

private void checkExit()
{
    // The editor exits only when checkChangedData allows it; otherwise the window stays open.
    if(editF == true)
    {
        // check and exit
        if(checkChangedData() == true)
        {
            System.exit(0);
        }
    }
    else
    {
        // save solution data for player
        fileIO.writeSolutionDataForPlayer(
            puzzleField.puzzleData.getSolutionString(), 
            outPlayerDialog.getSolutionName());

        System.exit(0);
    }
}

/**
 * Returns true when the caller may discard or replace the current data.
 */
private boolean checkChangedData()
{
	// Yes returns true once the data is saved; No returns true without saving. Cancel, closing
	// the question, or a save that is cancelled or fails returns false and stops the caller's
	// new, open or exit.
	if(puzzleField.checkChanged() == true)
	{
		// if data has been changed
		int ret = JOptionPane.showConfirmDialog(this,
        	"内容が変更されています。" + System.getProperty("line.separator") + 
        	"保存しますか？",
        	"確認", JOptionPane.YES_NO_CANCEL_OPTION,
        	JOptionPane.WARNING_MESSAGE);
		if(ret == JOptionPane.YES_OPTION)
        {
			// save
        	fileIO.save(puzzleField, saveDialog);
        	// The save is judged by asking the panel again whether data is changed, rather than by
        	// a result from save.
        	if(puzzleField.checkChanged() == true)
        	{
        		// not saved
        		return false;
        	}
        }
		else if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
        {
            // cancel
            return false;
        }
        // else[No] -> not save and return true
	}
	// Unchanged data returns true at once without showing any question.
	return true;
}

}

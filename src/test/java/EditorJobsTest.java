/*
 * Acceptance tests that start the editor before each test and close it after, then drive it
 * through menu clicks, synthetic mouse and key events, and answers queued for the dialogs, option
 * panes and file choosers it opens. Some setup calls the panel or data directly through Gui.edt.
 * Each test then checks the puzzle data, panel state, window title, messages shown or files
 * written. The frame, its board panel and that panel's data are held in fields, so events and
 * asserts work on the same objects. Helpers turn board cells into pixel positions and write or
 * read files, so output can be compared with the data's own save string.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** One test a job of the editor (JOBS.md E1-E20), driven through its menus, mouse and keys. */
public class EditorJobsTest {
    /**
     * Loaded hint text is expected to end with this separator even when the file had none (e04,
     * e17), so expected strings are built with it.
     */
    static final String BR = System.getProperty("line.separator");
    /**
     * Fetched once in start; tests that build a new puzzle (New, newPuzzle, Change, Open) still
     * read through d, so their asserts rely on the panel keeping this same data object.
     */
    MRFrame f;
    MRPanel pf;
    MRData d;
    /**
     * Scratch directory from Gui.tempDir; every file a test writes or opens lives here.
     */
    File dir;

    @Before
    public void start() {
        f = Gui.startEditor();
        pf = f.puzzleField;
        d = pf.puzzleData;
        dir = Gui.tempDir();
    }

    @After
    public void stop() {
        Gui.close(f);
    }

    /**
     * Identity function that gives a lambda the Consumer<Window> target type when it is passed
     * among other queued answers, and a reference that assertSame can compare.
     */
    static Consumer<Window> dialog(Consumer<Window> c) {
        return c;
    }

    void mouse(Component c, int id, int x, int y, int mods) {
        // A right-button mask selects button 3; anything else, including SHIFT plus BUTTON1, stays
        // button 1.
        int button = (mods & InputEvent.BUTTON3_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        // Timestamp 0, click count 1 and no popup trigger; the event goes straight to the
        // component's listeners through Gui.edt.
        Gui.edt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, mods, x, y, 1, false, button)));
    }

    /** Mouse event on the board cell (or label, for negative coordinates) x, y. */
    void cell(int id, int x, int y, int mods) {
        // Aims at the middle of a cell: with cellSize 20, baseX 100 and x 5 the pixel is 100 + 100
        // + 10 = 210. With x or y at -1 it lands half a cell before the board, in the label strip.
        int c = pf.cellSize;
        mouse(pf, id, pf.baseX + c * x + c / 2, pf.baseY + c * y + c / 2, mods);
    }

    void key(Component c, int code, int mods) {
        // Only the key code and modifiers matter to the panel, so the character is left undefined.
        Gui.edt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, mods, code, KeyEvent.CHAR_UNDEFINED)));
    }

    void click(javax.swing.AbstractButton item) {
        Gui.edt(() -> item.doClick());
    }

    int mark(int... sbs) {
        // In these tests 1 follows a circle, 0 a cross and -1 an empty cell.
        return d.getMark(sbs);
    }

    static File png(File dir, String name, int w, int h) throws Exception {
        File p = new File(dir, name);
        // A blank RGB image of the given size; the file is returned so it can be queued directly
        // as a chooser answer.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", p);
        return p;
    }

    static String read(File p) throws Exception {
        // Decodes with the platform default charset, the same one Files.write(...getBytes()) uses
        // in the tests, so Japanese text round-trips.
        return new String(Files.readAllBytes(p.toPath()), Charset.defaultCharset());
    }

    @Test
    public void e01StartShowsDefaultBoardWithSideWindows() {
        // The default board has 4 elements of 5 items each.
        assertEquals(4, d.elemNum);
        assertEquals(5, d.itemNum);
        assertTrue(pf.hintTextDialog.isShowing());
        assertTrue(pf.hintImageDialog.isShowing());
        assertTrue(pf.answerTableDialog.isShowing());
        // Side windows open docked: the hint text window at the frame's right edge, the answer
        // table just below the frame.
        assertEquals(f.getX() + f.getWidth(), pf.hintTextDialog.getX());
        assertEquals(f.getY() + f.getHeight(), pf.answerTableDialog.getY());
        assertEquals("無題 - MatrixReasoningPlayer", f.getTitle());
    }

    @Test
    public void e02NewAsksToSaveThenBuildsTheNewBoard() {
        // A changed puzzle makes New ask whether to save first.
        Gui.edt(() -> pf.setChanged(true));
        // closing the question, or cancelling the save it asked for, keeps the puzzle
        Consumer<Window> newOk = dialog(w -> ((MRNewDialog) w).buttonOk.doClick());
        Gui.queue(JOptionPane.CLOSED_OPTION, newOk);
        click(f.menuItemNew);
        // The New dialog's answer is still first in the queue, so closing the question stopped New
        // before its dialog opened.
        assertSame(newOk, Gui.next());
        // YES leads to the save step, which gets null; the save does not happen and New again
        // stops short.
        Gui.queue(JOptionPane.YES_OPTION, null, newOk);
        click(f.menuItemNew);
        assertSame(newOk, Gui.next());
        // Both refusals left the puzzle and its changed flag untouched.
        assertTrue(pf.checkChanged());
        // NO discards the changes; the New dialog then sets 5 elements of 4 items and turns on the
        // type with its explanation and comma-separated words.
        Gui.queue(JOptionPane.NO_OPTION, dialog(w -> {
            MRNewDialog n = (MRNewDialog) w;
            n.spinnerElem.setValue(5);
            n.spinnerItem.setValue(4);
            n.checkType.doClick();
            n.fieldTypeExp.setText("性別");
            n.fieldTypeWords.setText("男,女");
            n.buttonOk.doClick();
        }));
        click(f.menuItemNew);
        assertTrue(Gui.messages.get(0).startsWith("内容が変更されています。"));
        assertEquals(5, d.elemNum);
        assertEquals(4, d.itemNum);
        assertEquals("性別", d.typeExp);
        assertArrayEquals(new String[] {"男", "女"}, d.typeWords);
        assertEquals(4 * 4, pf.co.edgeWidth);
        // No asterisk: a freshly built puzzle starts unchanged.
        assertEquals("無題 - MatrixReasoningPlayer", f.getTitle());
    }

    @Test
    public void e03ChangeKeepsWhatFitsAndAsksBeforeDeleting() {
        Gui.edt(() -> {
            // One circle uses item 4, which no longer exists once items drop to 3; the other uses
            // only item 1 and must survive.
            d.setCircle(new int[] {1, 4, 0, 0}, true, true);
            d.setCircle(new int[] {2, 1, 0, 1}, true, true);
            d.setAns(0, 1, 4);
            d.setAns(1, 1, 1);
        });
        // One-element array so the dialog lambda can record a value read between its two OK
        // clicks.
        int[] itemsAfterNo = new int[1];
        // First OK triggers the deletion warning, answered NO, so the dialog stays open with 5
        // items; the second OK is answered YES and applies the change.
        Gui.queue(dialog(w -> {
            MRNewDialog n = (MRNewDialog) w;
            n.spinnerItem.setValue(3);
            n.buttonOk.doClick();
            itemsAfterNo[0] = d.itemNum;
            n.buttonOk.doClick();
        }), JOptionPane.NO_OPTION, JOptionPane.YES_OPTION);
        click(f.menuItemChange);
        assertEquals(5, itemsAfterNo[0]);
        assertTrue(Gui.messages.get(0).startsWith("一部のデータが削除されます。"));
        assertEquals(3, d.itemNum);
        assertEquals(4, d.elemNum);
        // Marks and answers inside the smaller board are kept; the answer naming item 4 becomes
        // NO_DATA.
        assertEquals(1, mark(2, 1, 0, 1));
        assertEquals(MRData.NO_DATA, d.getAns(0, 1));
        assertEquals(1, d.getAns(1, 1));
        assertTrue(f.getTitle().startsWith("*"));
    }

    @Test
    public void e04OpenLoadsCsvWithHintTextAndImage() throws Exception {
        // A separate data object is saved to p.csv, with p_txt.txt and p_img.png placed beside it;
        // Open is expected to find both side files from the CSV's base name.
        MRData saved = new MRData();
        saved.elems[1].elemName = "色";
        saved.setCircle(new int[] {1, 2, 0, 3}, true, true);
        File csv = new File(dir, "p.csv");
        Files.write(csv.toPath(), saved.getSaveString(true).getBytes());
        Files.write(new File(dir, "p_txt.txt").toPath(), "ヒント".getBytes());
        png(dir, "p_img.png", 10, 8);
        Gui.queue(csv);
        click(f.menuItemOpen);
        assertEquals("色", d.elems[1].elemName);
        assertEquals(1, mark(1, 2, 0, 3));
        assertEquals("ヒント" + BR, pf.hintTextDialog.getHintText());
        assertEquals(10, pf.hintImageDialog.getImage().getWidth(null));
        assertEquals("p.csv - MatrixReasoningPlayer", f.getTitle());
    }

    @Test
    public void e05SaveAsWritesThreeFilesAndSaveRewrites() throws Exception {
        Gui.edt(() -> {
            pf.hintTextDialog.setHintText("ヒント");
            pf.hintImageDialog.setImage(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB));
            d.setCircle(new int[] {1, 0, 0, 0}, true, true);
            pf.setChanged(true);
        });
        // Save dialog: buttonFile and then OK, after which the chooser gets a name without an
        // extension; the csv, _txt.txt and _img.png names below are derived from it.
        Gui.queue(dialog(w -> {
            MRSaveDialog s = (MRSaveDialog) w;
            s.buttonFile.doClick();
            s.buttonOk.doClick();
        }), new File(dir, "q"));
        click(f.menuItemSaveAs);
        File csv = new File(dir, "q.csv");
        assertEquals(d.getSaveString(true), read(csv));
        assertEquals("ヒント", read(new File(dir, "q_txt.txt")));
        assertEquals(6, ImageIO.read(new File(dir, "q_img.png")).getWidth());
        assertEquals("q.csv - MatrixReasoningPlayer", f.getTitle());

        // Second round empties the hint text; plain Save must rewrite the CSV with no dialog or
        // message and remove the old text file.
        Gui.edt(() -> {
            d.setCross(new int[] {3, 4, 0, 4});
            pf.hintTextDialog.setHintText("");
            pf.setChanged(true);
        });
        click(f.menuItemSave);
        assertEquals(d.getSaveString(true), read(csv));
        assertFalse(new File(dir, "q_txt.txt").exists());
        assertFalse(f.getTitle().startsWith("*"));
        assertTrue(Gui.messages.isEmpty());
    }

    @Test
    public void e05SaveAsAfterImageSaveWritesTheFileTheDialogShows() throws Exception {
        // Save on an untitled puzzle goes through the save dialog as Save As does, creating
        // p1.csv.
        Gui.queue(dialog(w -> {
            ((MRSaveDialog) w).buttonFile.doClick();
            ((MRSaveDialog) w).buttonOk.doClick();
        }), new File(dir, "p1"));
        click(f.menuItemSave);
        Gui.queue(new File(dir, "snap"));
        // An image export in between picks a different path, snap.png.
        click(f.menuItemGraphicOut);
        Gui.edt(() -> d.setCircle(new int[] {1, 0, 0, 0}, true, true));
        // Save As with just OK must target p1.csv, not the image path chosen last.
        Gui.queue(dialog(w -> ((MRSaveDialog) w).buttonOk.doClick()));
        click(f.menuItemSaveAs);
        assertNotNull(ImageIO.read(new File(dir, "snap.png")));
        assertEquals(d.getSaveString(true), read(new File(dir, "p1.csv")));
        assertEquals("p1.csv - MatrixReasoningPlayer", f.getTitle());
    }

    @Test
    public void e06ImageSaveOfBothTables() throws Exception {
        // A name without an extension gets .png added; the second export is given one already.
        Gui.queue(new File(dir, "ox"));
        click(f.menuItemGraphicOut);
        BufferedImage ox = ImageIO.read(new File(dir, "ox.png"));
        assertEquals(pf.getPreferredSize().width, ox.getWidth());
        Gui.queue(new File(dir, "ans.png"));
        click(f.menuItemGraphicOutAns);
        BufferedImage ans = ImageIO.read(new File(dir, "ans.png"));
        assertEquals(pf.getAnsTablePanel().getPreferredSize().height, ans.getHeight());
    }

    /** Prints onto a 100x100 page: the drawing must shrink into it. */
    static void assertPrintsScaled(Printable p) throws Exception {
        // Imageable area of 100 by 100 at the origin on a 300 by 300 white canvas; page 0 must
        // exist and page 1 must not.
        PageFormat fmt = new PageFormat();
        Paper paper = new Paper();
        paper.setImageableArea(0, 0, 100, 100);
        fmt.setPaper(paper);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 300);
        assertEquals(Printable.PAGE_EXISTS, p.print(g, fmt, 0));
        assertEquals(Printable.NO_SUCH_PAGE, p.print(g, fmt, 1));
        int inside = 0, outside = 0;
        // Any non-white pixel at x or y of 101 or more counts as drawn outside the page; at least
        // one must fall inside.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) {
            if (img.getRGB(x, y) != Color.WHITE.getRGB()) {
                if (x < 101 && y < 101) inside++;
                else outside++;
            }
        }
        assertTrue(inside > 0);
        assertEquals(0, outside);
    }

    @Test
    public void e07PrintFitsBothTablesOnThePage() throws Exception {
        // An answer gives the answer table something to draw besides its frame.
        Gui.edt(() -> d.setAns(0, 1, 2));
        assertPrintsScaled(pf);
        assertPrintsScaled(pf.getAnsTablePanel());
    }

    @Test
    public void e08ExitAsksAboutUnsavedChanges() {
        Gui.edt(() -> pf.setChanged(true));
        // Two CANCEL answers: one for the Exit menu, one for the window-closing event; each must
        // keep the frame open.
        Gui.queue(JOptionPane.CANCEL_OPTION, JOptionPane.CANCEL_OPTION);
        click(f.menuItemExit);
        Gui.edt(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
        // Two messages prove both exit paths asked before closing.
        assertEquals(2, Gui.messages.size());
        assertTrue(Gui.lastMessage().startsWith("内容が変更されています。"));
        assertTrue(f.isDisplayable());
    }

    @Test
    public void e09MarksByMouseAndKeys() {
        // Three steps right and Enter put a circle at (1,2,0,0); the crosses at (1,3,0,0) and
        // (1,2,0,4) show that a circle crosses the rest of its row and column.
        key(pf, KeyEvent.VK_RIGHT, 0);
        key(pf, KeyEvent.VK_RIGHT, 0);
        key(pf, KeyEvent.VK_RIGHT, 0);
        key(pf, KeyEvent.VK_ENTER, 0);
        assertEquals(1, mark(1, 2, 0, 0));
        assertEquals(0, mark(1, 3, 0, 0));
        assertEquals(0, mark(1, 2, 0, 4));

        // A left press on board cell (5,1) places a circle and crosses its neighbour in the same
        // way.
        cell(MouseEvent.MOUSE_PRESSED, 5, 1, 0);
        assertEquals(1, mark(2, 0, 0, 1));
        assertEquals(0, mark(2, 1, 0, 1));
        // A right press and a shift-left press each place a single cross.
        cell(MouseEvent.MOUSE_PRESSED, 10, 3, InputEvent.BUTTON3_MASK);
        cell(MouseEvent.MOUSE_PRESSED, 11, 3, InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK);
        assertEquals(0, mark(3, 0, 0, 3));
        assertEquals(0, mark(3, 1, 0, 3));

        // right-drag over the row of element 4's item 2 against element 3
        cell(MouseEvent.MOUSE_PRESSED, 5, 6, InputEvent.BUTTON3_MASK);
        cell(MouseEvent.MOUSE_DRAGGED, 6, 6, InputEvent.BUTTON3_MASK);
        cell(MouseEvent.MOUSE_DRAGGED, 7, 6, InputEvent.BUTTON3_MASK);
        cell(MouseEvent.MOUSE_RELEASED, 7, 6, InputEvent.BUTTON3_MASK);
        // The three cells the drag covered are crossed and the next cell in the row stays empty.
        assertEquals(0, mark(2, 0, 3, 1));
        assertEquals(0, mark(2, 2, 3, 1));
        assertEquals(-1, mark(2, 3, 3, 1));

        // After this menu click a new circle no longer crosses the rest of its row.
        click(f.menuItemAutoXAdd);
        cell(MouseEvent.MOUSE_PRESSED, 12, 4, 0);
        assertEquals(1, mark(3, 2, 0, 4));
        assertEquals(-1, mark(3, 3, 0, 4));
        // After this one, pressing an existing circle removes it but leaves the crosses it placed.
        click(f.menuItemAutoXDel);
        cell(MouseEvent.MOUSE_PRESSED, 2, 0, 0);
        assertEquals(-1, mark(1, 2, 0, 0));
        assertEquals(0, mark(1, 3, 0, 0));
        assertTrue(pf.checkChanged());
    }

    @Test
    public void e10FillXFillOAndClear() {
        Gui.edt(() -> {
            // Crosses on items 0 to 3 leave item 4 as the only free cell in that line.
            for (int i = 0; i < 4; i++) d.setCross(new int[] {1, i, 0, 0});
        });
        // Fill O puts a circle on that single free cell; Fill X then crosses what is left.
        click(f.menuItemFillO);
        assertEquals(1, mark(1, 4, 0, 0));
        click(f.menuItemFillX);
        assertEquals(0, mark(1, 4, 0, 3));
        // A second Fill X finds nothing to change and says so.
        click(f.menuItemFillX);
        assertEquals("変更がありません", Gui.lastMessage());
        // Clear removes every mark, crosses as well as circles.
        click(f.menuItemClearMark);
        assertEquals(-1, mark(1, 4, 0, 0));
        assertEquals(-1, mark(1, 0, 0, 0));
    }

    @Test
    public void e11AnswerTableEditAndReflectBothWays() {
        Gui.edt(() -> f.newPuzzle(4, 5, "性別", new String[] {"男", "女"}));
        MRAnswerTablePanel tp = pf.getAnsTablePanel();
        // Cells are addressed from the cell size and the first column's width; the +3 puts each
        // click just inside a cell's top-left corner.
        int c = tp.cellSize;
        // Queued text picks the entry from the choice the click opens; the third item lands as
        // value 2.
        Gui.queue("項目3");
        mouse(tp, MouseEvent.MOUSE_CLICKED, c + c * tp.colWidth[0] + 3, c * 2 + 3, 0);
        assertEquals(2, d.getAns(0, 1));
        // A click in the first column picks the row's type, here the second type word, stored as
        // 1.
        Gui.queue("項目2(女)");
        mouse(tp, MouseEvent.MOUSE_CLICKED, c + 3, c * 3 + 3, 0);
        assertEquals(1, d.getAnsType(1));
        assertTrue(pf.checkChanged());

        Gui.edt(() -> d.setCircle(new int[] {1, 3, 0, 0}, true, true));
        // Copies circles from the board into the answer table: the circle on item 3 becomes answer
        // 3.
        click(f.menuItemMatrixToAnswer);
        assertEquals(3, d.getAns(0, 1));
        click(f.menuItemClearAnsTable);
        assertEquals(MRData.NO_DATA, d.getAns(0, 1));
        Gui.edt(() -> d.setAns(2, 2, 4));
        // Rebuilds the board from the answer table: the answer's circle appears and the earlier
        // board circle is gone.
        click(f.menuItemAnswerToMatrix);
        assertEquals(1, mark(2, 4, 0, 2));
        assertEquals(-1, mark(1, 3, 0, 0));
    }

    @Test
    public void e12ProceedAnswerAndResetContradictions() {
        Gui.edt(() -> {
            // Two circles on item 0 against element 0 let Proceed infer a circle between elements
            // 1 and 2 and a cross for item 1.
            d.setCircle(new int[] {1, 0, 0, 0}, true, true);
            d.setCircle(new int[] {2, 0, 0, 0}, true, true);
        });
        click(f.menuItemProceedAnswer);
        assertEquals(1, mark(1, 0, 2, 0));
        assertEquals(0, mark(1, 1, 2, 0));
        // A second run has nothing left to infer and reports that.
        click(f.menuItemProceedAnswer);
        assertEquals("これ以上は進行できません。", Gui.lastMessage());
        // An error added straight to the list shows that Remove Contradiction empties it.
        d.errors.add(new MRError(MRError.CONTRA_MTR_MARK, 2, 0, 1, 0, 3));
        click(f.menuItemRemoveContradiction);
        assertTrue(d.errors.isEmpty());
    }

    @Test
    public void e13CheckAnswerResults() {
        Gui.edt(() -> {
            // Every element's item i is answered in row i, and the board is built from that
            // answer.
            for (int i = 0; i < 5; i++) for (int e = 1; e < 4; e++) d.setAns(i, e, i);
            d.reflectAnswerToMatrix();
        });
        click(f.menuItemCheckAnswer);
        assertEquals("正解です。", Gui.lastMessage());
        // Swapping two rows of element 1 keeps the circles consistent but no longer matches the
        // stored answer.
        Gui.edt(() -> {
            d.setAns(0, 1, 1);
            d.setAns(1, 1, 0);
        });
        click(f.menuItemCheckAnswer);
        assertEquals("各枠内でのOの配置は間違っていませんが、解答に一致しません。", Gui.lastMessage());
        // After formatAnswerTable the check gives a third result.
        Gui.edt(() -> d.formatAnswerTable());
        click(f.menuItemCheckAnswer);
        assertTrue(Gui.lastMessage().startsWith("Oが正しく配置されています。"));
        // A cross on (1,1,0,0) leaves a blank in the board and the check reports it.
        Gui.edt(() -> d.setCross(new int[] {1, 1, 0, 0}));
        click(f.menuItemCheckAnswer);
        assertEquals("OX表に空欄が残っています。", Gui.lastMessage());
        // Crossing (1,1,0,0) again and (1,0,0,0) leaves a state the check reports as errors.
        Gui.edt(() -> {
            d.setCross(new int[] {1, 1, 0, 0});
            d.setCross(new int[] {1, 0, 0, 0});
        });
        click(f.menuItemCheckAnswer);
        assertEquals("エラーが残っています。", Gui.lastMessage());
    }

    @Test
    public void e14ProblemInputSelectEditAndSwapElements() {
        // Edit mode lets label presses and keys select elements, held in pf.sel.
        click(f.menuItemEdit);
        // A press above column 5 selects element 2; the key steps below walk the selection through
        // 3, 2, -1, 0 and 3.
        cell(MouseEvent.MOUSE_PRESSED, 5, -1, 0);
        assertEquals(2, pf.sel);
        key(pf, KeyEvent.VK_RIGHT, 0);
        assertEquals(3, pf.sel);
        key(pf, KeyEvent.VK_DOWN, 0);
        assertEquals(2, pf.sel);
        key(pf, KeyEvent.VK_DOWN, 0);
        assertEquals(-1, pf.sel);
        key(pf, KeyEvent.VK_DOWN, 0);
        assertEquals(0, pf.sel);
        key(pf, KeyEvent.VK_DOWN, 0);
        assertEquals(3, pf.sel);
        Gui.queue(dialog(w -> {
            MRElemEditDialog ed = (MRElemEditDialog) w;
            ed.fieldElemName.setText("国");
            ed.buttonOk.doClick();
        }));
        // Enter opens the edit dialog of the selected element 3.
        key(pf, KeyEvent.VK_ENTER, 0);
        assertEquals("国", d.elems[3].elemName);
        Gui.queue(dialog(w -> {
            MRElemEditDialog ed = (MRElemEditDialog) w;
            ed.fieldItems[0].setText("赤");
            ed.buttonOk.doClick();
        }));
        // A right click on the label left of row 6 edits element 3's item names.
        cell(MouseEvent.MOUSE_CLICKED, -1, 6, InputEvent.BUTTON3_MASK);
        assertEquals("赤", d.elems[3].itemName[0]);

        // Dragging an element label from column 0 to column 10 swaps elements 1 and 3, and the
        // selection follows to 3.
        cell(MouseEvent.MOUSE_PRESSED, 0, -1, 0);
        cell(MouseEvent.MOUSE_DRAGGED, 10, -1, 0);
        cell(MouseEvent.MOUSE_RELEASED, 10, -1, 0);
        assertEquals("国", d.elems[1].elemName);
        assertEquals("要素2", d.elems[3].elemName);
        assertEquals(3, pf.sel);

        // a group of one item is refused in A and in B; B counts only while A is on
        int n = Gui.messages.size();
        // The first two OK clicks are refused, each with a message, so the dialog stays open; with
        // A switched off, B is ignored and the rename to 町 is accepted.
        Gui.queue(dialog(w -> {
            MRElemEditDialog ed = (MRElemEditDialog) w;
            ed.checkCat1.doClick();
            String[] a = {"甲", "乙", "乙", "", ""};
            for (int i = 0; i < 5; i++) ed.fieldCat1[i].setText(a[i]);
            ed.buttonOk.doClick();
            ed.fieldCat1[1].setText("甲");
            ed.checkCat2.doClick();
            for (int i = 0; i < 5; i++) ed.fieldCat2[i].setText(a[i]);
            ed.buttonOk.doClick();
            ed.checkCat1.doClick();
            ed.fieldElemName.setText("町");
            ed.buttonOk.doClick();
            // Cancels if the dialog is still open, so the test does not hang on it.
            if (ed.isShowing()) ed.buttonCancel.doClick();
        }));
        key(pf, KeyEvent.VK_ENTER, 0);
        assertEquals(n + 2, Gui.messages.size());
        assertEquals("属性指定が連続していません", Gui.lastMessage());
        assertEquals("町", d.elems[3].elemName);
        // Both categories are dropped because A was off when OK was accepted.
        assertNull(d.elems[3].cat1);
        assertNull(d.elems[3].cat2);
    }

    @Test
    public void e15ElementAnswerSetsTypeAndInputTitle() {
        Gui.edt(() -> f.newPuzzle(4, 5, "性別", new String[] {"男", "女"}));
        // Answer dialog for the row label at (-1,2): type entry 2 is stored as type value 1 for
        // item 2.
        Gui.queue(dialog(w -> {
            MRElemAnswerDialog a = (MRElemAnswerDialog) w;
            a.comboType.setSelectedIndex(2);
            a.buttonOk.doClick();
        }));
        cell(MouseEvent.MOUSE_CLICKED, -1, 2, 0);
        assertEquals(1, d.elems[0].type[2]);

        // Turns on item-name editing for element 1 so its answer dialog offers the edit field.
        Gui.edt(() -> d.elems[1].formatItemNameEdit(true, 5));
        Gui.queue(dialog(w -> {
            MRElemAnswerDialog a = (MRElemAnswerDialog) w;
            a.fieldItemEdit.setText("赤");
            a.buttonOk.doClick();
        }));
        // A click on column label 3 renames that item, and both getItem forms return the new name.
        cell(MouseEvent.MOUSE_CLICKED, 3, -1, 0);
        assertEquals("赤", d.elems[1].getItem(3));
        assertEquals("赤", d.elems[1].getItem(3, MRElement.ITEM_EDIT_ELEM));
        assertTrue(pf.checkChanged());
    }

    @Test
    public void e16ViewSizeAndToggles() {
        // One size change reaches both the board and the answer table.
        Gui.queue(dialog(w -> {
            MRSizeDialog s = (MRSizeDialog) w;
            s.spinnerSize.setValue(30);
            s.buttonOk.doClick();
        }));
        click(f.menuItemSize);
        assertEquals(30, pf.getCellSize());
        assertEquals(30, pf.getAnsTablePanel().cellSize);
        // Fit and the three window toggles are clicked; each toggle hides its window and a second
        // click shows it again.
        click(f.menuItemSizeFit);
        click(f.menuItemDialogHintText);
        click(f.menuItemDialogHintImage);
        click(f.menuItemDialogAnswerTable);
        assertFalse(pf.hintTextDialog.isVisible());
        assertFalse(pf.hintImageDialog.isVisible());
        assertFalse(pf.answerTableDialog.isVisible());
        click(f.menuItemDialogHintText);
        assertTrue(pf.hintTextDialog.isVisible());
        // Cursor and error display are turned off and answer display on.
        click(f.menuItemCursor);
        click(f.menuItemErrorView);
        click(f.menuItemAnswerView);
        assertFalse(pf.cursorViewFlag);
        assertFalse(pf.errorViewFlag);
        assertTrue(pf.answerViewFlag);
        // with cursor display off, two O in one row show red on the OX table only while errors show
        cell(MouseEvent.MOUSE_PRESSED, 0, 0, 0);
        cell(MouseEvent.MOUSE_PRESSED, 1, 0, 0);
        // Renders off-screen with paintGraphic and counts red pixels over the whole image.
        BufferedImage off = new BufferedImage(pf.getPreferredSize().width, pf.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> pf.paintGraphic(off.getGraphics()));
        assertEquals(0, DataRulesTest.red(off, 0, 0, off.getWidth(), off.getHeight()));
        // Turning errors back on makes the two circles in one row draw red.
        click(f.menuItemErrorView);
        BufferedImage on = new BufferedImage(off.getWidth(), off.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> pf.paintGraphic(on.getGraphics()));
        assertTrue(DataRulesTest.red(on, 0, 0, on.getWidth(), on.getHeight()) > 0);
    }

    @Test
    public void e17HintTextTypedImportedAndExported() throws Exception {
        javax.swing.JTextArea area = pf.hintTextDialog.hintTextArea;
        // Outside edit mode a typed key neither changes the text nor marks the puzzle changed.
        Gui.edt(() -> area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a')));
        assertFalse(pf.checkChanged());
        click(f.menuItemEdit);
        Gui.edt(() -> area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a')));
        assertTrue(pf.checkChanged());
        assertEquals("a", pf.hintTextDialog.getHintText());

        Gui.edt(() -> pf.hintTextDialog.setHintText(""));
        // With empty hint text, export shows a message and asks for no file.
        click(f.menuItemOutHintText);
        assertEquals("ヒントテキストがありません。", Gui.lastMessage());
        Gui.edt(() -> pf.hintTextDialog.setHintText("一行目" + BR + "二行目"));
        // A name without an extension becomes h.txt.
        Gui.queue(new File(dir, "h"));
        click(f.menuItemOutHintText);
        assertEquals("一行目" + BR + "二行目", read(new File(dir, "h.txt")));
        Gui.edt(() -> pf.hintTextDialog.setHintText("別"));
        // Exporting over an existing file asks first; closing that question keeps the old
        // contents.
        Gui.queue(new File(dir, "h.txt"), JOptionPane.CLOSED_OPTION);
        click(f.menuItemOutHintText);
        assertEquals("一行目" + BR + "二行目", read(new File(dir, "h.txt")));
        // Import replaces the text, and the loaded text ends with the separator.
        Files.write(new File(dir, "in.txt").toPath(), "読み込み".getBytes());
        Gui.queue(new File(dir, "in.txt"));
        click(f.menuItemInHintText);
        assertEquals("読み込み" + BR, pf.hintTextDialog.getHintText());
    }

    @Test
    public void e18HintImageImportExportDelete() throws Exception {
        // Bytes that are not an image give a read error and leave no image.
        Files.write(new File(dir, "bad.png").toPath(), "画像でない".getBytes());
        Gui.queue(new File(dir, "bad.png"));
        click(f.menuItemInHintImage);
        assertEquals("bad.png の読み込み中にエラーが発生しました。", Gui.lastMessage());
        assertNull(pf.hintImageDialog.getImage());
        Gui.queue(png(dir, "a.png", 12, 9));
        click(f.menuItemInHintImage);
        assertEquals(12, pf.hintImageDialog.getImage().getWidth(null));
        // A name without an extension becomes out.png.
        Gui.queue(new File(dir, "out"));
        click(f.menuItemOutHintImage);
        assertEquals(9, ImageIO.read(new File(dir, "out.png")).getHeight());
        click(f.menuItemDeleteHintImage);
        assertNull(pf.hintImageDialog.getImage());

        MRHintImagePanel ip = pf.hintImageDialog.hintImagePanel;
        // Outside edit mode a click on the image panel does nothing.
        mouse(ip, MouseEvent.MOUSE_CLICKED, 5, 5, 0);
        assertNull(pf.hintImageDialog.getImage());
        click(f.menuItemEdit);
        // In edit mode a left click loads an image through the chooser and a right click deletes
        // it.
        Gui.queue(new File(dir, "a.png"));
        mouse(ip, MouseEvent.MOUSE_CLICKED, 5, 5, 0);
        assertNotNull(pf.hintImageDialog.getImage());
        mouse(ip, MouseEvent.MOUSE_CLICKED, 5, 5, InputEvent.BUTTON3_MASK);
        assertNull(pf.hintImageDialog.getImage());
    }

    @Test
    public void e20About() {
        // The About message starts with the program name and version.
        click(f.menuItemAbout);
        assertTrue(Gui.lastMessage().startsWith("MatrixReasoningPlayer version 1.0"));
    }
}

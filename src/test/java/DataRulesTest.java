import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: file format, marks and their errors, fills, reflects, swaps, changes, inference. */
public class DataRulesTest {
    static final String BR = System.getProperty("line.separator");
    static MRFrame frame;

    @BeforeClass
    public static void start() {
        frame = Gui.startEditor();
    }

    @AfterClass
    public static void stop() {
        Gui.close(frame);
    }

    /** A puzzle with every optional part: types, order, two attributes, item input, marks, answers. */
    static MRData full() {
        MRData d = new MRData();
        d.formatPuzzle(4, 4, "性別", new String[] {"男", "女"});
        MRElement e = d.elems[1];
        e.order = new String[] {"低", "高"};
        e.cat1 = new int[] {0, 0, 1, 1};
        e.catLabels1 = new String[] {"甲", "乙"};
        e.cat2 = new int[] {-1, 0, 0, -1};
        e.catLabels2 = new String[] {"丙"};
        e.formatItemNameEdit(true, 4);
        e.setItem(2, "赤");
        e.type[1] = 1;
        d.setCircle(new int[] {2, 1, 0, 3}, true, true);
        d.setCross(new int[] {1, 0, 3, 2});
        d.setAns(0, 3, 2);
        d.setAnsType(0, 1);
        return d;
    }

    static MRData load(String s) {
        MRData d = new MRData();
        assertNull(d.setLoadString(s.split(BR)));
        return d;
    }

    static int count(MRData d, int type) {
        int n = 0;
        for (MRError er : d.errors) if (er.type == type) n++;
        return n;
    }

    @Test
    public void csvSaveLoadRoundTripKeepsEveryPart() {
        MRData d = full();
        String s = d.getSaveString(true);
        MRData r = load(s);
        assertEquals(s, r.getSaveString(true));
        assertEquals("女", r.typeWords[1]);
        assertEquals("乙", r.elems[1].catLabels1[1]);
        assertEquals(1, r.getMark(new int[] {2, 1, 0, 3}));
        // a problem save (for the player) keeps the puzzle and the answer table, not the marks
        MRData p = load(d.getSaveString(false));
        assertEquals(-1, p.getMark(new int[] {2, 1, 0, 3}));
        assertEquals(-1, p.elems[1].type[1]);
        assertEquals(2, p.getAns(0, 3));
        assertEquals("赤", p.elems[1].getItem(2));
    }

    @Test
    public void answerSideItemTitlesSurviveClearingTheOxTable() {
        MRData d = full();
        d.elems[1].setItem(0, "青");
        d.elems[1].setItem(3, "黄");
        d.deleteMatrixAnswer();
        MRData r = load(d.getSaveString(true));
        assertEquals("青", r.elems[1].getItem(0));
        assertEquals("赤", r.elems[1].getItem(2));
        assertEquals("黄", r.elems[1].getItem(3));
    }

    @Test
    public void loadErrorsNameTheBadPartAndKeepTheData() {
        String[] good = full().getSaveString(true).split(BR);
        // line index in a 4x4 save: 0 counts, 1-2 types, 13.. element 1, 43.. marks, 55.. answers
        Object[][] cases = {
            {0, "4", "(element item num)"}, {0, "4,x", "(element item convert)"}, {0, "4,5", "(line all)"},
            {1, "a,b", "(type exp)"}, {13, "1", "(element index)"}, {13, "x,名", "(element index convert)"},
            {14, "a,b,c", "(order)"}, {15, "0,0,1", "(category)"}, {15, "0,x,1,1", "(category convert)"},
            {16, "a,b,c", "(category label)"}, {19, "a,b", "(item name)"}, {20, "a,b", "(item name edit ans)"},
            {21, "n", "(line item name edit elem)"}, {21, "a,b", "(item name edit elem)"},
            {22, "0,1", "(type)"}, {22, "0,x,1,1", "(type convert)"},
            {43, "-1,-1", "(mark length)"}, {43, "2,-1,-1,-1", "(mark)"}, {43, "x,-1,-1,-1", "(mark convert)"},
            {55, "0,1", "(line ans)"}, {55, "4,-1,-1,n", "(ans)"}, {55, "x,-1,-1,0", "(ans convert)"},
            {55, "0,-1,-1,2", "(ans type)"}, {55, "0,-1,-1,x", "(ans type convert)"},
        };
        MRData d = full();
        String before = d.getSaveString(true);
        for (Object[] c : cases) {
            String[] bad = good.clone();
            bad[(Integer) c[0]] = (String) c[1];
            assertEquals(c[1] + " at " + c[0], c[2], d.setLoadString(bad));
        }
        assertEquals("(line 0)", d.setLoadString(new String[0]));
        assertEquals(before, d.getSaveString(true));
        // an untyped puzzle has "n" in both type lines and in the answers' type column
        MRData plain = load(new MRData().getSaveString(true));
        assertNull(plain.typeExp);
        assertNull(plain.ansTableType);
    }

    @Test
    public void solutionStringRestoresMarksTypesAndInputTitles() {
        MRData d = full();
        d.elems[1].setItem(1, "緑");
        String sol = d.getSolutionString();
        MRData r = load(d.getSaveString(false));
        assertNull(r.setSolutionString(sol.split(BR)));
        assertEquals(sol, r.getSolutionString());
        assertEquals(1, r.getMark(new int[] {2, 1, 0, 3}));
        assertEquals(1, r.elems[1].type[1]);
        assertEquals("緑", r.elems[1].getItem(1, MRElement.ITEM_EDIT_ELEM));
        assertEquals("(line solution)", r.setSolutionString(new String[] {"n"}));
        String[] bad = sol.split(BR);
        bad[bad.length - 1] = "9,9";
        assertEquals("(mark length)", r.setSolutionString(bad));
    }

    @Test
    public void markRulesAutoCrossesAndMarkErrors() {
        MRData d = new MRData();
        d.setCircle(new int[] {1, 0, 0, 0}, false, false);
        d.setCircle(new int[] {1, 1, 0, 0}, false, false);
        assertEquals(1, count(d, MRError.ER_CIRCLE_OVERLAP));
        d.setCircle(new int[] {1, 1, 0, 0}, false, false);
        assertEquals(-1, d.getMark(new int[] {1, 1, 0, 0}));
        assertEquals(0, count(d, MRError.ER_CIRCLE_OVERLAP));
        for (int i = 0; i < 5; i++) d.setCross(new int[] {2, i, 0, 4});
        assertEquals(1, count(d, MRError.ER_CIRCLE_NONE));
        d.setCross(new int[] {2, 4, 0, 4});
        assertEquals(0, count(d, MRError.ER_CIRCLE_NONE));

        // auto add crosses the free cells of the row and column; auto delete takes every cross back
        d.setCircle(new int[] {3, 2, 1, 2}, true, true);
        assertEquals(0, d.getMark(new int[] {3, 0, 1, 2}));
        assertEquals(0, d.getMark(new int[] {3, 2, 1, 4}));
        d.setCircle(new int[] {3, 2, 1, 2}, true, false);
        assertEquals(0, d.getMark(new int[] {3, 0, 1, 2}));
        d.setCircle(new int[] {3, 2, 1, 2}, true, true);
        d.setCircle(new int[] {3, 2, 1, 2}, true, true);
        assertEquals(-1, d.getMark(new int[] {3, 0, 1, 2}));
    }

    @Test
    public void fillRules() {
        MRData d = new MRData();
        assertFalse(d.fillCross());
        assertFalse(d.fillCircle());
        for (int i = 0; i < 3; i++) d.setCross(new int[] {1, i, 0, 0});
        assertFalse(d.fillCircle());
        d.setCross(new int[] {1, 3, 0, 0});
        for (int i = 1; i < 4; i++) d.setCross(new int[] {1, 0, 0, i});
        assertTrue(d.fillCircle());
        assertEquals(1, d.getMark(new int[] {1, 4, 0, 0}));
        // the column of item 0 had one free cell too
        assertEquals(1, d.getMark(new int[] {1, 0, 0, 4}));
        assertTrue(d.fillCross());
        assertEquals(0, d.getMark(new int[] {1, 4, 0, 2}));
        assertEquals(0, d.getMark(new int[] {1, 2, 0, 4}));
        assertEquals(-1, d.getMark(new int[] {1, 2, 0, 2}));
    }

    @Test
    public void reflectRefusalsInferenceAndContradictions() {
        MRData d = new MRData();
        d.setCircle(new int[] {1, 0, 0, 0}, false, false);
        d.setCircle(new int[] {1, 1, 0, 0}, false, false);
        assertEquals("OX表にエラーがあるため、実行できません。", d.reflectMatrixToAnswer());
        d = new MRData();
        d.errors.add(new MRError(MRError.CONTRA_MTR_MARK, 2, 0, 1, 0, 3));
        assertEquals("矛盾の判定が残っているため、実行できません。", d.reflectMatrixToAnswer());
        assertEquals("矛盾の判定が残っているため、実行できません。", d.reflectAnswerToMatrix());

        // element 1 placed on item 0 directly; element 2 only through element 1's lower grid
        d = new MRData();
        d.setCircle(new int[] {1, 3, 0, 0}, true, true);
        d.setCircle(new int[] {1, 3, 2, 4}, true, true);
        assertNull(d.reflectMatrixToAnswer());
        assertEquals(3, d.getAns(0, 1));
        assertEquals(4, d.getAns(0, 2));
        d.setCircle(new int[] {2, 1, 0, 1}, true, true);
        d.setCircle(new int[] {1, 2, 0, 2}, true, true);
        d.setCircle(new int[] {1, 2, 2, 1}, true, true);
        assertTrue(d.reflectMatrixToAnswer().startsWith("解答表で矛盾が発生しました（項目の不一致）。"));
        assertEquals(1, count(d, MRError.CONTRA_ANS_MARK));

        d = new MRData();
        d.formatPuzzle(4, 5, "性別", new String[] {"男", "女"});
        d.setCircle(new int[] {1, 3, 0, 0}, true, true);
        d.elems[0].type[0] = 0;
        d.elems[1].type[3] = 1;
        assertTrue(d.reflectMatrixToAnswer().startsWith("解答表で矛盾が発生しました（種別の不一致）。"));
        assertEquals(1, count(d, MRError.CONTRA_ANS_TYPE));

        d = new MRData();
        d.setAns(0, 1, 2);
        d.setAns(3, 1, 2);
        assertEquals(1, count(d, MRError.ER_ANSWER_OVERLAP));
        assertEquals("解答表にエラーがあるため、実行できません。", d.reflectAnswerToMatrix());
        d.setAns(3, 1, 4);
        assertEquals(0, count(d, MRError.ER_ANSWER_OVERLAP));
        assertNull(d.reflectAnswerToMatrix());
        assertEquals(1, d.getMark(new int[] {1, 4, 0, 3}));
    }

    @Test
    public void swapElementsKeepsMarksAndTheAnswerTable() {
        // middle elements: the answer columns swap with them
        MRData d = new MRData();
        d.elems[1].elemName = "一";
        d.setCircle(new int[] {1, 2, 0, 0}, true, true);
        d.setCircle(new int[] {1, 4, 3, 1}, true, true);
        d.setAns(0, 1, 2);
        d.setAns(0, 3, 3);
        assertTrue(d.checkAnswerTableReplace(1, 3));
        d.replaceElem(1, 3);
        assertEquals("一", d.elems[3].elemName);
        assertEquals(1, d.getMark(new int[] {3, 2, 0, 0}));
        assertEquals(1, d.getMark(new int[] {3, 4, 1, 1}));
        assertEquals(2, d.getAns(0, 3));
        assertEquals(3, d.getAns(0, 1));

        // with element 0: the rows are keyed by the other element's items, one blank filled in
        d = new MRData();
        for (int i = 0; i < 4; i++) d.setAns(i, 2, 4 - i);
        d.setAns(1, 1, 3);
        assertTrue(d.checkAnswerTableReplace(2, 0));
        d.replaceElem(2, 0);
        for (int i = 0; i < 4; i++) assertEquals(i, d.getAns(4 - i, 2));
        assertEquals(4, d.getAns(0, 2));
        assertEquals(3, d.getAns(3, 1));

        // two blanks cannot be keyed: the table is reset
        d = new MRData();
        d.setAns(0, 2, 1);
        assertFalse(d.checkAnswerTableReplace(0, 2));
        d.replaceElem(0, 2);
        assertEquals(MRData.NO_DATA, d.getAns(0, 2));
    }

    @Test
    public void changePuzzleGrowsAndShrinksCategoriesTypesAndAnswers() {
        MRData d = new MRData();
        d.elems[1].cat1 = new int[] {0, 0, 1, 1, 1};
        d.elems[1].catLabels1 = new String[] {"甲", "乙"};
        d.elems[2].cat1 = new int[] {0, 0, 0, 1, 1};
        d.elems[2].catLabels1 = new String[] {"甲", "乙"};
        d.setAns(0, 1, 4);
        d.setAns(1, 1, 1);
        d.setCircle(new int[] {1, 1, 0, 1}, true, true);
        assertFalse(d.checkDataDelete(5, 6, null, null));
        assertTrue(d.checkDataDelete(4, 3, null, null));
        d.changePuzzle(4, 3, null, null);
        assertEquals(3, d.itemNum);
        assertArrayEquals(new int[] {0, 0, -1}, d.elems[1].cat1);
        assertEquals(1, d.elems[1].catLabels1.length);
        assertArrayEquals(new int[] {0, 0, 0}, d.elems[2].cat1);
        assertEquals(MRData.NO_DATA, d.getAns(0, 1));
        assertEquals(1, d.getAns(1, 1));
        assertEquals(1, d.getMark(new int[] {1, 1, 0, 1}));

        d.changePuzzle(5, 4, "性別", new String[] {"男", "女"});
        assertEquals(5, d.elems.length);
        assertEquals(4, d.elems[4].type.length);
        assertEquals(MRData.NO_DATA, d.getAns(3, 4));
        assertEquals(1, d.getAns(1, 1));
        d.setAnsType(1, 1);
        d.elems[2].type[0] = 0;
        assertFalse(d.checkDataDelete(5, 4, "性別", new String[] {"男", "女", "他"}));
        d.changePuzzle(5, 4, "性", new String[] {"男", "女", "他"});
        assertEquals(1, d.getAnsType(1));
        assertTrue(d.checkDataDelete(5, 4, "性", new String[] {"女", "男"}));
        d.changePuzzle(5, 4, "性", new String[] {"女", "男"});
        assertEquals(MRData.NO_DATA, d.getAnsType(1));
        assertEquals(MRData.NO_DATA, d.elems[2].type[0]);
        assertTrue(d.checkDataDelete(5, 4, null, null));
        d.changePuzzle(5, 4, null, null);
        assertNull(d.elems[2].type);
        assertNull(d.ansTableType);
    }

    @Test
    public void inferenceSpreadsMarksAndTypesAndStopsAtContradictions() {
        MRData d = new MRData();
        MRAnalyze a = new MRAnalyze(d, frame);
        d.setCircle(new int[] {1, 0, 0, 0}, true, true);
        d.setCross(new int[] {2, 0, 1, 0});
        Gui.edt(() -> assertTrue(a.analyze()));
        assertEquals(0, d.getMark(new int[] {2, 0, 0, 0}));

        d.formatPuzzle(4, 5, "性別", new String[] {"男", "女"});
        d.elems[0].type[0] = 0;
        d.elems[1].type[2] = 1;
        d.setCircle(new int[] {2, 3, 0, 0}, true, true);
        Gui.edt(() -> assertTrue(a.analyze()));
        assertEquals(0, d.getMark(new int[] {1, 2, 0, 0}));
        assertEquals(0, d.elems[2].type[3]);

        // an O that a fill places after type inference is itself followed
        d.formatPuzzle(4, 3, "性別", new String[] {"男", "女"});
        d.elems[3].type = new int[] {0, 0, 1};
        d.elems[0].type[2] = 1;
        d.setCircle(new int[] {2, 2, 0, 0}, true, true);
        Gui.edt(() -> assertTrue(a.analyze()));
        assertEquals(1, d.getMark(new int[] {3, 2, 0, 2}));
        assertEquals(0, d.getMark(new int[] {3, 2, 2, 2}));

        d.formatPuzzle(4, 5, "性別", new String[] {"男", "女"});
        d.elems[0].type[0] = 0;
        d.elems[2].type[3] = 1;
        d.setCircle(new int[] {2, 3, 0, 0}, true, true);
        Gui.edt(() -> a.analyze());
        assertTrue(Gui.lastMessage().startsWith("OX表で矛盾が発生しました（種別の不一致）。"));
        assertEquals(1, count(d, MRError.CONTRA_MTR_TYPE));

        d.formatPuzzle(4, 5, null, null);
        d.setCircle(new int[] {1, 0, 0, 0}, false, false);
        d.setCircle(new int[] {2, 0, 0, 0}, false, false);
        d.setCross(new int[] {1, 0, 2, 0});
        Gui.edt(() -> a.analyze());
        assertTrue(Gui.lastMessage().startsWith("OX表で矛盾が発生しました（OXマークの不一致）。"));
        assertEquals(1, count(d, MRError.CONTRA_MTR_MARK));
    }

    @Test
    public void coordinateMapping() {
        MRCoordinate co = new MRCoordinate(new MRData());
        assertEquals(15, co.edgeWidth);
        assertArrayEquals(new int[] {0, -1}, co.sbsToCrd[1][0]);
        assertArrayEquals(new int[] {-1, 2}, co.sbsToCrd[0][2]);
        assertArrayEquals(new int[] {10, 5}, co.sbsToCrd[3][0]);
        assertArrayEquals(new int[] {9, 14}, co.sbsToCrd[2][4]);
        assertArrayEquals(new int[] {2, 0, 3, 0}, co.crdToSbsCent[5][5]);
        assertArrayEquals(new int[] {3, 4, 0, 1}, co.crdToSbsCent[14][1]);
        assertNull(co.crdToSbsCent[10][5]);
        assertNull(co.crdToSbsCent[5][10]);
        assertArrayEquals(new int[] {3, 1}, co.getSubstance(-1, 6));
        assertEquals(1, co.dragPos);
        assertArrayEquals(new int[] {1, 4}, co.getSubstance(4, -co.edgeHeight));
        assertEquals(0, co.dragPos);
        assertArrayEquals(new int[] {1, 4, 0, 0}, co.getSubstance(4, 0));
        assertEquals(0, co.dragPos);
        assertNull(co.getSubstance(-1, -1));
        assertNull(co.getSubstance(15, 0));
        assertNull(co.getSubstance(0, -co.edgeHeight - 1));
    }

    static int red(BufferedImage img, int x0, int y0, int w, int h) {
        int n = 0;
        for (int x = x0; x < x0 + w; x++) for (int y = y0; y < y0 + h; y++) if (img.getRGB(x, y) == Color.RED.getRGB()) n++;
        return n;
    }

    @Test
    public void typeContradictionIsMarkedOnTheItemRow() {
        MRPanel pf = frame.puzzleField;
        Gui.edt(() -> {
            pf.formatPuzzle(4, 5, "性別", new String[] {"男", "女"});
            pf.puzzleData.errors.add(new MRError(MRError.CONTRA_MTR_TYPE, 0, 2, 1, 3, -1));
        });
        int c = pf.cellSize, b = c * (1 + pf.co.edgeHeight);
        BufferedImage img = new BufferedImage(pf.getPreferredSize().width, pf.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> pf.paintGraphic(img.getGraphics()));
        assertTrue(red(img, b - c, b + 2 * c, c, c) > 0);
        assertEquals(0, red(img, b - c, b - c, c, c));
        assertTrue(red(img, b + 3 * c, b - c, c, c) > 0);
    }

    @Test
    public void answerTableShowsAnswersAndMarksErrorsInRed() {
        MRPanel pf = frame.puzzleField;
        MRAnswerTablePanel tp = pf.getAnsTablePanel();
        Gui.edt(() -> {
            pf.formatPuzzle(4, 5, null, null);
            pf.puzzleData.setAns(0, 2, 1);
            pf.puzzleData.setAns(3, 2, 1);
            tp.refreshViewAll();
        });
        int c = tp.cellSize, x = c * (1 + tp.colWidth[0] + tp.colWidth[1]);
        BufferedImage img = new BufferedImage(tp.getPreferredSize().width, tp.getPreferredSize().height, BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> tp.paintGraphic(img.getGraphics()));
        assertTrue(red(img, x, c * 2, c * tp.colWidth[2], c) > 0);
        assertTrue(red(img, x, c * 5, c * tp.colWidth[2], c) > 0);
        assertEquals(0, red(img, x, c * 3, c * tp.colWidth[2], c));
        Gui.edt(() -> pf.setErrorViewFlag(false));
        BufferedImage off = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Gui.edt(() -> tp.paintGraphic(off.getGraphics()));
        Gui.edt(() -> pf.setErrorViewFlag(true));
        assertEquals(0, red(off, 0, 0, off.getWidth(), off.getHeight()));
    }

    @Test
    public void newDialogRefusesBadTypesAndChangesWithoutAskingWhenNothingIsLost() {
        MRNewDialog n = frame.newDialog;
        MRData d = frame.puzzleField.puzzleData;
        Gui.edt(() -> {
            frame.newPuzzle(4, 5, null, null);
            n.setCurrentData(d);
            n.setRole(1);
            n.checkType.doClick();
        });
        String[][] bad = {{"", "男,女", "種別の式を"}, {"性,別", "男,女", "種別の式を"},
            {"性別", "男", "種別名をカンマ区切りで2つ以上"}, {"性別", "男,,女", "空の種別名"}, {"性別", "男,女,", "空の種別名"}};
        for (String[] b : bad) {
            Gui.edt(() -> {
                n.fieldTypeExp.setText(b[0]);
                n.fieldTypeWords.setText(b[1]);
                n.buttonOk.doClick();
            });
            assertTrue(b[2], Gui.lastMessage().startsWith(b[2]));
            assertNull(d.typeExp);
        }
        int shown = Gui.messages.size();
        Gui.edt(() -> {
            n.spinnerItem.setValue(6);
            n.fieldTypeExp.setText("性別");
            n.fieldTypeWords.setText("男,女");
            n.buttonOk.doClick();
        });
        assertEquals(shown, Gui.messages.size());
        assertEquals(6, d.itemNum);
        assertArrayEquals(new String[] {"男", "女"}, d.typeWords);
        assertNotNull(d.ansTableType);
    }
}

/*
 * Checks that the editor exports a player jar that runs on its own and that the player behaves as
 * expected. start() builds MRPlayer.jar in a fresh temp folder from the classes named in
 * CLASS_COPY, makes that folder user.dir and opens the editor. export() drives the output dialog
 * through the answers queued in Gui. startPlayer() and readInfo() load classes from a jar whose
 * class loader cannot see the test classpath, and they reach those classes only through the
 * reflective helpers get() and call(). stop() restores user.dir and disposes every frame that was
 * opened.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E19 and the player's jobs P1-P4: the editor exports a player jar, which is then started from its
 * own classes alone (a class loader that sees only that jar) in the folder that holds it.
 */
public class PlayerJobsTest {
    /**
     * Multi-line texts are built with this separator, and the players compare their read-back text
     * against it, so the tests do not depend on the host's line ending.
     */
    static final String BR = System.getProperty("line.separator");
    String userDir;
    File dir;
    MRFrame editor;
    /**
     * Every frame created from a jar goes here, including the bare MRFrame made by readInfo, so
     * that stop() can dispose all of them.
     */
    List<Frame> players = new ArrayList<Frame>();

    @Before
    public void start() throws Exception {
        // Each test gets a new folder, so no jar or _sol.csv file written by one test can be seen
        // by the next.
        dir = Gui.tempDir();
        userDir = System.getProperty("user.dir");
        // the editor reads the player classes from MRPlayer.jar in the working folder
        File classes = new File(MRFrame.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Each name in CLASS_COPY serves both as the jar entry name and as the path relative to
        // the classes folder, so the entries keep their package layout.
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(new File(dir, "MRPlayer.jar")))) {
            for (String c : MROutPlayerDialog.CLASS_COPY) {
                jos.putNextEntry(new JarEntry(c));
                jos.write(Files.readAllBytes(new File(classes, c).toPath()));
                jos.closeEntry();
            }
        }
        // This must happen before startEditor(), so that the editor created there already has the
        // temp folder as its working folder.
        System.setProperty("user.dir", dir.getPath());
        editor = Gui.startEditor();
    }

    @After
    public void stop() {
        System.setProperty("user.dir", userDir);
        Gui.close(editor);
        for (Frame p : players) Gui.close(p);
    }

    /** Exports quiz.jar through 入出力 > 実行ファイル 出力 with a solved answer table. */
    File export(boolean proceed, boolean withImage) {
        MRPanel pf = editor.puzzleField;
        Gui.edt(() -> {
            // This sets an answer for rows 0 to 4 in elements 1 to 3, and each value equals its
            // row index (row 2 gets 2, 2, 2). The export checks then find no unfinished table.
            for (int i = 0; i < 5; i++) for (int e = 1; e < 4; e++) pf.puzzleData.setAns(i, e, i);
            pf.hintTextDialog.setHintText("ヒント一" + BR + "ヒント二");
            if (withImage) pf.hintImageDialog.setImage(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB));
        });
        MROutPlayerDialog od = editor.outPlayerDialog;
        // Gui hands this consumer the modal output dialog. Its buttonPath click opens a file
        // chooser, which takes the next queued answer, the File dir/quiz. The queue order given
        // below therefore matters.
        Consumer<Window> fill = w -> {
            od.buttonPath.doClick();
            od.fieldTitle.setText("テスト問題");
            od.infoPanel.fieldAuther.setText("作者A");
            od.infoPanel.areaComment.setText("一行" + BR + "二行");
            (proceed ? od.radioProceedOn : od.radioProceedOff).setSelected(true);
            od.buttonOk.doClick();
        };
        Gui.queue(fill, new File(dir, "quiz"));
        // invokeAndWait returns only after the nested modal loops have closed: the output dialog,
        // the chooser and the final message box, which is answered OK by default. The recorded
        // message can therefore be checked straight away.
        Gui.edt(() -> editor.menuItemOutExe.doClick());
        assertEquals("出力しました", Gui.lastMessage());
        return new File(dir, "quiz.jar");
    }

    /** Starts the player as `java -jar quiz.jar` does: MRPanel.main from the jar's classes only. */
    JFrame startPlayer(File jar) throws Exception {
        // The parent is the platform loader, not the application loader, so MRPanel and its
        // helpers can only come from the jar. A class left out of the export fails to load here
        // instead of being taken from the test build.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
        Method main = loader.loadClass("MRPanel").getMethod("main", String[].class);
        Gui.edt(() -> {
            try {
                main.invoke(null, (Object) new String[0]);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        JFrame player = null;
        // Only a frame whose class came from this loader counts, which leaves out the editor and
        // players loaded from other jars. If several match, the last displayable one wins.
        for (Frame fr : Frame.getFrames()) {
            if (fr.getClass().getClassLoader() == loader && fr.isDisplayable()) player = (JFrame) fr;
        }
        players.add(player);
        Object panel = get(player, "puzzleField");
        // This waits at most 100 × 50 ms = 5 s for firstF to clear. The empty edt call then
        // flushes the events still queued.
        for (int t = 0; t < 100 && (Boolean) get(panel, "firstF"); t++) Gui.sleep(50);
        Gui.edt(() -> { });
        return player;
    }

    /**
     * Classes from the jar are distinct types from the test's same-named classes, so their fields
     * are read by reflection. getDeclaredField finds only fields declared on the runtime class
     * itself, not inherited ones.
     */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * The first declared method whose name and argument count match is chosen, and parameter types
     * are not compared. It runs on the event thread, and any exception it throws surfaces as an
     * AssertionError. Primitive results come back boxed, so assertEquals(1, …) compares Integers.
     */
    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Object[] r = new Object[1];
                Gui.edt(() -> {
                    try {
                        r[0] = m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
                return r[0];
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * getItem returns null for a separator, which is why null entries are skipped.
     */
    static List<String> items(JFrame f, int menu) {
        List<String> l = new ArrayList<String>();
        JMenu m = f.getJMenuBar().getMenu(menu);
        for (int i = 0; i < m.getItemCount(); i++) if (m.getItem(i) != null) l.add(m.getItem(i).getText());
        return l;
    }

    static AbstractButton item(JFrame f, int menu, String text) {
        JMenu m = f.getJMenuBar().getMenu(menu);
        for (int i = 0; i < m.getItemCount(); i++) if (m.getItem(i) != null && m.getItem(i).getText().equals(text)) return m.getItem(i);
        throw new AssertionError(text);
    }

    @Test
    public void e19ExportWritesASelfContainedPlayerJar() throws Exception {
        File jar = export(true, true);
        List<String> names = new ArrayList<String>();
        try (JarFile jf = new JarFile(jar)) {
            assertEquals("MRPanel", jf.getManifest().getMainAttributes().getValue("Main-Class"));
            Collections.list(jf.entries()).forEach(e -> names.add(e.getName()));
        }
        // The class name is the assertion message, so a failure names the class missing from the
        // jar.
        for (String c : MROutPlayerDialog.CLASS_COPY) assertTrue(c, names.contains(c));
        assertTrue(names.containsAll(List.of("info.txt", "matrix.csv", "hint_txt.txt", "hint_img.png")));
    }

    @Test
    public void e19ExportRefusesMissingHintAndUnfinishedTable() {
        MROutPlayerDialog od = editor.outPlayerDialog;
        // Only the file is queued: the buttonPath click consumes it in the chooser. Each OK press
        // then gets a default OK answer on its error box.
        Gui.queue(new File(dir, "quiz"));
        Gui.edt(() -> od.buttonPath.doClick());
        Gui.edt(() -> od.buttonOk.doClick());
        assertEquals("ヒントテキストが未入力です。", Gui.lastMessage());
        Gui.edt(() -> editor.puzzleField.hintTextDialog.setHintText("h"));
        Gui.edt(() -> od.buttonOk.doClick());
        assertTrue(Gui.lastMessage().startsWith("解答判定を有効にするには"));
        assertFalse(new File(dir, "quiz.jar").exists());
    }

    /** Reads info back with getInfoFromPlayer from a jar of the player classes and this info file. */
    Object readInfo(String info) throws Exception {
        // The name includes players.size(), which grows with every call (see the add below), so
        // repeated calls within one test write separate jars.
        File jar = new File(dir, "i" + players.size() + ".jar");
        try (JarFile self = new JarFile(new File(dir, "MRPlayer.jar"));
             JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
            for (JarEntry e : Collections.list(self.entries())) {
                jos.putNextEntry(new JarEntry(e.getName()));
                jos.write(self.getInputStream(e).readAllBytes());
            }
            // With null, CREDIT_FILE is left out entirely, which produces the missing-file error.
            if (info != null) {
                jos.putNextEntry(new JarEntry(MROutPlayerDialog.CREDIT_FILE));
                jos.write(info.getBytes());
            }
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ClassLoader.getPlatformClassLoader());
        Object[] f = new Object[1];
        Gui.edt(() -> {
            try {
                f[0] = loader.loadClass("MRFrame").getConstructor(boolean.class).newInstance(true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        players.add((Frame) f[0]);
        Object od = get(f[0], "outPlayerDialog");
        Object ok = call(od, "getInfoFromPlayer", get(f[0], "infoDialog"));
        // The dialog is returned only when getInfoFromPlayer reports TRUE, so null means the info
        // was rejected.
        return ok.equals(Boolean.TRUE) ? od : null;
    }

    @Test
    public void infoFileReadBackAndItsErrors() throws Exception {
        assertEquals(null, readInfo(null));
        assertEquals("Playerの情報ファイルが存在しません", Gui.lastMessage());
        assertEquals(null, readInfo("yes" + BR + "no" + BR + "quiz"));
        assertEquals("Playerの情報ファイルが間違っています", Gui.lastMessage());
        Object od = readInfo("no" + BR + "yes" + BR + "quiz" + BR + "no" + BR + "no" + BR + "no");
        assertEquals("quiz", get(od, "infoTitle"));
        assertEquals(false, get(od, "infoOptProceed"));
        assertEquals(true, get(od, "infoOptCheck"));
        assertEquals("quiz_sol.csv", call(od, "getSolutionName"));
        Object panel = get(get(players.get(players.size() - 1), "infoDialog"), "infoPanel");
        assertEquals("", call(panel, "getAuther"));
        assertEquals("", call(panel, "getComment"));
    }

    @Test
    public void p1StartShowsTitlePuzzleHintsAndLimitedMenus() throws Exception {
        // Proceed is off and an image is exported, so the 解答を進める item is missing and the ヒント画像
        // item is present. The hint text comes back with a trailing separator.
        JFrame p = startPlayer(export(false, true));
        assertEquals("テスト問題 - MatrixReasoningPlayer", p.getTitle());
        JMenuBar bar = p.getJMenuBar();
        assertEquals(4, bar.getMenuCount());
        assertFalse(items(p, 0).contains("新規(N)..."));
        assertFalse(items(p, 1).contains("解答を進める (P)"));
        assertTrue(items(p, 1).contains("解答 判定(J)"));
        Object panel = get(p, "puzzleField");
        assertEquals(4, get(get(panel, "puzzleData"), "elemNum"));
        assertEquals("ヒント一" + BR + "ヒント二" + BR, call(get(panel, "hintTextDialog"), "getHintText"));
        assertNotNull(call(get(panel, "hintImageDialog"), "getImage"));
        assertTrue(items(p, 2).contains("ヒント画像(I)"));
    }

    @Test
    public void p2SolveWithProceedCheckImageSaveAndPrint() throws Exception {
        // Proceed is on and no image is exported, the opposite case to the p1 test.
        JFrame p = startPlayer(export(true, false));
        assertTrue(items(p, 0).containsAll(List.of("画像保存(OX表)(G)...", "印刷(OX表)(P)...")));
        assertFalse(items(p, 2).contains("ヒント画像(I)"));
        Object data = get(get(p, "puzzleField"), "puzzleData");
        Gui.edt(() -> item(p, 1, "解答 判定(J)").doClick());
        assertEquals("OX表に空欄が残っています。", Gui.lastMessage());
        // This test circles two cells, and the proceed step must then set the mark at {1,0,2,0} to
        // 1.
        call(data, "setCircle", new int[] {1, 0, 0, 0}, true, true);
        call(data, "setCircle", new int[] {2, 0, 0, 0}, true, true);
        Gui.edt(() -> item(p, 1, "解答を進める (P)").doClick());
        assertEquals(1, call(data, "getMark", new int[] {1, 0, 2, 0}));
        assertTrue(items(p, 1).contains("矛盾をリセット(Q)"));
        // The table is filled from the stored answers, so the judge that follows reports the
        // puzzle as correct.
        call(data, "reflectAnswerToMatrix");
        Gui.edt(() -> item(p, 1, "解答 判定(J)").doClick());
        assertEquals("正解です。", Gui.lastMessage());
    }

    @Test
    public void p3InformationShowsAuthorAndComment() throws Exception {
        JFrame p = startPlayer(export(false, false));
        Object info = get(p, "infoDialog");
        Object panel = get(info, "infoPanel");
        assertEquals("作者A", call(panel, "getAuther"));
        assertEquals("一行" + BR + "二行", ((JTextArea) get(panel, "areaComment")).getText());
        assertFalse(((JTextArea) get(panel, "areaComment")).isEditable());
        // The information dialog is modal and nothing is queued, so Gui hides it. The click
        // therefore returns with the dialog no longer showing.
        Gui.edt(() -> item(p, 3, "情報(I)").doClick());
        assertFalse(((Window) info).isShowing());
    }

    @Test
    public void p4SolutionIsKeptBetweenStarts() throws Exception {
        File jar = export(false, false);
        JFrame p = startPlayer(jar);
        Object data = get(get(p, "puzzleField"), "puzzleData");
        call(data, "setCircle", new int[] {3, 2, 0, 1}, true, true);
        // what the player's exit (checkExit) writes before it ends the program
        Object sol = call(data, "getSolutionString");
        Object name = call(get(p, "outPlayerDialog"), "getSolutionName");
        // The file is written under the exported name in the temp folder, next to quiz.jar, where
        // the second start looks for it.
        call(get(p, "fileIO"), "writeSolutionDataForPlayer", sol, name);
        assertEquals("quiz_sol.csv", name);
        assertTrue(new File(dir, "quiz_sol.csv").exists());
        JFrame again = startPlayer(jar);
        Object data2 = get(get(again, "puzzleField"), "puzzleData");
        assertEquals(1, call(data2, "getMark", new int[] {3, 2, 0, 1}));
        assertEquals(0, call(data2, "getMark", new int[] {3, 2, 0, 2}));
        // Both strings are compared line by line. split drops trailing empty strings, so a final
        // separator does not affect the result.
        assertArrayEquals(((String) sol).split(BR), ((String) call(data2, "getSolutionString")).split(BR));
    }
}

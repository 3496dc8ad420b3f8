import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test helper: answers the modal windows the program opens, from a Swing timer of the tests' own.
 * Queued answers are used in order: an Integer is the option chosen in a message or confirm box, a
 * String picks that entry of a combo shown in a box, a File is approved in a file chooser (null
 * cancels it), and a Consumer gets any other modal dialog. With nothing queued, boxes get OK/YES
 * and other modal windows are closed. Every box's message is recorded.
 */
public class Gui {
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    static final Deque<Object> answers = new ArrayDeque<Object>();
    static final Object NONE = new Object();
    static final Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());

    static {
        SwingUtilities.invokeLater(() -> new Timer(100, e -> answer()).start());
    }

    static void queue(Object... a) {
        synchronized (answers) {
            for (Object o : a) answers.add(o == null ? NONE : o);
        }
    }

    static Object next() {
        synchronized (answers) {
            return answers.poll();
        }
    }

    /** Runs r on the event thread, as the program's own menu and mouse code runs. */
    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new AssertionError(e.getCause());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static String lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private static void answer() {
        handled.removeIf(w -> !w.isShowing());
        for (Window w : Window.getWindows()) {
            if (!(w instanceof Dialog) || !((Dialog) w).isModal() || !w.isShowing() || handled.contains(w)) continue;
            handled.add(w);
            JOptionPane pane = find(w, JOptionPane.class);
            JFileChooser chooser = find(w, JFileChooser.class);
            Object a = next();
            Runnable act;
            if (pane != null) {
                Object m = pane.getMessage();
                messages.add(m instanceof Component ? "" : String.valueOf(m));
                if (a instanceof String) ((JComboBox<String>) m).setSelectedItem(a);
                Object v = a instanceof Integer ? a : Integer.valueOf(JOptionPane.OK_OPTION);
                act = () -> pane.setValue(v);
            } else if (chooser != null) {
                act = () -> {
                    if (a instanceof File) {
                        chooser.setSelectedFile((File) a);
                        chooser.approveSelection();
                    } else {
                        chooser.cancelSelection();
                    }
                };
            } else if (a instanceof Consumer) {
                act = () -> ((Consumer<Window>) a).accept(w);
            } else {
                act = () -> w.setVisible(false);
            }
            // a dialog that is shown again after this answer is answered anew
            SwingUtilities.invokeLater(() -> {
                act.run();
                if (!w.isShowing()) handled.remove(w);
            });
        }
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Starts the editor through MRFrame.main and waits for its first paint. */
    static MRFrame startEditor() {
        messages.clear();
        synchronized (answers) {
            answers.clear();
        }
        edt(() -> MRFrame.main(new String[0]));
        MRFrame f = null;
        for (Frame fr : Frame.getFrames()) {
            if (fr instanceof MRFrame && fr.isDisplayable()) f = (MRFrame) fr;
        }
        waitFor(f);
        return f;
    }

    static void waitFor(MRFrame f) {
        for (int t = 0; t < 100 && f.puzzleField.firstF; t++) sleep(50);
        edt(() -> { });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void close(Frame f) {
        if (f != null) edt(() -> f.dispose());
    }

    static File tempDir() {
        try {
            return java.nio.file.Files.createTempDirectory("mr").toFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}

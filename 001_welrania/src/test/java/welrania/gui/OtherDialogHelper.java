package welrania.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the next modal dialog from another thread, as a user would, while the
 * test thread is blocked in it.
 */
public class OtherDialogHelper {
    public static void onNextDialog(final Consumer<JDialog> act) {
        new Thread(() -> {
            for (int i = 0; i < 400; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        SwingUtilities.invokeLater(() -> act.accept((JDialog) w));
                        return;
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }).start();
    }

    public static <T extends Component> List<T> findAll(Container c, Class<T> type) {
        List<T> res = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) res.add(type.cast(child));
            if (child instanceof Container) res.addAll(findAll((Container) child, type));
        }
        return res;
    }

    public static void click(Container c, String text) {
        for (JButton b : findAll(c, JButton.class)) {
            if (text.equals(b.getText())) { b.doClick(); return; }
        }
        throw new AssertionError("no button " + text);
    }
}

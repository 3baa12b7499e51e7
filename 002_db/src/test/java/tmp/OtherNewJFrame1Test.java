/*
 * Checks that a Robot key press reaches the listener of the first component in NewJFrame1's
 * content pane. The frame is built and shown on the event thread, the test waits until that
 * component owns focus, and System.out is captured while A is typed. The captured output must
 * contain the run of s characters.
 */
package tmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class OtherNewJFrame1Test {
    @Test(timeout = 60000)
    public void keyTypedInPanelReachesItsListener() throws Exception {
        final NewJFrame1[] frame = new NewJFrame1[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new NewJFrame1();
            frame[0].setVisible(true);
        });
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Component panel = frame[0].getContentPane().getComponent(0);
            // Focus arrives asynchronously after setVisible, so this polls about five seconds (100
            // times 50 ms).
            for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != panel; i++) {
                Thread.sleep(50);
            }
            assertEquals(panel, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
            System.setOut(new PrintStream(out, true));
            Robot robot = new Robot();
            robot.keyPress(KeyEvent.VK_A);
            robot.keyRelease(KeyEvent.VK_A);
            robot.waitForIdle();
            // This empty task runs only after the queued key events, so the listener's output is
            // in the buffer.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setOut(old);
            frame[0].dispose();
        }
        assertTrue(out.toString(), out.toString().contains("ssssssssssssssss"));
    }
}

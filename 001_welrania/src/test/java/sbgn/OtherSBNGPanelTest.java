/*
 * Checks that pressing the panel's first button and then pressing the left mouse button on the
 * canvas adds one SimpleChemical item at the pressed point. The events run on the Swing event
 * thread through invokeAndWait, so the assertions after it see the finished state. The frame is
 * disposed in finally, even when an assertion fails.
 */
package sbgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import obmevio.DefaultItem;
import welrania.gui.GuiDialogs;

public class OtherSBNGPanelTest {
    @Test
    public void buttonThenClickPlacesASimpleChemical() throws Exception {
        final SBNGPanel panel = new SBNGPanel();
        final JFrame frame = GuiDialogs.show(panel, 400, 300);
        try {
            SwingUtilities.invokeAndWait(() -> {
                GuiDialogs.findAll(panel, JButton.class).get(0).doClick();
                // The move and the press both land on the point computed in mouse, 20 px right of
                // and 10 px below the canvas centre.
                mouse(panel, MouseEvent.MOUSE_MOVED, 0, 0);
                mouse(panel, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            });
            assertEquals(1, panel.canvasPanel.canvas.getItems().size());
            DefaultItem item = panel.canvasPanel.canvas.getItems().get(0);
            assertTrue(item instanceof sbgn.items.SimpleChemical);
            // the view centre is model (0,0), so the point clicked lies 20 px right, 10 px below it (to half a pixel)
            Point2D c = item.getCenterCoords();
            assertEquals(20.0, c.getX(), 0.5);
            assertEquals(10.0, c.getY(), 0.5);
            // One press must advance the panel's counter exactly once.
            assertEquals(1, panel.itemCounter);
        } finally {
            frame.dispose();
        }
    }

    /**
     * Builds a synthetic event at a fixed offset from the canvas centre, so the result does not
     * depend on the size the layout gives the canvas. A click count of 1 and popupTrigger false
     * make it a plain single click.
     */
    private static void mouse(SBNGPanel panel, int id, int mods, int button) {
        int x = panel.canvasPanel.getWidth() / 2 + 20;
        int y = panel.canvasPanel.getHeight() / 2 + 10;
        panel.canvasPanel.dispatchEvent(new MouseEvent(panel.canvasPanel, id, System.currentTimeMillis(), mods, x, y, 1, false, button));
    }
}

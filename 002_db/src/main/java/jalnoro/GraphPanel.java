/*
 * Swing panel that puts a Canvas on screen and drives it with the mouse. A left-button drag
 * rotates, other buttons pan, and the wheel zooms. Each paint renders a fresh image from the
 * canvas. mousePressed must come first in a gesture, because it records the start point and the
 * button that drag and release use.
 */
package jalnoro;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class GraphPanel extends JPanel {

    Canvas canvas;
    Point lastPoint = new Point();
    /**
     * Set on each press and kept for the whole gesture; true only for button 1.
     */
    boolean isLeftButtom = true;

    /**
     * Creates new form GraphPanel
     */
    public GraphPanel() {
        canvas = new Canvas();
        initComponents();
    }

    public void setPointList(DefaultShape[] list) {
        canvas.setPointList(list);
    }

    /**
     * Renders the panel through paint into an image of the panel's current size.
     */
    public BufferedImage getImage() {
        int w = getWidth();
        int h = getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        paint(img.getGraphics());
        return img;
    }

    private void initComponents() {

        addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                formMouseReleased(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        setLayout(new java.awt.BorderLayout());
    }

    private void formMouseDragged(java.awt.event.MouseEvent evt) {
        // Drag events that arrive while the canvas is rendering are dropped, so points are not
        // moved in the middle of a draw.
        if (canvas.isDrawing) {
            return;
        }

        mouseDrag(evt);
        repaint();
    }

    private void formMousePressed(java.awt.event.MouseEvent evt) {
        lastPoint = evt.getPoint();
        isLeftButtom = evt.getButton() == java.awt.event.MouseEvent.BUTTON1;
    }

    private void formMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        // Each wheel notch moves viewPos by 50; negative rotation values lower it and shrink the
        // scale.
        canvas.Scale(evt.getWheelRotation() * 50);
        repaint();
    }

    private void formMouseReleased(java.awt.event.MouseEvent evt) {
        // Release applies the last stretch of movement since the final drag event.
        mouseDrag(evt);
        repaint();
    }

    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.drawImage(canvas.drawImage(w, h), 0, 0, this);
    }

    /**
     * Works on increments: each call rotates or pans from lastPoint to the new point, then
     * advances lastPoint.
     */
    void mouseDrag(MouseEvent evt) {
        Point p = evt.getPoint();
        if (isLeftButtom) {
            canvas.rotation((int) lastPoint.getX(), (int) lastPoint.getY(), (int) p.getX(), (int) p.getY());
        } else {
            // The pan is the pointer's movement in whole pixels, e.g. from (10,10) to (13,8) it
            // moves by (3,-2).
            canvas.move((int) (p.getX() - lastPoint.getX()), (int) (p.getY() - lastPoint.getY()));
        }
        lastPoint = p;
    }
}

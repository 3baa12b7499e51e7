/*
 * Swing panel that shows a Canvas and turns mouse, wheel and resize events into Canvas calls. Each
 * press picks a ButtonAction strategy by button and stores the press point. Later drag and release
 * events go to that same strategy until the next press. The left and right strategies forward to
 * the Canvas with the press and drag points, and the default strategy ignores everything. Adding
 * an item or edge arms the left strategy, so the next clicks go to the canvas. Painting asks the
 * Canvas for an image sized to the panel, then draws its extra view on top.
 */
package obmevio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.util.TreeSet;

import javax.swing.JPanel;

public class CanvasPanel extends JPanel {
    /** Creates new form CanvasPanel */
    public CanvasPanel() {
        initComponents();
        // Left-button strategy: the press passes the current panel width and height to the canvas.
        // Drag, release and plain mouse movement all repaint afterwards, and only this strategy
        // reacts to movement with no button held.
        leftButtonAction = new ButtonAction() {
            void doPressAction(){
                canvas.mouseLeftPressEvent(point, getWidth(), getHeight());
            }
            void doDraggedAction(){
                canvas.mouseDragedEvent(point, draggedPoint);
                repaint();
            }
            void doReleasedAction(){
                canvas.mouseReleasedEvent(point, draggedPoint);
                repaint();
            }
            void doMouseMove(MouseEvent evt){
                canvas.mouseMovedEvent(new Point2D.Double(evt.getX(), evt.getY()));
                repaint();
            }
        };
        // Right-button strategy: the press also hands the panel itself to the canvas as a
        // component. It does not override doMouseMove, so movement does nothing while this
        // strategy is current.
        rightButtonAction = new ButtonAction() {
            void doPressAction(){
                canvas.mouseRightPressEvent(point, getWidth(), getHeight(), CanvasPanel.this);
            }
            void doDraggedAction(){
                canvas.mouseDragedEvent(point, draggedPoint);
                repaint();
            }
            void doReleasedAction(){
                canvas.mouseReleasedEvent(point, draggedPoint);
                repaint();
            }
        };
        // Until addItem, addEdge or a left or right press happens, every event falls through to
        // the no-op default strategy.
        currButtonAction = defaultAction = new ButtonAction();
    }

    public void setExtraView(String name, Canvas.ExtraView aView){
        canvas.setExtraView(name, aView);
    }

    public void addItem(DefaultItem item){
        canvas.addingItem(item, getWidth(), getHeight());
        currButtonAction = leftButtonAction;
    }

    public void addEdge(int type, Color cr, int layer, DefaultItem.PopupMenuEvent popupmenu){
        canvas.addingAdge(type, cr, layer, getWidth(), getHeight(), popupmenu);
        currButtonAction = leftButtonAction;
    }

    public void groupSelect(TreeSet<String> sel){
        // The selection is anchored at the current strategy's last press point, or at (0,0) if
        // that strategy has never received a press.
        canvas.groupSelect(sel, currButtonAction.point, getWidth(), getHeight());
    }

    public void paint(Graphics g){
        int w = getWidth();
        int h = getHeight();
        g.drawImage(canvas.getImage(w, h), 0, 0, this);
        canvas.drawExtraView((Graphics2D)g);
    }

    public Canvas canvas = new Canvas();

    ButtonAction currButtonAction;
    ButtonAction rightButtonAction;
    ButtonAction leftButtonAction;
    ButtonAction defaultAction;

    /**
     * Base strategy whose handlers do nothing; point holds the press position and draggedPoint the
     * latest drag position, both in panel pixels.
     */
    class ButtonAction{
        Point point = new Point();
        Point draggedPoint = new Point();

        void doPressAction(){        }
        void doDraggedAction(){        }
        void doReleasedAction(){        }
        void doMouseMove(MouseEvent evt){ }
    }

    private void initComponents() {
        this.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });

        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                formMouseReleased(evt);
            }
        });

        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        this.addMouseMotionListener( new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                formMouseDragged(evt);
            }
            public void mouseMoved(MouseEvent evt){
                formMouseMoved(evt);
            }
        });

        setLayout(new BorderLayout());
    }

    private void formMousePressed(MouseEvent evt) {
        // Only buttons 1 and 3 switch strategy; any other button reuses whatever strategy is
        // current, including the no-op default.
        if(evt.getButton() == evt.BUTTON1)
            currButtonAction = leftButtonAction;
        else if(evt.getButton() == evt.BUTTON3)
            currButtonAction = rightButtonAction;
        // Both fields start as the same Point, so a release with no drag reports the press point
        // as the drag point too.
        currButtonAction.point = currButtonAction.draggedPoint = evt.getPoint();
        currButtonAction.doPressAction();
        repaint();
    }

    private void formMouseDragged(MouseEvent evt) {
        currButtonAction.draggedPoint = evt.getPoint();
        currButtonAction.doDraggedAction();
    }

    private void formMouseReleased(MouseEvent evt) {
        currButtonAction.doReleasedAction();
    }

    private void formMouseWheelMoved(MouseWheelEvent evt) {
        // Each wheel notch becomes a 10-pixel horizontal offset from the origin, e.g. a rotation
        // of -2 passes (-20, 0). The canvas is then refreshed before the repaint.
        canvas.setScale(new Point2D.Double(0,0), new Point2D.Double(evt.getWheelRotation()*10, 0));
        canvas.reflash();
        repaint();
    }

    private void formMouseMoved(MouseEvent evt){
        currButtonAction.doMouseMove(evt);
    }

    private void formComponentResized(ComponentEvent evt) {
        // Resizing refreshes the canvas but issues no repaint here; paint passes the new width and
        // height on the next paint.
        canvas.reflash();
    }

}

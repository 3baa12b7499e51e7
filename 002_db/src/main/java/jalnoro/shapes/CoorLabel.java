/*
 * Draws a point's model coordinates as text at its projected position, over a faint white box. The
 * font size follows the point's depth factor, so nearer points get larger labels.
 */
package jalnoro.shapes;

import jalnoro.DefaultShape;
import jalnoro.Pointer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class CoorLabel extends DefaultShape {

    /**
     * White at 13% opacity, so shapes behind the label stay visible.
     */
    AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.13f);

    public CoorLabel(Pointer pP, Color c) {
        super(pP);
        color = c;
    }

    public CoorLabel(float px, float py, float pz, Color c) {
        super(new Pointer(px, py, pz));
        color = c;
    }

    public void drawItem(Graphics2D g) {
        // The size is scale times 10, truncated. For example, scale 1.2 gives 12, and any scale
        // below 0.1 gives 0.
        int fontSize = (int) (point.scale * 10);
        // Shows the current model coordinates, which change after rotation, not the screen
        // position.
        String label = "(" + point.x + ", " + point.y + ", " + point.z + ")";
        g.setFont(new Font("Dialog", Font.PLAIN, fontSize));
        // The box spans from fontSize above the baseline to 6 px below it. Its width is measured
        // with the label's own font.
        Rectangle2D rectangle = new Rectangle2D.Double(point.sx, point.sy - fontSize, getTextWidth(g, label), fontSize + 6);
        // The previous composite is put back so the text and later shapes are drawn at full
        // opacity.
        Composite oa = g.getComposite();
        g.setComposite(alphaComp);
        g.setColor(Color.WHITE);
        g.fill(rectangle);

        g.setComposite(oa);
        g.setColor(color);
        g.drawString(label, point.sx, point.sy);
    }

    @Override
    public Pointer[] getPointList() {
        // One point, so Canvas may replace it with a shared Pointer.
        return new Pointer[]{point};
    }

    @Override
    public void setPointList(Pointer[] pArr) {
        point = pArr[0];
    }
}

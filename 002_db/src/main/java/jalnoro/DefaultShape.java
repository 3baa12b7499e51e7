/*
 * Base drawable holding one Pointer and a colour. Canvas sorts shapes by compareTo, which uses
 * that point's z, and swaps in shared Pointers through getPointList and setPointList, so
 * subclasses with more points override both in matching order. drawItem here paints nothing.
 */
package jalnoro;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class DefaultShape implements Comparable<DefaultShape> {

    public Color color;
    public Pointer point;

    public DefaultShape(Pointer pPoint) {
        point = pPoint;
    }

    @Override
    public int compareTo(DefaultShape s) {
        return Float.compare(point.z, s.point.z);
    }

    public void drawItem(Graphics2D g) {
    }

    public Pointer[] getPointList() {
        return new Pointer[]{point};
    }

    public void setPointList(Pointer[] pArr) {
        point = pArr[0];
    }
    
    /**
     * Measures with whatever font is set on g, so callers set their font first.
     */
    public static double getTextWidth(Graphics2D g2, String s) {
        FontRenderContext frc = g2.getFontRenderContext();

        Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
        return bounds.getWidth();
    }
}

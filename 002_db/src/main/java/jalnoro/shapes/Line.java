/*
 * Straight segment between two points, drawn between their projected positions. It sorts for
 * drawing by its first point alone.
 */
package jalnoro.shapes;

import jalnoro.DefaultShape;
import jalnoro.Pointer;

import java.awt.Color;
import java.awt.Graphics2D;

public class Line extends DefaultShape {

    public Pointer p2;

    public Line(Pointer pP1, Pointer pP2, Color c) {
        super(pP1);
        p2 = pP2;
        color = c;
    }

    public void drawItem(Graphics2D g) {
        g.setColor(color);
        g.drawLine((int) point.sx, (int) point.sy, (int) p2.sx, (int) p2.sy);
    }

    @Override
    public Pointer[] getPointList() {
        // The order here must match setPointList, which puts element 0 back as point and element 1
        // as p2.
        return new Pointer[]{point, p2};
    }

    @Override
    public void setPointList(Pointer[] pArr) {
        point = pArr[0];
        p2 = pArr[1];
    }
}

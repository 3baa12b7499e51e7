/*
 * Filled face whose visibility and opacity come from its orientation. The normal is taken from
 * edges in projected x, y and model z. Faces whose normal has negative z are skipped, and the rest
 * are more transparent the more directly they face the viewer.
 */
package jalnoro.shapes;

import jalnoro.DefaultShape;
import jalnoro.Pointer;

import java.awt.Color;
import java.awt.Graphics2D;

import maths.Geometry;

public class Triangle extends DefaultShape {

    Pointer p2, p3;

    public Triangle(Pointer p1, Pointer pP2, Pointer pP3, Color c) {
        super(p1);
        p2 = pP2;
        p3 = pP3;
        color = c;
    }

    public void drawItem(Graphics2D g) {
        float[] axisA = new float[]{p2.sx - point.sx, p2.sy - point.sy, p2.z - point.z};
        float[] axisB = new float[]{p3.sx - point.sx, p3.sy - point.sy, p3.z - point.z};
        float[] axis = new float[3];

        Geometry.cross(axis, axisA, axisB);
        Geometry.normal(axis);

        // Example: a z component of 1 gives alpha (1 - 0.6) × 255 = 102, and 0 (edge-on) gives
        // 255.
        float alpha = axis[2];

        if (alpha < 0) {
            return;
        }
        Color c = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) ((1 - alpha * 0.6) * 0xFF));
        g.setColor(c);
        // The vertex lists repeat the first point at the end, so four points are passed.
        g.fillPolygon(new int[]{(int) point.sx, (int) p2.sx, (int) p3.sx,(int) point.sx}, new int[]{(int) point.sy, (int) p2.sy, (int) p3.sy,(int) point.sy}, 4);
    }

    @Override
    public Pointer[] getPointList() {
        // Order matters: setPointList restores elements 0, 1, 2 as point, p2, p3.
        return new Pointer[]{point, p2, p3};
    }

    @Override
    public void setPointList(Pointer[] pArr) {
        point = pArr[0];
        p2 = pArr[1];
        p3 = pArr[2];
    }
}

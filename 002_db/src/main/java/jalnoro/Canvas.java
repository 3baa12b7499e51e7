/*
 * Holds the shapes to draw and one shared set of points, and renders them onto a white image.
 * setPointList merges points with equal coordinates into one Pointer object, so rotating a point
 * moves every shape that touches it. rotation and Scale change those shared points and their
 * projected sx/sy, then drawImage paints the shapes in ascending order of their first point's z,
 * around the panel centre plus the pan offset. setPointList must run before drawImage, rotation or
 * Scale, since all three read shapeList or pointList.
 */
package jalnoro;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;

import maths.Geometry;

public class Canvas {

    /**
     * Size of the last image drawImage made; rotation takes the screen centre from it, so before
     * any draw that centre is only the pan offset.
     */
    float width, height;
    /**
     * Pan offset added up by move and added to the drawing translation.
     */
    float relX, relY;
    DefaultShape[] shapeList;
    Pointer[] pointList;
    public boolean isDrawing = false;
    /**
     * Fixed reference depth; a point at z = 0 with viewPos equal to basePos gets scale 1.
     */
    float basePos = 4000;
    float viewPos = basePos;

    /**
     * Points are keyed by their "x,y,z" text, so two shapes ending at the same coordinates get one
     * Pointer. For example, two Lines ending at (1.0,2.0,3.0) hold the same object after this
     * call.
     */
    public void setPointList(DefaultShape[] list) {
        shapeList = list;
        HashMap<String, Pointer> pointMap = new HashMap<>();
        for (DefaultShape s : shapeList) {
            Pointer[] pointArr = s.getPointList();
            Pointer[] newPointArr = new Pointer[pointArr.length];
            for (int i = 0; i < pointArr.length; i++) {
                Pointer p = pointArr[i];
                String key = p.toString();
                if (pointMap.containsKey(key)) {
                    p = pointMap.get(key);
                } else {
                    pointMap.put(key, p);
                }
                newPointArr[i] = p;
            }
            s.setPointList(newPointArr);
        }
        // Each distinct point appears once here, so rotation transforms a shared point exactly
        // once.
        pointList = pointMap.values().toArray(new Pointer[0]);
        sortPoints();
    }

    public void sortPoints() {
        // Orders shapes by their first point's z, lowest first, so shapes with higher z are
        // painted over them; it also refreshes sx/sy.
        Arrays.sort(shapeList);
        updateScale();
    }

    public void updateScale() {
        for (Pointer p : pointList) {
            p.setScale(viewPos, basePos);
        }
    }

    public BufferedImage drawImage(float w, float h) {
        isDrawing = true;
        width = w;
        height = h;
        // A width or height under 1 after the int cast makes BufferedImage throw.
        BufferedImage bufImg = new BufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) bufImg.getGraphics();

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, (int) width, (int) height);

        AffineTransform transform = new AffineTransform();
        // Shape coordinates are offsets from this origin: the image centre moved by the pan.
        transform.setToTranslation(width / 2 + relX, height / 2 + relY);
        g.setTransform(transform);
        for (int i = 0; i < shapeList.length; i++) {
            shapeList[i].drawItem(g);
        }

        isDrawing = false;
        return bufImg;
    }

    public void move(float x, float y) {
        relX += x;
        relY += y;
    }

    public void rotation(int x1, int y1, int x2, int y2) {
        // A drag with no movement gives no rotation axis.
        if (x1 == x2 && y1 == y2) {
            return;
        }

        float cenX = width / 2.0f + relX, cenY = height / 2.0f + relY;

        // Drag ends become vectors from the centre that share the depth viewPos / 10, which is 400
        // at the default viewPos.
        float[] axisA = new float[]{x1 - cenX, y1 - cenY, viewPos / 10.0f};
        float[] axisB = new float[]{x2 - cenX, y2 - cenY, viewPos / 10.0f};

        double angle = Geometry.angle(axisA, axisB);
        float[] axis = new float[3];
        float[][] qtMatrix;
        Geometry.cross(axis, axisB, axisA);

        Geometry.normal(axis);

        qtMatrix = Geometry.quatMatrix(angle, axis);
        // A NaN in the matrix leaves every point unchanged.
        if (Float.isNaN(qtMatrix[0][0])) {
            return;
        }

        for (Pointer p : pointList) {
            float[] destPoint = new float[3];
            Geometry.quatCross(destPoint, p.getCoord(), qtMatrix);
            p.setCoord(destPoint);
        }
        // z values changed, so the shapes are re-sorted and the projections redone.
        sortPoints();
    }

    public void Scale(float dz) {
        viewPos += dz;
        // Clamped so the scale factor (z + viewPos) / basePos does not go below z / basePos.
        if (viewPos < 0) {
            viewPos = 0;
        }

        updateScale();
    }
}

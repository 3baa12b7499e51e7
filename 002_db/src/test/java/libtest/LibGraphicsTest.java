/*
 * Tests GraphPanel drawing and mouse handling, mychart.ChartPanel's plotting, and the Geometry and
 * Obmevio vector helpers. Rendered images are checked through bounds, which finds where a colour
 * was painted, and mouse input is fed to the panels through drag and dispatchEvent rather than by
 * a user.
 */
package libtest;

import jalnoro.DefaultShape;
import jalnoro.GraphPanel;
import jalnoro.shapes.ShapeUtil;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import maths.Geometry;
import maths.Obmevio;
import mychart.ChartPanel;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The jalnoro 3-D viewer, mychart.ChartPanel and the maths helpers.
 */
public class LibGraphicsTest {

    /** Bounding box of the pixels in colour c, or null. */
    static Rectangle bounds(BufferedImage img, Color c) {
        Rectangle r = null;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                // Only the RGB bits are compared, so alpha plays no part; a null result means no
                // pixel has the colour.
                if ((img.getRGB(x, y) & 0xFFFFFF) == (c.getRGB() & 0xFFFFFF)) {
                    if (r == null) {
                        r = new Rectangle(x, y, 1, 1);
                    } else {
                        r.add(x, y);
                    }
                }
            }
        }
        return r;
    }

    static void drag(GraphPanel p, int button, int x1, int y1, int x2, int y2) {
        // The press and drag events carry the button's down mask, and the release carries none.
        int mask = button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON1_DOWN_MASK : MouseEvent.BUTTON3_DOWN_MASK;
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_PRESSED, 0, mask, x1, y1, 1, false, button));
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_DRAGGED, 0, mask, x2, y2, 0, false, 0));
        p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_RELEASED, 0, 0, x2, y2, 1, false, button));
    }

    @Test
    public void graphPanelDrawsPansZoomsAndRotatesASphere() throws Exception {
        GraphPanel p = new GraphPanel();
        p.setSize(400, 400);
        p.setPointList(ShapeUtil.drawSphere(new float[]{0, 0, 0}, 100, Color.RED).toArray(new DefaultShape[0]));
        Rectangle r = bounds(p.getImage(), Color.RED);
        // Radius 100 about the centre, drawn at scale (z + 4000) / 4000.
        assertTrue(r.toString(), Math.abs(r.getCenterX() - 200) <= 2 && Math.abs(r.getCenterY() - 200) <= 2);
        assertTrue(r.toString(), r.height > 195 && r.height < 215);
        assertEquals(Color.WHITE.getRGB(), p.getImage().getRGB(0, 0));

        // A right-button drag by (50, 20) pans the picture by exactly that offset.
        drag(p, MouseEvent.BUTTON3, 10, 10, 60, 30);
        Rectangle moved = bounds(p.getImage(), Color.RED);
        assertEquals(r.x + 50, moved.x);
        assertEquals(r.y + 20, moved.y);

        // A wheel event at (250, 220) with rotation 40 must widen the sphere's bounding box by
        // more than 30 pixels.
        p.dispatchEvent(new MouseWheelEvent(p, MouseEvent.MOUSE_WHEEL, 0, 0, 250, 220, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 40));
        assertTrue(bounds(p.getImage(), Color.RED).width > moved.width + 30);

        BufferedImage before = p.getImage();
        // A left-button drag rotates the view; the test only requires that some pixel changes.
        drag(p, MouseEvent.BUTTON1, 250, 220, 320, 260);
        BufferedImage after = p.getImage();
        assertFalse(Arrays.equals(before.getRGB(0, 0, 400, 400, null, 0, 400), after.getRGB(0, 0, 400, 400, null, 0, 400)));

        GraphPanel scene = new GraphPanel();
        scene.setSize(200, 200);
        // The green face sphere and the blue labelled sphere share centre and radius, and the
        // centre pixel must come out mostly green.
        ArrayList<DefaultShape> shapes = ShapeUtil.drawFaceSphere(new float[]{0, 0, 0}, 50, Color.GREEN);
        shapes.addAll(ShapeUtil.drawSphereWithLable(new float[]{0, 0, 0}, 50, Color.BLUE));
        scene.setPointList(shapes.toArray(new DefaultShape[0]));
        Color centre = new Color(scene.getImage().getRGB(100, 100));
        assertTrue(centre.toString(), centre.getGreen() > centre.getRed() + 50);
    }

    /**
     * Boxes the values into the list type that setData takes.
     */
    static ArrayList<Double> series(double... v) {
        ArrayList<Double> l = new ArrayList<>();
        for (double d : v) {
            l.add(d);
        }
        return l;
    }

    @Test(timeout = 20000)
    public void chartPanelDrawsTracesIncludingAFlatOne() throws Exception {
        ChartPanel c = new ChartPanel();
        c.setSize(600, 400);
        c.setProfile("growth", "step", "flux");
        c.setData(series(0, 10, 40, 20, 80, 100), "biomass", Color.BLUE);
        // The red series is flat at 50 and has an empty label.
        c.setData(series(50, 50, 50, 50, 50, 50), "", Color.RED);
        BufferedImage img = c.getImage();
        Rectangle blue = bounds(img, Color.BLUE);
        Rectangle red = bounds(img, Color.RED);
        // The frame spans y 40..340 for values 100..0, so the flat 50 lies at its middle.
        assertTrue(blue.toString(), blue.y <= 42 && blue.y + blue.height >= 338);
        assertTrue(red.toString(), red.height == 1 && Math.abs(red.y - 190) <= 1 && red.width > 400);

        ChartPanel flat = new ChartPanel();
        flat.setSize(600, 400);
        // This chart holds only a flat series, so its value range is zero.
        flat.setData(series(5, 5, 5), "", Color.RED);
        Rectangle line = bounds(flat.getImage(), Color.RED);
        // A flat series is drawn along the frame top, labelled with its value.
        assertTrue(line.toString(), line.y == 40 && line.height == 1 && line.width > 300);
    }

    @Test
    public void geometryAndSurfacePoints() {
        float[] z = new float[3];
        // The cross product of x and y is z, written into the first argument.
        Geometry.cross(z, new float[]{1, 0, 0}, new float[]{0, 1, 0});
        assertArrayEquals(new float[]{0, 0, 1}, z, 0);
        // angle ignores vector length; distance2d ignores z, so both distances come to 5 from a
        // 3-4 triangle.
        assertEquals(Math.PI / 2, Geometry.angle(new float[]{2, 0, 0}, new float[]{0, 0, 3}), 1e-6);
        assertEquals(5, Geometry.distance(new float[]{1, 1, 1}, new float[]{4, 5, 1}), 1e-6);
        assertEquals(5, Geometry.distance2d(new float[]{1, 1, 9}, new float[]{4, 5, 0}), 1e-6);
        float[] v = {3, 0, 4};
        // normal scales in place to unit length: (3, 0, 4) divided by 5.
        Geometry.normal(v);
        assertArrayEquals(new float[]{0.6f, 0, 0.8f}, v, 1e-6f);
        float[] rotated = new float[3];
        // Rotating x a quarter turn about z with quatMatrix and quatCross gives (0, -1, 0).
        Geometry.quatCross(rotated, new float[]{1, 0, 0}, Geometry.quatMatrix(Math.PI / 2, new float[]{0, 0, 1}));
        assertArrayEquals(new float[]{0, -1, 0}, rotated, 1e-6f);
        float[] w = {1, 2, 3};
        // add and sub change w in place: (1, 2, 3) + (1, 1, 1) − (0, 0, 4) = (2, 3, 0).
        Geometry.add(w, new float[]{1, 1, 1});
        Geometry.sub(w, new float[]{0, 0, 4});
        assertArrayEquals(new float[]{2, 3, 0}, w, 0);

        // extendLine stretches the segment from the first point by factor 3, so (1, 2, 0) becomes
        // (3, 6, 0).
        assertArrayEquals(new float[]{3, 6, 0}, Obmevio.extendLine(new float[][]{{0, 0, 0}, {1, 2, 0}}, 3)[1], 0);
        // drawSurface returns Obmevio.resolution points; the expected ones lie at distance 3 from
        // the centre in x and y, with z 5.
        float[][] s = Obmevio.drawSurface(new float[]{0, 0, 0}, 3, new float[][]{{0, 0, 1, 5}, {0, 0, 0, 1}});
        assertEquals(Obmevio.resolution, s.length);
        assertArrayEquals(new float[]{3, 0, 5}, s[0], 1e-5f);
        assertArrayEquals(new float[]{0, 3, 5}, s[4], 1e-5f);
        // With the single row {9, 9, 9, 1}, the first point's z is 0.
        assertEquals(0, Obmevio.drawSurface(new float[]{0, 0, 0}, 3, new float[][]{{9, 9, 9, 1}})[0][2], 0);
    }
}

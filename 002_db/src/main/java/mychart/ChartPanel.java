/*
 * Draws one or more numeric series as line traces inside a frame, with a value scale, x labels, a
 * title, axis titles and a legend, and zooms and pans with the mouse wheel and drag. setData
 * stores each trace, widens the shared min and max, and moves the frame right to fit the widest
 * value label. paint turns an index and a value into pixels using per-pixel units scaled by xRate
 * and yRate and shifted by xbase and ybase. The mouse handlers change these values and clamp them.
 * paint needs at least one trace holding at least one value.
 */
package mychart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class ChartPanel extends JPanel {

    /**
     * bx and by place the titles. fx and fy are the top-left corner of the plot frame, recomputed
     * by setData, and w and h give the frame size in pixels.
     */
    public double bx = 30;//base x
    public double by = 30;//base y
    public double fx = 50;//Frame x
    public double fy = 50;//Frame y
    public double w = 500;//Frame w
    public double h = 300;//Frame h

    /**
     * Start values that any real value replaces. They cover every trace ever added and never
     * shrink.
     */
    double max = -Double.MAX_VALUE;
    double min = Double.MAX_VALUE;
    String title = "";
    String xAxisTitle = "";
    String yAxisTitle = "";

    /**
     * All three maps share a trace id, which is the number of traces added before this one.
     */
    HashMap<Integer, String> traceMap = new HashMap<>();
    HashMap<Integer, ArrayList<Double>> valTraceMap = new HashMap<>();
    HashMap<Integer, Color> valColorMap = new HashMap<>();

    /**
     * The zoom factors are kept at 1 or more by the wheel handler. The pan offsets in pixels stay
     * between size - size*rate and 0, so the zoomed content always fills the frame. begin is added
     * to each default x label.
     */
    double xRate = 1;
    double yRate = 1;
    double ybase = 0;
    double xbase = 0;
    double begin = 0;
    boolean isDefaultTypeXScale = true;
    ArrayList<String> itemArray;

    public ChartPanel() {
        initComponents();
    }

    public void setProfile(String pTitle, String pXAxisTitle, String pYAxisTitle) {
        title = pTitle;
        xAxisTitle = pXAxisTitle;
        yAxisTitle = pYAxisTitle;
    }

    /**
     * Keeps the list itself, so values changed later are drawn on repaint, but min and max are not
     * recomputed. A third trace gets id 2. Example: with bx 30 and a widest "%.2f" label 40 px
     * wide, fx becomes 80.
     */
    public void setData(ArrayList<Double> dataList, String traceName, Color c) {
        for (int i = 0; i < dataList.size(); i++) {
            double d = dataList.get(i);
            max = Math.max(max, d);
            min = Math.min(min, d);
        }
        int id = traceMap.size();
        traceMap.put(id, traceName);
        valTraceMap.put(id, dataList);
        valColorMap.put(id, c);

        // A throwaway 1x1 image supplies a Graphics2D with font metrics, even when the panel is
        // not shown yet.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (java.awt.Graphics2D) img.getGraphics();
        double maxLen = Math.max(getTextWidth(g, String.format("%.2f", max)),
                getTextWidth(g, String.format("%.2f", min)));
        fx = bx + maxLen + 10;
        fy = by + 10;
    }

    /**
     * Switches x labels to strings for good. drawXScaleItemType reads an entry at tick indices up
     * to the first trace's size minus one, so the list must be at least that long.
     */
    public void setItemArray(ArrayList<String> pItemArray) {
        itemArray = pItemArray;
        isDefaultTypeXScale = false;
    }

    /**
     * Paints at the panel's current size. A zero width or height makes the BufferedImage
     * constructor throw IllegalArgumentException.
     */
    public BufferedImage getImage() {
        BufferedImage img = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
        this.paint(img.getGraphics());
        return img;
    }

    private void initComponents() {

        addMouseWheelListener(new java.awt.event.MouseWheelListener() {
            public void mouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
                formMouseWheelMoved(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });

        setLayout(new BorderLayout());
    }

    /**
     * The wheel zooms y when the pointer is left of the frame and x otherwise, changing the rate
     * by 0.1 per notch. The offset is adjusted so the point under the pointer stays put. Example:
     * h 300, yRate 1, ybase 0, pointer 150 px below fy, one notch: yRate becomes 1.1 and ybase
     * becomes 0 - 150/300*30 = -15, and 0.5*330 - 15 is still 150.
     */
    private void formMouseWheelMoved(java.awt.event.MouseWheelEvent evt) {
        if (evt.getX() < fx) {
            double y = evt.getY();
            if (y < fy) {
                y = fy;
            } else if (y > fy + h) {
                y = fy + h;
            }
            double delta = evt.getWheelRotation() / 10.0;
            double oleYRate = yRate;
            yRate += delta;
            // Zooming out below 1 resets both the rate and the offset, so the full range is shown
            // again.
            if (yRate < 1) {
                yRate = 1;
                ybase = 0;
            } else {
                ybase -= (y - fy - ybase) / (h * oleYRate) * (h * delta);
                if (ybase > 0) {
                    ybase = 0;
                } else if (h * yRate + ybase < h) {
                    ybase = h - h * yRate;
                }
            }
        } else {
            double x = evt.getX();
            if (x < fx) {
                x = fx;
            } else if (x > fx + w) {
                x = fx + w;
            }
            double delta = evt.getWheelRotation() / 10.0;
            double oleXRate = xRate;
            xRate += delta;
            if (xRate < 1) {
                xRate = 1;
                xbase = 0;
            } else {
                xbase -= (x - fx - xbase) / (w * oleXRate) * (w * delta);
                if (xbase > 0) {
                    xbase = 0;
                } else if (w * xRate + xbase < w) {
                    xbase = w - w * xRate;
                }
            }
        }
        this.repaint();
    }

    /**
     * Last pointer position. The press handler sets it, so the first drag step is measured from
     * the press point.
     */
    double mx;
    double my;

    private void formMousePressed(java.awt.event.MouseEvent evt) {
        mx = evt.getX();
        my = evt.getY();
    }

    /**
     * Pans both axes by the pointer movement, using the same clamp as the wheel. At rate 1 the
     * allowed range is only 0, so dragging has no effect until the view is zoomed in.
     */
    private void formMouseDragged(java.awt.event.MouseEvent evt) {
        double ny = evt.getY();
        ybase += ny - my;
        if (ybase > 0) {
            ybase = 0;
        } else if (h * yRate + ybase < h) {
            ybase = h - h * yRate;
        }
        my = ny;

        double nx = evt.getX();
        xbase += nx - mx;
        if (xbase > 0) {
            xbase = 0;
        } else if (w * xRate + xbase < w) {
            xbase = w - w * xRate;
        }
        mx = nx;
        this.repaint();
    }

    /**
     * Overrides paint itself, clearing the whole panel to white before drawing.
     */
    @Override
    public void paint(Graphics graphics) {
        Graphics2D g = (Graphics2D) graphics;

        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());

        double titleLen = getTextWidth(g, title);
        g.setColor(Color.BLACK);
        g.drawString(title, (int) (bx + w / 2 - titleLen / 2), (int) (by));

        // Saves the transform, then rotates -90° to draw the y title vertically, and restores it
        // so later drawing is not rotated.
        AffineTransform dTransform = g.getTransform();
        double yAxisTitleLen = getTextWidth(g, this.yAxisTitle);
        g.translate(bx - 10, by + (h + yAxisTitleLen) / 2);
        g.rotate(-Math.PI / 2);
        g.drawString(yAxisTitle, 0, 0);
        g.setTransform(dTransform);
        ArrayList<Double> defaultVals;

        // The first entry the map yields sets the x range. With no traces this throws
        // NoSuchElementException.
        defaultVals = valTraceMap.entrySet().iterator().next().getValue();

        double xAxisTitleLen = getTextWidth(g, this.xAxisTitle);
        double xMaxLen = getTextWidth(g, String.valueOf(defaultVals.size()));
        // The x title is placed below the 45° labels, whose height is estimated as the widest
        // index label times cos 45°.
        g.drawString(xAxisTitle, (int) (fx + w / 2 - xAxisTitleLen / 2), (int) (fy + h + xMaxLen * Math.cos(Math.PI / 4) + 30));
        g.setColor(Color.GRAY);
        g.drawRect((int) fx, (int) fy, (int) w, (int) h);

        // A flat series gets a unit range, so the scale and grid step stay finite.
        double valRange = (max > min) ? max - min : 1;
        // Value per pixel. Example: min 0, max 150, h 300, yRate 1 gives 0.5.
        double unitVar = valRange / (h * yRate);
        g.setColor(Color.BLACK);
        // When panned, ybase is negative, so the top label drops. Example: ybase -30 with unitVar
        // 0.5 gives max - 15.
        String maxStr = String.format("%.2f", max + (ybase) * unitVar);
        g.drawString(maxStr, (int) (fx - getTextWidth(g, maxStr) - 5), (int) (fy));
        String minStr = String.format("%.2f", (max + (ybase - h) * unitVar));
        g.drawString(minStr, (int) (fx - getTextWidth(g, minStr) - 5), (int) (fy + h));
        // The grid step starts at ten to the truncated log10 of the visible range, then is halved
        // below 3 steps or doubled above 7. A range of 150 gives 100, inth 1, so the step is 50. A
        // range of 900 gives step 200. A range of 1.5 gives a step of (int)0.5 = 0, so delta of
        // 0.5 becomes the step.
        double exp = (int) Math.log10(unitVar * h);
        exp = (int) Math.pow(10, exp);
        double inth = (int) (unitVar * h / exp);
        if (inth < 3) {
            exp = (int) (exp / 2);
        } else if (inth > 7) {
            exp *= 2;
        }
        double delta;
        delta = 0;
        if (exp == 0) {
            delta = unitVar * h / 3;
        }
        for (double i = (int) (min / exp) * exp; i < max; i = i + exp + delta) {
            double y = (ybase + fy + (max - i) / unitVar);
            // Grid lines within 20 px of the top or bottom edge are skipped so they do not collide
            // with the max and min labels.
            if (y > fy + h - 20) {
                continue;
            } else if (y < fy + 20) {
                continue;
            }

            String valStr = String.format("%.2f", i);
            g.setColor(Color.LIGHT_GRAY);
            g.drawLine((int) fx, (int) y, (int) (fx + w), (int) y);
            g.setColor(Color.BLACK);
            g.drawString(valStr, (int) (fx - getTextWidth(g, valStr) - 5), (int) (y));
        }

        double intRange;
        intRange = defaultVals.size();
        // Indices per pixel. Example: 1000 points, w 500 and xRate 1 give 2.
        double unitInt = intRange / (w * xRate);
        if (isDefaultTypeXScale) {
            drawXScaleDefaultType(g, intRange, unitInt);
        } else {
            drawXScaleItemType(g, intRange, unitInt);
        }

        for (Integer key : traceMap.keySet()) {

            ArrayList<Double> vals = valTraceMap.get(key);

            // Clipping to the frame cuts off segments pushed outside it by zoom or pan.
            g.setClip((int) fx, (int) fy, (int) w, (int) h);
            double lastX = xbase + fx;
            // Point i is drawn i/unitInt pixels right of the frame edge plus xbase, and max -
            // value in value units below the top.
            double lastY = ybase + fy + (max - vals.get(0)) / unitVar;
            g.setColor(valColorMap.get(key));
            for (int i = 1; i < vals.size(); i++) {
                double x = xbase + fx + i / unitInt;
                double y = ybase + fy + (max - vals.get(i)) / unitVar;
                g.drawLine((int) x, (int) y, (int) lastX, (int) lastY);
                lastX = x;
                lastY = y;
            }
        }
        // Legend rows start 30 px below the frame top and are 20 px apart. A trace with an empty
        // name gets no row and does not move later rows down.
        double pos = fy + 30;

        for (Integer key : traceMap.keySet()) {
            String s = traceMap.get(key);
            if ("".equals(s)) continue;
            // A translucent white box behind each row keeps the text readable over the traces.
            g.setColor(new Color(255, 255, 255, 220));
            g.fillRect((int) (fx + 10), (int) (pos - 15), (int) (30 + getTextWidth(g, s)), 20);
            g.setColor(valColorMap.get(key));
            g.drawLine((int) (fx + 15), (int) (pos - 5), (int) (fx + 30), (int) (pos - 5));
            g.drawString(s, (int) (fx + 35), (int) pos);
            pos += 20;
        }
    }

    /**
     * The tick step is ten to the truncated log10 of the visible index span, divided by 10 when
     * that gives fewer than 3 steps, with 1 as the floor. Example: 1000 points unzoomed gives
     * 1000, then 100, so labels read 0 to 900. A span of 50 gives 10.
     */
    void drawXScaleDefaultType(Graphics2D g, double intRange, double unitInt) {
        g.setColor(Color.BLACK);

        double exp;
        exp = (int) Math.log10(unitInt * w);
        exp = (int) Math.pow(10, exp);
        double inth = (int) (unitInt * w / exp);
        if (inth < 3) {
            exp = (int) (exp / 10);
        }
        if (exp == 0) {
            exp = 1;
        }

        AffineTransform dTransform;
        dTransform = g.getTransform();
        // Every index step is visited, and ticks pushed outside the frame by panning are skipped.
        for (double i = 0; i < intRange; i += exp) {
            double x = xbase + fx + i / unitInt;

            if (x > fx + w) {
                continue;
            } else if (x < fx) {
                continue;
            }

            g.setColor(Color.LIGHT_GRAY);
            g.drawLine((int) x, (int) fy, (int) x, (int) (fy + h));
            g.setColor(Color.BLACK);
            String valStr = String.format("%.0f", (begin + i));

            // Each label is rotated 45° at its tick, then the saved transform is restored.
            g.translate(x, fy + h + 10);
            g.rotate(Math.PI / 4);
            g.drawString(valStr, 0, 0);
            g.setTransform(dTransform);
        }
    }

    /**
     * Uses the same step rule as drawXScaleDefaultType, but labels each tick with the itemArray
     * entry at that index.
     */
    void drawXScaleItemType(Graphics2D g, double intRange, double unitInt) {
        g.setColor(Color.BLACK);

        double exp;
        exp = (int) Math.log10(unitInt * w);
        exp = (int) Math.pow(10, exp);
        double inth = (int) (unitInt * w / exp);
        if (inth < 3) {
            exp = (int) (exp / 10);
        }
        if (exp == 0) {
            exp = 1;
        }

        AffineTransform dTransform;
        dTransform = g.getTransform();
        for (double i = 0; i < intRange; i += exp) {
            double x = xbase + fx + i / unitInt;

            if (x > fx + w) {
                continue;
            } else if (x < fx) {
                continue;
            }

            g.setColor(Color.LIGHT_GRAY);
            g.drawLine((int) x, (int) fy, (int) x, (int) (fy + h));
            g.setColor(Color.BLACK);
            g.translate(x, fy + h + 10);
            g.rotate(Math.PI / 4);
            g.drawString(itemArray.get((int) i), 0, 0);
            g.setTransform(dTransform);
        }
    }

    /**
     * Returns the logical bounds width of s in the current font, which is used to centre and
     * right-align labels.
     */
    public static double getTextWidth(Graphics2D g2, String s) {
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
        return bounds.getWidth();
    }

}

/*
 * Fixed straight segment between two points, drawn in its foreground colour; it keeps the
 * inherited isContains, so hit tests never find it.
 */
package obmevio.geom;

import obmevio.DefaultItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class Line extends DefaultItem {

    public Line(Point2D p1, Point2D p2, Color pColor){
        super(pColor, pColor);
        line = new Line2D.Double(p1, p2);
    }
    public void drawItem(Graphics2D g){
        g.setColor(color);
        g.draw(line);

    }


    public Line2D line;
}

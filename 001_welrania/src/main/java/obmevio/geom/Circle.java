/*
 * Circular node of a given diameter centred on a point that draws a filled disc with an outline
 * and orders by layer. Moving its centre rebuilds the ellipse and resynchronizes every registered
 * edge. As an edge endpoint, it supplies an arrowhead placed on its own rim.
 */
package obmevio.geom;

import obmevio.DefaultItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

public class Circle extends DefaultItem{

    public Circle(Point2D p, double pDiameter, Color pColor, Color pBGColor, int pLayer){
        super(pColor, pBGColor);
        diameter = pDiameter;
        radius = pDiameter / 2;
        ellipse = new Ellipse2D.Double(p.getX() - radius, p.getY() - radius, diameter, diameter);
        layer = pLayer;
        center = p;
    }
    public int compareTo(DefaultItem item){
        // Orders by layer difference, e.g. layer 2 against layer 5 gives -3.
        return layer - item.getLayer();
    }
    public void drawActive(Graphics2D g, Color pColor){
        g.setColor(backgroundColor);
        g.fill(ellipse);
        g.setColor(pColor);
        g.draw(ellipse);
    }
    public void drawItem(Graphics2D g){
        g.setColor(backgroundColor);
        g.fill(ellipse);
        g.setColor(color);
        g.draw(ellipse);
    }
    public Point2D getCenterCoords(){
        return center;
    }
    public Edge.Header getEdgeHeader(DefaultItem itme){
        return new ArrowHeader(itme);
    }
    public int getLayer(){
        return layer;
    }
    public boolean isContains(Point2D p){
        return ellipse.contains(p);
    }


    /**
     * The ellipse is rebuilt from the stored radius, so the size stays fixed. Edges are told after
     * the move, so their lines and arrowheads read the new centre.
     */
    public void setCenterCoords(Point2D p){
        center = p;
        ellipse = new Ellipse2D.Double(center.getX() - radius, center.getY() - radius, diameter, diameter);
        for(DefaultItem item : itemList)
            item.synchronizeCoords();
    }
    public double diameter;
    public double radius;
    public int layer;
    public Point2D center;
    public Ellipse2D ellipse;

    /**
     * The polygon has its tip at the origin and its base 8 pixels along x, and createArea puts the
     * tip on this circle's rim facing the other item. E.g. centre (0,0), radius 10 and the other
     * item at (100,0) give a tip at (10,0) and a base at x = 18. It reads the current centres, so
     * it must be resynced after either end moves.
     */
    final class ArrowHeader implements Edge.Header{
        ArrowHeader(DefaultItem pItme){
            itme = pItme;
            synchronizeCoords();
        }
        public void synchronizeCoords(){
            arrow = Edge.createArea(center, itme.getCenterCoords(), xpoints, ypoints, npoints, radius);
        }
        public void draw(Graphics2D g){
            g.fill(arrow);
        }
        Area arrow;

        int arrLen = 8;
        int[] xpoints = {0, arrLen, arrLen, 0};
        int[] ypoints = {0, -4, 4, 0};
        int npoints = 4;
        DefaultItem itme;
    }
}

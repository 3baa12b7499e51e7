/*
 * Connection between two items, drawn as a solid or dashed line between their centres, with
 * optional arrowheads obtained from the endpoint items. Construction registers the edge with both
 * endpoints; when an endpoint moves, it calls synchronizeCoords here, which rebuilds the line and
 * then each header. Attribute bits pick the line drawer and which ends get arrows. Extra headers
 * can be appended, and they are drawn and resynced after the two end headers. Drawing is delegated
 * to a LineDrawer, whose active form also redraws both endpoints over the line.
 */
package obmevio.geom;

import obmevio.DefaultItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class Edge extends DefaultItem {

    public void clearExtraHeader(){
        headerList.clear();
    }
    public void addExtraHeader(Header header){
        headerList.add(header);
    }

    public void setAttribute(int attr){
        // Attributes are bit flags, and DASHLINE picks the dashed drawer independently of the
        // arrow bits, e.g. 5 gives a dashed line with one arrow and 6 a dashed line with two.
        if((attr & DASHLINE) > 0){
            lineDrawer = new LineDrawer(){
                // The dash pattern is 10 pixels on and 10 off at 1-pixel width. The caller's
                // stroke is restored after the line, so headers and endpoints draw with it.
                BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {10.0f}, 0.0f);
                public void drawActive(Graphics2D g, Color pColor){
                    Stroke stroke = g.getStroke();
                    g.setStroke(dashed);
                    g.setColor(pColor);
                    g.draw(line);
                    g.setStroke(stroke);
                    drawHeader(g);
                    item1.draw(g);
                    item2.draw(g);
                }
                public void drawItem(Graphics2D g){
                    Stroke stroke = g.getStroke();
                    g.setStroke(dashed);
                    g.setColor(color);
                    g.draw(line);
                    g.setStroke(stroke);
                    drawHeader(g);
                }
            };
        }else{
            lineDrawer = new LineDrawer();
        }
        attribute = attr;
        // Both ends start with the inherited do-nothing header. ARROWHEAD is tested first, so a
        // value with both bits 1 and 2 set gets only the arrow at item1.
        header1 = header2 = getEdgeHeader(null);
        if((attr & ARROWHEAD) > 0){
            header1 = item1.getEdgeHeader(item2);
        }else if((attr & BIARROWHEAD) >0){
            header1 = item1.getEdgeHeader(item2);
            header2 = item2.getEdgeHeader(item1);
        }
    }

    public int compareTo(DefaultItem item){
        return layer - item.getLayer();
    }

    public void drawActive(Graphics2D g, Color pColor){
        lineDrawer.drawActive(g, pColor);
    }

    public void drawItem(Graphics2D g){
        lineDrawer.drawItem(g);
    }

    /**
     * Draws the line in the edge colour, then both endpoints over it, subject to each endpoint's
     * own draw mode.
     */
    public void drawSynchronized(Graphics2D g){
        lineDrawer.drawItem(g);
        item1.draw(g);
        item2.draw(g);
    }
    public int getLayer(){
        return layer;
    }
    public boolean isContains(Point2D p){
        // A point counts as on the edge when it lies less than 3 pixels from the segment, e.g. 2.5
        // pixels off is a hit and exactly 3 is a miss.
        if(line.ptSegDist(p)<3)return true;
        else return false;
    }
    /**
     * Returns a new list of the two endpoints rather than itemList, so changing it leaves the edge
     * untouched.
     */
    public ArrayList<DefaultItem> getSynchronizeList(){
        ArrayList<DefaultItem> retItemList = new ArrayList<DefaultItem>();
        retItemList.add(item1);
        retItemList.add(item2);
        return retItemList;
    }
    /**
     * Rebuilds the line from both endpoints' current centres, then lets every header recompute its
     * shape.
     */
    public void synchronizeCoords(){
        line = new Line2D.Double(item1.getCenterCoords(), item2.getCenterCoords());
        synchronizeHeader();
    }

    public void drawHeader(Graphics2D g){
        header1.draw(g);
        header2.draw(g);
        for(Header header : headerList)
            header.draw(g);
    }
    public void synchronizeHeader(){
        header1.synchronizeCoords();
        header2.synchronizeCoords();
        for(Header header : headerList)
            header.synchronizeCoords();
    }

    /**
     * Plain solid edge without arrows; the layer decides its order against other items through
     * compareTo.
     */
    public Edge(DefaultItem pItem1, DefaultItem pItem2, Color pColor, int pLayer){
        super(pColor, pColor);
        lineDrawer = new LineDrawer();
        init(pItem1, pItem2, pLayer);
        header1 = header2 = getEdgeHeader(null);
        attribute = DEFAULT;
    }

    /**
     * Same attribute handling as setAttribute, but the drawer is chosen before init and the
     * endpoints come from the parameters.
     */
    public Edge(DefaultItem pItem1, DefaultItem pItem2, Color pColor, int pAttribute, int pLayer){
        super(pColor, pColor);
        if((pAttribute & DASHLINE) > 0){
            lineDrawer = new LineDrawer(){
                BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] {10.0f}, 0.0f);
                public void drawActive(Graphics2D g, Color pColor){
                    Stroke stroke = g.getStroke();
                    g.setStroke(dashed);
                    g.setColor(pColor);
                    g.draw(line);
                    g.setStroke(stroke);
                    drawHeader(g);
                    item1.draw(g);
                    item2.draw(g);
                }
                public void drawItem(Graphics2D g){
                    Stroke stroke = g.getStroke();
                    g.setStroke(dashed);
                    g.setColor(color);
                    g.draw(line);
                    g.setStroke(stroke);
                    drawHeader(g);
                }
            };
        }else{
            lineDrawer = new LineDrawer();
        }
        init(pItem1, pItem2, pLayer);
        attribute = pAttribute;
        header1 = header2 = getEdgeHeader(null);
        if((pAttribute & ARROWHEAD) > 0){
            header1 = pItem1.getEdgeHeader(pItem2);
        }else if((pAttribute & BIARROWHEAD) >0){
            header1 = pItem1.getEdgeHeader(pItem2);
            header2 = pItem2.getEdgeHeader(pItem1);
        }
    }
    /**
     * Both endpoints must already supply centre coordinates. Registering with each endpoint means
     * a later move of either one calls synchronizeCoords; an edge joining an item to itself is
     * registered twice.
     */
    private void init(DefaultItem pItem1, DefaultItem pItem2, int pLayer){
        item1 = pItem1;
        item2 = pItem2;
        line = new Line2D.Double(item1.getCenterCoords(), item2.getCenterCoords());
        layer = pLayer;
        item1.addSynchronizeItem(this);
        item2.addSynchronizeItem(this);
    }

    public interface Header{
        void draw(Graphics2D g);
        void synchronizeCoords();
    }

    public Line2D line;
    public DefaultItem item1;
    public DefaultItem item2;
    public int layer;

    ArrayList<Header> headerList = new ArrayList<Header>();
    Header header1;
    Header header2;
    public int attribute;
    LineDrawer lineDrawer;

    public static final int DEFAULT = 0;
    public static final int ARROWHEAD = 1;
    public static final int BIARROWHEAD = 2;
    public static final int DASHLINE = 4;

    /**
     * Places a polygon whose tip is at the origin: it is moved to the point radius away from coor1
     * toward coor2, then rotated so its positive x axis points from coor1 to coor2. E.g. coor1
     * (0,0), coor2 (0,50) and radius 5 give the point (0,5) and a 90-degree turn.
     */
    public static Area createArea(Point2D coor1, Point2D coor2, int[] xpoints, int[] ypoints, int npoints, double radius){
        Area arrow = new Area(new Polygon(xpoints, ypoints, npoints));
        double lenX = coor1.getX() - coor2.getX();
        double lenY = coor1.getY() - coor2.getY();
        double len = Math.sqrt(lenX*lenX + lenY*lenY);
        AffineTransform translation = new AffineTransform();
        double x = coor1.getX() - (lenX/len)*radius;
        double y = coor1.getY() - (lenY/len)*radius;
        translation.setToTranslation(x,y);
        translation.rotate(coor2.getX()-coor1.getX(), coor2.getY()-coor1.getY());
        arrow.transform(translation);
        return arrow;
    }

    /**
     * Solid drawer: drawActive paints in the given colour and redraws both endpoints, while
     * drawItem uses the edge colour and leaves the endpoints alone.
     */
    public class LineDrawer{
        public void drawActive(Graphics2D g, Color pColor){
            g.setColor(pColor);
            g.draw(line);
            drawHeader(g);
            item1.draw(g);
            item2.draw(g);
        }
        public void drawItem(Graphics2D g){
            g.setColor(color);
            g.draw(line);
            drawHeader(g);
        }
    }
}

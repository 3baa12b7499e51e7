/*
 * Base drawable graph item that holds foreground and background colours, a popup handler and a
 * list of items that depend on its position. Drawing goes through a swappable DefaultDraw: draw()
 * calls drawItem() while active and draws nothing after setActive(false). The geometry methods
 * return neutral defaults (no centre, layer -1, no hit), which subclasses such as Circle and Edge
 * override. Edges register themselves through addSynchronizeItem, so that a moved item can update
 * them.
 */
package obmevio;

import obmevio.geom.Edge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class DefaultItem implements Comparable<DefaultItem>{

    public void addSynchronizeItem(DefaultItem item){
        itemList.add(item);
    }
    /**
     * Always returns -1, so a plain DefaultItem orders before whatever it is compared to, whatever
     * the layers.
     */
    public int compareTo(DefaultItem item){
        return -1;
    }
    public void deSynchronize(DefaultItem item){
        itemList.remove(item);
    }
    public void draw(Graphics2D g){
        drawMode.draw(g);
    }
    public void drawActive(Graphics2D g, Color c){
    }
    public void drawItem(Graphics2D g){
    }
    /**
     * Synchronized drawing defaults to plain drawItem, bypassing the active/inactive draw mode.
     */
    public void drawSynchronized(Graphics2D g){
        drawItem(g);
    }
    public Color getBackgroundColors(){
        return backgroundColor;
    }
    public String getCaption(){
        return null;
    }
    public Point2D getCenterCoords(){
        return null;
    }
    public Color getColors(){
        return color;
    }
    /**
     * The returned header draws nothing and ignores resyncs, which is what an edge uses at an end
     * without an arrow.
     */
    public Edge.Header getEdgeHeader(DefaultItem itme){
        return new DefaultHeader();
    }
    public int getLayer(){
        return -1;
    }
    public ArrayList<DefaultItem> getSynchronizeList(){
        return itemList;
    }
    public boolean isContains(Point2D p){
        return false;
    }
    public boolean isContainText(String key){
        return false;
    }
    public void showPopupMenu(Component component, int x, int y, Canvas canvas){
        popupMenu.showPopupMenu(component, x, y, canvas);
    }
    public void setActive(boolean isActive){
        // Each call installs a fresh DefaultDraw. An inactive item keeps its data, but draw()
        // becomes a no-op, while drawItem and drawActive still paint when called directly.
        if(isActive)
            drawMode = new DefaultDraw();
        else
            drawMode = new DefaultDraw(){
                public void draw(Graphics2D g){
                }
            };
    }
    public void setBackgroundColors(Color c){
        backgroundColor = c;
    }
    public void setColors(Color c){
        color = c;
    }
    public void setCenterCoords(Point2D p){
    }
    public void setPopupMenu(PopupMenuEvent e){
        popupMenu = e;
    }
    public void synchronizeCoords(){
    }

    /**
     * Measures with the graphics context's current font and render context, so the font must be
     * set before measuring.
     */
    public static double getTextWidth(Graphics2D g2, String s){
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
        return bounds.getWidth();
    }
    public static double getTextHeight(Graphics2D g2, String s){
        FontRenderContext frc = g2.getFontRenderContext();
        Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
        return bounds.getHeight();
    }

    public DefaultItem(Color pColor, Color pBackgroundColor){
        color = pColor;
        backgroundColor = pBackgroundColor;
        itemList = new ArrayList<DefaultItem>();
    }

    public DefaultDraw drawMode = new DefaultDraw();
    public PopupMenuEvent popupMenu = new DefaultPopupMenu();
    /**
     * Dependents to resynchronize when this item moves. Duplicates are allowed, and deSynchronize
     * removes only the first occurrence.
     */
    public ArrayList<DefaultItem> itemList;
    public Color color;
    public Color backgroundColor;

    public class DefaultDraw {
        public void draw(Graphics2D g){
            drawItem(g);
        }
    }

    public class DefaultHeader implements Edge.Header {
        public void draw(Graphics2D g){}
        public void synchronizeCoords(){}
    }

    public interface PopupMenuEvent {
        void showPopupMenu(Component component, int x, int y, Canvas canvas);
        void setHandller(DefaultItem item);
    }
    public class DefaultPopupMenu implements PopupMenuEvent {
        public void setHandller(DefaultItem item){
        }
        public void showPopupMenu(Component component, int x, int y, Canvas canvas){
        }
    }
}

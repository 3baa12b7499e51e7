/*
 * Draws a named circular node with a caption to its upper right, a translucent white box behind
 * the caption and an optional cross mark, and offers a right-click menu to edit the caption,
 * change colors or delete the node. The caption's pixel width and its background rectangle are
 * cached, so they must be recomputed whenever the caption text or the center changes, which
 * setCaption and setCenterCoords do. Drawing the mark is handed to an ExtraDrawer that setDeadMark
 * swaps, and each menu action ends by calling canvas.reflash and repainting the component.
 */
package welrania.kegg_pathway.items;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.Circle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CompoundItem extends Circle {

    public String name;
    public String caption;
    /**
     * Measured width of caption in font plus 2 pixels, giving one pixel of margin on each side of
     * text drawn one pixel right of the box's left edge.
     */
    public double captionWidth;
    /**
     * Background box for the caption in canvas coordinates; with center (100, 50) and radius 5 it
     * spans x 105 to 105 + captionWidth and y 38 to 47, around text whose baseline is at y 45.
     */
    public Rectangle2D rectangle;
    public Font font = new Font("Serif", Font.PLAIN, 9);
    /**
     * 70 percent opaque source-over blending, used only while filling the caption box so the
     * circle beneath stays partly visible.
     */
    AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
    /**
     * Starts as the base drawer, whose mark is empty, so nothing extra is drawn until
     * setDeadMark(true).
     */
    ExtraDrawer extraDrawer = new ExtraDrawer();
    public boolean isDead = false;
    
    public CompoundItem(String pName, Point2D p, double pDiameter, Color pColor, Color pBGColor, int pLayer) {
        super(p, pDiameter, pColor, pBGColor, pLayer);
        this.color = pColor;
        this.name = pName;
        caption = name;
        // A 1 by 1 off-screen image supplies a Graphics2D whose font metrics can measure the
        // caption before any real drawing happens.
        Graphics2D g2d = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        g2d.setFont(font);
        captionWidth = DefaultItem.getTextWidth(g2d, caption)+2.0;
        rectangle = new Rectangle2D.Double(center.getX() + radius, center.getY() - radius-7, captionWidth, 9.0);
    }

    /**
     * Swaps the drawer instead of testing isDead while drawing; calling it again with the same
     * value just installs a fresh equivalent drawer.
     */
    public void setDeadMark(boolean pIsDead){
        isDead = pIsDead;
        if(isDead){
            // draws a cross over the compound
            extraDrawer = new ExtraDrawer(){
                public void drawMark(Graphics g, Color c) {
                    g.setColor(c);
                    // Two diagonals from 10 pixels up-left to down-right and from up-right to
                    // down-left of the center, with the same size whatever the radius.
                    g.drawLine((int)(center.getX() + 10), (int)(center.getY() + 10),
                            (int)(center.getX() - 10), (int)(center.getY() - 10));
                    g.drawLine((int)(center.getX() + 10), (int)(center.getY() - 10),
                             (int)(center.getX() - 10), (int)(center.getY() + 10));                   
                }
            };
        }
        else{
            extraDrawer = new ExtraDrawer();
        }
    }
    
    /**
     * Inner class so subclasses can read the outer item's center; drawMarkActive and drawMarkItem
     * fix the color to red and black and both route to drawMark.
     */
    public class ExtraDrawer{
        
        public void drawMarkActive(Graphics g) {
            drawMark(g,Color.RED);
        }
        public void drawMarkItem(Graphics g) {
            drawMark(g,Color.BLACK);
        }
        public void drawMark(Graphics g, Color c) {
           
        }
    }
    
    @Override
    public void drawActive(Graphics2D g, Color pColor) {
        // Highlighted form: unlike drawItem no caption box is filled, the caption takes the given
        // color and the mark is red.
        super.drawActive(g, pColor);
        g.setFont(font);
        g.setColor(pColor);
        g.drawString(caption, (int) (center.getX() + radius + 1), (int) (center.getY() - radius));
        extraDrawer.drawMarkActive(g);
    }

    @Override
    public void drawItem(Graphics2D g) {
        super.drawItem(g);
        // The previous composite is restored after the fill so the caption text, the mark and
        // later items are drawn fully opaque.
        Composite oldComposite = g.getComposite();
        g.setComposite(alphaComp);
        g.setColor(Color.WHITE);
        g.fill(rectangle);

        g.setComposite(oldComposite);
        g.setFont(font);
        g.setColor(color);
        g.drawString(caption, (int) (center.getX() + radius + 1), (int) (center.getY() - radius));
        extraDrawer.drawMarkItem(g);
    }
    
    @Override
    public String getCaption(){
        return caption;
    }
    
    /**
     * Re-measures the text and rebuilds the box, since drawItem fills the cached rectangle rather
     * than recomputing it.
     */
    public void setCaption(String pCaption){
        caption = pCaption;
        Graphics2D g2d = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
        g2d.setFont(font);
        captionWidth = DefaultItem.getTextWidth(g2d, caption)+2.0;
        rectangle = new Rectangle2D.Double(center.getX() + radius, center.getY() - radius-7, captionWidth, 9.0);
    }

    @Override
    public boolean isContainText(String key) {
        // Only the caption is upper-cased, so the match ignores the caption's case but not the
        // key's.
        if(caption.toUpperCase().contains(key)){
            return true;
        }
        return false;
    }

    @Override
    public void setCenterCoords(Point2D p) {
        super.setCenterCoords(p);
        // The box holds absolute coordinates, so it is rebuilt from the new center; the width is
        // reused because the caption has not changed.
        rectangle = new Rectangle2D.Double(center.getX() + radius, center.getY() - radius-7, captionWidth, 9.0);
    }
    
    @Override
    public void showPopupMenu(final Component component, int x, int y, final Canvas canvas) {
        JPopupMenu popupMenu = new JPopupMenu();
        
        JMenuItem updateCaption = new JMenuItem("Update caption");        
        updateCaption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                JTextField captionField = new JTextField();
                Object[] options = {captionField};
                captionField.setBorder(BorderFactory.createTitledBorder("Caption"));
                captionField.setText(caption);
                // showOptionDialog returns the index of the chosen button, so OK at index 0 equals
                // OK_OPTION; Cancel or closing the dialog leaves the caption unchanged.
                int result = JOptionPane.showOptionDialog(component, options, "Update Information",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"},
                        "Update dialog");
                if (result == JOptionPane.OK_OPTION) {
                    setCaption(captionField.getText());
                    canvas.reflash();
                    component.repaint();
                }
            }
        });
        popupMenu.add(updateCaption);
        
       
        JMenuItem modifyFrontColor = new JMenuItem("Modify color");
        modifyFrontColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                JTabbedPane tabbedPane = new JTabbedPane();
                JColorChooser frontColorChooser = new JColorChooser();
                frontColorChooser.setColor(getColors());

                JColorChooser backgroundColorChooser = new JColorChooser();
                backgroundColorChooser.setColor(getBackgroundColors());

                tabbedPane.addTab("Front Color", frontColorChooser);
                tabbedPane.addTab("Background Color", backgroundColorChooser);

                Object[] options = {tabbedPane};
                int result = JOptionPane.showOptionDialog(component, options, "Modify color",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"},
                        "OK");
                if (result == JOptionPane.OK_OPTION) {
                    // Both colors are applied on OK even if only one tab was touched, each chooser
                    // having been preset to the current value.
                    setColors(frontColorChooser.getColor());
                    setBackgroundColors(backgroundColorChooser.getColor());
                    canvas.reflash();
                    component.repaint();
                }
            }
        });
        popupMenu.add(modifyFrontColor);
        
        
        JMenuItem deleteItem = new JMenuItem("Delete");
        deleteItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {

                // removes the compound together with all its connected items
                ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();
                // Copies itemList into an array and, for each entry, desynchronizes every item in
                // its synchronize list from it before queueing it, so items that stay are detached
                // from the removed ones.
                DefaultItem[] adgeList = itemList.toArray(new DefaultItem[0]);
                for (DefaultItem item : adgeList) {
                    for (DefaultItem innerItem : item.getSynchronizeList()) {
                        innerItem.deSynchronize(item);
                    }
                    deleteList.add(item);
                }
                // The compound itself is added last and everything is removed through one
                // removeItems call.
                deleteList.add(CompoundItem.this);
                canvas.removeItems(deleteList);
                canvas.reflash();
                component.repaint();
            }
        });
        popupMenu.add(deleteItem);
        
        popupMenu.show(component, x, y);
    }
}

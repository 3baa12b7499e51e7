/*
 * Groups a list of GeneItem boxes into one reaction node and treats their joint bounding rectangle
 * as its shape. getCenter computes center, halfWidth and halfHeight from the genes, and runs again
 * whenever a gene is removed. Drawing, hit testing and text search go to the genes. A hit records
 * the matching gene in activeGeneItem, which the popup menu then edits, recolors or deletes. Items
 * added through addSynchronizeItem are kept in the inherited itemList and re-synchronized after
 * every move or gene deletion. The two inner header classes build arrowhead shapes from the line
 * between this center and another item's center.
 */
package welrania.kegg_pathway.items;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.Edge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public final class ReactionItem extends DefaultItem {

    /**
     * Name of this reaction
     */
    public String name;
    /**
     * Layer of reaction
     */
    public int layer;
    /**
     * Center coordinate of reaction item
     */
    public Point2D center;
    /**
     * Enzyme list in this reaction
     */
    public ArrayList<GeneItem> geneList;
    /**
     * Active enzyme
     */
    public GeneItem activeGeneItem;
    /**
     * Half width of the bounding rectangle
     */
    public double halfWidth;
    /**
     * Half height of the bounding rectangle
     */
    public double halfHeight;

    /**
     * Create a reaction item with a given reaction name, gene list and layer.
     *
     * @param pName
     * @param pGeneList
     * @param pLayer
     */
    public ReactionItem(String pName, ArrayList<GeneItem> pGeneList, int pLayer) {
        super(null, null);
        name = pName;
        layer = pLayer;
        geneList = pGeneList;
        // geneList must be assigned before this call, because getCenter reads it and also sets
        // halfWidth and halfHeight as a side effect.
        center = getCenter();
        // The inherited itemList starts empty and holds whatever is passed to addSynchronizeItem.
        itemList = new ArrayList<>();
    }

    /**
     * Calculate the center of this reaction item. The center is defined as the
     * center of external rectangle. Two half width and height will be assigned.
     *
     * @return
     */
    Point2D getCenter() {
        // Starting at opposite infinities lets the first gene set all four bounds. An empty list
        // leaves them there, so the extents come out infinite and the center NaN.
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        Point2D tmpPtr;
        for (GeneItem item : geneList) {
            tmpPtr = item.getCenterCoords();
            // Each gene adds its own box, not just its center. For example, genes at (10,20) and
            // (40,20), each with half sizes 5 and 3, give x 5..45 and y 17..23, so halfWidth 20,
            // halfHeight 3 and center (25,20).
            maxX = Math.max(maxX, tmpPtr.getX() + item.halfWidth);
            maxY = Math.max(maxY, tmpPtr.getY() + item.halfHeight);
            minX = Math.min(minX, tmpPtr.getX() - item.halfWidth);
            minY = Math.min(minY, tmpPtr.getY() - item.halfHeight);
        }
        halfWidth = (maxX - minX) / 2.0;
        halfHeight = (maxY - minY) / 2.0;
        return new Point2D.Double((maxX + minX) / 2.0, (maxY + minY) / 2.0);
    }

    /**
     * Get the header of arrow.
     *
     * @param itme
     * @return
     */
    @Override
    public Edge.Header getEdgeHeader(DefaultItem itme) {
        // The header takes halfWidth and halfHeight again on each synchronizeCoords, so it
        // follows the extents when a gene is deleted.
        return new RecArrowHeader(itme);
    }
    
    /**
     * Get the header of arrow of flux.
     *
     * @param itme
     * @return
     */
    public Edge.Header getFluxHeader(DefaultItem itme,boolean isForword) {
        // isForword picks which of FluxArrow's two triangle outlines is used. Like RecArrowHeader,
        // the header reads this reaction's center and extents.
        return new FluxArrow(itme,isForword);
    }

    /**
     * Add new synchronize item to this reaction.
     *
     * @param item
     */
    @Override
    public void addSynchronizeItem(DefaultItem item) {
        // No duplicate check is made, so an item added twice is synchronized twice and needs two
        // deSynchronize calls to leave, since ArrayList.remove drops one occurrence.
        itemList.add(item);
    }

    /**
     * Compare the layer of two reaction items.
     *
     * @param item
     * @return
     */
    @Override
    public int compareTo(DefaultItem item) {
        // Sorts by ascending layer: layer 2 against layer 5 gives -3, so this item orders first.
        return layer - item.getLayer();
    }

    /**
     * Remove a synchronize item.
     *
     * @param item
     */
    @Override
    public void deSynchronize(DefaultItem item) {
        itemList.remove(item);
    }

    /**
     * Draw active
     *
     * @param g
     * @param pColor
     */
    @Override
    public void drawActive(Graphics2D g, Color pColor) {
        // pColor goes to every gene, so the whole reaction is highlighted, not only
        // activeGeneItem.
        for (GeneItem item : geneList) {
            item.drawActive(g, pColor);
        }
    }

    /**
     * Draw every items in the reaction
     *
     * @param g
     */
    @Override
    public void drawItem(Graphics2D g) {
        for (GeneItem item : geneList) {
            item.draw(g);
        }
    }

    /**
     * Get layer of this reaction
     *
     * @return
     */
    @Override
    public int getLayer() {
        return layer;
    }

    /**
     * Get caption of this reaction.
     *
     * @return
     */
    @Override
    public String getCaption() {
        String captions = "";
        for (GeneItem item : geneList) {
            // Captions are joined with no separator: genes captioned "A" and "B" give "AB", and an
            // empty list gives "".
            captions = captions + item.caption;
        }
        return captions;
    }

    /**
     * Get the center of this item.
     *
     * @return
     */
    @Override
    public Point2D getCenterCoords() {
        // Returns the stored point object; getCenter and setCenterCoords replace it rather than
        // change it, so a caller holding an older result keeps the old position.
        return center;
    }

    /**
     * If this point contains in one of enzymes in this reaction?
     *
     * @param p
     * @return
     */
    @Override
    public boolean isContains(Point2D p) {
        // Genes are tried in list order and the first hit wins. The hit is kept in activeGeneItem
        // for showPopupMenu, and a miss resets it to null so no menu is shown.
        for (GeneItem item : geneList) {
            if (item.isContains(p)) {
                activeGeneItem = item;
                return true;
            }
        }
        activeGeneItem = null;
        return false;
    }

    /**
     * If the name or the caption of any enzymes in this item contains the
     * searching text.
     *
     * @param key
     * @return
     */
    @Override
    public boolean isContainText(String key) {
        // Uses the same first-match rule as isContains, so a text search also changes
        // activeGeneItem.
        for (GeneItem item : geneList) {
            if (item.isContainText(key)) {
                activeGeneItem = item;
                return true;
            }
        }
        activeGeneItem = null;
        return false;
    }

    /**
     * Inner class to create header of arrow.
     */
    public final class RecArrowHeader implements Edge.Header {

        /**
         * The outline is a triangle with its tip at (0,0) and its base 8 units away spanning y
         * -4..4. The fourth point repeats the first to close it.
         */
        int arrLen = 8;
        // Arrow outline
        int[] xpoints
                = new int[]{
                    0, arrLen, arrLen, 0
                };
        int[] ypoints
                = new int[]{
                    0, -4, 4, 0
                };
        int npoints = 4;
        Area arrow;
        DefaultItem itme;
        double width;
        double height;

        /**
         * synchronizeCoords runs at once so arrow is set before the first draw.
         */
        RecArrowHeader(DefaultItem pItme) {
            itme = pItme;
            synchronizeCoords();
        }

        @Override
        public void draw(Graphics2D g) {
            g.fill(arrow);
        }

        @Override
        public void synchronizeCoords() {
            width = halfWidth;
            height = halfHeight;
            Point2D p1 = center;
            Point2D p2 = itme.getCenterCoords();
            // tan is |dx/dy| of the line from this center to the other item. It is compared with
            // the rectangle's width/height ratio to tell whether the line leaves through the top
            // or bottom edge or through a side. Equal y values make dy 0 and tan infinite, which
            // takes the side branch with y = 0 and a length equal to width.
            double tan = Math.abs((p1.getX() - p2.getX()) / (p1.getY() - p2.getY()));
            double relTan = width / height;
            double x = height * tan;
            double y = width / tan;
            // The length is the distance from the center to the rectangle border along the line.
            // With halfWidth 30 and halfHeight 10 (relTan 3), an item straight above gives tan 0
            // and length 10. An item at dx 40, dy 10 gives tan 4, y 7.5 and length
            // sqrt(56.25+900), about 30.9.
            if (tan < relTan) {
                arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(x * x + height * height));
            } else {
                arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(y * y + width * width));
            }
        }
    }

    /**
     * Another header to show the flux direction.
     */
    public final class FluxArrow implements Edge.Header {

        /**
         * The default outline is a narrower triangle with its tip at (0,4) and its base at x 8
         * spanning y 2..6. It points the same way as RecArrowHeader's, but is shifted 4 units
         * across and half as wide.
         */
        int arrLen = 8;
        // Arrow outline
        int[] xpoints
                = new int[]{
                    0, arrLen, arrLen, 0
                };
        int[] ypoints
                = new int[]{
                    4, 2, 6, 4
                };
        int npoints = 4;
        Area arrow;
        DefaultItem itme;
        double width;
        double height;

        FluxArrow(DefaultItem pItme,boolean isForword) {
            // Forward moves the base to x 0 and the tip to (8,4), reversing the triangle's
            // direction.
            if(isForword) {
                xpoints = new int[]{0, arrLen, 0, 0};
                ypoints = new int[]{2, 4, 6, 2};
            }
            itme = pItme;
            synchronizeCoords();
        }

        @Override
        public void draw(Graphics2D g) {
            g.setColor(Color.RED);
            g.fill(arrow);
        }

        @Override
        public void synchronizeCoords() {
            width = halfWidth;
            height = halfHeight;
            Point2D p1 = center;
            Point2D p2 = itme.getCenterCoords();
            double tan = Math.abs((p1.getX() - p2.getX()) / (p1.getY() - p2.getY()));
            double relTan = width / height;
            double x = height * tan;
            double y = width / tan;
            if (tan < relTan) {
                // This is the same border distance as RecArrowHeader plus 16, so for the same
                // geometry a distance of 10 becomes 26.
                arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(x * x + height * height)+16);
            } else {
                arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(y * y + width * width)+16);
            }
        }
    }

    /**
     * Show a popup menu.
     *
     * @param component
     * @param x
     * @param y
     * @param canvas
     */
    @Override
    public void showPopupMenu(Component component, int x, int y, Canvas canvas) {
        // Needs an earlier isContains or isContainText hit. While activeGeneItem is null, nothing
        // is shown.
        if (activeGeneItem != null) {
            JPopupMenu popupMenu = new JPopupMenu();
            // The toggle is offered only for genes with extra info. Its label shows the state at
            // the moment the menu is built.
            if (!activeGeneItem.extraInfoMap.isEmpty()) {
                JMenuItem showExtraInfoMenu = new JMenuItem((activeGeneItem.isShowExtraInfo ? "Hide" : "Show") + " extra info.");
                showExtraInfoMenu.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        if (activeGeneItem.isShowExtraInfo) {
                            activeGeneItem.isShowExtraInfo = false;
                        } else {
                            activeGeneItem.isShowExtraInfo = true;
                        }
                        canvas.reflash();
                        component.repaint();
                    }
                });
                popupMenu.add(showExtraInfoMenu);
            }
            // Edits the caption or the name depending on the static GeneItem.isShowCaption. The
            // handler reads the flag again when clicked, so the dialog follows the current mode.
            JMenuItem updateCaption = new JMenuItem("Update " + (GeneItem.isShowCaption ? "caption" : "name"));
            updateCaption.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    JTextField captionField = new JTextField();
                    Object[] options = {captionField};
                    updateCaption.setText("Update " + (GeneItem.isShowCaption ? "caption" : "name"));
                    captionField.setBorder(BorderFactory.createTitledBorder(GeneItem.isShowCaption ? "caption" : "name"));
                    captionField.setText(GeneItem.isShowCaption ? activeGeneItem.caption : activeGeneItem.name);
                    int result = JOptionPane.showOptionDialog(component,
                            options,
                            "Update Information",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, new String[]{"OK", "Cancel"}, "Update dialog");
                    // showOptionDialog returns the index of the pressed button, so OK (index 0)
                    // equals YES_OPTION. Cancel returns 1 and closing the window returns
                    // CLOSED_OPTION, and both leave the gene unchanged.
                    if (result == JOptionPane.YES_OPTION) {
                        if (GeneItem.isShowCaption) {
                            activeGeneItem.caption = captionField.getText();
                        } else {
                            activeGeneItem.name = captionField.getText();
                        }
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
                    // Both choosers open at the gene's current colors, and both are applied
                    // together on OK, even if only one tab was changed.
                    JColorChooser frontColorChooser = new JColorChooser();
                    frontColorChooser.setColor(activeGeneItem.getColors());
                    JColorChooser backgroundColorChooser = new JColorChooser();
                    backgroundColorChooser.setColor(activeGeneItem.getBackgroundColors());
                    tabbedPane.addTab("Front Color", frontColorChooser);
                    tabbedPane.addTab("Background Color", backgroundColorChooser);
                    Object[] options = {tabbedPane};
                    int result = JOptionPane.showOptionDialog(component,
                            options,
                            "Modify color",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null, new String[]{"OK", "Cancel"}, "OK");
                    if (result == JOptionPane.YES_OPTION) {
                        activeGeneItem.setColors(frontColorChooser.getColor());
                        activeGeneItem.setBackgroundColors(backgroundColorChooser.getColor());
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
                    ArrayList<DefaultItem> deleteList = new ArrayList<>();
                    // With more than one gene, only the active gene is removed. The rectangle is
                    // then recomputed and each synchronized item re-synced to the new center and
                    // extents. This branch never leaves the reaction with an empty gene list.
                    if (geneList.size() > 1) {
                        geneList.remove(activeGeneItem);
                        deleteList.add(activeGeneItem);
                        center = getCenter();
                        for (DefaultItem item : itemList) {
                            item.synchronizeCoords();
                        }
                    } else {
                        // itemList is copied to an array first, so deSynchronize calls that reach
                        // this reaction and remove entries from itemList do not change the list
                        // being looped over.
                        DefaultItem[] adgeList = itemList.toArray(new DefaultItem[0]);
                        for (DefaultItem item : adgeList) {
                            // Each item linked to the edge drops it, so no endpoint keeps a
                            // reference to an item that is about to be removed.
                            for (DefaultItem innerItem : item.getSynchronizeList()) {
                                innerItem.deSynchronize(item);
                            }
                            deleteList.add(item);
                        }
                        deleteList.add(activeGeneItem);
                        // The last gene, every synchronized item and the reaction itself go to the
                        // canvas in one removeItems call.
                        deleteList.add(ReactionItem.this);
                    }
                    canvas.removeItems(deleteList);
                    canvas.reflash();
                    component.repaint();
                }
            });
            popupMenu.add(deleteItem);
            popupMenu.show(component, x, y);
        }
    }

    /**
     * Set the center coordinate of this item.
     *
     * @param p
     */
    @Override
    public void setCenterCoords(Point2D p) {
        // Every gene moves by the same offset. Moving the center from (100,50) to (110,45) shifts
        // each gene by (10,-5), which keeps the bounding rectangle's size.
        double distX = p.getX() - center.getX();
        double distY = p.getY() - center.getY();
        for (GeneItem item : geneList) {
            Point2D oldPoint = item.getCenterCoords();
            item.setCenterCoords(new Point2D.Double(oldPoint.getX() + distX, oldPoint.getY() + distY));
        }
        // center is replaced before the items re-sync, because the header classes read center when
        // they synchronize.
        center = p;
        for (DefaultItem item : itemList) {
            item.synchronizeCoords();
        }
    }

    /**
     * Get the total synchronize list of this item, including all items in
     * itemList.
     *
     * @return
     */
    @Override
    public ArrayList<DefaultItem> getSynchronizeList() {
        ArrayList<DefaultItem> list = new ArrayList<>();
        // The reaction's own items come first, then each gene's list. An item linked to both
        // appears twice.
        list.addAll(itemList);
        for (GeneItem item : geneList) {
            list.addAll(item.getSynchronizeList());
        }
        return list;
    }
}

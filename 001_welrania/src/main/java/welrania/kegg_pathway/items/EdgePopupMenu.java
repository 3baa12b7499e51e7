/*
 * Builds the right-click menu for an Edge, with a single color chooser and a delete action that
 * detaches the edge from both of its end items before removing it from the canvas. The edge comes
 * from the constructor or from setHandller; after the no-argument constructor it stays null until
 * setHandller is called, and both actions read it only when chosen.
 */
package welrania.kegg_pathway.items;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.Edge;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class EdgePopupMenu implements DefaultItem.PopupMenuEvent {

    Edge edge;

    public EdgePopupMenu(Edge pEdge) {
        edge = pEdge;
    }

    public EdgePopupMenu() {
    }

    public void setHandller(DefaultItem pItem){
        // The cast throws ClassCastException if the item is not an Edge.
        edge = (Edge)pItem;
    }

    @Override
    public void showPopupMenu(final Component component, int x, int y, final Canvas canvas) {
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem modifyFrontColor = new JMenuItem("Modify color");
        modifyFrontColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                JColorChooser frontColorChooser = new JColorChooser();
                frontColorChooser.setColor(edge.getColors());

                Object[] options = {frontColorChooser};
                // OK is button index 0, matching OK_OPTION; Cancel or closing the dialog changes
                // nothing.
                int result = JOptionPane.showOptionDialog(component, options, "Modify color",
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"},
                        "OK");
                if (result == JOptionPane.OK_OPTION) {
                    edge.setColors(frontColorChooser.getColor());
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

                ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();
                // Both end items drop the edge first so neither keeps a link to it once the edge
                // alone is removed.
                edge.item1.deSynchronize(edge);
                edge.item2.deSynchronize(edge);
                deleteList.add(edge);
                canvas.removeItems(deleteList);
                canvas.reflash();
                component.repaint();
            }
        });
        popupMenu.add(deleteItem);

        popupMenu.show(component, x, y);
    }
}

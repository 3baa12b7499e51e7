/*
 * Rounded variant of Rectangle that keeps its own roundRect for drawing, hit testing and moving,
 * while inheriting the arrowhead from Rectangle, which works from the half sizes. Its popup menu
 * has a Delete entry that detaches and removes every connected item together with the shape.
 */
package obmevio.geom;

import obmevio.Canvas;
import obmevio.DefaultItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RoundRectangle extends Rectangle {

	public RoundRectangle2D roundRect;
	public double arcWidth;
	public double arcHeight;

	public RoundRectangle(Point2D p, double pWidth, double pHeight, double pArcWidth, double pArcHeight, Color pColor,
			Color pBGColor, int pLayer) {
		super(p, pWidth, pHeight, pColor, pBGColor, pLayer);
		arcWidth = pArcWidth;
		arcHeight = pArcHeight;
		// Built from the center and half sizes set by the super constructor, so it must follow
		// that call.
		roundRect = new RoundRectangle2D.Double(center.getX() - halfWidth, center.getY() - halfHeight, width, height, arcWidth,
				arcHeight);
	}

	@Override
	public void drawActive(Graphics2D g, Color pColor) {
		g.setColor(backgroundColor);
		g.fill(roundRect);
		g.setColor(pColor);
		g.draw(roundRect);
	}

	@Override
	public void drawItem(Graphics2D g) {
		g.setColor(backgroundColor);
		g.fill(roundRect);
		g.setColor(color);
		g.draw(roundRect);
	}

	@Override
	public boolean isContains(Point2D p) {
		return roundRect.contains(p);
	}

	@Override
	public void showPopupMenu(Component component, int x, int y, Canvas canvas) {
		JPopupMenu popupMenu = new JPopupMenu();

		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();
				DefaultItem adgeList[] = itemList.toArray(new DefaultItem[0]);
				// Each connected item is detached from every item in its own synchronize list
				// before being queued for removal.
				for (DefaultItem item : adgeList) {
					for (DefaultItem innerItem : item.getSynchronizeList()) {
						innerItem.deSynchronize(item);
					}
					deleteList.add(item);
				}
				// The shape itself is added last, and the whole list is removed from the canvas in
				// one call before repainting.
				deleteList.add(RoundRectangle.this);
				canvas.removeItems(deleteList);
				component.repaint();

			}

		});
		popupMenu.add(deleteItem);
		popupMenu.show(component, x, y);
	}

	@Override
	public void setCenterCoords(Point2D p) {
		// Rebuilds roundRect at the new center with size and arcs unchanged, then synchronizes
		// attached items.
		center = p;
		roundRect = new RoundRectangle2D.Double(center.getX() - halfWidth, center.getY() - halfHeight, width, height, arcWidth,
				arcHeight);
		for (DefaultItem item : itemList) {
			item.synchronizeCoords();
		}
	}
}

/*
 * Draws a fixed-size axis-aligned rectangle item that can be moved and hit-tested. Each move
 * rebuilds the rectangle from center and the half sizes and synchronizes every item in itemList.
 * RecArrowHeader finds how far the border lies from the center along the line to the other item
 * and passes that distance to Edge.createArea.
 */
package obmevio.geom;

import obmevio.DefaultItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Rectangle extends DefaultItem {

	final class RecArrowHeader implements Edge.Header {
		int arrLen = 8;
		int xpoints[] = { 0, arrLen, arrLen, 0 };
		int ypoints[] = { 0, -4, 4, 0 };
		int npoints = 4;
		Area arrow;
		DefaultItem itme;
		/**
		 * Half sizes copied from the rectangle when the header is created.
		 */
		double width, hight;

		RecArrowHeader(DefaultItem pItme) {
			super();
			width = halfWidth;
			hight = halfHeight;
			itme = pItme;
			synchronizeCoords();
		}

		@Override
		public void draw(Graphics2D g) {
			g.fill(arrow);
		}

		@Override
		public void synchronizeCoords() {
			Point2D p1 = center;
			Point2D p2 = itme.getCenterCoords();
			// Ratio of horizontal to vertical separation; with equal y it is infinite, y below
			// becomes 0 and the distance is the half width.
			final double tan = Math.abs((p1.getX() - p2.getX()) / (p1.getY() - p2.getY()));
			final double relTan = width / hight;
			final double x = hight * tan;
			final double y = width / tan;
			// Below the half-size ratio the line leaves through the top or bottom side, otherwise
			// through a side; e.g. half sizes 50 and 20 with offset (30,40) give tan 0.75 < 2.5, x
			// 15, distance 25.
			if (tan < relTan) {
				arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(x * x + hight * hight));
			} else {
				arrow = Edge.createArea(p1, p2, xpoints, ypoints, npoints, Math.sqrt(y * y + width * width));
			}
		}
	}

	public Rectangle2D rectangle;
	public Point2D center;
	public double width, height;
	public double halfWidth, halfHeight;
	public int layer;

	public Rectangle(Point2D p, double pWidth, double pHeight, Color pColor, Color pBGColor, int pLayer) {
		super(pColor, pBGColor);
		width = pWidth;
		height = pHeight;
		halfWidth = width / 2;
		halfHeight = height / 2;
		center = p;
		rectangle = new Rectangle2D.Double(center.getX() - halfWidth, center.getY() - halfHeight, width, height);
		layer = pLayer;
	}

	@Override
	public int compareTo(DefaultItem item) {
		return layer - item.getLayer();
	}

	public void drawActive(Graphics2D g, Color pColor) {
		g.setColor(backgroundColor);
		g.fill(rectangle);
		g.setColor(pColor);
		g.draw(rectangle);
	}

	public void drawItem(Graphics2D g) {
		g.setColor(backgroundColor);
		g.fill(rectangle);
		g.setColor(color);
		g.draw(rectangle);
	}

	public Point2D getCenterCoords() {
		return center;
	}

	public Edge.Header getEdgeHeader(DefaultItem itme) {
		return new RecArrowHeader(itme);
	}

	public int getLayer() {
		return layer;
	}

	public boolean isContains(Point2D p) {
		return rectangle.contains(p);
	}

	public void setCenterCoords(Point2D p) {
		center = p;
		rectangle = new Rectangle2D.Double(center.getX() - halfWidth, center.getY() - halfHeight, width, height);
		for (DefaultItem item : itemList) {
			item.synchronizeCoords();
		}
	}
}

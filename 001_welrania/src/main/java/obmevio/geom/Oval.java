/*
 * Draws an ellipse item that can be selected, moved and resized by its corners, and supplies
 * arrowheads for edges that end at it. Position and size live in the shared fields center, width,
 * hight and their halves, and ellipse is rebuilt from them after every change. The inner Controler
 * owns four corner handle boxes, and isContains picks a strategy object into active. Later
 * setCenterCoords calls go through that strategy, which rewrites the shared fields, rebuilds
 * ellipse and the handles, and then calls synchronizeCoords on every item in itemList so attached
 * items follow.
 */
package obmevio.geom;

import obmevio.DefaultItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Oval extends DefaultItem {

	/**
	 * Replaced rather than mutated whenever center or size changes; its bounds place the handle
	 * boxes and serve as the hit test.
	 */
	public Ellipse2D ellipse;
	public Point2D center;
	public double hight;
	public double width;
	/**
	 * Kept equal to hight/2 and width/2 by the constructor and by every resize strategy; the arrow
	 * position and the ellipse corner are derived from them.
	 */
	public double haulfHight;
	public double haulfWidth;
	public int layer;
	/**
	 * Arrowhead drawn where an edge from itme meets this oval; it reads the oval's current center
	 * and half sizes each time it is synchronized.
	 */
	final class ArrowHeader implements Edge.Header{
		int arrLen = 8;
		/**
		 * Polygon with its tip at the origin and an 8-unit-wide base 8 units along the positive x
		 * axis.
		 */
		int xpoints[] = {0, arrLen, arrLen, 0};
		int ypoints[] = {0, -4, 4, 0}; 
		int npoints = 4;
		Area arrow;
		DefaultItem itme;
		
		ArrowHeader(DefaultItem pItme) {
			super();
			itme = pItme;
			// Builds arrow at once so draw works right after construction.
			synchronizeCoords();
		}

		@Override
		public void draw(Graphics2D g) {
			g.fill(arrow);
		}

		@Override
		public void synchronizeCoords() {
			Point2D coor1 = center;
			Point2D coor2 = itme.getCenterCoords();
			// A fresh polygon is built each time because Area.transform changes arrow in place, so
			// repeated transforms would pile up.
			arrow = new Area(new Polygon(xpoints, ypoints, npoints ));
			final double lenX = coor1.getX() - coor2.getX();
			final double lenY = coor1.getY() - coor2.getY();
			final double len = Math.sqrt(lenX * lenX + lenY * lenY);
			AffineTransform translation = new AffineTransform();
			// Steps from the center toward the other item, by half width in x and half height in y
			// along the unit direction; e.g. center (0,0), other item (30,40) and half sizes 50
			// and 20 give unit (0.6,0.8) and point (30,16).
			final double x = coor1.getX() - lenX / len * haulfWidth;
			final double y = coor1.getY() - lenY / len * haulfHight;
			translation.setToTranslation(x, y);
			// rotate with a vector turns the x axis toward the other item, so the base points
			// toward it and the tip touches the oval.
			translation.rotate(coor2.getX() - coor1.getX(), coor2.getY() - coor1.getY());
			arrow.transform(translation);
		}
		
		
		
	}
	
	public class Controler {
		Rectangle2D topLeftRect;
		Rectangle2D topRightRect;
		Rectangle2D bottomLeftRect;
		Rectangle2D bottomRightRect;
		boolean isActive = false;
		DefaltActive active = new DefaltActive();
		Point2D refPointer;
		/**
		 * Handle side length; each handle sits inside one corner of the ellipse's bounding box.
		 */
		int boxSize = 10;
		public Controler() {
			super();
			topLeftRect = new Rectangle2D.Double(ellipse.getX(), ellipse.getY(), boxSize, boxSize);
			topRightRect = new Rectangle2D.Double(ellipse.getX() + ellipse.getWidth() - boxSize, ellipse.getY(), boxSize, boxSize);
			bottomLeftRect = new Rectangle2D.Double(ellipse.getX(), ellipse.getY() + ellipse.getHeight() - boxSize, boxSize, boxSize);
			bottomRightRect = new Rectangle2D.Double(ellipse.getX() + ellipse.getWidth() - boxSize, ellipse.getY() + ellipse.getHeight() - boxSize, boxSize, boxSize);
		}

		public void drawActive(Graphics2D g, Color pColor) {
			g.setColor(backgroundColor);
			g.fill(topLeftRect);
			g.fill(topRightRect);
			g.fill(bottomLeftRect);
			g.fill(bottomRightRect);
			g.setColor(pColor);
			g.draw(topLeftRect);
			g.draw(topRightRect);
			g.draw(bottomLeftRect);
			g.draw(bottomRightRect);
		}
		
		public boolean isContains(Point2D p) {
			// Handles are tested only once the oval is selected, so a first click must land on the
			// ellipse itself; a click outside both handles and ellipse deselects and leaves active
			// unchanged.
			if (isActive) {
				// Corner strategies measure drag deltas from refPointer, which starts at the
				// current center.
				refPointer = center;
				if (topLeftRect.contains(p)) {
					active = new TopLeftActive();
				} else if (topRightRect.contains(p)) {
					active = new TopRightActive();
				} else if (bottomLeftRect.contains(p)) {
					active = new BottomLeftActive();
				} else if (bottomRightRect.contains(p)) {
					active = new BottomRightActive();
				} else if (ellipse.contains(p)) {
					active = new DefaltActive();
				} else {
					isActive = false;
				}
			} else {
				isActive = ellipse.contains(p);
				// A fresh selection always starts in plain move mode.
				active = new DefaltActive();
			}
			return isActive;
		}

		public void setCenterCoords(Point2D p) {
			// Goes to whichever strategy the last isContains chose.
			active.setCenterCoords(p);
		}
		
		/**
		 * Move strategy: puts the center at p and keeps the size.
		 */
		public class DefaltActive {
			public void setCenterCoords(Point2D p) {
				center = p;
				ellipse = new Ellipse2D.Double(p.getX() - haulfWidth, p.getY() - haulfHight, width, hight);
				resetCoords();
			}
			
			public void resetCoords() {
				topLeftRect = new Rectangle2D.Double(ellipse.getX(), ellipse.getY(), boxSize, boxSize);
				topRightRect = new Rectangle2D.Double(ellipse.getX() + ellipse.getWidth() - boxSize, ellipse.getY(), boxSize, boxSize);
				bottomLeftRect = new Rectangle2D.Double(ellipse.getX(), ellipse.getY() + ellipse.getHeight() - boxSize, boxSize, boxSize);
				bottomRightRect = new Rectangle2D.Double(ellipse.getX() + ellipse.getWidth() - boxSize, ellipse.getY() + ellipse.getHeight() - boxSize, boxSize, boxSize);
				// Keeps attached items aligned with the new geometry.
				for(DefaultItem item: itemList)
					item.synchronizeCoords();
			}
		}
		
		/**
		 * Resize by the top-left corner; both corners are captured from the ellipse when the
		 * strategy is created, and the bottom-right one stays fixed.
		 */
		public class TopLeftActive extends DefaltActive {
			Point2D topLeftPtr, bottomRightPtr;
			public TopLeftActive() {
				super();
				topLeftPtr = new Point2D.Double(ellipse.getX(), ellipse.getY());
				bottomRightPtr = new Point2D.Double(ellipse.getX() + ellipse.getWidth(), ellipse.getY() + ellipse.getHeight());
			}
			@Override
			public void setCenterCoords(Point2D p) {
				// Each call adds the pointer movement since the previous call to the dragged
				// corner; e.g. bounds (0,0,100,50) moved by (10,5) give corners (10,5) and
				// (100,50), center (55,27.5), width 90, hight 45.
				double dx = p.getX() - refPointer.getX();
				double dy = p.getY() - refPointer.getY();
				refPointer = p;
				topLeftPtr = new Point2D.Double(topLeftPtr.getX() + dx, topLeftPtr.getY() + dy);
				resetContrlBox();
			}
			public void resetContrlBox() {
				// Recomputes center, size and halves from the two corners so all shared fields
				// agree before the ellipse and handles are rebuilt.
				center = new Point2D.Double ((topLeftPtr.getX() + bottomRightPtr.getX()) / 2,
						(topLeftPtr.getY() + bottomRightPtr.getY()) / 2);
				width = bottomRightPtr.getX() - topLeftPtr.getX();
				hight = bottomRightPtr.getY() - topLeftPtr.getY();
				haulfWidth = width / 2;
				haulfHight = hight / 2;
				ellipse = new Ellipse2D.Double(center.getX() - haulfWidth, center.getY() - haulfHight, width, hight);
				resetCoords();
			}
		}
		
		/**
		 * Resize by the top-right corner with the bottom-left one held fixed.
		 */
		public class TopRightActive extends DefaltActive {
			Point2D topRightPtr, bottomLeftPtr;
			public TopRightActive() {
				super();
				topRightPtr = new Point2D.Double(ellipse.getX() + ellipse.getWidth(), ellipse.getY());
				bottomLeftPtr = new Point2D.Double(ellipse.getX(), ellipse.getY() + ellipse.getHeight());
			}
			@Override
			public void setCenterCoords(Point2D p) {
				double dx = p.getX() - refPointer.getX();
				double dy = p.getY() - refPointer.getY();
				refPointer = p;
				topRightPtr = new Point2D.Double(topRightPtr.getX() + dx, topRightPtr.getY() + dy);
				resetContrlBox();
			}
			public void resetContrlBox() {
				center = new Point2D.Double ((topRightPtr.getX() + bottomLeftPtr.getX()) / 2,
						(topRightPtr.getY() + bottomLeftPtr.getY()) / 2);
				// Width and height come from the two opposite corners of the same diagonal.
				width = topRightPtr.getX() - bottomLeftPtr.getX();
				hight = bottomLeftPtr.getY() - topRightPtr.getY();
				haulfWidth = width / 2;
				haulfHight = hight / 2;
				ellipse = new Ellipse2D.Double(center.getX() - haulfWidth, center.getY() - haulfHight, width, hight);
				resetCoords();
			}
		}
		
		// Shares the top-right/bottom-left corner pair; only the dragged corner differs
		public class BottomLeftActive extends TopRightActive {
			@Override
			public void setCenterCoords(Point2D p) {
				double dx = p.getX() - refPointer.getX();
				double dy = p.getY() - refPointer.getY();
				refPointer = p;
				bottomLeftPtr = new Point2D.Double(bottomLeftPtr.getX() + dx, bottomLeftPtr.getY() + dy);
				resetContrlBox();
			}
		}
		
		/**
		 * Reuses the top-left/bottom-right pair and its rebuild, but drags the bottom-right
		 * corner.
		 */
		public class BottomRightActive extends TopLeftActive {
			@Override
			public void setCenterCoords(Point2D p) {
				double dx = p.getX() - refPointer.getX();
				double dy = p.getY() - refPointer.getY();
				refPointer = p;
				bottomRightPtr = new Point2D.Double(bottomRightPtr.getX() + dx, bottomRightPtr.getY() + dy);
				resetContrlBox();
			}
		}
	}
	
	Controler ctrl;

	public Oval(Point2D p, double pHight, double pWidth, Color pColor, Color pBGColor, int pLayer) {
		super(pColor, pBGColor);
		hight = pHight;
		width = pWidth;
		haulfHight = hight / 2;
		haulfWidth = width / 2;
		ellipse = new Ellipse2D.Double(p.getX() - haulfWidth, p.getY() - haulfHight, width, hight);
		layer = pLayer;
		center = p;
		// Must come after ellipse is assigned, since the Controler constructor reads ellipse.
		ctrl = new Controler();
	}

	@Override
	public int compareTo(DefaultItem item) {
		// Orders items by ascending layer; a negative result puts this oval below item.
		return layer - item.getLayer();
	}

	@Override
	public void drawActive(Graphics2D g, Color pColor) {
		g.setColor(backgroundColor);
		g.fill(ellipse);
		g.setColor(pColor);
		g.draw(ellipse);
		// Handles are drawn last so they sit on top of the outline.
		ctrl.drawActive(g, pColor);
	}

	@Override
	public void drawItem(Graphics2D g) {
		g.setColor(backgroundColor);
		g.fill(ellipse);
		g.setColor(color);
		g.draw(ellipse);
	}

	@Override
	public Point2D getCenterCoords() {
		return center;
	}

	@Override
	public Edge.Header getEdgeHeader(DefaultItem itme) {
		return new ArrowHeader(itme);
	}

	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public boolean isContains(Point2D p) {
		return ctrl.isContains(p);
	}

	@Override
	public void setCenterCoords(Point2D p) {
		ctrl.setCenterCoords(p);
	}

}

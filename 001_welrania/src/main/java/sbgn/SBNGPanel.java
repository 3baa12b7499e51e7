/*
 * Builds a Swing panel with a CanvasPanel filling the center and a toolbar above it. The toolbar's
 * only button shows the inner Icon. Each click creates a new simple-chemical item at the origin,
 * with diameter 25, black and white colors and layer 100. It hands that item to the canvas and
 * then raises a counter.
 */
package sbgn;

import obmevio.CanvasPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SBNGPanel extends JPanel {
	public CanvasPanel canvasPanel;
	
	/**
	 * Counts the items added through the toolbar; it is raised once per click, after addItem
	 * returns.
	 */
	int itemCounter = 0;
	
	public SBNGPanel() {
		canvasPanel = new CanvasPanel();

		setLayout(new BorderLayout());

		add(canvasPanel, BorderLayout.CENTER);

		JToolBar toolBar1 = new JToolBar();
		toolBar1.setRollover(true);

		JButton addSimpleChemicalBut = new JButton();
		addSimpleChemicalBut.setIcon(new SimpleChemical());
		// A zero margin keeps the button close to the 25-pixel icon size.
		addSimpleChemicalBut.setMargin(new Insets(0, 0, 0, 0));
		addSimpleChemicalBut.setToolTipText("Add a simple chemical");
		addSimpleChemicalBut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {

				// Each click creates a new item at (0,0), so repeated clicks place items at the
				// same point.
				sbgn.items.SimpleChemical simpleChemical = new sbgn.items.SimpleChemical(new Point2D.Double(0,0), 25.0,
						Color.BLACK, Color.WHITE, 100);

				canvasPanel.addItem(simpleChemical);
				itemCounter++;

			}
		});
		toolBar1.add(addSimpleChemicalBut);

		// PAGE_START puts the toolbar above the canvas in a left-to-right orientation.
		add(toolBar1, BorderLayout.PAGE_START);

	}

	////////////////////////////////////////////////////////////////////////
	// Inner classes
	////////////////////////////////////////////////////////////////////////

	public class SimpleChemical implements Icon {
		private int width = 25;
		private int height = 25;

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// Drawing on a copy keeps the color changes off the caller's graphics; dispose
			// releases the copy.
			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setColor(Color.WHITE);
			g2d.fillRect(x, y, width, height);
			g2d.setColor(Color.BLACK);
			// An inset of 6 on each side gives a 13-by-13 circle (25 - 12) centered in the
			// 25-pixel square.
			g2d.drawOval(x + 6, y + 6, width - 12, height - 12);
			g2d.dispose();
		}

		@Override
		public int getIconWidth() {
			return width;
		}

		@Override
		public int getIconHeight() {
			return height;
		}
	}
}

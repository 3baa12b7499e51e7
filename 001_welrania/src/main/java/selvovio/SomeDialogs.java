/*
 * Opens a window whose panel draws a line chart of freshly randomized data on every repaint, with
 * a combo box placed over it by a group layout. Each paint picks 20 to 1019 values in [0, size),
 * finds their bounds and passes them to the chart routine. That routine draws a frame, Y labels
 * with grid lines, rotated X labels and the polyline, sizing text with the static width helper.
 */
package selvovio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class SomeDialogs extends JFrame {

	JPanel pan = new JPanel() {
		public void paint(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(Color.WHITE);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			ArrayList<Double> vals = new ArrayList<Double>();
			int size = (int) (Math.random() * 1000) + 20;
			for (int i = 0; i < size; i++) {
				vals.add(Math.random() * size);
			}
			// The scan over the values narrows these two to the data's bounds; every value here is
			// non-negative.
			double minY = Double.MAX_VALUE;
			double maxY = Double.MIN_VALUE;
			for (Double d : vals) {
				minY = Math.min(minY, d);
				maxY = Math.max(maxY, d);
			}
			drawChartFraim((Graphics2D) g, vals, 0, 1, minY, maxY);
		}

		// Draws into a fixed 500 by 300 frame, offset 40 pixels plus the widest bound label, so Y
		// labels right-align against the frame's left edge. begin and step turn a sample index
		// into its X label.
		public void drawChartFraim(Graphics2D g, ArrayList<Double> vals, int begin, int step, double minY, double maxY) {
			int bx = 40;
			int by = 40;
			int w = 500;
			int h = 300;
			String minStr = String.format("%.2f", minY);
			String maxStr = String.format("%.2f", maxY);
			int xtLen = (int) Math.max(getTextWidth(g, minStr), getTextWidth(g, maxStr));
			int fx = bx + xtLen + 5;
			int fy = by;
			g.setColor(Color.GRAY);
			g.drawRect(fx, fy, w, h);
			g.setColor(Color.BLACK);
			g.drawString(maxStr, (int) (bx + xtLen - getTextWidth(g, maxStr)), by);
			g.drawString(minStr, (int) (bx + xtLen - getTextWidth(g, minStr)), by + h);
			double range = maxY - minY;
			// The grid step is the power of ten below the range, halved or doubled to give about
			// three to seven lines. A range of 84.3 gives 10 and eight intervals, so the step
			// becomes 20.
			int exp = (int) Math.log10(range);
			exp = (int) Math.pow(10, exp);
			int interval = (int) (range / exp);
			if (interval < 3)
				exp /= 2;
			else if (interval > 7)
				exp *= 2;
			double rate = h / range;
			// Grid values start at 0, not minY. Lines within 20 pixels of the frame's top or
			// bottom, including any below minY, are skipped so they do not crowd the bound labels.
			for (double i = 0; i < maxY; i += exp) {
				int y = (int) (fy + h - rate * (i - minY));
				if (y > fy + h - 20 || y < fy + 20)
					continue;
				g.setColor(Color.GRAY);
				g.drawLine(fx, y, fx + w, y);
				g.setColor(Color.BLACK);
				String valStr = String.format("%.2f", i);
				g.drawString(valStr, (int) (bx + xtLen - getTextWidth(g, valStr)), y);
			}
			// The X label step applies the same idea to the sample count: 500 samples give 100,
			// while 20 to 29 give 1 after dividing by ten.
			range = vals.size();
			exp = (int) Math.log10(range);
			exp = (int) Math.pow(10, exp);
			interval = (int) (range / exp);
			if (interval < 3)
				exp /= 10;
			rate = w / range;
			AffineTransform dTransform = g.getTransform();
			double intw = (double) w / vals.size();
			for (int i = 0; i < vals.size(); i += exp) {
				double x = fx + i * intw;
				String valStr = String.format("%d", begin + i * step);
				// Each label is drawn at the origin of a translated frame rotated 45 degrees. The
				// saved transform is then restored so the next label starts from the unrotated
				// one.
				g.translate(x, fy + h + 10);
				g.rotate(Math.PI / 4.0);
				g.drawString(valStr, 0, 0);
				g.setTransform(dTransform);
			}

			intw = (double) w / vals.size();
			range = maxY - minY;
			rate = h / range;
			double lastX = fx;
			// The polyline joins consecutive samples spaced 500/size pixels apart, with higher
			// values drawn nearer the top.
			double lastY = fy + h - rate * (vals.get(0) - minY);
			g.setColor(Color.BLUE);
			for (int i = 1; i < vals.size(); i++) {
				double x = fx + i * intw;
				double y = fy + h - rate * (vals.get(i) - minY);
				g.drawLine((int) x, (int) y, (int) lastX, (int) lastY);
				lastX = x;
				lastY = y;
			}

		}
	};

	private JComboBox jComboBox1;
	private JPanel jPanel1;

	public SomeDialogs() {
		initComponents();
		this.setLocationRelativeTo(null);
	}

	private void initComponents() {
		jPanel1 = pan;
		jComboBox1 = new JComboBox();
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		jComboBox1.setModel(new DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGap(77, 77, 77)
			.addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(231, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGap(46, 46, 46)
			.addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(187, Short.MAX_VALUE)));

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		pack();
	}

	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new SomeDialogs().setVisible(true);
			}
		});
	}

	/**
	 * Both helpers measure the string's bounds with the graphics' current font and render context.
	 */
	public static double getTextWidth(Graphics2D g2, String s) {
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
		return bounds.getWidth();
	}

	public static double getTextHeight(Graphics2D g2, String s) {
		FontRenderContext frc = g2.getFontRenderContext();
		Rectangle2D bounds = g2.getFont().getStringBounds(s, frc);
		return bounds.getHeight();
	}
}

/*
 * Builds a dialog for setting a maximum flux and four colors; its labels describe Color0 for zero
 * flux, a range from Color1 to Color2 below the maximum, and Color3 above it. The dialog is an
 * inner class, so a DialogBag instance creates it through the factory method. Each color button
 * opens a color chooser and writes the choice into a public field and into its icom1 swatch. OK
 * only hides the dialog, after which the caller reads the public fields and getMaxFlux.
 */
package welrania.kegg_pathway;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class DialogBag {

    /**
     * Needed because FluxColorRangeDialog requires an enclosing DialogBag; the arguments pass
     * through unchanged.
     */
    public FluxColorRangeDialog getFluxColorRangeDialog(Frame parent, boolean modal, double pMaxFlux, Color fluxEqualZeroColor, Color fluxZeroColor, Color fluxMaxColor, Color fluxOverMaxColor) {
        return new FluxColorRangeDialog(parent, modal, pMaxFlux, fluxEqualZeroColor, fluxZeroColor, fluxMaxColor, fluxOverMaxColor);
    }
    public class FluxColorRangeDialog extends JDialog {

        /**
         * Public so the caller can read the chosen colors once the dialog is hidden; each starts
         * as the constructor argument and changes only when a chooser returns a color.
         */
        public Color FluxEqualZeroColor;
        public Color FluxZeroColor;
        public Color FluxMaxColor;
        public Color FluxOverMaxColor;
        /**
         * Holds only the starting value; getMaxFlux reads the text field, so edits are not copied
         * back here.
         */
        double maxFlux;
        JTextField jTextField1;
        /**
         * Swatches shown on the four buttons, each holding the same Color as its matching public
         * field.
         */
        icom1 color0Icom;
        icom1 color1Icom;
        icom1 color2Icom;
        icom1 color3Icom;

        /**
         * Parses whatever the user typed, so "20" gives 20.0 and "1e2" gives 100.0; text that is
         * not a number throws NumberFormatException.
         */
        public double getMaxFlux() {
            return Double.valueOf(jTextField1.getText());
        }

        public FluxColorRangeDialog(Frame parent, boolean modal, double pMaxFlux, Color equalZeroColor, Color zeroColor, Color maxColor, Color overMaxColor) {
            super(parent, modal);
            FluxEqualZeroColor = equalZeroColor;
            FluxZeroColor = zeroColor;
            FluxMaxColor = maxColor;
            FluxOverMaxColor = overMaxColor;
            maxFlux = pMaxFlux;

            // Swatches must exist before initComponents, which puts them on the buttons.
            color0Icom = new icom1(FluxEqualZeroColor);
            color1Icom = new icom1(FluxZeroColor);
            color2Icom = new icom1(FluxMaxColor);
            color3Icom = new icom1(FluxOverMaxColor);
            initComponents();
            // With null, the dialog is centered on the screen rather than over parent.
            setLocationRelativeTo(null);
            // Runs after initComponents so the passed maximum replaces the "20" set there.
            jTextField1.setText(String.valueOf(maxFlux));
        }

        /**
         * Lays out four rows: the Color0 label and button, the range label with Color1, "to
         * Color2" and Color2, the Color3 row, and the max-flux field with OK; pack then sizes the
         * dialog to fit them.
         */
        private void initComponents() {

            JLabel jLabel2 = new JLabel();
            JLabel jLabel5 = new JLabel();
            JLabel jLabel6 = new JLabel();
            jTextField1 = new JTextField();
            JButton jButton3 = new JButton();
            JLabel jLabel8 = new JLabel();
            JLabel jLabel12 = new JLabel();
            JButton jButton6 = new JButton();
            JButton jButton7 = new JButton();
            JButton jButton8 = new JButton();
            JButton jButton9 = new JButton();

            setTitle("Flux Color Range Setting");


            jLabel2.setText("When Flux = 0, The Color0 is ");

            jLabel5.setText("When 0 < | Flux | < Max, The color range is from Color1");

            jLabel6.setText("Max Flux :");
            // Placeholder that the constructor overwrites as soon as this method returns.
            jTextField1.setText("20");

            jButton3.setText("OK");
            jButton3.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton3ActionPerformed(evt);
                }
            });

            jLabel8.setText("to Color2");

            jLabel12.setText("When | Flux | > Max, The Color3 is ");

            jButton6.setIcon(color0Icom);
            // 17 by 17 matches icom1's reported size, so the swatch fills the button.
            jButton6.setPreferredSize(new java.awt.Dimension(17, 17));
            jButton6.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton6ActionPerformed(evt);
                }
            });

            jButton7.setIcon(color1Icom);
            jButton7.setPreferredSize(new java.awt.Dimension(17, 17));
            jButton7.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton7ActionPerformed(evt);
                }
            });

            jButton8.setIcon(color2Icom);
            jButton8.setPreferredSize(new java.awt.Dimension(17, 17));
            jButton8.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton8ActionPerformed(evt);
                }
            });

            jButton9.setIcon(color3Icom);
            jButton9.setPreferredSize(new java.awt.Dimension(17, 17));
            jButton9.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButton9ActionPerformed(evt);
                }
            });

            GroupLayout layout = new GroupLayout(getContentPane());
            getContentPane().setLayout(layout);
            // The last two rows sit in a non-resizable parallel group so they share one width; the
            // text field is fixed at 59 pixels, and the expanding gap pushes OK to the right edge.
            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                    .addComponent(jLabel12)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jLabel6)
                    .addGap(18, 18, 18)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 59, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButton3))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                    .addComponent(jLabel5)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jLabel8)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    ).addContainerGap(34, Short.MAX_VALUE))
            );
            // Vertically, the Color2 button and its label align with the top of the range row, and
            // the remaining rows follow with 18-pixel gaps.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jButton6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8)
                    .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5)
                    .addComponent(jButton7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12)
                    .addComponent(jButton9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton3)))
                    ))
                    .addContainerGap(26, Short.MAX_VALUE))
            );
            pack();
        }

        /**
         * OK only hides the dialog; a modal dialog then returns control to the code that showed
         * it, and the max-flux text is not checked here.
         */
        private void jButton3ActionPerformed(ActionEvent evt) {
            this.setVisible(false);
        }

        private void jButton6ActionPerformed(ActionEvent evt) {
            // showDialog returns null when the user cancels, so the old color is kept.
            Color c = JColorChooser.showDialog(this, "Set the Color when Flux=0", FluxEqualZeroColor);
            if (c != null) {
                FluxEqualZeroColor = c;
                // The swatch reads this field each time it paints, so the button shows the new
                // color once it repaints.
                color0Icom.color = FluxEqualZeroColor;
            }
        }

        private void jButton7ActionPerformed(ActionEvent evt) {
            Color c = JColorChooser.showDialog(this, "Set the Color when Flux>0", FluxZeroColor);
            if (c != null) {
                FluxZeroColor = c;
                color1Icom.color = FluxZeroColor;
            }
        }

        private void jButton8ActionPerformed(ActionEvent evt) {
            Color c = JColorChooser.showDialog(this, "Set the Color when Flux<Max", FluxMaxColor);
            if (c != null) {
                FluxMaxColor = c;
                color2Icom.color = FluxMaxColor;
            }
        }

        private void jButton9ActionPerformed(ActionEvent evt) {
            Color c = JColorChooser.showDialog(this, "Set the Color when Flux>Max0", FluxOverMaxColor);
            if (c != null) {
                FluxOverMaxColor = c;
                color3Icom.color = FluxOverMaxColor;
            }
        }

    }

    /**
     * Solid square icon whose public color field can be changed after creation.
     */
    class icom1 implements Icon {

        private int width = 17;
        private int height = 17;
        public Color color;

        public icom1(Color c) {
            this.color = c;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Paints on a copy of the Graphics so the color change does not leak into the caller's
            // painting, then disposes the copy.
            Graphics2D g2d = (Graphics2D) g.create();
            g2d.setColor(color);
            // Fills a 17 by 17 square with the current color; a null color leaves the copy's color
            // unchanged, since Graphics ignores setColor(null).
            g2d.fillRect(0, 0, width, height);
            g2d.dispose();
        }

        @Override
        public int getIconWidth() {
            // Reports the 17-pixel size that the layout uses for the icon.
            return width;
        }

        @Override
        public int getIconHeight() {
            return height;
        }
    }
}

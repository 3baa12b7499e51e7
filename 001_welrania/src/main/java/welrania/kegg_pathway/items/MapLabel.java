package welrania.kegg_pathway.items;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.Rectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class MapLabel extends Rectangle
{
    public String caption;
    /**
     * Caption lines split on newline; String.split drops trailing empty lines, so blank lines at
     * the end add no height.
     */
    public String captionArr[];
    public float	x;
    public float	y;
    public float	w;
    public float	h;
    public Font 	font = new Font("Serif", Font.PLAIN, 9);
    
    public MapLabel(final String pName, final Point2D p, final double pWidth, final double pHeight, final Color pColor, final Color pBGColor, final int pLayer)
    {
        super(p, pWidth, pHeight, pColor, pBGColor, pLayer);
        caption = pName;
        captionArr = caption.split("\n");
        // Worked case: a 100 by 40 label gives w = 47 and h = 7, placing the first baseline 47
        // left of and 7 above the center. The caption update recomputes these with the same
        // formula.
        this.w = (float)pWidth / 2 - 3;
        this.h = (float)pHeight / 2 - 13;
        this.x = (float)p.getX() - this.w;
        this.y = (float)p.getY() - this.h;
    }
    
	@Override
    public void drawActive(final Graphics2D g, final Color pColor)
    {
        super.drawActive(g, pColor);
        g.setFont(this.font);
        g.setColor(pColor);
        // Text goes over the box in the highlight color passed in, 12 pixels per line.
        for(int i = 0;i < captionArr.length;i++)
        	g.drawString(captionArr[i], this.x, this.y + i * 12);
    }

    @Override
    public void drawItem(final Graphics2D g)
    {
        super.drawItem(g);
        g.setFont(this.font);
        g.setColor(this.color);
        for(int i = 0;i < captionArr.length;i++)
        	g.drawString(captionArr[i], this.x, this.y + i * 12);
    }
    @Override
    public boolean isContainText(final String key)
    {
        // The caption is upper-cased and the key is not, so only an upper-case key can match
        // letters.
        if(this.caption.toUpperCase().contains(key))
        {
            return true;
        }
        return false;
    }
	@Override
    public void setCenterCoords(final Point2D p)
    {
        super.setCenterCoords(p);
        // Only the anchor follows the center; w and h keep the values set by the constructor or
        // the last caption update.
        this.x = (float)p.getX() - this.w;
        this.y = (float)p.getY() - this.h;
    }
	
    @Override
    public void showPopupMenu(final Component component, final int x1, final int y1,final Canvas canvas)
    {
        JPopupMenu popupMenu1       = new JPopupMenu();
        JMenuItem updateCaption     = new JMenuItem("Update caption");
        updateCaption.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent evt)
                {
                    // The dialog opens with the current caption in a 20 by 5 scrolling text area,
                    // so multi-line text can be typed.
                    final JTextArea captionField = new JTextArea();
                    captionField.setColumns(20);
                    captionField.setRows(5);
                    final JScrollPane jScrollPane1 = new JScrollPane();
                    jScrollPane1.setViewportView(captionField);
                    
                    final Object[] options = {jScrollPane1};
                    jScrollPane1.setBorder(BorderFactory.createTitledBorder("Caption"));
                    captionField.setText(caption);
                    int result = JOptionPane.showOptionDialog(
                                                    component,
                                                    options,
                                                    "Update Information", 
                                                    JOptionPane.OK_CANCEL_OPTION,
                                                    JOptionPane.PLAIN_MESSAGE,
                                                    null,
                                                    new String[] {"OK", "Cancel"},
                                                    "Update dialog"
                                                );
                    if(result == JOptionPane.OK_OPTION)
                    {
                    	// On OK the caption is re-split and every size derived from it is
                    	// recomputed below, in order, since each step uses the one before.
                    	caption=captionField.getText();
                    	captionArr = caption.split("\n");
                    	// A Graphics from the component measures each line in the label's font and
                    	// is disposed as soon as the widest line is known.
                    	Graphics2D g	= (Graphics2D) component.getGraphics();
                    	g.setFont(font);
                    	double maxLen	= 0.0;
                    	for(int i = 0;i < captionArr.length;i++)
                    		maxLen	= Math.max(maxLen, getTextWidth(g, captionArr[i]));
                    	g.dispose();
                    	// Worked case: three lines with the widest at 60 pixels give width 90 and
                    	// height 46, then halfWidth 45, halfHeight 23, w 42 and h 10, so the text
                    	// starts 42 left of the center with its first baseline 10 above it.
                    	width = maxLen + 10 * 3;
                    	height = captionArr.length*12 + 10;
                    	halfWidth  = width / 2.0;
                        halfHeight = height / 2.0;
                        w = (float)width / 2 - 3;
                        h = (float)height / 2 - 13;
                        x = (float)center.getX() - w;
                        y = (float)center.getY() - h;
                        // The shape is rebuilt from the unchanged center, so the label grows or
                        // shrinks evenly on each side.
                        rectangle = new Rectangle2D.Double(center.getX() - halfWidth, center.getY() - halfHeight, width, height);
                        component.repaint();
                    }
                }
            });
        popupMenu1.add(updateCaption);
        
        JMenuItem modifyFrontColor = new JMenuItem("Modify color");
        modifyFrontColor.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
    		{
    			// Both colors are edited in one tabbed dialog, seeded with the current values;
    			// they are applied only on OK.
    			final JTabbedPane tabbedPane = new JTabbedPane();

    			final JColorChooser frontColorChooser = new JColorChooser();
    			frontColorChooser.setColor(getColors());
    			final JColorChooser backgroundColorChooser = new JColorChooser();
    			backgroundColorChooser.setColor(getBackgroundColors());
    			
    			tabbedPane.addTab("Front Color",       frontColorChooser);
    			tabbedPane.addTab("Background Color",       backgroundColorChooser);
    			
    			final Object[] options = {tabbedPane};
    			int result = JOptionPane.showOptionDialog(
                		component,
                        options,
                        "Modify color",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        new String[] {"OK", "Cancel"},
                        "OK"
                );
                if(result == JOptionPane.OK_OPTION) 
                {
                	setColors(frontColorChooser.getColor());
                	setBackgroundColors(backgroundColorChooser.getColor());
        			canvas.reflash();
        			component.repaint();
                }
    		}
        });
        popupMenu1.add(modifyFrontColor);
        

        JMenuItem deleteItem	= new JMenuItem("Delete");
        deleteItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent evt)
        		{   
        			ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();
        			// Each item in itemList is detached from its synchronized items and queued for
        			// removal; iterating a copied array keeps the loop off the live list.
        			DefaultItem[] adgeList	=	itemList.toArray(new DefaultItem[0]);
         			for(DefaultItem item:adgeList)
         			{
         				for(DefaultItem innerItem:item.getSynchronizeList())
         					innerItem.deSynchronize(item);
         				deleteList.add(item);
         			}
        			deleteList.add(MapLabel.this);
        			// The label and its items leave the canvas in one call, then the canvas is
        			// refreshed and repainted.
        			canvas.removeItems(deleteList);
        			canvas.reflash();
        			component.repaint();
        		}
            });
        popupMenu1.add(deleteItem);
        popupMenu1.show(component, x1, y1);
    }
}

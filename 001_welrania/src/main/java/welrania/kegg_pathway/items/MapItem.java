/*
 * Draws a rounded box on the pathway canvas with its caption word-wrapped to the box width and
 * painted as stacked lines, and gives it a right-click menu. The constructor stores the controller
 * and wraps the caption through setCaption. drawItem and drawActive paint the box through the
 * superclass, then draw the lines in name starting at (x, y). setCenterCoords keeps x and y in
 * step when the box moves. The extend and shrink entries share mpaItemList, which is null while
 * nothing is attached and decides which of the two entries the menu offers.
 */
package welrania.kegg_pathway.items;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.RoundRectangle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import welrania.kegg_pathway.KeggFlowCtrl;

public final class MapItem extends RoundRectangle
{
    public String entryName;
    public String caption;
    /**
     * Caption split into display lines by setCaption; each entry keeps a trailing space.
     */
    public String name[];
    /**
     * x and y are the baseline of the first caption line; w and h are the offsets from the center
     * used to get them.
     */
    public float	x;
    public float	y;
    public float	w;
    public float	h;
    public Font 	font = new Font("Serif", Font.PLAIN, 9);
    public KeggFlowCtrl keggFlowCtrl;
    /**
     * Items attached by an extension; null means not extended, and both the menu choice and the
     * delete action test for that.
     */
    public ArrayList<DefaultItem> mpaItemList = null;
    
    public MapItem(final String pEntryName, final String pName, final Point2D p, final double pWidth, final double pHeight
    		, final double pArcWidth, final double pArcHeight
    		, final Color pColor, final Color pBGColor, final int pLayer, final KeggFlowCtrl pKeggFlowCtrl)
    {
        super(p, pWidth, pHeight, pArcWidth, pArcHeight, pColor, pBGColor, pLayer);
        super.color	= pColor;
        this.entryName	=	pEntryName;
        // setCaption measures with font and compares against width; field initializers have run
        // once super returns, so font is already set here.
        this.setCaption(pName);
        this.keggFlowCtrl = pKeggFlowCtrl;
        // Worked case: a 46 by 17 box gives w = 20 and h = -4.5, so the first line starts 20 left
        // of the center with its baseline 4.5 below it. setCenterCoords repeats this formula, so
        // change both together.
        this.w = (float)pWidth / 2 - 3;
        this.h = (float)pHeight / 2 - 13;
        this.x = (float)p.getX() - this.w;
        this.y = (float)p.getY() - this.h;
    }
    
    public void setCaption(final String str)
    {
        caption = str;
    	// A throwaway 1x1 image supplies a Graphics for measuring text, in the drawing font,
    	// before the item is on screen.
    	Graphics2D g = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
    	g.setFont(font);
    	ArrayList<String> nameArr = new ArrayList<String>();
    	// Splitting on a single space turns a run of spaces into empty words, each adding one more
    	// space to the line it joins.
    	String srcNameArr[] = str.split(" ");
        String tmpStr   = "";
    	for(String s : srcNameArr)
    	{
    		String lineWithWord = tmpStr + s + " ";
    		// If adding this word would overflow the box, the line so far is closed and the word
    		// starts the next line. A word wider than the box is still kept whole on its own line,
    		// and a first word that is too wide leaves no empty line before it.
    		if(getTextWidth(g, lineWithWord) > this.width && tmpStr.length() > 0)
    		{
                nameArr.add(tmpStr);
                lineWithWord = s + " ";
        	}
            tmpStr = lineWithWord;
    	}
        // The last line is still open after the loop and is added here, so an empty caption yields
        // one line holding a single space.
        nameArr.add(tmpStr);
        name = nameArr.toArray(new String[0]);
    }
	@Override
    public void drawActive(final Graphics2D g, final Color pColor)
    {
        super.drawActive(g, pColor);
        g.setFont(this.font);
        g.setColor(pColor);
        // Lines are 10 pixels apart; the text is drawn after the superclass so it sits over the
        // box, in the highlight color passed in.
        for(int i = 0; i < name.length; i++)
        	g.drawString(name[i], this.x, this.y + i * 10);
    }

    @Override
    public void drawItem(final Graphics2D g)
    {
        super.drawItem(g);
        g.setFont(this.font);
        g.setColor(this.color);
        for(int i = 0; i < name.length; i++)
        	g.drawString(name[i], this.x, this.y + i * 10);
    }
    @Override
    public boolean isContainText(final String key)
    {
        // Only the caption is upper-cased, so a match needs a key that is already upper-case.
        if(this.caption.toUpperCase().contains(key))
        {
            return true;
        }
        return false;
    }
	@Override
    public void setCenterCoords(final Point2D p)
    {
        // w and h do not change, so the text keeps the same place relative to the new center.
        super.setCenterCoords(p);
        this.x = (float)p.getX() - this.w;
        this.y = (float)p.getY() - this.h;
    }

    
    @Override
    public void showPopupMenu(final Component component, final int x, final int y,final Canvas canvas)
    {
        JPopupMenu popupMenu1	= new JPopupMenu();
        JMenuItem extendMap	= new JMenuItem("Extend map");
        extendMap.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent evt)
        		{
        			// After the controller call, any items now in mpaItemList are handed to the
        			// canvas; if the list is still null the canvas is only refreshed.
        			keggFlowCtrl.extendMap(MapItem.this);
        			if(mpaItemList != null)
        			 canvas.setItems(mpaItemList);
        			canvas.reflash();
        			component.repaint();
        		}
            });

        JMenuItem shrinkMap	= new JMenuItem("Shrink map");
        shrinkMap.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(final ActionEvent evt)
        		{
        			// This entry is offered only while mpaItemList is non-null, so the items can
        			// be removed, the list emptied and dropped; the next menu then offers Extend
        			// again.
        			canvas.removeItems(mpaItemList);
        			mpaItemList.clear();
        			mpaItemList = null;
        			canvas.reflash();
        			component.repaint();
        		}
            });
        
        if(mpaItemList == null)
        	popupMenu1.add(extendMap);
        else
        	popupMenu1.add(shrinkMap);
        
        JMenuItem modifyFrontColor = new JMenuItem("Modify color");
        modifyFrontColor.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent evt)
    		{
    			// Both colors are edited in one dialog, one tab each, starting from the current
    			// values; nothing changes unless OK is chosen.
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
        			// Each item in itemList is detached from everything synchronized with it and
        			// removed with the box; a copied array is iterated so the loop does not walk
        			// the live list.
        			DefaultItem[] adgeList	=	itemList.toArray(new DefaultItem[0]);
         			for(DefaultItem item:adgeList)
         			{
         				for(DefaultItem innerItem:item.getSynchronizeList())
         					innerItem.deSynchronize(item);
         				deleteList.add(item);
         			}
        			deleteList.add(MapItem.this);
        			// The items an extension added go with the box.
        			if(mpaItemList != null)
        				deleteList.addAll(mpaItemList);
        			// All removals go to the canvas in one call, followed by a refresh and a
        			// repaint.
        			canvas.removeItems(deleteList);
        			canvas.reflash();
        			component.repaint();
        		}
            });
        popupMenu1.add(deleteItem);
        popupMenu1.show(component, x, y);
    }
}

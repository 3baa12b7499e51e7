/*
 * Builds a pathway-map editing panel: a canvas in the centre and a toolbar above it. The toolbar
 * adds map, reaction, compound and label items and four styles of edge, deletes the selection, and
 * searches the items. Every add button names its item from one shared counter. Search and the
 * previous/next buttons share searchIdx, the index of the last hit in the canvas item list, so
 * each search continues from there and wraps around the list. The inner handler, registered on the
 * canvas in the constructor, supplies the popup menu for a multi-item selection, with merge,
 * recolour and delete actions that rewire or drop the edges synchronized with the affected items.
 */
package welrania.kegg_pathway;

import obmevio.Canvas;
import obmevio.CanvasPanel;
import obmevio.DefaultItem;
import obmevio.geom.Edge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.EdgePopupMenu;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.MapItem;
import welrania.kegg_pathway.items.MapLabel;
import welrania.kegg_pathway.items.ReactionItem;

/**
 * Swing panel wrapping a CanvasPanel; the toolbar and all its listeners are wired up in the
 * constructor, so nothing beyond construction is needed before adding the panel to a container.
 */
public class KeggMapPanel extends JPanel
{
  public CanvasPanel canvasPanel;
  public KeggFlowCtrl flowCtrl;
  /**
   * couter supplies the numeric suffix of each new item id and grows by one per added item, so a
   * map added before a compound gets id_0 and the compound id_1; labels use the Label_ prefix but
   * draw from the same counter. searchIdx is the list index of the last search hit, where -1 means
   * before the first item.
   */
  int couter = 0, searchIdx = -1;
  /**
   * Created at field initialization so it already exists when the constructor hands it to the
   * canvas.
   */
  DefaultMultiSelectedHandler defaultMultiSelectedHandler = new DefaultMultiSelectedHandler();
  
  public KeggMapPanel(KeggFlowCtrl pFlowCtrl)
  {
    super();
    canvasPanel = new CanvasPanel();
    canvasPanel.canvas.setMultiSelectedHandler(defaultMultiSelectedHandler);
    flowCtrl = pFlowCtrl;
    setLayout(new BorderLayout());
    add(canvasPanel, BorderLayout.CENTER);

    JToolBar toolBar = new JToolBar();
    toolBar.setRollover(true);

    JButton roundRectBut = new JButton();
    roundRectBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/roundrect.jpg")));
    roundRectBut.setMargin(new Insets(0, 0, 0, 0));
    roundRectBut.setToolTipText("Add a map");
    roundRectBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // New items all start at the canvas origin; the map item passes its id as both of its
        // first two arguments and is the only item here that also receives flowCtrl.
        canvasPanel.addItem(new MapItem("id_" + couter, "id_" + couter, new Point2D.Double(0.0, 0.0), 60.0, 40.0, 10.5, 10.5, Color.BLACK, Color.WHITE, 90, flowCtrl));
        couter++;
      }
    });
    toolBar.add(roundRectBut);

    JButton rectBut = new JButton();
    rectBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/rectangle.jpg")));
    rectBut.setMargin(new Insets(0, 0, 0, 0));
    rectBut.setToolTipText("Add a reaction");
    rectBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // A reaction is built around a list holding one gene item with the same id; searchForDead
        // and the colour dialog later walk that gene list.
        GeneItem tmpGeneItem = new GeneItem("id_" + couter, new Point2D.Double(0.0, 0.0), 46.0, 17.0, Color.BLACK, Color.WHITE, 100);
        ArrayList<GeneItem> tmpGeneList = new ArrayList<GeneItem>();
        tmpGeneList.add(tmpGeneItem);
        canvasPanel.addItem(new ReactionItem("id_" + couter, tmpGeneList, 120));
        couter++;
      }
    });
    toolBar.add(rectBut);

    JButton circleBut = new JButton();
    circleBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/circle.jpg")));
    circleBut.setMargin(new Insets(0, 0, 0, 0));
    circleBut.setToolTipText("Add a metabolite");
    circleBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        canvasPanel.addItem(new CompoundItem("id_" + couter, new Point2D.Double(0.0, 0.0), 8.0, Color.BLACK, Color.WHITE, 110));
        couter++;
      }
    });
    toolBar.add(circleBut);

    JButton lableBut = new JButton();
    lableBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/lable.jpg")));
    lableBut.setMargin(new Insets(0, 0, 0, 0));
    lableBut.setToolTipText("Add a label");
    lableBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        canvasPanel.addItem(new MapLabel("Label_" + couter, new Point2D.Double(0.0, 0.0), 60.0, 20.0, Color.BLACK, Color.WHITE, 80));
        couter++;
      }
    });
    toolBar.add(lableBut);

    JButton dashedLineBut = new JButton();
    dashedLineBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/dashed_line.jpg")));
    dashedLineBut.setMargin(new Insets(0, 0, 0, 0));
    dashedLineBut.setToolTipText("Add a dotted line");
    dashedLineBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Each edge button passes only its style constant, and every call gets a fresh
        // EdgePopupMenu so no two edges share one menu instance.
        canvasPanel.addEdge(Edge.DASHLINE, Color.BLACK, 5, new EdgePopupMenu());
      }
    });
    toolBar.add(dashedLineBut);

    JButton lineBut = new JButton();
    lineBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/line.jpg")));
    lineBut.setMargin(new Insets(0, 0, 0, 0));
    lineBut.setToolTipText("Add an undirected line");
    lineBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        canvasPanel.addEdge(Edge.DEFAULT, Color.BLACK, 5, new EdgePopupMenu());
      }
    });
    toolBar.add(lineBut);

    JButton arrowBut = new JButton();
    arrowBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/arrow.jpg")));
    arrowBut.setMargin(new Insets(0, 0, 0, 0));
    arrowBut.setToolTipText("Add a directed line");
    arrowBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        canvasPanel.addEdge(Edge.ARROWHEAD, Color.BLACK, 5, new EdgePopupMenu());
      }
    });
    toolBar.add(arrowBut);

    JButton biArrowBut = new JButton();
    biArrowBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/biarrow.jpg")));
    biArrowBut.setMargin(new Insets(0, 0, 0, 0));
    biArrowBut.setToolTipText("Add a bidirected line");
    biArrowBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        canvasPanel.addEdge(Edge.BIARROWHEAD, Color.BLACK, 5, new EdgePopupMenu());
      }
    });
    toolBar.add(biArrowBut);

    JButton deleteBut = new JButton();
    deleteBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/delete.jpg")));
    deleteBut.setMargin(new Insets(0, 0, 0, 0));
    deleteBut.setToolTipText("Delete selected item(s)");
    deleteBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Deletion also removes every edge synchronized with a selected item. Before an edge goes,
        // each endpoint outside the selection is desynchronized from it, so surviving items keep
        // no link to a removed edge. Endpoints inside the selection are skipped because they are
        // removed anyway.
        ArrayList<DefaultItem> selectedItems = canvasPanel.canvas.getSelectedItem();
        ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();
        for (DefaultItem tmpItem: selectedItems)
        {
          for (DefaultItem adgeItem: tmpItem.getSynchronizeList())
          {
            for (DefaultItem innerItem: adgeItem.getSynchronizeList())
            {
              if (!selectedItems.contains(innerItem))
                innerItem.deSynchronize(adgeItem);
            }
            deleteList.add(adgeItem);
          }
          deleteList.add(tmpItem);
        }
        // reflash runs after removal and before repaint, the same order used by every action in
        // this panel.
        canvasPanel.canvas.removeItems(deleteList);
        canvasPanel.canvas.reflash();
        canvasPanel.repaint();
      }
    });
    toolBar.add(deleteBut);

    JTextField searchField = new JTextField();
    JButton searchBut = new JButton();
    searchBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/search.jpg")));
    searchBut.setMargin(new Insets(0, 0, 0, 0));
    searchBut.setToolTipText("Search");
    searchBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // A fresh search from the button or the Enter key restarts at -1, so scanning begins at
        // the first item; the previous and next buttons keep searchIdx and continue from the last
        // hit.
        searchIdx = -1;
        search(searchField.getText(), true);
      }
    });
    toolBar.add(searchBut);

    searchField.setToolTipText("Input keyword for search");
    searchField.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent evt)
      {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER)
        {
          searchIdx = -1;
          search(searchField.getText(), true);
        }
      }
    });
    toolBar.add(searchField);

    JButton lastBut = new JButton();
    lastBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/last_item.jpg")));
    lastBut.setMargin(new Insets(0, 0, 0, 0));
    lastBut.setToolTipText("Previous item");
    lastBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Going backward from a fresh -1 makes the first pass empty, so the wrap step starts the
        // scan from the last item.
        search(searchField.getText(), false);
      }
    });
    toolBar.add(lastBut);

    JButton nextBut = new JButton();
    nextBut.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/next_item.jpg")));
    nextBut.setMargin(new Insets(0, 0, 0, 0));
    nextBut.setToolTipText("Next item");
    nextBut.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        search(searchField.getText(), true);
      }
    });
    toolBar.add(nextBut);

    add(toolBar, BorderLayout.PAGE_START);
  }

  /**
   * Finds the next or previous item whose isContainText accepts the upper-cased key, centres the
   * canvas on it and records its index. The scan starts one step past searchIdx; if it runs off
   * the end, searchIdx is moved just outside the opposite end and the scan repeats, so the list
   * wraps once. For example, with five items, searchIdx 3 and a forward search, index 4 is tried
   * first, then searchIdx becomes -1 and indexes 0 to 4 are tried. If nothing matches, searchIdx
   * is left at -1 or at the list size and nothing is repainted.
   */
  public void search(String key, boolean isForward)
  {
    // The special keys {x}, {xR} and {xM} look for dead reactions and/or compounds
    if ("{x}".equals(key) || "{xR}".equals(key) || "{xM}".equals(key))
    {
      searchForDead(key, isForward);
      return;
    }
    // The special keys are compared before upper-casing, so they only match when typed exactly as
    // written.
    key = key.toUpperCase();
    ArrayList<DefaultItem> itemList = canvasPanel.canvas.getItems();
    for (int i = searchIdx + (isForward ? 1 : -1); i < itemList.size() && i >= 0; i += (isForward ? 1 : -1))
    {
      DefaultItem item = itemList.get(i);
      if (item.isContainText(key))
      {
        searchIdx = i;
        canvasPanel.canvas.setCenterByItem(item);
        canvasPanel.repaint();
        return;
      }
    }
    if (isForward)
      searchIdx = -1;
    else
      searchIdx = itemList.size();
    // The second pass also reaches the item at the old searchIdx, so a single matching item is
    // found again on every press.
    for (int i = searchIdx + (isForward ? 1 : -1); i < itemList.size() && i >= 0; i += (isForward ? 1 : -1))
    {
      DefaultItem item = itemList.get(i);
      if (item.isContainText(key))
      {
        searchIdx = i;
        canvasPanel.canvas.setCenterByItem(item);
        canvasPanel.repaint();
        return;
      }
    }
  }

  /**
   * Uses the same two-pass wrapping scan as search, but the test depends on the key. {x} matches
   * either kind, {xR} matches only reactions with a dead gene, and {xM} matches only compounds
   * flagged dead. Items of any other type are never matched, and any other key matches nothing and
   * leaves searchIdx at the wrap point.
   */
  public void searchForDead(String key, boolean isForward)
  {
    ArrayList<DefaultItem> itemList = canvasPanel.canvas.getItems();
    for (int i = searchIdx + (isForward ? 1 : -1); i < itemList.size() && i >= 0; i += (isForward ? 1 : -1))
    {
      DefaultItem item = itemList.get(i);
      if (item instanceof ReactionItem)
      {
        if ("{x}".equals(key) || "{xR}".equals(key))
        {
          // A reaction counts as dead as soon as any one of its genes has isDead set; the loop
          // returns at the first such gene.
          for (GeneItem gene : ((ReactionItem) item).geneList)
          {
            if (gene.isDead)
            {
              searchIdx = i;
              canvasPanel.canvas.setCenterByItem(item);
              canvasPanel.repaint();
              return;
            }
          }
        }
      }
      else if (item instanceof CompoundItem)
      {
        if (("{x}".equals(key) || "{xM}".equals(key)) && ((CompoundItem) item).isDead)
        {
          searchIdx = i;
          canvasPanel.canvas.setCenterByItem(item);
          canvasPanel.repaint();
          return;
        }
      }
    }

    // Nothing was found past the last hit, so the scan restarts just outside the far end of the
    // list, as in search.
    if (isForward)
      searchIdx = -1;
    else
      searchIdx = itemList.size();

    for (int i = searchIdx + (isForward ? 1 : -1); i < itemList.size() && i >= 0; i += (isForward ? 1 : -1))
    {
      DefaultItem item = itemList.get(i);
      if (item instanceof ReactionItem)
      {
        if ("{x}".equals(key) || "{xR}".equals(key))
        {
          for (GeneItem gene : ((ReactionItem) item).geneList)
          {
            if (gene.isDead)
            {
              searchIdx = i;
              canvasPanel.canvas.setCenterByItem(item);
              canvasPanel.repaint();
              return;
            }
          }
        }
      }
      else if (item instanceof CompoundItem)
      {
        if (("{x}".equals(key) || "{xM}".equals(key)) && ((CompoundItem) item).isDead)
        {
          searchIdx = i;
          canvasPanel.canvas.setCenterByItem(item);
          canvasPanel.repaint();
          return;
        }
      }

    }
  }

  /**
   * The canvas calls this handler for a multi-item selection. showPopupMenu builds a new popup
   * each time, and its three actions close over activeItem and the selectedItems list passed in,
   * so they act on that list as it was when the menu opened.
   */
  public class DefaultMultiSelectedHandler implements Canvas.MultiSelectedHandler
  {
    public void showPopupMenu(DefaultItem activeItem, final ArrayList<DefaultItem> selectedItems, int x, int y, final Component component, final Canvas canvas)
    {
      JPopupMenu popupMenu = new JPopupMenu();
      JMenuItem mergeItem = new JMenuItem("Merge all");
      mergeItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();

          // Merge folds every other selected item into activeItem. Removing activeItem first
          // mutates the caller's list, and it lets the loops below treat selectedItems as only the
          // items to be absorbed.
          selectedItems.remove(activeItem);
          String caption = activeItem.getCaption(), className = "";
          // className stays empty for any other type of active item, and since no class string is
          // empty, every remaining item then fails the check below and the merge is refused. With
          // compounds or reactions, each item must share the active item's exact class and
          // caption.
          if ((activeItem instanceof CompoundItem) || (activeItem instanceof ReactionItem))
            className = activeItem.getClass().toString();
          for (DefaultItem tmpItem: selectedItems)
          {
            if (!className.equals(tmpItem.getClass().toString()) || !caption.equals(tmpItem.getCaption()))
            {
              // The active item and its edges are set active again before the refusal dialog, just
              // as after a successful merge.
              activeItem.setActive(true);
              for (DefaultItem adgeItem: activeItem.getSynchronizeList())
                adgeItem.setActive(true);
              JOptionPane.showMessageDialog(component, "Cannot be merged,\n All merged items need to be a reaction or compound, and in same type and caption", "DefaultMultiSelectedHandler::showPopupMenu()", JOptionPane.PLAIN_MESSAGE);
              canvas.reflash();
              component.repaint();
              return;
            }
          }

          ArrayList<DefaultItem> linkItemList = new ArrayList<DefaultItem>();
          ArrayList<DefaultItem> newEdgeList = new ArrayList<DefaultItem>();

          // linkItemList starts with every endpoint of the active item's existing edges, so a
          // neighbour already linked to it gets no second edge.
          for (DefaultItem adgeItem: activeItem.getSynchronizeList())
            linkItemList.addAll(adgeItem.getSynchronizeList());

          // Every edge of an absorbed item is deleted. Each unselected endpoint not yet linked
          // gets one new edge to activeItem, and every unselected endpoint is detached from the
          // old edge.
          for (DefaultItem tmpItem: selectedItems)
          {
            for (DefaultItem adgeItem: tmpItem.getSynchronizeList())
            {
              for (DefaultItem innerItem: adgeItem.getSynchronizeList())
              {
                if (!selectedItems.contains(innerItem))
                {
                  if (!linkItemList.contains(innerItem))
                  {
                    linkItemList.add(innerItem);
                    Edge edge = (Edge) adgeItem, newEdge;
                    // Direction is kept: if the neighbour was item1 of the old edge it stays the
                    // first end, so an edge N to B becomes N to A, and B to N becomes A to N.
                    // Colour, attribute and layer are copied from the old edge.
                    if (edge.item1 == innerItem)
                      newEdge = new Edge(innerItem, activeItem, edge.color, edge.attribute, edge.layer);
                    else
                      newEdge = new Edge(activeItem, innerItem, edge.color, edge.attribute, edge.layer);
                    // Each new edge gets its own popup menu built around that edge.
                    newEdge.setPopupMenu(new EdgePopupMenu(newEdge));
                    newEdgeList.add(newEdge);
                  }
                  innerItem.deSynchronize(adgeItem);
                }
              }
              deleteList.add(adgeItem);
            }
            deleteList.add(tmpItem);
          }

          activeItem.setActive(true);
          for (DefaultItem adgeItem: activeItem.getSynchronizeList())
            adgeItem.setActive(true);

          // Old edges and absorbed items are removed before the new edges are handed to setItems,
          // then the canvas is refreshed and repainted.
          canvas.removeItems(deleteList);
          canvas.setItems(newEdgeList);
          canvas.reflash();
          component.repaint();
        }
      });
      popupMenu.add(mergeItem);

      JMenuItem modifyFrontColor = new JMenuItem("Modify color");
      modifyFrontColor.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          JTabbedPane tabbedPane = new JTabbedPane();
          JColorChooser frontColorChooser = new JColorChooser();
          // Both choosers open on the colours of the first selected item; the chosen colours are
          // applied to every selected item only when OK is pressed.
          frontColorChooser.setColor(selectedItems.get(0).getColors());
          JColorChooser backgroundColorChooser = new JColorChooser();
          backgroundColorChooser.setColor(selectedItems.get(0).getBackgroundColors());
          tabbedPane.addTab("Front Color", frontColorChooser);
          tabbedPane.addTab("Background Color", backgroundColorChooser);

          Object[] options =
          { tabbedPane };
          int result = JOptionPane.showOptionDialog(component, options, "Modify color", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]
          { "OK", "Cancel" }, "OK");

          if (result == JOptionPane.OK_OPTION)
          {
            for (DefaultItem tmpItem: selectedItems)
            {
              // Reactions are recoloured through their genes, with each gene getting both colours,
              // while the reaction item itself is not recoloured.
              if (tmpItem instanceof ReactionItem)
              {
                for (GeneItem geneItem: ((ReactionItem) tmpItem).geneList)
                {
                  geneItem.setColors(frontColorChooser.getColor());
                  geneItem.setBackgroundColors(backgroundColorChooser.getColor());
                }
              }
              else
              {
                tmpItem.setColors(frontColorChooser.getColor());
                tmpItem.setBackgroundColors(backgroundColorChooser.getColor());
              }
            }
            canvas.reflash();
            component.repaint();
          }
        }
      });
      popupMenu.add(modifyFrontColor);

      JMenuItem deleteItem = new JMenuItem("Delete all");
      deleteItem.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          // Same edge cleanup as the toolbar delete button, but it acts on the selection handed to
          // this popup rather than on the canvas's selected items.
          ArrayList<DefaultItem> deleteList = new ArrayList<DefaultItem>();

          for (DefaultItem tmpItem: selectedItems)
          {
            for (DefaultItem adgeItem: tmpItem.getSynchronizeList())
            {
              for (DefaultItem innerItem: adgeItem.getSynchronizeList())
              {
                if (!selectedItems.contains(innerItem))
                  innerItem.deSynchronize(adgeItem);
              }
              deleteList.add(adgeItem);
            }
            deleteList.add(tmpItem);
          }

          canvas.removeItems(deleteList);
          canvas.reflash();
          component.repaint();
        }
      });
      popupMenu.add(deleteItem);

      // The menu opens at the click position, given relative to component.
      popupMenu.show(component, x, y);
    }
  }
}

/*
 * Runs the pathway-map side of the application. It opens maps from XML files, from a web service,
 * or from its own serialized map format, and shows each map in a closable tab under a "Maps" tree
 * node. Every map is registered in three steps: a KeggPathwayItem is added to the project tree,
 * its KeggMapPanel is added as a tab, and the panel is stored in mainFrame.PathCompMap under the
 * item's tree path, where later actions find it. The tree items' popup menus call back into this
 * class to save, close, filter, or load fluxes, gene expression and reaction details from the
 * model database. Those actions edit the canvas item list in place and then refresh and repaint
 * it. Flux colours live in this object, and the chart panels drawn over a canvas are tracked in
 * each KeggPathwayItem.
 */
package welrania.kegg_pathway;

import obmevio.Canvas;
import obmevio.DefaultItem;
import obmevio.geom.Edge;

import db.Records;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import welrania.gpr_database.entities.bio_sys_model.PROTEIN_INDEX;
import welrania.gpr_database.entities.bio_sys_model.REACTION_INDEX;
import welrania.gui.MainFrame;
import welrania.gui.ProjectTree;
import welrania.gui.TabbedPane;
import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.EdgePopupMenu;
import welrania.kegg_pathway.items.ExtraInfoItem;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.MapItem;
import welrania.kegg_pathway.items.MapLabel;
import welrania.kegg_pathway.items.MapLabel2;
import welrania.kegg_pathway.items.ReactionItem;

/**
 * Holds the state that every map shares: the main frame whose tree, tab pane, currFile and
 * PathCompMap are read and written, the base URL for web fetches, and the flux colour scale used
 * by the two-column flux import.
 */
public class KeggFlowCtrl {
    MainFrame mainFrame;
    /**
     * Base address for web fetches. getKeggPathwayList and extendMap append
     * "?entry=<id>&format=kgml" to it. Within this class, configure is the one method that sets
     * it.
     */
    public String keggRefUrl;
    /**
     * Grey applied to every reaction edge, edge end item and gene box before fluxes are applied,
     * and to edges whose flux is exactly zero.
     */
    Color FluxEqualZeroColor;
    /**
     * Start of the linear colour ramp for small non-zero fluxes. FluxMaxColor is the end of the
     * ramp, reached at |flux| == maxFlux.
     */
    Color FluxZeroColor;
    Color FluxMaxColor;
    /**
     * Used for edges whose absolute flux is greater than maxFlux.
     */
    Color FluxOverMaxColor;
    /**
     * Absolute flux that maps to FluxMaxColor. Values above it get FluxOverMaxColor, and it is
     * also the divisor of the ramp rate.
     */
    double maxFlux;

    /**
     * Sets the default scale: grey for zero, a ramp from pale blue to full blue up to |flux| 20,
     * and black above that. fluxConfig can replace all five values later.
     */
    public KeggFlowCtrl(MainFrame pMainFrame) {
        mainFrame = pMainFrame;
        FluxEqualZeroColor = new Color(210, 210, 210);
        FluxZeroColor = new Color(210, 210, 255);
        FluxMaxColor = new Color(0, 0, 255);
        FluxOverMaxColor = new Color(0, 0, 0);
        maxFlux = 20d;
    }

    /**
     * Lets the user pick an XML map file, parses it, and registers the result as a new map tab.
     * Both readers get (-400, -300) as the placement point for the parsed items. currFile is
     * updated on approval, so the next chooser starts in the same folder. Any failure, including a
     * failure of both readers, resets the cursor and shows the exception text; no tree node or tab
     * is added in that case.
     */
    public void openKeggPathwayFile(TreePath treePath) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter(new String[]{"xml"}, "Kegg pathway map XML files"));
            // On first use currFile is null, so the chooser opens in its default folder.
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            // A cancelled dialog returns without touching the cursor, currFile or the tree.
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.currFile = fileChooser.getSelectedFile();
                KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
                InputStream ins = new FileInputStream(mainFrame.currFile);
                try {
                    KeggMapReader KMReader = new KeggMapReader(KeggFlowCtrl.this, new Point2D.Double(-400, -300));
                    pathwayMap.canvasPanel.canvas.setItems(KMReader.readXML(ins));
                    ins.close();
                } catch (Exception e) {
                    // the first reader failed, reopen the file and try the alternative reader
                    ins.close();
                    // The first reader may already have consumed part of the stream, so the second
                    // reader gets a fresh stream from the start of the file. If this reader also
                    // throws, the finally closes the stream and the outer catch reports the second
                    // error.
                    ins = new FileInputStream(mainFrame.currFile);
                    try {
                        KeggMapReaderII KMReader = new KeggMapReaderII(new Point2D.Double(-400, -300));
                        pathwayMap.canvasPanel.canvas.setItems(KMReader.readXML(ins));
                    } finally {
                        ins.close();
                    }
                }
                // The file name becomes the tree and tab title, and the canonical path is kept as
                // the item's description.
                KeggPathwayItem item = new KeggPathwayItem(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath());
                // Order matters here: the item is added to the tree first, and PathCompMap below
                // is keyed by item.treePath, which is read only after that add.
                mainFrame.tree.addChild(item, getMapRoot());
                // The close action drops the PathCompMap entry when the tab is closed. A later
                // double-click on the tree item then re-adds the same panel as a new tab.
                mainFrame.tabbedPane.addCloseIconTab(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath(), new PathCompMapCloseAction(item));
                // openKeggMapTab, closeFile and closeAllFile look the panel up by this key.
                mainFrame.PathCompMap.put(item.treePath, pathwayMap);
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            // Errors from the chooser, either reader or the tree and tab calls all end here, so
            // the busy cursor is reset on failure too.
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::openKeggPathwayFile():" + e.toString() + "\nMaybe the input format is wrong!!", "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Same flow as openKeggPathwayFile, but with a single reader and no fallback. The stream is
     * closed in the finally block even when parsing throws, and the outer catch then shows the
     * error.
     */
    public void openCellDesignMapFile(TreePath treePath) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter(new String[]{"xml"}, "CellDesigner map XML files"));
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.currFile = fileChooser.getSelectedFile();
                KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
                InputStream ins = new FileInputStream(mainFrame.currFile);
                try {
                    CellDesignDocReader MapReader = new CellDesignDocReader();
                    pathwayMap.canvasPanel.canvas.setItems(MapReader.reaadSBML(ins));
                } finally {
                    ins.close();
                }
                KeggPathwayItem item = new KeggPathwayItem(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath());
                mainFrame.tree.addChild(item, getMapRoot());
                mainFrame.tabbedPane.addCloseIconTab(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath(), new PathCompMapCloseAction(item));
                mainFrame.PathCompMap.put(item.treePath, pathwayMap);
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::openKeggPathwayFile():" + e.toString() + "\nMaybe the input format is wrong!!", "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Offers a fixed list of entry identifiers, downloads the chosen one from keggRefUrl, parses
     * it with the same reader and origin point as local XML files, and opens it as a new map tab.
     * The identifier becomes the title, and the full request URL becomes the item's description.
     */
    public void getKeggPathwayList(TreePath treePath) {
        try {
            String[] fileList = new String[]{"rn00010", "rn00020", "rn00030", "rn00040", "rn00051", "rn00052",
                "rn00053", "rn00061", "rn00062", "rn00071", "rn00072", "rn00100",
                "rn00120", "rn00121", "rn00130", "rn00140", "rn00190", "rn00193",
                "rn00195", "rn00196", "rn00230", "rn00231", "rn00232", "rn00240",
                "rn00250", "rn00253", "rn00260", "rn00270", "rn00280", "rn00281",
                "rn00290", "rn00300", "rn00310", "rn00311", "rn00312", "rn00330",
                "rn00331", "rn00340", "rn00350", "rn00351", "rn00360", "rn00361",
                "rn00362", "rn00363", "rn00364", "rn00380", "rn00400", "rn00401",
                "rn00402", "rn00410", "rn00430", "rn00440", "rn00450", "rn00460",
                "rn00471", "rn00472", "rn00473", "rn00480", "rn00500", "rn00510",
                "rn00511", "rn00512", "rn00513", "rn00514", "rn00520", "rn00521",
                "rn00522", "rn00523", "rn00524", "rn00531", "rn00532", "rn00533",
                "rn00534", "rn00540", "rn00550", "rn00561", "rn00562", "rn00563",
                "rn00564", "rn00565", "rn00590", "rn00591", "rn00592", "rn00600",
                "rn00601", "rn00603", "rn00604", "rn00620", "rn00621", "rn00622",
                "rn00623", "rn00624", "rn00625", "rn00626", "rn00627", "rn00630",
                "rn00633", "rn00640", "rn00642", "rn00643", "rn00650", "rn00660",
                "rn00670", "rn00680", "rn00710", "rn00720", "rn00730", "rn00740",
                "rn00750", "rn00760", "rn00770", "rn00780", "rn00785", "rn00790",
                "rn00791", "rn00830", "rn00860", "rn00900", "rn00901", "rn00902",
                "rn00903", "rn00904", "rn00905", "rn00906", "rn00908", "rn00909",
                "rn00910", "rn00920", "rn00930", "rn00940", "rn00941", "rn00942",
                "rn00943", "rn00944", "rn00945", "rn00950", "rn00960", "rn00965",
                "rn00966", "rn00980", "rn00981", "rn00982", "rn00983", "rn01040",
                "rn01051", "rn01052", "rn01053", "rn01054", "rn01055", "rn01056",
                "rn01057", "rn01058"};
            // Identifiers are shown in the order of the array.
            JComboBox comboBox = new JComboBox();
            for (String key : fileList) {
                comboBox.addItem(key);
            }
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            String message = "Kegg Pathway List.";
            Object[] options = {message, comboBox};
            // Index 0 is the "Submit" button. Cancel or closing the dialog gives another value,
            // and nothing is fetched.
            int result = JOptionPane.showOptionDialog(mainFrame, options, "Configulation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
            if (result == 0) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String tagName = comboBox.getSelectedItem().toString();
                // Example: entry "rn00010" gives keggRefUrl + "?entry=rn00010&format=kgml".
                String filUrl = keggRefUrl + "?entry=" + tagName + "&format=kgml";
                // The download and parse finish before the panel is registered, so a network or
                // parse error leaves no new tree node or tab.
                InputStream ins = new URL(filUrl).openConnection().getInputStream();
                KeggMapReader KMReader = new KeggMapReader(KeggFlowCtrl.this, new Point2D.Double(-400, -300));
                KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
                pathwayMap.canvasPanel.canvas.setItems(KMReader.readXML(ins));
                ins.close();
                KeggPathwayItem item = new KeggPathwayItem(tagName, pathwayMap, filUrl);
                mainFrame.tree.addChild(item, getMapRoot());
                mainFrame.tabbedPane.addCloseIconTab(tagName, pathwayMap, filUrl, new PathCompMapCloseAction(item));
                mainFrame.PathCompMap.put(item.treePath, pathwayMap);
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::getKeggPathwayList():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * If the item's panel is still registered in PathCompMap, its tab is brought to the front.
     * Otherwise the item's existing panel is re-added as a new tab. Because the panel object is
     * reused, canvas state such as loaded fluxes and charts survives closing and reopening the
     * tab.
     */
    public void openKeggMapTab(KeggPathwayItem actionItem) {
        try {
            Component comp = mainFrame.PathCompMap.get(actionItem.treePath);
            if (comp != null) {
                mainFrame.tabbedPane.setSelectedComponent(comp);
                return;
            }
            mainFrame.tabbedPane.addCloseIconTab(actionItem.name, actionItem.pathwayMap, actionItem.desc, new PathCompMapCloseAction(actionItem));
            mainFrame.PathCompMap.put(actionItem.treePath, actionItem.pathwayMap);
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::openKeggMapTab():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Fills a MapItem placeholder on the canvas with the items of another map, stored in its
     * mpaItemList and placed relative to the MapItem's centre. An entry name containing "path:" is
     * fetched from the web service, using the text after it as the identifier: "path:rn00010"
     * fetches entry "rn00010". Any other name prompts for a local .xml or .cartomap file. Only the
     * file branch renames the MapItem's caption, to the chosen file name.
     */
    public void extendMap(MapItem mapItem) {
        try {
            String pathwayName = mapItem.entryName;
            Point2D p = mapItem.getCenterCoords();
            Matcher matcher = Pattern.compile("path:").matcher(pathwayName);
            // find() searches anywhere in the name, and matcher.end() below marks where the
            // identifier starts.
            if (!matcher.find()) {
                JFileChooser fileChooser = new JFileChooser();
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setFileFilter(new FileExtensionFilter(new String[]{"cartomap", "xml"}, "Pathway map file formated by Java ArrayList TreeMap"));
                // Cancel leaves the MapItem unchanged.
                if (fileChooser.showOpenDialog(mainFrame) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.currFile = fileChooser.getSelectedFile();
                // The extension test is case-insensitive. A file with neither suffix only updates
                // currFile.
                if (mainFrame.currFile.getName().toLowerCase().endsWith("xml")) {
                    InputStream ins = new FileInputStream(mainFrame.currFile);
                    try {
                        KeggMapReader KMReader = new KeggMapReader(KeggFlowCtrl.this, mapItem.getCenterCoords());
                        // The loaded items replace any earlier mpaItemList.
                        mapItem.mpaItemList = KMReader.readXML(ins);
                        mapItem.setCaption(mainFrame.currFile.getName());
                    } finally {
                        ins.close();
                    }
                } else if (mainFrame.currFile.getName().toLowerCase().endsWith("cartomap")) {
                    // readCartoFile shifts the loaded items so that their smallest centre
                    // coordinates land on the MapItem's centre.
                    mapItem.mpaItemList = readCartoFile(mainFrame.currFile, mapItem.getCenterCoords());
                    mapItem.setCaption(mainFrame.currFile.getName());
                }
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                String filUrl = keggRefUrl + "?entry=" + pathwayName.substring(matcher.end()) + "&format=kgml";
                InputStream ins = new URL(filUrl).openConnection().getInputStream();
                try {
                    // p was read from the MapItem before any network work, so the items are placed
                    // around the centre at the time of the call.
                    KeggMapReader KMReader = new KeggMapReader(KeggFlowCtrl.this, p);
                    mapItem.mpaItemList = KMReader.readXML(ins);
                } finally {
                    ins.close();
                }
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::extendMap():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Writes a map's canvas items to a .cartomap file. The file holds one Java-serialized
     * ArrayList of TreeMap<String,String>, one map per item, which readCartoFile turns back into
     * items. Items refer to one another by string ids. A canvas item's id is its index in the
     * canvas list. Gene boxes belong to reactions and are not in that list, so they get ids that
     * follow the list. Any error is shown in a dialog.
     */
    public void saveFile(KeggPathwayItem fileItem) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Strips a .xml or .cartomap suffix and then adds .cartomap, so "rn00010.xml" becomes
            // "rn00010.cartomap".
            String fileName = fileItem.name.replaceAll("\\.((xml)|(cartomap))", "") + ".cartomap";
            if (mainFrame.currFile != null) {
                // currFile is pointed at the proposed name in the last-used folder before the
                // dialog opens, so it keeps that value even if saving is cancelled.
                mainFrame.currFile = new File(mainFrame.currFile.getParent() + "/" + fileName);
                fileChooser.setSelectedFile(mainFrame.currFile);
            } else {
                fileChooser.setSelectedFile(new File(fileName));
            }
            fileChooser.setFileFilter(new FileExtensionFilter(new String[]{"cartomap"}, "Pathway map file formated by Java ArrayList TreeMap"));
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                File srcFile = fileChooser.getSelectedFile();
                mainFrame.currFile = srcFile;
                ArrayList<TreeMap<String, String>> mapArr = new ArrayList<TreeMap<String, String>>();
                // An item's index in this list is the id written for it and the id that edges
                // refer to.
                ArrayList<DefaultItem> itemVector = fileItem.pathwayMap.canvasPanel.canvas.getItems();
                // Gene ids start at the canvas item count so they cannot clash with item indexes.
                // With 10 items, the first gene box saved gets id "10" and the next gets "11",
                // counting across all reactions.
                int geneCount = itemVector.size();
                for (int i = 0; i < itemVector.size(); i++) {
                    DefaultItem item = itemVector.get(i);
                    TreeMap<String, String> tmpMap = new TreeMap<String, String>();
                    tmpMap.put("item_id", String.valueOf(i));
                    // The type tests run in order, and an item is saved under the first type it
                    // matches.
                    if (item instanceof Edge) {
                        tmpMap.put("item_type", "Edge");
                        Edge tmpEdge = (Edge) item;
                        // An edge whose two ends are the same item is not written at all, which
                        // leaves a gap in the ids. readCartoFile rejects such edges as well.
                        if (tmpEdge.item1 == tmpEdge.item2) {
                            continue;
                        }
                        // indexOf gives -1 for an end item that is not in the canvas list. No
                        // entry has id "-1", so readCartoFile drops that edge.
                        tmpMap.put("item1", String.valueOf(itemVector.indexOf(tmpEdge.item1)));
                        tmpMap.put("item2", String.valueOf(itemVector.indexOf(tmpEdge.item2)));
                        // Colours are stored as packed ints from getRGB and rebuilt with new
                        // Color(int), which keeps red, green and blue but sets alpha to opaque.
                        tmpMap.put("color", String.valueOf(tmpEdge.color.getRGB()));
                        // The edge attribute is stored under "header" and read back with
                        // Integer.valueOf, so its text must be an integer.
                        tmpMap.put("header", String.valueOf(tmpEdge.attribute));
                    } else if (item instanceof CompoundItem) {
                        tmpMap.put("item_type", "CompoundItem");
                        CompoundItem tmpCompoundItem = (CompoundItem) item;
                        tmpMap.put("name", tmpCompoundItem.name);
                        tmpMap.put("caption", tmpCompoundItem.caption);
                        tmpMap.put("center_x", String.valueOf(tmpCompoundItem.center.getX()));
                        tmpMap.put("center_y", String.valueOf(tmpCompoundItem.center.getY()));
                        tmpMap.put("Diameter", String.valueOf(tmpCompoundItem.diameter));
                        tmpMap.put("color", String.valueOf(tmpCompoundItem.color.getRGB()));
                        tmpMap.put("BGColor", String.valueOf(tmpCompoundItem.getBackgroundColors().getRGB()));
                    } else if (item instanceof MapItem) {
                        tmpMap.put("item_type", "MapItem");
                        MapItem tmpMapItem = (MapItem) item;
                        tmpMap.put("caption", tmpMapItem.caption);
                        tmpMap.put("entryName", tmpMapItem.entryName);
                        tmpMap.put("center_x", String.valueOf(tmpMapItem.center.getX()));
                        tmpMap.put("center_y", String.valueOf(tmpMapItem.center.getY()));
                        tmpMap.put("height", String.valueOf(tmpMapItem.height));
                        tmpMap.put("width", String.valueOf(tmpMapItem.width));
                        tmpMap.put("color", String.valueOf(tmpMapItem.color.getRGB()));
                        tmpMap.put("BGColor", String.valueOf(tmpMapItem.getBackgroundColors().getRGB()));
                    } else if (item instanceof MapLabel) {
                        tmpMap.put("item_type", "MapLabel");
                        MapLabel tmpMapLabel = (MapLabel) item;
                        tmpMap.put("caption", tmpMapLabel.caption);
                        tmpMap.put("center_x", String.valueOf(tmpMapLabel.center.getX()));
                        tmpMap.put("center_y", String.valueOf(tmpMapLabel.center.getY()));
                        tmpMap.put("height", String.valueOf(tmpMapLabel.height));
                        tmpMap.put("width", String.valueOf(tmpMapLabel.width));
                        tmpMap.put("color", String.valueOf(tmpMapLabel.color.getRGB()));
                        tmpMap.put("BGColor", String.valueOf(tmpMapLabel.getBackgroundColors().getRGB()));
                    } else if (item instanceof ReactionItem) {
                        tmpMap.put("item_type", "ReactionItem");
                        ReactionItem tmpReactionItem = (ReactionItem) item;
                        tmpMap.put("name", tmpReactionItem.name);
                        String geneList = "";
                        String tag = "";
                        // Each gene box is saved as its own entry, added to mapArr before the
                        // reaction's entry. The reaction stores the gene ids as a comma list, such
                        // as "10,11".
                        for (GeneItem tmpGeneItem : tmpReactionItem.geneList) {
                            String geneId = String.valueOf(geneCount++);
                            geneList += tag + geneId;
                            tag = ",";
                            TreeMap<String, String> tmpGeneMap = new TreeMap<String, String>();
                            tmpGeneMap.put("item_id", geneId);
                            tmpGeneMap.put("item_type", "GeneItem");
                            tmpGeneMap.put("name", tmpGeneItem.name);
                            tmpGeneMap.put("caption", tmpGeneItem.caption);
                            tmpGeneMap.put("center_x", String.valueOf(tmpGeneItem.center.getX()));
                            tmpGeneMap.put("center_y", String.valueOf(tmpGeneItem.center.getY()));
                            tmpGeneMap.put("height", String.valueOf(tmpGeneItem.height));
                            tmpGeneMap.put("width", String.valueOf(tmpGeneItem.width));
                            tmpGeneMap.put("color", String.valueOf(tmpGeneItem.color.getRGB()));
                            tmpGeneMap.put("BGColor", String.valueOf(tmpGeneItem.getBackgroundColors().getRGB()));
                            mapArr.add(tmpGeneMap);
                        }
                        tmpMap.put("geneList", geneList);
                    } else if (item instanceof MapLabel2) {
                        // MapLabel2 is saved under the type name "RoundRectangle", which is the
                        // name readCartoFile looks for.
                        tmpMap.put("item_type", "RoundRectangle");
                        MapLabel2 tmpMapLabel2 = (MapLabel2) item;
                        tmpMap.put("caption", tmpMapLabel2.caption);
                        tmpMap.put("center_x", String.valueOf(tmpMapLabel2.center.getX()));
                        tmpMap.put("center_y", String.valueOf(tmpMapLabel2.center.getY()));
                        tmpMap.put("height", String.valueOf(tmpMapLabel2.height));
                        tmpMap.put("width", String.valueOf(tmpMapLabel2.width));
                        tmpMap.put("color", String.valueOf(tmpMapLabel2.color.getRGB()));
                        tmpMap.put("BGColor", String.valueOf(tmpMapLabel2.getBackgroundColors().getRGB()));
                    }
                    // Items of any other type are saved with just their item_id.
                    mapArr.add(tmpMap);
                }
                // The whole list is written as one object. readCartoFile accepts only streams made
                // of ArrayList, TreeMap and String, which is all this list contains.
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(srcFile));
                out.writeObject(mapArr);
                out.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::saveFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Opens a saved .cartomap file as a new map tab. Its items are shifted so that their smallest
     * centre coordinates sit at (-300, -200). Registration follows the same three steps as the XML
     * open methods.
     */
    public void openCartoMapFile(TreePath treePath) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter(new String[]{"cartomap"}, "Pathway map file formated by Java ArrayList TreeMap"));
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.currFile = fileChooser.getSelectedFile();
                KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
                pathwayMap.canvasPanel.canvas.setItems(readCartoFile(mainFrame.currFile, new Point2D.Double(-300, -200)));
                KeggPathwayItem item = new KeggPathwayItem(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath());
                mainFrame.tree.addChild(item, getMapRoot());
                mainFrame.tabbedPane.addCloseIconTab(mainFrame.currFile.getName(), pathwayMap, mainFrame.currFile.getCanonicalPath(), new PathCompMapCloseAction(item));
                mainFrame.PathCompMap.put(item.treePath, pathwayMap);
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::openCartoMapFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Registers an empty canvas as a map titled "New map", with the same tree, tab and PathCompMap
     * steps as a loaded map.
     */
    public void openNewCartoMapFile(TreePath treePath) {
        try {
            KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
            KeggPathwayItem item = new KeggPathwayItem("New map", pathwayMap, "New map");
            mainFrame.tree.addChild(item, getMapRoot());
            mainFrame.tabbedPane.addCloseIconTab("New map", pathwayMap, "New map", new PathCompMapCloseAction(item));
            mainFrame.PathCompMap.put(item.treePath, pathwayMap);
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::openNewCartoMapFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Builds a map with one reaction per name, each holding a single gene box named after it, lays
     * the boxes out on a grid, and opens the map as "Temporary Map". No menu in this class calls
     * it.
     */
    public void createCartoMapFile(ArrayList<String> itemNameList) {
        try {
            mainFrame.tree.getPathForRow(0);
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            KeggMapPanel pathwayMap = new KeggMapPanel(KeggFlowCtrl.this);
            ArrayList<DefaultItem> itemVect = new ArrayList<DefaultItem>();
            for (int i = 0; i < itemNameList.size(); i++) {
                // row is passed as the x coordinate and col as the y coordinate. Items fill
                // columns of 30, 20 units apart vertically, and each new column starts 50 units to
                // the right. Example: i = 31 gives x = 50, y = 20.
                int row = i / 30 * 50;
                int col = i % 30 * 20;
                String name = itemNameList.get(i);
                GeneItem tmpGeneItem = new GeneItem(name, new Point2D.Double(row, col), 46, 17, Color.BLACK, Color.WHITE, 100);
                ArrayList<GeneItem> tmpGeneList = new ArrayList<GeneItem>();
                tmpGeneList.add(tmpGeneItem);
                // Each reaction wraps exactly one gene box and shares its name.
                itemVect.add(new ReactionItem(name, tmpGeneList, 120));
            }
            pathwayMap.canvasPanel.canvas.setItems(itemVect);
            KeggPathwayItem item = new KeggPathwayItem("Temporary Map", pathwayMap, "Temporary Map from reaction filter");
            mainFrame.tree.addChild(item, getMapRoot());
            mainFrame.tabbedPane.addCloseIconTab("Temporary Map", pathwayMap, "Temporary Map from reaction filter", new PathCompMapCloseAction(item));
            mainFrame.PathCompMap.put(item.treePath, pathwayMap);
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::createCartoMapFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Renames gene and compound boxes from a tab-separated text file whose lines map an old
     * caption to a new one. Afterwards it turns on caption display for gene boxes. That flag is
     * static, so every open map switches, not only this one.
     */
    public void replaceCaption(KeggPathwayItem item) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainFrame.currFile = fileChooser.getSelectedFile();
                // Maps each current caption to every gene or compound box that carries it.
                HashMap<String, ArrayList<DefaultItem>> captionItemMap = new HashMap<String, ArrayList<DefaultItem>>();
                ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
                ArrayList<DefaultItem> captionItems = new ArrayList<DefaultItem>();
                // Gene boxes are collected from each reaction's geneList, and compound boxes
                // directly from the canvas list.
                for (DefaultItem cartoItem : itemVect) {
                    if (cartoItem instanceof ReactionItem) {
                        captionItems.addAll(((ReactionItem) cartoItem).geneList);
                    }
                    if (cartoItem instanceof CompoundItem) {
                        captionItems.add(cartoItem);
                    }
                }
                // Captions are keys, and every box that shares a caption is renamed.
                for (DefaultItem captionItem : captionItems) {
                    // Only gene and compound boxes were collected, so the cast in the else branch
                    // is to CompoundItem.
                    String caption = captionItem instanceof GeneItem ? ((GeneItem) captionItem).caption : ((CompoundItem) captionItem).caption;
                    if (!captionItemMap.containsKey(caption)) {
                        captionItemMap.put(caption, new ArrayList<DefaultItem>());
                    }
                    captionItemMap.get(caption).add(captionItem);
                }
                // The file is read with the platform's default character set.
                BufferedReader captionMapInput = new BufferedReader(new FileReader(mainFrame.currFile));
                String line;
                while ((line = captionMapInput.readLine()) != null) {
                    // Example: the line "R1\tPyruvate kinase" renames every box captioned "R1".
                    String[] tokens = line.split("\t");
                    // Lines with fewer than two fields are skipped, extra fields are ignored, and
                    // unknown captions change nothing. Lookups use the map built
                    // before any rename, so a line cannot rename a box by its new caption.
                    if (tokens.length >= 2 && captionItemMap.containsKey(tokens[0])) {
                        for (DefaultItem capItem : captionItemMap.get(tokens[0])) {
                            if (capItem instanceof GeneItem) {
                                ((GeneItem) capItem).caption = tokens[1];
                            }
                            if (capItem instanceof CompoundItem) {
                                ((CompoundItem) capItem).caption = tokens[1];
                            }
                        }
                    }
                }
                captionMapInput.close();
                // KeggPathwayItem menus build their label text from this static flag, but an
                // already built menu keeps its old text until it is clicked.
                GeneItem.isShowCaption = true;
                // Refresh and repaint so the new captions show at once.
                item.pathwayMap.canvasPanel.canvas.reflash();
                item.pathwayMap.canvasPanel.repaint();
                mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Reads a tab-separated numeric file and picks one of three displays from its first line. A
     * first line starting with "#" is a header. Otherwise the columns are named F0, F1 and so on,
     * and the line is also treated as data. A file with two columns colours the map by flux per
     * gene box caption. A "#" header whose second and third names are exactly "Min" and "Max"
     * draws range bars. Any other width draws one bar per value column.
     */
    public void importFluxFile(KeggPathwayItem item) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                BufferedReader fluxInput = new BufferedReader(new FileReader(mainFrame.currFile));
                // The first line is read before any branching, because it decides the layout.
                String line = fluxInput.readLine();
                String[] header;
                // Example: "#Rxn\tMin\tMax" gives header ["Rxn", "Min", "Max"] and selects the
                // range branch. A first line "R1\t5" with no "#" gives ["F0", "F1"] and the
                // two-column branch.
                if (line.startsWith("#")) {
                    header = line.substring(1).split("\t");
                } else {
                    String[] tmparr = line.split("\t");
                    header = new String[tmparr.length];
                    for (int i = 0; i < header.length; i++) {
                        header[i] = "F" + i;
                    }
                }
                // Two columns always take the flux colouring branch, with or without a header.
                if (header.length == 2) {
                    HashMap<String, Double> nameFluxMap = new HashMap<String, Double>();
                    // The loop starts from the line already read. When there is no header, the
                    // first line therefore counts as data, and "#" lines anywhere are skipped.
                    while (line != null) {
                        if (line.startsWith("#")) {
                            line = fluxInput.readLine();
                            continue;
                        }
                        String[] tokens = line.split("\t");
                        // Rows with any other field count are skipped. A value that does not parse
                        // becomes 0 through str2Double, and a repeated name keeps its last value.
                        if (tokens.length == 2) {
                            nameFluxMap.put(tokens[0], str2Double(tokens[1]));
                        }
                        line = fluxInput.readLine();
                    }
                    importFluxFile(item, nameFluxMap);
                } else if (header.length == 3 && "Min".equals(header[1]) && "Max".equals(header[2])) {
                    TreeMap<String, double[]> paraMap = new TreeMap<String, double[]>();
                    double max = Double.NEGATIVE_INFINITY;
                    double min = Double.POSITIVE_INFINITY;
                    // This branch is reached only with a "#" header, so reading starts at the next
                    // line.
                    while ((line = fluxInput.readLine()) != null) {
                        if (line.startsWith("#")) {
                            continue;
                        }
                        String[] tokens = line.split("\t");
                        if (tokens.length == 3) {
                            double lb = str2Double(tokens[1]);
                            double up = str2Double(tokens[2]);
                            // The overall range runs from the lowest lower bound to the highest
                            // upper bound, and the dialog below offers it as editable cutoffs.
                            max = Math.max(max, up);
                            min = Math.min(min, lb);
                            paraMap.put(tokens[0], new double[]{lb, up});
                        }
                    }
                    JTextField maxField = new JTextField();
                    JTextField minField = new JTextField();
                    maxField.setText(String.valueOf(max));
                    minField.setText(String.valueOf(min));
                    String message = "Min/Max flux cutoff.";
                    Object[] options = {message, "Min: ", minField, "Max: ", maxField};
                    int result = JOptionPane.showOptionDialog(mainFrame, options, "Min/Max flux cutoff", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
                    // Cancel keeps the file's range. With OK, text that is not a number throws,
                    // and the import ends in the error dialog.
                    if (result == 0) {
                        min = Double.valueOf(minField.getText());
                        max = Double.valueOf(maxField.getText());
                    }
                    // The ranges are charted under the fixed panel name "Flux".
                    importExtraChart(item, paraMap, min, max);
                } else {
                    // Every row must have as many fields as the header, whether the header was
                    // read or generated.
                    int colLen = header.length;
                    ArrayList<String> headerList = new ArrayList<String>();
                    headerList.addAll(Arrays.asList(header));
                    TreeMap<String, double[]> paraMap = new TreeMap<String, double[]>();
                    double max = Double.NEGATIVE_INFINITY;
                    double min = Double.POSITIVE_INFINITY;
                    while (line != null) {
                        if (line.startsWith("#")) {
                            line = fluxInput.readLine();
                            continue;
                        }
                        String[] tokens = line.split("\t");
                        // Rows whose field count differs from the header are skipped, so every
                        // stored array has colLen - 1 values.
                        if (colLen != tokens.length) {
                            line = fluxInput.readLine();
                            continue;
                        }
                        // vals[i - 1] holds column i, and column 0 is the row key.
                        double[] vals = new double[colLen - 1];
                        for (int i = 1; i < colLen; i++) {
                            vals[i - 1] = str2Double(tokens[i]);
                            max = Math.max(max, vals[i - 1]);
                            min = Math.min(min, vals[i - 1]);
                        }
                        // A repeated key keeps its last row.
                        paraMap.put(tokens[0], vals);
                        line = fluxInput.readLine();
                    }
                    JTextField maxField = new JTextField();
                    JTextField minField = new JTextField();
                    maxField.setText(String.valueOf(max));
                    minField.setText(String.valueOf(min));
                    String message = "Min/Max cutoff.";
                    Object[] options = {message, "Min: ", minField, "Max: ", maxField};
                    int result = JOptionPane.showOptionDialog(mainFrame, options, "Min/Max cutoff", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
                    if (result == 0) {
                        min = Double.valueOf(minField.getText());
                        max = Double.valueOf(maxField.getText());
                    }
                    // The lower cutoff is forced to at most -1, so the negative half of the chart
                    // is never scaled by a value between -1 and 0 or by a positive one. Example:
                    // values from 0.5 to 8 give min = -1 here.
                    min = Math.min(-1, min);
                    // The empty name keys this chart's panel, so repeated multi-column imports
                    // replace each other. They stay separate from the "Flux" and "Gene Exp."
                    // panels.
                    importExtraChart("", item, paraMap, min, max, headerList);
                }
                fluxInput.close();
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Parses a number and returns 0 for text that is not a number, including null, so a bad cell
     * counts as a zero value.
     */
    double str2Double(String n) {
        try {
            return Double.valueOf(n);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Loads a gene expression table and charts it per reaction, matching rows against the "Gene"
     * lists stored by the extract-info methods. For that reason it refuses to run until reaction
     * details have been extracted for this map. The first line must be a "#" header. Its first
     * name labels the gene column, and the other names label the value columns. Columns with the
     * same name are later averaged together.
     */
    public void importGeneExpFile(KeggPathwayItem item) {
        try {
            if (!item.hasExtractInfo) {
                JOptionPane.showMessageDialog(mainFrame, "The genes you are loading can not be associated with reactions in the map.\n"
                        + "Please extract reaction Info. containing associated genes before you load gene expressions.",
                        "Warning", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (mainFrame.currFile != null) {
                fileChooser.setCurrentDirectory(mainFrame.currFile.getParentFile());
            }
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                BufferedReader geneInput = new BufferedReader(new FileReader(mainFrame.currFile));
                String line = geneInput.readLine();
                if (!line.startsWith("#")) {
                    throw new Exception("File headre is not defined. such as #Gene\tColumn 1...");
                }
                // The "#" is dropped before splitting, so the first header name is the gene column
                // label.
                String[] header = line.substring(1).split("\t");
                int colLen = header.length;
                ArrayList<String> headerList = new ArrayList<String>();
                headerList.addAll(Arrays.asList(header));
                TreeMap<String, Double[]> paraMap = new TreeMap<String, Double[]>();
                double max = Double.NEGATIVE_INFINITY;
                double min = Double.POSITIVE_INFINITY;
                while ((line = geneInput.readLine()) != null) {
                    String[] tokens = line.split("\t");
                    // Rows with the wrong field count are skipped. Cells that do not parse stay
                    // null, and they are left out of the range and out of every average later on.
                    if (colLen != tokens.length) {
                        continue;
                    }
                    Double[] vals = new Double[colLen - 1];
                    for (int i = 1; i < colLen; i++) {
                        Double d = str2DoubleObj(tokens[i]);
                        vals[i - 1] = d;
                        if (d != null) {
                            max = Math.max(max, vals[i - 1]);
                            min = Math.min(min, vals[i - 1]);
                        }
                    }
                    // A repeated gene keeps its last row.
                    paraMap.put(tokens[0], vals);
                }
                JTextField maxField = new JTextField();
                JTextField minField = new JTextField();
                maxField.setText(String.valueOf(max));
                minField.setText(String.valueOf(min));
                String message = "Min/Max cutoff.";
                Object[] options = {message, "Min: ", minField, "Max: ", maxField};
                int result = JOptionPane.showOptionDialog(mainFrame, options, "Min/Max cutoff", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"OK", "Cancel"}, "OK");
                if (result == 0) {
                    min = Double.valueOf(minField.getText());
                    max = Double.valueOf(maxField.getText());
                }
                // As in importFluxFile, the lower cutoff is pushed to at most -1 before charting.
                min = Math.min(-1, min);
                // headerList still contains the gene column label here, and importGeneInfoChart
                // removes it.
                importGeneInfoChart(item, paraMap, min, max, headerList);
                geneInput.close();
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Like str2Double, but returns null for text that does not parse, so callers can tell a
     * missing value from a real 0.
     */
    Double str2DoubleObj(String n) {
        try {
            return Double.valueOf(n);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Colours reaction edges by the flux of each gene box whose caption is a key in nameFluxMap.
     * First it greys every reaction's edges, their end items and its gene boxes. Then, for each
     * matched box, it stores the flux. If the box also has an "Equation" from the extract-info
     * step, it labels each edge with a direction marker and colours the edge by |flux|. Boxes with
     * no flux value get a white background.
     */
    public void importFluxFile(KeggPathwayItem item, HashMap<String, Double> nameFluxMap) {
        try {
            // These are the per-channel distances from FluxZeroColor to FluxMaxColor. With the
            // defaults they are -210, -210 and 0.
            int redDif = FluxMaxColor.getRed() - FluxZeroColor.getRed();
            int greenDif = FluxMaxColor.getGreen() - FluxZeroColor.getGreen();
            int blueDif = FluxMaxColor.getBlue() - FluxZeroColor.getBlue();
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
            // The loops walk a copy, so new ExtraInfoItem objects can be appended to itemVect
            // without disturbing the iteration.
            DefaultItem[] cartoItemList = itemVect.toArray(new DefaultItem[0]);
            for (DefaultItem cartoItem : cartoItemList) {
                if (cartoItem instanceof ReactionItem) {
                    ReactionItem react = (ReactionItem) cartoItem;
                    // Edges are found in the reaction's synchronize list, and the items at their
                    // ends in each edge's own synchronize list. The rest of the method reads them
                    // the same way.
                    for (DefaultItem tmpItem : react.getSynchronizeList()) {
                        if (tmpItem instanceof Edge) {
                            Edge tmpEdge = (Edge) tmpItem;
                            tmpEdge.setColors(FluxEqualZeroColor);
                            for (DefaultItem endItem : tmpEdge.getSynchronizeList()) {
                                endItem.setColors(FluxEqualZeroColor);
                            }
                        }
                    }
                    for (GeneItem tmpGene : react.geneList) {
                        tmpGene.setColors(FluxEqualZeroColor);
                    }
                }
            }
            for (DefaultItem cartoItem : cartoItemList) {
                if (cartoItem instanceof ReactionItem) {
                    ReactionItem react = (ReactionItem) cartoItem;
                    for (DefaultItem tmpItem : react.getSynchronizeList()) {
                        if (tmpItem instanceof Edge) {
                            ((Edge) tmpItem).clearExtraHeader();
                        }
                    }
                    for (GeneItem tmpGene : react.geneList) {
                        // Old flux values and edge markers are cleared on every import, so a box
                        // that is missing from the new file loses its previous value.
                        tmpGene.clearFlux();
                        if (nameFluxMap.containsKey(tmpGene.caption)) {
                            Double fluxVal = nameFluxMap.get(tmpGene.caption);
                            // The info item is created once per gene box and also appended to the
                            // canvas list so that it is drawn.
                            if (tmpGene.extraItem == null) {
                                tmpGene.extraItem = new ExtraInfoItem(Color.BLACK, Color.BLACK, tmpGene, 200);
                                itemVect.add(tmpGene.extraItem);
                            }
                            // The flux is stored even when the box has no equation.
                            tmpGene.setFlux(fluxVal);
                            String Equation = tmpGene.extraInfoMap.get("Equation");
                            // Without an equation the flux stays on the box, but the box stays
                            // grey and its edges are not touched.
                            if (Equation == null) {
                                continue;
                            }
                            // A box with both a flux and an equation is drawn black, and so is
                            // each compound it reaches through its edges.
                            tmpGene.setColors(Color.BLACK);
                            boolean isNegativeFlux = fluxVal < 0;
                            // Maps each compound in the equation to true for the left side and
                            // false for the right side.
                            TreeMap<String, Boolean> compSignMap = getEquationSignMap(Equation);
                            for (DefaultItem tmpItem : react.getSynchronizeList()) {
                                if (!(tmpItem instanceof Edge)) {
                                    continue;
                                }
                                Edge tmpEdge = (Edge) tmpItem;
                                CompoundItem tmpComp = null;
                                // When an edge touches several compounds, the last one in its list
                                // is used.
                                for (DefaultItem tmpCompItem : tmpEdge.getSynchronizeList()) {
                                    if (tmpCompItem instanceof CompoundItem) {
                                        tmpComp = (CompoundItem) tmpCompItem;
                                    }
                                }
                                if (tmpComp != null) {
                                    tmpComp.setColors(Color.BLACK);
                                    // The bracketed one-letter tag is removed, so a caption such
                                    // as "A[c]" matches the name "A" from the equation.
                                    String caption = tmpComp.caption.replaceAll("\\[[cnmegxpvhlr]\\]", "");
                                    if (compSignMap.containsKey(caption)) {
                                        boolean direct = compSignMap.get(caption);
                                        // For a positive flux, a left-side compound passes false
                                        // and a right-side compound passes true. A negative flux
                                        // swaps the two.
                                        tmpEdge.addExtraHeader(react.getFluxHeader(tmpComp, isNegativeFlux ? direct : !direct));
                                        Double fluxAbsVal = Math.abs(fluxVal);
                                        // The checks run in order: above maxFlux gives
                                        // FluxOverMaxColor, exactly 0 gives FluxEqualZeroColor,
                                        // and anything in between is interpolated. When several
                                        // gene boxes of one reaction carry flux, the last box
                                        // processed sets the edge colour.
                                        if (fluxAbsVal > maxFlux) {
                                            tmpEdge.setColors(FluxOverMaxColor);
                                            continue;
                                        }
                                        if (fluxAbsVal == 0) {
                                            tmpEdge.setColors(FluxEqualZeroColor);
                                            continue;
                                        }
                                        // Linear blend. With the defaults and a flux of 5, the
                                        // rate is 0.25, so red and green are 210 - 0.25 * 210 =
                                        // 157.5, truncated to 157, and blue stays 255, giving
                                        // Color(157, 157, 255).
                                        double colorRate = fluxAbsVal / maxFlux;
                                        tmpEdge.setColors(new Color((int) (FluxZeroColor.getRed() + colorRate * redDif),
                                                (int) (FluxZeroColor.getGreen() + colorRate * greenDif),
                                                (int) (FluxZeroColor.getBlue() + colorRate * blueDif)));
                                    }
                                }
                            }
                        } else {
                            tmpGene.backgroundColor = Color.WHITE;
                        }
                    }
                }
            }
            item.pathwayMap.canvasPanel.canvas.reflash();
            item.pathwayMap.canvasPanel.repaint();
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile(KeggPathwayItem, java.util.HashMap<String, Double>):" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Draws the "Flux" range chart. It adds a summary panel with two bars, for the mean lower
     * bound and the mean upper bound, and a two-value chart on each gene box whose caption is a
     * key in reactMap. Values are scaled so that the upper cutoff is +1 and the lower cutoff has
     * magnitude 1.
     */
    public void importExtraChart(KeggPathwayItem item, TreeMap<String, double[]> reactMap, double cutoffMin, double cutoffMax) {
        try {
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            double minEverage = 0;
            double maxEverage = 0;
            // Each pair is {lower, upper}. The means are taken over all rows before the cutoffs
            // apply.
            for (String rn : reactMap.keySet()) {
                double[] pair = reactMap.get(rn);
                min = Math.min(min, pair[0]);
                max = Math.max(max, pair[1]);
                minEverage += pair[0];
                maxEverage += pair[1];
            }
            minEverage /= reactMap.size();
            maxEverage /= reactMap.size();
            // An infinite cutoff means no limit, and a finite one narrows the range and caps the
            // means. Example: data from -20 to 30 with cutoffs -10 and 10 gives min -10 and max
            // 10.
            if (cutoffMin != Double.NEGATIVE_INFINITY) {
                min = Math.max(min, cutoffMin);
                minEverage = Math.max(minEverage, cutoffMin);
            }
            if (cutoffMax != Double.POSITIVE_INFINITY) {
                max = Math.min(max, cutoffMax);
                maxEverage = Math.min(maxEverage, cutoffMax);
            }
            // The mean upper bound becomes a fraction of max, and the mean lower bound a fraction
            // of min with its sign kept. Example: a mean lower bound of -5 with min -10 gives 5 /
            // -10 = -0.5.
            maxEverage /= max;
            minEverage = (-minEverage) / min;
            // maxMinRate is the share of the chart height above the zero line. With max 10 and min
            // -5 it is 10 / 15, about 0.67.
            double maxMinRate = max / (max - min);
            // A new panel is placed to the right of the panels this item already has. A panel
            // whose name is already known keeps its x position.
            int cx = (int) (10 + item.extraViewBounds);
            if (item.extraViewSet.containsKey("Flux")) {
                cx = item.extraViewSet.get("Flux").cx;
            }
            // The summary bars are labelled "Min" and "Max", and the scale labels show max and min
            // with two decimals.
            ExtraView extraView = new ExtraView("Flux", cx, 30,
                    new String[]{"Min", "Max"}, new double[]{minEverage, maxEverage},
                    String.format("%.2f", max), String.format("%.2f", min), maxMinRate, true);
            item.pathwayMap.canvasPanel.setExtraView("Flux", extraView);
            // extraViewBounds grows only the first time a name is used, so re-importing does not
            // push later panels further right.
            if (!item.extraViewSet.containsKey("Flux")) {
                item.extraViewBounds += extraView.bounds;
                item.extraViewSet.put("Flux", extraView);
            }
            double absMin = Math.abs(min);
            ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem cartoItem : itemVect.toArray(new DefaultItem[0])) {
                if (cartoItem instanceof ReactionItem) {
                    ReactionItem react = (ReactionItem) cartoItem;
                    for (GeneItem tmpGene : react.geneList) {
                        if (reactMap.containsKey(tmpGene.caption)) {
                            double[] pair = reactMap.get(tmpGene.caption);
                            // As elsewhere, the info item is made once and appended to the canvas
                            // list. This is allowed because the loop walks a copy.
                            if (tmpGene.extraItem == null) {
                                tmpGene.extraItem = new ExtraInfoItem(Color.BLACK, Color.BLACK, tmpGene, 200);
                                itemVect.add(tmpGene.extraItem);
                            }
                            // Each box gets {lower / |min|, upper / max} after clamping to the
                            // range. Example: the pair {-3, 8} with min -5 and max 10 gives {-0.6,
                            // 0.8}.
                            tmpGene.setFluxChart(new double[]{Math.max(min, pair[0]) / absMin,
                                Math.min(pair[1], max) / max}, maxMinRate);
                        }
                    }
                }
            }
            item.pathwayMap.canvasPanel.canvas.reflash();
            item.pathwayMap.canvasPanel.repaint();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Draws a multi-column chart. It adds a summary panel keyed by name, with one slot per value
     * column, and gives each matched gene box one bar per column. Positive values are scaled by
     * max and negative values by |min|, each clamped to the range first.
     */
    public void importExtraChart(String name, KeggPathwayItem item, TreeMap<String, double[]> reactMap,
            double cutoffMin, double cutoffMax, ArrayList<String> headerList) {
        try {
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            for (String rn : reactMap.keySet()) {
                double[] vals = reactMap.get(rn);
                for (double d : vals) {
                    min = Math.min(min, d);
                    max = Math.max(max, d);
                }
            }
            // Unlike the two-value version, the cutoffs here only narrow the range; no means are
            // computed.
            if (cutoffMin != Double.NEGATIVE_INFINITY) {
                min = Math.max(min, cutoffMin);
            }
            if (cutoffMax != Double.POSITIVE_INFINITY) {
                max = Math.min(max, cutoffMax);
            }
            double maxMinRate = max / (max - min);
            // Drops the first header name, which labels the key column, so the labels line up with
            // the value arrays. This changes the caller's list.
            headerList.remove(0);
            String[] heatArr = headerList.toArray(new String[0]);
            // vars stays all zero, so the summary panel shows labels, axis and scale, with
            // zero-height bars.
            double[] vars = new double[heatArr.length];
            int cx = (int) (10 + item.extraViewBounds);
            if (item.extraViewSet.containsKey(name)) {
                cx = item.extraViewSet.get(name).cx;
            }
            ExtraView extraView = new ExtraView(name, cx, 30,
                    heatArr, vars, String.format("%.2f", max), String.format("%.2f", min), maxMinRate, true);
            item.pathwayMap.canvasPanel.setExtraView(name, extraView);
            if (!item.extraViewSet.containsKey(name)) {
                item.extraViewBounds += extraView.bounds;
                item.extraViewSet.put(name, extraView);
            }
            double absMin = Math.abs(min);
            ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem cartoItem : itemVect.toArray(new DefaultItem[0])) {
                if (cartoItem instanceof ReactionItem) {
                    ReactionItem react = (ReactionItem) cartoItem;
                    for (GeneItem tmpGene : react.geneList) {
                        if (reactMap.containsKey(tmpGene.caption)) {
                            double[] vals = reactMap.get(tmpGene.caption);
                            double[] rateVals = new double[vals.length];
                            for (int i = 0; i < vals.length; i++) {
                                // Example with max 10 and min -4: a value of 15 becomes 1, 5
                                // becomes 0.5, -2 becomes -0.5, and -8 becomes -1.
                                if (vals[i] >= 0) {
                                    rateVals[i] = Math.min(vals[i], max) / max;
                                } else {
                                    rateVals[i] = Math.max(min, vals[i]) / absMin;
                                }
                            }
                            if (tmpGene.extraItem == null) {
                                tmpGene.extraItem = new ExtraInfoItem(Color.BLACK, Color.BLACK, tmpGene, 200);
                                itemVect.add(tmpGene.extraItem);
                            }
                            tmpGene.setFluxChart(rateVals, maxMinRate);
                        }
                    }
                }
            }
            item.pathwayMap.canvasPanel.canvas.reflash();
            item.pathwayMap.canvasPanel.repaint();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Draws the "Gene Exp." chart. Value columns that share a header name form one group. A
     * summary panel shows each group's mean over all genes. Each gene box whose "Gene" info names
     * a gene in geneMap gets, for every group, the mean, lowest and highest of that gene's values,
     * scaled the same way as the other charts. Null cells are skipped everywhere.
     */
    public void importGeneInfoChart(KeggPathwayItem item, TreeMap<String, Double[]> geneMap,
            double cutoffMin, double cutoffMax, ArrayList<String> headerList) {
        try {
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
            for (String rn : geneMap.keySet()) {
                Double[] vals = geneMap.get(rn);
                for (Double d : vals) {
                    if (d != null) {
                        min = Math.min(min, d);
                        max = Math.max(max, d);
                    }
                }
            }
            if (cutoffMin != Double.NEGATIVE_INFINITY) {
                min = Math.max(min, cutoffMin);
            }
            if (cutoffMax != Double.POSITIVE_INFINITY) {
                max = Math.min(max, cutoffMax);
            }
            // min can still be positive when all the data lie above the cutoff. It is then set to
            // 0, so the zero line sits at the bottom. Example: data from 2 to 9 with cutoff -1
            // gives min 2, which becomes 0.
            if (min > 0) {
                min = 0;
            }
            // With min equal to 0 this is 1, which puts the zero line at the bottom edge of the
            // panel.
            double maxMinRate = max / (max - min);
            headerList.remove(0);
            // headerMap lists the value-array indexes for each name. The header "#Gene A A B"
            // gives A -> [0, 1] and B -> [2].
            HashMap<String, ArrayList<Integer>> headerMap = new HashMap<String, ArrayList<Integer>>();
            for (int i = 0; i < headerList.size(); i++) {
                String s = headerList.get(i);
                ArrayList<Integer> tmpArr = headerMap.get(s);
                if (tmpArr == null) {
                    tmpArr = new ArrayList<Integer>();
                    headerMap.put(s, tmpArr);
                }
                tmpArr.add(i);
            }
            String[] heatArr = new String[headerMap.size()];
            HashMap<String, Integer> headerSet = new HashMap<String, Integer>();
            int idx = 0;
            // headerSet numbers the distinct names in first-appearance order, so in that example
            // heatArr is ["A", "B"]. fIdx is a name's position in the chart.
            for (String s : headerList) {
                if (!headerSet.containsKey(s)) {
                    headerSet.put(s, idx);
                    heatArr[idx] = s;
                    idx++;
                }
            }
            double[] vars = new double[heatArr.length];
            int[] varsCount = new int[heatArr.length];
            for (String s : headerSet.keySet()) {
                int fIdx = headerSet.get(s);
                vars[fIdx] = 0;
                varsCount[fIdx] = 0;
            }
            // Summary values: for each group, this sums and counts every non-null value of every
            // gene, which gives one mean per group.
            for (String rn : geneMap.keySet()) {
                Double[] vals = geneMap.get(rn);
                for (String s : headerSet.keySet()) {
                    ArrayList<Integer> tmpArr = headerMap.get(s);
                    int fIdx = headerSet.get(s);
                    for (Integer geneIdx : tmpArr) {
                        if (vals[geneIdx] != null) { //跳过没有基因表达的基因
                            vars[fIdx] += vals[geneIdx];
                            varsCount[fIdx]++;
                        }
                    }
                }
            }
            for (String s : headerSet.keySet()) {
                int fIdx = headerSet.get(s);
                // The mean is scaled with its sign kept. A mean of 4 with max 8 gives 0.5, and a
                // mean of -2 with min -4 gives 2 / -4 = -0.5.
                vars[fIdx] /= varsCount[fIdx];
                if (vars[fIdx] >= 0) {
                    vars[fIdx] /= max;
                } else {
                    vars[fIdx] = -vars[fIdx] / min;
                }
                vars[fIdx] = Math.max(vars[fIdx], min);
                vars[fIdx] = Math.min(max, vars[fIdx]);
            }
            int cx = (int) (10 + item.extraViewBounds);
            if (item.extraViewSet.containsKey("Gene Exp.")) {
                cx = item.extraViewSet.get("Gene Exp.").cx;
            }
            // isFilled is false, so the expression chart draws outlined bars instead of filled
            // ones.
            ExtraView extraView = new ExtraView("Gene Exp.", cx, 30,
                    heatArr, vars, String.format("%.2f", max), String.format("%.2f", min), maxMinRate, false);
            item.pathwayMap.canvasPanel.setExtraView("Gene Exp.", extraView);
            if (!item.extraViewSet.containsKey("Gene Exp.")) {
                item.extraViewBounds += extraView.bounds;
                item.extraViewSet.put("Gene Exp.", extraView);
            }
            double absMin = Math.abs(min);
            ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem cartoItem : itemVect.toArray(new DefaultItem[0])) {
                if (cartoItem instanceof ReactionItem) {
                    ReactionItem react = (ReactionItem) cartoItem;
                    for (GeneItem tmpGene : react.geneList) {
                        // "Gene" holds the expression stored by importExtraInfo, such as
                        // "g1+g2,(g3,g4)". Splitting on "+" and "," and then removing the
                        // parentheses with their surrounding spaces gives g1, g2, g3 and g4.
                        String geneList = tmpGene.extraInfoMap.get("Gene");
                        if (geneList != null) {
                            for (String gene : geneList.split("\\+|,")) {
                                gene = gene.replaceAll(" *\\( *| *\\) *", "");
                                // A gene that is not in the table is skipped and leaves the box
                                // unchanged.
                                if (geneMap.containsKey(gene)) {
                                    Double[] vals = geneMap.get(gene);
                                    // For each group, rateVals holds {mean, lowest, highest} of
                                    // this gene's non-null values.
                                    double[][] rateVals = new double[heatArr.length][3];
                                    double[] rateValsCount = new double[heatArr.length];
                                    for (String hn : heatArr) {
                                        ArrayList<Integer> tmpArr = headerMap.get(hn);
                                        int fidx = headerSet.get(hn);
                                        rateVals[fidx][0] = 0;
                                        rateVals[fidx][1] = Double.POSITIVE_INFINITY;
                                        rateVals[fidx][2] = Double.NEGATIVE_INFINITY;
                                        rateValsCount[fidx] = 0;
                                        for (Integer geneIdx : tmpArr) {
                                            if (vals[geneIdx] != null) {
                                                rateVals[fidx][0] += vals[geneIdx];
                                                rateVals[fidx][1] = Math.min(rateVals[fidx][1], vals[geneIdx]);
                                                rateVals[fidx][2] = Math.max(rateVals[fidx][2], vals[geneIdx]);
                                                rateValsCount[fidx]++; //计数每个基因总数
                                            }
                                        }
                                        // A group with no values for this gene gets 0 as both its
                                        // lowest and its highest value.
                                        if (rateVals[fidx][1] == Double.POSITIVE_INFINITY || rateVals[fidx][2] == Double.NEGATIVE_INFINITY) {
                                            rateVals[fidx][1] = 0;
                                            rateVals[fidx][2] = 0;
                                        }
                                        rateVals[fidx][0] /= rateValsCount[fidx]; //每个基因表达的平均值
                                        // All three numbers are scaled by the sign of the mean.
                                        // With max 10, a group holding 4 and 8 gives {0.6, 0.4,
                                        // 0.8}.
                                        if (rateVals[fidx][0] >= 0) {
                                            rateVals[fidx][0] = Math.min(rateVals[fidx][0], max) / max;
                                            rateVals[fidx][1] = Math.min(rateVals[fidx][1], max) / max;
                                            rateVals[fidx][2] = Math.min(rateVals[fidx][2], max) / max;
                                        } else {
                                            rateVals[fidx][0] = Math.max(min, rateVals[fidx][0]) / absMin;
                                            rateVals[fidx][1] = Math.max(min, rateVals[fidx][1]) / absMin;
                                            rateVals[fidx][2] = Math.max(min, rateVals[fidx][2]) / absMin;
                                        }
                                    }
                                    if (tmpGene.extraItem == null) {
                                        tmpGene.extraItem = new ExtraInfoItem(Color.BLACK, Color.BLACK, tmpGene, 200);
                                        itemVect.add(tmpGene.extraItem);
                                    }
                                    // A box that lists several matched genes gets one call per
                                    // gene, each with that gene's name and its own values.
                                    tmpGene.setGeneExpressChart(gene, rateVals, maxMinRate);
                                }
                            }
                        }
                    }
                }
            }
            item.pathwayMap.canvasPanel.canvas.reflash();
            item.pathwayMap.canvasPanel.repaint();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::importFluxFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Splits a reaction equation into compound names, mapping left-side names to true and
     * right-side names to false. The arrows it recognises are "-->", "==>", "<-->" and "<==>",
     * with any spaces around them, and compounds are separated by "+". A parse error is shown in a
     * dialog, and whatever was collected so far is returned.
     */
    public TreeMap<String, Boolean> getEquationSignMap(String equetion) {
        TreeMap<String, Boolean> resMap = new TreeMap<String, Boolean>();
        try {
            // This is the form with one leading bracketed tag and a colon, such as "[c] : (2) A +
            // B --> C". The tag and the coefficients such as "(2)" are removed, which gives A and
            // B as true and C as false.
            if (equetion.matches("\\[[cnmegxpvhlr]\\] :.*")) {
                equetion = equetion.replaceAll("((\\[[cnmegxpvhlr]\\] :)|(\\([0-9\\.]+\\)))( )*", "");
                String[] subEquation = equetion.split("( )*((<(--|==)>)|((--|==)>))( )*");
                // Left-side compounds: "A + B --> C" splits into "A + B" and "C".
                String[] compounds = subEquation[0].split("( )*(\\+)( )*");
                for (String s : compounds) {
                    resMap.put(s, true);
                }
                // An equation with no recognised arrow has only one part, so all of its compounds
                // map to true.
                if (subEquation.length == 2) {
                    compounds = subEquation[1].split("( )*(\\+)( )*");
                    for (String s : compounds) {
                        resMap.put(s, false);
                    }
                }
            } else {
                // This is the form with a tag on each compound, such as "A[c] + (2) B[m] <==>
                // C[c]". Each name loses its tag and its leading coefficient, which gives A and B
                // as true and C as false.
                String[] subEquation = equetion.split("( )*((<(--|==)>)|((--|==)>))( )*");
                String[] compounds = subEquation[0].split("( )*(\\+)( )*");
                for (String s : compounds) {
                    resMap.put(s.replaceAll("(\\[[cnmegxpvhlr]\\])|(\\([0-9\\.]+\\)( )*)", ""), true);
                }
                // A compound that appears on both sides ends up false, because the right side is
                // written last.
                if (subEquation.length == 2) {
                    compounds = subEquation[1].split("( )*(\\+)( )*");
                    for (String s : compounds) {
                        resMap.put(s.replaceAll("(\\[[cnmegxpvhlr]\\])|(\\([0-9\\.]+\\)( )*)", ""), false);
                    }
                }
            }
        } catch (Exception e) {
            // In the first form the dialog shows the equation after stripping, because equetion
            // was reassigned there.
            JOptionPane.showMessageDialog(mainFrame, "KeggFlowCtrl::getEquationSignMap():" + e.toString() + "\nThe equetion is: " + equetion, "Error", JOptionPane.PLAIN_MESSAGE);
        }
        // Never null. An empty map means that no compound will match.
        return resMap;
    }

    /**
     * Rebuilds canvas items from a file written by saveFile and shifts them so that the smallest
     * item centre coordinates land on center. Items refer to one another by id, so reading takes
     * three passes: shapes and gene boxes first, then reactions that look up their genes, then
     * edges that look up both ends. A missing or malformed numeric field throws and aborts the
     * whole read.
     */
    ArrayList<DefaultItem> readCartoFile(File file, Point2D center) throws Exception {
        InputStream ins = new FileInputStream(file);
        ArrayList<TreeMap<String, String>> mapArr;
        try {
            ObjectInputStream oin = new ObjectInputStream(ins) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Each class name is checked before it is loaded. Any class in the stream
                    // other than ArrayList, TreeMap or String makes readObject fail with
                    // InvalidClassException.
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name)
                            && !TreeMap.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in map file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // This is an unchecked cast. The entry contents are only checked as they are read
            // below.
            mapArr = (ArrayList<TreeMap<String, String>>) oin.readObject();
            oin.close();
        } finally {
            ins.close();
        }
        // itemVector is the list returned to the canvas. itemMap resolves saved ids to items,
        // including gene boxes.
        ArrayList<DefaultItem> itemVector = new ArrayList<DefaultItem>();
        TreeMap<String, DefaultItem> itemMap = new TreeMap<String, DefaultItem>();
        // These track the smallest centre coordinates of the placed shapes and gene boxes, for the
        // final shift.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        for (int i = 0; i < mapArr.size(); i++) {
            TreeMap<String, String> treeMap = mapArr.get(i);
            String item_type = treeMap.get("item_type");
            String item_id = treeMap.get("item_id");
            // Edges and reactions are skipped here and built in later passes, once the items they
            // refer to exist.
            if ("Edge".equals(item_type)) {
            } else if ("CompoundItem".equals(item_type)) {
                double tmpX = Double.valueOf(treeMap.get("center_x"));
                double tmpY = Double.valueOf(treeMap.get("center_y"));
                minX = Math.min(tmpX, minX);
                minY = Math.min(tmpY, minY);
                CompoundItem tmpCompoundItem = new CompoundItem(treeMap.get("name"), new Point2D.Double(tmpX, tmpY),
                        Double.valueOf(treeMap.get("Diameter")), new Color(Integer.valueOf(treeMap.get("color"))),
                        new Color(Integer.valueOf(treeMap.get("BGColor"))), 110);
                // The caption is set separately from the name, so both survive a save and a load
                // on their own.
                tmpCompoundItem.setCaption(treeMap.get("caption"));
                itemMap.put(item_id, tmpCompoundItem);
                itemVector.add(tmpCompoundItem);
            } else if ("GeneItem".equals(item_type)) {
                double tmpX = Double.valueOf(treeMap.get("center_x"));
                double tmpY = Double.valueOf(treeMap.get("center_y"));
                minX = Math.min(tmpX, minX);
                minY = Math.min(tmpY, minY);
                GeneItem tmpGeneItem = new GeneItem(treeMap.get("name"),
                        new Point2D.Double(tmpX, tmpY),
                        Double.valueOf(treeMap.get("width")),
                        Double.valueOf(treeMap.get("height")),
                        new Color(Integer.valueOf(treeMap.get("color"))),
                        new Color(Integer.valueOf(treeMap.get("BGColor"))), 100);
                tmpGeneItem.caption = treeMap.get("caption");
                // Gene boxes go only into the id lookup and not into the returned list. The
                // reactions that own them are what reach them.
                itemMap.put(item_id, tmpGeneItem);
            } else if ("MapItem".equals(item_type)) {
                double tmpX = Double.valueOf(treeMap.get("center_x"));
                double tmpY = Double.valueOf(treeMap.get("center_y"));
                minX = Math.min(tmpX, minX);
                minY = Math.min(tmpY, minY);
                MapItem tmpMapItem = new MapItem(treeMap.get("entryName"), treeMap.get("caption"),
                        new Point2D.Double(tmpX, tmpY), Double.valueOf(treeMap.get("width")),
                        Double.valueOf(treeMap.get("height")), 10.5, 10.5,
                        new Color(Integer.valueOf(treeMap.get("color"))),
                        new Color(Integer.valueOf(treeMap.get("BGColor"))), 90, KeggFlowCtrl.this);
                tmpMapItem.caption = treeMap.get("caption");
                itemMap.put(item_id, tmpMapItem);
                itemVector.add(tmpMapItem);
            } else if ("MapLabel".equals(item_type)) {
                double tmpX = Double.valueOf(treeMap.get("center_x"));
                double tmpY = Double.valueOf(treeMap.get("center_y"));
                minX = Math.min(tmpX, minX);
                minY = Math.min(tmpY, minY);
                MapLabel tmpMapLabel = new MapLabel(treeMap.get("caption"), new Point2D.Double(tmpX, tmpY),
                        Double.valueOf(treeMap.get("width")),
                        Double.valueOf(treeMap.get("height")),
                        new Color(Integer.valueOf(treeMap.get("color"))),
                        new Color(Integer.valueOf(treeMap.get("BGColor"))), 80);
                itemMap.put(item_id, tmpMapLabel);
                itemVector.add(tmpMapLabel);
            } else if ("ReactionItem".equals(item_type)) {
            } else if ("RoundRectangle".equals(item_type)) {
                double tmpX = Double.valueOf(treeMap.get("center_x"));
                double tmpY = Double.valueOf(treeMap.get("center_y"));
                minX = Math.min(tmpX, minX);
                minY = Math.min(tmpY, minY);
                MapLabel2 tmpMapLabel2 = new MapLabel2(treeMap.get("caption"), new Point2D.Double(tmpX, tmpY),
                        Double.valueOf(treeMap.get("width")), Double.valueOf(treeMap.get("height")), 25, 25,
                        new Color(Integer.valueOf(treeMap.get("color"))),
                        new Color(Integer.valueOf(treeMap.get("BGColor"))), 110);
                itemMap.put(item_id, tmpMapLabel2);
                itemVector.add(tmpMapLabel2);
            }
        }
        // Second pass: reactions, once every gene box id is known.
        for (int i = 0; i < mapArr.size(); i++) {
            TreeMap<String, String> treeMap = mapArr.get(i);
            String item_type = treeMap.get("item_type");
            String item_id = treeMap.get("item_id");
            if ("ReactionItem".equals(item_type)) {
                ArrayList<GeneItem> geneList = new ArrayList<GeneItem>();
                // Unknown ids are skipped, so a reaction can end up with fewer boxes than it was
                // saved with.
                for (String s : treeMap.get("geneList").split(",")) {
                    DefaultItem tmpItem = itemMap.get(s);
                    if (tmpItem != null) {
                        geneList.add((GeneItem) tmpItem);
                    }
                }
                // The saved entry has only a name, an id and a gene list, so no position is
                // restored for the reaction.
                ReactionItem tmpReactionItem = new ReactionItem(treeMap.get("name"), geneList, 120);
                itemMap.put(item_id, tmpReactionItem);
                itemVector.add(tmpReactionItem);
            }
        }
        // Third pass: edges, once every item they may join exists.
        for (int i = 0; i < mapArr.size(); i++) {
            TreeMap<String, String> treeMap = mapArr.get(i);
            String item_type = treeMap.get("item_type");
            if ("Edge".equals(item_type)) {
                DefaultItem tmpItem1 = itemMap.get(treeMap.get("item1"));
                DefaultItem tmpItem2 = itemMap.get(treeMap.get("item2"));
                // An edge is rebuilt only when both of its ends resolve and are different items.
                if (tmpItem1 != null && tmpItem2 != null && tmpItem1 != tmpItem2) {
                    Edge tmpEdge = new Edge(tmpItem1, tmpItem2,
                            new Color(Integer.valueOf(treeMap.get("color"))),
                            Integer.valueOf(treeMap.get("header")), 5);
                    // Each rebuilt edge gets its own popup menu.
                    tmpEdge.setPopupMenu(new EdgePopupMenu(tmpEdge));
                    itemVector.add(tmpEdge);
                }
            }
        }
        // This is the offset that moves the smallest x and y onto the centre. Smallest values
        // (100, 50) with centre (-300, -200) shift every item by (-400, -250). Items whose
        // getCenterCoords returns null are not moved.
        minX = center.getX() - minX;
        minY = center.getY() - minY;
        for (DefaultItem item : itemVector) {
            Point2D p = item.getCenterCoords();
            if (p != null) {
                item.setCenterCoords(new Point2D.Double(p.getX() + minX, p.getY() + minY));
            }
        }
        return itemVector;
    }

    /**
     * After confirmation, closes every map under the given root: it removes the map's tab if open,
     * its PathCompMap entry and its tree node, and then removes the root node itself. getMapRoot
     * creates the root again when the next map is opened. Nothing is saved.
     */
    public void closeAllFile(MapRootItem mapRootItem) {
        try {
            int res = JOptionPane.showConfirmDialog(mainFrame, "Please make sure that you have saved all the maps.\nDo you want to close all the maps?",
                    "Warning message:", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                TreeMap<String, TreePath> treeMap = mainFrame.tree.getChild(mapRootItem.getPath());
                for (String key : treeMap.keySet()) {
                    Object obj = mainFrame.tree.getObject(treeMap.get(key));
                    if (obj instanceof KeggPathwayItem) {
                        KeggPathwayItem tmpItem = (KeggPathwayItem) obj;
                        Component comp = mainFrame.PathCompMap.get(tmpItem.treePath);
                        if (comp != null) {
                            mainFrame.tabbedPane.remove(comp);
                        }
                        mainFrame.PathCompMap.remove(tmpItem.treePath);
                        mainFrame.tree.removePath(tmpItem.treePath);
                    }
                }
                // Removing the "Maps" node as well leaves the tree without a maps root until
                // getMapRoot is next called.
                mainFrame.tree.removePath(mapRootItem.treePath);
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::closeFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Does the same cleanup for a single map after a yes/no confirmation. Nothing is saved, and
     * the tree node is removed along with the tab.
     */
    public void closeFile(KeggPathwayItem fileItem) {
        try {
            int res = JOptionPane.showConfirmDialog(mainFrame, "Please make sure that you have saved the map." + "\n"
                    + "Do you want to close the map " + fileItem.name + " ?", "Warning message:", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                Component comp = mainFrame.PathCompMap.get(fileItem.treePath);
                if (comp != null) {
                    mainFrame.tabbedPane.remove(comp);
                }
                mainFrame.PathCompMap.remove(fileItem.treePath);
                mainFrame.tree.removePath(fileItem.treePath);
            }
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::closeFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Edits keggRefUrl. Only "Submit", at index 0, stores the text, and the text is stored exactly
     * as typed.
     */
    public void configure() {
        try {
            JTextField keggRefUrlField = new JTextField();
            keggRefUrlField.setText(keggRefUrl);
            String message = "Kegg Reference Configulation Parameters.";
            Object[] options = {message, "Kegg Web Site URL: ", keggRefUrlField};
            int result = JOptionPane.showOptionDialog(mainFrame, options, "Configulation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
            if (result == 0) {
                keggRefUrl = keggRefUrlField.getText();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::configure():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Opens the colour range dialog filled with the current values and copies all five values back
     * once setVisible returns. The new scale is used only by the next two-column flux import. Maps
     * that are already coloured keep their colours.
     */
    public void fluxConfig() {
        DialogBag.FluxColorRangeDialog fcrDialog = new DialogBag().getFluxColorRangeDialog(mainFrame, true, maxFlux, FluxEqualZeroColor, FluxZeroColor, FluxMaxColor, FluxOverMaxColor);
        fcrDialog.setVisible(true);
        FluxEqualZeroColor = fcrDialog.FluxEqualZeroColor;
        FluxZeroColor = fcrDialog.FluxZeroColor;
        FluxMaxColor = fcrDialog.FluxMaxColor;
        FluxOverMaxColor = fcrDialog.FluxOverMaxColor;
        maxFlux = fcrDialog.getMaxFlux();
    }

    /**
     * After confirmation, removes every compound whose synchronize list is empty, then refreshes
     * and repaints the canvas. Other item types are never removed here.
     */
    public void removeCoumpoundWithoutEdge(KeggPathwayItem item) {
        try {
            int res = JOptionPane.showConfirmDialog(mainFrame,
                    "This action will remove all of the metabolites without reaction connections.",
                    "Warning message", JOptionPane.OK_CANCEL_OPTION);
            if (res != JOptionPane.OK_OPTION) {
                return;
            }
            ArrayList<DefaultItem> itemVect = item.pathwayMap.canvasPanel.canvas.getItems();
            ArrayList<DefaultItem> removeItemList = new ArrayList<DefaultItem>();
            for (DefaultItem cartoItem : itemVect) {
                if (cartoItem instanceof CompoundItem) {
                    CompoundItem compound = (CompoundItem) cartoItem;
                    if (compound.getSynchronizeList().isEmpty()) {
                        removeItemList.add(cartoItem);
                    }
                }
            }
            // The items are collected first and removed in one call after the loop, so the list is
            // not changed while it is being iterated.
            item.pathwayMap.canvasPanel.canvas.removeItems(removeItemList);
            item.pathwayMap.canvasPanel.canvas.reflash();
            item.pathwayMap.canvasPanel.repaint();
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::reactFilter():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Compares the map's gene box captions with the reaction abbreviations of a chosen model file.
     * The captions are shown in two lists the user can edit, "not in the model" on the left and
     * "in the model" on the right. Every reaction with a box in the list the user picks is then
     * selected on the canvas. The method returns early when no model is chosen or when nothing
     * matches.
     */
    public void reactFilter(KeggPathwayItem fileItem) {
        try {
            // null means the user cancelled the choice of model.
            String fileId = getItemFileId(fileItem, "Reaction filter", "Please choose a model which you want to compare with");
            if (fileId == null) {
                return;
            }
            TreeSet<String> mapSet = new TreeSet<String>();
            TreeSet<String> tableSet = new TreeSet<String>();
            Records res = new Records(mainFrame.modeDb.conn);
            // The flag picks which of the two database entity classes describes the reaction
            // table. Both are read the same way.
            if (mainFrame.isGPRModel) {
                REACTION_INDEX reactionIdx = new REACTION_INDEX();
                res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileId));
                // A fresh entity object is made for each row that res.next reads.
                while (res.next(reactionIdx = reactionIdx.getClass().newInstance())) {
                    tableSet.add(reactionIdx.ABBREVIATION.value());
                }
            } else {
                welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX reactionIdx = new welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX();
                res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileId));
                while (res.next(reactionIdx = reactionIdx.getClass().newInstance())) {
                    tableSet.add(reactionIdx.ABBREVIATION.value());
                }
            }
            // Matching is by exact text: gene box captions against reaction abbreviations.
            ArrayList<DefaultItem> itemList = fileItem.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem item : itemList) {
                if (item instanceof ReactionItem) {
                    for (GeneItem geneItem : ((ReactionItem) item).geneList) {
                        mapSet.add(geneItem.caption);
                    }
                }
            }
            // mapSet is sorted and has no duplicates, so each caption appears once, in sorted
            // order, in one of the lists.
            ArrayList<String> leftArr = new ArrayList<String>();
            ArrayList<String> rightArr = new ArrayList<String>();
            for (String key : mapSet) {
                if (tableSet.contains(key)) {
                    rightArr.add(key);
                    continue;
                }
                leftArr.add(key);
            }
            // If nothing matches, the dialog is skipped and nothing is selected.
            if (rightArr.isEmpty()) {
                JOptionPane.showMessageDialog(mainFrame, "There is no any reaction item matched!!", "Worning", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            JPanel panel = new JPanel();
            JScrollPane leftScrollPane1 = new JScrollPane();
            JList leftList = new JList();
            // The list models read the ArrayLists directly, so the move buttons only edit those
            // lists and then refresh the views.
            leftList.setModel(new AbstractListModel() {
                public int getSize() {
                    return leftArr.size();
                }

                // An index out of range gives null. The move actions treat a null first selection
                // as nothing selected.
                public Object getElementAt(int i) {
                    int size = leftArr.size();
                    if (size > 0 && size > i) {
                        return leftArr.get(i);
                    }
                    return null;
                }
            });
            leftScrollPane1.setPreferredSize(new Dimension(210, 100));
            leftScrollPane1.setBorder(BorderFactory.createTitledBorder("Rxns not exist in the model"));
            leftScrollPane1.setViewportView(leftList);
            panel.add(leftScrollPane1);
            JPanel midpanel = new JPanel();
            midpanel.setLayout(new GridLayout(2, 1));
            JButton rightMove = new JButton();
            rightMove.setText(">>");
            midpanel.add(rightMove);
            JButton leftMove = new JButton();
            leftMove.setText("<<");
            midpanel.add(leftMove);
            panel.add(midpanel);
            JScrollPane rightScrollPane1 = new JScrollPane();
            JList rightList = new JList();
            rightList.setModel(new AbstractListModel() {
                public int getSize() {
                    return rightArr.size();
                }

                public Object getElementAt(int i) {
                    int size = rightArr.size();
                    if (size > 0 && size > i) {
                        return rightArr.get(i);
                    }
                    return null;
                }
            });
            rightScrollPane1.setPreferredSize(new Dimension(210, 100));
            rightScrollPane1.setBorder(BorderFactory.createTitledBorder("Rxns exist in the model"));
            rightScrollPane1.setViewportView(rightList);
            panel.add(rightScrollPane1);
            rightMove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    Object[] obj = leftList.getSelectedValues();
                    if (obj.length == 0 || obj[0] == null) {
                        return;
                    }
                    // Every selected caption is moved. remove drops the first equal entry, and
                    // each caption occurs only once.
                    for (Object o : obj) {
                        rightArr.add((String) o);
                        leftArr.remove((String) o);
                    }
                    // Both lists are redrawn so the moved captions appear in their new list.
                    leftList.updateUI();
                    rightList.updateUI();
                }
            });
            leftMove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    Object[] obj = rightList.getSelectedValues();
                    if (obj.length == 0 || obj[0] == null) {
                        return;
                    }
                    for (Object o : obj) {
                        leftArr.add((String) o);
                        rightArr.remove((String) o);
                    }
                    leftList.updateUI();
                    rightList.updateUI();
                }
            });
            // The first entry of each list starts out selected.
            rightList.setSelectedIndex(0);
            leftList.setSelectedIndex(0);
            int result = JOptionPane.showOptionDialog(mainFrame, new Object[]{"Please select one of the reaction lists.", panel},
                    "Reaction filter", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Select Left List", "Select Right List", "Cancel"}, "Remove Left List");
            // Index 0 is "Select Left List" and 1 "Select Right List". Cancel or closing the
            // dialog selects nothing.
            if (result != 0 && result != 1) {
                return;
            }
            // Button index 0 picks the left list and index 1 the right. The lists include any
            // moves made while the dialog was open.
            ArrayList<String> selectArr = rightArr;
            if (result == 0) {
                selectArr = leftArr;
            }
            // The canvas selects by the reaction's caption, which joins the captions of its boxes.
            TreeSet<String> selectSet = new TreeSet<String>();
            for (DefaultItem item : itemList) {
                if (item instanceof ReactionItem) {
                    for (GeneItem geneItem : ((ReactionItem) item).geneList) {
                        if (selectArr.contains(geneItem.caption)) {
                            selectSet.add(item.getCaption());
                        }
                    }
                }
            }
            // groupSelect receives the captions of the chosen reactions.
            fileItem.pathwayMap.canvasPanel.groupSelect(selectSet);
            fileItem.pathwayMap.canvasPanel.repaint();
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::reactFilter():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Asks for a model file and stores reaction details on the map's gene boxes. Nothing happens
     * if the choice is cancelled.
     */
    public void importExtraInfo(KeggPathwayItem fileItem) {
        try {
            String fileId = getItemFileId(fileItem, "Extract equation and gene", "Please choose a model which you want to extract information from");
            if (fileId == null) {
                return;
            }
            importExtraInfo(fileItem, fileId);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::importExtraInfo():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Loads the chosen model file's reaction and protein tables into maps keyed by abbreviation.
     * For each gene box whose trimmed caption is a reaction abbreviation, it stores "Equation",
     * "Protein" and a derived "Gene" string. Every gene box's info is cleared first, so a box with
     * no match loses info from an earlier run. On success the item is marked so that gene
     * expression can be loaded.
     */
    public void importExtraInfo(KeggPathwayItem fileItem, String fileId) {
        try {
            TreeMap<String, REACTION_INDEX> reatTableNameMap = new TreeMap<String, REACTION_INDEX>();
            // One Records object runs both queries, one after the other.
            Records res = new Records(mainFrame.modeDb.conn);
            REACTION_INDEX reactionIdx = new REACTION_INDEX();
            res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileId));
            // Each row gets its own entity instance, which the map keeps as its value. A repeated
            // abbreviation keeps the last row read.
            while (res.next(reactionIdx = reactionIdx.getClass().newInstance())) {
                reatTableNameMap.put(reactionIdx.ABBREVIATION.value(), reactionIdx);
            }
            TreeMap<String, PROTEIN_INDEX> protTableNameMap = new TreeMap<String, PROTEIN_INDEX>();
            PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
            res.fetch(protIdx, protIdx.FILE_ID.equal(fileId));
            while (res.next(protIdx = protIdx.getClass().newInstance())) {
                protTableNameMap.put(protIdx.ABBREVIATION.value(), protIdx);
            }
            ArrayList<DefaultItem> itemList = fileItem.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem item : itemList.toArray(new DefaultItem[0])) {
                if (item instanceof ReactionItem) {
                    for (GeneItem geneItem : ((ReactionItem) item).geneList) {
                        geneItem.extraInfoMap.clear();
                        if (reatTableNameMap.containsKey(geneItem.caption.trim())) {
                            REACTION_INDEX reactinIdx = reatTableNameMap.get(geneItem.caption.trim());
                            TreeMap<String, String> extraInfoMap = new TreeMap<String, String>();
                            extraInfoMap.put("Equation", reactinIdx.EQUATION.value());
                            // With no protein list the equation is still kept, and the lists stay empty.
                            String protList = reactinIdx.PROTEIN.value() == null ? "" : reactinIdx.PROTEIN.value();
                            extraInfoMap.put("Protein", protList);
                            String geneList = "";
                            String listTag = "";
                            // "," separates alternative proteins and "+" the parts of one. Each
                            // protein is replaced by its gene, and a gene value that itself
                            // contains "," is wrapped in parentheses to keep its grouping.
                            // Example: "P1+P2, P3" with genes g1, g2 and "g3,g4" gives
                            // "g1+g2,(g3,g4)". Unknown proteins and proteins with no gene are left out.
                            for (String protSet : protList.split("( )*(,)( )*")) {
                                String geneSet = "";
                                String setTag = "";
                                for (String prot : protSet.split("( )*(\\+)( )*")) {
                                    // A protein is used only when it is in the protein table and
                                    // has a gene value.
                                    if (protTableNameMap.containsKey(prot) && protTableNameMap.get(prot).GENE.value() != null) {
                                        String gene = protTableNameMap.get(prot).GENE.value();
                                        if (gene.contains(",")) {
                                            gene = "(" + gene + ")";
                                        }
                                        geneSet += setTag + gene;
                                        setTag = "+";
                                    }
                                }
                                geneList += listTag + geneSet;
                                listTag = ",";
                            }
                            extraInfoMap.put("Gene", geneList);
                            if (geneItem.extraItem == null) {
                                // The info item is created once, in grey, and appended to the
                                // canvas list. The loop runs over a copy, which allows this.
                                geneItem.extraItem = new ExtraInfoItem(Color.BLACK, Color.GRAY, geneItem, 200);
                                itemList.add(geneItem.extraItem);
                            }
                            geneItem.setExtraInfo(extraInfoMap);
                        }
                    }
                }
            }
            fileItem.pathwayMap.canvasPanel.canvas.reflash();
            fileItem.pathwayMap.canvasPanel.repaint();
            // The flag is set only when the whole run succeeds, because an exception skips this
            // line.
            fileItem.hasExtractInfo = true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::importExtraInfo():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Same as importExtraInfo, but for the other model type. It is chosen by mainFrame.isGPRModel
     * in the item's menu.
     */
    public void importExtraInfoForGR(KeggPathwayItem fileItem) {
        try {
            String fileId = getItemFileId(fileItem, "Extract equation and gene", "Please choose a model which you want to extract information from");
            if (fileId == null) {
                return;
            }
            importExtraInfoForGR(fileItem, fileId);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::importExtraInfo():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Reads only the reaction table, whose rows already carry a gene column. No protein lookup is
     * done and no "Protein" entry is stored. Matching, clearing and marking work as in
     * importExtraInfo.
     */
    public void importExtraInfoForGR(KeggPathwayItem fileItem, String fileId) {
        try {
            TreeMap<String, welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX> reatTableNameMap = new TreeMap<String, welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX>();
            Records res = new Records(mainFrame.modeDb.conn);
            welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX reactionIdx = new welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX();
            res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileId));
            while (res.next(reactionIdx = reactionIdx.getClass().newInstance())) {
                reatTableNameMap.put(reactionIdx.ABBREVIATION.value(), reactionIdx);
            }
            ArrayList<DefaultItem> itemList = fileItem.pathwayMap.canvasPanel.canvas.getItems();
            for (DefaultItem item : itemList.toArray(new DefaultItem[0])) {
                if (item instanceof ReactionItem) {
                    for (GeneItem geneItem : ((ReactionItem) item).geneList) {
                        geneItem.extraInfoMap.clear();
                        if (reatTableNameMap.containsKey(geneItem.caption.trim())) {
                            welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX reactinIdx = reatTableNameMap.get(geneItem.caption.trim());
                            TreeMap<String, String> extraInfoMap = new TreeMap<String, String>();
                            extraInfoMap.put("Equation", reactinIdx.EQUATION.value());
                            // The gene text is taken as stored, with no added parentheses.
                            extraInfoMap.put("Gene", reactinIdx.GENE.value());
                            if (geneItem.extraItem == null) {
                                geneItem.extraItem = new ExtraInfoItem(Color.BLACK, Color.GRAY, geneItem, 200);
                                itemList.add(geneItem.extraItem);
                            }
                            geneItem.setExtraInfo(extraInfoMap);
                        }
                    }
                }
            }
            fileItem.pathwayMap.canvasPanel.canvas.reflash();
            fileItem.pathwayMap.canvasPanel.repaint();
            fileItem.hasExtractInfo = true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::importExtraInfo():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Lists every database file in the project tree that has a "Reaction Index" child, under both
     * kinds of database root. It lets the user pick one and returns that file's fileId, or null if
     * the user cancels. Each file item's toString is both the combo box label and the lookup key,
     * so two files with the same label resolve to the one found last.
     */
    String getItemFileId(KeggPathwayItem fileItem, String tittle, String msg) throws Exception {
        TreeMap<String, String> nameFileIdMap = new TreeMap<String, String>();
        // Only direct children of the tree's first row are searched for database roots.
        TreeMap<String, TreePath> rootMap = mainFrame.tree.getChild(mainFrame.tree.getPathForRow(0));
        JComboBox cbox = new JComboBox();
        for (String key : rootMap.keySet()) {
            Object obj = mainFrame.tree.getObject(rootMap.get(key));
            if (obj instanceof welrania.gpr_database.FlowCtrl.DatabaseRootActionItem) {
                welrania.gpr_database.FlowCtrl.DatabaseRootActionItem tmpItem = (welrania.gpr_database.FlowCtrl.DatabaseRootActionItem) obj;
                TreeMap<String, TreePath> databaseMap = mainFrame.tree.getChild(tmpItem.getPath());
                for (String dbName : databaseMap.keySet()) {
                    obj = mainFrame.tree.getObject(databaseMap.get(dbName));
                    if (obj instanceof welrania.gpr_database.FlowCtrl.DatabaseFileActionItem) {
                        welrania.gpr_database.FlowCtrl.DatabaseFileActionItem tmpFileItem = (welrania.gpr_database.FlowCtrl.DatabaseFileActionItem) obj;
                        TreeMap<String, TreePath> fileMap = mainFrame.tree.getChild(tmpFileItem.getPath());
                        for (String tbName : fileMap.keySet()) {
                            // The search stops at the first "Reaction Index" child, so each file
                            // is offered once.
                            if (tbName.equals("Reaction Index")) {
                                cbox.addItem(tmpFileItem.toString());
                                nameFileIdMap.put(tmpFileItem.toString(), tmpFileItem.fileId);
                                break;
                            }
                        }
                    }
                }
            } else if (obj instanceof welrania.gpr_database.GRFlowCtrl.DatabaseRootActionItem) {
                welrania.gpr_database.GRFlowCtrl.DatabaseRootActionItem tmpItem = (welrania.gpr_database.GRFlowCtrl.DatabaseRootActionItem) obj;
                TreeMap<String, TreePath> databaseMap = mainFrame.tree.getChild(tmpItem.getPath());
                for (String dbName : databaseMap.keySet()) {
                    obj = mainFrame.tree.getObject(databaseMap.get(dbName));
                    if (obj instanceof welrania.gpr_database.GRFlowCtrl.DatabaseFileActionItem) {
                        welrania.gpr_database.GRFlowCtrl.DatabaseFileActionItem tmpFileItem = (welrania.gpr_database.GRFlowCtrl.DatabaseFileActionItem) obj;
                        TreeMap<String, TreePath> fileMap = mainFrame.tree.getChild(tmpFileItem.getPath());
                        for (String tbName : fileMap.keySet()) {
                            if (tbName.equals("Reaction Index")) {
                                cbox.addItem(tmpFileItem.toString());
                                nameFileIdMap.put(tmpFileItem.toString(), tmpFileItem.fileId);
                                break;
                            }
                        }
                    }
                }
            }
        }
        int result = JOptionPane.showOptionDialog(mainFrame, new Object[]{msg, cbox}, tittle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, new String[]{"Submit", "Cancel"}, "Submit");
        if (result != 0) {
            return null;
        }
        return nameFileIdMap.get(cbox.getSelectedItem().toString());
    }

    /**
     * Returns the path of the "Maps" node under the tree's first row. The node is created and
     * added the first time it is needed, and again after closeAllFile has removed it.
     */
    public TreePath getMapRoot() throws Exception {
        String nodeName = "Maps";
        TreePath treeRoot = mainFrame.tree.getPathForRow(0);
        TreeMap<String, TreePath> treeMap = mainFrame.tree.getChild(treeRoot);
        TreePath tree = treeMap.get(nodeName);
        if (tree != null) {
            return tree;
        }
        MapRootItem mapRoot = new MapRootItem(nodeName);
        mainFrame.tree.addChild(mapRoot, treeRoot);
        return mapRoot.getPath();
    }

    /**
     * Tree node that groups the open maps. Its right-click menu creates, opens, loads and closes
     * maps.
     */
    public class MapRootItem implements ProjectTree.ActionItem {

        public TreePath treePath;
        public JPopupMenu popupMenu;
        public String name;

        public String toString() {
            return name;
        }

        MapRootItem(String pName) {
            name = pName;
            popupMenu = new JPopupMenu();
            JMenuItem openNewPathwayMapFile = new JMenuItem("Create new map");
            openNewPathwayMapFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // treePath is read when the menu item is clicked, not when the menu is built,
                    // so the click sees the path set later through setPath.
                    openNewCartoMapFile(treePath);
                }
            });
            popupMenu.add(openNewPathwayMapFile);
            JMenuItem openPathwayMapFile = new JMenuItem("Open map file (.cartomap)");
            openPathwayMapFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    openCartoMapFile(treePath);
                }
            });
            popupMenu.add(openPathwayMapFile);
            // A submenu groups the file import and the web retrieval.
            JMenuItem openKeggPathway = new JMenu("Load KEGG maps");
            JMenuItem openKeggLocalFile = new JMenuItem("Import KEGG map (.xml)");
            openKeggLocalFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    openKeggPathwayFile(treePath);
                }
            });
            openKeggPathway.add(openKeggLocalFile);
            JMenuItem connectKeggMenu = new JMenuItem("Retrieve KEGG map");
            connectKeggMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    getKeggPathwayList(treePath);
                }
            });
            openKeggPathway.add(connectKeggMenu);
            popupMenu.add(openKeggPathway);
            JMenuItem openCellDesignMapFile = new JMenuItem("Load CellDesigner maps");
            openCellDesignMapFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    openCellDesignMapFile(treePath);
                }
            });
            popupMenu.add(openCellDesignMapFile);
            JMenuItem closeMap = new JMenuItem("Close maps");
            closeMap.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    closeAllFile(MapRootItem.this);
                }
            });
            popupMenu.add(closeMap);
        }

        /**
         * Shows the popup at the click position within the given component.
         */
        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        /**
         * Double-clicking the root does nothing.
         */
        public void mouseDoubleClickedAction(ProjectTree.ActionItem item) {
        }

        public TreePath getPath() {
            return treePath;
        }

        public void setPath(TreePath pTreePath) {
            this.treePath = pTreePath;
        }
    }

    /**
     * Tree node for one open map. It owns the map panel, which outlives the tab. It also records
     * which chart panels have been added (extraViewSet) and where the next new one starts
     * (extraViewBounds).
     */
    public class KeggPathwayItem implements ProjectTree.ActionItem {

        public TreePath treePath;
        public JPopupMenu popupMenu;
        public String name;
        /**
         * Kept after the tab closes, so reopening the tab shows the same canvas.
         */
        public KeggMapPanel pathwayMap;
        public String desc;
        /**
         * Set by the extract-info methods. importGeneExpFile refuses to run until it is true.
         */
        public boolean hasExtractInfo = false;
        /**
         * Sum of the bounds of this map's chart panels, used to place the next new panel to their
         * right.
         */
        public double extraViewBounds = 0;
        /**
         * Chart panels keyed by name: "Flux", "Gene Exp." or the empty name. A known name reuses
         * its x position.
         */
        public HashMap<String, ExtraView> extraViewSet = new HashMap<String, ExtraView>();

        public String toString() {
            return name;
        }

        KeggPathwayItem(String pName, KeggMapPanel pPathwayMap, String pDesc) {
            name = pName;
            pathwayMap = pPathwayMap;
            desc = pDesc;
            popupMenu = new JPopupMenu();
            // The label names the mode a click switches to, taken from the static flag when the
            // menu is built. A click flips the flag for every map, but only this menu's label is
            // updated.
            JMenuItem changeShowMode = new JMenuItem("Show node " + (GeneItem.isShowCaption ? "name" : "caption"));
            changeShowMode.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    GeneItem.isShowCaption = !GeneItem.isShowCaption;
                    changeShowMode.setText("Show node " + (GeneItem.isShowCaption ? "name" : "caption"));
                    pathwayMap.canvasPanel.canvas.reflash();
                    pathwayMap.canvasPanel.updateUI();
                }
            });
            popupMenu.add(changeShowMode);
            JMenuItem replaceCaptions = new JMenuItem("Replace caption of nodes");
            replaceCaptions.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    replaceCaption(KeggPathwayItem.this);
                }
            });
            popupMenu.add(replaceCaptions);
            JMenuItem reactionFilter = new JMenuItem("Filter reaction by a model");
            reactionFilter.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    reactFilter(KeggPathwayItem.this);
                }
            });
            popupMenu.add(reactionFilter);
            JMenuItem rmCompNoEdgeMenu = new JMenuItem("Remove nodes (met) without edges");
            rmCompNoEdgeMenu.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    removeCoumpoundWithoutEdge(KeggPathwayItem.this);
                }
            });
            popupMenu.add(rmCompNoEdgeMenu);
            JMenuItem importExtraInfo = new JMenuItem("Extract reaction information from a model");
            importExtraInfo.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // The main frame's model type decides which extraction runs.
                    if (mainFrame.isGPRModel) {
                        importExtraInfo(KeggPathwayItem.this);
                    } else {
                        importExtraInfoForGR(KeggPathwayItem.this);
                    }
                }
            });
            popupMenu.add(importExtraInfo);
            JMenuItem importFluxFile = new JMenuItem("Load reaction fluxes");
            importFluxFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    importFluxFile(KeggPathwayItem.this);
                }
            });
            popupMenu.add(importFluxFile);
            JMenuItem importGeneExpFile = new JMenuItem("Load gene expressions");
            importGeneExpFile.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    importGeneExpFile(KeggPathwayItem.this);
                }
            });
            popupMenu.add(importGeneExpFile);
            JMenuItem saveMap = new JMenuItem("Save map");
            saveMap.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    saveFile(KeggPathwayItem.this);
                }
            });
            popupMenu.add(saveMap);
            JMenuItem closeMap = new JMenuItem("Close map");
            closeMap.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    closeFile(KeggPathwayItem.this);
                }
            });
            popupMenu.add(closeMap);
        }

        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        /**
         * A double-click brings the map's tab forward, reopening it if it was closed.
         */
        public void mouseDoubleClickedAction(ProjectTree.ActionItem item) {
            openKeggMapTab(KeggPathwayItem.this);
        }

        public TreePath getPath() {
            return treePath;
        }

        public void setPath(TreePath pTreePath) {
            this.treePath = pTreePath;
        }
    }

    /**
     * Tab close hook. It always answers true after removing the panel from PathCompMap. The tree
     * item and its panel remain, so openKeggMapTab can show the panel again.
     */
    public class PathCompMapCloseAction implements TabbedPane.TabCloseAction {

        KeggPathwayItem pathItem;

        PathCompMapCloseAction(KeggPathwayItem pPathItem) {
            pathItem = pPathItem;
        }

        public boolean isCloseTab(int idx) {
            mainFrame.PathCompMap.remove(pathItem.treePath);
            return true;
        }
    }

    /**
     * File chooser filter that shows folders and files whose lower-cased name ends with one of the
     * listed suffixes. Suffixes are given without the dot, for example "xml".
     */
    public class FileExtensionFilter extends FileFilter {

        String[] extension;
        String descript;

        public FileExtensionFilter(String[] pExtension, String pDescript) {
            extension = pExtension;
            descript = pDescript;
        }

        public boolean accept(File file) {
            // Starting from isDirectory keeps folders visible so the user can browse through them.
            boolean ret = file.isDirectory();
            for (String n : extension) {
                ret |= file.getName().toLowerCase().endsWith(n);
            }
            return ret;
        }

        public String getDescription() {
            return descript;
        }
    }

    /**
     * Chart panel drawn over the canvas. It has a bordered box iy pixels tall with one bar slot
     * per item, a zero line, max and min labels at the top and bottom right, the title above, and
     * item labels rotated 45 degrees below. Values in vars are fractions. Positive values grow up
     * from the zero line and reach the top at 1, and negative values grow down and reach the
     * bottom at -1.
     */
    public class ExtraView implements Canvas.ExtraView {

        /**
         * Each bar slot is ix = 16 pixels wide, and the chart area is iy = 40 pixels tall.
         */
        int ix = 16, iy = 40;
        public int cx;
        int cy;
        String[] items;
        double[] vars;
        String max, min, title;
        double minMaxRate;
        int w;
        double maxLen;
        int fw;
        int fh;
        int zeroY;
        int absw;
        double abs;
        double minRate;
        boolean isFilled = false;
        /**
         * Horizontal space this panel takes. The import methods add it to
         * KeggPathwayItem.extraViewBounds.
         */
        public double bounds;

        public ExtraView(String pTitle, int pCx, int pCy, String[] pItems, double[] pVars, String pMax, String pMin, double pMinMaxRate, boolean pIsFilled) {
            cx = pCx;
            cy = pCy;
            items = pItems;
            vars = pVars;
            max = pMax;
            min = pMin;
            title = pTitle;
            minMaxRate = pMinMaxRate;
            // Width of the bar area: 16 pixels per item, so 3 items give 48.
            w = items.length * ix;
            maxLen = 0;
            // The 1x1 image only supplies a Graphics2D for measuring text widths.
            Graphics2D g = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
            for (String s : items) {
                maxLen = Math.max(maxLen, DefaultItem.getTextWidth(g, s));
            }
            // Total width: the bar area, plus the wider of the min and max labels, plus a 25-pixel
            // margin.
            fw = w + (int) Math.max(DefaultItem.getTextWidth(g, min), DefaultItem.getTextWidth(g, max)) + 25;
            // The larger of the panel width and cx plus the title width, plus 10.
            bounds = (int) Math.max(fw, cx + DefaultItem.getTextWidth(g, title)) + 10;
            // The height leaves room for the longest label rotated 45 degrees, whose vertical
            // extent is its width times cos 45°.
            fh = iy + (int) (maxLen * Math.cos(Math.PI / 4d)) + 40;
            // Position of the zero line. With minMaxRate 0.75 and cy 30 it is 30 + 30 = 60, three
            // quarters of the way down the 40-pixel box.
            zeroY = (int) (cy + minMaxRate * iy);
            // Bars are 11 pixels wide (0.7 of 16, truncated) and start 4 pixels (16 / 4) into
            // their slot.
            absw = (int) (ix * 0.7);
            abs = (ix / 4);
            // Share of the height below the zero line, used to scale negative bars.
            minRate = 1d - minMaxRate;
            isFilled = pIsFilled;
        }

        @Override
        public void drawView(Graphics2D g) {
            // Drawing is done at 90% opacity. The previous composite and transform are saved here
            // and restored at the end, so other canvas drawing is not affected.
            AlphaComposite alphaComp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f);
            Composite oa = g.getComposite();
            g.setComposite(alphaComp);
            AffineTransform dTransform = g.getTransform();
            g.setColor(new Color(230, 230, 255));
            // The background extends 10 pixels left of the chart origin and 30 pixels above it, so
            // it covers the title too.
            g.fillRect(cx - 10, cy - 30, fw, fh + 10);
            g.setColor(Color.GRAY);
            g.drawRect(cx, cy, w, iy);
            g.drawLine(cx, zeroY, cx + w, zeroY);
            g.setColor(new Color(200, 0, 0));
            // max is drawn level with the top edge and min level with the bottom edge, to the
            // right of the bars.
            g.drawString(max, cx + w + 5, cy);
            g.drawString(min, cx + w + 5, cy + iy);
            g.drawString(title, cx, cy - 15);
            g.setColor(Color.BLACK);
            int bw;
            if (isFilled) {
                for (int i = 0; i < vars.length; i++) {
                    bw = i * ix;
                    // Example: var 0.5 with iy 40 and minMaxRate 0.75 gives a bar 15 pixels tall
                    // above zeroY. var -1 with minRate 0.25 gives a bar 10 pixels tall below it,
                    // which reaches the bottom edge.
                    if (vars[i] > 0) {
                        int bh = (int) (vars[i] * iy * minMaxRate);
                        g.fillRect((int) (cx + abs + bw), zeroY - bh, absw, bh);
                    } else {
                        int bh = (int) Math.abs(vars[i] * iy * minRate);
                        g.fillRect((int) (cx + abs + bw), zeroY, absw, bh);
                    }
                }
            } else {
                // Same geometry as above, but drawn as outlines for the expression chart.
                for (int i = 0; i < vars.length; i++) {
                    bw = i * ix;
                    if (vars[i] > 0) {
                        int bh = (int) (vars[i] * iy * minMaxRate);
                        g.drawRect((int) (cx + abs + bw), zeroY - bh, absw, bh);
                    } else {
                        int bh = (int) Math.abs(vars[i] * iy * minRate);
                        g.drawRect((int) (cx + abs + bw), zeroY, absw, bh);
                    }
                }
            }
            AffineTransform transform = g.getTransform();
            for (int i = 0; i < items.length; i++) {
                // The transform is reset for each label, so the rotations and translations do not
                // pile up.
                g.setTransform(transform);
                // Each label starts 5 pixels into its slot and 10 pixels below the box, then is
                // turned 45 degrees clockwise.
                g.translate(cx + 5 + i * ix, cy + iy + 10);
                g.rotate(Math.PI / 4d);
                g.drawString(items[i], 0, 0);
            }
            // The transform and composite saved at the start are restored, in that order.
            g.setTransform(dTransform);
            g.setComposite(oa);
        }
    }
}

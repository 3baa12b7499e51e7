/*
 * Parses an SBML XML stream with SAX into drawable map items and returns them as one list.
 * reaadSBML resets the maps and makes this object its own content and error handler. startElement,
 * endElement and characters then share the path string, the current id and name, and the text
 * buffer. Alias bounds are collected first under each species id, and a species becomes an item
 * only when its class text ends, so its bounds must come earlier in the document. Reactions become
 * ReactionItems, and their reactant, product and modifier links become Edges stored in the same
 * maps.
 */
package welrania.kegg_pathway;

import obmevio.DefaultItem;
import obmevio.geom.Edge;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.MapLabel;
import welrania.kegg_pathway.items.MapLabel2;
import welrania.kegg_pathway.items.ReactionItem;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class CellDesignDocReader extends DefaultHandler {

    /**
     * Text of the current element, built by characters and cleared at each endElement.
     */
    String content = "";
    /**
     * Slash-joined local names of the open elements, e.g. "/sbml/model/listOfSpecies/species";
     * every branch matches on its full value.
     */
    String path = "";
    /**
     * Offsets subtracted from each alias bound's x and y, so x=250, y=320 is placed at (50, 20).
     */
    double relX = 200;
    double relY = 300;
    /**
     * Set by a speciesAlias, species or reaction start tag and read by the nested tags that
     * follow; a reaction's links attach to the last reaction seen.
     */
    String currItemId = "";
    String currItemName = "";
    /**
     * Bounds by species id, filled from alias tags and read when a species's class element ends.
     */
    HashMap<String, Rectangle2D> itemPointMap;
    /**
     * Compounds, reactions and edges; edge keys join the reaction id, a separator and the compound
     * name or modifier id, so a repeated link of the same kind replaces the earlier edge.
     */
    HashMap<String, DefaultItem> itemMap;
    /**
     * Protein and gene labels; they are looked up as modifiers and returned after the itemMap
     * entries.
     */
    HashMap<String, DefaultItem> otherItemMap;

    /**
     * Parses the whole stream, then returns itemMap entries other than GeneItems followed by all
     * otherItemMap entries; order within each group follows HashMap iteration. A parse error or a
     * non-numeric bounds attribute propagates as an exception.
     */
    public ArrayList<DefaultItem> reaadSBML(InputStream inp) throws Exception {
        itemPointMap = new HashMap<String, Rectangle2D>();
        itemMap = new HashMap<String, DefaultItem>();
        otherItemMap = new HashMap<String, DefaultItem>();
        XMLReader xr = XMLReaderFactory.createXMLReader();
        // do not resolve external entities or DTDs from the input document
        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // This object receives the events, so its fields hold the parse state and one instance
        // cannot parse two streams at once.
        xr.setContentHandler(this);
        xr.setErrorHandler(this);
        xr.parse(new InputSource(inp));

        ArrayList<DefaultItem> itemList = new ArrayList<DefaultItem>();
        for (String id : itemMap.keySet()) {
            DefaultItem tmpItem = itemMap.get(id);
            if (!(tmpItem instanceof GeneItem)) {
                itemList.add(tmpItem);
            }
        }

        for (String id : otherItemMap.keySet()) {
            itemList.add(otherItemMap.get(id));
        }

        return itemList;
    }

    public void startElement(String uri, String name, String qName, Attributes atts) {
        // Pushed before matching so each test sees the path including this element; endElement
        // pops it.
        path += "/" + name;
        if ("/sbml/model/annotation/listOfSpeciesAliases/speciesAlias".equals(path)) {
            currItemId = atts.getValue("species");
        } else if ("/sbml/model/annotation/listOfSpeciesAliases/speciesAlias/bounds".equals(path)) {
            // Keeps the alias's width and height but shifts its corner by relX and relY; a later
            // alias for the same species replaces the earlier bounds.
            itemPointMap.put(currItemId, new Rectangle2D.Double(Double.valueOf(atts.getValue("x")) - relX,
                    Double.valueOf(atts.getValue("y")) - relY, Double.valueOf(atts.getValue("w")),
                    Double.valueOf(atts.getValue("h"))));
        } else if ("/sbml/model/listOfSpecies/species".equals(path)) {
            currItemId = atts.getValue("id");
            currItemName = atts.getValue("name");
        } else if ("/sbml/model/listOfReactions/reaction".equals(path)) {
            currItemId = atts.getValue("id");
            // A reaction without a name shows its id.
            currItemName = atts.getValue("name") == null ? currItemId : atts.getValue("name");

            ArrayList<GeneItem> tmpEntryList = new ArrayList<GeneItem>();
            // The reaction is drawn as one 46 by 17 gene box labeled with the reaction name, at
            // the origin until a base reactant or product moves it.
            tmpEntryList.add(new GeneItem(currItemName, new Point2D.Double(0, 0), 46, 17, Color.BLACK, Color.WHITE, 100));

            ReactionItem reactItem = new ReactionItem(currItemId, tmpEntryList, 120);
            itemMap.put(currItemId, reactItem);
        } else if ("/sbml/model/listOfReactions/reaction/annotation/baseReactants/baseReactant".equals(path)) {
            // Only ids already in itemMap take part, and unknown ids are skipped; the entry must
            // be a CompoundItem or the cast throws.
            DefaultItem tmpItem = itemMap.get(atts.getValue("species"));
            if (tmpItem != null) {
                CompoundItem compound = (CompoundItem) tmpItem;
                DefaultItem tmpReactItem = itemMap.get(currItemId);
                if (tmpReactItem != null) {
                    ReactionItem reactItem = (ReactionItem) tmpReactItem;
                    // The reaction moves onto the reactant's center; a later base reactant moves
                    // it again.
                    reactItem.setCenterCoords(compound.getCenterCoords());
                    Edge edge = new Edge(compound, reactItem, Color.BLACK, Edge.DEFAULT, 10);
                    itemMap.put(currItemId + "--" + compound.name, edge);
                }
            }

        } else if ("/sbml/model/listOfReactions/reaction/annotation/baseProducts/baseProduct".equals(path)) {
            DefaultItem tmpItem = itemMap.get(atts.getValue("species"));
            if (tmpItem != null) {
                CompoundItem compound = (CompoundItem) tmpItem;
                DefaultItem tmpReactItem = itemMap.get(currItemId);
                if (tmpReactItem != null) {
                    ReactionItem reactItem = (ReactionItem) tmpReactItem;
                    Point2D p1 = compound.getCenterCoords();
                    Point2D p2 = tmpReactItem.getCenterCoords();
                    // Midpoint of the product and the reaction's current center: a reactant at
                    // (10, 20) then a product at (30, 40) give (20, 30).
                    reactItem.setCenterCoords(new Point2D.Double((p1.getX() + p2.getX()) / 2,
                            (p1.getY() + p2.getY()) / 2));
                    Edge edge = new Edge(compound, reactItem, Color.BLACK, Edge.ARROWHEAD, 10);
                    itemMap.put(currItemId + "-->" + compound.name, edge);
                }
            }

        } else if ("/sbml/model/listOfReactions/reaction/annotation/listOfReactantLinks/reactantLink".equals(path)) {
            // Extra reactant links read the "reactant" attribute and draw a plain edge, while
            // product links below draw an arrowhead; neither moves the reaction.
            DefaultItem tmpItem = itemMap.get(atts.getValue("reactant"));
            if (tmpItem != null) {
                CompoundItem compound = (CompoundItem) tmpItem;
                DefaultItem tmpReactItem = itemMap.get(currItemId);
                if (tmpReactItem != null) {
                    ReactionItem reactItem = (ReactionItem) tmpReactItem;
                    Edge edge = new Edge(compound, reactItem, Color.BLACK, Edge.DEFAULT, 10);
                    itemMap.put(currItemId + "-->" + compound.name, edge);
                }
            }

        } else if ("/sbml/model/listOfReactions/reaction/annotation/listOfProductLinks/productLink".equals(path)) {
            DefaultItem tmpItem = itemMap.get(atts.getValue("product"));
            if (tmpItem != null) {
                CompoundItem compound = (CompoundItem) tmpItem;
                DefaultItem tmpReactItem = itemMap.get(currItemId);
                if (tmpReactItem != null) {
                    ReactionItem reactItem = (ReactionItem) tmpReactItem;
                    Edge edge = new Edge(compound, reactItem, Color.BLACK, Edge.ARROWHEAD, 10);
                    itemMap.put(currItemId + "-->" + compound.name, edge);
                }
            }

        } else if ("/sbml/model/listOfReactions/reaction/annotation/listOfModification/modification".equals(path)) {
            // Modifiers are looked up in otherItemMap, so only protein or gene labels can modify a
            // reaction; the edge is dashed.
            String mid = atts.getValue("modifiers");
            DefaultItem tmpItem = otherItemMap.get(mid);
            if (tmpItem != null) {
                DefaultItem tmpReactItem = itemMap.get(currItemId);
                if (tmpReactItem != null) {
                    ReactionItem reactItem = (ReactionItem) tmpReactItem;
                    Edge edge = new Edge(tmpItem, reactItem, Color.BLACK, Edge.DASHLINE, 10);
                    itemMap.put(currItemId + "---" + mid, edge);
                }
            }
        }
    }

    public void endElement(String uri, String name, String qName) {

        // Checked before the path is popped, so this matches the end of the class element itself.
        if ("/sbml/model/listOfSpecies/species/annotation/speciesIdentity/class".equals(path)) {
            Rectangle2D rect = itemPointMap.get(currItemId);

            if (rect != null) {
                Point2D point = new Point2D.Double(rect.getX(), rect.getY());
                // Only these three class texts create an item; a SIMPLE_MOLECULE becomes a size-8
                // compound captioned with the species name and keyed by its id, so reactions can
                // find it.
                if ("SIMPLE_MOLECULE".equals(content.trim())) {

                    if (point != null) {
                        CompoundItem compound = new CompoundItem(currItemId, point, 8, Color.BLACK, Color.WHITE, 110);
                        compound.setCaption(currItemName);
                        itemMap.put(currItemId, compound);
                    }
                } else if ("PROTEIN".equals(content.trim())) {

                    if (point != null) {
                        // Proteins keep the alias's width and height.
                        MapLabel2 lable = new MapLabel2(currItemName, point, rect.getWidth(), rect.getHeight(), 25, 25, Color.BLACK, Color.WHITE, 110);
                        otherItemMap.put(currItemId, lable);
                    }

                } else if ("GENE".equals(content.trim())) {
                    if (point != null) {
                        MapLabel lable = new MapLabel(currItemName, point, rect.getWidth(), rect.getHeight(), Color.BLACK, Color.WHITE, 110);
                        otherItemMap.put(currItemId, lable);
                    }
                }
            }
        }

        // Pops this element's name; clearing content gives the next element's text an empty start.
        path = path.substring(0, path.lastIndexOf("/"));
        content = "";
    }

    public void characters(char ch[], int start, int length) {
        // Each chunk is trimmed before appending, so whitespace between chunks is dropped and
        // never reaches the comparisons.
        content += String.valueOf(ch, start, length).trim();
    }

    /**
     * Parses a hex RGB string, so "FF0000" gives red; null or non-hex input makes parseInt throw
     * NumberFormatException, which falls back to white.
     */
    Color getColor(String colorStr) {
        Color tmpColor = null;
        try {
            tmpColor = new Color(Integer.parseInt(colorStr, 16));
        } catch (Exception ex) {
            tmpColor = Color.WHITE;
        }
        return tmpColor;
    }
}

/*
 * Builds drawable pathway items from a KEGG-style XML map through a SAX parse in which
 * startElement sees elements in document order and keeps its place in level2Name and currMap. An
 * entry element records its id under its name and reaction attributes, and the following graphics
 * element turns it into a gene, compound or map item, stored in entryMap by entry id and shifted
 * by relatedPoint. Relation subtypes and reaction substrate and product elements then add edges
 * and reaction items to the same entryMap by looking up entries already parsed, so entries must
 * come before the relations and reactions that refer to them. readXML returns every stored item
 * except gene items.
 */
package welrania.kegg_pathway;

import obmevio.DefaultItem;
import obmevio.geom.Circle;
import obmevio.geom.Edge;
import obmevio.geom.RoundRectangle;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.EdgePopupMenu;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.MapItem;
import welrania.kegg_pathway.items.ReactionItem;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KeggMapReader extends DefaultHandler {

    String content = "";
    /**
     * Name of the last entry, relation or reaction element opened; graphics, subtype, substrate
     * and product elements are acted on only when it matches their parent kind.
     */
    String level2Name = "";
    /**
     * Every item built so far, keyed by entry id for entries, by reaction name for reaction items,
     * by "a<->b" for map links and by "reaction-compound" for substrate and product edges,
     * iterated in key order.
     */
    public TreeMap<String, DefaultItem> entryMap = new TreeMap<String, DefaultItem>();
    /**
     * Entry name attribute mapped to every entry id that carries it, in document order; used to
     * resolve a compound name inside a reaction to its candidate entries.
     */
    public TreeMap<String, ArrayList<String>> compNameIdMap;
    /**
     * Reaction attribute of entries mapped to the ids of the entries that share it, so one
     * reaction item can group them.
     */
    public TreeMap<String, ArrayList<String>> reactionMap;
    /**
     * Attributes of the current entry, relation or reaction, cleared at each new one and read by
     * its child elements.
     */
    TreeMap<String, String> currMap = new TreeMap<String, String>();
    KeggFlowCtrl keggFlowCtrl;
    /**
     * Offset added to every parsed x and y coordinate, so the whole map is placed relative to this
     * point; widths and heights are not shifted.
     */
    Point2D relatedPoint;

    public KeggMapReader(KeggFlowCtrl pKeggFlowCtrl, Point2D pRelatedPoint) {
        reactionMap = new TreeMap<String, ArrayList<String>>();
        compNameIdMap = new TreeMap<String, ArrayList<String>>();
        keggFlowCtrl = pKeggFlowCtrl;
        relatedPoint = pRelatedPoint;
    }

    /**
     * Parses the stream with this object as content and error handler, then returns the items of
     * entryMap in key order, leaving out gene items; parser exceptions reach the caller, and the
     * maps are not cleared, so a second call adds to the first.
     */
    ArrayList<DefaultItem> readXML(InputStream ins) throws Exception {
        ArrayList<DefaultItem> itemList = new ArrayList<DefaultItem>();
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(false);
        spf.setXIncludeAware(false);
        // External general entities and external DTDs are not loaded, so only the stream's own
        // content is parsed.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader rd = null;
        rd = spf.newSAXParser().getXMLReader();
        rd.setContentHandler(this);
        rd.setErrorHandler(this);
        rd.parse(new InputSource(ins));
        for (String id : entryMap.keySet()) {
            DefaultItem tmpItem = entryMap.get(id);
            if (!(tmpItem instanceof GeneItem)) {
                itemList.add(entryMap.get(id));
            }
        }
        return itemList;
    }

    @Override
    public void startElement(String uri, String name,
            String qName, Attributes atts) {
        // Names are compared as local names, which the namespace-aware factory supplies.
        if ("entry".equals(name)) {
            level2Name = name;
            String id = atts.getValue("id");
            String reaction = atts.getValue("reaction");
            String nameTag = atts.getValue("name");
            ArrayList<String> tmpIdList = compNameIdMap.get(nameTag);
            if (tmpIdList == null) {
                tmpIdList = new ArrayList<String>();
                compNameIdMap.put(nameTag, tmpIdList);
            }
            tmpIdList.add(id);
            currMap.clear();
            currMap.put("id", id);
            currMap.put("type", atts.getValue("type"));
            currMap.put("name", atts.getValue("name"));
            currMap.put("reaction", reaction);

            // Entries without a reaction attribute stay out of reactionMap and so belong to no
            // reaction item.
            if (reaction != null) {
                ArrayList<String> entryList = reactionMap.get(reaction);
                if (entryList == null) {
                    entryList = new ArrayList<String>();
                    reactionMap.put(reaction, entryList);
                }
                entryList.add(id);
            }


        } else if ("graphics".equals(name) && "entry".equals(level2Name)) {
            String id = currMap.get("id");
            String type = currMap.get("type");
            String graphics_type = atts.getValue("type");

            // Gene, ortholog, enzyme and reaction entries drawn as rectangles all become gene
            // items; any other pairing of entry type and shape builds nothing, so later lookups of
            // that id find no item.
            if (("rectangle".equals(graphics_type)) && ("gene".equals(type)
                    || "ortholog".equals(type) || "enzyme".equals(type) || "reaction".equals(type))) {

                // The reaction id loses everything up to the first colon, so "rn:R01" becomes
                // "R01". An entry without a reaction attribute gets no caption; no reaction
                // groups it.
                String caption = currMap.get("reaction");
                if (caption != null && caption.contains(":")) {
                    caption = caption.substring(caption.indexOf(":") + 1);
                }
                // The label is the first space-separated token of the entry name with everything
                // up to its first colon removed, e.g. "hsa:123 hsa:456" gives "123".
                String reactName = currMap.get("name").trim().split(" ")[0];
                if (reactName.contains(":")) {
                    reactName = reactName.substring(reactName.indexOf(":") + 1);
                }
                // Colors arrive as "#RRGGBB", so the first character is dropped before hex
                // parsing.
                GeneItem geneItem = new GeneItem(reactName,
                        new Point2D.Double(Double.valueOf(atts.getValue("x")) + relatedPoint.getX(),
                        Double.valueOf(atts.getValue("y")) + relatedPoint.getY()),
                        Double.valueOf(atts.getValue("width")),
                        Double.valueOf(atts.getValue("height")),
                        getColor(atts.getValue("fgcolor").substring(1)),
                        getColor(atts.getValue("bgcolor").substring(1)),
                        100);
                geneItem.caption = caption;
                entryMap.put(id, geneItem);
            } else if ("compound".equals(type) && ("circle".equals(graphics_type))) {
                // Compound circles are labelled with the graphics name attribute rather than the
                // entry name, and take only a width.
                CompoundItem compoundItem = new CompoundItem(atts.getValue("name"),
                        new Point2D.Double(Double.valueOf(atts.getValue("x")) + relatedPoint.getX(),
                        Double.valueOf(atts.getValue("y")) + relatedPoint.getY()),
                        Double.valueOf(atts.getValue("width")),
                        getColor(atts.getValue("fgcolor").substring(1)),
                        getColor(atts.getValue("bgcolor").substring(1)),
                        110);
                entryMap.put(id, compoundItem);
            } else if ("map".equals(type) && ("roundrectangle".equals(graphics_type))) {
                MapItem mapItem = new MapItem(currMap.get("name"),
                        atts.getValue("name"),
                        new Point2D.Double(Double.valueOf(atts.getValue("x")) + relatedPoint.getX(),
                        Double.valueOf(atts.getValue("y")) + relatedPoint.getY()),
                        Double.valueOf(atts.getValue("width")),
                        Double.valueOf(atts.getValue("height")),
                        10.5,
                        10.5,
                        getColor(atts.getValue("fgcolor").substring(1)),
                        getColor(atts.getValue("bgcolor").substring(1)),
                        90,
                        keggFlowCtrl);

                entryMap.put(id, mapItem);
            }


        } else if ("relation".equals(name)) {
            // A relation only records its two entry ids and its type; its subtype children create
            // the edges.
            level2Name = name;
            currMap.clear();
            currMap.put("entry1", atts.getValue("entry1"));
            currMap.put("entry2", atts.getValue("entry2"));
            currMap.put("type", atts.getValue("type"));
        } else if ("subtype".equals(name) && "relation".equals(level2Name)) {
            // Only maplink relations draw edges: when entry1 is a map item the edge runs from that
            // map to the entry named by the subtype value, and when it is a gene item it runs from
            // the value entry to entry2.
            if ("maplink".equals(currMap.get("type"))) {
                DefaultItem tmpItem = entryMap.get(currMap.get("entry1"));
                if (tmpItem instanceof MapItem) {
                    String entry1 = currMap.get("entry1");
                    String value = atts.getValue("value");
                    String key = entry1 + "<->" + value;
                    String resKey = value + "<->" + entry1;

                    // An edge already stored in the same direction is left alone; one stored under
                    // the reversed key is reused and given attribute 6 instead of adding a second
                    // edge, e.g. with "12<->34" stored, a link from 34 to 12 only marks that edge.
                    if (!entryMap.containsKey(key)) {
                        if (entryMap.containsKey(resKey)) {
                            Edge edge = (Edge) entryMap.get(resKey);
                            edge.setAttribute(6);
                        } else {
                            Edge edge = new Edge((RoundRectangle) tmpItem,
                                    entryMap.get(value),
                                    Color.BLACK,
                                    5,
                                    5);
                            edge.setPopupMenu(new EdgePopupMenu(edge));
                            entryMap.put(key, edge);
                        }
                    }
                } else if (tmpItem instanceof GeneItem) {
                    String entry2 = currMap.get("entry2");
                    String value = atts.getValue("value");
                    String key = value + "<->" + entry2;
                    String resKey = entry2 + "<->" + value;

                    if (!entryMap.containsKey(key)) {
                        if (entryMap.containsKey(resKey)) {
                            Edge edge = (Edge) entryMap.get(resKey);
                            edge.setAttribute(6);
                        } else {
                            // The cast needs the value entry's item to be a Circle.
                            Edge edge = new Edge((Circle) entryMap.get(value),
                                    entryMap.get(entry2), Color.BLACK,
                                    5,
                                    5);
                            edge.setPopupMenu(new EdgePopupMenu(edge));
                            entryMap.put(key, edge);
                        }
                    }

                }

            }
        } else if ("reaction".equals(name)) {
            // The first time a reaction name appears, and only if some entry carried that reaction
            // attribute, one reaction item groups the gene items of all those entries.
            level2Name = name;
            currMap.clear();
            String reactNeme = atts.getValue("name");
            currMap.put("name", reactNeme);
            currMap.put("type", atts.getValue("type"));
            ArrayList<String> entryList = reactionMap.get(reactNeme);
            if (entryList != null && !entryMap.containsKey(reactNeme)) {
                ArrayList<GeneItem> tmpEntryList = new ArrayList<GeneItem>();
                for (String entry : entryList) {
                    GeneItem tmpGeneItem = (GeneItem) entryMap.get(entry);
                    // Ids whose entry built no item are skipped.
                    if (tmpGeneItem != null) {
                        tmpEntryList.add(tmpGeneItem);
                    }
                }
                ReactionItem reactItem = new ReactionItem(reactNeme, tmpEntryList, 120);
                entryMap.put(reactNeme, reactItem);

            }

        } else if ("substrate".equals(name) && "reaction".equals(level2Name)) {
            // Substrate edges get an arrowhead only for reversible reactions, while product edges
            // always do.
            int typeDef = Edge.DEFAULT;
            if ("reversible".equals(currMap.get("type"))) {
                typeDef = Edge.ARROWHEAD;
            }
            String reactNeme = currMap.get("name");

            DefaultItem react = entryMap.get(reactNeme);
            String compName = atts.getValue("name");

            ArrayList<String> tmpIdList = compNameIdMap.get(compName);
            if (tmpIdList != null && react != null) {
                // use the compound entry closest to the reaction
                DefaultItem comp = null;
                double minDist = Double.POSITIVE_INFINITY;
                // Keeps the smallest center distance; ids with no item are skipped and ties keep
                // the earlier id, e.g. distances 30, 12, 12 pick the second entry.
                for (String id : tmpIdList) {
                    DefaultItem tmpItem = entryMap.get(id);
                    if (tmpItem != null) {
                        double currDist = tmpItem.getCenterCoords().distance(react.getCenterCoords());
                        if (currDist < minDist) {
                            minDist = currDist;
                            comp = tmpItem;
                        }
                    }
                }
                // The key "reaction-compound" allows one edge per reaction and compound, so a
                // compound listed twice, or as both substrate and product, gets only the first
                // edge.
                if (comp != null && (!entryMap.containsKey(reactNeme + "-" + compName))) {
                    // The edge runs from the compound to the reaction item.
                    Edge edge = new Edge((Circle) comp, (react), Color.BLACK, typeDef, 10);
                    edge.setPopupMenu(new EdgePopupMenu(edge));
                    entryMap.put(reactNeme + "-" + compName, edge);
                }
            }
        } else if ("product".equals(name) && "reaction".equals(level2Name)) {
            String reactNeme = currMap.get("name");

            DefaultItem react = entryMap.get(reactNeme);
            String compName = atts.getValue("name");


            ArrayList<String> tmpIdList = compNameIdMap.get(compName);
            if (tmpIdList != null && react != null) {
                DefaultItem comp = null;
                double minDist = Double.POSITIVE_INFINITY;
                for (String id : tmpIdList) {
                    DefaultItem tmpItem = entryMap.get(id);
                    if (tmpItem != null) {
                        double currDist = tmpItem.getCenterCoords().distance(react.getCenterCoords());
                        if (currDist < minDist) {
                            minDist = currDist;
                            comp = tmpItem;
                        }
                    }
                }
                if (comp != null && (!entryMap.containsKey(reactNeme + "-" + compName))) {
                    // Product edges also run from the compound to the reaction item.
                    Edge edge = new Edge((Circle) comp, (react), Color.BLACK, Edge.ARROWHEAD, 10);
                    edge.setPopupMenu(new EdgePopupMenu(edge));
                    entryMap.put(reactNeme + "-" + compName, edge);
                }
            }
        }

    }

    /**
     * Parses a six-digit hex RGB string such as "ff0000" into a Color; any string that does not
     * parse gives white.
     */
    Color getColor(String colorStr) {

        Color returnColor = null;
        try {
            returnColor = new Color(Integer.parseInt(colorStr, 16));
        } catch (Exception e) {
            returnColor = Color.WHITE;
        }
        return returnColor;
    }
}

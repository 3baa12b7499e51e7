/*
 * Reads the same kind of XML map as a background layer: each circle graphic becomes a circle that
 * cannot be moved and each line graphic becomes straight line segments, all shifted by
 * relatedPoint. Only entry and graphics elements are acted on, with the entry's attributes held in
 * currMap while its graphics child is read. readXML returns the shapes in document order.
 */
package welrania.kegg_pathway;

import obmevio.DefaultItem;
import obmevio.geom.Circle;
import obmevio.geom.Line;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KeggMapReaderII extends DefaultHandler {

    /**
     * Set at each entry so that graphics elements are handled only inside an entry.
     */
    String level2Name = "";
    TreeMap<String, String> currMap = new TreeMap<String, String>();
    Point2D relatedPoint;
    /**
     * Shapes collected during one parse; a fresh list replaces it at each readXML call.
     */
    ArrayList<DefaultItem> itemList;

    public KeggMapReaderII(Point2D pRelatedPoint) {
        relatedPoint = pRelatedPoint;
    }

    /**
     * Parses with this object as content and error handler and returns the collected shapes;
     * parser exceptions reach the caller.
     */
    ArrayList<DefaultItem> readXML(InputStream ins) throws Exception {
        itemList = new ArrayList<DefaultItem>();

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        spf.setValidating(false);
        spf.setXIncludeAware(false);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader rd = null;
        rd = spf.newSAXParser().getXMLReader();
        rd.setContentHandler(this);
        rd.setErrorHandler(this);
        rd.parse(new InputSource(ins));
        return itemList;
    }

    @Override
    public void startElement(String uri, String name,
            String qName, Attributes atts) {
        if ("entry".equals(name)) {
            level2Name = name;
            String id = atts.getValue("id");
            String reaction = atts.getValue("reaction");
            String nameTag = atts.getValue("name");

            currMap.clear();
            currMap.put("id", id);
            currMap.put("type", atts.getValue("type"));
            currMap.put("name", atts.getValue("name"));
            currMap.put("reaction", reaction);

        } else if ("graphics".equals(name) && "entry".equals(level2Name)) {
            String id = currMap.get("id");
            String type = currMap.get("type");
            String graphics_type = atts.getValue("type");


            // Circles are made for entries of any type.
            if ("circle".equals(graphics_type)) {
                // circles in the background layer cannot be moved
                Circle circle = new Circle(new Point2D.Double(Double.valueOf(atts.getValue("x")) + relatedPoint.getX(),
                        Double.valueOf(atts.getValue("y")) + relatedPoint.getY()),
                        Double.valueOf(atts.getValue("width")),
                        getColor(atts.getValue("fgcolor").substring(1)),
                        getColor(atts.getValue("bgcolor").substring(1)),
                        100) {
                    @Override
                    public void setCenterCoords(Point2D p) {
                    }
                };

                itemList.add(circle);

            } else if ("line".equals(graphics_type)) {
                String coordsStr = atts.getValue("coords");
                // A line without coords, or with fewer than two points, adds nothing.
                if (coordsStr == null) {
                    return;
                }
                String[] coords = coordsStr.split(",");
                if (coords.length < 4) {
                    return;
                }

                // coords is a flat x,y list and each pair of consecutive points gives one segment,
                // e.g. 8 numbers (4 points) give 3 segments at i = 0, 2, 4; a trailing odd number
                // is ignored.
                for (int i = 0; i < coords.length - 3; i = i + 2) {
                    Line line = new Line(new Point2D.Double(Double.valueOf(coords[i]) + relatedPoint.getX(), Double.valueOf(coords[i + 1]) + relatedPoint.getY()),
                            new Point2D.Double(Double.valueOf(coords[i + 2]) + relatedPoint.getX(),
                            Double.valueOf(coords[i + 3]) + relatedPoint.getY()),
                            getColor(atts.getValue("fgcolor").substring(1)));
                    itemList.add(line);
                }

            }
        }
    }

    /**
     * Same hex parsing as the foreground reader, falling back to white when parsing fails.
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

/*
 * Checks how the map readers turn KGML and SBML text into drawable items by parsing small
 * in-memory documents and counting the resulting item types. The helper read feeds a string to
 * KeggMapReader, reactions indexes the parsed reactions by name, and count tallies items of one
 * class. Each test builds its input from the MapSwing fixture strings and builders, so the
 * coordinates asserted here come from those fixtures. The last test also draws every item once
 * before searching a reaction's text.
 */
package welrania.kegg_pathway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import obmevio.DefaultItem;
import obmevio.geom.Circle;
import obmevio.geom.Edge;
import obmevio.geom.Line;

import org.junit.Test;

import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.MapItem;
import welrania.kegg_pathway.items.MapLabel2;
import welrania.kegg_pathway.items.ReactionItem;

/** The readers' own rules: KGML offline with a web DOCTYPE, grouping, nearest copies, CellDesigner. */
public class MapReaderTest {

    /**
     * Encodes the XML as UTF-8 bytes and parses it with a reader whose origin point is (0, 0), so
     * fixture coordinates come back unshifted.
     */
    static ArrayList<DefaultItem> read(String xml) throws Exception {
        return new KeggMapReader(null, new Point2D.Double(0, 0)).readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Keys reactions by name in a TreeMap, so keySet().toString() lists them in sorted order; a
     * second reaction with the same name would replace the first.
     */
    static TreeMap<String, ReactionItem> reactions(ArrayList<DefaultItem> items) {
        TreeMap<String, ReactionItem> res = new TreeMap<String, ReactionItem>();
        for (DefaultItem item : items) {
            if (item instanceof ReactionItem) {
                res.put(((ReactionItem) item).name, (ReactionItem) item);
            }
        }
        return res;
    }

    /**
     * Uses isInstance, so subclasses of type are counted too.
     */
    static int count(ArrayList<DefaultItem> items, Class<?> type) {
        int n = 0;
        for (DefaultItem item : items) {
            n += type.isInstance(item) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void kgmlWithWebDoctypeGroupsBoxesUnderTheReactionId() throws Exception {
        // The fixture names a DTD on the web, so parsing it also checks that the reader does not
        // need to fetch it.
        ArrayList<DefaultItem> items = read(MapSwing.KGML_RN00010);
        TreeMap<String, ReactionItem> reacts = reactions(items);
        // Both boxes of R00299 end up in one reaction item, so only two names remain for the three
        // boxes.
        assertEquals("[rn:R00299, rn:R00351]", reacts.keySet().toString());
        ReactionItem two = reacts.get("rn:R00299");
        assertEquals(2, two.geneList.size());
        assertEquals("R00299", two.geneList.get(0).caption);
        // The centre is the midpoint of the two boxes at (100, 100) and (100, 200): x stays 100
        // and y is (100 + 200) / 2 = 150.
        assertEquals(new Point2D.Double(100, 150), two.getCenterCoords());
        // Compounds 3, 4, 5 and the unlinked 8 are all kept, so four.
        assertEquals(4, count(items, CompoundItem.class));
        assertEquals(1, count(items, MapItem.class));
        // "Citrate cycle" fits the 80-wide box in the 9-point drawing font
        for (DefaultItem item : items) {
            if (item instanceof MapItem) {
                assertEquals("[Citrate cycle ]", Arrays.toString(((MapItem) item).name));
            }
        }
        // a longer caption wraps between words and keeps the space after a wrap
        MapItem longer = new MapItem("path:rn00020", "Citrate cycle (TCA cycle)", new Point2D.Double(0, 0), 80, 25, 10.5, 10.5, Color.BLACK, Color.WHITE, 90, null);
        assertEquals("[Citrate cycle , (TCA cycle) ]", Arrays.toString(longer.name));
        // maplink 6<->4 plus substrate and product of both reactions
        assertEquals(5, count(items, Edge.class));
        // This matches the two boxes grouped under R00299.
        assertEquals(2, two.getSynchronizeList().size());
    }

    @Test
    public void reactionLinksTheNearestCopyOfACompound() throws Exception {
        // The gene sits at x = 100, and the copies of C1 sit at 0 and 130; the one at 130 is 30
        // away against 100, so it is the nearest.
        String xml = "<pathway>" + MapSwing.gene("1", "R1", 100, 0) + MapSwing.compound("2", "C1", 0, 0)
                + MapSwing.compound("3", "C1", 130, 0) + MapSwing.compound("4", "C2", 300, 0)
                + "<reaction id=\"1\" name=\"rn:R1\" type=\"reversible\"><substrate name=\"cpd:C1\"/><product name=\"cpd:C1\"/>"
                + "<product name=\"cpd:C2\"/></reaction></pathway>";
        ArrayList<DefaultItem> items = read(xml);
        ArrayList<Edge> edges = new ArrayList<Edge>();
        for (DefaultItem item : items) {
            if (item instanceof Edge) {
                edges.add((Edge) item);
            }
        }
        // one edge per compound name: the substrate edge to the copy at 130, none for the product C1
        assertEquals(2, edges.size());
        // This relies on the C1 edge coming before the C2 edge in the reader's output order.
        CompoundItem near = (CompoundItem) edges.get(0).item1;
        assertEquals(new Point2D.Double(130, 0), near.getCenterCoords());
        assertEquals(1, edges.get(0).attribute);
    }

    @Test
    public void boxWithoutReactionAttributeLeavesTheRestOfTheMap() throws Exception {
        // The ortholog box carries no reaction attribute; the test asserts that reading goes on
        // and R1 is still found.
        String xml = "<pathway><entry id=\"9\" name=\"ko:K00844\" type=\"ortholog\"><graphics name=\"K00844\" fgcolor=\"#000000\""
                + " bgcolor=\"#BFFFBF\" type=\"rectangle\" x=\"0\" y=\"0\" width=\"46\" height=\"17\"/></entry>"
                + MapSwing.gene("1", "R1", 100, 0) + "<reaction id=\"1\" name=\"rn:R1\" type=\"reversible\"/></pathway>";
        assertEquals("[rn:R1]", reactions(read(xml)).keySet().toString());
    }

    @Test
    public void backgroundReaderReadsCirclesAndLinesOffline() throws Exception {
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE pathway SYSTEM \"https://www.kegg.jp/kegg/xml/KGML_v0.7.2_.dtd\">\n"
                + "<pathway>" + MapSwing.compound("1", "C1", 10, 10)
                + "<entry id=\"2\" name=\"rn:R1\" type=\"reaction\" reaction=\"rn:R1\"><graphics name=\"R1\" type=\"line\" fgcolor=\"#FF0000\""
                + " bgcolor=\"#FFFFFF\" coords=\"0,0,10,0,10,20\"/></entry></pathway>";
        // The second reader takes an origin of (5, 5) and parses into geometry rather than
        // reaction items.
        ArrayList<DefaultItem> items = new KeggMapReaderII(new Point2D.Double(5, 5)).readXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The six coords values form three points, (0,0), (10,0) and (10,20), which give two
        // segments; the compound gives the one circle.
        assertEquals(1, count(items, Circle.class));
        assertEquals(2, count(items, Line.class));
    }

    @Test
    public void cellDesignerReactionWithoutNameIsShownAndFoundByItsId() throws Exception {
        // The SBML fixture has one reactant, one product and one modifier for reaction re1, which
        // has no name attribute.
        ArrayList<DefaultItem> items = new CellDesignDocReader().reaadSBML(new ByteArrayInputStream(MapSwing.CELL_DESIGNER.getBytes(StandardCharsets.UTF_8)));
        ReactionItem react = reactions(items).get("re1");
        // With no name, the id is used both as the key and as the caption.
        assertEquals("re1", react.geneList.get(0).caption);
        // halfway between the reactant at (50, 10) and the product at (250, 10)
        assertEquals(new Point2D.Double(150, 10), react.getCenterCoords());
        // One edge each for the reactant, the product and the modifier.
        assertEquals(3, count(items, Edge.class));
        assertEquals(1, count(items, MapLabel2.class));
        // Each item is drawn once onto a 10 by 10 off-screen image before the text search is
        // checked.
        Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
        for (DefaultItem item : items) {
            item.draw(g);
        }
        // The search for "RE1" matches the caption "re1", so the match ignores case, and a hit
        // makes the first gene the active one.
        assertTrue(react.isContainText("RE1"));
        assertSame(react.geneList.get(0), react.activeGeneItem);
        assertFalse(react.isContainText("XYZ"));
    }
}

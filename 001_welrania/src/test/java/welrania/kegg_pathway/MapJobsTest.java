/*
 * Runs the KEGG map jobs through the program's own main window. One MainFrame, its KeggFlowCtrl
 * and a project database holding one GPR model are built once in start and shared by every test,
 * so maps opened by one test stay in the tree for the next. Most tests import or open a map under
 * a file name of their own and then find it again by that name under the map root. They then act
 * on it through controller calls whose dialogs MapSwing.run answers, through toolbar buttons found
 * by tooltip, and through mouse events sent to the canvas at model points. Results are read back
 * from canvas items, tree nodes and pixels of the painted image.
 */
package welrania.kegg_pathway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static welrania.gpr_database.CoreFixtures.write;
import static welrania.gui.GuiDialogs.onEdt;
import static welrania.kegg_pathway.MapSwing.chooseFile;
import static welrania.kegg_pathway.MapSwing.find;
import static welrania.kegg_pathway.MapSwing.press;
import static welrania.kegg_pathway.MapSwing.run;
import static welrania.kegg_pathway.MapSwing.waitFor;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import obmevio.CanvasPanel;
import obmevio.DefaultItem;
import obmevio.geom.Edge;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welrania.gpr_database.CoreFixtures;
import welrania.gui.MainFrame;
import welrania.kegg_pathway.KeggFlowCtrl.KeggPathwayItem;
import welrania.kegg_pathway.items.CompoundItem;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.MapItem;
import welrania.kegg_pathway.items.MapLabel;
import welrania.kegg_pathway.items.MapLabel2;
import welrania.kegg_pathway.items.ReactionItem;

/**
 * Jobs V1-V10 run as a user runs them under Xvfb: the program's MainFrame, its KeggFlowCtrl entry
 * points, their real file choosers and option panes answered by MapSwing, mouse events on the
 * canvas, and the KGML stand-in of stubs/ started as a subprocess.
 */
public class MapJobsTest {

    /**
     * Static and class-wide because start writes into it. Files made by one test stay on disk for
     * the later ones.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Shared state for every test: each map a test opens is added under the same map root of this
     * one frame and stays there.
     */
    static MainFrame frame;
    static KeggFlowCtrl ctrl;
    static Process server;
    static String url;
    static File kgmlDir;

    /**
     * Writes the two KGML files that the server process serves, then builds the frame on the event
     * thread; ctrl can only be read once the frame exists.
     */
    @BeforeClass
    public static void start() throws Exception {
        kgmlDir = tmp.newFolder("kgml");
        write(kgmlDir, "rn00010.xml", MapSwing.KGML_RN00010);
        write(kgmlDir, "rn00020.xml", MapSwing.KGML_RN00020);
        String[] u = new String[1];
        server = MapSwing.startKgmlServer(kgmlDir, u);
        url = u[0];
        onEdt(() -> {
            frame = new MainFrame();
            frame.setSize(1200, 900);
            frame.setVisible(true);
        });
        ctrl = frame.keggFlowCtrl;
        // the project database as initDB opens it, with one GPR model written straight into it
        frame.modeDb = CoreFixtures.newDb("proj");
        frame.isGPRModel = true;
        int fileId = CoreFixtures.addModel(frame.modeDb, "ecoli", "GPR");
        // Two reactions: R00299 has no protein, and R00351 has "P1+P2, P3". These rows feed the
        // extraction checks in the v9 tests.
        PreparedStatement ps = frame.modeDb.conn.prepareStatement("INSERT INTO BIO_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, PROTEIN) VALUES(?, ?, ?, ?, ?)");
        Object[][] reactions = {{"R00299", "[c] : C00031 --> C00668", null}, {"R00351", "C00668[c] <==> C00092[c]", "P1+P2, P3"}};
        for (int i = 0; i < reactions.length; i++) {
            ps.setInt(1, fileId);
            ps.setInt(2, i);
            ps.setString(3, (String) reactions[i][0]);
            ps.setString(4, (String) reactions[i][1]);
            ps.setString(5, (String) reactions[i][2]);
            ps.executeUpdate();
        }
        ps = frame.modeDb.conn.prepareStatement("INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE) VALUES(?, ?, ?, ?)");
        // P2 has no gene, and P3 has two. The v9 extraction test expects "b1,(b3,b4)" for R00351:
        // P2 is dropped and P3's genes are grouped in parentheses.
        String[][] proteins = {{"P1", "b1"}, {"P2", null}, {"P3", "b3,b4"}};
        for (int i = 0; i < proteins.length; i++) {
            ps.setInt(1, fileId);
            ps.setInt(2, i);
            ps.setString(3, proteins[i][0]);
            ps.setString(4, proteins[i][1]);
            ps.executeUpdate();
        }
        // menu "Reconstrucion" puts the models in the tree, where the map jobs find them
        onEdt(() -> frame.gprFlowCtrl.openModelDatabase(frame.tree.getPathForRow(0)));
    }

    /**
     * Runs after each test so a dialog left open by a failed test does not meet the next test's
     * answers.
     */
    @After
    public void closeLeftDialogs() throws Exception {
        MapSwing.closeDialogs();
    }

    /**
     * Null checks let cleanup run even when start failed before setting these fields.
     */
    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.destroy();
        }
        if (frame != null) {
            frame.modeDb.close();
            onEdt(() -> frame.dispose());
        }
    }

    static TreePath root() {
        return frame.tree.getPathForRow(0);
    }

    /**
     * Looks the name up among the map root's children on the event thread and returns null when no
     * such map is open. The single-element array carries the result out of the lambda, and checked
     * exceptions are wrapped because a Runnable cannot throw them.
     */
    static KeggPathwayItem map(String name) throws Exception {
        Object[] res = new Object[1];
        onEdt(() -> {
            try {
                TreePath p = frame.tree.getChild(ctrl.getMapRoot()).get(name);
                res[0] = p == null ? null : frame.tree.getObject(p);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return (KeggPathwayItem) res[0];
    }

    /** Imports the stock KGML under a file name of its own, as Load KEGG maps > Import KEGG map does. */
    static KeggPathwayItem importKgml(String name) throws Exception {
        File f = write(tmp.getRoot(), name, MapSwing.KGML_RN00010);
        run(() -> ctrl.openKeggPathwayFile(root()), chooseFile(f));
        KeggPathwayItem item = map(name);
        onEdt(() -> frame.validate());
        return item;
    }

    static ArrayList<DefaultItem> items(KeggPathwayItem item) {
        return item.pathwayMap.canvasPanel.canvas.getItems();
    }

    /**
     * Keeps canvas order, so get(0) is the first item of that type added to the canvas.
     */
    static <T> ArrayList<T> all(KeggPathwayItem item, Class<T> type) {
        ArrayList<T> res = new ArrayList<T>();
        for (DefaultItem i : items(item)) {
            if (type.isInstance(i)) {
                res.add(type.cast(i));
            }
        }
        return res;
    }

    /**
     * The TreeMap keeps names sorted, which makes keySet().toString() comparable with a fixed
     * string. Of two reactions with the same name, only the later one is kept.
     */
    static TreeMap<String, ReactionItem> reactions(KeggPathwayItem item) {
        TreeMap<String, ReactionItem> res = new TreeMap<String, ReactionItem>();
        for (ReactionItem r : all(item, ReactionItem.class)) {
            res.put(r.name, r);
        }
        return res;
    }

    /**
     * Takes the edges among the items that move with the reaction, and fails unless there are
     * exactly two.
     */
    static ArrayList<Edge> edges(ReactionItem react) {
        ArrayList<Edge> res = new ArrayList<Edge>();
        for (DefaultItem i : react.getSynchronizeList()) {
            if (i instanceof Edge) {
                res.add((Edge) i);
            }
        }
        assertEquals(2, res.size());
        return res;
    }

    /**
     * Returns the first compound with that caption, or null when none has it.
     */
    static CompoundItem compound(KeggPathwayItem item, String caption) {
        for (CompoundItem c : all(item, CompoundItem.class)) {
            if (caption.equals(c.caption)) {
                return c;
            }
        }
        return null;
    }

    /** A mouse event at a model point of a freshly opened map (centre 0,0, scale 1). */
    static void mouse(CanvasPanel panel, int id, Point2D model, int button) throws Exception {
        int x = (int) Math.round(model.getX() + panel.getWidth() / 2.0);
        int y = (int) Math.round(model.getY() + panel.getHeight() / 2.0);
        int mods = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : (button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : 0);
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), mods, x, y, 1, false, button)));
    }

    /**
     * The pointer is moved to the point before the press, as it would be before a real click.
     */
    static void leftClick(CanvasPanel panel, Point2D model) throws Exception {
        mouse(panel, MouseEvent.MOUSE_MOVED, model, MouseEvent.NOBUTTON);
        mouse(panel, MouseEvent.MOUSE_PRESSED, model, MouseEvent.BUTTON1);
        mouse(panel, MouseEvent.MOUSE_RELEASED, model, MouseEvent.BUTTON1);
    }

    /** Right-clicks an item and returns the item of its popup with that text. */
    static JMenuItem popup(KeggPathwayItem item, Point2D model, String text) throws Exception {
        CanvasPanel panel = item.pathwayMap.canvasPanel;
        mouse(panel, MouseEvent.MOUSE_PRESSED, model, MouseEvent.BUTTON3);
        mouse(panel, MouseEvent.MOUSE_RELEASED, model, MouseEvent.BUTTON3);
        return waitFor(JMenuItem.class, m -> text.equals(m.getText()));
    }

    static void toolbar(KeggMapPanel panel, String tip) throws Exception {
        AbstractButton but = find(panel, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
        onEdt(() -> but.doClick());
    }

    /** Pixels of the canvas image as the panel paints it now that are clearly red (the highlight colour). */
    static int redPixels(CanvasPanel panel) throws Exception {
        int[] n = new int[1];
        onEdt(() -> {
            BufferedImage img = panel.canvas.getImage(panel.getWidth(), panel.getHeight());
            for (int x = 0; x < img.getWidth(); x++) {
                for (int y = 0; y < img.getHeight(); y++) {
                    Color c = new Color(img.getRGB(x, y));
                    n[0] += c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100 ? 1 : 0;
                }
            }
        });
        return n[0];
    }

    /**
     * Runs the extraction that gene expression and flux colouring rely on, pressing Submit in its
     * dialog.
     */
    static void extract(KeggPathwayItem item) throws Exception {
        run(() -> ctrl.importExtraInfo(item), press("Submit"));
    }

    @Test
    public void v1NewMapToolbarAddsLinksSearchesAndDeletes() throws Exception {
        // No answers are needed: the empty map opens at once under the name "New map".
        run(() -> ctrl.openNewCartoMapFile(root()));
        KeggPathwayItem item = map("New map");
        onEdt(() -> frame.validate());
        KeggMapPanel panel = item.pathwayMap;
        Point2D reactAt = new Point2D.Double(60, 0), compAt = new Point2D.Double(-60, 0), mapAt = new Point2D.Double(0, 100);
        toolbar(panel, "Add a reaction");
        leftClick(panel.canvasPanel, reactAt);
        toolbar(panel, "Add a metabolite");
        leftClick(panel.canvasPanel, compAt);
        toolbar(panel, "Add a map");
        leftClick(panel.canvasPanel, mapAt);
        toolbar(panel, "Add a label");
        leftClick(panel.canvasPanel, new Point2D.Double(0, -100));
        toolbar(panel, "Add a directed line");
        // The line is drawn from the compound to the reaction, yet item1 is the reaction and item2
        // the compound.
        leftClick(panel.canvasPanel, compAt);
        leftClick(panel.canvasPanel, reactAt);
        ReactionItem react = all(item, ReactionItem.class).get(0);
        CompoundItem comp = all(item, CompoundItem.class).get(0);
        Edge edge = all(item, Edge.class).get(0);
        assertSame(react, edge.item1);
        assertSame(comp, edge.item2);
        assertEquals(1, edge.attribute);
        assertEquals(1, all(item, MapLabel.class).size());

        leftClick(panel.canvasPanel, mapAt);
        toolbar(panel, "Delete selected item(s)");
        assertTrue(all(item, MapItem.class).isEmpty());
        // The reaction, compound, map box, label and edge make five items; deleting the map box
        // leaves four.
        assertEquals(5 - 1, items(item).size());

        JTextField search = find(panel, JTextField.class, f -> true);
        onEdt(() -> search.setText("id_1"));
        toolbar(panel, "Search");
        // searchIdx is an index into the canvas item list, so it can be compared straight with
        // items().
        assertSame(comp, items(item).get(panel.searchIdx));
    }

    @Test
    public void v1ClickOnEmptySpaceClearsTheSearchHighlight() throws Exception {
        KeggPathwayItem item = importKgml("highlight.xml");
        KeggMapPanel panel = item.pathwayMap;
        JTextField search = find(panel, JTextField.class, f -> true);
        onEdt(() -> search.setText("C00031"));
        toolbar(panel, "Search");
        assertTrue(redPixels(panel.canvasPanel) > 0);
        // the view is now centred on the compound; 150 px left and down of it is empty
        leftClick(panel.canvasPanel, new Point2D.Double(-150, 150));
        assertEquals(0, redPixels(panel.canvasPanel));
    }

    @Test
    public void v2v3SavedMapOpensAgainAlike() throws Exception {
        KeggPathwayItem item = importKgml("tosave.xml");
        File saved = new File(tmp.getRoot(), "saved.cartomap");
        // The map is saved and opened again from the .cartomap file, so it gets a second entry in
        // the tree named after that file.
        run(() -> ctrl.saveFile(item), chooseFile(saved));
        run(() -> ctrl.openCartoMapFile(root()), chooseFile(saved));
        KeggPathwayItem back = map("saved.cartomap");
        TreeMap<String, ReactionItem> reacts = reactions(back);
        assertEquals("[rn:R00299, rn:R00351]", reacts.keySet().toString());
        // R00299 is drawn twice, so it has two gene boxes; the second box's caption is the bare
        // reaction id.
        assertEquals(2, reacts.get("rn:R00299").geneList.size());
        assertEquals("R00299", reacts.get("rn:R00299").geneList.get(1).caption);
        assertEquals(4, all(back, CompoundItem.class).size());
        assertEquals("path:rn00020", all(back, MapItem.class).get(0).entryName);
        assertEquals(5, all(back, Edge.class).size());
        assertEquals(items(item).size(), items(back).size());
    }

    @Test
    public void v4KgmlFileWithDoctypeImportsOffline() throws Exception {
        KeggPathwayItem item = importKgml("glycolysis.xml");
        assertEquals("[rn:R00299, rn:R00351]", reactions(item).keySet().toString());
        assertEquals(4, all(item, CompoundItem.class).size());
        assertEquals(5, all(item, Edge.class).size());
        // placed around (-400, -300)
        assertEquals(new Point2D.Double(-100, -150), all(item, MapItem.class).get(0).getCenterCoords());
    }

    @Test
    public void v5v6RetrieveFromTheConfiguredStandIn() throws Exception {
        // The lambda types the server URL into the pane's first text field before Submit is
        // pressed.
        run(() -> ctrl.configure(), press("Submit", pane -> find(pane, JTextField.class, f -> true).setText(url)));
        assertEquals(url, ctrl.keggRefUrl);
        // The combo box selection picks which pathway id is fetched from the server at keggRefUrl.
        run(() -> ctrl.getKeggPathwayList(root()), press("Submit", pane -> find(pane, JComboBox.class, c -> true).setSelectedItem("rn00010")));
        assertEquals("[rn:R00299, rn:R00351]", reactions(map("rn00010")).keySet().toString());
        // an id the stand-in does not hold: an error box, no map
        run(() -> ctrl.getKeggPathwayList(root()), press("Submit", pane -> find(pane, JComboBox.class, c -> true).setSelectedItem("rn00030")),
                press("OK"));
        assertNull(map("rn00030"));
    }

    @Test
    public void v7CellDesignerMapLoadsAndPaints() throws Exception {
        File f = write(tmp.getRoot(), "cd.xml", MapSwing.CELL_DESIGNER);
        run(() -> ctrl.openCellDesignMapFile(root()), chooseFile(f));
        KeggPathwayItem item = map("cd.xml");
        assertEquals("[re1]", reactions(item).keySet().toString());
        assertEquals(3, all(item, Edge.class).size());
        // Painting into a 400 by 300 image must finish without an exception.
        onEdt(() -> item.pathwayMap.canvasPanel.canvas.getImage(400, 300));
        // saved and opened again: the protein box keeps its caption, size and edge
        File saved = new File(tmp.getRoot(), "cd.cartomap");
        run(() -> ctrl.saveFile(item), chooseFile(saved));
        run(() -> ctrl.openCartoMapFile(root()), chooseFile(saved));
        KeggPathwayItem back = map("cd.cartomap");
        MapLabel2 box = all(back, MapLabel2.class).get(0);
        assertEquals("HK", box.caption);
        // The delta of 0 makes the width check exact.
        assertEquals(70, box.width, 0);
        assertEquals(3, all(back, Edge.class).size());
        assertEquals(items(item).size(), items(back).size());
    }

    @Test
    public void v8FluxColourRangeSetsTheScale() throws Exception {
        KeggPathwayItem item = importKgml("range.xml");
        extract(item);
        try {
            // The answer finds the max field of the colour range dialog and changes it from a
            // later event-thread task, then clicks OK.
            run(() -> ctrl.fluxConfig(), () -> {
                JTextField max = waitFor(JTextField.class, t -> SwingUtilities.getWindowAncestor(t) instanceof DialogBag.FluxColorRangeDialog);
                AbstractButton ok = find(SwingUtilities.getWindowAncestor(max), AbstractButton.class, b -> "OK".equals(b.getText()));
                MapSwing.later(() -> {
                    max.setText("10");
                    ok.doClick();
                });
            });
            assertEquals(10d, ctrl.maxFlux, 0);
            HashMap<String, Double> flux = new HashMap<String, Double>();
            flux.put("R00299", 5d);
            onEdt(() -> ctrl.importFluxFile(item, flux));
            // half of the new maximum: halfway from (210,210,255) to (0,0,255)
            for (Edge e : edges(reactions(item).get("rn:R00299"))) {
                assertEquals(new Color(105, 105, 255), e.getColors());
            }
        } finally {
            // maxFlux is shared by all tests, so it is set back to 20, the value the v9 flux
            // colour test expects.
            ctrl.maxFlux = 20d;
        }
    }

    @Test
    public void v9ReplaceCaptionsFromATable() throws Exception {
        KeggPathwayItem item = importKgml("captions.xml");
        // The last line, "short", has one field only; the checks cover only the three two-field
        // rows.
        File f = write(tmp.getRoot(), "captions.tsv", "C00031\tglc-D\nR00351\tACONT\nR00299\tHEX1\nshort\n");
        run(() -> ctrl.replaceCaption(item), chooseFile(f));
        assertNotNull(compound(item, "glc-D"));
        assertEquals("ACONT", reactions(item).get("rn:R00351").geneList.get(0).caption);
        // the reaction is drawn twice: both boxes are renamed
        for (GeneItem g : reactions(item).get("rn:R00299").geneList) {
            assertEquals("HEX1", g.caption);
        }
    }

    @Test
    public void v9RemoveMetabolitesWithoutEdges() throws Exception {
        KeggPathwayItem item = importKgml("unlinked.xml");
        run(() -> ctrl.removeCoumpoundWithoutEdge(item), press("OK"));
        assertNull(compound(item, "C00158"));
        // The stock map holds four compounds (see v4); removing C00158, which has no edge, leaves
        // three.
        assertEquals(3, all(item, CompoundItem.class).size());
    }

    @Test
    public void v9FilterSelectsModelReactionsAlsoWithTwoBoxes() throws Exception {
        KeggPathwayItem item = importKgml("filter.xml");
        // Two dialogs are answered in turn: Submit in the filter, then Select Right List to select
        // the model's reactions on the canvas.
        run(() -> ctrl.reactFilter(item), press("Submit"), press("Select Right List"));
        ArrayList<DefaultItem> selected = item.pathwayMap.canvasPanel.canvas.getSelectedItem();
        assertEquals(2, selected.size());
        assertTrue(selected.contains(reactions(item).get("rn:R00299")));
        // dragging the selection moves the reaction boxes and leaves nothing at their old place
        CanvasPanel panel = item.pathwayMap.canvasPanel;
        Point2D box = reactions(item).get("rn:R00299").geneList.get(0).getCenterCoords();
        // A pixel 20 right of and 6 above the box centre, turned into panel pixels, lies inside
        // the box before the drag.
        int oldX = (int) Math.round(box.getX() + 20 + panel.getWidth() / 2.0), oldY = (int) Math.round(box.getY() - 6 + panel.getHeight() / 2.0);
        mouse(panel, MouseEvent.MOUSE_PRESSED, box, MouseEvent.BUTTON1);
        // The drag moves the selection 150 model units to the right; after the release, the old
        // spot must paint white.
        mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point2D.Double(box.getX() + 150, box.getY()), MouseEvent.NOBUTTON);
        mouse(panel, MouseEvent.MOUSE_RELEASED, new Point2D.Double(box.getX() + 150, box.getY()), MouseEvent.BUTTON1);
        int[] rgb = new int[1];
        onEdt(() -> rgb[0] = panel.canvas.getImage(panel.getWidth(), panel.getHeight()).getRGB(oldX, oldY));
        assertEquals(Color.WHITE, new Color(rgb[0]));
    }

    @Test
    public void v9ExtractKeepsEquationsWithoutProteinsAndSkipsProteinsWithoutGenes() throws Exception {
        KeggPathwayItem item = importKgml("extract.xml");
        extract(item);
        assertTrue(item.hasExtractInfo);
        for (GeneItem g : reactions(item).get("rn:R00299").geneList) {
            // R00299 has no protein in the model, yet both of its boxes still get its equation.
            assertEquals("[c] : C00031 --> C00668", g.extraInfoMap.get("Equation"));
        }
        assertEquals("b1,(b3,b4)", reactions(item).get("rn:R00351").geneList.get(0).extraInfoMap.get("Gene"));
    }

    @Test
    public void v9FluxTableColoursAndDirectsEdges() throws Exception {
        KeggPathwayItem item = importKgml("fluxes.xml");
        extract(item);
        File f = write(tmp.getRoot(), "flux.tsv", "R00299\t5\nR00351\t-30\n");
        run(() -> ctrl.importFluxFile(item), chooseFile(f));
        TreeMap<String, ReactionItem> reacts = reactions(item);
        assertEquals(5d, reacts.get("rn:R00299").geneList.get(0).flux, 0);
        for (Edge e : edges(reacts.get("rn:R00299"))) {
            // With maxFlux 20, a flux of 5 is a quarter of the range: 210 - 0.25 × 210 = 157.5,
            // which becomes 157 in red and green, while blue stays 255.
            assertEquals(new Color(157, 157, 255), e.getColors());
        }
        for (Edge e : edges(reacts.get("rn:R00351"))) {
            // R00351's flux of -30 leaves both of its edges black.
            assertEquals(Color.BLACK, e.getColors());
        }
    }

    @Test
    public void v9MinMaxTableDrawsRangeBars() throws Exception {
        KeggPathwayItem item = importKgml("fva.xml");
        // The header row starts with "#", and each later row gives a reaction with its minimum and
        // maximum flux.
        File f = write(tmp.getRoot(), "fva.tsv", "#Name\tMin\tMax\nR00299\t-5\t15\nR00351\t-10\t30\n");
        run(() -> ctrl.importFluxFile(item), chooseFile(f), press("OK"));
        KeggFlowCtrl.ExtraView view = item.extraViewSet.get("Flux");
        // The delta of 1e-9 absorbs floating-point rounding in the two range values.
        assertEquals(-0.75, view.vars[0], 1e-9);
        assertEquals(0.75, view.vars[1], 1e-9);
        assertTrue(items(item).contains(reactions(item).get("rn:R00351").geneList.get(0).extraItem));
    }

    @Test
    public void v9GeneExpressionNeedsExtractionThenGroupsReplicates() throws Exception {
        KeggPathwayItem item = importKgml("genes.xml");
        File f = write(tmp.getRoot(), "genes.tsv", "#Gene\tA\tA\tB\nb1\t1\t3\t-2\nb3\t2\t2\t2\n");
        // Before extraction, the import only shows a message box (answered OK) and adds no view.
        run(() -> ctrl.importGeneExpFile(item), press("OK"));
        assertTrue(item.extraViewSet.isEmpty());
        extract(item);
        run(() -> ctrl.importGeneExpFile(item), chooseFile(f), press("OK"));
        KeggFlowCtrl.ExtraView view = item.extraViewSet.get("Gene Exp.");
        // The header names A twice, and replicate columns with the same name fold into one item,
        // giving [A, B].
        assertEquals("[A, B]", java.util.Arrays.toString(view.items));
        GeneItem gene = reactions(item).get("rn:R00351").geneList.get(0);
        assertNotNull(gene.extraItem);
        // the chart of b1 and b3 sits right of the box, its open/close arrow left of the chart;
        // opened, it shows one row per gene
        Point2D chart = new Point2D.Double(gene.getCenterCoords().getX() + gene.w + 5, gene.getCenterCoords().getY() + 10);
        assertTrue(gene.extraItem.isContains(new Point2D.Double(chart.getX() - 6, chart.getY() + 2)));
        assertTrue(gene.extraItem.isContains(new Point2D.Double(chart.getX() + 2, chart.getY() + 40)));
    }

    @Test
    public void v9CloseMapThenCloseMaps() throws Exception {
        KeggPathwayItem item = importKgml("closing.xml");
        // Closing removes the map both from the tree and from the frame's map of panels.
        run(() -> ctrl.closeFile(item), press("Yes"));
        assertNull(map("closing.xml"));
        assertFalse(frame.PathCompMap.containsValue(item.pathwayMap));
        KeggPathwayItem other = importKgml("closing2.xml");
        TreePath mapRoot = ctrl.getMapRoot();
        run(() -> {
            try {
                // The checked exception of getObject is wrapped, because a Runnable cannot throw
                // it.
                ctrl.closeAllFile((KeggFlowCtrl.MapRootItem) frame.tree.getObject(mapRoot));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, press("Yes"));
        // Closing all maps also removes the "Maps" node itself from under the project.
        assertFalse(frame.tree.getChild(root()).containsKey("Maps"));
        assertFalse(frame.PathCompMap.containsValue(other.pathwayMap));
    }

    @Test
    public void v10ExtendMapBoxFromStandInAndFromFileThenShrink() throws Exception {
        KeggPathwayItem item = importKgml("extend.xml");
        ctrl.keggRefUrl = url;
        MapItem box = all(item, MapItem.class).get(0);
        // The stock map box sits at (-100, -150), so its sub-map is fetched from the server at
        // keggRefUrl.
        JMenuItem extend = popup(item, box.getCenterCoords(), "Extend map");
        run(() -> extend.doClick());
        assertEquals(5, box.mpaItemList.size());
        // R00352 lands 50 right of the box centre (-100 + 50 = -50); the drawn box below gets the
        // same offset.
        assertEquals(new Point2D.Double(-50, -150), reactions(item).get("rn:R00352").getCenterCoords());
        // the sub-map now covers the box centre
        JMenuItem shrink = popup(item, new Point2D.Double(-130, -150), "Shrink map");
        run(() -> shrink.doClick());
        assertNull(reactions(item).get("rn:R00352"));

        // a box drawn by hand names no pathway: the file chooser offers .xml and .cartomap
        toolbar(item.pathwayMap, "Add a map");
        Point2D at = new Point2D.Double(200, 200);
        leftClick(item.pathwayMap.canvasPanel, at);
        JMenuItem extendFile = popup(item, at, "Extend map");
        run(() -> extendFile.doClick(), chooseFile(new File(kgmlDir, "rn00020.xml")));
        Point2D drawn = all(item, MapItem.class).get(1).getCenterCoords();
        // The drawn box takes the chosen file name as its caption.
        assertEquals("rn00020.xml", all(item, MapItem.class).get(1).caption);
        assertEquals(new Point2D.Double(drawn.getX() + 50, drawn.getY()), reactions(item).get("rn:R00352").getCenterCoords());

        // Delete takes the extended box's sub-map with it
        JMenuItem delete = popup(item, new Point2D.Double(drawn.getX() - 30, drawn.getY()), "Delete");
        run(() -> delete.doClick());
        assertEquals(1, all(item, MapItem.class).size());
        assertNull(reactions(item).get("rn:R00352"));
    }

    @Test
    public void v10MergeAllJoinsTheEdgesOfCopiesOfOneCompound() throws Exception {
        // Two gene boxes and two copies of compound C1, 60 to the left of each gene box. The first
        // gene lies at the model origin, so the copies land at (-60, 0) and (-60, 100).
        String xml = "<pathway>" + MapSwing.gene("1", "R1", 400, 300) + MapSwing.gene("2", "R2", 400, 400)
                + MapSwing.compound("3", "C1", 340, 300) + MapSwing.compound("4", "C1", 340, 400)
                + "<reaction name=\"rn:R1\" type=\"irreversible\"><substrate name=\"cpd:C1\"/></reaction>"
                + "<reaction name=\"rn:R2\" type=\"irreversible\"><substrate name=\"cpd:C1\"/></reaction></pathway>";
        File f = write(tmp.getRoot(), "copies.xml", xml);
        run(() -> ctrl.openKeggPathwayFile(root()), chooseFile(f));
        KeggPathwayItem item = map("copies.xml");
        onEdt(() -> frame.validate());
        CanvasPanel panel = item.pathwayMap.canvasPanel;
        // right-drag a rectangle around both copies, then right-click one of them
        mouse(panel, MouseEvent.MOUSE_PRESSED, new Point2D.Double(-80, -20), MouseEvent.BUTTON3);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, new Point2D.Double(-40, 120), MouseEvent.NOBUTTON);
        mouse(panel, MouseEvent.MOUSE_RELEASED, new Point2D.Double(-40, 120), MouseEvent.BUTTON3);
        assertEquals(2, panel.canvas.getSelectedItem().size());
        JMenuItem merge = popup(item, new Point2D.Double(-60, 0), "Merge all");
        run(() -> merge.doClick());
        assertEquals(1, all(item, CompoundItem.class).size());
        CompoundItem kept = all(item, CompoundItem.class).get(0);
        // The copy under the popup click is the one kept; both reactions' first edges now point to
        // it.
        assertEquals(new Point2D.Double(-60, 0), kept.getCenterCoords());
        for (ReactionItem r : reactions(item).values()) {
            assertSame(kept, ((Edge) r.getSynchronizeList().get(0)).item1);
        }
        assertEquals(2, all(item, Edge.class).size());
    }

    @Test
    public void v10LabelCaptionUpdateResizesTheDrawnBox() throws Exception {
        File f = write(tmp.getRoot(), "label.xml", MapSwing.CELL_DESIGNER);
        run(() -> ctrl.openCellDesignMapFile(root()), chooseFile(f));
        KeggPathwayItem item = map("label.xml");
        onEdt(() -> frame.validate());
        MapLabel2 label = all(item, MapLabel2.class).get(0);
        Point2D center = label.getCenterCoords();
        JMenuItem update = popup(item, center, "Update caption");
        // The lambda writes a two-line caption into the pane's text area before OK is pressed.
        run(() -> update.doClick(), press("OK", pane -> find(pane, JTextArea.class, t -> true).setText("Hexokinase\nHK1")));
        assertEquals(34, label.roundRect.getHeight(), 0);
        // The point 15 below the centre falls inside the box only because the box grew taller to
        // fit the second line.
        assertTrue(label.isContains(new Point2D.Double(center.getX(), center.getY() + 15)));
    }
}

package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import obmevio.DefaultItem;
import velvelia.EmbedHSQL;
import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.kegg_pathway.items.ReactionItem;

/**
 * Jobs H5, H6, H11 and H12 of the GR model databases, run through the main window's GRFlowCtrl as
 * the tree popups run them; the option panes are answered by DraftFixture.Answers.
 */
public class DraftGRModelJobsTest {

    static EmbedHSQL db;
    static Connection conn;
    static MainFrame frame;

    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("draft");
        conn = db.conn;
        int ref = CoreFixtures.addModel(db, "ref.xls", "GR");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REACTION)", ref, 0, "b1", "R1");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REACTION)", ref, 1, "b2", "R2");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, GENE)", ref, 0, "R1", "[c] : a --> b", "b1");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, GENE)", ref, 1, "R2", "[c] : b --> c", "b2");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", CoreFixtures.addModel(db, "new.xls", "GR"), 0, "g1", "b1");
        frame = GuiDialogs.openProject(db, false);
    }

    @AfterClass
    public static void close() throws Exception{
        GuiDialogs.closeProject(frame);
    }

    static void insert(String into, Object... values) throws Exception{
        DraftFixture.insert(conn, (into.contains(".") ? "" : (into.startsWith("GENE") || into.startsWith("REACTION") ? "BIO_GR_SYS_MODEL." : "BIO_SYS_MODEL.")) + into, values);
    }

    static TreePath modelRoot() throws Exception{
        DraftFixture.click(() -> frame.grFlowCtrl.openModelDatabase(frame.tree.getPathForRow(0)));
        return DraftFixture.child(frame, frame.tree.getPathForRow(0), "Model databases");
    }

    /** The model's node, after the tree is read again from FILES as an import leaves it. */
    static GRFlowCtrl.DatabaseFileActionItem model(String name) throws Exception{
        TreePath root = modelRoot();
        DraftFixture.click(() -> frame.grFlowCtrl.refreshTree(root));
        return (GRFlowCtrl.DatabaseFileActionItem) frame.tree.getObject(DraftFixture.child(frame, root, name));
    }

    @Test
    public void draftAReconstruction() throws Exception{
        GRFlowCtrl.DatabaseFileActionItem item = model("new.xls");
        DraftFixture.Answers answers = new DraftFixture.Answers("Submit");
        DraftFixture.click(() -> frame.grFlowCtrl.createGRFiles(item));
        assertEquals("Draft a reconstruction: Please choose a reference model for draft reconstruction:", answers.finish());
        assertEquals("R1|g1", DraftFixture.rows(conn, "SELECT ABBREVIATION, GENE FROM BIO_GR_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals("R2|b2", DraftFixture.rows(conn, "SELECT ABBREVIATION, ASSOCIATION FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals("g1|R1", DraftFixture.rows(conn, "SELECT LOCUS_NAME, REACTION FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals(Arrays.asList("Gene Index", "Reaction Index", "_Invalid Reaction Index"), DraftFixture.children(frame, item.getPath()));
    }

    @Test
    public void addRxnAndMetToTheRefDB() throws Exception{
        int add = CoreFixtures.addModel(db, "add.xls", "GR");
        for (String r : new String[]{"R1", "R2", "R3"}){
            insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, NAME)", add, Integer.parseInt(r.substring(1)) - 1, r, "[c] : x --> y", "new");
        }
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 0, "x", "new", "c");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 1, "x", "new", "e");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 2, "y", "new", "c");
        insert("BIO_GR_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME, NOTE)", 0, "R1", "old", "manual");
        insert("BIO_GR_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME)", 1, "R2", "old");
        insert("BIO_GR_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 0, "x", "old");
        insert("BIO_GR_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 1, "y", "old");

        DraftFixture.Answers answers = new DraftFixture.Answers("Yes", "Overwrite All", "Skip All");
        GRFlowCtrl.DatabaseFileActionItem item = model("add.xls");
        DraftFixture.click(() -> frame.grFlowCtrl.addRefDB(item));
        String question = "Warning message:: The %s %s already exists. Would you like to overwrite the reference database?";
        assertEquals(String.join("\n", "Warning message:: This action will add new data into the reference database. Would you like to continue?",
                String.format(question, "reaction", "R1"), String.format(question, "metabolite", "x")), answers.finish());
        assertEquals("0|R1|new|manual; Added from add.xls\n1|R2|new|Added from add.xls\n2|R3|new|Added from add.xls",
                DraftFixture.rows(conn, "SELECT ROW_NUM, ABBREVIATION, NAME, NOTE FROM BIO_GR_REF_DB.REACTION_INDEX ORDER BY ROW_NUM"));
        assertEquals("x|old\ny|old", DraftFixture.rows(conn, "SELECT ABBREVIATION, NAME FROM BIO_GR_REF_DB.METABOLITE ORDER BY ROW_NUM"));
    }

    @Test
    public void filterReactionByAMap() throws Exception{
        int filter = CoreFixtures.addModel(db, "filter.xls", "GR");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", filter, 0, "R1");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", filter, 1, "R2");
        DraftFixture.click(() -> frame.keggFlowCtrl.createCartoMapFile(new ArrayList<String>(Arrays.asList("R1", "R9"))));

        DraftFixture.Answers answers = new DraftFixture.Answers("Submit", "Yes");
        GRFlowCtrl.DatabaseFileActionItem item = model("filter.xls");
        DraftFixture.click(() -> frame.grFlowCtrl.filterReactionByMap(item));
        assertTrue(answers.finish().startsWith("Reaction filter: Please choose a map which you want to compare with\nReaction filter: A Comparison Report"));
        JPanel report = (JPanel) frame.tabbedPane.getComponentAt(frame.tabbedPane.indexOfTab("Comparison Report"));
        assertEquals("The reactions matched in both table and map:\nR1\t\n\n\nThe reactions listed in the table only:\nR2\t\n\n\n"
                + "The reactions listed in the map only:\nR9\t", DraftFixture.Answers.find(report, JTextArea.class, null).getText());
        DefaultMutableTreeNode maps = (DefaultMutableTreeNode) frame.keggFlowCtrl.getMapRoot().getLastPathComponent();
        KeggFlowCtrl.KeggPathwayItem temporary = (KeggFlowCtrl.KeggPathwayItem) ((DefaultMutableTreeNode) maps.getLastChild()).getUserObject();
        ArrayList<String> names = new ArrayList<String>();
        for (DefaultItem mapItem : temporary.pathwayMap.canvasPanel.canvas.getItems()){
            if (mapItem instanceof ReactionItem) names.add(((ReactionItem) mapItem).name);
        }
        assertEquals(Arrays.asList("R2"), names);
    }

    @Test
    public void deleteModelThenCloseModels() throws Exception{
        int gone = CoreFixtures.addModel(db, "gone.xls", "GR");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME)", gone, 0, "g1");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "R1");
        insert("INVALID_REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "R2");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "a");
        DraftFixture.Answers answers = new DraftFixture.Answers("Yes");
        GRFlowCtrl.DatabaseFileActionItem item = model("gone.xls");
        DraftFixture.click(() -> frame.grFlowCtrl.deleteFile(item));
        assertEquals("Caution: Do you want to delete the model gone.xls?", answers.finish());
        assertEquals("0", DraftFixture.rows(conn, "SELECT (SELECT COUNT(*) FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID=?)"
                + " + (SELECT COUNT(*) FROM BIO_GR_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=?) + (SELECT COUNT(*) FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=?)"
                + " + (SELECT COUNT(*) FROM BIO_SYS_MODEL.METABOLITES_INDEX WHERE FILE_ID=?) + (SELECT COUNT(*) FROM BIO_SYS_MODEL.FILES WHERE FILE_ID=?)"
                + " FROM (VALUES(0))", gone, gone, gone, gone, gone));
        assertFalse(DraftFixture.children(frame, modelRoot()).contains("gone.xls"));

        TreePath root = modelRoot();
        DraftFixture.click(() -> frame.grFlowCtrl.removeDataRootPath(root));
        assertFalse(DraftFixture.children(frame, frame.tree.getPathForRow(0)).contains("Model databases"));
        assertTrue(DraftFixture.children(frame, modelRoot()).contains("ref.xls"));
    }
}

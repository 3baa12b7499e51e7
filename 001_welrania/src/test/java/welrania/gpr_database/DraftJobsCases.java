/*
 * Holds the model-database cases that GPR and GR projects share. Each subclass supplies the FILES
 * tag, the schema name and the controller calls through the abstract hooks, and fills the static
 * db, conn and frame in its own @BeforeClass. The cases add their own models with distinct file
 * names, so they can run in any order on the shared database. They reach the model nodes through
 * modelRoot and model, which open and refresh the tree as the popups do.
 */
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
import org.junit.Test;

import obmevio.DefaultItem;
import velvelia.EmbedHSQL;
import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.kegg_pathway.items.ReactionItem;

/**
 * The model database jobs both kinds of project share, with the option panes answered by
 * DraftFixture.Answers: DraftModelJobsTest runs them through FlowCtrl on GPR models,
 * DraftGRModelJobsTest through GRFlowCtrl on GR models.
 */
public abstract class DraftJobsCases {

    /**
     * Set by the subclass's class setup. The one frame is shared by every case and closed once
     * after all of them.
     */
    static EmbedHSQL db;
    static Connection conn;
    static MainFrame frame;

    /** The GPR column of FILES. */
    abstract String tag();

    /** The schema of the model's gene and reaction tables. */
    abstract String schema();

    // The controller's own jobs, as its popup items run them.
    abstract void openModelDatabase(TreePath root);

    /**
     * Rereads the model list from FILES, so models added by SQL in a test show up in the tree.
     */
    abstract void refreshTree(TreePath root) throws Exception;

    abstract void filterReactionByMap(Object item);

    abstract void deleteFile(Object item);

    abstract void removeDataRootPath(TreePath root);

    @AfterClass
    public static void close() throws Exception{
        GuiDialogs.closeProject(frame);
    }

    /** A row into a table of the model schema (GENE_INDEX, REACTION_INDEX) or of BIO_SYS_MODEL, unless into names one. */
    static void insertInto(String schema, String into, Object... values) throws Exception{
        // For example, with schema BIO_GR_SYS_MODEL, "GENE_INDEX(...)" becomes
        // BIO_GR_SYS_MODEL.GENE_INDEX, "METABOLITES_INDEX(...)" becomes
        // BIO_SYS_MODEL.METABOLITES_INDEX, and "BIO_GR_REF_DB.METABOLITE(...)" stays as it is.
        DraftFixture.insert(conn, (into.contains(".") ? "" : (into.startsWith("GENE") || into.startsWith("REACTION") ? schema + "." : "BIO_SYS_MODEL.")) + into, values);
    }

    TreePath modelRoot() throws Exception{
        // Opens the "Model databases" node under the tree's first row on the event thread. It is
        // called again each time, so it works after removeDataRootPath has dropped the node.
        DraftFixture.click(() -> openModelDatabase(frame.tree.getPathForRow(0)));
        return DraftFixture.child(frame, frame.tree.getPathForRow(0), "Model databases");
    }

    /** The model's node, after the tree is read again from FILES as an import leaves it. */
    Object model(String name) throws Exception{
        // The tree has to be refreshed after the SQL inserts, or the model added by the test would
        // not be found by name.
        TreePath root = modelRoot();
        DraftFixture.click(() -> refreshTree(root));
        return frame.tree.getObject(DraftFixture.child(frame, root, name));
    }

    @Test
    public void filterReactionByAMap() throws Exception{
        int filter = CoreFixtures.addModel(db, "filter.xls", tag());
        insertInto(schema(), "REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", filter, 0, "R1");
        insertInto(schema(), "REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", filter, 1, "R2");
        // Creates a map holding R1 and R9, which the filter later offers for comparison. R1 is in
        // both the table and the map, and R9 is in the map only.
        DraftFixture.click(() -> frame.keggFlowCtrl.createCartoMapFile(new ArrayList<String>(Arrays.asList("R1", "R9"))));

        // Submit picks the map and Yes answers the question that follows. Only the first two pane
        // texts are checked, by prefix.
        DraftFixture.Answers answers = new DraftFixture.Answers("Submit", "Yes");
        Object item = model("filter.xls");
        DraftFixture.click(() -> filterReactionByMap(item));
        assertTrue(answers.finish().startsWith("Reaction filter: Please choose a map which you want to compare with\nReaction filter: A Comparison Report"));
        JPanel report = (JPanel) frame.tabbedPane.getComponentAt(frame.tabbedPane.indexOfTab("Comparison Report"));
        // R1 is matched, R2 is in the table only and R9 is in the map only. Each name is followed
        // by a tab.
        assertEquals("The reactions matched in both table and map:\nR1\t\n\n\nThe reactions listed in the table only:\nR2\t\n\n\n"
                + "The reactions listed in the map only:\nR9\t", DraftFixture.Answers.find(report, JTextArea.class, null).getText());
        // The filter adds a new map as the last child of the map root. It holds a reaction item
        // only for R2, the reaction listed in the table only.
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
        // Rows in each of the model's four tables, so the count below shows whether deleteFile
        // clears all of them together with the FILES row.
        int gone = CoreFixtures.addModel(db, "gone.xls", tag());
        insertInto(schema(), "GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME)", gone, 0, "g1");
        insertInto(schema(), "REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "R1");
        insertInto(schema(), "INVALID_REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "R2");
        insertInto(schema(), "METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", gone, 0, "a");
        DraftFixture.Answers answers = new DraftFixture.Answers("Yes");
        Object item = model("gone.xls");
        DraftFixture.click(() -> deleteFile(item));
        assertEquals("Caution: Do you want to delete the model gone.xls?", answers.finish());
        // One scalar query over the one-row VALUES table adds up all five counts, so "0" means
        // every row is gone.
        assertEquals("0", DraftFixture.rows(conn, "SELECT (SELECT COUNT(*) FROM " + schema() + ".GENE_INDEX WHERE FILE_ID=?)"
                + " + (SELECT COUNT(*) FROM " + schema() + ".REACTION_INDEX WHERE FILE_ID=?) + (SELECT COUNT(*) FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=?)"
                + " + (SELECT COUNT(*) FROM BIO_SYS_MODEL.METABOLITES_INDEX WHERE FILE_ID=?) + (SELECT COUNT(*) FROM BIO_SYS_MODEL.FILES WHERE FILE_ID=?)"
                + " FROM (VALUES(0))", gone, gone, gone, gone, gone));
        assertFalse(DraftFixture.children(frame, modelRoot()).contains("gone.xls"));

        TreePath root = modelRoot();
        // Drops only the "Model databases" node from the tree. Reopening it still lists ref.xls,
        // so no model data is removed.
        DraftFixture.click(() -> removeDataRootPath(root));
        assertFalse(DraftFixture.children(frame, frame.tree.getPathForRow(0)).contains("Model databases"));
        assertTrue(DraftFixture.children(frame, modelRoot()).contains("ref.xls"));
    }
}

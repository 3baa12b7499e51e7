/*
 * Binds the shared cases in DraftJobsCases to the GR controller, the BIO_GR_SYS_MODEL schema and
 * the "GR" FILES tag, and adds two GR-only cases. The class setup seeds a reference model,
 * ref.xls, with genes b1 and b2 behind reactions R1 and R2, plus a new model, new.xls, whose gene
 * g1 blasts to b1. It then opens the main window over that database. Each test presses the popup
 * action on the event thread while an Answers thread clicks the expected buttons. The test then
 * compares the pane texts and the rows read back by SQL.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import welrania.gui.GuiDialogs;

/**
 * Jobs H5, H6, H11 and H12 of the GR model databases, run through the main window's GRFlowCtrl as
 * the tree popups run them; the option panes are answered by DraftFixture.Answers.
 */
public class DraftGRModelJobsTest extends DraftJobsCases {

    /**
     * Stored in FILES as the model's kind when the shared cases add their models.
     */
    String tag(){
        return "GR";
    }

    String schema(){
        return "BIO_GR_SYS_MODEL";
    }

    /**
     * Each hook casts its item to the GR controller's item type, so only items from this
     * controller's tree may be passed in.
     */
    void openModelDatabase(TreePath root){
        frame.grFlowCtrl.openModelDatabase(root);
    }

    void refreshTree(TreePath root) throws Exception{
        frame.grFlowCtrl.refreshTree(root);
    }

    void filterReactionByMap(Object item){
        frame.grFlowCtrl.filterReactionByMap((GRFlowCtrl.DatabaseFileActionItem) item);
    }

    void deleteFile(Object item){
        frame.grFlowCtrl.deleteFile((GRFlowCtrl.DatabaseFileActionItem) item);
    }

    void removeDataRootPath(TreePath root){
        frame.grFlowCtrl.removeDataRootPath(root);
    }

    /**
     * Sets the static fields DraftJobsCases reads. It must run before any case, and the base class
     * closes the frame afterward.
     */
    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("draft");
        conn = db.conn;
        int ref = CoreFixtures.addModel(db, "ref.xls", "GR");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REACTION)", ref, 0, "b1", "R1");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REACTION)", ref, 1, "b2", "R2");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, GENE)", ref, 0, "R1", "[c] : a --> b", "b1");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, GENE)", ref, 1, "R2", "[c] : b --> c", "b2");
        // g1's REF_BLAST hit b1 is what links new.xls to ref.xls during the draft.
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", CoreFixtures.addModel(db, "new.xls", "GR"), 0, "g1", "b1");
        frame = GuiDialogs.openProject(db, false);
    }

    /**
     * Table names without a dot go to BIO_GR_SYS_MODEL for GENE and REACTION tables and to
     * BIO_SYS_MODEL otherwise. Names with a dot are used as given.
     */
    static void insert(String into, Object... values) throws Exception{
        insertInto("BIO_GR_SYS_MODEL", into, values);
    }

    @Test
    public void draftAReconstruction() throws Exception{
        GRFlowCtrl.DatabaseFileActionItem item = (GRFlowCtrl.DatabaseFileActionItem) model("new.xls");
        // Presses Submit on the reference chooser, where the pane's default choice is taken.
        DraftFixture.Answers answers = new DraftFixture.Answers("Submit");
        DraftFixture.click(() -> frame.grFlowCtrl.createGRFiles(item));
        assertEquals("Draft a reconstruction: Please choose a reference model for draft reconstruction:", answers.finish());
        // R1 is carried over with gene g1, because g1 hits b1 and b1 carries R1.
        assertEquals("R1|g1", DraftFixture.rows(conn, "SELECT ABBREVIATION, GENE FROM BIO_GR_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        // R2's gene b2 has no hit in new.xls, so R2 goes to the invalid reactions, with b2 as its
        // association.
        assertEquals("R2|b2", DraftFixture.rows(conn, "SELECT ABBREVIATION, ASSOCIATION FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals("g1|R1", DraftFixture.rows(conn, "SELECT LOCUS_NAME, REACTION FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID=?", item.fileId));
        // The draft also adds the new tables under the model's tree node.
        assertEquals(Arrays.asList("Gene Index", "Reaction Index", "_Invalid Reaction Index"), DraftFixture.children(frame, item.getPath()));
    }

    @Test
    public void addRxnAndMetToTheRefDB() throws Exception{
        int add = CoreFixtures.addModel(db, "add.xls", "GR");
        for (String r : new String[]{"R1", "R2", "R3"}){
            // "R1".."R3" become ROW_NUM 0..2 through substring(1) minus one.
            insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, NAME)", add, Integer.parseInt(r.substring(1)) - 1, r, "[c] : x --> y", "new");
        }
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 0, "x", "new", "c");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 1, "x", "new", "e");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 2, "y", "new", "c");
        // R1 already has a note, so the test can check whether the builder replaces it or appends
        // to it.
        insert("BIO_GR_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME, NOTE)", 0, "R1", "old", "manual");
        insert("BIO_GR_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME)", 1, "R2", "old");
        insert("BIO_GR_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 0, "x", "old");
        insert("BIO_GR_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 1, "y", "old");

        // Yes continues. Overwrite All answers R1 and also covers R2 with no second question, and
        // Skip All answers x and covers y.
        DraftFixture.Answers answers = new DraftFixture.Answers("Yes", "Overwrite All", "Skip All");
        GRFlowCtrl.DatabaseFileActionItem item = (GRFlowCtrl.DatabaseFileActionItem) model("add.xls");
        DraftFixture.click(() -> frame.grFlowCtrl.addRefDB(item));
        String question = "Warning message:: The %s %s already exists. Would you like to overwrite the reference database?";
        // Only one question is asked for x, although x is stored in two compartments.
        assertEquals(String.join("\n", "Warning message:: This action will add new data into the reference database. Would you like to continue?",
                String.format(question, "reaction", "R1"), String.format(question, "metabolite", "x")), answers.finish());
        // Overwritten rows keep their ROW_NUM and get "; Added from add.xls" appended to an
        // existing note. The new R3 is appended as ROW_NUM 2.
        assertEquals("0|R1|new|manual; Added from add.xls\n1|R2|new|Added from add.xls\n2|R3|new|Added from add.xls",
                DraftFixture.rows(conn, "SELECT ROW_NUM, ABBREVIATION, NAME, NOTE FROM BIO_GR_REF_DB.REACTION_INDEX ORDER BY ROW_NUM"));
        // Skip All leaves both reference metabolites untouched.
        assertEquals("x|old\ny|old", DraftFixture.rows(conn, "SELECT ABBREVIATION, NAME FROM BIO_GR_REF_DB.METABOLITE ORDER BY ROW_NUM"));
    }
}

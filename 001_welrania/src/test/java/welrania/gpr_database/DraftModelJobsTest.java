/*
 * Binds the shared cases in DraftJobsCases to the GPR controller, the BIO_SYS_MODEL schema and the
 * "GPR" FILES tag, and adds two GPR-only cases. The class setup seeds a reference model, ref.xls,
 * with genes b1 and b2, proteins P1 and P2 and reactions R1 and R2 linked through those proteins.
 * It also seeds a new model, new.xls, whose gene g1 blasts to b1. The tests press the popup
 * actions on the event thread while DraftFixture.Answers clicks the expected buttons. They then
 * compare the pane texts and the rows in the model and reference tables.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import welrania.gui.GuiDialogs;

/**
 * Jobs G4, G5, G10 and G11 of the GPR model databases, run through the main window's FlowCtrl as
 * the tree popups run them; the option panes are answered by DraftFixture.Answers.
 */
public class DraftModelJobsTest extends DraftJobsCases {

    /**
     * Stored in FILES as the model's kind when the shared cases add their models.
     */
    String tag(){
        return "GPR";
    }

    String schema(){
        return "BIO_SYS_MODEL";
    }

    /**
     * Each hook casts its item to FlowCtrl's item type, so only items from the GPR tree may be
     * passed in.
     */
    void openModelDatabase(TreePath root){
        frame.gprFlowCtrl.openModelDatabase(root);
    }

    void refreshTree(TreePath root) throws Exception{
        frame.gprFlowCtrl.refreshTree(root);
    }

    void filterReactionByMap(Object item){
        frame.gprFlowCtrl.filterReactionByMap((FlowCtrl.DatabaseFileActionItem) item);
    }

    void deleteFile(Object item){
        frame.gprFlowCtrl.deleteFile((FlowCtrl.DatabaseFileActionItem) item);
    }

    void removeDataRootPath(TreePath root){
        frame.gprFlowCtrl.removeDataRootPath(root);
    }

    /**
     * Sets the static fields DraftJobsCases reads. It must run before any case, and the base class
     * closes the frame afterward.
     */
    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("draft");
        conn = db.conn;
        int ref = CoreFixtures.addModel(db, "ref.xls", "GPR");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, PROTEIN)", ref, 0, "b1", "P1");
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, PROTEIN)", ref, 1, "b2", "P2");
        insert("PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE)", ref, 0, "P1", "b1");
        insert("PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE)", ref, 1, "P2", "b2");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, PROTEIN)", ref, 0, "R1", "[c] : a --> b", "P1");
        insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, PROTEIN)", ref, 1, "R2", "[c] : b --> c", "P2");
        // g1's REF_BLAST hit b1 is what ties new.xls to the gene, protein and reaction of ref.xls.
        insert("GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", CoreFixtures.addModel(db, "new.xls", "GPR"), 0, "g1", "b1");
        frame = GuiDialogs.openProject(db, true);
    }

    /**
     * Names without a schema go to BIO_SYS_MODEL, which here holds both the model tables and the
     * simulation tables.
     */
    static void insert(String into, Object... values) throws Exception{
        insertInto("BIO_SYS_MODEL", into, values);
    }

    @Test
    public void draftAReconstruction() throws Exception{
        FlowCtrl.DatabaseFileActionItem item = (FlowCtrl.DatabaseFileActionItem) model("new.xls");
        DraftFixture.Answers answers = new DraftFixture.Answers("Submit");
        // Submit picks the reference model on the chooser pane.
        DraftFixture.click(() -> frame.gprFlowCtrl.createGPRFiles(item));
        assertEquals("Draft a reconstruction: Please choose a reference model for draft reconstruction:", answers.finish());
        // The chain is g1, hit b1, protein P1, reaction R1. P1 is carried over with its gene
        // replaced by g1 and with R1 recorded against it.
        assertEquals("P1|g1|R1", DraftFixture.rows(conn, "SELECT ABBREVIATION, GENE, REACTION FROM BIO_SYS_MODEL.PROTEIN_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals("R1|P1", DraftFixture.rows(conn, "SELECT ABBREVIATION, PROTEIN FROM BIO_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        // R2 needs P2, whose gene b2 has no hit, so R2 goes to the invalid reactions with P2 as
        // its association.
        assertEquals("R2|P2", DraftFixture.rows(conn, "SELECT ABBREVIATION, ASSOCIATION FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=?", item.fileId));
        assertEquals("g1|P1", DraftFixture.rows(conn, "SELECT LOCUS_NAME, PROTEIN FROM BIO_SYS_MODEL.GENE_INDEX WHERE FILE_ID=?", item.fileId));
        // Unlike the GR draft, a GPR draft also adds a Protein Index node.
        assertEquals(Arrays.asList("Gene Index", "Protein Index", "Reaction Index", "_Invalid Reaction Index"), DraftFixture.children(frame, item.getPath()));
    }

    @Test
    public void addRxnAndMetToTheRefDBWithEachChoice() throws Exception{
        int add = CoreFixtures.addModel(db, "add.xls", "GPR");
        for (String r : new String[]{"R1", "R2", "R3"}){
            // "R1".."R3" become ROW_NUM 0..2 through substring(1) minus one.
            insert("REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, NAME)", add, Integer.parseInt(r.substring(1)) - 1, r, "[c] : x --> y", "new");
        }
        insert("PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME)", add, 0, "P1", "new");
        insert("PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME)", add, 1, "P2", "new");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 0, "x", "new", "c");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 1, "x", "new", "e");
        insert("METABOLITES_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, COMPARTMENT)", add, 2, "y", "new", "c");
        // R1 already has a note, so the test can check whether the builder replaces it or appends
        // to it.
        insert("BIO_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME, NOTE)", 0, "R1", "old", "manual");
        insert("BIO_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME)", 1, "R2", "old");
        insert("BIO_REF_DB.PROTEIN_INDEX(ROW_NUM, ABBREVIATION, NAME)", 0, "P1", "old");
        insert("BIO_REF_DB.PROTEIN_INDEX(ROW_NUM, ABBREVIATION, NAME)", 1, "P2", "old");
        insert("BIO_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 0, "x", "old");
        insert("BIO_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME)", 1, "y", "old");

        // The answers are used in order. Yes continues, Overwrite takes R1, Skip keeps R2,
        // Overwrite All takes P1 and covers P2 with no question, and Skip All takes x and covers
        // y.
        DraftFixture.Answers answers = new DraftFixture.Answers("Yes", "Overwrite", "Skip", "Overwrite All", "Skip All");
        FlowCtrl.DatabaseFileActionItem item = (FlowCtrl.DatabaseFileActionItem) model("add.xls");
        DraftFixture.click(() -> frame.gprFlowCtrl.addRefDB(item));
        // The %s after "exist" fills in the trailing "s": the reaction and protein questions say
        // "exists", and the metabolite question says "exist".
        String question = "Warning message:: The %s %s already exist%s. Would you like to overwrite the reference database?";
        assertEquals(String.join("\n", "Warning message:: This action will add new data into the reference database. Would you like to continue?",
                String.format(question, "reaction", "R1", "s"), String.format(question, "reaction", "R2", "s"),
                String.format(question, "protein", "P1", "s"), String.format(question, "metabolite", "x", "")), answers.finish());
        // The overwritten R1 takes the new name and equation, and its note is appended to. The
        // skipped R2 stays old, with null equation and note. The new R3 is appended as row 2.
        assertEquals("0|R1|new|[c] : x --> y|manual; Added from add.xls\n1|R2|old|null|null\n2|R3|new|[c] : x --> y|Added from add.xls",
                DraftFixture.rows(conn, "SELECT ROW_NUM, ABBREVIATION, NAME, EQUATION, NOTE FROM BIO_REF_DB.REACTION_INDEX ORDER BY ROW_NUM"));
        // P2 is overwritten without a question of its own, because Overwrite All was given for P1.
        assertEquals("P1|new|Added from add.xls\nP2|new|Added from add.xls",
                DraftFixture.rows(conn, "SELECT ABBREVIATION, NAME, NOTE FROM BIO_REF_DB.PROTEIN_INDEX ORDER BY ROW_NUM"));
        // Skip All keeps both reference metabolites as they were, although x occurs in two
        // compartments.
        assertEquals("x|old\ny|old", DraftFixture.rows(conn, "SELECT ABBREVIATION, NAME FROM BIO_REF_DB.METABOLITE ORDER BY ROW_NUM"));
    }
}

/*
 * Drives a shown GPR main window through its tree popup menus, with the file chooser answered and
 * any option pane failing the click. Each test imports a workbook under its own name into the
 * single project that the class rule opens. It then reads the model's rows back by the FILE_ID
 * that fileId finds for that name and the GPR tag. The jobs checked are spreadsheet import, gene
 * info loading, environmental conditions, download followed by a second import, and unknown column
 * headers.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welrania.gpr_database.FlowGui.row;
import static welrania.gpr_database.FlowGui.sheet;

import java.io.File;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * GPR model jobs through the main window's tree popups (the checkbox ticked): import, gene info,
 * environmental conditions, download and import again.
 */
public class FlowGprModelTest {

    @ClassRule
    public static FlowGui gui = new FlowGui(true);

    /**
     * The null row is a blank row that import skips. The "x" in the Protein and Reaction columns
     * is overwritten by lists recomputed from the rules.
     */
    File model(String name) throws Exception{
        return gui.workbook(name,
            sheet("Gene Index", row("Locus Tag", "Gene", "Product", "EC Number", "5'Coordinate", "Ref-BLAST", "Protein", "Note", "Other"),
                row("b1", "g1", "p1", "2.7.1.1", 100.0, "r1", "x", "n1", "o1"),
                null,
                row("b2", "g2", "p2", "2.7.1.2", 200.0, "r2", "x", "n2", "o2"),
                row("b3", "g3", "p3", "2.7.1.3", 300.0, "r3", "x", "n3", "o3")),
            sheet("Protein Index", row("Abbreviation", "Name", "Gene", "Reaction", "Note", "Other"),
                row("P1", "prot 1", "b1+b2", "x", "n", "o"),
                row("P2", "prot 2", "b3", "x", "n", "o")),
            sheet("Reaction Index", row("Abbreviation", "Name", "Equation", "Protein", "Subsystem", "Confidence", "Note", "Other"),
                row("R1", "react 1", "[c] : a --> b", "P1, P2", "S", "1", "n", "o"),
                row("BIOMASS", "biomass", "[c] : b --> ", "P2", "S", "1", "n", "o")),
            sheet("_InnerCell Reaction", row("Abbreviation", "Name", "Equation", "Association", "Subsystem", "LB", "UB", "Objective Coefficient"),
                row("R1", "react 1", "[c] : a --> b", "P1, P2", "S", "0", "500", 0.0),
                row("BIOMASS", "biomass", "[c] : b --> ", "P2", "S", "0", "500", 0.0)),
            sheet("_Exchange Reaction", row("Abbreviation", "Equation", "LB", "UB", "Objective Coefficient"),
                row("EX_glc-D(e)", "[e] : glc-D <==> ", "-5", "500", 0.0)),
            sheet("_Metabolite", row("Abbreviation", "Name", "Formula", "Charge", "Compartment"),
                row("a", "A", "C6H12O6", "0", "c")),
            sheet("_Invalid Reaction Index", row("Abbreviation", "Name", "Equation", "Association", "Subsystem"),
                row("R9", "react 9", "[c] : a --> c", "b9", "S")));
    }

    void importModel(File file) throws Exception{
        // gui.node() with no names is the "Model databases" root, whose popup offers the import.
        gui.click(((FlowCtrl.DatabaseRootActionItem) gui.node()).popupMenu, "Import spreadsheets (.xls)", file);
    }

    FlowCtrl.DatabaseFileActionItem modelNode(String name) throws Exception{
        return (FlowCtrl.DatabaseFileActionItem) gui.node(name);
    }

    @Test
    public void importSpreadsheetsMakesModelAndRecomputesAssociations() throws Exception{
        importModel(model("m1.xls"));
        int id = gui.fileId("m1.xls", "GPR");
        // Genes get their proteins from the Protein Index rules (b1+b2 in P1, b3 in P2), and the
        // numeric 100.0 cell is stored as 100.
        assertEquals(Arrays.asList("b1|P1|100", "b2|P1|200", "b3|P2|300"),
            gui.rows("SELECT LOCUS_NAME, PROTEIN, C_5_COORDINATE FROM BIO_SYS_MODEL.GENE_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM", id));
        // Both R1's "P1, P2" and BIOMASS name P2, listed in Reaction Index row order.
        assertEquals(Arrays.asList("P1|R1", "P2|R1,BIOMASS"),
            gui.rows("SELECT ABBREVIATION, REACTION FROM BIO_SYS_MODEL.PROTEIN_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM", id));
        assertEquals(Arrays.asList("0|EX_glc-D(e)"),
            gui.rows("SELECT OBJECTIVE_COEFFICIENT, ABBREVIATION FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX WHERE FILE_ID = ?", id));
        assertEquals("m1.xls", modelNode("m1.xls").toString());
        // The invalid reaction sheet becomes a node of its own under the model.
        assertEquals("_Invalid Reaction Index", gui.node("m1.xls", "_Invalid Reaction Index").toString());
    }

    @Test
    public void loadGeneInfoUpdatesMatchedLociAndAppendsOthers() throws Exception{
        importModel(model("m3.xls"));
        File genes = gui.workbook("genes.xls",
            sheet("Gene Index", row("Locus Tag", "5'Coordinate", "Product"),
                row("b2", 12345.0, "hexokinase"),
                null,
                row("b4", null, "new gene")));
        gui.click(((FlowCtrl.DatabaseTableActionItem) gui.node("m3.xls", "Gene Index")).popupMenu, "Load and update gene's info.", genes);
        // b2 takes the new coordinate and product but keeps gene g2; b4 has no match, so it is
        // appended at row 3 with empty gene and coordinate; b1 and b3 are untouched.
        assertEquals(Arrays.asList("0|b1|p1|100|g1", "1|b2|hexokinase|12345|g2", "2|b3|p3|300|g3", "3|b4|new gene||"),
            gui.rows("SELECT ROW_NUM, LOCUS_NAME, PUTATIVE_ID, C_5_COORDINATE, GENE FROM BIO_SYS_MODEL.GENE_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM",
                gui.fileId("m3.xls", "GPR")));
    }

    static final String INNER = "SELECT ABBREVIATION, LB, UB, OBJECTIVE_COEFFICIENT, SUBSYSTEM FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM";
    static final String EXCH = "SELECT ABBREVIATION, LB, UB, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM";

    @Test
    public void environmentalConditionsSetBoundsAndObjective() throws Exception{
        importModel(model("m7.xls"));
        // Exchange LB goes from -1000 ([ALL]) to 0 (exchange section) to -10 (its own line), while
        // inner reactions keep -1000 and take UB 1000 from the inner section.
        File cond = gui.text("cond7.txt", "[ALL]\nLB=-1000\n[ALL INNERCELL REACTIONS]\nUB=1000\n[ALL EXCHANGE REACTIONS]\nLB=0\n"
            + "[REACTIONS]\nEX_glc-D(e): LB=-10, UB=1000\nBIOMASS: Objective Coefficient=1\n");
        gui.click(modelNode("m7.xls").popupMenu, "Define environmental conditions", cond);
        int id = gui.fileId("m7.xls", "GPR");
        assertEquals(Arrays.asList("R1|-1000|1000|0|S", "BIOMASS|-1000|1000|1|S"), gui.rows(INNER, id));
        assertEquals(Arrays.asList("EX_glc-D(e)|-10|1000|0"), gui.rows(EXCH, id));
    }

    @Test
    public void conditionSectionsInAnyOrderAndKeysOfOneTable() throws Exception{
        importModel(model("m8.xls"));
        // R1 keeps LB 0, so [UNKNOWN]'s LB=7 is not applied; [ALL] sets the objective on both
        // tables although it comes last; Subsystem touches only inner reactions.
        File cond = gui.text("cond8.txt", "# comment\n[REACTIONS]\nR1: Subsystem=Glycolysis\nBIOMASS: UB=20\n"
            + "[ALL EXCHANGE REACTIONS]\nUB=50\n[UNKNOWN]\nLB=7\n[ALL]\nObjective Coefficient=1\n");
        gui.click(modelNode("m8.xls").popupMenu, "Define environmental conditions", cond);
        int id = gui.fileId("m8.xls", "GPR");
        assertEquals(Arrays.asList("R1|0|500|1|Glycolysis", "BIOMASS|0|20|1|S"), gui.rows(INNER, id));
        assertEquals(Arrays.asList("EX_glc-D(e)|-5|50|1"), gui.rows(EXCH, id));
    }

    @Test
    public void downloadedModelImportsAgainUnchanged() throws Exception{
        importModel(model("m9.xls"));
        File copy = new File(gui.dir, "m9copy.xls");
        gui.click(modelNode("m9.xls").popupMenu, "Download model (.xls)", copy);
        importModel(copy);
        int id = gui.fileId("m9.xls", "GPR"), copyId = gui.fileId("m9copy.xls", "GPR");
        // rows() leaves FILE_ID out, so the two models compare equal cell for cell, ROW_NUM
        // included; the size check stops an empty pair from passing.
        for (String table : new String[]{"GENE_INDEX", "PROTEIN_INDEX", "REACTION_INDEX", "INNERCELL_REACTION_INDEX",
                                         "EXCHANGECELL_REACTION_INDEX", "METABOLITES_INDEX", "INVALID_REACTION_INDEX"}){
            String sql = "SELECT * FROM BIO_SYS_MODEL." + table + " WHERE FILE_ID = ? ORDER BY ROW_NUM";
            assertTrue(table, gui.rows(sql, id).size() > 0);
            assertEquals(table, gui.rows(sql, id), gui.rows(sql, copyId));
        }
    }

    @Test
    public void unknownHeadersGoIntoOther() throws Exception{
        importModel(gui.workbook("m10.xls",
            sheet("Reaction Index", row("Abbreviation", "Comment", "Name", "Flag"),
                row("R1", "see paper", "react 1", "yes"))));
        // Comment and Flag are not known headers, so their cells go into OTHER in sheet order,
        // each followed by ";".
        assertEquals(Arrays.asList("R1|react 1|see paper;yes;"),
            gui.rows("SELECT ABBREVIATION, NAME, OTHER FROM BIO_SYS_MODEL.REACTION_INDEX WHERE FILE_ID = ?", gui.fileId("m10.xls", "GPR")));
    }
}

/*
 * Drives a shown GR main window through the tree popups, with each test importing its own workbook
 * into the single project the class rule opens. It then checks rows by that model's GR file id.
 * The gene and reaction indexes are read from BIO_GR_SYS_MODEL. The inner-cell, exchange,
 * metabolite and invalid reaction tables are read from BIO_SYS_MODEL, where the GR file id tells
 * them apart.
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
 * GR model jobs through the main window's tree popups (the checkbox left unticked): import, gene
 * info, environmental conditions, download and import again.
 */
public class FlowGrModelTest {

    @ClassRule
    public static FlowGui gui = new FlowGui(false);

    /**
     * b2's coordinate is the text "200" rather than a numeric cell, and its null row is a blank
     * row that import skips.
     */
    File model(String name) throws Exception{
        return gui.workbook(name,
            sheet("Gene Index", row("Locus Tag", "Gene", "Product", "EC Number", "5'Coordinate", "Ref-BLAST", "Reaction", "Note", "Other"),
                row("b1", "g1", "p1", "2.7.1.1", 100.0, "r1", "x", "n1", "o1"),
                null,
                row("b2", "g2", "p2", "2.7.1.2", "200", "r2", "x", "n2", "o2"),
                row("b3", "g3", "p3", "2.7.1.3", 300.0, "r3", "x", "n3", "o3")),
            sheet("Reaction Index", row("Abbreviation", "Name", "Equation", "Gene", "Subsystem", "Confidence", "Note", "Other"),
                row("R1", "react 1", "[c] : a --> b", "(b1+b2), b3", "S", "1", "n", "o"),
                row("BIOMASS", "biomass", "[c] : b --> ", "b3", "S", "1", "n", "o")),
            sheet("_InnerCell Reaction", row("Abbreviation", "Name", "Equation", "Association", "Subsystem", "LB", "UB", "Objective Coefficient"),
                row("R1", "react 1", "[c] : a --> b", "(b1+b2), b3", "S", "0", "500", 0.0),
                row("BIOMASS", "biomass", "[c] : b --> ", "b3", "S", "0", "500", 1.0)),
            sheet("_Exchange Reaction", row("Abbreviation", "Equation", "LB", "UB", "Objective Coefficient"),
                row("EX_glc-D(e)", "[e] : glc-D <==> ", "-5", "500", 0.0)),
            sheet("_Metabolite", row("Abbreviation", "Name", "Formula", "Charge", "Compartment"),
                row("a", "A", "C6H12O6", "0", "c")),
            sheet("_Invalid Reaction Index", row("Abbreviation", "Name", "Equation", "Association", "Subsystem"),
                row("R9", "react 9", "[c] : a --> c", "b9", "S")));
    }

    void importModel(File file) throws Exception{
        // The import sits on the GR root node type, which is not the GPR one.
        gui.click(((GRFlowCtrl.DatabaseRootActionItem) gui.node()).popupMenu, "Import spreadsheets (.xls)", file);
    }

    GRFlowCtrl.DatabaseFileActionItem modelNode(String name) throws Exception{
        return (GRFlowCtrl.DatabaseFileActionItem) gui.node(name);
    }

    @Test
    public void importSpreadsheetsMakesModelAndRecomputesGeneReactions() throws Exception{
        importModel(model("m2.xls"));
        int id = gui.fileId("m2.xls", "GR");
        // Gene lists come from the reaction gene rules: "(b1+b2), b3" puts all three genes in R1,
        // and b3 is also in BIOMASS; the text "200" is stored as 200.
        assertEquals(Arrays.asList("b1|R1|100", "b2|R1|200", "b3|R1,BIOMASS|300"),
            gui.rows("SELECT LOCUS_NAME, REACTION, C_5_COORDINATE FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM", id));
        // BIOMASS's 1.0 cell reads back as 1.
        assertEquals(Arrays.asList("R1|0", "BIOMASS|1"),
            gui.rows("SELECT ABBREVIATION, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM", id));
        assertEquals("m2.xls", modelNode("m2.xls").toString());
        assertEquals("Reaction Index", gui.node("m2.xls", "Reaction Index").toString());
    }

    @Test
    public void loadGeneInfoUpdatesMatchedLociAndAppendsOthers() throws Exception{
        importModel(model("m4.xls"));
        File genes = gui.workbook("grgenes.xls",
            sheet("Gene Index", row("Locus Tag", "5'Coordinate", "Product"),
                row("b2", "12345.0", "hexokinase"),
                null,
                row("b4", null, "new gene")));
        gui.click(((GRFlowCtrl.DatabaseTableActionItem) gui.node("m4.xls", "Gene Index")).popupMenu, "Load and update gene's info.", genes);
        // The coordinate is the text "12345.0" here, stored as 12345; b4 is appended at row 3 with
        // no gene and no coordinate.
        assertEquals(Arrays.asList("0|b1|p1|100|g1", "1|b2|hexokinase|12345|g2", "2|b3|p3|300|g3", "3|b4|new gene||"),
            gui.rows("SELECT ROW_NUM, LOCUS_NAME, PUTATIVE_ID, C_5_COORDINATE, GENE FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM",
                gui.fileId("m4.xls", "GR")));
    }

    @Test
    public void environmentalConditionsSetBoundsObjectiveAndOneTableKeys() throws Exception{
        importModel(model("m8.xls"));
        // R1's Subsystem line reaches only the inner table, and BIOMASS's objective 2 replaces the
        // sheet's 1.0.
        File cond = gui.text("grcond.txt", "[ALL]\nLB=-1000\n[ALL INNERCELL REACTIONS]\nUB=1000\n[ALL EXCHANGE REACTIONS]\nLB=0\n"
            + "[REACTIONS]\nEX_glc-D(e): LB=-10, UB=1000\nR1: Subsystem=Glycolysis\nBIOMASS: Objective Coefficient=2\n");
        gui.click(modelNode("m8.xls").popupMenu, "Define environmental conditions", cond);
        int id = gui.fileId("m8.xls", "GR");
        // Inner reactions take LB -1000 from [ALL] and UB 1000 from the inner section; R1's
        // objective stays 0.
        assertEquals(Arrays.asList("R1|-1000|1000|0|Glycolysis", "BIOMASS|-1000|1000|2|S"),
            gui.rows("SELECT ABBREVIATION, LB, UB, OBJECTIVE_COEFFICIENT, SUBSYSTEM FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX WHERE FILE_ID = ? ORDER BY ROW_NUM", id));
        assertEquals(Arrays.asList("EX_glc-D(e)|-10|1000|0"),
            gui.rows("SELECT ABBREVIATION, LB, UB, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX WHERE FILE_ID = ?", id));
    }

    @Test
    public void downloadedModelImportsAgainUnchanged() throws Exception{
        importModel(model("m10.xls"));
        File copy = new File(gui.dir, "m10copy.xls");
        gui.click(modelNode("m10.xls").popupMenu, "Download model (.xls)", copy);
        importModel(copy);
        int id = gui.fileId("m10.xls", "GR"), copyId = gui.fileId("m10copy.xls", "GR");
        // Gene and reaction indexes come from the GR schema and the other four from BIO_SYS_MODEL;
        // each must hold rows and match its copy's rows, ROW_NUM included.
        for (String table : new String[]{"BIO_GR_SYS_MODEL.GENE_INDEX", "BIO_GR_SYS_MODEL.REACTION_INDEX", "BIO_SYS_MODEL.INNERCELL_REACTION_INDEX",
                                         "BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX", "BIO_SYS_MODEL.METABOLITES_INDEX", "BIO_SYS_MODEL.INVALID_REACTION_INDEX"}){
            String sql = "SELECT * FROM " + table + " WHERE FILE_ID = ? ORDER BY ROW_NUM";
            assertTrue(table, gui.rows(sql, id).size() > 0);
            assertEquals(table, gui.rows(sql, id), gui.rows(sql, copyId));
        }
    }
}

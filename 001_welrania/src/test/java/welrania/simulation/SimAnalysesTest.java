/*
 * Builds three small GPR models in one HSQL test database before any test runs, then calls
 * ObjectiveOptimization's Simulation analyses on them and checks what glpsol returns. createModels
 * fills the reaction, gene and protein index tables through the inner, exchange and sql helpers
 * and then opens the model database. Every test shares the static mainFrame, its temporary work
 * directory and the wait dialog, and each builds its own ObjectiveOptimization on that frame.
 * Expected values follow from the stoichiometry: an uptake of 10 glucose gives 20 pyr and so 20
 * biomass.
 */
package welrania.simulation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import welrania.gpr_database.CoreFixtures;
import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.kegg_pathway.items.GeneItem;
import welrania.simulation.dialogs.RobustnessAnalysisDialog;

/**
 * The Simulation menu's analyses on a small model solved by glpsol. Model "toy": glucose uptake
 * of at most 10, PGI makes 2 pyr per glc, pyr goes to BIOMASS (the objective) or to secreted
 * acetate; DEAD needs x, which nothing makes, and makes y, which nothing uses.
 */
public class SimAnalysesTest {

    /**
     * Work directory of the frame; the flux-variability test also writes its reaction list file
     * here.
     */
    static File home;
    static MainFrame mainFrame;
    /**
     * Used by the analyses that take a progress dialog; it is created last in createModels, once
     * the frame has its model database.
     */
    static WaitDialog waitDialog;

    @BeforeClass
    public static void createModels() throws Exception {
        home = Files.createTempDirectory("sim").toFile();
        mainFrame = new MainFrame();
        mainFrame.workDir = home.getAbsolutePath();
        mainFrame.databaseName = "p";
        mainFrame.isGPRModel = true;
        // modeDb has to be set before the first model is added, since model and sql write through
        // mainFrame.modeDb.
        mainFrame.modeDb = CoreFixtures.newDb("sim");
        int toy = model("toy");
        // GLCt is associated with P1 only, PGI with P2 and P3, and BIOMASS carries objective
        // coefficient 1; DEAD has no association.
        inner(toy, "GLCt", "P1", "glc-D[e] --> glc-D[c]", "0", "1000", 0);
        inner(toy, "PGI", "P2, P3", "[c] : glc-D --> (2) pyr", "0", "1000", 0);
        inner(toy, "ACt", "P4", "pyr[c] --> ac[e]", "0", "1000", 0);
        inner(toy, "BIOMASS", "P5", "[c] : pyr --> ", "0", "1000", 1);
        inner(toy, "DEAD", "", "[c] : pyr + x --> y", "0", "1000", 0);
        // A lower bound of -10 caps glucose uptake at 10; the acetate exchange has lower bound 0.
        exchange(toy, "EX_glc-D(e)", "[e] : glc-D <==> ", "-10", "1000");
        exchange(toy, "EX_ac(e)", "[e] : ac <==> ", "0", "1000");
        // Links each gene gi to protein Pi both ways, so g1 leads to GLCt, g2 and g3 to PGI, g4 to
        // ACt and g5 to BIOMASS.
        for (int i = 1; i <= 5; i++) {
            sql("INSERT INTO BIO_SYS_MODEL.GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, PROTEIN) VALUES(?, ?, ?, ?)", toy, i, "g" + i, "P" + i);
            sql("INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE) VALUES(?, ?, ?, ?)", toy, i, "P" + i, "g" + i);
        }
        // SRC has an empty left side; h stands on both sides of CAT.
        int lp = model("lp");
        inner(lp, "SRC", "", "[c] : --> z", "0", "5", 0);
        inner(lp, "CAT", "", "[c] : z + h --> (2) h + w", "0", "1000", 0);
        inner(lp, "SNK", "", "[c] : w --> ", "0", "1000", 1);
        inner(lp, "HSNK", "", "[c] : h --> ", "0", "1000", 0);
        // Q must run at 1, but nothing uses q.
        int bad = model("bad");
        inner(bad, "Q", "", "[c] : --> q", "1", "1", 1);
        // Runs after every model row is inserted and opens the model database at the tree's first
        // row.
        mainFrame.gprFlowCtrl.openModelDatabase(mainFrame.tree.getPathForRow(0));
        waitDialog = new WaitDialog(mainFrame, true);
    }

    @AfterClass
    public static void close() throws Exception {
        // The database is closed before the frame that holds it is disposed.
        mainFrame.modeDb.close();
        mainFrame.dispose();
    }

    /**
     * Registers a model of type "GPR" and returns its file id, which the row inserts are keyed on.
     */
    static int model(String name) throws Exception {
        return CoreFixtures.addModel(mainFrame.modeDb, name, "GPR");
    }

    /**
     * Adds one intracellular reaction; ROW_NUM is always 0, the bounds are passed as strings, and
     * obj 1 marks the objective.
     */
    static void inner(int fileId, String abbr, String assoc, String equation, String lb, String ub, int obj) throws Exception {
        sql("INSERT INTO BIO_SYS_MODEL.INNERCELL_REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, ASSOCIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT) VALUES(?, 0, ?, ?, ?, ?, ?, ?)",
                fileId, abbr, assoc, equation, lb, ub, obj);
    }

    /**
     * Adds an exchange reaction, always with objective coefficient 0.
     */
    static void exchange(int fileId, String abbr, String equation, String lb, String ub) throws Exception {
        sql("INSERT INTO BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT) VALUES(?, 0, ?, ?, ?, ?, 0)",
                fileId, abbr, equation, lb, ub);
    }

    /**
     * Binds the values to the placeholders in order, JDBC counting from 1, and runs the statement
     * as an update.
     */
    static void sql(String sql, Object... values) throws Exception {
        PreparedStatement ps = mainFrame.modeDb.conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        ps.executeUpdate();
    }

    @Test
    public void deadEndMetabolitesAreTheUnmadeAndTheUnused() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        // x is used by DEAD but made by nothing, and y is made by DEAD but used by nothing.
        assertEquals("[x, y]", objOpt.getDeadEndMetList("toy").keySet().toString());
    }

    @Test
    public void objectiveOptimizationTurnsTenGlucoseIntoTwentyBiomass() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        // The objective comes back as its reaction name and its coefficient, both as strings.
        assertArrayEquals(new String[]{"BIOMASS", "1"}, objOpt.getObjReaction("toy"));
        // Trace: an uptake of 10 through GLCt feeds PGI at 10, giving 2 × 10 = 20 pyr, all of it
        // to BIOMASS, so the optimum is 20 and ACt stays at 0.
        File sol = objOpt.objectiveOtimization("toy", "BIOMASS", true);
        assertEquals(20.0, objOpt.extractOptVal(sol), 1e-9);
        TreeMap<String, Double> flux = objOpt.getNameFluxMap(sol, false);
        assertEquals(-10.0, flux.get("EX_glc-D(e)"), 1e-9);
        assertEquals(10.0, flux.get("PGI"), 1e-9);
        assertEquals(0.0, flux.get("ACt"), 1e-9);
    }

    @Test
    public void fluxVariabilityGivesRangesAndMarksTheBlockedReactionOnAClosedMap() throws Exception {
        // Builds the "Temporary Map" cartoon for DEAD and BIOMASS, then removes its tab and its
        // PathCompMap entry so the map is closed when setDeadReactionOnCartoMap runs.
        mainFrame.keggFlowCtrl.createCartoMapFile(new ArrayList<String>(Arrays.asList("DEAD", "BIOMASS")));
        KeggFlowCtrl.KeggPathwayItem map = (KeggFlowCtrl.KeggPathwayItem) mainFrame.tree.getObject(
                mainFrame.tree.getChild(mainFrame.keggFlowCtrl.getMapRoot()).get("Temporary Map"));
        mainFrame.tabbedPane.remove(map.pathwayMap);
        mainFrame.PathCompMap.remove(map.treePath);
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);

        TreeMap<String, ObjectiveOptimization.Reaction> fva = objOpt.fluxVariabilityAnalysis("toy", waitDialog, "");
        // Seven ranges: the five intracellular and the two exchange reactions.
        assertEquals(7, fva.size());
        assertEquals(0.0, fva.get("BIOMASS").lb, 1e-9);
        // BIOMASS ranges from 0 up to the optimum of 20; DEAD's upper bound is 0 because x is
        // never made.
        assertEquals(20.0, fva.get("BIOMASS").ub, 1e-9);
        assertEquals(-10.0, fva.get("EX_glc-D(e)").lb, 1e-9);
        assertEquals(0.0, fva.get("DEAD").ub, 1e-9);

        // With the map closed, marking dead reactions opens it again and selects its tab, which
        // assertSame checks.
        objOpt.setDeadReactionOnCartoMap("Temporary Map", fva);
        assertSame(map.pathwayMap, mainFrame.tabbedPane.getSelectedComponent());
        TreeMap<String, Boolean> dead = new TreeMap<String, Boolean>();
        // Collects, for each reaction box on the canvas, the caption and dead flag of its first
        // gene item.
        for (Object item : map.pathwayMap.canvasPanel.canvas.getItems()) {
            if (item instanceof welrania.kegg_pathway.items.ReactionItem) {
                GeneItem gene = ((welrania.kegg_pathway.items.ReactionItem) item).geneList.get(0);
                dead.put(gene.caption, gene.isDead);
            }
        }
        assertEquals("{BIOMASS=false, DEAD=true}", dead.toString());

        // A list file limits the analysis to the reactions named in it; "none" is not a reaction
        // of toy and leaves no entry.
        File list = new File(home, "list.txt");
        FileWriter writer = new FileWriter(list);
        writer.write("BIOMASS\nnone\n");
        writer.close();
        assertEquals("[BIOMASS]", objOpt.fluxVariabilityAnalysis("toy", waitDialog, list.getPath()).keySet().toString());
    }

    @Test
    public void robustnessLowersBiomassAsAcetateIsForced() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        // ACt can take anything from 0 up to all 20 pyr.
        double[] range = objOpt.getFluxRange("toy", "ACt");
        assertArrayEquals(new double[]{0, 20}, range, 1e-9);
        // Four steps over 0..20 force ACt to 0, 5, 10 and 15, which leaves 20 − ACt for BIOMASS.
        assertEquals(Arrays.asList(20.0, 15.0, 10.0, 5.0),
                objOpt.robustnessAnalysis("toy", "BIOMASS", "ACt", true, 4, range[0], range[1], waitDialog));
        // Two steps per axis: ACt 0 and 15 over 0..30, uptake -10 and -5 over -10..0;
        // surface[i][j] is BIOMASS for ACt step i and uptake step j, so ACt 0 with uptake -5 gives
        // 10 pyr and biomass 10.
        float[][] surface = objOpt.robustnessAnalysis("toy", "BIOMASS", "ACt", "EX_glc-D(e)", true, 2, 0, 30, -10, 0, waitDialog);
        // ACt 15 with an uptake of 5 (10 pyr) is infeasible and recorded as 0.
        assertArrayEquals(new float[]{20, 10}, surface[0], 1e-6f);
        assertArrayEquals(new float[]{5, 0}, surface[1], 1e-6f);
    }

    /**
     * The timeout fails the test if drawing a series whose values are all equal does not return
     * within 20 seconds.
     */
    @Test(timeout = 20000)
    public void robustnessChartDrawsAFlatResult() throws Exception {
        RobustnessAnalysisDialog dialog = new RobustnessAnalysisDialog(mainFrame, false);
        // The series 5, 5 has no spread between its minimum and maximum.
        RobustnessAnalysisDialog.ChartPanel chart = dialog.new ChartPanel(
                new ArrayList<Double>(Arrays.asList(5.0, 5.0)), 0, 1, "BIOMASS", "ACt");
        assertEquals(600, chart.getImage().getWidth());
        dialog.dispose();
    }

    @Test
    public void essentialityFindsTheGenesAndReactionsBiomassNeeds() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        JTextArea text = new JTextArea();
        // Gene mode: g1 is the only gene of GLCt and g5 of BIOMASS, so losing either stops growth;
        // knocking out g4 shuts ACt, which carries no flux at the optimum, so the rate ratio stays
        // 1.0.
        objOpt.essentialityAnalysis("toy", "BIOMASS", true, true, 0.01, text, waitDialog);
        // g2 and g3 code isozymes of PGI, so neither alone shuts a reaction.
        assertEquals("Computationally essential genes:\ng1\ng5\n\nKO gene\tReaction\tRate ratio\ng4\t[R_ACt]\t1.0\n", text.getText());
        // Reaction mode lists the reactions on the single glucose-to-biomass path; ACt, DEAD and
        // EX_ac(e) are not in the list.
        objOpt.essentialityAnalysis("toy", "BIOMASS", true, false, 0.01, text, waitDialog);
        assertTrue(text.getText().startsWith("Computationally essential reactions:\nBIOMASS\nEX_glc-D(e)\nGLCt\nPGI\n\nKO reaction"));
    }

    @Test
    public void geneDeletionOfTheTransporterGeneStopsGrowth() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        objOpt.objectiveOtimization("toy", "BIOMASS", true);
        // Deleting g2 removes no reaction because P3 still covers PGI, while deleting g1 takes
        // GLCt with it.
        TreeMap<String, TreeSet<String>> deleted = objOpt.getEssentialGeneReacrtionMap("toy", new HashSet<String>(Arrays.asList("g1", "g2")));
        assertEquals("{g1=[GLCt], g2=[]}", deleted.toString());
        // With GLCt blocked glucose has no way in, so biomass and uptake both fall to 0.
        File sol = objOpt.objectiveOtimization("toy", "BIOMASS", true, deleted);
        TreeMap<String, Double> flux = objOpt.getNameFluxMap(sol, false);
        assertEquals(0.0, flux.get("BIOMASS"), 1e-9);
        assertEquals(0.0, flux.get("EX_glc-D(e)"), 1e-9);
    }

    @Test
    public void lpWriterSkipsAnEmptySideAndSumsAMetaboliteOnBothSides() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        // SRC makes at most 5 z; each CAT run turns 1 z and 1 h into 2 h and 1 w, a net gain of 1
        // h, so SNK takes 5 w and HSNK takes 5 h.
        File sol = objOpt.objectiveOtimization("lp", "SNK", true);
        assertEquals(5.0, objOpt.extractOptVal(sol), 1e-9);
        assertEquals(5.0, objOpt.getNameFluxMap(sol, false).get("HSNK"), 1e-9);
        // Only the three metabolites become species, with the M_ prefix and _c suffix; the empty
        // left side of SRC adds none.
        assertEquals("[M_h_c, M_w_c, M_z_c]", new TreeSet<String>(objOpt.speciesMap.keySet()).toString());
    }

    @Test
    public void aModelWithoutOptimumFailsTheSolve() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        try {
            // Q is fixed at 1 but q has no consumer, so no flux vector balances q; the call must
            // throw with glpsol's status in its message.
            objOpt.objectiveOtimization("bad", "Q", true);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("NO PRIMAL FEASIBLE SOLUTION"));
        }
    }

    @Test
    public void solutionParserReadsWrappedNamesAndDropsZeros() throws Exception {
        ObjectiveOptimization objOpt = new ObjectiveOptimization(mainFrame);
        // Minimising BIOMASS gives 0, since every lower bound allows zero flux.
        File sol = objOpt.objectiveOtimization("toy", "BIOMASS", false);
        assertEquals(0.0, objOpt.extractOptVal(sol), 1e-9);
        // With dropping of zeros on, ACt, DEAD and EX_ac(e) carry 0 at this optimum and are left
        // out of the map.
        sol = objOpt.objectiveOtimization("toy", "BIOMASS", true);
        // "R_EX_glc_D_e_" is too long for glpsol's name column, so its values stand on the next line.
        assertEquals("{BIOMASS=20.0, EX_glc-D(e)=-10.0, GLCt=10.0, PGI=10.0}", objOpt.getNameFluxMap(sol, true).toString());
        try {
            // toy.mod beside the solution file is not a solution file, so extractOptVal throws
            // with this message.
            objOpt.extractOptVal(new File(sol.getParentFile(), "toy.mod"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Unexpect problem in the solution file"));
        }
    }
}

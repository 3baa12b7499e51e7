/*
 * Checks that the three table builders turn a GPR or GR model into the inner-reaction,
 * exchange-reaction and metabolite tables the solver reads, and that the result solves. Each test
 * seeds a model through CoreFixtures, runs the builders in the same order as the GUI, compares
 * rows read back by SQL, and then calls CoreLP.optimize. Both tests share one embedded database,
 * opened once before them and closed after. The table checks run without a display, but each solve
 * is skipped when the environment is headless.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import velvelia.EmbedHSQL;
import welrania.simulation.CoreLP;

/**
 * G6 and H7 "Generate simulation tables": FlowCtrl/GRFlowCtrl.createSimulationFile call
 * createInnerReactionTable, createExternReactionTable and createMetaBolitesTable in this order in
 * a worker behind the wait dialog; the tests make the same three calls, then solve the tables
 * the way the Simulation menu reads them (CoreLP, glpsol).
 */
public class CoreSimulationTablesTest {

    /**
     * One embedded database for both tests, so each test reads its rows back by its own FILE_ID.
     */
    static EmbedHSQL db;

    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("coresim");
    }

    @AfterClass
    public static void close() throws Exception{
        db.close();
    }

    /**
     * The bound is passed as a string. It comes back as UB on every row and as LB -1000.0 on the
     * reversible GLCt.
     */
    static void generateGPR(String model) throws Exception{
        ModelDBUtil.createInnerReactionTable(model, "1000.0", db.conn);
        ModelDBUtil.createExternReactionTable(model, "1000.0", db.conn);
        ModelDBUtil.createMetaBolitesTable(model, db.conn);
    }

    @Test
    public void g6GprTablesFollowTheRulesAndSolve() throws Exception{
        int id = CoreFixtures.gprModel(db);
        generateGPR("gpr1");
        generateGPR("gpr1"); // a second run replaces the rows

        // The rows come back keyed by ABBREVIATION, so the key set below is in alphabetical order,
        // not row order.
        TreeMap<String, LinkedHashMap<String, String>> inner = CoreFixtures.rows(db,
                "SELECT ABBREVIATION, ROW_NUM, ASSOCIATION, LB, UB, OBJECTIVE_COEFFICIENT, NAME, SUBSYSTEM, EQUATION FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX WHERE FILE_ID=" + id);
        // the exchange-like row and the row without an equation are left out
        assertEquals("[ATPS, BIOMASS, GLCt, HEX1]", inner.keySet().toString());
        // GLCt's "<==>" gives it the full -1000.0..1000.0 range. Its ASSOCIATION "P1, P2" and its
        // name, subsystem and equation are copied as they are, and the objective coefficient
        // starts at 0.
        assertEquals("{ABBREVIATION=GLCt, ROW_NUM=0, ASSOCIATION=P1, P2, LB=-1000.0, UB=1000.0, OBJECTIVE_COEFFICIENT=0, NAME=glucose transport, SUBSYSTEM=Transport, EQUATION=glc-D[e] <==> glc-D[c]}",
                inner.get("GLCt").toString());
        // Unlike GLCt, HEX1 gets a lower bound of 0, while its upper bound is still the given
        // 1000.0.
        assertEquals("0", inner.get("HEX1").get("LB"));
        assertEquals("P2", inner.get("HEX1").get("ASSOCIATION"));
        // ROW_NUM does not follow the alphabetical keys: GLCt is 0 and BIOMASS is 3.
        assertEquals("3", inner.get("BIOMASS").get("ROW_NUM"));

        TreeMap<String, LinkedHashMap<String, String>> ex = CoreFixtures.rows(db,
                "SELECT ABBREVIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT, ROW_NUM FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX WHERE FILE_ID=" + id);
        // The one exchange row is named EX_<metabolite>(e) after glc-D in [e]. Its equation leaves
        // the right side empty and it takes the same ±1000.0 bounds.
        assertEquals("{EX_glc-D(e)={ABBREVIATION=EX_glc-D(e), EQUATION=[e] : glc-D <==> , LB=-1000.0, UB=1000.0, OBJECTIVE_COEFFICIENT=0, ROW_NUM=0}}",
                ex.toString());

        // one row per (abbreviation, compartment); names from BIO_REF_DB.METABOLITE
        assertEquals(Arrays.asList("glc-D e D-Glucose C6H12O6 0 0", "glc-D c D-Glucose C6H12O6 0 1", "atp c ATP C10H12N5O13P3 -4 2",
                "g6p c null null null 3", "adp c ADP C10H12N5O10P2 -3 4"),
                CoreFixtures.column(db, "SELECT ABBREVIATION||' '||COMPARTMENT||' '||NVL(NAME,'null')||' '||NVL(FORMULA,'null')||' '||NVL(CHARGE,'null')||' '||ROW_NUM"
                        + " FROM BIO_SYS_MODEL.METABOLITES_INDEX WHERE FILE_ID=" + id + " ORDER BY ROW_NUM"));

        // The assumption comes after the table checks, so a headless run still checks the tables
        // and skips only the solve.
        assumeFalse("the solve builds the main window", GraphicsEnvironment.isHeadless());
        TreeMap<String, Double> fluxes = new TreeMap<String, Double>();
        // Maximising BIOMASS gives 500.0, and the fluxes map is filled per reaction abbreviation,
        // exchange rows included.
        assertEquals(500.0, CoreLP.optimize(db, true, "gpr1", "BIOMASS", true, fluxes), 1e-6);
        // The glucose exchange sits at its lower bound -1000.0 at the optimum.
        assertEquals(-1000.0, fluxes.get("EX_glc-D(e)"), 1e-6);
    }

    @Test
    public void h7GrTablesUseGeneRulesAndGrReferenceAndSolve() throws Exception{
        // A GR model takes its reactions from BIO_GR_SYS_MODEL and writes its simulation tables
        // into BIO_SYS_MODEL, as the queries below read them.
        int id = CoreFixtures.addModel(db, "gr1", "GR");
        // o2 is named only in BIO_GR_REF_DB and h2o only in BIO_REF_DB. The metabolite check
        // therefore shows which reference the GR builder reads. H2Ot has no gene rule at all.
        CoreFixtures.sql(db,
            "INSERT INTO BIO_GR_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, EQUATION, GENE) VALUES"
                + "(" + id + ",0,'O2t','o2 transport','o2[e] <--> o2[c]','(b1,b2)+b3'),"
                + "(" + id + ",1,'RESP','respiration','[c] : (0.5) o2 ==> h2o','b4'),"
                + "(" + id + ",2,'H2Ot','water transport','h2o[c] <==> h2o[e]',NULL)",
            "INSERT INTO BIO_GR_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME, FORMULA, CHARGE) VALUES(0,'o2','Oxygen','O2','0')",
            "INSERT INTO BIO_REF_DB.METABOLITE(ROW_NUM, ABBREVIATION, NAME) VALUES(0,'h2o','not the GR reference')");
        // The bound here is 500.0, so the ±500.0 values below come from this argument, not from a
        // fixed default.
        GRUtil.createInnerReactionTable("gr1", "500.0", db.conn);
        GRUtil.createExternReactionTable("gr1", "500.0", db.conn);
        GRUtil.createMetaBolitesTable("gr1", db.conn);

        // The GENE rule becomes ASSOCIATION verbatim and a NULL rule stays null. The row is still
        // kept. RESP's "==>" gives LB 0, while the "<-->" and "<==>" rows get -500.0.
        assertEquals(Arrays.asList("O2t (b1,b2)+b3 -500.0 500.0", "RESP b4 0 500.0", "H2Ot null -500.0 500.0"),
                CoreFixtures.column(db, "SELECT ABBREVIATION||' '||NVL(ASSOCIATION,'null')||' '||LB||' '||UB FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX WHERE FILE_ID=" + id + " ORDER BY ROW_NUM"));
        // One exchange row for each metabolite that occurs in [e], in first-seen order: o2 from
        // O2t, then h2o from H2Ot.
        assertEquals(Arrays.asList("EX_o2(e) [e] : o2 <==> ", "EX_h2o(e) [e] : h2o <==> "),
                CoreFixtures.column(db, "SELECT ABBREVIATION||' '||EQUATION FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX WHERE FILE_ID=" + id + " ORDER BY ROW_NUM"));
        // h2o has a null name, although BIO_REF_DB names it. This shows the GR builder reads names
        // from BIO_GR_REF_DB only.
        assertEquals(Arrays.asList("o2 e Oxygen", "o2 c Oxygen", "h2o c null", "h2o e null"),
                CoreFixtures.column(db, "SELECT ABBREVIATION||' '||COMPARTMENT||' '||NVL(NAME,'null') FROM BIO_SYS_MODEL.METABOLITES_INDEX WHERE FILE_ID=" + id + " ORDER BY ROW_NUM"));

        assumeFalse("the solve builds the main window", GraphicsEnvironment.isHeadless());
        // RESP reaches its 500.0 upper bound. At 0.5 o2 per unit it needs 250 through O2t, which
        // is inside ±500. A null fluxes map is accepted.
        assertEquals(500.0, CoreLP.optimize(db, false, "gr1", "RESP", true, null), 1e-6);
    }
}

/*
 * Tests the SBML import into the GR tables and the SBML export of GPR and GR models, all against
 * one class-wide database and temporary directory. Each import goes through
 * CoreFixtures.importSBML on a copy of the core_small_model.xml resource or on an exported file.
 * Each export goes through ModelDBUtil or GRUtil.exportSBML, with the parameter map built in
 * export. The round-trip tests compare query results of the source model and the re-imported
 * model, keyed by first column. The last test checks the compartment map of getLocazicationMap.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import velvelia.EmbedHSQL;
import welrania.simulation.CoreLP;

/**
 * H1 "Import SBML file" (GRFlowCtrl.uploadSBMLFile: after its file chooser it inserts the FILES
 * row, then calls SBMLReader.reaadSBML, insertMotabolites, insertReactions, insertGenes; the
 * tests make the same calls through CoreFixtures.importSBML), G8/H9 "Export model (.xml)"
 * (FlowCtrl/GRFlowCtrl.exportSBMLFile: after its save dialog it calls exportSBML with the same
 * paraMap on a FileOutputStream) and getLocazicationMap.
 */
public class CoreSBMLTest {

    /**
     * Every test adds its own model rows to this shared database and queries them only by their
     * own FILE_ID.
     */
    static EmbedHSQL db;
    static File dir;

    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("coresbml");
        dir = Files.createTempDirectory("coresbmlfiles").toFile();
    }

    @AfterClass
    public static void close() throws Exception{
        db.close();
    }

    /**
     * Copies the resource under the given name, so each import is stored with a different
     * FILE_NAME through addModel.
     */
    static File smallModel(String name) throws Exception{
        File f = new File(dir, name);
        Files.copy(CoreSBMLTest.class.getResourceAsStream("core_small_model.xml"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    /**
     * The map holds the model's FILE_NAME and the two infinity settings, and gpr selects
     * ModelDBUtil or GRUtil. The stream is closed before returning, so the file is complete when
     * it is read back.
     */
    static File export(boolean gpr, String model, String file) throws Exception{
        HashMap<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("__FILE_NAME__", model);
        paraMap.put("__INFINITY_NUMBER__", "1000.0");
        paraMap.put("__INFINITY__", "infinity");
        File f = new File(dir, file);
        FileOutputStream out = new FileOutputStream(f);
        if (gpr){
            ModelDBUtil.exportSBML(out, paraMap, db.conn);
        } else {
            GRUtil.exportSBML(out, paraMap, db.conn);
        }
        out.close();
        return f;
    }

    /**
     * Callers append more conditions with " AND", so this must be the only WHERE in the query.
     */
    static String where(int id){
        return " WHERE FILE_ID=" + id;
    }

    @Test
    public void h1ReadsASmallSbmlFile() throws Exception{
        int id = CoreFixtures.importSBML(db, smallModel("small.xml"));
        TreeMap<String, LinkedHashMap<String, String>> react = CoreFixtures.rows(db,
                "SELECT ABBREVIATION, EQUATION, GENE, SUBSYSTEM FROM BIO_GR_SYS_MODEL.REACTION_INDEX" + where(id));
        // Rules are stored in the ',' (or) and '+' (and) notation, here 'b1+b2,b3'.
        assertEquals("{ABBREVIATION=GLCt, EQUATION=glc_D[e] <==> glc_D[c], GENE=b1+b2,b3, SUBSYSTEM=Transport}", react.get("GLCt").toString());
        assertEquals("{ABBREVIATION=HEX1, EQUATION=[c] : glc_D + atp --> g6p + adp, GENE=(b4,b5)+b6, SUBSYSTEM=Glycolysis}", react.get("HEX1").toString());
        // A stoichiometry of 2 comes back as "(2.0)", followed by the bare " --> " of a reaction
        // with no products.
        assertEquals("[c] : (2.0) g6p --> ", react.get("BIOMASS").get("EQUATION"));
        assertEquals("[ATPS, BIOMASS, GLCt, HEX1]", react.keySet().toString());
        // Bounds and the objective go to INNERCELL_REACTION_INDEX. GLCt gets -1000 to 1000, and
        // BIOMASS gets 0 to 1000 with objective 1.
        assertEquals(Arrays.asList("BIOMASS 0 1000 1", "GLCt -1000 1000 0"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||LB||' '||UB||' '||OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX" + where(id)
                + " AND ABBREVIATION IN ('GLCt','BIOMASS') ORDER BY ABBREVIATION"));
        // The exchange reaction goes to its own table with a lower bound of -10. The double space
        // comes from the empty right side followed by the ' ' separator.
        assertEquals(Arrays.asList("EX_glc_D(e) [e] : glc_D <==>  -10 1000"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||EQUATION||' '||LB||' '||UB FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX" + where(id)));
        // Metabolites get one row per compartment. g6p has no charge, so NVL shows it as null.
        assertEquals(Arrays.asList("adp cytosol ADP -3", "atp cytosol ATP -4", "g6p cytosol Glucose 6-phosphate null",
                "glc_D cytosol D-Glucose 0", "glc_D extracellular D-Glucose 0"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||COMPARTMENT||' '||NAME||' '||NVL(CHARGE,'null') FROM BIO_SYS_MODEL.METABOLITES_INDEX" + where(id)
                + " ORDER BY ABBREVIATION, COMPARTMENT"));
        // genes from the rules, with whole-token reaction lists (b1 is not b10)
        assertEquals(Arrays.asList("b1 GLCt", "b10 ATPS", "b2 GLCt", "b3 GLCt", "b4 HEX1", "b5 HEX1", "b6 HEX1"), CoreFixtures.column(db,
                "SELECT LOCUS_NAME||' '||REACTION FROM BIO_GR_SYS_MODEL.GENE_INDEX" + where(id) + " ORDER BY LOCUS_NAME"));

        // The solve is only run when a display exists. With this model, the BIOMASS optimum must
        // be 5.0.
        assumeFalse("the solve builds the main window", GraphicsEnvironment.isHeadless());
        assertEquals(5.0, CoreLP.optimize(db, false, "small.xml", "BIOMASS", true, null), 1e-6);
    }

    @Test
    public void h1KeepsSpacesAroundAnEntityAndTakesAMissingObjectiveAsZero() throws Exception{
        // Two edits are made: the subsystem gets an escaped "&amp;", and the OBJECTIVE_COEFFICIENT
        // parameters of value 0 are removed.
        String xml = new String(Files.readAllBytes(smallModel("noobj.xml").toPath()), "UTF-8")
                .replace("SUBSYSTEM: Glycolysis", "SUBSYSTEM: Glycolysis &amp; Gluconeogenesis")
                .replace("<parameter id=\"OBJECTIVE_COEFFICIENT\" value=\"0\"/>", "");
        int id = CoreFixtures.importSBML(db, CoreFixtures.write(dir, "noobj.xml", xml));
        // The entity is decoded, and the spaces on both sides of it are kept.
        assertEquals(Arrays.asList("Glycolysis & Gluconeogenesis"), CoreFixtures.column(db,
                "SELECT SUBSYSTEM FROM BIO_GR_SYS_MODEL.REACTION_INDEX" + where(id) + " AND ABBREVIATION='HEX1'"));
        // Reactions that lost their objective parameter read as 0. BIOMASS, whose parameter was
        // not removed, keeps 1.
        assertEquals(Arrays.asList("ATPS 0", "BIOMASS 1", "GLCt 0", "HEX1 0"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX" + where(id) + " ORDER BY ABBREVIATION"));
        assertEquals(Arrays.asList("EX_glc_D(e) 0"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX" + where(id)));
    }

    @Test
    public void g8GprExportIsReadBackByH1InGeneTerms() throws Exception{
        int gpr = CoreFixtures.gprModel(db);
        // The inner, exchange and metabolite tables of "gpr1" must exist before export. BIOMASS is
        // then made the objective, and the exchange lower bounds are set to -10.
        ModelDBUtil.createInnerReactionTable("gpr1", "1000.0", db.conn);
        ModelDBUtil.createExternReactionTable("gpr1", "1000.0", db.conn);
        ModelDBUtil.createMetaBolitesTable("gpr1", db.conn);
        CoreFixtures.sql(db, "UPDATE BIO_SYS_MODEL.INNERCELL_REACTION_INDEX SET OBJECTIVE_COEFFICIENT=1 WHERE ABBREVIATION='BIOMASS'" + " AND FILE_ID=" + gpr,
                "UPDATE BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX SET LB='-10'" + where(gpr));
        int gr = CoreFixtures.importSBML(db, export(true, "gpr1", "gpr1.xml"));

        // Export turns protein rules into gene rules. GLCt 'P1, P2' becomes '(b1+b2),b3', HEX1
        // 'P2' becomes 'b3', and BIOMASS, which has no protein, gets no gene.
        assertEquals(Arrays.asList("ATPS b4", "BIOMASS null", "GLCt (b1+b2),b3", "HEX1 b3"), CoreFixtures.column(db,
                "SELECT ABBREVIATION||' '||NVL(GENE,'null') FROM BIO_GR_SYS_MODEL.REACTION_INDEX" + where(gr) + " ORDER BY ABBREVIATION"));
        String inner = "SELECT ABBREVIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT, NAME, SUBSYSTEM FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX";
        TreeMap<String, LinkedHashMap<String, String>> before = CoreFixtures.rows(db, inner + where(gpr));
        TreeMap<String, LinkedHashMap<String, String>> after = CoreFixtures.rows(db, inner + where(gr));
        assertEquals(before.keySet(), after.keySet());
        for (String r : before.keySet()){
            // Equations are compared in canonical form because their layout may change on the
            // round trip. Removing EQUATION from both maps lets the rest of each row be compared
            // exactly.
            assertEquals(CoreFixtures.canonical(before.get(r).remove("EQUATION")), CoreFixtures.canonical(after.get(r).remove("EQUATION")));
            assertEquals(before.get(r), after.get(r));
        }
        String ex = "SELECT ABBREVIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX";
        assertEquals(CoreFixtures.rows(db, ex + where(gpr)), CoreFixtures.rows(db, ex + where(gr)));
        String met = "SELECT ABBREVIATION||' '||COMPARTMENT, NAME, FORMULA, CHARGE FROM BIO_SYS_MODEL.METABOLITES_INDEX";
        // Both models must have the same metabolites with the same name, formula and charge, in
        // key order.
        assertEquals(CoreFixtures.rows(db, met + where(gpr)).values().toString(), CoreFixtures.rows(db, met + where(gr)).values().toString());
        // Exactly the four genes b1 to b4 of gprModel are recovered from the exported gene rules.
        assertEquals(Arrays.asList("b1", "b2", "b3", "b4"), CoreFixtures.column(db,
                "SELECT LOCUS_NAME FROM BIO_GR_SYS_MODEL.GENE_INDEX" + where(gr) + " ORDER BY LOCUS_NAME"));
    }

    @Test
    public void h9GrExportImportRoundTrip() throws Exception{
        int a = CoreFixtures.importSBML(db, smallModel("round.xml"));
        File out = export(false, "round.xml", "round_export.xml");
        // The export writes ',' as "or" and '+' as "and", so HEX1's '(b4,b5)+b6' becomes "(b4 or
        // b5) and b6".
        assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("GENE_ASSOCIATION: (b4 or b5) and b6"));
        int b = CoreFixtures.importSBML(db, out);
        String[] queries = {
            "SELECT ABBREVIATION, NAME, EQUATION, GENE, SUBSYSTEM FROM BIO_GR_SYS_MODEL.REACTION_INDEX",
            "SELECT ABBREVIATION, NAME, EQUATION, ASSOCIATION, SUBSYSTEM, LB, UB, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.INNERCELL_REACTION_INDEX",
            "SELECT ABBREVIATION, EQUATION, LB, UB, OBJECTIVE_COEFFICIENT FROM BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX",
            "SELECT ABBREVIATION||' '||COMPARTMENT, NAME, FORMULA, CHARGE FROM BIO_SYS_MODEL.METABOLITES_INDEX",
            "SELECT LOCUS_NAME, REACTION FROM BIO_GR_SYS_MODEL.GENE_INDEX"};
        // Each query must return rows for the first import, so two empty results cannot pass as
        // equal. The second import must then give the same map.
        for (String q : queries){
            TreeMap<String, LinkedHashMap<String, String>> before = CoreFixtures.rows(db, q + where(a));
            assertTrue(q, before.size() > 0);
            assertEquals(q, before, CoreFixtures.rows(db, q + where(b)));
        }
    }

    @Test
    public void locazicationMapGivesOneLetterForNamesAndIds() throws Exception{
        HashMap<String, String> map = ModelDBUtil.getLocazicationMap();
        // Each one-letter code maps to itself.
        for (String letter : "cnmegxpvhlr".split("")){
            assertEquals(letter, map.get(letter));
        }
        assertEquals("c", map.get("cytosol"));
        assertEquals("e", map.get("extracellular"));
        assertEquals("m", map.get("mitochondria"));
        assertEquals("x", map.get("peroxisome"));
        assertEquals("r", map.get("endoplasmic reticulum"));
        // All keys are lower-case, and every value is one of the eleven letters.
        for (String key : map.keySet()){
            assertEquals(key.toLowerCase(), key);
            assertTrue(map.get(key).matches("[cnmegxpvhlr]"));
        }
    }
}

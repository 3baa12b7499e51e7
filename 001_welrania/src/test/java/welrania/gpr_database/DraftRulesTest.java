/*
 * Builds a reference model and a new model in one embedded database for both the GPR and the GR
 * schemas, then runs the drafting utilities once before every test. Each reference rule is
 * rewritten by putting, in place of a reference gene, the new model's loci whose Ref-BLAST names
 * it. The draft keeps what survives and sends the rest to the invalid reaction index. The tests
 * then compare the new model's rows as "|"-joined text.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import velvelia.EmbedHSQL;

/**
 * The draft rules on one GPR and one GR pair of models: gene rules rewritten through the Ref-BLAST
 * hits, what survives under ',' (or) and '+' (and), the invalid reactions, ROW_NUM and the
 * recomputed lists.
 */
public class DraftRulesTest {

    static EmbedHSQL db;
    static Connection conn;

    @BeforeClass
    public static void draft() throws Exception{
        db = CoreFixtures.newDb("draft");
        conn = db.conn;
        for (String tag : new String[]{"GPR", "GR"}){
            // Gene, protein and reaction indexes go to the schema of the tag, while file rows and
            // the invalid reaction index stay in BIO_SYS_MODEL for both tags.
            String s = tag.equals("GPR") ? "BIO_SYS_MODEL" : "BIO_GR_SYS_MODEL";
            int ref = file("ref", tag), model = file("new", tag);
            // Rows out of ROW_NUM order on purpose: the draft follows ROW_NUM.
            insert(s + ".GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME)", ref, 0, "b1");
            insert(s + ".GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", model, 1, "g1", "b1");
            insert(s + ".GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", model, 0, "g5", "b1");
            insert(s + ".GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", model, 2, "g2", "b2");
            // g3 lists two hits; the results show b3 rewritten to g3, and b4 matches no locus at
            // all.
            insert(s + ".GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, REF_BLAST)", model, 3, "g3", "b3; b9");
            String[][] rules = {{"b1+b2", "b3, b4", "b4", "(b1, b4)+b3"}, {"R1", "R2", "R3", "R4"}};
            if (tag.equals("GPR")){
                for (int i = 0; i < 4; i++){
                    // ROW_NUM 3 - i stores P1 at row 3 down to P4 at row 0, so once P3 is dropped
                    // the drafted order is P4, P2, P1.
                    insert(s + ".PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE, REACTION)", ref, 3 - i, "P" + (i + 1), rules[0][i], "stale");
                }
                // From here rules[0] holds the reaction rules R1..R5, now over proteins; R5's null
                // is a reaction with no association.
                rules = new String[][]{{"P1", "P2, P3", "P3", "P1+P3", null}};
            } else {
                rules = new String[][]{{"b1+b2", "b3, b4", "b4", "(b1, b4)+b3", null}};
            }
            for (int i = 0; i < 5; i++){
                insert(s + ".REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, EQUATION, NAME, SUBSYSTEM, " + (tag.equals("GPR") ? "PROTEIN" : "GENE") + ")",
                        ref, i, "R" + (i + 1), "[c] : a --> b", "reaction " + (i + 1), "S", rules[0][i]);
            }
            // An earlier draft of this model is replaced.
            insert("BIO_SYS_MODEL.INVALID_REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", model, 0, "OLD");
            // Neither OLD row appears in any expected result, so these show that drafting clears
            // what the new model held before.
            insert(s + ".REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION)", model, 0, "OLD");
        }
        // Protein drafting runs before reaction drafting, and the reaction results depend on which
        // proteins the protein draft kept; the GR calls draft reactions straight from gene rules.
        ModelDBUtil.createGeneTable("new", "ref", conn);
        ModelDBUtil.createProteinTable("new", "ref", conn);
        ModelDBUtil.createReactionTable("new", "ref", conn);
        GRUtil.createGeneTable("new", "ref", conn);
        GRUtil.createReactionTable("new", "ref", conn);
    }

    @AfterClass
    public static void close() throws Exception{
        db.close();
    }

    static int file(String name, String tag) throws Exception{
        return CoreFixtures.addModel(db, name, tag);
    }

    static void insert(String into, Object... values) throws Exception{
        DraftFixture.insert(conn, into, values);
    }

    static String newModel(String sql, String tag) throws Exception{
        // Swaps the FILE_ID placeholder for a subquery on the file named 'new' with the given tag,
        // so the tag is the only parameter.
        return DraftFixture.rows(conn, sql.replace("FILE_ID=?", "FILE_ID=(SELECT FILE_ID FROM BIO_SYS_MODEL.FILES WHERE FILE_NAME='new' AND GPR=?)"), tag);
    }

    @Test
    public void proteinGeneRulesAreRewrittenIntoThisModelsLoci() throws Exception{
        // b1 has two hits (or), b4 none: P3 is lost, P2 and P4 keep what survives. The reference
        // proteins are numbered P4..P1.
        assertEquals("0|P4|(g5, g1)+g3\n1|P2|g3\n2|P1|(g5, g1)+g2",
                newModel("SELECT ROW_NUM, ABBREVIATION, GENE FROM BIO_SYS_MODEL.PROTEIN_INDEX WHERE FILE_ID=? ORDER BY ROW_NUM", "GPR"));
    }

    @Test
    public void reactionsKeepWhatSurvivesOverTheDraftProteins() throws Exception{
        // R1 needs only P1, which is kept; R2 is "P2, P3", an or, so it keeps P2 and drops lost
        // P3; rows renumber from 0.
        assertEquals("0|R1|P1|[c] : a --> b|reaction 1\n1|R2|P2|[c] : a --> b|reaction 2",
                newModel("SELECT ROW_NUM, ABBREVIATION, PROTEIN, EQUATION, NAME FROM BIO_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=? ORDER BY ROW_NUM", "GPR"));
    }

    @Test
    public void reactionsThatCannotBeKeptAreInvalidWithTheirOriginalRule() throws Exception{
        // R3 needs lost P3, R4 is P1+P3 and an and fails when any part is lost, and R5 has no
        // rule; each row keeps the reference rule unchanged.
        assertEquals("0|R3|P3|[c] : a --> b|S\n1|R4|P1+P3|[c] : a --> b|S\n2|R5|null|[c] : a --> b|S",
                newModel("SELECT ROW_NUM, ABBREVIATION, ASSOCIATION, EQUATION, SUBSYSTEM FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=? ORDER BY ROW_NUM", "GPR"));
    }

    @Test
    public void derivedListsAreRecomputed() throws Exception{
        // Lists follow protein ROW_NUM, hence P4 before P1; g5 and g1 share every list because
        // both hit b1.
        assertEquals("g1|P4,P1\ng2|P1\ng3|P4,P2\ng5|P4,P1",
                newModel("SELECT LOCUS_NAME, PROTEIN FROM BIO_SYS_MODEL.GENE_INDEX WHERE FILE_ID=? ORDER BY LOCUS_NAME", "GPR"));
        // P4 is in no kept reaction, so its list is empty rather than the reference's "stale".
        assertEquals("P1|R1\nP2|R2\nP4|",
                newModel("SELECT ABBREVIATION, REACTION FROM BIO_SYS_MODEL.PROTEIN_INDEX WHERE FILE_ID=? ORDER BY ABBREVIATION", "GPR"));
    }

    @Test
    public void grReactionsAreDraftedFromTheGeneRules() throws Exception{
        // The gene rules are the same as the GPR proteins' rules: R3's only gene b4 has no hit,
        // and R5 has no rule.
        assertEquals("0|R1|(g5, g1)+g2\n1|R2|g3\n2|R4|(g5, g1)+g3",
                newModel("SELECT ROW_NUM, ABBREVIATION, GENE FROM BIO_GR_SYS_MODEL.REACTION_INDEX WHERE FILE_ID=? ORDER BY ROW_NUM", "GR"));
        assertEquals("0|R3|b4\n1|R5|null",
                newModel("SELECT ROW_NUM, ABBREVIATION, ASSOCIATION FROM BIO_SYS_MODEL.INVALID_REACTION_INDEX WHERE FILE_ID=? ORDER BY ROW_NUM", "GR"));
        assertEquals("g1|R1,R4\ng2|R1\ng3|R2,R4\ng5|R1,R4",
                newModel("SELECT LOCUS_NAME, REACTION FROM BIO_GR_SYS_MODEL.GENE_INDEX WHERE FILE_ID=? ORDER BY LOCUS_NAME", "GR"));
    }
}

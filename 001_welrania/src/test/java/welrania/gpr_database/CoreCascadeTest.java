/*
 * Checks three lookups. In the GPR tables, a gene leads to the proteins whose gene rule contains
 * it, and a protein leads to the reactions whose protein rule contains it. In the GR tables, a
 * gene leads straight to reactions. One class-wide database holds three models: gpr, a second GPR
 * model other that reuses the same names to test model scoping, and a GR model gr. Each result is
 * a comma-joined list of abbreviations.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import db.Records;
import velvelia.EmbedHSQL;

/**
 * The association cascades: a key matches only as a whole token of a rule with ',' (or), '+'
 * (and) and parentheses, only within the model, and "" comes back when nothing matches.
 */
public class CoreCascadeTest {

    static EmbedHSQL db;
    /**
     * These are the FILE_IDs of the three models. They are set once in open, and every lookup is
     * scoped by one of them.
     */
    static int gpr, other, gr;

    @BeforeClass
    public static void open() throws Exception{
        db = CoreFixtures.newDb("corecascade");
        gpr = CoreFixtures.addModel(db, "m", "GPR");
        other = CoreFixtures.addModel(db, "other", "GPR");
        gr = CoreFixtures.addModel(db, "g", "GR");
        // The rules mix tokens that share prefixes (b1, b10, b11; P1, P10), odd spacing such as
        // 'b11 , b2', and a NULL gene for P5.
        CoreFixtures.sql(db,
            "INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE) VALUES"
                + "(" + gpr + ",0,'P1','b1+b2'),(" + gpr + ",1,'P2','b10'),(" + gpr + ",2,'P3','(b3, b1)+b4'),(" + gpr + ",3,'P4','b11 , b2'),"
                + "(" + gpr + ",4,'P5',NULL),(" + other + ",0,'Q1','b1')",
            "INSERT INTO BIO_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, PROTEIN) VALUES"
                + "(" + gpr + ",0,'R1','P1+P2'),(" + gpr + ",1,'R2','P10'),(" + gpr + ",2,'R3','(P3,P1)'),(" + other + ",0,'R9','P1')",
            "INSERT INTO BIO_GR_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, GENE) VALUES"
                + "(" + gr + ",0,'R1','(b1+b2),b3'),(" + gr + ",1,'R2','b10+b11'),(" + gr + ",2,'R3','b2 , (b4+b1)')");
    }

    @AfterClass
    public static void close() throws Exception{
        db.close();
    }

    @Test
    public void proteinFromGeneMatchesWholeTokensOfThisModel() throws Exception{
        Records res = new Records(db.conn);
        String id = String.valueOf(gpr);
        // b1 occurs in P1 'b1+b2' and in P3 '(b3, b1)+b4'. It does not match P2's b10 or P4's b11.
        // Q1 of other also contains b1 but lies in a different model.
        assertEquals("P1,P3", ModelDBUtil.cascadeProteinFromGene("b1", id, res));
        assertEquals("P2", ModelDBUtil.cascadeProteinFromGene("b10", id, res));
        // b2 is found in 'b11 , b2' despite the spaces around the comma.
        assertEquals("P1,P4", ModelDBUtil.cascadeProteinFromGene("b2", id, res));
        assertEquals("P3", ModelDBUtil.cascadeProteinFromGene("b4", id, res));
        assertEquals("", ModelDBUtil.cascadeProteinFromGene("b7", id, res));
    }

    @Test
    public void reactionFromProteinMatchesWholeTokensOfThisModel() throws Exception{
        Records res = new Records(db.conn);
        String id = String.valueOf(gpr);
        // R9 of other also uses P1 but is excluded. R2's P10 does not count as P1.
        assertEquals("R1,R3", ModelDBUtil.cascadeReactionFromProtein("P1", id, res));
        assertEquals("R2", ModelDBUtil.cascadeReactionFromProtein("P10", id, res));
        // P4 appears in no reaction rule, so the result is the empty string, not null.
        assertEquals("", ModelDBUtil.cascadeReactionFromProtein("P4", id, res));
    }

    @Test
    public void grReactionFromGeneMatchesWholeTokens() throws Exception{
        Records res = new Records(db.conn);
        assertEquals("R1,R3", GRUtil.cascadeReactionFromGene("b1", gr, res));
        // The model id is accepted both as an int and as a boxed Integer.
        assertEquals("R2", GRUtil.cascadeReactionFromGene("b10", Integer.valueOf(gr), res));
        // b2 matches R1 '(b1+b2),b3' and R3 'b2 , (b4+b1)', while R2 'b10+b11' matches neither b1
        // nor b2.
        assertEquals("R1,R3", GRUtil.cascadeReactionFromGene("b2", gr, res));
        assertEquals("", GRUtil.cascadeReactionFromGene("b5", gr, res));
    }
}

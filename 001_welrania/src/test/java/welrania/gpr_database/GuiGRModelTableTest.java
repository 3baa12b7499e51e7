/*
 * Runs the shared model table cases on a GR project and adds the cascades between its Gene Index
 * and Reaction Index tabs. Each edit goes through a TableBuffered tab with its dialogs answered by
 * fill and press. run returns the messages shown, so an empty list means the edit raised none.
 * Assertions then read the tables back and check the tab's row count and scroll bar.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welrania.gui.GuiDialogs.fill;
import static welrania.gui.GuiDialogs.map;
import static welrania.gui.GuiDialogs.press;
import static welrania.gui.GuiDialogs.run;
import static welrania.gui.GuiDialogs.select;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import welrania.gui.GuiDialogs;
import welrania.gui.TableBuffered;

/**
 * The table tabs of a GR model (GRTableSource): the Gene/Reaction Index cascades.
 */
public class GuiGRModelTableTest extends GuiModelTableCases {

    boolean gpr(){
        return false;
    }

    /**
     * File 1 is the GR model; the reference reaction index supplies fields that are not filled,
     * which is how an inserted R4 gets the Name "Back".
     */
    String[] project(){
        return new String[]{
            "INSERT INTO BIO_SYS_MODEL.FILES(FILE_ID, FILE_NAME, GPR) VALUES (1, 'm', 'GR')",
            "INSERT INTO BIO_GR_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME, EQUATION) VALUES (0, 'R1', 'ATPase', '[c] : atp --> adp'), (1, 'R2', 'Loss', '[c] : atp --> pi'), (2, 'R3', 'Free', '[c] : h2o --> h2o'), (3, 'R4', 'Back', '[c] : adp --> atp')"};
    }

    /**
     * Gene lists agree with the rules: R1 is b1+b2, an and, R2 is "b3,b1", an or, and R3 has no
     * gene.
     */
    String[] reset(){
        return new String[]{
            "DELETE FROM BIO_GR_SYS_MODEL.GENE_INDEX", "DELETE FROM BIO_GR_SYS_MODEL.REACTION_INDEX",
            "INSERT INTO BIO_GR_SYS_MODEL.GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, C_5_COORDINATE, REACTION) VALUES (1, 0, 'b1', 300, 'R1,R2'), (1, 1, 'b2', 200, 'R1'), (1, 2, 'b3', 100, 'R2')",
            "INSERT INTO BIO_GR_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, EQUATION, GENE) VALUES (1, 0, 'R1', 'ATPase', '[c] : atp --> adp', 'b1+b2'), (1, 1, 'R2', 'Loss', '[c] : atp --> pi', 'b3,b1'), (1, 2, 'R3', 'Free', '[c] : h2o --> h2o', NULL)"};
    }

    /** Each gene with its reactions in name order. */
    List<String> geneReactions() throws Exception{
        // Sorting makes the check ignore the order in which lists are rebuilt; callers use it only
        // where every gene lists at least one reaction.
        List<String> list = new java.util.ArrayList<String>();
        for (String s : rows("GENE_INDEX", "LOCUS_NAME", "REACTION")){
            String[] parts = s.split("\\|");
            String[] reactions = parts[1].split(",");
            Arrays.sort(reactions);
            list.add(parts[0] + "|" + String.join(",", reactions));
        }
        return list;
    }

    @Test
    public void geneRenameAndDeleteTakeTheReactionsThatNeedTheGene() throws Exception{
        final TableBuffered genes = openTab("Gene Index");
        // Row 1 is b2; R1 is b1+b2, so it needs b2, and after the rename R1 is gone from both
        // tables while R2 stays.
        select(genes, 1);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                genes.updateRec();
            }}, fill(map("Locus Tag", "b9"), "Submit"), press("Submit")));
        assertEquals(Arrays.asList("b1|R2", "b9|", "b3|R2"), rows("GENE_INDEX", "LOCUS_NAME", "COALESCE(REACTION, '')"));
        assertEquals(Arrays.asList("R2|b3,b1", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(GENE, '')"));

        // Deleting b1 drops it from R2's "b3,b1", which leaves b3, and the gene rows renumber from
        // 0.
        select(genes, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                genes.deleteRec();
            }}, press("Delete")));
        assertEquals(Arrays.asList("b9|0", "b3|1"), rows("GENE_INDEX", "LOCUS_NAME", "ROW_NUM"));
        assertEquals(Arrays.asList("R2|b3", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(GENE, '')"));
        assertEquals(2, genes.tableSource.getTotalRows());
        assertEquals(2, genes.jScrollBar1.getMaximum());
    }

    @Test
    public void renamedGeneListsOnlyTheReactionsThatStillNeedIt() throws Exception{
        final TableBuffered genes = openTab("Gene Index");
        // Row 2 is b3; R2 is an or, so b1 alone still carries it and only b3 is dropped; one
        // Submit is enough here and no reaction goes.
        select(genes, 2);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                genes.updateRec();
            }}, fill(map("Locus Tag", "b8"), "Submit")));
        assertEquals(Arrays.asList("b1|R1,R2", "b2|R1", "b8|"), rows("GENE_INDEX", "LOCUS_NAME", "COALESCE(REACTION, '')"));
        assertEquals(Arrays.asList("R1|b1+b2", "R2|b1", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(GENE, '')"));
    }

    @Test
    public void reactionEditsRecomputeTheGenesReactions() throws Exception{
        final TableBuffered reactions = openTab("Reaction Index");
        // Inserting at selected row 0 puts R4 first and pushes the other rows down.
        select(reactions, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.insertRec();
            }}, fill(map("Abbreviation", "R4", "Gene", "b2+b3"), "Submit")));
        assertEquals(Arrays.asList("R4|Back|b2+b3", "R1|ATPase|b1+b2", "R2|Loss|b3,b1", "R3|Free|"), rows("REACTION_INDEX", "ABBREVIATION", "NAME", "COALESCE(GENE, '')"));
        assertEquals(Arrays.asList("b1|R1,R2", "b2|R1,R4", "b3|R2,R4"), geneReactions());
        assertEquals(4, reactions.tableSource.getTotalRows());
        assertEquals(4, reactions.jScrollBar1.getMaximum());

        // Row 2 is now R2, and its new rule b2 takes R2 away from b1 and b3 and adds it to b2.
        select(reactions, 2);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.updateRec();
            }}, fill(map("Gene", "b2"), "Submit")));
        assertEquals(Arrays.asList("b1|R1", "b2|R1,R2,R4", "b3|R4"), geneReactions());

        // No Gene Index row is b7, so the insert shows exactly one message.
        List<String> msgs = run(new Runnable(){
            public void run(){
                reactions.insertRec();
            }}, fill(map("Abbreviation", "R3", "Gene", "b7"), "Submit"));
        assertTrue(msgs.toString(), msgs.size() == 1 && msgs.get(0).contains("Gene b7 is not found in table Gene Index"));
    }

    @Test
    public void reactionWithoutGenesIsDeletedCleanly() throws Exception{
        final TableBuffered reactions = openTab("Reaction Index");
        // Row 2 is R3, whose GENE is null, so no gene list needs changing.
        select(reactions, 2);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.deleteRec();
            }}, press("Delete")));
        assertEquals(Arrays.asList("R1", "R2"), rows("REACTION_INDEX", "ABBREVIATION"));
        assertEquals(2, reactions.tableSource.getTotalRows());
        assertEquals(2, reactions.jScrollBar1.getMaximum());
    }
}

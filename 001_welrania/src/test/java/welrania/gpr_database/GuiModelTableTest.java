/*
 * Drives the Gene, Protein and Reaction Index tabs of a GPR model and checks the rows left in
 * BIO_SYS_MODEL. Each test calls a tab method through run(), which answers the dialogs that open
 * in the given order, and then reads the tables with rows(). The reset rows link genes b1 and b2
 * to P1 and b3 to P2, P1 to R1 and R2, and P2 to R2, and they leave R3 without a protein. An edit
 * to one table can therefore be traced into the other two. P3 and R4 exist only in the reference
 * rows, so inserts of them draw NAME and EQUATION from there.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welrania.gui.GuiDialogs.fill;
import static welrania.gui.GuiDialogs.map;
import static welrania.gui.GuiDialogs.press;
import static welrania.gui.GuiDialogs.run;
import static welrania.gui.GuiDialogs.select;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import welrania.gui.GuiDialogs;
import welrania.gui.SearchDialog;
import welrania.gui.TableBuffered;

/**
 * Job G2: the table tabs of a GPR model, opened by a double-click on the table node, and the
 * Gene/Protein/Reaction Index cascades of ModelTableSource.
 */
public class GuiModelTableTest extends GuiModelTableCases {

    /**
     * True puts the tests on BIO_SYS_MODEL and opens a GPR project.
     */
    boolean gpr(){
        return true;
    }

    /**
     * Made once with the first window. P3 and R4 are in the reference but not in the model, so the
     * insert test can add them. R8 and P7 are in neither, so the refusal test gets its error
     * messages.
     */
    String[] project(){
        return new String[]{
            "INSERT INTO BIO_SYS_MODEL.FILES(FILE_ID, FILE_NAME, GPR) VALUES (1, 'm', 'GPR')",
            "INSERT INTO BIO_REF_DB.PROTEIN_INDEX(ROW_NUM, ABBREVIATION, NAME) VALUES (0, 'P1', 'Kinase'), (1, 'P2', 'Synthase'), (2, 'P3', 'Ligase')",
            "INSERT INTO BIO_REF_DB.REACTION_INDEX(ROW_NUM, ABBREVIATION, NAME, EQUATION) VALUES (0, 'R1', 'ATPase', '[c] : atp --> adp'), (1, 'R2', 'Loss', '[c] : atp --> pi'), (2, 'R3', 'Free', '[c] : h2o --> h2o'), (3, 'R4', 'Back', '[c] : adp --> atp')"};
    }

    /**
     * Runs before every test, so each test starts from three genes, two proteins and three
     * reactions numbered from ROW_NUM 0, whatever earlier tests sorted or deleted.
     */
    String[] reset(){
        return new String[]{
            "DELETE FROM BIO_SYS_MODEL.GENE_INDEX", "DELETE FROM BIO_SYS_MODEL.PROTEIN_INDEX", "DELETE FROM BIO_SYS_MODEL.REACTION_INDEX",
            "INSERT INTO BIO_SYS_MODEL.GENE_INDEX(FILE_ID, ROW_NUM, LOCUS_NAME, C_5_COORDINATE, PROTEIN) VALUES (1, 0, 'b1', 300, 'P1'), (1, 1, 'b2', 200, 'P1'), (1, 2, 'b3', 100, 'P2')",
            "INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, GENE, REACTION) VALUES (1, 0, 'P1', 'Kinase', 'b1+b2', 'R1,R2'), (1, 1, 'P2', 'Synthase', 'b3', 'R2')",
            "INSERT INTO BIO_SYS_MODEL.REACTION_INDEX(FILE_ID, ROW_NUM, ABBREVIATION, NAME, EQUATION, PROTEIN) VALUES (1, 0, 'R1', 'ATPase', '[c] : atp --> adp', 'P1'), (1, 1, 'R2', 'Loss', '[c] : atp --> pi', 'P1,P2'), (1, 2, 'R3', 'Free', '[c] : h2o --> h2o', NULL)"};
    }

    @Test
    public void geneTabSortsPagesSearchesAndCascadesARenamedGene() throws Exception{
        final TableBuffered tab = openTab("Gene Index");
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.sortByColumn("5'Coordinate");
            }}, press("Submit")));
        // Sorting rewrites ROW_NUM in the table itself. Coordinates 100, 200 and 300 belong to b3,
        // b2 and b1, and rows() orders by ROW_NUM.
        assertEquals(Arrays.asList("b3", "b2", "b1"), rows("GENE_INDEX", "LOCUS_NAME"));

        // Down on the last visible row moves the window one row on, Up on the first one back
        int last = tab.jTable.getRowCount() - 1;
        GuiDialogs.key(tab, last, KeyEvent.VK_DOWN);
        // beginIdx is the first stored row in view. After one step down, view row 0 holds the
        // second sorted row, b2.
        assertEquals(1, tab.beginIdx);
        assertEquals("b2", tab.jTable.getValueAt(0, tab.jTable.getColumnModel().getColumnIndex("Locus Tag")));
        GuiDialogs.key(tab, 0, KeyEvent.VK_UP);
        assertEquals(0, tab.beginIdx);

        // Collects locus|protein pairs from the search dialog's result table.
        final List<String> found = new ArrayList<String>();
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.search("Locus Tag", new String[]{"Locus Tag", "Protein"});
            }}, press("Advanced Search"), new GuiDialogs.Answer(){
                public boolean answer(JDialog d){
                    // Only the SearchDialog is handled here. For any other dialog the answer
                    // returns false.
                    if (!(d instanceof SearchDialog)){
                        return false;
                    }
                    GuiDialogs.find(d, JTextField.class).setText("b");
                    for (Component c : GuiDialogs.all(d)){
                        if (c instanceof JButton && "Search".equals(((JButton) c).getText())){
                            ((JButton) c).doClick();
                        }
                    }
                    JTable table = GuiDialogs.find(d, JTable.class);
                    for (int r = 0; r < table.getRowCount(); r++){
                        found.add(table.getValueAt(r, 0) + "|" + table.getValueAt(r, 1));
                    }
                    // The dialog is closed once its result rows have been read.
                    d.dispose();
                    return true;
                }}));
        // Sorting keeps the check independent of the order in which the dialog lists matches.
        // Every locus tag contains "b", so all three genes match.
        Collections.sort(found);
        assertEquals(Arrays.asList("b1|P1", "b2|P1", "b3|P2"), found);

        // renaming b3 takes P2 (which needs b3) away, and P2 out of R2
        select(tab, 0);
        // Row 0 is b3 after the sort. The edit dialog takes the new tag, and the second dialog
        // that follows is answered with Submit.
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.updateRec();
            }}, fill(map("Locus Tag", "b9"), "Submit"), press("Submit")));
        // COALESCE turns a NULL protein into an empty field, so b9's cleared entry reads "b9|".
        assertEquals(Arrays.asList("b9|", "b2|P1", "b1|P1"), rows("GENE_INDEX", "LOCUS_NAME", "COALESCE(PROTEIN, '')"));
        assertEquals(Arrays.asList("P1"), rows("PROTEIN_INDEX", "ABBREVIATION"));
        assertEquals(Arrays.asList("R1|P1", "R2|P1", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(PROTEIN, '')"));
        // The visible tab shows the new tag too, not only the stored row.
        assertEquals("b9", tab.jTable.getValueAt(0, tab.jTable.getColumnModel().getColumnIndex("Locus Tag")));
    }

    @Test
    public void geneDeleteTakesItsProteinsAndTheirReactions() throws Exception{
        final TableBuffered tab = openTab("Gene Index");
        // Row 0 is b1, since the reset restored the original order.
        select(tab, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.deleteRec();
            }}, press("Delete"), press("Submit")));
        // P1's gene rule b1+b2 needs b1. Deleting b1 therefore removes P1 and clears b2's protein,
        // and R1, whose only protein was P1, goes as well.
        assertEquals(Arrays.asList("b2|", "b3|P2"), rows("GENE_INDEX", "LOCUS_NAME", "COALESCE(PROTEIN, '')"));
        assertEquals(Arrays.asList("P2|b3"), rows("PROTEIN_INDEX", "ABBREVIATION", "GENE"));
        assertEquals(Arrays.asList("R2|P2", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(PROTEIN, '')"));
        // The two remaining reactions are renumbered from 0 with no gap.
        assertEquals(Arrays.asList("0", "1"), rows("REACTION_INDEX", "ROW_NUM"));
        // The tab's row count and scrollbar maximum both drop from three to two.
        assertEquals(2, tab.tableSource.getTotalRows());
        assertEquals(2, tab.jScrollBar1.getMaximum());
    }

    @Test
    public void proteinAndReactionInsertsFillFromTheReferenceAndRecomputeTheLists() throws Exception{
        final TableBuffered proteins = openTab("Protein Index");
        select(proteins, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                proteins.insertRec();
            }}, fill(map("Abbreviation", "P3", "Gene", "b3"), "Submit")));
        // The new record takes the selected row's place and pushes P1 and P2 down. NAME Ligase
        // comes from the reference row.
        assertEquals(Arrays.asList("P3|Ligase|b3", "P1|Kinase|b1+b2", "P2|Synthase|b3"), rows("PROTEIN_INDEX", "ABBREVIATION", "NAME", "GENE"));
        assertEquals(3, proteins.jScrollBar1.getMaximum());
        // The gene named in the new protein's rule gains it after the protein it already had: b3
        // goes from P2 to P2,P3.
        assertEquals(Arrays.asList("b1|P1", "b2|P1", "b3|P2,P3"), rows("GENE_INDEX", "LOCUS_NAME", "PROTEIN"));

        final TableBuffered reactions = openTab("Reaction Index");
        select(reactions, 1);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.insertRec();
            }}, fill(map("Abbreviation", "R4", "Protein", "P3"), "Submit")));
        // With row 1 (R2) selected, R4 lands at ROW_NUM 1 and R2 and R3 move on one. P3, named as
        // R4's protein, gets R4 in its REACTION list.
        assertEquals(Arrays.asList("R1|P1", "R4|P3", "R2|P1,P2", "R3|"), rows("REACTION_INDEX", "ABBREVIATION", "COALESCE(PROTEIN, '')"));
        assertEquals("[c] : adp --> atp", rows("REACTION_INDEX", "EQUATION").get(1));
        assertEquals(Arrays.asList("P3|R4", "P1|R1,R2", "P2|R2"), rows("PROTEIN_INDEX", "ABBREVIATION", "REACTION"));
        assertEquals(4, reactions.tableSource.getTotalRows());
        assertEquals(4, reactions.jScrollBar1.getMaximum());
    }

    @Test
    public void insertsNamingWhatTheReferenceOrTheModelLacksAreRefused() throws Exception{
        final TableBuffered reactions = openTab("Reaction Index");
        select(reactions, 0);
        List<String> msgs = new ArrayList<String>();
        // Each pair is Abbreviation then Protein. R8 has no reference row, while R4 has one but
        // names P7, which the model does not hold.
        for (String[] rec : new String[][]{{"R8", ""}, {"R4", "P7"}}){
            msgs.addAll(run(new Runnable(){
                public void run(){
                    reactions.insertRec();
                }}, fill(map("Abbreviation", rec[0], "Protein", rec[1]), "Submit")));
        }
        final TableBuffered proteins = openTab("Protein Index");
        select(proteins, 0);
        msgs.addAll(run(new Runnable(){
            public void run(){
                proteins.insertRec();
            }}, fill(map("Abbreviation", "P3", "Gene", "b1+b7"), "Submit")));
        // One message per refused insert. The tables below keep their reset rows, so none of the
        // three inserts wrote anything.
        assertEquals(3, msgs.size());
        assertTrue(msgs.get(0), msgs.get(0).contains("Reaction R8 is not found in universal database"));
        assertTrue(msgs.get(1), msgs.get(1).contains("Protein P7 is not found"));
        assertTrue(msgs.get(2), msgs.get(2).contains("Gene b1+b7 is not found"));
        assertEquals(Arrays.asList("R1", "R2", "R3"), rows("REACTION_INDEX", "ABBREVIATION"));
        assertEquals(Arrays.asList("P1", "P2"), rows("PROTEIN_INDEX", "ABBREVIATION"));
    }

    @Test
    public void reactionsAndProteinsWithoutAssociationsAreDeletedCleanly() throws Exception{
        final TableBuffered reactions = openTab("Reaction Index");
        // Row 2 is R3, which no protein names, so only its own row goes.
        select(reactions, 2);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.deleteRec();
            }}, press("Delete")));
        assertEquals(Arrays.asList("R1", "R2"), rows("REACTION_INDEX", "ABBREVIATION"));
        assertEquals(2, reactions.jScrollBar1.getMaximum());

        select(reactions, 1);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                reactions.deleteRec();
            }}, press("Delete")));
        // R2 was named by both proteins. P1 keeps R1, and P2's list becomes empty, shown through
        // COALESCE.
        assertEquals(Arrays.asList("P1|R1", "P2|"), rows("PROTEIN_INDEX", "ABBREVIATION", "COALESCE(REACTION, '')"));

        // P4 is written by plain SQL with no gene and no reaction. The Protein Index tab is opened
        // after this write and selects it as row 2.
        frame.modeDb.conn.createStatement().execute("INSERT INTO BIO_SYS_MODEL.PROTEIN_INDEX(FILE_ID, ROW_NUM, ABBREVIATION) VALUES (1, 2, 'P4')");
        final TableBuffered proteins = openTab("Protein Index");
        select(proteins, 2);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                proteins.deleteRec();
            }}, press("Delete")));
        assertEquals(Arrays.asList("P1", "P2"), rows("PROTEIN_INDEX", "ABBREVIATION"));
    }
}

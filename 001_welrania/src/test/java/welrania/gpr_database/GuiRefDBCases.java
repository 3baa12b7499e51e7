/*
 * Runs the reference-database jobs of a shown main window through its tree. The root node's popup
 * menu imports, exports, empties and closes the database, the table nodes open buffered tabs, and
 * the Reaction Index menu fills VALIDATION. One window serves all tests of a class: the first
 * open() creates it, and close() disposes of it after the class. The tests share the database, so
 * all but the close test first import the workbook, which replaces the tables. Helpers query the
 * schema picked by gpr() over the frame's connection, and static Answer factories drive the search
 * and equation dialogs that run() hands them.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static welrania.gui.GuiDialogs.click;
import static welrania.gui.GuiDialogs.file;
import static welrania.gui.GuiDialogs.fill;
import static welrania.gui.GuiDialogs.onEdt;
import static welrania.gui.GuiDialogs.map;
import static welrania.gui.GuiDialogs.press;
import static welrania.gui.GuiDialogs.run;
import static welrania.gui.GuiDialogs.select;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import db.Records;
import welrania.gpr_database.gui.EquetionEvaluationDialog;
import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;
import welrania.gui.TableBuffered;

/**
 * Jobs R1-R6 of a reference database, run from the "Reference database" node of a shown main
 * window; GuiRefDBTest runs them on BIO_REF_DB, GuiGRRefDBTest on BIO_GR_REF_DB.
 */
public abstract class GuiRefDBCases {

    /**
     * Shared by every test of the class. It is null before the first test and after close().
     */
    static MainFrame frame;

    /**
     * Picks the schema, the flow-control classes whose items and validator are used, and the
     * project kind.
     */
    abstract boolean gpr();

    String schema(){
        return gpr() ? "BIO_REF_DB" : "BIO_GR_REF_DB";
    }

    @Before
    public void open() throws Exception{
        if (frame == null){
            frame = GuiDialogs.openProject(gpr());
        }
        // The close test removes this node, so a later test rebuilds it. path() returns null once
        // the node is gone.
        if (GuiDialogs.path(frame, "Reference database") == null){
            GuiDialogs.reconstruction(frame);
        }
    }

    @AfterClass
    public static void close() throws Exception{
        GuiDialogs.closeProject(frame);
        frame = null;
    }

    /**
     * The workbook of the reference database: numeric charges, rows with trailing blank cells, a
     * blank row and a cell past the header.
     */
    static File workbook() throws Exception{
        Workbook wb = new HSSFWorkbook();
        // The null row sits between h2o and adp, yet the import test expects nine metabolites in
        // sheet order, so the blank row yields no record. The sixth cell of atp's row lies past
        // the four header columns.
        CoreFixtures.sheet(wb, "Metabolite Index", new Object[][]{
            {"ABBREVIATION", "NAME", "FORMULA", "CHARGE"},
            {"atp", "ATP", "C10H12N5O13P3", -4, null, "past the header"},
            {"h2o", "Water", "H2O", 0},
            null,
            {"adp", "ADP", "C10H12N5O10P2", -3},
            {"pi", "Phosphate", "HO4P", -2},
            {"h", "H+", "H", 1},
            {"o2", "Oxygen", "O2", 0},
            {"q", "Quinone", "C"},
            {"h2", "Hydrogen", "H2", 0},
            {"x", "X"}});
        CoreFixtures.sheet(wb, "Protein Index", new Object[][]{{"ABBREVIATION", "NAME"}, {"P1", "Kinase"}});
        // R1 and R4 balance: atp + h2o gives C10H14N5O14P3 at charge -4, and adp + pi + h gives
        // C10H14N5O14P3 at -3-2+1 = -4. R2 drops water and a proton, R3 names foo, which no sheet
        // holds, and R5 has a form the validator rejects. No row fills VALIDATION.
        CoreFixtures.sheet(wb, "Reaction Index", new Object[][]{
            {"ABBREVIATION", "NAME", "EQUATION", "VALIDATION"},
            {"R1", "ATPase", "[c] : atp + h2o --> adp + pi + h"},
            {"R2", "Loss", "[c] : atp --> adp + pi"},
            {"R3", "Unknown", "[c] : atp + foo --> adp"},
            {"R4", "ATPase 2", "atp[c] + h2o[c] <==> adp[c] + pi[c] + h[c]"},
            {"R5", "Bad", "atp => adp"}});
        // The stream is closed before the file is returned, so an import reads the whole workbook.
        File f = Files.createTempFile("ref", ".xls").toFile();
        FileOutputStream out = new FileOutputStream(f);
        wb.write(out);
        out.close();
        return f;
    }

    Object node(String... names) throws Exception{
        return frame.tree.getObject(GuiDialogs.path(frame, names));
    }

    JPopupMenu rootMenu() throws Exception{
        Object item = node("Reference database");
        // The GPR and GR flow controllers each have their own item classes, so the cast follows
        // gpr().
        return gpr() ? ((CuratedDBFlowCtrl.CuratedDBRootActionItem) item).popupMenu : ((GRCuratedDBFlowCtrl.CuratedDBRootActionItem) item).popupMenu;
    }

    JPopupMenu tableMenu(String table) throws Exception{
        Object item = node("Reference database", table);
        return gpr() ? ((CuratedDBFlowCtrl.CuratedDBTableActionItem) item).popupMenu : ((GRCuratedDBFlowCtrl.CuratedDBTableActionItem) item).popupMenu;
    }

    void importWorkbook(File f) throws Exception{
        // When either table already holds rows, the import first asks about replacing them, which
        // is answered with Import. On an empty database only the file chooser is answered.
        List<String> msgs = count("METABOLITE") + count("REACTION_INDEX") > 0
                ? run(rootMenu(), "Import database (.xls)", press("Import"), file(f))
                : run(rootMenu(), "Import database (.xls)", file(f));
        assertEquals(Collections.emptyList(), msgs);
    }

    int count(String table) throws Exception{
        ResultSet rs = frame.modeDb.conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + schema() + "." + table);
        rs.next();
        return rs.getInt(1);
    }

    /** Column values in ROW_NUM order. */
    List<String> column(String table, String col) throws Exception{
        // Rows come back as strings in ROW_NUM order, so sorts, inserts and deletes show up as
        // changes of order.
        return CoreFixtures.column(frame.modeDb, "SELECT " + col + " FROM " + schema() + "." + table + " ORDER BY ROW_NUM");
    }

    String value(String table, String col, String abbreviation) throws Exception{
        // Returns the first match, null for an SQL NULL, or the text "(no row)" when nothing
        // matches. The abbreviation is pasted into the SQL, so it must contain no quote.
        ResultSet rs = frame.modeDb.conn.createStatement().executeQuery("SELECT " + col + " FROM " + schema() + "." + table + " WHERE ABBREVIATION='" + abbreviation + "'");
        return rs.next() ? rs.getString(1) : "(no row)";
    }

    TableBuffered openTab(final String table) throws Exception{
        final Object item = node("Reference database", table);
        // The double-click runs on the event thread. The tab is then looked up in PathCompMap
        // under the node's path.
        onEdt(new Runnable(){
            public void run(){
                ((welrania.gui.ProjectTree.ActionItem) item).mouseDoubleClickedAction((welrania.gui.ProjectTree.ActionItem) item);
            }});
        return (TableBuffered) frame.PathCompMap.get(GuiDialogs.path(frame, "Reference database", table));
    }

    String validation(String equation) throws Exception{
        Records res = new Records(frame.modeDb.conn);
        // Calls the static validator of the schema's flow controller directly, with a Records over
        // the frame's connection.
        return gpr() ? CuratedDBFlowCtrl.validation(equation, res) : GRCuratedDBFlowCtrl.validation(equation, res);
    }

    /** Validation text without the blanks in which the two validators differ. */
    static String plain(String validate){
        // Removes every blank and one trailing semicolon. For example, "Not balanced in formula;
        // Not balanced in charge;" becomes "Notbalancedinformula;Notbalancedincharge".
        return validate.replace(" ", "").replaceAll(";$", "");
    }

    @Test
    public void importReplacesTheTablesWithTheWorkbookSheets() throws Exception{
        importWorkbook(workbook());
        // The second import finds rows and takes the replace path. The counts below show it left
        // no duplicates.
        importWorkbook(workbook());
        assertEquals(Arrays.asList("atp", "h2o", "adp", "pi", "h", "o2", "q", "h2", "x"), column("METABOLITE", "ABBREVIATION"));
        assertEquals(Arrays.asList("R1", "R2", "R3", "R4", "R5"), column("REACTION_INDEX", "ABBREVIATION"));
        // The CHARGE cell is numeric, so it is stored and read as the text -4.0.
        assertEquals("-4.0", value("METABOLITE", "CHARGE", "atp"));
        // trailing blank cells are empty, not the previous row's values
        assertNull(value("METABOLITE", "CHARGE", "q"));
        assertNull(value("METABOLITE", "FORMULA", "x"));
        // Only the GPR workbook has a Protein Index sheet, and only the GPR schema's PROTEIN_INDEX
        // is checked here.
        if (gpr()){
            assertEquals("Kinase", value("PROTEIN_INDEX", "NAME", "P1"));
        }
        // a file that is no workbook is refused before the tables are emptied
        File notWorkbook = Files.createTempFile("ref", ".xls").toFile();
        // The empty temp file is no workbook. One message is expected, and the nine metabolites
        // and five reactions of the earlier import remain.
        assertEquals(1, run(rootMenu(), "Import database (.xls)", press("Import"), file(notWorkbook)).size());
        assertEquals(9, count("METABOLITE"));
        assertEquals(5, count("REACTION_INDEX"));
    }

    @Test
    public void exportWritesASheetPerTableThatImportsAgain() throws Exception{
        importWorkbook(workbook());
        File out = Files.createTempFile("export", ".xls").toFile();
        assertEquals(Collections.emptyList(), run(rootMenu(), "Export database", file(out)));
        Workbook wb = WorkbookFactory.create(new FileInputStream(out));
        Sheet reactions = wb.getSheet("Reaction Index");
        // getLastRowNum is zero-based, so 5 means a header row plus five reactions.
        assertEquals(5, reactions.getLastRowNum());
        assertEquals(gpr(), wb.getSheet("Protein Index") != null);
        List<String> header = new ArrayList<String>();
        for (int c = 0; c < reactions.getRow(0).getLastCellNum(); c++){
            header.add(reactions.getRow(0).getCell(c).getStringCellValue());
        }
        // ROW_NUM is left out of the export, so a reimport numbers the rows afresh.
        assertFalse(header.contains("ROW_NUM"));
        assertEquals("[c] : atp + h2o --> adp + pi + h", reactions.getRow(1).getCell(header.indexOf("EQUATION")).getStringCellValue());

        // Reimporting the export restores the same nine metabolites and reaction names.
        importWorkbook(out);
        assertEquals(9, count("METABOLITE"));
        assertEquals("ATPase 2", value("REACTION_INDEX", "NAME", "R4"));
    }

    @Test
    public void emptyDatabaseTruncatesEveryTable() throws Exception{
        importWorkbook(workbook());
        assertEquals(Collections.emptyList(), run(rootMenu(), "Empty database", press("Yes")));
        assertEquals(0, count("METABOLITE") + count("REACTION_INDEX") + (gpr() ? count("PROTEIN_INDEX") : 0));
    }

    @Test
    public void closeDatabaseRemovesTheNodeAndItsTabs() throws Exception{
        TableBuffered tab = openTab("Metabolite Index");
        assertTrue(frame.tabbedPane.indexOfComponent(tab) >= 0);
        // Needs no import, because it only checks the node and the tab it opened.
        assertEquals(Collections.emptyList(), run(rootMenu(), "Close database"));
        assertNull(GuiDialogs.path(frame, "Reference database"));
        assertEquals(-1, frame.tabbedPane.indexOfComponent(tab));
        assertFalse(frame.PathCompMap.containsValue(tab));
    }

    @Test
    public void reactionTabSortsSearchesUpdatesInsertsAndDeletes() throws Exception{
        importWorkbook(workbook());
        final TableBuffered tab = openTab("Reaction Index");
        int abbr = tab.jTable.getColumnModel().getColumnIndex("ABBREVIATION");
        final int eq = tab.jTable.getColumnModel().getColumnIndex("EQUATION");

        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.sortByColumn("NAME");
            }}, press("Submit")));
        // Sorted by NAME: ATPase R1, ATPase 2 R4, Bad R5, Loss R2, Unknown R3. ROW_NUM follows
        // that order.
        assertEquals(Arrays.asList("R1", "R4", "R5", "R2", "R3"), column("REACTION_INDEX", "ABBREVIATION"));
        assertEquals("R4", tab.tableModel.getValueAt(1, abbr));

        // R2 gets a balanced equation; its VALIDATION comes from this schema's metabolites
        select(tab, 3);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.updateRec();
            }}, fill(map("EQUATION", "[c] : (2) h2 + o2 --> (2) h2o"), "Submit")));
        // Both sides of 2 h2 + o2 and 2 h2o come to H4O2 at charge 0, so the check says yes.
        assertEquals("yes", value("REACTION_INDEX", "VALIDATION", "R2"));
        assertEquals("[c] : (2) h2 + o2 --> (2) h2o", tab.tableModel.getValueAt(3, eq));

        select(tab, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.insertRec();
            }}, fill(map("ABBREVIATION", "R9", "EQUATION", "[c] : atp --> adp"), "Submit")));
        // With row 0 selected, R9 takes ROW_NUM 0 and the others move on one.
        assertEquals(Arrays.asList("R9", "R1", "R4", "R5", "R2", "R3"), column("REACTION_INDEX", "ABBREVIATION"));
        // In atp --> adp, neither formula nor charge (-4 against -3) matches.
        assertEquals("Notbalancedinformula;Notbalancedincharge", plain(value("REACTION_INDEX", "VALIDATION", "R9")));
        assertEquals(6, tab.tableSource.getTotalRows());
        assertEquals(6, tab.jScrollBar1.getMaximum());

        select(tab, 1);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.deleteRec();
            }}, press("Delete")));
        // Deleting row 1 (R1) leaves ROW_NUMs 0 to 4 without a gap, and the tab's row 1 becomes
        // R4.
        assertEquals(Arrays.asList("R9", "R4", "R5", "R2", "R3"), column("REACTION_INDEX", "ABBREVIATION"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), rowNums());
        assertEquals(5, tab.jScrollBar1.getMaximum());
        assertEquals("R4", tab.tableModel.getValueAt(1, abbr));

        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.search("ABBREVIATION", new String[]{"ABBREVIATION", "EQUATION"});
            }}, searchFor("R2")));
        // The search leaves the matching row selected in the tab.
        assertEquals("R2", tab.jTable.getValueAt(tab.jTable.getSelectedRow(), abbr));
    }

    /** Types the key into the Search dialog and presses Search. */
    static GuiDialogs.Answer searchFor(final String key){
        return new GuiDialogs.Answer(){
            public boolean answer(JDialog d){
                // Any dialog without a JOptionPane gets false.
                JOptionPane pane = GuiDialogs.find(d, JOptionPane.class);
                if (pane == null){
                    return false;
                }
                GuiDialogs.find(pane, JTextField.class).setText(key);
                // Selects the Search option as the pane's value, as pressing that button would.
                pane.setValue("Search");
                return true;
            }};
    }

    List<Integer> rowNums() throws Exception{
        List<Integer> list = new ArrayList<Integer>();
        for (String s : column("REACTION_INDEX", "ROW_NUM")){
            list.add(Integer.valueOf(s));
        }
        return list;
    }

    @Test
    public void equationButtonOpensTheDialogThatEditsAndChecksTheEquation() throws Exception{
        importWorkbook(workbook());
        final TableBuffered tab = openTab("Reaction Index");
        // Row 1 is R2 in workbook order, since the import restores that order.
        select(tab, 1);
        final List<String> shown = new ArrayList<String>();
        List<String> msgs = run(new Runnable(){
            public void run(){
                tab.updateRec();
            }},
            click(JOptionPane.class, "EQUATION"),
            editEquation("[c] : atp --> nothing", "Cancel", shown),
            click(JOptionPane.class, "EQUATION"),
            editEquation("[c] : (2) h2 + o2 --> (2) h2o + foo", "OK", shown),
            press("Submit"));
        assertEquals(Collections.emptyList(), msgs);
        // metabolites of the edited equation, with the ones this schema lacks marked
        assertEquals(Arrays.asList("atp|ATP", "nothing|not found", "h2|Hydrogen", "o2|Oxygen", "h2o|Water", "foo|not found"), shown);
        assertEquals("[c] : (2) h2 + o2 --> (2) h2o + foo", value("REACTION_INDEX", "EQUATION", "R2"));
        // The missing metabolite is reported before any balance result.
        assertTrue(value("REACTION_INDEX", "VALIDATION", "R2").startsWith("Metabolite foo not found"));
    }

    /** Types the equation into the equation dialog, evaluates it, notes its metabolite rows, and presses the button. */
    static GuiDialogs.Answer editEquation(final String equation, final String button, final List<String> shown){
        return new GuiDialogs.Answer(){
            public boolean answer(JDialog d){
                // Other dialogs, such as the record form, are left to the next answers.
                if (!(d instanceof EquetionEvaluationDialog)){
                    return false;
                }
                GuiDialogs.find(d, JTextField.class).setText(equation);
                for (java.awt.Component c : GuiDialogs.all(d)){
                    if (c instanceof javax.swing.JButton && "Evaluate".equals(((javax.swing.JButton) c).getText())){
                        ((javax.swing.JButton) c).doClick();
                    }
                }
                // The table is read after Evaluate, so it lists the metabolites of the typed
                // equation.
                JTable table = GuiDialogs.find(d, JTable.class);
                for (int r = 0; r < table.getRowCount(); r++){
                    shown.add(table.getValueAt(r, 0) + "|" + table.getValueAt(r, 1));
                }
                for (java.awt.Component c : GuiDialogs.all(d)){
                    if (c instanceof javax.swing.JButton && button.equals(((javax.swing.JButton) c).getText())){
                        ((javax.swing.JButton) c).doClick();
                    }
                }
                return true;
            }};
    }

    @Test
    public void metaboliteTabUpdatesInsertsAndSearchesRows() throws Exception{
        importWorkbook(workbook());
        final TableBuffered tab = openTab("Metabolite Index");
        select(tab, 0);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.updateRec();
            }}, fill(map("NAME", "Adenosine triphosphate"), "Submit")));
        assertEquals("Adenosine triphosphate", value("METABOLITE", "NAME", "atp"));
        select(tab, 1);
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.insertRec();
            }}, fill(map("ABBREVIATION", "co2", "FORMULA", "CO2", "CHARGE", "0"), "Submit")));
        // co2 takes the selected row 1 and pushes h2o to row 2. The scrollbar maximum grows from
        // nine rows to ten.
        assertEquals(Arrays.asList("atp", "co2", "h2o"), column("METABOLITE", "ABBREVIATION").subList(0, 3));
        assertEquals(10, tab.jScrollBar1.getMaximum());
        // with no row selected the record goes first
        onEdt(new Runnable(){
            public void run(){
                tab.jTable.clearSelection();
            }});
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.insertRec();
            }}, fill(map("ABBREVIATION", "n2"), "Submit")));
        // n2 takes ROW_NUM 0 and atp moves to 1.
        assertEquals("0", value("METABOLITE", "ROW_NUM", "n2"));
        assertEquals("1", value("METABOLITE", "ROW_NUM", "atp"));

        // "_" matches any character in the query, so the jump meets rows whose cell does not
        // contain the key, down to x with no formula
        assertEquals(Collections.emptyList(), run(new Runnable(){
            public void run(){
                tab.search("FORMULA", new String[]{"ABBREVIATION", "FORMULA"});
            }}, searchFor("H_O")));
    }

    @Test
    public void evaluateBalanceFillsValidationOfEveryReaction() throws Exception{
        importWorkbook(workbook());
        assertEquals(Collections.emptyList(), run(tableMenu("Reaction Index"), "Evaluate charge/formula balance"));
        List<String> validation = new ArrayList<String>();
        for (String v : column("REACTION_INDEX", "VALIDATION")){
            validation.add(plain(v));
        }
        // One entry per reaction in ROW_NUM order, R1 to R5, matching the workbook's intended
        // outcomes.
        assertEquals(Arrays.asList("yes", "Notbalancedinformula;Notbalancedincharge", "Metabolitefoonotfound", "yes", "Uncharacteristicequation"), validation);
    }

    @Test
    public void validatorWeighsCoefficientsAndReportsMissingData() throws Exception{
        importWorkbook(workbook());
        // Both the compartment prefix with <==> and per-metabolite compartments with <--> are
        // accepted.
        assertEquals("yes", validation("[c] : (2) h2 + o2 <==> (2) h2o"));
        assertEquals("yes", validation("(2) h2[c] + o2[c] <--> (2) h2o[c]"));
        // Charges are all 0, but H2 + O2 is H2O2 against H2O.
        assertEquals("Balancedincharge;Notbalancedinformula", plain(validation("[c] : h2 + o2 --> h2o")));
        // q has no CHARGE, so the charge balance is reported as not applicable, while C equals C.
        assertEquals("Balancedinformula;NAforchargebalance", plain(validation("[c] : q ==> q")));
        assertEquals("Metabolitezznotfound", plain(validation("[c] : h2 --> zz")));
        // A prefix compartment mixed with atp[c] is rejected, and so is the single-dash arrow
        // below.
        assertEquals("Uncharacteristic equation", validation("[c] : atp[c] --> adp"));
        assertEquals("Uncharacteristic equation", validation("[c] : atp -> adp"));
    }
}

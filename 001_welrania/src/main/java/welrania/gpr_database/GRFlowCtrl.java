/*
 * Manages the model-database branch of the GUI tree: a root node, one node per stored GR model and
 * one child per data table, plus the menu actions that import, export, compare and delete models.
 * Tree items defined at the end call back into the controller. Its methods read and write through
 * Records on mainFrame.modeDb.conn, track open table tabs by tree path in mainFrame.PathCompMap,
 * and run long jobs on a new thread while mainFrame.waitDialog shows progress. Tables are reached
 * by display name through nameTableMap and columns by header name through fieldNameMap and
 * nameFieldMap.
 */
package welrania.gpr_database;

import obmevio.DefaultItem;

import db.Records;
import db.TableJoin;
import db._field;
import db._int;
import db._long;
import db._number;
import db._table;
import db.utilities.TableUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import welrania.gpr_database.entities.bio_gr_ref_db.METABOLITE;
import welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.EXCHANGECELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.FILES;
import welrania.gpr_database.entities.bio_sys_model.INNERCELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.INVALID_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.METABOLITES_INDEX;
import welrania.gui.MainFrame;
import welrania.gui.ProjectTree;
import welrania.gui.TabbedPane;
import welrania.gui.TableBuffered;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.kegg_pathway.items.GeneItem;
import welrania.kegg_pathway.items.ReactionItem;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class GRFlowCtrl {

    /**
     * Display names of the six data tables. They are the keys of nameTableMap, the text of the
     * tree nodes and tab titles, and the sheet names an imported workbook must use. The leading
     * underscore on four of them sorts them after "Gene Index" and "Reaction Index", because '_'
     * comes after the capital letters in character order.
     */
    public final String REACTION_INDEX = "Reaction Index";
    public final String GENE_INDEX = "Gene Index";
    public final String INNER_RXN = "_InnerCell Reaction";
    public final String EXTRA_RXN = "_Exchange Reaction";
    public final String MET_INDEX = "_Metabolite";
    public final String INVALID_REACTION_INDEX = "_Invalid Reaction Index";
    /**
     * Value stored in FILES.GPR for every model created here and used as the filter whenever
     * models are listed, so FILES rows with another GPR value never show up in this branch.
     */
    public final String GR = "GR";
    /**
     * Passed to exportSBML under the key __INFINITY__, next to the numeric value that goes under
     * __INFINITY_NUMBER__.
     */
    public final String INFINITY = "infinity";
    /**
     * Numeric value edited through configure(). createSimulationFile reads it when its thread
     * runs, and exportSBMLFile reads it when it builds its parameter map. Both pass it as
     * String.valueOf, so the default 1000 goes out as "1000.0".
     */
    public double infinity = 1000;
    MainFrame mainFrame;
    /**
     * One instance per display name. Most methods that load or store rows do not fill these
     * instances; they take a new object of the same class through getClass().newInstance() and
     * work on that.
     */
    HashMap<String, _table> nameTableMap;
    /**
     * Reverse of nameTableMap, from each table's table() name to its display name.
     */
    HashMap<String, String> tableNameMap;
    /**
     * Maps database column names to the header names used in spreadsheets, condition files and
     * exports. nameFieldMap is the inverse. All 22 header names are distinct, so the inversion
     * loses no entry.
     */
    HashMap<String, String> fieldNameMap;
    HashMap<String, String> nameFieldMap;

    /** Creates a new instance of GRFlowCtrl */
    public GRFlowCtrl(MainFrame pMainFrame) {
        this.mainFrame = pMainFrame;

        // Registers one instance per table under its display name. openBufferedTableTab,
        // uploadFile, getTableList, deleteFile and downLoadExcelFile find tables only through
        // these six entries.
        nameTableMap = new HashMap<String, _table>();
        nameTableMap.put(GENE_INDEX, new GENE_INDEX());
        nameTableMap.put(REACTION_INDEX, new REACTION_INDEX());
        nameTableMap.put(INVALID_REACTION_INDEX, new INVALID_REACTION_INDEX());
        nameTableMap.put(INNER_RXN, new INNERCELL_REACTION_INDEX());
        nameTableMap.put(EXTRA_RXN, new EXCHANGECELL_REACTION_INDEX());
        nameTableMap.put(MET_INDEX, new METABOLITES_INDEX());

        // Filled from the instances put into nameTableMap just above, so these lines must come
        // after them.
        tableNameMap = new HashMap<String, String>();
        tableNameMap.put(nameTableMap.get(GENE_INDEX).table(), GENE_INDEX);
        tableNameMap.put(nameTableMap.get(REACTION_INDEX).table(), REACTION_INDEX);
        tableNameMap.put(nameTableMap.get(INVALID_REACTION_INDEX).table(), INVALID_REACTION_INDEX);
        tableNameMap.put(nameTableMap.get(INNER_RXN).table(), INNER_RXN);
        tableNameMap.put(nameTableMap.get(EXTRA_RXN).table(), EXTRA_RXN);
        tableNameMap.put(nameTableMap.get(MET_INDEX).table(), MET_INDEX);

        fieldNameMap = new HashMap<String, String>();
        fieldNameMap.put("C_5_COORDINATE", "5'Coordinate");
        fieldNameMap.put("ABBREVIATION", "Abbreviation");
        fieldNameMap.put("CHARGE", "Charge");
        fieldNameMap.put("COMPARTMENT", "Compartment");
        fieldNameMap.put("CONFIDENCE", "Confidence");
        fieldNameMap.put("OBJECTIVE_COEFFICIENT", "Objective Coefficient");
        fieldNameMap.put("OTHER", "Other");
        fieldNameMap.put("EC_NUMBER", "EC Number");
        fieldNameMap.put("EQUATION", "Equation");
        fieldNameMap.put("FORMULA", "Formula");
        fieldNameMap.put("GENE", "Gene");
        fieldNameMap.put("ASSOCIATION", "Association");
        fieldNameMap.put("LB", "LB");
        fieldNameMap.put("LOCUS_NAME", "Locus Tag");
        fieldNameMap.put("NAME", "Name");
        fieldNameMap.put("NOTE", "Note");
        fieldNameMap.put("PUTATIVE_ID", "Product");
        fieldNameMap.put("PROTEIN", "Protein");
        fieldNameMap.put("REACTION", "Reaction");
        fieldNameMap.put("REF_BLAST", "Ref-BLAST");
        fieldNameMap.put("SUBSYSTEM", "Subsystem");
        fieldNameMap.put("UB", "UB");

        // Each value of fieldNameMap becomes a key here. For example, "Locus Tag" maps back to
        // LOCUS_NAME, which turns header text from files into column names.
        nameFieldMap = new HashMap<String, String>();
        for (String key : fieldNameMap.keySet()) {
            nameFieldMap.put(fieldNameMap.get(key), key);
        }
    }

    /**
     * Adds the single "Model databases" node under parentPath and fills it with the stored GR
     * models. A second call finds the child by name and returns without changing the tree, so the
     * node is not added twice.
     */
    public void openModelDatabase(TreePath parentPath) {
        try {
            String nodeName = "Model databases";
            if (mainFrame.tree.getChild(parentPath).containsKey(nodeName)) {
                return;
            }
            DatabaseRootActionItem dbRoot = new DatabaseRootActionItem(nodeName);
            mainFrame.tree.addChild(dbRoot, parentPath);
            // refreshTree uses dbRoot.treePath right after addChild, so the path must already be
            // set on the item by the time addChild returns.
            refreshTree(dbRoot.treePath);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Shows one table node's data in a tab. PathCompMap keys open components by tree path, so a
     * second double-click only selects the existing tab. Each new view is built on a new instance
     * of the node's table class. Any failure is shown in a message dialog, including a name
     * missing from nameTableMap.
     */
    public void openBufferedTableTab(DatabaseTableActionItem tbItem) {
        try {
            TableBuffered tmpTable = (TableBuffered) mainFrame.PathCompMap.get(tbItem.treePath);
            if (tmpTable != null) {
                mainFrame.tabbedPane.setSelectedComponent(tmpTable);
                return;
            } else {
                if (GENE_INDEX.equals(tbItem.name)) {
                    tmpTable = GRTableSource.getGeneIndexTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(), this);
                } else if (REACTION_INDEX.equals(tbItem.name)) {
                    tmpTable = GRTableSource.getReactionIndexTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(), this);
                } else {
                    tmpTable = new TableBuffered(new GRTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(), this));
                }
                // The component's treePath, the PathCompMap entry and the PathCompMapCloseAction
                // all use the same path. Closing the tab therefore drops the entry, and the next
                // open builds a new view.
                tmpTable.treePath = tbItem.treePath;
                mainFrame.tabbedPane.addCloseIconTab(tbItem.name, tmpTable, tbItem.treePath.toString(), new PathCompMapCloseAction(tbItem.treePath));
                mainFrame.PathCompMap.put(tbItem.treePath, tmpTable);
                mainFrame.tabbedPane.setSelectedComponent(tmpTable);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::openBufferedTableTab():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
        // Runs whether or not the tab opened, but not after the return that selects an open tab.
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Edits the work directory and the numeric infinity in one dialog. showOptionDialog returns
     * the index of the chosen button, so "Submit" at index 0 equals YES_OPTION. "Cancel" (1) or
     * closing the dialog (-1) leaves both values unchanged.
     */
    public void configure() {
        try {
            JTextField workDir = new JTextField();
            JTextField infinityField = new JTextField();
            workDir.setText(mainFrame.workDir);
            infinityField.setText(String.valueOf(infinity));
            Object[] options = {"Configulation Parameters.",
                "Work Directory: ", workDir,
                "Infinity: ", infinityField};
            int result = JOptionPane.showOptionDialog(mainFrame, options, "Configulation",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new String[]{"Submit", "Cancel"},
                    "Submit");
            if (result == JOptionPane.YES_OPTION) {
                // The directory is stored before the number is parsed. With input such as "abc",
                // Double.valueOf throws after the new directory is already kept, infinity keeps
                // its old value, and the error text is shown.
                mainFrame.workDir = workDir.getText();
                infinity = Double.valueOf(infinityField.getText());
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Applies a plain-text condition file to one model's inner-cell and exchange reaction tables.
     * Header lines split the file into sections. [ALL] sets fields on every row of both tables,
     * and the two [ALL ...] variants do the same for one table each. [REACTIONS] sets fields for
     * single reactions by abbreviation. Keys are fieldNameMap header names; for example, "LB=-10"
     * under [ALL EXCHANGE REACTIONS] sets LB on every exchange row of this model.
     */
    public void uploadCondition(final DatabaseFileActionItem fileItem) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(mainFrame.currFile);
            }
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                Records res = new Records(mainFrame.modeDb.conn);
                try (BufferedReader reader = new BufferedReader(new FileReader(mainFrame.currFile))) {
                String line = reader.readLine();
                // Each section loop stops on the next line that starts with "[" and leaves it in
                // line. That is why the section checks below are separate ifs, not else-ifs: a
                // section that ends at "[REACTIONS]" is followed by the [REACTIONS] block in the
                // same pass.
                while (line != null) {
                    // One instance per table collects every assignment in the section. A single
                    // update per table then writes them with only FILE_ID in the condition, so
                    // every row of this model gets the values. A later line for the same field
                    // replaces an earlier one before the update runs.
                    if (line != null && line.startsWith("[ALL]")) {
                        EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();
                        INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();
                        HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                        HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);
                        boolean isExchUpdate = false;
                        boolean isinnerUpdate = false;
                        while ((line = reader.readLine()) != null && !line.startsWith("[")) {
                            // A line gives exactly two tokens only when it has one "=" with text
                            // after it, so "LB=" and "a=b=c" are ignored. A name not in
                            // nameFieldMap looks up null and matches no field.
                            String token[] = line.split("=");
                            if (token.length == 2) {
                                String fieldName = nameFieldMap.get(token[0].trim());
                                if (exchDataFieldMap.containsKey(fieldName)) {
                                    exchDataFieldMap.get(fieldName)._setString(token[1].trim());
                                    isExchUpdate = true;
                                }
                                if (innerDataFieldMap.containsKey(fieldName)) {
                                    innerDataFieldMap.get(fieldName)._setString(token[1].trim());
                                    isinnerUpdate = true;
                                }
                            }
                        }
                        // A table is updated only if the section named at least one of its
                        // columns. A section that holds only unknown names sends no update.
                        if (isExchUpdate) {
                            res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId));
                        }
                        if (isinnerUpdate) {
                            res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId));
                        }
                    }
                    // The two single-table sections repeat the [ALL] parsing against one table
                    // each. This lets a column be set in one table without touching the other.
                    if (line != null && line.startsWith("[ALL INNERCELL REACTIONS]")) {
                        INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();
                        HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);
                        boolean isinnerUpdate = false;
                        while ((line = reader.readLine()) != null && !line.startsWith("[")) {
                            String token[] = line.split("=");
                            if (token.length == 2) {
                                String fieldName = nameFieldMap.get(token[0].trim());
                                if (innerDataFieldMap.containsKey(fieldName)) {
                                    innerDataFieldMap.get(fieldName)._setString(token[1].trim());
                                    isinnerUpdate = true;
                                }
                            }
                        }
                        if (isinnerUpdate) {
                            res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId));
                        }
                    }
                    if (line != null && line.startsWith("[ALL EXCHANGE REACTIONS]")) {
                        EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();
                        HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                        boolean isExchUpdate = false;
                        while ((line = reader.readLine()) != null && !line.startsWith("[")) {
                            String token[] = line.split("=");
                            if (token.length == 2) {
                                String fieldName = nameFieldMap.get(token[0].trim());
                                if (exchDataFieldMap.containsKey(fieldName)) {
                                    exchDataFieldMap.get(fieldName)._setString(token[1].trim());
                                    isExchUpdate = true;
                                }
                            }
                        }
                        if (isExchUpdate) {
                            res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId));
                        }
                    }

                    // Lines here have the form "ABBR: Field=value, Field=value". split(":") must
                    // yield exactly two parts, so a line with no colon or a second colon is
                    // skipped. New instances per line keep one reaction's values out of the next.
                    if (line != null && line.startsWith("[REACTIONS]")) {
                        while ((line = reader.readLine()) != null && !line.startsWith("[")) {
                            String token[] = line.split(":");
                            if (token.length == 2) {
                                EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();
                                INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();
                                HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                                HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);
                                String[] items = token[1].split(",");
                                boolean isExchUpdate = false;
                                boolean isinnerUpdate = false;
                                for (String item : items) {
                                    // Each item needs one "=" and a value; an item without them
                                    // is skipped.
                                    String pair[] = item.split("=");
                                    if (pair.length != 2) {
                                        continue;
                                    }
                                    String fieldName = nameFieldMap.get(pair[0].trim());
                                    _field f = exchDataFieldMap.get(fieldName);
                                    if (f != null) {
                                        f._setString(pair[1].trim());
                                        isExchUpdate = true;
                                    }
                                    f = innerDataFieldMap.get(fieldName);
                                    if (f != null) {
                                        f._setString(pair[1].trim());
                                        isinnerUpdate = true;
                                    }
                                }
                                // Each table that got a field is updated for the same
                                // abbreviation. The row is matched by file and abbreviation, so
                                // the values land in whichever table holds that reaction.
                                if (isExchUpdate) {
                                    res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId).and(exchIdx.ABBREVIATION.equal(token[0].trim())));
                                }
                                if (isinnerUpdate) {
                                    res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId).and(innerIdx.ABBREVIATION.equal(token[0].trim())));
                                }
                            }
                        }
                    }
                    // Reads ahead only when the current line is not a known section header. A
                    // header left behind by a section loop must be handled by the next pass. Any
                    // other line is skipped one at a time until a known header or end of file,
                    // including an unknown header such as "[X]" and the lines under it.
                    if (line != null && !line.startsWith("[ALL]")
                            && !line.startsWith("[ALL INNERCELL REACTIONS]")
                            && !line.startsWith("[ALL EXCHANGE REACTIONS]")
                            && !line.startsWith("[REACTIONS]")) {
                        line = reader.readLine();
                    }
                }
                }
                // Only views that are open get refreshed. The table nodes under the model are
                // looked up by display name, and PathCompMap has no component for a table without
                // an open tab.
                TreeMap<String, TreePath> treeMap = mainFrame.tree.getChild(fileItem.getPath());
                Component comp = mainFrame.PathCompMap.get(treeMap.get(INNER_RXN));
                if (comp != null) {
                    ((TableBuffered) comp).refreshTable(true);
                }
                comp = mainFrame.PathCompMap.get(treeMap.get(EXTRA_RXN));
                if (comp != null) {
                    ((TableBuffered) comp).refreshTable(true);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::uploadFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Imports a model from an .xls workbook as a new FILES entry named after the file. A
     * background thread registers the name, loads each sheet whose name is a table display name,
     * and then recomputes gene-reaction links. Sheet and header names are the same ones
     * downLoadExcelFile writes, so an exported workbook can be read back in. The tree under
     * treePath is rebuilt once waitDialog.setVisible returns.
     */
    public void uploadFile(final TreePath treePath) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(mainFrame.currFile);
            }
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter("xls", "Excel 97-2003 files"));
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                final String fileName = mainFrame.currFile.getName();
                new Thread() {

                    public void run() {
                        try {

                            String msg = "Importing excel file " + fileName + " ...\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            Records res = new Records(mainFrame.modeDb.conn);
                            FILES files = new FILES();
                            files.FILE_NAME.value(fileName);
                            files.GPR.value(GR);
                            // The lookup uses file name plus GPR, so a second file with the same
                            // name is refused before anything is written.
                            if (res.fetch(files)) {
                                throw new Exception("The file " + fileName + " is already exist in database!");
                            }
                            files.CREATE_DATE.value(new Date());
                            files.UPDATE_DATE.value(files.CREATE_DATE.value());
                            res.insert(files);

                            // FILE_ID is not set by this code. Clearing the entity and fetching
                            // again by name and GPR reads back the ID the database gave the new
                            // row, and every imported row is tagged with it.
                            TableUtil.clearTable(files);
                            files.FILE_NAME.value(fileName);
                            files.GPR.value(GR);
                            if (!res.fetch(files)) {
                                throw new Exception("The file " + fileName + " insertion fail!");
                            }
                            String fileID = files.FILE_ID._getString();

                            Workbook wb;
                            // The whole workbook is read into memory inside try-with-resources, so
                            // the stream is closed before any sheet is processed. WorkbookFactory
                            // works out the format from the content.
                            try (InputStream inp = new FileInputStream(mainFrame.currFile)) {
                                wb = WorkbookFactory.create(inp);
                            }
                            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                                Sheet sheet = wb.getSheetAt(i);
                                String sheetName = sheet.getSheetName();
                                // A sheet whose name is not a display name is reported as invalid
                                // and skipped. A known sheet gets a new instance of its table
                                // class to receive its rows.
                                _table tb = nameTableMap.get(sheetName);
                                if (tb != null) {
                                    tb = tb.getClass().newInstance();

                                    msg += "Reading " + sheetName;
                                    mainFrame.waitDialog.textArea.setText(msg + " ...");

                                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tb);

                                    HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();
                                    // Row 0 holds the headers. Reading stops at the first empty
                                    // header cell, so columns after a gap get no mapping. A header
                                    // missing from nameFieldMap is reported and also left
                                    // unmapped. In both cases the cells of that column go into the
                                    // Other text below.
                                    Row row = sheet.getRow(0);
                                    for (int c = 0; c < row.getLastCellNum(); c++) {
                                        Cell cell = row.getCell(c);
                                        if (cell == null) {
                                            break;
                                        }
                                        String fieldName = nameFieldMap.get(cell.getStringCellValue());
                                        if (fieldName == null) {
                                            msg += "Field name " + cell.getStringCellValue() + " is invalid\n";
                                        } else {
                                            idNameMap.put(c, fieldName);
                                        }
                                    }

                                    // idx counts inserted rows only, so ROW_NUM stays 0-based and
                                    // without gaps. For example, data rows 1, 2 and 4 with row 3
                                    // missing are stored as 0, 1 and 2.
                                    int idx = 0;
                                    int maxRow = sheet.getLastRowNum();

                                    for (int j = 1; j <= maxRow; j++) {
                                        // Progress text is updated only when j is a multiple of
                                        // 13, for example at rows 13, 26 and 39 of a 40-row sheet.
                                        // The final count is written after the loop.
                                        if (j % 13 == 0) {
                                            mainFrame.waitDialog.textArea.setText(msg + ": " + j + "/" + maxRow);
                                        }
                                        row = sheet.getRow(j);
                                        if (row == null) {
                                            continue;
                                        }
                                        // Clearing the entity per row keeps blank or skipped cells
                                        // empty instead of carrying the previous row's values.
                                        TableUtil.clearTable(tb);

                                        String Other = "";
                                        for (int c = 0; c < row.getLastCellNum(); c++) {
                                            Cell cell = row.getCell(c);

                                            // A column with no mapped name finds no field, so its
                                            // content is added to Other. For example, unmapped
                                            // cells "x" and "y" give "x;y;".
                                            _field f = dataFieldMap.get(idNameMap.get(c));
                                            if (f == null) {
                                                Other += cell + ";";
                                            } else if (cell != null) {
                                                // String cells are stored as text. A blank or
                                                // whitespace-only string is skipped for a numeric
                                                // field, which then stays empty rather than
                                                // receiving "".
                                                if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                                    String cellStr = cell.getStringCellValue();
                                                    if (f instanceof _number) {
                                                        if (!cellStr.trim().equals("")) {
                                                            f._setString(cellStr);
                                                        }
                                                    } else {
                                                        f._setString(cellStr);
                                                    }
                                                } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                                    // Integer and long fields get the value cast to int
                                                    // and printed without decimals, so 3.0 becomes "3"
                                                    // and 2.7 becomes "2". Other fields get the full
                                                    // double text, such as "2.5".
                                                    if (f instanceof _int || f instanceof _long) {
                                                        f._setString(String.format("%d", (int) cell.getNumericCellValue()));
                                                    } else {
                                                        f._setString(String.valueOf(cell.getNumericCellValue()));
                                                    }
                                                } else {
                                                    // Any other cell type is stored through the cell's
                                                    // toString form, with the same blank-skip rule for
                                                    // numeric fields.
                                                    String cellStr = cell.toString();
                                                    if (f instanceof _number) {
                                                        if (!cellStr.trim().equals("")) {
                                                            f._setString(cellStr);
                                                        }
                                                    } else {
                                                        f._setString(cellStr);
                                                    }
                                                }
                                            }
                                        }
                                        // Other is written only when something was collected and
                                        // the table has an OTHER column. Otherwise the unmapped
                                        // content is dropped.
                                        if (!Other.isEmpty() && dataFieldMap.containsKey("OTHER")) {
                                            dataFieldMap.get("OTHER")._setString(Other);
                                        }
                                        // ROW_NUM and FILE_ID are not in fieldNameMap, so they
                                        // never come from the sheet. They are set here for every
                                        // row from this sheet's counter and the ID read back
                                        // above.
                                        dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                                        dataFieldMap.get("FILE_ID")._setString(fileID);
                                        res.insert(tb);
                                        idx++;
                                    }
                                    msg += ": " + maxRow + "/" + maxRow + "\n";
                                } else {
                                    msg += "Sheet " + sheetName + " is invalid\n";
                                    mainFrame.waitDialog.textArea.setText(msg + " ...");
                                }
                            }

                            // res2 carries the lookups and updates while res is still stepping
                            // through the fetched gene rows.
                            Records res2 = new Records(mainFrame.modeDb.conn);

                            mainFrame.waitDialog.textArea.setText(msg + "Updating gene-reaction associations...");
                            GENE_INDEX geneIdx = new GENE_INDEX();
                            // Only this model's genes with a non-null, non-empty REACTION are
                            // visited. Each REACTION is replaced by GRUtil.cascadeReactionFromGene
                            // for its locus name. The update is keyed on FILE_ID and ROW_NUM,
                            // copied into a separate key instance before the value changes. The
                            // model ID must parse as an integer here, or the error dialog ends the
                            // step.
                            res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileID).and(geneIdx.REACTION.isNotNull()).and(geneIdx.REACTION.notEqual("")));
                            while (res.next(geneIdx)) {
                                GENE_INDEX geneIdxKey = new GENE_INDEX();
                                geneIdxKey.FILE_ID.value(geneIdx.FILE_ID.value());
                                geneIdxKey.ROW_NUM.value(geneIdx.ROW_NUM.value());
                                geneIdx.REACTION.value(GRUtil.cascadeReactionFromGene(geneIdx.LOCUS_NAME.value(), Integer.valueOf(fileID), res2));
                                res2.update(geneIdx, geneIdxKey);
                            }
                            mainFrame.waitDialog.textArea.append("Done!");
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }
                }.start();
                // setVisible on the wait dialog is called after start(), and refreshTree runs once
                // that call returns.
                mainFrame.waitDialog.setVisible(true);
                refreshTree(treePath);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::uploadFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Imports an SBML .xml file as a new GR model, with the same duplicate-name check and FILE_ID
     * read-back as uploadFile. On the background thread, SBMLReader parses the stream once. It
     * then inserts metabolites, reactions and genes for the new FILE_ID in that order, and each
     * step adds its progress to the wait dialog's text. Metabolites and reactions go through res,
     * genes through the connection itself.
     */
    public void uploadSBMLFile(final TreePath treePath) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(mainFrame.currFile);
            }
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter("xml", "SBML format files"));
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                final String fileName = mainFrame.currFile.getName();
                new Thread() {

                    public void run() {
                        try {
                            mainFrame.waitDialog.textArea.setText("Importing SBML file " + fileName + " ...\n");
                            Records res = new Records(mainFrame.modeDb.conn);
                            FILES files = new FILES();
                            files.FILE_NAME.value(fileName);
                            files.GPR.value(GR);
                            if (res.fetch(files)) {
                                throw new Exception("The file " + fileName + " is already exist in database!");
                            }
                            files.CREATE_DATE.value(new Date());
                            files.UPDATE_DATE.value(files.CREATE_DATE.value());
                            res.insert(files);

                            TableUtil.clearTable(files);
                            files.FILE_NAME.value(fileName);
                            files.GPR.value(GR);
                            if (!res.fetch(files)) {
                                throw new Exception("The file " + fileName + " insertion fail!");
                            }

                            InputStream inp = new FileInputStream(mainFrame.currFile);
                            SBMLReader sbmlReader = new SBMLReader();

                            mainFrame.waitDialog.textArea.append("Parsing SBML file...");
                            sbmlReader.reaadSBML(inp);

                            mainFrame.waitDialog.textArea.append("Done!\nGenerating "+MET_INDEX+" table... ");
                            sbmlReader.insertMotabolites(files.FILE_ID.value(), res, mainFrame.waitDialog.textArea);

                            mainFrame.waitDialog.textArea.append("Done!\nGenerating "+REACTION_INDEX+" table..... ");
                            sbmlReader.insertReactions(files.FILE_ID.value(), res, mainFrame.waitDialog.textArea);

                            mainFrame.waitDialog.textArea.append("Done!\nGenerating "+GENE_INDEX+" table..... ");
                            sbmlReader.insertGenes(files.FILE_ID.value(), mainFrame.modeDb.conn , mainFrame.waitDialog.textArea);

                            mainFrame.waitDialog.textArea.append("Done!\n");

                            inp.close();
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);
                refreshTree(treePath);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::uploadFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Copies one model's reactions and metabolites into the reference database tables after a
     * confirmation. Reactions are matched by ABBREVIATION: a match gets the model's equation and
     * name, and a new one is inserted. Metabolites follow the same pattern with name, formula and
     * charge. A conflict prompts per item unless the user chose an "All" button.
     */
    public void addRefDB(final DatabaseFileActionItem fileItem) {
        try {
            int result = JOptionPane.showOptionDialog(mainFrame,
                    "This action will add new data into the reference database. Would you like to continue?",
                    "Warning message:",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new String[]{"Yes", "No"},
                    "Yes");
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
            new Thread() {

                public void run() {
                    try {
                        mainFrame.waitDialog.textArea.setText("Add records from Reaction Index into reference database...");
                        Records res = new Records(mainFrame.modeDb.conn);
                        Records res2 = new Records(mainFrame.modeDb.conn);

                        welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX refReactIdxCount = new welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX();
                        // New reference rows are numbered from the current row count, read through
                        // a one-column TableJoin over a count field. With 120 counted rows, the
                        // first inserted reaction gets ROW_NUM 120, the next 121, and so on.
                        _number num = _number.count(refReactIdxCount);
                        TableJoin tj = new TableJoin(new _field[]{num});
                        res.fetch(tj, refReactIdxCount.ROW_NUM.isNotNull());
                        if (!res.next(tj)) {
                            throw new Exception("can not get count from table REACTION_INDEX in reference database!");
                        }
                        // skipAll and replaceAll remember an "All" answer for the rest of this
                        // table. Both are reset before the metabolite pass.
                        boolean skipAll = false;
                        boolean replaceAll = false;
                        int row = num.value().intValue();
                        REACTION_INDEX reactIdx = new REACTION_INDEX();
                        res.fetch(reactIdx, reactIdx.FILE_ID.equal(fileItem.fileId));
                        while (res.next(reactIdx)) {
                            welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX refReactIdx = new welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX();
                            refReactIdx.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                            // res2.fetch matches on the abbreviation set just above and loads the
                            // existing reference row. That row's ROW_NUM then becomes the update
                            // key.
                            if (res2.fetch(refReactIdx)) {
                                if (skipAll) {
                                    continue;
                                }
                                if (!replaceAll) {
                                    int result = JOptionPane.showOptionDialog(mainFrame,
                                            "The reaction " + reactIdx.ABBREVIATION.value() + " already exists. Would you like to overwrite the reference database?",
                                            "Warning message:",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"},
                                            "Overwrite");
                                    // 1: Overwrite All, 2: Skip, 3: Skip All; anything else overwrites
                                    if (result == 1) {
                                        replaceAll = true;
                                    } else if (result == 2) {
                                        continue;
                                    } else if (result == 3) {
                                        skipAll = true;
                                        continue;
                                    }
                                }
                                // The key holds only the existing ROW_NUM, so the update hits that
                                // one row. refReactIdx carries the new equation and name, and its
                                // abbreviation is unchanged.
                                welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX refReactIdxKey = new welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX();
                                refReactIdxKey.ROW_NUM.value(refReactIdx.ROW_NUM.value());
                                refReactIdx.EQUATION.value(reactIdx.EQUATION.value());
                                refReactIdx.NAME.value(reactIdx.NAME.value());
                                // NOTE gains "Added from <model>" at most once per model. A null
                                // note becomes that text, an existing note gets "; " plus the
                                // text, and a note already naming this model stays as it is. For
                                // example, "Added from A" updated from B becomes "Added from A;
                                // Added from B".
                                String note = refReactIdx.NOTE.value();
                                String draftNote = "Added from " + fileItem.name;
                                if (note == null) {
                                    note = draftNote;
                                } else if (!note.contains(draftNote)) {
                                    note += "; " + draftNote;
                                }
                                refReactIdx.NOTE.value(note);
                                res2.update(refReactIdx, refReactIdxKey);
                            } else {
                                // A new row takes the next number from row, which advances only on
                                // inserts, never on overwrites.
                                refReactIdx.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                                refReactIdx.EQUATION.value(reactIdx.EQUATION.value());
                                refReactIdx.NAME.value(reactIdx.NAME.value());
                                refReactIdx.NOTE.value("Added from " + fileItem.name);
                                refReactIdx.ROW_NUM.value(row);
                                res2.insert(refReactIdx);
                                row++;
                            }
                        }

                        mainFrame.waitDialog.textArea.append("Done!!\nAdd records from "+MET_INDEX+" into reference database...");
                        METABOLITE refMetaIdxCount = new METABOLITE();
                        num = _number.count(refMetaIdxCount);
                        tj = new TableJoin(new _field[]{num});
                        res.fetch(tj, refMetaIdxCount.ROW_NUM.isNotNull());
                        if (!res.next(tj)) {
                            throw new Exception("can not get count from table REACTION_INDEX in reference database!");
                        }
                        skipAll = false;
                        replaceAll = false;
                        row = num.value().intValue();
                        METABOLITES_INDEX metaIdx = new METABOLITES_INDEX();
                        // Metabolite rows are ordered by abbreviation, so repeats sit next to each
                        // other. Comparing with the last abbreviation handles each one once, with
                        // the values of the first row met in that order.
                        res.fetch(metaIdx, metaIdx.FILE_ID.equal(fileItem.fileId).orderBy(metaIdx.ABBREVIATION));
                        String lastMetaAbre = "";
                        while (res.next(metaIdx)) {
                            if (lastMetaAbre.equals(metaIdx.ABBREVIATION.value())) {
                                continue;
                            }
                            lastMetaAbre = metaIdx.ABBREVIATION.value();

                            METABOLITE refMeta = new METABOLITE();
                            refMeta.ABBREVIATION.value(metaIdx.ABBREVIATION.value());
                            if (res2.fetch(refMeta)) {
                                if (skipAll) {
                                    continue;
                                }
                                if (!replaceAll) {
                                    int result = JOptionPane.showOptionDialog(mainFrame,
                                            "The metabolite " + metaIdx.ABBREVIATION.value() + " already exists. Would you like to overwrite the reference database?",
                                            "Warning message:",
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"},
                                            "Overwrite");
                                    // 1: Overwrite All, 2: Skip, 3: Skip All; anything else overwrites
                                    if (result == 1) {
                                        replaceAll = true;
                                    } else if (result == 2) {
                                        continue;
                                    } else if (result == 3) {
                                        skipAll = true;
                                        continue;
                                    }
                                }
                                // Uses the same rule as for reactions: the key carries only the
                                // fetched ROW_NUM, and NOTE gets this model's marker at most once.
                                METABOLITE refMetaKey = new METABOLITE();
                                refMeta.NAME.value(metaIdx.NAME.value());
                                refMeta.FORMULA.value(metaIdx.FORMULA.value());
                                refMeta.CHARGE.value(metaIdx.CHARGE.value());
                                String note = refMeta.NOTE.value();
                                String draftNote = "Added from " + fileItem.name;
                                if (note == null) {
                                    note = draftNote;
                                } else if (!note.contains(draftNote)) {
                                    note += "; " + draftNote;
                                }
                                refMeta.NOTE.value(note);
                                refMetaKey.ROW_NUM.value(refMeta.ROW_NUM.value());
                                res2.update(refMeta, refMetaKey);
                            } else {
                                refMeta.ABBREVIATION.value(metaIdx.ABBREVIATION.value());
                                refMeta.NAME.value(metaIdx.NAME.value());
                                refMeta.FORMULA.value(metaIdx.FORMULA.value());
                                refMeta.CHARGE.value(metaIdx.CHARGE.value());
                                refMeta.NOTE.value("Added from " + fileItem.name);
                                refMeta.ROW_NUM.value(row);
                                res2.insert(refMeta);
                                row++;
                            }
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    } finally {
                        mainFrame.waitDialog.setVisible(false);
                    }
                }
            }.start();
            mainFrame.waitDialog.setVisible(true);

            // Runs after waitDialog.setVisible returns. For every top-level tree child that is a
            // curated-database root, each open table view is recounted and redrawn from the
            // database.
            TreeMap<String, TreePath> rootMap = mainFrame.tree.getChild(mainFrame.tree.getPathForRow(0));
            for (String key : rootMap.keySet()) {
                TreePath tmpTree = rootMap.get(key);
                Object obj = mainFrame.tree.getObject(tmpTree);
                if (obj instanceof GRCuratedDBFlowCtrl.CuratedDBRootActionItem) {
                    TreeMap<String, TreePath> dbMap = mainFrame.tree.getChild(tmpTree);
                    for (String s : dbMap.keySet()) {
                        Component comp = mainFrame.PathCompMap.get(dbMap.get(s));
                        if (comp != null) {
                            TableBuffered tb = (TableBuffered) comp;
                            tb.reCountTable();
                            tb.refreshTable(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Writes every table of one model to an .xls workbook, one sheet per display name, in HashMap
     * order. Row 0 holds fieldNameMap header names, and columns follow the database field names in
     * sorted order. ROW_NUM and FILE_ID select and order the rows but are not written. A table
     * with no rows for the model loses its sheet.
     */
    public void downLoadExcelFile(final DatabaseFileActionItem fileItem) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(new File(mainFrame.currFile.getParent() + "/download_file.xls"));
            } else {
                fileChooser.setSelectedFile(new File("download_file.xls"));
            }
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                new Thread() {

                    public void run() {
                        try {
                            String msq = "Export table(s) into excel file....";
                            mainFrame.waitDialog.textArea.setText(msq);
                            Workbook wb = new HSSFWorkbook();
                            Records res = new Records(mainFrame.modeDb.conn);
                            for (String tn : nameTableMap.keySet()) {
                                _table tb = nameTableMap.get(tn);
                                Sheet sheet = wb.createSheet(tn);
                                msq += "\nWriting table " + tn + "...";
                                mainFrame.waitDialog.textArea.setText(msq);
                                // A TreeMap sorts the field names, which fixes the column order;
                                // for example, ABBREVIATION comes before EQUATION and NAME.
                                TreeMap<String, _field> dataFieldMap = new TreeMap<String, _field>();
                                dataFieldMap.putAll(TableUtil.getNameFieldMapFromTable(tb));

                                // The FILE_ID and ROW_NUM fields are taken from the map for this
                                // fetch condition before they are removed below, so these lines
                                // must stay in this order.
                                res.fetch(tb, dataFieldMap.get("FILE_ID").equal(fileItem.fileId).orderBy(dataFieldMap.get("ROW_NUM")));
                                dataFieldMap.remove("ROW_NUM");
                                dataFieldMap.remove("FILE_ID");

                                int rowIdx = 0;
                                int colIdx = 0;
                                Row row = sheet.createRow(rowIdx);
                                for (String fn : dataFieldMap.keySet()) {
                                    row.createCell(colIdx).setCellValue(fieldNameMap.get(fn));
                                    colIdx++;
                                }
                                while (res.next(tb)) {
                                    rowIdx++;
                                    row = sheet.createRow(rowIdx);
                                    colIdx = 0;
                                    for (String fn : dataFieldMap.keySet()) {
                                        // Every value is written through _getString, so numbers
                                        // end up as string cells in the workbook.
                                        row.createCell(colIdx).setCellValue(dataFieldMap.get(fn)._getString());
                                        colIdx++;
                                    }
                                }
                                // rowIdx is still 0 when no data row was written. Then only the
                                // header row exists, and the sheet is removed.
                                if (rowIdx == 0) {
                                    wb.removeSheetAt(wb.getSheetIndex(sheet));
                                }
                                msq += "Done!!";
                            }
                            mainFrame.waitDialog.textArea.setText(msq);
                            FileOutputStream fileOut = new FileOutputStream(mainFrame.currFile);
                            wb.write(fileOut);
                            fileOut.close();
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Maps each GR model name to its FILE_ID text. uploadFile and uploadSBMLFile refuse duplicate
     * names, so models they created never overwrite each other here.
     */
    HashMap<String, String> geFileIdMap() throws Exception {
        HashMap<String, String> fileIdMap = new HashMap<String, String>();
        Records res = new Records(mainFrame.modeDb.conn);
        FILES files = new FILES();
        res.fetch(files, files.GPR.equal(GR));
        while (res.next(files)) {
            fileIdMap.put(files.FILE_NAME.value(), files.FILE_ID._getString());
        }
        return fileIdMap;
    }

    /**
     * Lists the display names of tables that hold at least one row for fileID. A new instance of
     * each table class gets only FILE_ID set, and res.fetch reports whether any row matches. The
     * order follows the map's iteration, so callers sort the result.
     */
    ArrayList<String> getTableList(String fileID, HashMap<String, _table> nameTableMap) throws Exception {
        ArrayList<String> tableList = new ArrayList<String>();
        Records res = new Records(mainFrame.modeDb.conn);
        for (String tn : nameTableMap.keySet()) {
            _table t = nameTableMap.get(tn).getClass().newInstance();
            TableUtil.getNameFieldMapFromTable(t).get("FILE_ID")._setString(fileID);
            if (res.fetch(t)) {
                tableList.add(tn);
            }
        }
        return tableList;
    }

    /**
     * Rebuilds the model nodes under treePath from the database. Existing model nodes and their
     * open tabs are removed first. Then one node per GR model is added in FILE_ID order, with
     * child nodes for its tables. Gene Index and Reaction Index are listed even when empty; the
     * other tables appear only if they hold rows.
     */
    void refreshTree(TreePath treePath) throws Exception {
        removeFiles(treePath);
        FILES files = new FILES();
        Records res = new Records(mainFrame.modeDb.conn);
        res.fetch(files, files.GPR.equal(GR).orderBy(files.FILE_ID));
        while (res.next(files)) {
            String fileID = files.FILE_ID._getString();
            DatabaseFileActionItem fileItem = new DatabaseFileActionItem(files.FILE_NAME.value(), fileID);
            mainFrame.tree.addChild(fileItem, treePath);
            ArrayList<String> tableList = getTableList(fileID, nameTableMap);
            if (tableList.contains(GENE_INDEX) == false) {
                tableList.add(GENE_INDEX);
            }
            if (tableList.contains(REACTION_INDEX) == false) {
                tableList.add(REACTION_INDEX);
            }
            // After sorting, a model with all six tables lists Gene Index, Reaction Index,
            // _Exchange Reaction, _InnerCell Reaction, _Invalid Reaction Index, _Metabolite. The
            // underscore names sort after the capitalised ones, and "_InnerCell" precedes
            // "_Invalid" because 'n' comes before 'v'.
            Collections.sort(tableList);
            for (String tn : tableList) {
                mainFrame.tree.addChild(new DatabaseTableActionItem(tn, fileID), fileItem.treePath);
            }
        }
    }

    /**
     * Deletes one model after a yes/no question. YES_OPTION and OK_OPTION share the value 0, so
     * "Yes" passes the check. The thread deletes rows table by table, using a new instance with
     * only FILE_ID set as the match, and removes the FILES row last. The model's node and open
     * tabs are removed once waitDialog.setVisible returns.
     */
    public void deleteFile(final DatabaseFileActionItem fileItem) {
        try {
            int res = JOptionPane.showConfirmDialog(mainFrame, "Do you want to delete the model " + fileItem.name + "?", "Caution", JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.OK_OPTION) {
                new Thread() {

                    public void run() {
                        try {
                            String msg = "Deleting file " + fileItem.name + " ...\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            Records rec = new Records(mainFrame.modeDb.conn);

                            for (_table t : nameTableMap.values()) {
                                msg += "Deleting table " + t.table() + " ...\n";
                                mainFrame.waitDialog.textArea.setText(msg);
                                t = t.getClass().newInstance();
                                TableUtil.getNameFieldMapFromTable(t).get("FILE_ID")._setString(fileItem.fileId);
                                rec.delete(t);
                            }
                            FILES file = new FILES();
                            file.FILE_ID._setString(fileItem.fileId);
                            rec.delete(file);
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                        // Hiding the dialog after the catch still runs when an error occurs,
                        // because that catch handles every Exception.
                        mainFrame.waitDialog.setVisible(false);
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);
                removeFile(fileItem.treePath);
            }
        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::deleteFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Closes the tabs of a model's tables before removing its node, so PathCompMap keeps no entry
     * for a path that has left the tree.
     */
    public void removeFile(TreePath filePath) {
        try {
            removeTables(filePath);
            mainFrame.tree.removePath(filePath);
        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::removeFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Removes every table node under filePath and, for each open one, both its tab and its
     * PathCompMap entry. The model node itself stays. createGRFiles and createSimulationFile call
     * it before adding the new table list.
     */
    public void removeTables(TreePath filePath) {
        try {
            TreeMap<String, TreePath> tableMap = mainFrame.tree.getChild(filePath);
            for (String tableName : tableMap.keySet()) {
                TreePath tmpPath = tableMap.get(tableName);
                Component comp = mainFrame.PathCompMap.get(tmpPath);
                if (comp != null) {
                    mainFrame.tabbedPane.remove(comp);
                    mainFrame.PathCompMap.remove(tmpPath);
                }
            }
            mainFrame.tree.removeChildren(filePath);
        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::removeTables():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Calls removeFile for each model node under parentPath. refreshTree uses it to empty the root
     * before rebuilding.
     */
    public void removeFiles(TreePath parentPath) {
        try {
            TreeMap<String, TreePath> fileMap = mainFrame.tree.getChild(parentPath);
            for (String s : fileMap.keySet()) {
                removeFile(fileMap.get(s));
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::removeFiles():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Backs the "Close models" menu. All model nodes go first, then the root itself, so
     * openModelDatabase no longer finds the root and can add it again.
     */
    public void removeDataRootPath(TreePath treePath) {
        try {
            removeFiles(treePath);
            mainFrame.tree.removePath(treePath);
        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::removeDataRootPath():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Merges rows from the "Gene Index" sheet of an .xls workbook into one model's gene table.
     * Each data row is matched by LOCUS_NAME within the model: a match is updated in place,
     * anything else is inserted. Header handling matches uploadFile. Unlike uploadFile, an empty
     * mapped cell sets the field to "", and blank strings go to numeric fields as they are.
     */
    public void updateGeneInfo(final DatabaseTableActionItem tableItem) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(mainFrame.currFile);
            }
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter("xls", "Excel 97-2003 files"));
            if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                final String fileName = mainFrame.currFile.getName();
                new Thread() {

                    public void run() {
                        try {

                            String msg = "Reading excel file " + fileName + "...";
                            mainFrame.waitDialog.textArea.setText(msg);
                            Records res = new Records(mainFrame.modeDb.conn);

                            InputStream inp = new FileInputStream(mainFrame.currFile);

                            Workbook wb = WorkbookFactory.create(inp);

                            // getSheet gives null when no sheet has exactly this name; the getRow
                            // call below then throws, and the error dialog ends the job.
                            Sheet sheet = wb.getSheet(GENE_INDEX);
                            GENE_INDEX geneIdx = new GENE_INDEX();
                            _number num = _number.count(geneIdx);
                            TableJoin tj = new TableJoin(new _field[]{num});
                            res.fetch(tj, geneIdx.FILE_ID.equal(tableItem.fileId));
                            if (!res.next(tj)) {
                                throw new Exception("Internal unknown error while fetching table GENE_INDEX count!!");
                            }
                            // New genes are numbered from this model's current gene count. With
                            // 500 genes, the first inserted one gets ROW_NUM 500.
                            int idx = num.value().intValue();
                            HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(geneIdx);

                            HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();
                            Row row = sheet.getRow(0);
                            for (int c = 0; c < row.getLastCellNum(); c++) {
                                Cell cell = row.getCell(c);
                                if (cell == null) {
                                    break;
                                }
                                String fieldName = nameFieldMap.get(cell.getStringCellValue());
                                if (fieldName == null) {
                                    msg += "Field name " + cell.getStringCellValue() + " is invalid\n";
                                } else {
                                    idNameMap.put(c, fieldName);
                                }
                            }

                            int maxRow = sheet.getLastRowNum();

                            for (int j = 1; j <= maxRow; j++) {
                                if (j % 13 == 0) {
                                    mainFrame.waitDialog.textArea.setText(msg + ": " + j + "/" + maxRow);
                                }
                                row = sheet.getRow(j);
                                if (row == null) {
                                    continue;
                                }
                                // Clearing per row keeps one spreadsheet row's values out of the
                                // next.
                                TableUtil.clearTable(geneIdx);

                                String Other = "";
                                for (int c = 0; c < row.getLastCellNum(); c++) {
                                    Cell cell = row.getCell(c);
                                    _field f = dataFieldMap.get(idNameMap.get(c));
                                    if (f == null) {
                                        Other += cell + ";";
                                    } else if (cell == null) {
                                        f._setString("");
                                    } else {
                                        if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                            f._setString(cell.getStringCellValue());
                                        } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                            if (f instanceof _int || f instanceof _long) {
                                                f._setString(String.format("%d", (int) cell.getNumericCellValue()));
                                            } else {
                                                f._setString(String.valueOf(cell.getNumericCellValue()));
                                            }
                                        } else {
                                            f._setString(cell.toString());
                                        }
                                    }
                                }

                                if (!Other.isEmpty() && dataFieldMap.containsKey("OTHER")) {
                                    dataFieldMap.get("OTHER")._setString(Other);
                                }

                                // The lookup uses the locus name read from this row. After
                                // res.next, the key instance holds the existing row and serves as
                                // the update condition.
                                GENE_INDEX geneIdxKey = new GENE_INDEX();
                                res.fetch(geneIdxKey, geneIdxKey.FILE_ID.equal(tableItem.fileId).and(geneIdxKey.LOCUS_NAME.equal(geneIdx.LOCUS_NAME.value())));
                                if (res.next(geneIdxKey)) {
                                    res.update(geneIdx, geneIdxKey);
                                } else {
                                    // Inserted rows get this model's FILE_ID and the next ROW_NUM.
                                    // idx advances only on inserts, so updated genes use up no
                                    // numbers.
                                    geneIdx.FILE_ID._setString(tableItem.fileId);
                                    geneIdx.ROW_NUM.value(idx);
                                    res.insert(geneIdx);
                                    idx++;
                                }
                            }
                            msg += ": " + maxRow + "/" + maxRow + "\n";
                            inp.close();
                            mainFrame.waitDialog.textArea.setText(msg);
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);

                // Runs once waitDialog.setVisible returns: an open view of this gene table is
                // recounted and redrawn.
                Component comp = mainFrame.PathCompMap.get(tableItem.getPath());
                if (comp != null) {
                    TableBuffered tb = (TableBuffered) comp;
                    tb.reCountTable();
                    tb.refreshTable(true);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::uploadFile():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Builds a draft reconstruction for one model from a chosen reference model. It needs Gene
     * Index rows in this model and asks first if Reaction Index rows already exist. On a
     * background thread, the two model names go to GRUtil.createGeneTable and then
     * GRUtil.createReactionTable. The table nodes are rebuilt once the wait dialog returns.
     */
    public void createGRFiles(final DatabaseFileActionItem fileItem) {
        try {
            ArrayList<String> tableList = getTableList(fileItem.fileId, nameTableMap);
            if (tableList.indexOf(GENE_INDEX) < 0) {
                JOptionPane.showMessageDialog(mainFrame, "Table " + GENE_INDEX + " not found in " + fileItem.name, "Warning message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            if (tableList.indexOf(REACTION_INDEX) >= 0) {
                int res = JOptionPane.showConfirmDialog(mainFrame, "The tables " + REACTION_INDEX + " already exist in " + fileItem.name + "\nWould you want to remove them and create new G.R. files?", "Warning message:", JOptionPane.OK_CANCEL_OPTION);
                if (res != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            HashMap<String, String> fileMap = geFileIdMap();
            // The model itself is removed from the candidates by name, so it cannot be chosen as
            // its own reference.
            fileMap.remove(fileItem.name);
            JComboBox cbox = new JComboBox();
            for (String s : fileMap.keySet()) {
                ArrayList<String> tmpTableList = getTableList(fileMap.get(s), nameTableMap);
                // A reference must have rows in both Gene Index and Reaction Index, checked with
                // one getTableList call per other model. With no such model, the method stops with
                // a message.
                if (tmpTableList.indexOf(GENE_INDEX) >= 0 && tmpTableList.indexOf(REACTION_INDEX) >= 0) {
                    cbox.addItem(s);
                }
            }
            if (cbox.getItemCount() <= 0) {
                JOptionPane.showMessageDialog(mainFrame, "There is no any reference tables (" + GENE_INDEX + " and " + REACTION_INDEX + ") for G.R. tables creation!!", "Warning message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            // The buttons are {"Submit", "Cancel"}, so Submit returns 0, which equals YES_OPTION.
            // Cancel or closing the dialog leaves without changes.
            int result = JOptionPane.showOptionDialog(mainFrame,
                    new Object[]{"Please choose a reference model for draft reconstruction:", cbox},
                    "Draft a reconstruction",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new String[]{"Submit", "Cancel"},
                    "Submit");
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
            final String refModelName = (String) cbox.getSelectedItem();
            new Thread() {

                public void run() {
                    try {
                        mainFrame.waitDialog.textArea.setText("Generating draft reconstruction...\n");
                        mainFrame.waitDialog.textArea.append("The reactions not assigned to the draft reconstruction\n will be listed in " + INVALID_REACTION_INDEX + "\n");
                        mainFrame.waitDialog.textArea.append("Generating "+GENE_INDEX+" table...");
                        GRUtil.createGeneTable(fileItem.name, refModelName, mainFrame.modeDb.conn);
                        mainFrame.waitDialog.textArea.append("Done\nGenerating "+REACTION_INDEX+" table...");
                        GRUtil.createReactionTable(fileItem.name, refModelName, mainFrame.modeDb.conn);
                        mainFrame.waitDialog.textArea.append("Done\n");
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    } finally {
                        mainFrame.waitDialog.setVisible(false);
                    }
                }
            }.start();
            mainFrame.waitDialog.setVisible(true);
            // Unlike refreshTree, this rebuild lists only tables that now hold rows, so empty Gene
            // Index or Reaction Index tables get no node.
            removeTables(fileItem.treePath);
            ArrayList<String> tmpTableList = getTableList(fileItem.fileId, nameTableMap);
            Collections.sort(tmpTableList);
            for (String s : tmpTableList) {
                mainFrame.tree.addChild(new DatabaseTableActionItem(s, fileItem.fileId), fileItem.getPath());
            }
        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::createGPRFiles():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Generates the inner-cell, exchange and metabolite tables from one model's Reaction Index,
     * asking first when any of them already holds rows. The thread calls
     * GRUtil.createInnerReactionTable, createExternReactionTable and createMetaBolitesTable in
     * that order. After each step it replaces the whole progress text.
     */
    public void createSimulationFile(final DatabaseFileActionItem fileItem) {
        try {
            ArrayList<String> tableList = getTableList(fileItem.fileId, nameTableMap);
            if (tableList.indexOf(REACTION_INDEX) < 0) {
                JOptionPane.showMessageDialog(mainFrame, "Table " + REACTION_INDEX + " not found in " + fileItem.name, "Error", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            // Rows in any one of the three simulation tables trigger the question. With none,
            // generation starts without asking.
            if (tableList.indexOf(INNER_RXN) >= 0 || tableList.indexOf(EXTRA_RXN) >= 0 || tableList.indexOf(MET_INDEX) >= 0) {
                int res = JOptionPane.showConfirmDialog(mainFrame, "Simulation tables (" + EXTRA_RXN + ", " + INNER_RXN + " and " + MET_INDEX + ") already exist in " + fileItem.name + "\nWould you like to generate new simulation tables?", "Warning message", JOptionPane.OK_CANCEL_OPTION);
                if (res != JOptionPane.OK_OPTION) {
                    return;
                }
            }

            new Thread() {

                public void run() {
                    try {
                        // infinity is read when the thread runs, so it takes the current
                        // configured value; the default 1000 is passed as "1000.0".
                        String infinityStr = String.valueOf(infinity);
                        mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table...");
                        GRUtil.createInnerReactionTable(fileItem.name, infinityStr, mainFrame.modeDb.conn);
                        mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table...Done\nGenerating Exchange reaction table...");
                        GRUtil.createExternReactionTable(fileItem.name, infinityStr, mainFrame.modeDb.conn);
                        mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table...Done\nGenerating Exchange reaction table...Done\nGenerating Metabolite table...");
                        GRUtil.createMetaBolitesTable(fileItem.name, mainFrame.modeDb.conn);
                        mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table...Done\nGenerating Exchange reaction table...Done\nGenerating Metabolite table...Done");
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    } finally {
                        mainFrame.waitDialog.setVisible(false);
                    }

                }
            }.start();
            mainFrame.waitDialog.setVisible(true);
            removeTables(fileItem.treePath);
            ArrayList<String> tmpTableList = getTableList(fileItem.fileId, nameTableMap);
            Collections.sort(tmpTableList);
            // Gene Index is always added back, so it stays listed even with no rows. Reaction
            // Index needs no such step, because the check above required its rows.
            if (tmpTableList.contains(GENE_INDEX) == false) {
                tmpTableList.add(GENE_INDEX);
            }
            Collections.sort(tmpTableList);
            for (String s : tmpTableList) {
                mainFrame.tree.addChild(new DatabaseTableActionItem(s, fileItem.fileId), fileItem.getPath());
            }

        } catch (Exception e) {
            mainFrame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::createSimulationFile():" + e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Writes one model as an SBML .xml file through GRUtil.exportSBML. It runs only when Reaction
     * Index and all three simulation tables hold rows for the model. The model name, the numeric
     * infinity as text and the INFINITY word are handed over in a map with string keys.
     */
    public void exportSBMLFile(final DatabaseFileActionItem fileItem) {
        try {
            ArrayList<String> tableList = getTableList(fileItem.fileId, nameTableMap);
            // getTableList must report rows in all four tables. If any one is missing, a message
            // is shown and no file dialog opens.
            if (tableList.indexOf(REACTION_INDEX) < 0
                    || tableList.indexOf(INNER_RXN) < 0
                    || tableList.indexOf(EXTRA_RXN) < 0
                    || tableList.indexOf(MET_INDEX) < 0) {
                JOptionPane.showMessageDialog(mainFrame, "Before exporting the model in SBML format, you need to generate simulation tables.", "Error message", JOptionPane.PLAIN_MESSAGE);
                return;
            }

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (mainFrame.currFile != null) {
                fileChooser.setSelectedFile(new File(mainFrame.currFile.getParent() + "/simulation_file.xml"));
            } else {
                fileChooser.setSelectedFile(new File("simulation_file.xml"));
            }
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();

                final HashMap<String, Object> paraMap = new HashMap<String, Object>();
                paraMap.put("__FILE_NAME__", fileItem.name);
                // infinity is captured here, before the thread starts, so a configure() call
                // during the export does not change what is written.
                paraMap.put("__INFINITY_NUMBER__", String.valueOf(infinity));
                paraMap.put("__INFINITY__", INFINITY);
                new Thread() {

                    public void run() {
                        try {
                            mainFrame.waitDialog.textArea.setText("Writing SBML file...");
                            java.io.FileOutputStream output = new java.io.FileOutputStream(mainFrame.currFile);
                            GRUtil.exportSBML(output, paraMap, mainFrame.modeDb.conn);
                            output.close();
                            mainFrame.waitDialog.textArea.setText("Writing SBML file...Done!");
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Compares a model's Reaction Index with a pathway map chosen from the nodes under the KEGG
     * map root. The result opens in a read-only "Comparison Report" tab with three sections: names
     * in both, names only in the table, and names only in the map. Names found only in the table
     * can then be turned into a temporary map through createCartoMapFile.
     */
    public void filterReactionByMap(final DatabaseFileActionItem fileItem) {
        try {
            ArrayList<String> tableList = getTableList(fileItem.fileId, nameTableMap);
            if (tableList.indexOf(REACTION_INDEX) < 0) {
                throw new Exception("The tablle " + REACTION_INDEX + " not found in " + fileItem.name);
            }

            // The combo shows each item's toString text, and this map turns the selected text back
            // into its item. When two items have the same text, only the last one is kept.
            TreeMap<String, KeggFlowCtrl.KeggPathwayItem> nameMapMap = new TreeMap<String, KeggFlowCtrl.KeggPathwayItem>();
            TreeMap<String, TreePath> mapRoot = mainFrame.tree.getChild(mainFrame.keggFlowCtrl.getMapRoot());
            JComboBox cbox = new JComboBox();
            for (String key : mapRoot.keySet()) {
                Object obj = mainFrame.tree.getObject(mapRoot.get(key));
                if (obj instanceof KeggFlowCtrl.KeggPathwayItem) {
                    KeggFlowCtrl.KeggPathwayItem tmpItem = (KeggFlowCtrl.KeggPathwayItem) obj;
                    cbox.addItem(tmpItem.toString());
                    nameMapMap.put(tmpItem.toString(), tmpItem);
                }
            }
            int result = JOptionPane.showOptionDialog(mainFrame,
                    new Object[]{"Please choose a map which you want to compare with", cbox},
                    "Reaction filter",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    new String[]{"Submit", "Cancel"},
                    "Submit");
            if (result != JOptionPane.YES_OPTION) {
                return;
            }
            KeggFlowCtrl.KeggPathwayItem mapItem = nameMapMap.get(cbox.getSelectedItem().toString());
            // Map items are read from the pathway's canvas. Only ReactionItem entries count, and
            // each adds the captions of all gene items in its geneList; these captions are
            // compared with ABBREVIATION values.
            ArrayList<DefaultItem> itemVect = mapItem.pathwayMap.canvasPanel.canvas.getItems();
            TreeSet<String> reactSetInMap = new TreeSet<String>();
            for (DefaultItem item : itemVect) {
                if (item instanceof ReactionItem) {
                    ReactionItem reactItem = (ReactionItem) item;
                    for (GeneItem geneItem : reactItem.geneList) {
                        reactSetInMap.add(geneItem.caption);
                    }
                }
            }
            TreeSet<String> reactSetInTable = new TreeSet<String>();
            JTextArea textArea = new JTextArea();
            textArea.append("The reactions matched in both table and map:");
            int tabCount = 0;
            Records res = new Records(mainFrame.modeDb.conn);
            REACTION_INDEX reactionIdx = new REACTION_INDEX();
            res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileItem.fileId));
            // The first section walks the table rows, so an abbreviation stored in several rows is
            // listed once per row. The later sections walk the sorted sets and list each name
            // once.
            while (res.next(reactionIdx)) {
                String reactName = reactionIdx.ABBREVIATION.value();
                reactSetInTable.add(reactName);
                if (reactSetInMap.contains(reactName)) {
                    // tabCount++ % 10 starts a new line before the 1st, 11th, 21st name and so on.
                    // 23 matches therefore print as lines of 10, 10 and 3, each name followed by a
                    // tab.
                    if (tabCount++ % 10 == 0) {
                        textArea.append("\n");
                    }
                    textArea.append(reactName + "\t");
                }
            }

            ArrayList<String> itemNamrList = new ArrayList<String>();
            textArea.append("\n\n\n");
            textArea.append("The reactions listed in the table only:");
            tabCount = 0;
            // Names found only in the table are printed and also collected in itemNamrList for the
            // optional temporary map.
            for (String tmpReact : reactSetInTable) {
                if (!reactSetInMap.contains(tmpReact)) {
                    itemNamrList.add(tmpReact);
                    if (tabCount++ % 10 == 0) {
                        textArea.append("\n");
                    }
                    textArea.append(tmpReact + "\t");
                }
            }

            textArea.append("\n\n\n");
            textArea.append("The reactions listed in the map only:");
            tabCount = 0;
            for (String tmpReact : reactSetInMap) {
                if (!reactSetInTable.contains(tmpReact)) {
                    if (tabCount++ % 10 == 0) {
                        textArea.append("\n");
                    }
                    textArea.append(tmpReact + "\t");
                }
            }
            textArea.setEditable(false);

            JScrollPane scrollPane = new JScrollPane();
            scrollPane.setViewportView(textArea);

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane, BorderLayout.CENTER);

            mainFrame.tabbedPane.addCloseIconTab("Comparison Report", panel, "Compare with " + fileItem.name + " and " + cbox.getSelectedItem().toString());
            // The temporary-map offer appears only when the table has names the map lacks.
            if (!itemNamrList.isEmpty()) {
                result = JOptionPane.showOptionDialog(mainFrame,
                        "A Comparison Report between " + fileItem.name + "(model) and " + cbox.getSelectedItem().toString() + "(map) has been generated.\nWould you like to generate a temporary map which contains the un-matched reactions?",
                        "Reaction filter",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        new String[]{"Yes", "Cancel"},
                        "Yes");
                if (result == JOptionPane.YES_OPTION) {
                    mainFrame.keggFlowCtrl.createCartoMapFile(itemNamrList);
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Chooser filter that keeps directories visible and shows files whose lower-cased name ends
     * with the given extension. For example, "Model.XLS" passes for "xls".
     */
    public class FileExtensionFilter extends FileFilter {

        String extension;
        String descript;

        public FileExtensionFilter(String pExtension, String pDescript) {
            extension = pExtension;
            descript = pDescript;
        }

        public boolean accept(File file) {
            return file.isDirectory() | file.getName().toLowerCase().endsWith(extension);
        }

        public String getDescription() {
            return descript;
        }
    }

    /**
     * Tab close hook for table views. It drops the path's PathCompMap entry and returns true so
     * the tab closes, and openBufferedTableTab builds a new view next time.
     */
    public class PathCompMapCloseAction implements TabbedPane.TabCloseAction {

        TreePath path;

        PathCompMapCloseAction(TreePath pPath) {
            path = pPath;
        }

        public boolean isCloseTab(int idx) {
            mainFrame.PathCompMap.remove(path);
            return true;
        }
    }

    /**
     * Tree item for the "Model databases" root. Its popup offers SBML import, spreadsheet import
     * and closing all models. Each listener reads treePath at click time, so it uses whatever path
     * setPath last stored.
     */
    public class DatabaseRootActionItem implements ProjectTree.ActionItem {

        TreePath treePath;
        JPopupMenu popupMenu;
        String name;

        public String toString() {
            return name;
        }

        DatabaseRootActionItem(String pName) {
            name = pName;
            popupMenu = new JPopupMenu();

            JMenuItem importSBMLFileMenu = new JMenuItem("Import SBML file (.xml)");
            importSBMLFileMenu.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    uploadSBMLFile(GRFlowCtrl.DatabaseRootActionItem.this.treePath);
                }
            });
            popupMenu.add(importSBMLFileMenu);

            JMenuItem importFileMenu = new JMenuItem("Import spreadsheets (.xls)");
            importFileMenu.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    uploadFile(GRFlowCtrl.DatabaseRootActionItem.this.treePath);
                }
            });

            popupMenu.add(importFileMenu);

            JMenuItem closeModelsMenu = new JMenuItem("Close models");
            closeModelsMenu.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    removeDataRootPath(GRFlowCtrl.DatabaseRootActionItem.this.treePath);
                }
            });
            popupMenu.add(closeModelsMenu);
        }

        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem) {
        }

        public TreePath getPath() {
            return treePath;
        }

        public void setPath(TreePath pTreePath) {
            treePath = pTreePath;
        }
    }

    /**
     * Tree item for one model, carrying its name and FILE_ID text. Each popup entry calls the
     * controller method for that action with this item, and those methods reach the model through
     * fileId, name and treePath.
     */
    public class DatabaseFileActionItem implements ProjectTree.ActionItem {

        public String fileId;
        TreePath treePath;
        JPopupMenu popupMenu;
        String name;

        public String toString() {
            return name;
        }

        DatabaseFileActionItem(String pName, String pFileId) {
            name = pName;
            fileId = pFileId;
            popupMenu = new JPopupMenu();


            JMenuItem createGRFiles = new JMenuItem("Draft a reconstruction");
            createGRFiles.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    createGRFiles(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(createGRFiles);

            JMenuItem addToRefDB = new JMenuItem("Add rxn&met to the Ref. DB");
            addToRefDB.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    addRefDB(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(addToRefDB);

            JMenuItem createSimulationTable = new JMenuItem("Generate simulation tables");
            createSimulationTable.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    createSimulationFile(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(createSimulationTable);

            JMenuItem defineEnvironmentCondition = new JMenuItem("Define environmental conditions");
            defineEnvironmentCondition.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    uploadCondition(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(defineEnvironmentCondition);

            JMenuItem exportSBMLFile = new JMenuItem("Export model (.xml)");
            exportSBMLFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    exportSBMLFile(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(exportSBMLFile);

            JMenuItem downloadFile = new JMenuItem("Download model (.xls)");
            downloadFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    downLoadExcelFile(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(downloadFile);

            JMenuItem filterReaction = new JMenuItem("Filter reaction by a map");
            filterReaction.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    filterReactionByMap(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(filterReaction);

            JMenuItem deleteFile = new JMenuItem("Delete model");
            deleteFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    deleteFile(GRFlowCtrl.DatabaseFileActionItem.this);
                }
            });
            popupMenu.add(deleteFile);
        }

        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem) {
        }

        public TreePath getPath() {
            return treePath;
        }

        public void setPath(TreePath pTreePath) {
            treePath = pTreePath;
        }
    }

    /**
     * Tree item for one table of a model. name is the table's display name and selects the table
     * in nameTableMap. Only Gene Index gets a popup entry, for merging gene info from a workbook.
     * A double-click opens or selects the table's tab through openBufferedTableTab.
     */
    public class DatabaseTableActionItem implements ProjectTree.ActionItem {

        String fileId;
        TreePath treePath;
        String name;
        JPopupMenu popupMenu;

        public String toString() {
            return name;
        }

        DatabaseTableActionItem(String pName, String pFileId) {
            name = pName;
            fileId = pFileId;
            popupMenu = new JPopupMenu();
            if (name.equals(GENE_INDEX)) {
                JMenuItem updateGeneInfo = new JMenuItem("Load and update gene's info.");
                updateGeneInfo.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        updateGeneInfo(GRFlowCtrl.DatabaseTableActionItem.this);
                    }
                });
                popupMenu.add(updateGeneInfo);
            }
        }

        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem) {
            openBufferedTableTab(GRFlowCtrl.DatabaseTableActionItem.this);
        }

        public TreePath getPath() {
            return treePath;
        }

        public void setPath(TreePath pTreePath) {
            treePath = pTreePath;
        }
    }
}

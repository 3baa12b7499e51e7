/*
 * Manages the imported metabolic-model databases shown in the project tree, and runs the actions
 * offered on their nodes. Each imported workbook becomes a FILES row with its own FILE_ID, and
 * every model table stores its rows under that FILE_ID with a ROW_NUM. The nested action items
 * build popup menus whose entries call back into FlowCtrl with the clicked node. Long jobs run on
 * a worker thread while mainFrame.waitDialog shows progress, and the worker hides that dialog when
 * it finishes. Tree nodes and open table tabs stay paired through mainFrame.PathCompMap, which
 * maps a node's TreePath to its tab component. The removal methods and the tab close action drop
 * both sides of that pairing together.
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

import welrania.gpr_database.entities.bio_ref_db.METABOLITE;
import welrania.gpr_database.entities.bio_sys_model.EXCHANGECELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.FILES;
import welrania.gpr_database.entities.bio_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_sys_model.INNERCELL_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.INVALID_REACTION_INDEX;
import welrania.gpr_database.entities.bio_sys_model.METABOLITES_INDEX;
import welrania.gpr_database.entities.bio_sys_model.PROTEIN_INDEX;
import welrania.gpr_database.entities.bio_sys_model.REACTION_INDEX;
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

/**
 * Controller for the "Model databases" branch of the tree. It shares three things with the rest of
 * the frame: mainFrame.tree, mainFrame.PathCompMap and mainFrame.modeDb.conn. Most work happens in
 * worker threads, which report through mainFrame.waitDialog.
 */
public class FlowCtrl {

    /**
     * Display names of the model tables. Each name is used as a tree node label, as the workbook
     * sheet name on import and export, and as the key of nameTableMap.
     */
    final public String PROTEIN_INDEX = "Protein Index";
    final public String REACTION_INDEX = "Reaction Index";
    final public String GENE_INDEX = "Gene Index";
    /**
     * Sort order of the names: the leading underscore (0x5F) sorts after the capital letters, so
     * in a sorted table list "Gene Index" comes before "_Exchange Reaction".
     */
    final public String INNER_RXN = "_InnerCell Reaction";
    final public String EXTRA_RXN = "_Exchange Reaction";  
    final public String MET_INDEX = "_Metabolite";    
    final public String INVALID_REACTION_INDEX = "_Invalid Reaction Index";
    /**
     * Tag written to and matched against FILES.GPR, so only models stored under this tag are
     * listed, imported or mapped by this controller.
     */
    final public String GPR = "GPR";
    /**
     * Literal passed to the SBML export as __INFINITY__. The numeric bound next to it is passed as
     * __INFINITY_NUMBER__.
     */
    public final String INFINITY = "infinity";    
    /**
     * Numeric bound used by the simulation tables and the SBML export. configure() can change it;
     * otherwise it stays 1000.
     */
    public double infinity = 1000;
    MainFrame mainFrame;
    /**
     * Maps each display name to a prototype table object. Callers mostly take
     * getClass().newInstance() from it, so each operation fills its own row buffer instead of the
     * shared prototype's.
     */
    HashMap<String, _table> nameTableMap;
    /**
     * tableNameMap maps stored table names back to display names. fieldNameMap maps column names
     * to spreadsheet header labels, and nameFieldMap holds the reverse.
     */
    HashMap<String, String> tableNameMap, fieldNameMap, nameFieldMap;
    
    public FlowCtrl(MainFrame pMainFrame){
        mainFrame = pMainFrame;
        // Seven tables are registered here. These same seven entries drive import, export, delete
        // and the table listing.
        nameTableMap = new HashMap();
        nameTableMap.put(GENE_INDEX, new GENE_INDEX());                
        nameTableMap.put(PROTEIN_INDEX, new PROTEIN_INDEX());   
        nameTableMap.put(REACTION_INDEX, new REACTION_INDEX());   
        nameTableMap.put(INVALID_REACTION_INDEX, new INVALID_REACTION_INDEX());
        nameTableMap.put(INNER_RXN,new INNERCELL_REACTION_INDEX());
        nameTableMap.put(EXTRA_RXN,new EXCHANGECELL_REACTION_INDEX());        
        nameTableMap.put(MET_INDEX,new METABOLITES_INDEX());
               
        // Keyed by each prototype's table() value, so it is the exact reverse of nameTableMap for
        // these seven entries.
        tableNameMap = new HashMap();
        tableNameMap.put(nameTableMap.get(GENE_INDEX).table(), GENE_INDEX);
        tableNameMap.put(nameTableMap.get(PROTEIN_INDEX).table(), PROTEIN_INDEX);
        tableNameMap.put(nameTableMap.get(REACTION_INDEX).table(), REACTION_INDEX);
        tableNameMap.put(nameTableMap.get(INVALID_REACTION_INDEX).table(), INVALID_REACTION_INDEX);
        tableNameMap.put(nameTableMap.get(INNER_RXN).table(), INNER_RXN);
        tableNameMap.put(nameTableMap.get(EXTRA_RXN).table(), EXTRA_RXN);
        tableNameMap.put(nameTableMap.get(MET_INDEX).table(), MET_INDEX);
         
        // Header labels used on spreadsheet import and export, and as keys in condition files.
        // "LOCUS_NAME" is shown as "Locus Tag", and "PUTATIVE_ID" is shown as "Product".
        fieldNameMap = new HashMap();
        fieldNameMap.put("C_5_COORDINATE", "5'Coordinate");
        fieldNameMap.put("ABBREVIATION", "Abbreviation");
        fieldNameMap.put("CHARGE", "Charge");
        fieldNameMap.put("COMPARTMENT", "Compartment");
        fieldNameMap.put("CONFIDENCE", "Confidence");
        fieldNameMap.put("EC_NUMBER", "EC Number");
        fieldNameMap.put("EQUATION", "Equation");
        fieldNameMap.put("FORMULA", "Formula");
        fieldNameMap.put("NAME", "Name");
        fieldNameMap.put("OBJECTIVE_COEFFICIENT", "Objective Coefficient");
        fieldNameMap.put("OTHER", "Other");            
        fieldNameMap.put("GENE", "Gene");
        fieldNameMap.put("ASSOCIATION", "Association");
        fieldNameMap.put("LB", "LB");
        fieldNameMap.put("LOCUS_NAME", "Locus Tag");
        fieldNameMap.put("NOTE", "Note");
        fieldNameMap.put("PUTATIVE_ID", "Product");
        fieldNameMap.put("PROTEIN", "Protein");
        fieldNameMap.put("REACTION", "Reaction");
        fieldNameMap.put("REF_BLAST", "Ref-BLAST");
        fieldNameMap.put("SUBSYSTEM", "Subsystem");
        fieldNameMap.put("UB","UB");
        
        // All 22 labels are distinct, so the reverse map also has 22 entries and each header label
        // resolves to exactly one column name.
        nameFieldMap = new HashMap();
        for (String key : fieldNameMap.keySet())
            nameFieldMap.put(fieldNameMap.get(key), key);
    }        
            
    /**
     * Adds a "Model databases" node under parentPath and fills it with one child per stored GPR
     * model. Any exception is shown in a dialog.
     */
    public void openModelDatabase(TreePath parentPath){
        try {
            String nodeName = "Model databases";
            // A second call finds the node already present and returns, so the branch is never
            // added twice.
            if (mainFrame.tree.getChild(parentPath).containsKey(nodeName)) return;
            DatabaseRootActionItem dbRoot = new DatabaseRootActionItem(nodeName);
            mainFrame.tree.addChild(dbRoot, parentPath);
            // dbRoot.treePath is read right after tree.addChild, so the node's path must already
            // be set by then.
            refreshTree(dbRoot.treePath);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE); 
        }
    }
    
    /**
     * Opens, or brings forward, the tab for one table node. Tabs are cached in PathCompMap by tree
     * path, so double-clicking the same node twice shows a single tab.
     */
    public void openBufferedTableTab(final DatabaseTableActionItem tbItem) {
        try {
            // A cached tab means the table is already open. It is selected and nothing is built.
            TableBuffered tmpTable = (TableBuffered) mainFrame.PathCompMap.get(tbItem.treePath);
            if (tmpTable != null) {
                mainFrame.tabbedPane.setSelectedComponent(tmpTable);
                return;
            }
            // Gene, Protein and Reaction Index use dedicated ModelTableSource factories. Every
            // other table gets a generic ModelTableSource. Each one receives a fresh table
            // instance, not the prototype.
            if (GENE_INDEX.equals(tbItem.name))
                tmpTable = ModelTableSource.getGeneIndexTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(),this);
            else if (PROTEIN_INDEX.equals(tbItem.name))
                tmpTable = ModelTableSource.getProteinIndexTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(),this);
            else if (REACTION_INDEX.equals(tbItem.name))
                tmpTable = ModelTableSource.getReactionIndexTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(),this);
            else
                tmpTable = new TableBuffered(new ModelTableSource(tbItem.fileId, nameTableMap.get(tbItem.name).getClass().newInstance(), this));            
            // The tab remembers its node, and the close action removes the PathCompMap entry for
            // the same path. This keeps the cache from pointing at a closed tab.
            tmpTable.treePath = tbItem.treePath;
            mainFrame.tabbedPane.addCloseIconTab(tbItem.name, tmpTable, tbItem.treePath.toString(), this.new PathCompMapCloseAction(tbItem.treePath));
            mainFrame.PathCompMap.put(tbItem.treePath, tmpTable);
            mainFrame.tabbedPane.setSelectedComponent(tmpTable);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::openBufferedTableTab():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
        // The cursor is reset on both the success and the failure path, because this line sits
        // after the try/catch.
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }    
    
    /**
     * Lets the user edit the work directory and the infinity bound in one option dialog. Only the
     * "Submit" button, which is index 0 and so equal to OK_OPTION, applies the values.
     */
    public void configure() {
        try {
            JTextField workDir = new JTextField();
            // The field starts with the current bound as text, for example "1000.0" for the
            // default.
            JTextField infinityField = new JTextField();
            JTextField objectiveCoefficier = new JTextField();
            
            workDir.setText(mainFrame.workDir);
            infinityField.setText(String.valueOf(infinity));
            
            Object[] options = {"Configulation Parameters.","Work Directory: ",workDir, "Infinity: ", infinityField, 
                                "Objective Coefficier: ", objectiveCoefficier};

            int result = JOptionPane.showOptionDialog(mainFrame,options,"Configulation", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
            if (result == JOptionPane.OK_OPTION) {
                mainFrame.workDir = workDir.getText();
                // Text that is not a number makes Double.valueOf throw. The catch below shows the
                // error; the work directory assigned on the line before has already changed by
                // then.
                infinity = Double.valueOf(infinityField.getText());
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }    
    }    
    
    /**
     * Merges gene rows from the "Gene Index" sheet of an .xls file into this model's Gene Index. A
     * row whose Locus Tag already exists for the file is updated; any other row is appended.
     */
    public void updateGeneInfo(final DatabaseTableActionItem tableItem){
    try{
             final JFileChooser fileChooser = new JFileChooser();
             // The chooser starts at the last file used anywhere in the frame. The file chosen
             // here becomes the new mainFrame.currFile.
             if (mainFrame.currFile != null) fileChooser.setSelectedFile(mainFrame.currFile);
             fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
             fileChooser.setFileFilter(new FileExtensionFilter("xls", "Excel 97-2003 files"));
             if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                final String fileName = mainFrame.currFile.getName();
                // The import runs off the event thread. The dialog shown after start() displays
                // progress, and the finally block hides it when the worker ends.
                new Thread() {
                  @Override
                  public void run() {                         
                     try {
                         String msg = "Reading excel file " + fileName + "...";
                         mainFrame.waitDialog.textArea.setText(msg);
                         Records res =  new Records(mainFrame.modeDb.conn);
                         
                         InputStream inp = new FileInputStream(mainFrame.currFile);
                         Workbook wb = WorkbookFactory.create(inp);
                         // Only the sheet named exactly "Gene Index" is read. POI returns null for
                         // a missing sheet, which fails on the header row read and is reported in
                         // the error dialog.
                         Sheet sheet = wb.getSheet(GENE_INDEX);
                         
                         GENE_INDEX geneIdx = new GENE_INDEX();
                         // Counts the existing rows of this file, so new rows continue the
                         // numbering. For example, 120 rows numbered 0 to 119 make the first
                         // inserted row get ROW_NUM 120.
                         _number num = _number.count(geneIdx);
                         TableJoin tj = new TableJoin(new _field[]{num});
                         res.fetch(tj, geneIdx.FILE_ID.equal(tableItem.fileId));
                         if (!res.next(tj)) throw new Exception("Internal unknown error while fetching table GENE_INDEX count!!");        
                         int idx = num.value().intValue();
                         
                         // dataFieldMap maps column names to the fields of geneIdx. Filling those
                         // fields fills the record that is later inserted or used for the update.
                         HashMap<String,_field> dataFieldMap = TableUtil.getNameFieldMapFromTable(geneIdx);
                         HashMap<Integer,String> idNameMap = new HashMap(); 
                         // Row 0 is the header. idNameMap keys a column index to a column name
                         // only when the label is known to nameFieldMap.
                         Row row = sheet.getRow(0);
                         for (int c=0;c<row.getLastCellNum();c++){
                            Cell cell = row.getCell(c);
                            // Header reading stops at the first empty header cell. Columns after
                            // that gap get no name and end up in the OTHER text.
                            if (cell == null) break;
                            String fieldName = nameFieldMap.get(cell.getStringCellValue());
                            if (fieldName == null) 
                                msg += "Field name " + cell.getStringCellValue() + " is invalid\n";
                            else idNameMap.put(c, fieldName);
                         } 
                         // getLastRowNum is the last row index, so the loop runs from 1 to that
                         // index inclusive. Rows POI returns as null are skipped.
                         int maxRow = sheet.getLastRowNum();
                         for (int j = 1; j <= maxRow; j++) {
                             // Progress is refreshed only on every 13th row (13, 26, 39, …) to
                             // limit text-area updates.
                             if (j % 13 == 0) mainFrame.waitDialog.textArea.setText(msg + ": " + j + "/" + maxRow);
                             row = sheet.getRow(j); 
                             if (row == null) continue;
                             // The shared record is cleared for each row so values from the
                             // previous row do not carry over into columns this row leaves unset.
                             TableUtil.clearTable(geneIdx);
                             String Other = "";
                             for (int c = 0; c < row.getLastCellNum(); c++) {
                                 Cell cell = row.getCell(c);
                                 // An empty cell in a mapped column is stored as "", which blanks
                                 // that column when the row is updated (a number column is left
                                 // out). Numeric cells go through
                                 // String.valueOf, so 5 becomes "5.0".
                                 _field f = dataFieldMap.get(idNameMap.get(c));
                                 // Cells in unnamed columns are joined with ";" into one string. A
                                 // missing cell there is appended as "null", so values "x" and an
                                 // empty cell give "x;null;".
                                 if (f == null)  Other += cell + ";";
                                 else if (cell == null) f._setString("");
                                 else if (cell.getCellType() == Cell.CELL_TYPE_STRING) f._setString(cell.getStringCellValue());  
                                 else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) f._setString(String.valueOf(cell.getNumericCellValue()));
                                 else f._setString(cell.toString());                                
                             }
                             // OTHER is set only when some unnamed column contributed text and the
                             // table has an OTHER column.
                             if (!Other.isEmpty() && dataFieldMap.containsKey("OTHER"))
                                dataFieldMap.get("OTHER")._setString(Other);
                             GENE_INDEX geneIdxKey = new GENE_INDEX();
                             // The match uses FILE_ID plus the LOCUS_NAME just read. A row without
                             // a Locus Tag column therefore looks up a null name.
                             res.fetch(geneIdxKey, geneIdxKey.FILE_ID.equal(tableItem.fileId).and(geneIdxKey.LOCUS_NAME.equal(geneIdx.LOCUS_NAME.value())));
                             // An update writes the filled geneIdx values into the row the key
                             // matched. Since the key is a separate object, the record being
                             // written is not touched by the lookup.
                             if (res.next(geneIdxKey)) res.update(geneIdx, geneIdxKey);
                             else {
                                // FILE_ID and ROW_NUM are set only for inserts. idx grows only
                                // here, so updates keep the existing numbering.
                                geneIdx.FILE_ID._setString(tableItem.fileId);
                                geneIdx.ROW_NUM.value(idx);
                                res.insert(geneIdx);
                                idx++;
                             }        
                         }
                         msg += ": " + maxRow + "/" + maxRow + "\n";
                         if (inp != null) inp.close();                   
                         mainFrame.waitDialog.textArea.setText(msg);
                                                  
                     } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                     } finally {
                         mainFrame.waitDialog.setVisible(false);
                     }                     
                 }
              }.start();
              mainFrame.waitDialog.setVisible(true);
              // The open tab of this table, if any, is recounted and refreshed. This line runs
              // after waitDialog.setVisible(true) returns.
              Component comp = mainFrame.PathCompMap.get(tableItem.getPath());
              if (comp != null) {
                  TableBuffered tb = (TableBuffered) comp;
                  tb.reCountTable();
                  tb.refreshTable(true);
              }
             }                                     
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::uploadFile():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }                     
    }
    
     /**
      * Reads a plain-text condition file and writes field values into the InnerCell and Exchange
      * reaction tables of the model. The file has four kinds of section header: "[ALL]", "[ALL
      * INNERCELL REACTIONS]", "[ALL EXCHANGE REACTIONS]" and "[REACTIONS]".
      */
     public void uploadCondition(final DatabaseFileActionItem fileItem){
    try{     
             JFileChooser fileChooser = new JFileChooser();
             if (mainFrame.currFile != null) fileChooser.setSelectedFile(mainFrame.currFile);
             fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);                        
             if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();                
                // The updates run on the event thread, directly inside this call. No wait dialog
                // is shown.
                Records res =  new Records(mainFrame.modeDb.conn);
                try (BufferedReader reader = new BufferedReader(new FileReader(mainFrame.currFile))) {
                String line = reader.readLine();                
                while (line != null) {
                    // "[ALL]" does not match "[ALL INNERCELL REACTIONS]", because the character
                    // after "ALL" differs. Each header therefore selects only its own block.
                    if (line != null && line.startsWith("[ALL]")) {
                        EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();                        
                        INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();                        
                        HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                        HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);
                        boolean isExchUpdate = false, isinnerUpdate = false;
                        // Body lines have the form "Label = value", and the label is a spreadsheet
                        // header. For example, "LB = -1000" sets LB to "-1000" in both tables. The
                        // loop leaves line on the next header, or null at end of file.
                        while ((line = reader.readLine()) != null && line.startsWith("[") == false) {
                            String[] token = line.split("=");
                            // Lines that do not split into exactly two parts on "=" are skipped.
                            // This covers blank lines and lines with a second "=".
                            if (token.length != 2) continue;                            
                            String fieldName = nameFieldMap.get(token[0].trim());
                            if (exchDataFieldMap.containsKey(fieldName)){
                                exchDataFieldMap.get(fieldName)._setString(token[1].trim());  
                                isExchUpdate = true;
                            }
                            if (innerDataFieldMap.containsKey(fieldName)){
                                innerDataFieldMap.get(fieldName)._setString(token[1].trim());  
                                isinnerUpdate = true;
                            }                            
                        }
                        // A block changes every row of the file in each table that got at least
                        // one known field. A block without known labels writes nothing.
                        if (isExchUpdate) res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId));
                        if (isinnerUpdate) res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId));
                    }                    
                    // The section checks run in sequence within one loop pass. A block that stops
                    // on the next header lets the following check handle that header in the same
                    // pass.
                    if (line != null && line.startsWith("[ALL INNERCELL REACTIONS]")) {
                        INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();
                        HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);
                        boolean isinnerUpdate = false;
                        while ((line = reader.readLine()) != null && line.startsWith("[") == false) {
                            String[] token = line.split("=");
                            if (token.length != 2) continue;                            
                            String fieldName = nameFieldMap.get(token[0].trim());                            
                            if (innerDataFieldMap.containsKey(fieldName)){
                                innerDataFieldMap.get(fieldName)._setString(token[1].trim());  
                                isinnerUpdate = true;
                            }                            
                        }
                        if (isinnerUpdate) res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId));
                    }
                    if (line != null && line.startsWith("[ALL EXCHANGE REACTIONS]")) {
                        EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();                        
                        HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                        boolean isExchUpdate = false;
                        while ((line = reader.readLine()) != null && line.startsWith("[") == false) {
                            String[] token = line.split("=");
                            if (token.length != 2) continue;                            
                            String fieldName = nameFieldMap.get(token[0].trim());
                            if (exchDataFieldMap.containsKey(fieldName)){
                                exchDataFieldMap.get(fieldName)._setString(token[1].trim());  
                                isExchUpdate = true;
                            }                                                       
                        }
                        if (isExchUpdate) res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId));
                    }                    
                    // Each body line names one reaction: "ABBR: Label=value, Label=value". For
                    // example, "EX_glc: LB=-10, UB=0" sets LB and UB only on rows whose
                    // Abbreviation is EX_glc.
                    if (line != null && line.startsWith("[REACTIONS]")) {                        
                        while ((line = reader.readLine()) != null && line.startsWith("[") == false) {
                            String[] token = line.split(":");
                            if (token.length != 2) continue;
                            EXCHANGECELL_REACTION_INDEX exchIdx = new EXCHANGECELL_REACTION_INDEX();                        
                            INNERCELL_REACTION_INDEX innerIdx = new INNERCELL_REACTION_INDEX();                            
                            HashMap<String, _field> exchDataFieldMap = TableUtil.getNameFieldMapFromTable(exchIdx);
                            HashMap<String, _field> innerDataFieldMap = TableUtil.getNameFieldMapFromTable(innerIdx);                            
                            // A line with more than one ":" is skipped by the length check above.
                            // Pairs that are not exactly "label=value" are also skipped.
                            String[] items = token[1].split(",");
                            boolean isExchUpdate = false, isinnerUpdate = false;
                            for (String item : items) {
                                String[] pair = item.split("=");
                                if (pair.length != 2) continue;
                                String fieldName = nameFieldMap.get(pair[0].trim());
                                _field f = exchDataFieldMap.get(fieldName);
                                if (f != null) { f._setString(pair[1].trim()); isExchUpdate = true; }
                                f = innerDataFieldMap.get(fieldName);
                                if (f != null) { f._setString(pair[1].trim()); isinnerUpdate = true; }
                            }
                            // Each table that got a field is updated for the abbreviation; in a
                            // table with no row of that abbreviation the update matches nothing.
                            if (isExchUpdate) res.update(exchIdx, exchIdx.FILE_ID.equal(fileItem.fileId).and(exchIdx.ABBREVIATION.equal(token[0].trim())));
                            if (isinnerUpdate) res.update(innerIdx, innerIdx.FILE_ID.equal(fileItem.fileId).and(innerIdx.ABBREVIATION.equal(token[0].trim())));
                        }                        
                    }
                    // Lines before the first header, and lines under unknown headers, are consumed
                    // one at a time here. A recognised header is left in place for the next pass.
                    if (line != null && line.startsWith("[ALL]") == false
                     && line.startsWith("[ALL INNERCELL REACTIONS]") == false
                     && line.startsWith("[ALL EXCHANGE REACTIONS]") == false                     
                     && line.startsWith("[REACTIONS]") == false)  line = reader.readLine();                
                }
                }
                
                // After the file is read, the open tabs of this model's InnerCell and Exchange
                // reaction tables are refreshed so they show the new values.
                TreeMap<String, TreePath> treeMap = mainFrame.tree.getChild(fileItem.getPath());
                Component comp = mainFrame.PathCompMap.get(treeMap.get(INNER_RXN));
                if (comp != null) ((TableBuffered) comp).refreshTable(true);                
                comp = mainFrame.PathCompMap.get(treeMap.get(EXTRA_RXN));
                if (comp != null) ((TableBuffered) comp).refreshTable(true);                                
           }                                 
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::uploadFile():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }                     
    }    
    
    /**
     * Imports an .xls workbook as a new model. Sheets whose names match a display name become
     * table rows; then protein and gene associations are recomputed against the imported rows.
     */
    public void uploadFile(final TreePath treePath){
    try{
             final JFileChooser fileChooser = new JFileChooser();
             if (mainFrame.currFile != null) fileChooser.setSelectedFile(mainFrame.currFile);
             fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);                          
             fileChooser.setFileFilter(new FileExtensionFilter("xls", "Excel 97-2003 files"));
             if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile = fileChooser.getSelectedFile();
                final String fileName = mainFrame.currFile.getName();
                new Thread() {
                  @Override
                  public void run() {                         
                     try {
                         String msg = "Importing excel file " + fileName + " ...\n";
                         mainFrame.waitDialog.textArea.setText(msg);
                                       
                         Records res = new Records(mainFrame.modeDb.conn);
                         FILES files = new FILES();
                         files.FILE_NAME.value(fileName);
                         files.GPR.value(GPR);
                         // The FILES lookup uses the name and the GPR tag. A workbook whose file
                         // name is already stored under this tag is refused before anything is
                         // written.
                         if (res.fetch(files)) throw new Exception("The file " + fileName + " is already exist in database!");
                         files.CREATE_DATE.value(new Date());
                         files.UPDATE_DATE.value(files.CREATE_DATE.value());
                         // The record is inserted without a FILE_ID. After clearing, the re-fetch
                         // matches the same name and tag and reads back the FILE_ID stored for the
                         // new row.
                         res.insert(files);
                         TableUtil.clearTable(files);
                         files.FILE_NAME.value(fileName);
                         files.GPR.value(GPR);
                         if (res.fetch(files) == false) throw new Exception("The file " + fileName + " insertion fail!");
                         String fileID = files.FILE_ID._getString();
                         
                         InputStream inp = new FileInputStream(mainFrame.currFile);
                         Workbook wb = WorkbookFactory.create(inp);
                         for (int i=0; i<wb.getNumberOfSheets(); i++){                             
                             Sheet sheet = wb.getSheetAt(i);
                             String sheetName = sheet.getSheetName();
                             // Sheet names must equal the display names exactly, for example "Gene
                             // Index" or "_Metabolite". Any other sheet is reported as invalid and
                             // skipped.
                             _table tb = nameTableMap.get(sheetName);
                             if (tb != null){
                                   // A new instance per sheet keeps the prototype in nameTableMap
                                   // from holding imported values.
                                   tb = tb.getClass().newInstance();
                                   msg += "Reading " + sheetName;
                                   mainFrame.waitDialog.textArea.setText(msg + " ...");
                                   HashMap<String,_field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tb);
                                   HashMap<Integer,String> idNameMap = new HashMap(); 
                                   Row row = sheet.getRow(0);
                                   for (int c=0;c<row.getLastCellNum();c++){
                                      Cell cell = row.getCell(c);
                                      if (cell == null) break;
                                      String fieldName = nameFieldMap.get(cell.getStringCellValue());
                                      if (fieldName == null) 
                                          msg += "Field name " + cell.getStringCellValue() + " is invalid\n";
                                      else idNameMap.put(c, fieldName);
                                   }                                
                                   // Each sheet numbers its rows from 0 in the order read,
                                   // counting only non-null rows. A sheet with blank rows at
                                   // indexes 3 and 4 still gives consecutive ROW_NUMs.
                                   int idx = 0;
                                   int maxRow = sheet.getLastRowNum(); 
                                   for (int j=1;j<=maxRow; j++){                           
                                        if (j%13 == 0) mainFrame.waitDialog.textArea.setText(msg + ": " + j +"/" + maxRow);                                    
                                        row = sheet.getRow(j); 
                                        if (row == null) continue;
                                        TableUtil.clearTable(tb);
                                        String Other="";
                                        for (int c=0; c<row.getLastCellNum(); c++){
                                            Cell cell = row.getCell(c);
                                            _field f = dataFieldMap.get(idNameMap.get(c));
                                            // Empty cells in named columns are skipped, so the
                                            // field keeps the blank left by clearTable. Cells in
                                            // unnamed columns collect into OTHER, and a missing
                                            // cell there is appended as "null;".
                                            if (f == null) Other += cell + ";";
                                            else if (cell == null) continue;
                                            else if (cell.getCellType() == Cell.CELL_TYPE_STRING){                                                 
                                                String cellStr = cell.getStringCellValue();
                                                // Text cells pass through unchanged, also for
                                                // numeric fields.
                                                if (f instanceof _number) {
                                                    // A blank text cell is not written into a number
                                                    // field, which would otherwise receive an empty
                                                    // string to parse.
                                                    if (cellStr.trim().equals("") == false) f._setString(cellStr);
                                                } else f._setString(cellStr);
                                            } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC){
                                                 // Integer fields receive the truncated value: 12.0
                                                 // becomes "12" and 3.7 becomes "3". Values beyond
                                                 // int range clamp to Integer.MAX_VALUE or MIN_VALUE
                                                 // because of the cast. Other fields get
                                                 // String.valueOf, so 12.0 stays "12.0".
                                                 if (f instanceof _int || f instanceof _long)
                                                    f._setString(String.format("%d",(int)cell.getNumericCellValue()));
                                                 else f._setString(String.valueOf(cell.getNumericCellValue()));
                                            } else {
                                                 String cellStr = cell.toString();
                                                 if (f instanceof _number) {
                                                    if (cellStr.trim().equals("") == false) {
                                                        f._setString(cellStr);
                                                    }
                                                 } else  f._setString(cellStr);
                                            }
                                        }
                                        if (!Other.isEmpty() && dataFieldMap.containsKey("OTHER"))
                                           dataFieldMap.get("OTHER")._setString(Other);                                             
                                        // ROW_NUM and FILE_ID are looked up by column name, so
                                        // every table in nameTableMap must have both columns for
                                        // the import to proceed.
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
                         mainFrame.waitDialog.textArea.setText(msg + "Updating protein-reaction associations...");
                         if (inp != null) inp.close();                         
                         // res2 performs the updates while res is still stepping through the
                         // fetched rows, so the iteration's result is not replaced mid-loop.
                         Records res2 = new Records(mainFrame.modeDb.conn);
                         PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
                         // Only protein rows with a non-empty Reaction are revisited. Each one
                         // gets its Reaction value recomputed by ModelDBUtil from the protein
                         // abbreviation and this file's rows.
                         res.fetch(protIdx, protIdx.FILE_ID.equal(fileID).and(protIdx.REACTION.isNotNull()).and(protIdx.REACTION.notEqual("")));
                         while(res.next(protIdx)) {
                            // The key holds just FILE_ID and ROW_NUM, which identify the row. The
                            // update writes protIdx, including the recomputed REACTION, into that
                            // row.
                            PROTEIN_INDEX protIdxKey = new PROTEIN_INDEX();  
                            protIdxKey.FILE_ID.value(protIdx.FILE_ID.value());
                            protIdxKey.ROW_NUM.value(protIdx.ROW_NUM.value());
                            protIdx.REACTION.value(ModelDBUtil.cascadeReactionFromProtein(protIdx.ABBREVIATION.value(), fileID, res2));
                            res2.update(protIdx,protIdxKey);  
                         }
                         mainFrame.waitDialog.textArea.append("Done!\nUpdating gene-protein associations...");
                         // The same recomputation runs for gene rows with a non-empty Protein,
                         // keyed by Locus Tag, after the protein rows are done.
                         GENE_INDEX geneIdx = new GENE_INDEX();
                         res.fetch(geneIdx, geneIdx.FILE_ID.equal(fileID).and(geneIdx.PROTEIN.isNotNull()).and(geneIdx.PROTEIN.notEqual("")));
                         while(res.next(geneIdx)) {
                            GENE_INDEX geneIdxKey = new GENE_INDEX();  
                            geneIdxKey.FILE_ID.value(geneIdx.FILE_ID.value());
                            geneIdxKey.ROW_NUM.value(geneIdx.ROW_NUM.value());
                            geneIdx.PROTEIN.value(ModelDBUtil.cascadeProteinFromGene(geneIdx.LOCUS_NAME.value(), fileID, res2));
                            res2.update(geneIdx,geneIdxKey);  
                         }                                                    
                         mainFrame.waitDialog.textArea.append("Done!");                         
                     } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                     } finally {
                         mainFrame.waitDialog.setVisible(false);
                     }                     
                 }
              }.start();
              mainFrame.waitDialog.setVisible(true);
              // The model list is rebuilt under the root after setVisible(true) returns. The new
              // file node appears if the worker's insert has completed by then.
              refreshTree(treePath);
             }                                     
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::uploadFile():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }                     
    }
        
    /**
     * Writes every table of one model into a new .xls workbook, one sheet per table. Sheet names
     * and header labels are the ones the import maps back.
     */
    public void downLoadExcelFile(final DatabaseFileActionItem fileItem) {
        try {   
           
             final JFileChooser fileChooser = new JFileChooser();                        
             fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
             // The default name is download_file.xls, placed in the folder of the last used file
             // when there is one.
             if (mainFrame.currFile != null) 
                 fileChooser.setSelectedFile(new File(mainFrame.currFile.getParent() + "/download_file.xls")); 
             else fileChooser.setSelectedFile(new File("download_file.xls")); 

             if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                 mainFrame.currFile = fileChooser.getSelectedFile();                 
                 new Thread() {
                    @Override
                    public void run() {                         
                       try {
                           String msq = "Export table(s) into excel file....";
                           mainFrame.waitDialog.textArea.setText(msq);                       
                           Workbook wb = new HSSFWorkbook();                           
                           Records res = new Records(mainFrame.modeDb.conn);                            
                           // nameTableMap is a HashMap, so the order of the sheets in the workbook
                           // follows its key order, not the order the tables were registered.
                           for (String tn : nameTableMap.keySet()) {                               
                               // The shared prototype from nameTableMap receives the fetched rows
                               // here; no new instance is created for the export.
                               _table tb = nameTableMap.get(tn); 
                               Sheet sheet = wb.createSheet(tn);                               
                               msq += "\nWriting table " + tn + "...";
                               mainFrame.waitDialog.textArea.setText(msq);
                               // A TreeMap sorts the columns by column name, for example
                               // ABBREVIATION before EQUATION. The sheet's column order comes from
                               // this sort.
                               TreeMap<String, _field> dataFieldMap = new TreeMap();                       
                               dataFieldMap.putAll(TableUtil.getNameFieldMapFromTable(tb));
                               // Rows come back in ROW_NUM order, so the sheet repeats the order
                               // of the original import.
                               res.fetch(tb, dataFieldMap.get("FILE_ID").equal(fileItem.fileId).orderBy(dataFieldMap.get("ROW_NUM")));
                               // The two bookkeeping columns are removed only after being used for
                               // the query. They are not exported, since a later import assigns
                               // both again.
                               dataFieldMap.remove("ROW_NUM");
                               dataFieldMap.remove("FILE_ID");                               
                               int rowIdx = 0, colIdx=0;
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
                                        // Every value is written as text from _getString, so
                                        // numbers are stored as strings in the workbook.
                                        row.createCell(colIdx).setCellValue(dataFieldMap.get(fn)._getString());                                   
                                        colIdx++;
                                    }
                               }
                               // A sheet that got only the header row, meaning the table has no
                               // rows for this model, is removed again.
                               if (rowIdx == 0) wb.removeSheetAt(wb.getSheetIndex(sheet));
                               msq += "Done!!";
                           }
                           mainFrame.waitDialog.textArea.setText(msq);
                           // The workbook is written only after all sheets are built. An exception
                           // before this point leaves the target file unwritten.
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
     * Maps each GPR model's file name to its FILE_ID. If two rows shared a name, the later one
     * fetched would replace the earlier.
     */
    HashMap<String,String> geFileIdMap() throws Exception {
       HashMap<String,String> fileIdMap = new HashMap();
       Records res =  new Records(mainFrame.modeDb.conn);
       FILES files = new FILES();
       res.fetch(files,files.GPR.equal(GPR));
       while(res.next(files)) fileIdMap.put(files.FILE_NAME.value(), files.FILE_ID._getString());
       return fileIdMap;
    }
    
    /**
     * Returns the display names of the tables that hold rows for fileID. Each table is probed on a
     * fresh instance whose only value is FILE_ID.
     */
    ArrayList<String> geTableList(String fileID, HashMap<String, _table> nameTableMap) throws Exception {
       ArrayList<String> tableList = new ArrayList();
       Records res =  new Records(mainFrame.modeDb.conn);
       for (String tn : nameTableMap.keySet()) {
           _table t = nameTableMap.get(tn).getClass().newInstance();
           TableUtil.getNameFieldMapFromTable(t).get("FILE_ID")._setString(fileID);
           // A name is added when the fetch reports a match. The list follows the key order of the
           // map that is passed in.
           if (res.fetch(t)) tableList.add(tn);
       }
       return tableList;
    }
        
    /**
     * Rebuilds the file and table nodes under treePath. Old nodes, and any open tabs belonging to
     * them, are removed first.
     */
    void refreshTree(TreePath treePath) throws Exception {
        removeFiles(treePath);
        FILES files = new FILES();
        Records res = new Records(mainFrame.modeDb.conn);
        // Models are listed in FILE_ID order, each as a file node with its table nodes below it.
        res.fetch(files,files.GPR.equal(GPR).orderBy(files.FILE_ID));
        while(res.next(files)) { 
                String fileID = files.FILE_ID._getString();
                DatabaseFileActionItem fileItem = new DatabaseFileActionItem(files.FILE_NAME.value(), fileID);
                mainFrame.tree.addChild(fileItem, treePath);
                ArrayList<String> tableList = geTableList(fileID,nameTableMap);
                // Protein Index and Reaction Index always get a node, even when empty, so they can
                // be opened before a draft reconstruction fills them.
                if (tableList.contains(PROTEIN_INDEX) == false) tableList.add(PROTEIN_INDEX);
                if (tableList.contains(REACTION_INDEX) == false) tableList.add(REACTION_INDEX);
                // A natural String sort. Names with a leading underscore follow the capitalised
                // ones, giving for example Gene Index, Protein Index, Reaction Index, _Exchange
                // Reaction.
                Collections.sort(tableList);
                for (String tn : tableList) {
                     mainFrame.tree.addChild(new DatabaseTableActionItem(tn, fileID), fileItem.treePath);
                }
        }            
    }
    
    /**
     * Deletes a model after a yes/no confirmation. Rows for its FILE_ID are removed from every
     * registered table, and then its FILES row is removed.
     */
    public void deleteFile(final DatabaseFileActionItem fileItem){
    try{
        int res = JOptionPane.showConfirmDialog(mainFrame, "Do you want to delete the model " + fileItem.name + "?",
                "Caution",  JOptionPane.YES_NO_OPTION);
        if (res != JOptionPane.YES_OPTION) return;        
        
        new Thread() {
            @Override
            public void run() {
                try {
                    String msg = "Deleting file " + fileItem.name + " ...\n";
                    mainFrame.waitDialog.textArea.setText(msg);                         
                    Records rec = new Records(mainFrame.modeDb.conn);                    
                    // Each table is cleared through a fresh instance carrying only FILE_ID, so the
                    // prototypes are not modified.
                    for (_table t : nameTableMap.values()) {
                        msg += "Deleting table " + t.table() + " ...\n";
                        mainFrame.waitDialog.textArea.setText(msg);
                        t = t.getClass().newInstance();
                        TableUtil.getNameFieldMapFromTable(t).get("FILE_ID")._setString(fileItem.fileId);
                        rec.delete(t);
                    }
                    // The FILES row is deleted last, after the rows that reference its FILE_ID.
                    FILES file = new FILES();
                    file.FILE_ID._setString(fileItem.fileId);
                    rec.delete(file);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                // Placed outside the try, so the dialog is hidden after both success and failure.
                mainFrame.waitDialog.setVisible(false);                
            }
        }.start();
        mainFrame.waitDialog.setVisible(true);
        
        // The node is removed on the event thread once setVisible(true) returns. Its table tabs
        // are closed through removeFile.
        removeFile(fileItem.treePath);        
        
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::deleteFile():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }        
    }
        
    /**
     * Closes the tabs of a file node's tables, then removes the node itself.
     */
    public void removeFile(TreePath filePath){
        try{
            removeTables(filePath);
            mainFrame.tree.removePath(filePath);
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::removeFile():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }        
    }
    
    /**
     * Closes every open tab under a file node and drops its PathCompMap entry before removing the
     * child nodes. Without this step, PathCompMap would keep entries for paths that no longer
     * exist.
     */
    public void removeTables(TreePath filePath){
        try {
            TreeMap<String,TreePath> tableMap =  mainFrame.tree.getChild(filePath);
            for (String tableName: tableMap.keySet()) {
                TreePath tmpPath = tableMap.get(tableName);
                Component comp = mainFrame.PathCompMap.get(tmpPath);
                if (comp != null) {
                   mainFrame.tabbedPane.remove(comp);
                   mainFrame.PathCompMap.remove(tmpPath);
                }
            }
            // The file node itself stays, so callers can add fresh table nodes under it.
            mainFrame.tree.removeChildren(filePath);
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::removeTables():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
     /**
      * Removes every file node directly under parentPath, together with the open tabs of each.
      */
     public void removeFiles(TreePath parentPath){
        try {
            TreeMap<String,TreePath> fileMap = mainFrame.tree.getChild(parentPath);
            for (String s : fileMap.keySet())
               removeFile(fileMap.get(s));
        } catch (Exception e){
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::removeFiles():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }        
    }
    
    /**
     * Handles "Close models": it empties the branch and then removes the root node. The stored
     * models are not changed.
     */
    public void removeDataRootPath(TreePath treePath){
        try{
            removeFiles(treePath);
            mainFrame.tree.removePath(treePath);
        } catch (Exception e) {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::removeDataRootPath():" + e.toString(),"Exception", JOptionPane.PLAIN_MESSAGE);
        }        
    }
    
    /**
     * Drafts Gene, Protein and Reaction tables for a model from a chosen reference model. Both
     * models are passed to ModelDBUtil by file name.
     */
    public void createGPRFiles(final DatabaseFileActionItem fileItem){                 
        try { 
            ArrayList<String> tableList = geTableList(fileItem.fileId,nameTableMap);
            // The target model must already have Gene Index rows; without them the action stops
            // with a warning.
            if (tableList.indexOf(GENE_INDEX) < 0) { 
                JOptionPane.showMessageDialog(mainFrame,"Table Gene Index not found in " + fileItem.name,"Warning message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            // Existing Protein or Reaction rows require confirmation before the draft is created.
            if ((tableList.indexOf(PROTEIN_INDEX) >= 0) || (tableList.indexOf(REACTION_INDEX) >= 0)) {
                int res = JOptionPane.showConfirmDialog(mainFrame,"The tables " + REACTION_INDEX + " or " + PROTEIN_INDEX + " already exist in " + 
                       fileItem.name + "\n" + "Would you want to remove them and create new G.P.R. files?","Warning message:", JOptionPane.OK_CANCEL_OPTION);
                if (res != JOptionPane.OK_OPTION) return;
            } 
            
            // The model itself is removed from the candidates. Only models that have all three of
            // Gene, Protein and Reaction Index rows are offered as references.
            HashMap<String,String> fileMap = geFileIdMap();
            fileMap.remove(fileItem.name);
            JComboBox cbox = new JComboBox();
            for(String s : fileMap.keySet()){
                ArrayList<String> tmpTableList = geTableList(fileMap.get(s),nameTableMap);
                if ((tmpTableList.indexOf(GENE_INDEX) >= 0) && (tmpTableList.indexOf(PROTEIN_INDEX) >= 0) && 
                    (tmpTableList.indexOf(REACTION_INDEX) >= 0)) cbox.addItem(s);
            }
            // Without any qualifying reference model the action ends here, before any thread is
            // started.
            if (cbox.getItemCount() <= 0) {                
                JOptionPane.showMessageDialog(mainFrame,"There is no any reference tables (" + GENE_INDEX + ", " + PROTEIN_INDEX +
                   " and " + REACTION_INDEX + ") for G.P.R. tables creation!!","Warning message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            int result = JOptionPane.showOptionDialog(mainFrame,new Object[]{"Please choose a reference model for draft reconstruction:", cbox},
                                          "Draft a reconstruction",JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
            if (result != JOptionPane.OK_OPTION) return; 
            // The selection is read on the event thread and handed to the worker as a final local.
            final String refModelName = (String)cbox.getSelectedItem(); 
            new Thread() {
                         @Override
                         public void run() {                             
                            try{
                                mainFrame.waitDialog.textArea.setText("Generating draft reconstruction...\n");
                                mainFrame.waitDialog.textArea.append("The reactions not assigned to the draft reconstruction\n will be listed in " + INVALID_REACTION_INDEX + "\n");
                                mainFrame.waitDialog.textArea.append("Generating " + GENE_INDEX + " table...");                                
                                // The tables are created in the order Gene, Protein, Reaction. If
                                // one step throws, the later steps are skipped and the error is
                                // shown.
                                ModelDBUtil.createGeneTable(fileItem.name, refModelName, mainFrame.modeDb.conn);                                
                                mainFrame.waitDialog.textArea.append("Done\nGenerating " + PROTEIN_INDEX + " table...");
                                ModelDBUtil.createProteinTable(fileItem.name, refModelName, mainFrame.modeDb.conn);                                
                                mainFrame.waitDialog.textArea.append("Done\nGenerating " + REACTION_INDEX + " table...");
                                ModelDBUtil.createReactionTable(fileItem.name, refModelName, mainFrame.modeDb.conn);
                                mainFrame.waitDialog.textArea.append("Done");
                            } catch (Exception e) {
                                JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                            } finally {
                                mainFrame.waitDialog.setVisible(false);
                            }
                         }
            }.start();
            mainFrame.waitDialog.setVisible(true);               
            
            // The table nodes are rebuilt from what the database holds once the wait dialog
            // returns. Tables without rows get no node here.
            removeTables(fileItem.treePath);
            ArrayList<String> tmpTableList = geTableList(fileItem.fileId,nameTableMap);
            Collections.sort(tmpTableList);
            for(String s : tmpTableList){
                mainFrame.tree.addChild(new DatabaseTableActionItem(s, fileItem.fileId), fileItem.getPath());                    
            }                        
       } catch (Exception e) {
           mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
           JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::createGPRFiles():" + e.toString(),"Error", JOptionPane.PLAIN_MESSAGE);
       }
    }
    
    /**
     * Builds the InnerCell, Exchange and Metabolite simulation tables from a model's Gene, Protein
     * and Reaction tables. The current infinity bound is applied.
     */
    public void createSimulationFile(final DatabaseFileActionItem fileItem){            
        try{           
            ArrayList<String> tableList = geTableList(fileItem.fileId,nameTableMap);
            // All three source tables must have rows for this model.
            if ((tableList.indexOf(GENE_INDEX) < 0) || (tableList.indexOf(PROTEIN_INDEX) < 0) ||
                (tableList.indexOf(REACTION_INDEX) < 0)) {            
               JOptionPane.showMessageDialog(mainFrame,"Tablle " + GENE_INDEX + ", " + PROTEIN_INDEX + " or " + REACTION_INDEX +
                        " not found in " + fileItem.name,"Error", JOptionPane.PLAIN_MESSAGE);
               return;
            }
            
            // Existing simulation rows require confirmation before regeneration.
            if ((tableList.indexOf(INNER_RXN) >= 0) || (tableList.indexOf(EXTRA_RXN) >= 0) ||
                (tableList.indexOf(MET_INDEX) >= 0)) {
                int res = JOptionPane.showConfirmDialog(mainFrame,"Simulation tables (" + EXTRA_RXN + ", " + INNER_RXN + " and " + MET_INDEX +
                                                    ") already exist in " + fileItem.name + "\nWould you like to generate new simulation tables?", 
                                                     "Warning message", JOptionPane.OK_CANCEL_OPTION);
                if (res != JOptionPane.OK_OPTION) return;
            }
            
            new Thread() {
                  @Override
                  public void run() {                                              
                     try {                         
                         // The bound is read once as the worker starts and passed as text, for
                         // example "1000.0" for the default value.
                         String infinityStr = String.valueOf(infinity);
                         mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table ...");
                         ModelDBUtil.createInnerReactionTable(fileItem.name, infinityStr, mainFrame.modeDb.conn);
                         mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table ...Done\n" +
                                                               "Generating Exchange reaction table .... ");
                         ModelDBUtil.createExternReactionTable(fileItem.name, infinityStr, mainFrame.modeDb.conn);
                         mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table ...Done\n" +
                                 "Generating Exchange reaction table .... Done\nGenerating Metabolite table ...");
                         ModelDBUtil.createMetaBolitesTable(fileItem.name, mainFrame.modeDb.conn);
                         mainFrame.waitDialog.textArea.setText("Generating simulation tables...\nGenerating InnerCell reaction table ...Done\n" +
                                 "Generating Exchange reaction table .... Done\nGenerating Metabolite table ...Done");
                     } catch (Exception e) {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                     } finally {
                        mainFrame.waitDialog.setVisible(false);
                     }                     
                 }
              }.start();
              mainFrame.waitDialog.setVisible(true);
              
            // After the worker, the table nodes are rebuilt from the tables that now hold rows for
            // the model.
            removeTables(fileItem.treePath);
            ArrayList<String> tmpTableList = geTableList(fileItem.fileId,nameTableMap);
            Collections.sort(tmpTableList);
            for(String s : tmpTableList) {
                mainFrame.tree.addChild(new DatabaseTableActionItem(s, fileItem.fileId), fileItem.getPath());
            }                        
         } catch (Exception e) {
             mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
             JOptionPane.showMessageDialog(mainFrame,"FlowCtrl::createSimulationFile():" + e.toString(),"Error", JOptionPane.PLAIN_MESSAGE);
         }        
    }
    
    /**
     * Exports a model to an SBML .xml file through ModelDBUtil.exportSBML, which fills the
     * placeholders in paraMap.
     */
    public void exportSBMLFile(final DatabaseFileActionItem fileItem) {
        try{            
            ArrayList<String> tableList = geTableList(fileItem.fileId, nameTableMap);
            // The export requires rows in six tables: the three base tables and the three
            // simulation tables. Invalid Reaction Index is not required.
            if ((tableList.indexOf(GENE_INDEX) < 0) || (tableList.indexOf(PROTEIN_INDEX) < 0) ||
                (tableList.indexOf(REACTION_INDEX) < 0) || (tableList.indexOf(INNER_RXN) < 0) || 
                (tableList.indexOf(EXTRA_RXN) < 0) || (tableList.indexOf(MET_INDEX) < 0) )
            {            
               JOptionPane.showMessageDialog(mainFrame,"Before exporting the model in SBML format, you need to generate simulation tables.","Error message", JOptionPane.PLAIN_MESSAGE);
               return;
            }
            
            final JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The default name is simulation_file.xml, next to the last used file when there is
            // one.
            if (mainFrame.currFile != null) 
                fileChooser.setSelectedFile(new File(mainFrame.currFile.getParent() + "/simulation_file.xml"));
            else {
                fileChooser.setSelectedFile(new File("simulation_file.xml"));
            } 
            
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {                                             
                mainFrame.currFile = fileChooser.getSelectedFile();
                // The placeholders are fixed before the thread starts. For the default bound they
                // are the model name, "1000.0" and "infinity".
                final HashMap<String, Object> paraMap = new HashMap();
                paraMap.put("__FILE_NAME__", fileItem.name);
                paraMap.put("__INFINITY_NUMBER__", String.valueOf(infinity));
                paraMap.put("__INFINITY__", INFINITY);
                
                new Thread() {
                  @Override
                  public void run() {
                        try {
                        mainFrame.waitDialog.textArea.setText("Writing SBML file...");                                                  
                        FileOutputStream output = new FileOutputStream(mainFrame.currFile);                        
                        ModelDBUtil.exportSBML(output, paraMap, mainFrame.modeDb.conn);
                        // The stream is closed only after a successful export. An exception skips
                        // the close and goes to the error dialog.
                        output.close();  
                        mainFrame.waitDialog.textArea.setText("Writing SBML file...Done!");
                        } catch(Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        } finally {
                            mainFrame.waitDialog.setVisible(false);
                        }
                 }
              }.start();
              mainFrame.waitDialog.setVisible(true);
            }                                
        } catch(Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    /**
     * Copies a model's reactions, proteins and metabolites into the reference database, matching
     * existing entries by abbreviation. For each duplicate the user is asked whether to overwrite
     * it or skip it.
     */
    public void addRefDB(final DatabaseFileActionItem fileItem) {
        try {
            int result = JOptionPane.showOptionDialog(mainFrame, "This action will add new data into the reference database. Would you like to continue?",
                                                      "Warning message:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
                                                      new String[]{"Yes", "No"}, "Yes");
            // Options are "Yes" (index 0, equal to OK_OPTION) and "No". Any result other than 0
            // stops the action.
            if (result != JOptionPane.OK_OPTION) return;
            
            new Thread() {
                         @Override
                         public void run() {
                            try{
                                mainFrame.waitDialog.textArea.setText("Add records from " + REACTION_INDEX + " into reference database...");
                                Records res = new Records(mainFrame.modeDb.conn);
                                // Two Records objects are used: res iterates over the model rows,
                                // and res2 performs the lookups and writes, so the iteration is
                                // not disturbed.
                                Records res2 = new Records(mainFrame.modeDb.conn);
                                welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX refReactIdxCount = new welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX();
                                _number num = _number.count(refReactIdxCount);                                                             
                                TableJoin tj = new TableJoin(new _field[]{num});
                                // Counts the existing reference rows. New rows are then numbered
                                // from that count: with 250 existing rows, the first added
                                // reaction gets ROW_NUM 250 and the next one 251.
                                res.fetch(tj, refReactIdxCount.ROW_NUM.isNotNull());
                                if (!res.next(tj)) throw new Exception("can not get count from table REACTION_INDEX in reference database!");
                                boolean skipAll = false, replaceAll = false;
                                int row = num.value().intValue();
                                REACTION_INDEX reactIdx = new REACTION_INDEX(); 
                                res.fetch(reactIdx,reactIdx.FILE_ID.equal(fileItem.fileId));
                                while(res.next(reactIdx)) {
                                    welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX refReactIdx = new welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX();
                                    refReactIdx.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                                    // A successful fetch by abbreviation loads the existing
                                    // reference row, including its ROW_NUM and NOTE, into
                                    // refReactIdx.
                                    if (res2.fetch(refReactIdx)) {
                                        if (skipAll) continue;
                                        if (!replaceAll) {
                                            int result = JOptionPane.showOptionDialog(mainFrame, "The reaction " + reactIdx.ABBREVIATION.value() + " already exists. Would you like to overwrite the reference database?" , 
                                                                                      "Warning message:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
                                                                                       new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"}, "Replace");
                                            // Result indexes follow the button order: 0 Overwrite,
                                            // 1 Overwrite All, 2 Skip, 3 Skip All. Any other
                                            // result, such as closing the dialog, overwrites like
                                            // 0.
                                            if (result  == 1) replaceAll = true;
                                            else if (result  == 2) continue;
                                            else if (result  == 3) {skipAll = true; continue; }
                                        }
                                        // The key row is identified by the ROW_NUM of the existing
                                        // reference row. The update replaces that row's equation
                                        // and name.
                                        welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX refReactIdxKey = new welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX();
                                        refReactIdxKey.ROW_NUM.value(refReactIdx.ROW_NUM.value());
                                        refReactIdx.EQUATION.value(reactIdx.EQUATION.value());
                                        refReactIdx.NAME.value(reactIdx.NAME.value());
                                        // Each model is mentioned at most once in the note. A null
                                        // note becomes "Added from M1", and "curated" becomes
                                        // "curated; Added from M1"; running again with M1 leaves
                                        // it unchanged.
                                        String note = refReactIdx.NOTE.value();
                                        String draftNote = "Added from " + fileItem.name;
                                        if (note == null) note = draftNote;
                                        else if (!note.contains(draftNote)) note = note + "; " + draftNote;
                                        refReactIdx.NOTE.value(note);
                                        res2.update(refReactIdx, refReactIdxKey);
                                    } else {
                                        refReactIdx.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                                        refReactIdx.EQUATION.value(reactIdx.EQUATION.value());
                                        refReactIdx.NAME.value(reactIdx.NAME.value());
                                        refReactIdx.NOTE.value("Added from " + fileItem.name);
                                        refReactIdx.ROW_NUM.value(row);
                                        res2.insert(refReactIdx);
                                        row++;
                                    }
                                 }
                                mainFrame.waitDialog.textArea.append("Done!!\nAdd records from " + PROTEIN_INDEX + " into reference database...");
                                welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX refProtIdxCount = new welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX();
                                num = _number.count(refProtIdxCount);                                                             
                                tj = new TableJoin(new _field[]{num});
                                res.fetch(tj, refProtIdxCount.ROW_NUM.isNotNull());
                                if (!res.next(tj)) throw new Exception("can not get count from table " + PROTEIN_INDEX + " in reference database!");
                                // Skip All and Overwrite All choices apply to one table only, so
                                // they are reset before the proteins are processed.
                                skipAll = false; replaceAll = false;
                                row = num.value().intValue();
                                PROTEIN_INDEX protIdx = new PROTEIN_INDEX(); 
                                res.fetch(protIdx,protIdx.FILE_ID.equal(fileItem.fileId));
                                while(res.next(protIdx)) {
                                    welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX refProt = new welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX();
                                    refProt.ABBREVIATION.value(protIdx.ABBREVIATION.value());
                                    if (res2.fetch(refProt)) {
                                        if (skipAll) continue;                                    
                                        if (!replaceAll) {
                                            int result = JOptionPane.showOptionDialog(mainFrame, "The protein " + protIdx.ABBREVIATION.value() + " already exists. Would you like to overwrite the reference database?" ,
                                                                                      "Warning message:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
                                                                                       new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"}, "Overwrite");
                                            if (result  == 1) replaceAll = true;
                                            else if (result  == 2) continue;
                                            else if (result  == 3) {skipAll = true; continue; }
                                        }
                                        welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX refProtKey = new welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX();
                                        // Proteins are processed like reactions, but only the name
                                        // and the note are copied.
                                        refProt.ABBREVIATION.value(protIdx.ABBREVIATION.value());
                                        refProt.NAME.value(protIdx.NAME.value());
                                        String note = refProt.NOTE.value();
                                        String draftNote = "Added from " + fileItem.name;
                                        if (note == null) note = draftNote;
                                        else if (!note.contains(draftNote)) note = note + "; " + draftNote;
                                        refProt.NOTE.value(note);                                        
                                        refProtKey.ROW_NUM.value(refProt.ROW_NUM.value());                                        
                                        res2.update(refProt, refProtKey);
                                    } else {
                                        refProt.ABBREVIATION.value(protIdx.ABBREVIATION.value());
                                        refProt.NAME.value(protIdx.NAME.value());
                                        refProt.NOTE.value("Added from " + fileItem.name);
                                        refProt.ROW_NUM.value(row);
                                        res2.insert(refProt);
                                        row++;
                                    }                                        
                                }
                                mainFrame.waitDialog.textArea.append("Done!!\nAdd records from " + MET_INDEX + " into reference database...");
                                METABOLITE refMetaIdxCount = new METABOLITE();
                                num = _number.count(refMetaIdxCount);                                                             
                                tj = new TableJoin(new _field[]{num});
                                res.fetch(tj, refMetaIdxCount.ROW_NUM.isNotNull());
                                if (!res.next(tj)) throw new Exception("can not get count from table " + MET_INDEX + " in reference database!");
                                skipAll = false; replaceAll = false;
                                row = num.value().intValue();
                                METABOLITES_INDEX metaIdx = new METABOLITES_INDEX(); 
                                // Sorting by abbreviation puts repeated metabolites next to each
                                // other, so each one is handled once. For example, "atp", "atp",
                                // "glc" is processed as atp and glc.
                                res.fetch(metaIdx,metaIdx.FILE_ID.equal(fileItem.fileId).orderBy(metaIdx.ABBREVIATION));
                                String lastMetaAbre = "";
                                while(res.next(metaIdx)) {
                                    if (lastMetaAbre.equals(metaIdx.ABBREVIATION.value())) continue;
                                    lastMetaAbre = metaIdx.ABBREVIATION.value();
                                    METABOLITE refMeta = new METABOLITE();
                                    refMeta.ABBREVIATION.value(metaIdx.ABBREVIATION.value());
                                    if (res2.fetch(refMeta)) {
                                        if (skipAll) continue;                                    
                                        if (!replaceAll) {
                                            int result = JOptionPane.showOptionDialog(mainFrame, "The metabolite " + metaIdx.ABBREVIATION.value() + " already exist. Would you like to overwrite the reference database?" ,
                                                                                      "Warning message:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, 
                                                                                       new String[]{"Overwrite", "Overwrite All", "Skip", "Skip All"}, "Overwrite");
                                            if (result  == 1) replaceAll = true;
                                            else if (result  == 2) continue;
                                            else if (result  == 3) {skipAll = true; continue; }
                                        }
                                        // Metabolite overwrites copy the name, formula and charge,
                                        // and merge the note in the same way as for reactions.
                                        METABOLITE refMetaKey = new METABOLITE();
                                        refMeta.NAME.value(metaIdx.NAME.value());
                                        refMeta.FORMULA.value(metaIdx.FORMULA.value());
                                        refMeta.CHARGE.value(metaIdx.CHARGE.value());
                                        String note = refMeta.NOTE.value();
                                        String draftNote = "Added from " + fileItem.name;
                                        if (note == null) note = draftNote;
                                        else if (!note.contains(draftNote)) note = note + "; " + draftNote;                                        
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
        
            // The tree is scanned from its row-0 node. Open tabs under curated reference database
            // roots are recounted and refreshed so they show the added rows.
            TreeMap<String, TreePath> rootMap = mainFrame.tree.getChild(mainFrame.tree.getPathForRow(0));
            for (String key : rootMap.keySet()) {
                TreePath tmpTree = rootMap.get(key);
                Object obj = mainFrame.tree.getObject(tmpTree);
                if (obj instanceof CuratedDBFlowCtrl.CuratedDBRootActionItem) {
                    TreeMap<String,TreePath> dbMap = mainFrame.tree.getChild(tmpTree);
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
        } catch(Exception e) { 
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }        
    }
 
    /**
     * Compares a model's reaction abbreviations with the reactions drawn on an open KEGG pathway
     * map. The result is a report tab, and optionally a temporary map of the unmatched reactions.
     */
    public void filterReactionByMap(DatabaseFileActionItem fileItem) {
       try {
           ArrayList<String> tableList = geTableList(fileItem.fileId,nameTableMap);
           // The check fails with an exception, shown by the catch below, when the model has no
           // Reaction Index rows.
           if (!(tableList.indexOf(REACTION_INDEX) >= 0)) throw new Exception("The tablle " + REACTION_INDEX + " not found in " + fileItem.name);
           TreeMap<String,KeggFlowCtrl.KeggPathwayItem> nameMapMap = new TreeMap();
           TreeMap<String, TreePath> mapRoot = mainFrame.tree.getChild(mainFrame.keggFlowCtrl.getMapRoot());
           JComboBox cbox = new JComboBox();
           // Only KEGG pathway nodes directly under the map root are offered. The combo box text
           // is also the key used to find the chosen item again.
           for (String key : mapRoot.keySet()){
               Object obj = mainFrame.tree.getObject(mapRoot.get(key));
               if (obj instanceof KeggFlowCtrl.KeggPathwayItem) {
                  KeggFlowCtrl.KeggPathwayItem tmpItem = (KeggFlowCtrl.KeggPathwayItem) obj;
                  cbox.addItem(tmpItem.toString());
                  nameMapMap.put(tmpItem.toString(), tmpItem);
               }
           }
           int result = JOptionPane.showOptionDialog(mainFrame, new Object[]{"Please choose a map which you want to compare with", cbox},"Reaction filter", 
                                                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
           if (result != JOptionPane.OK_OPTION) return;    
           
           KeggFlowCtrl.KeggPathwayItem mapItem = nameMapMap.get(cbox.getSelectedItem().toString());
           ArrayList<DefaultItem> itemVect = mapItem.pathwayMap.canvasPanel.canvas.getItems();
           TreeSet<String> reactSetInMap = new TreeSet();
           // The map's reaction names are taken from the captions of the GeneItems inside each
           // ReactionItem on the canvas.
           for (DefaultItem item : itemVect) {
               if (item instanceof ReactionItem){
                   ReactionItem reactItem = (ReactionItem) item;
                   for (GeneItem geneItem : reactItem.geneList)
                       reactSetInMap.add(geneItem.caption);
               }
           }
           
           // The table set is filled while the first section is written. The "both" section
           // therefore follows fetch order, and repeats an abbreviation each time it occurs.
           TreeSet<String> reactSetInTable = new TreeSet();
           JTextArea textArea = new JTextArea();
           textArea.append("The reactions matched in both table and map:");
           int tabCount = 0;
           Records res = new Records(mainFrame.modeDb.conn);
           REACTION_INDEX reactionIdx = new REACTION_INDEX();
           res.fetch(reactionIdx, reactionIdx.FILE_ID.equal(fileItem.fileId));
           while(res.next(reactionIdx)) {
                 String reactName = reactionIdx.ABBREVIATION.value();
                 reactSetInTable.add(reactName);
                 if (reactSetInMap.contains(reactName))  {                     
                     // A line break comes before entries 1, 11, 21 and so on, which gives ten
                     // tab-separated names per line.
                     if (tabCount++%10 == 0) textArea.append("\n");                     
                     textArea.append(reactName + "\t");
                 }
           }
           ArrayList<String> itemNamrList = new ArrayList<>();
           textArea.append("\n\n\n"); 
           textArea.append("The reactions listed in the table only:");
           tabCount = 0;
           // Reactions found only in the table are listed in sorted order, and are also kept as
           // the input for a temporary map.
           for (String tmpReact : reactSetInTable){
                if (!reactSetInMap.contains(tmpReact)) {
                    itemNamrList.add(tmpReact);
                    if (tabCount++%10 == 0) textArea.append("\n"); 
                    textArea.append(tmpReact + "\t");
                }
           }
           textArea.append("\n\n\n"); 
           textArea.append("The reactions listed in the map only:");
           tabCount = 0;
           // Reactions found only on the map are listed from the sorted map set.
           for (String tmpReact : reactSetInMap){
                if (!reactSetInTable.contains(tmpReact)) {
                    if (tabCount++%10 == 0) textArea.append("\n"); 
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
           // The offer to build a temporary map appears only when at least one table reaction is
           // missing from the map.
           if (!itemNamrList.isEmpty()) {
              result = JOptionPane.showOptionDialog(mainFrame, "A Comparison Report between " + fileItem.name + "(model) and " + 
                                                               cbox.getSelectedItem().toString() + "(map) has been generated.\n" +
                                                               "Would you like to generate a temporary map which contains the un-matched reactions?" ,                                                                                                         
                                                               "Reaction filter", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                                                               new String[]{"Yes", "Cancel"}, "Yes");
              if (result == JOptionPane.OK_OPTION) mainFrame.keggFlowCtrl.createCartoMapFile(itemNamrList);
           }
       } catch (Exception e) {
          JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE); 
       }       
    }
                    
    /**
     * Tree node for one stored model. Its popup menu entries pass this node to the matching
     * FlowCtrl action.
     */
    public class DatabaseFileActionItem implements ProjectTree.ActionItem{
        
        /**
         * Key of the model's rows in every table. It is used as the filter for all the actions
         * above.
         */
        public String fileId;
        /**
         * Stays null until setPath is called. refreshTree reads it right after tree.addChild, so
         * it depends on that call having set it.
         */
        TreePath treePath;
        JPopupMenu popupMenu;
        String name;
        
        @Override
        public String toString(){
            return name;
        }
        
        DatabaseFileActionItem(String pName,String pFileId) {
            name = pName;
            fileId = pFileId;
            // The menu is built once per node, in the constructor, and each listener calls back
            // with DatabaseFileActionItem.this.
            popupMenu = new JPopupMenu();
            
            JMenuItem createGPRFiles = new JMenuItem("Draft a reconstruction");      
            createGPRFiles.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   createGPRFiles(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(createGPRFiles);
            
            JMenuItem addToRefDB = new JMenuItem("Add rxn&met to the Ref. DB");      
            addToRefDB.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   addRefDB(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(addToRefDB);
            
            JMenuItem createSimulationTable = new JMenuItem("Generate simulation tables");      
            createSimulationTable.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   createSimulationFile(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(createSimulationTable);
            
            JMenuItem defineEnvironmentCondition = new JMenuItem("Define environmental conditions");
            defineEnvironmentCondition.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   uploadCondition(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(defineEnvironmentCondition);
            
            JMenuItem exportSBMLFile = new JMenuItem("Export model (.xml)");
            exportSBMLFile.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   exportSBMLFile(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(exportSBMLFile);
            
            JMenuItem downloadFile = new JMenuItem("Download model (.xls)");      
            downloadFile.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   downLoadExcelFile(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(downloadFile);            
            
            JMenuItem filterReaction = new JMenuItem("Filter reaction by a map"); 
            filterReaction.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   filterReactionByMap(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(filterReaction);
            
            JMenuItem deleteFile = new JMenuItem("Delete model");
            deleteFile.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                   deleteFile(DatabaseFileActionItem.this);
               }
            });
            popupMenu.add(deleteFile);            
        } 
        public void mouseRightClickAction(Component component, int x, int y){  
            popupMenu.show(component, x, y);            
        }
        /**
         * Double-clicking a model node does nothing; tables are opened from their own nodes.
         */
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem){   }  
        public TreePath getPath(){ return treePath; }
        public void setPath(TreePath pTreePath){ treePath = pTreePath; }
    }
    
    /**
     * Tree node for one table of one model. Double-click opens its tab, and the Gene Index node
     * also has a gene-update menu entry.
     */
    public class DatabaseTableActionItem implements ProjectTree.ActionItem {
        String fileId;
        JPopupMenu popupMenu;
        TreePath treePath;
        String name;
        
        @Override
        public String toString(){
            return name;
        }
        
        DatabaseTableActionItem(String pName, String pFileId) {
            name = pName;
            fileId = pFileId;
            popupMenu = new JPopupMenu();
            // Only Gene Index nodes get the "Load and update gene's info." entry. Other table
            // nodes show an empty popup.
            if (name.equals(GENE_INDEX)) {
                JMenuItem updateGeneInfo = new JMenuItem("Load and update gene's info.");      
                updateGeneInfo.addActionListener(new ActionListener() {
                   public void actionPerformed(ActionEvent evt) {                   
                       updateGeneInfo(DatabaseTableActionItem.this);
                   }
                });
                popupMenu.add(updateGeneInfo);            
            }           
        } 
        public void mouseRightClickAction(Component component, int x, int y){  
            popupMenu.show(component, x, y);
        }
        /**
         * The tab is built from this node's name and fileId, and cached by its treePath.
         */
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem){  
            openBufferedTableTab(this);
        }    
        public TreePath getPath(){ return treePath; }
        public void setPath(TreePath pTreePath){ treePath = pTreePath; }
    }
     
    /**
     * Root node of the model branch. Its menu imports a workbook or closes the whole branch.
     */
    public class DatabaseRootActionItem implements ProjectTree.ActionItem{
        
        TreePath treePath;
        JPopupMenu popupMenu;
        String name;
        
        @Override
        public String toString(){
            return name;
        }
        
        DatabaseRootActionItem(String pName) {
            name = pName;
            popupMenu = new JPopupMenu();
            JMenuItem importFileMenu = new JMenuItem("Import spreadsheets (.xls)");      
            // The listener reads treePath when it is clicked, not when it is created, so the path
            // set after construction is the one used.
            importFileMenu.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {                   
                   uploadFile(treePath);
               }
            });
            popupMenu.add(importFileMenu);
            
            JMenuItem closeModelsMenu = new JMenuItem("Close models");
            closeModelsMenu.addActionListener(new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                   removeDataRootPath(treePath);
               }
            });
            popupMenu.add(closeModelsMenu);            
        } 
        public void mouseRightClickAction(Component component, int x, int y){  
            popupMenu.show(component, x, y);
        }
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem){   }   
        public TreePath getPath(){ return treePath; }        
        public void setPath(TreePath pTreePath){ treePath = pTreePath; }
    }
    
    /**
     * Close hook for table tabs. It removes the tab's entry from PathCompMap so a later
     * double-click builds a new tab.
     */
    public class PathCompMapCloseAction implements TabbedPane.TabCloseAction {
       TreePath path;
       PathCompMapCloseAction(TreePath pPath){ path = pPath; }
       /**
        * Always returns true, so the tab is closed for every index after the cache entry is
        * removed.
        */
       public boolean isCloseTab(int idx){
           mainFrame.PathCompMap.remove(path);
           return true;
       }
    }
    
    /**
     * Chooser filter that shows folders and files ending in the given extension.
     */
    public class FileExtensionFilter extends FileFilter {
        String extension,descript;
        public FileExtensionFilter(String pExtension,String pDescript){
            extension = pExtension; descript = pDescript;
        }
        @Override
        public boolean accept(File file) {            
            // The file name is lower-cased before the test, so "Model.XLS" passes. The extension
            // is matched without a dot, so a name such as "dataxls" also passes.
            return (file.isDirectory() | file.getName().toLowerCase().endsWith(extension)); 
        }  
        
        @Override
        public String getDescription() {
            return descript;
        }
    }
    
}

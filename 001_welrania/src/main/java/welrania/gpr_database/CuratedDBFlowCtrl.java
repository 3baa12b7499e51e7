/*
 * Manages a reference database of three tables inside a Swing project tree: it adds a root node
 * with one child node per table, opens each table in a tab, and exports, imports or empties the
 * tables through .xls workbooks. Open tabs are tracked in mainFrame.PathCompMap, keyed by tree
 * path, and each routine that changes table data either refreshes or closes those tabs. Long jobs
 * run on a new thread while mainFrame.waitDialog shows progress text, and each such thread hides
 * the dialog when it ends. validation parses a reaction equation, looks up each metabolite's
 * charge and formula, and reports whether both sides balance; evalueAtionEquetion stores that
 * verdict in each reaction row.
 */
package welrania.gpr_database;

import db.Expr;
import db.Records;
import db._field;
import db._table;
import db.utilities.TableUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import welrania.gpr_database.entities.bio_ref_db.METABOLITE;
import welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX;
import welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX;
import welrania.gui.MainFrame;
import welrania.gui.ProjectTree;
import welrania.gui.TabbedPane;
import welrania.gui.TableBuffered;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Keeps no state of its own beyond the main frame, whose tree, tabbedPane, PathCompMap,
 * waitDialog, modeDb connection and currFile the methods below read and change.
 */
public class CuratedDBFlowCtrl {
    MainFrame mainFrame;
    /**
     * Labels for the three table nodes; uploadExcelFile and downLoadExcelFile repeat the same
     * strings as sheet names, so a renamed label must be renamed there too or the import will skip
     * the sheet.
     */
    final String MetaboliteIdx="Metabolite Index",ProteinIdx="Protein Index",ReactionIdx="Reaction Index";
    public CuratedDBFlowCtrl(MainFrame pMainFrame){
        mainFrame=pMainFrame;
    }
    /**
     * Builds the tree branch under parentPath: one root item and, beneath it, one table item per
     * entity; any exception is shown in a dialog rather than thrown.
     */
    public void openRefDatabase(TreePath parentPath){
        try{
        /*******add Reference database node******/
        String nodeName=("Reference database");
        TreeMap<String,TreePath> treeMap=mainFrame.tree.getChild(parentPath);
        // A second call for the same parent finds the existing child by name and adds nothing, so
        // the branch is never duplicated.
        if(treeMap.containsKey(nodeName)){
            return;
        }
        CuratedDBRootActionItem dbRoot=new CuratedDBRootActionItem(nodeName);
        mainFrame.tree.addChild(dbRoot, parentPath);
        /*******add tables*******/
        METABOLITE metabolite=new METABOLITE();
        PROTEIN_INDEX protein_index=new PROTEIN_INDEX();
        REACTION_INDEX reaction_index=new REACTION_INDEX();
        CuratedDBTableActionItem tableItem=new CuratedDBTableActionItem(MetaboliteIdx,metabolite);
        // Table nodes are attached under the path the root holds after it has been added, so the
        // root must be added first.
        mainFrame.tree.addChild( tableItem,dbRoot.getPath());
        tableItem=new CuratedDBTableActionItem(ProteinIdx,protein_index);
        mainFrame.tree.addChild( tableItem,dbRoot.getPath());
        tableItem=new CuratedDBTableActionItem(ReactionIdx,reaction_index);
        mainFrame.tree.addChild( tableItem,dbRoot.getPath());
        }catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
     /**
      * Opens a table item in a tab, or selects its tab if one is already open; the lookup key is
      * the item's tree path.
      */
     public void openBufferedTableTab(CuratedDBTableActionItem tbItem){
        try{
            TableBuffered tmpTable= (TableBuffered)mainFrame.PathCompMap.get(tbItem.treePath);
            // A component is found in PathCompMap only while its tab is open, because
            // PathCompMapCloseAction removes the entry when the tab closes.
            if(tmpTable!=null){
                mainFrame.tabbedPane.setSelectedComponent(tmpTable )
                        ;
                return ;
            }
            // Builds the tab's table over the shared modeDb connection, using the entity object
            // stored in the item.
            TableBuffered tp=CurateTableSource.getTableBuffered(new CurateTableSource(tbItem.table,mainFrame.modeDb.conn,mainFrame));
            // The table remembers its tree path so it can be matched back to its node.
            tp.treePath=tbItem.treePath;
            // The close action is given the same path so that closing the tab drops the
            // PathCompMap entry written just below.
            mainFrame.tabbedPane.addCloseIconTab(tbItem.name,tp,tbItem.treePath.toString(),new PathCompMapCloseAction(tbItem.treePath));
            mainFrame.PathCompMap.put(tbItem.treePath,tp);
            mainFrame.tabbedPane.setSelectedComponent(tp);
        }catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, "FlowCtrl::openBufferedTableTab():"+e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
        // Runs after both the success and the error path, so the cursor is reset in every case.
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    /**
     * Writes all three tables to an .xls file, one sheet per table, on a worker thread. The wait
     * dialog is hidden at the end even after an error, because setVisible(false) is outside the inner try.
     */
    public void downLoadExcelFile(CuratedDBRootActionItem fileItem){
        try{
            // The file chooser and the export both run on this thread, while the calling thread
            // shows waitDialog below.
            new Thread(){
                public void run(){
                try{
                    String msg="Export excel file ...";
                    mainFrame.waitDialog.textArea.setText(msg);
                    JFileChooser fileChooser=new JFileChooser();
                    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    // Suggests download_file.xls in the folder of the last used file, or in the
                    // chooser's default folder when no file has been used yet.
                    if(mainFrame.currFile!=null){
                        fileChooser.setSelectedFile( new File(mainFrame.currFile.getParent()+"/download_file.xls"));
                    }else{
                        fileChooser.setSelectedFile(new File("download_file.xls"));
                    }
                    if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                        // Keys become the sheet names, and they match the keys uploadExcelFile
                        // looks up, so an exported file can be imported again.
                        HashMap<String, _table> tbMap = new HashMap<>();
                        tbMap.put("Metabolite Index", new METABOLITE());
                        tbMap.put("Protein Index", new PROTEIN_INDEX());
                        tbMap.put("Reaction Index", new REACTION_INDEX());
                        // The chosen file becomes currFile, which later choosers use as their
                        // starting point.
                        mainFrame.currFile = fileChooser.getSelectedFile();
                        // HSSFWorkbook writes the older binary .xls format, the same format the
                        // import filter accepts.
                        org.apache.poi.ss.usermodel.Workbook wb = new HSSFWorkbook();
                        Records res = new Records(mainFrame.modeDb.conn);
                        for (String tn : tbMap.keySet()) {
                            _table tb = tbMap.get(tn);
                            Sheet sheet = wb.createSheet(tn);
                            // A TreeMap orders the columns alphabetically by field name, and the
                            // header row and every data row walk the same map, so each value lines
                            // up with its header.
                            TreeMap<String, _field> dataFieldMap=new TreeMap<String, _field>();
                            dataFieldMap.putAll(TableUtil.getNameFieldMapFromTable(tb));
                            // ROW_NUM is read for ordering before it is removed below, so rows
                            // come out in stored order while the column itself is left out of the
                            // sheet; the import builds ROW_NUM again from row position.
                            res.fetch(tb,new Expr().orderBy(dataFieldMap.get("ROW_NUM")));
                            dataFieldMap.remove("ROW_NUM");
                            int rowIdx = 0, colIdx = 0;
                            // Row 0 holds the field names; data rows start at 1 because rowIdx is
                            // raised before each row is created.
                            Row row = sheet.createRow(rowIdx);
                            for (String fn : dataFieldMap.keySet()) {
                                row.createCell(colIdx).setCellValue(fn);
                                colIdx++;
                            }
                            while (res.next(tb)) {
                                // Progress text is updated when rowIdx is 0, 99, 198 and so on,
                                // before the counter is raised.
                                if(rowIdx%99==0){
                                    mainFrame.waitDialog.textArea.setText(msg+"\nProgress of table "+tn+": "+rowIdx);
                                } 
                                rowIdx++;
                                row = sheet.createRow(rowIdx);
                                colIdx=0;
                                for (String fn : dataFieldMap.keySet()) {
                                    // The map holds the table's own field objects, so after each
                                    // next() they carry the current row; every value is written as
                                    // a text cell.
                                    row.createCell(colIdx).setCellValue(dataFieldMap.get(fn)._getString());
                                    colIdx++;
                                }
                            }
                            msg += "\nExport table " + tn + " finished.";
                        }
                       // A fixed summary replaces the built-up message just before the workbook is
                       // saved.
                       mainFrame.waitDialog.textArea.setText("Export excel file ...\nExport table METABOLITE finished.\nExport table PROTEIN_INDEX finished.\nExport table REACTION_INDEX finished.\nFile storing...");
                        FileOutputStream fileOut = new FileOutputStream(mainFrame.currFile);
                        wb.write(fileOut);
                        fileOut.close();
                    }
                }catch(Exception e){
                    JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                mainFrame.waitDialog.setVisible(false);
                }
            }.start();
            // Shown after the thread starts; the thread hides it in both the normal and the error
            // path.
            mainFrame.waitDialog.setVisible(true);
        }catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    /**
     * Asks for confirmation, empties the three tables on a worker thread, then refreshes any open
     * table tabs under the given root.
     */
    public void truncateDB(CuratedDBRootActionItem fileItem){
        try{
            // The Yes button comes first in the option array, so choosing it returns 0, which
            // equals JOptionPane.YES_OPTION; Cancel, or closing the dialog, returns early.
            int result=JOptionPane.showOptionDialog(mainFrame, "This action will empty all the data in the reference database.\nWould you like to continue?", "Warning Message:", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null, new String[]{"Yes","Cancel"}, "Cancel");
            if(result!=JOptionPane.YES_OPTION){return;}
                new Thread(){
                    public void run(){
                        try{
                            mainFrame.waitDialog.textArea.setText("Truncate reference database ...\n");
                            Records res=new Records(mainFrame.modeDb.conn);
                            mainFrame.waitDialog.textArea.append("Deleting table METABOLITE...");
                            // Each table is emptied with a TRUNCATE statement on its alias, and
                            // every step adds a line to the wait dialog's text.
                            res.executeUpdate("TRUNCATE TABLE "+new METABOLITE().alias() );
                            mainFrame.waitDialog.textArea.append("Done!\nDeleting table REACTION_INDEX...");
                            res.executeUpdate("TRUNCATE TABLE "+new REACTION_INDEX().alias() );
                            mainFrame.waitDialog.textArea.append("Done!\nDeleting table PROTEIN_INDEX...");
                            res.executeUpdate("TRUNCATE TABLE "+new PROTEIN_INDEX().alias() );
                            mainFrame.waitDialog.textArea.append("Done!");
                        }catch(Exception e){
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                        mainFrame.waitDialog.setVisible(false);
                    }
                }.start();
                mainFrame.waitDialog.setVisible(true);

            // Only children that have an open TableBuffered tab are refreshed; the others are left
            // alone.
            TreeMap<String,TreePath> tableMap=mainFrame.tree.getChild(fileItem.treePath);
            for(String tableName:tableMap.keySet()){
                TreePath tmpPath=tableMap.get(tableName);
                Component comp=mainFrame.PathCompMap.get(tmpPath);
                if(comp instanceof TableBuffered ){
                    ((TableBuffered)comp).refreshTable(true);
                }
            }
        }catch(Exception e){
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    //UploadExcelFileAction
    public void uploadExcelFile(CuratedDBRootActionItem fileItem){
        try{
            // Replaces all three tables with the sheets of a chosen .xls file, asking first only
            // when at least one table already holds a row.
            boolean isEmpty=false;
            Records resTmp=new Records(mainFrame.modeDb.conn);
            // fetch returning false is taken to mean the table has no rows; isEmpty is set only
            // when all three fetches return false.
            if(!resTmp.fetch(new REACTION_INDEX())){
                if(!resTmp.fetch(new METABOLITE())){
                    if(!resTmp.fetch(new PROTEIN_INDEX())){
                        isEmpty=true;
                    }
                }
            }
            if(!isEmpty){
                // Only the first button, Import, returns YES_OPTION; any other choice ends the
                // method with nothing changed.
                int result=JOptionPane.showOptionDialog(mainFrame, "This action will replace the reference data.\nWould you like to continue?", "Import reference database", JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null, new String[]{"Import","Cancel"}, "Upload");
                if(result!=JOptionPane.YES_OPTION){return;}
            }
            JFileChooser fileChooser=new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new FileExtensionFilter("xls","Excel 97-2003 files"));
            if(mainFrame.currFile!=null){
                // If currFile is a file, the chooser opens at its folder; otherwise currFile
                // itself is used as the starting point.
                fileChooser.setSelectedFile(mainFrame.currFile.isFile()?mainFrame.currFile.getParentFile():mainFrame.currFile);
            }
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                mainFrame.currFile=fileChooser.getSelectedFile();
                // Reading, deleting and inserting all run on this thread so waitDialog can show
                // progress.
                new Thread(){
                    public void run(){
                        try {
                            String msg="Importing excel file "+mainFrame.currFile.getName()+" ...\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            Records res=new Records(mainFrame.modeDb.conn);
                            // Sheet names are matched against these keys exactly, so a sheet named
                            // differently is ignored.
                            HashMap<String, _table> tbMap = new HashMap<>();
                            tbMap.put("Metabolite Index", new METABOLITE());
                            tbMap.put("Protein Index", new PROTEIN_INDEX());
                            tbMap.put("Reaction Index", new REACTION_INDEX());
                            // The workbook is read before the three tables are emptied, so a
                            // file that can't be read leaves them as they were.
                            org.apache.poi.ss.usermodel.Workbook wb;
                            try (InputStream inp = new FileInputStream(mainFrame.currFile)) {
                                wb = WorkbookFactory.create(inp);
                            }
                            msg+="Deleting table Metabolite Index...\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            // Each table is emptied before any sheet is loaded, so a table with no
                            // matching sheet ends up empty.
                            res.delete(tbMap.get("Metabolite Index"));
                             msg+="Deleting table Protein Index...\n";
                             mainFrame.waitDialog.textArea.setText(msg);
                            res.delete(tbMap.get("Protein Index"));
                             msg+="Deleting table Reaction Index...\n";
                             mainFrame.waitDialog.textArea.setText(msg);
                            res.delete(tbMap.get("Reaction Index"));
                            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                                Sheet sheet = wb.getSheetAt(i);
                                String sheetName = sheet.getSheetName();
                                // Only sheets whose name is a key of tbMap are imported; other
                                // sheets are skipped.
                                _table tb = tbMap.get(sheetName);
                                if (tb != null) {
                                    msg+="Generating "+sheetName;
                                    mainFrame.waitDialog.textArea.setText(msg+" ...");
                                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tb);
                                    HashMap<Integer, String> idNameMap = new HashMap<>();
                                    /*****assemble id_name_map**********/
                                    Row row = sheet.getRow(0);
                                    // The header row fixes which column feeds which field; reading
                                    // stops at the first empty header cell, so columns after a gap
                                    // get no name.
                                    for (int c = 0; c < row.getLastCellNum(); c++) {
                                        Cell cell = row.getCell(c);
                                        if(cell==null){break;}
                                        idNameMap.put(c, cell.getStringCellValue());
                                    }
                                    int idx = 0,maxRow=sheet.getLastRowNum();
                                    // Rows 1 through getLastRowNum inclusive are data rows; row 0
                                    // was the header.
                                    for (int j = 1; j <= maxRow; j++) {
                                        // Progress is shown on every 13th row, for example 13/40,
                                        // 26/40, 39/40.
                                        if(j%13==0){
                                             mainFrame.waitDialog.textArea.setText(msg+": "+j+"/"+maxRow);
                                        }
                                        row = sheet.getRow(j);
                                        // Missing rows are skipped without raising idx, so ROW_NUM
                                        // stays gap free: sheet rows 1, 2 and 4 become ROW_NUM 0,
                                        // 1 and 2.
                                        if(row==null){continue;}
                                        // Clearing first keeps a column that is absent on this row
                                        // from carrying the previous row's value into the insert.
                                        TableUtil.clearTable(tb);
                                        // ROW_NUM counts from 0 within each table and sets the
                                        // order the export uses.
                                        dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                                        for (int c = 0; c < row.getLastCellNum(); c++) {
                                            // Headers are upper-cased to find the field, and
                                            // columns with no header or no matching field are
                                            // skipped.
                                            if(idNameMap.get(c)==null){continue;}
                                            _field f = dataFieldMap.get(idNameMap.get(c).toUpperCase());
                                            if (null == f) {continue;}
                                            Cell cell = row.getCell(c);
                                            if (null==cell){
                                                f._setString("");
                                            }else{
                                                String cellVal;
                                                // Text cells are taken as they are; numeric cells go
                                                // through String.valueOf(double), so a cell holding
                                                // 2 is stored as "2.0".
                                                if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                                                    cellVal = cell.getStringCellValue();
                                                } else if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                                    cellVal = String.valueOf(cell.getNumericCellValue());
                                                } else {
                                                    cellVal = cell.toString();
                                                }
                                                f._setString(cellVal);
                                            }
                                        }
                                        // One insert per non-null sheet row, using whatever fields
                                        // the columns set.
                                        res.insert(tb);
                                        idx++;
                                    }
                                    // Puts the final count in the message so the next sheet's
                                    // progress line follows a finished line.
                                    msg+=": "+maxRow+"/"+maxRow+"\n";
                                }
                            }
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                        mainFrame.waitDialog.setVisible(false);
                    }
                }.start();
                // Shown on this thread after the worker starts; the worker hides it when done.
                mainFrame.waitDialog.setVisible(true);
                /*****close all tab panels****/
                TreeMap<String,TreePath> tableMap=mainFrame.tree.getChild(fileItem.treePath);
                for(String tableName:tableMap.keySet()){
                    TreePath tmpPath=tableMap.get(tableName);
                    Component comp=mainFrame.PathCompMap.get(tmpPath);
                    if(comp!=null){
                        mainFrame.tabbedPane.remove(comp);
                        mainFrame.PathCompMap.remove(tmpPath);
                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    /**
     * Tree node for one table: double-click opens its tab and right-click shows a menu whose
     * single item runs the balance evaluation.
     */
    public class CuratedDBTableActionItem implements ProjectTree.ActionItem{
        /**
         * Set by the tree through setPath and used as the key for this table's tab in PathCompMap.
         */
        public TreePath treePath;
        public String name;
        _table table;
        JPopupMenu popupMenu;
        @Override
        public String toString() {
            return name;
        }
        CuratedDBTableActionItem(String pName,_table tb){
            name=pName;table=tb;
            popupMenu=new JPopupMenu();
            JMenuItem evaluation=new JMenuItem("Evaluate charge/formula balance");
            evaluation.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Evaluation runs on a new thread that hides waitDialog when it returns;
                    // evalueAtionEquetion catches its own exceptions, so the hide is reached.
                    new Thread() {
                        @Override
                        public void run() {
                            evalueAtionEquetion(CuratedDBTableActionItem.this);
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }.start();
                    mainFrame.waitDialog.setVisible(true);
                }
            });
            popupMenu.add(evaluation);
        }
        @Override
        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        @Override
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem) {
            // The actionItem argument is not used; the tab opened is always this item's own.
            openBufferedTableTab(this);
        }

        @Override
        public TreePath getPath() {
            return treePath;
        }

        @Override
        public void setPath(TreePath pTreePath) {
            treePath=pTreePath;
        }
    }
    /**
     * Recomputes VALIDATION for every reaction row with a non-null equation, whichever table item
     * was clicked, then refreshes that item's tab if one is open.
     */
    public void evalueAtionEquetion(CuratedDBTableActionItem tableItem){
        try {
            mainFrame.waitDialog.textArea.setText("Evaluating");
            Records res = new Records(mainFrame.modeDb.conn);
            Records res2 = new Records(mainFrame.modeDb.conn);
            REACTION_INDEX reacIdx = new REACTION_INDEX();
            // res walks the reactions while res2 performs the updates, so the cursor being read is
            // not reused for writing.
            res.fetch(reacIdx, reacIdx.EQUATION.isNotNull());
            String equation;
            int cc = 0;
            while (res.next(reacIdx)) {
                // Adds one dot for the rows at counts 0, 100, 200 and so on, as a progress mark.
                if (cc++ % 100 == 0) {
                    mainFrame.waitDialog.textArea.append(".");
                }
                equation = reacIdx.EQUATION.value();
                // Equations that are blank after trimming keep their old VALIDATION value.
                if ("".equals(equation.trim())) {
                    continue;
                }
                // Each call gets a new Records for its metabolite lookups.
                String validate = validation(equation, new Records(mainFrame.modeDb.conn));
                // reacKey carries only the abbreviation and row number of the current row and
                // reacData only the new VALIDATION text, and the two are passed as data and key to
                // update.
                REACTION_INDEX reacKey = new REACTION_INDEX();
                REACTION_INDEX reacData = new REACTION_INDEX();
                reacData.VALIDATION.value(validate);
                reacKey.ABBREVIATION.value(reacIdx.ABBREVIATION.value());
                reacKey.ROW_NUM.value(reacIdx.ROW_NUM.value());
                res2.update(reacData, reacKey);
            }
            // The tab refreshed is the clicked item's, found by its tree path in PathCompMap.
            Component comp = mainFrame.PathCompMap.get(tableItem.treePath);
            if (comp instanceof TableBuffered) {
                ((TableBuffered) comp).refreshTable(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(mainFrame, "GRCuratedDBFlowCtrl::evalueAtionEquetion():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }
    /**
     * Returns "Uncharacteristic equation" for an unrecognised shape, "Metabolite X not found" when
     * a lookup fails, "yes" when formula and charge both balance, and otherwise a list of
     * semicolon-ended verdicts such as "Balanced in formula;Not balanced in charge;".
     */
    public static String validation(String equation,Records res2)throws Exception{
        // An id is letters, digits, hyphen or underscore; a coefficient is digits with an optional
        // decimal part and optional negative exponent, such as 2, 0.5 or 1.5E-3; a locale is one
        // of the listed letters in square brackets.
        final String idToken="[0-9a-zA-Z\\-_]+",numToken="[0-9]+(\\.[0-9]+)?(E\\-[0-9]+)?",localeToken="\\[[cnmegxpvhlr]\\]";
        // Two shapes are accepted: a shared compartment prefix, as in "[c] : (2) h2o --> o2 + (4)
        // h", or a compartment after every metabolite, as in "glc[c] + atp[c] <==> g6p[c]"; the
        // arrow may be -->, ==>, <--> or <==>.
        if(!equation.matches("\\[[cnmegxpvhlr]\\] : (\\("+numToken+"\\))? *"+idToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+" *)* *(<| *)((==)|(--))> *(\\("+numToken+"\\))? *"+idToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+" *)*")
                &&!equation.matches("(\\("+numToken+"\\))? *"+idToken+localeToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+localeToken+" *)* *(<| *)((==)|(--))> *(\\("+numToken+"\\))? *"+idToken+localeToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+localeToken+" *)*")){
            return "Uncharacteristic equation";
        }
        METABOLITE	 metaTb=new METABOLITE();
        HashMap<String,Double> reactAtonMap=new HashMap<>(),prodAtonMap=new HashMap<>();
        double reactCharge=.0,prodCharge=.0;
        // Removes the shared compartment prefix so both shapes are split the same way below.
        if(equation.matches("\\[[cnmegxpvhlr]\\] :.*")){
            equation=equation.replaceFirst("\\[[cnmegxpvhlr]\\] : *", "");
        }
        String validate="";
        boolean isChargeMis=false,isFormularMis=false;
        // Splits on the arrow; index 0 holds the reactants and index 1, when present, the
        // products.
        String[] equationParts=equation.split(" *(<| *)((==)|(--))> *");
        // Each reactant adds charge times stoichiometry to reactCharge and element counts times
        // stoichiometry to reactAtonMap.
        for(String s:equationParts[0].split(" *\\+ *")){
            double stoichiometry = 1;
            // A coefficient in parentheses sets the stoichiometry, which is 1 otherwise; "(2) h2o"
            // gives 2.0.
            if (s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*")) {
                stoichiometry = Double.valueOf(s.substring(s.indexOf("(") + 1, s.indexOf(")")));
            }
            // Strips the coefficient and any compartment tag so only the id is left to look up,
            // for example "(2) h2o" becomes "h2o".
            s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
            TableUtil.clearTable(metaTb);
            metaTb.ABBREVIATION.value(s);
            // A failed lookup records the message and leaves the loop; that message is returned
            // before any balance check.
            if (!res2.fetch(metaTb)) {
                validate = "Metabolite " + s + " not found";
                break;
            }
            String charge=metaTb.CHARGE.value();
            // The flag is shared by both sides and is never reset, so after the first blank charge
            // no further charge is summed and the charge verdict becomes NA.
            if(charge==null||"".equals(charge.trim())){
                isChargeMis=true;
            }
            if(!isChargeMis)reactCharge+=(Double.valueOf(charge)*stoichiometry);
            
            String str=metaTb.FORMULA.value();
            if(str==null||"".equals(str.trim())){isFormularMis=true;}
            if(!isFormularMis){
                // Each match is one element symbol, a capital letter with an optional lower-case
                // letter, followed by an optional count.
                Pattern p = Pattern.compile("[A-Z][a-z]?[0-9]*");								
                Matcher m = p.matcher(str);
                int start = 0;								
                while (m.find(start)) {									
                    // Letters are stripped to leave the count, which defaults to 1: in "C6H12O6"
                    // the matches give C=6, H=12, O=6, and in "NaCl" Na=1 and Cl=1.
                    String count=str.substring(m.start(), m.end()).replaceAll("[A-Za-z]*","");
                    if("".equals(count)){
                        count="1";
                    }
                    // Digits are stripped to leave the element symbol used as the map key.
                    String mol=str.substring(m.start(), m.end()).replaceAll("[0-9]*", "");
                    start=m.end();
                    double val=0;
                    if(reactAtonMap.containsKey(mol)){
                        val=reactAtonMap.get(mol);
                    }
                    // Counts add up over metabolites: reactants "(2) h2o" with formula H2O give
                    // H=4 and O=2.
                    val+=(stoichiometry*Double.valueOf(count));
                    reactAtonMap.put(mol, val);
                }
            }
        }
        
        // An equation with no product side leaves prodAtonMap empty and prodCharge at 0.
        if(equationParts.length>1){
            for(String s:equationParts[1].split(" *\\+ *")){
            double stoichiometry = 1;
            if (s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*")) {
                stoichiometry = Double.valueOf(s.substring(s.indexOf("(") + 1, s.indexOf(")")));
            }
            s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
            TableUtil.clearTable(metaTb);
            metaTb.ABBREVIATION.value(s);
            if (!res2.fetch(metaTb)) {
                validate = "Metabolite " + s + " not found";
                break;
            }
                String charge=metaTb.CHARGE.value();
                if(charge==null||"".equals(charge.trim())){
                    isChargeMis=true;
                }
                if(!isChargeMis)prodCharge+=(Double.valueOf(charge)*stoichiometry);
                String str=metaTb.FORMULA.value();								
                if(str==null||"".equals(str.trim())){isFormularMis=true;}
                if(!isFormularMis){
                    Pattern p = Pattern.compile("[A-Z][a-z]?[0-9]*");								
                    Matcher m = p.matcher(str);
                    int start = 0;								
                    while (m.find(start)) {									
                        String count = str.substring(m.start(), m.end()).replaceAll("[A-Za-z]*", "");
                        if ("".equals(count.trim())) {
                            count = "1";
                        }
                        String mol = str.substring(m.start(), m.end()).replaceAll("[0-9]*", "");
                        start = m.end();
                        double val = 0;
                        if (prodAtonMap.containsKey(mol)) {
                            val = prodAtonMap.get(mol);
                        }
                        val += (stoichiometry * Double.valueOf(count));
                        prodAtonMap.put(mol, val);
                    }
                }
            }
        }
        boolean isForBalanced=false,isChaBalanced=false;
        // A not-found message is returned as it stands, before any balance verdict is built.
        if(!"".equals(validate)){return validate;}
        // Formula balance needs every formula present, the same number of elements on each side
        // and exactly equal totals for each element; sizes are compared first, so checking only
        // the reactant keys covers both maps.
        if(!isFormularMis&&reactAtonMap.size()==prodAtonMap.size()){
            isForBalanced=true;
            for(String k:reactAtonMap.keySet()){
                Double d1=reactAtonMap.get(k);
                Double d2=prodAtonMap.get(k);
                // Totals are compared as exact doubles, so counts scaled by fractional
                // stoichiometries must agree to the last bit.
                if(d2==null||d1.doubleValue()!=d2.doubleValue()){
                    isForBalanced=false;
                    break;
                }
            }
        }
            
        // Charge balance needs every charge present and equal sums; for example "(2) h" with
        // charge 1 gives 2 on that side.
        if(!isChargeMis&&prodCharge==reactCharge){
            isChaBalanced=true;
        }
        
        // Each verdict is either balanced, not balanced or NA; NA is used when a formula or charge
        // was missing.
        if(isForBalanced&&isChaBalanced){
            validate="yes";
        }else if(isForBalanced){
            validate+= "Balanced in formula;";
            if(isChargeMis){
                validate+= "NA for charge balance;";
            }else{
                validate+= "Not balanced in charge;";
            }
        }else if(isChaBalanced){
            validate+= "Balanced in charge;";
                if(isFormularMis){
                    validate+= "NA for formula balance;";
                }else{
                    validate+= "Not balanced in formula;";
                }
        }else{
            if(isFormularMis){
                validate+= "NA for formula balance;";
            }else{
                validate+= "Not balanced in formula;";
            }
            if(isChargeMis){
                validate+= "NA for charge balance;";
            }else{
                validate+= "Not balanced in charge;";
            }
        }
        return validate;
    }
    /**
     * Close action for table tabs: it drops the tab's PathCompMap entry so a later open builds a
     * new tab.
     */
    public class PathCompMapCloseAction implements TabbedPane.TabCloseAction{
        TreePath path;
        PathCompMapCloseAction(TreePath pPath){
            path=pPath;
        }
        @Override
        public boolean isCloseTab(int idx) {
            mainFrame.PathCompMap.remove(path);
            // Always allows the tab to close.
            return true;
        }
    }
    /**
     * File chooser filter that shows directories, so the user can move between folders, and files
     * whose lower-cased name ends with the given extension.
     */
    public class FileExtensionFilter extends FileFilter{
        String extension,descript;
        public FileExtensionFilter(String pExtension,String pDescript){
            this.extension=pExtension;
            this.descript=pDescript;
        }
        @Override
        public boolean accept(File file){ return file.isDirectory()|file.getName().toLowerCase().endsWith(extension);}
        @Override
        public String getDescription(){return descript;}
    }
    /**
     * Root node of the branch: right-click offers import, export, empty and close, each running on
     * the root's tree path; double-click does nothing.
     */
    public class CuratedDBRootActionItem implements ProjectTree.ActionItem{
        TreePath treePath;
        JPopupMenu popupMenu;
        String name;
        @Override        
        public String toString() {
            return name;
        }
        CuratedDBRootActionItem(String pName){
            name=pName;
            popupMenu=new JPopupMenu();
            JMenuItem importFile=new JMenuItem("Import database (.xls)");
            importFile.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    uploadExcelFile(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(importFile);
            JMenuItem downloadFile=new JMenuItem("Export database");
            downloadFile.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    downLoadExcelFile(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(downloadFile);
            JMenuItem TruncateDBMenu=new JMenuItem("Empty database");
            TruncateDBMenu.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    truncateDB(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(TruncateDBMenu);
            JMenuItem closeDBMenu=new JMenuItem("Close database");
            closeDBMenu.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // treePath is read when the menu item is clicked, so it reflects the path set
                    // by setPath after the node was added.
                    removeDataRootPath(treePath);
                }
            });
            popupMenu.add(closeDBMenu);
        }
        @Override
        public void mouseRightClickAction(Component component, int x, int y) {
            popupMenu.show(component, x, y);
        }

        @Override
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem) {
        }

        @Override
        public TreePath getPath() {
            return treePath;
        }

        @Override
        public void setPath(TreePath pTreePath) {
            treePath=pTreePath;
        }
    }
    /**
     * Closes the tabs of every table node under the root and then removes the root from the tree.
     */
    public void removeDataRootPath(TreePath treePath){
        try{
            // Children are read before the root is removed, while their paths can still be looked
            // up.
            TreeMap<String, TreePath> tableMap = mainFrame.tree.getChild(treePath);
            for (String tableName : tableMap.keySet()) {
                TreePath tmpPath = tableMap.get(tableName);
                Component comp = mainFrame.PathCompMap.get(tmpPath);
                if (comp != null) {
                    mainFrame.tabbedPane.remove(comp);
                    mainFrame.PathCompMap.remove(tmpPath);
                }
            }
            // Removing the root also takes its child table nodes out of the tree.
            mainFrame.tree.removePath(treePath);
        }catch(Exception e){
            // The cursor is reset only in the error path, before the message is shown.
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "CuratedDBFlowCtrl::removeDataRootPath():"+e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }
}

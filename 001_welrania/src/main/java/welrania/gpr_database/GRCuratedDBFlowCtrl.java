/*
 * Manages a reference database of two tables, metabolites and a reaction index, shown in the
 * application's project tree. openRefDatabase adds a root node with one child node per table. The
 * nested action items give those nodes popup menus and double-click handling that call back into
 * this controller to open a table tab, import or export an .xls workbook, empty both tables, or
 * check reaction equations for formula and charge balance. Open tabs are tracked in
 * mainFrame.PathCompMap keyed by tree path, and each bulk change to the data either closes or
 * refreshes the affected tabs. Long jobs run on a new thread that writes progress into
 * mainFrame.waitDialog and hides it at the end, while the calling thread shows the dialog right
 * after starting that thread.
 */
package welrania.gpr_database;

import db.Expr;
import db.Records;
import db._field;
import db._table;
import db.utilities.TableUtil;

import java.awt.Cursor;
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

import welrania.gpr_database.entities.bio_gr_ref_db.METABOLITE;
import welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX;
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

public class GRCuratedDBFlowCtrl
{
    /**
     * Owner frame that every method uses for the project tree, the tab pane, the PathCompMap of
     * open tabs, the database connection, the wait dialog and the last chosen file.
     */
    MainFrame mainFrame;

    /**
     * These two labels serve as tree node names, tab titles, export sheet names and the sheet
     * names the import looks for. A file exported here can therefore be imported again, and
     * renaming a label stops older files from matching on import.
     */
    final String MetaboliteIdx = "Metabolite Index";
    final String ReactionIdx = "Reaction Index";

    public GRCuratedDBFlowCtrl(MainFrame pMainFrame)
    {
        mainFrame = pMainFrame;
    }
    

    /**
     * open project reference database
     *
     * @param parentPath The parent node path of table nodes in tree structure
     */
    public void openRefDatabase(TreePath parentPath)
    {
        // Any failure while building the nodes is reported in a dialog, so the tree may keep
        // whatever nodes were added before the failure.
        try
        {
            // Name need to be unique, for when adding action atems into a tree
            final String nodeName = "Reference database";
            //#1.check existance
            TreeMap<String, TreePath> treeMap = mainFrame.tree.getChild(parentPath);
            // The node name is the only duplicate check: a second call under the same parent adds
            // nothing, so the database is loaded at most once per parent.
            if (treeMap.containsKey(nodeName)) //when already exists(loaded)
            {
                return;
            }

            //#2.add tree data file node.
            //(1) add root path : data file path
            CuratedDBRootActionItem dbRoot = new CuratedDBRootActionItem(nodeName);
            // The root goes into the tree before its children because they are attached under
            // dbRoot.getPath(), and getPath only returns what setPath stored.
            mainFrame.tree.addChild(dbRoot, parentPath);
            //(2) add child path : table path
            METABOLITE metabolite = new METABOLITE();
            REACTION_INDEX reaction_index = new REACTION_INDEX();

            //(3)add table node to the root path.
            CuratedDBTableActionItem tableItem = new CuratedDBTableActionItem(MetaboliteIdx, metabolite);
            // Each table node carries its own table object, which openBufferedTableTab later
            // passes to CurateTableSource to build the tab's data.
            mainFrame.tree.addChild(tableItem, dbRoot.getPath());
            tableItem = new CuratedDBTableActionItem(ReactionIdx, reaction_index);
            mainFrame.tree.addChild(tableItem, dbRoot.getPath());

        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    public void openBufferedTableTab(CuratedDBTableActionItem tbItem)
    {
        try
        {
            // A tab that is already open is found by its tree path and brought to the front
            // instead of opening a second copy.
            TableBuffered tmpTable = (TableBuffered) mainFrame.PathCompMap.get(tbItem.treePath);
            if (tmpTable != null)//check table exist
            {
                mainFrame.tabbedPane.setSelectedComponent(tmpTable);
                return;
            }
            //find out the table source.
            TableBuffered tp = CurateTableSource.getTableBuffered(new CurateTableSource(tbItem.table, mainFrame.modeDb.conn, mainFrame));
            // The tree path is the shared key between the tab component, PathCompMap and the close
            // action, so all three must use the same TreePath object.
            tp.treePath = tbItem.treePath;//put treePath as key of PathCompMap
            // The close action removes this path from PathCompMap when the user closes the tab, so
            // the next double click builds a new tab instead of selecting a closed one.
            mainFrame.tabbedPane.addCloseIconTab(tbItem.name, tp, tbItem.treePath.toString(), new PathCompMapCloseAction(tbItem.treePath));
            mainFrame.PathCompMap.put(tbItem.treePath, tp);
            mainFrame.tabbedPane.setSelectedComponent(tp);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, "GRCuratedDBFlowCtrl::openBufferedTableTab():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
        // Reached on success, on the early return's path only if no return happened, and after an
        // error; it resets the cursor that a caller may have set to busy.
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    /**
     * download Excel file
     */
    public void downLoadExcelFile(CuratedDBRootActionItem fileItem)
    {
        try
        {
            // Export runs on a worker thread so the wait dialog, shown after start(), can display
            // progress; the worker hides it at the end on both success and error.
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String msg = "Export excel file ...";
                        mainFrame.waitDialog.textArea.setText(msg);
                        //#1.get download file full path
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        // The suggested name is download_file.xls in the folder of the last used
                        // file, or in the chooser's default folder when no file has been used yet.
                        if (mainFrame.currFile != null)//start in the folder of the last file
                        {
                            fileChooser.setSelectedFile(new File(mainFrame.currFile.getParent() + "/download_file.xls"));
                        } 
                        else
                        {
                            fileChooser.setSelectedFile(new File("download_file.xls"));
                        }
                        // Cancelling the chooser writes nothing and leaves currFile unchanged; the
                        // dialog is still hidden below.
                        if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION)
                        {
                            // A HashMap fixes no iteration order, so the order of the two sheets
                            // in the workbook is not guaranteed.
                            HashMap<String, _table> tbMap = new HashMap<String, _table>();
                            tbMap.put(MetaboliteIdx, new METABOLITE());
                            tbMap.put(ReactionIdx, new REACTION_INDEX());

                            mainFrame.currFile = fileChooser.getSelectedFile();
                            //POI create file
                            Workbook wb = new HSSFWorkbook();
                            // One Records object is reused for both tables; each fetch starts a
                            // new result set for the table being read.
                            Records res = new Records(mainFrame.modeDb.conn);
                            //#2.traverse table map and get table data .
                            for (String tn : tbMap.keySet())
                            {
                                _table tb = tbMap.get(tn);

                                Sheet sheet = wb.createSheet(tn);//POI:create sheet 

                                TreeMap<String, _field> dataFieldMap = new TreeMap<String, _field>();
                                //table fields sorted by name
                                dataFieldMap.putAll(TableUtil.getNameFieldMapFromTable(tb));

                                // ROW_NUM is looked up before it is removed from the map, so rows
                                // are written in the order they had on import.
                                res.fetch(tb, new Expr().orderBy(dataFieldMap.get("ROW_NUM")));//order by ROW_NUM
                                // Removing ROW_NUM leaves it out of the header and out of every
                                // data row; the import rebuilds it from the row position.
                                dataFieldMap.remove("ROW_NUM");//do not download ROW_NUM
                                int rowIdx = 0;
                                int colIdx = 0;
                                //create head row.
                                Row row = sheet.createRow(rowIdx);//POI create row
                                // The TreeMap sorts field names alphabetically, so header cells
                                // and data cells follow the same column order.
                                for (String fn : dataFieldMap.keySet())
                                {
                                    row.createCell(colIdx).setCellValue(fn);//write table head.
                                    colIdx++;
                                }
                                while (res.next(tb))
                                {
                                    // Progress is posted when rowIdx is 0, 99, 198 and so on,
                                    // counting rows written before the current one.
                                    if (rowIdx%99==0)
                                    {
                                        mainFrame.waitDialog.textArea.setText(msg + "\nProgress of table " + tn + ": " + rowIdx);
                                    }
                                    rowIdx++;
                                    // Row 0 holds the header, so data rows start at index 1 and
                                    // rowIdx ends equal to the number of data rows.
                                    row = sheet.createRow(rowIdx);
                                    colIdx = 0;
                                    for (String fn : dataFieldMap.keySet())
                                    {
                                        // res.next(tb) loads the current record into the table's
                                        // field objects, and the map holds those same fields, so
                                        // _getString returns the current row's value.
                                        row.createCell(colIdx).setCellValue(dataFieldMap.get(fn)._getString());//write table
                                        colIdx++;
                                    }
                                }
                                msg += "\nExport table " + tn + " finished.";
                            }
                            // The final status text is a fixed string and does not depend on the
                            // sheet names or the order the tables were written in.
                            mainFrame.waitDialog.textArea.setText("Export excel file ...\nExport table METABOLITE finished.\nExport table REACTION_INDEX finished.\nFile storing...");
                            // The workbook is built in memory and written only after both sheets
                            // are complete.
                            FileOutputStream fileOut = new FileOutputStream(mainFrame.currFile);
                            wb.write(fileOut);
                            fileOut.close();
                        }
                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    }
                    // Runs after success, cancel or error, closing the wait dialog that the caller
                    // opened.
                    mainFrame.waitDialog.setVisible(false);
                }
            }.start();
            // Shown from the calling thread after the worker starts; if the dialog is modal, this
            // call blocks until the worker hides it.
            mainFrame.waitDialog.setVisible(true);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    /**
     * truncate data base
     */
    public void truncateDB(CuratedDBRootActionItem fileItem)
    {
        try
        {
            // With custom option labels the dialog returns the index of the chosen button: 0 for
            // Yes, 1 for Cancel, or CLOSED_OPTION when the window is closed.
            int result = JOptionPane.showOptionDialog(mainFrame,
                    "This action will empty all the data in the reference database." + "\n" + "Would you like to continue?",
                    "Warning Message:",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, new String[]
                    {
                        "Yes", "Cancel"
                    }, "Cancel");

            // YES_OPTION equals 0, the index of the Yes button, so only Yes continues.
            if (result != JOptionPane.YES_OPTION)//cancel before
            {
                return;
            }
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mainFrame.waitDialog.textArea.setText("Truncate reference database ...\n");
                        Records res = new Records(mainFrame.modeDb.conn);
                        //delete metabolite
                        mainFrame.waitDialog.textArea.append("Deleting table METABOLITE...");
                        // alias() supplies the database table name used in the raw SQL statement;
                        // METABOLITE is emptied before REACTION_INDEX.
                        res.executeUpdate("TRUNCATE TABLE " + new METABOLITE().alias());
                        mainFrame.waitDialog.textArea.append("Done!" + "\n" + "Deleting table REACTION_INDEX...");
                        res.executeUpdate("TRUNCATE TABLE " + new REACTION_INDEX().alias());
                        mainFrame.waitDialog.textArea.append("Done!");

                    }
                    catch (Exception e)
                    {
                        JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    }
                    mainFrame.waitDialog.setVisible(false);
                }
            }.start();
            // If the wait dialog is modal, this blocks until the worker hides it, so the refresh
            // below sees the emptied tables.
            mainFrame.waitDialog.setVisible(true);
            //#3.refresh table when opened
            TreeMap<String, TreePath> tableMap = mainFrame.tree.getChild(fileItem.treePath);
            for (String tableName : tableMap.keySet())
            {
                TreePath tmpPath = tableMap.get(tableName);
                java.awt.Component comp = mainFrame.PathCompMap.get(tmpPath);
                // Only children that have an open tab are refreshed; closed tables will load fresh
                // data when opened.
                if (comp instanceof TableBuffered)
                {
                    ((TableBuffered) comp).refreshTable(true);
                }
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    
    /**
     * upload Excel file 
     */
    public void uploadExcelFile(CuratedDBRootActionItem fileItem)
    {
        try
        {
            boolean isEmpty = false;
            // The database counts as empty only when both fetches find no rows; REACTION_INDEX is
            // checked first and METABOLITE only when it has none.
            Records resTmp = new Records(mainFrame.modeDb.conn);
            if (!resTmp.fetch(new REACTION_INDEX()))
            {
                if (!resTmp.fetch(new METABOLITE()))
                {
                    isEmpty = true;
                }
            }
            
            if (!isEmpty)
            {
                // The replace warning appears only when either table holds data; importing into an
                // empty database skips the prompt.
                int result = JOptionPane.showOptionDialog(mainFrame,
                        "This action will replace the reference data." + "\n" + "Would you like to continue?",
                        "Import reference database",
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        null, new String[]
                        {
                            "Import", "Cancel"
                        }, "Upload");

                // Import is button index 0, which equals YES_OPTION; Cancel or closing the dialog
                // ends the import before a file is chosen.
                if (result != JOptionPane.YES_OPTION)//cancel before
                {
                    return;
                }
            }
            //#1.get data file full path
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // The filter lists folders and names ending in xls, in any letter case.
            fileChooser.setFileFilter(new FileExtensionFilter("xls", "Excel 97-2003 files"));

            if (mainFrame.currFile != null)//start in the folder of the last file
            {
                // When the last file is a regular file the chooser starts at its folder; otherwise
                // the stored path is used as it stands.
                fileChooser.setSelectedFile(mainFrame.currFile.isFile() ? mainFrame.currFile.getParentFile() : mainFrame.currFile);
            }
            // Choosing a file stores it as currFile before the worker starts, and the worker reads
            // the file from currFile.
            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION)
            {
                mainFrame.currFile = fileChooser.getSelectedFile();
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The progress message grows step by step and each status line
                            // rewrites the whole text area with it.
                            String msg = "Importing excel file " + mainFrame.currFile.getName() + " ...\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            Records res = new Records(mainFrame.modeDb.conn);
                            HashMap<String, _table> tbMap = new HashMap<String, _table>();
                            tbMap.put(MetaboliteIdx, new METABOLITE());
                            tbMap.put(ReactionIdx, new REACTION_INDEX());

                            //POI read excel file before the tables are emptied, so a file that
                            //fails to read leaves them as they were
                            Workbook wb;
                            try (InputStream inp = new FileInputStream(mainFrame.currFile))
                            {
                                wb = WorkbookFactory.create(inp);
                            }

                            //delete metabolite
                            msg += "Deleting table Metabolite Index..." + "\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            // Both tables are emptied before any sheet is read, so rows for a
                            // table whose sheet is missing from the workbook are not restored.
                            res.delete(tbMap.get(MetaboliteIdx));

                            //delete reaction
                            msg += "Deleting table Reaction Index..." + "\n";
                            mainFrame.waitDialog.textArea.setText(msg);
                            res.delete(tbMap.get(ReactionIdx));

                            //create metabolite table and reaction table
                            for (int i = 0; i < wb.getNumberOfSheets(); i++)
                            {
                                Sheet sheet = wb.getSheetAt(i);
                                String sheetName = sheet.getSheetName();
                                // Sheets are matched to tables by exact name; sheets with any
                                // other name are ignored.
                                _table tb = tbMap.get(sheetName);//get table object by sheet name
                                if (tb != null)//only generate metabolite table and reaction table
                                {
                                    msg += "Generating " + sheetName;
                                    mainFrame.waitDialog.textArea.setText(msg + " ..." );
                                    //get the map: fieldName,field(initialized by database structure)
                                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tb);
                                    //get the map: idx,fieldName from excel cell
                                    HashMap<Integer, String> idNameMap = new HashMap<Integer, String>();//from excel file
                                    // Row 0 must hold the column names; the header is assumed to
                                    // be text cells.
                                    Row row = sheet.getRow(0);//head row
                                    for (int c = 0; c < row.getLastCellNum(); c++)
                                    {
                                        Cell cell = row.getCell(c);
                                        // Header columns run from column 0 up to the first empty
                                        // cell; data cells beyond that point have no name and are
                                        // skipped below.
                                        if (cell == null)//the table head is end.
                                        {
                                            break;
                                        }
                                        // The map links a column index to its header text, so data
                                        // cells are matched by column position rather than by
                                        // order in the table.
                                        idNameMap.put(c, cell.getStringCellValue());//maintain the order and index of table head
                                    }

                                    //create table by each row.
                                    int idx = 0;
                                    // getLastRowNum is zero-based, so looping from 1 to maxRow
                                    // inclusive covers every row below the header.
                                    int maxRow = sheet.getLastRowNum();
                                    for (int j = 1; j <= maxRow; j++)
                                    {
                                        // Progress is shown every 13 rows; for example with maxRow
                                        // 40 it appears at rows 13, 26 and 39.
                                        if (j%13==0)
                                        {
                                            mainFrame.waitDialog.textArea.setText(msg + ": " + j + "/" + maxRow);
                                        }
                                        row = sheet.getRow(j);//get each row
                                        // Missing rows are skipped and do not advance idx, so
                                        // ROW_NUM values stay consecutive; for rows 1, 2 and 4
                                        // they become 0, 1 and 2.
                                        if (row == null)//a blank row
                                        {
                                            continue;
                                        }
                                        // Clearing first keeps values of the previous row from
                                        // carrying into fields this row leaves unset. ROW_NUM is
                                        // then set from idx, and a sheet column named ROW_NUM
                                        // would overwrite it because columns are filled
                                        // afterwards.
                                        TableUtil.clearTable(tb);
                                        //ROW_NUM: index of the imported row
                                        dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                                        //fill other column.
                                        for (int c = 0; c < row.getLastCellNum(); c++)
                                        {
                                            // filter the field those dont exist in the data base(user specified as comments)
                                            String fieldName = idNameMap.get(c);
                                            // Cells to the right of the header's end have no
                                            // column name and are dropped.
                                            if (fieldName == null)
                                            {
                                                continue;
                                            }
                                            //uppercase name to match with database
                                            _field f = dataFieldMap.get(fieldName.toUpperCase());
                                            // Header names are uppercased to match the field
                                            // names; a header that matches no field is skipped.
                                            if (f == null)
                                            {
                                                continue;
                                            }
                                            Cell cell = row.getCell(c);
                                            if (cell == null)//no value in cell filled by _table initialization
                                            {
                                                f._setString("");//make sure value is paired
                                                continue;
                                            }
                                            // Text cells are copied as they are.
                                            if (cell.getCellType() == Cell.CELL_TYPE_STRING)
                                            {
                                                f._setString(cell.getStringCellValue());
                                            }
                                            else if (cell.getCellType()== Cell.CELL_TYPE_NUMERIC)
                                            {
                                                // Numeric cells become the text of a double, so a
                                                // whole number like 3 is stored as "3.0".
                                                f._setString(String.valueOf(cell.getNumericCellValue()));
                                            }
                                            else
                                            {
                                                f._setString(cell.toString());
                                            }
                                        }
                                        //insert records table
                                        res.insert(tb);
                                        // idx counts inserted rows only, so it advances once per
                                        // non-blank sheet row.
                                        idx++;
                                    }
                                    // The count shown when a sheet finishes is maxRow even if some
                                    // rows were blank.
                                    msg += ": " + maxRow + "/" +maxRow+"\n";
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                        mainFrame.waitDialog.setVisible(false);
                    }
                }.start();
                // Runs once the wait dialog's setVisible(true) returns; tabs of both tables are
                // then closed because their buffered data no longer matches the new content.
                mainFrame.waitDialog.setVisible(true);

                //close the table tabs that are open
                TreeMap<String, TreePath> tableMap = mainFrame.tree.getChild(fileItem.treePath);
                // Both the tab and its PathCompMap entry are removed so a later double click
                // builds a fresh tab.
                for (String tableName : tableMap.keySet())
                {
                    TreePath tmpPath = tableMap.get(tableName);
                    java.awt.Component comp = mainFrame.PathCompMap.get(tmpPath);
                    if (comp != null)
                    {
                        mainFrame.tabbedPane.remove(comp);
                        mainFrame.PathCompMap.remove(tmpPath);
                    }
                }
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * delete project data
     */
    public void removeDataRootPath(TreePath treePath)
    {
        try
        {
            //#1. remove tree node(s)
            //clear the buffer of the selected project
            TreeMap<String, TreePath> tableMap = mainFrame.tree.getChild(treePath);
            // Tabs of the child table nodes are closed before the tree path is removed, because
            // the child paths are read from the tree.
            for (String tableName : tableMap.keySet())
            {
                TreePath tmpPath = tableMap.get(tableName);
                java.awt.Component comp = mainFrame.PathCompMap.get(tmpPath);
                if (comp != null)
                {
                    mainFrame.tabbedPane.remove(comp);
                    mainFrame.PathCompMap.remove(tmpPath);
                }
            }
            // Removing the root path also takes its table nodes out of the tree, and
            // openRefDatabase can then add the database again.
            mainFrame.tree.removePath(treePath);
        }
        catch (Exception e)
        {
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            JOptionPane.showMessageDialog(mainFrame, "GRCuratedDBFlowCtrl::removeDataRootPath():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
        
    /**
     * Evaluation equation
     */
    public void evalueAtionEquetion(CuratedDBTableActionItem tableItem)
    {
        try
        {
            // Runs on the worker thread started by the table node's menu; that thread hides the
            // wait dialog after this returns.
            mainFrame.waitDialog.textArea.setText("Evaluating");
            Records res = new Records(mainFrame.modeDb.conn);
            // A second Records object does the updates so the result set being read through res is
            // not disturbed.
            Records res2 = new Records(mainFrame.modeDb.conn);
            REACTION_INDEX reacIdx = new REACTION_INDEX();
            // Only rows with an EQUATION are fetched; equations that are empty after trimming are
            // skipped below and keep their old VALIDATION value.
            res.fetch(reacIdx,reacIdx.EQUATION.isNotNull());
            int cc=0;
            while(res.next(reacIdx))
            {
                // A dot is added on rows 0, 100, 200 and so on as a progress mark.
                if (cc++%100==0)
                {
                    mainFrame.waitDialog.textArea.append(".");
                }
                //#.read equetion from each row
                String equation=reacIdx.EQUATION.value();
                // Each equation is checked with a fresh Records object, so validation's lookups do
                // not touch either open result set.
                if ("".equals(equation.trim()))
                {
                    continue;
                }
                //#.validation
                String validate=validation(equation,new Records(mainFrame.modeDb.conn));
                
                //#.update the reaction table
                REACTION_INDEX reacKey = new REACTION_INDEX();
                REACTION_INDEX reacData = new REACTION_INDEX();
                reacData.VALIDATION.value(validate);
                reacKey.ABBREVIATION.value(reacIdx.ABBREVIATION.value());
                reacKey.ROW_NUM.value(reacIdx.ROW_NUM.value());
                // The row is found by ABBREVIATION and ROW_NUM together, and only VALIDATION is
                // set in reacData, so only that column changes.
                res2.update(reacData, reacKey); 
            }
            //#3.refresh when table is oppened
            java.awt.Component comp = mainFrame.PathCompMap.get(tableItem.treePath);
            // Only the tab of the node whose menu started the run is refreshed, and only if it is
            // open; the reaction table is evaluated whichever of the two nodes was clicked.
            if (comp instanceof TableBuffered)
            {
                ((TableBuffered) comp).refreshTable(true);
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(mainFrame, "GRCuratedDBFlowCtrl::evalueAtionEquetion():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }
    
    /**
     * Returns "Uncharacteristic equation" when the text fits neither form, "Metabolite X not
     * found; " when a name is missing, "yes" when formula and charge both balance, and otherwise
     * notes on each balance, where a balance is NA when any metabolite lacks that data.
     */
    public static String validation(String equation,Records res2)throws Exception
    {
        String validate = "";
        // idToken is a metabolite abbreviation, numToken a coefficient such as 2, 0.5 or 1.5E-3,
        // and localeToken a one-letter compartment tag in brackets.
        String idToken = "[0-9a-zA-Z\\-_]+";
        String numToken="[0-9]+(\\.[0-9]+)?(E\\-[0-9]+)?";
        String localeToken = "\\[[cnmegxpvhlr]\\]";
        // The first form has one compartment prefix, as in "[c] : (2) a + b --> c"; the second
        // tags each metabolite, as in "a[c] + b[c] <==> (2) c[c]". The arrow may be -->, ==>, <-->
        // or <==>.
        if (!(equation.matches("\\[[cnmegxpvhlr]\\] : (\\("+numToken+"\\))? *"+idToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+" *)* *(<| *)((==)|(--))> *(\\("+numToken+"\\))? *"+idToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+" *)*")||
                equation.matches("(\\("+numToken+"\\))? *"+idToken+localeToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+localeToken+" *)* *(<| *)((==)|(--))> *(\\("+numToken+"\\))? *"+idToken+localeToken+" *(\\+ *(\\("+numToken+"\\))? *"+idToken+localeToken+" *)*") ))
        {
            // A pattern failure returns at once, before any metabolite is looked up.
            return "Uncharacteristic equation";
        }
        
        METABOLITE metaTb = new METABOLITE();
        HashMap<String, Double> reactAtonMap = new HashMap<String, Double>();
        HashMap<String, Double> prodAtonMap = new HashMap<String, Double>();

        double reactCharge = 0;
        double prodCharge = 0;

        // The prefix is removed so both forms reach the splitting code with one compartment or
        // none per metabolite.
        if (equation.matches("\\[[cnmegxpvhlr]\\] :.*"))
        {
            equation = equation.replaceFirst("\\[[cnmegxpvhlr]\\] : *", "");
        }
        // Once a metabolite lacks a charge or a formula, the flag stays true for the rest of both
        // sides and that total stops growing.
        boolean isChargeMis=false;
        boolean isFormularMis=false;
        //split into reactant and product sides
        String[] equationParts = equation.split(" *(<| *)((==)|(--))> *");
        // For example "(2) a + b" gives "(2) a" and "b", with coefficients 2 and 1.
        for (String s : equationParts[0].split(" *\\+ *"))
        {
            double stoichiometry = 1;
            // The coefficient is the text between the first "(" and the first ")", so "(1.5E-3) a"
            // gives 0.0015; without brackets it stays 1.
            if(s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*"))
            {
                stoichiometry = Double.valueOf(s.substring(s.indexOf("(") + 1, s.indexOf(")")));
            }       
            //strip stoichiometry and compartment to get the metabolite abbreviation
            s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
            // clearTable leaves only the abbreviation set, so the fetch looks up this metabolite
            // and not values left from the last one.
            TableUtil.clearTable(metaTb);
            metaTb.ABBREVIATION.value(s);
            // A missing metabolite stops this side; the product side still runs and a missing
            // product replaces the message, so only the last one found is reported.
            if(!res2.fetch(metaTb))
            {
                validate="Metabolite "+s+" not found; ";
                break;
            }
            String charge=metaTb.CHARGE.value();
            // A blank or null charge marks charge data as missing; otherwise the charge times the
            // coefficient is added, so two units of charge -1 add -2.
            if (charge == null || "".equals(charge.trim()))
            {
                isChargeMis=true;
            }
            if (!isChargeMis)
            {
                reactCharge += Double.valueOf(charge)*stoichiometry;
            }
            
            //count atoms of the formula
            String str =metaTb.FORMULA.value();
            // A blank or null formula marks formula data as missing for the whole equation.
            if (str == null || "".equals(str.trim()))
            {
                isFormularMis=true;
            }
            if (!isFormularMis)
            {
                // Each match is an element symbol with an optional count; "C6H12O6" gives C 6, H
                // 12, O 6, and "CO2" gives C 1, O 2.
                Pattern p = Pattern.compile("[A-Z][a-z]?[0-9]*");
                Matcher m = p.matcher(str);
                int start = 0;
                while (m.find(start))
                {
                    // Letters are removed to leave the count, and an empty count means one atom.
                    String count = str.substring(m.start(), m.end()).replaceAll("[A-Za-z]*", "");
                    if ("".equals(count))
                    {
                        count = "1";
                    }
                    // Digits are removed to leave the element symbol, and its count times the
                    // coefficient is added; "(2)" with "H2O" adds H 4 and O 2.
                    String mol = str.substring(m.start(), m.end()).replaceAll("[0-9]*", "");
                    start = m.end();
                    double val = 0;
                    if (reactAtonMap.containsKey(mol))
                    {
                        val = reactAtonMap.get(mol);
                    }
                    val += stoichiometry*Double.valueOf(count);

                    reactAtonMap.put(mol, val);
                }
            }
        }
        // Without an arrow part there are no products; the patterns above always need an arrow, so
        // this only guards the split.
        if (equationParts.length > 1)
        {
            for (String s : equationParts[1].split(" *\\+ *"))
            {
                double stoichiometry = 1;
                if(s.matches(".*\\([0-9\\.]+(E\\-[0-9]+)*\\).*"))
                {
                    stoichiometry = Double.valueOf(s.substring(s.indexOf("(") + 1, s.indexOf(")"))) ;            
                }
                s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "");
                TableUtil.clearTable(metaTb);
                metaTb.ABBREVIATION.value(s);
                if(!res2.fetch(metaTb))
                {
                    validate="Metabolite "+s+" not found; ";
                    break;
                }
                String charge=metaTb.CHARGE.value();
                if (charge == null || "".equals(charge.trim()))
                {
                    isChargeMis=true;
                }
                if (!isChargeMis)
                {
                    prodCharge += Double.valueOf(charge)*stoichiometry;
                }
                
                //count atoms of the formula
                String str =metaTb.FORMULA.value();
                if (str == null || "".equals(str.trim()))
                {
                    isFormularMis=true;
                }
                if (!isFormularMis)
                {
                    Pattern p = Pattern.compile("[A-Z][a-z]?[0-9]*");
                    Matcher m = p.matcher(str);
                    int start = 0;
                    while (m.find(start))
                    {
                        String count = str.substring(m.start(), m.end()).replaceAll("[A-Za-z]*", "");
                        if ("".equals(count.trim()))
                        {
                            count = "1";
                        }
                        String mol = str.substring(m.start(), m.end()).replaceAll("[0-9]*", "");
                        start = m.end();
                        double val = 0;
                        if (prodAtonMap.containsKey(mol))
                        {
                            val = prodAtonMap.get(mol);
                        }
                        val += stoichiometry*Double.valueOf(count);
                        prodAtonMap.put(mol, val);
                    }
                }
            }
        }
        boolean isForBalanced=false;
        boolean isChaBalanced=false;
        // A not-found message is returned before any balance is judged.
        if (!"".equals(validate))
        {
            return validate;
        }
        
        // Formulas balance when both sides list the same elements with equal totals; for "(2) h +
        // o --> (2) w" with formulas H2, O2, H2O this is H 4 and O 2 on each side.
        if (!isFormularMis&&reactAtonMap.size() == prodAtonMap.size())
        {
            isForBalanced=true;

            for (String k : reactAtonMap.keySet())
            {
                Double d1 = reactAtonMap.get(k);
                Double d2 = prodAtonMap.get(k);
                // Totals are compared as exact doubles, so sums that differ only by rounding count
                // as unbalanced.
                if (d2==null||d1.doubleValue() != d2.doubleValue())
                {
                    isForBalanced=false;
                    break;
                }
            }
        }
        // Charge sums are compared exactly as doubles, and missing charge data always fails this
        // test.
        if (!isChargeMis&&prodCharge == reactCharge)
        {
            isChaBalanced=true;
        }
        // Only this case returns the bare "yes"; every other outcome appends one note about
        // formula balance and one about charge balance.
        if (isForBalanced&&isChaBalanced) 
        {
            validate="yes";
        }
        else if (isForBalanced)
        {
            // The charge note says NA when charge data was missing and "Not balanced" when it was
            // present but the sums differed.
            validate+="Balanced in formula; ";
            if(isChargeMis)
            {
               validate+="NA for charge balance; ";
            }
            else
            {
               validate+="Not balanced in charge; ";
            }
        }
        else if (isChaBalanced)
        {
            validate+="Balanced in charge; ";
            if(isFormularMis)
            {
               validate+="NA for formula balance; ";
            }
            else
            {
               validate+="Not balanced in formula; ";
            }
        }
        else
        {
            if(isFormularMis)
            {
               validate+="NA for formula balance; ";
            }
            else
            {
               validate+="Not balanced in formula; ";
            }
            if(isChargeMis)
            {
               validate+="NA for charge balance; ";
            }
            else
            {
               validate+="Not balanced in charge; ";
            }
        }

        // validate is empty at the start of the branches above, so the result holds only the notes
        // they added.
        return validate;
    }
      
    /**
     * Tree item for the database root; its popup menu routes import, export, empty and close to
     * this controller's methods, passing itself so the methods can reach its tree path.
     */
    public class CuratedDBRootActionItem implements ProjectTree.ActionItem
    {
        //content will display in project tree 
        @Override
        public String toString()
        {
            return name;
        }
        //initialize when constructed
        TreePath treePath;//represent current path whose ActionItem is associated 
        String name;
        JPopupMenu popupMenu;

        /**
         * treePath is not set here; it stays null until setPath is called, and the menu actions
         * read it only when clicked.
         */
        CuratedDBRootActionItem(String pName)
        {
            name = pName;
            popupMenu = new JPopupMenu();

            JMenuItem importFile = new JMenuItem("Import database (.xls)");
            importFile.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    uploadExcelFile(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(importFile);

            JMenuItem downloadFile = new JMenuItem("Export database");
            downloadFile.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    downLoadExcelFile(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(downloadFile);

            JMenuItem TruncateDBMenu = new JMenuItem("Empty database");
            TruncateDBMenu.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    truncateDB(CuratedDBRootActionItem.this);
                }
            });
            popupMenu.add(TruncateDBMenu);

            JMenuItem closeDBMenu = new JMenuItem("Close database");
            closeDBMenu.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    // Passes the root's own path, so closing removes this database node and its
                    // table nodes from the tree.
                    removeDataRootPath(CuratedDBRootActionItem.this.treePath);
                }
            });
            popupMenu.add(closeDBMenu);
        }
        //action when mouse right click associated with current path.
        //component is root,used to show the Popup menu
        //x, y indicate the location to pop up menu.
        @Override
        public void mouseRightClickAction(java.awt.Component component, int x, int y)
        {
            popupMenu.show(component, x, y);
        }
        //action when double clicked(doing nothing)
        @Override
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem)
        {
        }
        //get/set path members
        @Override
        public TreePath getPath()
        {
            return treePath;
        }

        @Override
        public void setPath(TreePath pTreePath)
        {
            treePath = pTreePath;
        }
    }

    /**
     * Tree item for one table node; it holds the table object that openBufferedTableTab uses to
     * build the tab's contents.
     */
    public class CuratedDBTableActionItem implements ProjectTree.ActionItem
    {
        //content will display in project tree 
        public String name;
        public TreePath treePath;//represent current path whose ActionItem is associated
        _table table;
        JPopupMenu popupMenu;

        @Override
        public String toString()
        {
            return name;
        }
        CuratedDBTableActionItem(String pName, _table tb)
        {
            name = pName;
            table = tb;

            popupMenu = new JPopupMenu();

            // The evaluate entry is added for both table nodes, and in each case it checks the
            // reaction table.
            JMenuItem evaluation = new JMenuItem("Evaluate charge/formula balance");
            evaluation.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt)
                {
                    // The evaluation runs on its own thread, and this thread hides the wait dialog
                    // once evalueAtionEquetion returns, even after an error that it reported.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            evalueAtionEquetion(CuratedDBTableActionItem.this);
                            mainFrame.waitDialog.setVisible(false);
                        }
                    }.start();
                    mainFrame.waitDialog.setVisible(true);
                }
            });
            popupMenu.add(evaluation);
        }

        //action when mouse right click current associated path(show popup menu)
        @Override
        public void mouseRightClickAction(java.awt.Component component, int x, int y)
        {
            popupMenu.show(component, x, y);
        }

        //action when double clicked(open tables)
        @Override
        public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem)
        {
            // Opens a tab for this table, or selects it when it is already open.
            openBufferedTableTab(CuratedDBTableActionItem.this);   
        }
        //get/set path members
        @Override
        public TreePath getPath()
        {
            return treePath;
        }

        @Override
        public void setPath(TreePath pTreePath)
        {
            treePath = pTreePath;
        }
    }

    /**
     * Handed to the tab pane for each table tab; it keeps the tab's tree path so the map entry can
     * be dropped on close.
     */
    public class PathCompMapCloseAction implements TabbedPane.TabCloseAction
    {
        TreePath path;
        PathCompMapCloseAction(TreePath pPath)
        {
            path = pPath;
        }

        @Override
        public boolean isCloseTab(int idx)
        {
            // Removing the entry keeps PathCompMap in step with the tabs, and returning true lets
            // every close go ahead.
            mainFrame.PathCompMap.remove(path);
            return true;
        }
    }

    public class FileExtensionFilter extends FileFilter
    {
        String extension;//supported file extension type

        String descript;

        public FileExtensionFilter(String pExtension, String pDescript)
        {
            extension = pExtension;
            descript = pDescript;
        }

        @Override
        public boolean accept(File file)
        {
            // Folders are always accepted so the user can browse into them; file names are
            // lowercased before the suffix test, so "DATA.XLS" is accepted.
            return file.isDirectory() | file.getName().toLowerCase().endsWith(extension);
        }

        @Override
        public String getDescription()
        {
            return descript;
        }
    }
}

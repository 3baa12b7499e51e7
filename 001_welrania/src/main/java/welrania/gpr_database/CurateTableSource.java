/*
 * Serves one database table to a paged Swing table view, using its ROW_NUM column as each row's
 * 0-based position. getBuffer asks getPage for a window of ROW_NUM values around a requested index
 * and keeps that window in buffer. sortByColumn, insertRec and deleteRec rewrite ROW_NUM in the
 * database so the positions stay in step with the view. These three run in a background thread
 * while a WaitDialog is shown, and report errors in a message dialog. getTableBuffered wraps a
 * source in a TableBuffered whose edit forms write back through updateRec and insertRec, checking
 * EQUATION text with a validator picked by table type.
 */
package welrania.gpr_database;

import db.Expr;
import db.Records;
import db.TableJoin;
import db._field;
import db._int;
import db._number;
import db._table;
import db.utilities.TableUtil;

import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX;
import welrania.gpr_database.gui.EquetionEvaluationDialog;
import welrania.gui.TableBuffered;
import welrania.gui.TableSource;
import welrania.gui.WaitDialog;

/**
 * Every query works on a fresh instance of the wrapped table's class, made by reflection, so table
 * itself serves only as a template.
 */
public class CurateTableSource implements TableSource {

    /**
     * Exclusive end of the last window fetched, equal to its start plus its size; getBuffer uses
     * it to decide whether to reuse buffer.
     */
    public int eofPoint = 0;
    /**
     * Last fetched page, mapping ROW_NUM to that row's values in header order; updateRec patches
     * it in place.
     */
    public TreeMap<Integer, ArrayList<String>> buffer;
    /**
     * Column names in field order, minus ROW_NUM, which is used as the key rather than shown.
     */
    public ArrayList<String> header;
    _table table;   
    /**
     * Row count read from the database at construction and by reCountTable; insertRec and
     * deleteRec adjust it by one after a successful change.
     */
    public int totalRec;
    Connection conn;
    JFrame frame;
    
    /**
     * table and conn must be set before getCount and createHeader run, since both use them; frame
     * is only needed later by the dialogs.
     */
    public CurateTableSource(_table tb, Connection pConn,JFrame pFrame) throws Exception {
       table=tb;
       conn=pConn;
        totalRec = getCount();
        header = createHeader();
        frame=pFrame;
    }

    public void reCountTable() throws Exception {
        totalRec = getCount();
    }

    /**
     *
     * @return row count
     */
    private int getCount() throws Exception {
        // COUNT over a new instance of the table class, so the query targets the same table
        // without touching fields on table.
        _number count = _number.count(table.getClass().newInstance());
        TableJoin tj = new TableJoin(
                new _field[]{count
                });
        Expr exp = new Expr();
        Records res = new Records(conn);
        res.fetch(tj, exp);
        // A count query returns one row, so the false branch is only a fallback that reports an
        // empty result as 0.
        if (res.next(tj)) {
            return count.value().intValue();
        } else {
            return 0;
        }
    }

    private ArrayList<String> createHeader() throws Exception {
        ArrayList<String> res = new ArrayList<String>();
        for (int i = 0; i < table.fieldList.length; i++) {
            res.add(table.fieldList[i]._getFieldName());
        }
        // Removes by equality and only the first match; if there is no ROW_NUM field the list is
        // left as is.
        res.remove("ROW_NUM");
        return res;
    }

    /**
     * Fetches rows whose ROW_NUM lies in the half-open range from idx to idx+size, in ROW_NUM
     * order. For example, idx 400 and size 200 give rows 400 to 599.
     */
    public TreeMap<Integer, ArrayList<String>> getPage(int idx, int size) throws Exception {
         // fetch and next write each row into this instance's fields, and fieldMap holds those
         // same field objects, so reading fieldMap after next yields the current row.
         _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> fieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        TreeMap<Integer, ArrayList<String>>treeMap= new TreeMap<Integer,ArrayList<String>>();
         Expr exp = (fieldMap.get("ROW_NUM").greatEqual(idx)
                 .and(fieldMap.get("ROW_NUM").less(idx+size)))
                 .orderBy(fieldMap.get("ROW_NUM"));
         Records res = new Records(conn);
          res.fetch(tmpTb, exp);
          while(res.next(tmpTb)){
              ArrayList<String> tmpVect= new ArrayList<String>();
              // Values follow header order so each list lines up with the view's columns; ROW_NUM
              // is left out of the list and used as the map key.
              for(String f: header){
                 tmpVect.add(fieldMap.get(f)._getString());
              }
              treeMap.put(((_int)fieldMap.get("ROW_NUM")).value(), tmpVect);
          }
        return treeMap;
    }

    public TreeMap<Integer, ArrayList<String>> getBuffer(int idx, int size,boolean isReload) throws Exception {
        // Centres the window on idx, clamped at 0. With idx 500 and size 200 the window starts at
        // 400; with idx 50 it starts at 0.
        int beginPtr = Math.max(0, idx - (size / 2));
        // The cached page is reused only when it already runs past the table end, the new window
        // would end beyond it, and no reload is asked for. For example, with totalRec 550,
        // eofPoint 600 and idx 520, the window 420 to 619 reuses buffer. Every other case
        // refetches.
        if (eofPoint > totalRec && eofPoint < beginPtr + size&& !isReload) {
            //buffered page already reaches past the end of table
            return buffer;
        } else {
            // Recorded before the fetch, so eofPoint names the requested end even when fewer rows
            // come back.
            eofPoint = beginPtr + size;
            buffer = getPage(beginPtr, size);
            return buffer;
        }
    }

    /**
     *
     * @return header without key fields
     */
    public ArrayList<String> getHeader() throws Exception {
        return header;
    }

    /**
     * Renumbers ROW_NUM so that row order follows colName's sort order. The renumbering is stored
     * in the database; the cached page is not touched here.
     */
    public void sortByColumn(String colName) throws Exception {
        final WaitDialog waitDialog= new WaitDialog(frame,true);
       
        // The work runs off the calling thread, and the wait dialog is shown after start. The
        // worker hides the dialog when it finishes, whether or not it failed.
        Thread th = new Thread() {

            @Override
            public void run() {
                try {
                   
                    waitDialog.textArea.setText("Sorting column "+colName+"...\n");
        
                            _table tmpTb = table.getClass().newInstance();
                             HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
                             _int row_field = (_int) dataFieldMap.get("ROW_NUM");
                            _field column_key = dataFieldMap.get(colName);
        
                            Records res = new Records(conn);
                            // A second, updatable Records, so updates can be issued while res is
                            // still stepping through the sorted rows.
                            Records res2 = new Records(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                            waitDialog.textArea.setText("Sorting column "+colName+"...\nIn preparation....");

                            // move all row numbers to negatives so renumbering does not collide
                            res.executeUpdate("UPDATE " + tmpTb.table() + " SET ROW_NUM = -ROW_NUM-1");

                            // Rows come back ordered by the chosen column, so the loop counter i
                            // becomes each row's new position.
                            res.fetch(tmpTb, new Expr().orderBy(column_key));
                            int i = 0;
           
                            // Two more instances split the roles: tmpTbKey carries the row's
                            // current negative ROW_NUM to find it, and tmpTbData carries the new
                            // value i.
                            _table tmpTbKey = table.getClass().newInstance();
                            HashMap<String, _field> keyMap = TableUtil.getNameFieldMapFromTable(tmpTbKey);
                            _table tmpTbData = table.getClass().newInstance();
                            HashMap<String, _field> dataMap = TableUtil.getNameFieldMapFromTable(tmpTbData);

                            while (res.next(tmpTb)) {
                                // row_field holds the negated number written above. For example, a
                                // row that was 5 is now -6 and is matched by -6, then set to its
                                // new position.
                                keyMap.get("ROW_NUM")._setString(row_field._getString());
                                dataMap.get("ROW_NUM")._setString(String.valueOf(i));
                                res2.update(tmpTbData, tmpTbKey);
                                // One progress dot per 100 rows, at i = 0, 100, 200 and so on.
                                if (i % 100 == 0) {
                                    waitDialog.textArea.append(".");
                                }
                                i++;

                            }
                        }
                    
                 catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        };
        th.start();
        waitDialog.setVisible(true);

    }

    /**
     * Returns the ROW_NUM of the first row whose column contains key, with no ordering given. It
     * throws when nothing matches.
     */
    public int searchColumn(String colName, String key) throws Exception {
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _int row_field = (_int) dataFieldMap.get("ROW_NUM");
        _field column_key = dataFieldMap.get(colName);

        Records res = new Records(conn);
        // The key is wrapped in % on both sides to make a contains match; like quotes it as a
        // value.
        res.fetch(tmpTb, column_key.like("%" + key + "%"));
        if (res.next(tmpTb)) {
            return row_field.value();
        } else {
            throw new Exception("Search key " + key + " is not found!!");
        }
    }

    /**
     *
     * @return search result records list with one field
     */
    public ArrayList<String> searchColumnList(String colName, String key) throws Exception {
        // Collects colName values of the matching rows. When a row beyond 1001 is found, the list
        // is capped with a marker string.
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _field column_key = dataFieldMap.get(colName);

        Records res = new Records(conn);
        res.fetch(tmpTb, column_key.like("%" + key + "%"));

        ArrayList<String> retList = new ArrayList<String>();
        int i = 0;
        while (res.next(tmpTb)) {
            retList.add(column_key._getString());
            // The check runs before i is incremented. It fails through the 1001st added value and
            // fires after the 1002nd, so the list holds 1002 values and then the marker.
            if (1000 < i++) {
                retList.add("Over than 1000 records!");
                break;
            }
        }
        return retList;
    }
      /**
     *
     * @return search result records list with all fields
     */
    public ArrayList<HashMap<String,String>> searchColumnMap(String colName, String key) throws Exception {
        // Like searchColumnList, but each match becomes a map from every field name, ROW_NUM
        // included, to its string value.
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _field column_key = dataFieldMap.get(colName);

        Records res = new Records(conn);
        res.fetch(tmpTb, column_key.like("%" + key + "%"));

        ArrayList<HashMap<String,String>> retList = new ArrayList<HashMap<String,String>>();
        int i = 0;
        while (res.next(tmpTb)) {
            HashMap<String,String> resMap=new HashMap<String,String>();
            for(String s:dataFieldMap.keySet()){
                resMap.put(s, dataFieldMap.get(s)._getString());
            }
            retList.add(resMap);
            // Same cap as above, except that the 1002nd map, already added, has all its values
            // overwritten with the marker instead of a separate entry being appended.
            if (1000 < i++) {
                for(String s:dataFieldMap.keySet()){
                    resMap.put(s,"Over than 1000 records...");
                }     
                break;
            }
        }
        return retList;
    }

    /**
     * Writes rec into the row whose ROW_NUM is idx, then mirrors it into buffer so the view
     * updates without a refetch. buffer must already be filled by getBuffer.
     */
    public void updateRec(HashMap<String, String> rec, int idx) throws Exception {
        
        _table tmpTb = table.getClass().newInstance();
        // A separate key instance holds only ROW_NUM, so the update matches on position while
        // tmpTb carries the new values.
        _table key = table.getClass().newInstance();

        HashMap<String, _field> keyFieldMap = TableUtil.getNameFieldMapFromTable(key);
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));

        for (String s : rec.keySet()) {
            _field f = dataFieldMap.get(s);
            // Keys in rec that name no field are ignored.
            if (f!=null) {
              f._setString(rec.get(s ));
            }
        }
        Records res = new Records(conn);
        res.update(tmpTb, key);
        ArrayList<String> tmpVect = new ArrayList<String>();
        for (String name : header) {
            // A header column missing from rec is stored as null in the cached row.
            tmpVect.add(rec.get(name));
        }
        buffer.put(idx, tmpVect);

    }

    /**
     * Makes room at idx and inserts rec there, in a background thread like sortByColumn.
     */
    public void insertRec(final HashMap<String, String> rec, final int idx) throws Exception {
        final WaitDialog waitDialog= new WaitDialog(frame,true);
        Thread th = new Thread() {
            public void run(){
                try {
                    waitDialog.textArea.setText("Inserting...\n");
                    _table tmpTb = table.getClass().newInstance();
                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
                    // The new row takes position idx; a ROW_NUM value in rec would overwrite this
                    // in the loop below.
                    dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));

                    for (String s : rec.keySet()) {
                        _field f = dataFieldMap.get(s);
                        if (f != null) {
                            f._setString(rec.get(s));
                        }
                    }

                    Records res = new Records(conn);
                    // Shifting first frees idx before the insert, so no two rows share it. For
                    // example, with idx 3, rows 3, 4 and 5 become 4, 5 and 6, and the new row
                    // becomes 3.
                    res.executeUpdate("UPDATE " + tmpTb.table() + " SET ROW_NUM = ROW_NUM+1 WHERE ROW_NUM >= " + idx);
                    res.insert(tmpTb);
                    // Reached only when both statements succeed; after an exception the count is
                    // left unchanged.
                    totalRec++;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        };
        th.start();
        waitDialog.setVisible(true);
    }

    /**
     * Removes the row at idx and closes the gap, in a background thread.
     */
    public void deleteRec(final int idx) throws Exception {

        final WaitDialog waitDialog= new WaitDialog(frame,true);
        Thread th = new Thread() {
            public void run(){
                try {
                    waitDialog.textArea.setText("Deleting...\n");
                    _table key = table.getClass().newInstance();
                    HashMap<String, _field> keyFieldMap = TableUtil.getNameFieldMapFromTable(key);
                    keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                    Records res = new Records(conn);
                    res.delete(key);
                    // After the delete, each later row moves up one. For example, with idx 3, row
                    // 4 becomes 3 and row 5 becomes 4.
                    res.executeUpdate("UPDATE " + key.table() + " SET ROW_NUM = ROW_NUM-1 WHERE  ROW_NUM > " + idx);
                    totalRec--;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        };
        th.start();
        waitDialog.setVisible(true);
    }

    public int getTotalRows()throws Exception{
        return totalRec;
    }

    /**
     * Builds the view for a source, overriding its update and insert actions with form dialogs.
     * beginIdx, row and tableModel give the position and columns of the visible page.
     */
    public static TableBuffered getTableBuffered(final CurateTableSource metaTableSource) throws Exception{
         TableBuffered tableBufferd=new TableBuffered(metaTableSource) {
             @Override
            public void updateRec() {
                try {
                    int row = jTable.getSelectedRow();

                    // A TreeMap keyed by column name, so the values sent on submit are gathered in
                    // name order, while the panel follows column order.
                    final TreeMap<String, JTextField> nameFieldMap = new TreeMap<String, JTextField>();
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        nameFieldMap.put(tableModel.getColumnName(i), new JTextField());
                    }

                    JPanel panel = new JPanel();
                    final int panelRowCount = nameFieldMap.size();
                    if (panelRowCount > 3) {
                        // More than three fields are laid out two per row, each as a label or
                        // button plus a text field, across four columns. For example, 7 fields
                        // give 7/2 + 7%2 = 4 rows. Three or fewer get one per row.
                        panel.setLayout(new GridLayout(panelRowCount / 2 + panelRowCount % 2, 4));
                    } else {
                        panel.setLayout(new GridLayout(panelRowCount, 2));
                    }
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {

                        final String field = tableModel.getColumnName(i);
                        if (nameFieldMap.containsKey(field)) {
                            // EQUATION and VALIDATION get a button in place of a label; every
                            // other column gets a right-aligned label.
                            if (field.equals("EQUATION")) {
                                JButton but = new JButton("EQUATION");
                                but.addActionListener(new java.awt.event.ActionListener() {
                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                        
                                        JTextField tmpField = nameFieldMap.get("EQUATION");
                                        // Opens the equation dialog on the current text. Only when
                                        // it ends with isOK are the equation and, if that column
                                        // exists, the validation text copied back.
                                        EquetionEvaluationDialog EED = new EquetionEvaluationDialog(tmpField.getText(), metaTableSource.table, metaTableSource.conn, metaTableSource.frame, true);
                                        EED.setVisible(true);
                                        if (EED.isOK) {
                                            tmpField.setText(EED.equation);
                                            JTextField tmpField2 = nameFieldMap.get("VALIDATION");
                                            if (tmpField2 != null) {
                                                tmpField2.setText(EED.validate);
                                            }
                                        }
                                    }
                                });
                                panel.add(but);
                            } else if (field.equals("VALIDATION")) {
                                JButton but2 = new JButton("VALIDATION");
                                but2.addActionListener(new java.awt.event.ActionListener() {
                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                        try {
                                            String msg;
                                            // BIO_REF_DB reactions are validated by
                                            // CuratedDBFlowCtrl, BIO_GR_REF_DB ones by
                                            // GRCuratedDBFlowCtrl.
                                            if(metaTableSource.table instanceof REACTION_INDEX){
                                                // The validator checks the current EQUATION text and
                                                // its message replaces the VALIDATION field.
                                                msg = CuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                                            }else{
                                                msg = GRCuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                                            }
                                            nameFieldMap.get("VALIDATION").setText(msg);
                                        } catch (Exception e) {
                                            JOptionPane.showMessageDialog(metaTableSource.frame, "TableBuffered::updateRec():" + e.toString(),
                                                    "Exception", JOptionPane.PLAIN_MESSAGE);
                                        }
                                    }
                                });
                                panel.add(but2);
                            } else {
                                panel.add(new JLabel("  " + field + ":", JLabel.RIGHT));
                            }

                            JTextField tmpField = nameFieldMap.get(field);
                            // Pre-fills each field from the selected row.
                            tmpField.setText(((String) tableModel.getValueAt(row, i)));
                            tmpField.setPreferredSize(new java.awt.Dimension(120, 21));
                            panel.add(tmpField);
                        }
                    }

                    int result = JOptionPane.showOptionDialog(this, new Object[]{"Click Submit to modify this record, or Cancel", panel}, "Update", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
                    // Submit is option index 0, which equals YES_OPTION, so this branch runs on
                    // Submit only.
                    if (result == JOptionPane.YES_OPTION) {
                        HashMap<String, String> rec = new HashMap<String, String>();
                        // get validation message
                        String msg;
                        // Validation is run again at submit, replacing whatever was typed in
                        // VALIDATION, on tables that have that column.
                        if(nameFieldMap.containsKey("VALIDATION")){
                        if(metaTableSource.table instanceof REACTION_INDEX){
                            msg = CuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                        }else{
                            msg = GRCuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                        }
                        nameFieldMap.get("VALIDATION").setText(msg);
                        }
                        
                        for (String key : nameFieldMap.keySet()) {
                            rec.put(key, nameFieldMap.get(key).getText());
                        }
                        // beginIdx plus the view row gives the row's ROW_NUM in the table.
                        // refreshTable(true) then reloads the page.
                        tableSource.updateRec(rec, beginIdx + row);
                        refreshTable(true);
                    }

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "TableBuffered::updateRec():" + e.toString(),
                            "Exception", JOptionPane.PLAIN_MESSAGE);
                }
            }

            @Override
            public void insertRec() {
                try {
                    // Only used below to choose the insert position; the form starts empty, unlike
                    // the update form.
                    int row = jTable.getSelectedRow();

                    TreeMap<String, JTextField> nameFieldMap = new TreeMap<String, JTextField>();
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        nameFieldMap.put(tableModel.getColumnName(i), new JTextField());
                    }

                    JPanel panel = new JPanel();
                    final int panelRowCount = nameFieldMap.size();
                    if (panelRowCount > 3) {
                        panel.setLayout(new GridLayout(panelRowCount / 2 + panelRowCount % 2, 4));
                    } else {
                        panel.setLayout(new GridLayout(panelRowCount, 2));
                    }
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {

                        final String field = tableModel.getColumnName(i);
                        if (nameFieldMap.containsKey(field)) {
                            if (field.equals("EQUATION")) {
                                JButton but = new JButton("EQUATION");
                                // Same EQUATION and VALIDATION handling as the update form.
                                but.addActionListener(new java.awt.event.ActionListener() {

                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                       JTextField tmpField = nameFieldMap.get("EQUATION");
                                        EquetionEvaluationDialog EED = new EquetionEvaluationDialog(tmpField.getText(), metaTableSource.table, metaTableSource.conn, metaTableSource.frame, true);
                                        EED.setVisible(true);
                                        if (EED.isOK) {
                                            tmpField.setText(EED.equation);
                                            JTextField tmpField2 = nameFieldMap.get("VALIDATION");
                                            if (tmpField2 != null) {
                                                tmpField2.setText(EED.validate);
                                            }
                                        }
                                    }
                                });
                                panel.add(but);
                            } else if (field.equals("VALIDATION")) {
                                JButton but2 = new JButton("VALIDATION");
                                but2.addActionListener(new java.awt.event.ActionListener() {
                                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                        try {
                                            String msg;
                                            if(metaTableSource.table instanceof REACTION_INDEX){
                                                msg = CuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                                            }else{
                                                msg = GRCuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                                            }
                                            nameFieldMap.get("VALIDATION").setText(msg);
                                        } catch (Exception e) {
                                            JOptionPane.showMessageDialog(metaTableSource.frame, "TableBuffered::updateRec():" + e.toString(),
                                                    "Exception", JOptionPane.PLAIN_MESSAGE);
                                        }
                                    }
                                });
                                panel.add(but2);
                            } else {
                                panel.add(new JLabel("  " + field + ":", JLabel.RIGHT));
                            }

                            JTextField tmpField = nameFieldMap.get(field);
                            tmpField.setPreferredSize(new java.awt.Dimension(120, 21));
                            panel.add(tmpField);
                        }
                    }

                    int result = JOptionPane.showOptionDialog(this, new Object[]{"Click Submit to insert this record, or Cancel", panel}, "Insert", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit", "Cancel"}, "Submit");
                    if (result == JOptionPane.YES_OPTION) {
                        HashMap<String, String> rec =
                                new HashMap<String, String>();
                        // get validation msg
                         String msg;
                        // As on update, the validation message is recomputed from EQUATION at
                        // submit for tables with a VALIDATION column.
                        if(nameFieldMap.containsKey("VALIDATION")){
                        if(metaTableSource.table instanceof REACTION_INDEX){
                            msg = CuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                        }else{
                            msg = GRCuratedDBFlowCtrl.validation(nameFieldMap.get("EQUATION").getText(), new Records(metaTableSource.conn));
                        }
                        nameFieldMap.get("VALIDATION").setText(msg);
                        }
                        
                        for (String key : nameFieldMap.keySet()) {
                            rec.put(key, nameFieldMap.get(key).getText());
                        }
                        // The inserted row takes the selected position, or the page's first row
                        // when none is selected, and the rows from there on move down by one.
                        tableSource.insertRec(rec, beginIdx + Math.max(row, 0));
                        // The row count is refreshed before the view reloads, so the new row falls
                        // within the count.
                        reCountTable();
                        refreshTable(true);
                    }

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this, "TableBuffered::updateRec():" + e.toString(),
                            "Exception", JOptionPane.PLAIN_MESSAGE);
                }
            }


        };
        return tableBufferd;
    }
}

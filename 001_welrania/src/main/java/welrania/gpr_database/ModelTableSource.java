/*
 * Lets a Swing table view page through, search, sort and edit the gene, protein and reaction rows
 * stored for one model file, addressing each row by its FILE_ID and ROW_NUM. Reads always build a
 * fresh instance of the configured table class, filter on FILE_ID, and turn field values into
 * strings in the order of the display header. Writes keep ROW_NUM a dense run for the file by
 * shifting later rows up on insert and down on delete. The static factories add subclasses whose
 * edits keep the comma and plus gene, protein and reaction lists in step, asking the user first
 * when a cascade would delete rows.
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

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import welrania.gpr_database.entities.bio_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_sys_model.PROTEIN_INDEX;
import welrania.gpr_database.entities.bio_sys_model.REACTION_INDEX;
import welrania.gui.TableBuffered;
import welrania.gui.TableSource;
import welrania.gui.WaitDialog;

public class ModelTableSource implements TableSource {

    /**
     * End of the window last loaded by getBuffer (its start plus its size). getBuffer compares it
     * with totalRec and the new window to decide whether to fetch again.
     */
    public int eofPoint = 0;
    /**
     * Last page from getPage, keyed by ROW_NUM. The base updateRec also writes into it, so it must
     * have been loaded by getBuffer before any edit.
     */
    public TreeMap<Integer, ArrayList<String>> buffer;
    /**
     * Display names of the visible columns, in table field order. getPage and the base updateRec
     * build their row lists in this same order, so a position in a row list matches a position in
     * the header.
     */
    public ArrayList<String> header;
    /**
     * Serves only as a template: its class is instantiated again for each query, and its fieldList
     * gives the column order, so the field values on this instance are never read.
     */
    _table table;
    String fileId;
    /**
     * Cached row count for fileId. It is set by getCount, and the threaded base insertRec and
     * deleteRec add or subtract one.
     */
    public int totalRec;
    Connection conn;
    JFrame frame;
    FlowCtrl flowCtrl;

    /**
     * conn and flowCtrl have to be set before getCount and createHeader run, because both read
     * them.
     */
    public ModelTableSource(String pFileId, _table tb, FlowCtrl pFlowCtrl) throws Exception {
        table = tb;
        flowCtrl = pFlowCtrl;
        conn = flowCtrl.mainFrame.modeDb.conn;
        frame = flowCtrl.mainFrame;
        fileId = pFileId;
        totalRec = getCount();
        header = createHeader();

    }

    /**
     * Re-queries the row count after edits that bypass the totalRec counters, such as those in the
     * subclass overrides.
     */
    public void reCountTable() throws Exception {
        totalRec = getCount();
    }

    /**
     * Selects COUNT over a fresh instance of the table class, filtered on FILE_ID = fileId, and
     * reads the count back through the same _number field. When no row comes back it returns 0.
     */
    private int getCount() throws Exception {
        _table tb = table.getClass().newInstance();
        HashMap<String, _field> keyFieldMap = TableUtil.getNameFieldMapFromTable(tb);
        _number count = _number.count(tb);
        TableJoin tj = new TableJoin(new _field[]{count});
        Records res = new Records(conn);
        res.fetch(tj, keyFieldMap.get("FILE_ID").equal(fileId));
        if (res.next(tj)) {
            return count.value().intValue();
        } else {
            return 0;
        }
    }

    /**
     * Maps each table field to its display name through flowCtrl.fieldNameMap and skips fields
     * that have no display name. Because the loop follows fieldList, the header order is the
     * table's field order.
     */
    private ArrayList<String> createHeader() throws Exception {
        ArrayList<String> res = new ArrayList<String>();
        for (int i = 0; i < table.fieldList.length; i++) {
            String columnName = flowCtrl.fieldNameMap.get(table.fieldList[i]._getFieldName());
            if (columnName != null) {
                res.add(columnName);
            }
        }
        // The key columns are removed by name, so they stay out of the grid even when the map
        // gives them display names. When the name is absent, remove does nothing.
        res.remove("ROW_NUM");
        res.remove("FILE_ID");
        return res;
    }

    @Override
    public TreeMap<Integer, ArrayList<String>> getPage(int idx, int size) throws Exception {
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> fieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        TreeMap<Integer, ArrayList<String>> treeMap = new TreeMap<Integer, ArrayList<String>>();
        _field row = fieldMap.get("ROW_NUM");
        _field file_id = fieldMap.get("FILE_ID");
        Expr exp = row.greatEqual(idx).and(row.less(idx + size)).and(file_id.equal(fileId)).orderBy(row);
        Records res = new Records(conn);
        res.fetch(tmpTb, exp);
        while (res.next(tmpTb)) {
            ArrayList<String> tmpVect = new ArrayList<String>();
            for (String f : header) {
                // Each header display name is turned back into a field name through
                // flowCtrl.nameFieldMap, so the values line up with the header positions.
                tmpVect.add(fieldMap.get(flowCtrl.nameFieldMap.get(f))._getString());
            }
            // The fetch writes each row into the fields of tmpTb, so reading ROW_NUM from the same
            // map gives the current row's key.
            treeMap.put(((_int) fieldMap.get("ROW_NUM")).value(), tmpVect);
        }
        return treeMap;
    }

    @Override
    public TreeMap<Integer, ArrayList<String>> getBuffer(int idx, int size, boolean isReload) throws Exception {
        int beginPtr = Math.max(0, idx - size / 2);
        // The page is fetched again when eofPoint is at most totalRec, when it reaches the new
        // window's end, or when isReload is set. The cached buffer is returned only when eofPoint
        // lies past totalRec and before beginPtr + size. With totalRec 500 and eofPoint 120, every
        // call fetches.
        if (eofPoint <= totalRec || eofPoint >= beginPtr + size || isReload == true) {
            eofPoint = beginPtr + size;
            buffer = getPage(beginPtr, size);
        }
        return buffer;
    }

    @Override
    public ArrayList<String> getHeader() throws Exception {
        return header;
    }

    @Override
    public int searchColumn(String colName, String key) throws Exception {
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _int row_field = (_int) dataFieldMap.get("ROW_NUM");
        _field fileId_field = dataFieldMap.get("FILE_ID");
        // colName is a display name; nameFieldMap turns it into the field name used as the key of
        // dataFieldMap.
        _field column_key = dataFieldMap.get(flowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if (column_key instanceof _number) {
            res.fetch(tmpTb, column_key.equal(key).and(fileId_field.equal(fileId)));
        } else {
            res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        }
        if (res.next(tmpTb)) {
            return row_field.value();
        } else {
            // A search with no match ends in an exception rather than a sentinel row number, so
            // callers have to catch it.
            throw new Exception("Search key " + key + " is not found!!");
        }
    }

    @Override
    public ArrayList<String> searchColumnList(String colName, String key) throws Exception {
        ArrayList<String> retList = new ArrayList<String>();
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _field fileId_field = dataFieldMap.get("FILE_ID");
        _field column_key = dataFieldMap.get(flowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if (column_key instanceof _number) {
            return retList;
        }
        res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        int i = 0;
        while (res.next(tmpTb)) {
            retList.add(column_key._getString());
            // The check runs before the increment, so the loop stops once 1002 values have been
            // added and then appends the marker text as one more entry.
            if (1000 < i++) {
                retList.add("Over than 1000 records...");
                break;
            }
        }
        return retList;
    }

    @Override
    public ArrayList<HashMap<String, String>> searchColumnMap(String colName, String key) throws Exception {
        ArrayList<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
        _table tmpTb = table.getClass().newInstance();
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        _field fileId_field = dataFieldMap.get("FILE_ID");
        _field column_key = dataFieldMap.get(flowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if (column_key instanceof _number) {
            return retList;
        }
        res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        int i = 0;
        while (res.next(tmpTb)) {
            HashMap<String, String> resMap = new HashMap<String, String>();
            for (String s : dataFieldMap.keySet()) {
                // Fields with no display name map share one null key, so only the last of them is
                // kept in the map.
                resMap.put(flowCtrl.fieldNameMap.get(s), dataFieldMap.get(s)._getString());
            }
            retList.add(resMap);
            // Uses the same limit as searchColumnList: after the 1002nd map is added, every value
            // in that map is overwritten with the marker text instead of a separate marker entry
            // being added.
            if (1000 < i++) {
                for (String s : dataFieldMap.keySet()) {
                    resMap.put(flowCtrl.fieldNameMap.get(s), "Over than 1000 records...");
                }
                break;
            }
        }
        return retList;
    }

    @Override
    public void sortByColumn(final String colName) throws Exception {
        final WaitDialog waitDialog = new WaitDialog(frame, true);
        new Thread() {

            @Override
            public void run() {
                try {
                    waitDialog.textArea.setText("Sorting column " + colName + "...\n");
                    _table tmpTb = table.getClass().newInstance();
                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
                    _int row_field = (_int) dataFieldMap.get("ROW_NUM");
                    _field fileId_key = dataFieldMap.get("FILE_ID");
                    _field column_key = dataFieldMap.get(flowCtrl.nameFieldMap.get(colName));
                    Records res = new Records(conn);
                    // A separate forward-only updatable Records does the updates, so the ordered
                    // read in res is not disturbed while rows are rewritten.
                    final Records res2 = new Records(conn, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                    waitDialog.textArea.setText("Sorting column " + colName + "...\nIn preparation....");
                    // Every row number is first made negative: row 0 becomes -1 and row 5 becomes
                    // -6. The new numbers 0..n-1 are then written without colliding with a row
                    // number that has not yet been renumbered.
                    res.executeUpdate("UPDATE " + tmpTb.table() + " SET ROW_NUM = -ROW_NUM-1 WHERE FILE_ID=" + fileId);
                    // The fetch happens after the negation, so every row in res already carries
                    // its negative number, which is the key each update uses below.
                    res.fetch(tmpTb, fileId_key.equal(fileId).orderBy(column_key));
                    int i = 0;
                    _table tmpTbKey = table.getClass().newInstance();
                    HashMap<String, _field> keyMap = TableUtil.getNameFieldMapFromTable(tmpTbKey);
                    _table tmpTbData = table.getClass().newInstance();
                    HashMap<String, _field> dataMap = TableUtil.getNameFieldMapFromTable(tmpTbData);
                    // The key record keeps FILE_ID fixed and only its ROW_NUM changes per row. The
                    // data record only has ROW_NUM set, to the rank i.
                    keyMap.get("FILE_ID")._setString(fileId);
                    while (res.next(tmpTb)) {
                        keyMap.get("ROW_NUM")._setString(row_field._getString());
                        dataMap.get("ROW_NUM")._setString(String.valueOf(i));
                        // Each row, found by its negative number, gets its position in the sorted
                        // order as its new ROW_NUM.
                        res2.update(tmpTbData, tmpTbKey);
                        if (i % 100 == 0) {
                            waitDialog.textArea.append(".");
                        }
                        i++;
                    }
                } catch (Exception e) {
                    // Errors are shown from inside the worker thread. The dialog is hidden after
                    // the try block, so it closes on success and on failure alike.
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        }.start();
        waitDialog.setVisible(true);
    }

    @Override
    public void updateRec(HashMap<String, String> rec, int idx) throws Exception {
        _table tmpTb = table.getClass().newInstance();
        _table key = table.getClass().newInstance();
        HashMap<String, _field> keyFieldMap = TableUtil.getNameFieldMapFromTable(key);
        HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
        keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
        keyFieldMap.get("FILE_ID")._setString(fileId);
        for (String s : rec.keySet()) {
            _field f = dataFieldMap.get(flowCtrl.nameFieldMap.get(s));
            if (f != null) {
                f._setString(rec.get(s));
            }
        }
        Records res = new Records(conn);
        res.update(tmpTb, key);
        ArrayList<String> tmpVect = new ArrayList<String>();
        for (String name : header) {
            tmpVect.add(rec.get(name));
        }
        buffer.put(idx, tmpVect);
    }

    @Override
    public void insertRec(final HashMap<String, String> rec, final int idx) throws Exception {
        final WaitDialog waitDialog = new WaitDialog(frame, true);
        new Thread() {

            @Override
            public void run() {
                try {
                    waitDialog.textArea.setText("Inserting...\n");
                    _table tmpTb = table.getClass().newInstance();
                    HashMap<String, _field> dataFieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
                    dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                    dataFieldMap.get("FILE_ID")._setString(fileId);
                    for (String s : rec.keySet()) {
                        _field f = dataFieldMap.get(flowCtrl.nameFieldMap.get(s));
                        if (f != null) {
                            f._setString(rec.get(s));
                        }
                    }
                    Records res = new Records(conn);
                    // Makes room first: with idx 3, rows 3, 4 and 5 become 4, 5 and 6, so the new
                    // row can take ROW_NUM 3 without duplicating a key.
                    res.executeUpdate("UPDATE " + tmpTb.table() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID=" + fileId + " AND ROW_NUM >= " + idx);
                    res.insert(tmpTb);
                    // totalRec is only bumped after both statements succeed. On an exception it
                    // stays as it was.
                    totalRec++;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        }.start();
        waitDialog.setVisible(true);
    }

    /**
     * Removes row idx on a worker thread, then closes the gap. With idx 3, rows 4, 5 and 6 become
     * 3, 4 and 5.
     */
    public void deleteRec(final int idx) throws Exception {
        final WaitDialog waitDialog = new WaitDialog(frame, true);
        new Thread() {

            @Override
            public void run() {
                try {
                    waitDialog.textArea.setText("Deleting...\n");
                    _table key = table.getClass().newInstance();
                    HashMap<String, _field> keyFieldMap = TableUtil.getNameFieldMapFromTable(key);
                    keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
                    keyFieldMap.get("FILE_ID")._setString(fileId);
                    Records res = new Records(conn);
                    res.delete(key);
                    // The shift runs after the delete, so no other row can take ROW_NUM idx while
                    // the old row is still there.
                    res.executeUpdate("UPDATE " + key.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + fileId + " AND ROW_NUM > " + idx);
                    totalRec--;
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
                waitDialog.setVisible(false);
            }
        }.start();
        waitDialog.setVisible(true);
    }

    public int getTotalRows() throws Exception {
        return totalRec;
    }

    /**
     * Wraps the text in % wildcards for a LIKE substring match and doubles each backslash. For
     * example, a\b becomes %a\\b%. A null value gives %, which matches every row.
     */
    private static String likePattern(String s) {
        return "%" + (s == null ? "" : s.replace("\\", "\\\\")) + "%";
    }

    /**
     * Fills every field of pTb from rec, which is keyed by display name. A field whose display
     * name is missing from rec receives whatever rec.get returns, null when it is absent.
     */
    void loadMapToTable(_table pTb, HashMap<String, String> rec) throws Exception {

        HashMap<String, _field> fieldMap = TableUtil.getNameFieldMapFromTable(pTb);

        for (String fn : fieldMap.keySet()) {
            fieldMap.get(fn)._setString(rec.get(flowCtrl.fieldNameMap.get(fn)));
        }
    }

    /**
     * Checks that every gene named in a list exists for file_id. Commas separate alternative sets
     * and + joins the genes within a set, so "g1+g2, g3" checks g1, g2 and g3. It returns false at
     * the first gene it cannot fetch.
     */
    boolean checkGeneList(String geneList, String file_id) throws Exception {
        Records res = new Records(conn);
        for (String geneSet : geneList.trim().split(" *, *")) {
            for (String gene : geneSet.trim().split(" *\\+ *")) {
                GENE_INDEX geneIdx = new GENE_INDEX();
                geneIdx.FILE_ID._setString(file_id);
                // The lookup is a fetch keyed by the FILE_ID and LOCUS_NAME values set on a new
                // record, so a missing gene shows up as a false return.
                geneIdx.LOCUS_NAME.value(gene);
                if (res.fetch(geneIdx) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Recomputes the PROTEIN column of genes after a change to protein. It first covers genes
     * whose PROTEIN text contains the protein's name, then the genes named in geneList. Each value
     * comes from ModelDBUtil.cascadeProteinFromGene, keyed by FILE_ID and LOCUS_NAME.
     */
    void cascadeUpdateGeneByProtein(String protein, String geneList, String file_id) throws Exception {
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        GENE_INDEX geneIdx = new GENE_INDEX();
        Expr exp = geneIdx.PROTEIN.like(likePattern(protein)).and(geneIdx.FILE_ID.equal(file_id));
        res.fetch(geneIdx, exp);
        // The loop reads with res and writes with res2, so the updates do not disturb the open
        // result set being iterated.
        while (res.next(geneIdx)) {
            GENE_INDEX geneIdxKey = new GENE_INDEX();
            geneIdxKey.FILE_ID._setString(file_id);
            geneIdxKey.LOCUS_NAME.value(geneIdx.LOCUS_NAME.value());
            geneIdx.PROTEIN.value(ModelDBUtil.cascadeProteinFromGene(geneIdx.LOCUS_NAME.value(), file_id, res2));
            res2.update(geneIdx, geneIdxKey);
        }
        // A null geneList is treated as empty, which splits into a single empty name. That lookup
        // finds no gene and nothing is updated.
        for (String geneSet : (geneList == null ? "" : geneList).trim().split(" *, *")) {
            for (String gene : geneSet.trim().split(" *\\+ *")) {
                geneIdx = new GENE_INDEX();
                geneIdx.FILE_ID._setString(file_id);
                geneIdx.LOCUS_NAME.value(gene);
                if (res.fetch(geneIdx)) {
                    GENE_INDEX geneIdxKey = new GENE_INDEX();
                    geneIdxKey.FILE_ID._setString(file_id);
                    geneIdxKey.LOCUS_NAME.value(gene);
                    geneIdx.PROTEIN.value(ModelDBUtil.cascadeProteinFromGene(gene, file_id, res2));
                    res.update(geneIdx, geneIdxKey);
                }
            }
        }
    }

    //检测 在Gene表上进行delete操作的涉及行
    ArrayList<String> cascadeTruncatProteinFromGene(String gene, String file_id) throws Exception {
        // Dry run used for the confirmation prompt. It lists the proteins that would lose every
        // gene set if gene were removed, and changes nothing.
        ArrayList<String> proteinList = new ArrayList<String>();
        PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
        // LIKE finds candidates by substring, so g1 also matches rows listing g10. The exact
        // comparison below then decides which sets really contain the gene.
        Expr exp = protIdx.GENE.like(likePattern(gene)).and(protIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        res.fetch(protIdx, exp);
        while (res.next(protIdx)) {
            boolean flag = false;
            for (String s1 : protIdx.GENE.value().trim().split(" *, *")) {
                boolean innerFlag = true;
                for (String s2 : s1.trim().split(" *\\+ *")) {
                    if (gene.equals(s2)) {
                        innerFlag = false;
                    }
                }
                // innerFlag is true for a set that does not contain the gene, and flag is true
                // when any set survives. For example, with GENE "g1+g2, g3" and gene g3, the first
                // set survives and the protein is not listed, but with GENE "g1+g2" and gene g1
                // the protein is listed.
                flag |= innerFlag;
            }
            if (flag == false) {
                proteinList.add(protIdx.ABBREVIATION.value());
            }
        }
        return proteinList;
    }
    //在Gene表上进行delete操作时用于自动 在Protein表上 的“cascade truncate”操作

    void doCascadeTruncatProteinFromGene(String gene, String file_id) throws Exception {
        // Carries out what cascadeTruncatProteinFromGene previews. Each protein mentioning gene
        // has every set containing it dropped. Proteins with sets left get the rebuilt GENE list,
        // and proteins with nothing left are deleted together with their cascade.
        ArrayList<String> proteinList = new ArrayList<String>();
        PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
        Expr exp = protIdx.GENE.like(likePattern(gene)).and(protIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        res.fetch(protIdx, exp);

        while (res.next(protIdx)) {
            boolean flag = false;
            String geneList = "";
            String listTag = "";
            for (String s1 : protIdx.GENE.value().trim().split(" *, *")) {
                boolean innerFlag = true;
                String geneSet = "";
                String setTag = "";
                for (String s2 : s1.trim().split(" *\\+ *")) {
                    if (gene.equals(s2)) {
                        innerFlag = false;
                        break;
                    }
                    // Only the genes before a match are gathered, but a set containing the gene is
                    // discarded anyway, so only complete sets reach geneList. For example, with
                    // "g1+g2,g3+g1,g4" and gene g1, only g4 is kept.
                    geneSet += setTag + s2;
                    setTag = "+";
                }
                flag |= innerFlag;
                if (innerFlag == true) {
                    geneList += listTag + geneSet;
                    listTag = ",";
                }
            }
            if (flag == false) {
                proteinList.add(protIdx.ABBREVIATION.value());
            } else {
                PROTEIN_INDEX protIdxKey = new PROTEIN_INDEX();
                protIdxKey.FILE_ID.value(protIdx.FILE_ID.value());
                protIdxKey.ROW_NUM.value(protIdx.ROW_NUM.value());
                // The rebuilt list is joined with "," and "+" without spaces. A row matched only
                // through a substring, such as g10 for g1, is rewritten in that form with no set
                // removed.
                protIdx.GENE.value(geneList);
                res2.update(protIdx, protIdxKey);
            }
        }

        for (String key : proteinList) {
            // Reactions that depend on the protein are cascaded before the protein row itself is
            // deleted.
            doCascadeTruncatReactionFromProtein(key, file_id);
            PROTEIN_INDEX protIdxKey = new PROTEIN_INDEX();
            protIdxKey.ABBREVIATION.value(key);
            protIdxKey.FILE_ID._setString(file_id);
            // Fetching by ABBREVIATION and FILE_ID loads the current ROW_NUM. It has to be read
            // here because earlier deletes in this loop may already have shifted it.
            if (res.fetch(protIdxKey)) {
                PROTEIN_INDEX protIdxKey2 = new PROTEIN_INDEX();
                protIdxKey2.FILE_ID.value(protIdxKey.FILE_ID.value());
                protIdxKey2.ROW_NUM.value(protIdxKey.ROW_NUM.value());
                res.delete(protIdxKey2);
                //将后方的ROW_NUM减一
                res.executeUpdate("UPDATE " + protIdxKey.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + file_id + " AND ROW_NUM > " + protIdxKey.ROW_NUM.value());
                // After the protein row is gone, the PROTEIN column of the genes that named it is
                // recomputed.
                cascadeUpdateGeneByProtein(protIdxKey.ABBREVIATION.value(), protIdxKey.GENE.value(), file_id);
            }
        }
    }

    /**
     * Same as cascadeUpdateGeneByProtein, one level up. It recomputes the REACTION column of
     * proteins whose text contains reaction, then of the proteins named in proteinList, using
     * ModelDBUtil.cascadeReactionFromProtein keyed by FILE_ID and ABBREVIATION.
     */
    void cascadeUpdateProteinByReact(String reaction, String proteinList, String file_id) throws Exception {
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        PROTEIN_INDEX proteinIdx = new PROTEIN_INDEX();
        Expr exp = proteinIdx.REACTION.like(likePattern(reaction)).and(proteinIdx.FILE_ID.equal(file_id));
        res.fetch(proteinIdx, exp);
        while (res.next(proteinIdx)) {
            PROTEIN_INDEX proteinIdxKey = new PROTEIN_INDEX();
            proteinIdxKey.FILE_ID._setString(file_id);
            proteinIdxKey.ABBREVIATION.value(proteinIdx.ABBREVIATION.value());
            proteinIdx.REACTION.value(ModelDBUtil.cascadeReactionFromProtein(proteinIdx.ABBREVIATION.value(), file_id, res2));
            res2.update(proteinIdx, proteinIdxKey);
        }
        for (String proteinSet : (proteinList == null ? "" : proteinList).trim().split(" *, *")) {
            for (String protein : proteinSet.trim().split(" *\\+ *")) {
                proteinIdx = new PROTEIN_INDEX();
                proteinIdx.FILE_ID._setString(file_id);
                proteinIdx.ABBREVIATION.value(protein);
                if (res.fetch(proteinIdx)) {
                    PROTEIN_INDEX proteinIdxKey = new PROTEIN_INDEX();
                    proteinIdxKey.FILE_ID._setString(file_id);
                    proteinIdxKey.ABBREVIATION.value(protein);
                    proteinIdx.REACTION.value(ModelDBUtil.cascadeReactionFromProtein(protein, file_id, res2));
                    res.update(proteinIdx, proteinIdxKey);
                }
            }
        }
    }

    //检测 在Protein表上进行delete操作的涉及行
    ArrayList<String> cascadeTruncatReactionFromProtein(String protein, String file_id) throws Exception {
        // Dry run for reactions: lists the reactions whose every protein set contains protein and
        // which would therefore be left without one. It writes nothing.
        ArrayList<String> ReactionList = new ArrayList<String>();
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        Expr exp = reactIdx.PROTEIN.like(likePattern(protein)).and(reactIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        res.fetch(reactIdx, exp);
        while (res.next(reactIdx)) {
            boolean flag = false;
            for (String s1 : reactIdx.PROTEIN.value().trim().split(" *, *")) {
                boolean innerFlag = true;
                for (String s2 : s1.trim().split(" *\\+ *")) {
                    if (protein.equals(s2)) {
                        innerFlag = false;
                    }
                }
                flag = flag | innerFlag;
            }
            if (flag == false) {
                ReactionList.add(reactIdx.ABBREVIATION.value());
            }
        }
        return ReactionList;
    }
    //在Protein表上进行delete操作时用于自动 在Reaction表上 的“cascade truncate”操作

    void doCascadeTruncatReactionFromProtein(String protein, String file_id) throws Exception {
        // Removes protein from every reaction that lists it. Reactions with sets left get the
        // rebuilt PROTEIN list, keyed by FILE_ID and ROW_NUM. Reactions left empty are deleted,
        // the following rows are shifted down, and the REACTION column of the proteins involved is
        // refreshed.
        ArrayList<String> ReactionList = new ArrayList<String>();
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        Expr exp = reactIdx.PROTEIN.like(likePattern(protein)).and(reactIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        res.fetch(reactIdx, exp);
        while (res.next(reactIdx)) {
            boolean flag = false;
            String proteinList = "";
            String tag1 = "";
            for (String s1 : reactIdx.PROTEIN.value().trim().split(" *, *")) {
                boolean innerFlag = true;
                String proteinSet = "";
                String tag2 = "";
                for (String s2 : s1.trim().split(" *\\+ *")) {
                    if (protein.equals(s2)) {
                        innerFlag = false;
                        break;
                    }
                    proteinSet += tag2 + s2;
                    tag2 = "+";
                }
                if (innerFlag == true) {
                    proteinList += tag1 + proteinSet;
                    tag1 = ",";
                }
                flag = flag | innerFlag;
            }
            if (flag == false) {
                ReactionList.add(reactIdx.ABBREVIATION.value());
            } else {
                REACTION_INDEX reactIdxKey = new REACTION_INDEX();
                reactIdxKey.FILE_ID.value(reactIdx.FILE_ID.value());
                reactIdxKey.ROW_NUM.value(reactIdx.ROW_NUM.value());
                reactIdx.PROTEIN.value(proteinList);
                res2.update(reactIdx, reactIdxKey);
            }
        }
        for (String key : ReactionList) {
            REACTION_INDEX reactIdxKey = new REACTION_INDEX();
            reactIdxKey.ABBREVIATION.value(key);
            reactIdxKey.FILE_ID._setString(file_id);
            // Looking the reaction up by abbreviation loads its current ROW_NUM, which earlier
            // deletes in this loop may have changed, and also loads its PROTEIN text for the
            // refresh after the delete.
            if (res.fetch(reactIdxKey)) {
                REACTION_INDEX reactIdxKey2 = new REACTION_INDEX();
                reactIdxKey2.FILE_ID.value(reactIdxKey.FILE_ID.value());
                reactIdxKey2.ROW_NUM.value(reactIdxKey.ROW_NUM.value());
                res.delete(reactIdxKey2);
                //将后方的ROW_NUM减一
                res.executeUpdate("UPDATE " + reactIdxKey.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + file_id + " and ROW_NUM > " + reactIdxKey.ROW_NUM.value());
                cascadeUpdateProteinByReact(reactIdxKey.ABBREVIATION.value(), reactIdxKey.PROTEIN.value(), file_id);
            }

        }
    }

    /**
     * Gene source: edits run at once on the calling thread rather than on a worker thread.
     * Changing or deleting a locus name first previews and confirms the cascade into proteins and
     * reactions, and the PROTEIN column is always derived, never taken from the form.
     */
    public static TableBuffered getGeneIndexTableSource(String pFileId, _table tb, final FlowCtrl pFlowCtrl) throws Exception {

        ModelTableSource geneTableSource = new ModelTableSource(pFileId, tb, pFlowCtrl) {

            @Override
            public void updateRec(HashMap<String, String> rec, int idx) throws Exception {
                Records recd = new Records(conn);
                GENE_INDEX geneIndex = new GENE_INDEX();
                // The stored row is loaded first so the old locus name can be compared with the
                // edited one.
                recd.fetch(geneIndex, geneIndex.ROW_NUM.equal(idx).and(geneIndex.FILE_ID.equal(fileId)));
                if (recd.next(geneIndex) == false) {
                    throw new Exception("The record of row=" + idx + " and file id=" + fileId + " is not found in table " + table.table() + "!!");
                } else {
                    GENE_INDEX newGeneIndex = new GENE_INDEX();
                    loadMapToTable(newGeneIndex, rec);
                    // The cascade runs only when the locus name changes. Edits to other fields
                    // leave proteins and reactions as they are.
                    if (!geneIndex.LOCUS_NAME.value().equals(newGeneIndex.LOCUS_NAME.value())) {
                        ArrayList<String> protArr = this.cascadeTruncatProteinFromGene(geneIndex.LOCUS_NAME.value(), fileId);
                        if (protArr.size() > 0) {
                            ArrayList<String> reactArr = new ArrayList<String>();
                            for (String prot : protArr) {
                                // Collects the reactions that would go along with each protein
                                // that would be deleted, so one prompt can show both lists.
                                reactArr.addAll(this.cascadeTruncatReactionFromProtein(prot, fileId));
                            }
                            int opt = JOptionPane.showOptionDialog(frame,
                                    "This action will cascaded delete following protein(s) and reaction(s):" + protArr + reactArr,
                                    "Worning",
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    new String[]{"Submit", "Cancel"},
                                    "Submit");
                            // With custom options, showOptionDialog returns the index of the
                            // chosen button. Submit is index 0, the same value as OK_OPTION, so
                            // Cancel or closing the dialog aborts before anything is written.
                            if (opt != JOptionPane.OK_OPTION) {
                                return;
                            }
                        }
                        this.doCascadeTruncatProteinFromGene(geneIndex.LOCUS_NAME.value(), fileId);
                    }
                    // PROTEIN is recomputed for the new locus name, whatever the form held.
                    newGeneIndex.PROTEIN.value(ModelDBUtil.cascadeProteinFromGene(newGeneIndex.LOCUS_NAME.value(), fileId, recd));
                    GENE_INDEX geneIndexKey = new GENE_INDEX();
                    geneIndexKey.ROW_NUM.value(idx);
                    geneIndexKey.FILE_ID._setString(fileId);
                    recd.update(newGeneIndex, geneIndexKey);
                }
            }

            @Override
            public void insertRec(HashMap<String, String> rec, int idx) throws Exception {
                GENE_INDEX geneIdx = new GENE_INDEX();
                loadMapToTable(geneIdx, rec);
                Records res = new Records(conn);
                geneIdx.PROTEIN.value(ModelDBUtil.cascadeProteinFromGene(geneIdx.LOCUS_NAME.value(), fileId, res));
                res.executeUpdate("UPDATE " + geneIdx.table() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID=" + fileId + " and ROW_NUM >= " + idx);
                geneIdx.ROW_NUM.value(idx);
                geneIdx.FILE_ID._setString(fileId);
                res.insert(geneIdx);
            }

            @Override
            public void deleteRec(int idx) throws Exception {
                Records res = new Records(conn);
                GENE_INDEX geneIdx = new GENE_INDEX();
                geneIdx.FILE_ID._setString(fileId);
                geneIdx.ROW_NUM.value(idx);
                if (res.fetch(geneIdx) == false) {
                    throw new Exception("The record of row=" + idx + " and file id=" + fileId + " is not found in table " + table.table() + "!!");
                } else {
                    ArrayList<String> protArr = this.cascadeTruncatProteinFromGene(geneIdx.LOCUS_NAME.value(), fileId);
                    if (protArr.size() > 0) {
                        ArrayList<String> reactArr = new ArrayList<String>();
                        for (String prot : protArr) {
                            reactArr.addAll(this.cascadeTruncatReactionFromProtein(prot, fileId));
                        }
                        int opt = JOptionPane.showOptionDialog(frame,
                                "This action will cascaded delete following protein(s) and reaction(s):" + protArr + reactArr,
                                "Worning",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                new String[]{"Submit", "Cancel"},
                                "Submit");
                        if (opt != JOptionPane.OK_OPTION) {
                            return;
                        }
                    }
                    this.doCascadeTruncatProteinFromGene(geneIdx.LOCUS_NAME.value(), fileId);
                }
                // The fetched values are cleared so that only FILE_ID and ROW_NUM are set on the
                // record used as the delete key.
                TableUtil.clearTable(geneIdx);
                geneIdx.FILE_ID._setString(fileId);
                geneIdx.ROW_NUM.value(idx);
                res.delete(geneIdx);
                //将后方的ROW_NUM减一
                res.executeUpdate("UPDATE " + geneIdx.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + fileId + " and ROW_NUM > " + idx);
            }
        };
        return getTableBuffered(geneTableSource);

    }

    /**
     * Same parsing as checkGeneList, checked against PROTEIN_INDEX. Each protein is looked up
     * under this source's fileId.
     */
    boolean checkProteinList(String proteinList, String file_id) throws Exception {
        Records res = new Records(conn);
        for (String proteinSet : proteinList.trim().split(" *, *")) {
            for (String protein : proteinSet.trim().split(" *\\+ *")) {
                PROTEIN_INDEX proteinIdx = new PROTEIN_INDEX();
                proteinIdx.FILE_ID._setString(fileId);
                proteinIdx.ABBREVIATION.value(protein);
                if (res.fetch(proteinIdx) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Protein source: edits are checked against the model's genes and against the reference
     * protein table before anything is written. Renaming or deleting a protein can cascade into
     * reactions after confirmation. Every change ends by refreshing the genes' PROTEIN column.
     */
    public static TableBuffered getProteinIndexTableSource(String pFileId, _table tb, final FlowCtrl pFlowCtrl) throws Exception {

        ModelTableSource proteinTableSource = new ModelTableSource(pFileId, tb, pFlowCtrl) {

            @Override
            public void updateRec(HashMap<String, String> rec, int idx) throws Exception {
                PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
                loadMapToTable(protIdx, rec);
                String geneList = protIdx.GENE.value().trim();
                // An empty gene list is allowed; otherwise every gene named must exist in this
                // file.
                if (geneList.length() > 0 && this.checkGeneList(geneList, fileId) == false) {
                    throw new Exception("Gene " + geneList + " is not found in table Gene Index!!");
                }
                Records res = new Records(conn);
                // The reference table is a different PROTEIN_INDEX class from the model one, and
                // the abbreviation must be present in it.
                welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX univProt = new welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX();
                univProt.ABBREVIATION.value(protIdx.ABBREVIATION.value());
                if (res.fetch(univProt) == false) {
                    throw new Exception("Protein " + protIdx.ABBREVIATION.value() + " is not found in reference database!!");
                }
                PROTEIN_INDEX oldProtIdx = new PROTEIN_INDEX();
                oldProtIdx.FILE_ID._setString(fileId);
                oldProtIdx.ROW_NUM.value(idx);
                if (res.fetch(oldProtIdx) == false) {
                    throw new Exception("Row " + protIdx.ROW_NUM.value() + " is not found in table " + protIdx.table() + "!!");
                }
                // Only a change of abbreviation affects reactions. They are cascaded from the old
                // name before the row is overwritten.
                if (!oldProtIdx.ABBREVIATION.value().equals(protIdx.ABBREVIATION.value())) {
                    ArrayList<String> reactArr = this.cascadeTruncatReactionFromProtein(oldProtIdx.ABBREVIATION.value(), fileId);
                    if (!reactArr.isEmpty()) {
                        int opt = JOptionPane.showOptionDialog(frame,
                                "This action will remove reaction(s):" + reactArr.toString() + "\n Remove it?",
                                "Worning",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null,
                                new String[]{"Submit", "Cancel"},
                                "Submit");
                        //当用户取消操作才终止
                        if (opt != JOptionPane.OK_OPTION) {
                            return;
                        } else {
                            this.doCascadeTruncatReactionFromProtein(oldProtIdx.ABBREVIATION.value(), fileId);
                        }
                    }
                }
                PROTEIN_INDEX protIdxKey = new PROTEIN_INDEX();
                protIdxKey.FILE_ID._setString(fileId);
                protIdxKey.ROW_NUM.value(idx);
                res.update(protIdx, protIdxKey);
                // The gene refresh uses the new abbreviation. Genes whose text only held the old
                // name are refreshed only if the gene list still names them.
                this.cascadeUpdateGeneByProtein(protIdx.ABBREVIATION.value(), protIdx.GENE.value(), fileId);
            }

            @Override
            public void insertRec(HashMap<String, String> rec, int idx) throws Exception {
                PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
                loadMapToTable(protIdx, rec);
                protIdx.FILE_ID._setString(fileId);
                protIdx.ROW_NUM.value(idx);
                Records res = new Records(conn);
                welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX univProt = new welrania.gpr_database.entities.bio_ref_db.PROTEIN_INDEX();
                univProt.ABBREVIATION.value(protIdx.ABBREVIATION.value());
                if (res.fetch(univProt) == false) {
                    throw new Exception("Protein " + protIdx.ABBREVIATION.value() + " is not found in reference database!!");
                }
                // NAME comes from the reference row rather than the form, which is why the insert
                // form leaves out the Name field.
                protIdx.NAME.value(univProt.NAME.value());
                String geneList = protIdx.GENE.value().trim();
                if (geneList.length() > 0 && this.checkGeneList(geneList, fileId) == false) {
                    throw new Exception("Gene " + geneList + " is not found in table Gene Index!!");
                }
                //将插入点及其后方的ROW_NUM加一
                res.executeUpdate("UPDATE " + protIdx.table() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID=" + fileId + " AND ROW_NUM >= " + idx);
                // REACTION is derived from existing reactions rather than typed in.
                protIdx.REACTION.value(ModelDBUtil.cascadeReactionFromProtein(protIdx.ABBREVIATION.value(), fileId, res));
                res.insert(protIdx);
                this.cascadeUpdateGeneByProtein(protIdx.ABBREVIATION.value(), geneList, fileId);
            }

            @Override
            public void deleteRec(int idx) throws Exception {
                PROTEIN_INDEX protIdx = new PROTEIN_INDEX();
                protIdx.FILE_ID._setString(fileId);
                protIdx.ROW_NUM.value(idx);
                Records res = new Records(conn);
                if (res.fetch(protIdx) == false) {
                    throw new Exception("Row " + protIdx.ROW_NUM.value() + " is not found in table " + protIdx.table() + "!!");
                } else {
                    // Reactions that would be left without any protein are listed first.
                    // Cancelling the prompt aborts the whole delete.
                    ArrayList<String> reactArr = this.cascadeTruncatReactionFromProtein(protIdx.ABBREVIATION.value(), fileId);
                    if (!reactArr.isEmpty()) {
                        int opt = JOptionPane.showOptionDialog(frame,
                                "This operation will remove reaction(s):" + reactArr.toString() + "\n Remove it?",
                                "Worning",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.QUESTION_MESSAGE, null,
                                new String[]{"Submit", "Cancel"},
                                "Submit");
                        //当用户取消操作才终止
                        if (opt != JOptionPane.OK_OPTION) {
                            return;
                        } else {
                            this.doCascadeTruncatReactionFromProtein(protIdx.ABBREVIATION.value(), fileId);
                        }
                    }
                }
                PROTEIN_INDEX protIdxKey = new PROTEIN_INDEX();
                protIdxKey.FILE_ID._setString(fileId);
                protIdxKey.ROW_NUM.value(idx);
                res.delete(protIdxKey);
                //将后方的ROW_NUM减一
                res.executeUpdate("UPDATE " + protIdx.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + fileId + " AND ROW_NUM > " + idx);
                // protIdx still holds the fetched values, so the genes it listed can be refreshed
                // after the row is gone.
                this.cascadeUpdateGeneByProtein(protIdx.ABBREVIATION.value(), protIdx.GENE.value(), fileId);
            }
        };
        return getTableBuffered(proteinTableSource);
    }

    /**
     * Reaction source: NAME and EQUATION always come from the universal reference table, the
     * protein list must name proteins of this file, and each change refreshes the REACTION column
     * of the proteins involved. Deleting a reaction never cascades further.
     */
    public static TableBuffered getReactionIndexTableSource(String pFileId, _table tb, final FlowCtrl pFlowCtrl) throws Exception {

        ModelTableSource reactionTableSource = new ModelTableSource(pFileId, tb, pFlowCtrl) {

            @Override
            public void updateRec(HashMap<String, String> rec, int idx) throws Exception {
                REACTION_INDEX reactIdx = new REACTION_INDEX();
                loadMapToTable(reactIdx, rec);
                Records res = new Records(conn);
                welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX univReact = new welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX();
                univReact.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                if (res.fetch(univReact) == false) {
                    throw new Exception("Reaction " + reactIdx.ABBREVIATION.value() + " is not found in universal database!!");
                }
                // Values from the reference row replace whatever the form held for these fields.
                reactIdx.EQUATION.value(univReact.EQUATION.value());
                reactIdx.NAME.value(univReact.NAME.value());
                String proteinList = reactIdx.PROTEIN.value().trim();
                if (proteinList.length() > 0 && this.checkProteinList(proteinList, fileId) == false) {
                    throw new Exception("Protein " + proteinList + " is not found in table " + reactIdx.table() + "!!");
                }
                REACTION_INDEX reactIdxKey = new REACTION_INDEX();
                reactIdxKey.FILE_ID._setString(fileId);
                reactIdxKey.ROW_NUM.value(idx);
                res.update(reactIdx, reactIdxKey);
                // Proteins that still name this reaction and those in its new list get REACTION
                // recomputed.
                this.cascadeUpdateProteinByReact(reactIdx.ABBREVIATION.value(), reactIdx.PROTEIN.value(), fileId);
            }

            @Override
            public void insertRec(HashMap<String, String> rec, int idx) throws Exception {
                REACTION_INDEX reactIdx = new REACTION_INDEX();
                loadMapToTable(reactIdx, rec);
                reactIdx.FILE_ID._setString(fileId);
                reactIdx.ROW_NUM.value(idx);
                Records res = new Records(conn);
                welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX univReact = new welrania.gpr_database.entities.bio_ref_db.REACTION_INDEX();
                univReact.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
                if (res.fetch(univReact) == false) {
                    throw new Exception("Reaction " + reactIdx.ABBREVIATION.value() + " is not found in universal database!!");
                }
                reactIdx.EQUATION.value(univReact.EQUATION.value());
                reactIdx.NAME.value(univReact.NAME.value());
                String proteinList = reactIdx.PROTEIN.value().trim();
                if (proteinList.length() > 0 && this.checkProteinList(proteinList, fileId) == false) {
                    throw new Exception("Protein " + proteinList + " is not found in table Protein Index!!");
                }
                //将插入点及其后方的ROW_NUM加一
                res.executeUpdate("UPDATE " + reactIdx.alias() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID=" + fileId + " AND ROW_NUM >= " + idx);
                res.insert(reactIdx);
                this.cascadeUpdateProteinByReact(reactIdx.ABBREVIATION.value(), proteinList, fileId);
            }

            @Override
            public void deleteRec(int idx) throws Exception {
                REACTION_INDEX reactIdx = new REACTION_INDEX();
                reactIdx.FILE_ID._setString(fileId);
                reactIdx.ROW_NUM.value(idx);
                Records res = new Records(conn);
                if (res.fetch(reactIdx) == false) {
                    throw new Exception("Row " + reactIdx.ROW_NUM.value() + " is not found in table " + reactIdx.table() + "!!");
                } else {
                    REACTION_INDEX reactIdxKey = new REACTION_INDEX();
                    reactIdxKey.FILE_ID._setString(fileId);
                    reactIdxKey.ROW_NUM.value(idx);
                    res.delete(reactIdxKey);
                    res.executeUpdate("UPDATE " + reactIdxKey.alias() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID=" + fileId + " AND ROW_NUM > " + idx);
                    // reactIdx still holds the deleted row's abbreviation and protein list, which
                    // drive the protein refresh.
                    this.cascadeUpdateProteinByReact(reactIdx.ABBREVIATION.value(), reactIdx.PROTEIN.value(), fileId);
                }

            }
        };
        return getTableBuffered(reactionTableSource);
    }

    /**
     * Wraps a source in a TableBuffered whose update and insert actions show a form of text
     * fields, one per editable column, and pass the values to the source keyed by display name.
     */
    public static TableBuffered getTableBuffered(final ModelTableSource modelTableSource) throws Exception {

        TableBuffered tableBufferd = new TableBuffered(modelTableSource) {

            // Edits the selected row. The form is filled in from the visible cells, and the row's
            // absolute position is beginIdx plus the selected view row.
            public @Override
            void updateRec() {
                try {
                    int row = jTable.getSelectedRow();
                    TreeMap<String, javax.swing.JTextField> nameFieldMap = new TreeMap<String, javax.swing.JTextField>();
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        nameFieldMap.put(tableModel.getColumnName(i), new javax.swing.JTextField());
                    }
                    // Columns filled in by the source itself are removed, so they are left out of
                    // the form and of rec.
                    if (modelTableSource.table instanceof REACTION_INDEX) {
                        nameFieldMap.remove("Name");
                        nameFieldMap.remove("Equation");
                    } else if (modelTableSource.table instanceof PROTEIN_INDEX) {
                        nameFieldMap.remove("Name");
                        nameFieldMap.remove("Reaction");
                    } else if (modelTableSource.table instanceof GENE_INDEX) {
                        nameFieldMap.remove("Protein");
                    }
                    javax.swing.JPanel panel = new javax.swing.JPanel();
                    int panelRowCount = nameFieldMap.size();
                    // Above 3 fields, each grid row holds two label and field pairs, so the row
                    // count is n rounded up to a half. For example, 5 fields give 5/2 + 5%2 = 3
                    // rows of 4 cells.
                    if (panelRowCount > 3) {
                        panel.setLayout(new java.awt.GridLayout(panelRowCount / 2 + panelRowCount % 2, 4));
                    } else {
                        panel.setLayout(new java.awt.GridLayout(panelRowCount, 2));
                    }
                    // Fields are placed in the table's column order rather than the TreeMap's
                    // alphabetical order.
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        String field = tableModel.getColumnName(i);
                        if (nameFieldMap.containsKey(field)) {
                            panel.add(new javax.swing.JLabel("  " + field + ":", JLabel.RIGHT));
                            javax.swing.JTextField tmpField = nameFieldMap.get(field);
                            tmpField.setText((String) tableModel.getValueAt(row, i));
                            tmpField.setPreferredSize(new java.awt.Dimension(120, 21));
                            panel.add(tmpField);
                        }
                    }
                    int result = JOptionPane.showOptionDialog(
                            this,
                            new Object[]{
                                "Click Submit to modify this record, or Cancel",
                                panel},
                            "Update",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new String[]{"Submit", "Cancel"},
                            "Submit");
                    if (result == JOptionPane.OK_OPTION) {
                        HashMap<String, String> rec = new HashMap<String, String>();
                        for (String key : nameFieldMap.keySet()) {
                            rec.put(key, nameFieldMap.get(key).getText());
                        }
                        // The table is reloaded after the edit, because cascades may have changed
                        // rows other than the edited one.
                        tableSource.updateRec(rec, beginIdx + row);
                        refreshTable(true);
                    }
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this,
                            "TableBuffered::updateRec():" + e.toString(), "Exception",
                            JOptionPane.PLAIN_MESSAGE);
                }
            }

            public @Override
            void insertRec() {
                try {
                    int row = jTable.getSelectedRow();
                    final TreeMap<String, javax.swing.JTextField> nameFieldMap = new TreeMap<String, javax.swing.JTextField>();
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        nameFieldMap.put(tableModel.getColumnName(i), new javax.swing.JTextField());
                    }
                    if (modelTableSource.table instanceof REACTION_INDEX) {
                        nameFieldMap.remove("Name");
                        nameFieldMap.remove("Equation");
                        nameFieldMap.remove("Protein Classification");
                    } else if (modelTableSource.table instanceof PROTEIN_INDEX) {
                        nameFieldMap.remove("Name");
                        nameFieldMap.remove("Reaction");
                    } else if (modelTableSource.table instanceof GENE_INDEX) {
                        nameFieldMap.remove("Protein");
                    }
                    javax.swing.JPanel panel = new javax.swing.JPanel();
                    int panelRowCount = nameFieldMap.size();
                    if (panelRowCount > 3) {
                        panel.setLayout(new java.awt.GridLayout(panelRowCount / 2 + panelRowCount % 2, 4));
                    } else {
                        panel.setLayout(new java.awt.GridLayout(panelRowCount, 2));
                    }
                    for (int i = 0; i < tableModel.getColumnCount(); i++) {
                        String field = tableModel.getColumnName(i);
                        if (nameFieldMap.containsKey(field)) {
                            panel.add(new javax.swing.JLabel("  " + field + ":", JLabel.RIGHT));
                            javax.swing.JTextField tmpField = nameFieldMap.get(field);
                            tmpField.setPreferredSize(new java.awt.Dimension(120, 21));
                            panel.add(tmpField);
                        }
                    }
                    int result = JOptionPane.showOptionDialog(
                            this,
                            new Object[]{
                                "Click Submit to insert this record, or Cancel",
                                panel},
                            "Insert",
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new String[]{"Submit", "Cancel"},
                            "Submit");
                    if (result == JOptionPane.OK_OPTION) {
                        HashMap<String, String> rec = new HashMap<String, String>();
                        for (String key : nameFieldMap.keySet()) {
                            rec.put(key, nameFieldMap.get(key).getText());
                        }
                        // getSelectedRow returns -1 when nothing is selected, so Math.max turns
                        // that into inserting at beginIdx.
                        tableSource.insertRec(rec, beginIdx + Math.max(row, 0));
                        // The subclass inserts do not change totalRec, so the count is queried
                        // again before the refresh.
                        reCountTable();
                        refreshTable(true);
                    }
                } catch (Exception e) {
                    // The message names updateRec even though this is the insert handler.
                    JOptionPane.showMessageDialog(this,
                            "TableBuffered::updateRec():" + e.toString(), "Exception",
                            JOptionPane.PLAIN_MESSAGE);
                }
            }
        };

        return tableBufferd;
    }
}

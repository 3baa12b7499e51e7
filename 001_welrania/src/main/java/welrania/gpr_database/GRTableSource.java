/*
 * Serves the rows of one file (rows sharing a FILE_ID) of a database table to a paged Swing table
 * and edits them, with ROW_NUM used as each row's position within the file. Pages are read by
 * ROW_NUM range and cached in buffer, and header holds the display names that fix the column
 * order. Inserts shift later rows up, deletes shift them down, and sorting renumbers every row
 * from 0. The gene and reaction variants also keep the gene rules in REACTION_INDEX.GENE and the
 * comma lists in GENE_INDEX.REACTION consistent with each other. getTableBuffered wraps a source
 * in edit dialogs.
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

import java.awt.Dimension;
import java.awt.GridLayout;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welrania.gpr_database.entities.bio_gr_sys_model.GENE_INDEX;
import welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX;
import welrania.gui.TableBuffered;
import welrania.gui.TableSource;
import welrania.gui.WaitDialog;

public class GRTableSource implements TableSource {
   
    /**
     * Exclusive end of the ROW_NUM window last loaded into buffer, equal to beginPtr + size in
     * getBuffer.
     */
    public int eofPoint  = 0;
    /**
     * Cached page keyed by ROW_NUM; each value holds the cell strings in header order.
     */
    public TreeMap<Integer, ArrayList<String>> buffer;
    public ArrayList<String> header;
    /**
     * Used as a prototype: its class is instantiated by reflection for each query, so every query
     * works on fresh field objects.
     */
    _table table;
    /**
     * Used as the FILE_ID filter in every query and concatenated directly into the UPDATE
     * statements.
     */
    String fileId;
    public int totalRec;
    Connection conn;
    JFrame frame;
    GRFlowCtrl grFlowCtrl;
    public GRTableSource(String pFileId,_table tb, GRFlowCtrl pGrFlowCtrl) throws Exception{
        table = tb;
        grFlowCtrl = pGrFlowCtrl;
        conn = grFlowCtrl.mainFrame.modeDb.conn;
        frame =  grFlowCtrl.mainFrame;
        fileId = pFileId;
        // Both steps query the database, so the connection from the main frame must be set first.
        totalRec = getCount();
        header = createHeader();
    }

    public void reCountTable() throws Exception{
        totalRec = getCount();
    }
    /**
     * Counts this file's rows with a COUNT query filtered on FILE_ID; returns 0 when the query
     * yields no row.
     */
    private int getCount() throws Exception{
        _table tb = table.getClass().newInstance();
        HashMap<String,_field> keyFieldMap = TableUtil.getNameFieldMapFromTable(tb);
        _number count= _number.count(tb);
        TableJoin tj = new TableJoin(new _field[]{count});
        Records res = new Records(conn);
        res.fetch(tj, keyFieldMap.get("FILE_ID").equal(fileId));
        if(res.next(tj)) return count.value().intValue();
        else return 0;
    }

    /**
     * Maps each field name to its display name through fieldNameMap and drops fields with no
     * mapping. Entries equal to ROW_NUM or FILE_ID are then removed, so the key columns are not
     * shown.
     */
    private ArrayList<String> createHeader() throws Exception{
       ArrayList<String> res = new ArrayList<String>();
       for(int i=0; i < table.fieldList.length; i++) {
          String columnName = grFlowCtrl.fieldNameMap.get(table.fieldList[i]._getFieldName());
          if (columnName != null) res.add(columnName);
       }
       res.remove("ROW_NUM");
       res.remove("FILE_ID");
       return res;
    }

    /**
     * Returns the rows with idx <= ROW_NUM < idx + size, keyed by ROW_NUM; for example idx 100 and
     * size 50 yields rows 100 to 149, or fewer at the end of the file.
     */
    public TreeMap<Integer, ArrayList<String>> getPage( int idx, int size) throws Exception{

       _table tmpTb = table.getClass().newInstance();
       HashMap<String,_field> fieldMap = TableUtil.getNameFieldMapFromTable(tmpTb);
       TreeMap<Integer, ArrayList<String>> treeMap = new TreeMap<Integer, ArrayList<String>>() ;

       _field row = fieldMap.get("ROW_NUM");
       _field file_id = fieldMap.get("FILE_ID");
       Expr exp = row.greatEqual(idx).and(row.less(idx+size)).and(file_id.equal(fileId)).orderBy(row);
       Records res = new Records(conn);
       res.fetch(tmpTb, exp);
       while(res.next(tmpTb)){
           ArrayList<String> tmpVect = new ArrayList<String>();
           // Each display name in header is turned back into a field name through nameFieldMap, so
           // the cells follow header order.
           for( String f:header) tmpVect.add(fieldMap.get(grFlowCtrl.nameFieldMap.get(f))._getString());
           treeMap.put(((_int)fieldMap.get("ROW_NUM")).value(),tmpVect);
       }
  	   return treeMap;
    }
    
    /**
     * Centres the window on idx: idx 500 and size 200 give beginPtr 400 and load rows 400 to 599,
     * with eofPoint 600; idx 30 gives max(0, -70) = 0.
     */
    public TreeMap<Integer, ArrayList<String>> getBuffer(int idx, int size, boolean isReload) throws Exception {
        int beginPtr = Math.max(0, idx-size/2);
        // The cached buffer is returned without a query only when isReload is false, eofPoint
        // exceeds totalRec and eofPoint is below the new window end.
        if(eofPoint > totalRec && eofPoint < beginPtr+size && !isReload) return buffer;
        eofPoint = beginPtr + size;
        buffer = getPage(beginPtr,size);
        return buffer;
    }
    

    public ArrayList<String> getHeader() throws Exception{
    	return header;
    }
    /**
     * Returns the ROW_NUM of the first row fetched. Numeric columns are matched with exact
     * equality and other columns with a substring LIKE pattern. Throws when nothing matches.
     */
    public int searchColumn(String colName, String key) throws Exception{
        _table tmpTb = table.getClass().newInstance();
        HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);
        _int row_field = (_int)dataFieldMap.get("ROW_NUM");
        _field fileId_field = dataFieldMap.get("FILE_ID");
        _field column_key = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if(column_key instanceof _number) res.fetch(tmpTb, column_key.equal(key).and(fileId_field.equal(fileId)));
        else res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        if(res.next(tmpTb))
            return row_field.value();
        throw new Exception("Search key "+key+" is not found!!");
    }

    /**
     * Collects the matched column value of each row whose column contains key; numeric columns
     * give an empty list.
     */
    public ArrayList<String> searchColumnList(String colName, String key) throws Exception{
        ArrayList <String> retList = new  ArrayList <String>();
        _table tmpTb = table.getClass().newInstance();
        HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);
        _field fileId_field = dataFieldMap.get("FILE_ID");
        _field column_key = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if(column_key instanceof _number) return retList;
        res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        int i = 0;
        while(res.next(tmpTb)){
            retList.add(column_key._getString());
            // i is tested before it is incremented, so the loop stops after the 1002nd value and
            // then appends the marker text.
            if(1000 < i++){
                retList.add("Over than 1000 records...");
                break;
            }
        }
        return retList;
    }

    /**
     * Like searchColumnList, but each match becomes a map from display name to value, covering
     * every field of the table.
     */
    public ArrayList<HashMap<String,String>> searchColumnMap(String colName, String key) throws Exception{
        ArrayList <HashMap<String,String>> retList = new  ArrayList <HashMap<String,String>> ();
        _table tmpTb = table.getClass().newInstance();
        HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);
        _field fileId_field = dataFieldMap.get("FILE_ID");
        _field column_key = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(colName));
        Records res = new Records(conn);
        if(column_key instanceof _number) return retList;
        res.fetch(tmpTb, column_key.like(likePattern(key)).and(fileId_field.equal(fileId)));
        int i = 0;
        while(res.next(tmpTb)){
            HashMap<String,String> resMap = new HashMap<String,String>();
            for(String s:dataFieldMap.keySet() ){
               resMap.put(grFlowCtrl.fieldNameMap.get(s),dataFieldMap.get(s)._getString());
            }
            retList.add(resMap);
            // When the limit is hit, the last map's values are all replaced with the marker text
            // before the loop stops.
            if(1000 < i++){
                for(String s:dataFieldMap.keySet() ){
                   resMap.put(grFlowCtrl.fieldNameMap.get(s),"Over than 1000 records...");
                }
                break;
            }
        }
        return retList;
    }

  /**
   * Renumbers ROW_NUM 0..n-1 in ascending order of the chosen column, on a worker thread while the
   * wait dialog is shown. Errors go to a message dialog and are not rethrown to the caller.
   */
  public void sortByColumn(final String colName) throws Exception{
      final WaitDialog waitDialog = new WaitDialog(frame, true);
      new Thread(){
       @Override
       public void run() {
           try{
                  waitDialog.textArea.setText("Sorting column "+colName+"...\n");
                  _table tmpTb = table.getClass().newInstance();
                  HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);
                  _int row_field = (_int)dataFieldMap.get("ROW_NUM");
                  _field fileId_field = dataFieldMap.get("FILE_ID");
                  _field column_key = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(colName));
                  Records res = new Records(conn);
                  Records res2 = new Records(conn);
                  waitDialog.textArea.setText("Sorting column "+colName+"...\nIn preparation....");
                  // move existing rows to negative numbers so renumbering cannot collide
                  res.executeUpdate("UPDATE "+tmpTb.table() + " SET ROW_NUM = -ROW_NUM-1 WHERE FILE_ID="+fileId);
                  // Row 0 has now become -1 and row 5 has become -6, so every old number is
                  // negative and cannot clash with the new numbers 0..n-1 written below.
                  res.fetch(tmpTb, fileId_field.equal(fileId).orderBy(column_key));
                  int i = 0;
                  // Separate key and data objects: the key matches a row by FILE_ID and its
                  // negative ROW_NUM, and the data object carries only the new ROW_NUM.
                  _table tmpTbKey = table.getClass().newInstance();
                  HashMap<String,_field> keyMap =  TableUtil.getNameFieldMapFromTable(tmpTbKey);
                  _table tmpTbData = table.getClass().newInstance();
                  HashMap<String,_field> dataMap =  TableUtil.getNameFieldMapFromTable(tmpTbData);
                  keyMap.get("FILE_ID")._setString(fileId);
                  while(res.next(tmpTb)){
                  // row_field belongs to tmpTb, so after res.next it holds the fetched row's
                  // negative number.
                  keyMap.get("ROW_NUM")._setString(row_field._getString());
                  dataMap.get("ROW_NUM")._setString(String.valueOf(i));
                  // res2 is a second Records object, so updating rows does not disturb the cursor
                  // of res.
                  res2.update(tmpTbData, tmpTbKey);
                  if(i % 100 ==0) waitDialog.textArea.append(".");
                  i++;
                  }
              }catch(Exception e){
                JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
              }
              // Runs whether or not the work failed, so the dialog is always hidden.
              waitDialog.setVisible(false);
       }
      }.start();
      waitDialog.setVisible(true);
    }

    /**
     * Writes rec to the row keyed by ROW_NUM idx and this file, then replaces the cached buffer
     * entry. buffer must already be loaded. Header columns missing from rec are cached as null.
     */
    public void updateRec( HashMap<String,String> rec , int idx) throws Exception{
        _table tmpTb = table.getClass().newInstance();
        _table key = table.getClass().newInstance();
        HashMap<String,_field> keyFieldMap =  TableUtil.getNameFieldMapFromTable(key);
        HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);

        keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
        keyFieldMap.get("FILE_ID")._setString(fileId);
        for(String s:rec.keySet()){
            // Keys of rec are display names; names with no field are ignored.
            _field f = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(s));
            if (f!= null){
              f._setString(rec.get(s));
            }
        }
        Records res = new Records(conn);
        res.update(tmpTb, key);
        ArrayList<String > tmpVect = new ArrayList<String>();
        for(String name : header) tmpVect.add(rec.get(name));
        buffer.put(idx, tmpVect);
    }

    /**
     * Opens a gap at idx and inserts rec there on a worker thread. Errors are shown in a dialog,
     * not thrown.
     */
    public void insertRec(final HashMap<String,String> rec , final int idx) throws Exception{
      final WaitDialog waitDialog = new WaitDialog(frame, true);
      new Thread(){
       @Override
       public void run() {
           try{
               waitDialog.textArea.setText("Inserting...\n");
               _table tmpTb = table.getClass().newInstance();
               HashMap<String,_field> dataFieldMap =  TableUtil.getNameFieldMapFromTable(tmpTb);
               dataFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
               dataFieldMap.get("FILE_ID")._setString(fileId);
               for(String s:rec.keySet()){
                  _field f = dataFieldMap.get(grFlowCtrl.nameFieldMap.get(s));
                  if (f!= null){
                    f._setString(rec.get(s));
                  }
               }
               Records res = new Records(conn);
               // Shifting rows >= idx up before the insert frees the position idx, so the new row
               // does not duplicate an existing (FILE_ID, ROW_NUM).
               res.executeUpdate("UPDATE "+tmpTb.table() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID="+fileId + " AND ROW_NUM >= "+idx);
               res.insert(tmpTb);
               // totalRec is adjusted by hand instead of being recounted, and only when no
               // exception occurred.
               totalRec++;
            }catch(Exception e){
               JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
            }
           waitDialog.setVisible(false);
      }}.start();
      waitDialog.setVisible(true);
    }

    /**
     * Deletes the row at idx, then closes the gap by moving every later row down one, on a worker
     * thread.
     */
    public void deleteRec(final int idx) throws Exception{
      final WaitDialog waitDialog = new WaitDialog(frame, true);
      new Thread(){
        @Override
        public void run() {
           try{
               waitDialog.textArea.setText("Deleting...\n");
               _table key = table.getClass().newInstance();
               HashMap<String,_field> keyFieldMap =  TableUtil.getNameFieldMapFromTable(key);
               keyFieldMap.get("ROW_NUM")._setString(String.valueOf(idx));
               keyFieldMap.get("FILE_ID")._setString(fileId);
               Records res = new Records(conn);
               res.delete(key);
               // Only rows above idx move, so for rows 0..9 deleting 4 leaves 0..8.
               res.executeUpdate("UPDATE "+key.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID="+fileId + " AND ROW_NUM > "+idx);
               totalRec--;
            }catch(Exception e){
               JOptionPane.showMessageDialog(frame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
            }
             waitDialog.setVisible(false);
      }}.start();
      waitDialog.setVisible(true);
   }
   public int getTotalRows() throws Exception{
     return totalRec;
   }
   
   /**
    * Wraps s for a substring LIKE match and doubles each backslash, so a\b becomes %a\\b%.
    */
   private static String likePattern(String s){
     return "%" + s.replace("\\", "\\\\") + "%";
   }

   /**
    * Fills every field of pTb from rec by looking up each field's display name; fields with no
    * entry in rec receive null.
    */
   void loadMapToTable(_table pTb, HashMap<String, String> rec) throws Exception{
     HashMap<String,_field> fieldMap = TableUtil.getNameFieldMapFromTable(pTb);
     for(String fn : fieldMap.keySet())fieldMap.get(fn)._setString(rec.get(grFlowCtrl.fieldNameMap.get(fn)));
   }
   
   /**
    * Checks that every gene in a rule exists in GENE_INDEX for file_id. Parentheses are dropped,
    * commas separate gene sets and plus signs join genes within a set. For example (g1+g2),g3
    * checks g1, g2 and g3, and returns false at the first gene not found.
    */
   boolean  checkGeneList(String geneList, String file_id) throws Exception{
        Records res = new Records(conn);
        for(String geneSet: geneList.replaceAll("\\(|\\)","").trim().split(" *, *")){
            for(String gene : geneSet.trim().split(" *\\+ *")){
                GENE_INDEX geneIdx = new GENE_INDEX();
                geneIdx.FILE_ID._setString(file_id);
                geneIdx.LOCUS_NAME.value(gene);
                if(!res.fetch(geneIdx)) return false;
            }
        }
        return true;
    }

    /**
     * Lists the reactions that would lose every gene set if gene were removed. LIKE only
     * preselects candidates, so g10 also matches g1, and exact equality then decides. For gene g1,
     * rule g1+g2,g3 keeps set g3 and is not listed; rule g1,g1+g2 has no surviving set and is
     * listed.
     */
    ArrayList<String> cascadeTruncatReactionFromGene(String gene, String file_id) throws Exception{
        ArrayList <String> ReactionList = new  ArrayList<String>();
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        Expr exp = reactIdx.GENE.like(likePattern(gene)).and(reactIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        res.fetch(reactIdx, exp);
        while(res.next(reactIdx)){
            boolean flag = false;
            for(String s1: reactIdx.GENE.value().replaceAll("\\(|\\)","").trim().split(" *, *")){
                boolean innerFlag = true;
                for(String s2 : s1.trim().split(" *\\+ *")){
                    if(gene.equals(s2)) innerFlag = false;
                }
                // flag becomes true as soon as one set does not contain the gene.
                flag |= innerFlag;
            }
            if(!flag){
                ReactionList.add(reactIdx.ABBREVIATION.value());
            }


        }
        return ReactionList;
    }

    /**
     * Applies the removal that cascadeTruncatReactionFromGene only reports. Rules with a surviving
     * set are rewritten to those sets alone, without parentheses; for gene g1, g1+g2,g3 becomes
     * g3. Reactions with no surviving set are deleted and the gene lists of their genes are
     * rebuilt.
     */
    void doCascadeTruncatReactionFromGene(String gene, String file_id) throws Exception{
        ArrayList <String> ReactionList = new  ArrayList<String>();
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        Expr exp = reactIdx.GENE.like(likePattern(gene)).and(reactIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        res.fetch(reactIdx, exp);
        while(res.next(reactIdx)){
            boolean flag = false;
            String geneList = "";
            String tag1 = "";
            for(String s1: reactIdx.GENE.value().replaceAll("\\(|\\)","").trim().split(" *, *")){
                boolean innerFlag = true;
                String geneSet = "";
                String tag2 = "";
                for(String s2 : s1.trim().split(" *\\+ *")){
                    if(gene.equals(s2)) innerFlag = false;
                    else{
                        // geneSet collects the other genes, but it is kept only when the set never
                        // contained the gene, so a kept set is always whole.
                        geneSet += tag2+s2;
                        tag2 = "+";
                    }
                }
                if(innerFlag){
                    geneList += tag1+geneSet;
                    tag1 = ",";
                }
                flag |= innerFlag;
            }
            if(!flag){
                ReactionList.add(reactIdx.ABBREVIATION.value());
            }else{
                // The rewrite is keyed by FILE_ID and ROW_NUM and goes through res2, so the cursor
                // in res keeps running.
                REACTION_INDEX reactIdxKey = new REACTION_INDEX();
                reactIdxKey.FILE_ID.value(reactIdx.FILE_ID.value());
                reactIdxKey.ROW_NUM.value(reactIdx.ROW_NUM.value());
                reactIdx.GENE.value(geneList);
                res2.update(reactIdx,reactIdxKey);
            }
        }
        // Deletions run after the scan, so rows are not removed and renumbered while res is still
        // iterating.
        for(String key:ReactionList){
            REACTION_INDEX reactIdxKey = new REACTION_INDEX();
            reactIdxKey.ABBREVIATION.value(key);
            reactIdxKey.FILE_ID._setString(file_id);
            // The reaction is fetched again by abbreviation to get its current ROW_NUM, because
            // earlier deletions in this loop may have shifted it.
            if(res.fetch(reactIdxKey)){
                REACTION_INDEX reactIdxKey2 = new REACTION_INDEX();
                reactIdxKey2.FILE_ID.value(reactIdxKey.FILE_ID.value());
                reactIdxKey2.ROW_NUM.value(reactIdxKey.ROW_NUM.value());
                res.delete(reactIdxKey2);
                res.executeUpdate("UPDATE "+reactIdxKey.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID="+file_id + " and ROW_NUM > "+reactIdxKey.ROW_NUM.value());
                // Passes the reaction's gene rule as fetched, so the genes it named get their
                // REACTION lists recomputed without it.
                cascadeUpdateGeneByReact(reactIdxKey.ABBREVIATION.value(), reactIdxKey.GENE.value(), file_id);
            }
        }
    }

    /**
     * Rebuilds GENE_INDEX.REACTION for two groups of genes: those whose list textually contains
     * the reaction, and every gene named in geneList. Each list is recomputed from REACTION_INDEX,
     * so it works for both adding and removing a reaction.
     */
    void cascadeUpdateGeneByReact(String reaction, String geneList,String file_id) throws Exception{
        geneList = geneList == null ? "" : geneList.replaceAll("\\(|\\)","");
        Records res = new Records(conn);
        Records res2 = new Records(conn);
        GENE_INDEX geneIdx = new GENE_INDEX();
        Expr exp = geneIdx.REACTION.like(likePattern(reaction)).and(geneIdx.FILE_ID.equal(file_id));
        res.fetch(geneIdx, exp);
        // res2 does the updates so that the iteration over res is not disturbed.
        while(res.next(geneIdx)){
                GENE_INDEX geneIdxKey = new GENE_INDEX();
                geneIdxKey.FILE_ID._setString(file_id);
                geneIdxKey.LOCUS_NAME.value(geneIdx.LOCUS_NAME.value());
                geneIdx.REACTION.value(cascadeReactionFromGene(geneIdx.LOCUS_NAME.value(),file_id));
                res2.update(geneIdx, geneIdxKey);
        }
      for(String geneSet: geneList.trim().split(" *, *")){
          for(String gene: geneSet.trim().split(" *\\+ *")){
            geneIdx = new GENE_INDEX();
            geneIdx.FILE_ID._setString(file_id);
            geneIdx.LOCUS_NAME.value(gene);
            // The fetch finds a gene by FILE_ID and LOCUS_NAME; genes that are not in the index
            // are skipped.
            if(res.fetch(geneIdx)){
                GENE_INDEX geneIdxKey = new GENE_INDEX();
                geneIdxKey.FILE_ID._setString(file_id);
                geneIdxKey.LOCUS_NAME.value(gene);
                geneIdx.REACTION.value(cascadeReactionFromGene(gene,file_id));
                res.update(geneIdx , geneIdxKey);
            }
          }
      }
    }
    /**
     * Returns the comma-joined abbreviations of the reactions whose rule names gene exactly. For
     * gene g1 with R1 g1+g2, R2 g3 and R3 g10, LIKE returns R1 and R3, and the exact check keeps
     * only R1.
     */
    String cascadeReactionFromGene(String gene, String file_id) throws Exception{
        String ReactionList = "";
        String tag = "";
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        Expr exp = reactIdx.GENE.like(likePattern(gene)).and(reactIdx.FILE_ID.equal(file_id));
        Records res = new Records(conn);
        res.fetch(reactIdx, exp);
        while(res.next(reactIdx)){
            boolean flag = false;
            for(String s1: reactIdx.GENE.value().replaceAll("\\(|\\)","").trim().split(" *, *")){
                for(String s2 : s1.trim().split(" *\\+ *")){
                    if(gene.equals(s2)) flag = true;
                }
            }
            if(flag) {
                ReactionList += tag+reactIdx.ABBREVIATION.value();
                tag = ",";
            }
        }
        return ReactionList;
    }

    /**
     * Builds a gene source whose edits run synchronously and cascade into REACTION_INDEX, then
     * wraps it in the dialog-driven table.
     */
    public static TableBuffered getGeneIndexTableSource( String pFileId, _table tb, GRFlowCtrl pFlowCtrl) throws Exception {
        GRTableSource geneTableSource = new GRTableSource(pFileId,tb,pFlowCtrl) {
        @Override
        public void updateRec( HashMap<String,String> rec , int idx) throws Exception{
            Records recd = new Records(conn);
            GENE_INDEX geneIndex = new GENE_INDEX();
            recd.fetch(geneIndex, geneIndex.ROW_NUM.equal(idx).and(geneIndex.FILE_ID.equal(fileId)));
            if(!recd.next(geneIndex)) throw new Exception("The record of row=" +idx+ " and file id="+fileId+" is not found in table "+table.table()+"!!");
            GENE_INDEX newGeneIndex = new GENE_INDEX();
            loadMapToTable(newGeneIndex,rec);

            if(!geneIndex.LOCUS_NAME.value().equals(newGeneIndex.LOCUS_NAME.value())){
                ArrayList<String> reactArr = cascadeTruncatReactionFromGene(geneIndex.LOCUS_NAME.value(), fileId);
                if(reactArr.size()> 0){
                    // The options are Submit at index 0 and Cancel at index 1. Index 0 equals
                    // OK_OPTION, so Cancel or closing the dialog (-1) returns with nothing
                    // changed.
                    int opt = JOptionPane.showOptionDialog(frame,
                    "This action will cascaded delete following reaction(s):"+
                    reactArr, "Worning",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, new String[]{"Submit","Cancel"}, "Submit");
                    if(opt != JOptionPane.OK_OPTION){
                        return;
                    }
                }
                doCascadeTruncatReactionFromGene(geneIndex.LOCUS_NAME.value(), fileId);
            }
            // REACTION is never taken from the form; it is always rebuilt from the reaction rules
            // that name the new locus.
            newGeneIndex.REACTION.value(cascadeReactionFromGene(newGeneIndex.LOCUS_NAME.value(), fileId));
            GENE_INDEX geneIndexKey = new GENE_INDEX();
            geneIndexKey.ROW_NUM.value(idx);
            geneIndexKey.FILE_ID._setString(fileId);
            recd.update(newGeneIndex , geneIndexKey);
        }

        @Override
        public void insertRec( HashMap<String,String> rec , int idx) throws Exception{
            GENE_INDEX geneIdx = new GENE_INDEX();
            loadMapToTable(geneIdx,rec);
            Records res = new Records(conn);
            res.executeUpdate("UPDATE "+geneIdx.table() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID="+fileId + " and ROW_NUM >= "+idx);
            geneIdx.ROW_NUM.value(idx);
            geneIdx.FILE_ID._setString(fileId);
            res.insert(geneIdx);
        }

        @Override
        public void deleteRec(int idx) throws Exception{
            Records res = new Records(conn);
            GENE_INDEX geneIdx = new GENE_INDEX();
            geneIdx.FILE_ID._setString(fileId);
            geneIdx.ROW_NUM.value(idx);
            if(!res.fetch(geneIdx)) throw new Exception("The record of row=" +idx+ " and file id="+fileId+" is not found in table "+table.table()+"!!");
            // The fetch has loaded the row's locus name, which is used to find the reactions that
            // would lose every gene set.
            ArrayList<String> reactArr = cascadeTruncatReactionFromGene(geneIdx.LOCUS_NAME.value(), fileId);
            if(reactArr.size()> 0){
                int opt = JOptionPane.showOptionDialog(frame,
                "This action will cascaded delete following reaction(s):"+
                reactArr, "Worning",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null, new String[]{"Submit","Cancel"}, "Submit");
                if(opt != JOptionPane.OK_OPTION){
                    return;
                }
            }
            doCascadeTruncatReactionFromGene(geneIdx.LOCUS_NAME.value(), fileId);
            // Clearing the fetched values leaves only FILE_ID and ROW_NUM set on the object used
            // as the delete key.
            TableUtil.clearTable(geneIdx);
            geneIdx.FILE_ID._setString(fileId);
            geneIdx.ROW_NUM.value(idx);
            res.delete(geneIdx);
            // Runs after the delete so that the row at idx is not renumbered.
            res.executeUpdate("UPDATE "+geneIdx.table() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID="+fileId + " and ROW_NUM > "+idx);
        }

  };
        return getTableBuffered(geneTableSource);
  }

  /**
   * Builds a reaction source that checks edits against the reference reaction database and the
   * gene index, then updates the genes named in the rule.
   */
  public static TableBuffered getReactionIndexTableSource( String pFileId, _table tb, GRFlowCtrl pFlowCtrl) throws Exception {
        GRTableSource reactionTableSource = new GRTableSource(pFileId,tb,pFlowCtrl) {
   
        @Override
        public void updateRec( HashMap<String,String> rec , int idx) throws Exception{
           REACTION_INDEX reactIdx = new REACTION_INDEX();
           loadMapToTable(reactIdx, rec);
           Records res = new Records(conn);
           // The reference table of the same name supplies EQUATION and NAME; any values from the
           // form for these are overwritten.
           welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX univReact = new welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX();
           univReact.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
           if(!res.fetch(univReact)) throw new Exception("Reaction "+reactIdx.ABBREVIATION.value()+ " is not found in universal database!!");
           reactIdx.EQUATION.value(univReact.EQUATION.value());
           reactIdx.NAME.value(univReact.NAME.value());
           String geneList =  reactIdx.GENE.value().trim();
           // An empty rule skips the gene check, so a reaction may have no genes.
           if(geneList.length() > 0 && !checkGeneList(geneList,fileId)) throw new Exception("Gene "+geneList+" is not found in table "+reactIdx.table()+"!!");
           REACTION_INDEX reactIdxKey = new REACTION_INDEX();
           reactIdxKey.FILE_ID._setString(fileId);
           reactIdxKey.ROW_NUM.value(idx);
           res.update(reactIdx , reactIdxKey);
           // Runs after the row update, so cascadeReactionFromGene already sees the new rule.
           cascadeUpdateGeneByReact(reactIdx.ABBREVIATION.value(),reactIdx.GENE.value(), fileId);
        }

        @Override
        public void insertRec( HashMap<String,String> rec , int idx) throws Exception{
            REACTION_INDEX reactIdx = new REACTION_INDEX();
            loadMapToTable(reactIdx,rec);
            reactIdx.FILE_ID._setString(fileId);
            reactIdx.ROW_NUM.value(idx);

            Records res = new Records(conn);
            welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX univReact = new welrania.gpr_database.entities.bio_gr_ref_db.REACTION_INDEX();
            univReact.ABBREVIATION.value(reactIdx.ABBREVIATION.value());
            if(!res.fetch(univReact)) throw new Exception("Reaction "+reactIdx.ABBREVIATION.value()+ " is not found in universal database!!");
            reactIdx.EQUATION.value(univReact.EQUATION.value());
            reactIdx.NAME.value(univReact.NAME.value());
            String geneList =  reactIdx.GENE.value().trim();
            if(geneList.length() > 0 && !checkGeneList(geneList,fileId) ) throw new Exception("Gene "+geneList+" is not found in table Gene Index!!");
            // Shifts later rows before inserting at idx, and only after both checks have passed,
            // so a rejected insert leaves row numbers unchanged.
            res.executeUpdate("UPDATE "+reactIdx.alias() + " SET ROW_NUM = ROW_NUM+1 WHERE FILE_ID="+fileId + " AND ROW_NUM >= "+idx);
            res.insert(reactIdx);
            cascadeUpdateGeneByReact(reactIdx.ABBREVIATION.value(),reactIdx.GENE.value(), fileId);
        }

        @Override
        public void deleteRec(int idx) throws Exception{
            // The row is fetched before it is deleted so that its abbreviation and gene rule are
            // still available for the cascade.
            REACTION_INDEX reactIdx = new REACTION_INDEX();
            reactIdx.FILE_ID._setString(fileId);
            reactIdx.ROW_NUM.value(idx);
            Records res = new Records(conn);
            if(!res.fetch(reactIdx)) throw new Exception("Row "+reactIdx.ROW_NUM.value()+" is not found in table "+reactIdx.table()+"!!");
            REACTION_INDEX reactIdxKey = new REACTION_INDEX();
            reactIdxKey.FILE_ID._setString(fileId);
            reactIdxKey.ROW_NUM.value(idx);
            res.delete(reactIdxKey);
            res.executeUpdate("UPDATE "+reactIdxKey.alias() + " SET ROW_NUM = ROW_NUM-1 WHERE FILE_ID="+fileId + " AND ROW_NUM > "+idx);
            // The reaction row is already gone, so every gene it named gets a REACTION list
            // without it.
            cascadeUpdateGeneByReact(reactIdx.ABBREVIATION.value(),reactIdx.GENE.value(), fileId);
        }
  };
        return getTableBuffered(reactionTableSource);
 }
  /**
   * Wraps a source in a TableBuffered whose update and insert actions show a form with one text
   * field per column and pass the result to the source.
   */
  public static TableBuffered getTableBuffered(final GRTableSource grTableSource) throws Exception {
        TableBuffered tableBufferd = new TableBuffered(grTableSource){
         @Override
         public void updateRec() {
         try{
            int row = jTable.getSelectedRow();
            TreeMap<String,JTextField> nameFieldMap = new TreeMap<String,JTextField>();
            for(int i = 0;i<tableModel.getColumnCount();i++) nameFieldMap.put(tableModel.getColumnName(i),new JTextField());
            // Columns filled by the code are left off the form: Name and Equation come from the
            // reference database, and Reaction is rebuilt from the reaction rules.
            if(grTableSource.table instanceof REACTION_INDEX){
               nameFieldMap.remove("Name");
               nameFieldMap.remove("Equation");
            }else if(grTableSource.table instanceof GENE_INDEX){
               nameFieldMap.remove("Reaction");
            }
            JPanel panel = new JPanel();
            int panelRowCount = nameFieldMap.size();
            // Above three fields, two label-and-field pairs share a row of four columns, with
            // ceil(n/2) rows; 5 fields give 5/2 + 5%2 = 3 rows. Up to three fields use one pair
            // per row.
            if(panelRowCount > 3)panel.setLayout(new GridLayout(panelRowCount/2 + panelRowCount%2 , 4));
            else panel.setLayout(new GridLayout(panelRowCount , 2));
            // Fields are added in table column order, not in the sorted order of the map.
            for(int i = 0;i<tableModel.getColumnCount();i++){
               String field = tableModel.getColumnName(i);
               if(nameFieldMap.containsKey(field)){
                   panel.add(new JLabel("  "+field+":",JLabel.RIGHT));
                   JTextField tmpField = nameFieldMap.get(field);
                   // The form is filled with the selected row's values as currently shown.
                   tmpField.setText((String)tableModel.getValueAt(row, i));
                   tmpField.setPreferredSize(new Dimension(120, 21));
                   panel.add(tmpField);
               }
            }
            int result = JOptionPane.showOptionDialog(this,new Object[]{"Click Submit to modify this record, or Cancel",panel}, "Update",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit","Cancel"}, "Submit");
            if(result == JOptionPane.OK_OPTION){
               HashMap<String,String> rec = new HashMap<String,String>();
               for(String key:nameFieldMap.keySet())rec.put(key,nameFieldMap.get(key).getText());
               // beginIdx + row turns the visible row into its ROW_NUM; refreshTable(true) then
               // reloads the data after the change.
               tableSource.updateRec(rec, beginIdx+row);
                refreshTable(true);
            }
         }catch(Exception e){
            JOptionPane.showMessageDialog(this, "TableBuffered::updateRec():"+e.toString(),
            "Exception", JOptionPane.PLAIN_MESSAGE);
         }
         }
            @Override
            public void insertRec() {
                try{
                   // The insert form starts empty and also hides Subsystem and Protein
                   // Classification for reactions.
                   int row = jTable.getSelectedRow();
                   TreeMap<String,JTextField> nameFieldMap = new TreeMap<String,JTextField>();
                    for(int i = 0;i<tableModel.getColumnCount();i++) nameFieldMap.put(tableModel.getColumnName(i),new JTextField());

                    if(grTableSource.table instanceof REACTION_INDEX){
                       nameFieldMap.remove("Name");
                       nameFieldMap.remove("Equation");
                       nameFieldMap.remove("Subsystem");
                       nameFieldMap.remove("Protein Classification");
                    }else if(grTableSource.table instanceof GENE_INDEX){
               	       nameFieldMap.remove("Reaction");
                   }

                   JPanel panel = new JPanel();
                   int panelRowCount = nameFieldMap.size();
                   if(panelRowCount > 3)panel.setLayout(new GridLayout(panelRowCount/2 + panelRowCount%2 , 4));
                   else panel.setLayout(new GridLayout(panelRowCount , 2));

                   for(int i = 0;i<tableModel.getColumnCount();i++){
                       String field = tableModel.getColumnName(i);
                       if(nameFieldMap.containsKey(field)){
                          panel.add(new JLabel("  "+field+":",JLabel.RIGHT));
                          JTextField tmpField = nameFieldMap.get(field);
                          tmpField.setPreferredSize(new Dimension(120, 21));
                          panel.add(tmpField);
                       }
                   }
                   int result = JOptionPane.showOptionDialog(this,new Object[]{"Click Submit to insert this record, or Cancel",panel}, "Insert",
                   JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Submit","Cancel"}, "Submit");
                   if(result == JOptionPane.OK_OPTION){
                      HashMap<String,String> rec = new HashMap<String,String>();
                      for(String key:nameFieldMap.keySet())rec.put(key,nameFieldMap.get(key).getText());
                      // With no selection getSelectedRow returns -1, so max(row, 0) inserts at
                      // beginIdx.
                      tableSource.insertRec(rec, beginIdx+Math.max(row, 0));
                      // The overridden gene and reaction inserts do not change totalRec, so the
                      // count is taken again before the reload.
                      reCountTable();
                      refreshTable(true);
                 }
                }catch(Exception e){
                  JOptionPane.showMessageDialog(this, "TableBuffered::updateRec():"+e.toString(),
                  "Exception", JOptionPane.PLAIN_MESSAGE);
                }
             }
        };
        return tableBufferd;
  }
}

/*
 * Gathers the tables and fields of a multi-table SELECT and gives each table a one-letter alias,
 * starting at A, in the order of tableList. Given tables, it collects their fields in table order;
 * given fields, it derives the distinct set of their tables.
 */
package db;

import java.util.ArrayList;
import java.util.HashSet;

public class TableJoin {
    _table[] tableList;
    _field[] fieldList;
    
    public TableJoin(_table[] pTableList) {
        this.tableList = pTableList;
        ArrayList<_field> fieldArr = new ArrayList<_field>();
        for (_table t:this.tableList) {
            for (_field f:t.fieldList) {
                fieldArr.add(f);
            }
        }
        this.fieldList = fieldArr.toArray(new _field[0]);
        
        init();
    }
    
    public TableJoin(_field[] pFieldList) {
        this.fieldList = pFieldList;
        HashSet<_table> tableSet = new HashSet<_table>();
        for (_field f:this.fieldList) {
            tableSet.add(f.table);
        }
        // HashSet iteration order is unspecified, so which table gets which letter does not follow
        // the field order.
        this.tableList = tableSet.toArray(new _table[0]);
        
        init();
    }
    
    /**
     * The aliases are written into the shared _table objects, so every field rendered afterwards
     * through defaultAdapt uses the new letter.
     */
    void init() {
        char c = 'A';
        for (_table t:this.tableList) {
            t.alias(String.valueOf(c));
            c++;
        }
    }
}

/*
 * Static builders that turn a _table or TableJoin, plus field values or an Expr, into SELECT,
 * INSERT, UPDATE and DELETE text for Records to run. Literal values come from each field's
 * token(), so quoting follows the field's type. Fields whose value is null are left out of INSERT
 * column lists, UPDATE SET lists and key-based WHERE clauses. Every list is joined with the same
 * tag pattern: the tag starts empty, or as " WHERE ", and switches to the separator after the
 * first item.
 */
package db;

public class SQLStatement {
    
    /**
     * Columns come from each field's field() and tables from table(), separated by commas. The
     * join condition therefore has to come from expr, and an Expr with no condition selects the
     * cross product.
     */
    public static String selectString(TableJoin tj, Expr expr) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("SELECT ");
        tag.replace(0, tag.length(), "");
        for (_field f: tj.fieldList) {
            sqlStr.append(tag).append(f.field());
            tag.replace(0, tag.length(), ", ");
        }
        sqlStr.append(" FROM ");
        tag.replace(0, tag.length(), "");
        for (_table t:tj.tableList) {
            sqlStr.append(tag).append(t.table());
            tag.replace(0, tag.length(), ", ");
        }
        
        return sqlStr.append(expr.toSQLString()).toString();
    }
    
    public static String selectString(_table t, Expr expr) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("SELECT ");
        tag.replace(0, tag.length(), "");
        for (_field f: t.fieldList) {
            sqlStr.append(tag).append(f.field());
            tag.replace(0, tag.length(), ", ");
        }
        sqlStr.append(" FROM ").append(t.table());
        
        return sqlStr.append(expr.toSQLString()).toString();
    }
    
    /**
     * Uses raw field names and schema.table rather than field() and table(). The WHERE comes from
     * whereString(t); when no field has a value it is empty and every row matches, so fetch takes
     * the first row returned.
     */
    public static String selectString(_table t) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("SELECT ");
        tag.replace(0, tag.length(), "");
        for (_field f: t.fieldList) {
            sqlStr.append(tag).append(f.field);
            tag.replace(0, tag.length(), ", ");
        }
        sqlStr.append(" FROM ").append(t.schema).append(".").append(t.table).append(whereString(t));
        
        return sqlStr.toString();
    }
    
    /**
     * Only fields with values become columns, in fieldList order. For example, id=5 with name
     * unset gives INSERT INTO s.t(id) VALUES(5).
     */
    public static String insertString(_table t) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("INSERT INTO "+t.schema+"."+t.table+"(");
        StringBuilder values = new StringBuilder(") VALUES(");
        
        tag.replace(0, tag.length(), "");
        for (_field f: t.fieldList) {
            if (f.value != null) {
                sqlStr.append(tag).append(f.field);
                values.append(tag).append(f.token());
                tag.replace(0, tag.length(), ", ");
            }
        }
        
        return sqlStr.append(values.append(")")).toString();
    }
    
    /**
     * SET takes the valued fields of val, and WHERE takes the valued fields of key; the two may be
     * separate objects describing the same table.
     */
    public static String updateString(_table val, _table key) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("UPDATE "+val.schema+"."+val.table+" SET ");
        
        tag.replace(0, tag.length(), "");
        for (_field f: val.fieldList) {
            if (f.value != null) {
                sqlStr.append(tag).append(f.field).append("=").append(f.token());
                tag.replace(0, tag.length(), ", ");
            }
        }
        
        return sqlStr.append(whereString(key)).toString();
    }
    
    public static String updateString(_table val, Expr expr) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder("UPDATE "+val.schema+"."+val.table+" SET ");
        
        tag.replace(0, tag.length(), "");
        for (_field f: val.fieldList) {
            if (f.value != null) {
                sqlStr.append(tag).append(f.field).append("=").append(f.token());
                tag.replace(0, tag.length(), ", ");
            }
        }
        
        return sqlStr.append(whereString(expr)).toString();
    }
    
    public static String deleteString(_table key) {
        return "DELETE FROM "+key.schema+"."+key.table+whereString(key);
    }
    
    /**
     * The first pair gets " WHERE " and later pairs get " AND ", so id=5, age=30 give " WHERE id=5
     * AND age=30". Returns an empty string when no field has a value.
     */
    static String whereString(_table key) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder();
        
        tag.replace(0, tag.length(), " WHERE ");
        for (_field f: key.fieldList) {
            if (f.value != null) {
                sqlStr.append(tag).append(f.field).append("=").append(f.token());
                tag.replace(0, tag.length(), " AND ");
            }
        }
        
        return sqlStr.toString();
    }
    
    /**
     * Expr supplies its own leading " WHERE ", so nothing is added here.
     */
    static String whereString(Expr expr) {
        return expr.toSQLString();
    }
}

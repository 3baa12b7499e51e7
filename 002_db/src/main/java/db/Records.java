/*
 * Wraps one JDBC Connection and one Statement, and runs SQL text built by SQLStatement. Result
 * columns are copied back into the value slots of a _table's or TableJoin's fields. The last
 * query's ResultSet is kept in res and shared by fetch, next, nextMap and executeQuery. A fetch
 * with an Expr, or executeQuery, must run before next or nextMap. Because the one Statement is
 * reused, running another statement while iterating closes the open ResultSet, as JDBC specifies.
 */
package db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;

public class Records {
    Connection conn;
    Statement stmt;
    ResultSet res;
    
    public Records(Connection pConn) throws Exception {
        this.conn = pConn;
        this.stmt = this.conn.createStatement();
    }
    
    /**
     * The type and concurrency are passed to createStatement, for example to get a scrollable or
     * updatable result set.
     */
    public Records(Connection pConn, int resultSetType, int resultSetConcurrency) throws Exception {
        this.conn = pConn;
        this.stmt = this.conn.createStatement(resultSetType, resultSetConcurrency);
    }
    
    /**
     * Also closes the connection, so the Records object owns the connection it was given.
     */
    public void close() throws Exception {
        this.stmt.close();
        this.conn.close();
    }
    
    /**
     * Single-row lookup keyed on every field that has a value. On a hit, every field, keys
     * included, is overwritten with the row's columns and the result set is closed. On no row it
     * returns false and leaves the values unchanged.
     */
    public boolean fetch(_table t) throws Exception {
        res = this.stmt.executeQuery(SQLStatement.selectString(t));
        if  (res.next() == true) {
            int i = 1;
            // Column i matches the i-th field because selectString lists columns in fieldList
            // order; JDBC columns start at 1.
            for (_field f:t.fieldList) {
                f.value = res.getObject(i);
                i++;
            }
            res.close();
            return true;
        }
        return false;
    }
    
    public int insert(_table t) throws Exception {
        return this.stmt.executeUpdate(SQLStatement.insertString(t));
    }
    
    public int update(_table t, _table key) throws Exception {
        return this.stmt.executeUpdate(SQLStatement.updateString(t, key));
    }
    
    public int update(_table t, Expr e) throws Exception {
        return this.stmt.executeUpdate(SQLStatement.updateString(t, e));
    }
    
    public int delete(_table t) throws Exception {
        return this.stmt.executeUpdate(SQLStatement.deleteString(t));
    }
    
    /**
     * Only opens the cursor; rows are read afterwards with next(t).
     */
    public void fetch(_table t, Expr e) throws Exception {
        res = this.stmt.executeQuery(SQLStatement.selectString(t, e));
    }
    
    public void fetch(TableJoin tj, Expr e) throws Exception {
        res = this.stmt.executeQuery(SQLStatement.selectString(tj, e));
    }
    
    /**
     * Copies the current row into t's fields by position, so t must list its fields in the same
     * order as the query that opened res.
     */
    public boolean next(_table t) throws Exception {
        if  (res.next() == true) {
            int i = 1;
            for (_field f:t.fieldList) {
                f.value = res.getObject(i);
                i++;
            }
            return true;
        }
        
        return false;
    }
    
    public boolean next(TableJoin tj) throws Exception {
        if  (res.next() == true) {
            int i = 1;
            for (_field f:tj.fieldList) {
                f.value = res.getObject(i);
                i++;
            }
            return true;
        }
        
        return false;
    }
    
    public int truncateTable(_table t) throws Exception {
        return this.stmt.executeUpdate("TRUNCATE TABLE "+t.canonicalName());
    }
    
    public int executeUpdate(String sql) throws Exception {
        return this.stmt.executeUpdate(sql);
    }
    
    public ResultSet executeQuery(String sql) throws Exception {
        res = this.stmt.executeQuery(sql);
        return res;
    }
    
    /**
     * Keys are the column names from the metadata; if two columns share a name, the later one
     * replaces the earlier in the map. Returns null once the rows run out.
     */
    public HashMap<String, Object> nextMap() throws Exception {
        if (res.next() == true) {
            HashMap<String, Object> resMap = new HashMap<String, Object>();
            ResultSetMetaData meta = res.getMetaData();
            
            for(int i=1; i<=meta.getColumnCount(); i++){
                resMap.put(meta.getColumnName(i), res.getObject(i));
            }
            
            return resMap;
        }
        
        return null;
    }
}

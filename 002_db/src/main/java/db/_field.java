/*
 * Base column type. It holds a name, an optional alias, the owning _table and the current value.
 * Two strategies are plugged in: fieldAdaptor decides how the column is named in the SELECT list
 * and in conditions, and valueToken writes the value as a SQL literal and converts it to and from
 * String. The base constructors leave SQLToken null, so token() works only after a subclass sets
 * one. The comparison methods build leaf Expr clauses from these pieces.
 */
package db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class _field {
    /**
     * A null value counts as unset when INSERT, UPDATE and key WHERE text is built, and renders as
     * NULL in literals.
     */
    Object value = null;
    String field = null;
    String alias = null;
    _table table = null;
    fieldAdaptor adapt = null;
    valueToken SQLToken = null;
    
    /**
     * Uses adaptByAlias: field() returns the raw text, which may be an expression, and alias()
     * returns the given name.
     */
    public _field(String pField, String pAlias, _table pTable) {
        this.field = pField;
        this.alias = pAlias;
        this.table = pTable;
        this.adapt = new adaptByAlias();
    }
    
    /**
     * Uses defaultAdapt, which qualifies the name with the table's alias.
     */
    public _field(String pField, _table pTable) {
        this.field = pField;
        this.table = pTable;
        this.adapt = new defaultAdapt();
    }
    
    public String token() {
        return this.SQLToken.token();
    }
    
    public String token(Object o) {
        return this.SQLToken.token(o);
    }
    
    public String field() {
        return this.adapt.field();
    }
    
    public String alias() {
        return this.adapt.alias();
    }
    
    /**
     * String round-trip through the current token, for example to move a value to or from text
     * input.
     */
    public String _getString() throws Exception {
        return this.SQLToken.ObjectToString(this.value);
    }
    
    public void _setString(String s) throws Exception {
        this.value = this.SQLToken.StringToObject(s);
    }
    
    public String _getFieldName() {
        return this.field;
    }
    
    interface fieldAdaptor {
        String field();
        String alias();
    }
    
    interface valueToken {
        String token();
        String token(Object o);
        String ObjectToString(Object o) throws Exception;
        Object StringToObject(String s) throws Exception;
    }
    
    /**
     * Quotes the value and doubles single quotes, so O'Neil becomes 'O''Neil'.
     */
    class stringToken implements valueToken {
        public String token() {
            return (_field.this.value == null) ? "NULL" : ("'"+_field.this.value.toString().replaceAll("'", "''")+"'");
        }
        public String token(Object o) {
            return (o == null) ? "NULL" : ("'"+o.toString().replaceAll("'", "''")+"'");
        }
        
        public String ObjectToString(Object o) throws Exception {
            return (String) o;
        }
        
        public Object StringToObject(String s) throws Exception {
            return s;
        }
    }
    
    /**
     * Writes numbers unquoted through string concatenation. Default parsing returns a Double, so
     * "3" gives 3.0.
     */
    class numberToken implements valueToken {
        public String token() {
            return (_field.this.value == null) ? "NULL" : (""+_field.this.value);
        }
        public String token(Object o) {
            return (o == null) ? "NULL" : (""+o);
        }
        
        public String ObjectToString(Object o) throws Exception {
            if (o == null) {
                return null;
            }
            
            return o.toString();
        }
        
        public Object StringToObject(String s) throws Exception {
            if (s == null) {
                return null;
            }
            
            return Double.valueOf(s);
        }
    }
    
    /**
     * Quoted year/month/day format with unpadded month and day, parsed back in the same pattern.
     */
    class dateToken implements valueToken {
        public String token() {
            return (_field.this.value == null) ? "NULL" : ("'"+_field.dateToStr((Date) _field.this.value)+"'");
        }
        public String token(Object o) {
            return (o == null) ? "NULL" : ("'"+_field.dateToStr((Date) o)+"'");
        }
        
        public String ObjectToString(Object o) throws Exception {
            if (o == null) {
                return null;
            }
            
            return _field.dateToStr((Date) o);
        }
        
        public Object StringToObject(String s) throws Exception {
            if (s == null) {
                return null;
            }
            
            return _field.strToDateTime(s);
        }
    }
    
    class dateTokenForDerby implements valueToken {
        public String token() {
            return (_field.this.value == null) ? "NULL" : ("'"+_field.dateToStrForDerby((Date) _field.this.value)+"'");
        }
        public String token(Object o) {
            return (o == null) ? "NULL" : ("'"+_field.dateToStrForDerby((Date) o)+"'");
        }
                
        public String ObjectToString(Object o) throws Exception {
            if (o == null) {
                return null;
            }
            
            return _field.dateToStrForDerby((Date) o);
        }
        
        public Object StringToObject(String s) throws Exception {
            if (s == null) {
                return null;
            }
            
            return _field.strToDateTimeForDerby(s);
        }
    }
    
    /**
     * Prefixes the TIMESTAMP keyword to a dash-format literal.
     */
    class dateTokenForHSQL implements valueToken {
        public String token() {
            return (_field.this.value == null) ? "NULL" : ("TIMESTAMP'"+_field.dateToStrForHSQL((Date) _field.this.value)+"'");
        }
        public String token(Object o) {
            return (o == null) ? "NULL" : ("TIMESTAMP'"+_field.dateToStrForHSQL((Date) o)+"'");
        }
                
        public String ObjectToString(Object o) throws Exception {
            if (o == null) {
                return null;
            }
            
            return _field.dateToStrForHSQL((Date) o);
        }
        
        public Object StringToObject(String s) throws Exception {
            if (s == null) {
                return null;
            }
            
            return _field.strToDateTimeForHSQL(s);
        }
    }
    
    /**
     * Both names read the table alias at call time, so an alias set later by TableJoin applies.
     */
    class defaultAdapt implements fieldAdaptor {
        public String field() {
            return _field.this.table.alias()+"."+_field.this.field;
        }
        public String alias() {
            return _field.this.table.alias()+"."+_field.this.field;
        }
    }
    
    class adaptByAlias implements fieldAdaptor {
        public String field() {
            return _field.this.field;
        }
        public String alias() {
            return _field.this.alias;
        }
    }
    
    public Expr equal(_field f) {
        return new Expr(this, " = ", f);
    }
    
    /**
     * The value is rendered through this field's own token, so on a string field equal("x") yields
     * name = 'x'.
     */
    public Expr equal(Object o) {
        return new Expr(this, " = ", this.token(o));
    }
    
    public Expr great(_field f) {
        return new Expr(this, " > ", f);
    }
    
    public Expr great(Object o) {
        return new Expr(this, " > ", this.token(o));
    }
    
    public Expr greatEqual(_field f) {
        return new Expr(this, " >= ", f);
    }
    
    public Expr greatEqual(Object o) {
        return new Expr(this, " >= ", this.token(o));
    }
    
    public Expr less(_field f) {
        return new Expr(this, " < ", f);
    }
    
    public Expr less(Object o) {
        return new Expr(this, " < ", this.token(o));
    }
    
    public Expr lessEqual(_field f) {
        return new Expr(this, " <= ", f);
    }
    
    public Expr lessEqual(Object o) {
        return new Expr(this, " <= ", this.token(o));
    }
    
    public Expr notEqual(_field f) {
        return new Expr(this, " != ", f);
    }
    
    public Expr notEqual(Object o) {
        return new Expr(this, " != ", this.token(o));
    }
    
    /**
     * The pattern is quoted as a string value, so a quote in it is matched as text; % and _ stay
     * wildcards.
     */
    public Expr like(String s) {
        // A fresh stringToken is used whatever the field's type, so the pattern is quoted even on
        // a numeric field.
        return new Expr(this, " LIKE ", new stringToken().token(s));
    }
    
    public Expr notLike(String s) {
        return new Expr(this, " NOT LIKE ", new stringToken().token(s));
    }
    
    /**
     * Empty operator; the suffix carries the whole test.
     */
    public Expr isNull() {
        return new Expr(this, "", " IS NULL");
    }
    
    public Expr isNotNull() {
        return new Expr(this, "", " IS NOT NULL");
    }
    
    /**
     * Each element is rendered through this field's token, so [1, 2] gives id IN (1, 2); an empty
     * list gives " IN ()".
     */
    public Expr in(ArrayList oList) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append(" IN (");
        tag.replace(0, tag.length(), "");
        for (Object o: oList) {
            sqlStr.append(tag).append(this.token(o));
            tag.replace(0, tag.length(), ", ");
        }
        sqlStr.append(")");
        
        return new Expr(this, "",sqlStr.toString());
    }
    
    public Expr in(Object[] oList) {
        StringBuilder tag = new StringBuilder();
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append(" IN (");
        tag.replace(0, tag.length(), "");
        for (Object o: oList) {
            sqlStr.append(tag).append(this.token(o));
            tag.replace(0, tag.length(), ", ");
        }
        sqlStr.append(")");
        
        return new Expr(this, "",sqlStr.toString());
    }
    
    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    static public Date strToDateTime(String s) throws Exception {
        return new SimpleDateFormat("yyyy/M/d HH:mm:ss", new Locale("en", "US")).parse(s);
    }
    
    static public String dateToStr(Date d) {
        return new SimpleDateFormat("yyyy/M/d HH:mm:ss", new Locale("en", "US")).format(d);
    }
    
    /**
     * Derby and HSQLDB both use a zero-padded, dash-separated pattern.
     */
    static public Date strToDateTimeForDerby(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US")).parse(s);
    }
    
    static public String dateToStrForDerby(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US")).format(d);
    }
    
    static public Date strToDateTimeForHSQL(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US")).parse(s);
    }
    
    static public String dateToStrForHSQL(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "US")).format(d);
    }
}

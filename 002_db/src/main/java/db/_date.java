/*
 * A date/time column whose SQL literal and string conversion depend on the database. The default
 * is a year/month/day format with slashes, and the DERBY and HSQLDB constants select the
 * dash-format tokens. The static helpers build derived YEAR and MONTH columns.
 */
package db;

import java.util.Date;

public class _date extends _field {
    public static final int MYSQL = 0;
    public static final int DERBY = 1;
    public static final int HSQLDB = 2;
    
    public _date(String pField, String pAlias, _table pTable) {
        super(pField, pAlias, pTable);
        
        init();
    }
    
    public _date(String pField, _table pTable) {
        super(pField, pTable);

        init();
    }
    
    public _date(String pField, _table pTable, int dbType) {
        super(pField, pTable);
        
        // MYSQL selects the same token as the two-argument constructor.
        if (dbType == MYSQL) {
            init();
        }
        else if (dbType == DERBY) {
            this.SQLToken = new dateTokenForDerby();
        }
        else if (dbType == HSQLDB) {
            this.SQLToken = new dateTokenForHSQL();
        }
    }
    
    private void init() {
        this.SQLToken = new dateToken();
    }
    
    public Date value() {
        return (Date) this.value;
    }
    
    public void value(Date pValue) {
        this.value = pValue;
    }
    
    /**
     * For field birth, this passes "YEAR(birth) AS year_of_birth" and the name year_of_birth to
     * _number, together with the same table.
     */
    public static _number year(_date f) {
        return new _number("YEAR("+f.field+") AS year_of_"+f.field, "year_of_"+f.field, f.table);
    }
    
    public static _number month(_date f) {
        return new _number("MONTH("+f.field+") AS month_of_"+f.field, "month_of_"+f.field, f.table);
    }
}

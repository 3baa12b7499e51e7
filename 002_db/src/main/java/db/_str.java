/*
 * String column: both constructors install a string token through init, and value() casts the
 * stored object to String.
 */
package db;

public class _str extends _field {

    public _str(String pField, String pAlias, _table pTable) {
        super(pField, pAlias, pTable);
        init();
    }

    public _str(String pField, _table pTable) {
        super(pField, pTable);
        init();
    }

    public void init() {
        SQLToken = new stringToken();
    }

    public String value() {
        return (String) value;
    }

    public void value(String pValue) {
        value = pValue;
    }
}

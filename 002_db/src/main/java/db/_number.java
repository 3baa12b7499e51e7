/*
 * Numeric column type and factory of aggregate columns. Each factory builds a new _number on the
 * same table, whose column text is an SQL aggregate with an AS clause and whose alias is that AS
 * name.
 */
package db;

public class _number extends _field {

    public _number(String pField, String pAlias, _table pTable) {
        super(pField, pAlias, pTable);
        SQLToken = new numberToken();
    }

    public _number(String pField, _table pTable) {
        super(pField, pTable);
        SQLToken = new numberToken();
    }

    public Number value() {
        return (Number) value;
    }

    public void value(Number pValue) {
        value = pValue;
    }

    /**
     * For a table named orders this gives the column text COUNT(*) AS count_of_orders and the
     * alias count_of_orders.
     */
    public static _number count(_table t) {
        return new _number("COUNT(*) AS count_of_" + t.table, "count_of_" + t.table, t);
    }

    public static _number sum(_number n) {
        return new _number("SUM(" + n.field + ") AS sum_of_" + n.field, "sum_of_" + n.field, n.table);
    }

    public static _number max(_number n) {
        return new _number("MAX(" + n.field + ") AS max_of_" + n.field, "max_of_" + n.field, n.table);
    }

	public static _number min(_number n) {
		return new _number("MIN(" + n.field + ") AS min_of_" + n.field, "min_of_" + n.field, n.table);
	}

}

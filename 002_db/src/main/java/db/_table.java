/*
 * Table descriptor holding a schema, a table name and a swappable adaptor that decides how the
 * table is written in SQL; calling alias(String) switches the adaptor from the plain schema.table
 * form to the aliased one.
 */
package db;

public class _table {

    String schema = null;
    String table = null;
    String alias = null;
    public _field[] fieldList = null;
    tableAdaptor adapt = null;

    public _table(String pTable, String pSchema) {
        table = pTable;
        schema = pSchema;
        adapt = new defaultAdapt();
    }

    public String table() {
        return adapt.table();
    }

    public String alias() {
        return adapt.alias();
    }

    public String canonicalName() {
        return schema + "." + table;
    }

    /**
     * After alias("o") on shop.orders, table() gives shop.orders AS o and alias() gives o, while
     * canonicalName() stays shop.orders.
     */
    public void alias(String pAlias) {
        alias = pAlias;
        adapt = new adaptByAlias();
    }

    class defaultAdapt implements tableAdaptor {

        public String table() {
            return schema + "." + table;
        }

        public String alias() {
            return schema + "." + table;
        }
    }

    class adaptByAlias implements tableAdaptor {

        public String table() {
            return schema + "." + table + " AS " + alias;
        }

        public String alias() {
            return alias;
        }
    }

    interface tableAdaptor {

        public String table();

        public String alias();
    }
}

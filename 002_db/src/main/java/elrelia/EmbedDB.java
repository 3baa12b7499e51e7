/*
 * Opens an embedded Derby database, creating it when absent, and reads its catalog: schema names,
 * the tables of a schema and the column types of a table. Every query runs on the one public
 * connection made in the constructor, which must succeed before any other method is used. close
 * releases that connection and then stops the whole Derby engine in this JVM, so it is the last
 * call made on any instance.
 */
package elrelia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public class EmbedDB {

    private String driver = "org.apache.derby.jdbc.EmbeddedDriver";
    private String protocol = "jdbc:derby:";
    private String dbName;

    public Connection conn;

    public EmbedDB(String pDbName) throws Exception {
        // The driver class is loaded first so that DriverManager can resolve the jdbc:derby: URL
        // used just below.
        loadDriver();
        dbName = pDbName;
        Properties props = new Properties();
        props.put("user", "user1");
        props.put("password", "user1");

        // The create=true attribute makes Derby build the database at dbName if it does not exist
        // yet; user and password come from the properties above.
        conn = DriverManager.getConnection(protocol + dbName
                + ";create=true", props);
    }

    public ArrayList<String> getSchemaList() throws Exception {
        ArrayList<String> ret = new ArrayList<String>();
        // Each SYS.SYSSCHEMAS row gives one name, system schemas included; the finally closes the
        // statement, and with it the result set, even when the query fails.
        Statement stat = conn.createStatement();
        try {
            ResultSet res = stat.executeQuery("SELECT * FROM SYS.SYSSCHEMAS");
            while (res.next()) {
                ret.add(res.getString("SCHEMANAME"));
            }
        } finally {
            stat.close();
        }
        return ret;

    }

    public ArrayList<String> getTableList(String schemaName) throws Exception {
        ArrayList<String> ret = new ArrayList<String>();
        // Joins SYSTABLES to SYSSCHEMAS on SCHEMAID so the schema can be picked by name; no table
        // type is filtered out, and an unknown schema yields an empty list.
        PreparedStatement stat = conn.prepareStatement("SELECT * FROM SYS.SYSTABLES A, "
                + "SYS.SYSSCHEMAS B " +
                "WHERE A.SCHEMAID=B.SCHEMAID AND B.SCHEMANAME=?");
        try {
            stat.setString(1, schemaName);
            ResultSet res = stat.executeQuery();
            while (res.next()) {
                ret.add(res.getString("TABLENAME"));
            }
        } finally {
            stat.close();
        }
        return ret;

    }

    public TreeMap<String, String> getColumnInfo(String schemaName, String tableName) throws Exception {
        TreeMap<String, String> ret = new TreeMap<String, String>();
        // First step: find the TABLEID of the named table, which the column query then matches
        // against REFERENCEID.
        PreparedStatement stat = conn.prepareStatement("SELECT * FROM SYS.SYSTABLES A, SYS.SYSSCHEMAS B "
                + "WHERE A.SCHEMAID=B.SCHEMAID AND A.TABLENAME=? AND B.SCHEMANAME=?");
        try {
            stat.setString(1, tableName);
            stat.setString(2, schemaName);
            ResultSet res = stat.executeQuery();

            if (res.next()) {
                String tableId = res.getString("TABLEID");
                Statement colStat = conn.createStatement();
                try {
                    ResultSet colRes = colStat.executeQuery("SELECT * FROM SYS.SYSCOLUMNS WHERE REFERENCEID='" + tableId + "' ORDER BY COLUMNNUMBER");
                    while (colRes.next()) {
                        // Keys go into a TreeMap, so the map iterates by column name, e.g. columns
                        // ID then AGE come out as AGE, ID; each value is COLUMNDATATYPE read as
                        // text.
                        ret.put(colRes.getString("COLUMNNAME"), colRes.getString("COLUMNDATATYPE"));
                    }
                } finally {
                    colStat.close();
                }
                // Returning here still runs the outer finally, so stat is closed on this path too.
                return ret;
            }
        } finally {
            stat.close();
        }

        // Reached only when no row matched both the schema and the table name.
        throw new Exception("Table " + schemaName + "." + tableName + " is not found!");

    }

    public void close() throws Exception {

        conn.close();

        try {

            // A URL with no database name and shutdown=true stops the entire embedded engine, not
            // only this database.
            DriverManager.getConnection("jdbc:derby:;shutdown=true");

        } catch (SQLException se) {
            // Derby reports a normal engine shutdown as an SQLException with error code 50000 and
            // SQLState XJ015; any other SQLException is wrapped and rethrown.
            if (((se.getErrorCode() == 50000))
                    && ("XJ015".equals(se.getSQLState()))) {
                // we got the expected exception
            } else {
                throw new Exception(se.toString() + "\nDerby did not shut down normally");
            }
        }

    }

    private void loadDriver() throws Exception {
        try {
            // Class.forName loads and registers the driver; each of the three reflective failures
            // is rethrown as a plain Exception whose message names the driver class.
            Class.forName(driver).newInstance();
        } catch (ClassNotFoundException cnfe) {
            throw new Exception(cnfe.toString() + "\nUnable to load "
                    + "the JDBC driver " + driver + "\nPlease check your CLASSPATH.");
        } catch (InstantiationException ie) {
            throw new Exception(ie.toString() + "\nUnable to instantiate "
                    + "the JDBC driver " + driver);
        } catch (IllegalAccessException iae) {
            throw new Exception(iae.toString() + "\nNot allowed to access the "
                    + "JDBC driver " + driver);
        }

    }

}

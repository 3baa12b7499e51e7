/*
 * Opens an HSQLDB file database and reads its catalog through INFORMATION_SCHEMA: schema names,
 * the tables of a schema and the column types of a table. The constructor loads the driver and
 * opens the shared connection all these queries use; createConnection opens further connections to
 * the same file for the caller to own. close sends SHUTDOWN on the shared connection before
 * closing it, so it is the last call.
 */
package velvelia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

public class EmbedHSQL {

    private String driver = "org.hsqldb.jdbcDriver";
    private String protocol = "jdbc:hsqldb:file:";
    private String dbName;

    public Connection conn;

    public EmbedHSQL(String pDbName) throws Exception {
        loadDriver();
        dbName = pDbName;
        Properties props = new Properties();
        props.put("user", "user1");
        props.put("password", "user1");

        // The jdbc:hsqldb:file: prefix makes dbName a path to the database files.
        conn = DriverManager.getConnection(protocol + dbName, props);
    }
    
    /**
     * Each call returns a new connection with the same credentials, separate from conn; the caller
     * must close it.
     */
    public Connection createConnection() throws Exception{
        Properties props = new Properties();
        props.put("user", "user1");
        props.put("password", "user1");
        return DriverManager.getConnection(protocol + dbName, props);
    }

    public ArrayList<String> getSchemaList() throws Exception {
        ArrayList<String> ret = new ArrayList<String>();
        Statement stat = conn.createStatement();
        ResultSet res = stat.executeQuery("SELECT * FROM INFORMATION_SCHEMA.SCHEMATA");
        while (res.next()) {
            ret.add(res.getString("SCHEMA_NAME"));
        }
        return ret;

    }

    public ArrayList<String> getTableList(String schemaName) throws Exception {
        ArrayList<String> ret = new ArrayList<String>();
        // Schema names are matched exactly as passed; an unknown schema gives an empty list.
        PreparedStatement stat = conn.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.TABLES "
                + "WHERE TABLE_SCHEMA=?");
        stat.setString(1, schemaName);
        ResultSet res = stat.executeQuery();
        while (res.next()) {
            ret.add(res.getString("TABLE_NAME"));
        }
        return ret;

    }

    public TreeMap<String, String> getColumnInfo(String schemaName, String tableName) throws Exception {
        TreeMap<String, String> ret = new TreeMap<String, String>();
        PreparedStatement stat = conn.prepareStatement("SELECT * FROM INFORMATION_SCHEMA.COLUMNS "
                + "WHERE TABLE_SCHEMA=? AND TABLE_NAME=?");
        stat.setString(1, schemaName);
        stat.setString(2, tableName);
        ResultSet res = stat.executeQuery();

        while (res.next()) {
            // The TreeMap orders entries by column name, and DATA_TYPE is kept as text, which
            // HSQLUtils matches by prefix. Unlike EmbedDB, a missing table yields an empty map
            // rather than an exception.
            ret.put(res.getString("COLUMN_NAME"), res.getString("DATA_TYPE"));
        }
        return ret;
    }

    public void close() throws Exception {

        Statement stat = conn.createStatement();
        // SHUTDOWN is sent over this connection, so it has to run before conn.close.
        stat.execute("SHUTDOWN");
        conn.close();

    }

    private void loadDriver() throws Exception {
        try {
            // Class.forName loads and registers the driver; each reflective failure becomes a
            // plain Exception naming the driver class.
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

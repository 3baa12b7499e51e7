/*
 * Command-line tool that reads a MySQL schema and writes one Java source file per table. main
 * parses key=value arguments and builds a JDBC URL. generator then lists the tables, describes
 * each table's columns, maps each column type to a db field class and writes a _table subclass
 * with one public field per column plus an init() that fills fieldList in column order. An
 * unsupported type stops generation with an exception, which main prints.
 */
package db.utilities;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * 这是根据MySQL数据库字段生产JAVA代码，包括数据库实体表
 */
public class EntitiesSQLGenerator {

    public static void main(String[] args) {
        try {
            HashMap<String, String> para = new HashMap<String, String>();
            for (int i = 0; i < args.length; ++i) {
                // Each argument is split at its first '=', so -db=shop gives key -db and value
                // shop, and a value may itself contain '='; a bare flag such as -h maps to an
                // empty string, so the null checks below still see it.
                int ptr = args[i].indexOf("=");
                if (ptr < 0) {
                    para.put(args[i], "");
                } else {
                    String key = args[i].substring(0, ptr);
                    String value = args[i].substring(ptr + 1);
                    para.put(key, value);
                }
            }

            if (para.get("-h") != null || para.get("-help") != null) {
                System.out.println(
                                "Usage:java -cp mykit.jar:mysql-connector-java-5.1.7-bin.jar utilities.tools.Db2EntityGenerator2 [args...]\n\n"
                                + "Where args include:\n"
                                + "\t-host<=Database name or IP>\tto set database address.\n"
                                + "\t-db<=database name>\tto set database schema name.\n"
                                + "\t-uid<=user id>\tto set user id to connect to database.\n"
                                + "\t-p<=password>\tto set password to connect to database.\n"
                                + "\t-dest<=destination path>\tto set destination path to save entity files.\n"
                                + "\t-cp<=class path>\tto set java package name.\n");
                return;
            }

            // Required parameters are checked in this order, and the first missing one prints its
            // hint and returns before any connection is made.
            String DBUrl = para.get("-host");
            if (DBUrl == null) {
                System.out.println("Parameter -host is not asigned!!\n"
                                + "\t-host<=Database name or IP>\tto set database address.\n");
                return;
            }
            String DBName = para.get("-db");
            if (DBName == null) {
                System.out.println("Parameter -db is not asigned!!\n"
                                + "\t-db<=database name>\tto set database schema name.\n");
                return;
            }
            String paraStr = para.get("-uid");
            if (paraStr == null) {
                System.out.println("Parameter -uid is not asigned!!\n"
                                + "\t-uid<=user id>\tto set user id to connect to database.\n");
                return;
            }
            DBUrl = DBUrl + "?user=" + paraStr;
            paraStr = para.get("-p");
            if (paraStr == null) {
                System.out.println("Parameter -p is not asigned!!\n"
                                + "\t-p<=password>\tto set password to connect to database.\n");
                return;
            }
            DBUrl = "jdbc:mysql://" + DBUrl + "&password=" + paraStr;
            String destDir = para.get("-dest");
            if (destDir == null) {
                System.out.println("Parameter -dest is not asigned!!\n"
                                + "\t-dest<=destination path>\tto set destination path to save entity files.\n");
                return;
            }
            String classPath = para.get("-cp");
            if (classPath == null) {
                System.out.println("Parameter -cp is not asigned!!\n"
                                + "\t-cp<=class path>\tto set java package name.\n");
                return;
            }
            generator(DBUrl, DBName, destDir, classPath);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static void generator(String url, String dbName, String savePath, String classPath) throws Exception {
        // Dots in the package name become directories: savePath out and classPath app.model give
        // out/app/model, which is created with its parents if absent.
        String destPath = savePath + "/" + classPath.replace('.', '/');
        File path = new File(destPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String content;
        Class.forName("com.mysql.jdbc.Driver").newInstance();
        Connection conn = DriverManager.getConnection(url);
        try {
            Statement stmt = conn.createStatement();
            // Selecting the schema first lets show tables list that schema's tables, with the
            // table name in the first column.
            stmt.execute("use " + dbName);
            ResultSet res = stmt.executeQuery("show tables");
            while (res.next()) {
                String tableName = res.getString(1);
                String _tableName;
                // A leading a–z letter is upper-cased by clearing bit 0x20, so user becomes User;
                // a leading digit gets an underscore prefix, so 3d becomes _3d; any other name is
                // kept as is.
                if (tableName.charAt(0) >= 'a' && tableName.charAt(0) <= 'z') {
                    _tableName = (char) (tableName.charAt(0) & 0xDF) + tableName.substring(1);
                } else if (tableName.charAt(0) >= '0' && tableName.charAt(0) <= '9') {
                    _tableName = "_" + tableName;
                } else {
                    _tableName = tableName;
                }
                content = "package " + classPath + ";\n\n"
                                + "public class " + _tableName + " extends db._table {\n\n";
                String FieldArr = "    super.fieldList = new db._field[]{";
                String dot = "";
                Statement stmt2 = conn.createStatement();
                // In the describe output, column 1 is the column name and column 2 its type, such
                // as varchar(64) or decimal(10,2).
                ResultSet res2 = stmt2.executeQuery("desc " + dbName + "." + tableName);
                while (res2.next()) {
                    String fName = res2.getString(1);
                    String _fName = fName;
                    // Same rule as for table names, so the Java field name starts upper-case or
                    // with an underscore while the raw column name stays in the SQL string.
                    if (fName.charAt(0) >= 'a' && fName.charAt(0) <= 'z') {
                        _fName = (char) (fName.charAt(0) & 0xDF) + fName.substring(1);
                    } else if (fName.charAt(0) >= '0' && fName.charAt(0) <= '9') {
                        _fName = "_" + fName;
                    }
                    String fType = res2.getString(2);
                    // Types are matched by prefix with indexOf(...) == 0, so sized forms like
                    // varchar(64) and int(11) match, while tinyint and bigint do not start with
                    // int and need their own tests.
                    if (fType.indexOf("varchar") == 0 || fType.indexOf("char") == 0 || fType.indexOf("enum") == 0 || fType.indexOf("text") == 0 || fType.indexOf("tinytext") == 0 || fType.indexOf("mediumtext") == 0 || fType.indexOf("blob") == 0 || fType.indexOf("longblob") == 0 || fType.indexOf("mediumblob") == 0 || fType.indexOf("longtext") == 0) {
                        content += "    public db._str " + _fName + " = new db._str(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("int") == 0 || fType.indexOf("tinyint") == 0 || fType.indexOf("smallint") == 0 || fType.indexOf("mediumint") == 0) {
                        content += "    public db._int " + _fName + " = new db._int(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("bigint") == 0 || (fType.indexOf("decimal") == 0 && fType.indexOf(",0)") > 0)) {
                        content += "    public db._long " + _fName + " = new db._long(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("float") == 0) {
                        content += "    public db._float " + _fName + " = new db._float(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("double") == 0 || (fType.indexOf("decimal") == 0 && fType.indexOf(",0)") < 0)) {
                        content += "    public db._double " + _fName + " = new db._double(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("datetime") == 0 || fType.indexOf("timestamp") == 0 || fType.indexOf("date") == 0) {
                        content += "    public db._date " + _fName + " = new db._date(\"" + fName + "\", this);\n";
                    } else {
                        throw new Exception("Field type is not supported(" + fType + ")!!");
                    }
                    // Builds the name list for init, so columns id and name give {Id,Name}; dot is
                    // empty only before the first entry.
                    FieldArr += dot + _fName;
                    dot = ",";
                }
                stmt2.close();
                FieldArr += "};\n";
                // The constructor passes the raw table name and schema to _table and then calls
                // init; field initializers have already run by then, so fieldList holds the
                // created field objects.
                content += "\n"
                                + "    public " + _tableName + "() {\n"
                                + "        super(\"" + tableName + "\", \"" + dbName + "\");\n"
                                + "        init();\n"
                                + "    }\n\n"
                                + "    private void init(){\n"
                                + "    " + FieldArr
                                + "    }\n\n"
                                + "}\n\n";
                // The file name matches the generated class name, and an existing file of that
                // name is overwritten.
                FileWriter outFile = new FileWriter(destPath + "/" + _tableName + ".java");
                outFile.write(content);
                outFile.flush();
                outFile.close();
            }
        } finally {
            // Closing in finally releases the connection even when an unsupported type or an SQL
            // error aborts the loop.
            conn.close();
        }
    }
}

/*
 * Generates one Java source file per table of an HSQLDB schema, each declaring a class that
 * extends db._table with one typed field per column. generateEntityClass opens the database
 * through EmbedHSQL, reads the table list and each table's column map, maps every column type to a
 * db field class by name prefix, and writes the source under a directory built from the package
 * name. main runs it with fixed arguments and prints any exception.
 */
package velvelia;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.TreeMap;

public class HSQLUtils {

    public static void main(String[] args) {
        try {
            generateEntityClass("D:\\tmp\\hsqldb\\MyBioSysDB", "BIO_SYS_MODEL", "D:\\tmp\\entities", "welrania.gpr_database.entities");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public static void generateEntityClass(String databaseName, String schemaName, String savePath, String classPath) throws Exception {

        // Dots in the package become directory levels, e.g. package a.b under out gives out/a/b.
        String destPath = savePath + "/" + classPath.replace('.', '/');
        File path = new File(destPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        EmbedHSQL db = new EmbedHSQL(databaseName);
        Connection conn = db.conn;
        Statement stmt = conn.createStatement();
        try {
            stmt.execute("SET SCHEMA " + schemaName);

            // An unsupported column type throws out of this loop, so files for earlier tables stay
            // written and later tables get none.
            for (String tableName : db.getTableList(schemaName)) {

                String _tableName = tableName;
                String content = "package " + classPath + ";" + "\n\n"
                        + "public class " + _tableName + " extends db._table {"
                        + "\n" + "\n";

                String FieldArr = "    super.fieldList = new db._field[]{";
                String dot = "";
                TreeMap<String, String> fieldMap = db.getColumnInfo(schemaName, tableName);
                for (String fName : fieldMap.keySet()) {
                    String _fName = fName;
                    String fType = fieldMap.get(fName);
                    // Checks are prefix matches, so CHARACTER falls under CHAR and TIMESTAMP is
                    // already caught by TIME; BIGINT does not start with INT, so it reaches its
                    // own branch. Example: a VARCHAR column NAME yields public db._str NAME = new
                    // db._str("NAME", this);.
                    if (fType.indexOf("VARCHAR") == 0 || fType.indexOf("LONGVARCHAR") == 0 || fType.indexOf("CLOB") == 0 || fType.indexOf("CHAR") == 0) {
                        content += "    public db._str " + _fName + " = new db._str(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("INT") == 0 || fType.indexOf("INTEGER") == 0 || fType.indexOf("SMALLINT") == 0) {
                        content += "    public db._int " + _fName + " = new db._int(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("BIGINT") == 0) {
                        content += "    public db._long " + _fName + " = new db._long(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("REAL") == 0 || fType.indexOf("FLOAT") == 0) {
                        content += "    public db._float " + _fName + " = new db._float(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("DOUBLE") == 0 || fType.indexOf("DECIMAL") == 0) {
                        // DATA_TYPE carries no scale, so a DECIMAL column, which may hold fractions,
                        // becomes _double.
                        content += "    public db._double " + _fName + " = new db._double(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("TIME") == 0 || fType.indexOf("TIMESTAMP") == 0 || fType.indexOf("DATE") == 0) {
                        content += "    public db._date " + _fName + " = new db._date(\"" + fName + "\", this, db._date.HSQLDB);\n";
                    } else {
                        throw new Exception("Field type is not supported(" + fType + ")!!");
                    }

                    // dot is empty before the first field, so columns A and B give {A,B}; a table
                    // with no columns gives {}.
                    FieldArr += dot + _fName;
                    dot = ",";

                }

                FieldArr += "};\n";

                // The generated constructor passes table and schema names to db._table, then init
                // fills fieldList with the fields in alphabetical order.
                content += "\n"
                        + "    public " + _tableName + "() {\n"
                        + "        super(\"" + tableName + "\", \"" + schemaName + "\");\n"
                        + "        init();\n"
                        + "    }\n\n"
                        + "    private void init(){\n    " + FieldArr + "    }\n\n"
                        + "}\n\n";

                FileWriter outFile = new FileWriter(destPath + "/" + _tableName + ".java");
                outFile.write(content);
                outFile.flush();
                outFile.close();
            }
        } finally {
            // Closing in finally releases the statement and the shared connection even when
            // generation throws.
            stmt.close();
            conn.close();
        }

    }
}

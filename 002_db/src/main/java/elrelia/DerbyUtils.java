/*
 * Generates Java entity-class source files from the tables of a database schema, and builds a
 * fixed set of tables in a separate schema. generateEntityClass opens an EmbedDB and switches to
 * the given schema. It reads each table's column names and SQL type strings, maps every type to a
 * db field wrapper class, and writes one .java file per table under a package directory.
 * createBioSysModelSchema drops the BIO_SYS_MODEL schema and all its tables if the schema exists,
 * then creates it again. main runs the generator with fixed arguments.
 */
package elrelia;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.TreeMap;

public class DerbyUtils {

    /**
     * Any exception is only printed with toString, so main returns normally even when generation
     * stops partway.
     */
    public static void main(String args[]) {
        try {
            generateEntityClass("C:\\home\\workbag\\projects\\systems_biology\\projects\\SelvoVio\\MyBioSysDB",
                    "BIO_SYS_MODEL",
                    "C:\\tmp\\entities",
                    "welrania.gpr_database.entities");
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

    }

    /**
     * Builds the output directory from savePath plus classPath with dots turned into slashes, so
     * savePath "C:\tmp\entities" and classPath "a.b" give "C:\tmp\entities/a/b". Each table
     * becomes a class with the table's exact name that extends db._table. It gets one public field
     * per column and a constructor that passes the table and schema names and then calls init,
     * which fills super.fieldList. Files already written for earlier tables stay on disk if a
     * later table fails.
     */
    public static void generateEntityClass(String databaseName,
            String schemaName,
            String savePath,
            String classPath) throws Exception {
        //save path and class path
        String destPath = savePath + "/" + classPath.replace('.', '/');
        // The result of mkdirs is not checked, so a directory that cannot be created only shows up
        // later, when the FileWriter fails.
        File path = new File(destPath);
        if (!path.exists()) {
            path.mkdirs();
        }

        //open database
        EmbedDB db = new EmbedDB(databaseName);

        //set schema
        Connection conn = db.conn;
        // Only this statement and the connection taken from db are closed, in the finally block;
        // db gets no close call of its own here.
        Statement stmt = conn.createStatement();
        try {
            stmt.execute("SET SCHEMA " + schemaName);

            //loop for tables
            for (String tableName : db.getTableList(schemaName)) {
                // The table name is used unchanged as both the Java class name and the file name,
                // so every table name must be a legal Java identifier.
                String _tableName = tableName;
                //start class definition
                String content
                        = "package " + classPath + ";\n\n"
                        + "public class " + _tableName + " extends db._table {\n\n";

                //set class field
                String FieldArr = "    super.fieldList = new db._field[]{";
                // The separator is empty before the first column and "," after it, so the array
                // literal comes out as "{A,B,C}" with no trailing comma.
                String dot = "";
                // The TreeMap yields columns in sorted name order, not table order, and both the
                // generated fields and fieldList follow that sorted order.
                TreeMap<String, String> fieldMap = db.getColumnInfo(schemaName, tableName);
                for (String fName : fieldMap.keySet()) {
                    String _fName = fName;
                    //define class field based on sql type
                    String fType = fieldMap.get(fName);
                    // Each test is a prefix match, and the first matching branch wins. INTEGER is
                    // already caught by the INT test, BIGINT skips the INT test because it does
                    // not start with INT, and TIMESTAMP is caught by the TIME test.
                    if (fType.indexOf("VARCHAR") == 0 // fType == VARCHAR(n)
                            || fType.indexOf("CHAR") == 0 // fType == CHAR(n)
                            || fType.indexOf("BLOB") == 0) {
                        content += "    public db._str " + _fName + " = new db._str(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("INT") == 0 // fType == INT
                            || fType.indexOf("INTEGER") == 0 // fType == INTEGER
                            || fType.indexOf("SMALLINT") == 0) {
                        content += "    public db._int " + _fName + " = new db._int(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("BIGINT") == 0 // fType == BIGINT
                            || (fType.indexOf("DECIMAL") == 0 && fType.indexOf(",0)") > 0)) {
                        // A DECIMAL with scale zero, such as "DECIMAL(10,0)", contains ",0)" and
                        // becomes db._long. "DECIMAL(10,2)" does not match here and falls through
                        // to the db._double branch below.
                        content += "    public db._long " + _fName + " = new db._long(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("REAL") == 0 // fType == REAL
                            || fType.indexOf("FLOAT") == 0) {
                        content += "    public db._float " + _fName + " = new db._float(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("DOUBLE") == 0 // fType == DOUBLE
                            || (fType.indexOf("DECIMAL") == 0 && fType.indexOf(",0)") < 0)) {
                        content += "    public db._double " + _fName + " = new db._double(\"" + fName + "\", this);\n";
                    } else if (fType.indexOf("TIME") == 0 //fType == TIME
                            || fType.indexOf("TIMESTAMP") == 0) {
                        // TIME, TIMESTAMP and DATE all become db._date with the DERBY flag, so the
                        // three types produce the same field declaration.
                        content += "    public db._date " + _fName + " = new db._date(\"" + fName + "\", this, db._date.DERBY);\n";
                    } else if (fType.indexOf("DATE") == 0) {
                        content += "    public db._date " + _fName + " = new db._date(\"" + fName + "\", this, db._date.DERBY);\n";
                    } else {
                        // A type with none of the listed prefixes, such as "BOOLEAN", stops the
                        // whole run. The finally block still closes the statement and connection.
                        throw new Exception("Field type is not supported(" + fType + ")!!");
                    }
                    // Column names are appended in the same order as the field declarations, so
                    // fieldList matches the field order.
                    FieldArr += dot + _fName;
                    dot = ",";
                }
                FieldArr += "};\n";

                //set constructor
                content += "\n"
                        + "    public " + _tableName + "() {\n"
                        + "        super(\"" + tableName + "\", \"" + schemaName + "\");\n"
                        + "        init();\n"
                        + "    }\n\n"
                        + "    private void init(){\n"
                        + "    " + FieldArr + "    }\n\n"
                        + "}\n\n";

                // An existing file with the same name is overwritten.
                FileWriter outFile = new FileWriter(destPath + "/" + _tableName + ".java");
                outFile.write(content);
                outFile.flush();
                outFile.close();
            }
        } finally {
            stmt.close();
            conn.close();
        }

    }

    /**
     * Opens the "BioSysModel" database, clears out any existing BIO_SYS_MODEL schema, and creates
     * nine tables. The statement and database are closed only after every statement succeeds.
     */
    static void createBioSysModelSchema() throws Exception {
        EmbedDB db = new EmbedDB("BioSysModel");
        Statement stat = db.conn.createStatement();

        // The schema name is compared exactly against the names that getSchemaList returns.
        if (db.getSchemaList().contains("BIO_SYS_MODEL")) {
            for (String tbName : db.getTableList("BIO_SYS_MODEL")) {
                stat.execute("DROP TABLE BIO_SYS_MODEL." + tbName);
            }
            // RESTRICT makes the drop fail while the schema still holds objects, which is why
            // every table is dropped first in the loop above.
            stat.execute("DROP SCHEMA BIO_SYS_MODEL RESTRICT");
        }
        stat.execute("CREATE SCHEMA BIO_SYS_MODEL");
        // USER_ID is filled by the database as an identity column, and inserts that repeat a NAME
        // or EMAIL are rejected by the UNIQUE constraints.
        stat.execute("CREATE TABLE BIO_SYS_MODEL.USER_INFO("
                + "USER_ID INT GENERATED ALWAYS AS IDENTITY,"
                + "NAME VARCHAR(125),"
                + "EMAIL VARCHAR(125),"
                + "PASSWORD VARCHAR(125),"
                + "CREATE_DATE TIMESTAMP,"
                + "UNIQUE  (USER_ID),"
                + "UNIQUE  (NAME),"
                + "UNIQUE  (EMAIL)"
                + ")");

        // FILE_NAME is unique, so the same name cannot be stored for two rows.
        stat.execute("CREATE TABLE BIO_SYS_MODEL.FILES("
                + "USER_ID INT,"
                + "FILE_ID INT GENERATED ALWAYS AS IDENTITY,"
                + "FILE_NAME VARCHAR(1024),"
                + "CREATE_DATE TIMESTAMP,"
                + "UPDATE_DATE TIMESTAMP,"
                + "UNIQUE (FILE_ID),"
                + "UNIQUE (FILE_NAME)"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.GENE_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "C_5_COORDINATE VARCHAR(1024), /*5'COORDINATE*/"
                + "LOCUS_NAME VARCHAR(1024), /*LOCUS NAME*/"
                + "GENE_SYMBOL VARCHAR(1024), /*GENE SYMBOL*/"
                + "PUTATIVE_ID VARCHAR(1024), /*PUTATIVE ID*/"
                + "CELLULAR_ROLES VARCHAR(1024), /*CELLULAR ROLES*/"
                + "PROTEIN_LENGTH VARCHAR(1024), /*PROTEIN LENGTH*/"
                + "PROTEIN VARCHAR(1024), /*PROTEIN*/"
                + "REF_BLAST VARCHAR(1024), /*REF-BLAST*/"
                + "PROPOSED_EC_NUMBER VARCHAR(1024), /*PROPOSED EC NUMBER*/"
                + "ADDITIONAL_INFO VARCHAR(1024) /*ADDITIONAL INFO*/"
                + ")");

        stat.execute("CREATE TABLE BIO_SYS_MODEL.PROTEIN_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "FULL_NAME VARCHAR(1024), /*FULL NAME*/"
                + "GENE VARCHAR(1024), /*GENE*/"
                + "REACTION VARCHAR(10240), /*REACTION*/"
                + "NOTE VARCHAR(10240) /*REACTION*/"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.REACTION_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "NAME VARCHAR(1024), /*NAME*/"
                + "EQUATION VARCHAR(1024), /*EQUATION*/"
                + "PROTEIN VARCHAR(1024), /*PROTEIN*/"
                + "SUBSYSTEM VARCHAR(1024), /*SUBSYSTEM*/"
                + "PROTEIN_CLASSIFICATION VARCHAR(1024), /*PROTEIN CLASSIFICATION*/"
                + "CONFIDENCE VARCHAR(1024),"
                + "NOTE VARCHAR(10240) /*REACTION*/"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.INVALID_REACTION_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "NAME VARCHAR(1024), /*NAME*/"
                + "EQUATION VARCHAR(1024), /*EQUATION*/"
                + "PROTEIN VARCHAR(1024), /*PROTEIN*/"
                + "SUBSYSTEM VARCHAR(1024), /*SUBSYSTEM*/"
                + "PROTEIN_CLASSIFICATION VARCHAR(1024) /*PROTEIN CLASSIFICATION*/"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.INNERCELL_REACTION_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "NAME VARCHAR(1024), /*NAME*/"
                + "EQUATION VARCHAR(1024), /*EQUATION*/"
                + "GPR VARCHAR(1024), /*GPR*/"
                + "SUBSYSTEM VARCHAR(1024), /*SUBSYSTEM*/"
                + "EC_NUMBER VARCHAR(1024), /*EC NUMBER*/"
                + "LB VARCHAR(1024), /*LB*/"
                + "UB VARCHAR(1024) /*UB*/"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.EXCHANGECELL_REACTION_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "EQUATION VARCHAR(1024), /*EQUATION*/"
                + "LB VARCHAR(1024), /*LB*/"
                + "UB VARCHAR(1024) /*UB*/"
                + ")");
        stat.execute("CREATE TABLE BIO_SYS_MODEL.METABOLITES_INDEX("
                + "FILE_ID INT," //FK
                + "ROW INT,"
                + "ABBREVIATION VARCHAR(1024), /*ABBREVIATION*/"
                + "COMPARTMENT VARCHAR(1024), /*COMPARTMENT*/"
                + "NAME VARCHAR(1024), /*NAME*/"
                + "FORMULA VARCHAR(1024) /*FORMULA*/"
                + ")");

        stat.close();
        db.close();
    }

}

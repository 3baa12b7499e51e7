/*
 * Tests EmbedHSQL's schema listings and the generators that write entity classes from HSQLDB,
 * Derby and MySQL-protocol schemas. Each generator test creates a table, runs its generator into a
 * temporary folder, compiles the output with compile, checks the field types with fieldTypes and
 * writes and reads one row through roundTrip. Every test works inside the TemporaryFolder rule's
 * own directory, and the Derby tests send Derby's log file there too.
 */
package libtest;

import db.Records;
import db._date;
import db._double;
import db._field;
import db._int;
import db._long;
import db._str;
import db._table;
import db.utilities.EntitiesSQLGenerator;
import elrelia.DerbyUtils;
import elrelia.EmbedDB;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.tools.ToolProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import velvelia.EmbedHSQL;
import velvelia.HSQLUtils;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeNotNull;

/**
 * EmbedHSQL listings and the three entity generators: HSQLDB, Derby and a MySQL-protocol server.
 * The written classes are compiled and then used through Records.
 */
public class LibGeneratorTest {

    /**
     * A fresh directory for each test, removed afterwards, so databases and generated sources
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Compiles every .java file under src and loads className from the result. */
    static Class<?> compile(File src, String className) throws Exception {
        // Compiled classes go into a classes folder inside src; the walk passes only .java files,
        // so no class file is fed to javac.
        File out = new File(src, "classes");
        // The test classpath lets the generated classes compile against the db package.
        List<String> args = new ArrayList<>(Arrays.asList("-d", out.getPath(), "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> s = Files.walk(src.toPath())) {
            s.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        // An exit code of 0 means every generated file compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // The test's own class loader is the parent, so the db._table seen by the generated
        // classes is the one the tests cast to.
        return new URLClassLoader(new URL[]{out.toURI().toURL()}, LibGeneratorTest.class.getClassLoader()).loadClass(className);
    }

    static String fieldTypes(_table t) {
        // Lists each field as NAME:FieldClass, such as "ID:_int", in fieldList order, joined by
        // spaces.
        return Arrays.stream(t.fieldList).map(f -> f._getFieldName() + ":" + f.getClass().getSimpleName()).collect(Collectors.joining(" "));
    }

    /** Inserts a row through a generated entity, fetches it back by example and by its date. */
    static void roundTrip(Class<?> cls, Connection conn, String id, String name, String date) throws Exception {
        // The day has no time of day, so the value read back below must match it to the
        // millisecond.
        Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05");
        _table row = (_table) cls.getDeclaredConstructor().newInstance();
        ((_int) cls.getField(id).get(row)).value(7);
        ((_str) cls.getField(name).get(row)).value("glc");
        ((_date) cls.getField(date).get(row)).value(day);
        // Records works only through the given connection, so the same routine serves all three
        // databases.
        Records rec = new Records(conn);
        assertEquals(1, rec.insert(row));
        // A second instance with only the id set serves as the fetch example, and fetch fills the
        // other fields from the matching row.
        _table key = (_table) cls.getDeclaredConstructor().newInstance();
        ((_int) cls.getField(id).get(key)).value(7);
        assertTrue(rec.fetch(key));
        assertEquals("glc", ((_str) cls.getField(name).get(key)).value());
        assertEquals(day.getTime(), ((_date) cls.getField(date).get(key)).value().getTime());
        // A third instance with only the date set checks that a date field works as a condition.
        _table byDate = (_table) cls.getDeclaredConstructor().newInstance();
        ((_date) cls.getField(date).get(byDate)).value(day);
        assertTrue(rec.fetch(byDate));
    }

    @Test
    public void embedHsqlListsSchemasTablesAndColumns() throws Exception {
        EmbedHSQL db = new EmbedHSQL(tmp.getRoot() + "/h/h");
        db.conn.createStatement().execute("CREATE SCHEMA GEN");
        db.conn.createStatement().execute("CREATE TABLE GEN.ITEM(NAME VARCHAR(20), ID INTEGER)");
        assertTrue(db.getSchemaList().contains("GEN"));
        assertEquals(Arrays.asList("ITEM"), db.getTableList("GEN"));
        // getColumnInfo maps column name to type name; VARCHAR is reported as CHARACTER VARYING,
        // and an unknown table gives an empty map.
        assertEquals("{ID=INTEGER, NAME=CHARACTER VARYING}", db.getColumnInfo("GEN", "ITEM").toString());
        assertTrue(db.getColumnInfo("GEN", "NOPE").isEmpty());
        // A second EmbedHSQL on the same path, opened while the first still holds its connection,
        // sees the same table.
        Connection second = db.createConnection();
        assertEquals(Arrays.asList("ITEM"), new EmbedHSQL(tmp.getRoot() + "/h/h").getTableList("GEN"));
        second.close();
        db.close();
    }

    @Test
    public void hsqlSchemaGivesEntityClasses() throws Exception {
        String path = tmp.getRoot() + "/g/g";
        EmbedHSQL db = new EmbedHSQL(path);
        db.conn.createStatement().execute("CREATE SCHEMA GEN");
        // The expected fields show the type mapping: BIGINT to _long, DOUBLE and DECIMAL(10,2) to
        // _double, TIMESTAMP and DATE to _date.
        db.conn.createStatement().execute("CREATE TABLE GEN.ITEM(ID INTEGER, NAME VARCHAR(20), QTY BIGINT, PRICE DOUBLE, MADE TIMESTAMP, BORN DATE, COST DECIMAL(10,2))");
        File src = tmp.newFolder("hsrc");
        HSQLUtils.generateEntityClass(path, "GEN", src.getPath(), "gen.hsql");
        Class<?> cls = compile(src, "gen.hsql.ITEM");
        _table t = (_table) cls.getDeclaredConstructor().newInstance();
        // The generated fields come out in name order, not in column order.
        assertEquals("BORN:_date COST:_double ID:_int MADE:_date NAME:_str PRICE:_double QTY:_long", fieldTypes(t));
        roundTrip(cls, db.conn, "ID", "NAME", "BORN");
        db.close();
    }

    @Test
    public void derbySchemaGivesEntityClasses() throws Exception {
        // Sends Derby's log into the temporary folder.
        System.setProperty("derby.stream.error.file", tmp.getRoot() + "/derby.log");
        String path = tmp.getRoot() + "/derbydb";
        EmbedDB db = new EmbedDB(path);
        Statement st = db.conn.createStatement();
        st.execute("CREATE SCHEMA GEN");
        st.execute("CREATE TABLE GEN.ITEM(ID INTEGER NOT NULL, NAME VARCHAR(20), QTY BIGINT, PRICE DOUBLE, MADE TIMESTAMP, BORN DATE, UNITS DECIMAL(12,0), COST DECIMAL(10,2))");
        assertEquals(Arrays.asList("ITEM"), db.getTableList("GEN"));
        File src = tmp.newFolder("dsrc");
        DerbyUtils.generateEntityClass(path, "GEN", src.getPath(), "gen.derby");
        Class<?> cls = compile(src, "gen.derby.ITEM");
        _table t = (_table) cls.getDeclaredConstructor().newInstance();
        // DECIMAL(12,0) has no fraction digits and maps to _long, while DECIMAL(10,2) maps to
        // _double.
        assertEquals("BORN:_date COST:_double ID:_int MADE:_date NAME:_str PRICE:_double QTY:_long UNITS:_long", fieldTypes(t));
        // Here the round trip uses the TIMESTAMP column as its date field.
        roundTrip(cls, db.conn, "ID", "NAME", "MADE");
        db.close();
    }

    @Test
    public void bioSysModelSchemaHoldsManyRowsPerFileAndFilesPerUser() throws Exception {
        System.setProperty("derby.stream.error.file", tmp.getRoot() + "/derby.log");
        // Derby resolves the name "BioSysModel" under derby.system.home, so the schema is built
        // inside the temporary folder; the finally clears the property for later tests.
        System.setProperty("derby.system.home", tmp.getRoot().getPath());
        try {
            // The schema builder is private and static, so it is reached by reflection and invoked
            // with a null target.
            java.lang.reflect.Method create = DerbyUtils.class.getDeclaredMethod("createBioSysModelSchema");
            create.setAccessible(true);
            create.invoke(null);
            EmbedDB db = new EmbedDB("BioSysModel");
            Statement st = db.conn.createStatement();
            // Two files for one user, then PGI under both file 1 and file 2, are all accepted.
            assertEquals(2, st.executeUpdate("INSERT INTO BIO_SYS_MODEL.FILES(USER_ID, FILE_NAME) VALUES(1, 'a.xls'), (1, 'b.xls')"));
            assertEquals(3, st.executeUpdate("INSERT INTO BIO_SYS_MODEL.INNERCELL_REACTION_INDEX(FILE_ID, ROW, ABBREVIATION, LB, UB) "
                    + "VALUES(1, 1, 'PGI', '0', '1000'), (1, 2, 'PFK', '0', '1000'), (2, 1, 'PGI', '0', '1000')"));
            db.close();
        } finally {
            System.clearProperty("derby.system.home");
        }
    }

    /**
     * Needs a MySQL-protocol server: LIB_MARIADB_PORT, LIB_MARIADB_USER and LIB_MARIADB_PASSWORD
     * (.ci/run starts one on 127.0.0.1); skipped when they are not set.
     */
    @Test
    public void mysqlSchemaGivesEntityClasses() throws Exception {
        String port = System.getenv("LIB_MARIADB_PORT");
        // Skips the test, rather than failing it, when the port variable is not set.
        assumeNotNull(port);
        String user = System.getenv("LIB_MARIADB_USER");
        String pass = System.getenv("LIB_MARIADB_PASSWORD");
        Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/", user, pass);
        Statement st = conn.createStatement();
        // Dropping first lets a rerun start from an empty database.
        st.execute("DROP DATABASE IF EXISTS libgen");
        st.execute("CREATE DATABASE libgen");
        st.execute("CREATE TABLE libgen.item(id INT, name VARCHAR(20), qty BIGINT, price DECIMAL(10,2), weight FLOAT, made DATETIME)");
        // A table name that starts with a digit becomes the class _2nd.
        st.execute("CREATE TABLE libgen.2nd(note TEXT)");
        File src = tmp.newFolder("msrc");
        // Arguments give the server, database, user, password, output folder and package of the
        // classes.
        EntitiesSQLGenerator.main(new String[]{"-host=127.0.0.1:" + port, "-db=libgen", "-uid=" + user, "-p=" + pass,
            "-dest=" + src.getPath(), "-cp=gen.mysql"});
        Class<?> cls = compile(src, "gen.mysql.Item");
        _table t = (_table) cls.getDeclaredConstructor().newInstance();
        // MySQL fields keep column order and lower-case column names; FLOAT maps to _float and
        // DATETIME to _date, and the class name is capitalised to Item.
        assertEquals("id:_int name:_str qty:_long price:_double weight:_float made:_date", fieldTypes(t));
        _table second = (_table) compile(src, "gen.mysql._2nd").getDeclaredConstructor().newInstance();
        assertEquals("note:_str", fieldTypes(second));
        // The Java fields are named Id, Name and Made, unlike the column names that fieldTypes
        // shows.
        roundTrip(cls, conn, "Id", "Name", "Made");
        st.execute("DROP DATABASE libgen");
        conn.close();
    }
}

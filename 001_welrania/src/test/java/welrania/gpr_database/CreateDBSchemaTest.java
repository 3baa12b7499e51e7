/*
 * Checks that createDBSchema builds the tables of the four schemas in a new embedded database, and
 * that a second call on a reopened database keeps rows already stored.
 */
package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.Test;

import velvelia.EmbedHSQL;

public class CreateDBSchemaTest {

    /**
     * The four schemas together hold 15 tables, as counted below.
     */
    static final String[] SCHEMAS = {"BIO_SYS_MODEL", "BIO_REF_DB", "BIO_GR_SYS_MODEL", "BIO_GR_REF_DB"};

    @Test
    public void createsEveryTableAndKeepsRowsOnSecondCall() throws Exception{
        // A nested path under a new temporary directory, so the database files start from nothing.
        String path = Files.createTempDirectory("schema").resolve("p/p").toString();
        EmbedHSQL db = new EmbedHSQL(path);
        ModelDBUtil.createDBSchema(db, SCHEMAS);
        int tables = 0;
        for (String s : SCHEMAS){
            tables += db.getTableList(s).size();
        }
        assertEquals(15, tables);
        // A row written before closing, which the second createDBSchema call must leave in place.
        db.conn.createStatement().execute("INSERT INTO BIO_SYS_MODEL.FILES(FILE_NAME, GPR) VALUES('m', 'GPR')");
        db.close();

        // Reopens the same path, so the second call meets schemas that already exist.
        db = new EmbedHSQL(path);
        assertTrue(db.getSchemaList().contains("BIO_GR_REF_DB"));
        ModelDBUtil.createDBSchema(db, SCHEMAS);
        ResultSet res = db.conn.createStatement().executeQuery("SELECT FILE_ID FROM BIO_SYS_MODEL.FILES WHERE FILE_NAME='m'");
        assertTrue(res.next());
        db.close();
    }
}

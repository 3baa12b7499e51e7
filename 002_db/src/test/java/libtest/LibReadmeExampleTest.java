package libtest;

import db.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import velvelia.EmbedHSQL;

import static org.junit.Assert.*;

/**
 * Runs the library example from README, with the database under a temporary folder.
 */
public class LibReadmeExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class ITEM extends _table {          // an entity, as the generators write them
        public _int ID = new _int("ID", this);
        public _str NAME = new _str("NAME", this);
        public ITEM() { super("ITEM", "SHOP"); fieldList = new _field[]{ID, NAME}; }
    }

    @Test
    public void readmeExample() throws Exception {
        EmbedHSQL db = new EmbedHSQL(tmp.getRoot() + "/shop/shop");    // file database, created when missing
        Records rec = new Records(db.conn);
        rec.executeUpdate("CREATE SCHEMA SHOP");
        rec.executeUpdate("CREATE TABLE SHOP.ITEM(ID INTEGER, NAME VARCHAR(100))");
        ITEM item = new ITEM();
        item.ID.value(1);
        item.NAME.value("glucose");
        rec.insert(item);                                  // INSERT INTO SHOP.ITEM(ID, NAME) VALUES(1, 'glucose')
        ITEM found = new ITEM();
        found.ID.value(1);
        rec.fetch(found);                                  // found.NAME.value() is now "glucose"
        _number count = _number.count(new ITEM());
        TableJoin tj = new TableJoin(new _field[]{count});
        rec.fetch(tj, new Expr());
        rec.next(tj);                                      // count.value() is 1
        db.close();

        assertEquals("glucose", found.NAME.value());
        assertEquals(1, count.value().intValue());
    }
}

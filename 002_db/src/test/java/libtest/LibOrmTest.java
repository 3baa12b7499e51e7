/*
 * Tests the db package's ORM against an HSQLDB file database that is recreated for each test with
 * one LIB.ITEM table. Rows go in and out through LibItem instances: fields that are set become
 * values for insert and conditions when the instance serves as a fetch example or update key,
 * while Expr conditions built from a LibItem's fields select rows. The ids helper runs such a
 * condition and lists the matching IDs in ascending order.
 */
package libtest;

import db.Expr;
import db.Records;
import db.TableJoin;
import db._field;
import db._number;
import db.utilities.TableUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import velvelia.EmbedHSQL;

import static org.junit.Assert.*;

/**
 * The ORM in package db on an HSQLDB file database opened through EmbedHSQL.
 */
public class LibOrmTest {

    /**
     * Each test gets a new database directory, so the table starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    EmbedHSQL db;
    /**
     * Built on the database's connection in open and shared by the tests and the ids helper.
     */
    Records rec;

    @Before
    public void open() throws Exception {
        db = new EmbedHSQL(tmp.getRoot() + "/orm/orm");
        rec = new Records(db.conn);
        rec.executeUpdate("CREATE SCHEMA LIB");
        // NAME defaults to 'none', which shows when an insert leaves NAME out.
        rec.executeUpdate("CREATE TABLE LIB.ITEM(ID INTEGER, NAME VARCHAR(100) DEFAULT 'none', PRICE DOUBLE, MADE TIMESTAMP)");
    }

    @After
    public void close() throws Exception {
        db.close();
    }

    List<Integer> ids(Expr e) throws Exception {
        LibItem t = new LibItem();
        ArrayList<Integer> ret = new ArrayList<>();
        // The condition gets ORDER BY ID, and next refills t one row at a time until it returns
        // false.
        rec.fetch(t, e.orderBy(t.ID));
        while (rec.next(t)) {
            ret.add(t.ID.value());
        }
        return ret;
    }

    @Test
    public void insertFetchUpdateDelete() throws Exception {
        Date made = _field.strToDateTimeForHSQL("2024-03-05 07:08:09");
        LibItem a = LibItem.of(1, "glucose", 2.5);
        a.MADE.value(made);
        // insert returns the number of rows written.
        assertEquals(1, rec.insert(a));
        assertEquals(1, rec.insert(LibItem.of(2, "atp", 4.0)));

        // Only ID is set, so the fetch matches on ID and fills NAME, PRICE and MADE.
        LibItem got = LibItem.of(1, null, null);
        assertTrue(rec.fetch(got));
        assertEquals("glucose", got.NAME.value());
        assertEquals(2.5, got.PRICE.value(), 0);
        assertEquals(made.getTime(), got.MADE.value().getTime());

        // The first argument holds the new values and the second the key; null fields are left out
        // of both, so PRICE keeps 2.5.
        assertEquals(1, rec.update(LibItem.of(null, "fructose", null), LibItem.of(1, null, null)));
        got = LibItem.of(1, null, null);
        assertTrue(rec.fetch(got));
        assertEquals("fructose", got.NAME.value());
        assertEquals(2.5, got.PRICE.value(), 0);

        LibItem t = new LibItem();
        // "f%" matches fructose; the second pattern's quotes stay inside the literal, so no row
        // matches it.
        assertEquals(1, rec.update(LibItem.of(null, null, 9.0), t.NAME.like("f%")));
        assertEquals(0, rec.update(LibItem.of(null, null, 9.0), t.NAME.like("f' OR ''='")));
        got = LibItem.of(1, null, null);
        rec.fetch(got);
        assertEquals(9.0, got.PRICE.value(), 0);

        // delete uses the example's set fields as its condition.
        assertEquals(1, rec.delete(LibItem.of(2, null, null)));
        assertFalse(rec.fetch(LibItem.of(2, null, null)));
        assertTrue(rec.fetch(LibItem.of(1, null, null)));
    }

    @Test
    public void conditionsAndAggregatesThroughTableJoin() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Prices are ID × 1.5: 0, 1.5, 3, 4.5 and 6.
            rec.insert(LibItem.of(i, "m" + i, i * 1.5));
        }
        LibItem t = new LibItem();
        assertEquals(Arrays.asList(2, 3), ids(t.ID.greatEqual(2).and(t.ID.less(4))));
        assertEquals(Arrays.asList(0, 4), ids(t.NAME.in(new Object[]{"m0", "m4"})));
        assertEquals(Arrays.asList(0, 1, 3, 4), ids(t.ID.notEqual(2)));
        // true orders PRICE descending, so among IDs 0 to 3 the first row is ID 3.
        rec.fetch(t, t.ID.lessEqual(3).orderBy(t.PRICE, true));
        assertTrue(rec.next(t));
        assertEquals(3, (int) t.ID.value());

        LibItem c = new LibItem();
        _number count = _number.count(c);
        _number sum = _number.sum(c.PRICE);
        _number max = _number.max(c.PRICE);
        _number min = _number.min(c.PRICE);
        TableJoin tj = new TableJoin(new _field[]{count, sum, max, min});
        // PRICE > 2 keeps 3, 4.5 and 6: count 3, sum 13.5, max 6, min 3.
        rec.fetch(tj, c.PRICE.great(2));
        assertTrue(rec.next(tj));
        assertEquals(3, count.value().intValue());
        assertEquals(13.5, sum.value().doubleValue(), 1e-9);
        assertEquals(6.0, max.value().doubleValue(), 0);
        assertEquals(3.0, min.value().doubleValue(), 0);

        // Two instances of one entity joined: the tables become A and B, and next fills both.
        LibItem a = new LibItem();
        LibItem b = new LibItem();
        TableJoin pair = new TableJoin(new db._table[]{a, b});
        // b is row 2 with price 3, so a runs over the rows priced below 3, IDs 0 and 1.
        rec.fetch(pair, a.PRICE.less(b.PRICE).and(b.ID.equal(2)).orderBy(a.ID));
        assertTrue(rec.next(pair));
        assertEquals(0, (int) a.ID.value());
        assertEquals("m2", b.NAME.value());
        assertTrue(rec.next(pair));
        assertEquals(1, (int) a.ID.value());
        assertFalse(rec.next(pair));
    }

    @Test
    public void rawSqlAndTableUtil() throws Exception {
        // Raw SQL that leaves PRICE out.
        rec.executeUpdate("INSERT INTO LIB.ITEM(ID, NAME, MADE) VALUES(5, 'pi', TIMESTAMP '2024-01-02 03:04:05')");
        rec.executeQuery("SELECT ID, NAME FROM LIB.ITEM");
        // nextMap gives the next row as column name to value, and null after the last row.
        HashMap<String, Object> row = rec.nextMap();
        assertEquals(5, ((Number) row.get("ID")).intValue());
        assertEquals("pi", row.get("NAME"));
        assertNull(rec.nextMap());

        LibItem t = new LibItem();
        HashMap<String, String> map = new HashMap<>();
        map.put("NAME", "pi");
        map.put("MADE", "2024-01-02 03:04:05");
        // loadTableByMap parses the strings into the fields; ID is not in the map and stays null.
        TableUtil.loadTableByMap(t, map);
        assertNull(t.ID.value());
        assertTrue(rec.fetch(t));
        assertEquals(5, (int) t.ID.value());
        HashMap<String, String> back = new HashMap<>();
        // loadMapByTable turns the values back into strings, the timestamp in the same form it was
        // read from.
        TableUtil.loadMapByTable(back, t);
        assertEquals("pi", back.get("NAME"));
        assertEquals("2024-01-02 03:04:05", back.get("MADE"));
        // The name map holds the table's own field objects.
        assertSame(t.PRICE, TableUtil.getNameFieldMapFromTable(t).get("PRICE"));
        TableUtil.clearTable(t);
        assertNull(t.NAME.value());

        // truncateTable empties the entity's table; COUNT(*) comes back as a Number.
        rec.truncateTable(new LibItem());
        rec.executeQuery("SELECT COUNT(*) AS N FROM LIB.ITEM");
        assertEquals(0L, ((Number) rec.nextMap().get("N")).longValue());
    }

    // SQL rules

    @Test
    public void quotesAreDoubledInValuesAndConditions() throws Exception {
        // The name holds two quotes and is matched both through a condition and through an
        // example.
        rec.insert(LibItem.of(1, "O'Brien's", null));
        LibItem t = new LibItem();
        assertEquals(Arrays.asList(1), ids(t.NAME.equal("O'Brien's")));
        LibItem got = LibItem.of(null, "O'Brien's", null);
        assertTrue(rec.fetch(got));
        assertEquals(1, (int) got.ID.value());
    }

    @Test
    public void nullFieldsAreLeftOutOfInsertsAndExamples() throws Exception {
        // NAME and PRICE are null and left out of the insert, so NAME takes the column default
        // 'none'.
        rec.insert(LibItem.of(1, null, null));
        rec.insert(LibItem.of(2, "atp", 1.0));
        LibItem got = LibItem.of(1, null, null);
        assertTrue(rec.fetch(got));
        assertEquals("none", got.NAME.value());
        assertNull(got.PRICE.value());

        LibItem t = new LibItem();
        assertEquals(Arrays.asList(1), ids(t.PRICE.isNull()));
        assertEquals(Arrays.asList(2), ids(t.PRICE.isNotNull()));
        // An equality with null matches no row, while isNull finds row 1.
        assertEquals(Arrays.asList(), ids(t.PRICE.equal((Object) null)));
    }

    @Test
    public void orAndBracketsKeepTheirPrecedence() throws Exception {
        for (int i = 0; i < 4; i++) {
            // Prices alternate 0, 1, 0, 1 for IDs 0 to 3.
            rec.insert(LibItem.of(i, "m", (double) (i % 2)));
        }
        LibItem t = new LibItem();
        // ID = 0 OR ID = 1 AND PRICE = 0: AND binds first.
        assertEquals(Arrays.asList(0), ids(t.ID.equal(0).or(t.ID.equal(1)).and(t.PRICE.equal(0))));
        // andWithBrackets wraps the OR, giving PRICE = 0 AND (ID = 0 OR ID = 2).
        assertEquals(Arrays.asList(0, 2), ids(t.PRICE.equal(0).andWithBrackets(t.ID.equal(0).or(t.ID.equal(2)))));
        // orWithBrackets gives PRICE = 0 OR (ID = 3), matching 0, 2 and 3.
        assertEquals(Arrays.asList(0, 2, 3), ids(t.PRICE.equal(0).orWithBrackets(t.ID.equal(3))));
        // and also takes raw SQL text: PRICE = 1 AND ID > 0 matches 1 and 3.
        assertEquals(Arrays.asList(1, 3), ids(t.PRICE.equal(1).and("ID > 0")));
    }

    @Test
    public void updateByKeyMatchesEveryValueOfTheKeyAndByExprItsCondition() throws Exception {
        rec.insert(LibItem.of(1, "a", 1.0));
        rec.insert(LibItem.of(1, "b", 1.0));
        rec.insert(LibItem.of(2, "a", 1.0));
        // The key sets ID 1 and NAME "a", both matched, so only one of the two ID 1 rows changes.
        assertEquals(1, rec.update(LibItem.of(null, null, 5.0), LibItem.of(1, "a", null)));
        LibItem t = new LibItem();
        assertEquals(Arrays.asList(1), ids(t.PRICE.equal(5.0)));

        // NAME = 'a' matches the rows (1, a) and (2, a).
        assertEquals(2, rec.update(LibItem.of(null, "c", null), t.NAME.equal("a")));
        assertEquals(Arrays.asList(1, 2), ids(t.NAME.equal("c")));
        // A key without values gives no WHERE, so every row changes.
        assertEquals(3, rec.update(LibItem.of(null, null, 7.0), new LibItem()));
        assertEquals(3, ids(t.PRICE.equal(7.0)).size());
    }

    @Test
    public void exprOfATableMatchesEachValueOnce() throws Exception {
        rec.insert(LibItem.of(1, "a", 1.0));
        rec.insert(LibItem.of(2, "a", 2.0));
        // An Expr built from a table matches on each of its non-null fields.
        assertEquals(Arrays.asList(2), ids(new Expr(LibItem.of(2, null, null))));
        assertEquals(Arrays.asList(1), ids(new Expr(LibItem.of(null, "a", 1.0))));
        // The null ID is left out, and the remaining values are joined with AND.
        assertEquals(" WHERE LIB.ITEM.NAME = 'a' AND LIB.ITEM.PRICE = 1.0", new Expr(LibItem.of(null, "a", 1.0)).toSQLString());
        LibItem gap = LibItem.of(1, "a", null);
        // Clearing the PRICE slot leaves a null entry in fieldList, which Expr skips while still
        // matching ID and NAME.
        gap.fieldList[2] = null;
        assertEquals(Arrays.asList(1), ids(new Expr(gap)));
    }
}

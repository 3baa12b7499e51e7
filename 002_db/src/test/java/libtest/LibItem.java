/*
 * Maps table LIB.ITEM to four typed fields, listed in fieldList in column order; of fills ID, NAME
 * and PRICE, so a null argument leaves that field null, and MADE is never set by it.
 */
package libtest;

/**
 * Test entity for LIB.ITEM, written the way the generators write entity classes.
 */
public class LibItem extends db._table {

    public db._int ID = new db._int("ID", this);
    public db._str NAME = new db._str("NAME", this);
    public db._double PRICE = new db._double("PRICE", this);
    public db._date MADE = new db._date("MADE", this, db._date.HSQLDB);

    public LibItem() {
        super("ITEM", "LIB");
        init();
    }

    private void init(){
        super.fieldList = new db._field[]{ID,NAME,PRICE,MADE};
    }

    static LibItem of(Integer id, String name, Double price) {
        LibItem t = new LibItem();
        t.ID.value(id);
        t.NAME.value(name);
        t.PRICE.value(price);
        return t;
    }
}

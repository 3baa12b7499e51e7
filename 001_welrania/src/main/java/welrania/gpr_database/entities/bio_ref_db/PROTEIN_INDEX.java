/*
 * Maps PROTEIN_INDEX of schema BIO_REF_DB: three _str columns and an _int ROW_NUM, each bound to
 * this table and listed in fieldList by init.
 */
package welrania.gpr_database.entities.bio_ref_db;

import db._field;
import db._int;
import db._str;
import db._table;

public class PROTEIN_INDEX extends _table{

    public PROTEIN_INDEX(){
        super("PROTEIN_INDEX","BIO_REF_DB");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    
    private void init(){
        super.fieldList = new _field[]{
            ABBREVIATION,NAME,NOTE,ROW_NUM
        
        };
    }
}

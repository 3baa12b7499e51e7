/*
 * Maps REACTION_INDEX of schema BIO_REF_DB with seven columns. Only the schema name passed to
 * super differs from the BIO_GR_REF_DB class of the same name.
 */
package welrania.gpr_database.entities.bio_ref_db;

import db._field;
import db._int;
import db._str;
import db._table;

public class REACTION_INDEX extends _table{
    
    public REACTION_INDEX(){
        super("REACTION_INDEX","BIO_REF_DB");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str EQUATION = new _str("EQUATION",this);
    public _str KEGGID = new _str("KEGGID",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str VALIDATION = new _str("VALIDATION",this);
    private void init(){
        // init is private and called only from the constructor, so this class sets fieldList once
        // per instance.
        this.fieldList = new _field[]{
            ABBREVIATION,EQUATION,KEGGID,NAME,NOTE,ROW_NUM,VALIDATION
        };
    }
}

/*
 * Maps the METABOLITE table of schema BIO_GR_REF_DB: nine column objects, each given its column
 * name and this table, are collected into the inherited fieldList.
 */
package welrania.gpr_database.entities.bio_gr_ref_db;

import db._field;
import db._int;
import db._str;
import db._table;

public class METABOLITE extends _table{

    public METABOLITE(){
        super("METABOLITE","BIO_GR_REF_DB");
        // Instance field initializers run after super returns, so every column already exists when
        // init reads it.
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str CASNUMBER = new _str("CASNUMBER",this);
    public _str CHARGE = new _str("CHARGE",this);
    public _str COMPOUND_NAMES = new _str("COMPOUND_NAMES",this);
    public _str FORMULA = new _str("FORMULA",this);
    public _str KEGGID = new _str("KEGGID",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    
    private void init(){
        super.fieldList = new _field[]{
            ABBREVIATION,CASNUMBER,CHARGE,COMPOUND_NAMES,FORMULA,KEGGID,NAME,NOTE,ROW_NUM
        
        };
    }
}

/*
 * Maps REACTION_INDEX in schema BIO_GR_REF_DB as seven columns, six _str and ROW_NUM as an _int,
 * which init registers in fieldList.
 */
package welrania.gpr_database.entities.bio_gr_ref_db;

import db._field;
import db._int;
import db._str;
import db._table;

public class REACTION_INDEX extends _table{

    public REACTION_INDEX(){
        super("REACTION_INDEX","BIO_GR_REF_DB");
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
        // Keeps the declaration order; a column added above must also be added here, or it will
        // not appear in fieldList.
        super.fieldList = new _field[]{
            ABBREVIATION,EQUATION,KEGGID,NAME,NOTE,ROW_NUM,VALIDATION
        
        };
    }
}

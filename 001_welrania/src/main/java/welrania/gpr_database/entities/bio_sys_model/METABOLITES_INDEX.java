/*
 * Maps METABOLITES_INDEX of schema BIO_SYS_MODEL with seven columns. Unlike the METABOLITE
 * classes, it has COMPARTMENT and FILE_ID and lacks CASNUMBER, COMPOUND_NAMES, KEGGID and NOTE.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class METABOLITES_INDEX extends _table{
    
    public METABOLITES_INDEX(){
        super("METABOLITES_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    /**
     * CHARGE is a _str here, as in the METABOLITE classes, not an _int.
     */
    public _str CHARGE = new _str("CHARGE",this);
    public _str COMPARTMENT = new _str("COMPARTMENT",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str FORMULA = new _str("FORMULA",this);
    public _str NAME = new _str("NAME",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    
    private void init(){
        super.fieldList = new _field[]{
        ABBREVIATION,CHARGE,COMPARTMENT,FILE_ID,FORMULA,NAME,ROW_NUM
        
        };
    }
}

/*
 * Maps INVALID_REACTION_INDEX of schema BIO_SYS_MODEL: the INNERCELL_REACTION_INDEX columns
 * without LB, UB and OBJECTIVE_COEFFICIENT, seven in all, with FILE_ID and ROW_NUM as _int.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class INVALID_REACTION_INDEX extends _table{

    public INVALID_REACTION_INDEX(){
        super("INVALID_REACTION_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str ASSOCIATION = new _str("ASSOCIATION",this);
    public _str EQUATION = new _str("EQUATION",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str NAME = new _str("NAME",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str SUBSYSTEM = new _str("SUBSYSTEM",this);
    
    private void init(){
        // Keeps the declaration order, which is alphabetical by column name, and must be updated
        // whenever a column field is added or removed above.
        super.fieldList = new _field[]{
            ABBREVIATION,ASSOCIATION,EQUATION,FILE_ID,NAME,ROW_NUM,SUBSYSTEM
        
        };
    }
}

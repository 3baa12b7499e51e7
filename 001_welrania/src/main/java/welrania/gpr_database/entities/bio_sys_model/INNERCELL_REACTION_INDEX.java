/*
 * Maps INNERCELL_REACTION_INDEX of schema BIO_SYS_MODEL: ten columns, which add ASSOCIATION, NAME
 * and SUBSYSTEM to the seven in EXCHANGECELL_REACTION_INDEX.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class INNERCELL_REACTION_INDEX extends _table {

    public INNERCELL_REACTION_INDEX(){
        super("INNERCELL_REACTION_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str ASSOCIATION = new _str("ASSOCIATION",this);
    public _str EQUATION = new _str("EQUATION",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str LB = new _str("LB",this);
    public _str NAME = new _str("NAME",this);
    /**
     * This column is an _int, while LB and UB beside it are _str.
     */
    public _int OBJECTIVE_COEFFICIENT = new _int("OBJECTIVE_COEFFICIENT",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str SUBSYSTEM = new _str("SUBSYSTEM",this);
    public _str UB = new _str("UB",this);
    
    private void init(){
        // Runs in the constructor after every field initializer, so each of the ten references is
        // already set.
        super.fieldList = new _field[]{
            ABBREVIATION,ASSOCIATION,EQUATION,FILE_ID,LB,NAME,
            OBJECTIVE_COEFFICIENT,ROW_NUM,SUBSYSTEM,UB
        };
    }
    
    
}

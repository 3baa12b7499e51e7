/*
 * Maps EXCHANGECELL_REACTION_INDEX of schema BIO_SYS_MODEL: seven columns, with LB and UB held as
 * _str while FILE_ID, OBJECTIVE_COEFFICIENT and ROW_NUM are _int.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class EXCHANGECELL_REACTION_INDEX extends _table{

    public EXCHANGECELL_REACTION_INDEX(){
        super("EXCHANGECELL_REACTION_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str EQUATION = new _str("EQUATION",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str LB = new _str("LB",this);
    public _int OBJECTIVE_COEFFICIENT = new _int("OBJECTIVE_COEFFICIENT",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str UB = new _str("UB",this);
    
    private void init(){
        // Built in the constructor after the field initializers, so all seven entries are
        // non-null.
        super.fieldList = new _field[]{
            ABBREVIATION,EQUATION,FILE_ID,LB,OBJECTIVE_COEFFICIENT,ROW_NUM,UB
        };
    }
}

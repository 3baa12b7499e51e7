/*
 * Maps FILES of schema BIO_SYS_MODEL: FILE_ID, FILE_NAME, a GPR text column and two _date columns,
 * all listed in fieldList.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._date;
import db._field;
import db._int;
import db._str;
import db._table;

public class FILES extends _table{

    public FILES(){
        super("FILES","BIO_SYS_MODEL");
        init();
    }
    
    /**
     * Both date columns take a third argument, 2, which none of the other column types here are
     * given.
     */
    public _date CREATE_DATE = new _date("CREATE_DATE",this,2);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str FILE_NAME = new _str("FILE_NAME",this);
    public _str GPR = new _str("GPR",this);
    public _date UPDATE_DATE = new _date("UPDATE_DATE",this,2);
    private void init(){
        super.fieldList = new _field[]{
            CREATE_DATE,FILE_ID,FILE_NAME,GPR,UPDATE_DATE
        };
    }
}

/*
 * Maps REACTION_INDEX of schema BIO_GR_SYS_MODEL. It shares its simple name with the other
 * REACTION_INDEX classes, and only the package and the schema string passed to super tell them
 * apart.
 */
package welrania.gpr_database.entities.bio_gr_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class REACTION_INDEX extends _table{

    public REACTION_INDEX(){
        super("REACTION_INDEX","BIO_GR_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str CONFIDENCE = new _str("CONFIDENCE",this);
    public _str EQUATION = new _str("EQUATION",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str GENE = new _str("GENE",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _str OTHER = new _str("OTHER",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str SUBSYSTEM = new _str("SUBSYSTEM",this);
    private void init(){
        // Lists all ten columns in declaration order; FILE_ID and ROW_NUM are the only integers.
        super.fieldList = new _field[]{
            ABBREVIATION,CONFIDENCE,EQUATION,FILE_ID,GENE,NAME,NOTE,OTHER,ROW_NUM,SUBSYSTEM
        
        };
    }
}

/*
 * Maps REACTION_INDEX of schema BIO_SYS_MODEL. Its ten columns match the BIO_GR_SYS_MODEL class,
 * except that PROTEIN replaces GENE.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class REACTION_INDEX extends _table{

    public REACTION_INDEX(){
        super("REACTION_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _str CONFIDENCE = new _str("CONFIDENCE",this);
    public _str EQUATION = new _str("EQUATION",this);
    /**
     * FILE_ID and ROW_NUM are the only _int columns; the other eight are _str.
     */
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _str OTHER = new _str("OTHER",this);
    public _str PROTEIN = new _str("PROTEIN",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    public _str SUBSYSTEM = new _str("SUBSYSTEM",this);
    private void init(){
        // A new array is built on each construction, so every instance gets its own array holding
        // its own column objects.
        super.fieldList = new _field[]{
            ABBREVIATION,CONFIDENCE,EQUATION,FILE_ID,NAME,NOTE,OTHER,
            PROTEIN,ROW_NUM,SUBSYSTEM
        
        };
    }
}

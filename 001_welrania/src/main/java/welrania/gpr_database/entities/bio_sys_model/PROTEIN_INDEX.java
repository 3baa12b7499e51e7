/*
 * Maps PROTEIN_INDEX of schema BIO_SYS_MODEL: eight columns, the BIO_REF_DB PROTEIN_INDEX set plus
 * FILE_ID, GENE, OTHER and REACTION.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._str;
import db._table;

public class PROTEIN_INDEX extends _table{

    public PROTEIN_INDEX(){
        super("PROTEIN_INDEX","BIO_SYS_MODEL");
        // init must follow super, because the column fields are initialized only after the _table
        // constructor has returned.
        init();
    }

    public _str ABBREVIATION = new _str("ABBREVIATION",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str GENE = new _str("GENE",this);
    public _str NAME = new _str("NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _str OTHER = new _str("OTHER",this);
    public _str REACTION = new _str("REACTION",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    
    private void init(){
        super.fieldList = new _field[]{
            ABBREVIATION,FILE_ID,GENE,NAME,NOTE,OTHER,REACTION,ROW_NUM
        
        };
    }
}

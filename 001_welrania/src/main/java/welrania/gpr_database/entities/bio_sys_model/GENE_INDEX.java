/*
 * Maps GENE_INDEX of schema BIO_SYS_MODEL. Its eleven columns match the BIO_GR_SYS_MODEL class,
 * except that PROTEIN takes the place of REACTION.
 */
package welrania.gpr_database.entities.bio_sys_model;

import db._field;
import db._int;
import db._long;
import db._str;
import db._table;

public class GENE_INDEX extends _table{

    public GENE_INDEX(){
        super("GENE_INDEX","BIO_SYS_MODEL");
        init();
    }
    
    /**
     * This is the only _long column; FILE_ID and ROW_NUM are _int, and the other eight are _str.
     */
    public _long C_5_COORDINATE = new _long("C_5_COORDINATE",this);
    public _str EC_NUMBER = new _str("EC_NUMBER",this);
    public _int FILE_ID = new _int("FILE_ID",this);
    public _str GENE = new _str("GENE",this);
    public _str LOCUS_NAME = new _str("LOCUS_NAME",this);
    public _str NOTE = new _str("NOTE",this);
    public _str OTHER = new _str("OTHER",this);
    public _str PROTEIN = new _str("PROTEIN",this);
    public _str PUTATIVE_ID = new _str("PUTATIVE_ID",this);
    public _str REF_BLAST = new _str("REF_BLAST",this);
    public _int ROW_NUM = new _int("ROW_NUM",this);
    
    private void init(){
        // Must name every column field above, since fieldList contains only what is listed here.
        super.fieldList = new _field[]{
        C_5_COORDINATE,EC_NUMBER,FILE_ID,GENE,LOCUS_NAME,NOTE,OTHER,
        PROTEIN,PUTATIVE_ID,REF_BLAST,ROW_NUM
        };
    }
}

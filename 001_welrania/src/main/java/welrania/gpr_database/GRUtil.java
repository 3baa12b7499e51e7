package welrania.gpr_database;

import db.Records;
import welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX;

// TEMPORARY SKELETON: signatures only, to be filled.
public class GRUtil {

    /**
     * The comma-joined abbreviations of this model's reactions whose gene association names the
     * locus; "" when none.
     */
    public static String cascadeReactionFromGene(String locus, Integer fileId, Records res) throws Exception{
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        return ModelDBUtil.cascade(locus, reactIdx, reactIdx.FILE_ID.equal(fileId), reactIdx.GENE, reactIdx.ABBREVIATION, res);
    }

    public static void createGeneTable(String modelName, String refModelName, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }

    public static void createReactionTable(String modelName, String refModelName, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }

    public static void createInnerReactionTable(String modelName, String infinity, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }

    public static void createExternReactionTable(String modelName, String infinity, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }

    public static void createMetaBolitesTable(String modelName, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }

    public static void exportSBML(java.io.OutputStream out, java.util.HashMap<String,Object> paraMap, java.sql.Connection conn) throws Exception{
        throw new UnsupportedOperationException("TODO");
    }
}

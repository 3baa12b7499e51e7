package welrania.gpr_database;

// TEMPORARY SKELETON: signatures only, to be filled.
public class GRUtil {

    public static String cascadeReactionFromGene(String locus, Integer fileId, db.Records res) throws Exception{
        throw new UnsupportedOperationException("TODO");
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

package welrania.gpr_database;

import db.Records;
import welrania.gpr_database.entities.bio_gr_sys_model.REACTION_INDEX;

/**
 * Database helpers of the gene-reaction models; where a step is the same as in the
 * gene-protein-reaction models, the code in ModelDBUtil serves both.
 */
public class GRUtil {

    /**
     * The comma-joined abbreviations of this model's reactions whose gene association names the
     * locus; "" when none.
     */
    public static String cascadeReactionFromGene(String locus, Integer fileId, Records res) throws Exception{
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        return ModelDBUtil.cascade(locus, reactIdx, reactIdx.FILE_ID.equal(fileId), reactIdx.GENE, reactIdx.ABBREVIATION, res);
    }

    /**
     * First step of a draft from the reference model: this model's genes keep their rows, and
     * their reaction lists are emptied until the draft reactions are built.
     */
    public static void createGeneTable(String modelName, String refModelName, java.sql.Connection conn) throws Exception{
        ModelDBUtil.clearList(ModelDBUtil.draftFileIds(modelName, refModelName, "GR", conn)[0], "BIO_GR_SYS_MODEL.GENE_INDEX", "REACTION", conn);
    }

    /**
     * This model's reactions become the reference model's reactions whose gene rule, rewritten
     * through the Ref-BLAST hits of this model's genes, survives; the others go to
     * INVALID_REACTION_INDEX. The genes' reaction lists follow.
     */
    public static void createReactionTable(String modelName, String refModelName, java.sql.Connection conn) throws Exception{
        int[] ids = ModelDBUtil.draftFileIds(modelName, refModelName, "GR", conn);
        ModelDBUtil.draftRows("BIO_GR_SYS_MODEL.REACTION_INDEX", "GENE", null, ModelDBUtil.refBlastMap("BIO_GR_SYS_MODEL.GENE_INDEX", ids[0], conn), ids, true, conn);
        ModelDBUtil.recompute("BIO_GR_SYS_MODEL.GENE_INDEX", "LOCUS_NAME", "REACTION", ids[0], conn);
    }

    /**
     * Replaces the model's InnerCell rows with its Reaction Index rows, ASSOCIATION = GENE; bounds
     * as in ModelDBUtil.createInnerReactionTable.
     */
    public static void createInnerReactionTable(String modelName, String infinity, java.sql.Connection conn) throws Exception{
        REACTION_INDEX reactIdx = new REACTION_INDEX();
        ModelDBUtil.innerReactionTable(modelName, "GR", reactIdx, reactIdx.GENE, infinity, conn);
    }

    /**
     * Replaces the model's Exchange rows, as ModelDBUtil.createExternReactionTable.
     */
    public static void createExternReactionTable(String modelName, String infinity, java.sql.Connection conn) throws Exception{
        ModelDBUtil.externReactionTable(modelName, "GR", infinity, conn);
    }

    /**
     * Replaces the model's Metabolite rows, NAME/FORMULA/CHARGE from BIO_GR_REF_DB.METABOLITE.
     */
    public static void createMetaBolitesTable(String modelName, java.sql.Connection conn) throws Exception{
        ModelDBUtil.metabolitesTable(modelName, "GR", new welrania.gpr_database.entities.bio_gr_ref_db.METABOLITE(), conn);
    }

    /**
     * Writes the model's simulation tables as SBML level 2, read back by "Import SBML file".
     */
    public static void exportSBML(java.io.OutputStream out, java.util.HashMap<String,Object> paraMap, java.sql.Connection conn) throws Exception{
        ModelDBUtil.writeSBML(out, paraMap, "GR", conn);
    }
}

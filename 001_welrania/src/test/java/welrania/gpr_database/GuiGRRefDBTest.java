package welrania.gpr_database;

/**
 * Reference database jobs on BIO_GR_REF_DB (the GR kind of project, GRCuratedDBFlowCtrl).
 */
public class GuiGRRefDBTest extends GuiRefDBCases {

    boolean gpr(){
        return false;
    }
}

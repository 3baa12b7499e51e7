package welrania.gpr_database;

/**
 * Reference database jobs on BIO_REF_DB (the GPR kind of project, CuratedDBFlowCtrl).
 */
public class GuiRefDBTest extends GuiRefDBCases {

    boolean gpr(){
        return true;
    }
}

package welrania.gpr_database.gui;

// TEMPORARY SKELETON: signatures only, to be filled.
public class EquetionEvaluationDialog extends javax.swing.JDialog{

    public boolean isOK = false;
    public String equation;
    public String validate;

    public EquetionEvaluationDialog(String pEquation, db._table table, java.sql.Connection conn, javax.swing.JFrame frame, boolean modal){
        super(frame, modal);
        throw new UnsupportedOperationException("TODO");
    }
}

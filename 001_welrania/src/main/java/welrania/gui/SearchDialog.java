package welrania.gui;

// TEMPORARY SKELETON: signatures only, to be filled.
public class SearchDialog extends javax.swing.JDialog{

    public SearchDialog(java.awt.Frame parent, boolean modal, String colName, String[] colArr, TableSource source){
        super(parent, modal);
        throw new UnsupportedOperationException("TODO");
    }
}

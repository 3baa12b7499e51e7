package welrania.simulation.dialogs;

import welrania.gui.MainFrame;

// TEMPORARY SKELETON: signatures only, to be filled.
public class EssentialityAnalysisDialog extends javax.swing.JDialog{

    public EssentialityAnalysisDialog(MainFrame parent, boolean modal) throws Exception{
        super(parent, modal);
        throw new UnsupportedOperationException("TODO");
    }
}

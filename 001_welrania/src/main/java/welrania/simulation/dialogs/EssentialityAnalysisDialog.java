/*
 * Runs an essentiality analysis on a model. The user picks whether genes or reactions are knocked
 * out and a cut-off for the objective flux. The analysis runs behind a wait dialog and writes into
 * a text area, which is then shown in a tab.
 */
package welrania.simulation.dialogs;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;

/**
 * A dialog for essentiality analysis: genes or reactions whose knockout leaves the objective flux
 * at or below a cut-off.
 */
public class EssentialityAnalysisDialog extends SimulationDialog {

    private JRadioButton geneButton = new JRadioButton("genes or", true);
    private JRadioButton reactionButton = new JRadioButton("reactions");
    private JTextField cutoffField = new JTextField("0.01");

    public EssentialityAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        // true gives the form the objective reaction and direction rows.
        super(parent, modal, true);
        ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(geneButton);
        buttonGroup2.add(reactionButton);
        initComponents(new JComponent[][]{{new JLabel("Knock out:"), geneButton, reactionButton},
            {new JLabel("Cut-off of the objective flux:"), cutoffField}});
    }

    void execute(final String fileName) throws Exception {
        final String rObj = objectiveReaction(fileName);
        final boolean isMax = maxButton.isSelected();
        final boolean isGene = geneButton.isSelected();
        // A cut-off that is not a number throws here, before any work starts; the dialog shows the
        // error and stays open.
        final double cutoff = Double.valueOf(cutoffField.getText());
        // Filled by the analysis on the worker thread, and shown only after runWaiting returns.
        final JTextArea textArea = new JTextArea();
        runWaiting("Performing Essentiality Analysis...\nThis might take a while, please wait.", new Job() {

            public Object run(WaitDialog waitDialog) throws Exception {
                objOpt.essentialityAnalysis(fileName, rObj, isMax, isGene, cutoff, textArea, waitDialog);
                return null;
            }
        });
        addTextTab(textArea, "Essentiality Analysis", "The essentiality analysis result from " + fileName);
    }
}

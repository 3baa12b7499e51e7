/*
 * Knocks out chosen genes of a model and reports the effect. The gene list is refilled whenever
 * the model changes. On Execute, the job works out the reactions that the chosen genes shut. It
 * then re-optimizes the objective with those reactions closed and reads the fluxes of the result.
 * The knocked-out reactions and the fluxes are shown in a tab, and the fluxes can be drawn on a
 * map.
 */
package welrania.simulation.dialogs;

import java.io.File;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;

/**
 * A dialog for knocking out chosen genes: their essential reactions are shut, and the mutant's
 * objective and fluxes are shown; the fluxes can be drawn on a map.
 */
public class GeneDeletionAnalysisDialog extends SimulationDialog {

    /**
     * Refilled by modelChanged for each model selected.
     */
    private DefaultListModel geneList = new DefaultListModel();
    private JList geneJList = new JList(geneList);

    public GeneDeletionAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal, true);
        geneJList.setVisibleRowCount(8);
        // initComponents ends by calling modelChanged, which fills the gene list for the model
        // selected at start.
        initComponents(new JComponent[][]{{new JLabel("Please select the genes to delete:")}, {new JScrollPane(geneJList)}}, mapRows());
    }

    /**
     * Lists the genes of the selected model.
     */
    void modelChanged(String fileName) throws Exception {
        geneList.removeAllElements();
        // "%" is passed as the pattern, and the genes are listed in the order they come back.
        for (String s : objOpt.getGeneList(fileName, "%")) {
            geneList.addElement(s);
        }
    }

    void execute(final String fileName) throws Exception {
        final String rObj = objectiveReaction(fileName);
        final boolean isMax = maxButton.isSelected();
        final HashSet<String> genes = new HashSet<String>(geneJList.getSelectedValuesList());
        // Nothing is run unless at least one gene is selected; the dialog shows the error and
        // stays open.
        if (genes.isEmpty()) {
            throw new Exception("The genes to delete must be choosed!!");
        }
        // Filled on the worker thread and read after runWaiting returns; it maps each deleted gene
        // to its knocked-out reactions.
        final TreeMap<String, TreeSet<String>> deleteMap = new TreeMap<String, TreeSet<String>>();
        TreeMap<String, Double> fluxMap = (TreeMap<String, Double>) runWaiting("Performing Objective Optimization...\nPlease wait.", new Job() {

            public Object run(WaitDialog waitDialog) throws Exception {
                objOpt.objectiveOtimization(fileName, rObj, isMax);
                deleteMap.putAll(objOpt.getEssentialGeneReacrtionMap(fileName, genes));
                // Optimizes again with the reactions in deleteMap shut; the fluxes are read from
                // the file this run returns.
                File solFile = objOpt.objectiveOtimization(fileName, rObj, isMax, deleteMap);
                return objOpt.getNameFluxMap(solFile, false);
            }
        });
        JTextArea textArea = new JTextArea();
        textArea.append("Deleted gene\tKnocked-out reactions\n");
        for (String s : deleteMap.keySet()) {
            // The reaction set is printed in its sorted form, for example "g1\t[R1, R2]".
            textArea.append(s + "\t" + deleteMap.get(s) + "\n");
        }
        // The head starts with a newline, which puts a blank line between the deletion table and
        // the objective value.
        appendFluxes(textArea, "\nObjective value of the mutant", isMax, rObj, fluxMap);
        addTextTab(textArea, "Gene Deletion", "The gene deletion result from " + fileName);
        drawFluxes(fileName, fluxMap);
    }
}

/*
 * Optimizes a model's chosen objective reaction behind a wait dialog. The objective value and
 * every flux are shown in a tab, and the fluxes can be drawn on the chosen map.
 */
package welrania.simulation.dialogs;

import java.io.File;
import java.util.TreeMap;

import javax.swing.JTextArea;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;

/**
 * A dialog for optimizing an objective reaction of a model; the fluxes can be drawn on a map.
 */
public class ObjectiveOptimizationDialog extends SimulationDialog {

    public ObjectiveOptimizationDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal, true);
        initComponents(mapRows());
    }

    void execute(final String fileName) throws Exception {
        final String rObj = objectiveReaction(fileName);
        final boolean isMax = maxButton.isSelected();
        // The job solves the problem and reads the fluxes from the solution file that it returns.
        TreeMap<String, Double> fluxMap = (TreeMap<String, Double>) runWaiting("Performing Objective Optimization...\nPlease wait.", new Job() {

            public Object run(WaitDialog waitDialog) throws Exception {
                File solFile = objOpt.objectiveOtimization(fileName, rObj, isMax);
                return objOpt.getNameFluxMap(solFile, false);
            }
        });
        JTextArea textArea = new JTextArea();
        // The objective value is the flux of rObj in the map; it prints as null if the map has no
        // entry for rObj.
        appendFluxes(textArea, "Objective value", isMax, rObj, fluxMap);
        addTextTab(textArea, "Objective Optimization", "The objective optimization result from " + fileName);
        drawFluxes(fileName, fluxMap);
    }
}

/*
 * Runs a flux variability analysis on a model, either for every reaction or for those listed in a
 * file. Each reaction's minimum and maximum are shown in a tab. When a map is chosen, the ranges
 * are drawn on it, and reactions are marked on it from the same result.
 */
package welrania.simulation.dialogs;

import java.io.File;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * A dialog for flux variability analysis: the minimum and maximum flux of every reaction, or of
 * the reactions listed in a file, one abbreviation a line.
 */
public class FluxVarAnalysisDialog extends SimulationDialog {

    /**
     * Empty means every reaction is included.
     */
    private JTextField listFileField = new JTextField();
    private JTextField minField = new JTextField(5);
    private JTextField maxField = new JTextField(5);

    public FluxVarAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        // false leaves out the objective rows, because this analysis has no objective.
        super(parent, modal, false);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser fileChooser = new JFileChooser();
                if (mainFrame.currFile != null) {
                    // The chooser opens where the last file was chosen; currFile is shared with
                    // the main frame, so it is also updated here.
                    fileChooser.setCurrentDirectory(mainFrame.currFile);
                }
                if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                    mainFrame.currFile = fileChooser.getSelectedFile();
                    listFileField.setText(mainFrame.currFile.getAbsolutePath());
                }
            }
        });
        initComponents(new JComponent[][]{{new JLabel("Reaction list file (optional, all reactions when empty):")}, {listFileField, browseButton}},
            mapRows(), new JComponent[][]{{new JLabel("Flux range on the map (blank for none): Min"), minField, new JLabel("Max"), maxField}});
    }

    void execute(final String fileName) throws Exception {
        final String listFile = listFileField.getText().trim();
        // Only a path that is not empty has to be an existing file; with an empty path, every
        // reaction is analysed.
        if (listFile.length() > 0 && !new File(listFile).isFile()) {
            throw new Exception("The reaction list file " + listFile + " is not found!!");
        }
        String minStr = minField.getText();
        String maxStr = maxField.getText();
        // The values are parsed only to reject a bad number before the long run; the raw strings,
        // blank included, are what reach importFluxChart.
        if (!minStr.matches(" *")) {
            Double.valueOf(minStr);
        }
        if (!maxStr.matches(" *")) {
            Double.valueOf(maxStr);
        }
        Object map = mapComboBox.getSelectedItem();
        // The result is a TreeMap keyed by reaction name, so the listing is in sorted order.
        TreeMap<String, ObjectiveOptimization.Reaction> reactMap = (TreeMap<String, ObjectiveOptimization.Reaction>) runWaiting("Performing Flux Variability Analysis...\nThis might take a while, please wait.", new Job() {

            public Object run(WaitDialog waitDialog) throws Exception {
                return objOpt.fluxVariabilityAnalysis(fileName, waitDialog, listFile);
            }
        });
        JTextArea textArea = new JTextArea();
        textArea.append("#Name\tMin\tMax\n");
        for (String s : reactMap.keySet()) {
            ObjectiveOptimization.Reaction r = reactMap.get(s);
            // Each reaction's lb and ub hold its minimum and maximum flux, one tab-separated line
            // per reaction. For example: "R1\t-10.0\t10.0".
            textArea.append(s + "\t" + r.lb + "\t" + r.ub + "\n");
        }
        addTextTab(textArea, "Flux Variability", "The flux variability analysis result from " + fileName);
        // With NO_MAP chosen, the result is only listed and nothing is drawn.
        if (!NO_MAP.equals(map)) {
            objOpt.importFluxChart(map.toString(), reactMap, minStr, maxStr);
            objOpt.setDeadReactionOnCartoMap(map.toString(), reactMap);
        }
    }
}

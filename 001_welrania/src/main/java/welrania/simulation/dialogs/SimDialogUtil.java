package welrania.simulation.dialogs;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * The steps that the objective optimization, flux variability, essentiality and gene deletion
 * dialogs share.
 */
class SimDialogUtil {

    /**
     * The last entry of a map list, for drawing on no map.
     */
    static final String NO_MAP = "-NONE-";

    /**
     * A piece of work run behind a WaitDialog; it may write its progress into the dialog.
     */
    interface Job {

        Object run(WaitDialog waitDialog) throws Exception;
    }

    /**
     * The models of the project; throws when there is none, so no dialog is built.
     */
    static DefaultComboBoxModel modelList(ObjectiveOptimization objOpt) throws Exception {
        String[] DBlist = objOpt.getDatabaseList();
        if (DBlist.length == 0) {
            throw new Exception("No model in the Model databases of Project.\n Please create a model before you run simulation.");
        }
        return new DefaultComboBoxModel<>(DBlist);
    }

    /**
     * The maps of the project, then NO_MAP.
     */
    static DefaultComboBoxModel mapList(ObjectiveOptimization objOpt) throws Exception {
        DefaultComboBoxModel modelMapList = new DefaultComboBoxModel<>(objOpt.getCartoMapList());
        modelMapList.addElement(NO_MAP);
        return modelMapList;
    }

    /**
     * Selects the model's objective direction and puts its objective reaction in the picker.
     */
    static void fillObjective(ObjectiveOptimization objOpt, String fileName, JRadioButton minButton, JRadioButton maxButton, RobustnessAnalysisDialog.AutoComboBox reactionComboBox) throws Exception {
        String[] reactMaxMin = objOpt.getObjReaction(fileName);
        if ("-1".equals(reactMaxMin[1])) {
            minButton.setSelected(true);
        } else {
            maxButton.setSelected(true);
        }
        reactionComboBox.model.removeAllElements();
        for (String s : objOpt.getReactionList(fileName, "'" + reactMaxMin[0] + "%'")) {
            reactionComboBox.model.addElement(s);
        }
        reactionComboBox.model.setSelectedItem(reactMaxMin[0]);
    }

    /**
     * False, after telling the user, when the model has no simulation tables yet.
     */
    static boolean checkSimulationFiles(MainFrame mainFrame, ObjectiveOptimization objOpt, String fileName) throws Exception {
        if (!objOpt.checkSimulationFiles(fileName)) {
            JOptionPane.showMessageDialog(mainFrame, "No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.", "Message:", JOptionPane.PLAIN_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * The chosen objective reaction; throws when it is not a reaction of the model.
     */
    static String objectiveReaction(ObjectiveOptimization objOpt, String fileName, Object selected) throws Exception {
        String rObj = (String) selected;
        if (rObj == null || !Arrays.asList(objOpt.getReactionList(fileName, "'" + rObj + "'")).contains(rObj)) {
            throw new Exception("The objective reaction must be choosed from the model!!");
        }
        return rObj;
    }

    /**
     * Runs the job in a thread while a WaitDialog showing the message blocks; returns the job's
     * result or throws its exception.
     */
    static Object runWaiting(MainFrame mainFrame, String message, final Job job) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] error = new Exception[1];
        final WaitDialog waitDialog = new WaitDialog(mainFrame, true);
        waitDialog.textArea.setText(message);
        Thread thread = new Thread() {

            public void run() {
                try {
                    result[0] = job.run(waitDialog);
                } catch (Exception e) {
                    error[0] = e;
                }
                waitDialog.dispose();
            }
        };
        thread.start();
        waitDialog.setVisible(true);
        thread.join();
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    /**
     * Writes the objective value, then the flux of every reaction.
     */
    static void appendFluxes(JTextArea textArea, String head, boolean isMax, String rObj, TreeMap<String, Double> fluxMap) {
        textArea.append(head + " (" + (isMax ? "maximize " : "minimize ") + rObj + "): " + fluxMap.get(rObj) + "\n\n");
        textArea.append("Reaction\tFlux\n");
        for (String s : fluxMap.keySet()) {
            textArea.append(s + "\t" + fluxMap.get(s) + "\n");
        }
    }

    /**
     * Shows the text, read-only, in a closable tab of the main window.
     */
    static void addTextTab(MainFrame mainFrame, JTextArea textArea, String title, String tip) {
        textArea.setEditable(false);
        JScrollPane scrollPane1 = new JScrollPane();
        scrollPane1.setViewportView(textArea);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(scrollPane1, BorderLayout.CENTER);
        mainFrame.tabbedPane.addCloseIconTab(title, panel, tip);
    }

    /**
     * Draws the fluxes on the chosen map, unless it is NO_MAP.
     */
    static void drawFluxes(ObjectiveOptimization objOpt, String fileName, Object map, TreeMap<String, Double> fluxMap) throws Exception {
        if (!NO_MAP.equals(map)) {
            objOpt.importExtraInfo(fileName, map.toString());
            objOpt.importFlux(map.toString(), fluxMap);
        }
    }
}

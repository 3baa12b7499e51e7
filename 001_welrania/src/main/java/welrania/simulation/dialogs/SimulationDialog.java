package welrania.simulation.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * The form and the steps that the objective optimization, flux variability, essentiality and gene
 * deletion dialogs share: a model, the objective reaction and its direction when the analysis has
 * one, the analysis's own rows, then Execute Simulation and Close.
 */
abstract class SimulationDialog extends JDialog {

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

    MainFrame mainFrame;
    ObjectiveOptimization objOpt;
    DefaultComboBoxModel modelDBList;
    RobustnessAnalysisDialog.AutoComboBox reactionComboBox;
    JRadioButton maxButton = new JRadioButton("maximize or");
    JRadioButton minButton = new JRadioButton("minimize");
    JComboBox mapComboBox;

    /**
     * Throws when the project has no model, so no dialog is built. Without an objective the form
     * has no objective rows.
     */
    SimulationDialog(MainFrame parent, boolean modal, boolean hasObjective) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        objOpt = new ObjectiveOptimization(mainFrame);
        String[] DBlist = objOpt.getDatabaseList();
        if (DBlist.length == 0) {
            throw new Exception("No model in the Model databases of Project.\n Please create a model before you run simulation.");
        }
        modelDBList = new DefaultComboBoxModel<>(DBlist);
        if (hasObjective) {
            reactionComboBox = new RobustnessAnalysisDialog.AutoComboBox(objOpt, modelDBList);
        }
    }

    /**
     * The map label and a list of the project's maps, then NO_MAP.
     */
    JComponent[][] mapRows() throws Exception {
        DefaultComboBoxModel modelMapList = new DefaultComboBoxModel<>(objOpt.getCartoMapList());
        modelMapList.addElement(NO_MAP);
        mapComboBox = new JComboBox<>(modelMapList);
        return new JComponent[][]{{new JLabel("Please select a map in the Maps if you have any:")}, {mapComboBox}};
    }

    /**
     * Lays out the model rows, the objective rows, the given groups of rows and the buttons: the
     * rows one under the other, the components of a row side by side. Then fills the form for the
     * selected model.
     */
    @SuppressWarnings("unchecked")
    void initComponents(JComponent[][]... groups) {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        JComboBox modelComboBox = new JComboBox<>(modelDBList);
        modelComboBox.setPreferredSize(new Dimension(400, modelComboBox.getPreferredSize().height));
        modelComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                modelChanged();
            }
        });
        JButton executeButton = new JButton("Execute Simulation");
        executeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                executeButtonActionPerformed();
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });
        ArrayList<JComponent[][]> allGroups = new ArrayList<JComponent[][]>();
        allGroups.add(new JComponent[][]{{new JLabel("Please select a model from the Model databases:")}, {modelComboBox}});
        if (reactionComboBox != null) {
            ButtonGroup buttonGroup1 = new ButtonGroup();
            buttonGroup1.add(maxButton);
            buttonGroup1.add(minButton);
            allGroups.add(new JComponent[][]{{new JLabel("To"), maxButton, minButton}, {new JLabel("the objective reaction:"), reactionComboBox}});
        }
        allGroups.addAll(Arrays.asList(groups));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING, false);
        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup().addContainerGap();
        for (JComponent[][] group : allGroups) {
            for (int i = 0; i < group.length; i++) {
                if (i > 0) {
                    vertical.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                }
                GroupLayout.SequentialGroup rowHorizontal = layout.createSequentialGroup();
                GroupLayout.ParallelGroup rowVertical = layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
                for (int j = 0; j < group[i].length; j++) {
                    if (j > 0) {
                        rowHorizontal.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                    }
                    rowHorizontal.addComponent(group[i][j]);
                    rowVertical.addComponent(group[i][j], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                }
                horizontal.addGroup(rowHorizontal);
                vertical.addGroup(rowVertical);
            }
            vertical.addGap(18, 18, 18);
        }
        horizontal.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
            .addComponent(executeButton)
            .addGap(18, 18, 18)
            .addComponent(closeButton));
        vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(closeButton)
                .addComponent(executeButton))
            .addContainerGap(31, Short.MAX_VALUE);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(horizontal)
                .addContainerGap(39, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(vertical));
        pack();
        setLocationRelativeTo(null);
        modelChanged();
    }

    /**
     * Pre-fills the objective reaction and its direction from the selected model.
     */
    void modelChanged() {
        try {
            String fileName = modelDBList.getSelectedItem().toString();
            if (reactionComboBox != null) {
                String[] reactMaxMin = objOpt.getObjReaction(fileName);
                if ("-1".equals(reactMaxMin[1])) {
                    minButton.setSelected(true);
                } else {
                    maxButton.setSelected(true);
                }
                reactionComboBox.model.removeAllElements();
                for (String s : objOpt.getReactionList(fileName, reactMaxMin[0] + "%")) {
                    reactionComboBox.model.addElement(s);
                }
                reactionComboBox.model.setSelectedItem(reactMaxMin[0]);
            }
            modelChanged(fileName);
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * What the analysis itself fills for the selected model.
     */
    void modelChanged(String fileName) throws Exception {
    }

    /**
     * Runs the analysis on the selected model, unless the model has no simulation tables yet, and
     * closes the dialog when it is done.
     */
    private void executeButtonActionPerformed() {
        try {
            String fileName = modelDBList.getSelectedItem().toString();
            if (!objOpt.checkSimulationFiles(fileName)) {
                JOptionPane.showMessageDialog(mainFrame, "No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.", "Message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            execute(fileName);
            dispose();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Runs the analysis on the model and shows its result.
     */
    abstract void execute(String fileName) throws Exception;

    /**
     * The chosen objective reaction; throws when it is not a reaction of the model.
     */
    String objectiveReaction(String fileName) throws Exception {
        String rObj = (String) reactionComboBox.getSelectedItem();
        if (rObj == null || !Arrays.asList(objOpt.getReactionList(fileName, rObj)).contains(rObj)) {
            throw new Exception("The objective reaction must be choosed from the model!!");
        }
        return rObj;
    }

    /**
     * Runs the job in a thread while a WaitDialog showing the message blocks; returns the job's
     * result or throws its exception.
     */
    Object runWaiting(String message, final Job job) throws Exception {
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
    void addTextTab(JTextArea textArea, String title, String tip) {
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
    void drawFluxes(String fileName, TreeMap<String, Double> fluxMap) throws Exception {
        Object map = mapComboBox.getSelectedItem();
        if (!NO_MAP.equals(map)) {
            objOpt.importExtraInfo(fileName, map.toString());
            objOpt.importFlux(map.toString(), fluxMap);
        }
    }
}

package welrania.simulation.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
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
 * A dialog for knocking out chosen genes: their essential reactions are shut, and the mutant's
 * objective and fluxes are shown; the fluxes can be drawn on a map.
 */
public class GeneDeletionAnalysisDialog extends JDialog {

    private DefaultComboBoxModel modelDBList;
    private DefaultComboBoxModel modelMapList;
    private RobustnessAnalysisDialog.AutoComboBox reactionComboBox;
    private DefaultListModel geneList = new DefaultListModel();

    MainFrame mainFrame;
    ObjectiveOptimization objOpt;

    public GeneDeletionAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        objOpt = new ObjectiveOptimization(mainFrame);

        String[] DBlist = objOpt.getDatabaseList();
        if (DBlist.length == 0) {
            throw new Exception("No model in the Model databases of Project.\n Please create a model before you run simulation.");
        }
        modelDBList = new DefaultComboBoxModel<>(DBlist);
        modelMapList = new DefaultComboBoxModel<>(objOpt.getCartoMapList());
        modelMapList.addElement("-NONE-");
        reactionComboBox = new RobustnessAnalysisDialog.AutoComboBox(objOpt, modelDBList);
        initComponents();
        setLocationRelativeTo(null);
        jComboBox1ItemStateChanged();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jLabel3 = new JLabel();
        jRadioButton2 = new JRadioButton();
        jRadioButton1 = new JRadioButton();
        jLabel4 = new JLabel();
        jComboBox3 = reactionComboBox;
        jLabel5 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jList1 = new JList(geneList);
        jLabel2 = new JLabel();
        jComboBox2 = new JComboBox<>();
        jButton2 = new JButton();
        jButton3 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Please select a model from the Model databases:");
        jComboBox1.setModel(modelDBList);
        jComboBox1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBox1ItemStateChanged();
            }
        });

        jLabel3.setText("To");
        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText("maximize or");
        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText("minimize");
        jLabel4.setText("the objective reaction:");

        jLabel5.setText("Please select the genes to delete:");
        jList1.setVisibleRowCount(8);
        jScrollPane1.setViewportView(jList1);

        jLabel2.setText("Please select a map in the Maps if you have any:");
        jComboBox2.setModel(modelMapList);

        jButton2.setText("Execute Simulation");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Close");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel1)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton1))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBox3, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jLabel5)
                    .addComponent(jScrollPane1)
                    .addComponent(jLabel2)
                    .addComponent(jComboBox2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addGap(18, 18, 18)
                        .addComponent(jButton3)))
                .addContainerGap(39, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jRadioButton2)
                    .addComponent(jRadioButton1))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton3)
                    .addComponent(jButton2))
                .addContainerGap(31, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Pre-fills the objective reaction and its direction, and lists the genes, of the selected
     * model.
     */
    private void jComboBox1ItemStateChanged() {
        try {
            String[] reactMaxMin = objOpt.getObjReaction(modelDBList.getSelectedItem().toString());
            if ("-1".equals(reactMaxMin[1])) {
                jRadioButton1.setSelected(true);
            } else {
                jRadioButton2.setSelected(true);
            }
            reactionComboBox.model.removeAllElements();
            for (String s : objOpt.getReactionList(modelDBList.getSelectedItem().toString(), "'" + reactMaxMin[0] + "%'")) {
                reactionComboBox.model.addElement(s);
            }
            reactionComboBox.model.setSelectedItem(reactMaxMin[0]);
            geneList.removeAllElements();
            for (String s : objOpt.getGeneList(modelDBList.getSelectedItem().toString(), "'%'")) {
                geneList.addElement(s);
            }
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            final String fileName = modelDBList.getSelectedItem().toString();
            if (!objOpt.checkSimulationFiles(fileName)) {
                JOptionPane.showMessageDialog(mainFrame, "No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.", "Message:", JOptionPane.PLAIN_MESSAGE);
                return;
            }
            final String rObj = (String) jComboBox3.getSelectedItem();
            if (rObj == null || !Arrays.asList(objOpt.getReactionList(fileName, "'" + rObj + "'")).contains(rObj)) {
                throw new Exception("The objective reaction must be choosed from the model!!");
            }
            final boolean isMax = jRadioButton2.isSelected();
            final HashSet<String> genes = new HashSet<String>(jList1.getSelectedValuesList());
            if (genes.isEmpty()) {
                throw new Exception("The genes to delete must be choosed!!");
            }
            final Object map = jComboBox2.getSelectedItem();
            final Object[] result = new Object[1];
            final TreeMap<String, TreeSet<String>> deleteMap = new TreeMap<String, TreeSet<String>>();
            final WaitDialog waitDialog = new WaitDialog(mainFrame, true);
            waitDialog.textArea.setText("Performing Objective Optimization...\nPlease wait.");
            Thread thread = new Thread() {

                public void run() {
                    try {
                        objOpt.objectiveOtimization(fileName, rObj, isMax);
                        deleteMap.putAll(objOpt.getEssentialGeneReacrtionMap(fileName, genes));
                        File solFile = objOpt.objectiveOtimization(fileName, rObj, isMax, deleteMap);
                        result[0] = objOpt.getNameFluxMap(solFile, false);
                    } catch (Exception e) {
                        result[0] = e;
                    }
                    waitDialog.dispose();
                }
            };
            thread.start();
            waitDialog.setVisible(true);
            thread.join();
            if (result[0] instanceof Exception) {
                throw (Exception) result[0];
            }
            TreeMap<String, Double> fluxMap = (TreeMap<String, Double>) result[0];
            JTextArea textArea = new JTextArea();
            textArea.append("Deleted gene\tKnocked-out reactions\n");
            for (String s : deleteMap.keySet()) {
                textArea.append(s + "\t" + deleteMap.get(s) + "\n");
            }
            textArea.append("\nObjective value of the mutant (" + (isMax ? "maximize " : "minimize ") + rObj + "): " + fluxMap.get(rObj) + "\n\n");
            textArea.append("Reaction\tFlux\n");
            for (String s : fluxMap.keySet()) {
                textArea.append(s + "\t" + fluxMap.get(s) + "\n");
            }
            textArea.setEditable(false);
            JScrollPane scrollPane1 = new JScrollPane();
            scrollPane1.setViewportView(textArea);
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(scrollPane1, BorderLayout.CENTER);
            mainFrame.tabbedPane.addCloseIconTab("Gene Deletion", panel, "The gene deletion result from " + fileName);
            if (!"-NONE-".equals(map)) {
                objOpt.importExtraInfo(fileName, map.toString());
                objOpt.importFlux(map.toString(), fluxMap);
            }
            dispose();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    // Variables declaration - do not modify
    private ButtonGroup buttonGroup1;
    private JButton jButton2;
    private JButton jButton3;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JComboBox jComboBox3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JList jList1;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JScrollPane jScrollPane1;
    // End of variables declaration
}

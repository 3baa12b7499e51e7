package welrania.simulation.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;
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

        modelDBList = SimDialogUtil.modelList(objOpt);
        modelMapList = SimDialogUtil.mapList(objOpt);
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
            SimDialogUtil.fillObjective(objOpt, modelDBList.getSelectedItem().toString(), jRadioButton1, jRadioButton2, reactionComboBox);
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
            if (!SimDialogUtil.checkSimulationFiles(mainFrame, objOpt, fileName)) {
                return;
            }
            final String rObj = SimDialogUtil.objectiveReaction(objOpt, fileName, jComboBox3.getSelectedItem());
            final boolean isMax = jRadioButton2.isSelected();
            final HashSet<String> genes = new HashSet<String>(jList1.getSelectedValuesList());
            if (genes.isEmpty()) {
                throw new Exception("The genes to delete must be choosed!!");
            }
            final Object map = jComboBox2.getSelectedItem();
            final TreeMap<String, TreeSet<String>> deleteMap = new TreeMap<String, TreeSet<String>>();
            TreeMap<String, Double> fluxMap = (TreeMap<String, Double>) SimDialogUtil.runWaiting(mainFrame, "Performing Objective Optimization...\nPlease wait.", new SimDialogUtil.Job() {

                public Object run(WaitDialog waitDialog) throws Exception {
                    objOpt.objectiveOtimization(fileName, rObj, isMax);
                    deleteMap.putAll(objOpt.getEssentialGeneReacrtionMap(fileName, genes));
                    File solFile = objOpt.objectiveOtimization(fileName, rObj, isMax, deleteMap);
                    return objOpt.getNameFluxMap(solFile, false);
                }
            });
            JTextArea textArea = new JTextArea();
            textArea.append("Deleted gene\tKnocked-out reactions\n");
            for (String s : deleteMap.keySet()) {
                textArea.append(s + "\t" + deleteMap.get(s) + "\n");
            }
            SimDialogUtil.appendFluxes(textArea, "\nObjective value of the mutant", isMax, rObj, fluxMap);
            SimDialogUtil.addTextTab(mainFrame, textArea, "Gene Deletion", "The gene deletion result from " + fileName);
            SimDialogUtil.drawFluxes(objOpt, fileName, map, fluxMap);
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

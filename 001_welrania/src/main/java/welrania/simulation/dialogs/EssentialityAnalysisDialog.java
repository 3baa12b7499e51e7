package welrania.simulation.dialogs;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * A dialog for essentiality analysis: genes or reactions whose knockout leaves the objective flux
 * at or below a cut-off.
 */
public class EssentialityAnalysisDialog extends JDialog {

    private DefaultComboBoxModel modelDBList;
    private RobustnessAnalysisDialog.AutoComboBox reactionComboBox;

    MainFrame mainFrame;
    ObjectiveOptimization objOpt;

    public EssentialityAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        objOpt = new ObjectiveOptimization(mainFrame);

        modelDBList = SimDialogUtil.modelList(objOpt);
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
        buttonGroup2 = new ButtonGroup();
        jLabel2 = new JLabel();
        jRadioButton3 = new JRadioButton();
        jRadioButton4 = new JRadioButton();
        jLabel5 = new JLabel();
        jTextField1 = new JTextField();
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

        jLabel2.setText("Knock out:");
        buttonGroup2.add(jRadioButton3);
        jRadioButton3.setSelected(true);
        jRadioButton3.setText("genes or");
        buttonGroup2.add(jRadioButton4);
        jRadioButton4.setText("reactions");
        jLabel5.setText("Cut-off of the objective flux:");
        jTextField1.setText("0.01");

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
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jRadioButton4))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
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
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jRadioButton3)
                    .addComponent(jRadioButton4))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton3)
                    .addComponent(jButton2))
                .addContainerGap(31, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Pre-fills the objective reaction and its direction from the selected model.
     */
    private void jComboBox1ItemStateChanged() {
        try {
            SimDialogUtil.fillObjective(objOpt, modelDBList.getSelectedItem().toString(), jRadioButton1, jRadioButton2, reactionComboBox);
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
            final boolean isGene = jRadioButton3.isSelected();
            final double cutoff = Double.valueOf(jTextField1.getText());
            final JTextArea textArea = new JTextArea();
            SimDialogUtil.runWaiting(mainFrame, "Performing Essentiality Analysis...\nThis might take a while, please wait.", new SimDialogUtil.Job() {

                public Object run(WaitDialog waitDialog) throws Exception {
                    objOpt.essentialityAnalysis(fileName, rObj, isMax, isGene, cutoff, textArea, waitDialog);
                    return null;
                }
            });
            SimDialogUtil.addTextTab(mainFrame, textArea, "Essentiality Analysis", "The essentiality analysis result from " + fileName);
            dispose();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    // Variables declaration - do not modify
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private JButton jButton2;
    private JButton jButton3;
    private JComboBox jComboBox1;
    private JComboBox jComboBox3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JRadioButton jRadioButton1;
    private JRadioButton jRadioButton2;
    private JRadioButton jRadioButton3;
    private JRadioButton jRadioButton4;
    private JTextField jTextField1;
    // End of variables declaration
}

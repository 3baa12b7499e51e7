package welrania.simulation.dialogs;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * A dialog for flux variability analysis: the minimum and maximum flux of every reaction, or of
 * the reactions listed in a file, one abbreviation a line.
 */
public class FluxVarAnalysisDialog extends JDialog {

    private DefaultComboBoxModel modelDBList;
    private DefaultComboBoxModel modelMapList;

    MainFrame mainFrame;
    ObjectiveOptimization objOpt;

    public FluxVarAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        objOpt = new ObjectiveOptimization(mainFrame);

        modelDBList = SimDialogUtil.modelList(objOpt);
        modelMapList = SimDialogUtil.mapList(objOpt);
        initComponents();
        setLocationRelativeTo(null);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jLabel3 = new JLabel();
        jTextField1 = new JTextField();
        jButton1 = new JButton();
        jLabel2 = new JLabel();
        jComboBox2 = new JComboBox<>();
        jLabel4 = new JLabel();
        jTextField2 = new JTextField();
        jLabel5 = new JLabel();
        jTextField3 = new JTextField();
        jButton2 = new JButton();
        jButton3 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jLabel1.setText("Please select a model from the Model databases:");
        jComboBox1.setModel(modelDBList);

        jLabel3.setText("Reaction list file (optional, all reactions when empty):");
        jButton1.setText("Browse...");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                JFileChooser fileChooser = new JFileChooser();
                if (mainFrame.currFile != null) {
                    fileChooser.setCurrentDirectory(mainFrame.currFile);
                }
                if (fileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                    mainFrame.currFile = fileChooser.getSelectedFile();
                    jTextField1.setText(mainFrame.currFile.getAbsolutePath());
                }
            }
        });

        jLabel2.setText("Please select a map in the Maps if you have any:");
        jComboBox2.setModel(modelMapList);

        jLabel4.setText("Flux range on the map (blank for none): Min");
        jLabel5.setText("Max");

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
                    .addComponent(jLabel3)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTextField1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1))
                    .addComponent(jLabel2)
                    .addComponent(jComboBox2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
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
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(jTextField3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton3)
                    .addComponent(jButton2))
                .addContainerGap(31, Short.MAX_VALUE))
        );

        pack();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            final String fileName = modelDBList.getSelectedItem().toString();
            if (!SimDialogUtil.checkSimulationFiles(mainFrame, objOpt, fileName)) {
                return;
            }
            final String listFile = jTextField1.getText().trim();
            if (listFile.length() > 0 && !new File(listFile).isFile()) {
                throw new Exception("The reaction list file " + listFile + " is not found!!");
            }
            String minStr = jTextField2.getText();
            String maxStr = jTextField3.getText();
            if (!minStr.matches(" *")) {
                Double.valueOf(minStr);
            }
            if (!maxStr.matches(" *")) {
                Double.valueOf(maxStr);
            }
            final Object map = jComboBox2.getSelectedItem();
            TreeMap<String, ObjectiveOptimization.Reaction> reactMap = (TreeMap<String, ObjectiveOptimization.Reaction>) SimDialogUtil.runWaiting(mainFrame, "Performing Flux Variability Analysis...\nThis might take a while, please wait.", new SimDialogUtil.Job() {

                public Object run(WaitDialog waitDialog) throws Exception {
                    return objOpt.fluxVariabilityAnalysis(fileName, waitDialog, listFile);
                }
            });
            JTextArea textArea = new JTextArea();
            textArea.append("#Name\tMin\tMax\n");
            for (String s : reactMap.keySet()) {
                ObjectiveOptimization.Reaction r = reactMap.get(s);
                textArea.append(s + "\t" + r.lb + "\t" + r.ub + "\n");
            }
            SimDialogUtil.addTextTab(mainFrame, textArea, "Flux Variability", "The flux variability analysis result from " + fileName);
            if (!SimDialogUtil.NO_MAP.equals(map)) {
                objOpt.importFluxChart(map.toString(), reactMap, minStr, maxStr);
                objOpt.setDeadReactionOnCartoMap(map.toString(), reactMap);
            }
            dispose();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField jTextField1;
    private JTextField jTextField2;
    private JTextField jTextField3;
    // End of variables declaration
}

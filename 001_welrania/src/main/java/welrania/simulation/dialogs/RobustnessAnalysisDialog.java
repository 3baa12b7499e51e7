/*
 * Runs a robustness analysis on a chosen model and shows the result as a chart. The user picks a
 * model database, an objective reaction with a maximize or minimize direction, one or two tested
 * reactions with their flux ranges, and a point count. ObjectiveOptimization does the computing on
 * a background thread while a modal WaitDialog blocks the event thread. With one tested reaction
 * the result is a list of doubles, drawn as a 2D line chart by the inner ChartPanel. With a second
 * reaction it is a float grid that initial turns into a 3D wireframe of Lines, Labels and
 * Triangles on a GraphPanel. The result option dialog's Save choice writes the panel's image as
 * JPEG, and the three AutoComboBox pickers share modelDBList, so their prefix lookups always query
 * the model selected in the top combo box.
 */
package welrania.simulation.dialogs;

import obmevio.DefaultItem;

import jalnoro.DefaultShape;
import jalnoro.GraphPanel;
import jalnoro.Pointer;
import jalnoro.shapes.Label;
import jalnoro.shapes.Line;
import jalnoro.shapes.Triangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welrania.gui.MainFrame;
import welrania.gui.WaitDialog;
import welrania.simulation.ObjectiveOptimization;

/**
 * A modal form that collects the analysis settings, starts the run and closes itself once the wait
 * dialog is released.
 */
public class RobustnessAnalysisDialog extends javax.swing.JDialog {

    /**
     * Shared model of the project's model databases: jComboBox1 displays it and every AutoComboBox
     * reads its selection, so changing the model here changes where every reaction lookup goes.
     */
    private DefaultComboBoxModel modelDBList;
    /**
     * Objective reaction picker; initComponents also stores it as jComboBox3, and the constructor
     * and the model listener refill its list directly.
     */
    private AutoComboBox reactionComboBox;
    /**
     * First tested reaction picker, stored as jComboBox4; it must be non-blank before a run can
     * start.
     */
    private AutoComboBox reactionComboBox2;
    /**
     * Optional second tested reaction picker, stored as jComboBox5; a non-blank choice switches
     * the run to the two-reaction grid.
     */
    private AutoComboBox reactionComboBox3;
    MainFrame mainFrame;
    ObjectiveOptimization objOpt;
    /**
     * Result of a single-reaction run: filled with addAll in the worker thread and then handed to
     * ChartPanel, which copies the elements into its own list.
     */
    public ArrayList<Double> values = new ArrayList<Double>();
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.ButtonGroup buttonGroup3;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JComboBox jComboBox3;
    private javax.swing.JComboBox jComboBox4;
    private javax.swing.JComboBox jComboBox5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    /**
     * jRadioButton1 means minimize and jRadioButton2 means maximize; only jRadioButton2's state is
     * passed to robustnessAnalysis.
     */
    private javax.swing.JRadioButton jRadioButton1;
    private javax.swing.JRadioButton jRadioButton2;
    /**
     * jRadioButton3 and jRadioButton6 take the bounds from getFluxRange, while jRadioButton4 and
     * jRadioButton5 take them from the text fields.
     */
    private javax.swing.JRadioButton jRadioButton3;
    private javax.swing.JRadioButton jRadioButton4;
    private javax.swing.JRadioButton jRadioButton5;
    private javax.swing.JRadioButton jRadioButton6;
    private javax.swing.JSpinner jSpinner1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextField jTextField3;
    private javax.swing.JTextField jTextField4;

    /**
     * Creates the three pickers before initComponents, because initComponents only aliases
     * jComboBox3, 4 and 5 to them and would otherwise lay out null components. After layout it
     * loads the stored objective reaction and direction of the first model.
     */
    public RobustnessAnalysisDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        objOpt = new ObjectiveOptimization(mainFrame);
        String[] DBlist = objOpt.getDatabaseList();
        // Throwing here ends construction, so the caller gets the message instead of a dialog with
        // an empty model list.
        if (DBlist.length == 0) {
            throw new Exception("No model in the Model databases of Project.\n" +
                    " Please create a model before you run simulation.");
        }
        // A DefaultComboBoxModel built from a non-empty array selects its first element, which
        // lets getSelectedItem below return a value without any user action.
        modelDBList = new DefaultComboBoxModel(DBlist);
        reactionComboBox = new AutoComboBox(objOpt, modelDBList);
        reactionComboBox2 = new AutoComboBox(objOpt, modelDBList);
        reactionComboBox3 = new AutoComboBox(objOpt, modelDBList);
        initComponents();
        setLocationRelativeTo(null);
        // getObjReaction yields the reaction name at index 0 and a direction flag at index 1; the
        // flag "-1" selects minimize and any other value selects maximize.
        String[] reactMaxMin = objOpt.getObjReaction(modelDBList.getSelectedItem().toString());
        if ("-1".equals(reactMaxMin[1])) {
            jRadioButton1.setSelected(true);
        } else {
            jRadioButton2.setSelected(true);
        }
        // The stored name with a trailing % is passed as the like pattern, so the list starts with
        // the stored objective and the reactions whose names begin with it.
        for (String s : objOpt.getReactionList(modelDBList.getSelectedItem().toString(), reactMaxMin[0] + "%")) {
            reactionComboBox.model.addElement(s);
        }
        // Selecting the name after the list is filled makes it the value shown in the editable
        // picker.
        reactionComboBox.model.setSelectedItem(reactMaxMin[0]);
    }

    /**
     * Delegates to ObjectiveOptimization with the model currently selected in the shared list, so
     * the result follows whatever jComboBox1 shows at the moment of the call.
     */
    public String[] getReactionList(String likePattern) throws Exception {
        return objOpt.getReactionList(modelDBList.getSelectedItem().toString(), likePattern);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        buttonGroup3 = new javax.swing.ButtonGroup();
        // The reaction pickers are not created here; these assignments reuse the constructor's
        // AutoComboBox instances, so this method must run after they exist.
        jComboBox3 = reactionComboBox;
        jRadioButton2 = new javax.swing.JRadioButton();
        jComboBox1 = new javax.swing.JComboBox();
        jRadioButton1 = new javax.swing.JRadioButton();
        jLabel5 = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jButton3 = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jSpinner1 = new javax.swing.JSpinner();
        jLabel7 = new javax.swing.JLabel();
        jComboBox4 = reactionComboBox2;
        jLabel8 = new javax.swing.JLabel();
        jComboBox5 = reactionComboBox3;
        jLabel2 = new javax.swing.JLabel();
        jRadioButton3 = new javax.swing.JRadioButton();
        jRadioButton4 = new javax.swing.JRadioButton();
        jTextField1 = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        jTextField3 = new javax.swing.JTextField();
        jTextField4 = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jRadioButton5 = new javax.swing.JRadioButton();
        jLabel10 = new javax.swing.JLabel();
        jRadioButton6 = new javax.swing.JRadioButton();

        // Closing the window disposes the dialog, the same effect as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // buttonGroup1 keeps maximize and minimize exclusive; the constructor and
        // jComboBox1ItemStateChanged choose which one starts selected.
        buttonGroup1.add(jRadioButton2);
        jRadioButton2.setText("maximize or");

        // Sharing modelDBList means a new choice here is seen immediately by the pickers'
        // keyReleased lookups, and the listener reloads the objective for the new model.
        jComboBox1.setModel(modelDBList);
        jComboBox1.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboBox1ItemStateChanged(evt);
            }
        });

        buttonGroup1.add(jRadioButton1);
        jRadioButton1.setText("minimize");

        jLabel5.setText("the objective reaction:");

        jButton2.setText("Execute Simulation");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel4.setText("To");

        jLabel1.setText("Please select a model from the Model databases:");

        jButton3.setText("Close");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jLabel6.setText("Number of points spaced in the flux range");

        // Default of 20 points; the worker reads it through toString and Integer.valueOf, and the
        // step becomes (upper - lower) / points.
        jSpinner1.setValue(20);

        jLabel7.setText("To see the robustness to reaction:");

        jLabel8.setText("and reaction (optional): ");

        jLabel2.setText("in ");

        // buttonGroup2 holds the range mode of the first tested reaction, defaulting to the
        // model's Min and Max; jRadioButton4 has no text and stands for the custom bounds typed
        // into jTextField1 and jTextField2.
        buttonGroup2.add(jRadioButton3);
        jRadioButton3.setSelected(true);
        jRadioButton3.setText("Min and Max or ");

        buttonGroup2.add(jRadioButton4);

        // Each key typed into a bound field selects the custom-range button, so editing a bound
        // switches the mode without a separate click.
        jTextField1.setText("-1000");
        jTextField1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }
        });

        jLabel3.setText("and");

        jTextField2.setText("1000");
        jTextField2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextField2KeyTyped(evt);
            }
        });

        // For the second reaction jTextField4 is the lower bound and jTextField3 the upper bound,
        // the order the layout shows and the worker reads.
        jTextField3.setText("1000");
        jTextField3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextField3KeyTyped(evt);
            }
        });

        jTextField4.setText("-1000");
        jTextField4.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jTextField4KeyTyped(evt);
            }
        });

        jLabel9.setText("and");

        // buttonGroup3 is the range mode of the second tested reaction, with jRadioButton6 (Min
        // and Max) selected by default and jRadioButton5 for the custom bounds.
        buttonGroup3.add(jRadioButton5);

        jLabel10.setText("in ");

        buttonGroup3.add(jRadioButton6);
        jRadioButton6.setSelected(true);
        jRadioButton6.setText("Min and Max or ");

        // GroupLayout needs every component placed in both the horizontal and the vertical group,
        // so adding a control means editing both.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(jLabel8)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jComboBox5, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBox4, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 207, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton4)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel10)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton6)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRadioButton5)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextField4, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel9)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTextField3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButton2)
                                .addGap(18, 18, 18)
                                .addComponent(jButton3))))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(jLabel1)
                        .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, 449, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel4)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jRadioButton2)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jRadioButton1))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jLabel5)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jComboBox3, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap(44, Short.MAX_VALUE))
        );
        // Top to bottom: model list, direction, objective, first tested reaction row, optional
        // reaction row, point count, then the buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jRadioButton2)
                    .addComponent(jRadioButton1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jComboBox3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jLabel7)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBox4, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel2)
                        .addComponent(jRadioButton3)
                        .addComponent(jRadioButton4))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel3)
                        .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jComboBox5, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel10)
                        .addComponent(jRadioButton6)
                        .addComponent(jRadioButton5))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jTextField4, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel9)
                        .addComponent(jTextField3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(jSpinner1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton3)
                    .addComponent(jButton2))
                .addContainerGap(50, Short.MAX_VALUE))
        );

        // pack sizes the dialog to its preferred layout; the constructor centers it afterwards so
        // the centering uses the packed size.
        pack();
    }

/**
 * No check of the event's state change is made, so the reload runs for every item event the combo
 * box sends; each run reads the current selection and rebuilds the objective picker.
 */
private void jComboBox1ItemStateChanged(java.awt.event.ItemEvent evt) {
    try {
        String[] reactMaxMin = objOpt.getObjReaction(modelDBList.getSelectedItem().toString());
        if ("-1".equals(reactMaxMin[1])) {
            jRadioButton1.setSelected(true);
        } else {
            jRadioButton2.setSelected(true);
        }
        // The old model's reactions are removed first so they do not mix with the new model's
        // list.
        reactionComboBox.model.removeAllElements();
        for (String s : objOpt.getReactionList(modelDBList.getSelectedItem().toString(), reactMaxMin[0] + "%")) {
            reactionComboBox.model.addElement(s);
        }
        reactionComboBox.model.setSelectedItem(reactMaxMin[0]);
    } catch (Exception exp) {
        // On failure the message is shown and the dialog stays open with whatever list was built
        // so far.
        JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
    }
}

/**
 * Checks for simulation files, then runs the analysis in a worker thread while the modal
 * WaitDialog blocks here. The worker disposes the wait dialog before showing the result, which
 * releases setVisible so this dialog can dispose itself while the result window stays parented to
 * mainFrame.
 */
private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
    try {
        // The model database name is final so the anonymous thread can capture it.
        final String fileName = modelDBList.getSelectedItem().toString();
        // Without simulation files no thread is started and the dialog stays open for the user to
        // set constraints first.
        if (!objOpt.checkSimulationFiles(fileName)) {
            JOptionPane.showMessageDialog(mainFrame, "No constraint has been defined in your model!\n" +
                    "Please generate simulation tables and set your constraints firstly.", "Message:", JOptionPane.PLAIN_MESSAGE);
            return;
        }
        // The wait dialog is modal and is also handed to robustnessAnalysis in both branches.
        final WaitDialog waitDialog = new WaitDialog(mainFrame, true);
        Thread thread = new Thread() {

            public void run() {
                try {
                    String rObj = (String) jComboBox3.getSelectedItem();
                    String r1 = (String) jComboBox4.getSelectedItem();
                    String r2 = (String) jComboBox5.getSelectedItem();
                    // matches(" *") counts empty or all-space text as no choice; the objective and
                    // the first tested reaction are required, while the second reaction is only
                    // checked later.
                    if (rObj == null || r1 == null || rObj.matches(" *") || r1.matches(" *")) {
                        throw new Exception("The objective and tested reactions must be choosed!!");
                    }
                    // Example: 20 points over -1000 to 1000 gives a step of 2000 / 20 = 100 per
                    // point for the chart labels.
                    int interval = Integer.valueOf(jSpinner1.getValue().toString());
                    double lb, ub, lb2, ub2;
                    // With the Min and Max option the model's flux range for r1 supplies index 0
                    // as the lower and index 1 as the upper bound. Otherwise the text fields are
                    // parsed, and a non-numeric entry throws, reaching the outer catch that closes
                    // the wait dialog and shows the error.
                    if (jRadioButton3.isSelected()) {
                        double[] pair = objOpt.getFluxRange(fileName, r1);
                        lb = pair[0];
                        ub = pair[1];
                    } else {
                        lb = Double.valueOf(jTextField1.getText());
                        ub = Double.valueOf(jTextField2.getText());
                    }
                    // A non-blank second reaction selects the grid branch, which ends in return,
                    // so the single-reaction code below runs only when r2 is blank.
                    if (r2 != null && !r2.matches(" *")) {
                        if (jRadioButton6.isSelected()) {
                            double[] pair = objOpt.getFluxRange(fileName, r2);
                            lb2 = pair[0];
                            ub2 = pair[1];
                        } else {
                            lb2 = Double.valueOf(jTextField4.getText());
                            ub2 = Double.valueOf(jTextField3.getText());
                        }
                        // This local array hides the field of the same name; initial draws its
                        // first index along r1 and its second along r2.
                        float[][] values = objOpt.robustnessAnalysis(fileName, rObj, r1, r2, jRadioButton2.isSelected(),
                                interval, lb, ub, lb2, ub2, waitDialog);
                        // Disposing the wait dialog before building the chart releases the event
                        // thread blocked in setVisible.
                        waitDialog.dispose();
                        GraphPanel graphPanel = new GraphPanel();
                        graphPanel.setPreferredSize(new java.awt.Dimension(800, 600));
                        // Starts and steps are narrowed to float for the 3D labels, each step
                        // being that reaction's range divided by the point count.
                        initial(values, graphPanel, (float) lb, (float) ((ub - lb) / interval), (float) lb2, (float) ((ub2 - lb2) / interval), rObj, r1, r2);
                        // The options array makes Save index 0, which equals YES_OPTION; Close or
                        // closing the window yields another value and skips saving.
                        int res = JOptionPane.showOptionDialog(mainFrame, graphPanel, "Robustness result",
                                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                                new String[]{"Save", "Close"}, "Close");
                        if (res == JOptionPane.YES_OPTION) {
                            try {
                                javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
                                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                                // The suggested file sits in the folder of the last used file, or
                                // in the working directory when no file has been used yet.
                                if (mainFrame.currFile != null) {
                                    fileChooser.setSelectedFile(new java.io.File(mainFrame.currFile.getParent() + "/output_img.jpg"));
                                } else {
                                    fileChooser.setSelectedFile(new java.io.File("output_img.jpg"));
                                }
                                if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                                    // The chosen file becomes mainFrame.currFile, so the next save
                                    // dialog opens in the same folder.
                                    mainFrame.currFile = fileChooser.getSelectedFile();
                                    // getImage renders the graph panel into an image that ImageIO
                                    // encodes as JPEG.
                                    ImageIO.write(graphPanel.getImage(), "jpg", mainFrame.currFile);
                                }
                            } catch (Exception ee) {
                                JOptionPane.showMessageDialog(mainFrame, ee.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                            }
                        }
                        // Ends the worker so the single-reaction path below is not run as well.
                        return;
                    }
                    // The single-reaction overload has no second reaction or second bounds, and
                    // its results are appended to the values field.
                    values.addAll(objOpt.robustnessAnalysis(fileName, rObj, r1, jRadioButton2.isSelected(), interval, lb, ub, waitDialog));
                    waitDialog.dispose();
                    // The chart labels point i with lb + i * (ub - lb) / interval.
                    ChartPanel pan = new ChartPanel(values, lb, (ub - lb) / interval, rObj, r1);
                    pan.setPreferredSize(new java.awt.Dimension(600, 400));
                    int res = JOptionPane.showOptionDialog(mainFrame, pan, "Robustness result",
                            JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                            new String[]{"Save", "Close"}, "Close");
                    // Same save flow as the grid branch, but the image comes from the chart panel.
                    if (res == JOptionPane.YES_OPTION) {
                        try {
                            javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser();
                            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                            if (mainFrame.currFile != null) {
                                fileChooser.setSelectedFile(new java.io.File(mainFrame.currFile.getParent() + "/output_img.jpg"));
                            } else {
                                fileChooser.setSelectedFile(new java.io.File("output_img.jpg"));
                            }
                            if (fileChooser.showSaveDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
                                mainFrame.currFile = fileChooser.getSelectedFile();
                                ImageIO.write(pan.getImage(), "jpg", mainFrame.currFile);
                            }
                        } catch (Exception ee) {
                            JOptionPane.showMessageDialog(mainFrame, ee.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    waitDialog.dispose();
                    JOptionPane.showMessageDialog(mainFrame, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                }
            }
        };
        // The thread must start before setVisible, because showing a modal dialog blocks this call
        // until it is disposed.
        thread.start();
        waitDialog.setVisible(true);
        // Runs only after the wait dialog is gone, so this form closes once the worker has reached
        // its result or an error.
        dispose();
    } catch (Exception exp) {
        // Catches failures of checkSimulationFiles or of creating the wait dialog, before any
        // thread exists.
        JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
    }
}

private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
    dispose();
}

/**
 * Typing in either bound field of the first tested reaction selects its custom-range button, as
 * set up in initComponents.
 */
private void jTextField1KeyTyped(java.awt.event.KeyEvent evt) {
    jRadioButton4.setSelected(true);
}

private void jTextField2KeyTyped(java.awt.event.KeyEvent evt) {
    jRadioButton4.setSelected(true);
}

/**
 * Same switch for the second tested reaction's bound fields, which select jRadioButton5.
 */
private void jTextField4KeyTyped(java.awt.event.KeyEvent evt) {
    jRadioButton5.setSelected(true);
}

private void jTextField3KeyTyped(java.awt.event.KeyEvent evt) {
    jRadioButton5.setSelected(true);
}

    /**
     * Builds the 3D scene for a grid result: a box 500 wide along x and z and 300 high along y,
     * with back walls, value ticks, axis titles and a blue surface. Values map to y as fy + h -
     * rate * (value - minY), so minY lies on the floor level fy + h and maxY on the top fy.
     */
    private void initial(float[][] values, GraphPanel graphPanel, float begin, float step, float begin2, float step2, String rObj, String r1, String r2) {
        int w = 500;
        int h = 300;
        float minY = Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        // Scans every cell to find the value range for the vertical axis.
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                minY = Math.min(minY, values[i][j]);
                maxY = Math.max(maxY, values[i][j]);
            }
        }
        //a flat result gets a range of 2 around its value
        if (maxY == minY) {
            // Without this widening the range below would be zero and h / range would be infinite.
            minY -= 1;
            maxY += 1;
        }
        String minStr = String.format("%.2f", minY);
        String maxStr = String.format("%.2f", maxY);
        // With fx and fz at -250 and fy at -150 the box spans -250 to 250 along x and z and -150
        // to 150 along y, centred on the origin.
        int fx = -250;
        int fz = -250;
        int fy = -150;
        ArrayList<DefaultShape> lineList = new ArrayList<DefaultShape>();
        // These seven gray edges draw the back wall at z = fz and the left wall at x = fx, the
        // planes that carry the horizontal grid lines.
        lineList.add(new Line(new Pointer(fx, fy, fz), new Pointer(fx + w, fy, fz), Color.GRAY));
        lineList.add(new Line(new Pointer(fx, fy, fz), new Pointer(fx, fy + h, fz), Color.GRAY));
        lineList.add(new Line(new Pointer(fx + w, fy, fz), new Pointer(fx + w, fy + h, fz), Color.GRAY));
        lineList.add(new Line(new Pointer(fx, fy + h, fz), new Pointer(fx + w, fy + h, fz), Color.GRAY));
        lineList.add(new Line(new Pointer(fx, fy, fz), new Pointer(fx, fy, fz + w), Color.GRAY));
        lineList.add(new Line(new Pointer(fx, fy, fz + w), new Pointer(fx, fy + h, fz + w), Color.GRAY));
        lineList.add(new Line(new Pointer(fx, fy + h, fz), new Pointer(fx, fy + h, fz + w), Color.GRAY));
        // The minimum label sits at the floor level fy + h and the maximum at the top fy, both
        // just right of the back wall.
        lineList.add(new Label(new Pointer(fx + w + 5, fy + h, fz), Color.BLACK, minStr));
        lineList.add(new Label(new Pointer(fx + w + 5, fy, fz), Color.BLACK, maxStr));
        // Axis titles: the objective beside the vertical axis, r1 under the front edge along x,
        // and r2 beside the right edge along z.
        lineList.add(new Label(new Pointer(fx + w + 35, fy + h / 2, fz - 30), Color.BLACK, rObj));
        lineList.add(new Label(new Pointer(fx + w / 2, fy + h + 30, fz + w + 30), Color.BLACK, r1));
        lineList.add(new Label(new Pointer(fx + w + 30, fy + h + 30, fz + w / 2), Color.BLACK, r2));

        // Tick spacing starts as the power of ten not above the range and is halved below 3 or
        // doubled above 7 steps. Example: range 450 gives 100; range 150 gives 50; range 900 gives
        // 200.
        float range = maxY - minY;
        int exp = (int) Math.log10(range);
        exp = (int) Math.pow(10, exp);
        int interval = (int) (range / exp);
        if (interval < 3) {
            exp /= 2;
        } else if (interval > 7) {
            exp *= 2;
        }
        float delta = 0;
        // exp ends at zero for every range under 3, by integer halving or by the (int) cast, and
        // the ticks then fall back to a quarter of the range. Example: range 2.5 gives 1, interval
        // 2, 1 / 2 = 0, so steps of 0.625.
        if (exp == 0) {
            delta = range / 4f;
        }
        float rate = h / range;
        // Ticks count up from value 0 to maxY, so no tick is drawn when maxY is at most 0. Ticks
        // within 20 pixels of the top or floor are skipped so they do not crowd the min and max
        // labels.
        for (float i = 0; i < maxY; i = i + exp + delta) {
            int y = (int) (fy + h - rate * (i - minY));
            if (y <= fy + h - 20 && y >= fy + 20) {
                String valStr = String.format("%.2f", i);
                lineList.add(new Label(new Pointer(fx + w + 5, y, fz), Color.BLACK, valStr));
                lineList.add(new Line(new Pointer(fx, y, fz), new Pointer(fx + w, y, fz), Color.GRAY));
                lineList.add(new Line(new Pointer(fx, y, fz), new Pointer(fx, y, fz + w), Color.GRAY));
            }
        }
        // These two edges close the floor along the front and the right side.
        lineList.add(new Line(new Pointer(fx, fy + h, fz + w), new Pointer(fx + w, fy + h, fz + w), Color.GRAY));
        lineList.add(new Line(new Pointer(fx + w, fy + h, fz), new Pointer(fx + w, fy + h, fz + w), Color.GRAY));
        // The same spacing scheme is applied to the row count for the horizontal labels. Example:
        // 20 rows gives 10, interval 2, halved to 5, so labels at rows 0, 5, 10 and 15.
        range = values.length;
        exp = (int) Math.pow(10, (int) Math.log10(range));
        interval = (int) (range / exp);
        if (interval < 3) {
            exp /= 2;
        } else if (interval > 7) {
            exp *= 2;
        }
        delta = 0;
        if (exp == 0) {
            delta = range / 4f;
        }
        rate = w / range;
        // Each row takes w / rows pixels, e.g. 500 / 20 = 25 pixels.
        float intw = (float) w / values.length;
        // The same index i and spacing intw place both the x labels for r1 and the z labels for
        // r2, so the z direction is also divided by values.length.
        for (float i = 0; i < values.length; i = i + exp + delta) {
            float x = fx + i * intw;
            float z = fz + i * intw;
            // Example: begin -1000 and step 100 at i = 5 give the label -500.00.
            String valStr = String.format("%.2f", begin + i * step);
            lineList.add(new Label(new Pointer(x, fy + h + 10, fz + w), Color.BLACK, valStr));
            lineList.add(new Line(new Pointer(x, fy + h, fz), new Pointer(x, fy + h, fz + w), Color.GRAY));
            String valStr2 = String.format("%.2f", begin2 + i * step2);
            lineList.add(new Label(new Pointer(fx + w, fy + h + 10, z), Color.BLACK, valStr2));
            lineList.add(new Line(new Pointer(fx, fy + h, z), new Pointer(fx + w, fy + h, z), Color.GRAY));
        }
        // range held the row count during the label loop, so the value range and rate are computed
        // again before the surface is drawn.
        intw = (float) w / values.length;
        range = maxY - minY;
        rate = h / range;
        // Each cell from (i, j) to (i + 1, j + 1) is split into two blue triangles along its
        // diagonal. Lines are added along the cell's near x and z edges, and the loops stop one
        // short because every cell reads the next row and column.
        for (int i = 0; i < values.length - 1; i++) {
            for (int j = 0; j < values[i].length - 1; j++) {
                float x1 = fx + i * intw;
                // z positions are offset by fx, which has the same value -250 as fz.
                float z1 = fx + j * intw;
                float y1 = fy + h - rate * (values[i][j] - minY);
                float x2 = fx + (i + 1) * intw;
                float z3 = fx + (j + 1) * intw;
                float y2 = fy + h - rate * (values[i + 1][j] - minY);
                float y3 = fy + h - rate * (values[i][j + 1] - minY);
                float y4 = fy + h - rate * (values[i + 1][j + 1] - minY);
                lineList.add(new Triangle(new Pointer(x1, y1, z1), new Pointer(x2, y2, z1), new Pointer(x2, y4, z3), Color.BLUE));
                lineList.add(new Triangle(new Pointer(x1, y1, z1), new Pointer(x2, y4, z3), new Pointer(x1, y3, z3), Color.BLUE));
                lineList.add(new Line(new Pointer(x1, y1, z1), new Pointer(x2, y2, z1), Color.BLUE));
                lineList.add(new Line(new Pointer(x1, y1, z1), new Pointer(x1, y3, z3), Color.BLUE));
            }
        }

        // The cell loop draws lines only from each cell's near corner, so this loop adds the far
        // border lines along the last column and the last row. The last column is indexed as
        // values.length - 1, so each row is read with at least values.length entries.
        for (int i = 0; i < values.length - 1; i++) {
            float x1 = fx + i * intw;
            float x2 = fx + (i + 1) * intw;
            float z1 = fx + (values.length - 1) * intw;
            float y1 = fy + h - rate * (values[i][values.length - 1] - minY);
            float y2 = fy + h - rate * (values[i + 1][values.length - 1] - minY);
            float y3 = fy + h - rate * (values[values.length - 1][i] - minY);
            float y4 = fy + h - rate * (values[values.length - 1][i + 1] - minY);
            lineList.add(new Line(new Pointer(x1, y1, z1), new Pointer(x2, y2, z1), Color.BLUE));
            // Swapping x and z here runs the line along z at the far x position, tracing the last
            // row of the grid.
            lineList.add(new Line(new Pointer(z1, y3, x1), new Pointer(z1, y4, x2), Color.BLUE));
        }
        // The panel receives all shapes at once as an array.
        graphPanel.setPointList(lineList.toArray(new DefaultShape[0]));
    }

    /**
     * Editable reaction picker: the typed text is a prefix, and the list is refilled with the
     * reactions of the model selected in modelDBList.
     */
    public static class AutoComboBox extends JComboBox implements KeyListener {

        /**
         * Editor text field of the combo box; the key listener is attached to it because typed
         * keys go to the editor component, not to the combo itself.
         */
        private JTextField edit = null;
        /**
         * Package-visible so the dialog can fill and select entries directly.
         */
        DefaultComboBoxModel model = null;
        ObjectiveOptimization objOpt;
        DefaultComboBoxModel modelDBList;

        public AutoComboBox(ObjectiveOptimization pObjOpt, DefaultComboBoxModel pModelDBList) {
            super();
            objOpt = pObjOpt;
            modelDBList = pModelDBList;
            model = new DefaultComboBoxModel();
            setModel(model);
            // The editor component is cast to JTextField, which is what the standard Swing combo
            // editor supplies.
            edit = (JTextField) getEditor().getEditorComponent();
            setEditable(true);
            edit.addKeyListener(this);
        }

        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
        }

        /**
         * After each released printable key, reloads the list with the typed text as a prefix and
         * reopens the popup so the matches show.
         */
        public void keyReleased(KeyEvent e) {
            char ch = e.getKeyChar();
            // Keys with no character, such as arrows or Shift, and Enter are ignored so moving
            // through the list or confirming a choice does not trigger a reload.
            if (ch == KeyEvent.CHAR_UNDEFINED || ch == '\n') {
                return;
            }
            // The text is saved first and written back at the end, since emptying and refilling
            // the model can replace the editor's content.
            String str = edit.getText();
            // Empty text hides the popup without a query, so clearing the field does not fetch a
            // full reaction list.
            if (str.length() == 0) {
                hidePopup();
                return;
            }
            model.removeAllElements();
            try {
                // Looks up reactions in the model currently selected in the shared list, using the
                // typed text plus % as the like pattern.
                for (String s : objOpt.getReactionList(modelDBList.getSelectedItem().toString(), str + "%")) {
                    model.addElement(s);
                }
            } catch (Exception exp) {
                // On failure the error is shown and the list stays empty.
                JOptionPane.showMessageDialog(this, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
            }
            // Hiding before showing makes the popup open again at a size that fits the new item
            // count.
            hidePopup();
            showPopup();
            edit.setText(str);
        }
    }

    /**
     * Draws the single-reaction result as a blue line in a gray frame, with value ticks on the
     * left and rotated flux labels below.
     */
    public class ChartPanel extends JPanel {

        /**
         * Own copy of the results, filled element by element in the constructor.
         */
        ArrayList<Double> vals = new ArrayList();
        double begin;
        double step;
        String r1;
        String rObj;
        /**
         * Fixed size of the saved image, also used as the panel's preferred size.
         */
        int width = 600;
        int height = 400;

        public ChartPanel(ArrayList<Double> pVals, double pBegin, double pStep, String pRObj, String pR1) {
            begin = pBegin;
            step = pStep;
            r1 = pR1;
            rObj = pRObj;
            for (Double d : pVals) {
                vals.add(d);
            }
            setPreferredSize(new java.awt.Dimension(width, height));
        }

        /**
         * Renders by calling paint on the image's own graphics, so the saved picture repeats the
         * on-screen drawing at 600 by 400.
         */
        public BufferedImage getImage() {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            paint(img.getGraphics());
            return img;
        }

        @Override
        public void paint(Graphics g) {
            // White background first, since the frame and lines are drawn over it without
            // clearing.
            Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, getWidth(), getHeight());
            // Scans all values for the vertical range.
            double minY = java.lang.Double.MAX_VALUE;
            double maxY = -java.lang.Double.MAX_VALUE;
            for (Double d : vals) {
                minY = Math.min(minY, d);
                maxY = Math.max(maxY, d);
            }
            //a flat result gets a range of 2 around its value
            if (maxY == minY) {
                // Without this widening the range would be zero and the drawing's h / range would
                // be infinite.
                minY -= 1;
                maxY += 1;
            }
            drawChartFraim((Graphics2D) g, vals, minY, maxY);
        }

        /**
         * Draws the frame and every label, then the data line. The frame starts to the right of
         * the widest min or max label so right-aligned labels fit; e.g. 30-pixel labels give fx =
         * 40 + 30 + 5 = 75.
         */
        public void drawChartFraim(Graphics2D g, ArrayList<Double> vals, double minY, double maxY) {
            int bx = 40;
            int by = 40;
            int w = 500;
            int h = 300;
            String minStr = String.format("%.2f", minY);
            String maxStr = String.format("%.2f", maxY);
            int xtLen = (int) Math.max(DefaultItem.getTextWidth(g, minStr), DefaultItem.getTextWidth(g, maxStr));
            int fx = bx + xtLen + 5;
            int fy = by;
            g.setColor(Color.GRAY);
            g.drawRect(fx, fy, w, h);
            g.setColor(Color.BLACK);
            // Subtracting each text width from bx + xtLen right-aligns the labels against the
            // frame.
            g.drawString(maxStr, (int) (bx + xtLen - DefaultItem.getTextWidth(g, maxStr)), by);
            g.drawString(minStr, (int) (bx + xtLen - DefaultItem.getTextWidth(g, minStr)), by + h);
            // Same vertical tick scheme as the 3D chart: power of ten, halved below 3 steps,
            // doubled above 7, and a quarter-range step when it ends at zero.
            double range = maxY - minY;
            int exp = (int) Math.log10(range);
            exp = (int) Math.pow(10, exp);
            int interval = (int) (range / exp);
            if (interval < 3) {
                exp /= 2;
            } else if (interval > 7) {
                exp *= 2;
            }
            double delta = 0;
            if (exp == 0) {
                delta = range / 4;
            }
            double rate = h / range;
            // Ticks count up from 0 and skip positions within 20 pixels of the frame's top or
            // bottom.
            for (double i = 0; i < maxY; i = i + exp + delta) {
                int y = (int) (fy + h - rate * (i - minY));
                if (y <= fy + h - 20 && y >= fy + 20) {
                    g.setColor(Color.GRAY);
                    g.drawLine(fx, y, fx + w, y);
                    g.setColor(Color.BLACK);
                    String valStr = String.format("%.2f", i);
                    g.drawString(valStr, (int) (bx + xtLen - DefaultItem.getTextWidth(g, valStr)), y);
                }
            }
            // Horizontal labels use a power of ten of the point count, divided by 10 when under 3
            // steps and never doubled. Example: 20 points gives 10, interval 2, 10 / 10 = 1, so
            // every point is labeled; 50 points labels every 10th.
            range = vals.size();
            exp = (int) Math.log10(range);
            exp = (int) Math.pow(10, exp);
            interval = (int) (range / exp);
            if (interval < 3) {
                exp /= 10;
            }
            rate = w / range;
            // The transform is saved and restored around each label, so every 45-degree rotation
            // starts from the untransformed state.
            AffineTransform dTransform = g.getTransform();
            double intw = (double) w / vals.size();
            // Math.max keeps the step at least 1 when exp has dropped to 0, e.g. for 2 points.
            for (double i = 0; i < vals.size(); i += Math.max(exp, 1)) {
                double x = fx + i * intw;
                String valStr = String.format("%.2f", begin + i * step);
                g.translate(x, fy + h + 10);
                g.rotate(Math.PI / 4);
                g.drawString(valStr, 0, 0);
                g.setTransform(dTransform);
            }
            dTransform = g.getTransform();

            // The objective title is rotated -90 degrees at x = 20 and shifted down by half its
            // length, so it reads bottom to top centred on the frame's height.
            double len = DefaultItem.getTextWidth(g, rObj);
            g.translate(20, fy + h / 2 + len / 2);
            g.rotate(-Math.PI / 2);
            g.drawString(rObj, 0, 0);
            g.setTransform(dTransform);
            len = DefaultItem.getTextWidth(g, r1);
            // The tested reaction's name is centred 55 pixels below the frame, under the rotated
            // flux labels.
            g.drawString(r1, (int) (fx + w / 2 - len / 2), fy + h + 55);

            // range and rate were reused for the label ticks, so they are computed again from minY
            // and maxY before the line is drawn.
            intw = (double) w / vals.size();
            range = maxY - minY;
            rate = h / range;
            double lastX, lastY;
            lastX = fx;
            // The first value is read without a size check, so the line needs at least one result.
            // Example: minY 0, maxY 10 gives rate 30, and value 5 maps to y = 40 + 300 - 150 =
            // 190.
            lastY = fy + h - rate * (vals.get(0) - minY);
            g.setColor(Color.BLUE);
            // Each point connects to the previous one at x = fx + i * w / count, so the line spans
            // the frame from left to right.
            for (int i = 1; i < vals.size(); i++) {
                double x = fx + i * intw;
                double y = fy + h - rate * (vals.get(i) - minY);
                g.drawLine((int) x, (int) y, (int) lastX, (int) lastY);
                lastX = x;
                lastY = y;
            }
        }
    }
}

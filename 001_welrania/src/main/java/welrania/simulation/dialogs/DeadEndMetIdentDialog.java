/*
 * Lets the user pick a model database and, optionally, a map, then asks ObjectiveOptimization for
 * that model's dead-end metabolites. The constructor fills both combo models from one
 * ObjectiveOptimization instance and throws when there are no databases, so the caller must handle
 * that before any dialog appears. On Execute, the handler first checks the model's simulation
 * files, then lists the results in a closable tab on the main frame. Unless -NONE- is chosen, it
 * also marks them on the selected map. Any exception is shown in a message box and leaves the
 * dialog open.
 */
package welrania.simulation.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import welrania.gui.MainFrame;
import welrania.simulation.ObjectiveOptimization;

/**
 * A dialog for running dead-end metabolite identification
 */
public class DeadEndMetIdentDialog extends JDialog {

    /**
     * Holds the database names and backs jComboBox1. The handler reads the selection from this
     * model, not from the combo box.
     */
    private DefaultComboBoxModel modelDBList;
    /**
     * Holds the map names plus the trailing -NONE- entry, and backs jComboBox2.
     */
    private DefaultComboBoxModel modelMapList;



    MainFrame mainFrame;
    ObjectiveOptimization objOpt;

    public DeadEndMetIdentDialog(MainFrame parent, boolean modal) throws Exception {
        super(parent, modal);
        mainFrame = parent;
        // A single instance serves the constructor's lookups and every later Execute click.
        objOpt= new ObjectiveOptimization(mainFrame);

        String[] DBlist=objOpt.getDatabaseList();
        // An empty database list aborts construction, so the Execute handler can count on a
        // selected database.
        if(DBlist.length==0) {
            throw new Exception("No model in the Model databases of Project.\n Please create a model before you run simulation.");
        }
        modelDBList = new DefaultComboBoxModel<>(DBlist);
        modelMapList = new DefaultComboBoxModel<>(objOpt.getCartoMapList());
        // -NONE- goes last and is the value the handler tests to skip map marking.
        modelMapList.addElement("-NONE-");
        // initComponents must follow the model setup, because it installs modelDBList and
        // modelMapList into the combo boxes.
        initComponents();
        // Passing null centers the dialog on the screen rather than on the parent.
        setLocationRelativeTo(null);
    }



    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jComboBox1 = new JComboBox<>();
        jLabel2 = new JLabel();
        jComboBox2 = new JComboBox<>();
        jLabel1 = new JLabel();
        jButton2 = new JButton();
        jButton3 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jComboBox1.setModel(modelDBList);

        jLabel2.setText("Please select a map in the Maps if you have any:");
        jComboBox2.setModel(modelMapList);

        jLabel1.setText("Please select a model from the Model databases:");

        jButton2.setText("Execute Simulation");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Close");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // All widgets share one column. jComboBox1 is fixed at 303 pixels wide, jComboBox2
        // stretches to the column, and the button row is right-aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addGap(18, 18, 18)
                        .addComponent(jButton3))
                    .addComponent(jComboBox2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, 303, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(39, Short.MAX_VALUE))
        );
        // Top to bottom: the first label and combo, an 18-pixel gap, the second label and combo,
        // another 18-pixel gap, then both buttons on a shared baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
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

        // Sizes the dialog to its components' preferred sizes.
        pack();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            // A DefaultComboBoxModel built from a non-empty array starts with its first element
            // selected, so this is never null here.
            String fileName=modelDBList.getSelectedItem().toString();
            
            // Without simulation files, the method returns early and the dialog stays open, so the
            // user can prepare the model and retry.
            if(!objOpt.checkSimulationFiles(fileName)) {
                JOptionPane.showMessageDialog(mainFrame,"No constraint has been defined in your model!\nPlease generate simulation tables and set your constraints firstly.","Message:",JOptionPane.PLAIN_MESSAGE);
                return;
            }
            
            // The TreeMap keeps keys sorted, so the listing below is in key order.
            TreeMap<String, ObjectiveOptimization.Species> deadSpMap=objOpt.getDeadEndMetList(fileName);

            if(!deadSpMap.isEmpty()) {
                Object obj=jComboBox2.getSelectedItem();
                JTextArea textArea=new JTextArea();
                textArea.append("The dead-end metabolites are listed below:\n");
                for(String s:deadSpMap.keySet()) {
                    ObjectiveOptimization.Species sp=deadSpMap.get(s);
                    // Each line is the map key followed by the last character of the species name
                    // in brackets; a key "abc" with a name ending in "x" prints "abc[x]".
                    textArea.append(s+"["+sp.name.charAt(sp.name.length()-1)+"]\n");
                }
                textArea.setEditable(false);

                JScrollPane scrollPane1=new JScrollPane();

                scrollPane1.setViewportView(textArea);

                JPanel panel=new JPanel();
                panel.setLayout(new BorderLayout());
                panel.add(scrollPane1,BorderLayout.CENTER);
                // The text area is read-only and wrapped in a scroll pane, so long lists scroll
                // inside the new tab.
                mainFrame.tabbedPane.addCloseIconTab("Dead-end list",panel,"The dead-end metabolite list from "+fileName);
                // Map marking happens only after the tab is added, and only when a real map rather
                // than the -NONE- entry is selected.
                if(!"-NONE-".equals(obj)) {
                    objOpt.setDeadPathOnCartoMap(obj.toString(), deadSpMap);
                }
            } else {
                JOptionPane.showMessageDialog(mainFrame, "No dead-end metabolite has been identified.", "Information", JOptionPane.PLAIN_MESSAGE);
            }
            // The dialog closes only after a finished run, whether or not dead ends were found.
            // Failures reach the catch block and keep it open.
            this.dispose();
        } catch (Exception exp) {
            JOptionPane.showMessageDialog(mainFrame, exp.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
        }
    }

    private void jButton3ActionPerformed(ActionEvent evt) {
        // Closing discards the dialog without running anything.
        this.dispose();
    }

    // Variables declaration - do not modify
    private JButton jButton2;
    private JButton jButton3;
    /**
     * jComboBox1 shows modelDBList and jComboBox2 shows modelMapList. The Execute handler reads
     * the map choice directly from jComboBox2.
     */
    private JComboBox jComboBox1;
    private JComboBox jComboBox2;
    private JLabel jLabel1;
    private JLabel jLabel2;
    // End of variables declaration
}

/*
 * Builds the application's main window, with a project tree on the left and closable tabs on the
 * right, plus a menu bar. Most menu items either hand the tree's root path to a controller object
 * or open a modal simulation dialog owned by this frame. The main method builds the frame on the
 * event thread, copies the reference URL into keggFlowCtrl, shows the frame and then calls initDB.
 * initDB asks for a home directory, a project name and the gene-protein-reaction flag. It then
 * opens the embedded database on a worker thread while a modal wait dialog blocks, and creates the
 * four schemas if any one is missing. The flag chosen there, held in isGPRModel, later decides
 * which controller pair the Reconstruction menu and the Configure item use, and closing the window
 * closes the database.
 */
package welrania.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import welrania.gpr_database.CuratedDBFlowCtrl;
import welrania.gpr_database.FlowCtrl;
import welrania.gpr_database.GRCuratedDBFlowCtrl;
import welrania.gpr_database.GRFlowCtrl;
import welrania.gpr_database.ModelDBUtil;
import welrania.kegg_pathway.KeggFlowCtrl;
import welrania.simulation.dialogs.DeadEndMetIdentDialog;
import welrania.simulation.dialogs.EssentialityAnalysisDialog;
import welrania.simulation.dialogs.FluxVarAnalysisDialog;
import welrania.simulation.dialogs.GeneDeletionAnalysisDialog;
import welrania.simulation.dialogs.ObjectiveOptimizationDialog;
import welrania.simulation.dialogs.RobustnessAnalysisDialog;

import velvelia.EmbedHSQL;

public class MainFrame extends JFrame{

    /**
     * Holds the reference URL until main copies it into keggFlowCtrl.keggRefUrl; main puts in a
     * default first when this is still null.
     */
    public String tmpKeggRefUrl;
    /**
     * Starts as "." and is replaced twice in initDB: first by the canonical form of the current
     * directory, used as the dialog's default, then by whatever text the user leaves in the
     * directory field.
     */
    public String workDir   = ".";
    /**
     * Fills the project-name field in initDB and is then overwritten by the user's entry; the name
     * is used both as a folder name and as the file base name of the database path.
     */
    public String databaseName  = "MyBioSysDB";
    /**
     * The four schema names are always checked as a group in initDB, and createDBSchema gets all
     * four when any one is absent.
     */
    public final String schemaName    = "BIO_SYS_MODEL";
    public final String refSchemaName = "BIO_REF_DB";
    public final String GRSchemaName = "BIO_GR_SYS_MODEL";
    public final String GRRefSchemaName = "BIO_GR_REF_DB";
    /**
     * Set from the checkbox in initDB; true routes the Reconstruction menu and Configure item to
     * gprFlowCtrl and curateDBFlowCtrl, false to grFlowCtrl and grCurateDBFlowCtrl.
     */
    public boolean isGPRModel   = false;
    /**
     * Stays null until the worker thread started by initDB assigns it; formWindowClosing calls
     * close on it when the window closes.
     */
    public EmbedHSQL  modeDb;
    /**
     * Modal dialog created in the constructor; initDB shows it after starting the worker thread,
     * and only the worker disposes it, which is what unblocks the caller.
     */
    public WaitDialog waitDialog;
    public HashMap<TreePath, Component>  PathCompMap = new HashMap<TreePath, Component> ();
    /**
     * Set in initDB to the chosen working directory, not to the database file itself.
     */
    public File currFile;
    /**
     * The five controllers are built in the constructor, each given this frame, and are used only
     * from menu handlers.
     */
    public FlowCtrl gprFlowCtrl;
    public GRFlowCtrl grFlowCtrl;
    public KeggFlowCtrl keggFlowCtrl;
    public CuratedDBFlowCtrl curateDBFlowCtrl;
    public GRCuratedDBFlowCtrl grCurateDBFlowCtrl;
    /**
     * Must be assigned before initComponents runs, because that method installs this same object
     * as jTabbedPane1.
     */
    public TabbedPane tabbedPane;
    /**
     * Initialised at declaration, so it already exists when the constructor body calls
     * initComponents, which uses it as jTree1; its root sits at row 0, and the menu handlers pass
     * that row's path to the controllers.
     */
    public ProjectTree tree = new ProjectTree(new TreeRootActionItem("Project"));
    /**
     * Creates new form MainFrame
     */
    public MainFrame() {

        // The tab pane is created first so the About tab can be added before the layout is built;
        // the close icon and the cover image are loaded from the classpath.
        tabbedPane = new TabbedPane(new ImageIcon(getClass().getResource("/welrania/gui/image/icon_close.jpg")));
        JPanel panel = new JPanel();
        panel.setAutoscrolls(true);
        panel.setLayout(new BorderLayout());

        JLabel label1 = new JLabel();
        label1.setIcon(new ImageIcon(getClass().getResource("/welrania/gui/image/cover30.jpg")));
        panel.add(label1, BorderLayout.NORTH);
        // Both scroll bars are switched off, so the About cover is clipped instead of scrolled
        // when the tab is smaller than the image.
        JScrollPane sp1 = new JScrollPane();
        sp1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        sp1.setViewportView(panel);
        tabbedPane.addCloseIconTab("About", sp1, "Model Editer 1.2");
        // initComponents also calls pack, so the frame has its final size before
        // setLocationRelativeTo(null) centres it on the screen.
        initComponents();
        setLocationRelativeTo(null);
        // The controllers are created after the layout; menu listeners read these fields only when
        // clicked, so the order does not affect them.
        gprFlowCtrl      = new FlowCtrl(this);
        grFlowCtrl      = new GRFlowCtrl(this);
        keggFlowCtrl     = new KeggFlowCtrl(this);
        curateDBFlowCtrl = new CuratedDBFlowCtrl(this);
        grCurateDBFlowCtrl = new GRCuratedDBFlowCtrl(this);
        // The true argument makes the wait dialog modal, which initDB relies on to block until the
        // database work ends.
        waitDialog       = new WaitDialog(this, true);
    }

    /**
     * Called by main on the event thread once the frame is visible; it blocks inside modal dialogs
     * until the database is open or has failed, and it ends the process if the user does not
     * choose Create.
     */
    void initDB(){
        try{
            // getCanonicalPath can throw an IOException, which lands in the outer catch and is
            // shown as an error dialog.
            workDir = new File(".").getCanonicalPath();
            JTextField dbName  = new JTextField();
            final JTextField workDirText = new JTextField();
            workDirText.setMinimumSize(new Dimension(600, 43));
            workDirText.setPreferredSize(new Dimension(600, 43));
            JButton browse = new JButton("Browse...");
            // The Browse button opens a directories-only chooser that starts at whatever the text
            // field currently holds, and writes the canonical path of the chosen folder back into
            // the field; errors are shown without closing the option dialog.
            browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt){
                    try{
                        JFileChooser fileChooser = new JFileChooser();
                        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        fileChooser.setCurrentDirectory(new File(workDirText.getText()));
                        if(fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
                            workDirText.setText(fileChooser.getSelectedFile().getCanonicalPath());
                        }
                    }catch(Exception e){
                        JOptionPane.showMessageDialog(MainFrame.this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                    }
                }});
            dbName.setText(databaseName);
            workDirText.setText(workDir);
            JPanel row2 = new JPanel();
            row2.add(workDirText);
            row2.add(browse);
            JCheckBox checkBox = new JCheckBox();
            checkBox.setText("Gene-protein-reaction associations are necessary.");
            // JOptionPane shows each element of an Object[] message as its own row, so the
            // directory row, the name field and the checkbox appear stacked in this order.
            Object[] options = {row2, dbName, checkBox};
            dbName.setBorder(BorderFactory.createTitledBorder("Please create/open a project:"));
            workDirText.setBorder(BorderFactory.createTitledBorder("Please choose a home directory:"));
            // showOptionDialog returns the index of the pressed button: "Create" is index 0, which
            // equals OK_OPTION, while "Cancel" (1) and closing the dialog (CLOSED_OPTION, -1) both
            // fall into the else branch.
            int result = JOptionPane.showOptionDialog(null, options, "Create Database",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Create", "Cancel"}, "Create");
            if(result == JOptionPane.OK_OPTION){
                isGPRModel = checkBox.isSelected();
                workDir = workDirText.getText();
                currFile = new File(workDir);
                databaseName = dbName.getText();
                // The database sits in a subfolder named after the project, with the same name as
                // file base; e.g. workDir "/data" and name "MyBioSysDB" give
                // "/data/MyBioSysDB/MyBioSysDB".
                final String dbPath = workDir + "/" + databaseName + "/" + databaseName;
                // Opening runs on a separate thread so the modal wait dialog can be shown and its
                // text updated while the database is opened and the schemas are created.
                new Thread(){
                    public void run(){
                        try{
                            waitDialog.textArea.setText("Opening database...\n");
                            modeDb = new EmbedHSQL(dbPath);
                            // Any single missing schema triggers createDBSchema with all four
                            // names, so a database with only some of the schemas is handled the
                            // same way as a new one.
                            if (!modeDb.getSchemaList().contains(schemaName)
                            || !modeDb.getSchemaList().contains(refSchemaName)
                            || !modeDb.getSchemaList().contains(GRSchemaName)
                            || !modeDb.getSchemaList().contains(GRRefSchemaName)){
                                waitDialog.textArea.append("Creating database schemas...");
                                ModelDBUtil.createDBSchema(modeDb, new String[]{schemaName, refSchemaName, GRSchemaName, GRRefSchemaName});
                                waitDialog.textArea.append("Done!!\n");
                            }
                        }catch(Exception e){
                            JOptionPane.showMessageDialog(MainFrame.this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                        }
                        // Placed after the try/catch so that success and failure both release the
                        // setVisible(true) call that is blocking in initDB.
                        waitDialog.dispose();
                    }}.start();
                    // Blocks here because the dialog is modal, and returns only after the worker
                    // thread disposes it.
                    waitDialog.setVisible(true);
                }else{
                    JOptionPane.showMessageDialog(this, "Please asign a database before running Model Editor.",
                    "Info", JOptionPane.PLAIN_MESSAGE);
                    // Choosing Cancel or closing the dialog ends the process, so the rest of the
                    // program never runs without a database path.
                    System.exit(0);
                }
            }catch(Exception e){
                JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
            }
        }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents(){

        jPanel1 = new JPanel();
        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        // jTabbedPane1 and jTree1 refer to the same objects as tabbedPane and tree, so both fields
        // must be set before this method runs.
        jTabbedPane1 = tabbedPane;
        jScrollPane1 = new JScrollPane();
        jTree1 = tree;
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenu4 = new JMenu();
        jMenuItem8 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jMenuItem5 = new JMenuItem();
        jMenuItem6 = new JMenuItem();
        jMenuItem7 = new JMenuItem();
        jMenuItem9 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenuItem13 = new JMenuItem();
        jMenuItem10 = new JMenuItem();
        jMenu5 = new JMenu();
        jMenuItem11 = new JMenuItem();
        jMenuItem12 = new JMenuItem();
        jMenuItem14 = new JMenuItem();
        jMenu3 = new JMenu();
        jMenuItem2 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenuItem1 = new JMenuItem();

        // JFrame passes the window-closing event to listeners before it applies EXIT_ON_CLOSE, so
        // formWindowClosing closes the database before the process exits.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("GEMSiRV");
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt){
                formWindowClosing(evt);
            }});
            jPanel1.setLayout(new BorderLayout());

            jPanel2.setLayout(new BorderLayout());

            jTabbedPane1.setAutoscrolls(true);
            jPanel2.add(jTabbedPane1, BorderLayout.CENTER);

            jSplitPane1.setRightComponent(jPanel2);

            // This preferred width sets the starting width of the tree side of the split pane when
            // pack lays out the frame.
            jScrollPane1.setPreferredSize(new java.awt.Dimension(150, 322));

            // With no fixed preferred size, the tree sizes itself from its rows, so the scroll
            // pane can scroll as nodes are added.
            jTree1.setPreferredSize(null);
            jScrollPane1.setViewportView(jTree1);

            jSplitPane1.setLeftComponent(jScrollPane1);

            jPanel1.add(jSplitPane1, BorderLayout.CENTER);

            getContentPane().add(jPanel1, BorderLayout.CENTER);

            // The Reconstruction menu has no items and acts on a mouse click on the menu title
            // itself, so it uses a MouseListener instead of an ActionListener.
            jMenu1.setText("Reconstrucion");
            jMenu1.addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent evt){
                    jMenu1MouseClicked(evt);
                }});
                jMenuBar1.add(jMenu1);

                // Each Simulation item opens its own modal dialog; the handlers differ only in the
                // dialog class they build.
                jMenu4.setText("Simulation");

                jMenuItem8.setText("Dead-end Metabolite Identification");
                jMenuItem8.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent evt){
                        jMenuItem8ActionPerformed(evt);
                    }});
                    jMenu4.add(jMenuItem8);

                    jMenuItem4.setText("Objective Optimization");
                    jMenuItem4.addActionListener(new java.awt.event.ActionListener(){
                        public void actionPerformed(java.awt.event.ActionEvent evt){
                            jMenuItem4ActionPerformed(evt);
                        }});
                        jMenu4.add(jMenuItem4);

                        jMenuItem5.setText("Flux Variability Analysis");
                        jMenuItem5.addActionListener(new java.awt.event.ActionListener(){
                            public void actionPerformed(java.awt.event.ActionEvent evt){
                                jMenuItem5ActionPerformed(evt);
                            }});
                            jMenu4.add(jMenuItem5);

                            jMenuItem6.setText("Robustness Analysis");
                            jMenuItem6.addActionListener(new java.awt.event.ActionListener(){
                                public void actionPerformed(java.awt.event.ActionEvent evt){
                                    jMenuItem6ActionPerformed(evt);
                                }});
                                jMenu4.add(jMenuItem6);

                                jMenuItem7.setText("Essentiality Analysis");
                                jMenuItem7.addActionListener(new java.awt.event.ActionListener(){
                                    public void actionPerformed(java.awt.event.ActionEvent evt){
                                        jMenuItem7ActionPerformed(evt);
                                    }});
                                    jMenu4.add(jMenuItem7);
                                    jMenuItem9.setText("Gene Deletion Analysis");
                                    jMenuItem9.addActionListener(new java.awt.event.ActionListener(){
                                        public void actionPerformed(java.awt.event.ActionEvent evt){
                                            jMenuItem9ActionPerformed(evt);
                                        }});
                                        jMenu4.add(jMenuItem9);

                                        jMenuBar1.add(jMenu4);
                                        // The Visualization items, and the nested KEGG submenu,
                                        // all delegate to keggFlowCtrl with the tree's root path.
                                        jMenu2.setText("Visualization");
                                        jMenuItem13.setText("Create new map");
                                        jMenuItem13.addActionListener(new java.awt.event.ActionListener(){
                                            public void actionPerformed(java.awt.event.ActionEvent evt){
                                                jMenuItem13ActionPerformed(evt);
                                            }});
                                            jMenu2.add(jMenuItem13);
                                            jMenuItem10.setText("Open map file (.cartomap)");
                                            jMenuItem10.addActionListener(new java.awt.event.ActionListener(){
                                                public void actionPerformed(java.awt.event.ActionEvent evt){
                                                    jMenuItem10ActionPerformed(evt);
                                                }});
                                                jMenu2.add(jMenuItem10);
                                                jMenu5.setText("Load KEGG maps");
                                                jMenuItem11.setText("Import KEGG map (.xml)");
                                                jMenuItem11.addActionListener(new java.awt.event.ActionListener(){
                                                    public void actionPerformed(java.awt.event.ActionEvent evt){
                                                        jMenuItem11ActionPerformed(evt);
                                                    }});
                                                    jMenu5.add(jMenuItem11);
                                                    jMenuItem12.setText("Retrieve KEGG map");
                                                    jMenuItem12.addActionListener(new java.awt.event.ActionListener(){
                                                        public void actionPerformed(java.awt.event.ActionEvent evt){
                                                            jMenuItem12ActionPerformed(evt);
                                                        }});
                                                        jMenu5.add(jMenuItem12);

                                                        jMenu2.add(jMenu5);
                                                        jMenuItem14.setText("Load CellDesigner maps");
                                                        jMenuItem14.addActionListener(new ActionListener(){
                                                            public void actionPerformed(ActionEvent evt){
                                                                jMenuItem14ActionPerformed(evt);
                                                            }});
                                                            jMenu2.add(jMenuItem14);
                                                            jMenuBar1.add(jMenu2);

                                                            // The Setting items route to the flux colour range
                                                            // setup, the model Configure (chosen by isGPRModel)
                                                            // and keggFlowCtrl's configure.
                                                            jMenu3.setText("Setting");
                                                            jMenuItem2.setText("Configure");
                                                            jMenuItem2.addActionListener(new java.awt.event.ActionListener(){
                                                                public void actionPerformed(java.awt.event.ActionEvent evt){
                                                                    jMenuItem2ActionPerformed(evt);
                                                                }});
                                                                jMenu3.add(jMenuItem2);
                                                                jMenuItem3.setText("Kegg Pathway Configure");
                                                                jMenuItem3.addActionListener(new java.awt.event.ActionListener(){
                                                                    public void actionPerformed(java.awt.event.ActionEvent evt){
                                                                        jMenuItem3ActionPerformed(evt);
                                                                    }});
                                                                    jMenu3.add(jMenuItem3);
                                                                    jMenuItem1.setText("Flux Color Range Setting...");
                                                                    jMenuItem1.addActionListener(new java.awt.event.ActionListener(){
                                                                        public void actionPerformed(java.awt.event.ActionEvent evt){
                                                                            jMenuItem1ActionPerformed(evt);
                                                                        }});
                                                                        jMenu3.add(jMenuItem1);
                                                                        jMenuBar1.add(jMenu3);

                                                                        setJMenuBar(jMenuBar1);

                                                                        // Sizes the frame from its components' preferred
                                                                        // sizes; the constructor centres it only after this
                                                                        // call.
                                                                        pack();
                                                                    }

                                                                    /**
                                                                     * Runs before the default exit; any exception from
                                                                     * closing the database is shown, and the process
                                                                     * still exits afterwards because EXIT_ON_CLOSE is
                                                                     * applied next.
                                                                     */
                                                                    private void formWindowClosing(java.awt.event.WindowEvent evt){
                                                                        try{
                                                                            modeDb.close();
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error",
                                                                            JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    /**
                                                                     * Opens the flux colour range setup on keggFlowCtrl;
                                                                     * no tree path is needed for it.
                                                                     */
                                                                    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        keggFlowCtrl.fluxConfig();
                                                                    }

                                                                    /**
                                                                     * Builds a modal dialog owned by this frame, so
                                                                     * setVisible blocks until it closes; an exception
                                                                     * thrown while the dialog is built is shown as an
                                                                     * error instead of being thrown to the menu.
                                                                     */
                                                                    private void jMenuItem4ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new ObjectiveOptimizationDialog(MainFrame.this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    /**
                                                                     * Same pattern as the other simulation handlers, for
                                                                     * dead-end metabolite identification.
                                                                     */
                                                                    private void jMenuItem8ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new DeadEndMetIdentDialog(MainFrame.this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    private void jMenuItem5ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new FluxVarAnalysisDialog(MainFrame.this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    /**
                                                                     * Passes this directly, which is the same owner as
                                                                     * MainFrame.this in the other handlers, because the
                                                                     * call is not inside an inner class.
                                                                     */
                                                                    private void jMenuItem6ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new RobustnessAnalysisDialog(this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    private void jMenuItem7ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new EssentialityAnalysisDialog(this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    private void jMenuItem9ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        try{
                                                                            new GeneDeletionAnalysisDialog(this, true).setVisible(true);
                                                                        }catch(Exception e){
                                                                            JOptionPane.showMessageDialog(this, e.toString(), "Error", JOptionPane.PLAIN_MESSAGE);
                                                                        }
                                                                    }

                                                                    /**
                                                                     * The map handlers all pass the path of row 0, which
                                                                     * is the "Project" root, whatever node is currently
                                                                     * selected.
                                                                     */
                                                                    private void jMenuItem10ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        keggFlowCtrl.openCartoMapFile(tree.getPathForRow(0));
                                                                    }

                                                                    private void jMenuItem11ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        keggFlowCtrl.openKeggPathwayFile(tree.getPathForRow(0));
                                                                    }

                                                                    private void jMenuItem12ActionPerformed(java.awt.event.ActionEvent evt){
                                                                        keggFlowCtrl.getKeggPathwayList(tree.getPathForRow(0));
                                                                    }

                                                                    /**
                                                                     * Opens the model database and then the reference
                                                                     * database under the root path, using the GPR
                                                                     * controller pair or the GR pair according to the
                                                                     * flag chosen in initDB.
                                                                     */
                                                                    private void jMenu1MouseClicked(java.awt.event.MouseEvent evt){
                                                                        TreePath treePath = tree.getPathForRow(0);
                                                                        if (isGPRModel){
                                                                            gprFlowCtrl.openModelDatabase(treePath);
                                                                            curateDBFlowCtrl.openRefDatabase(treePath);
                                                                        }
                                                                        else{
                                                                            grFlowCtrl.openModelDatabase(treePath);
                                                                            grCurateDBFlowCtrl.openRefDatabase(treePath);
                                                                        }
                                                                        // Clicking a menu that has no popup items leaves it
                                                                        // drawn as selected, so it is deselected by hand
                                                                        // after the controllers run.
                                                                        jMenu1.setSelected(false);
                                                                    }

                                                                    private void jMenuItem13ActionPerformed(ActionEvent evt){
                                                                        keggFlowCtrl.openNewCartoMapFile(tree.getPathForRow(0));
                                                                    }

                                                                    private void jMenuItem14ActionPerformed(ActionEvent evt){
                                                                        keggFlowCtrl.openCellDesignMapFile(tree.getPathForRow(0));
                                                                    }

                                                                    /**
                                                                     * Sends Configure to the same model controller
                                                                     * family that the Reconstruction menu uses, so both
                                                                     * follow isGPRModel.
                                                                     */
                                                                    private void jMenuItem2ActionPerformed(ActionEvent evt){
                                                                        if (isGPRModel){
                                                                            gprFlowCtrl.configure();
                                                                        }
                                                                        else{
                                                                            grFlowCtrl.configure();
                                                                        }
                                                                    }

                                                                    private void jMenuItem3ActionPerformed(ActionEvent evt){
                                                                        keggFlowCtrl.configure();
                                                                    }

                                                                    /**
                                                                    * @param args the command line arguments
                                                                    */
                                                                    public static void main(String args[]){
                                                                        // Each argument is split at its first '=': "url=a=b"
                                                                        // gives key "url" and value "a=b", and an argument
                                                                        // with no '=', such as "debug", maps to an empty
                                                                        // string; a repeated key keeps the last value.
                                                                        HashMap<String, String> para = new HashMap <String, String>();
                                                                        for (int i = 0; i < args.length; i++){
                                                                            int ptr = args[i].indexOf("=");
                                                                            if (ptr < 0){
                                                                                para.put(args[i], "");
                                                                            }
                                                                            else{
                                                                                String key = args[i].substring(0, ptr);
                                                                                String value = args[i].substring(ptr + 1);
                                                                                para.put(key,value);
                                                                            }
                                                                        }

                                                                        /* Create and display the form */
                                                                        EventQueue.invokeLater(new Runnable(){
                                                                            // All frame creation and setup runs on the event
                                                                            // dispatch thread, as Swing requires.
                                                                            public void run(){
                                                                                MainFrame mainFrame = new MainFrame();
                                                                                // The field is still null for a new frame, so the
                                                                                // default reference URL is filled in here.
                                                                                if (mainFrame.tmpKeggRefUrl == null){
                                                                                    mainFrame.tmpKeggRefUrl = "http://www.genome.jp/kegg-bin/download";
                                                                                }
                                                                                // Copied before the frame is shown, so keggFlowCtrl
                                                                                // already has its URL before any menu can be used.
                                                                                mainFrame.keggFlowCtrl.keggRefUrl = mainFrame.tmpKeggRefUrl;
                                                                                mainFrame.setVisible(true);
                                                                                // Called after setVisible so that the project
                                                                                // dialogs appear with the main window already on
                                                                                // screen.
                                                                                mainFrame.initDB();
                                                                            }});
                                                                        }
                                                                        
                                                                        // Variables declaration
                                                                        private JMenu jMenu1;
                                                                        private JMenu jMenu2;
                                                                        private JMenu jMenu3;
                                                                        private JMenu jMenu4;
                                                                        private JMenu jMenu5;
                                                                        private JMenuBar jMenuBar1;
                                                                        private JMenuItem jMenuItem1;
                                                                        private JMenuItem jMenuItem10;
                                                                        private JMenuItem jMenuItem11;
                                                                        private JMenuItem jMenuItem12;
                                                                        private JMenuItem jMenuItem13;
                                                                        private JMenuItem jMenuItem14;
                                                                        private JMenuItem jMenuItem2;
                                                                        private JMenuItem jMenuItem3;
                                                                        private JMenuItem jMenuItem4;
                                                                        private JMenuItem jMenuItem5;
                                                                        private JMenuItem jMenuItem6;
                                                                        private JMenuItem jMenuItem7;
                                                                        private JMenuItem jMenuItem8;
                                                                        private JMenuItem jMenuItem9;
                                                                        private JPanel jPanel1;
                                                                        private JPanel jPanel2;
                                                                        private JScrollPane jScrollPane1;
                                                                        private JSplitPane jSplitPane1;
                                                                        private JTabbedPane jTabbedPane1;
                                                                        private JTree jTree1; // End of variables declaration

                                                                        /**
                                                                         * Root user object of the project tree: toString
                                                                         * gives the label shown for the node, both mouse
                                                                         * actions do nothing, so right or double clicks on
                                                                         * "Project" have no effect, and the path is stored
                                                                         * when ProjectTree's constructor calls setPath.
                                                                         */
                                                                        public class TreeRootActionItem implements ProjectTree.ActionItem{

                                                                            String name;
                                                                            TreePath treePath;

                                                                            TreeRootActionItem(String pName){
                                                                                name = pName;
                                                                            }

                                                                            /**
                                                                             * The tree's default renderer shows a node's user
                                                                             * object through toString, so this name is the label
                                                                             * of the root row.
                                                                             */
                                                                            public String toString(){
                                                                                return name;
                                                                            }

                                                                            public void mouseRightClickAction(Component component, int x, int y){
                                                                            }

                                                                            public void mouseDoubleClickedAction(ProjectTree.ActionItem actionItem){
                                                                            }

                                                                            /**
                                                                             * Returns the path recorded by ProjectTree, which is
                                                                             * the row 0 path; it is null until setPath is
                                                                             * called.
                                                                             */
                                                                            public TreePath getPath(){
                                                                                return treePath;
                                                                            }

                                                                            public void setPath(TreePath treePath){
                                                                                this.treePath = treePath;
                                                                            }
                                                                        }


}

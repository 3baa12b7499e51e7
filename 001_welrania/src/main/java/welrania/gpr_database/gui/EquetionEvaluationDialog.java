/*
 * Lets the user edit one reaction equation and check it against a reference database before
 * keeping it. The caller builds the dialog with the equation and a table of the chosen schema,
 * shows it, then reads isOK, equation and validate once it closes. evaluate fills the metabolite
 * table and the validation text on opening, on Enter and on Evaluate. getMetabolites splits the
 * equation into abbreviations, and each is looked up in the METABOLITE table.
 */
package welrania.gpr_database.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import db.Records;
import db._field;
import db._table;
import db.utilities.TableUtil;
import welrania.gpr_database.CuratedDBFlowCtrl;
import welrania.gpr_database.GRCuratedDBFlowCtrl;

/**
 * Edits one reaction equation of a reference database. The metabolites of the equation are shown
 * from the METABOLITE table of the schema that holds table, and Evaluate runs that schema's
 * validator. OK keeps the equation and its validation; Cancel leaves isOK false.
 */
public class EquetionEvaluationDialog extends JDialog{

    /**
     * Read by the caller once the dialog has closed; only OK sets it, so Cancel and closing the
     * window both leave it false.
     */
    public boolean isOK = false;
    /**
     * Holds the equation passed in until OK replaces it with the field's current text.
     */
    public String equation;
    public String validate;
    Connection conn;
    /**
     * True for BIO_GR_REF_DB, false for BIO_REF_DB.
     */
    boolean isGR;

    public EquetionEvaluationDialog(String pEquation, _table table, Connection pConn, JFrame frame, boolean modal){
        super(frame, modal);
        conn = pConn;
        // Only the schema prefix of the table's canonical name is checked, so any table of
        // BIO_GR_REF_DB selects the gene-reaction metabolite table and validator.
        isGR = table.canonicalName().startsWith("BIO_GR_REF_DB.");
        equation = pEquation;
        // Must run before setText and evaluate, because the fields and the table model are created
        // there.
        initComponents();
        // A null equation shows as an empty field, which evaluate then treats as an equation with
        // no metabolites.
        equationField.setText(pEquation == null ? "" : pEquation);
        evaluate();
        setLocationRelativeTo(frame);
    }

    /**
     * Lists the equation's metabolites and shows the validator's result.
     */
    void evaluate(){
        try{
            String eq = equationField.getText();
            // Clears the rows of the previous evaluation so that only the current equation's
            // metabolites are listed.
            tableModel.setRowCount(0);
            _table metaTb = isGR ? new welrania.gpr_database.entities.bio_gr_ref_db.METABOLITE()
                    : new welrania.gpr_database.entities.bio_ref_db.METABOLITE();
            HashMap<String, _field> fieldMap = TableUtil.getNameFieldMapFromTable(metaTb);
            Records res = new Records(conn);
            for (String s : getMetabolites(eq)){
                // One table object serves every lookup, so it is cleared before each new key is
                // set.
                TableUtil.clearTable(metaTb);
                fieldMap.get("ABBREVIATION")._setString(s);
                // When a row is found, its NAME, FORMULA and CHARGE are in the field map and are
                // read from there; when none is found, the row shows "not found".
                if (res.fetch(metaTb)){
                    tableModel.addRow(new Object[]{s, fieldMap.get("NAME")._getString(), fieldMap.get("FORMULA")._getString(), fieldMap.get("CHARGE")._getString()});
                }else{
                    tableModel.addRow(new Object[]{s, "not found", "", ""});
                }
            }
            // Runs only after every lookup has succeeded; an exception while listing leaves the
            // previous validation text and shows a message instead.
            validateField.setText(validation(eq));
        }catch(Exception e){
            JOptionPane.showMessageDialog(this, "EquetionEvaluationDialog::evaluate():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    String validation(String eq) throws Exception{
        // Each call gets a new Records on the shared connection.
        return isGR ? GRCuratedDBFlowCtrl.validation(eq, new Records(conn)) : CuratedDBFlowCtrl.validation(eq, new Records(conn));
    }

    /**
     * The metabolite abbreviations of an equation in order, each once: the compartment prefix,
     * coefficients such as "(2)" and compartment tags such as "[c]" are dropped.
     */
    static LinkedHashSet<String> getMetabolites(String eq){
        LinkedHashSet<String> mets = new LinkedHashSet<String>();
        // Drops only a leading compartment prefix, so "[c] : atp --> adp" becomes "atp --> adp"; a
        // tag inside the equation is left for the later step.
        eq = eq.replaceFirst("^ *\\[[cnmegxpvhlr]\\] *: *", "");
        // Splits at "-->", "==>", "<-->" and "<==>", along with the spaces around them; each side
        // is then split at "+".
        for (String part : eq.split(" *(<| *)((==)|(--))> *")){
            for (String s : part.split(" *\\+ *")){
                // Removes coefficients, including exponents such as "(1E-05)", and compartment
                // tags. For example, "(2) atp[c]" becomes "atp".
                s = s.replaceAll("( *(\\([0-9\\.]+(E\\-[0-9]+)*\\) *)|( *\\[[cnmegxpvhlr]\\] *))", "").trim();
                // Parts left empty, such as a side with no metabolite, are skipped, and the set
                // keeps a repeated abbreviation only where it first appears.
                if (!"".equals(s)){
                    mets.add(s);
                }
            }
        }
        return mets;
    }

    private void initComponents(){
        equationField = new JTextField();
        evaluateButton = new JButton();
        validateField = new JTextField();
        okButton = new JButton();
        cancelButton = new JButton();
        // Results are shown, never edited, so no cell accepts edits.
        tableModel = new DefaultTableModel(new String[]{"ABBREVIATION", "NAME", "FORMULA", "CHARGE"}, 0){
            public boolean isCellEditable(int row, int column){
                return false;
            }
        };
        metaboliteTable = new JTable(tableModel);

        setTitle("Equation");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        equationField.setBorder(BorderFactory.createTitledBorder("Equation"));
        equationField.setPreferredSize(new Dimension(560, 45));
        // Enter in the equation field evaluates as the button does.
        ActionListener evaluateAction = new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                evaluate();
            }};
        equationField.addActionListener(evaluateAction);
        evaluateButton.setText("Evaluate");
        evaluateButton.addActionListener(evaluateAction);
        JPanel jPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel1.add(equationField);
        jPanel1.add(evaluateButton);
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        JScrollPane jScrollPane1 = new JScrollPane(metaboliteTable);
        jScrollPane1.setPreferredSize(new Dimension(660, 200));
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        validateField.setEditable(false);
        validateField.setBorder(BorderFactory.createTitledBorder("Validation"));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                try{
                    // The equation is validated again from the field's current text, so a change
                    // made without pressing Evaluate is still checked.
                    equation = equationField.getText();
                    validate = validation(equation);
                    // Set only when validation did not throw; on an exception the dialog stays
                    // open and the caller's values are left as they were.
                    isOK = true;
                    dispose();
                }catch(Exception e){
                    JOptionPane.showMessageDialog(EquetionEvaluationDialog.this, "EquetionEvaluationDialog::ok():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
                }
            }});
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                dispose();
            }});
        JPanel jPanel3 = new JPanel();
        jPanel3.add(okButton);
        jPanel3.add(cancelButton);
        JPanel jPanel2 = new JPanel(new BorderLayout());
        jPanel2.add(validateField, BorderLayout.CENTER);
        jPanel2.add(jPanel3, BorderLayout.SOUTH);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pack();
    }

    // Variables declaration
    JTextField equationField;
    JButton evaluateButton;
    JTextField validateField;
    JButton okButton;
    JButton cancelButton;
    JTable metaboliteTable;
    DefaultTableModel tableModel; // End of variables declaration
}

/*
 * Searches the rows behind a table tab and lists the matches. The caller passes the tab's column
 * names and a TableSource. Search, or Enter in the key field, asks the source for the records that
 * match the chosen column and key. Each record is then laid out in the order of the column names.
 */
package welrania.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Advanced search of a table tab: every row whose value in the chosen column contains the key is
 * listed, with the tab's columns, in a table that cannot be edited.
 */
public class SearchDialog extends JDialog{

    /**
     * Supplies the matching records; every search asks it again, so results are never cached.
     */
    TableSource tableSource;
    /**
     * Serves as the result table's headers, the choices of the column list, and the order in which
     * each record's values are placed.
     */
    String[] columns;

    public SearchDialog(Frame parent, boolean modal, String colName, String[] colArr, TableSource source){
        super(parent, modal);
        tableSource = source;
        // Must be set before initComponents, which builds the table headers and the column list
        // from it.
        columns = colArr;
        initComponents();
        // Selected after initComponents, which fills the list; a name that is not in the list
        // leaves the first column selected.
        columnComboBox.setSelectedItem(colName);
        setLocationRelativeTo(parent);
    }

    /**
     * Fills the result table from source.searchColumnMap; its maps are keyed by the column names.
     */
    void search(){
        try{
            // Earlier results are cleared before the source is called, so a failed search leaves
            // an empty table and the previous count.
            tableModel.setRowCount(0);
            // The key is passed as typed, spaces included; matching is left entirely to the
            // source.
            for (HashMap<String, String> rec : tableSource.searchColumnMap(columnComboBox.getSelectedItem().toString(), keyField.getText())){
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++){
                    // A column that is missing from a record shows as an empty cell.
                    row[i] = rec.get(columns[i]);
                }
                tableModel.addRow(row);
            }
            // Counts the rows just added; for example, three matches give "3 record(s) found.".
            countLabel.setText(tableModel.getRowCount() + " record(s) found.");
        }catch(Exception e){
            JOptionPane.showMessageDialog(this, "SearchDialog::search():" + e.toString(), "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    private void initComponents(){
        columnComboBox = new JComboBox();
        keyField = new JTextField();
        searchButton = new JButton();
        closeButton = new JButton();
        countLabel = new JLabel(" ");
        // Cells are read-only, so the results cannot be changed from here.
        tableModel = new DefaultTableModel(columns, 0){
            public boolean isCellEditable(int row, int column){
                return false;
            }
        };
        resultTable = new JTable(tableModel);

        setTitle("Advanced Search");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

        columnComboBox.setModel(new DefaultComboBoxModel(columns));
        columnComboBox.setBorder(BorderFactory.createTitledBorder("Column name"));
        keyField.setBorder(BorderFactory.createTitledBorder("Search key"));
        keyField.setPreferredSize(new Dimension(200, 45));
        // Enter in the key field searches as the button does.
        ActionListener searchAction = new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                search();
            }};
        keyField.addActionListener(searchAction);
        searchButton.setText("Search");
        searchButton.addActionListener(searchAction);
        JPanel jPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jPanel1.add(columnComboBox);
        jPanel1.add(keyField);
        jPanel1.add(searchButton);
        getContentPane().add(jPanel1, BorderLayout.NORTH);

        JScrollPane jScrollPane1 = new JScrollPane(resultTable);
        jScrollPane1.setPreferredSize(new Dimension(700, 300));
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                dispose();
            }});
        JPanel jPanel2 = new JPanel(new BorderLayout());
        jPanel2.add(countLabel, BorderLayout.CENTER);
        jPanel2.add(closeButton, BorderLayout.EAST);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        pack();
    }

    // Variables declaration
    JComboBox columnComboBox;
    JTextField keyField;
    JButton searchButton;
    JButton closeButton;
    JLabel countLabel;
    JTable resultTable;
    DefaultTableModel tableModel; // End of variables declaration
}

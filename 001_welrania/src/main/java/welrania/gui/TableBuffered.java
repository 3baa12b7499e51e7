/*
 * Shows a large table from a TableSource one screen at a time. The JTable model holds only the
 * rows that fit the visible height, copied from a buffer (table) that maps absolute row numbers to
 * row values and is fetched pageSize rows at a time. beginIdx, the top row's absolute number, is
 * moved by the side scrollbar, the Up/Down keys and search, and each move is followed by
 * refreshTable, which refetches only when the window leaves the buffer or a reload is asked for.
 * Popup and header actions send searches, sorts and edits to the source and then reload; a row
 * header shows absolute row numbers.
 */
package welrania.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class TableBuffered extends JPanel {
    /**
     * The two constructors differ only in how tableSource is obtained; init reads it, so it must
     * be set first.
     */
    public TableBuffered(TableSource source) throws Exception {
        tableSource=source;
        init();
    }
    
    public TableBuffered(String tbName, String fileId, String pUserId, String pUrl) throws Exception {
        tableSource=new TableSource.DefaultsTableSource(tbName, fileId, pUserId, pUrl);
        init();
    }
    public JTable jTable;
    public DefaultTableModel tableModel;
    public DefaultTableModel lineTableModel;
    /**
     * Absolute index of the first row on screen; row r of tableModel shows source row beginIdx+r.
     */
    public int beginIdx=0;
    /**
     * Number of rows requested from the source on each buffer fetch.
     */
    public int pageSize=1024;
    /**
     * Total width in pixels that is shared out among the columns when their preferred widths are
     * set.
     */
    final int preferWidth = 850;
    /**
     * Order matters here: initComponents creates the scroll pane, scrollbar and line-number model
     * that refreshTable uses, and cellHight must be read before refreshTable divides by it.
     */
    private void init() throws Exception {
        jTable = new javax.swing.JTable();
        // Enabled so that it takes focus and the Up/Down handler runs; without an editor no cell
        // can be edited in place.
        jTable.setDefaultEditor(Object.class, null);
        ArrayList<String> header = tableSource.getHeader();
        // The model starts with no rows; refreshTable later sets its row count to the number of
        // rows that fit on screen.
        tableModel = new javax.swing.table.DefaultTableModel(header.toArray(), 0);
        jTable.setModel(tableModel);
               
        initComponents();
        cellHight=jTable.getRowHeight();
        // Loads the first page without a reload. The refreshTable call that follows runs before
        // layout, when the scroll pane's height is 0, so it shows no rows; the resize and shown
        // handlers fill the window later.
        table=tableSource.getBuffer(beginIdx, pageSize, false);
        // The scrollbar's range is the source's whole row count, so its value can be used directly
        // as beginIdx.
        jScrollBar1.setMaximum(tableSource.getTotalRows());
        //适时缓冲
        refreshTable(false);
        // Each column gets an equal share of preferWidth but never less than 100 pixels: 5 columns
        // get 170 each, while 10 columns get 100 rather than 85.
        int fieldWidth = Math.max(preferWidth/header.size(), 100);
        for(int i=0; i<header.size(); ++i) {
            jTable.getColumnModel().getColumn(i).setPreferredWidth(fieldWidth);
        }
        
        /**按字段排序
        */
        jTable.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter(){
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A click on a header cell offers to sort the source by that column.
                sortByColumn(jTable.getColumnName(jTable.getTableHeader().columnAtPoint(evt.getPoint())));
            }
        });
        
        // Left and right clicks both select the clicked cell first; see jTable1MouseClicked.
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        
        // Each time the panel is shown, the window is reloaded from the source.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
               jTableComponentShown(evt);
            }
        });
        
        jPopupMenu1 = new javax.swing.JPopupMenu();
        JMenuItem MenuSearch = new JMenuItem("Search");
        MenuSearch.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                String[] arr=new String[jTable.getColumnCount()];
                for (int i=0; i<arr.length; i++) 
                    arr[i]=jTable.getColumnName(i);
                // The search dialog offers every column name and starts on the column of the
                // selected cell.
                search(jTable.getColumnName(jTable.getSelectedColumn()), arr);
            }
        });
        jPopupMenu1.add(MenuSearch);
    
        JMenuItem MenuUpdate = new JMenuItem("Update");
        MenuUpdate.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                updateRec();
            }
        });
        jPopupMenu1.add(MenuUpdate);
        JMenuItem MenuInsert = new JMenuItem("Insert");
        MenuInsert.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                insertRec();
            }
        });
        jPopupMenu1.add(MenuInsert);
        JMenuItem MenuDelete = new JMenuItem("Delete");
        MenuDelete.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt) {
                deleteRec();
            }
        });
        jPopupMenu1.add(MenuDelete);
    }
    
    public void reCountTable() throws Exception {
        tableSource.reCountTable();
        jScrollBar1.setMaximum(tableSource.getTotalRows());
    }
    public void jTable1MouseClicked(java.awt.event.MouseEvent evt) {
        // Selecting the clicked cell first makes the popup actions, which read the selected row
        // and column, act on the cell under the mouse.
        jTable.changeSelection(jTable.rowAtPoint(evt.getPoint()), jTable.columnAtPoint(evt.getPoint()), false, false);
        if (evt.getButton()== java.awt.event.MouseEvent.BUTTON3){
            jPopupMenu1.show(jTable, evt.getX(), evt.getY());
        }
    }
    
    public void jTableComponentShown(java.awt.event.ComponentEvent evt) {
        try {
            // Reloads even when the buffer already covers the window, so the view reflects the
            // source's current data.
            refreshTable(true);
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::jTableComponentShown():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    public void sortByColumn(String colName) {
        try {
            // With custom options the dialog returns the index of the chosen option, so Submit
            // (index 0) equals YES_OPTION; closing the dialog returns CLOSED_OPTION, -1.
            int result = JOptionPane.showOptionDialog(this, "Sort column "+colName+" ?", "Sort",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {"Submit", "Cancel"}, "Submit");
            if (result== JOptionPane.YES_OPTION) {
                // beginIdx is kept, so the forced reload shows the same row numbers with the newly
                // sorted contents.
                tableSource.sortByColumn(colName);
                refreshTable(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::updateRec():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    public void search(String colName, String[] colArr) {
        try {
            JPanel panel = new JPanel();        
            final AutoComboBox keyComboBox = new AutoComboBox();
            keyComboBox.setBorder(BorderFactory.createTitledBorder("Search key"));
            keyComboBox.setPreferredSize(new Dimension(180, 45));
            keyComboBox.colName=colName;
            // Changing the column clears the suggestions and, if a key has already been typed,
            // refills them from the new column.
            final JComboBox jComboBox1 = new JComboBox();
            jComboBox1.setModel(new DefaultComboBoxModel(colArr));
            jComboBox1.setSelectedItem(colName);
            jComboBox1.setBorder(BorderFactory.createTitledBorder("Column name"));
            jComboBox1.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        keyComboBox.model.removeAllElements();
                        keyComboBox.colName= jComboBox1.getSelectedItem().toString();
                        if ("".equals(keyComboBox.edit.getText())) return;
                        for (String s : tableSource.searchColumnList(keyComboBox.colName, keyComboBox.edit.getText()))
                            keyComboBox.model.addElement(s);
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog (TableBuffered.this
                            , "TableBuffered::search():"+e.toString()
                            , "Exception", JOptionPane.DEFAULT_OPTION);
                    }
                }});
        
            panel.add(jComboBox1);
            panel.add(keyComboBox);
            // Options map to return values by index: Search is 0 (YES_OPTION), Advanced Search is
            // 1 (NO_OPTION) and Cancel is 2.
            int result = JOptionPane.showOptionDialog(this, new Object[]{panel}, "Search",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {"Search", "Advanced Search", "Cancel"}, "Search");
            if (result==JOptionPane.YES_OPTION) {
                String searchKey = keyComboBox.edit.getText();
                // The source's answer becomes the new top row, and the forced reload then fetches
                // a buffer starting there.
                beginIdx=tableSource.searchColumn(keyComboBox.colName, searchKey);
                int activeColumn = jTable.getColumnModel().getColumnIndex(keyComboBox.colName);
                refreshTable(true);
                // Selects the first visible row whose cell in the searched column contains the
                // key, treating null values as empty; if no row matches, the selection is left as
                // it is.
                for (int i = 0; i < jTable.getRowCount(); i++) {
                    if (java.util.Objects.toString(jTable.getValueAt(i, activeColumn), "").contains(searchKey)) {
                        jTable.setRowSelectionInterval(i, i);
                        return;
                    }
                }
            } else if (result==JOptionPane.NO_OPTION) {                    
                // The advanced dialog is modal and receives the column passed to this method, not
                // the one picked in the dialog, along with the source itself.
                new SearchDialog(JOptionPane.getFrameForComponent(this), true, colName, colArr, tableSource).setVisible(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::search():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    /**修改当前选中行任一字段值
    */
    public void updateRec() {
        try {
            //get selected row
            int row=jTable.getSelectedRow();
            // The map keeps the fields sorted by column name; a name that occurs twice keeps only
            // one text field.
            TreeMap<String,JTextField > nameFieldMap = new TreeMap<String, JTextField >();
            for(int i=0; i<tableModel.getColumnCount(); ++i) {
                nameFieldMap.put(tableModel.getColumnName(i), new JTextField());
            }
            JPanel panel = new JPanel();
            int panelRowCount=nameFieldMap.size();
            // More than three fields are laid out as two label/field pairs per row, so 7 columns
            // give 7/2+7%2 = 4 rows of 4 cells; up to three fields use one pair per row.
            if (panelRowCount > 3) panel.setLayout(new GridLayout(panelRowCount/2+panelRowCount%2, 4));
            else panel.setLayout(new GridLayout(panelRowCount, 2));
            for(int i=0; i<tableModel.getColumnCount(); i++) {
                String field=tableModel.getColumnName(i);
                if(nameFieldMap.containsKey(field)) {
                    panel.add(new JLabel("  "+field+':', SwingConstants.RIGHT));
                    JTextField tmpField = nameFieldMap.get(field);
                    // Values are read from the on-screen model. With no row selected, row is -1
                    // and the lookup throws, which the catch below reports.
                    tmpField.setText((String)tableModel.getValueAt(row, i));
                    tmpField.setPreferredSize(new Dimension(120, 21));
                    panel.add(tmpField);
                }
            }

            int result = JOptionPane.showOptionDialog(this, new Object[]{"Click Submit to modify this record, or Cancel", panel}, "Update",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {"Submit", "Cancel"}, "Submit");
            if (result==JOptionPane.YES_OPTION) {
                // The record holds every field by column name, whether it was changed or not.
                HashMap<String,String> rec = new HashMap<String,String>();
                for(String key : nameFieldMap.keySet()) {
                    rec.put(key, nameFieldMap.get(key).getText());
                }
                // The row is passed as an absolute index: with beginIdx 100 and row 3 selected,
                // the source is asked to update row 103.
                tableSource.updateRec(rec, beginIdx+row);
                refreshTable(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::updateRec():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    public void insertRec() {
        try {
            int row=jTable.getSelectedRow();
            TreeMap<String,JTextField > nameFieldMap = new TreeMap<String, JTextField >();
            for(int i=0; i<tableModel.getColumnCount(); ++i) {
                nameFieldMap.put(tableModel.getColumnName(i), new JTextField());
            }
            JPanel panel = new JPanel();
            int panelRowCount=nameFieldMap.size();
            if (panelRowCount > 3) panel.setLayout(new GridLayout(panelRowCount/2+panelRowCount%2, 4));
            else panel.setLayout(new GridLayout(panelRowCount, 2));
            for(int i=0; i<tableModel.getColumnCount(); i++) {
                String field = tableModel.getColumnName(i);
                if(nameFieldMap.containsKey(field)) {
                    panel.add(new JLabel("  "+field+':', SwingConstants.RIGHT));
                    JTextField tmpField = nameFieldMap.get(field);
                    tmpField.setPreferredSize(new Dimension(120, 21));
                    panel.add(tmpField);
                }
            }

            int result = JOptionPane.showOptionDialog(this, new Object[]{"Click Submit to insert this record, or Cancel", panel}, "Insert",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {"Submit", "Cancel"}, "Submit");
            if (result==JOptionPane.YES_OPTION) {
                HashMap<String,String> rec = new HashMap<String,String>();
                for(String key : nameFieldMap.keySet()) {
                    rec.put(key, nameFieldMap.get(key).getText());
                }
                // Fields start empty; the position is given as an absolute row, beginIdx+row (row 0 when none is selected).
                tableSource.insertRec(rec, beginIdx+Math.max(row, 0));
                // The count is redone before the refresh because the row total has changed and the
                // scrollbar's maximum must follow it.
                reCountTable();
                refreshTable(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::updateRec():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }

    public void deleteRec() {
        try {
            int row=jTable.getSelectedRow();
            int result = JOptionPane.showOptionDialog(this, "Click Delete to remove this record, or Cancel", "Delete",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new String[] {"Delete", "Cancel"}, "Delete");
            if (result==JOptionPane.YES_OPTION) {
                // Deletes by absolute index, then updates the scrollbar range and reloads the
                // window.
                tableSource.deleteRec(beginIdx+row);
                reCountTable();
                refreshTable(true);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::updateRec():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    
    /**
     * lastIdx is the scroll pane's height divided by the row height: a 400 pixel pane with 16
     * pixel rows shows 25 rows, beginIdx through beginIdx+24.
     */
    public void refreshTable(final boolean isReload) throws Exception {
        int lastIdx=jScrollPane1.getHeight()/cellHight;
        tableModel.setRowCount(lastIdx);
        // The buffer is refetched when it lacks the top row or the row just below the window, or
        // when a reload is asked for; otherwise the rows already held are reused. With beginIdx
        // 100 and 25 rows, keys 100 and 125 must both be present.
        if (!table.containsKey(beginIdx+lastIdx) || !table.containsKey(beginIdx) || isReload) {
            //更换系统光标
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            table = tableSource.getBuffer(beginIdx, pageSize, isReload);
            //恢复系统光标
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // If this changes the bar's value, its adjustment listener runs and calls this method
        // again with beginIdx read back from the bar; the bar keeps its value inside its range, so
        // that can move beginIdx.
        jScrollBar1.setValue(beginIdx);
        
        for(int r=0; r<tableModel.getRowCount(); ++r) {
            // Rows missing from the buffer are shown as blank cells.
            ArrayList<String> tmpVector = table.get(r+beginIdx);
            if (tmpVector!=null) {
                for(int c=0; c<tableModel.getColumnCount(); ++c) {
                    // Each row list must hold at least as many values as there are columns.
                    tableModel.setValueAt(tmpVector.get(c), r, c);
                }
            } else 
                for(int c=0; c<tableModel.getColumnCount(); ++c) {
                    tableModel.setValueAt("", r, c);
                }
        }
        lineTableModel.setRowCount(tableModel.getRowCount());
        for(int i=0; i< lineTableModel.getRowCount(); i++) {
            // The row header shows absolute, zero-based row numbers.
            lineTableModel.setValueAt(i + beginIdx, i, 0);
        }
    }
    
    public JPopupMenu jPopupMenu1;
    public JScrollBar jScrollBar1;
    public JScrollPane jScrollPane1;
    
    /**
     * Buffer of fetched rows keyed by absolute row index; it is replaced whole on each fetch.
     */
    public TreeMap<Integer,ArrayList<String> > table;
    public TableSource tableSource;
    public TreePath treePath;
    private void initComponents() {
        jScrollBar1 = new javax.swing.JScrollBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        // Local alias of the table created in init.
        JTable jTable1 = this.jTable;
        
        // Resizing changes how many rows fit, so the window is rebuilt.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
               formComponentResized(evt);
            }
        });
        
        this.setLayout(new java.awt.BorderLayout());
        
        jScrollBar1.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                jScrollBar1AdjustmentValueChanged(evt);
            }
        });
        this.add(jScrollBar1, java.awt.BorderLayout.LINE_END);
        
        // The pane never scrolls vertically, because its model holds only the rows on screen;
        // jScrollBar1 moves through the whole source instead.
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        
        jTable1.setModel(tableModel);
        // Columns keep their preferred widths, and the pane scrolls sideways when they are wider
        // than the view.
        jTable1.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jTable1KeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);
        
        lineTableModel = new DefaultTableModel(new String[] {"row"}, 0);
        // The line numbers sit in the row header, so they stay in view when the pane scrolls
        // sideways and stay lined up with the data rows.
        jScrollPane1.setRowHeaderView(new LineNumberTable(lineTableModel));
        
        this.add(jScrollPane1, java.awt.BorderLayout.CENTER);
        
    }
    
        private void formComponentResized(java.awt.event.ComponentEvent evt) {
            try {
                refreshTable(false);
            } catch (Exception e) {
                JOptionPane.showMessageDialog (this
                    , "TableBuffered::formComponentResized():"+e.toString()
                    , "Exception", JOptionPane.DEFAULT_OPTION);
            }
        }
        
    private void jTable1KeyPressed(java.awt.event.KeyEvent evt) {
        // up/down keys shift the visible window when the selection reaches its edge
        try {
            if (KeyEvent.VK_UP==evt.getKeyCode()) {
              // A selected row of -1 (none) also counts as the top, so Up moves the window back
              // one row; at beginIdx 0 nothing happens.
              if (jTable.getSelectedRow()<=0 && beginIdx>0) {
                  beginIdx-=1;
                  refreshTable(false);
              }
            } else
            if (KeyEvent.VK_DOWN==evt.getKeyCode()) {
              int lastIdx=jTable.getRowCount();
              // Down within the last 4 rows pins the selection 5 rows from the bottom (or on the
              // top row when fewer than 5 show) and moves the window one row forward. For
              // example, with 25 rows, row 21 resets to row 20.
              if (jTable.getSelectedRow()>=lastIdx-4) {
                  jTable.setRowSelectionInterval(Math.max(lastIdx-5, 0), Math.max(lastIdx-5, 0));
                  beginIdx+=1;
                  refreshTable(false);
              }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::jTable1KeyPressed():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    
    private void jScrollBar1AdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
        try {
            // Dragging the bar moves the window directly; refreshing without a reload reuses the
            // buffer while it still covers the new window.
            beginIdx=jScrollBar1.getValue();
            refreshTable(false);
        } catch (Exception e) {
            JOptionPane.showMessageDialog (this
                , "TableBuffered::jScrollBar1AdjustmentValueChanged():"+e.toString()
                , "Exception", JOptionPane.DEFAULT_OPTION);
        }
    }
    
    /**
     * Read-only single-column table used as the row header, showing column 0 of the given model,
     * which holds the absolute row numbers.
     */
    public class LineNumberTable extends JTable {
        public LineNumberTable(DefaultTableModel tableMoel) {
            // This inner table serves only as a source of a model and a selection model; its
            // selection is not the data table's, so selecting a line number does not select a data
            // row.
            mainTable = new JTable(tableMoel);
            
            // Automatic column creation is off so that only the one column added below appears.
            setAutoCreateColumnsFromModel(false);
            setModel(mainTable.getModel());
            setSelectionModel(mainTable.getSelectionModel());
            setAutoscrolls(false);
            
            addColumn(new TableColumn());
            // Borrowing the header renderer makes the numbers look like header cells.
            getColumnModel().getColumn(0).setCellRenderer(
                mainTable.getTableHeader().getDefaultRenderer());
            getColumnModel().getColumn(0).setPreferredWidth(40);
            // Sizes the row header's viewport to this table's preferred size, so the header is
            // about as wide as its 40 pixel column.
            setPreferredScrollableViewportSize(getPreferredSize());
        }
        public boolean isCellEditable(int row, int column) {
            return false;
        }
        private JTable mainTable;
    }
    /**
     * Row height in pixels, read once in init; refreshTable divides the pane height by it.
     */
    public int cellHight;
    /**
     * Editable combo box whose drop-down lists values of column colName that match the typed text,
     * fetched from tableSource after each key release.
     */
    public class AutoComboBox extends JComboBox implements KeyListener {
        private JTextField edit = null;
        DefaultComboBoxModel model = null;
        public String colName="";
        public AutoComboBox() {
            model = new DefaultComboBoxModel();
            this.setModel(model);
            // The editor's text field is kept so that keys typed in it can be listened to and its
            // text read and restored.
            edit = (JTextField) this.getEditor().getEditorComponent();
            this.setEditable(true);
            edit.addKeyListener(this);
        }
        public void keyTyped(KeyEvent e) {
        }

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
            char ch = e.getKeyChar();
            // Keys with no character, such as the arrows, and Enter do not re-query, so moving
            // through or accepting a suggestion keeps the list.
            if (ch == KeyEvent.CHAR_UNDEFINED|| ch=='\n')
                return;
            
            String str = edit.getText();
            if (str.length() == 0) {
                this.hidePopup();
                return;
            }
            
            // Clearing the model also clears its selection.
            model.removeAllElements();
            try {
                for (String s : tableSource.searchColumnList(colName, str))
                    model.addElement(s);
            } catch(Exception exp){
                JOptionPane.showMessageDialog (TableBuffered.this
                    , exp.toString()
                    , "Error", JOptionPane.DEFAULT_OPTION);
            }

            // Hiding and then showing the popup sizes it to the new list.
            this.hidePopup();
            this.showPopup();

            // Adding the first element to an empty model selects it, which puts that suggestion in
            // the editor; putting the typed text back keeps what the user entered.
            edit.setText(str);
        }
}
    
}

/*
 * Converts a model spreadsheet by replacing protein names in the reaction sheet with gene names
 * looked up in the protein sheet. The two Browse buttons set src and dist and share currFile, so
 * each chooser opens near the last pick. Save needs both files set. It reads src into an in-memory
 * workbook, builds an abbreviation-to-gene map, rewrites the reaction sheet's Protein column and
 * writes the result to dist. Each handler reports a failure in a message dialog and leaves the
 * window open.
 */
package selvovio;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * <p>
 * モデルエディタ 2.0 のエクセルファイルの反応シートにあるプロテイン名を，
 * プロテインシートを参照して遺伝子名に置き換え，モデルエディタ 3.0 用のファイルとして書き出すツール．
 * <p>
 */
public class Transfer20To30 extends javax.swing.JFrame {

    /**
     * Source workbook read on Save. If it is still unset, opening the stream fails and the error
     * goes to the Save handler's dialog.
     */
    File src;
    /**
     * Output file written on Save, picked with the second Browse button.
     */
    File dist;
    /**
     * Last file picked by either chooser, used to seed the next chooser's starting location.
     */
    File currFile;

    public Transfer20To30() {
        initComponents();
    }

    /**
     * Builds the source row, the destination row and the Save/Exit pair in a group layout, and
     * wires each button to its handler.
     */
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        jLabel1.setText("Source File (Model Editor 2.0 Excel File):");

        jButton1.setText("Browse...");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel2.setText("Destination File (Model Editor 3.0 Excel File):");

        jButton2.setText("Browse...");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Save");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton4.setText("Exit");
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextField2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                            .addComponent(jTextField1, javax.swing.GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jButton2)
                            .addComponent(jButton1)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(150, 150, 150)
                        .addComponent(jButton3)
                        .addGap(18, 18, 18)
                        .addComponent(jButton4)))
                .addContainerGap())
        );

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton2))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton4)
                    .addComponent(jButton3))
                .addContainerGap(30, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Lets the user pick the source file and shows its absolute path. Cancelling leaves src and
     * the text field unchanged.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Preselecting the previous pick makes the chooser start in its folder.
            if (currFile != null) {
                fileChooser.setSelectedFile(currFile);
            }
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                currFile = src = fileChooser.getSelectedFile();
                jTextField1.setText(src.getAbsolutePath());
            }
        } catch (Exception e) {
            // The message names the handler, so the failing button can be told apart.
            JOptionPane.showMessageDialog(this, "jButton1ActionPerformed():" + e.toString(),
                    "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        try {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            if (currFile != null) {
                // 直前に選んだファイルと同じフォルダを初期位置にする
                fileChooser.setSelectedFile(new File(currFile.getParentFile(), "model_30_out.xls"));
            } else {
                fileChooser.setSelectedFile(new File("model_30_out.xls"));
            }
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Choosing a destination also moves currFile, so a later source Browse starts at
                // the destination file.
                currFile = dist = fileChooser.getSelectedFile();
                jTextField2.setText(dist.getAbsolutePath());
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "jButton2ActionPerformed():" + e.toString(),
                    "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Runs the whole conversion in one pass. The input stream stays open until the handler ends.
     * Any exception, including a missing sheet or an unset file, ends in the dialog below.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {
        try (InputStream inp = new FileInputStream(src)) {
            // WorkbookFactory detects the format from the stream, and wb.write later writes that
            // same format.
            Workbook wb = WorkbookFactory.create(inp);

            Sheet reacIdx = null;  // 反応シート
            Sheet protIdx = null;  // プロテインシート
            HashMap<String, String> protGeneMap = new HashMap<>();

            // すべてのシートを走査して，反応シートとプロテインシートを取得
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                Sheet sheet = wb.getSheetAt(i);
                String sheetName = sheet.getSheetName();
                if ("Reaction Index".equals(sheetName)) {
                    reacIdx = sheet;
                } else if ("Protein Index".equals(sheetName)) {
                    protIdx = sheet;
                }
            }

            // 反応シート名とプロテインシート名があることを（一応）確認して先へ
            if (reacIdx == null || protIdx == null) {
                // Both sheets are required; the message goes to the dialog and nothing is written.
                throw new Exception("Sheet Reaction Index or Protein Index not found!!");
            }

            // プロテインシートを走査し，GeneとAbbreviationの位置を見つけ，
            // AbbreviationをキーにGeneを登録（HashMap） 1行目は見出しなので飛ばす
            Row head = protIdx.getRow(0);
            int protGeneIdx = -100;       // -100 は列が見つかっていないことを表す
            int protAbbrevIdx = -100;

            // The scan stops once both headers are found. If a header appears twice before that,
            // the later column wins.
            for (int c = 0; c < head.getLastCellNum(); c++) {
                Cell cell = head.getCell(c);
                if ("Gene".equals(cell.getStringCellValue())) {
                    protGeneIdx = c;
                } else if ("Abbreviation".equals(cell.getStringCellValue())) {
                    protAbbrevIdx = c;
                }
                if (protGeneIdx >= 0 && protAbbrevIdx >= 0) {
                    break;
                }
            }

            // Empty rows and rows without an abbreviation are skipped; a missing gene cell counts as
            // no gene. Keys come from cell.toString(), so a numeric abbreviation becomes e.g.
            // "12.0". With duplicate abbreviations, the last row wins.
            for (int j = 1; j <= protIdx.getLastRowNum(); j++) {
                Row row = protIdx.getRow(j);
                if (row == null || row.getCell(protAbbrevIdx) == null) {
                    continue;
                }
                Cell geneCell = row.getCell(protGeneIdx);
                Cell protAbbrCell = row.getCell(protAbbrevIdx);
                // A row with Abbreviation P1 and Gene G1 maps P1 to G1. A row with no gene cell
                // maps P1 to an empty string, so P1 later vanishes from the reaction text.
                protGeneMap.put(protAbbrCell.toString(), geneCell == null ? "" : geneCell.toString());
            }

            // ここまで，AbbreviationをキーにGeneを取得する仕掛けができたので，
            // 反応シートも Protein見出しがある列を探して走査し，
            // その列のプロテイン名をGene名に変換する
            head = reacIdx.getRow(0);
            // Only the first column headed Protein is converted.
            int reactProtIdx = -100;

            for (int c = 0; c < head.getLastCellNum(); c++) {
                Cell cell = head.getCell(c);
                if ("Protein".equals(cell.getStringCellValue())) {
                    cell.setCellValue("Gene"); // このついでにシートの見出しを変えてしまう
                    reactProtIdx = c;
                    break;
                }
            }

            // Rows start at 1 to skip the header, and getLastRowNum is inclusive.
            for (int j = 1; j <= reacIdx.getLastRowNum(); j++) {
                Row row = reacIdx.getRow(j);
                // Empty rows and rows with no cell in that column are left unchanged.
                Cell cell = row == null ? null : row.getCell(reactProtIdx);
                if (cell == null) {
                    continue;
                }
                // toString is used here as in the protein scan, so a numeric protein cell gives
                // the same text as a numeric abbreviation key and still matches.
                String protList = cell.toString();
                if (!protList.isEmpty()) {
                    // プロテイン名の部分
                    String geneList = "";
                    // tag and tag2 are empty for the first item and hold the separator afterwards,
                    // so the result never starts with a separator.
                    String tag = "";
                    // Commas separate proteins and "+" separates subunits; spaces around either
                    // are dropped. "P1 + P2, P3" becomes "G1+G2, G3". A protein missing from the
                    // protein sheet keeps its name.
                    for (String s1 : protList.trim().split(" *, *")) {
                        // プロテインその１，２，…
                        String geneSet = "";
                        String tag2 = "";
                        for (String s2 : s1.trim().split(" *\\+ *")) {
                            // サブユニットごと区切る
                            geneSet += tag2 + protGeneMap.getOrDefault(s2, s2);
                            tag2 = "+";
                        }
                        geneList += tag + geneSet;
                        tag = ", ";
                    }
                    // The cell is rewritten as text even if it held a number. A cell whose text is
                    // empty is left as it was.
                    cell.setCellValue(geneList);
                }
            }

            // The modified workbook goes only to dist, which is opened only now that the source
            // has been read; the source file is never rewritten unless it is dist itself.
            try (OutputStream outp = new FileOutputStream(dist)) {
                wb.write(outp);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "jButton3ActionPerformed():" + e.toString(),
                    "Exception", JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Ends the JVM at once, the same as closing the window.
     */
    private void jButton4ActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Creates and shows the window on the event dispatch thread.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Transfer20To30().setVisible(true);
            }
        });
    }

    /**
     * jTextField1 and jButton1 form the source row, jTextField2 and jButton2 the destination row;
     * jButton3 saves and jButton4 exits.
     */
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
}

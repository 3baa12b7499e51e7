package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import velvelia.EmbedHSQL;
import welrania.gui.MainFrame;

/**
 * Test support: a main window on a fresh database, menu clicks on the event thread, a file chooser
 * answered with a given file, and any option pane shown meanwhile recorded as a failure.
 */
class FlowGui {

    MainFrame frame;
    File dir;

    FlowGui(boolean gpr) throws Exception{
        dir = Files.createTempDirectory("flow").toFile();
        EmbedHSQL db = new EmbedHSQL(new File(dir, "p/p").getPath());
        ModelDBUtil.createDBSchema(db, new String[]{"BIO_SYS_MODEL", "BIO_REF_DB", "BIO_GR_SYS_MODEL", "BIO_GR_REF_DB"});
        final MainFrame[] f = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> f[0] = new MainFrame());
        frame = f[0];
        frame.modeDb = db;
        frame.isGPRModel = gpr;
        // What a click on the "Reconstrucion" menu does.
        SwingUtilities.invokeAndWait(() -> {
            if (gpr) frame.gprFlowCtrl.openModelDatabase(frame.tree.getPathForRow(0));
            else frame.grFlowCtrl.openModelDatabase(frame.tree.getPathForRow(0));
        });
    }

    void close() throws Exception{
        frame.modeDb.close();
        SwingUtilities.invokeAndWait(() -> frame.dispose());
        try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())){
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /** The tree node under the project root at the given names. */
    Object node(String... names) throws Exception{
        TreePath path = frame.tree.getPathForRow(0);
        path = frame.tree.getChild(path).get("Model databases");
        for (String name : names){
            assertNotNull(name, path);
            path = frame.tree.getChild(path).get(name);
        }
        assertNotNull(path);
        return frame.tree.getObject(path);
    }

    /** Clicks the popup item on the event thread and answers its file chooser with file. */
    void click(JPopupMenu menu, String text, final File file) throws Exception{
        JMenuItem item = null;
        for (Component c : menu.getComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) item = (JMenuItem) c;
        assertNotNull(text, item);
        final JMenuItem menuItem = item;
        final List<String> panes = Collections.synchronizedList(new ArrayList<String>());
        final Map<Window, Boolean> seen = Collections.synchronizedMap(new IdentityHashMap<Window, Boolean>());
        final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        Thread driver = new Thread(() -> {
            while (!done.get()){
                for (Window w : Window.getWindows()){
                    if (!(w instanceof JDialog) || !w.isShowing() || seen.containsKey(w)) continue;
                    final JFileChooser chooser = find(w, JFileChooser.class);
                    final JOptionPane pane = find(w, JOptionPane.class);
                    if (chooser != null){
                        seen.put(w, true);
                        SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
                    } else if (pane != null){
                        seen.put(w, true);
                        panes.add(String.valueOf(pane.getMessage()));
                        SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.CLOSED_OPTION));
                    }
                }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        driver.start();
        SwingUtilities.invokeAndWait(() -> menuItem.doClick(0));
        done.set(true);
        driver.join();
        assertEquals("option panes", "[]", panes.toString());
    }

    static <T> T find(Component c, Class<T> type){
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()){
                T t = find(child, type);
                if (t != null) return t;
            }
        return null;
    }

    /** A sheet: its name, the header row, then data rows; a Double is a numeric cell, null no cell. */
    static Object[][] sheet(String name, Object[]... rows){
        Object[][] all = new Object[rows.length + 1][];
        all[0] = new Object[]{name};
        System.arraycopy(rows, 0, all, 1, rows.length);
        return all;
    }

    File workbook(String name, Object[][]... sheets) throws Exception{
        HSSFWorkbook wb = new HSSFWorkbook();
        for (Object[][] rows : sheets){
            Sheet sheet = wb.createSheet((String) rows[0][0]);
            for (int r = 1; r < rows.length; r++){
                Row row = sheet.createRow(r - 1);
                for (int c = 0; c < rows[r].length; c++){
                    Object v = rows[r][c];
                    if (v instanceof Double) row.createCell(c).setCellValue((Double) v);
                    else if (v != null) row.createCell(c).setCellValue((String) v);
                }
            }
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        wb.write(out);
        out.close();
        return file;
    }

    File text(String name, String content) throws Exception{
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** The rows of a query, each as its columns joined by "|" (null as ""), FILE_ID left out. */
    List<String> rows(String sql, Object... params) throws Exception{
        List<String> list = new ArrayList<String>();
        PreparedStatement stat = frame.modeDb.conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) stat.setObject(i + 1, params[i]);
        ResultSet res = stat.executeQuery();
        int n = res.getMetaData().getColumnCount();
        while (res.next()){
            List<String> cols = new ArrayList<String>();
            for (int i = 1; i <= n; i++)
                if (!res.getMetaData().getColumnName(i).equals("FILE_ID")) cols.add(res.getObject(i) == null ? "" : res.getObject(i).toString());
            list.add(String.join("|", cols));
        }
        stat.close();
        return list;
    }

    /** The FILE_ID of a model. */
    int fileId(String name, String gpr) throws Exception{
        PreparedStatement stat = frame.modeDb.conn.prepareStatement("SELECT FILE_ID FROM BIO_SYS_MODEL.FILES WHERE FILE_NAME = ? AND GPR = ?");
        stat.setString(1, name);
        stat.setString(2, gpr);
        ResultSet res = stat.executeQuery();
        assertTrue(name, res.next());
        int id = res.getInt(1);
        stat.close();
        return id;
    }
}

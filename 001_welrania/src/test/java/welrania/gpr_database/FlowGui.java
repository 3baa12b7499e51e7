package welrania.gpr_database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.rules.ExternalResource;

import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;

/**
 * Test support, a class rule: a shown main window on a fresh database (GuiDialogs.openProject),
 * popup items clicked with their file chooser answered and no option pane allowed, workbooks and
 * text files in a folder of its own, and query rows.
 */
class FlowGui extends ExternalResource {

    final boolean gpr;
    MainFrame frame;
    File dir;

    FlowGui(boolean gpr){
        this.gpr = gpr;
    }

    protected void before() throws Throwable{
        dir = Files.createTempDirectory("flow").toFile();
        frame = GuiDialogs.openProject(gpr);
    }

    protected void after(){
        try {
            GuiDialogs.closeProject(frame);
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())){
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /** The tree node under the project root at the given names. */
    Object node(String... names) throws Exception{
        String[] path = new String[names.length + 1];
        path[0] = "Model databases";
        System.arraycopy(names, 0, path, 1, names.length);
        TreePath tp = GuiDialogs.path(frame, path);
        assertNotNull(String.join("/", path), tp);
        return frame.tree.getObject(tp);
    }

    /** Clicks the popup item on the event thread and answers its file chooser with file. */
    void click(JPopupMenu menu, String text, File file) throws Exception{
        assertEquals("option panes", "[]", GuiDialogs.run(menu, text, GuiDialogs.file(file)).toString());
    }

    static Object[] row(Object... cells){
        return cells;
    }

    /** A sheet: its name, the header row, then data rows; a Double is a numeric cell, null no cell; a null row is a blank row. */
    static Object[][] sheet(String name, Object[]... rows){
        Object[][] all = new Object[rows.length + 1][];
        all[0] = new Object[]{name};
        System.arraycopy(rows, 0, all, 1, rows.length);
        return all;
    }

    File workbook(String name, Object[][]... sheets) throws Exception{
        HSSFWorkbook wb = new HSSFWorkbook();
        for (Object[][] rows : sheets){
            CoreFixtures.sheet(wb, (String) rows[0][0], java.util.Arrays.copyOfRange(rows, 1, rows.length));
        }
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        wb.write(out);
        out.close();
        return file;
    }

    File text(String name, String content) throws Exception{
        return CoreFixtures.write(dir, name, content);
    }

    /** The rows of a query, each as its columns joined by "|" (null as ""), FILE_ID left out. */
    List<String> rows(String sql, Object... params) throws Exception{
        return DraftFixture.list(frame.modeDb.conn, "", "FILE_ID", sql, params);
    }

    /** The FILE_ID of a model. */
    int fileId(String name, String gpr) throws Exception{
        List<String> ids = DraftFixture.list(frame.modeDb.conn, "", null, "SELECT FILE_ID FROM BIO_SYS_MODEL.FILES WHERE FILE_NAME = ? AND GPR = ?", name, gpr);
        assertTrue(name, !ids.isEmpty());
        return Integer.parseInt(ids.get(0));
    }
}

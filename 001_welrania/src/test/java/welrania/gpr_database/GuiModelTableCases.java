package welrania.gpr_database;

import static welrania.gui.GuiDialogs.onEdt;

import java.awt.Component;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;

import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;
import welrania.gui.ProjectTree;
import welrania.gui.TableBuffered;

/**
 * The table tabs of model "m" (FILE_ID 1) on a shown main window; GuiModelTableTest runs them on
 * a GPR model, GuiGRModelTableTest on a GR one. Before each test the model's rows are reset and
 * its tabs closed.
 */
public abstract class GuiModelTableCases {

    static MainFrame frame;

    abstract boolean gpr();

    /** The FILES row and the reference rows, made once. */
    abstract String[] project();

    /** The model's rows: DELETE statements, then INSERT statements. */
    abstract String[] reset();

    String schema(){
        return gpr() ? "BIO_SYS_MODEL" : "BIO_GR_SYS_MODEL";
    }

    @Before
    public void open() throws Exception{
        String[] reset = reset();
        if (frame == null){
            // the model's table nodes are listed from the rows present when the tree is built
            List<String> sql = new java.util.ArrayList<String>(java.util.Arrays.asList(project()));
            for (String s : reset){
                if (s.startsWith("INSERT")){
                    sql.add(s);
                }
            }
            frame = GuiDialogs.openProject(gpr(), sql.toArray(new String[0]));
        }else{
            CoreFixtures.sql(frame.modeDb, reset);
        }
        onEdt(new Runnable(){
            public void run(){
                for (Component c : frame.PathCompMap.values()){
                    frame.tabbedPane.remove(c);
                }
                frame.PathCompMap.clear();
            }});
    }

    @AfterClass
    public static void close() throws Exception{
        GuiDialogs.closeProject(frame);
        frame = null;
    }

    static TableBuffered openTab(String table) throws Exception{
        final ProjectTree.ActionItem item = (ProjectTree.ActionItem) frame.tree.getObject(GuiDialogs.path(frame, "Model databases", "m", table));
        onEdt(new Runnable(){
            public void run(){
                item.mouseDoubleClickedAction(item);
            }});
        return (TableBuffered) frame.PathCompMap.get(GuiDialogs.path(frame, "Model databases", "m", table));
    }

    List<String> rows(String table, String... cols) throws Exception{
        return CoreFixtures.column(frame.modeDb, "SELECT " + String.join("||'|'||", cols) + " FROM " + schema() + "." + table + " WHERE FILE_ID=1 ORDER BY ROW_NUM");
    }
}

package welrania.gpr_database;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import welrania.gui.GuiDialogs;
import welrania.gui.MainFrame;

/**
 * Shared by the Draft tests: rows inserted and read by SQL (FlowGui's rows too), steps run on the
 * event thread, and option panes answered from a background thread.
 */
class DraftFixture {

    static void insert(Connection conn, String into, Object... values) throws Exception{
        PreparedStatement stat = conn.prepareStatement("INSERT INTO " + into + " VALUES(" + String.join(", ", Collections.nCopies(values.length, "?")) + ")");
        for (int i = 0; i < values.length; i++) stat.setObject(i + 1, values[i]);
        stat.executeUpdate();
        stat.close();
    }

    /** The rows of a query, columns joined by '|' and rows by '\n'. */
    static String rows(Connection conn, String sql, Object... values) throws Exception{
        return String.join("\n", list(conn, "null", null, sql, values));
    }

    /** The rows of a query, each as its columns joined by '|', a null as nullText, the column named skip left out. */
    static List<String> list(Connection conn, String nullText, String skip, String sql, Object... values) throws Exception{
        PreparedStatement stat = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) stat.setObject(i + 1, values[i]);
        ResultSet res = stat.executeQuery();
        ArrayList<String> rows = new ArrayList<String>();
        while (res.next()){
            ArrayList<String> cols = new ArrayList<String>();
            for (int i = 1; i <= res.getMetaData().getColumnCount(); i++)
                if (!res.getMetaData().getColumnName(i).equals(skip)) cols.add(res.getObject(i) == null ? nullText : res.getObject(i).toString());
            rows.add(String.join("|", cols));
        }
        stat.close();
        return rows;
    }

    /** Runs a step on the event thread, as a menu or popup click runs it, and waits for it. */
    static void click(final Step step) throws Exception{
        final Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable(){
            public void run(){
                try {
                    step.run();
                } catch (Exception e){
                    error[0] = e;
                }
            }});
        if (error[0] != null) throw error[0];
    }

    interface Step {
        void run() throws Exception;
    }

    static TreePath child(MainFrame frame, TreePath parent, String name) throws Exception{
        return frame.tree.getChild(parent).get(name);
    }

    static ArrayList<String> children(MainFrame frame, TreePath parent) throws Exception{
        return new ArrayList<String>(frame.tree.getChild(parent).keySet());
    }

    /**
     * Presses, on each option pane that shows up, the next of the given buttons (or OK on a pane
     * without it) and keeps "title: message" of every pane.
     */
    static class Answers extends Thread {
        final LinkedList<String> buttons = new LinkedList<String>();
        final List<String> panes = Collections.synchronizedList(new ArrayList<String>());
        volatile boolean done;

        Answers(String... pButtons){
            Collections.addAll(buttons, pButtons);
            setDaemon(true);
            start();
        }

        public void run(){
            Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
            // answered from the second look on, as GuiDialogs does
            Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
            while (!done){
                for (Window w : Window.getWindows()){
                    if (!(w instanceof JDialog) || !w.isShowing() || handled.contains(w) || seen.add(w)) continue;
                    JOptionPane pane = find((Container) w, JOptionPane.class, null);
                    if (pane == null) continue;
                    AbstractButton button = buttons.isEmpty() ? null : find((Container) w, AbstractButton.class, buttons.peek());
                    if (button != null) buttons.poll();
                    else button = find((Container) w, AbstractButton.class, "OK");
                    if (button == null) continue;
                    Object msg = pane.getMessage();
                    String text = msg instanceof Object[] ? String.valueOf(((Object[]) msg)[0]) : String.valueOf(msg);
                    panes.add(((JDialog) w).getTitle() + ": " + text);
                    handled.add(w);
                    final AbstractButton press = button;
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            press.doClick();
                        }});
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e){
                    return;
                }
            }
        }

        /** The panes seen so far, one a line; stops answering. */
        String finish(){
            done = true;
            return String.join("\n", panes);
        }

        static <T extends Component> T find(Container c, Class<T> type, String text){
            for (T t : GuiDialogs.findAll(c, type))
                if (text == null || text.equals(((AbstractButton) t).getText())) return t;
            return null;
        }
    }
}

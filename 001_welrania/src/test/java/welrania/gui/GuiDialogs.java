package welrania.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import velvelia.EmbedHSQL;
import welrania.gpr_database.CoreFixtures;

/**
 * Test driver of the program's modal dialogs: a daemon thread answers the dialogs that open, in
 * order, on the event thread. Message boxes are closed and their text kept in messages; an option
 * dialog left without an answer is cancelled and noted there too.
 */
public class GuiDialogs extends Thread{

    /** Acts on a showing dialog; false when the dialog is not the one this answer is for. */
    public interface Answer{
        boolean answer(JDialog dialog) throws Exception;
    }

    final LinkedList<Answer> answers = new LinkedList<Answer>();
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    volatile boolean running = true;

    public GuiDialogs(Answer... pAnswers){
        answers.addAll(Arrays.asList(pAnswers));
        setDaemon(true);
        start();
    }

    public void run(){
        while (running){
            try{
                SwingUtilities.invokeAndWait(new Runnable(){
                    public void run(){
                        scan();
                    }});
                Thread.sleep(40);
            }catch(Exception e){
                messages.add("driver: " + e);
            }
        }
    }

    /**
     * Dialogs seen on an earlier scan. A dialog is answered only from its second scan on: one shown
     * from a worker thread and closed at once could leave that thread waiting in its modal loop.
     */
    final Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());

    void scan(){
        for (Window w : Window.getWindows()){
            if (!(w instanceof JDialog) || !w.isShowing() || w instanceof WaitDialog || seen.add(w)){
                continue;
            }
            JDialog d = (JDialog) w;
            try{
                if (!answers.isEmpty() && answers.peek().answer(d)){
                    answers.poll();
                    return;
                }
            }catch(Exception e){
                messages.add("answer: " + e);
                answers.poll();
            }
            JOptionPane pane = find(d, JOptionPane.class);
            if (pane != null && pane.getOptions() == null){
                messages.add(String.valueOf(pane.getMessage()));
                pane.setValue(JOptionPane.OK_OPTION);
            }else if (pane != null && answers.isEmpty()){
                messages.add("unanswered: " + text(pane));
                Object[] options = pane.getOptions();
                pane.setValue(options[options.length - 1]);
            }
        }
    }

    /** Waits until every answer is used, then stops the thread; false on timeout. */
    public boolean finish(long millis) throws Exception{
        long end = System.currentTimeMillis() + millis;
        while (!answers.isEmpty() && System.currentTimeMillis() < end){
            Thread.sleep(40);
        }
        running = false;
        join();
        return answers.isEmpty();
    }

    /** Approves the file chooser with this file. */
    public static Answer file(final File f){
        return new Answer(){
            public boolean answer(JDialog d){
                JFileChooser chooser = find(d, JFileChooser.class);
                if (chooser == null){
                    return false;
                }
                chooser.setSelectedFile(f);
                chooser.approveSelection();
                return true;
            }};
    }

    /** Presses an option of an option dialog. */
    public static Answer press(final String option){
        return fill(Collections.<String, String>emptyMap(), option);
    }

    /**
     * Types values into the text fields of an option dialog, each found by the label or button
     * just before it (":" and blanks dropped), then presses the option.
     */
    public static Answer fill(final Map<String, String> values, final String option){
        return new Answer(){
            public boolean answer(JDialog d){
                JOptionPane pane = find(d, JOptionPane.class);
                if (pane == null || pane.getOptions() == null || !Arrays.asList(pane.getOptions()).contains(option)){
                    return false;
                }
                String name = null;
                for (Component c : all(pane)){
                    if (c instanceof JLabel){
                        name = ((JLabel) c).getText();
                    }else if (c instanceof AbstractButton){
                        name = ((AbstractButton) c).getText();
                    }else if (c instanceof JTextField && name != null){
                        String key = name.replace(":", "").trim();
                        if (values.containsKey(key)){
                            ((JTextField) c).setText(values.get(key));
                        }
                    }
                }
                pane.setValue(option);
                return true;
            }};
    }

    /** Clicks a button of a dialog of this class later on the event thread, so it may open another. */
    public static Answer click(final Class<?> dialogClass, final String button){
        return new Answer(){
            public boolean answer(JDialog d){
                if (!dialogClass.isInstance(d) && find(d, dialogClass) == null){
                    return false;
                }
                for (final Component c : all(d)){
                    if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())){
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run(){
                                ((AbstractButton) c).doClick();
                            }});
                        return true;
                    }
                }
                return false;
            }};
    }

    public static <T> T find(Container root, Class<T> type){
        for (Component c : all(root)){
            if (type.isInstance(c)){
                return type.cast(c);
            }
        }
        return null;
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type){
        List<T> list = new ArrayList<T>();
        for (Component c : all(root)){
            if (type.isInstance(c)){
                list.add(type.cast(c));
            }
        }
        return list;
    }

    public static List<Component> all(Container root){
        List<Component> list = new ArrayList<Component>();
        for (Component c : root.getComponents()){
            list.add(c);
            if (c instanceof Container){
                list.addAll(all((Container) c));
            }
        }
        return list;
    }

    /** The message of an option pane as text. */
    public static String text(JOptionPane pane){
        Object m = pane.getMessage();
        return m instanceof Object[] ? Arrays.toString((Object[]) m) : String.valueOf(m);
    }

    /**
     * A shown main window over a fresh file database with the four schemas, with the
     * "Reconstrucion" menu clicked as a user would, for the GPR or the GR kind of project. The
     * SQL statements run on the database first.
     */
    public static MainFrame openProject(boolean gpr, String... sql) throws Exception{
        EmbedHSQL db = CoreFixtures.newDb("gui");
        CoreFixtures.sql(db, sql);
        return openProject(db, gpr);
    }

    /** A shown main window over this database, with the "Reconstrucion" menu clicked. */
    public static MainFrame openProject(final EmbedHSQL db, final boolean gpr) throws Exception{
        final MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(new Runnable(){
            public void run(){
                frame[0] = new MainFrame();
                frame[0].modeDb = db;
                frame[0].isGPRModel = gpr;
                frame[0].setSize(1000, 700);
                frame[0].setVisible(true);
            }});
        reconstruction(frame[0]);
        return frame[0];
    }

    /** A click on the title of the "Reconstrucion" menu. */
    public static void reconstruction(final MainFrame frame) throws Exception{
        onEdt(new Runnable(){
            public void run(){
                JMenu menu = frame.getJMenuBar().getMenu(0);
                menu.dispatchEvent(new MouseEvent(menu, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }});
    }

    /** A shown frame of this size holding the component alone. */
    public static JFrame show(final Component c, final int width, final int height) throws Exception{
        final JFrame frame = new JFrame();
        onEdt(new Runnable(){
            public void run(){
                frame.getContentPane().add(c);
                frame.setSize(width, height);
                frame.setVisible(true);
            }});
        return frame;
    }

    public static void closeProject(final MainFrame frame) throws Exception{
        SwingUtilities.invokeAndWait(new Runnable(){
            public void run(){
                frame.dispose();
            }});
        frame.modeDb.close();
    }

    /** The tree path under "Project" named by the node names. */
    public static TreePath path(MainFrame frame, String... names) throws Exception{
        TreePath path = frame.tree.getPathForRow(0);
        for (String n : names){
            path = frame.tree.getChild(path).get(n);
            if (path == null){
                return null;
            }
        }
        return path;
    }

    /** Runs on the event thread and waits, as a menu click or a double-click would run. */
    public static void onEdt(final Runnable r) throws Exception{
        if (SwingUtilities.isEventDispatchThread()){
            r.run();
        }else{
            SwingUtilities.invokeAndWait(r);
        }
    }


    /** Runs on the event thread while the dialogs it opens get these answers; returns the messages. */
    public static List<String> run(Runnable r, Answer... answers) throws Exception{
        GuiDialogs driver = new GuiDialogs(answers);
        onEdt(r);
        org.junit.Assert.assertTrue("dialogs left unanswered " + driver.messages, driver.finish(5000));
        return driver.messages;
    }

    /** A popup menu item chosen while the dialogs it opens get these answers; returns the messages. */
    public static List<String> run(final JPopupMenu menu, final String item, Answer... answers) throws Exception{
        return run(new Runnable(){
            public void run(){
                for (Component c : menu.getComponents()){
                    if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())){
                        ((JMenuItem) c).doClick();
                        return;
                    }
                }
                throw new IllegalArgumentException("no menu item " + item);
            }}, answers);
    }

    public static void select(final TableBuffered tab, final int row) throws Exception{
        onEdt(new Runnable(){
            public void run(){
                tab.jTable.setRowSelectionInterval(row, row);
            }});
    }

    public static HashMap<String, String> map(String... kv){
        HashMap<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2){
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * A click on a row of the tab's table, then a key pressed, as the user does; the key goes to
     * whatever has the focus.
     */
    public static void key(final TableBuffered tab, final int row, final int keyCode) throws Exception{
        onEdt(new Runnable(){
            public void run(){
                java.awt.Rectangle r = tab.jTable.getCellRect(row, 0, true);
                long now = System.currentTimeMillis();
                tab.jTable.dispatchEvent(new MouseEvent(tab.jTable, MouseEvent.MOUSE_PRESSED, now, java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
                tab.jTable.dispatchEvent(new MouseEvent(tab.jTable, MouseEvent.MOUSE_RELEASED, now, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
                tab.jTable.dispatchEvent(new MouseEvent(tab.jTable, MouseEvent.MOUSE_CLICKED, now, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
            }});
        Thread.sleep(300);
        onEdt(new Runnable(){
            public void run(){
                tab.jTable.dispatchEvent(new java.awt.event.KeyEvent(tab.jTable, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
            }});
    }
}

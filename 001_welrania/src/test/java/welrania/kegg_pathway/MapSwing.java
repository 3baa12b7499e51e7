/*
 * Drives the program's modal dialogs from a test thread and holds the map fixtures the reader
 * tests parse. run posts the action to the event thread, then performs each Step on the calling
 * thread. Each step polls the showing windows with waitFor and find, acts on the component through
 * invokeLater, and waits with waitGone until it closes. After the steps, run waits for the action
 * to end and fails if an option pane is still open. The string builders gene, compound, alias and
 * species assemble the KGML and SBML fixtures, and startKgmlServer launches the stub server
 * process these tests use.
 */
package welrania.kegg_pathway;

import static org.junit.Assert.fail;
import static welrania.gui.GuiDialogs.onEdt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import welrania.gpr_database.CoreFixtures;
import welrania.gui.GuiDialogs;

/**
 * Test helper: answers the program's own modal dialogs the way a user would (pick a file in the
 * chooser, press a button of an option pane), and starts the KGML stand-in of stubs/.
 */
class MapSwing {

    /** One answer to one dialog, in the order the program opens them. */
    interface Step {
        /**
         * Runs on the test thread, not the event thread; it must find its dialog itself, since the
         * action may still be opening it.
         */
        void perform() throws Exception;
    }

    /** Runs action on the event thread and answers its dialogs with the steps, in order. */
    static void run(Runnable action, Step... steps) throws Exception {
        // The action runs inside invokeLater and may block in a modal dialog's loop, which keeps
        // dispatching events. Tasks the steps post with later therefore still run while the action
        // waits. The latch is released in finally, so an exception in the action still ends the
        // wait.
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        // Steps run in the given order; one that finds no dialog fails inside waitFor and stops
        // the test before the latch wait.
        for (Step step : steps) {
            step.perform();
        }
        // After the last answer the action gets 30 seconds to finish; on timeout, the text of any
        // open pane is put into the failure message.
        if (!done.await(30, TimeUnit.SECONDS)) {
            fail("action did not finish; open dialog: " + describeOpenPane());
        }
        // A pane still open here is one no step answered.
        String open = describeOpenPane();
        if (open != null) {
            fail("unexpected dialog left open: " + open);
        }
    }

    static Step chooseFile(File file) {
        return () -> {
            // Takes the first showing file chooser, whatever its title.
            JFileChooser chooser = waitFor(JFileChooser.class, c -> true);
            // The selection and approval run together on the event thread, so the chooser never
            // closes with a stale selection.
            later(() -> {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            });
            // Waits for the chooser to close, so the next step cannot pick up this same dialog.
            waitGone(chooser);
        };
    }

    static Step press(String button) {
        // Presses the button without filling any field.
        return press(button, pane -> { });
    }

    /** Fills the option pane (its own fields) and then presses the named button. */
    static Step press(String button, Consumer<JOptionPane> fill) {
        return () -> {
            JOptionPane pane = waitFor(JOptionPane.class, p -> true);
            // Matches the button by its exact text; on a miss the pane's text is put into the
            // failure message.
            AbstractButton but = find(pane, AbstractButton.class, b -> button.equals(b.getText()));
            if (but == null) {
                fail("expected a dialog with button " + button + ", got: " + GuiDialogs.text(pane));
            }
            // fill runs in the same event-thread task just before the click, so the pane's fields
            // are set before pressing the button closes it.
            later(() -> {
                fill.accept(pane);
                but.doClick();
            });
            waitGone(pane);
        };
    }

    /** Clicks a showing menu item or button anywhere on screen; its action runs on the event thread. */
    static void click(String text) throws Exception {
        // A button whose tooltip equals text also matches, which covers toolbar buttons without a
        // caption.
        AbstractButton but = waitFor(AbstractButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
        onEdt(() -> but.doClick());
    }

    static <T extends Component> T waitFor(Class<T> type, Predicate<T> cond) throws Exception {
        // Polls every 50 ms for up to 20 seconds; each round searches on the event thread and
        // keeps the first match across showing windows.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ArrayList<T> found = new ArrayList<T>();
            // The search runs on the event thread because it walks live Swing component trees.
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing()) {
                        T c = find(w, type, cond);
                        if (c != null) {
                            found.add(c);
                            return;
                        }
                    }
                }
            });
            if (!found.isEmpty()) {
                // a dialog shown from a worker thread is left a moment to enter its modal loop
                if (SwingUtilities.getWindowAncestor(found.get(0)) instanceof JDialog || found.get(0) instanceof JDialog) {
                    Thread.sleep(100);
                }
                return found.get(0);
            }
            // When something other than an option pane is wanted, an open option pane means the
            // program showed an unexpected message. The test fails at once instead of waiting out
            // the timeout.
            if (type != JOptionPane.class && describeOpenPane() != null) {
                fail("expected " + type.getSimpleName() + ", got dialog: " + describeOpenPane());
            }
            Thread.sleep(50);
        }
        fail("no " + type.getSimpleName() + " appeared; open dialog: " + describeOpenPane());
        // fail throws, so this return is never reached; it only gives the method a value to
        // return.
        return null;
    }

    /** The first showing component of the type that meets cond: root, then its children in depth-first order. */
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> cond) {
        // A component that is not a Container has no children, so only root itself is tested; root
        // is put first so it is matched before its children.
        List<Component> all = root instanceof Container ? GuiDialogs.all((Container) root) : new ArrayList<Component>();
        all.add(0, root);
        for (Component c : all) {
            if (type.isInstance(c) && c.isShowing() && cond.test(type.cast(c))) {
                return type.cast(c);
            }
        }
        return null;
    }

    static String describeOpenPane() throws Exception {
        // A one-element array lets the event-thread lambda hand back its result. If several
        // dialogs show panes, the last one visited wins, and null means none is open.
        String[] res = new String[1];
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find(w, JOptionPane.class, p -> true);
                    if (pane != null) {
                        res[0] = GuiDialogs.text(pane);
                    }
                }
            }
        });
        return res[0];
    }

    /** After a failed test: closes whatever dialogs it left, so the next test starts clean. */
    static void closeDialogs() throws Exception {
        // Hides every showing dialog, up to 20 rounds 100 ms apart; it repeats because hiding one
        // may let the code waiting on it open the next.
        for (int i = 0; i < 20; i++) {
            boolean[] open = new boolean[1];
            onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        open[0] = true;
                        w.setVisible(false);
                    }
                }
            });
            // The first round that finds no dialog ends the cleanup.
            if (!open[0]) {
                return;
            }
            Thread.sleep(100);
        }
    }

    static void waitGone(Component c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to 10 seconds and returns quietly on timeout. A dialog that
        // stays open is caught later by run or waitFor.
        while (c.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Starts stubs/KgmlServer.java (found from the module directory) on a free port; returns its URL. */
    static Process startKgmlServer(File folder, String[] url) throws Exception {
        // url is an out-parameter: its first slot is filled by startStub, and "0" is passed as the
        // port argument.
        Process p = CoreFixtures.startStub("KgmlServer.java", url, folder.getPath(), "0");
        // The address must be a loopback http URL; otherwise the process is destroyed before
        // failing, so it is not left running.
        if (url[0] == null || !url[0].startsWith("http://127.0.0.1:")) {
            p.destroy();
            fail("stand-in did not start: " + url[0]);
        }
        return p;
    }

    /** KGML with a DOCTYPE naming a DTD on the web: a two-box reaction, a one-box one, a map box, an unlinked compound. */
    static final String KGML_RN00010 = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE pathway SYSTEM \"https://www.kegg.jp/kegg/xml/KGML_v0.7.2_.dtd\">\n"
            + "<pathway name=\"path:rn00010\" org=\"rn\" number=\"00010\" title=\"Glycolysis\">\n"
            + gene("1", "R00299", 100, 100) + gene("2", "R00299", 100, 200) + gene("7", "R00351", 300, 300)
            + compound("3", "C00031", 0, 150) + compound("4", "C00668", 200, 150)
            + compound("5", "C00092", 400, 300) + compound("8", "C00158", 600, 600)
            + " <entry id=\"6\" name=\"path:rn00020\" type=\"map\">\n"
            + "  <graphics name=\"Citrate cycle\" fgcolor=\"#000000\" bgcolor=\"#FFFFFF\" type=\"roundrectangle\" x=\"300\" y=\"150\" width=\"80\" height=\"25\"/>\n"
            + " </entry>\n"
            + " <relation entry1=\"6\" entry2=\"1\" type=\"maplink\"><subtype name=\"compound\" value=\"4\"/></relation>\n"
            + " <reaction id=\"1\" name=\"rn:R00299\" type=\"irreversible\">\n"
            + "  <substrate id=\"3\" name=\"cpd:C00031\"/><product id=\"4\" name=\"cpd:C00668\"/>\n"
            + " </reaction>\n"
            + " <reaction id=\"7\" name=\"rn:R00351\" type=\"reversible\">\n"
            + "  <substrate id=\"4\" name=\"cpd:C00668\"/><product id=\"5\" name=\"cpd:C00092\"/>\n"
            + " </reaction>\n"
            + "</pathway>\n";

    /** A second pathway for the map box: one reaction between two compounds. */
    static final String KGML_RN00020 = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE pathway SYSTEM \"https://www.kegg.jp/kegg/xml/KGML_v0.7.2_.dtd\">\n"
            + "<pathway name=\"path:rn00020\" org=\"rn\" number=\"00020\" title=\"Citrate cycle\">\n"
            + gene("1", "R00352", 50, 0) + compound("2", "C00036", 0, 0) + compound("3", "C00158", 100, 0)
            + " <reaction id=\"1\" name=\"rn:R00352\" type=\"reversible\">\n"
            + "  <substrate id=\"2\" name=\"cpd:C00036\"/><product id=\"3\" name=\"cpd:C00158\"/>\n"
            + " </reaction>\n"
            + "</pathway>\n";

    /**
     * Builds a reaction box whose entry name, reaction attribute and caption all come from rn, as
     * a 46 by 17 rectangle at (x, y); two calls with the same rn give two boxes of one reaction.
     */
    static String gene(String id, String rn, int x, int y) {
        return " <entry id=\"" + id + "\" name=\"rn:" + rn + "\" type=\"reaction\" reaction=\"rn:" + rn + "\">\n"
                + "  <graphics name=\"" + rn + "\" fgcolor=\"#000000\" bgcolor=\"#BFBFFF\" type=\"rectangle\" x=\"" + x
                + "\" y=\"" + y + "\" width=\"46\" height=\"17\"/>\n </entry>\n";
    }

    /**
     * Builds a compound as an 8 by 8 circle at (x, y) named cpd: plus cpd; repeating cpd gives a
     * second copy of the same compound.
     */
    static String compound(String id, String cpd, int x, int y) {
        return " <entry id=\"" + id + "\" name=\"cpd:" + cpd + "\" type=\"compound\">\n"
                + "  <graphics name=\"" + cpd + "\" fgcolor=\"#000000\" bgcolor=\"#FFFFFF\" type=\"circle\" x=\"" + x
                + "\" y=\"" + y + "\" width=\"8\" height=\"8\"/>\n </entry>\n";
    }

    /** CellDesigner layout: two molecules, a protein modifier, a reaction without a name. */
    static final String CELL_DESIGNER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<sbml xmlns=\"http://www.sbml.org/sbml/level2/version4\" xmlns:celldesigner=\"http://www.sbml.org/2001/ns/celldesigner\" level=\"2\" version=\"4\">\n"
            + "<model id=\"m\"><annotation><celldesigner:listOfSpeciesAliases>\n"
            + alias("s1", 250, 310) + alias("s2", 450, 310) + alias("s3", 350, 250)
            + "</celldesigner:listOfSpeciesAliases></annotation>\n"
            + "<listOfSpecies>\n" + species("s1", "glucose", "SIMPLE_MOLECULE") + species("s2", "g6p", "SIMPLE_MOLECULE")
            + species("s3", "HK", "PROTEIN") + "</listOfSpecies>\n"
            + "<listOfReactions><reaction id=\"re1\" reversible=\"false\"><annotation>\n"
            + "<celldesigner:baseReactants><celldesigner:baseReactant species=\"s1\"/></celldesigner:baseReactants>\n"
            + "<celldesigner:baseProducts><celldesigner:baseProduct species=\"s2\"/></celldesigner:baseProducts>\n"
            + "<celldesigner:listOfModification><celldesigner:modification modifiers=\"s3\"/></celldesigner:listOfModification>\n"
            + "</annotation></reaction></listOfReactions>\n"
            + "</model></sbml>\n";

    /**
     * Builds a layout alias with id "a_" plus the species id and fixed 70 by 25 bounds at (x, y).
     */
    static String alias(String sp, int x, int y) {
        return "<celldesigner:speciesAlias id=\"a_" + sp + "\" species=\"" + sp + "\"><celldesigner:bounds x=\"" + x + "\" y=\""
                + y + "\" w=\"70\" h=\"25\"/></celldesigner:speciesAlias>\n";
    }

    /**
     * Builds a species whose class is set in its speciesIdentity annotation.
     */
    static String species(String id, String name, String cls) {
        return "<species id=\"" + id + "\" name=\"" + name + "\" compartment=\"default\"><annotation>"
                + "<celldesigner:speciesIdentity><celldesigner:class>" + cls + "</celldesigner:class></celldesigner:speciesIdentity>"
                + "</annotation></species>\n";
    }
}

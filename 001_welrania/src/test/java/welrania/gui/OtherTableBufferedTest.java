/*
 * Tests paging, sorting and row edits of TableBuffered, and the row buffer of DefaultsTableSource,
 * over HTTP against a table server process that is started once for the class from a temporary TSV
 * of 100 rows. The first test drives the component in a shown frame and answers its dialogs
 * through GuiDialogs.run. The second test calls the source directly. Both tests share the one
 * server, so its rows carry over from one test to the other.
 */
package welrania.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static welrania.gui.GuiDialogs.fill;
import static welrania.gui.GuiDialogs.map;
import static welrania.gui.GuiDialogs.press;
import static welrania.gui.GuiDialogs.run;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import welrania.gpr_database.CoreFixtures;

/** TableBuffered and DefaultsTableSource against the stand-in table server in ../stubs. */
public class OtherTableBufferedTest {
    /**
     * Shared by both tests and set once in startServer; url points at the server's table path on
     * the loopback port.
     */
    static Process server;
    static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        File tsv = File.createTempFile("table", ".tsv");
        tsv.deleteOnExit();
        List<String> lines = new ArrayList<>();
        lines.add("Abbreviation\tName");
        // Rows are written in descending order, R99 first and R00 last, so unsorted row index i
        // holds R(99-i).
        for (int i = 99; i >= 0; i--) lines.add(String.format("R%02d\tname%02d", i, i));
        Files.write(tsv.toPath(), lines);
        // Binding a server socket to port 0 makes the system pick a free loopback port; the socket
        // is closed again so the server process can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String[] line = new String[1];
        server = CoreFixtures.startStub("TableServer.java", line, tsv.getPath(), "" + port);
        // If startStub leaves line[0] null, setup fails here and no test runs.
        assertNotNull("server started", line[0]);
        url = "http://127.0.0.1:" + port + "/table";
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static Object cell(TableBuffered tb, int row, int col) {
        return tb.tableModel.getValueAt(row, col);
    }

    @Test(timeout = 120000)
    public void pagesSortsUpdatesInsertsAndDeletesThroughServer() throws Exception {
        final TableBuffered tb = new TableBuffered("REACTION_INDEX", "1", "user1", url);
        final JFrame frame = GuiDialogs.show(tb, 500, 300);
        try {
            tb.pageSize = 40;
            // Scrolling to 50 shows file row 50 at the top of the table; with descending rows that
            // row is R49 (99 - 50).
            SwingUtilities.invokeAndWait(() -> tb.jScrollBar1.setValue(50));
            assertEquals("R49", cell(tb, 0, 0));
            assertEquals(50, tb.lineTableModel.getValueAt(0, 0));

            // An empty message list means no message box opened during the sort. After an
            // ascending sort, row 50 holds R50.
            assertEquals(Collections.emptyList(), run(() -> tb.sortByColumn("Abbreviation"), press("Submit")));
            assertEquals("R50", cell(tb, 0, 0));

            SwingUtilities.invokeAndWait(() -> tb.jScrollBar1.setValue(0));
            tb.jTable.changeSelection(1, 0, false, false);
            // Row 1 is R01 after the sort. Only the Name field is filled, so the abbreviation
            // stays as it was.
            assertEquals(Collections.emptyList(), run(() -> tb.updateRec(), fill(map("Name", "changed"), "Submit")));
            assertEquals("changed", cell(tb, 1, 1));
            assertEquals("R01", cell(tb, 1, 0));

            // The new row appears at the selected index 1, which pushes R01 down to row 2.
            assertEquals(Collections.emptyList(), run(() -> tb.insertRec(), fill(map("Abbreviation", "NEW", "Name", "new one"), "Submit")));
            assertEquals("NEW", cell(tb, 1, 0));
            assertEquals("R01", cell(tb, 2, 0));

            tb.jTable.changeSelection(0, 0, false, false);
            // Deleting row 0 (R00) moves NEW up to row 0 and the changed R01 up to row 1.
            assertEquals(Collections.emptyList(), run(() -> tb.deleteRec(), press("Delete")));
            assertEquals("NEW", cell(tb, 0, 0));
            assertEquals("changed", cell(tb, 1, 1));
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void bufferIsReusedPastTheEndAndFailedSortIsReported() throws Exception {
        TableSource.DefaultsTableSource src = new TableSource.DefaultsTableSource("REACTION_INDEX", "1", "user1", url);
        int n = src.getTotalRows();
        // A buffer asked for from the last row holds 20 rows. Asking again past the end without
        // the flag gives back the same map; with the flag set, a new map is built.
        TreeMap<Integer, ArrayList<String>> last = src.getBuffer(n, 40, false);
        assertEquals(20, last.size());
        assertSame(last, src.getBuffer(n + 10, 40, false));
        assertNotSame(last, src.getBuffer(n + 10, 40, true));
        try {
            src.sortByColumn("NoSuchColumn");
            fail();
        } catch (Exception e) {
            assertEquals("Sorting column NoSuchColumn failed!!", e.getMessage());
        }
    }
}

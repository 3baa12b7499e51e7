/*
 * Exercises a command-line entry point and two Swing frames of the selvovio package. The output of
 * Main is captured by swapping System.out. Transfer20To30 is driven with .xls workbooks built on
 * the fly in a temporary folder, and GuiDialogs.run answers the dialogs it opens. The written
 * workbook is then read back with POI to check that protein abbreviations in Reaction Index become
 * the genes listed in Protein Index. SomeDialogs is painted into an off-screen image, and its blue
 * pixels are counted.
 */
package selvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welrania.gpr_database.CoreFixtures.sheet;
import static welrania.gui.GuiDialogs.file;
import static welrania.gui.GuiDialogs.findAll;
import static welrania.gui.GuiDialogs.run;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OtherSelvovioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainPrintsWhichSampleEquationsMatch() {
        // Standard output is restored in finally so that a failure inside main does not leave
        // later tests writing into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // Carriage returns are stripped so that the expected text also holds where the line
        // separator is \r\n.
        assertEquals("true\nfalse\ntrue\n", out.toString().replace("\r", ""));
    }

    /**
     * The Protein Index sheet maps P1, P2 and P3 to b0001, b0002 and b0003, and is only added when
     * withProteins is set. The first row of each sheet is its header.
     */
    private File workbook(String name, boolean withProteins) throws Exception {
        Workbook wb = new HSSFWorkbook();
        if (withProteins) {
            sheet(wb, "Protein Index", new String[][] {{"Abbreviation", "Name", "Gene"},
                {"P1", "one", "b0001"}, {"P2", "two", "b0002"}, {"P3", "three", "b0003"}});
        }
        sheet(wb, "Reaction Index", new String[][] {{"Abbreviation", "Protein", "Note"},
            {"R1", "P1 + P2, P3", "x"}, {"R2", "P3", ""}});
        File f = tmp.newFile(name);
        try (OutputStream os = new FileOutputStream(f)) {
            wb.write(os);
        }
        return f;
    }

    @Test(timeout = 60000)
    public void transferBrowseBrowseSaveWritesGenesInPlaceOfProteins() throws Exception {
        File src = workbook("model20.xls", true);
        File dist = new File(tmp.getRoot(), "model30.xls");
        Transfer20To30 frame = new Transfer20To30();
        List<JButton> buttons = findAll(frame.getContentPane(), JButton.class);
        // Buttons are sorted by vertical position so that the topmost one gets the source file and
        // the next one gets the destination, whatever order findAll returns.
        buttons.sort(Comparator.comparingInt(b -> b.getY()));
        run(() -> buttons.get(0).doClick(), file(src));
        run(() -> buttons.get(1).doClick(), file(dist));
        // Save is found by its label, not by its position.
        for (JButton b : buttons) if ("Save".equals(b.getText())) b.doClick();
        frame.dispose();

        Workbook wb = WorkbookFactory.create(new FileInputStream(dist));
        Sheet reac = wb.getSheet("Reaction Index");
        assertEquals("Gene", reac.getRow(0).getCell(1).getStringCellValue());
        // Trace of "P1 + P2, P3": P1 becomes b0001 and P2 becomes b0002, joined by "+" without
        // spaces, and ", " is kept before b0003. The header becomes Gene, and the Note cell "x" is
        // copied unchanged.
        assertEquals("b0001+b0002, b0003", reac.getRow(1).getCell(1).getStringCellValue());
        assertEquals("b0003", reac.getRow(2).getCell(1).getStringCellValue());
        assertEquals("x", reac.getRow(1).getCell(2).getStringCellValue());
    }

    /**
     * Sets src and dist directly, bypassing the browse dialogs. It then clicks Save under run and
     * returns the messages shown, which is an empty list when none appeared.
     */
    private List<String> save(Transfer20To30 frame, File src, File dist) throws Exception {
        frame.src = src;
        frame.dist = dist;
        List<String> messages = run(() -> {
            for (JButton b : findAll(frame.getContentPane(), JButton.class)) if ("Save".equals(b.getText())) b.doClick();
        });
        frame.dispose();
        return messages;
    }

    @Test(timeout = 60000)
    public void transferWithoutProteinSheetReportsIt() throws Exception {
        List<String> messages = save(new Transfer20To30(), workbook("noprot.xls", false), new File(tmp.getRoot(), "out.xls"));
        // String.valueOf turns a missing message into "null", so the assertion fails with a
        // readable text instead of throwing.
        String message = messages.isEmpty() ? null : messages.get(0);
        assertTrue(String.valueOf(message), String.valueOf(message).contains("Protein Index not found"));
    }

    @Test(timeout = 60000)
    public void transferOntoItsSourceOrFromABadSourceLosesNoData() throws Exception {
        File same = workbook("same.xls", true);
        // When the source is also the destination, no message may appear, and the file must end up
        // converted.
        assertEquals("[]", save(new Transfer20To30(), same, same).toString());
        Workbook wb = WorkbookFactory.create(new FileInputStream(same));
        assertEquals("b0001+b0002, b0003", wb.getSheet("Reaction Index").getRow(1).getCell(1).getStringCellValue());

        File bad = tmp.newFile("bad.xls");
        java.nio.file.Files.write(bad.toPath(), "not a workbook".getBytes());
        File kept = workbook("kept.xls", true);
        long length = kept.length();
        // A source that is not a workbook gives exactly one message and leaves the existing
        // destination at its earlier length.
        assertEquals(1, save(new Transfer20To30(), bad, kept).size());
        assertEquals(length, kept.length());
    }

    @Test(timeout = 60000)
    public void transferSkipsEmptyRowsAndKeepsUnknownProteins() throws Exception {
        Workbook wb = new HSSFWorkbook();
        // Null rows become blank rows, and {"P2"} has no gene cell. R3 refers to P9, which is
        // absent from Protein Index.
        sheet(wb, "Protein Index", new String[][] {{"Abbreviation", "Name", "Gene"}, {"P1", "one", "b0001"}, null, {"P2"}});
        sheet(wb, "Reaction Index", new String[][] {{"Abbreviation", "Protein"}, {"R1", "P1"}, null, {"R3", "P1 + P9"}});
        File src = tmp.newFile("gaps.xls");
        try (OutputStream os = new FileOutputStream(src)) {
            wb.write(os);
        }
        File dist = new File(tmp.getRoot(), "gaps30.xls");
        assertEquals("[]", save(new Transfer20To30(), src, dist).toString());
        Sheet reac = WorkbookFactory.create(new FileInputStream(dist)).getSheet("Reaction Index");
        assertEquals("b0001", reac.getRow(1).getCell(1).getStringCellValue());
        // In "P1 + P9", P1 becomes b0001 and the unknown P9 is kept as it is, giving "b0001+P9".
        // The blank rows must not stop the conversion or raise a message.
        assertEquals("b0001+P9", reac.getRow(3).getCell(1).getStringCellValue());
    }

    @Test
    public void someDialogsDrawsItsChart() {
        SomeDialogs frame = new SomeDialogs();
        BufferedImage img = new BufferedImage(700, 450, BufferedImage.TYPE_INT_RGB);
        // The panel is never laid out in a shown frame, so it is given the image's size before
        // painting.
        frame.pan.setSize(700, 450);
        frame.pan.paint(img.getGraphics());
        frame.dispose();
        int blue = 0;
        for (int x = 0; x < 700; x++)
            for (int y = 0; y < 450; y++)
                if (img.getRGB(x, y) == Color.BLUE.getRGB()) blue++;
        // More than 100 pixels of exactly Color.BLUE are taken as the sign that the chart line was
        // drawn.
        assertTrue("chart line drawn", blue > 100);
    }
}

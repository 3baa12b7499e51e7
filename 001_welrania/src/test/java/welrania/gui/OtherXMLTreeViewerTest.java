/*
 * Opens a small SBML file in XMLTreeViewer and checks every visible row. The root row is blank,
 * each element shows as its tag and attributes between "< " and " >", and text shows as a leaf
 * row. A row count of seven shows that the tree opens fully expanded.
 */
package welrania.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OtherXMLTreeViewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsElementsAttributesAndTextAsExpandedTree() throws Exception {
        File f = tmp.newFile("m.xml");
        Files.write(f.toPath(), ("<sbml level=\"2\"><model id=\"m1\"><listOfSpecies>"
            + "<species id=\"A\" name=\"atp\"/></listOfSpecies><notes>hello</notes></model></sbml>").getBytes("UTF-8"));
        XMLTreeViewer tree = new XMLTreeViewer(f);
        String[] rows = {"", "< sbml level=\"2\" >", "< model id=\"m1\" >", "< listOfSpecies >",
            "< species id=\"A\" name=\"atp\" >", "< notes >", "hello"};
        assertEquals(rows.length, tree.getRowCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], tree.getPathForRow(i).getLastPathComponent().toString());
        }
    }
}

/*
 * Round-trips a small XML document through myxml in memory. write builds a model/list document
 * holding two item elements and one empty element. read feeds those bytes through a SAX2 reader
 * into an XMLParser, which collects the elements found at one slash-separated path into an
 * XMLFilter. The tests expect markup characters and non-ASCII letters to come back unchanged, a
 * path to match only at its full nesting, and the default writer to declare ISO-8859-1.
 */
package libtest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import myxml.XMLFilter;
import myxml.XMLNode;
import myxml.XMLParser;
import myxml.XMLWriter;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import static org.junit.Assert.*;

/**
 * myxml: XMLWriter writes, XMLParser with an XMLFilter reads the elements at a path back.
 */
public class LibXmlTest {

    /**
     * The filter is bound to the path before parsing, and the parser, as content handler, fills
     * filter.nodeList while parse runs, so the list is complete once the filter is returned.
     */
    static XMLFilter read(byte[] xml, String path) throws Exception {
        XMLParser parser = new XMLParser();
        XMLFilter filter = new XMLFilter();
        parser.setQueryPath(path, filter);
        // Read as the program reads XML elsewhere: a SAX2 reader, which reports local names.
        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setContentHandler(parser);
        reader.parse(new InputSource(new ByteArrayInputStream(xml)));
        return filter;
    }

    static byte[] write(String encoding, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null encoding selects the two-argument constructor, whose declaration the second test
        // expects to name ISO-8859-1.
        XMLWriter w = encoding == null ? new XMLWriter("model", out) : new XMLWriter("model", out, encoding);
        w.createNode("list");
        XMLNode n = new XMLNode("item");
        n.setAttributeFilter("name", "A & B <c>");
        n.setContentFilter("A & B");
        w.createNode(n);
        w.closeNode();
        n = new XMLNode("item");
        n.setAttribute("name", "second");
        n.setContentFilter(text);
        w.createNode(n);
        w.closeNode();
        // The attribute is passed as already-written text, quotes included, so it reads back as id
        // with value 3.
        w.createClosedNode("empty", "id=\"3\"");
        w.close();
        return out.toByteArray();
    }

    @Test
    public void writtenElementsReadBackAtTheirPath() throws Exception {
        XMLFilter f = read(write("UTF-8", "Glucose-α \"D\""), "model/list/item");
        assertEquals(2, f.nodeList.size());
        assertEquals("item", f.nodeList.get(0).getName());
        assertEquals("A & B <c>", f.nodeList.get(0).getAttribute("name"));
        assertEquals("A & B", f.nodeList.get(0).getContent());
        assertEquals("second", f.nodeList.get(1).getAttribute("name"));
        assertEquals("Glucose-α \"D\"", f.nodeList.get(1).getContent());
        assertEquals("3", read(write("UTF-8", ""), "model/list/empty").nodeList.get(0).getAttribute("id"));
        // The items sit under list, so the shorter path model/item is expected to match nothing.
        assertTrue(read(write("UTF-8", ""), "model/item").nodeList.isEmpty());
    }

    @Test
    public void defaultDeclarationIsLatin1AndTheTextFollowsIt() throws Exception {
        byte[] xml = write(null, "Größe");
        // The declaration is plain ASCII, so decoding the bytes as ISO-8859-1 is enough to check
        // it.
        assertTrue(new String(xml, "ISO-8859-1").startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
        assertEquals("Größe", read(xml, "model/list/item").nodeList.get(1).getContent());
    }
}

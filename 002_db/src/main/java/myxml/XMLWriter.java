/*
 * Writes indented XML to a stream: each constructor emits the declaration for the chosen encoding,
 * ISO-8859-1 by default, and opens a root element, and a stack of open element names drives
 * indentation and closing tags. Elements are indented four spaces per nesting level and closed
 * with closeNode in reverse order; close ends every still-open element, then flushes and closes
 * the writer so buffered text reaches the stream.
 */
package myxml;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class XMLWriter {

    OutputStreamWriter writer;
    ArrayList<String> stack = new ArrayList<String>();

    public XMLWriter(XMLNode att, OutputStream output) throws Exception {
        init(att, output, "ISO-8859-1");
    }

    public XMLWriter(XMLNode att, OutputStream output, String encode) throws Exception {
        init(att, output, encode);
    }

    public XMLWriter(OutputStream output) throws Exception {
        init("root", output, "ISO-8859-1");
    }

    public XMLWriter(String rootName, OutputStream output) throws Exception {
        init(rootName, output, "ISO-8859-1");
    }

    public XMLWriter(String rootName, OutputStream output, String encode) throws Exception {
        init(rootName, output, encode);
    }

    private void init(String rootName, OutputStream output, String encode) throws Exception {
        writer = new OutputStreamWriter(output, encode);
        writer.write("<?xml version=\"1.0\" encoding=\"" + encode + "\"?>\n");
        createNode(rootName);
    }

    private void init(XMLNode att, OutputStream output, String encode) throws Exception {
        writer = new OutputStreamWriter(output, encode);
        writer.write("<?xml version=\"1.0\" encoding=\"" + encode + "\"?>\n");
        createNode(att);
    }

    public void createNode(String nodeName) throws Exception {
        createNode(nodeName, "", "");
    }

    public void createNode(XMLNode att) throws Exception {
        createNode(att.getName(), att.toStringXML(), att.getContentXML());
    }

    public void createNode(String nodeName, String attribute, String content) throws Exception {
        
        // Padding "<" to width depth*4+1 puts depth*4 spaces before it; at depth 1 that is four
        // spaces then <name attrs>. A space always follows the name, even when there are no
        // attributes.
        writer.write(String.format("%" + (stack.size() * 4 + 1) + "s%s %s>\n", "<",nodeName, attribute));

        if(content.length()>0){
            // Content is written as given on its own line, four spaces deeper than its tag.
            writer.write(String.format("%" + (stack.size() * 4 +4) + "s%s\n","", content));
        }

        stack.add(nodeName);
    }

    public void closeNode() throws Exception {

        int lastItem = stack.size() - 1;
        // The stack must not be empty; the closing tag lines up with its opening tag because both
        // use the depth at which the element was opened.
        writer.write(String.format("%" + (lastItem * 4 +2 )+ "s%s>\n", "</",stack.get(lastItem)));
        stack.remove(lastItem);
    }

    public void createClosedNode(XMLNode att) throws Exception {
        createClosedNode(att.name, att.toStringXML());
    }

    public void createClosedNode(String nodeName, String attribute) throws Exception {

        // A self-closed element is not pushed, so the depth stays the same.
        writer.write(String.format("%"+ (stack.size()*4+1) +"s%s %s/>\n", "<",nodeName, attribute));
    }

    public void closeAllNode() throws Exception {

        // Closes innermost first, indenting each tag by its own depth.
        for (int i = stack.size() - 1; i >= 0; i--) {
            writer.write(String.format("%" + (i * 4 + 2) + "s%s>\n", "</",stack.get(i)));
        }

        stack.clear();
    }

    public void close() throws Exception {
        closeAllNode();

        writer.flush();
        writer.close();
    }
}

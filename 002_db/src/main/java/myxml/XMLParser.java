/*
 * Drives SAX parsing through a tree of Node objects keyed by element name, where callers hang
 * NodeEvent handlers on paths with setQueryPath before parsing. startElement descends to the
 * matching child, creating it when absent, and sends the element name and each attribute to that
 * node's handler; endElement sends the trimmed text gathered since the last end tag, then climbs
 * to the parent. Nodes created during parsing keep a defaultNodeEvent that ignores every call, so
 * only registered paths reach a handler.
 */
package myxml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {

    String content = "";
    Node root;
    /**
     * root is the unnamed top node; currentNode starts there and moves up and down with element
     * nesting.
     */
    Node currentNode = root = new Node("", null);

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {

        // Uses the local name, so registered path tokens must match element local names.
        currentNode = currentNode.setChild(name);
        currentNode.nodeEvent.setName(name);

        for (int i = 0; i < atts.getLength(); i++) {
            currentNode.nodeEvent.setAttributes(atts.getQName(i), atts.getValue(i));
        }

    }

    @Override
    public void endElement(String uri, String name, String qName) {
        currentNode.nodeEvent.setContent(content.trim());
        currentNode = currentNode.traceBack();
        // Clearing after each end tag starts a fresh text buffer for the next element.
        content = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        content += String.valueOf(ch, start, length);
    }

    public void setQueryPath(String path, NodeEvent pNodeEvent) {
        // Each token descends one level from root, creating nodes as needed; for example a/b
        // registers on the b child of a. Registering the same path again replaces the earlier
        // handler.
        String[] pathToken = path.split("/");

        Node currNode = root;
        for (String token : pathToken) {
            currNode = currNode.setQueryChild(token);
        }

        currNode.nodeEvent = pNodeEvent;
    }

    public void traceTree() {
        traceTree(root, 1);
    }

    void traceTree(Node n, int lv) {
        if (n == null) {
            return;
        }
        // Prints name( indented by lv spaces, then the children at lv+4 in HashMap order, then the
        // closing paren at the same indent.
        System.out.println(String.format("%" + lv + "s%s", "", ((n.name + "("))));
        for (String s : n.children.keySet()) {
            traceTree(n.children.get(s), lv + 4);
        }
        System.out.println(String.format("%" + lv + "s%s", "", ")"));
    }

    public interface NodeEvent {

        public void setName(String pName);

        public void setAttributes(String pKay, String pVal);

        public void setContent(String pContent);
    }

    public class defaultNodeEvent implements NodeEvent {

        public void setName(String pName) {
        }

        public void setAttributes(String pKay, String pVal) {
        }

        public void setContent(String pContent) {
        }
    }

    class Node {

        String name;
        Node parent;
        HashMap<String, Node> children;
        NodeEvent nodeEvent;

        Node(String pName, Node pParent) {
            name = pName;
            parent = pParent;
            children = new HashMap<String, Node>();
            nodeEvent = new defaultNodeEvent();
        }

        Node setQueryChild(String name) {
            Node tmpNode = children.get(name);
            if (tmpNode == null) {
                tmpNode = new Node(name, this);
                children.put(name, tmpNode);
            }
            return tmpNode;
        }

        Node setChild(String name) {
            Node tmpNode = children.get(name);
            if (tmpNode == null) {
                tmpNode = new Node(name, this);
                children.put(name, tmpNode);
            }

            return tmpNode;
        }

        Node traceBack() {
            return parent;
        }
    }
}

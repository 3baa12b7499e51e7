/*
 * Collects a flat list of XMLNode objects from XMLParser events: setName starts a new node, and
 * attribute and content calls fill the latest one, so setName must come first.
 */
package myxml;

import java.util.ArrayList;

public class XMLFilter implements XMLParser.NodeEvent {

    public ArrayList<XMLNode> nodeList = new ArrayList<XMLNode>();
    
    XMLNode node;

    public void setName(String pName) {
        nodeList.add(node = new XMLNode(pName));
    }

    public void setAttributes(String pKay, String pVal) {
        node.setAttribute(pKay, pVal);
    }

    public void setContent(String pContent) {
        node.setContent(pContent);
    }
}

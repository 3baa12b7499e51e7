/*
 * Holds one XML element's name, attributes and text, with optional escaping of the five XML
 * special characters on the way in. Attribute order is kept in a list beside the map so
 * toStringXML prints attributes in the order they were set.
 */
package myxml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMLNode {

    String name;
    private HashMap<String, String> attrMap = new HashMap<String, String>();
    private ArrayList<String> attrVect = new ArrayList<String>();
    String content = "";
    
    /**
     * Maps each escaped character, indexed by its char value, to its entity; all five such
     * characters fall below the array length, and the other slots stay null.
     */
    String[] idx = new String[63];

    public XMLNode(String pName) {
        name = pName;
        
        idx['<'] = "&lt;";
        idx['>'] = "&gt;";
        idx['&'] = "&amp;";
        idx['"'] = "&quot;";
        idx['\''] = "&apos;";
    }

    public String getName() {
        return name;
    }
    
    public String getAttribute(String key){
        return attrMap.get(key);
    }

    public void setAttribute(String key, String val) {
        attrMap.put(key, val);
        // A repeated key is appended again to the order list while the map keeps only the latest
        // value, so toStringXML prints it twice with that value.
        attrVect.add(key);
    }

    public void setAttributeFilter(String key, String val) {
        attrMap.put(key, replaceXMLStr(val));
        attrVect.add(key);
    }

    public void setContent(String pContent) {
        content = pContent;
    }
    
    public void setContentFilter(String pContent) {
        content = replaceXMLStr(pContent);
    }

    public String getContent() {
        return content;
    }

    public String getContentXML() {
        // Returns the stored text unchanged; it is escaped only when set through setContentFilter.
        return  content;
    }
    
    /**
     * Escapes the five XML special characters, e.g. a<b becomes a&lt;b. After the loop end equals
     * degin, so the last append copies the tail.
     */
    private String replaceXMLStr(String XMLStr) {

        Matcher m = Pattern.compile("[<>\"'&]").matcher(XMLStr);

        int degin = 0, end = 0;
        StringBuilder sb = new StringBuilder();
        // find(end) resets the matcher and searches from end, so the scan resumes just past the
        // last escaped character; with no match the input comes back whole. Example: for x&y the
        // match is at 1, the builder gets x&amp;, then the tail y.
        while (m.find(end) ) {
            end = m.start();
            sb.append(XMLStr.substring(degin, end)).append(idx[XMLStr.charAt(end)]);
            degin = ++end;
            
        }

        sb.append(XMLStr.substring(end));

        return sb.toString();
    }

    public String toStringXML() {

        StringBuilder ret = new StringBuilder();

        for (String k : attrVect) {

            // Each attribute becomes key="value" plus a trailing space; with no attributes the
            // result is empty.
            ret.append(k).append("=\"").append(attrMap.get(k)).append("\" ");

        }
        return ret.toString();
    }
}

/*
 * Shows an XML file as a Swing tree, parsing it with SAX into DefaultMutableTreeNode children
 * beneath an empty-labelled root. Each element becomes a node labelled with its tag name and
 * attributes, and its trimmed text becomes a leaf under it. The parser handler moves the shared
 * currentTree path down on each start tag and back up on each end tag. After parsing, the top
 * levels are expanded.
 */
package welrania.gui;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLTreeViewer extends JTree{
    /**
     * Field initializers run after the super constructor call, so row 0 is already the empty root
     * here, and this path is where the first element is attached.
     */
    TreePath currentTree = getPathForRow(0);
    public XMLTreeViewer( File xmlFile) throws Exception{
       super(new DefaultMutableTreeNode("", true));
       DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
       renderer.setOpenIcon(null);
       renderer.setClosedIcon(null);
       renderer.setLeafIcon(null); 
       setCellRenderer(renderer);
       try (FileInputStream is = new FileInputStream(xmlFile)) {
           XMLReader xr = XMLReaderFactory.createXMLReader();
           // Turning off both external entity features keeps the parser from loading entity
           // content from outside the file.
           xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
           xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           XMLParser handler = new XMLParser();
           xr.setContentHandler(handler);
           xr.setErrorHandler(handler);
           xr.parse(new InputSource(is));
       }
       expandAll( getPathForRow(0), 0);
    }
    
    private void expandAll( TreePath parent,int lvl ){
        // The level is tested before it is incremented, so calls at levels 0 to 3 expand and their
        // children at level 4 return; nodes down to depth 3 are opened, showing nodes down to
        // depth 4.
        if (lvl++ >=4 ) return ;
        DefaultMutableTreeNode node =(DefaultMutableTreeNode)parent.getLastPathComponent();
        for ( int i=0; i< node.getChildCount(); i++){
            DefaultMutableTreeNode n=(DefaultMutableTreeNode)node.getChildAt(i);
            TreePath path = parent.pathByAddingChild(n);
            expandAll( path,lvl);
        }
        expandPath(parent);
    }
    public class XMLParser extends DefaultHandler{
        String content  = "";
        @Override
        public void startElement(String uri, String name,
                  String qName, Attributes atts) {            
            // An element such as item with id 3 becomes the label < item id="3" >; the tag uses
            // the name argument, while attributes use their qualified names.
            String tag="< "+name;
            for ( int i=0; i< atts.getLength(); i++ )
                tag += " "+ atts.getQName(i)+"=\"" + atts.getValue(i)+"\"";
            tag += " >";
            Object obj = currentTree.getLastPathComponent();
            DefaultMutableTreeNode tmpChild = new DefaultMutableTreeNode(tag,true);
            ((DefaultMutableTreeNode)obj).add(tmpChild);             
            // The cursor moves to the new node so that nested elements and this element's text are
            // added beneath it.
            currentTree = new TreePath(tmpChild.getPath());                
        }
        
        @Override
        public void endElement(java.lang.String uri,
            java.lang.String name,
            java.lang.String qName){
            // Collected text is cleared only at end tags, so all text gathered since the previous
            // end tag is attached to the element closing now.
            content = content.trim();
            if (content.length()>0 ) {
                Object obj = currentTree.getLastPathComponent();
                DefaultMutableTreeNode tmpChild = new DefaultMutableTreeNode(content,true);
                ((DefaultMutableTreeNode)obj).add(tmpChild);
            }
            // Stepping up only after the text leaf has been added keeps that leaf under the
            // closing element rather than under its parent.
            currentTree = currentTree.getParentPath();
            content ="";
        }
        
        @Override
        public void characters(char ch[],
                      int start,
                      int length){
            // Text can arrive in several chunks; they are joined whole and trimmed at the end tag.
            content +=String.valueOf(ch, start, length);
        }
    }
}

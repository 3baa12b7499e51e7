/*
 * Shows a tree of DefaultMutableTreeNode nodes whose user objects implement ActionItem and sends
 * mouse clicks to those objects: a right click selects the row and calls mouseRightClickAction
 * with the coordinates, and a double click selects it and calls mouseDoubleClickedAction. The
 * helper methods list, add and remove child nodes by TreePath, and addChild stores each new node's
 * path in its item through setPath.
 */
package welrania.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ProjectTree extends JTree{

    /**
     * Wraps the root item in a node that allows children and records its row 0 path on the item
     * before any listener is added.
     */
    ProjectTree(ActionItem root){
        super(new DefaultMutableTreeNode(root, true));
        root.setPath(getPathForRow(0));
        addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent evt){
                treeMouseClicked(evt);
            }});
    }

    /**
     * Clicks outside every row give a null path and are ignored; the right button is checked
     * before the click count, so a right double click counts only as a right click.
     */
    private void treeMouseClicked(MouseEvent evt){
        TreePath treePath = getPathForLocation(evt.getX(), evt.getY());
        if (treePath == null){
            return;
        }
        if (evt.getButton()==MouseEvent.BUTTON3){
            setSelectionPath(treePath);
            Object obj = ((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();
            if (obj instanceof ActionItem){
                ((ActionItem) obj).mouseRightClickAction(this, evt.getX(), evt.getY());
            }
        }
        else if (evt.getClickCount()==2){
            setSelectionPath(treePath);
            Object obj = ((DefaultMutableTreeNode)treePath.getLastPathComponent()).getUserObject();
            if (obj instanceof ActionItem){
                ActionItem tmpAction = (ActionItem) obj;
                tmpAction.mouseDoubleClickedAction(tmpAction);
            }
        }
    }

    /**
     * Keys children by their user object's toString in a sorted TreeMap, so the result is in name
     * order, and when two children share a name only the later one remains.
     */
    public TreeMap<String, TreePath> getChild(TreePath parentPath) throws Exception{
        TreeMap<String, TreePath> namePathMap = new TreeMap<String, TreePath> ();
        DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)parentPath.getLastPathComponent();
        for (int i = 0; i < tmpNode.getChildCount(); i++){
            DefaultMutableTreeNode tmpTreeNode = (DefaultMutableTreeNode)tmpNode.getChildAt(i);
            namePathMap.put(tmpTreeNode.getUserObject().toString(), new TreePath(tmpTreeNode.getPath()));
        }
        return namePathMap;
    }

    public Object getObject(TreePath parentPath) throws Exception{
        return ((DefaultMutableTreeNode)parentPath.getLastPathComponent()).getUserObject();
    }

    /**
     * Appends the new node after any existing children, gives the item its new path, then scrolls
     * to it and refreshes the tree; a parent path that does not end in a DefaultMutableTreeNode
     * throws an Exception.
     */
    public void addChild(ActionItem anAction, TreePath parentPath) throws Exception{
        Object obj = parentPath.getLastPathComponent();
        if (obj instanceof DefaultMutableTreeNode){
            DefaultMutableTreeNode tmpTreeTabNode = new DefaultMutableTreeNode(anAction, true);
            ((DefaultMutableTreeNode)obj).add(tmpTreeTabNode);
            TreePath tmpTreePath = new TreePath(tmpTreeTabNode.getPath());
            anAction.setPath(tmpTreePath);
            scrollPathToVisible(tmpTreePath);
            updateUI();
        }
        else{
            throw new Exception("Get am uncompatible object by ProjectTree::addChild::getObject()!!\n Class: " + obj.getClass().getName());
        }
    }

    /**
     * Removes every child of the node at the path; the removed items keep whatever path they were
     * last given.
     */
    public void removeChildren(TreePath path){
        ((DefaultMutableTreeNode)path.getLastPathComponent()).removeAllChildren();
        updateUI();
    }

    /**
     * Detaches the node, with its whole subtree, from its parent and refreshes the tree.
     */
    public void removePath(TreePath path){
        DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        tmpNode.removeFromParent();
        updateUI();
    }

    /**
     * Contract for tree user objects: the two click callbacks, plus a stored TreePath that
     * addChild and the constructor set.
     */
    public interface ActionItem{
        void mouseRightClickAction(Component component, int x, int y);
        void mouseDoubleClickedAction(ActionItem actionItem);
        TreePath getPath();
        void setPath(TreePath treePath);
    }
}

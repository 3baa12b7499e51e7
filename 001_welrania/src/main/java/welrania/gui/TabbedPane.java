package welrania.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab strip whose tabs each carry a label and a close button; all close buttons share the icon
 * given at construction.
 */
public class TabbedPane extends JTabbedPane {
    public TabbedPane(ImageIcon pIcon) {
        super();
        closedIcon=pIcon;
        // With many tabs, scrolling keeps them on one row instead of wrapping into several rows.
        setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    }
    public TabbedPane(ImageIcon pIcon, TabCloseAction pTabCloseAction) {
        super();
        closedIcon=pIcon;
        tabCloseAction=pTabCloseAction;
        setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
    }
    
    /**
    * Add a new tab which contain a close icon for this tab to the TabbedPane. 
    *@param   title    The text for the title tab.
    *@param   component    The component to be displayed when this tab is clicked.
    *@param   tips    The text to display 
    */
    public void addCloseIconTab(String title, Component component, String tips){
        // The tab must exist before its index can be looked up and given the custom tab component.
        add(title, component);
        int idx = indexOfComponent(component);
        // The pane's close action decides; the default one always agrees, so the close button
        // removes the tab without asking.
        // The panel replaces the plain title rendering, so the title shown is the panel's label.
        setTabComponentAt(idx, new TabPanel(title,  this, closedIcon, tabCloseAction));
        setToolTipTextAt(idx, tips);
        setSelectedIndex(idx);
    }
    
    /**
    * Add a new tab which contain a close icon for this tab to the TabbedPane. 
    *@param   title    The text for the title tab.
    *@param   component    The component to be displayed when this tab is clicked.
    *@param   tips    The text to display 
    *@param   action    The handler for this tab close icon.
    */
    public void addCloseIconTab(String title, Component component, String tips, TabCloseAction action){
        add(title, component);
        int idx = indexOfComponent(component);
        // The action decides per click whether the tab may go, for example after asking to save.
        setTabComponentAt(idx, new TabPanel(title,  this, closedIcon, action));
        setToolTipTextAt(idx, tips);
        setSelectedIndex(idx);
    }
    
    /**
     * Tab header made of the title and a close button; it finds its own tab when clicked.
     */
    public class TabPanel extends JPanel{
        TabCloseAction actionHanddler;
        ImageIcon closedIcon;
        TabbedPane handler;
        public TabPanel(String title,  TabbedPane pHandler, ImageIcon pIcon, TabCloseAction pActionHanddler){
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            actionHanddler=pActionHanddler;
            closedIcon=pIcon;
            handler=pHandler;
            setOpaque(false);
            JButton jButton=new JButton();
            jButton.addActionListener (new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jButtonActionPerformed(evt);
                }
            });
            jButton.setIcon(closedIcon);
            jButton.setMargin(new Insets(0,0,0,0));
            jButton.setToolTipText("Close " + title);
            JLabel lable = new JLabel(title);
            lable.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            add(lable);
            add(jButton);
        }
        
        void jButtonActionPerformed(java.awt.event.ActionEvent evt) {
            // The index is looked up at click time because closing other tabs shifts the indices.
            int idx = handler.indexOfTabComponent(this);
            // The result is -1 when this panel is no longer a tab component of the pane.
            if (idx<0) {
                javax.swing.JOptionPane.showMessageDialog (this,
                    "This tab not found in the TabbedPane"
                    , "Worning!!"
                    , javax.swing.JOptionPane.WARNING_MESSAGE);
                return;
            }
            // The tab is removed only when the action returns true; otherwise it stays open.
            if (actionHanddler.isCloseTab(idx)) handler.remove(idx);
        }
    }
    
    /**
     * Close action that always allows closing.
     */
    public class defaultTabCloseAction implements TabCloseAction{
        public boolean isCloseTab(int idx){return true;}
    }
    
    /**
    * TabCloseAction is the handler for the tab close icon button.
    */
    public interface  TabCloseAction{
        /**
        * isCloseTab is the handler for the tab close action.
        *@param    idx The joint tab index.
        *@return   True if the tab content is save or unnecessary to save.
        */
        boolean isCloseTab(int idx);
    }
    /**
     * Icon shared by the close buttons of every tab added later.
     */
    ImageIcon closedIcon;
    /**
     * Close action of the tabs added without one of their own.
     */
    TabCloseAction tabCloseAction = new defaultTabCloseAction();
}

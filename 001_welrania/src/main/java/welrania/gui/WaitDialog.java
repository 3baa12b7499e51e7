package welrania.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modal progress box. A caller starts its worker thread, then shows this dialog; the worker writes
 * progress into textArea and hides or disposes the dialog when it ends.
 */
public class WaitDialog extends JDialog{

    public JTextArea textArea = new JTextArea();
    /**
     * Set when a worker closes the dialog before it is shown, so that the show which follows
     * returns at once instead of blocking.
     */
    private volatile boolean closed = false;

    public WaitDialog(Frame parent, boolean modal){
        super(parent, modal);
        setTitle("Please wait...");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(400, 150));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(parent);
    }

    public void setVisible(boolean b){
        if (b && closed){
            closed = false;
            return;
        }
        if (!b && !SwingUtilities.isEventDispatchThread()){
            close(false);
            return;
        }
        super.setVisible(b);
    }

    public void dispose(){
        if (SwingUtilities.isEventDispatchThread()){
            super.dispose();
        }else{
            close(true);
        }
    }

    /**
     * Closes from a worker thread on the event thread, after any pending show has begun.
     */
    private void close(final boolean dispose){
        closed = true;
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                if (isVisible()){
                    closed = false;
                    if (dispose){
                        WaitDialog.super.dispose();
                    }else{
                        WaitDialog.super.setVisible(false);
                    }
                }
            }});
    }
}

package tmp;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NewJFrame1 extends JFrame {

	public NewJFrame1() {
		initComponents();
	}

	private void initComponents() {

		jPanel1 = new JPanel();
		jTextField1 = new JTextField();

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// Key events go only to the focused component, and a JPanel is not focusable by default,
		// so the panel is made focusable: it takes the focus when the window opens.
		jPanel1.setFocusable(true);
		jPanel1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jPanel1KeyPressed(evt);
			}
		});

		jTextField1.setText("jTextField1");
		jTextField1.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jTextField1KeyPressed(evt);
			}
		});
		jPanel1.add(jTextField1);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		// Must follow adding children; the frame is sized to their preferred sizes.
		pack();
	}

	private void jTextField1KeyPressed(KeyEvent evt) {
	}

	private void jPanel1KeyPressed(KeyEvent evt) {
		System.out.println("ssssssssssssssss");
	}

	public static void main(String[] args) {
		// Swing components are built on the event dispatch thread, not the main thread.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new NewJFrame1().setVisible(true);
			}
		});
	}

	private JPanel jPanel1;
	private JTextField jTextField1;
}

package edu.cmu.casos.textToNetworkWizard.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;


/**
 * Displays the About... dialog.
 */
public class T2NAboutDialog {

	String copyright = new String("Copyright ExampleSoft 2018");
	String javaVersion = System.getProperty("java.version");
	String javaHome = System.getProperty("java.home");
	String javaVendor = System.getProperty("java.vendor"); 
	/**
	 * Built once per instance from JVM system properties, so it reports the runtime the dialog
	 * runs in, not the one the program was built with.
	 */
	String javaInfo = new StringBuilder().
			     append("Using java version: ").
			     append(javaVersion).
			     append(", ").
			     append(javaVendor).
			     append("<br>").
			     append("located at: ").
			     append(javaHome).
			     toString();
	
	String info = null;

	private JDialog frame;

	/**
	 * Displays the About... dialog for a window. The heading is shown in
	 * bold, followed by the copyright, version and java information, and
	 * the details string is displayed below that.
	 *
	 * @param frame
	 *            Frame from which this dialog is launched.
	 * @param name
	 *            Name of the program, used in the dialog title.
	 * @param heading
	 *            Large header.
	 * @param version
	 *            Version of the program.
	 * @param details
	 *            Detailed information about this program.
	 */
	public void show(final JFrame frame, final String name, final String heading, final String version, final String details) {
		
		// A new JDialog is created on every call. The previous one is not disposed, so each call
		// opens another window.
		this.frame = new JDialog(frame);
		
		info = new StringBuilder().
				     append(" Version: ").
				     append(version).
				     append("<br>").
				     append("For more information visit: ").
				     append( "www.examplesoft.example").
				     append("<br><br>").
				     toString();
		
		// Label text is HTML. heading and details are inserted unescaped, so any markup in them is
		// rendered.
		String html = "<html>" + "<b>" + heading + "</b>"
				+ "<br><br>" + copyright + info + javaInfo + "<br><br>"
				+ details;
		
		

		JScrollPane pane = new JScrollPane();
		JLabel label = new JLabel();
		label.setText(html);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		label.setBackground(new Color(239, 235, 222));
		pane.getViewport().add(label);

		this.frame.setTitle("About " + name + "...");
		this.frame.setSize(600, 600);

		this.frame.setLocationRelativeTo(frame);
		this.frame.getContentPane().add(pane);
		this.frame.setVisible(true);
	}

}

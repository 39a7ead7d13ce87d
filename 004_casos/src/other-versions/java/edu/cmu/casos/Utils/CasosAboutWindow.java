package edu.cmu.casos.Utils;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class CasosAboutWindow {
	private JDialog frame;
	/**
	 * Fixed HTML legal notice placed after the description in every dialog; the show parameter of
	 * the same name is a different, caller-supplied text appended at the very end.
	 */
	String copyright = "<html>Copyright (c) 2001-2011 Jane Q. Doe<br>Example Group (EG),<br>Example Lab (EL), <br>Example Department (ED), <br>Example College (EC), <br>100 Sample Street <br>Sampletown, ZZ 00000 - All Rights Reserved.<br><br>Permission to use, copy and modify this version of the software or any parts of it<br>and its documentation is hereby granted for RESEARCH ONLY purposes and provided<br>that the above copyright notice and this permission notice appear intact in all<br>copies of the software, that you do not sell the software, nor include the software<br>in a commercial package.<br><br>The release of this software into the public domain does not imply any obligation<br>on the part of the authors to release future versions into the public domain.<br>The authors are free to make upgraded or improved versions of the software available<br>for a fee or commercially only. Commercial licensing of the software is available by<br>contacting Dr. Jane Q. Doe.<br><br>The  software is provided as is and without warranty of any kind, express, implied or<br>otherwise, including without limitation, any warranty of merchantability or fitness for<br>a particular purpose. The software is experimental only and has not been designed for, tested<br>or approved for hazardous use. The use of the software is at the user's own risk. Any<br>conclusions you may draw based on the software or its use are your own. We expressly disclaim<br> any responsibility or iability for any and all adverse effects, including personal, bodily,<br> property or business injury, and for damages or loss of any kind whatsoever, resulting directly<br> or indirectly, whether from negligence, intent or otherwise, from the use or disuse of the<br> software, from errors in the software, or from misunderstandings arising from the software itself,<br>its use or its documentation.<br><br>The user of this software is fully responsible for compliance with human subjects regulations at<br> her institution or other regulations that apply to the analysis of email data.<br><br>  ";
	String javaVersion = System.getProperty("java.version");
	String javaHome = System.getProperty("java.home");
	String javaVendor = System.getProperty("java.vendor");
	/**
	 * Read once per instance from JVM system properties, so a different runtime shows its own
	 * version, vendor and install path.
	 */
	String javaInfo = "Using java version: " + javaVersion + ", " + javaVendor + "<br>" + "located at: " + javaHome;
	/**
	 * Values from PropertiesManager are concatenated as returned; if a lookup yields null, string
	 * concatenation writes the word null into the text.
	 */
	String info = "Version: " + PropertiesManager.getProperty("VERSION_NUMBER") + "<br>" +
		"Build Date: " + PropertiesManager.getProperty("BUILD_DATE") + "<br><br>" +
		"For more information visit: " + "http://www.sample-group.example" + "<br><br>";

	public void show(JFrame parentFrame, String lname, String description, String copyright) {
		// Each call creates a fresh dialog and overwrites the field, so calling show twice leaves
		// two dialogs open.
		frame = new JDialog(parentFrame);

		String aboutText = "<html><b>" + description + "</b><br><br>" +
			this.copyright + this.info + this.javaInfo + "<br><br>" + copyright;
		// The label sits in a scroll pane so that text taller than the fixed 600 by 600 dialog can
		// be scrolled.
		JScrollPane gp = new JScrollPane();
		JLabel label = new JLabel();
		label.setText(aboutText);

		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		label.setBackground(new Color(239, 235, 222));

		gp.getViewport().add(label);
		frame.setTitle("About " + lname + "...");
		frame.setSize(600, 600);
		// Placed after setSize so the centering over the parent uses the final 600 by 600 size.
		frame.setLocationRelativeTo(parentFrame);
		frame.getContentPane().add(gp);
		// The dialog is created without modality, so this call returns straight away instead of
		// waiting for it to close.
		frame.setVisible(true);
	}
}

/*
 * Shows a modeless, scrollable about dialog. Its single HTML label joins a caller-given heading,
 * fixed license text, version and build details from application properties, the running JVM's
 * version, vendor and home, and extra text supplied by the caller.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.util.PropertiesManager;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class CasosAboutWindow {
	/**
	 * An HTML fragment with br line breaks; show places it after the heading inside the single
	 * label it builds.
	 */
	String copyright = 
			"<html>"  
			+ "Copyright (c) 2001-2012 Jane Q. Doe<br>Sample Lab for Demo Studies (SLDS),<br>" +
                        "Placeholder Institute (PI), <br>" +
                        "Faculty of Examples (FE), <br>" +
                        "Example College (EC), <br>123 Example Street <br>Exampletown, EX 00000 - All Rights Reserved." +
			"<br><br>" +				  			
			"Permission to use, copy and modify this version of the software or any parts of it<br>" +
			"and its documentation is hereby granted for RESEARCH ONLY purposes and provided<br>" +
			"that the above copyright notice and this permission notice appear intact in all<br>" +
			"copies of the software, that you do not sell the software, nor include the software<br>" + 
			"in a commercial package.<br><br>" +
			"The release of this software into the public domain does not imply any obligation<br>" +
			"on the part of the authors to release future versions into the public domain.<br>" +
			"The authors are free to make upgraded or improved versions of the software available<br>" +
			"for a fee or commercially only. Commercial licensing of the software is available by<br>" +
			"contacting Dr. Jane Q. Doe.<br><br>" +
			"The  software is provided as is and without warranty of any kind, express, implied or<br>" +
			"otherwise, including without limitation, any warranty of merchantability or fitness for<br>" +
			"a particular purpose. The software is experimental only and has not been designed for, tested<br>" +
			"or approved for hazardous use. The use of the software is at the user's own risk. Any<br>" +
			"conclusions you may draw based on the software or its use are your own. We expressly disclaim<br>" +
			" any responsibility or iability for any and all adverse effects, including personal, bodily,<br>" +
			" property or business injury, and for damages or loss of any kind whatsoever, resulting directly<br>" +
			" or indirectly, whether from negligence, intent or otherwise, from the use or disuse of the<br>" +
			" software, from errors in the software, or from misunderstandings arising from the software itself,<br>" +
			"its use or its documentation.<br><br>" +
			"The user of this software is fully responsible for compliance with human subjects regulations at<br>" +
			" her institution or other regulations that apply to the analysis of email data.<br><br> " +				
			" "; 	

	/**
	 * These system properties are read once, when the instance is created, not on each call to
	 * show.
	 */
	String javaVersion = System.getProperty("java.version");
	String javaHome = System.getProperty("java.home");
	String javaVendor = System.getProperty("java.vendor");	
	/**
	 * Joins the three values above; a property the JVM does not define appears as the text null.
	 */
	String javaInfo = "Using java version: " + javaVersion + ", " + javaVendor + "<br>" +
					  "located at: " + javaHome;
	
	//Add version number here	
	String info = "Version: " + PropertiesManager.getProperty("VERSION_NUMBER") + "<br>" +
	              "Build Date: " + PropertiesManager.getProperty("BUILD_DATE") + "<br><br>" +
	              "For more information visit: http://www.sample-lab.example<br><br>";

	/**
	 * Holds only the most recently shown dialog; each call to show builds a new one.
	 */
	private JDialog frame;
	
	/**
	 * Returns as soon as the dialog is visible, because the dialog is created without modality. If
	 * parent is null, the dialog gets no owner frame and is centred on the screen.
	 */
	public void show(JFrame parent, String title, String heading, String additionalnfo) {
		frame = new JDialog(parent);		
		
		// The text runs in this order: bold heading, license, version info, JVM info, then the
		// additional text after a blank line.
		String fullText = 
		    "<html><b>" 
		  + heading
		  + "</b><br><br>" + copyright + info + javaInfo + "<br><br>" + additionalnfo;
		// The label sits in the scroll pane's viewport so the long license text can be scrolled
		// inside the fixed 600 by 600 window.
		JScrollPane scrollPane = new JScrollPane();

		JLabel htmlLabel = new JLabel(); 
		htmlLabel.setText(fullText);
		htmlLabel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		htmlLabel.setBackground(new Color(239, 235, 222));
		scrollPane.getViewport().add(htmlLabel);
		
		frame.setTitle("About " + title +  "...");
		frame.setSize(600, 600);
		frame.setLocationRelativeTo(parent);
		frame.getContentPane().add(scrollPane);
		frame.setVisible(true);
	}
}

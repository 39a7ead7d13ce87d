package edu.cmu.casos.gui;

import edu.cmu.casos.util.PropertiesManager;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class CasosAboutWindow {

    /**
     * Reassigned on every call to show, so it only refers to the most recently opened dialog.
     */
    private JDialog dialog;

    /**
     * Line breaks are fixed by the embedded <br> tags; show places this fragment right after the
     * title.
     */
    String copyright =
"<html>"+
"Copyright (c) 2001-2020 Jane Q. Example<br>"+
"Example Research Center (ERC),<br>"+
"Example Software Institute (ESI), <br>" +
"School of Computer Science (SCS), <br>" +
"Example University (EU), <br>" +
"100 Example Street <br>" +
"Exampletown, XX 00000" +
" - All Rights Reserved.<br>" +
"<br>" +
"Permission to use, copy and modify this version of the software or any parts of it<br>" +
"and its documentation is hereby granted for RESEARCH ONLY purposes and provided<br>"+
"that the above copyright notice and this permission notice appear intact in all<br>"+
"copies of the software, that you do not sell the software, nor include the software<br>"+
"in a commercial package.<br>"+
"<br>"+
"The release of this software into the public domain does not imply any obligation<br>"+
"on the part of the authors to release future versions into the public domain.<br>"+
"The authors are free to make upgraded or improved versions of the software available<br>"+
"for a fee or commercially only. Commercial licensing of the software is available by<br>"+
"contacting Dr. Jane Q. Example.<br>"+
"<br>"+
"The  software is provided as is and without warranty of any kind, express, implied or<br>"+
"otherwise, including without limitation, any warranty of merchantability or fitness for<br>"+
"a particular purpose. The software is experimental only and has not been designed for, tested<br>"+
"or approved for hazardous use. The use of the software is at the user's own risk. Any<br>"+
"conclusions you may draw based on the software or its use are your own. We expressly disclaim<br> "+
"any responsibility or liability for any and all adverse effects, including personal, bodily,<br> "+
"property or business injury, and for damages or loss of any kind whatsoever, resulting directly<br> "+
"or indirectly, whether from negligence, intent or otherwise, from the use or disuse of the<br> "+
"software, from errors in the software, or from misunderstandings arising from the software itself,<br>"+
"its use or its documentation.<br>"+
"<br>"+
"The user of this software is fully responsible for compliance with human subjects regulations at<br> "+
"her institution or other regulations that apply to the analysis of email data.<br>"+
"<br>  ";


    /**
     * Read once, when the instance is created, so the text describes the JVM running the
     * application.
     */
    String javaVersion = System.getProperty("java.version");
    String javaHome = System.getProperty("java.home");
    String javaVendor = System.getProperty("java.vendor");

    String javaInfo =
            "Using java version: "+javaVersion+", "+javaVendor+"<br>" +
            "located at: "+javaHome;

    
    /**
     * If a lookup returns null, string concatenation inserts the text null rather than failing.
     */
    String info =
            "Version: "+PropertiesManager.getProperty("VERSION_NUMBER")+"<br>"+
            "Build Date: " +PropertiesManager.getProperty("BUILD_DATE") + "<br>"+
            "<br>"+
            "For more information visit: "+"http://www.research.example"+
            "<br><br>";

    public void show(JFrame parent,String appName,String appTitle,String details){
        dialog = new JDialog(parent);
        String message = "<html><b>"+appTitle+"</b><br><br>"+copyright+info+javaInfo+"<br><br>"+details;
        JScrollPane scrollPane = new JScrollPane();
        JLabel jLabel = new JLabel();
        jLabel.setText(message);
        jLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jLabel.setBackground(new Color(239,235,222));
        scrollPane.getViewport().add(jLabel);
        dialog.setTitle("About "+appName+"...");
        dialog.setSize(600, 600);
        // Called after setSize so the centering over the parent uses the final 600 by 600 size.
        dialog.setLocationRelativeTo(parent);
        dialog.getContentPane().add(scrollPane);
        // A JDialog built from an owner frame alone is modeless, so this call returns without
        // waiting for the user.
        dialog.setVisible(true);
    }

    public CasosAboutWindow() {}

}

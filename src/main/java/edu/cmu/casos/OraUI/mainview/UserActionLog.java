/*
 * Keeps a text log of user actions in a scrollable text area, with a Save Log button that writes
 * the full text to a file the user chooses. Callers add text through addEventString or
 * addEventChar and embed the panel returned by getView. Building the view happens in the
 * constructor.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class UserActionLog
{
	/**
	 * The platform line separator is used, so a saved log has the line endings native to the
	 * machine it was written on.
	 */
	private final String NEWLINE = System.getProperty("line.separator");

	private OraController oraController;

	private JPanel logpanel;
	private JScrollPane logscroll;
	private JTextArea logarea;

	public UserActionLog (OraController oraController) {
		this.oraController = oraController;
		// createControls has to run first, because layoutControls adds the scroll pane and panel
		// that it creates.
		createControls();
		layoutControls();
	}

	public void addEventString (String aString) {
		logarea.append(aString+NEWLINE);
		logscroll.repaint();
	}

	/**
	 * Unlike addEventString, no separator is added, so several calls can build up one line.
	 */
	public void addEventChar (String aChar) {
		logarea.append(aChar);
		logscroll.repaint();
	}

	public JPanel getView () {
		return logpanel;
	}
	
	private void save() {
		
		// Get the selected log file, using a CasosFileChooser
		CasosFileChooser fileChooser = new CasosFileChooser
	   	 (oraController.getPreferencesModel());
		fileChooser.setAcceptAllFileFilterUsed(true);
		int selction = fileChooser.showSaveDialog(oraController
						.getOraFrame());

		// Only an explicit cancel returns early here; every other result goes on to read the
		// selected file.
		if (selction == JFileChooser.CANCEL_OPTION) {
			return;
		}

		File selectedFile = fileChooser.getSelectedFile();

	    // Get the filename
	    String filename = selectedFile.getAbsolutePath();
	    if (filename == null || filename.isEmpty()) {
	    	return;
	    }
	    
	    try {		    
		    // An existing file at the chosen path is overwritten without any prompt.
		    FileOutputStream fs = new FileOutputStream(selectedFile);
		    PrintStream ps = new PrintStream(fs);
		    ps.print(logarea.getText());
		    ps.close();
	    } catch (Exception e) {
	    	// Failures to open the file are reported in a dialog over the main frame, and the log
	    	// text is left unchanged.
	    	JOptionPane.showMessageDialog(oraController.getOraFrame(), "Could not save the log: " + e.getMessage(),
	    			"Save Log", JOptionPane.ERROR_MESSAGE);
	    }
	    	
	    
	}


	private void createControls()
	{
		logpanel = new JPanel();
		logarea = new JTextArea();
		logscroll = new JScrollPane(logarea);
	}


	private void layoutControls()
	{
		logpanel.setLayout(new BorderLayout());
		logpanel.add(logscroll, BorderLayout.CENTER);
		JButton saveButton = new JButton("Save Log");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JPanel subPanel = new JPanel();
		subPanel.add(WindowUtils.alignRight(saveButton));
		logpanel.add(subPanel, BorderLayout.SOUTH);
	}
}

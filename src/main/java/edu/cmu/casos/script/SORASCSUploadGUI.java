/*
 * Builds and runs a fixed-size Swing window that collects a user name, password, server, project,
 * server folder and a local file path, then hands them to SORASCSInterface.upload. Construction
 * runs a fixed chain of initializers: the file validator first, then buttons and text fields, then
 * the GridBagLayout content, then size and centering. The frame listens to its own three buttons,
 * and actionPerformed routes each click to browse, upload or exit. The one shared
 * SORASCSFileValidator checks the file type in three places: inside the browse text field, in
 * browse() after the chooser closes, and again in upload() just before sending. main builds the
 * window on the Swing event thread, optionally pre-filling the file path from the single
 * command-line argument.
 */
package edu.cmu.casos.script;

import cern.colt.Arrays;

import edu.cmu.casos.logging.AllToConsoleConfigurator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class SORASCSUploadGUI extends JFrame implements ActionListener
{
	///////////////////  NAMED CONSTANTS   ////////////////////
	private static final Logger logger = Logger.getLogger(SORASCSUploadGUI.class);
	/**
	 * Used for both the preferred and the actual size; the frame is not resizable, so these stay
	 * its dimensions.
	 */
	private static final int WINDOW_WIDTH = 400;
	private static final int WINDOW_HEIGHT = 240;
	///////////////////  INSTANCE VARIABLES  /////////////////
	private SORASCSFileValidator fileValidator = null;
	private JButton browseButton = null;
	private JButton uploadButton = null;
	private JButton closeButton = null;
	private JTextField userNameTextField = null;
	private JTextField passwordTextField = null;
	private JTextField serverTextField = null;
	private JTextField serverProjectTextField = null;
	private JTextField serverFileTextField = null;
	/**
	 * Holds the local file path to upload; it is created with the validator, and its text is what
	 * upload() finally sends.
	 */
	private RJTextFieldUnderlined browseTextField = null;
	///////////////////  CONSTRUCTORS AND INITIALIZERS   ////////////////////
	private SORASCSUploadGUI()
	{
		this.initialize();
	}//end constructor
	/**
	 * The path is placed in the field without any existence or type check; those checks happen
	 * only when Upload is pressed.
	 */
	private SORASCSUploadGUI(String filePath)
	{
		this.initialize();	
		// Must follow initialize(), because browseTextField does not exist until
		// initializeTextFields has run.
		this.setBrowseText(filePath);
	}//end constructor
	private void initialize()
	{
		this.initializeFrameSettings();
		// Must come before initializeTextFields, which passes fileValidator into the
		// RJTextFieldUnderlined constructor; in the reverse order that field would get null.
		this.initializeFilterValidator();
		this.initializeButtons();
		this.initializeTextFields();
		// Content only places components, so the buttons and text fields must already be built by
		// the two calls above.
		this.initializeContent();
		// Sizing comes after the content is added, and before the centering call below, so
		// centering works on the final 400 by 240 frame.
		this.initializeSize();
		// center the frame on the screen
		SORASCSGUISettings.centerProgram(this);
	}//end method
	private void initializeFrameSettings()
	{
		this.setTitle("Upload to SORASCS");
		// Closing the window ends the whole JVM, the same as the Close button.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setResizable(false);
	}//end method
	private void initializeSize()
	{
		Dimension size = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setPreferredSize(size);
		this.setSize(size);
	}//end method
	private void initializeFilterValidator()
	{
		// Built from the same default filter vector as the one used by the file chooser, so files
		// picked by browsing normally pass validation.
		this.fileValidator = new SORASCSFileValidator(SORASCSFileFilter.getDefaultFilterVector());
	}//end method
	private void initializeButtons()
	{
		this.browseButton = new JButton("Browse");
		// Each button reports to this frame, which tells them apart by object identity in
		// actionPerformed.
		this.browseButton.addActionListener(this);
		this.uploadButton = new JButton("Upload");
		this.uploadButton.addActionListener(this);
		this.closeButton = new JButton("Close");
		this.closeButton.addActionListener(this);
	}//end method
	private void initializeTextFields()
	{
		this.browseTextField = new RJTextFieldUnderlined(this.fileValidator);
		this.userNameTextField = new JTextField();
		// Declared as a JTextField but created as a JPasswordField, so typing is masked while
		// getText() still returns the entered characters to upload().
		this.passwordTextField = new JPasswordField();
		// The server field starts with a default host name, so the user can upload without typing
		// a server.
		this.serverTextField = new JTextField("script-server.example");
		this.serverFileTextField = new JTextField();
		this.serverProjectTextField = new JTextField();
	}//end method
	private void initializeContent()
	{
		GridBagConstraints constraints = null;
		JLabel label = null;
		// Grid coordinates skip numbers (0, 10, 20, 25, 27, 30, 40). GridBagLayout gives empty
		// rows and columns no size, so only their relative order matters, and a row can be
		// inserted between two others, as 25 and 27 sit between 20 and 30.
		this.setLayout(new GridBagLayout());
		//add the user name label
		//////////////////////
		label = new JLabel("User Name");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the user name text field
		///////////////////////////
		constraints = new GridBagConstraints();
		// Labels use column 0 with zero weight, and fields use column 10 with weightx 1.0, so all
		// of the extra width goes to the fields.
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		// REMAINDER makes the field end its row; the browse row below omits it so the Browse
		// button can share the row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(this.userNameTextField, constraints);
		//add the password text field label
		/////////////////////////////////
		label = new JLabel("Password");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the password text field
		/////////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(this.passwordTextField, constraints);
		//add the server label
		//////////////////////////////
		label = new JLabel("Server");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 20;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the server text field
		////////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 20;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(this.serverTextField, constraints);
		//add the server project label
		/////////////////////////////////////
		label = new JLabel("Project");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 25;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the server project text field
		///////////////////////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 25;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(this.serverProjectTextField, constraints);
		//add the server file folder label
		/////////////////////////////////////
		label = new JLabel("Server Folder");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 27;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the server folder text field
		///////////////////////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 27;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(this.serverFileTextField, constraints);
		//add the upload file label
		////////////////////////////
		label = new JLabel("Upload File");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 30;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(label, constraints);
		//add the browse text field
		///////////////////////////////
		constraints = new GridBagConstraints();
		// Unlike the other fields, this one has no REMAINDER, which leaves column 20 on row 30
		// free for the Browse button.
		constraints.gridx = 10;
		constraints.gridy = 30;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		this.add(this.browseTextField, constraints);
		//add the browse button
		///////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 20;
		constraints.gridy = 30;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		this.add(this.browseButton, constraints);
		//add the button bar
		/////////////////////////////
		JPanel buttonBar = this.makeButtonBar();
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 40;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.CENTER;
		// Zero insets here, because each button inside the bar already carries the standard
		// padding.
		constraints.insets = SORASCSGUISettings.ZERO_PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(buttonBar, constraints);
	}//end method
	/**
	 * Places Upload and Close next to each other in their own GridBagLayout panel, in columns 0
	 * and 10 of a single row.
	 */
	private JPanel makeButtonBar()
	{
		GridBagConstraints constraints = null;
		JPanel buttonBar = new JPanel();
		buttonBar.setLayout(new GridBagLayout());
		//add upload button
		////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = SORASCSGUISettings.PADDING;
		buttonBar.add(this.uploadButton, constraints);
		//add close button
		///////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = SORASCSGUISettings.PADDING;
		buttonBar.add(this.closeButton, constraints);
		return buttonBar;
	}//end method
	///////////////////  METHODS   /////////////////////
	private void setBrowseText(String text)
	{
		// A null path is rejected at once instead of being written into the field.
		if(text == null)
		{
			throw new NullPointerException("The text cannot be null.");
		}//end if
		this.browseTextField.setText(text);
	}//end method
	private void browse()
	{
		SORASCSFileChooser chooser = new SORASCSFileChooser();
		chooser.addChoosableFileFilters(SORASCSFileChooserFileFilter.getDefaultFileChooserFilterVector());
		// The dialog is modal and is parented to this frame, so this call returns only once the
		// user approves or cancels.
		int choice = chooser.showOpenDialog(this);
		// Cancel, or closing the dialog, leaves the current path untouched.
		if(choice != JFileChooser.APPROVE_OPTION) { return; }
		File selectedFile = chooser.getSelectedFile();
		String selectedFilePath = selectedFile.getPath();
		// file does not exist...
		if(!selectedFile.exists())
		{
			GlobalEventManager.displayError(this, selectedFilePath + " does not exist.");
			return;
		}//end if
		// incorrect file type ...
		if(!this.fileValidator.isValidInput(selectedFilePath))
		{
			GlobalEventManager.displayError(this, selectedFilePath + " is not the correct file type.");
			return;
		}//end if
		// set the text field ...
		this.setBrowseText(selectedFilePath);
	}//end method
	/**
	 * Checks each input in screen order and stops at the first problem with a single error dialog.
	 * Every text field must be non-empty before the file is checked. The file is checked again
	 * here because its path may have been typed directly or passed on the command line. For
	 * example, with an empty password and an empty project, only "No password entered" is shown.
	 */
	private void upload()
	{
		// check that the user name is filled in
		if(this.userNameTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No user name entered.");
			return;
		}//end if
		// check that the password is filled in
		if(this.passwordTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No password entered");
			return;
		}//end if
		if(this.serverTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No server entered");
			return;
		}//end if
		if(this.serverProjectTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No server project entered");
			return;
		}//end if
		// check that the text field is filled in
		if(this.serverFileTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No server file location entered.");
			return;
		}//end if
		// check that the text field is filled in
		if(this.browseTextField.getText().isEmpty())
		{
			GlobalEventManager.displayError(this, "No file entered");
			return;
		}//end if
		// check that the file is still valid
		String filePath = this.browseTextField.getText();
		// Type is checked before existence here, the opposite of browse(), so a mistyped path with
		// a bad extension is reported as the wrong type.
		if(!this.fileValidator.isValidInput(filePath))
		{
			GlobalEventManager.displayError(this, filePath + " is not of the appropriate type.");
			return;
		}//end if
		// check that the file exists
		File file = new File(filePath);
		if(!file.exists())
		{
			GlobalEventManager.displayError(this, filePath + " does not exist.");
			return;
		}//end if
		// Arguments go in the order server, user name, password, project, server folder, local
		// path, with this frame last; their order has to match the upload signature.
		SORASCSInterface.upload(this.serverTextField.getText(), this.userNameTextField.getText(),
				this.passwordTextField.getText(), this.serverProjectTextField.getText(),
				this.serverFileTextField.getText(),
				this.browseTextField.getText(), this);
	}//end method
	///////////////////  PUBLIC INTERFACE METHODS   /////////////////////
	public void actionPerformed(ActionEvent e)
	{
		// Only the three buttons register this listener, so any other source simply falls through
		// and does nothing.
		Object source = e.getSource();
		// browse
		if(source == this.browseButton)
		{
			this.browse();
		}//end if
		// upload
		else if(source == this.uploadButton)
		{
			this.upload();
		}//end if
		else if(source == this.closeButton)
		{
			// Ends the JVM right away, the same as the EXIT_ON_CLOSE frame setting.
			System.exit(0);
		}//end if
	}//end method
	///////////////////  STATIC METHODS AND PUBLIC INTERFACE  /////////////////////
	/*  create and display the GUI ...*/
	public static void main(final String[] args)
	{
		// Logging is set up before the GUI is built, so messages from createGUI and printUsage
		// reach the console.
		AllToConsoleConfigurator.configure();
		try
		{
			// invokeAndWait builds the window on the event dispatch thread and blocks main until
			// createGUI returns; any exception createGUI throws arrives wrapped in
			// InvocationTargetException and is logged below.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					createGUI(args);
				}//end method
			});
		}//end try		
		catch(InterruptedException exception)
		{
			logger.error("Error occurred.", exception);
		}//end exception
		catch(InvocationTargetException exception)
		{
			logger.error("Error occurred.", exception);
		}//end exception
	}//end method   	
	private static void createGUI(String[] args)
	{
		// attempt to use the System Look and Feel ...
		try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());}
		catch (Exception e) 
		{logger.info("Could not load native look and feel.");}
		SORASCSUploadGUI uploadGUI = null;
		// no path to project 
		if(args.length == 0)
		{	
			uploadGUI = new SORASCSUploadGUI();
		}//end if
		// if we have a path to project ...
		else if(args.length == 1)
		{
			uploadGUI = new SORASCSUploadGUI(args[0]);
		}//end else
		else
		{
			printUsage(args);
			return;	
		}//end else
		uploadGUI.setVisible(true);
	}//end method
	private static void printUsage(String[] args)
	{
		// Echoes the arguments that were received, formatted by Colt's Arrays.toString, ahead of
		// the two accepted forms.
		logger.info("You input: " + Arrays.toString(args));
		logger.info("ERROR: Incorrect parameters were passed on the command line.");		
		logger.info("SORASCSUploadGUI OR");
		logger.info("SORASCSUploadGUI <filePath>");
	}//end method	
}//end class

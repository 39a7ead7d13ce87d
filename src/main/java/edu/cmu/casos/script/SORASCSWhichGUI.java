/*
 * Builds and runs a fixed-size Swing window that takes a user name, password and server, asks
 * SORASCSInterface for the Automap scripts on that server, and shows their names in a read-only
 * list. Construction runs the initializers in a fixed order: buttons, text fields and the list are
 * built before initializeContent places them, and size is set before centering. The Go click runs
 * which(), which checks the three fields, fetches the Service objects and replaces the list
 * contents with their names. main builds the window on the Swing event thread and refuses to open
 * it if any command-line argument is given.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.sorascs.registry.domain.Service;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class SORASCSWhichGUI extends JFrame implements ActionListener
{
	///////////////////  NAMED CONSTANTS   ////////////////////
	private static final Logger logger = Logger.getLogger(SORASCSWhichGUI.class);
	private static final int WINDOW_WIDTH = 400;
	/**
	 * Taller than the upload window, to leave room for the script list, which takes all of the
	 * extra height.
	 */
	private static final int WINDOW_HEIGHT = 400;
	///////////////////  INSTANCE VARIABLES  /////////////////
	private JButton whichButton = null;
	private JButton closeButton = null;
	private JTextField userNameTextField = null;
	private JTextField passwordTextField = null;
	private JTextField serverTextField = null;
	/**
	 * Shows only the service names set by which(); it holds nothing until the first successful
	 * fetch.
	 */
	private JList scriptList = null;
	///////////////////  CONSTRUCTORS AND INITIALIZERS   ////////////////////
	SORASCSWhichGUI()
	{
		// initialize() creates the list before initializeContent wraps it in the scroll pane, so
		// that order must be kept.
		this.initialize();
	}//end constructor
	private void initialize()
	{
		this.initializeFrameSettings();
		this.initializeButtons();
		this.initializeTextFields();
		this.initializeList();
		this.initializeContent();
		this.initializeSize();
		// center the frame on the screen
		SORASCSGUISettings.centerProgram(this);
	}//end method
	private void initializeFrameSettings()
	{
		this.setTitle("Go to SORASCS Scripts");
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setResizable(false);
	}//end method
	private void initializeSize()
	{
		Dimension size = new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT);
		this.setPreferredSize(size);
		this.setSize(size);
	}//end method
	private void initializeButtons()
	{
		// The Go button reports to this frame and triggers which().
		this.whichButton = new JButton("Go");
		this.whichButton.addActionListener(this);
		this.closeButton = new JButton("Close");
		this.closeButton.addActionListener(this);
	}//end method
	private void initializeTextFields()
	{
		this.userNameTextField = new JTextField();
		// Created as a JPasswordField to mask typing; which() still reads it through getText().
		this.passwordTextField = new JPasswordField();
		// Starts with the same default host as the upload window.
		this.serverTextField = new JTextField("script-server.example");
	}//end method
	/**
	 * Removes every mouse and mouse-motion listener installed on the new list, including the look
	 * and feel's own. Clicks and drags therefore no longer select entries, which leaves the list
	 * for display only. This must run after any look-and-feel change, because that reinstalls the
	 * UI listeners.
	 */
	private void initializeList()
	{
		this.scriptList = new JList(); 
		// strip the mouse listeners so the list is display-only
		MouseListener[] listeners = this.scriptList.getMouseListeners();
		for(MouseListener listener : listeners)
		{
			this.scriptList.removeMouseListener(listener);
		}//end for
		MouseMotionListener[] motionListeners = 
			this.scriptList.getMouseMotionListeners();
		for(MouseMotionListener listener : motionListeners)
		{
			this.scriptList.removeMouseMotionListener(listener);
		}//end for
	}//end method
	private void initializeContent()
	{
		GridBagConstraints constraints = null;
		JLabel label = null;
		// Rows 0, 10, 15, 20 and 30 are compared only by order; GridBagLayout gives the unused row
		// numbers no height.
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
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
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
		constraints.weightx = 1.0;
		this.add(this.passwordTextField, constraints);
		//add the server label
		//////////////////////////////
		label = new JLabel("Server");
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 15;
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
		constraints.gridy = 15;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		this.add(this.serverTextField, constraints);
		//add the list scroll pane
		////////////////////////
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setView(this.scriptList);
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 20;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		// This is the only component with vertical weight, so the scroll pane takes every spare
		// pixel of the 400-pixel height.
		constraints.weighty = 1.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		this.add(scrollPane, constraints);
		//add the button bar
		/////////////////////////////
		JPanel buttonBar = this.makeButtonBar();
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 30;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.ZERO_PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.add(buttonBar, constraints);
	}//end method
	/**
	 * Places Go and Close side by side in a single-row panel, which is then centered under the
	 * list.
	 */
	private JPanel makeButtonBar()
	{
		GridBagConstraints constraints = null;
		JPanel buttonBar = new JPanel();
		buttonBar.setLayout(new GridBagLayout());
		//add go button
		////////////////////////
		constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = SORASCSGUISettings.PADDING;
		buttonBar.add(this.whichButton, constraints);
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
	///////////////////  METHODS   /////////////////////////////////////
	
	
	private void which()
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
		// The frame is passed in as well; a null result means no list was returned, and the method
		// stops then.
		List<Service> services = SORASCSInterface.getSORASCSAutomapScripts(this.serverTextField.getText(), this.userNameTextField.getText(),
				this.passwordTextField.getText(), this);
		// On a null result the list keeps whatever it showed before, so an earlier result stays
		// visible.
		if(services == null) { return; }
		this.scriptList.setListData(SORASCSInterface.getServicesNames(services));
	}//end method
	///////////////////  PUBLIC INTERFACE METHODS   /////////////////////
	public void actionPerformed(ActionEvent e)
	{
		// Only Go and Close register this listener; any other source is ignored.
		Object source = e.getSource();
		// go
		if(source == this.whichButton)
		{
			this.which();
		}//end if
		else if(source == this.closeButton)
		{
			System.exit(0);
		}//end if
	}//end method
	///////////////////  STATIC METHODS AND PUBLIC INTERFACE  /////////////////////
	/*  create and display the GUI ...*/
	public static void main(final String[] args)
	{
		AllToConsoleConfigurator.configure();
		try
		{
			// invokeAndWait builds the window on the event dispatch thread; main blocks until it
			// is done, and logs an interruption or an exception thrown inside createGUI.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					createGUI(args);
				}//end method
			});
		}//end try	
		// exception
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
		// could not use Look and Feel ...
		catch (Exception e) 
		{logger.error("Could not load native look and feel.");}
		// check for correct parameters ...
		if(args.length != 0)
		{
			printUsage();
			return;
		}//end if
		// create the gui and make visible ...
		SORASCSWhichGUI whichGUI = new SORASCSWhichGUI();
		whichGUI.setVisible(true);
	}//end method
	private static void printUsage()
	{
		logger.info("Incorrect parameters were passed on the command line.");
		logger.info("SORASCSWhichGUI");
	}//end method	
}//end class

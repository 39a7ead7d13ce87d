/*
 * A single-window tool for fetching scripts from a SORASCS server into a local file. The frame
 * listens to its own four buttons and to selections in the script list. Go checks the credentials
 * and server, asks SORASCSInterface for the scripts and fills the list with their names, and
 * picking a name copies it into the Server Folder field. Browse opens a chooser whose result fills
 * the save location, and Download checks every field before passing them all to
 * SORASCSInterface.download. One SORASCSFileValidator is shared by the underlined save-location
 * field, Browse and Download, so all three judge the local path the same way.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.logging.AllToConsoleConfigurator;
import edu.cmu.casos.sorascs.registry.domain.Service;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * SORASCSDownloadGUI is a GUI program that downloads scripts from a SORASCS
 * server.
 */
public class SORASCSDownloadGUI extends JFrame implements ActionListener, 
		   ListSelectionListener
{
	private static Logger logger = Logger.getLogger (SORASCSDownloadGUI.class);

	// window size
	private static final int WINDOW_WIDTH = 400;
	/**
	 * Fixed frame size; initializeFrameSettings also makes the frame non-resizable, so this stays
	 * the final size.
	 */
	private static final int WINDOW_HEIGHT = 475;

	// swing components
	private JButton whichButton = null;
	private JButton downloadButton = null;
	private JButton browseButton = null;
	private JButton closeButton = null;
	private JTextField userNameTextField = null;
	private JTextField passwordTextField = null;
	private JTextField serverTextField = null;
	private JTextField serverDownloadTextField = null;
	private JTextField serverProjectTextField = null;
	/**
	 * This field underlines its text whenever fileValidator rejects it, which shows a bad save
	 * path before Download is pressed.
	 */
	private RJTextFieldUnderlined clientDownloadTextField = null;
	/**
	 * Created before the text fields, because the save-location field needs it in its constructor.
	 */
	private SORASCSFileValidator fileValidator = null;
	private JList scriptList = null;

	/**
	 * Package-private; createGUI is the only caller shown.
	 */
	SORASCSDownloadGUI () {
		initialize ();
	}
    
	/**
	 * Initializes the SORASCSDownloadGUI.
	 */
	private void initialize () {
		// The order matters. The validator must exist before the text fields that use it, and
		// every component must exist before initializeContent adds it to the layout. The size is
		// fixed after the content is added and before the frame is centered.
		initializeFrameSettings ();
		initializeFileValidator ();
		initializeButtons ();
		initializeTextFields ();
		initializeList ();
		initializeContent ();
		initializeSize ();
		SORASCSGUISettings.centerProgram (this);
	}

	/**
	 * Initializes frame settings.
	 */
	private void initializeFrameSettings () {
		setTitle ("Download SORASCS Scripts");
		// Closing the window ends the whole program, the same as pressing Close.
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		setResizable (false);
	}

	/**
	 * Initializes the window size.
	 */
	private void initializeSize () {
		Dimension size = new Dimension (WINDOW_WIDTH, WINDOW_HEIGHT);

		setPreferredSize (size);
		setSize (size);
	}

	/**
	 * Initializes the file validator.
	 */
	private void initializeFileValidator () {
		fileValidator = new SORASCSFileValidator 
			(SORASCSFileFilter.getDefaultFilterVector ());
		// Turns off the validator's must-exist setting; the same validator then serves the
		// save-location field, Browse and Download.
		fileValidator.setMustExist (false);
	}

	/**
	 * Initializes the buttons.
	 */
	private void initializeButtons () {
		whichButton = new JButton ("Go");
		// All four buttons share this frame as their listener, and actionPerformed tells them
		// apart by source identity.
		whichButton.addActionListener (this);

		downloadButton = new JButton ("Download");
		downloadButton.addActionListener (this);

		browseButton = new JButton ("Browse");
		browseButton.addActionListener (this);

		closeButton = new JButton ("Close");
		closeButton.addActionListener (this);
	}

	/**
	 * initializeTextFields initializes the text fields.
	 */
	private void initializeTextFields () {
		userNameTextField = new JTextField ();
		// Although it is held as a JTextField, getText on this password field returns the typed
		// characters as a plain String, which which and download pass on.
		passwordTextField = new JPasswordField ();
		serverTextField = new JTextField ("script-server.example");
		serverDownloadTextField = new JTextField ();
		serverProjectTextField = new JTextField ();
		clientDownloadTextField = new RJTextFieldUnderlined (fileValidator);
	}

	/**
	 * initializeList initializes the script list.
	 */
	private void initializeList () {
		scriptList = new JList ();
		scriptList.addListSelectionListener (this);
		// Single selection lets valueChanged copy exactly one name into the Server Folder field.
		scriptList.setSelectionMode 
			(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * initializeContent fills the main panel with the appropriate components.
	 */
	private void initializeContent () {
		GridBagConstraints constraints = null;
		JPanel buttonBar = null;
		JScrollPane scrollPane = null;
		JLabel label = null;

		// GridBagLayout uses only the relative order of gridx and gridy, so the gaps (0, 10, 15,
		// 20 and so on) let rows or columns be inserted without renumbering. Labels sit in column
		// 0, fields in column 10 and the Browse button in column 20.
		setLayout (new GridBagLayout ());

		label = new JLabel ("User Name");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		// REMAINDER makes the field the last cell of its row, so the next component starts a new
		// row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (userNameTextField, constraints);

		label = new JLabel ("Password");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 10;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (passwordTextField, constraints);

		label = new JLabel ("Server");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 15;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 15;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (serverTextField, constraints);

		// The script list is the only component with weighty 1.0, so it takes all extra vertical
		// space, and its scroll pane fills in both directions.
		scrollPane = new JScrollPane ();
		scrollPane.getViewport ().setView (scriptList);
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 20;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (scrollPane, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 30;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (whichButton, constraints);

		label = new JLabel ("Project");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 35;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 35;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.anchor = GridBagConstraints.WEST;
		add (serverProjectTextField, constraints);

		label = new JLabel ("Server Folder");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 40;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 40;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (serverDownloadTextField, constraints);

		label = new JLabel ("Save Location");
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 50;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (label, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 50;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		// Without REMAINDER here, column 20 of this row stays free for the Browse button.
		add (clientDownloadTextField, constraints);

		constraints = new GridBagConstraints ();
		constraints.gridx = 20;
		constraints.gridy = 50;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		add (browseButton, constraints);

		buttonBar = makeButtonBar ();
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 60;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		// Zero padding here, because the buttons inside the bar carry their own padding.
		constraints.insets = SORASCSGUISettings.ZERO_PADDING;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		add (buttonBar, constraints);
	}

	/**
	 * makeButtonBar creates the panel holding the download and close buttons.
	 */
	private JPanel makeButtonBar () {
		GridBagConstraints constraints = null;
		// A nested panel keeps Download and Close side by side on one row, centred under the
		// full-width rows because no anchor is set.
		JPanel buttonBar = new JPanel ();
		buttonBar.setLayout (new GridBagLayout ());

		// adds the download button to the panel
		constraints = new GridBagConstraints ();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		buttonBar.add (downloadButton, constraints);

		// adds the close button to the panel
		constraints = new GridBagConstraints ();
		constraints.gridx = 10;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets = SORASCSGUISettings.PADDING;
		constraints.anchor = GridBagConstraints.WEST;
		buttonBar.add (closeButton, constraints);

		return buttonBar;
	}

	/**
	 * Fetches the script names for the entered credentials and server and shows them in the list.
	 * The three fields are checked in order, and the first empty one stops the request with an
	 * error dialog.
	 */
	private void which () {
		if (userNameTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No user name entered.");
			return; 
		}
		if (passwordTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No password entered");
			return;
		}
		if (serverTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No server entered");
			return;
		}
		List<Service> scripts = SORASCSInterface.getSORASCSAutomapScripts 
			(serverTextField.getText (), userNameTextField.getText (), 
			 passwordTextField.getText (), this);
		// A null result leaves the current list contents in place.
		if (scripts == null) 
			return;
		// Only the names are stored in the list, so a selection yields just the name as text, not
		// the Service object.
		scriptList.setListData 
			(SORASCSInterface.getServicesNames (scripts));
	}

	/**
	 * Lets the user pick the local save location. Only the default script filters are offered and
	 * the all-files filter is switched off, so the choice is limited to those types.
	 */
	private void browse () {
		SORASCSFileChooser chooser = null;
		Vector<SORASCSFileChooserFileFilter> typeFilters = null;
		int result = 0;	
		File selectedFile = null;
		String selectedFilePath = null;

		chooser = new SORASCSFileChooser ();
		typeFilters = SORASCSFileChooserFileFilter
			.getDefaultFileChooserFilterVector ();
		chooser.addChoosableFileFilters (typeFilters);
		// Any result other than approval, such as cancel or an error, leaves the field unchanged.
		result = chooser.showOpenDialog (this);

		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The chooser appends the selected filter's extension when the path has no dot, so typing
		// "report" yields "report.aos". A path with a dot anywhere, even in a folder name, is
		// returned unchanged and then checked below.
		selectedFile = chooser.getSelectedFile ();
		selectedFilePath = selectedFile.getPath ();

		// A rejected path shows an error and is not copied into the field.
		if (!fileValidator.isValidInput (selectedFilePath)) {
			GlobalEventManager.displayError (
				this, selectedFilePath + " is not the "
				+ "correct file type.");
			return;  
		}

		clientDownloadTextField.setText (selectedFilePath);
	}

	/**
	 * Sends the download request. Each of the six fields must be non-empty, checked in the order
	 * shown, and the save location must also pass fileValidator. The first check that fails shows
	 * an error dialog and nothing is sent.
	 */
	private void download () {
		if (userNameTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No user name entered.");
			return; 
		}
		if (passwordTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No password entered");
			return;
		}
		if (serverTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No server entered");
			return;
		}
		if (serverProjectTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No server project entered");
			return;
		}
		if (serverDownloadTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No server file entered");
			return;
		}
		if (clientDownloadTextField.getText ().isEmpty ()) {
			GlobalEventManager.displayError (this, "No download location entered.");
			return;
		}
		// This repeats the check that the underlined field shows, because the underline alone does
		// not stop a download.
		if (!fileValidator.isValidInput (clientDownloadTextField.getText ())) {
			GlobalEventManager.displayError (this, clientDownloadTextField.getText () 
				+ " is not of the appropriate type.");
			return;
		}
		// The arguments go in the order server, user name, password, project, server file, local
		// path, then this frame as the parent.
		SORASCSInterface.download (serverTextField.getText (), 
			userNameTextField.getText (), passwordTextField.getText (), 
			serverProjectTextField.getText (), 
			serverDownloadTextField.getText (), 
			clientDownloadTextField.getText (), this);
	}

	/**
	 * Handles the button presses.
	 */
	public void actionPerformed (ActionEvent e) {
		// Sources are compared by identity with the stored button fields, so an event from any
		// other source is ignored.
		Object source = e.getSource ();

		if (source == whichButton) {
			which ();
		}
		else if (source == browseButton) {
			browse ();
		}
		else if (source == downloadButton) {
			download ();
		}
		else if (source == closeButton) {
			// Close hides and disposes the frame, then ends the JVM with status 0.
			setVisible (false);
			dispose ();
			System.exit (0);
		}
	}

	/**
	 * Called whenever the value of the selection changes.
	 */
	public void valueChanged (ListSelectionEvent e) {
		Object source = e.getSource ();

		if (source == scriptList) {
			Object selected = scriptList.getSelectedValue ();
			// the selection is cleared when the list data is replaced
			if (selected != null) {
				// The chosen name replaces whatever the user typed in the Server Folder field.
				serverDownloadTextField.setText (selected.toString ());
			}
		}
	}

	/**
	 * The main creates the window 
	 */
	public static void main (final String[] args) {
		// Logging is configured first, so messages from building the window reach the console.
		AllToConsoleConfigurator.configure ();

		try {
			// invokeAndWait runs createGUI on the event dispatch thread, where Swing components
			// must be built, and blocks main until it finishes.
			SwingUtilities.invokeAndWait (new Runnable () {
				public void run () {
					SORASCSDownloadGUI.createGUI (args);
				}
			});
		} catch (InterruptedException e) {
			// Ignore this exception.
		} catch (InvocationTargetException e) {
			// Any exception thrown inside createGUI arrives here wrapped, and it is only printed.
			e.printStackTrace ();
		}	
	}

	private static void createGUI (String[] args) {
		try {
			// The look and feel is set before any component is created, so every component picks
			// it up. If that fails, the default look stays and only an error is logged.
			UIManager.setLookAndFeel (UIManager.getSystemLookAndFeelClassName ());
		}
		catch (Exception e) { logger.error ("Could not load native look and feel."); }

		SORASCSDownloadGUI whichGUI = null;

		// The program takes no arguments; any argument prints the usage and no window is created.
		if (args.length != 0) {
			printUsage ();
			return;
		}

		whichGUI = new SORASCSDownloadGUI ();
		whichGUI.setVisible (true);
	}

	/**
	 * The second line gives the expected command form, which is the class name with no arguments.
	 */
	private static void printUsage () {
		logger.error ("Incorrect parameters were passed on the command line.");
		logger.error ("SORASCSDownloadGUI");
	}
}

package edu.cmu.casos.script;

import edu.cmu.casos.ora.gui.controller.BrowserLauncher;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 
 * Gui that collects user input for settings, then user presses extract (a
 * button) to run "script.jar"
 */
public class VibesController extends JFrame implements MouseListener {

	GridBagLayout gridbag;

	/**
	 * An empty string means no directory has been chosen yet; mouseReleased will not run the
	 * script until both are set.
	 */
	String workDir = "";

	String outputDir = "";

	JTextArea text;

	ModifyScriptConfig msc;

	/**
	 * Constructor
	 * 
	 * @param title
	 */
	public VibesController(String title) {
		super(title);
		// Set before any component is built, so widgets created later use the native look.
		WindowUtils.setNativeLookAndFeel();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setResizable(false);
		setLayout(new BorderLayout());
	}

	/**
	 * Builds the gui and actions that the user experiences
	 * 
	 * @param pane
	 */
	public void addComponentsToPane(final Container pane) {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel holdingPanel = new JPanel(new BorderLayout());
		JPanel bottomPanel = new JPanel(new BorderLayout());

		// Textarea to write to the user
		text = new JTextArea(10, 50);
		JScrollPane textpane = new JScrollPane(text);

		// Initialize all Buttons and text labels.
		JButton buttonWorkspace = new JButton("Browse");
		JLabel workspace = new JLabel("Select a workspace");
		JLabel output = new JLabel("Select an Output directory");
		JLabel analyze = new JLabel("Analyze Networks");
		JButton buttonAnalyze = new JButton("Analyze");
		analyze.setLabelFor(buttonAnalyze);
		JLabel reportLabel = new JLabel("View KeyEntity Report");
		JButton buttonreport = new JButton("View Report");
		reportLabel.setLabelFor(buttonreport);
		workspace.setLabelFor(buttonWorkspace);
		JButton buttonExtract = new JButton("Extract");
		JButton buttonSave = new JButton("Browse");
		output.setLabelFor(buttonSave);
		JLabel extract = new JLabel("Extract Networks from Raw Texts");
		extract.setLabelFor(buttonExtract);
		// Extract is driven by mouse press and release rather than an action listener. The press
		// shows a progress message and the release runs the script.
		buttonExtract.addMouseListener(this);

		// This handles position
		JPanel filePanel = new JPanel();
		gridbag = new GridBagLayout();
		new GridBagConstraints();

		filePanel.setLayout(gridbag);
		filePanel.setSize(200, 200);

		// The following are event handlers

		// Opens up a file dialog for user to select directory
		buttonWorkspace.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JFileChooser fc = new JFileChooser();

				// Take only directories.
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setAcceptAllFileFilterUsed(false);
				int option = fc.showOpenDialog(VibesController.this);
				if (option == JFileChooser.APPROVE_OPTION) {

					File sf = fc.getSelectedFile();
					// Stored as an absolute path; mouseReleased builds the RawTexts and Settings
					// paths from it.
					workDir = sf.getAbsolutePath();
					text.append("Workspace set to: " + workDir + "\n");
					VibesController.this.repaint();
				}
			}

		});

		// Opens up the Key Entity report with a browser.
		buttonreport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				File dir = new File(outputDir, "ORAReports/Key Entity");

				if (dir.exists()) {

					String[] dirList = dir.list();

					// Every .html file in the directory is opened, one browser call each.
					for (int z = 0; z < dirList.length; z++) {
						if (dirList[z].endsWith(".html")) {
							try {
								BrowserLauncher.openURL(dir.getAbsolutePath()
										+ "/" + dirList[z]);
							} catch (IOException e) {
								System.out.println(Debug.exceptionMessage("VibesController.buttonreport"));
								e.printStackTrace();
								Debug.logger.log(Level.SEVERE, "", e);
							}

						}
					}
				} else {
					JOptionPane
							.showMessageDialog(pane,
									"The Key Entity Report Directory does not exist, please verify that the directory exists",
									"Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Opens up a file dialog for user to select directory
		buttonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				JFileChooser fc = new JFileChooser();

				// Take only directories.
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setAcceptAllFileFilterUsed(false);
				int option = fc.showOpenDialog(VibesController.this);
				if (option == JFileChooser.APPROVE_OPTION) {

					File sf = fc.getSelectedFile();
					outputDir = sf.getAbsolutePath();
					text.append("Output Directory set to: " + outputDir + "\n");

				}
			}

		});

		buttonAnalyze.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Runtime rt = Runtime.getRuntime();

				try {
					// start the ora process.
					Process proc = null;
					// Runs through the Windows command shell, and ora.jar is resolved against the
					// process working directory. The process is not waited on, so the handler
					// returns at once.
					final String[] cmd = {"cmd", "/c",
							"java -Xmx1024m -jar ora.jar"};
					proc = rt.exec(cmd);

					// Using thread to catch error
					StreamToLog errorLog = new StreamToLog(proc
							.getErrorStream(), "ora ERROR", Level.SEVERE, true);

					// Using thread to catch output
					StreamToLog outputLog = new StreamToLog(proc
							.getInputStream(), "ora OUTPUT", Level.INFO, true);

					// Both streams are drained on separate threads so the child process does not
					// stall on a full output pipe.
					outputLog.start();
					errorLog.start();
				}

				catch (Throwable t) {
					System.out.println(Debug.exceptionMessage("VibesController.buttonAnalze"));
					t.printStackTrace();
				}

			}
		});

		// Initialize the Buttons and text labels.

		JLabel[] labels = {workspace, output, extract, analyze, reportLabel};
		// Labels and buttons are paired by index, so both arrays must have the same length and
		// order.
		JButton[] buttons = {buttonWorkspace, buttonSave, buttonExtract,
				buttonAnalyze, buttonreport};

		addLabelTextRows(labels, buttons, gridbag, filePanel);

		// Add all the components to the frame.
		panel.add(filePanel, BorderLayout.BEFORE_LINE_BEGINS);
		bottomPanel.add(textpane, BorderLayout.PAGE_START);
		holdingPanel.add(bottomPanel, BorderLayout.PAGE_END);
		holdingPanel.add(panel, BorderLayout.BEFORE_LINE_BEGINS);
		this.add(holdingPanel, BorderLayout.PAGE_START);

		return;
	}

	// Creates the gui
	private void addLabelTextRows(JLabel[] labels, JButton[] buttons,
			GridBagLayout gridbag, Container container) {
		GridBagConstraints c = new GridBagConstraints();

		// EAST anchoring right-aligns each label within its cell.
		c.anchor = GridBagConstraints.EAST;

		int numLabels = labels.length;

		for (int i = 0; i < numLabels; i++) {
			// REMAINDER on the button ends the row, so each label and button pair fills exactly
			// one grid row.
			c.gridwidth = 23; // label cell width
			c.fill = GridBagConstraints.NONE; // reset to default
			c.weightx = 0.0; // reset to default
			c.insets = new Insets(0, 10, 5, 0); // offset from labels left

			container.add(labels[i], c);

			c.gridwidth = GridBagConstraints.REMAINDER; // end row
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(5, 5, 5, 5); // offset from each other

			container.add(buttons[i], c);
		}
		return;
	}

	// /////////////////////////////////////////////
	// Implementation of MouseListener interface //
	// /////////////////////////////////////////////

	/** Processes all the Mouse events. */
	public void mousePressed(MouseEvent e) {
		// The progress message appears only once a workspace has been chosen.
		if (!workDir.equalsIgnoreCase("")) {
			text.append("Processing Text...\n");
		}

	}

	public void mouseReleased(MouseEvent e) {

		if (workDir.equalsIgnoreCase("") || outputDir.equalsIgnoreCase("")) {
			JOptionPane.showMessageDialog(this,
					"Please select a workspace and output directory", "Error!",
					JOptionPane.ERROR_MESSAGE);
		} else {
			// The workspace is expected to hold RawTexts and Settings subfolders.
			final String textDirectory = workDir + "/RawTexts";
			final String settingsDir = workDir + "/Settings";
			// Returns without any message when the RawTexts or Settings folder is absent.
			if (!new File(textDirectory).exists()
					|| !new File(settingsDir).exists())
				return;
			// script.config is rewritten before the process starts, because the command below
			// passes that file name to script.jar.
			msc = new ModifyScriptConfig("script.config");
			// Sets inputData, outputData and unicode
			msc.modifyDirectorySettings(textDirectory, outputDir, "unicode");
			// Adds config files to config doc
			msc.readSettingsDirectory(settingsDir);
			// Save config doc
			msc.saveXMLDocument();

			Runtime rt = Runtime.getRuntime();

			try {
				// start the script process.
				Process proc = null;
				final String[] cmd = {"cmd", "/c",
						"java -Xmx1024m -jar lib\\script.jar script.config"};
				proc = rt.exec(cmd);

				// Using thread to catch error
				StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
						"script ERROR", Level.SEVERE, true);

				// Using thread to catch output
				StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
						"script OUTPUT", Level.INFO, true);

				outputLog.start();
				errorLog.start();
				// Waits for the script to exit; the completion message is appended whatever the
				// exit code.
				proc.waitFor();
				text.append("Processing complete..\n");
			}

			catch (Throwable t) {
				System.out.println(Debug.exceptionMessage("VibesController.mouseRelease"));
				t.printStackTrace();
			}

		}
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mouseClicked(MouseEvent e) {

	}

}

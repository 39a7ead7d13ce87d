/*
 * Shows a modal dialog that collects an input and an output CSV thesaurus path, and hands them to
 * the caller as a two-element array. The constructor builds the layout, centers the dialog on its
 * parent and shows it. Because the dialog is modal, the constructor does not return until the
 * dialog is disposed, so the caller reads getParameters() right after construction.
 * actionPerformed sorts button clicks by action command: the browse buttons fill the text fields,
 * Confirm checks the entries and stores them, and Cancel or closing the window clears them. All
 * instances share the last directory the chooser visited.
 */
package edu.cmu.casos.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

public class BadCharacterDialog extends JDialog implements ActionListener {

	/**
	 * Static, so every dialog in the JVM shares it. Each browse stores the chooser's directory,
	 * even when the user cancels, so the next chooser opens where the last one left off.
	 */
	private static File currentWorkingDirectory = null;

	/**
	 * Stays null until Confirm passes every check. exit() resets it to null, and that null is what
	 * tells the caller the user cancelled.
	 */
	private String[] parameters;
	private JTextField inputField;
	private JTextField outputField;

	public BadCharacterDialog(JFrame parentFrame) {
		super(parentFrame, "Bad Character Identification Parameters", true);

		// Sends the window-close button through exit(), so closing the window yields null just as
		// Cancel does.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});

		initializeGUI();

		int windowWidth = 500;
		int windowHeight = 180;

		this.setSize(windowWidth, windowHeight);
		this.setMinimumSize(this.getSize());
		// Centers the dialog on the parent. For example, a parent at x=100 with width 800 gives
		// 100 + 400 - 250 = 250.
		this.setLocation(parentFrame.getX() + parentFrame.getWidth() / 2 - windowWidth / 2,
						 parentFrame.getY() + parentFrame.getHeight() / 2 - windowHeight / 2);

		// On a modal dialog this call blocks until dispose() runs in exit() or after Confirm
		// succeeds.
		this.setVisible(true);
	}

	private void initializeGUI() {
		JLabel inputThesaurusLabel = new JLabel("Input Thesaurus: ");
		JLabel outputThesaurusLabel = new JLabel("Output Thesaurus: ");

		inputField = new JTextField(10);
		outputField = new JTextField(10);

		JButton inputBrowseButton = new JButton("Browse", new ImageIcon(Vars.icons + "masterThesauri16.png"));
		inputBrowseButton.setActionCommand("InputBrowse");
		inputBrowseButton.addActionListener(this);

		JButton outputBrowseButton = new JButton("Browse", new ImageIcon(Vars.icons + "masterThesauri16.png"));
		outputBrowseButton.setActionCommand("OutputBrowse");
		outputBrowseButton.addActionListener(this);

		JButton confirmButton = new JButton("Confirm", new ImageIcon(Vars.icons + "confirm.png"));
		// No action command is set here, so JButton uses its label text. That makes "Confirm" and
		// "Cancel" the strings actionPerformed matches.
		confirmButton.addActionListener(this);

		JButton cancelButton = new JButton("Cancel", new ImageIcon(Vars.icons + "filecancel.png"));
		cancelButton.addActionListener(this);

		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setAutoCreateContainerGaps(true);
		groupLayout.setAutoCreateGaps(true);

		getContentPane().setLayout(groupLayout);

		GroupLayout.ParallelGroup horizontalGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
		horizontalGroup.addGroup(groupLayout.createSequentialGroup()
				.addComponent(inputThesaurusLabel)
				.addComponent(inputField)
				.addComponent(inputBrowseButton));
		horizontalGroup.addGroup(groupLayout.createSequentialGroup()
				.addComponent(outputThesaurusLabel)
				.addComponent(outputField)
				.addComponent(outputBrowseButton));
		horizontalGroup.addGroup(GroupLayout.Alignment.CENTER,
				groupLayout.createSequentialGroup()
						.addComponent(confirmButton)
						.addComponent(cancelButton));

		GroupLayout.SequentialGroup verticalGroup = groupLayout.createSequentialGroup();
		// Passing false makes these row groups non-resizable, so each row keeps its preferred
		// height when the dialog grows.
		verticalGroup.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
				.addComponent(inputThesaurusLabel)
				.addComponent(inputField)
				.addComponent(inputBrowseButton));
		verticalGroup.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
				.addComponent(outputThesaurusLabel)
				.addComponent(outputField)
				.addComponent(outputBrowseButton));
		// This gap can stretch up to Short.MAX_VALUE, so it takes up any extra height and keeps
		// the Confirm and Cancel row at the bottom.
		verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
		verticalGroup.addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(confirmButton)
				.addComponent(cancelButton));

		// Gives both labels the same width, so the two text fields start at the same x position.
		groupLayout.linkSize(new Component[]{inputThesaurusLabel, outputThesaurusLabel});
		groupLayout.linkSize(new Component[]{confirmButton, cancelButton});

		groupLayout.setHorizontalGroup(horizontalGroup);
		groupLayout.setVerticalGroup(verticalGroup);
	}

	/**
	 * Returns the parameters specified by this dialog. The first element is the
	 * input thesaurus path, and the second element is the output thesaurus path.
	 * Returns null if the cancel button was pressed or if the dialog window
	 * was closed.
	 */
	public String[] getParameters() {
		return parameters;
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		if (command.equals("Cancel")) {
			exit();
		} else if (command.equals("InputBrowse")) {
			AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(new ConfigFileFilter(".csv"));
			fc.setDialogTitle("Select Input Thesaurus");
			fc.setApproveButtonText("Select");
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);
			fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "masterThesauri16.png"), "Select");
			fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
			int retVal = fc.showOpenDialog(this);
			currentWorkingDirectory = fc.getCurrentDirectory();
			if (retVal == JFileChooser.APPROVE_OPTION) {
				// The extension is added before the existence check. Choosing "thes" therefore
				// checks whether "thes.csv" exists, and a missing file leaves the field unchanged.
				String input = withCsvExtension(fc.getSelectedFile().getPath());
				if (!checkInputFile(input)) return;
				inputField.setText(input);
			}
		} else if (command.equals("OutputBrowse")) {
			AutoMapJFileChooser fc = new AutoMapJFileChooser(currentWorkingDirectory);
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(new ConfigFileFilter(".csv"));
			fc.setDialogTitle("Select Output Thesaurus");
			fc.setApproveButtonText("Select");
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);
			fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "masterThesauri16.png"), "Select");
			fc.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
			// A save dialog is used and nothing is checked, because the output thesaurus may not
			// exist yet.
			int retVal = fc.showSaveDialog(this);
			currentWorkingDirectory = fc.getCurrentDirectory();
			if (retVal == JFileChooser.APPROVE_OPTION) {
				outputField.setText(withCsvExtension(fc.getSelectedFile().getPath()));
			}
		} else if (command.equals("Confirm")) {
			// Typed text is trimmed and then goes through the same extension and existence rules
			// as browsed paths. The output path is never checked for existence.
			String input = inputField.getText().trim();
			String output = outputField.getText().trim();
			if (input.isEmpty()) {
				OutputViewer.notdoneMessage("Please specify an input thesaurus.");
				return;
			}

			if (output.isEmpty()) {
				OutputViewer.notdoneMessage("Please specify an output thesaurus.");
				return;
			}

			input = withCsvExtension(input);
			if (!checkInputFile(input)) return;

			output = withCsvExtension(output);

			// Reaching this point means both paths are non-empty and end in ".csv", and the input
			// is an existing regular file.
			parameters = new String[2];
			parameters[0] = input;
			parameters[1] = output;

			this.dispose();
		}
	}

	/**
	 * Returns the path with ".csv" appended when it does not already end in ".csv" (checked
	 * case-insensitively); "data." becomes "data.csv", never "data..csv".
	 */
	private static String withCsvExtension(String path) {
		// A case-insensitive match, so "Data.CSV" is returned unchanged.
		if (path.toLowerCase().endsWith(".csv")) return path;
		if (path.endsWith(".")) return path + "csv";
		return path + ".csv";
	}

	/**
	 * Returns true only when the path names an existing regular file. Otherwise it shows a message
	 * and returns false.
	 */
	private boolean checkInputFile(String input) {
		File f = new File(input);

		// isFile() is false both for a missing path and for a directory.
		if (!f.isFile()) {
			OutputViewer.notdoneMessage("Specified input thesaurus is not a valid file; please choose another file.");
			return false;
		}

		return true;
	}

	/**
	 * Called by the Cancel command and by the window listener.
	 */
	private void exit() {
		parameters = null;
		this.dispose();
	}

	/**
	 * Standalone harness. It sets the Vars home, etc and icons paths from AUTOMAP_HOME, or from
	 * the working directory if that is unset, so the icon files can be found. Then it opens the
	 * dialog over an empty frame.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {}

		String automaphome = System.getenv("AUTOMAP_HOME");
		if (automaphome == null) automaphome = System.getProperty("user.dir");
		Vars.AM3_HOME = automaphome + File.separator;
		Vars.etc = Vars.AM3_HOME + "etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;

		JFrame pf = new JFrame();
		pf.setSize(800, 600);
		pf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pf.setVisible(true);

		BadCharacterDialog dialog = new BadCharacterDialog(pf);
		// Runs only after the modal dialog closes. It prints the two paths, or "null" after a
		// cancel.
		System.out.println(Arrays.toString(dialog.getParameters()));
	}
}

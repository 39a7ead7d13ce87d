/*
 * Collects three CSV thesaurus paths, two inputs and one output, through a modal dialog and hands
 * them back as a string array. The constructor builds the form and then shows it. Because the
 * dialog is modal, that call does not return until the dialog is disposed, so a caller reads
 * getParameters() right after construction. Browse buttons fill read-only fields through file
 * choosers that share one remembered folder. Confirm copies the trimmed fields into the result,
 * while Cancel or closing the window leaves the result null.
 */
package edu.cmu.casos.editors;

import edu.cmu.casos.gui.AutoMapJFileChooser;
import edu.cmu.casos.gui.ConfigFileFilter;
import edu.cmu.casos.gui.OutputViewer;
import edu.cmu.casos.gui.Vars;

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
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class MergeThesaurusDialog extends JDialog implements ActionListener {
	/**
	 * Static, so every instance of the dialog opens its choosers in the last folder that any
	 * chooser ended in; it stays null until the first chooser closes.
	 */
	private static File currentWorkingDirectory = null;
	/**
	 * Null until Confirm passes its checks; then holds the first input, second input and output
	 * paths in that order.
	 */
	private String[] parameters;
	private JTextField firstThesaurusField;
	private JTextField secondThesaurusField;
	private JTextField outputThesaurusField;
	
	public MergeThesaurusDialog(JFrame parent) {
		super(parent, "Merge Thesauri Parameters", true);
		// Closing the window goes through exit(), so a closed dialog reports null parameters just
		// as Cancel does.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
		initializeGUI();
		this.pack();
		// The fixed 550 by 180 size, applied after pack(), is also made the minimum so the rows
		// cannot be squeezed smaller.
		this.setSize(550,180);
		this.setMinimumSize(this.getSize());
		int x = parent.getX() + (parent.getWidth()/2);
		int y = parent.getY() + (parent.getHeight()/2);
		// Subtracting half the width and height centers the dialog on the parent: a parent at
		// (100, 50) sized 800 by 600 has its center at (500, 350), so the dialog lands at (225,
		// 260).
		x -= 275;
		y -= 90;
		this.setLocation(x,y);
		// Being modal, this blocks until dispose() is called from Confirm or exit().
		this.setVisible(true);
	}

	private void initializeGUI() {
		this.parameters = null;
		firstThesaurusField = new JTextField(30);
		// The path fields are read-only, so their text only ever comes from the Browse handlers.
		firstThesaurusField.setEditable(false);
		secondThesaurusField = new JTextField(30);
		secondThesaurusField.setEditable(false);
		outputThesaurusField = new JTextField(30);
		outputThesaurusField.setEditable(false);
		JLabel firstLabel = new JLabel("First Input Thesaurus: ");
		JLabel secondLabel = new JLabel("Second Input Thesaurus: ");
		JLabel outputLabel = new JLabel("Output Thesaurus: ");
		JButton firstBrowseButton = new JButton("Browse", new ImageIcon(Vars.icons + "filegenthes.png"));
		// The command's trailing digit tells actionPerformed which input field to fill; Browse2
		// below uses the same scheme.
		firstBrowseButton.setActionCommand("Browse1");
		firstBrowseButton.addActionListener(this);
		JButton secondBrowseButton = new JButton("Browse", new ImageIcon(Vars.icons + "filegenthes.png"));
		secondBrowseButton.setActionCommand("Browse2");
		secondBrowseButton.addActionListener(this);
		JButton outputBrowseButton = new JButton("Browse", new ImageIcon(Vars.icons + "filegenthes.png"));
		outputBrowseButton.setActionCommand("BrowseOutput");
		outputBrowseButton.addActionListener(this);
		JButton confirmButton = new JButton("Confirm", new ImageIcon(Vars.icons + "confirm.png"));
		confirmButton.setActionCommand("Confirm");
		confirmButton.addActionListener(this);
		JButton cancelButton = new JButton("Cancel", new ImageIcon(Vars.icons + "filecancel.png"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		GroupLayout layout = new GroupLayout(this.getContentPane());
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		this.getContentPane().setLayout(layout);
		// GroupLayout needs each component placed in both the horizontal and the vertical group:
		// horizontally the rows sit in parallel with left edges aligned, vertically they follow
		// one another.
		GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		horizontal.addGroup(layout.createSequentialGroup().addComponent(firstLabel).addComponent(firstThesaurusField).addComponent(firstBrowseButton));
		horizontal.addGroup(layout.createSequentialGroup().addComponent(secondLabel).addComponent(secondThesaurusField).addComponent(secondBrowseButton));
		horizontal.addGroup(layout.createSequentialGroup().addComponent(outputLabel).addComponent(outputThesaurusField).addComponent(outputBrowseButton));
		horizontal.addGroup(GroupLayout.Alignment.CENTER, layout.createSequentialGroup().addComponent(confirmButton).addComponent(cancelButton));
		GroupLayout.SequentialGroup vertical = layout.createSequentialGroup();
		// Passing false makes each row group non-resizable, so rows keep their preferred height
		// when the dialog grows.
		vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER,false).addComponent(firstLabel).addComponent(firstThesaurusField).addComponent(firstBrowseButton));
		vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER,false).addComponent(secondLabel).addComponent(secondThesaurusField).addComponent(secondBrowseButton));
		vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER,false).addComponent(outputLabel).addComponent(outputThesaurusField).addComponent(outputBrowseButton));
		vertical.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(confirmButton).addComponent(cancelButton));
		layout.linkSize(new Component[]{confirmButton, cancelButton});
		// Giving the three labels one width makes the text fields start at the same x position.
		layout.linkSize(new Component[]{firstLabel,secondLabel,outputLabel});
		layout.setHorizontalGroup(horizontal);
		layout.setVerticalGroup(vertical);
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
		if(action.equals("Cancel")) {
			exit();
		}
		else if(action.equals("BrowseOutput")) {
			AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(currentWorkingDirectory);
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new ConfigFileFilter(".csv"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setApproveButtonText("Select");
			fileChooser.setDialogTitle("Select Output Thesaurus");
			fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filesave.png"), "Select");
			fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"),"Cancel");
			int output = fileChooser.showSaveDialog(this);
			// The folder is remembered before the result is checked, so even a cancelled chooser
			// changes where the next one opens.
			currentWorkingDirectory = fileChooser.getCurrentDirectory();
			if (output == JFileChooser.APPROVE_OPTION) {
				File outputThesaurus = fileChooser.getSelectedFile();    	
				// The check is case-insensitive, so data.CSV is kept as is; otherwise terms
				// becomes terms.csv and terms. becomes terms.csv rather than terms..csv.
				if ( ! outputThesaurus.getName().toLowerCase().endsWith(".csv") ) {
					if ( outputThesaurus.getName().endsWith(".") ) {
						outputThesaurus = new File( (outputThesaurus.getPath() + "csv" ) );
					} else {
						outputThesaurus = new File( (outputThesaurus.getPath() + ".csv" ) );
					}
				}
				outputThesaurusField.setText(outputThesaurus.getPath());
			}
		}
		else if(action.contains("Browse") && !action.equals("BrowseOutput")) {
			// Parses the last character of the command as the input number: Browse1 gives 1,
			// Browse2 gives 2, and any value other than 1 fills the second field.
			int input = Integer.parseInt(action.charAt(action.length()-1)+"");
			AutoMapJFileChooser fileChooser = new AutoMapJFileChooser(currentWorkingDirectory);
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.addChoosableFileFilter(new ConfigFileFilter(".csv"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setApproveButtonText("Select");
			if(input == 1) fileChooser.setDialogTitle("Select First Input Thesaurus");
			else fileChooser.setDialogTitle("Select Second Input Thesaurus");
			fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filegenthes.png"), "Select");
			fileChooser.setChooserButtonIcon(new ImageIcon(Vars.icons + "filecancel.png"), "Cancel");
			int output = fileChooser.showOpenDialog(this);
			currentWorkingDirectory = fileChooser.getCurrentDirectory();
			if(output == JFileChooser.APPROVE_OPTION) {
				File thesaurus = fileChooser.getSelectedFile();    	
	        	if ( ! thesaurus.getName().toLowerCase().endsWith(".csv") ) {
	        		if ( thesaurus.getName().endsWith(".") ) {
	        			thesaurus = new File( (thesaurus.getPath() + "csv" ) );
	        		} else {
	        			thesaurus = new File( (thesaurus.getPath() + ".csv" ) );
	        		}
	        	}
	        	// Runs after the extension is added, so picking terms succeeds only if terms.csv
	        	// exists as a regular file; on failure the field keeps its old value.
	        	if(!thesaurus.isFile()) {
	        		OutputViewer.badMessage("Invalid input thesaurus selected; please choose a valid thesaurus.");
	        		return;
	        	}
	        	if(input == 1) firstThesaurusField.setText(thesaurus.getPath());
	        	else secondThesaurusField.setText(thesaurus.getPath());
			}
		}
		else if(action.equals("Confirm")) {
			// Both inputs and the output must be non-blank; a failure shows a message and leaves
			// the dialog open with parameters unchanged.
			if(firstThesaurusField.getText().trim().isEmpty() || secondThesaurusField.getText().trim().isEmpty()) {
				OutputViewer.notdoneMessage("Please select an input thesaurus.");
				return;
			}
			if(outputThesaurusField.getText().trim().isEmpty()) {
				OutputViewer.notdoneMessage("Please select an output thesaurus.");
				return;
			}
			parameters = new String[3];
			parameters[0] = firstThesaurusField.getText().trim();
			parameters[1] = secondThesaurusField.getText().trim();
			parameters[2] = outputThesaurusField.getText().trim();
			// Disposing ends the modal wait in the constructor, letting the caller read the filled
			// array.
			this.dispose();
		}
	}

	/**
	 * Returns null after Cancel or window close, and before Confirm succeeds.
	 */
	public String[] getParameters() {
		return parameters;
	}
	
	private void exit() {
		parameters = null;
		this.dispose();
	}
	
	public static void main(String[] args) {
		// Runs the dialog on its own; look-and-feel errors are ignored, and the Vars paths must be
		// set before construction because the buttons load their icons from Vars.icons.
		try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());} catch (Exception e) {}
		String userDir = System.getenv("AUTOMAP_HOME");
		// fall back to the working directory when AUTOMAP_HOME is not set
		if (userDir==null)
			userDir = System.getProperty("user.dir");
		Vars.AM3_HOME = userDir + File.separator;
		Vars.etc = Vars.AM3_HOME + "etc" + File.separator;
		Vars.icons = Vars.etc + "icons" + File.separator;
		JFrame frame = new JFrame();
		frame.setSize(800,600);
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
		// Returns only after the dialog is disposed; the array is printed only when Confirm
		// succeeded.
		String[] params = new MergeThesaurusDialog(frame).getParameters();
		if(params != null) System.out.println(Arrays.toString(params));
	}
}

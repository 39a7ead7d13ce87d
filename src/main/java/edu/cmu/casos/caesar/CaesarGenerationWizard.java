package edu.cmu.casos.caesar;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.gui.AutoCompletion;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * This class is the GUI for CaesarIII generation
 */
public class CaesarGenerationWizard extends CasosFrame {
	public OraController controller;
	public JPanel mainPanel; //container for all components
	public Box currentBox;  //component currently shown in the panel
	public MetaMatrix mat;
	public OrgNode nodeToAnalyze;
	public JComboBox comboBox;
	
	/**
	 * Show GUI. A user would need to give some input which is required to run the algorithm. 
	 */
	public CaesarGenerationWizard(MetaMatrix mm, OraController controller) {
		super(controller.getPreferencesModel());
		this.controller = controller;
		mat = mm;
		this.setTitle("Command and Control Structure Generation Wizard");
		this.setName("Command and Control Structure Generation Wizard");
		SwingUtilities.updateComponentTreeUI(this);
		setupUI();
		setSize(900,180);
		this.restorePreferredLocation();
		setVisible(true);
	}
	
	/**
	 * Creates the overall layout of the panel
	 */
	public void setupUI() {
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		getContentPane().add(mainPanel);
		currentBox = makePanelForTargetSelection();
		mainPanel.add(currentBox, BorderLayout.NORTH);
		
	}	
	
	/**
	 * Set up so as to exit the panel
	 * @param btn
	 */
	public void setCancelAction(AbstractButton btn) {
		btn.addActionListener( 
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						close();
					}
				}
						);		        	
	}
	
	/**
	 * Set up so as to convert
	 * @param btn
	 */
	public void setConvertAction(AbstractButton btn) {
		btn.addActionListener( 
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						 convert();
					}
				}
						);		        	
	}
	
	/**
	 * Convert the network to CEA (Caesar III format)
	 */
	protected void convert() {

		// If the typed text matches no task, getNode may give null, and that value is passed on to
		// the converter.
		nodeToAnalyze = mat.getNodeset("task").getNode((String)comboBox.getSelectedItem());

		JFileChooser fc = null;
		// A plain chooser is used when no controller is available; otherwise the chooser takes the
		// user's preferences.
		if(controller==null) fc = new JFileChooser();
		else fc = new CasosFileChooser(controller.getPreferencesModel());
		
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(new FileFilter() {

			/*
			 * (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#getDescription()
			 */
			public String getDescription() {
				return "CAE Files (*.cae)";
			}

			/*
			 * (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
			 */
			public boolean accept(File file) {
				if (file.isDirectory()) return true;

				// The check ignores case, so ".Cae" and ".CAE" both pass.
				if (file.getName().toUpperCase().endsWith(".CAE")) return true;

				return false;
			}

		});
		fc.setDialogTitle("Save the .CAE file for CaesarIII");
		if (fc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) return;

		File selectedFile = fc.getSelectedFile();
		
		
		// selectedFile gets ".cae" added when missing; it names the file that is checked and written.
		if (!selectedFile.getName().toUpperCase().endsWith(".CAE")) {
			selectedFile = new File(selectedFile.getAbsolutePath() + ".cae");
		}

		if (selectedFile.exists()){
			int value2 = JOptionPane.showConfirmDialog(this, "Do you want to overwrite the file?",
					"Confirm overwrite",JOptionPane.YES_NO_OPTION);

			if (value2 != JOptionPane.YES_OPTION) {
				return;
			}			
		}
		
		
	    // The name passed to the converter and shown in the message is the selected path without
	    // the ".cae" extension.
	    String plainFileName = selectedFile.getAbsolutePath();
	    plainFileName = plainFileName.substring(0, plainFileName.length() - 4);
		// The constructor does the whole conversion and writes the file.
		new ConvertToCeasarIII(mat, nodeToAnalyze, plainFileName,controller);
		JOptionPane.showMessageDialog(this, "Saved: " + plainFileName + ".cae", "CAE Saved",
				JOptionPane.INFORMATION_MESSAGE);
		close();
		
	}
	
	
	/**
	 * Returns the panel which allows for selection of the target task.
	 * @return Returns the panel used to select the target task.
	 */
	public Box makePanelForTargetSelection() {
	    // A very large width together with matching minimum, preferred and maximum sizes lets each
	    // row stretch to the full panel width while keeping its preferred height.
	    int maxWidth = 99999;
		Box mainbox = new Box(BoxLayout.PAGE_AXIS);
		mainbox.setBorder(BorderFactory.createTitledBorder("Command and Control Structure Generation - Target Task Selection"));
		
		// Empty top row
		Box topRow = new Box(BoxLayout.LINE_AXIS);
		// Holds the label and the task selection
		Box selectionBox = new Box(BoxLayout.PAGE_AXIS);
		// Options box; sized below but not added to the panel
		Box optionsRow = new Box(BoxLayout.LINE_AXIS);
		// optionsRow is sized below but never added to mainbox.
		optionsRow.setBorder(BorderFactory.createTitledBorder("Options"));

		Box row = new Box(BoxLayout.LINE_AXIS);
		row.add(new JLabel("<html>Select the target task to be analyzed</html>"));
		selectionBox.add(row);

		row = new Box(BoxLayout.LINE_AXIS);

		comboBox = new JComboBox();
		
		// fill with the task names
		for (OrgNode taskNode : mat.getNodeset("task").getNodes()) comboBox.addItem(taskNode.getId());
		// The combo box is editable and auto-completes, so the selected item may be text the user
		// typed rather than a listed task.
		comboBox.setEditable(true);
		new AutoCompletion(comboBox);
		row.add(comboBox);

		selectionBox.add(row);

		Box buttonRow = new Box(BoxLayout.LINE_AXIS);

		// Add Convert/Cancel button
		buttonRow.add(Box.createHorizontalGlue());
		JButton convertButton = new JButton("Convert");
		setConvertAction(convertButton);	     
		buttonRow.add(convertButton);
		buttonRow.add(Box.createHorizontalStrut(20));

		JButton cancelButton = new JButton("Cancel");
		setCancelAction(cancelButton);
		buttonRow.add(cancelButton);
		buttonRow.add(Box.createHorizontalGlue());

		mainbox.add(topRow);
		mainbox.add(selectionBox);
		mainbox.add(buttonRow);

		topRow.setMinimumSize(new Dimension(maxWidth, (int) topRow.getPreferredSize().getHeight()));
		optionsRow.setMinimumSize(new Dimension(maxWidth, (int) optionsRow.getPreferredSize().getHeight()));
		buttonRow.setMinimumSize(new Dimension(maxWidth, (int) buttonRow.getPreferredSize().getHeight()));
		topRow.setPreferredSize(new Dimension(maxWidth, (int) topRow.getPreferredSize().getHeight()));
		optionsRow.setPreferredSize(new Dimension(maxWidth, (int) optionsRow.getPreferredSize().getHeight()));
		buttonRow.setPreferredSize(new Dimension(maxWidth, (int) buttonRow.getPreferredSize().getHeight()));
		topRow.setMaximumSize(new Dimension(maxWidth, (int) topRow.getPreferredSize().getHeight()));
		optionsRow.setMaximumSize(new Dimension(maxWidth, optionsRow.getPreferredSize().height));
		buttonRow.setMaximumSize(new Dimension(maxWidth, (int) buttonRow.getPreferredSize().getHeight()));

		Box horizontalBox = new Box (BoxLayout.PAGE_AXIS);
		horizontalBox.add(mainbox);
		// Vertical glue keeps the content at the top when the window is made taller.
		horizontalBox.add(Box.createVerticalGlue());
		return horizontalBox;
	}		
}

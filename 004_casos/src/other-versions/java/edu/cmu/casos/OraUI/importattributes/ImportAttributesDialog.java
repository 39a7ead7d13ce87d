package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImportAttributesDialog extends CasosDialog
{

// Static Attributes
	private static final String INSTRUCTIONS1 = 
		"<html>Import attributes from a file in the following format: columns contain " +
		"values for a single attribute, and rows contain values for a single node. " +
		"The first row must be attribute names.";
	private static final String INSTRUCTIONS2 = 
		"<html>Select a node class below. The attributes will be added to the node class in " +
		"all of the currently loaded meta-networks.";
		
	OraController controller;

	TableResultsFileChooserTextField fileChooser;	
	ImportAttributesPanel controlPanel;
	private JComboBox idSelectionBox;
	private Nodeset nodeset = null;
	
	/**
	 * constructor
	 * @param controller
	 * @param nodeset user selected nodeset to import into
	 */
	public ImportAttributesDialog(
		OraController controller,
		Nodeset nodeset
	)
	{
		// Init the super class...
		super(controller.getOraFrame(), true, controller.getPreferencesModel());
				
		// Grab references to stuff...
		this.controller = controller;
		this.nodeset = nodeset;
		
		// Init the dialog...
		createControls();
		layoutControls();

	}
	
	/**
	 * constructor
	 * @param controller
	 */
	public ImportAttributesDialog(
		OraController controller
	)
	{
		this(controller, null);
	}

	public Nodeset getNodeset() {
		return nodeset;
	}

	public void setNodeset(Nodeset nodeset) {
		this.nodeset = nodeset;
	}
	
	void createControls() 
	{
		// The file chooser...
		fileChooser = new TableResultsFileChooserTextField(controller);
		fileChooser.setEnableTextField(false);
		fileChooser.addChangeListener( new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// controlPanel is created after this listener is registered, but it exists before
				// any file choice can fire the listener.
				controlPanel.populate(fileChooser.getFilename());
				// nodeset may be null here when no nodeset was given to the dialog.
				if (nodeset != null)
					controlPanel.initializeMatchingPropertyTypes(nodeset);
			}});
			
		controlPanel = new ImportAttributesPanel(controller);
		
		// The drop down 
		idSelectionBox = new JComboBox(getNodesetIds());
	}
	void layoutControls() 
	{
		// Set the title...
		setTitle("Import Attributes");
		
		Box box = new Box(BoxLayout.Y_AXIS);
		
		// the instructions...
		box.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS1)));
		
		box.add(Box.createVerticalStrut(15));
		
		// the filename
		box.add(WindowUtils.alignLeft(fileChooser));
		
		box.add(Box.createVerticalStrut(10));
		
		// the preview and options...
		box.add(WindowUtils.alignLeft(controlPanel));

		// the drop down
		if(nodeset == null)	{
			// The nodeset drop down is shown only when no nodeset was given, because
			// importAttributes uses it only in that case.
			box.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS2)));
			box.add(WindowUtils.alignLeft(idSelectionBox));
			box.add(Box.createVerticalStrut(15));	
		}
		
		// The buttons
		JButton okButton = new JButton("Import");
		okButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				okButtonClicked();
			}});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				cancelButtonClicked();
			}});
		Box buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.add(okButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(cancelButton);
		
		// Put it all together.
		JPanel panel = (JPanel)getContentPane();
		panel.setBorder(new EmptyBorder(10,10,10,10));
		panel.setLayout(new BorderLayout());
		panel.add(WindowUtils.alignLeft(box), BorderLayout.NORTH);
		panel.add(WindowUtils.wrapRight(buttonBox), BorderLayout.SOUTH);
	}
	
	/**
	 * import the attributes for the selected nodeset
	 * if there are no columns display an error
	 */
	protected void okButtonClicked() {
	
		// An empty column list is read as no file chosen yet.
		if (controlPanel.getColumnList().size() == 0) {
			JOptionPane.showMessageDialog(
					this, 
					"Please select an input file",
					"Select an Input File",
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		// Do the import.
		// could be more than one.
		List<MetaMatrix> changedMetaMatrixList = importAttributes();

		// fire an change event for all of the affected meta matrices
		for(MetaMatrix metaMatrix: changedMetaMatrixList)
			metaMatrix.fireChangeEvent();
		
		// If the import was successful, close the dialog.
		if (!changedMetaMatrixList.isEmpty()) {
			close();
		}
	}
	
	/**
	 * import the attributes based on the user specifications into the given nodeset
	 * 
	 * @param file
	 * @param nodeset
	 * @return true if successful
	 */
	private boolean importAttributes(File file, Nodeset nodeset) {
		
		// create an attribute importer using the given controls
		AttributeImporter importer = new AttributeImporter();
		importer.setDelimiter(controlPanel.getDelimiter());
		// This dialog always uses the first row as headers and column names as attribute names, as
		// INSTRUCTIONS1 requires.
		importer.setUseColumnHeadersForAttributeNames(true);
		importer.setHasColumnHeaders(true);
		importer.setUseNodeIdColumn(controlPanel.getUseNodeColumnId());
		// Always set, even when useNodeIdColumn is false, because the importer then ignores it.
		importer.setNodeIdColumn(controlPanel.getNodeColumnIndex());
		importer.setCreateNewNodes(getCreateNewNodes());
		List<Column> columnList = controlPanel.getColumnList();
		
		String filename = file.getName();
		try
		{
			List<Nodeset> nodesetList = new ArrayList<Nodeset>();
			nodesetList.add(nodeset);
			// The file is read again for each nodeset, once per meta matrix that has the selected
			// id.
			importer.importAttributes(file, columnList, nodesetList);
			return true;
		}

		// Catch the io exception, display an error message
		catch (IOException ioe)
		{
			JOptionPane.showMessageDialog(
					this, 
					"<html>An error occurred when opening file: <br>" + filename + "<br><br>" +
					"Please check the file and try again.",
					"Error Opening File",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Catch the general exception, display a message
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(
					this, 
					"An unexpected error occured. Some or all of the attributes may not have been loaded.",
					"Unexpected Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
	}
	
	/*
	 * import the attributes into the dialog's nodeset, or else into the nodeset
	 * selected in the drop down of every loaded meta matrix
	 * 
	 * @return the meta matrices that were changed, size == 0 if no changes were made
	 */
	private List<MetaMatrix> importAttributes() {

		List<MetaMatrix> changedMetaMatrices = new ArrayList<MetaMatrix>();

		// open up the selected file
        File file = new File(fileChooser.getFilename());	

        // if there is a nodeset already loaded into this dialog, only use it
		if(nodeset != null) {
			if(importAttributes(file, nodeset))
				changedMetaMatrices.add(nodeset.getMetaMatrix());  // add nodesets metamatrix to changed list
		}
		// import the data into the selected id from each metamatrix
		else{

			// retrieve the selected nodeset
			String selectedNodeSetId = (String)idSelectionBox.getSelectedItem();
			
			// attempt to import the nodeset into every meta matrix
			for (MetaMatrix metaMatrix : controller.getDatasetModel().getMetaMatrixSeries()) {
				// A meta matrix without a nodeset of the chosen id is skipped and not counted as
				// changed.
				Nodeset nodeset = metaMatrix.getNodeset(selectedNodeSetId);
				if(nodeset != null) {
					if(importAttributes(file, nodeset)) 
						changedMetaMatrices.add(metaMatrix);
				}
			}
		}
		
		return changedMetaMatrices;
	}
	
	protected void cancelButtonClicked() {
		close();
	}
	
	private void close() {
		setVisible(false);
	}
	
   private Object[] getNodesetIds() {
   
      // The TreeSet removes ids repeated across meta matrices and keeps the drop down sorted.
      Set<String> uniqueIds = new TreeSet<String>();
      for (MetaMatrix mm : controller.getDatasetModel().getMetaMatrixSeries())
         for (Nodeset n : mm.getNodesets())
            uniqueIds.add(n.getId());
      return uniqueIds.toArray();
   }
	
	/*
	 * should new nodes be created
	 */
	private boolean getCreateNewNodes() {
		return controlPanel.isCreateNewNodes();
	}
	
	@Override
	protected void setDefaultBounds() {
		// try to make it large.
		this.setBounds(0, 0, 700, 550);
	}

}

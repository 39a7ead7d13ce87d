/*
 * Runs the last page of an import wizard, which adds one or more networks read from files to a
 * MetaMatrix. NetworkImportPage holds a list of NetworkImportControl panels. Each panel names a
 * file, source and target nodesets, label options, a delimiter and a network id. On Finish,
 * clickFinish validates every panel and takes the matrix from the previous
 * SelectMetaMatrixPageManager page. It then calls addNetwork once per panel, in list order. Text
 * and Excel files go through the inner DelimitedTextFileImporter; other formats go through
 * DataImport.addGraphFromFileToMetaMatrix. Any error shows a dialog and stops the finish.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.HeaderView;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DeleteButtonPanel;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.DataImport;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The page before this one must be a SelectMetaMatrixPageManager, because
 * getSelectMetaMatrixPageManager casts getPreviousPage() to that type.
 */
public class NetworkPageManager extends WizardPageManager
{
	/**
	 * Built lazily by getPageComponent. clickFinish reads this field directly, so the page
	 * component must have been built before Finish is clicked.
	 */
	private NetworkImportPage networkImportPage;
	/**
	 * Used here only to mark the wizard finishable.
	 */
	private WizardManager wizardManager;

	public NetworkPageManager(OraController oraController, String name, WizardPageManager previousPage, WizardManager wizardManager)
	{
		super(oraController, name, previousPage);
		this.wizardManager = wizardManager;
	}

	// ==================================================================================
	// Public methods
	// ==================================================================================
	public void setInstructions(String instructions)
	{
		((NetworkImportPage) getPageComponent()).setInstructions(instructions);
	}

	/**
	 * Affects only controls added after this call; the page constructor has already added one
	 * control. When false, the add-file button adds nothing more once a control exists.
	 */
	public void setMultipleFiles(boolean isMultipleFiles)
	{
		((NetworkImportPage) getPageComponent()).setMultipleFiles(isMultipleFiles);
	}

	// ================================================================================================
	// WizardPageManager overrides
	// ================================================================================================
	@Override
	public JComponent getPageComponent()
	{
		// setInstructions and setMultipleFiles also go through this method, so calling either one
		// builds the page if it does not yet exist.
		if (networkImportPage == null)
		{
			networkImportPage = new NetworkImportPage(oraController.getOraFrame());
		}
		return networkImportPage;
	}

	@Override
	public void resetWizardManager()
	{
		// clickNext does nothing, so Finish is the only way forward from this page.
		wizardManager.setFinishable(true);
	}

	@Override
	public void clickNext()
	{
	}

	@Override
	public boolean clickFinish()
	{
		// Every control is validated before the matrix is chosen or changed, so a rejected control
		// leaves the data untouched.
		for (NetworkImportControl control : networkImportPage.getNetworkImportControls())
		{
			if (!control.validateControlState(networkImportPage))
			{ return false; }
		}

		MetaMatrix metamatrix = null;
		// create a new MetaMatrix if needed, otherwise extend the selected one
		if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
		{
			// A new matrix is not registered anywhere until every import has succeeded; on failure
			// the method returns and the new matrix is simply dropped.
			metamatrix = new MetaMatrix(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
		}
		else
		{
			metamatrix = getSelectMetaMatrixPageManager().getMetaMatrixToExtend().getMetaMatrix();
		}

		// add graph
		try
		{
			// The finally block resets the cursor to the default even if an import throws.
			getOraController().getOraFrame().setCursor(Cursor.WAIT_CURSOR);
			for (NetworkImportControl control : networkImportPage.getNetworkImportControls())
			{
				// Stops at the first control that fails; graphs already added by earlier controls
				// stay in the matrix.
				if (!addNetwork(control, metamatrix))
				{
					// When an existing matrix is being extended, listeners are still told about
					// the graphs that earlier controls added before the failure.
					if (!getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
					{ metamatrix.fireChangeEvent(); }
					return false;
				}
			}
		}
		finally
		{
			getOraController().getOraFrame().setCursor(null);
		}

		// push new dataset on to data set list or notify listeners of the change
		if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix())
		{
			// Only a matrix created on this run is added to the dataset model, and only after
			// every import has succeeded.
			oraController.getDatasetModel().add(metamatrix);
		}
		else
		{
			metamatrix.fireChangeEvent();
		}
		return true;
	}

	@Override
	public void finishActionPerformed()
	{
	}

	public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager()
	{
		// Throws ClassCastException if the previous page is of any other type.
		return (SelectMetaMatrixPageManager) getPreviousPage();
	}

	private boolean addNetwork(NetworkImportControl control, MetaMatrix metamatrix)
	{
		String graphName = control.getId();
		// A network id that matches an existing graph is refused before anything is read.
		Graph thisGraph = metamatrix.getGraph(graphName);
		if (thisGraph != null)
		{
			JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>A network with that name already exists.<br><br>Please choose another name.",
					"Duplicate Network Name", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		Nodeset sourceNodeset = metamatrix.getOrCreateNodeClass(control.getSourceId(), control.getSourceType());
		Nodeset targetNodeset = metamatrix.getOrCreateNodeClass(control.getTargetId(), control.getTargetType());

		String filename = control.getFilename();
		DataImport.Format format = control.getFormat();
		boolean rowLabelsUsed = control.getSourceNodeLabelOption();
		boolean columnLabelsUsed = control.getTargetNodeLabelOption();

		String error = null;
		try
		{
			// TEXT_DELIMITED and EXCEL are read by the inner importer, which uses the control's
			// delimiter and create-new-nodes option. Every other format is passed to DataImport by
			// its tag, and DataImport returns an error string or null.
			if (format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL)
			{
				DelimitedTextFileImporter importer = new DelimitedTextFileImporter();
				importer.setDelimiter(control.getDelimiter());
				importer.setCreateNewNodes(control.isCreateNewNodes());
				importer.setHasRowHeaders(rowLabelsUsed);
				importer.setHasColumnHeaders(columnLabelsUsed);
				importer.run(filename, metamatrix, sourceNodeset, targetNodeset, graphName);
			}
			else
			{
				error = DataImport.addGraphFromFileToMetaMatrix(filename, format.tag, rowLabelsUsed, columnLabelsUsed, metamatrix, sourceNodeset, targetNodeset,
						graphName);
			}
		}
		catch (Exception e)
		{
			// Exceptions are turned into the dialog text; a null message falls back to the
			// exception's description.
			error = (e.getMessage() != null) ? e.getMessage() : e.toString();
		}

		// A null error means success. The error comes either from DataImport's return value or
		// from the message of a caught exception.
		if (error != null)
		{
			JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html>There was an error importing the data:<br>" + error, "Import Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Reads a table row by row and adds one edge per cell, with rows mapped to the source nodeset
	 * and columns to the target nodeset. addNetwork makes a new instance for each import. The
	 * columnNodes list is filled once per run and then read for every data row.
	 */
	private class DelimitedTextFileImporter
	{
		private char delimiter = ',';
		private boolean hasColumnHeaders = true;
		private boolean hasRowHeaders = true;
		private boolean createNewNodes = false;
		/**
		 * Position i holds the target node for data column i, counted after the row-label column
		 * is skipped. An entry is null when a label has no node and createNewNodes is off.
		 */
		private final List<OrgNode> columnNodes = new ArrayList<OrgNode>();

		/**
		 * @return the delimiter
		 */
		public char getDelimiter()
		{
			return delimiter;
		}

		/**
		 * @param delimiter
		 *          the delimiter to set
		 */
		public void setDelimiter(char delimiter)
		{
			this.delimiter = delimiter;
		}

		/**
		 * @return the hasColumnHeaders
		 */
		public boolean isHasColumnHeaders()
		{
			return hasColumnHeaders;
		}

		/**
		 * @param hasColumnHeaders
		 *          the hasColumnHeaders to set
		 */
		public void setHasColumnHeaders(boolean hasColumnHeaders)
		{
			this.hasColumnHeaders = hasColumnHeaders;
		}

		/**
		 * @return the hasRowHeaders
		 */
		public boolean isHasRowHeaders()
		{
			return hasRowHeaders;
		}

		/**
		 * @param hasRowHeaders
		 *          the hasRowHeaders to set
		 */
		public void setHasRowHeaders(boolean hasRowHeaders)
		{
			this.hasRowHeaders = hasRowHeaders;
		}

		/**
		 * @return the createNewNodes
		 */
		public boolean isCreateNewNodes()
		{
			return createNewNodes;
		}

		/**
		 * @param createNewNodes
		 *          the createNewNodes to set
		 */
		public void setCreateNewNodes(boolean createNewNodes)
		{
			this.createNewNodes = createNewNodes;
		}

		/**
		 * Example with both header options on and a file whose lines are ",A,B" then "x,1,0". The
		 * column list becomes [A, B] and the row node is x. Two edges are created: x to A with
		 * value "1" and x to B with value "0". The cell text is passed to createEdge unchanged.
		 */
		public void run(String filename, MetaMatrix metamatrix, Nodeset rowNodeset, Nodeset colNodeset, String networkTitle) throws IOException, Exception
		{
			ITableResults csvResults = TableResultsFactory.createTableResults(filename, getDelimiter());
			// The header flag is set before any row is read, so createColumnNodesByHeaders can
			// take the header line and the data loop starts at the first data line.
			csvResults.setHasHeaderRow(isHasColumnHeaders());

			// Instantiate Graph
			Graph graph = metamatrix.createGraph(networkTitle, rowNodeset, colNodeset);

			// If the read queryResults contain column headers, create the (top-level) column nodes first
			if (isHasColumnHeaders())
			{
				createColumnNodesByHeaders(csvResults, colNodeset);
			}
			String[] next = null;

			// Data lines
			for (int lineCount = 0; (next = readNextLine(csvResults)) != null; lineCount++)
			{
				// If the read queryResults doesn't contain column headers, create the column nodes using the
				// first line of the read queryResults
				if (lineCount == 0 && !isHasColumnHeaders())
				{
					createColumnNodesByIndex(next, colNodeset);
				}
				OrgNode thisRowNode = getRowNode(rowNodeset, next, lineCount);

				// For each element in next line, get the corresponding columnNode and add the edge to the
				// graph using both thisRowNode and thisColNode
				int skipCount = (isHasRowHeaders()) ? 1 : 0;
				String element;
				// Every row needs no more data cells than columnNodes holds; an extra cell makes
				// get throw, and addNetwork reports that as an import error. A shorter row just
				// creates no edges for its trailing columns.
				for (int element_count = skipCount, columnNodeIndex = 0; element_count < next.length; element_count++, columnNodeIndex++)
				{
					OrgNode thisColNode = columnNodes.get(columnNodeIndex);
					element = next[element_count];
					// A null node means a label or index had no match while createNewNodes was
					// off, so that cell is skipped instead of failing the import.
					if (thisRowNode != null && thisColNode != null)
					{
						graph.createEdge(thisRowNode, thisColNode, element);
					}
				}
			}
			csvResults.close();
		}

		private String[] readNextLine(ITableResults csvResults) throws Exception
		{
			String[] next = null;
			// Returns null once advance() reports no more rows, which ends the loop in run.
			if (csvResults.advance())
			{
				next = csvResults.getRow();
			}
			return next;
		}

		private void createColumnNodesByHeaders(ITableResults csvResults, Nodeset colNodeset) throws Exception
		{
			// Cleared so that each run builds its column list from scratch.
			columnNodes.clear();

			// Reads the header line and moves the cursor past it, so readNextLine returns data
			// rows only.
			String[] headerColumnLabels = csvResults.getHeadersAndAdvanceToFirstDataRow();
			if (headerColumnLabels == null) { throw new Exception("Column headers are null."); }

			for (String columnLabel : headerColumnLabels)
			{
				// With row labels, the first header cell sits above the row-label column and maps
				// to no target node.
				if (hasRowHeaders && columnLabel == headerColumnLabels[0])
				{
					continue;
				}
				OrgNode colNode = getNodeById(colNodeset, columnLabel);
				columnNodes.add(colNode);
			}
		}

		/**
		 * Column nodes are taken by position. For example, the line "x,1,0" with row labels has
		 * two data cells, which map to nodes 0 and 1 of the target nodeset.
		 */
		private void createColumnNodesByIndex(String[] lineFromFile, Nodeset colNodeset)
		{
			columnNodes.clear();
			int skipCount = (isHasRowHeaders()) ? 1 : 0;
			int nodeNumber = 0;
			for (int count = skipCount; count < lineFromFile.length; count++)
			{
				OrgNode colNode = getNodeByIndex(colNodeset, nodeNumber++);
				columnNodes.add(colNode);
			}
		}

		/**
		 * With row labels, the node is looked up by the first cell's text; without them, by the
		 * zero-based data line number.
		 */
		private OrgNode getRowNode(Nodeset rowNodeset, String[] lineFromFile, int lineCount)
		{
			OrgNode thisRowNode = null;
			if (isHasRowHeaders())
			{
				thisRowNode = getNodeById(rowNodeset, lineFromFile[0]);
			}
			else
			{
				thisRowNode = getNodeByIndex(rowNodeset, lineCount);
			}
			return thisRowNode;
		}

		private OrgNode getNodeById(Nodeset nodeset, String label)
		{
			// If the label is unknown and createNewNodes is off, this returns null, and the caller
			// skips the edge.
			OrgNode node = nodeset.getNode(label);
			if (node == null)
			{
				if (isCreateNewNodes())
				{
					node = nodeset.createNode(label);
				}
			}
			return node;
		}

		/**
		 * Indexes inside the nodeset return the existing node at that position. Indexes past the
		 * end create a node only when createNewNodes is on.
		 */
		private OrgNode getNodeByIndex(Nodeset nodeset, int index)
		{
			OrgNode node = null;
			if (index < nodeset.size())
			{
				node = nodeset.getNode(index);
			}
			else
			{
				if (isCreateNewNodes())
				{
					// Ids are one-based. For example, index 2 in a nodeset with id "agent" and
					// size 2 creates "agent_3", which makes the size 3.
					node = nodeset.createNode(nodeset.getId() + "_" + Integer.toString(index + 1));
				}
			}
			return node;
		}
	}

	// ================================================================================================
	public static class NetworkImportPage extends JPanel
	{
		/**
		 * Default text, shown until setInstructions replaces it.
		 */
		private final String INSTRUCTIONS = "<html>Construct a meta-network by combining data from one or more files. "
				+ "The file format is determined by the filename extension.";

		private OraFrame oraFrame;

		private JLabel instructions;

		/**
		 * Owns the import controls; its component list is exactly what clickFinish validates and
		 * imports, in order.
		 */
		private DeleteButtonPanel<NetworkImportControl> importControlPanel;

		// When false, only a single import control may be added.
		private boolean isMultipleFiles = true;

		NetworkImportPage(OraFrame oraFrame)
		{
			this.oraFrame = oraFrame;
			createControls();
			layoutControls();
		}

		public void setInstructions(String instructionStr)
		{
			this.instructions.setText(instructionStr);
		}

		public void setMultipleFiles(boolean isMultipleFiles)
		{
			this.isMultipleFiles = isMultipleFiles;
		}

		public boolean isMultipleFiles()
		{
			return isMultipleFiles;
		}

		public NetworkImportControl addImportControl()
		{
			NetworkImportControl control = null;
			// The first control is always allowed. Later ones are allowed only in multiple-file
			// mode, and a refused call returns null.
			if (getCount() == 0 || isMultipleFiles())
			{
				control = new NetworkImportControl(this, oraFrame.getController());
				importControlPanel.addComponent(control);
			}
			return control;
		}

		public List<NetworkImportControl> getNetworkImportControls()
		{
			return importControlPanel.getComponentList();
		}

		private void createControls()
		{
			instructions = new JLabel(INSTRUCTIONS);
			JButton addFileButton = new JButton("Click to import from another file");
			importControlPanel = new DeleteButtonPanel<NetworkImportControl>(addFileButton);
			// Called during construction, so the page always starts with one control, whatever
			// setMultipleFiles is later set to.
			addImportControl();
			addFileButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addImportControl();
				}
			});
		}

		private int getCount()
		{
			return importControlPanel.getComponentCount();
		}

		private void layoutControls()
		{
			setLayout(new BorderLayout());

			// top row of page
			Box top = Box.createVerticalBox();
			top.add(WindowUtils.alignLeft(instructions));
			top.add(Box.createVerticalStrut(10));
			add(top, BorderLayout.NORTH);

			// delete-able controls in center
			add(new JScrollPane(importControlPanel.getPanel()), BorderLayout.CENTER);
		}
	}

	// ================================================================================================
	static class NetworkImportControl extends JPanel
	{
		private OraController oraController;
		private TableResultsFileChooserTextField fileChooser;
		private HeaderView.NodesetIdControl sourceNodeset, targetNodeset;
		private JCheckBox sourceLabelControl;
		private JCheckBox targetLabelControl;
		private JTextField graphId;
		/**
		 * Checked by default, so unknown labels become new nodes unless the user clears it.
		 */
		private JCheckBox createNewNodes = new JCheckBox("Create new nodes", true);
		private LabeledComponent<JTextField> delimiterControl = new LabeledComponent<JTextField>("Delimiter:", new JTextField());
		/** file extension -> format for oradll */
		private DataImport.Format format = DataImport.Format.TEXT_DELIMITED;

		public NetworkImportControl(NetworkPageManager.NetworkImportPage pageManager, OraController controller)
		{
			this.oraController = controller;
			createControls();
			layoutControls();
		}

		/** @return file name */
		String getFilename()
		{
			return fileChooser.getFilename();
		}

		DataImport.Format getFormat()
		{
			return this.format;
		}

		String getSourceType()
		{
			return sourceNodeset.getType();
		}

		String getSourceId()
		{
			return sourceNodeset.getId();
		}

		String getTargetType()
		{
			return targetNodeset.getType();
		}

		String getTargetId()
		{
			return targetNodeset.getId();
		}

		// TRUE --> the first column of the file contains source node labels (row nodeset)
		boolean getSourceNodeLabelOption()
		{
			return sourceLabelControl.isSelected();
		}

		// TRUE --> the first line of the file contains target node labels (column nodeset)
		boolean getTargetNodeLabelOption()
		{
			return targetLabelControl.isSelected();
		}

		String getId()
		{
			return graphId.getText();
		}

		/**
		 * The text is trimmed first, so a blank or whitespace-only entry means a space. A literal
		 * backslash-t or "tab" (any case) means a tab. Anything else uses only its first
		 * character, so "; " gives ';' and "ab" gives 'a'.
		 */
		char getDelimiter()
		{
			char delimiter = ',';
			String txt = delimiterControl.getComponent().getText();
			txt = txt.trim();
			if (txt.isEmpty() || txt.equalsIgnoreCase(" ") || txt.equalsIgnoreCase("space"))
			{
				delimiter = ' ';
			}
			else if (txt.equalsIgnoreCase("\\t") || txt.equalsIgnoreCase("tab"))
			{
				delimiter = '\t';
			}
			else
			{
				delimiter = txt.charAt(0);
			}
			return delimiter;
		}

		boolean isCreateNewNodes()
		{
			return createNewNodes.isSelected();
		}

		private void createControls()
		{
			String[] nodesetTypes = HeaderListModel.getNodesetTypesWithSelect();

			fileChooser = new TableResultsFileChooserTextField(oraController);
			fileChooser.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					// The format follows the chosen file's extension. An extension with no known
					// format makes fromExtension's null fall back to TEXT_DELIMITED in setFormat.
					setFormat(DataImport.Format.fromExtension(fileChooser.getExtension()));
				}
			});
			sourceNodeset = new HeaderView.NodesetIdControl(nodesetTypes);
			sourceNodeset.setTypeLabel("Source type:");
			targetNodeset = new HeaderView.NodesetIdControl(nodesetTypes);
			targetNodeset.setTypeLabel("Target type:");
			sourceLabelControl = new JCheckBox("Source node labels", true);
			targetLabelControl = new JCheckBox("Target node labels", true);
			graphId = new JTextField();

			createNewNodes.setToolTipText("<html>Click to create new source and target nodes for unrecognized labels.");
			sourceLabelControl.setToolTipText("<html>Click if the input file contains row headers to parse as node ids.");
			targetLabelControl.setToolTipText("<html>Click if the input file contains column headers to parse as node ids.");
			delimiterControl.getComponent().setText(",");
			delimiterControl.setToolTipText("<html>Enter the character that separates items in the file."
					+ "<br>Type <code>tab</code> for tab delimited, and <code>space</code> for space delimited." + "");
			// Changing either type combo box overwrites the network id with "<source type> x
			// <target type>", which discards any id the user typed.
			final ActionListener typeListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					setDefaultNetworkId();
				}
			};
			sourceNodeset.getTypeComboBox().addActionListener(typeListener);
			targetNodeset.getTypeComboBox().addActionListener(typeListener);
		}

		protected void setFormat(DataImport.Format format)
		{
			// The create-new-nodes and label options are shown only for text and Excel, and the
			// delimiter only for delimited text.
			this.format = (format == null) ? DataImport.Format.TEXT_DELIMITED : format;
			boolean isText = (format == DataImport.Format.TEXT_DELIMITED || format == DataImport.Format.EXCEL);
			this.createNewNodes.setVisible(isText);
			this.delimiterControl.setVisible(format == DataImport.Format.TEXT_DELIMITED);
			this.sourceLabelControl.setVisible(isText);
			this.targetLabelControl.setVisible(isText);
		}

		private void setDefaultNetworkId()
		{
			graphId.setText(getSourceType() + " x " + getTargetType());
		}

		private void layoutControls()
		{
			// Uses three rows: the file chooser and the options take their preferred heights, and
			// the network id row fills the rest.
			setBorder(new TitledBorder(""));
			double[][] dims = { { TableLayout.FILL }, // column
					{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL } }; // rows
			TableLayout layout = new TableLayout(dims);
			layout.setVGap(3);
			setLayout(layout);
			// file chooser at top
			add(fileChooser, "0,0");
			// row and column labeling options in second row
			JPanel options = new JPanel();
			{ // source, target nodesets
				options.add(sourceNodeset);
				options.add(targetNodeset);

				// row labeling
				Box box = Box.createVerticalBox();
				box.add(sourceLabelControl);
				box.add(Box.createVerticalStrut(3));
				box.add(targetLabelControl);
				options.add(box);

				// delimiter
				box = Box.createVerticalBox();
				box.add(createNewNodes);
				box.add(Box.createVerticalStrut(3));
				box.add(delimiterControl);
				box.add(Box.createVerticalGlue());
				options.add(WindowUtils.wrapRight(box));
			}

			add(options, "0,1");

			// network id
			add(new LabeledComponent<JTextField>("Network ID:", graphId), "0,2");
		}

		/**
		 * The same nodeset is detected by a case-insensitive id match plus a matching type. The
		 * check applies only to text and Excel files, with source labels on and target labels off.
		 */
		public boolean validateControlState(JComponent parent)
		{
			// Checks to see that if user is attempting to create a network graph using two of the same nodesets, that both label check boxes are
			// checked when the file format is EXCEL or .CSV
			if (getSourceId().equalsIgnoreCase(getTargetId())
					&& (getSourceType() == getTargetType())
					&& (getFormat() == DataImport.Format.TEXT_DELIMITED || getFormat() == DataImport.Format.EXCEL) && getSourceNodeLabelOption()
					&& !getTargetNodeLabelOption())
			{
				JOptionPane.showMessageDialog(parent, "Please add the column headers (identical to those of the rows headers) to the file.",
						"Invalid Headers", JOptionPane.ERROR_MESSAGE);
				// Returning false makes clickFinish stop before any network is imported.
				return false;
			}

			return true;
		}

	}
}

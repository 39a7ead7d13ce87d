/*
 * Builds the wizard panel where the user picks a meta-network, an analysis type and, depending on
 * that type, the attributes or columns whose frequency data feed the model. Picking a meta-network
 * in the combo box repopulates the analysis type selector. Each change of analysis type rebuilds
 * the centre panel with the tree, joint table or network column selector that fits the type, and
 * changes to the bin and blank options reload the attribute lists. getParameters copies the
 * selections into an SCMInputParameters. validateControlState checks the same selections per type,
 * shows an error dialog at the first missing one and returns false.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.gui.controls.attribute.AttributeValueJointTable;
import edu.cmu.casos.gui.controls.attribute.AttributeValueOption;
import edu.cmu.casos.gui.controls.attribute.AttributeValueOptionPanel;
import edu.cmu.casos.gui.controls.attribute.AttributeValueTree;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.scm.FrequencyDataParameters;
import edu.cmu.casos.scm.InputDataType;
import edu.cmu.casos.scm.SCMAttributeNetworkColumnSelector;
import edu.cmu.casos.scm.SCMInputParameters;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class InputFrequencyDataPanel extends JPanel {

	// analysis type panel
	private JComboBox<MetaMatrix> metaMatrixSelector;
	/**
	 * Holds the chosen analysis type, nodeset and graph; the attribute panel, the getters and
	 * validation all read its state, so it must be populated before anything shows below it.
	 */
	private AnalysisTypeSelector analysisTypeSelector;
	
	// attribute panel
	private JPanel attributeSelectorPanel;
	/**
	 * Bin count and blank-as-category options shared by the tree and joint table views; changing
	 * them reloads the attributes through populateAttributes.
	 */
	private AttributeValueOptionPanel attributeValueOptions;
	private AttributeValueTree attributeTree;
	private AttributeValueJointTable attributeTable;
	private SCMAttributeNetworkColumnSelector attributeNetworkTable;
	/**
	 * Shown only with the tree and column views, but getParameters copies it into
	 * autoRemoveAttributes for every type.
	 */
	private JCheckBox validateAttributeCheckbox;
	
	// checkbox panel
	private JCheckBox sharedZerosCheckbox;
	/**
	 * Exposed through isSimilarityOfNonZero; getParameters reads only the shared-zero box.
	 */
	private JCheckBox sharedOnesCheckbox;

	/**
	 * The given options go straight to the option panel, so the caller decides which attribute
	 * value options appear.
	 */
	public InputFrequencyDataPanel(AttributeValueOption... attributeValueOptions) {
		super(new BorderLayout(10, 10));
		createContentPanel(attributeValueOptions);
	}

	/**
	 * When no meta-network is given and the series yields at least one, the first is chosen. The
	 * final populate call fills the analysis types even when setSelectedItem fires no SELECTED
	 * event, for example when the item was already selected.
	 */
	public void populate(IMetaMatrixSeries series, MetaMatrix metaMatrix) {
		if (ComboBoxUtils.populate(metaMatrixSelector, series)>0 && metaMatrix==null)
			metaMatrix = metaMatrixSelector.getItemAt(0);
		metaMatrixSelector.setSelectedItem(metaMatrix);
		populate(metaMatrix);
	}

	/**
	 * Limits the combo to this one meta-network and the type selector to the given nodesets and
	 * networks, rather than everything the meta-network holds.
	 */
	public void populate(MetaMatrix metaMatrix, List<Nodeset> validTypes, List<Graph> validNetworks) {
		ComboBoxUtils.populate(metaMatrixSelector, new MetaMatrixCompoundSeries(new MetaMatrix[]{metaMatrix}));
		metaMatrixSelector.setSelectedItem(metaMatrix);
		analysisTypeSelector.populate(validTypes, validNetworks);
	}

	protected void createContentPanel(AttributeValueOption[] attributeValueOptions) {
		metaMatrixSelector = new JComboBox<>();
		// A selection change also fires DESELECTED for the old item; handling only SELECTED keeps
		// the analysis types from being reloaded twice.
		metaMatrixSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				if (ie.getStateChange()==ItemEvent.SELECTED) {
					MetaMatrix metaMatrix = (MetaMatrix) metaMatrixSelector.getSelectedItem();
					populate(metaMatrix);
				}
			}
		});
		analysisTypeSelector = new AnalysisTypeSelector();
		// Each analysis type change rebuilds the attribute panel, which in turn reloads the
		// attribute lists.
		addAnalysisTypeChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				populateAttributeSelectorPanel();
			}
		});
		attributeSelectorPanel = new JPanel(new BorderLayout(5,5));
		// The field shares the parameter's name, hence the explicit this.
		this.attributeValueOptions = new AttributeValueOptionPanel(attributeValueOptions);
		attributeTree = new AttributeValueTree();
		attributeTable = new AttributeValueJointTable();
		attributeNetworkTable = new SCMAttributeNetworkColumnSelector();
		validateAttributeCheckbox = new JCheckBox("Check for mutually exclusive and redundant attributes", true);
		this.attributeValueOptions.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent ce) {
				populateAttributes();
			}
		});
		
		// By default shared non-zero values count and shared zeros do not, so getParameters sets
		// ignoreZeroFrequencies to true unless the user ticks the zero box.
		sharedOnesCheckbox = new JCheckBox("Shared non-zero value", true);
		sharedOnesCheckbox.setToolTipText("<html>Click to have frequency include the number of times<br>nodes both <b>have</b> an attribute.");
		sharedZerosCheckbox = new JCheckBox("Shared zero value", false);
		sharedZerosCheckbox.setToolTipText("<html>Click to have frequency include the number of times<br>nodes both <b>do not have</b> an attribute.");
		
		// Only the meta-network and analysis type selectors go in the north; the centre holds the
		// attribute panel, which is swapped per type.
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("Select a meta-network:");
			panel.strut(5);
			panel.alignLeft(metaMatrixSelector);
			panel.strut(10);
			panel.alignLeft(analysisTypeSelector);
		add(panel, BorderLayout.NORTH);
		add(attributeSelectorPanel, BorderLayout.CENTER);
	}
	
	public void addAnalysisTypeChangeListener(ChangeListener changeListener) {
		analysisTypeSelector.addChangeListener(changeListener);
	}
	
	public boolean isValidateAttributes() {
		return validateAttributeCheckbox.isSelected();
	}
	
	public boolean isSimilarityOfNonZero() {
		return sharedOnesCheckbox.isSelected();
	}
	
	public boolean isSimilarityOfZero() {
		return sharedZerosCheckbox.isSelected();
	}
	
	protected void populateAttributeSelectorPanel() {
		// Clearing first keeps the previous type's controls from lingering. If the type needs a
		// nodeset or network that is not chosen yet, the method returns and leaves the panel
		// empty.
		attributeSelectorPanel.removeAll();
		InputDataType type = analysisTypeSelector.getType();
		Nodeset nodeset = analysisTypeSelector.getNodeset();
		Graph network = analysisTypeSelector.getGraph();
		if (type.isNodesetBased() && nodeset==null)
			return;
		if (type.isNetworkBased() && network==null)
			return;
		
		// Single-list view: options on top, attribute tree in the middle, redundancy check box
		// below.
		if (type==InputDataType.FEATURE_NODESET) {
			attributeSelectorPanel.add(attributeValueOptions, BorderLayout.NORTH);
			attributeSelectorPanel.add(new JScrollPane(attributeTree), BorderLayout.CENTER);
			attributeSelectorPanel.add(validateAttributeCheckbox, BorderLayout.SOUTH);
		}
		else if (type==InputDataType.FEATURE_NODESET_JOINT) {
			attributeSelectorPanel.add(attributeValueOptions, BorderLayout.NORTH);
			attributeSelectorPanel.add(new JScrollPane(attributeTable), BorderLayout.CENTER);
		}
		else if (type==InputDataType.FEATURE_MATRIX) {
			// The columns come from the selected network's target nodeset. The option panel is
			// left out because populateAttributes loads nothing for this type.
			attributeSelectorPanel.add(attributeNetworkTable, BorderLayout.CENTER);
			attributeSelectorPanel.add(WindowUtils.wrapLeft(validateAttributeCheckbox), BorderLayout.SOUTH);
			attributeNetworkTable.initialize(network.getTargetNodeset());
		}
		
		// The tree or table is filled after it is placed; revalidate and repaint then make Swing
		// lay out the swapped children.
		populateAttributes();
		revalidate();
		repaint();
	}
	
	/**
	 * Re-reads the type, nodeset and options on each call, so it serves both type changes and
	 * option changes; types other than the two feature-nodeset ones load nothing here.
	 */
	protected void populateAttributes() {
		InputDataType type = analysisTypeSelector.getType();
		Nodeset nodeset = analysisTypeSelector.getNodeset();
		boolean includeBlank = attributeValueOptions.isIncludeBlankAsCategory();
		int binCount = attributeValueOptions.getBinCount();
		if (type==InputDataType.FEATURE_NODESET) {
			// The options are set before initialize so the tree is built with the current bin
			// count and blank handling.
			attributeTree.setIncludeBlankAsCategory(includeBlank);
			attributeTree.setContinuousBinCount(binCount);
			attributeTree.initialize(nodeset);
		} else if (type==InputDataType.FEATURE_NODESET_JOINT) {
			attributeTable.initialize(AttributeValueExtractor.getList(nodeset, binCount, includeBlank));
		}
	}
	
	/**
	 * Refills the analysis types for this meta-network; any type change event that follows
	 * rebuilds the attribute panel through the listener.
	 */
	public void populate(MetaMatrix metaMatrix) {
		analysisTypeSelector.populate(metaMatrix);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// metanetwork getters
	// ////////////////////////////////////////////////////////////////////////////
	public InputDataType getSCMType() {
		return analysisTypeSelector.getType();
	}

	public MetaMatrix getSelectedMetaMatrix() {
		return (MetaMatrix) metaMatrixSelector.getSelectedItem();
	}

	public Graph getSelectedGraph() {
		return analysisTypeSelector.getGraph();
	}

	public Nodeset getSelectedNodeset() {
		return analysisTypeSelector.getNodeset();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// attribute getters
	// ////////////////////////////////////////////////////////////////////////////
	
	public Nodeset getTargetNodeset() {
		// Fills a throwaway parameter object so FrequencyDataParameters works out the target
		// nodeset from whatever fields the current type sets.
		SCMInputParameters parameters = new SCMInputParameters();
		getParameters(parameters);
		return parameters.frequencyDataParameters.getTargetNodeset();
	}
	
	public List<AttributeValue> getSelectedRowAttributes() {
		return attributeTable.getSelectedRowAttributes();
	}

	public List<AttributeValue> getSelectedColAttributes() {
		return attributeTable.getSelectedColAttributes();
	}
	
	public List<AttributeValue> getSelectedTreeAttributes() {
		return attributeTree.getSelectedAttributes();
	}
	
	public List<String> getSelectedColAttributeNodes() {
		// An empty list stands for all columns, so callers must read empty as all rather than
		// none.
		return attributeNetworkTable.isAllSelected()? new ArrayList<String>():attributeNetworkTable.getSelectedColAttributeNodes();
	}
	
	// ////////////////////////////////////////////////////////////////////////////
	// parameter setters/getters
	// ////////////////////////////////////////////////////////////////////////////
	public void getParameters(SCMInputParameters parameters) {
		parameters.metaMatrix = (MetaMatrix) metaMatrixSelector.getSelectedItem();

		// A fresh FrequencyDataParameters replaces any earlier one, so fields set for a previously
		// chosen type never carry over.
		parameters.frequencyDataParameters = new FrequencyDataParameters();
		parameters.frequencyDataParameters.scmType = getSCMType();
		
		// Each type fills only its own fields; other fields keep FrequencyDataParameters'
		// defaults.
		switch (parameters.frequencyDataParameters.scmType) {
		case FEATURE_NODESET_JOINT:
			parameters.frequencyDataParameters.featureNodeset = getSelectedNodeset();
			parameters.frequencyDataParameters.rowFeatureAttributes = getSelectedRowAttributes();
			parameters.frequencyDataParameters.columnFeatureAttributes = getSelectedColAttributes();
			break;
		case FREQUENCY_GRAPH:
			parameters.frequencyDataParameters.frequencyGraph = getSelectedGraph();
			break;
		case FEATURE_MATRIX:
			parameters.frequencyDataParameters.featureMatrix = getSelectedGraph();
			parameters.frequencyDataParameters.featureMatrixColNodeIds = getSelectedColAttributeNodes();
			break;
		case FEATURE_NODESET:
			parameters.frequencyDataParameters.featureNodeset = getSelectedNodeset();
			parameters.frequencyDataParameters.featureAttributes = getSelectedTreeAttributes();
			break;
		default:
			break;
		}

		parameters.autoRemoveAttributes = validateAttributeCheckbox.isSelected();
		// Inverted: with the shared-zero box unticked, which is the default, ignoreZeroFrequencies
		// is true.
		parameters.ignoreZeroFrequencies = !isSimilarityOfZero();
	}

	public boolean validateControlState() {
		// Each type checks only what getParameters would read for it. The first failure shows an
		// error dialog and returns false, and types not listed pass.
		switch (getSCMType()) {
		case FEATURE_NODESET_JOINT:
			Nodeset nodeset = getSelectedNodeset();
			if (nodeset == null)
				return showMessageDialog("No nodeset has been selected.", "No Nodeset Selected");
			else if (attributeTable.getSelectedRowAttributes().isEmpty())
				return showMessageDialog("No row attributes have been selected.", "No Row Attributes");
			else if (attributeTable.getSelectedColAttributes().isEmpty())
				return showMessageDialog("No column attributes have been selected.", "No Column Attributes");
			break;
		case FREQUENCY_GRAPH:
			Graph metanetwork = getSelectedGraph();
			if (metanetwork == null)
				return showMessageDialog("No similarity network has been selected.", "No Similarity Network");
			break;
		case FEATURE_MATRIX:
			if (attributeNetworkTable.getSelectedColAttributeNodes().isEmpty())
				return showMessageDialog("No columns have been selected.", "No Columns Selected");
			break;
		case FEATURE_NODESET:
			Nodeset featureNodeset = getSelectedNodeset();
			if (featureNodeset == null)
				return showMessageDialog("No nodeset has been selected.", "No Nodeset Selected");
			else if (attributeTree.getSelectedAttributes().isEmpty())
				return showMessageDialog("No attributes have been selected.", "No Attributes Selected");
			break;
		}
		return true;
	}

	/**
	 * Always returns false so callers can show the error and return in one statement.
	 */
	protected boolean showMessageDialog(String message, String title) {
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		return false;
	}

	public void release() {
		ComboBoxUtils.reset(metaMatrixSelector);
	}
}

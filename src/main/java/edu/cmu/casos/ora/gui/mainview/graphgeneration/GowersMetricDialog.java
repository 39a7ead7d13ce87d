/*
 * Swing dialog that builds a new network from the attribute values of one chosen nodeset. Picking
 * a meta-network and nodeset refills the attribute tree and resets the default output ID, and
 * changing the output type also resets that ID. On Compute, createOutputGraph turns the selected
 * attributes into a node-by-attribute matrix. It then either copies that matrix into a
 * nodeset-by-attribute graph, or passes it to computeGowers to build a symmetric node-by-node
 * distance or similarity graph. The inherited outputMetaMatrixSelector and outputGraphId supply
 * where the result goes and what it is named.
 */
package edu.cmu.casos.ora.gui.mainview.graphgeneration;

import cern.colt.matrix.DoubleMatrix2D;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.reports.panels.components.MetaMatrixAndSingleNodesetSelector;
import edu.cmu.casos.scm.SCMAttributeFactory;
import edu.cmu.casos.scm.SCMAttributeTree;
import edu.cmu.casos.scm.SCMController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Dialog to compute attribute similarity. */
public class GowersMetricDialog extends AbstractGraphGenerationDialog {
	private MetaMatrixAndSingleNodesetSelector metaMatrixNodesetSelector;
	private SCMAttributeTree tree;
	private JComboBox<OutputType> outputType;
	private JCheckBox scaleOutput;
	private JCheckBox matchZeros;
	
	public GowersMetricDialog(OraController controller) {
		super(controller);
		setTitle("Gower's Metric");
		// The title is set before the inherited initialization runs, and the okay button is
		// relabelled only after it.
		super.initialize();
		super.setOkayButtonText("Compute");
	}

	@Override
	protected void setDefaultBounds() {
		setSize(450, 600);
	}

	@Override
	protected void createControls() {
		super.createControls();
		outputType = ComboBoxUtils.createToolTipComboBox(OutputType.values());
		// Changing the output type renames the default output ID, because the type's label is part
		// of that ID.
		outputType.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				setDefaultGraphId();
			}
		});
		tree = new SCMAttributeTree();
		metaMatrixNodesetSelector = new MetaMatrixAndSingleNodesetSelector();
		// A new meta-network or nodeset selection rebuilds the attribute tree from that nodeset
		// and renames the default output ID.
		metaMatrixNodesetSelector.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				initializeTree(getSelectedNodeset());
				setDefaultGraphId();
			}
		});
		scaleOutput = new JCheckBox("Scale values?", true);
		scaleOutput.setToolTipText("<html>Check to scale values into [0,1]");
		matchZeros = new JCheckBox("Match zeros?", true);
		matchZeros.setToolTipText("<html>Check to increment similarity when " +
				"both nodes<br>have a zero value for an attribute.");
		
		outputMetaMatrixSelector.setInstructions("<html>Select a meta-network for the output network:");
	}
	
	/**
	 * The ID joins the type label and the nodeset ID, so Node Distance on a nodeset "agent" gives
	 * "Gower Node Distance - agent". With no nodeset selected, the ID ends in " - " and has
	 * nothing after it.
	 */
	protected void setDefaultGraphId() {
		String newName = "Gower " + getOutputType();
		Nodeset nodeset = getSelectedNodeset();
		String nodesetName = nodeset == null ? "" : nodeset.getId();
		outputGraphId.setText(newName + " - " + nodesetName);
	}

	@Override
	protected void layoutControls() {
		setBorderLayoutVerticalGap(10);
		WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
		northPanel.alignLeft("<html>Gower's metric creates a pair-wise" +
				" network of node similarity or distance from " +
				"nodeset attribute values.");
		northPanel.strut(5);
		northPanel.alignLeft(metaMatrixNodesetSelector);
		northPanel.strut(5);
		setNorthComponent(northPanel);
		setCenterComponent(new JScrollPane(tree));
		WindowUtils.VerticalBoxPanel southPanel = new WindowUtils.VerticalBoxPanel();
		southPanel.alignLeft("<html>Select the type of output to create:");
		southPanel.strut(3);
		WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(3, 0, -1, -2, -2);
		form.addRow(outputType, scaleOutput, matchZeros);
		southPanel.alignLeft(form);
		southPanel.strut(20);
		southPanel.alignLeft(outputMetaMatrixSelector);
		southPanel.strut(20);
		southPanel.alignLeft("Network ID for the output:");
		southPanel.strut(3);
		southPanel.alignLeft(outputGraphId);
		super.setSouthComponent(southPanel);
	}

	@Override
	protected void populate() {
		super.populate();
		// The input selector is offered every meta-network in the keyframe series.
		metaMatrixNodesetSelector.populate(oraController.getDatasetModel().getKeyframeSeries().asList());		
	}
	
	public void setSelectedMetaMatrix(MetaMatrix mm) {
		metaMatrixNodesetSelector.setSelectedMetaMatrix(mm);
	}
	
	@Override
	protected void createOutputGraph(MetaMatrix outputMetaMatrix, String outputGraphId) {
		try {
			SCMController controller = new SCMController();
			Nodeset nodeset = getSelectedNodeset();
			List<SCMAttributeFactory.SCMAttribute> attributes = getSelectedAttributes();
			// Rows of the attribute matrix are read by node index and columns by position in the
			// selected attribute list, and both loops below index it that way.
			DoubleMatrix2D attributeMatrix = SCMController.createAttributeMatrix(nodeset, attributes);
			
			if (getOutputType() == OutputType.ATTRIBUTE_MATRIX) {
				// getOrCopyNodeset gives the output meta-network its own copy of the input
				// nodeset, so row index i names the same node in both.
				Nodeset rowId = outputMetaMatrix.getOrCopyNodeset(nodeset);
				// Generate the attribute nodeset
				Nodeset colId = outputMetaMatrix.getOrCreateNodeset(nodeset.getId() + "-Gowers Attributes", 
						NodesetType.Unknown.getName());
				// Clearing an existing attribute nodeset of the same name means its nodes are
				// rebuilt in the order of the current attribute list. Attributes sharing an ID map
				// to one node.
				colId.clearNodes();
				for (SCMAttributeFactory.SCMAttribute prop : attributes) {
					colId.getOrCreateNode(prop.getId());
				}
				Graph graph = outputMetaMatrix.createGraph(outputGraphId, rowId, colId);
				for (int i=0; i < rowId.size(); i++) {
					for (int j=0; j < colId.size(); j++) {
						float score = (float)attributeMatrix.getQuick(i, j);
						// Zero cells are skipped, so the graph holds edges only for nonzero
						// attribute values.
						if (score != 0) {
							graph.setEdge(i, j, score);
						}
					}
				}
			} else {
				// The second argument is true only for DISTANCE, so SIMILARITY takes the same path
				// with it set to false.
				DoubleMatrix2D result = controller.computeGowers(attributeMatrix,
						getOutputType() == OutputType.DISTANCE, 
						isOutputScaled(), isMatchZeroes());
				Nodeset rowId = outputMetaMatrix.getOrCopyNodeset(nodeset);
				Graph graph = outputMetaMatrix.createGraph(outputGraphId, rowId, rowId);
				// Only the lower triangle, where j is less than i, is read, and each nonzero value
				// is written in both directions. The graph is therefore symmetric, and a node
				// never gets an edge to itself.
				for (int i=0; i < nodeset.getSize(); i++) {
					for (int j=0; j < i; j++) {
						float score = (float)result.getQuick(i, j);
						if (score != 0) {
							graph.setEdge(i, j, score);
							graph.setEdge(j, i, score);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * This limits both the input and output selectors to the one given meta-network, as main does
	 * when it opens the dialog on a file.
	 */
	public void initialize(MetaMatrix mm) {
		metaMatrixNodesetSelector.populate(Arrays.asList(mm));
		outputMetaMatrixSelector.populateControls(Arrays.asList(mm));
	}
	
	public List<SCMAttributeFactory.SCMAttribute> getSelectedAttributes() {
		return tree.getSelectedAttributes();
	}
	
	private OutputType getOutputType() {
		return (OutputType) outputType.getSelectedItem();
	}
	
	private boolean isOutputScaled() {
		return scaleOutput.isSelected();
	}
	
	private boolean isMatchZeroes() {
		return matchZeros.isSelected();
	}

	@Override
	protected boolean validateControlState() {
		if (!super.validateControlState()) {
			return false;
		}
		// Checks run in order, nodeset first and then attributes, and only the first failure shows
		// a message before returning false.
		if (getSelectedNodeset() == null) {
			String message = "Please select an input nodeset.";
			JOptionPane.showMessageDialog(this, message, "No Nodeset Selected", JOptionPane.INFORMATION_MESSAGE);
			return false;
		} else if (getSelectedAttributes().isEmpty()) {
			String message = "Please select at least one attribute.";
			JOptionPane.showMessageDialog(this, message, "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * With no nodeset the tree is reset to empty; otherwise it is built from that nodeset's
	 * attribute map.
	 */
	protected void initializeTree(Nodeset nodeset) {
		if (nodeset == null) {
			tree.reset();
		} else {
			tree.initialize(SCMAttributeFactory.getAttributeMap(nodeset, 0));
		}
	}
	
	protected Nodeset getSelectedNodeset() {
		return metaMatrixNodesetSelector.getSelectedNodeset();
	}
	
	public static void main(String[] args) throws Exception {
		OraController controller = new OraController(null);
		GowersMetricDialog dlg = new GowersMetricDialog(controller);		
		dlg.initialize(DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml"));
		dlg.setVisible(true);
	}
	
	/**
	 * toString returns the label, which is what the combo box shows and what setDefaultGraphId
	 * puts into the ID. The tooltip is shown through IToolTipProvider.
	 */
	enum OutputType implements IToolTipProvider {
		DISTANCE("Node Distance", "<html>Compute the pair-wise distance between row nodes."),
		SIMILARITY("Node Similarity", 
				"<html>Compute the pair-wise similarity between row nodes.<br>" +
				"This is 'one minus the distance'."),
		ATTRIBUTE_MATRIX("Attribute Matrix", 
				"<html>Compute only the Nodeset x Attribute-Value matrix that would<br>" +
				"be used to compute distance or similarity.");
		
		final String label;
		final String tooltip;
		OutputType(String label, String tooltip) {
			this.label = label;
			this.tooltip = tooltip;
		}
		
		@Override
		public String toString() {
			return label;
		}
		
		@Override
		public String getToolTipText() {
			return tooltip;
		}
	}
}

package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.configuration.MatrixType;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Lets the user select measures + input networks.
 * - Disables measures that cannot work with the currently populated data and
 * the currently selected network(s) (see canOutputGraphType).
 * - Disables networks that cannot work with the currently selected measure (see computePossibleInputGraphs).
 */
public class MeasureValueExtractorControl extends AbstractExtractorControl {
	private final OraMeasuresModel oraMeasuresModel;

	private JComboBox<Graph> networkSelector = new JComboBox<Graph>();
	private JComboBox<OraMeasure> measureSelector = new JComboBox<OraMeasure>();

	private UnionMetaMatrix.GraphType graphType;
	private final List<Graph> allGraphs = new ArrayList<Graph>();


	MeasureValueExtractorControl(final Window window, final OraMeasuresModel oraMeasuresModel) {
		// Column sizes for the superclass layout: the first column fills the space and the other
		// two take their preferred width.
		super(window, -1, -2, -2);
		this.oraMeasuresModel = oraMeasuresModel;

		measureSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The network list is rebuilt before the event fires, so computeGraphType reads
				// the network list for the new measure.
				populateNetworksForMeasure();
				fireGraphTypeChange(computeGraphType());
			}
		});
		networkSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				fireGraphTypeChange(computeGraphType());
			}
		});

		addRow("Measure name:", "Network ID:", "Transform:");
		addRow(measureSelector, networkSelector, transformSelector);
	}

	@Override
	public void initialize(UnionMetaMatrix.MetaMatrixUnionTypes unionTypes,
	                       final UnionMetaMatrix.GraphType dependentGraphType) {
		// Kept so populateNetworksForMeasure can filter by it later. It may be null when Y has no
		// type yet.
		this.graphType = dependentGraphType;
		allGraphs.clear();
		allGraphs.addAll(unionTypes.getGraphs());

		// Find out which measures should be enabled.
		final List<OraMeasure> enabledMeasures = new ArrayList<OraMeasure>();
		for (final OraMeasure oraMeasure : oraMeasuresModel.getAllMeasures()) {
			// A measure is listed only if some graph in the union can feed it and, when Y has a
			// type, it can produce that type.
			if (canCompute(oraMeasure, allGraphs) && canOutputGraphType(oraMeasure, dependentGraphType)) {
				enabledMeasures.add(oraMeasure);
			}
		}
		ComboBoxUtils.populate(measureSelector, enabledMeasures);
	}

	private void populateNetworksForMeasure() {
		// Enable only the networks of correct type.
		final List<Graph> inputGraphs = computePossibleInputGraphs(getSelectedMeasure(), graphType);
		ComboBoxUtils.populate(networkSelector, inputGraphs);
	}

	private boolean canOutputGraphType(final OraMeasure measure, final UnionMetaMatrix.GraphType graphTypeToMatch) {
		// With no dependent type there is nothing to match, so any measure qualifies.
		if (graphTypeToMatch == null)
			return true;
		// The output built from a node-level measure is a nodeset against itself, so only a
		// unimodal target can match.
		if (!graphTypeToMatch.isUnimodal())
			return false;
		// Can this measure output that network type?
		final List<Graph> possibleInputGraphs = computePossibleInputGraphs(measure, graphType);
		if (!possibleInputGraphs.isEmpty()) {
			return true;
		}
		return false;
	}

	/*
	Take a metamatrix series, and a measure.
	Then, return all possible networks that can be used
	as inputs to calculate the selected measure.
	 */
	private List<Graph> computePossibleInputGraphs(final OraMeasure oraMeasure, final UnionMetaMatrix.GraphType graphType) {
		final List<Graph> inputGraphs = new ArrayList<Graph>();

		// Only unimodal networks.
		assert(graphType.isUnimodal());
		// The measure can calculate from that type of network.
		if (oraMeasure != null) {
			for (final Graph graph : this.allGraphs) {
				// For now, do not accept multimode input
				if ((oraMeasure.isMultiMode()) || (oraMeasure.isMetaMatrixInput()) || (oraMeasure.isOneMode() && !graph.isSquare()))
					continue;

				boolean isCompatibleGraph = false;
				if (oraMeasure.isUnrestrictedInput()) {
					// Compatible with any input network.
					isCompatibleGraph = true;
				} else if (oraMeasure.isSquareInput()) {
					isCompatibleGraph = graph.isSquare();
				} else if (oraMeasure.isOneMode() || oraMeasure.isTwoMode()) {
					// Or a network with the same input network types as this measure.
					final MatrixType inputMatrixType = oraMeasure.getInputMatrixTypes().get(0);
					isCompatibleGraph = isSameType(inputMatrixType, graph);
				}

				if (isCompatibleGraph) {
					final Nodeset outputNodeset = OraMeasure.computeOutputNodeset(oraMeasure, Arrays.asList(graph));
					// A graph is kept when the measure yields an output nodeset and, if a type is
					// set, that nodeset's id equals the type's source id, ignoring case.
					if (outputNodeset != null && (graphType == null || outputNodeset.getId().equalsIgnoreCase(graphType.getSourceId()))) {
						inputGraphs.add(graph);
					}
				}
			}
		}

		return inputGraphs;
	}

	private boolean isSameType(final MatrixType matrixType, final Graph graph) {
		// Both the source and the target nodeset types must match, ignoring case.
		final boolean isSource = graph.getSourceNodeset().getType().equalsIgnoreCase(
				matrixType.getSourceType());
		final boolean isTarget = graph.getTargetNodeset().getType().equalsIgnoreCase(
				matrixType.getTargetType());
		return (isSource && isTarget);
	}

	private boolean canCompute(final OraMeasure oraMeasure, final List<Graph> graphs) {
		// Must output nodes at the nodelevel.
		// For now, nothing else is accepted.
		if (!oraMeasure.getOutputLevels().contains("nodeLevel"))
			return false;

		// For now, do not accept multimode input
		if(oraMeasure.isMultiMode())
			return false;

		if(oraMeasure.isUnrestrictedInput()) {
			// Compatible with any input network.
			return true;
		} else if(oraMeasure.isSquareInput()) {
			// A single square graph is enough for the measure to be offered.
			for(Graph graph : graphs) {
				if(graph.isSquare())
					return true;
			}
		} else if(oraMeasure.isOneMode() || oraMeasure.isTwoMode()) {
			// Or a network with the same source and target nodeset types.
			final MatrixType inputMatrixType = oraMeasure.getInputMatrixTypes().get(0);
			for(Graph graph : graphs) {
				if (isSameType(inputMatrixType, graph))
					return true;
			}
		}

		return false;
	}

	public Graph getSelectedGraph() {
		return (Graph) networkSelector.getSelectedItem();
	}

	public OraMeasure getSelectedMeasure() {
		return (OraMeasure) measureSelector.getSelectedItem();
	}

	@Override
	public void reset() {
		ComboBoxUtils.reset(networkSelector);
		ComboBoxUtils.reset(measureSelector);
	}

	@Override
	public UnionMetaMatrix.GraphType computeGraphType() {
		final OraMeasure measure = getSelectedMeasure();
		final Graph graph = getSelectedGraph();

		if(measure == null || graph == null)
			return null;

		// Returns null if either selection is empty or the measure yields no output nodeset.
		// Otherwise the type runs from the output nodeset to itself.
		final Nodeset outputNodeset = OraMeasure.computeOutputNodeset(measure, Arrays.asList(graph));

		return (outputNodeset == null) ? null : new UnionMetaMatrix.GraphType(outputNodeset, outputNodeset);
	}

	@Override
	public boolean validateControlState() {
		// The graph is checked before the measure, so only the first missing selection is
		// reported.
		if(getSelectedGraph() == null) {
			JOptionPane.showMessageDialog(parent,
			                              "Please select a network.",
			                              "No Network Selected",
			                              JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if(getSelectedMeasure() == null) {
			JOptionPane.showMessageDialog(parent,
			                              "Please select a measure.",
			                              "No Measure Selected",
			                              JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
}

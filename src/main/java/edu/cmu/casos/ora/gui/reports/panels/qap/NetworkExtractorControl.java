/*
 * Extractor control with a single network combobox beside the inherited transform selector.
 * initialize fills the combobox with the union's graphs, keeping only those the given graph type
 * matches when a type is given. Every selection change sends the superclass's graph-type listeners
 * the type built from the chosen graph, or null when nothing is chosen. computeGraphType derives
 * the same value on demand, and validation rejects an empty list or a missing selection.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Lets the user select the network to extract, and a transform.
 * [Network ID]                        [Transform]
 * [blah blah blah blah blah blah blah] [blah blah blah blah]
 * [handled by the superclass]
 */
public class NetworkExtractorControl extends AbstractExtractorControl {
	private final JComboBox<Graph> networkSelector = new JComboBox<Graph>();
	NetworkExtractorControl(final Window window) {
		super(window, -1, -2);

		addRow("Network ID:", "Transform:");
		addRow(networkSelector, transformSelector);

		// Must fire to the superclass that a graph type changed.
		networkSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Graph selectedNetwork = getSelectedNetwork();
				// null tells listeners that no graph type applies, as when the combobox holds no
				// selection.
				fireGraphTypeChange((selectedNetwork == null) ? null : new UnionMetaMatrix.GraphType(selectedNetwork));
			}
		});
	}

	@Override
	public void initialize(final UnionMetaMatrix.MetaMatrixUnionTypes unionTypes, final UnionMetaMatrix.GraphType graphType) {
		// A null type means there is no dependent constraint, so every graph in the union is
		// offered.
		if (graphType == null) {
			ComboBoxUtils.populate(networkSelector, unionTypes.getGraphs());
		} else {
			// Disable non-matching network types.
			List<Graph> graphs = new ArrayList<Graph>();
			for (final Graph graph : unionTypes.getGraphs()) {
				// If no graph matches, the combobox ends up empty, and validateControlState then
				// reports that no network is available.
				if (graphType.matches(graph)) {
					graphs.add(graph);
				}
			}

			// Populate only those enabled
			ComboBoxUtils.populate(networkSelector, graphs);
		}
	}

	public Graph getSelectedNetwork() {
		return (Graph) networkSelector.getSelectedItem();
	}

	@Override
	public void reset() {
		ComboBoxUtils.reset(networkSelector);
	}

	@Override
	public UnionMetaMatrix.GraphType computeGraphType() {
		return (getSelectedNetwork() == null) ? null : new UnionMetaMatrix.GraphType(getSelectedNetwork());
	}

	@Override
	public boolean validateControlState() {
		// Checked before the selection, so an empty list gets its own message rather than the
		// generic prompt to select a network.
		if(networkSelector.getItemCount() == 0) {
			JOptionPane.showMessageDialog(parent,
			                              "There is no available network.",
			                              "No Network Available",
			                              JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(getSelectedNetwork() == null) {
			JOptionPane.showMessageDialog(parent,
			                              "Please select a network.",
			                              "No Network Selected",
			                              JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}


}

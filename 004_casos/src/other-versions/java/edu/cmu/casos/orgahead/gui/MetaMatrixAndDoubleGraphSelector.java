/*
 * Shows three linked combo boxes: a meta-network, then networks and resource networks taken from
 * the selected meta-network. Selecting a meta-network rebuilds both graph lists through
 * populateGraphs, so a graph can only be selected once its meta-network is selected. populate
 * fills the first list, and the panel is disabled when that list is empty.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public class MetaMatrixAndDoubleGraphSelector extends VerticalFormPanel {

	JComboBox metaMatrixSelector;
	JComboBox graphSelector;
	JComboBox secondGraphSelector;
	ActionListener metaMatrixSelectorListener;
    private boolean squareGraphsOnly = false;

    public MetaMatrixAndDoubleGraphSelector() {
		this(3);
	}

	public MetaMatrixAndDoubleGraphSelector(int columns) {
		super(columns);
		createControls();
	}

	/**
	 * The listener is detached while items are added, because adding the first item to an empty
	 * combo box selects it and fires an action event. After it is reattached, selecting the first
	 * item triggers one rebuild of the graph lists. Empty input leaves every list empty and the
	 * panel disabled.
	 */
	public void populate(Iterable<MetaMatrix> metaMatrices) {
		metaMatrixSelector.removeActionListener(metaMatrixSelectorListener);
		clear();

		for (MetaMatrix metaMatrix : metaMatrices) {
			metaMatrixSelector.addItem(metaMatrix);
		}

		metaMatrixSelector.addActionListener(metaMatrixSelectorListener);
		int count = metaMatrixSelector.getItemCount();
		if (count > 0) {
			metaMatrixSelector.setSelectedItem(metaMatrixSelector.getItemAt(0));
		}
		setEnabled(count > 0);
	}

	/**
	 * Empties all three lists, so graph selections are lost along with the meta-network.
	 */
	@Override
	public void clear() {
		metaMatrixSelector.removeAllItems();
		graphSelector.removeAllItems();
		secondGraphSelector.removeAllItems();
	}

    public void setSquareGraphsOnly(boolean squareGraphsOnly) {
        this.squareGraphsOnly = squareGraphsOnly;
    }

    public boolean isSquareGraphsOnly() {
        return squareGraphsOnly;
    }

    public JComboBox getMetaMatrixControl() { return metaMatrixSelector; }
	public JComboBox getGraphControl() { return graphSelector; }
	public JComboBox getSecondGraphControl() { return secondGraphSelector; }

	/**
	 * Passing null disables the panel; populateGraphs ignores null, so the graph lists keep their
	 * old items.
	 */
	public void setSelectedMetaMatrix(MetaMatrix metaMatrix) {
		selectMetaMatrix(metaMatrix);
		setEnabled(metaMatrix != null);
	}

	/**
	 * The meta-network is selected first, so populateGraphs fills graphSelector with its graphs
	 * before this graph is chosen from that list.
	 */
	public void setSelectedGraph(Graph graph) {
		selectMetaMatrix(graph.getMetaMatrix());
		selectGraph(graph);
	}

	public MetaMatrix getSelectedMetaMatrix() {
		return (MetaMatrix) metaMatrixSelector.getSelectedItem();
	}

	public Graph getSelectedGraph() {
		return (Graph) graphSelector.getSelectedItem();
	}

	public Graph getSelectedSecondGraph() { return (Graph) secondGraphSelector.getSelectedItem(); }

	private void createControls() {
		metaMatrixSelector = new JComboBox();
		graphSelector = new JComboBox();
		secondGraphSelector = new JComboBox();

		metaMatrixSelectorListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				populateGraphs(getSelectedMetaMatrix());
			}
		};

		add("Meta-network:", metaMatrixSelector);
		add("Network:", graphSelector);
		add("Resources:", secondGraphSelector);
	}

	public void selectGraph(Graph graph) {
		graphSelector.setSelectedItem(graph);
	}

	public void selectSecondGraph(Graph graph) {
		secondGraphSelector.setSelectedItem(graph);
	}

	private void selectMetaMatrix(MetaMatrix metaMatrix) {
		metaMatrixSelector.setSelectedItem(metaMatrix);
		populateGraphs(metaMatrix);
	}

	/**
	 * Types are compared case-insensitively. For example, an Agent x Agent graph that isSquare
	 * accepts goes to Network, an Agent x Resource graph to Resources, and a Resource x Resource
	 * graph to neither. Null leaves both lists unchanged.
	 */
	protected void populateGraphs(MetaMatrix metaMatrix) {
		if (metaMatrix != null) {
			graphSelector.removeAllItems();
			secondGraphSelector.removeAllItems();
            // Square agent graphs go to the network list, agent x resource graphs to the resources list
            for (Graph graph : metaMatrix.getGraphList()) {
                if (graph.getSourceNodeClass().getType().equalsIgnoreCase("Agent")) {
                    if (graph.isSquare()) {
                        graphSelector.addItem(graph);
                    } else if (graph.getTargetNodeClass().getType().equalsIgnoreCase("Resource")) {
                        secondGraphSelector.addItem(graph);
                    }
                }
            }
		}

	}

}

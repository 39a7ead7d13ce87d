/*
 * Lets the user pick source nodesets and target nodesets in two side-by-side lists, with the graph
 * list below spanning both columns. A change in either nodeset list recomputes the offered graphs
 * and then notifies ChangeListeners. A graph is offered when its endpoints match the source and
 * target selections in either orientation. The combined nodeset selection is the union of both
 * lists. A main method shows the panel in a frame with a meta-matrix read by DynetmlImporter.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class BimodalSelectorPanel extends AbstractNodesetAndNetworkSelectorPanel {

	private final CheckboxItemSelector<Nodeset> sourceNodesetSelector =
			new CheckboxItemSelector<Nodeset>(BorderLayout.SOUTH);

	private final CheckboxItemSelector<Nodeset> targetNodesetSelector =
			new CheckboxItemSelector<Nodeset>(BorderLayout.SOUTH);

	private final GraphSelector graphSelector = new GraphSelector(BorderLayout.SOUTH);

	/**
	 * One listener instance is shared by both nodeset lists, so a change on either side takes the
	 * same refresh path.
	 */
	private final ItemSelector.SelectionListener<Nodeset> nodesetSelectionListener;

	public BimodalSelectorPanel() {
		nodesetSelectionListener = new ItemSelector.SelectionListener<Nodeset>() {
			public void selectionChanged(Nodeset item) {
				updateAvailableGraphs();
				fireChangeEvent();
			}
		};

		sourceNodesetSelector.addSelectionListener(nodesetSelectionListener);
		targetNodesetSelector.addSelectionListener(nodesetSelectionListener);

		graphSelector.addSelectionListener(new ItemSelector.SelectionListener<Graph>() {
			public void selectionChanged(Graph item) {
				fireChangeEvent();
			}
		});

	}

	/**
	 * Besides the backing lists, this also clears the three selectors, which the base reset does
	 * not touch.
	 */
	public void reset() {

		super.reset();
		sourceNodesetSelector.reset();
		targetNodesetSelector.reset();
		graphSelector.reset();
	}

	/**
	 * Builds a two-by-two grid: source at top left, target at top right, and the graph list across
	 * the whole bottom row via the cell span "0,1,1,1".
	 */
	protected void layoutControls() {
		super.removeAll();

		sourceNodesetSelector.setPanelBorder(BorderFactory.createTitledBorder("Source nodesets:"));
		targetNodesetSelector.setPanelBorder(BorderFactory.createTitledBorder("Target nodesets:"));
		graphSelector.setPanelBorder(BorderFactory.createTitledBorder("Networks to analyze:"));

		sourceNodesetSelector.setScrollBorder(BorderFactory.createEmptyBorder());
		targetNodesetSelector.setScrollBorder(BorderFactory.createEmptyBorder());
		graphSelector.setScrollBorder(BorderFactory.createEmptyBorder());

		final double[][] size = {
				{0.5, 0.5},
				{0.5, 0.5},
		};

		TableLayout layout = new TableLayout(size);
		layout.setVGap(5);
		layout.setHGap(5);
		setLayout(layout);
		add(sourceNodesetSelector, "0,0");
		add(targetNodesetSelector, "1,0");
		add(graphSelector, "0,1,1,1");
	}

	/**
	 * True only when both nodeset lists each have every nodeset selected and every graph is
	 * selected.
	 */
	public boolean isEverythingSelected() {
		return targetNodesetSelector.getSelectedCount() == allNodesets.size() &&
				sourceNodesetSelector.getSelectedCount() == allNodesets.size() &&
				graphSelector.getSelectedCount() == allGraphs.size();
	}

	public List<Nodeset> getSelectedSourceNodesets() {
		return sourceNodesetSelector.getSelectedItems();
	}

	public List<Nodeset> getSelectedTargetNodesets() {
		return targetNodesetSelector.getSelectedItems();
	}

	/**
	 * Union of source and target selections through a HashSet, so a nodeset picked on both sides
	 * appears once and order is not fixed.
	 */
	public List<Nodeset> getSelectedNodesets() {
		Set<Nodeset> nodesets = new HashSet<Nodeset>();
		nodesets.addAll(getSelectedSourceNodesets());
		nodesets.addAll(getSelectedTargetNodesets());
		return new ArrayList<Nodeset>(nodesets);
	}

	public List<Graph> getSelectedGraphs() {
		return graphSelector.getSelectedGraphs();
	}

	/**
	 * This panel offers no merged meta-matrix option, so no nodeset data comes with it.
	 */
	public boolean isCreateMetaMatrix() {
		return false;
	}

	public NodesetInfo getCreateMetaMatrixNodesetData() {
		return null;
	}

	/**
	 * Both sides are offered the full nodeset list.
	 */
	protected void updateAvailableNodesets() {

		sourceNodesetSelector.initialize(allNodesets);
		targetNodesetSelector.initialize(allNodesets);
	}

	protected void updateAvailableGraphs() {

		graphSelector.initialize(computeAvailableGraphs());
		validate();
		repaint();
	}

	/**
	 * With filtering on, a graph is accepted in either direction. Example: graph A→B with source
	 * {B} and target {A} fails the first test but passes the reversed one.
	 */
	protected List<Graph> computeAvailableGraphs() {

		List<Graph> availableGraphs = new ArrayList<Graph>();
		if (isUpdateGraphsBasedOnNodesets()) {
			List<Nodeset> sourceNodesets = new ArrayList<Nodeset>(getSelectedSourceNodesets());
			List<Nodeset> targetNodesets = new ArrayList<Nodeset>(getSelectedTargetNodesets());

			for (Graph g : allGraphs) {
				if (sourceNodesets.contains(g.getSourceNodeset()) &&
						targetNodesets.contains(g.getTargetNodeset())) {

					availableGraphs.add(g);

				} else if (sourceNodesets.contains(g.getTargetNodeset()) &&
						targetNodesets.contains(g.getSourceNodeset())) {

					availableGraphs.add(g);
				}
			}
		} else {
			availableGraphs.addAll(allGraphs);
		}
		return availableGraphs;
	}

	/**
	 * Shows the panel in a frame with filtering on, as a quick standalone check.
	 */
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		MetaMatrix mm = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");

		BimodalSelectorPanel selector = new BimodalSelectorPanel();

		selector.initialize(mm);
		selector.setUpdateGraphsBasedOnNodesets(true);
		frame.add(selector, BorderLayout.CENTER);
		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}

/*
 * Lets the user tick source nodesets, target nodesets and the networks to analyze, and reports
 * those selections through the selector-panel methods it overrides. Ticking a nodeset on either
 * side recomputes the network list first and then fires a change event. Ticking a network only
 * fires the event. Both nodeset lists are loaded from the same inherited allNodesets. When network
 * filtering by nodesets is on, only networks that link a chosen source to a chosen target are
 * offered.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * Allows the user to select source and target nodesets and the networks between them.
 */
public class BimodalSelectorPanel extends AbstractNodesetAndNetworkSelectorPanel
{
	private final CheckboxItemSelector<Nodeset> sourceNodesetSelector = new CheckboxItemSelector<Nodeset>(BorderLayout.SOUTH);
	private final CheckboxItemSelector<Nodeset> targetNodesetSelector = new CheckboxItemSelector<Nodeset>(BorderLayout.SOUTH);
	private final GraphSelector graphSelector = new GraphSelector(BorderLayout.SOUTH);


	public BimodalSelectorPanel()
	{
		// One listener is shared by both nodeset selectors, so a change on either side recomputes
		// the networks the same way.
		ItemSelector.SelectionListener<Nodeset> selectionListener = new ItemSelector.SelectionListener<Nodeset>()
		{

			@Override
			public void selectionChanged(Nodeset nodeset)
			{
				updateAvailableGraphs();
				fireChangeEvent();
			}
		};
		sourceNodesetSelector.addSelectionListener(selectionListener);
		targetNodesetSelector.addSelectionListener(selectionListener);
		
		graphSelector.addSelectionListener(new ItemSelector.SelectionListener<Graph>()
		{

			@Override
			public void selectionChanged(Graph graph)
			{
				fireChangeEvent();
			}
		});
	}

	@Override
	protected void layoutControls()
	{
		super.removeAll();
		sourceNodesetSelector.setPanelBorder(BorderFactory.createTitledBorder("Source nodesets:"));
		targetNodesetSelector.setPanelBorder(BorderFactory.createTitledBorder("Target nodesets:"));
		graphSelector.setPanelBorder(BorderFactory.createTitledBorder("Networks to analyze:"));
		sourceNodesetSelector.setScrollBorder(BorderFactory.createEmptyBorder());
		targetNodesetSelector.setScrollBorder(BorderFactory.createEmptyBorder());
		graphSelector.setScrollBorder(BorderFactory.createEmptyBorder());
		// Two equal columns and two equal rows; the network selector's cell "0,1,1,1" spans both
		// columns of the bottom row.
		double[][] size =
		{
			{0.5, 0.5},
			{0.5, 0.5}
		};
		TableLayout layout = new TableLayout(size);
		layout.setVGap(5);
		layout.setHGap(5);
		setLayout(layout);
		add(sourceNodesetSelector, "0,0");
		add(targetNodesetSelector, "1,0");
		add(graphSelector, "0,1,1,1");
	}

	/*
	 * Everything is selected when all nodesets on both sides and all graphs are selected.
	 */
	@Override
	public boolean isEverythingSelected() 
	{
		// Each nodeset count is compared with the full nodeset list, because both sides are loaded
		// from allNodesets.
		return 	this.targetNodesetSelector.getSelectedCount() == this.allNodesets.size()
			&& 	this.sourceNodesetSelector.getSelectedCount() == this.allNodesets.size()
			&&  this.graphSelector.getSelectedCount() == this.allGraphs.size();
	}
	
	@Override
	public List<Nodeset> getSelectedSourceNodesets()
	{
		return sourceNodesetSelector.getSelectedItems();
	}

	@Override
	public List<Nodeset> getSelectedTargetNodesets()
	{
		return targetNodesetSelector.getSelectedItems();
	}

	@Override
	public List<Nodeset> getSelectedNodesets()
	{
		// Merges the two sides with duplicates removed, so sources {A,B} and targets {B,C} give A,
		// B and C once each, in no fixed order.
		Set<Nodeset> selected = new HashSet<Nodeset>();
		selected.addAll(getSelectedSourceNodesets());
		selected.addAll(getSelectedTargetNodesets());
		return new ArrayList<Nodeset>(selected);
	}

	@Override
	public List<Graph> getSelectedGraphs()
	{
		return graphSelector.getSelectedGraphs();
	}

	@Override
	public boolean isCreateMetaMatrix()
	{
		// This panel never asks for a new meta-matrix to be created, so the nodeset type and id
		// methods below return null.
		return false;
	}

	@Override
	public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType()
	{
		return null;
	}

	@Override
	public String getCreateMetaMatrixNodesetId()
	{
		return null;
	}

	@Override
	protected void updateAvailableNodesets()
	{
		sourceNodesetSelector.initialize(allNodesets);
		targetNodesetSelector.initialize(allNodesets);
	}

	@Override
	protected void updateAvailableGraphs()
	{
		graphSelector.initialize(computeAvailableGraphs());
		// The network list can grow or shrink, so the panel is laid out and repainted again.
		validate();
		repaint();
	}

	@Override
	protected List<Graph> computeAvailableGraphs()
	{
		List<Graph> availableGraphs = new ArrayList<Graph>();
		if (isUpdateGraphsBasedOnNodesets())
		{
			List<Nodeset> sourceNodesets = new ArrayList<Nodeset>(getSelectedSourceNodesets());
			List<Nodeset> targetNodesets = new ArrayList<Nodeset>(getSelectedTargetNodesets());
			for (Graph graph : allGraphs)
			{
				// A network is kept when its ends match in either direction. With sources {Agent}
				// and targets {Task}, an Agent-to-Task network passes the first test and a
				// Task-to-Agent network passes the second. An Agent-to-Agent network is kept only
				// if Agent is ticked on both sides.
				if (sourceNodesets.contains(graph.getSourceNodeClass())
						&& targetNodesets.contains(graph.getTargetNodeClass()))
				{
					availableGraphs.add(graph);
				}
				else if (sourceNodesets.contains(graph.getTargetNodeClass()) &&
							targetNodesets.contains(graph.getSourceNodeClass()))
				{
					availableGraphs.add(graph);
				}
			}
		}
		else
		{
			// With filtering off, every network is offered whatever nodesets are ticked.
			availableGraphs.addAll(allGraphs);
		}
		return availableGraphs;
	}

	/**
	 * Opens the panel in a standalone frame for manual testing, loading the meta-matrix from a
	 * file and turning filtering on after initialize.
	 */
	public static void main(String[] args) throws Exception
	{

		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();
		MetaMatrix matrix = MetaMatrixFactory.readFile("d:/embassy/data/embassy.xml");
		BimodalSelectorPanel panel = new BimodalSelectorPanel();
		panel.initialize(matrix);
		panel.setUpdateGraphsBasedOnNodesets(true);
		frame.add(panel, BorderLayout.CENTER);
		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

}

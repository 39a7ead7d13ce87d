/*
 * Builds a control panel that stacks a nodeset picker above a graph picker and passes both
 * selections on to the controller. When the nodeset selection changes, it collects every graph
 * whose source and target nodesets are both selected, hands the controller the nodesets and that
 * list of acceptable graphs, and then redraws the graph grid. Graph selection changes go straight
 * to the controller. create attaches the listeners and the shared data model, and refresh redraws
 * both grids only while the panel is marked dirty.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * 
 * Panel with:  1) a keyset dialog to choose nodesets 2) a normal keyset dialog
 * to choose graphs
 * 
 */
public class NodesetAndNetworkPanel extends IncrementalAnalysisPanel
{
	/**
	 * The nodeset selection decides which graphs count as acceptable.
	 */
	private KeySetNodesetView nodesetView = new KeySetNodesetView();
	private KeySetGraphView graphView = new KeySetGraphView();

	public NodesetAndNetworkPanel(IncrementalAnalysisController controller)
	{
		super(controller);
	}
	
	public void create()
    {
        // TableLayout sizes: FILL fills the width, and the two 0.5 rows split the height evenly
        // between the views.
        double[][] ds = { { TableLayout.FILL }, { 0.5, 0.5 } };  // single column, stacked rows
        TableLayout layout = new TableLayout(ds);
        layout.setVGap(10);
        
        JPanel panel = new JPanel(layout);

        
        // Both overloads, for a single item or a collection, run the same full recompute, so the
        // changed items and the state flag are ignored.
        nodesetView.addKeySetSelectionListener(new IKeySetSelectionListener<IncrementalNodesetStatistics>()
        {
			public void keySetSelectionPerformed(IncrementalNodesetStatistics item, boolean state)
			{
				updateNodesetSelection();
			}
			
			public void keySetSelectionPerformed(Collection<IncrementalNodesetStatistics> incub, boolean state)
			{
				updateNodesetSelection();
			}        	
        });
        
        graphView.addKeySetSelectionListener(new IKeySetSelectionListener<IncrementalGraphStatistics>()
        {
			public void keySetSelectionPerformed(IncrementalGraphStatistics item, boolean state)
			{
				updateGraphSelection();
			}
			
			public void keySetSelectionPerformed(Collection<IncrementalGraphStatistics> incub, boolean state)
			{
				updateGraphSelection();
			}        	
        });
        
        // Both views read from the panel's data model.
        nodesetView.setDataModel(getDataModel());
        graphView.setDataModel(getDataModel());

        // TableLayout constraints are "column, row": the nodeset view takes the top row and the
        // graph view the bottom row.
        panel.add(nodesetView, "0, 0");
        panel.add(graphView, "0, 1");

        setControlPanel(panel);     
    }

	protected void updateGraphSelection()
	{
		// Selections made before the graph view is initialized are not forwarded.
		if(graphView.isInitialized())
		{
			getController().setSelectedGraphs(graphView.getSelectedItems());
		}
	}
	
	private void updateNodesetSelection()
	{
		// Both views must be initialized, because the method ends by redrawing the graph grid.
		if(!nodesetView.isInitialized() || !graphView.isInitialized())
		{
			return;
		}
		
		List<IncrementalGraphStatistics> acceptableGraphs = new ArrayList<IncrementalGraphStatistics>();
		
		// this is inefficient. we should cache an acceptable
		// graph list for each nodeset.
		List<IncrementalNodesetStatistics> selectedNodesets = getSelectedNodesets();
		
		// For example, with nodesets A and B selected, an A-to-B graph and a B-to-B graph are
		// accepted, while an A-to-C graph is rejected because C is not selected.
		for(IncrementalGraphStatistics stats : getDataModel().getIncrementalMetaMatrixStatistics().getGraphStatisticsMap().values())
		{
			if(selectedNodesets.contains(stats.getSourceNodesetStats()) 
					&& selectedNodesets.contains(stats.getTargetNodesetStats()))
			{
				acceptableGraphs.add(stats);
			}
		}
		
		// The controller gets the nodesets and the acceptable graphs before the graph grid is
		// redrawn.
		getController().setSelectedNodesets(getSelectedNodesets());
		getController().setAcceptableGraphs(acceptableGraphs);
		graphView.updateGrid();
	}
	
	public void refresh()
	{
		// The dirty flag is cleared on every call, even when nothing was redrawn.
		if(isDirty())
		{
			nodesetView.updateGrid();
			graphView.updateGrid();
		}
		setDirty(false);
	}
	
	public List<IncrementalNodesetStatistics> getSelectedNodesets()
	{
		return nodesetView.getSelectedItems();
	}

	public List<IncrementalGraphStatistics> getSelectedGraphs()
	{
		return graphView.getSelectedItems();
	}
}

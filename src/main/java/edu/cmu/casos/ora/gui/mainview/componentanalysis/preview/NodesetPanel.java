/*
 * Shows a single nodeset picker under the instruction "Select which nodesets to load". On each
 * selection change it filters the meta-network's graphs down to those whose source and target
 * nodesets are both selected. It then passes the selected nodesets and those acceptable graphs to
 * the controller. create must attach the listener and data model before any selection reaches the
 * controller.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * Panel with a nodeset keyset dialog.
 *
 */
public class NodesetPanel extends IncrementalAnalysisPanel
{
	private KeySetNodesetView keysetView = new KeySetNodesetView();

	public NodesetPanel(IncrementalAnalysisController controller)
	{
		super(controller);
	}
	
	public void create()
    {
        // The single-item and collection overloads both reread the whole selection, so their
        // arguments are not used.
        keysetView.addKeySetSelectionListener(new IKeySetSelectionListener<IncrementalNodesetStatistics>()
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
        
        keysetView.setDataModel(getDataModel());

        setInstructionPanel(WindowUtils.alignLeft("<html>Select which nodesets to load:"));
        setControlPanel(keysetView);     
    }

	private void updateNodesetSelection()
	{
		// Nothing is sent to the controller until the view is initialized.
		if(!keysetView.isInitialized())
		{
			return;
		}
		
		List<IncrementalGraphStatistics> acceptableGraphs = new ArrayList<IncrementalGraphStatistics>();
		
		// this is inefficient. we should cache an acceptable
		// graph list for each nodeset.
		List<IncrementalNodesetStatistics> selectedNodesets = getSelectedNodesets();
		
		// A graph is kept only when both of its ends are selected. For example, with {A} selected,
		// an A-to-A graph passes and an A-to-B graph does not. An empty selection gives an empty
		// acceptable list.
		for(IncrementalGraphStatistics stats : getDataModel().getIncrementalMetaMatrixStatistics().getGraphStatisticsMap().values())
		{
			if(selectedNodesets.contains(stats.getSourceNodesetStats()) 
					&& selectedNodesets.contains(stats.getTargetNodesetStats()))
			{
				acceptableGraphs.add(stats);
			}
		}
		
		// The selected nodesets are sent before the acceptable graphs.
		getController().setSelectedNodesets(selectedNodesets);
		getController().setAcceptableGraphs(acceptableGraphs);
	}
	
	public void refresh()
	{
		if(isDirty())
		{
			// The grid is redrawn only while dirty, and the flag is then cleared whether or not
			// anything was redrawn.
			keysetView.updateGrid();
		}
		setDirty(false);
	}
	
	public List<IncrementalNodesetStatistics> getSelectedNodesets()
	{
		return keysetView.getSelectedItems();
	}
}

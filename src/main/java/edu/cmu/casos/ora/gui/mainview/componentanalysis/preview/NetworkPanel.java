/*
 * Presents the possible networks as a selectable list. Every selection change, whether for one row
 * or many, is pushed to the controller so the shared data model stays in sync. refresh rebuilds
 * the grid only when the panel has been marked dirty.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.util.Collection;
import java.util.List;

public class NetworkPanel extends IncrementalAnalysisPanel {
	private KeySetGraphView keysetView;
	
	public NetworkPanel(IncrementalAnalysisController controller) {
		super(controller);
		this.keysetView = new KeySetGraphView();
	}
	
	public void create() {
		// Both the single-item and the bulk callback resync the whole selection. That way, bulk
		// toggles such as select-all also reach the controller.
		keysetView.addKeySetSelectionListener(new IKeySetSelectionListener<IncrementalGraphStatistics>() {
			public void keySetSelectionPerformed(IncrementalGraphStatistics item, boolean isSelected) {
				updateGraphSelection();
			}

			public void keySetSelectionPerformed(Collection<IncrementalGraphStatistics> items, boolean isSelected) {
				updateGraphSelection();
			}
		});
		// The listener is registered before the data model is set. Selection events during setup
		// are therefore caught, and updateGraphSelection filters them out until the view is
		// initialized.
		keysetView.setDataModel(getDataModel());

		//Create panels
		setInstructionPanel(WindowUtils.alignLeft("<html>Select which networks to load:"));
		setControlPanel(keysetView);
	}
	
	protected void updateGraphSelection() {
		//Keep data model in sync
		if (keysetView.isInitialized()) getController().setSelectedGraphs(keysetView.getSelectedItems());
	}

	public void refresh() {
		// The dirty flag is cleared whether or not a rebuild happened, so repeated refreshes do no
		// extra work.
		if (isDirty()) keysetView.updateGrid();
		setDirty(false);
	}
	
	public List<IncrementalGraphStatistics> getSelectedGraphs() {
		return keysetView.getSelectedItems();
	}
}

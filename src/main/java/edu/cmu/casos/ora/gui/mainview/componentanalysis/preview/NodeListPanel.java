/*
 * Lets the user pick which nodes to load, using a KeySetNodeView, a dialog that chooses which
 * networks define node degree, and radio buttons to load either the selected nodes or their
 * complement. When the panel is dirty, refresh resets the degree networks to the networks
 * currently selected in the data model and rebuilds the grid. save writes the resulting node
 * indices to the data model with setAcceptNodeIndices.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class NodeListPanel extends IncrementalAnalysisPanel {
	private JButton computeDegreeButton;
	private JRadioButton loadSelectedNodes;
	private JRadioButton loadUnselectedNodes;
	private JCheckBox includeAdjacentNodes;
	private KeySetNodeView keysetView;
	private GraphSelectorDialog graphSelectorDialog;
	/**
	 * Remembers the networks last used for degree, so the selector dialog opens with them
	 * preselected.
	 */
	private List<IncrementalGraphStatistics> degreeGraphList = new ArrayList<IncrementalGraphStatistics>();
	
	public NodeListPanel(IncrementalAnalysisController controller) {
		super(controller);
	}

	@Override
	public void create() {
		graphSelectorDialog = new GraphSelectorDialog(getController().getParentWindow());
		
		computeDegreeButton = new JButton("Set Degree Networks");
		computeDegreeButton.setToolTipText("<html>Set which networks to use to determine node degree.");
		computeDegreeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	computeDegree();	}
		});
		loadSelectedNodes = new JRadioButton("Load selected nodes", true);
		loadUnselectedNodes = new JRadioButton("Load un-selected nodes");
		// Grouping the two radio buttons makes them exclusive, so exactly one load mode is active
		// at a time.
		WindowUtils.createButtonGroup(loadSelectedNodes, loadUnselectedNodes);
		includeAdjacentNodes = new JCheckBox("Include adjacent nodes", false);
		includeAdjacentNodes.setToolTipText("<html>Include nodes directly connected to chosen nodes<br>via the networks used to compute node degree.");
		
		keysetView = new KeySetNodeView();
		keysetView.setDataModel(getDataModel());
		setControlPanel(keysetView);
		//Initialize panels
		ButtonPanel actionPanel = new ButtonPanel();
		actionPanel.addButton(computeDegreeButton);
		actionPanel.addButton(loadSelectedNodes);
		actionPanel.addButton(loadUnselectedNodes);
		setActionPanel(WindowUtils.wrapLeft(actionPanel));
	}
	
	protected void computeDegree() {
		graphSelectorDialog.setTitle("Compute Degree Networks");
		graphSelectorDialog.setSelected(degreeGraphList);
		graphSelectorDialog.setLocationRelativeTo(this);
		// The dialog is made visible, and the OK result is read after this call returns.
		graphSelectorDialog.setVisible(true);
		// Cancelling the dialog leaves the current degree networks and degrees unchanged.
		if (graphSelectorDialog.isOkay()) computeDegree(graphSelectorDialog.getSelected());
	}
	
	private void computeDegree(List<IncrementalGraphStatistics> graphs) {
		degreeGraphList.clear();
		degreeGraphList.addAll(graphs);
		// Degrees are recomputed in the data model from the chosen network ids. The repaint then
		// redraws the degree column without rebuilding rows.
		getDataModel().computeNodeDegrees(getGraphIds(graphs));
		keysetView.repaint();
	}
	
	private List<String> getGraphIds(List<IncrementalGraphStatistics> graphs) {
		List<String> graphIds = new ArrayList<String>();
		for (IncrementalGraphStatistics graphStatistics : graphs) graphIds.add(graphStatistics.getId());
		return graphIds;
	}

	@Override
	public void refresh() {
		if (isDirty()) {
			// A copy of the data model's selected graphs serves both as the dialog's choices and
			// as the new degree set. After the network selection changes, degree is reset to use
			// every selected network.
			ArrayList selectedGraphs = new ArrayList(getDataModel().getSelectedGraphs());
			graphSelectorDialog.setPopulation(selectedGraphs);
			computeDegree(selectedGraphs);
			// Rebuilds the rows, since the nodeset or component selection may have changed while
			// the panel was dirty.
			keysetView.updateGrid();
		}
		setDirty(false);
	}
	
	public KeySetNodeView getKeySetView() {
		return keysetView;
	}
	
	public boolean isLoadSelected() {
		return loadSelectedNodes.isSelected();
	}
	
	@Override
	public void save() {
		// Builds the accepted indices. In unselected mode it takes the complement of the selection
		// among the listed rows. For example, rows 0 to 4 with 1 and 3 selected give 0, 2 and 4.
		List nodeIndices = new ArrayList();
		if (isLoadSelected()) {
			nodeIndices.addAll(keysetView.getSelectedItems());
		}
		else {
			KeySetModel keysetModel = keysetView.getKeySetModel();
			List<Integer> allNodes = keysetModel.getKeySetItems();
			for (Integer nodeIndex : allNodes) {
				if (!keysetModel.isSelected(nodeIndex)) nodeIndices.add(nodeIndex);
			}
		}
		getDataModel().setAcceptNodeIndices(nodeIndices);
	}
}

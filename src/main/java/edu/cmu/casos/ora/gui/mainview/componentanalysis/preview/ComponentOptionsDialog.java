/*
 * Modal dialog of component options: one checkbox for making a meta-network per component, and a
 * checklist of networks whose links bring in nodes adjacent to component nodes. The caller fills
 * the checklist with setPossibleAdjacentGraphs and shows the dialog. It then reads the checkbox
 * state and the checked networks through the two getters, which report the controls' live state.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;

class ComponentOptionsDialog extends OkayCancelDialog {
	private JCheckBox createSeparateMetaNetworks = 
		new JCheckBox("Create a separate meta-network per component", false);
	private CheckboxItemSelector<IncrementalGraphStatistics> adjacentGraphSelector = 
		new CheckboxItemSelector<IncrementalGraphStatistics>(BorderLayout.SOUTH);

	public ComponentOptionsDialog(final Window owner) {
        // DOCUMENT_MODAL blocks input only to windows under the same top-level ancestor as the
        // owner, not to the whole application.
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        setBounds(0, 0, 400, 500);
        setTitle("Component Options");

        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("Choose the component options below:");
        northPanel.strut(5);
        northPanel.alignLeft(createSeparateMetaNetworks);
        northPanel.strut(10);
        setNorthComponent(northPanel);

        WindowUtils.VerticalBoxPanel mainPanel = new WindowUtils.VerticalBoxPanel();
        mainPanel.alignLeft("<html>Select networks below to load nodes that are adjacent to component nodes via the selected networks:");
        mainPanel.strut(5);
        mainPanel.alignLeft(adjacentGraphSelector);
        setCenterComponent(mainPanel);
	}
	
	public void setPossibleAdjacentGraphs(final Collection<IncrementalGraphStatistics> graphStats) {
		// Called before each showing, so the list offers whatever candidates the caller has
		// computed at that moment.
		adjacentGraphSelector.initialize(graphStats, false);
	}
	
	public boolean isCreateSeparateMetaNetworks() {
		return createSeparateMetaNetworks.isSelected();
	}
	
	public List<IncrementalGraphStatistics> getSelectedGraphs() {
		return adjacentGraphSelector.getSelectedItems();
	}

}

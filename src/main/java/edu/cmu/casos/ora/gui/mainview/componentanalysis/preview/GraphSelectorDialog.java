/*
 * Modal checklist dialog for choosing networks. setPopulation fills the list, setSelected checks
 * exactly the given networks, and getSelected reads the checked ones after the dialog closes.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Collection;
import java.util.List;

class GraphSelectorDialog extends OkayCancelDialog {
    private CheckboxItemSelector<IncrementalGraphStatistics> graphSelector =
            new CheckboxItemSelector<IncrementalGraphStatistics>(BorderLayout.SOUTH);

    public GraphSelectorDialog(final Window owner) {
        super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
        setBounds(0, 0, 300, 500);
        setCenterComponent(graphSelector);
    }

    public void setPopulation(final Collection<IncrementalGraphStatistics> graphs) {
        graphSelector.initialize(graphs);
    }

    public void setSelected(final Collection<IncrementalGraphStatistics> selectedItems) {
        // Clearing every check first means the result is exactly the given networks, not a union
        // with earlier checks.
        graphSelector.setAllSelected(false);
        graphSelector.setSelected(selectedItems, true);
    }

    public List<IncrementalGraphStatistics> getSelected() {
        return graphSelector.getSelectedItems();
    }
}

/*
 * Shows one read-only grid of MetaMatrixElement rows taken from a ChangeList: its merge edges
 * followed by its isolate nodes. The automapMode flag is handed to the ChangeListKeySetModel when
 * createKeySetModel builds it, and populateKeySetModel loads the collected list into that model.
 */
package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class ChangeListKeySetView extends KeySetGridView<MetaMatrixElement> {
    final private List<MetaMatrixElement> itemList = new ArrayList<>();
    private boolean automapMode;

    public ChangeListKeySetView(boolean automapMode) {
        super();
        this.automapMode = automapMode;
        this.setGridFilterViewControl(new KeySetToggleableFilterPanel<>(true));
    }

    public boolean isAutomapMode() {
        return this.automapMode;
    }

    /**
     * Only createKeySetModel reads this flag, so a change reaches just the models created
     * afterwards.
     */
    public void setAutomapMode(boolean automapMode) {
        this.automapMode = automapMode;
    }

    public void initialize(ChangeList cl) {
        // Cleared first so repeated initialize calls replace the rows instead of appending; merge
        // edges come before isolate nodes in the list.
        itemList.clear();
        itemList.addAll(cl.getMergeEdges());
        itemList.addAll(cl.getIsolateNodes());
        super.initialize();
        keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);
        configureToolTips();
    }

    private void configureToolTips() {
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public ChangeListKeySetModel createKeySetModel() {
        return new ChangeListKeySetModel(automapMode);
    }

    @Override
    public void populateKeySetModel(KeySetModel<MetaMatrixElement> model) {
        model.initialize(itemList);
    }

    @Override
    public List<IPropertyIdentity> getColumnNames() {
        return getKeySetModel().getPropertyNames();
    }

}

/*
 * Shows the entries of a KCoreInfo as a read-only grid, one row per entry, with columns for k,
 * node count, components, link count, link sum and density. The row keys are entry indices from 0
 * to size-1, and getPropertyValue turns each index plus column into display text. initialize must
 * receive the data before the grid is populated, and clear drops both the data and the rows.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;

import java.util.Arrays;
import java.util.List;

public class KCoreKeySetView extends KeySetGridView<Integer> {

    /**
     * These are instance fields compared by reference in getPropertyValue. COMPONENTS is typed
     * TEXT because it can hold "N/A".
     */
    private final KeySetProperty
            DEGREE = new KeySetProperty("K-degree", IPropertyIdentity.Type.NUMBER),
            NODES = new KeySetProperty("Nodes", IPropertyIdentity.Type.NUMBER),
            COMPONENTS = new KeySetProperty("Components", IPropertyIdentity.Type.TEXT),
            LINK_COUNT = new KeySetProperty("Link count", IPropertyIdentity.Type.NUMBER),
            LINK_SUM = new KeySetProperty("Link sum", IPropertyIdentity.Type.NUMBER),
            DENSITY = new KeySetProperty("Density", IPropertyIdentity.Type.NUMBER)
            ;

    private KCoreInfo kcoreInfo;

    @Override
    protected KeySetModel<Integer> createKeySetModel() {
        return new KeySetModel<Integer>() {
            @Override
            public List<IPropertyIdentity> getPropertyNames() {
                return Arrays.asList(new IPropertyIdentity[]{DEGREE, NODES, COMPONENTS, LINK_COUNT, LINK_SUM, DENSITY});
            }

            @Override
            public String getPropertyValue(Integer k, IPropertyIdentity property) {
                // The key is the row index added by populateKeySetModel, not the k value; the
                // K-degree column reads entry.k.
                KCoreInfo.Entry entry = kcoreInfo.getEntry(k);
                if (DEGREE == property)
                    return String.valueOf(entry.k);
                else if (NODES == property)
                    return String.valueOf(entry.nodes);
                else if (COMPONENTS == property)
                    return entry.components == -1 ? "N/A": String.valueOf(entry.components);
                else if (LINK_COUNT == property)
                    return String.valueOf(entry.linkCount);
                else if (LINK_SUM == property)
                    return String.valueOf(entry.linkSum);
                else if (DENSITY == property)
                    return String.valueOf(entry.density);
                // A property that is not one of the six columns yields null.
                return null;
            }

            // Left empty, so grid edits are never written back.
            @Override
            public void setPropertyValue(Integer key, IPropertyIdentity property, Object value) {}
        };
    }

    public void initialize(KCoreInfo kcoreInfo) {
        // Assigned before super.initialize(), so any population that it triggers can read the new
        // data.
        this.kcoreInfo = kcoreInfo;
        super.initialize();
        getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
    }

    public void clear() {
        kcoreInfo = null;
        // Removes every row, so the model holds no index that would be looked up in the now-null
        // info.
        getKeySetModel().removeAll();
    }

    @Override
    protected void populateKeySetModel(KeySetModel<Integer> model) {
        model.removeAll();
        // Adds one key per entry, from 0 to size-1; the values are looked up later in
        // getPropertyValue.
        for (Integer k = 0; k < kcoreInfo.size(); k++) {
            model.addItem(k);
        }
    }

}

/*
 * Shows a read-only grid with one row per KCoreInfo entry, where the row key is the entry's index.
 * Each column reads one field of that entry as text. initialize stores the KCoreInfo before
 * calling super.initialize, and populateKeySetModel relies on it to know how many rows to add.
 * clear drops the data and empties the model.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;

import java.util.Arrays;
import java.util.List;

public class KCoreKeySetView extends KeySetGridView<Integer> {

    /**
     * getPropertyValue compares these properties by reference, so columns are matched by these
     * instances.
     */
    private static KeySetProperty DEGREE = new KeySetProperty("K-degree", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty NODES = new KeySetProperty("Nodes", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty COMPONENTS = new KeySetProperty("Components", IPropertyIdentity.Type.TEXT);
    private static KeySetProperty LINK_COUNT = new KeySetProperty("Link count", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty LINK_SUM = new KeySetProperty("Link sum", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty DENSITY = new KeySetProperty("Density", IPropertyIdentity.Type.NUMBER);

    protected KeySetModel<Integer> createKeySetModel() {
        return new KeySetModel<Integer>() {

            public List<IPropertyIdentity> getPropertyNames() {
                return Arrays.asList(DEGREE, NODES, COMPONENTS, LINK_COUNT, LINK_SUM, DENSITY);
            }

            public String getPropertyValue(Integer idx, IPropertyIdentity property) {
                // The row key is used directly as the entry index, with no mapping in between.
                KCoreInfo.Entry entry = kcoreInfo.getEntry(idx);
                if (DEGREE == property) {
                    return String.valueOf(entry.k);
                } else if (NODES == property) {
                    return String.valueOf(entry.nodes);
                } else if (COMPONENTS == property) {
                    // A components value of -1 is shown as "N/A" rather than as a number.
                    return entry.components == -1 ? "N/A" : String.valueOf(entry.components);
                } else if (LINK_COUNT == property) {
                    return String.valueOf(entry.linkCount);
                } else if (LINK_SUM == property) {
                    return String.valueOf(entry.linkSum);
                } else if (DENSITY == property) {
                    // Density is read as stored in the entry, not worked out here.
                    return String.valueOf(entry.density);
                }
                return null;
            }

            // Edits are ignored.
            public void setPropertyValue(Integer idx, IPropertyIdentity property, Object value) {
            }
        };
    }


    /**
     * Set by initialize and set to null by clear.
     */
    private KCoreInfo kcoreInfo;

    public void initialize(KCoreInfo kcoreInfo) {
        this.kcoreInfo = kcoreInfo;
        super.initialize();
    }

    public void clear() {
        kcoreInfo = null;
        getKeySetModel().removeAll();
    }

    protected void populateKeySetModel(KeySetModel<Integer> keySetModel) {
        // Clearing first keeps repeated population from adding duplicate rows; keys then run from
        // 0 to size() - 1.
        keySetModel.removeAll();
        for (int i = 0; i < kcoreInfo.size(); i++) {
            keySetModel.addItem(i);
        }
    }

}

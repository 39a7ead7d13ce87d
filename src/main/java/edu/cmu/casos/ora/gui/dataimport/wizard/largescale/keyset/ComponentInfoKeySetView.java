/*
 * Shows a read-only grid with one row per entry of topIndices, where each row key is the row's
 * position and topIndices turns it into a component id. A component's label, node count, link
 * count and link sum come straight from the LargeScaleComponentInfo arrays, and its density is
 * worked out from those counts and the edge traits. initialize stores the info, traits and index
 * array before calling super.initialize. populateKeySetModel reads topIndices, so it depends on
 * initialize having run. clear drops the data and empties the model.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Arrays;
import java.util.List;

public class ComponentInfoKeySetView extends KeySetGridView<Integer> {

    /**
     * getPropertyValue compares properties by reference, so a column is matched only by these
     * exact instances and not by its name.
     */
    private static KeySetProperty LABEL = new KeySetProperty("Label", IPropertyIdentity.Type.CATEGORY_TEXT);
    private static KeySetProperty NODES = new KeySetProperty("Nodes", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty LINK_COUNT = new KeySetProperty("Link Count", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty LINK_SUM = new KeySetProperty("Link Sum", IPropertyIdentity.Type.NUMBER);
    private static KeySetProperty DENSITY = new KeySetProperty("Density", IPropertyIdentity.Type.NUMBER);

    private LargeScaleComponentInfo componentInfo;
    private GraphEdgeTraits graphEdgeTraits;

    /**
     * Maps top K to component ids.
     */
    private int[] topIndices;

    protected KeySetModel<Integer> createKeySetModel() {
        return new KeySetModel<Integer>() {
            public List<IPropertyIdentity> getPropertyNames() {
                return Arrays.asList(LABEL, NODES, LINK_COUNT, LINK_SUM, DENSITY);
            }

            // idx is a row position, not a component id: with topIndices {7, 2}, row 0 reads
            // component 7's data.
            public String getPropertyValue(Integer idx, IPropertyIdentity property) {
                int component = topIndices[idx];

                if (LABEL == property) {
                    // Without a label array the label is the 1-based row position, so row 0 shows
                    // "1" whatever its component id is.
                    if (componentInfo.componentToLabel == null) {
                        return (idx + 1) + "";
                    }
                    return componentInfo.componentToLabel[component];
                } else if (NODES == property) {
                    return String.valueOf(componentInfo.componentToSize[component]);
                } else if (LINK_COUNT == property) {
                    return String.valueOf(componentInfo.componentToEdgeCount[component]);
                } else if (LINK_SUM == property) {
                    return String.valueOf(componentInfo.componentToEdgeSum[component]);
                } else if (DENSITY == property) {
                    return String.valueOf(getDensity(component));
                }
                // Any other property has no value here.
                return null;
            }

            // Edits are ignored, so the grid cannot change the component data.
            public void setPropertyValue(Integer item, IPropertyIdentity property, Object value) {
            }
        };
    }

    /**
     * Density is the link count over the largest link count possible for nodeCount nodes, as
     * GraphMeasures gives it for these edge traits, with the same count passed for both sides; for
     * example, 6 links against a maximum of 12 gives 0.5.
     */
    protected double getDensity(int component) {
        long nodeCount = componentInfo.componentToSize[component];
        double maxEdgeCount = GraphMeasures.maximumEdgeCount(
                true,
                graphEdgeTraits,
                nodeCount,
                nodeCount);
        double edgeCount = componentInfo.componentToEdgeCount[component];
        // A maximum of 0 returns 0 instead of dividing by zero.
        return (maxEdgeCount == 0)  ? 0 : edgeCount/maxEdgeCount;
    }

    public void initialize(
            LargeScaleComponentInfo componentInfo,
            GraphEdgeTraits graphEdgeTraits, int[] topIndices) {
        this.componentInfo = componentInfo;
        this.graphEdgeTraits = graphEdgeTraits;
        this.topIndices = topIndices;
        // Row-click toggling is turned on only when super.initialize reports true.
        if (super.initialize()) {
            getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
        }
    }

    /**
     * graphEdgeTraits is kept, but getPropertyValue needs componentInfo and topIndices again, so
     * initialize must be called before the grid is used.
     */
    public void clear() {
        topIndices = null;
        componentInfo = null;
        getKeySetModel().removeAll();
    }

    protected void populateKeySetModel(KeySetModel<Integer> keySetModel) {
        // Clearing first keeps repeated population from adding the same rows twice.
        keySetModel.removeAll();
        for (int i = 0; i < topIndices.length; i++) {
            keySetModel.addItem(i);
        }
    }

}

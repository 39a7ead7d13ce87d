/*
 * Shows the nodes of a node-level measure as selectable grid rows, with each node's maximum, mean,
 * minimum and count of values across time steps. initialize stores the measure item and then sets
 * up the grid. populateKeySetModel recomputes the statistics into four parallel arrays indexed by
 * node index, then adds the node ids as rows. The nested model answers each cell by looking up the
 * row's id in the node class and reading those arrays. getSelectedNodes maps the selected ids back
 * to node objects in the same way. The arrays hold the values computed at the last population.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Table that displays node names, selectable rows
 */
public class KeySetNodeSelector extends KeySetGridView<String> {
    private MeasureItem measureItem;
    private Float[] maxValues;
    private Float[] avgValues;
    private Float[] minValues;
    private Integer[] countValues;

    public KeySetNodeSelector() {
    }

    public void initialize(MeasureItem measureItem) {
        this.measureItem = measureItem;
        // The filter panel, whole-row click toggling and the 25-pixel row header width are applied
        // only when the base initialize returns true.
        if(super.initialize()) {
            super.setGridFilterViewControl(new KeySetSimpleFilterPanel<String>());
            keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);
            keySetRowHeader.setColumnWidth(0, 25);
        }
    }

    /**
     * Resolves each selected id to its index in the current item's node class and fetches that
     * node; this relies on every selected id being found there.
     */
    public Collection<? extends Measures.ComputeMeasuresResult.Node> getSelectedNodes() {
        List<Measures.ComputeMeasuresResult.Node> result = new ArrayList<Measures.ComputeMeasuresResult.Node>();
        for(String nodeid : getSelectedItems()) {
            int index = getNodeIndex(nodeid);
            result.add(getNodeClass().getNode(index));
        }
        return result;
    }

    /**
     * Returns a KeySetNodeModel instance
     */
    @Override
    protected KeySetModel<String> createKeySetModel() {
        return new KeySetNodeModel();
    }

    /**
     * Populates the key set model with the node ids of measureItem
     */
    @Override
    protected void populateKeySetModel(KeySetModel<String> keySetModel) {
        // Rows are cleared first so that repopulating never duplicates ids; with no measure item
        // the grid stays empty.
        keySetModel.removeAll();
        if(measureItem != null) {
            // Statistics are computed before the rows are added, so the model already has values
            // when the grid asks for cells.
            computeValues(true);
            String[] nodeIds = getNodeClass().nodeIds;
            for(String id : nodeIds) {
                keySetModel.addItem(id);
            }
        }
    }

    /**
     * All four arrays are reallocated together, and only when the node count exceeds the current
     * length; otherwise every slot is reset to null and reused. For example, 10 slots followed by
     * 6 nodes keeps length 10, and only the first 6 are refilled.
     */
    private void ensureCapacity(int nNodes) {
        if(nNodes > (avgValues == null ? 0 : avgValues.length)) {
            avgValues = new Float[nNodes];
            minValues = new Float[nNodes];
            maxValues = new Float[nNodes];
            countValues = new Integer[nNodes];
        } else {
            Arrays.fill(avgValues, null);
            Arrays.fill(minValues, null);
            Arrays.fill(maxValues, null);
            Arrays.fill(countValues, null);
        }
    }

    /**
     * Compute values for each time series
     */
    private void computeValues(boolean scaleValues) {
        final float[][] data = measureItem.getMeasureValue().data;
        final int nNodes = data.length;
        final int nTS = data[0].length;
        ensureCapacity(nNodes);
        for(int i = 0; i < nNodes; ++i) {
            final IncrementalStatistics counter = new IncrementalStatistics();
            for(int t = 0; t < nTS; ++t) {
                final float rawValue = data[i][t];
                final double scale = scaleValues ? measureItem.getMeasureValue().scale[t] : 0;
                // Missing values are skipped entirely, so they affect neither the count nor the
                // min, mean or max.
                if(rawValue != MeasureItemModel.MISSING_VALUE) {
                    counter.add(scale == 0 ? rawValue : rawValue / scale);
                }
            }
            if(counter.getCount() > 0) {
                countValues[i] = (int) counter.getCount();
                maxValues[i] = (float) counter.getMax();
                avgValues[i] = (float) counter.getAverage();
                minValues[i] = (float) counter.getMin();
            } else {
                // A node with no usable values gets a count of 0 and leaves max, mean and min
                // null, so those cells render empty.
                countValues[i] = 0;
            }
        }
    }


    /**
     * Casts to NodeMeasureValue, so the measure item must be node level.
     */
    private Measures.ComputeMeasuresResult.NodeClass getNodeClass() {
        return ((Measures.ComputeMeasuresResult.NodeMeasureValue) measureItem.getMeasureValue()).nodeclass;
    }

    /**
     * Prints the stack trace and returns null when the lookup throws, so callers must handle a
     * null index.
     */
    private Integer getNodeIndex(String name) {
        try {
            return getNodeClass().getNodeIndex(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Key set model that get the node information
     */
    class KeySetNodeModel extends KeySetModel<String> {

        /**
         * Columns appear in the enum's declaration order: Name, Maximum, Mean, Minimum, Count.
         */
        @Override
        public List<IPropertyIdentity> getPropertyNames() {
            List<IPropertyIdentity> names = new ArrayList<IPropertyIdentity>();
            for(Column c : Column.values()) {
                names.add(c.identity);
            }
            return names;
        }

        @Override
        public String getPropertyValue(String streamName, IPropertyIdentity propId) {
            // propId is matched by reference against each Column's own KeySetProperty instance. An
            // unknown property, an unresolved node or any exception during the lookup yields null.
            try {
                final Integer nodeIndex = getNodeIndex(streamName);
                if(nodeIndex == null) {
                    return null;
                } else if(propId == Column.NODE_NAME.identity) {
                    return getNodeClass().nodeIds[nodeIndex];
                } else if(propId == Column.NODE_AVG_VALUE.identity) {
                    return getValue(avgValues[nodeIndex]);
                } else if(propId == Column.NODE_MIN_VALUE.identity) {
                    return getValue(minValues[nodeIndex]);
                } else if(propId == Column.NODE_MAX_VALUE.identity) {
                    return getValue(maxValues[nodeIndex]);
                } else if(propId == Column.NODE_COUNT_VALUES.identity) {
                    return getValue(countValues[nodeIndex]);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Null passes through, so missing statistics show as blank cells rather than zero.
         */
        private String getValue(Number val) {
            return val == null ? null : CasosNumberFormat.format(val);
        }

        /**
         * Edits are ignored, so the grid's values are read-only.
         */
        @Override
        public void setPropertyValue(String propId, IPropertyIdentity propName, Object value) {
        }
    }

    /**
     * Keyset properties.
     */
    enum Column {
        NODE_NAME("Name", IPropertyIdentity.Type.CATEGORY_TEXT),
        NODE_MAX_VALUE("Maximum", IPropertyIdentity.Type.NUMBER),
        NODE_AVG_VALUE("Mean", IPropertyIdentity.Type.NUMBER),
        NODE_MIN_VALUE("Minimum", IPropertyIdentity.Type.NUMBER),
        NODE_COUNT_VALUES("Count", IPropertyIdentity.Type.NUMBER);

        KeySetProperty identity;

        /**
         * Each constant builds its KeySetProperty once, and getPropertyValue compares against that
         * same instance by identity.
         */
        Column(String label, IPropertyIdentity.Type type) {
            this.identity = new KeySetProperty(label, type);
        }

        @Override
        public String toString() {
            // Shows the property id, not the enum name.
            return identity.getId();
        }

        public KeySetProperty getIdentity() {
            return identity;
        }
    }

}

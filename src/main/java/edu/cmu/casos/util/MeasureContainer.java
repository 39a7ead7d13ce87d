package edu.cmu.casos.util;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.map.hash.THashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stores computed measure values, keyed by measure id and then by object.
 *
 */
public class MeasureContainer {
    private final THashMap<String, THashMap<Object, Float>> measureTable;

    /**
     * Creates an empty measure container.
     */
    public MeasureContainer() {
        measureTable = new THashMap<String, THashMap<Object, Float>>();
    }

    /**
     * Gets the set of measure ids.
     *
     * @return A set containing a non-repeating collection of measure ids
     */
    public Set<String> getMeasureIds() {
        return measureTable.keySet();
    }

    /**
     * Computes a specified measure.
     *
     * @param subjectMatrix The meta-matrix on which the measure is computed
     * @param measureId     The measure identifier of the measure to be computed
     * @param invalidate    Indicates whether the computation result will discard and exit with false if an error occurs
     *                      in the process of computation
     * @return True if the measure was computed successfully, false otherwise
     */
    public boolean computeMeasure(final MetaMatrix subjectMatrix, final String measureId,
            final boolean invalidate) {

        // computes measure
        final Algorithms.MeasureValue measureValue = Measures.computeMeasure(subjectMatrix, measureId);

        // scales measure values
        if (measureValue != null)
            measureValue.scale();

        // determines if the measure was successfully computed
        final boolean measureComputed = measureValue != null && measureValue.errorMessage == null;

        // if the computation failed and the invalidate flag is set, discard the result
        if (!measureComputed && invalidate)
            return false;

        // stores values
        if (measureValue != null && measureValue.nodeLevel != null) {
            for (int nsIdx = 0; nsIdx < measureValue.nodeLevel.length; nsIdx++) {
                if (measureValue.nodeLevel[nsIdx] != null) {
                    // Values are matched to nodes by index within the nodeset named in the result.
                    final Nodeset ns = subjectMatrix.getNodeset(measureValue.nodeLevel[nsIdx].name);
                    for (int ndIdx = 0; ndIdx < measureValue.nodeLevel[nsIdx].values.length; ndIdx++) {
                        final float value = measureValue.nodeLevel[nsIdx].values[ndIdx];
                        final OrgNode node = ns.getNode(ndIdx);
                        if (node != null)
                            setMeasureValue(measureId, node, value);
                    }
                }
            }
        }

        return true;
    }

    /**
     * @param measureId The measure identifier indicating the measure for which the value is to be assigned
     * @param object    Object for which this value is being set
     * @param value     Value
     */
    public void setMeasureValue(final String measureId, final Object object, final float value) {
        THashMap<Object, Float> objectValueTable = getObjectValueTable(measureId);
        // Each measure's table is created on the first value set for it, with a small initial
        // capacity.
        if (objectValueTable == null)
            objectValueTable = new THashMap<Object, Float>(2);
        objectValueTable.put(object, new Float(value));

        measureTable.put(measureId, objectValueTable);
    }

    /**
     * @param measureId Measure identifier of the measure for which the value is being requested
     * @param object    Object for which the measure is being requested
     * @return A past value of the measured defined by measureId to the object. Null if this value does not exist.
     */
    public Float getMeasureValue(final String measureId, final Object object) {
        final THashMap<Object, Float> objectValueTable = getObjectValueTable(measureId);

        return objectValueTable == null ? null : objectValueTable.get(object);
    }

    /**
     * Returns the measure values for the speficied measureId for all node objects
     *
     * @param measureId Measure identifier of the measure for which the values are being requested
     * @return A collections of measure values
     */
    public Collection<Float> getMeasureValues(final String measureId) {
        // Throws NullPointerException when no value was ever set for this measure.
        return getObjectValueTable(measureId).values();
    }

    /**
     * Obtains a mapping of object, float pairs for the specified measure id
     *
     * @param measureId The way in which an object-value mapping is identified
     * @return A mapping object: value for the specified measure id
     */
    public THashMap<Object, Float> getObjectValueTable(final String measureId) {
        // Returns the live table, so changes through it change this container.
        return measureTable.get(measureId);
    }

    /**
     * Removes a measure for a specified object.
     *
     * @param measureId The identifier of the measure for which the value is being cleared
     * @param object    Object for which the value will be cleared
     */
    public void clearMeasureValue(final String measureId, final Object object) {
        final THashMap<Object, Float> objectValues = getObjectValueTable(measureId);
        if (objectValues != null)
            objectValues.remove(object);
    }

    /**
     * Clears all the object values for the specified measure id
     *
     * @param measureId The measure id use to key the measure
     */
    public void clearMeasureValue(final String measureId) {
        final THashMap<Object, Float> objectValues = getObjectValueTable(measureId);
        // Clears the values but keeps the id, so it still appears in getMeasureIds.
        if (objectValues != null)
            objectValues.clear();
    }

    /**
     * @param object An object
     * @return A sorted mapping of measure names (string) to values (floats)
     */
    public Map<String, Float> getMeasureValueTable(final Object object) {
        final Map<String, Float> table = new TreeMap<String, Float>();

        // Every known measure gets an entry; it is null where this object has no value.
        for (final String measureName : getMeasureNames()) {
            final Float measureValue = getMeasureValue(measureName, object);
            table.put(measureName, measureValue);
        }

        return table;
    }

    /**
     * Clears all values for all measures.
     */
    public void clearAllMeasureValues() {
        this.measureTable.clear();
    }

    /**
     * @return A list of measure names set in this container
     */
    public List<String> getMeasureNames() {
        return new ArrayList<String>(measureTable.keySet());
    }
}

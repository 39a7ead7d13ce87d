package edu.cmu.casos.Utils;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * MeasureContainer manages Measure values for objects.
 */
public class MeasureContainer {

	/**
	 * Maps measure id to a table of object to value; per-object tables are created lazily by
	 * setMeasureValue.
	 */
	private HashMap<String, HashMap<Object, Float>> measureTable = new HashMap<String, HashMap<Object, Float>>();

	// MeasureID -> Object -> measure value;

	public Set<String> getMeasureIds() {
		return measureTable.keySet();
	}

	/**
	 * Compute the measure for the nodesets in the metamatrix
	 *
	 * @param mm -- the metamatrix
	 * @param measureId -- measure identifier
	 * @param failOnError -- if true, return false on error;
	 * if failOnError is false, then return true even if there is an error
	 * @return false if there was an error and failOnError is true, otherwise true
	 */
	public boolean computeMeasure(MetaMatrix mm, String measureId, boolean failOnError) {
		Algorithms.MeasureValue measureValue = Measures.computeMeasure(mm, measureId);
		// A null result and a result with an error message both count as errors.
		boolean error = (measureValue == null || measureValue.errorMessage != null);
		if (error && failOnError) {
			return false;
		}
		// When errors are tolerated, any node-level values that were returned are still stored.
		if (measureValue != null && measureValue.nodeLevel != null) {
			for (int i = 0; i < measureValue.nodeLevel.length; i++) {
				if (measureValue.nodeLevel[i] != null) {
					Nodeset ns = mm.getNodeset(measureValue.nodeLevel[i].name);
					for (int j = 0; j < measureValue.nodeLevel[i].values.length; j++) {
						float v = measureValue.nodeLevel[i].values[j];
						// Values are matched to nodes by position j in the nodeset; positions with
						// no node are skipped.
						OrgNode node = ns.getNode(j);
						if (node != null) {
							setMeasureValue(measureId, node, v);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Sets the measure value for the object.
	 *
	 * @param measureId the name of the measure
	 * @param obj the object for which the measure value is set
	 * @param value the value of the measure
	 */
	public void setMeasureValue(String measureId, Object obj, float value) {
		HashMap<Object, Float> objectValueTable = getObjectValueTable(measureId);
		if (objectValueTable == null) {
			objectValueTable = new HashMap<Object, Float>();
		}
		objectValueTable.put(obj, new Float(value));
		// Putting the table back each time registers the measure id on its first value.
		measureTable.put(measureId, objectValueTable);
	}

	/**
	 * Returns the measure value for the object.
	 *
	 * @param measureId the name of the measure
	 * @param obj the object for which the measure value is returned
	 */
	public Float getMeasureValue(String measureId, Object obj) {
		HashMap<Object, Float> objectValueTable = getObjectValueTable(measureId);

		if (objectValueTable == null)
			return null;

		return objectValueTable.get(obj);
	}

	/**
	 * Returns a collection of measure values for the specified measure for all objects
	 * where that measure has been set.
	 *
	 * @param measureId the name of the measure
	 */
	public Collection<Float> getMeasureValues(String measureId) {
		// Throws NullPointerException for a measure id that was never set.
		return getObjectValueTable(measureId).values();
	}

	/**
	 * Returns the object value mapping table for the specified measure.
	 *
	 * @param measureId the name of the measure
	 */
	public HashMap<Object, Float> getObjectValueTable(String measureId) {
		return measureTable.get(measureId);
	}

	/**
	 * Removes a measure-object pair from the table.
	 *
	 * @param measureId the name of the measure
	 * @param obj the object to be removed from the table
	 */
	public void clearMeasureValue(String measureId, Object obj) {
		HashMap<Object, Float> objectValueTable = getObjectValueTable(measureId);
		if (objectValueTable == null) {
			return; // nothing to remove;
		}
		objectValueTable.remove(obj);
	}

	/**
	 * Removes all objects from the measure.
	 *
	 * @param measureId the name of the measure
	 */
	public void clearMeasureValue(String measureId) {
		HashMap<Object, Float> nodeValueTable = getObjectValueTable(measureId);
		if (nodeValueTable == null)
			return; // nothing to remove;

		// The measure id stays listed by getMeasureIds, now with an empty table.
		nodeValueTable.clear();
	}

	/**
	 * Returns a sorted map for a specified object. In the returned map, key
	 * is a measure name and value is a measure value.
	 *
	 * @param obj the node for which the measure-value table is returned
	 */
	public Map<String, Float> getMeasureValueTable(Object obj) {
		// Sorted by measure name; measures with no value for this object map to null.
		Map<String, Float> nodeValuetable = new TreeMap<String, Float>();
		List<String> measureNames = getMeasureNames();
		for (String nextMeasureName : measureNames) {
			Float measureValue = getMeasureValue(nextMeasureName, obj);
			nodeValuetable.put(nextMeasureName, measureValue);
		}
		return nodeValuetable;
	}

	/**
	 * Clears all measure values from all objects.
	 *
	 */
	public void clearAllMeasureValues() {
		measureTable.clear();
	}

	/**
	 * Returns a list of measure names that have measure value in this network.
	 *
	 */
	public List<String> getMeasureNames() {
		// A copy, so callers may change the list without affecting the table.
		List<String> measureNames = new ArrayList<String>(measureTable.keySet());
		return measureNames;
	}
}

package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.GraphMeasureValue;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.MeasureKey;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.MeasureValue;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.MetaNetworkMeasureValue;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.Node;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.NodeClass;
import edu.cmu.casos.dll.Measures.ComputeMeasuresResult.NodeMeasureValue;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeMeasure;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeSelectedMeasures;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Manipulates measure items.
 */
public class MeasureItemModel {

    /**
     * Sentinel marking a missing value; scaling and statistics skip any entry exactly equal to it.
     */
    public static float MISSING_VALUE = -999.0f;

	private final OraMeasuresModel oraMeasuresModel;

	private boolean scaled = true;

	public MeasureItemModel(OraMeasuresModel oraMeasuresModel) {
		this.oraMeasuresModel = oraMeasuresModel;
	}

	public boolean isScaled() {
		return scaled;
	}

	public void setScaled(boolean scaled) {
		this.scaled = scaled;
	}

	/**
	 * Sort a list of MeasureItems into alphbetical order according to their titles (toString).
	 * @param measureItems
	 */
	public void sortByTitle(List<MeasureItem> measureItems) {
		Collections.sort(measureItems, new Comparator<MeasureItem>() {
			public int compare(MeasureItem m1, MeasureItem m2) {
        return m1.toString().compareTo(m2.toString());
			}
		});
	}

	/**
	 * Returns the  measures that have one value per network.
	 * @param result
	 * @return MeasureItem's for all measures that have one value per network
	 */
	public List<MeasureItem> getScalarLevelMeasures(ComputeMeasuresResult result) {
		List<MeasureItem> measures = new ArrayList<MeasureItem>();

		// One measure per network as a whole.
		for (MetaNetworkMeasureValue measureValue : result.getMetaNetworkMeasureValues()) {
			measures.add(new MeasureItem(oraMeasuresModel, measureValue));
		}
		for (GraphMeasureValue measureValue : result.getGraphMeasureValues()) {
			measures.add(new MeasureItem(oraMeasuresModel, measureValue));
		}
		return measures;
	}

    /**
	 * Returns the measures that have one value per node.
	 * @param nodesetId
	 * @param result
	 * @return List of all measures that have one node measure level -- one measure per node
	 */
	public List<MeasureItem> getNodeLevelMeasures(String nodesetId, ComputeMeasuresResult result) {
		List <MeasureItem> measures =  new ArrayList<MeasureItem>();

		for (NodeMeasureValue measureValue : result.getNodeMeasureValues()) {
			if (measureValue.nodeclass.id.equalsIgnoreCase(nodesetId)) {
				measures.add(new MeasureItem(oraMeasuresModel, measureValue));
			}
		}
		return measures;
	}

	/**
	 * Returns values for a measure, scaled if this model is configured for scaling.
	 * @param measureItem
	 * @return Array of measure values, one per (usually a temporal) snapshot.
	 */
	public float[] getMeasureValues(MeasureItem measureItem) {
		return getMeasureValues(measureItem.getMeasureValue(), 0, isScaled());
	}

    /**
	 * Returns a set of values for one node, based on a MeasureItem view and a single Node.
	 * @param measure MeasureItem view
	 * @param node Node to select out of measureItem MeasureResults
	 * @return Array of measure values, one per (usually a temporal) snapshot.
	 */
	public float[] getMeasureValues(MeasureItem measure, Node node) {
		// Only valid for node-level items; any other MeasureValue type fails this cast with a
		// ClassCastException.
		NodeMeasureValue nodeMeasure = (NodeMeasureValue) measure.getMeasureValue();

		int index = 0;
		// A lookup failure is printed and reported as null rather than thrown, so callers must
		// handle a null array.
		try {
			index = nodeMeasure.nodeclass.getNodeIndex(node.getId());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getMeasureValues(measure.getMeasureValue(), index, isScaled());
	}

	/**
	 * Returns an array of values based on a MeasureItem. Scaling is true
	 * if this ItemModel is configured for scaling.
	 * @param measure
	 * @return Array of values, one per (usually a temporal) snapshot.
	 */
	public float[] getMeasureValues (MeasureItem measure, IOverTimeMeasure.Statistic statistic) {

		// Statistics run down each column across all rows, giving one value per column; data must
		// have at least one row or data[0] throws.
		float[][] data = measure.getMeasureValue().data;
		int nrow = data.length;
		int ncol = data[0].length;

		float[] stats = new float[ncol];

		for (int col = 0; col < ncol; col++) {
            // A scale of zero means no scaling, so an unscaled model uses raw values. With scale
            // 4.0, a value of 10 contributes 2.5.
            double scale = isScaled() ? measure.getMeasureValue().scale[col] : 0.0f;
            
            IncrementalStatistics statistics = new IncrementalStatistics();
            for (int row = 0; row < nrow; row++) {
                final float value = data[row][col];
                if (value != MISSING_VALUE) {
                    statistics.add(scale == 0.0 ? value : value / scale);
                }
            }

            // A column with only missing entries yields the missing-value sentinel rather than a
            // statistic.
            if (statistics.getCount() == 0) {
                stats[col] = -999f;
                continue;
            }

			// Statistics outside these four cases leave the column at 0.
			switch (statistic) {
            case MAX:
                stats[col] =  (float) statistics.getMax();
                break;
            case MEAN:
                stats[col] =  (float) statistics.getAverage();
                break;
            case MIN:
                stats[col] =  (float) statistics.getMin();
                break;
            case STDDEV:
                stats[col] =  (float) statistics.getStandardDev();
                break;
			}
		}
		return stats;
	}

    /**
	 * Create an array of scaled measureValues.
	 * @param values This array is not modified; the result will be a new array.
	 * @param scale Array of scaling coefficients (or zero) for each value
	 * @return
	 */
	private static float[] createScaledValues(float[] values, float[] scale) {
		// Works on a copy so the caller's array, which may be the measure's own data row, is never
		// changed.
		float[] scaledValues = values.clone();
		for (int i = 0; i < scaledValues.length; i++) {
			if (scaledValues[i] == MISSING_VALUE) {
				continue;
			}
			// A zero coefficient leaves the value unscaled instead of dividing by zero.
			if (scale[i] != 0) {
                scaledValues[i] = scaledValues[i] / scale[i];
			}
		}
		return scaledValues;
	}

	/**
	 * Returns values for a single measure, with optional scaling.
	 * @param measureValue
	 * @param scaled True for scaling, false to return unscaled values.
	 * @return
	 */

	public static float[] getMeasureValues (MeasureValue measureValue, int index, boolean scaled) {
		// Unscaled results return the stored row itself, not a copy, so writing to it changes the
		// measure's data.
		float[] values = measureValue.data[index];

		// Scale is indexed by position within the row, so it must be at least as long as the row.
		return (scaled) ? createScaledValues(values, measureValue.scale) : values;
	}

	public static <T> String createCommaSeparatedString(T[] values) {
		return StringUtils.concatenate(",", 100, values);
	}

	/**
     * Creates MeasureItem's for all the scalar attributes of a set of Nodes.
     * @param metaMatrix
     * @param nodeClass
     * @param measures
     * @throws Exception
     */
	public void addAttributeMeasureItems(
			MetaMatrix metaMatrix,
			NodeClass nodeClass,
			List<MeasureItem> measures) throws Exception {
		Nodeset nodes = metaMatrix.getNodeset(nodeClass.id);

		if (nodes == null) return;

		// The raw cast is needed because getPropertyIdentities is not typed as a collection of
		// IPropertyIdentity.
		for (IPropertyIdentity propId : (Collection<IPropertyIdentity>) (Collection) nodes.getPropertyIdentities()) {
			if (propId.getType().isNumerical() ) {
				// One row per node with a single column, so an attribute has one value per node.
				float data[][] = new float[nodes.size()][1];
				// The scale array stays all zeros, so attribute values are never divided when
				// scaled.
				float scale[] = new float[nodes.size()];
				for (int i = 0; i < nodes.size(); i++) {

					IProperty prop = nodes.getNode(i).getProperty(propId);
					try {
						// Nodes without the property count as 0, not as the missing-value
						// sentinel.
						data[i][0] = prop == null ? 0.0f : Float.valueOf(prop.getValue());
					} catch (NumberFormatException e) {
						// A single unparsable value aborts the whole call; items added earlier for
						// other properties stay in the list.
						throw new Exception("A value for attribute " + propId.getId() + " could not be parsed: " + prop.getValue());
					}
				}

				measures.add(new MeasureItem(new AttributeValue (propId, nodeClass, data, scale)));
			}
		}
	}

	/**
	 *
	 * Interface for receiving values through the IOverTimeSelectedMeasures interface.
	 *
	 */
	public static interface IMeasureValuesEvent {
		void process(float[] values, String title);
	}

	/**
	 * Submit values from measures, using the interface IOverTimeSelectedMeasure and an observer to send the values.
	 * @param ops
	 * @param observer
	 */
	public void getMeasureValues(IOverTimeSelectedMeasures ops, IMeasureValuesEvent observer) {

		// A null selection sends nothing to the observer.
		if (ops == null) return;

		for (IOverTimeMeasure measureOp : ops.getMeasureList()) {
			MeasureItem measureItem = measureOp.getMeasureItem();
			if (measureOp.isNetworkLevel()) {
                observer.process (getMeasureValues(measureItem), measureItem.toString());
			} else {
				// Node measure: create one OverTimeDataItem for each node,
				for (Node node : measureOp.getNodes()) {
					// The per-node array may be null when the node lookup fails, and it is still
					// passed to the observer.
					observer.process (getMeasureValues(measureItem, node),
                            measureItem.toString() + " (" + node.getTitle() + ")");
				}
				// and one for each statistic selected
				for (IOverTimeMeasure.Statistic stat : measureOp.getStatistics()) {
					observer.process(getMeasureValues(measureItem, stat),
                            measureItem.toString() + " (" + stat.toString() + ")");
				}
			}
		}
	}



	/**
	 * Container for values for node attribute measures.
	 */
	public class AttributeValue extends NodeMeasureValue {
    AttributeValue(IPropertyIdentity pId, NodeClass nodeClass, float[][] data, float[] scale) {
			// Only the id is set on the key; graph and nodeset ids and parameters are null, so
			// code that reads them on an attribute item must allow for null.
			super(
					new MeasureKey("Attribute: " + pId.getId(), null, null, null, null),
					nodeClass,
					data,
					scale);
		}
	}
}

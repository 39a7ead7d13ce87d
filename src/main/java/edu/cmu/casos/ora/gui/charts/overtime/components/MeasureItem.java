/*
 * Wraps one computed measure value series with its level, display title, measure name and help
 * text. The level is taken from the runtime type of the value. Ordering and equality compare
 * measure keys through one shared comparator, while hashCode uses the title.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;

import java.util.Map;

/**
 * Data model of a measure.
 */
public class MeasureItem implements Comparable<MeasureItem> {
    /**
     * Shared by every instance for compareTo, and so also for equals.
     */
    public final static MeasureKeyComparator MEASURE_KEY_COMPARATOR = new MeasureKeyComparator();

    public enum MeasureLevel {
        META_NETWORK, // Time series of meta network level measures
        NETWORK, // Time series of network level measures.
        NODE, // Time series of node level measures
        ATTRIBUTE, // Time series of attributes
        /**
         * Returned for any value type that matches none of the four checks.
         */
        INVALID
    }

    private final Measures.ComputeMeasuresResult.MeasureValue measureValue;
    private final MeasureLevel measureLevel;
    private final String title;
    private final String measureName;
    /**
     * Set only by getTitle, so it stays null for attribute items and for measures the model does
     * not know.
     */
    private String help;

    /**
     * The level is computed first, then the name and title; getTitle also fills help.
     */
    public MeasureItem(OraMeasuresModel oraMeasuresModel, Measures.ComputeMeasuresResult.MeasureValue measureValue) {
        this.measureValue = measureValue;
        this.measureLevel = computeMeasureLevel(measureValue);
        this.measureName = oraMeasuresModel.getMeasureName(measureValue.key.getId());
        this.title = getTitle(oraMeasuresModel, measureValue);
    }

    /**
     * For attributes both the name and the title are the key's id, and help stays null.
     */
    public MeasureItem(MeasureItemModel.AttributeValue measureValue) {
        this.measureValue = measureValue;
        this.measureLevel = computeMeasureLevel(this.measureValue);
        this.measureName = measureValue.key.id;
        this.title = measureName;
    }


    /**
     * Checks run meta-network, graph, attribute, node; the first match wins, so a value matching
     * two types gets the earlier level.
     */
    private MeasureLevel computeMeasureLevel(Measures.ComputeMeasuresResult.MeasureValue measureValue) {
        if(measureValue instanceof Measures.ComputeMeasuresResult.MetaNetworkMeasureValue) {
            return MeasureLevel.META_NETWORK;
        } if(measureValue instanceof Measures.ComputeMeasuresResult.GraphMeasureValue) {
            return MeasureLevel.NETWORK;
        } else if(measureValue instanceof MeasureItemModel.AttributeValue) {
            return MeasureLevel.ATTRIBUTE;
        } else if(measureValue instanceof Measures.ComputeMeasuresResult.NodeMeasureValue) {
            return MeasureLevel.NODE;
        }
        return MeasureLevel.INVALID;
    }

    /**
     * Returns an empty title when the measure id is unknown. Otherwise it appends " : ", the
     * joined graph and nodeset ids, and each parameter as " [k = v]". If nothing follows the " : "
     * (length 3), the title is just the name. For example, name X with parameter k=2 and empty id
     * strings gives "X :  [k = 2]".
     */
    private String getTitle(OraMeasuresModel oraMeasuresModel, Measures.ComputeMeasuresResult.MeasureValue measureValue) {
        final String id = measureValue.key.getId();
        final String name = oraMeasuresModel.getMeasureName(id);
        final OraMeasure measure = oraMeasuresModel.getMeasureByID(id);
        if(measure == null) {
            return "";
        }
        help = measure.getDescription();
        String result = " : " + MeasureItemModel.createCommaSeparatedString(measureValue.key.graphIds) + MeasureItemModel.createCommaSeparatedString(measureValue.key.nodesetIds);
        if(!measureValue.key.parameters.isEmpty()) {
            for(Map.Entry<String, Object> param : measureValue.key.parameters.entrySet()) {
                result += " [" + param.getKey() + " = " + param.getValue() + "]";
            }
        }
        return name + (result.length() == 3 ? "" : result);
    }

    public String getHelp() {
        return help;
    }

    public MeasureLevel getMeasureLevel() {
        return measureLevel;
    }

    public Measures.ComputeMeasuresResult.MeasureValue getMeasureValue() {
        return measureValue;
    }

    public Measures.ComputeMeasuresResult.MeasureKey getMeasureKey() {
        return measureValue.key;
    }

    @Override
    public String toString() {
        return title;
    }

    public String getMeasureName() {
        return measureName;
    }

    @Override
    public int compareTo(MeasureItem object) {
        return MEASURE_KEY_COMPARATOR.compare(getMeasureKey(), object.getMeasureKey());
    }

    /**
     * Two items are equal exactly when the comparator ranks their keys equal.
     */
    public boolean equals(Object object) {
        if(object instanceof MeasureItem) {
            return this.compareTo((MeasureItem) object) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }
}

package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Measures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class to process measures model for over time measures graph
 *
 */
public class MeasureListModel {
    /**
     * This sentinel marks missing data points, and the unscaling step passes it through untouched.
     */
    public static float MISSING_VALUE = -999;
    private final OraMeasuresModel oraMeasuresModel;
    private boolean scaled = true;
    public static final MeasureKeyComparator MEASURE_KEY_COMPARATOR = new MeasureKeyComparator();

    public MeasureListModel(final OraMeasuresModel oraMeasuresModel) {
        this.oraMeasuresModel = oraMeasuresModel;
    }

    public boolean isScaled() {
        return scaled;
    }

    public void setScaled(boolean scaled) {
        this.scaled = scaled;
    }

    /**
     * Sort measures based on their titles.
     *
     * @param listItems a list of measures returning from the computeMeasures
     */
    public void sortByTitle(List<ListItem> listItems) {
        Collections.sort(listItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem o1, ListItem o2) {
                // Items are ordered by their display title, which can differ from the key order
                // used by compareTo.
                return o1.toString().compareTo(o2.toString());
            }
        });
    }

    /**
     * Extract scalar level measures from the result of computeMeasures.
     *
     * @param cmResult the result of measures computation
     * @return a list of scalar-level measures for over time
     */
    public List<ListItem> getScalarLevelMeasures(Measures.ComputeMeasuresResult cmResult) {
        List<ListItem> listItems = new ArrayList<>();

        // Add meta-network-level measures
        for (Measures.ComputeMeasuresResult.MetaNetworkMeasureValue measureValue : cmResult.getMetaNetworkMeasureValues())
            listItems.add(new ListItem(measureValue));

        // Add network-level measures
        for (Measures.ComputeMeasuresResult.GraphMeasureValue measureValue : cmResult.getGraphMeasureValues())
            listItems.add(new ListItem(measureValue));

        return listItems;
    }

    /**
     * Extract node-level measures for a particular nodeclass from the result of computeMeasures.
     *
     * @param nodeclassId the id of the node class
     * @param cmResult    the result of measures computation
     * @return a list of node-level measures for over time for a node class
     */
    public List<ListItem> getNodeLevelMeasures(String nodeclassId, Measures.ComputeMeasuresResult cmResult) {
        List<ListItem> listItems = new ArrayList<>();
        // Nodeclass ids are matched without regard to case.
        for (Measures.ComputeMeasuresResult.NodeMeasureValue measureValue : cmResult.getNodeMeasureValues())
            if (measureValue.nodeclass.id.equalsIgnoreCase(nodeclassId))
                listItems.add(new ListItem(measureValue));
        return listItems;
    }

    /**
     * Retrieve measure values for over time chart.
     *
     * @param listItem The selected measure list item
     * @return The values to plot over time.
     */
    public float[] getMeasureValues(ListItem listItem) {
        Measures.ComputeMeasuresResult.MeasureValue measureValue = listItem.getMeasureValue();
        return getMeasureValues(measureValue, 0, isScaled());
    }

    /**
     * Retrieve measure values for over time chart.
     *
     * @param node     The selected node from the nodes table.
     * @param listItem The selected measure list item
     * @return The values to plot over time.
     */
    public float[] getMeasureValues(Measures.ComputeMeasuresResult.Node node, ListItem listItem) {
        Measures.ComputeMeasuresResult.MeasureValue measureValue = listItem.getMeasureValue();

        // Only node-level measures have per-node values
        Measures.ComputeMeasuresResult.NodeMeasureValue nodeMeasureValue = (Measures.ComputeMeasuresResult.NodeMeasureValue) measureValue;
        int nodeIndex;
        // If the node id cannot be resolved, null is returned, so callers must check for null
        // before plotting.
        try {
            nodeIndex = nodeMeasureValue.nodeclass.getNodeIndex(node.getId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return getMeasureValues(listItem.getMeasureValue(), nodeIndex, isScaled());
    }

    private static float[] createUnscaledValues(float[] values, float[] scale) {
        // The row is cloned so unscaling never alters the data held in the measure result.
        float[] unscaledValues = values.clone();
        for (int i = 0; i < unscaledValues.length; i++)
            if((unscaledValues[i] != MISSING_VALUE) && (scale[i] != 0))
                unscaledValues[i] *= scale[i];

        return unscaledValues;
    }

    public static float[] getMeasureValues(Measures.ComputeMeasuresResult.MeasureValue measureValue, int nodeIndex, boolean isScaled) {
        // Scalar-level measures are read with nodeIndex 0, their first and only data row.
        float[] values = measureValue.data[nodeIndex];
        // When scaled, the stored row itself is returned, so callers share it with the measure
        // result. Otherwise a scaled copy is returned: a value of 0.5 with scale 10 becomes 5.
        return isScaled ? values : createUnscaledValues(values, measureValue.scale);
    }

    /**
     * Create a comma delimited string from an array.
     *
     * @param objects the array.
     * @return A comma delimited string representing the elements of objects.
     */
    public static <T> String createCommaSeparatedString(T[] objects) {
        String commaSeparated = new String();
        for (Object str : objects) {
            // An empty array yields "". An element whose toString is empty, while the text so far
            // is also empty, adds no leading separator.
            if (commaSeparated.isEmpty())
                commaSeparated = str.toString();
            else
                commaSeparated = commaSeparated + ", " + str.toString();
        }
        return commaSeparated;
    }


    public void addAttributeListItems(MetaMatrix metaMatrix, Measures.ComputeMeasuresResult.NodeClass nodeClass, List<ListItem> listItems) {
        // A node class with no matching nodeset in the meta-matrix adds no items.
        Nodeset attributesNodeset = metaMatrix.getNodeset(nodeClass.id);
        if (attributesNodeset == null)
            return;

        // Create a row for each numerical attribute
        for (IPropertyIdentity propId : attributesNodeset.getPropertyIdentities()) {
            // Only numerical properties become rows; every other property type is skipped.
            if (propId.getType().isNumerical()) {
                // There is one row per node with a single column, so an attribute plots as one
                // time point.
                float[][] data = new float[attributesNodeset.size()][1];                // t[nodes][1]
                for (int nodeId = 0; nodeId < attributesNodeset.size(); nodeId++) {
                    IProperty prop = attributesNodeset.getNode(nodeId).getProperty(propId);
                    // A missing property shows as 0. A non-numeric string value makes
                    // Float.valueOf throw NumberFormatException, which stops the whole loop.
                    data[nodeId][0] = prop == null ? 0 : Float.valueOf(prop.getValue()); // TODO: what value to display if prop is null?
                }

                // Create a dummy scale array for all zeros
                float[] scale = new float[attributesNodeset.size()];

                // Add this attribute to the list of node measures
                listItems.add(new ListItem(new AttributeValue(propId, nodeClass, data, scale)));
            }
        }
    }

    private class AttributeValue extends Measures.ComputeMeasuresResult.NodeMeasureValue {
        AttributeValue(IPropertyIdentity propId, Measures.ComputeMeasuresResult.NodeClass nodeClass, float[][] data, float[] scale) {
            // The key id carries the "Attribute: " prefix, and ListItem uses this id directly as
            // the display title.
            super(new Measures.ComputeMeasuresResult.MeasureKey("Attribute: " + propId.getId(), null, null, null, null), nodeClass, data, scale);
        }
    }

    /**
     * An enumeration indicating the level of measure.
     */
    public enum MeasureLevel {META_NETWORK, NETWORK, NODE, ATTRIBUTE, INVALID}

    /**
     * An object to store a measure value along with its title.
     */
    public class ListItem implements Comparable<ListItem> {
        private final Measures.ComputeMeasuresResult.MeasureValue measureValue;
        private final MeasureLevel measureLevel;
        private final String title;
        private String help;

        public ListItem(Measures.ComputeMeasuresResult.MeasureValue measureValue) {
            this.measureValue = measureValue;
            // The level is derived from the runtime class of the measure value. Checks run from
            // the most specific class type listed, and the first match wins.
            measureLevel = computeMeasureLevel(measureValue);
            title = getTitle(measureValue);
        }

        public ListItem(AttributeValue attributeValue) {
            measureValue = attributeValue;
            measureLevel = computeMeasureLevel(measureValue);
            // Attribute items take their title from the key id instead of looking it up in the
            // measures model, so their help stays null.
            title = ((AttributeValue) measureValue).key.id;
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

        @Override
        public int compareTo(ListItem o) {
            return MEASURE_KEY_COMPARATOR.compare(getMeasureKey(), o.getMeasureKey());
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ListItem)
                return (compareTo((ListItem) o) == 0);
            else
                return false;
        }

        @Override
        public int hashCode() {
            // Hashing uses the title while equals uses the key, so items with equal keys must also
            // have equal titles to keep hash-based collections consistent.
            return title.hashCode();
        }

        private MeasureLevel computeMeasureLevel(Measures.ComputeMeasuresResult.MeasureValue measureValue) {
            if (measureValue instanceof Measures.ComputeMeasuresResult.MetaNetworkMeasureValue) {
                return MeasureLevel.META_NETWORK;
            } else if (measureValue instanceof Measures.ComputeMeasuresResult.GraphMeasureValue) {
                return MeasureLevel.NETWORK;
            } else if (measureValue instanceof AttributeValue) {
                return MeasureLevel.ATTRIBUTE;
            } else if (measureValue instanceof Measures.ComputeMeasuresResult.NodeMeasureValue) {
                return MeasureLevel.NODE;
            } else
                return MeasureLevel.INVALID;
        }

        private String getTitle(Measures.ComputeMeasuresResult.MeasureValue measureValue) {
            String measureId = measureValue.key.getId();
            String measureName = oraMeasuresModel.getMeasureName(measureId);
            OraMeasure oraMeasure = oraMeasuresModel.getMeasureByID(measureId);
            if (oraMeasure == null)
                return "";

            // Get the measure help
            help = oraMeasure.getHelp();

            // Create the measure title
            String measureTitle = " : ";
            // Graph ids and nodeset ids are appended one after the other, with no separator
            // between the two lists.
            measureTitle += MeasureListModel.createCommaSeparatedString(measureValue.key.graphIds);
            measureTitle += MeasureListModel.createCommaSeparatedString(measureValue.key.nodesetIds);
            if (!measureValue.key.parameters.isEmpty()) {
                for (Map.Entry entry : measureValue.key.parameters.entrySet())
                    measureTitle += " [" + (String) entry.getKey() + " = " + entry.getValue() + "]";
            }

            // A length of 3 means nothing was appended after " : ", so the bare measure name is
            // the title.
            return measureName + (measureTitle.length() == 3 ? "" : measureTitle);
        }
    }

    /**
     * A class extends comparator to sort measures based on their measure key.
     *
     */
    static class MeasureKeyComparator implements Comparator<Measures.ComputeMeasuresResult.MeasureKey> {
        final StringArrayComparator stringArrayComparator = new StringArrayComparator();

        @Override
        public int compare(Measures.ComputeMeasuresResult.MeasureKey mk1, Measures.ComputeMeasuresResult.MeasureKey mk2) {
            // Keys are ordered by id, then graph ids, then nodeset ids, then parameter count, then
            // parameter entries pair by pair.
            int retVal = mk1.getId().compareTo(mk2.getId());
            if (retVal == 0)
                retVal = stringArrayComparator.compare(mk1.graphIds, mk2.graphIds);
            if (retVal == 0)
                retVal = stringArrayComparator.compare(mk1.nodesetIds, mk2.nodesetIds);

            if (retVal == 0) {
                // Compare parameters
                if (mk1.parameters.size() < mk2.parameters.size()) {
                    retVal = -1;
                } else if (mk1.parameters.size() > mk2.parameters.size()) {
                    retVal = 1;
                } else if (!mk1.parameters.isEmpty()) {
                    Iterator mk1_it = mk1.parameters.entrySet().iterator();
                    Iterator mk2_it = mk2.parameters.entrySet().iterator();

                    // Both maps have the same size here, so mk2_it runs out exactly when mk1_it
                    // does. The entries are paired in each map's iteration order.
                    while (mk1_it.hasNext()) {
                        Map.Entry mk1_entry = (Map.Entry) mk1_it.next();
                        Map.Entry mk2_entry = (Map.Entry) mk2_it.next();
                        retVal = ((String) mk1_entry.getKey()).compareTo((String) mk2_entry.getKey());
                        if (retVal != 0)
                            break;

                        retVal = mk1_entry.getValue().toString().compareTo(mk2_entry.getValue().toString());
                        if (retVal != 0)
                            break;
                    }
                }
            }

            return retVal;
        }
    }

    /**
     * A class extends comparator to compare two string arrays.
     *
     */
    static class StringArrayComparator implements Comparator<String[]> {
        @Override
        public int compare(String[] str1, String[] str2) {
            int retVal = 0;
            // Arrays are ordered by length first, so ["b"] sorts before ["a","a"]. Elements are
            // compared only when the lengths match, and null arrays or elements throw.
            if (str1.length < str2.length)
                retVal = -1;
            else if (str1.length > str2.length)
                retVal = 1;
            else {
                for (int i = 0; i < str1.length; i++) {
                    retVal = str1[i].compareTo(str2[i]);
                    if (retVal != 0)
                        break;
                }
            }
            return retVal;
        }
    }
}

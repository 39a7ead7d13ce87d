/*
 * Wraps computed measure results and numeric node attributes as ListItem objects, builds lists of
 * them at scalar or node level, and reads their float data back. Each ListItem classifies its
 * wrapped value into a MeasureLevel and builds a display title through the shared
 * OraMeasuresModel, which also supplies its help text. Ordering and equality of ListItems both go
 * through MEASURE_KEY_COMPARATOR, which compares measure id, graph ids, nodeset ids and then
 * parameters, while hashCode uses the title. Values are read as rows of the wrapped data matrix:
 * row 0 for scalar measures, or the node's index row for node measures and attributes.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Measures.ComputeMeasuresResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Builds list items for computed measures and node attributes
 *  and provides access to their values
 */
public class MeasureListModel {
    public static float MISSING_VALUE = -999.0f;
    private final OraMeasuresModel oraMeasuresModel;

    public MeasureListModel(OraMeasuresModel oraMeasuresModel) {
        this.oraMeasuresModel = oraMeasuresModel;
    }

    /**
     * Sorts in place by title text with case-sensitive String.compareTo, which is a different
     * order from ListItem's natural order by measure key.
     */
    public void sortByTitle(List<ListItem> listItems) {
        Collections.sort(listItems, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem o1, ListItem o2) {
                return o1.toString().compareTo(o2.toString());
            }
        });
    }

    /**
     * ListItem derives this from the runtime type of its wrapped value; INVALID is the result when
     * no type check matches.
     */
    public enum MeasureLevel {
        META_NETWORK, NETWORK, NODE, ATTRIBUTE, INVALID
    }

    /**
     * Meta-network values come first, then graph values, each in the order the result returns
     * them; the list is not sorted.
     */
    public List<ListItem> getScalarLevelMeasures(ComputeMeasuresResult computeMeasuresResult) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        for (ComputeMeasuresResult.MetaNetworkMeasureValue measureValue : computeMeasuresResult.getMetaNetworkMeasureValues()) {
            listItems.add(new ListItem(measureValue));
        }
        for (ComputeMeasuresResult.GraphMeasureValue measureValue : computeMeasuresResult.getGraphMeasureValues()) {
            listItems.add(new ListItem(measureValue));
        }
        return listItems;
    }

    public List<ListItem> getNodeLevelMeasures(String nodesetId, ComputeMeasuresResult computeMeasuresResult) {
        List<ListItem> listItems = new ArrayList<ListItem>();
        for (ComputeMeasuresResult.NodeMeasureValue nodeMeasureValue : computeMeasuresResult.getNodeMeasureValues()) {
            // The match ignores case, so nodeset id "Agent" also selects values whose nodeclass id
            // is "agent".
            if (nodeMeasureValue.nodeclass.id.equalsIgnoreCase(nodesetId)) {
                listItems.add(new ListItem(nodeMeasureValue));
            }
        }
        return listItems;
    }

    /**
     * Scalar measures keep their single value in row 0; the stored row array itself is returned,
     * so writing into it changes the result data.
     */
    public float[] getMeasureValues(ListItem listItem) {
        float[] res;
        res = listItem.getMeasureValue().data[0];
        return res;
    }

    public float[] getMeasureValues(ComputeMeasuresResult.Node node, ListItem listItem) {
        float[] res;
        // This cast throws ClassCastException for a scalar item, and it runs before the try, so
        // only a failed index lookup takes the null path.
        ComputeMeasuresResult.NodeMeasureValue nodeMeasureValue = (ComputeMeasuresResult.NodeMeasureValue) listItem.getMeasureValue();
        int nodeIndex;
        try {
            // If the lookup throws, the stack trace is printed and null is returned, so callers
            // must handle a null array.
            nodeIndex = nodeMeasureValue.nodeclass.getNodeIndex(node.getId());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        res = listItem.getMeasureValue().data[nodeIndex];
        return res;
    }

    /**
     * Joins element toString values with ", ", e.g. {"g1", "g2"} gives "g1, g2"; an empty array
     * gives an empty string.
     */
    public static <T> String createCommaSeparatedString(T[] list) {
        String res = new String();
        for (T s : list) {
            if (res.isEmpty()) {
                res = s.toString();
            } else {
                res += ", " + s.toString();
            }
        }
        return res;
    }

    /**
     * Orders keys by id, then graph ids, then nodeset ids, then parameter count, then parameter
     * entries pairwise by key and by the toString of the value.
     */
    static class MeasureKeyComparator implements Comparator<ComputeMeasuresResult.MeasureKey> {
        final StringArrayComparator stringArrayComparator = new StringArrayComparator();

        public int compare(ComputeMeasuresResult.MeasureKey mk0, ComputeMeasuresResult.MeasureKey mk1) {
            int res = 0;

            res = mk0.getId().compareTo(mk1.getId());
            if (res == 0) {
                res = stringArrayComparator.compare(mk0.graphIds, mk1.graphIds);
            }
            if (res == 0) {
                res = stringArrayComparator.compare(mk0.nodesetIds, mk1.nodesetIds);
            }
            if (res == 0) {
                if (mk0.parameters.size() < mk1.parameters.size()) {
                    res = -1;
                } else if (mk0.parameters.size() > mk1.parameters.size()) {
                    res = 1;
                } else if (!mk0.parameters.isEmpty()) {
                    // Compare all the parameters
                    Iterator<Map.Entry<String, Object>> it0 = mk0.parameters.entrySet().iterator();
                    // Both maps have the same size here, so it1 yields an entry for every entry of
                    // it0; entries are paired in each map's own iteration order.
                    Iterator<Map.Entry<String, Object>> it1 = mk1.parameters.entrySet().iterator();
                    while (it0.hasNext()) {
                        Map.Entry<String, Object> me0 = it0.next();
                        Map.Entry<String, Object> me1 = it1.next();
                        res = me0.getKey().compareTo(me1.getKey());
                        if (res != 0) {
                            return res;
                        }
                        res = me0.getValue().toString().compareTo(me1.getValue().toString());
                        if (res != 0) {
                            return res;
                        }
                    }
                }
            }

            return res;
        }
    }

    public static final MeasureKeyComparator MEASURE_KEY_COMPARATOR = new MeasureKeyComparator();

    /**
     * Length is compared before content, so {"z"} sorts before {"a", "b"}; arrays of equal length
     * are compared element by element until the first difference.
     */
    static class StringArrayComparator implements Comparator<String[]> {
        public int compare(String[] a0, String[] a1) {
            int res = 0;

            if (a0.length < a1.length) {
                res = -1;
            } else if (a0.length > a1.length) {
                res = 1;
            } else {
                for (int i = 0; i < a0.length; ++i) {
                    res = a0[i].compareTo(a1[i]);
                    if (res != 0) {
                        break;
                    }
                }
            }

            return res;
        }
    }

    // List item wrapping a measure value at meta-network, network, node or attribute level
    public class ListItem implements Comparable<ListItem> {
        private final ComputeMeasuresResult.MeasureValue measureValue;
        private final MeasureLevel measureLevel;
        private final String title;
        /**
         * Only getTitle sets this field, so items built from an AttributeValue keep a null help.
         */
        private String help;

        public ListItem(ComputeMeasuresResult.MeasureValue measureValue) {
            this.measureValue = measureValue;
            measureLevel = computeMeasureLevel(measureValue);
            // getTitle also fills help as a side effect, so help is ready once construction ends.
            title = getTitle(measureValue);
        }

        public ListItem(AttributeValue measureValue) {
            this.measureValue = measureValue;
            measureLevel = computeMeasureLevel(measureValue);
            // Attribute titles are the key id itself ("Attribute: " plus the property id), with no
            // lookup in the measures model.
            title = measureValue.key.id;
        }

        public String getHelp() {
            return help;
        }

        public MeasureLevel getMeasureLevel() {
            return measureLevel;
        }

        public ComputeMeasuresResult.MeasureValue getMeasureValue() {
            return measureValue;
        }

        public ComputeMeasuresResult.MeasureKey getMeasureKey() {
            return measureValue.key;
        }

        @Override
        public String toString() {
            return title;
        }

        @Override
        public int compareTo(ListItem listItem) {
            int res = -1;
            // Only measure keys are compared, so two items with equal keys but different data
            // compare as equal.
            res = MEASURE_KEY_COMPARATOR.compare(getMeasureKey(), listItem.getMeasureKey());
            return res;
        }

        @Override
        public boolean equals(Object obj) {
            boolean res = false;

            if (obj instanceof ListItem) {
                res = this.compareTo((ListItem) obj) == 0;
            }

            return res;
        }

        @Override
        public int hashCode() {
            // The hash uses the title, while equals compares measure keys.
            return title.hashCode();
        }

        /**
         * Subclasses must be tested before their parents. AttributeValue extends NodeMeasureValue,
         * so it is tested before the NODE branch.
         */
        private MeasureLevel computeMeasureLevel(ComputeMeasuresResult.MeasureValue measureValue) {
            MeasureLevel res = MeasureLevel.INVALID;
            if (measureValue instanceof ComputeMeasuresResult.MetaNetworkMeasureValue) {
                res = MeasureLevel.META_NETWORK;
            } else if (measureValue instanceof ComputeMeasuresResult.GraphMeasureValue) {
                res = MeasureLevel.NETWORK;
            } else if (measureValue instanceof AttributeValue) {
                res = MeasureLevel.ATTRIBUTE;
            } else if (measureValue instanceof ComputeMeasuresResult.NodeMeasureValue) {
                res = MeasureLevel.NODE;
            }
            return res;
        }

        private String getTitle(ComputeMeasuresResult.MeasureValue measureValue) {
            String res = new String();
            final String id = measureValue.key.getId();

            // Builds the title as name, " : ", graph ids, then nodeset ids with no separator
            // between them, then " [key = value]" for each parameter; e.g. name "Degree", graphs
            // {"g1"}, nodesets {"agent"} and alpha=0.5 give "Degree : g1agent [alpha = 0.5]".
            res = oraMeasuresModel.getMeasureName(id);
            // This needs getMeasureByID to return a measure for every id that appears in the
            // computed results.
            help = oraMeasuresModel.getMeasureByID(id).getHelp();
            res += " : " + createCommaSeparatedString(measureValue.key.graphIds);
            res += createCommaSeparatedString(measureValue.key.nodesetIds);
            if (!measureValue.key.parameters.isEmpty()) {
                for (Map.Entry<String, Object> me : measureValue.key.parameters.entrySet()) {
                    res += " [" + me.getKey() + " = " + me.getValue() + "]";
                }
            }
            return res;
        }
    }

    /**
     * Stores attribute values as a node measure so they flow through node-level reads; the key id
     * gets the prefix "Attribute: ", and the other key arguments are null.
     */
    private class AttributeValue extends ComputeMeasuresResult.NodeMeasureValue {
        AttributeValue(IPropertyIdentity propertyIdentity, ComputeMeasuresResult.NodeClass nodeClass, float[][] data) {
            super(new ComputeMeasuresResult.MeasureKey("Attribute: " + propertyIdentity.getId(), null, null, null, null), nodeClass, data);
        }
    }

    /**
     * For each NUMBER-type property of the nodeset whose id matches the node class id, builds a
     * matrix with one row per node in nodeset order and one column, then appends an item to
     * listItems without sorting.
     */
    public void addAttributeListItems(MetaMatrix metaMatrix, ComputeMeasuresResult.NodeClass nodeClass, List<ListItem> listItems) {
        Nodeset nodeset = metaMatrix.getNodeset(nodeClass.id);
        for (IPropertyIdentity propertyIdentity : nodeset.getNodePropertyIdentityContainer().getPropertyIdentities()) {
            if (propertyIdentity.getType() == IPropertyIdentity.Type.NUMBER) {
                float[][] data = new float[nodeset.size()][1];
                for (int i = 0; i < nodeset.size(); ++i) {
                    Property property = nodeset.getNode(i).getProperty(propertyIdentity);
                    // Nodes that lack the property get 0.0f, not MISSING_VALUE.
                    data[i][0] = property == null ? 0.0f : Float.valueOf(property.getValue());
                }
                listItems.add(new ListItem(new AttributeValue(propertyIdentity, nodeClass, data)));
            }
        }
    }
}

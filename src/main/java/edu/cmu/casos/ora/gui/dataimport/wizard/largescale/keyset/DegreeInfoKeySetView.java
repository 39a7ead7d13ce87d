/*
 * Shows a read-only grid of nodes with an ID and a degree column, where each row key is a row
 * position that item2node maps to a node index. The two initialize overloads store either
 * whole-number or weighted degrees and null the other array, so only one kind is set at a time.
 * getDegree reads whichever kind was stored. getSelectedNodeMask turns the selected rows back into
 * node indices as a bit mask. clear drops the arrays and empties the model.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class DegreeInfoKeySetView extends KeySetGridView<Integer> {

    private static KeySetProperty NODE_NAME = new KeySetProperty("Node ID", IPropertyIdentity.Type.CATEGORY_TEXT);
    private static KeySetProperty NODE_DEGREE = new KeySetProperty("Degree", IPropertyIdentity.Type.CATEGORY_NUMBER);

    private int[] node2degree;
    private float[] node2degreeWeighted;
    private int[] item2node;
    private String[] item2label;

    protected KeySetModel<Integer> createKeySetModel() {
        return new KeySetModel<Integer>() {
            public List<IPropertyIdentity> getPropertyNames() {
                return Arrays.asList(NODE_NAME, NODE_DEGREE);
            }

            // Labels are indexed by row, but degrees are indexed by the node that item2node gives
            // for that row.
            public String getPropertyValue(Integer row, IPropertyIdentity propertyName) {
                int nodeIndex = item2node[row];
                if (NODE_NAME == propertyName) {
                    // Without labels the ID is the 1-based node index, so node 4 shows "5".
                    return item2label != null
                            ? item2label[row]
                            : String.valueOf(nodeIndex + 1);
                } else if (NODE_DEGREE == propertyName) {
                    return getDegree(nodeIndex);
                }
                return null;
            }

            // Edits are ignored.
            public void setPropertyValue(Integer item, IPropertyIdentity name, Object value) {
            }
        };
    }

    /**
     * Weighted degrees take precedence when they are present; otherwise the whole-number array is
     * read.
     */
    private String getDegree(int node) {
        return String.valueOf(
                node2degreeWeighted != null
                    ? node2degreeWeighted[node]
                    : node2degree[node]);
    }

    public void initialize(int[] node2degree, int[] item2node, String[] labels) {
        this.node2degree = node2degree;
        this.node2degreeWeighted = null;
        this.item2node = item2node;
        this.item2label = labels;
        super.initialize();
    }

    public void initialize(float[] node2degree, int[] item2node, String[] labels) {
        this.node2degree = null;
        this.node2degreeWeighted = node2degree;
        this.item2node = item2node;
        this.item2label = labels;
        super.initialize();
    }

    /**
     * item2label is left as it is, and the next initialize replaces it.
     */
    public void clear() {
        node2degree = null;
        node2degreeWeighted = null;
        item2node = null;
        getKeySetModel().removeAll();
    }

    /**
     * Converts a row key into the node index it stands for.
     */
    public int getNodeIndex(Integer item) {
        return item2node[item];
    }

    /**
     * Gives 0 when neither degree array is set, for example after clear.
     */
    private int getNodeCount() {
        if (node2degree != null) {
            return node2degree.length;
        }
        if (node2degreeWeighted != null) {
            return node2degreeWeighted.length;
        }
        return 0;
    }


    /**
     * Keys run from 0 to item2node.length - 1, and clearing first avoids duplicate rows.
     */
    protected void populateKeySetModel(KeySetModel<Integer> keySetModel) {
        keySetModel.removeAll();
        for (Integer item = 0; item < item2node.length; item++) {
            keySetModel.addItem(item);
        }
    }

    /**
     * The node count only sets the starting size of the BitSet. With item2node {5, 1, 9} and rows
     * 0 and 2 selected, bits 5 and 9 are set, and two rows on the same node set one bit.
     */
    public BitSet getSelectedNodeMask() {
        BitSet nodeMask = new BitSet(getNodeCount());
        for (Integer rowIndex : getSelectedItems()) {
            int nodeIndex = item2node[rowIndex];
            nodeMask.set(nodeIndex);
        }
        return nodeMask;
    }

}

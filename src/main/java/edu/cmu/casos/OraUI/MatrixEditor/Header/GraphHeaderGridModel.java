/*
 * Supplies the cells of a graph matrix header, backed by a NodeList of a nodeset and by the
 * matrix's GraphGridModel for totals. In vertical orientation there is one row per ruler entry,
 * with the node label in column 0 and an optional row-sum column. In horizontal orientation the
 * layout is transposed, with column sums in row 1. Edits rename the node under the edited cell.
 */
package edu.cmu.casos.OraUI.MatrixEditor.Header;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodeList;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

import javax.swing.SwingConstants;

import net.sf.jeppers.grid.AbstractGridModel;
import net.sf.jeppers.grid.RulerModel;

public class GraphHeaderGridModel extends AbstractGridModel {
    private final GraphGridModel graphGridModel;
    private RulerModel ruler;
    /**
     * Holds the nodeset and its ordered node list; header cell indices map to positions in this
     * list.
     */
    private final NodeList nodeList = new NodeList();

    private int orientation;
    private boolean editable = true;

    private boolean showTotals = true;

    public GraphHeaderGridModel(RulerModel ruler, GraphGridModel graphGridModel, Nodeset nodeset,
                                int orientation) {
        super();

        this.graphGridModel = graphGridModel;
        this.ruler = ruler;

        nodeList.setContainerAndList(nodeset);

        this.orientation = orientation;
    }

    public boolean isShowTotals() {
        return showTotals;
    }

    public void setShowTotals(boolean showTotals) {
        this.showTotals = showTotals;
    }

    public Nodeset getNodeset() {
        return nodeList.getContainer();
    }

    public void setNodeset(Nodeset nodeset) {
        nodeList.setContainerAndList(nodeset);
    }

    public List<OrgNode> getNodeList() {
        return nodeList.getList();
    }

    public void setNodeList(List<OrgNode> nodeList) {
        this.nodeList.setList(nodeList);
    }

    public OrgNode getNode(int row, int column) {
        OrgNode n = null;

        // The two orientation checks are independent, so any other orientation value leaves the
        // result null.
        if (orientation == SwingConstants.VERTICAL) {
            n =  nodeList.getNode(row);
        }
        if (orientation == SwingConstants.HORIZONTAL) {
            n = nodeList.getNode(column);
        }

        return n;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Object getValueAt(int row, int column) {
        final OrgNode node = getNode(row, column);

        // The node is looked up before this check, so even a totals cell resolves a node for its
        // index.
        if (isRowOrColumnSum(row, column)) {
            if (orientation == SwingConstants.VERTICAL) { // row sums
                return graphGridModel.getRowSum(row);
            } else { // column sums
                return graphGridModel.getColumnSum(column);
            }
        } else {
            return node.toString();
        }
    }

    private boolean isRowOrColumnSum(int row, int col) {
        boolean isSum = false;

        if (orientation == SwingConstants.VERTICAL) {
            // Index 1 is the totals slot: column 1 in vertical mode and row 1 in horizontal mode,
            // which only exists when getRowCount or getColumnCount reports 2.
            isSum = (col == 1);
        } else {
            isSum = (row == 1);
        }

        return isSum;
    }

    public boolean isCellEditable(int row, int column) {
        return isEditable();
    }

    public void setValueAt(Object obj, int row, int column) {
        // Any edited value is stored as the title of the node at that index, even when the cell is
        // a totals cell.
        getNode(row, column).setTitle(obj.toString());
    }

    /** Returns the node count or the totals count, depending on the orientation. */
    public int getRowCount() {
        int total = -1;

        if (orientation == SwingConstants.VERTICAL) {
            // The length of the header along the grid follows the ruler, not the node list size.
            total = ruler.getCount();
        } else {
            // Two cells across when totals are shown (label and sum), otherwise just the label.
            total = isShowTotals() ? 2 : 1;
        }

        return total;
    }

    public int getColumnCount() {
        int total = -1;

        if (orientation == SwingConstants.HORIZONTAL) {
            total = ruler.getCount();
        } else {
            total = isShowTotals() ? 2 : 1;
        }

        return total;
    }
}

/*
 * Holds the node ids of one nodeset as a key-set model, and gives the grid its visible items and a
 * sort by node title rather than by id. initialize must run first, because it stores the nodeset
 * that the title comparator reads and loads all of that nodeset's ids into the model. The model
 * supplies no node properties of its own.
 */
package edu.cmu.casos.ora.gui.matrixeditor.grid;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Comparator;
import java.util.List;

public class NodeList extends KeySetModel<String> {
    private Nodeset nodeset;

    public NodeList() {
        super();
    }

    /**
     * Stores the nodeset before handing its ids to the superclass, so later title lookups resolve
     * against the same set.
     */
    public void initialize(Nodeset nodeset) {
        this.nodeset = nodeset;
        super.initialize(this.nodeset.getNodeIds());
    }

    /**
     * Returns the currently visible nodes.
     */
    public List<String> getVisibleNodes() {
        return super.getVisibleItems();
    }

    public void add(List<String> elements) {
        super.addItems(elements);
    }

    /**
     * row indexes only the visible items, not all loaded ids.
     */
    public String getVisibleNode(int row) {
        return super.getVisibleElementAt(row);
    }

    public int getVisibleSize() {
        return getVisibleItemCount();
    }

    /**
     * Compares the titles of the nodes, not their ids, with alphanumeric ordering, so "node2"
     * sorts before "node10".
     */
    public void sortAscendingByTitle() {
        Comparator<String> comparator = new NodeTitleComparator(true);
        sort(comparator);
    }

    public void sortDescendingByTitle() {
        Comparator<String> comparator = new NodeTitleComparator(false);
        sort(comparator);
    }

    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        // Returns null; this model defines no property names.
        return null;
    }

    @Override
    public String getPropertyValue(String element, IPropertyIdentity propertyId) {
        return null;
    }

    @Override
    public void setPropertyValue(String element, IPropertyIdentity propertyId, Object value) {
    }

    public Nodeset getNodeset() {
        return nodeset;
    }

    private class NodeTitleComparator implements Comparator<String> {
        private final AlphanumComparator alphaNumComparator = new AlphanumComparator(false);
        private boolean ascending = true;

        NodeTitleComparator(boolean ascending) {
            this.ascending = ascending;
        }

        @Override
        public int compare(final String entityId1, final String entityId2) {
            String title1 = nodeset.getNodeTitle(entityId1);
            String title2 = nodeset.getNodeTitle(entityId2);
            int val = alphaNumComparator.compare(title1, title2);

            // Negating the comparison result reverses the order for the descending sort.
            return ascending ? val : -val;
        }
    }
}

package edu.cmu.casos.neartermanalysis.core.datastructure.strategy;

/**
 * @interface IsolationNodeSelection
 *
 * Based on the different recommendation strategies, we may show user different pages of information for user to choose
 * from. IsolationNodeSelection (an interface) is the base class for different types of node selection tables. This
 * would have getRowCount(), and getValueAt(rowIndex, columnIndex) functions for these tables.
 */

public interface IsolationNodeSelection {
    /**
     * Row count and cell lookup for a node selection table.
     */
    public int getRowCount();
    Object getValueAt(int rowIndex, int columnIndex);
}

/*
 * Lists a meta-matrix's graphs for selection, leaving out each graph whose edge count is zero.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel to select networks.
 */
public class NetworkSelectionPanel extends AbstractSelectionPanel<Graph> {
    @Override
    protected List<Graph> getItems(final MetaMatrix data) {
        final List<Graph> networks = data.getGraphs();
        // Empty graphs are collected first and removed after the loop, so the list is not modified
        // during the for-each iteration.
        final List<Graph> removables = new ArrayList<Graph>();
        for (Graph network : networks) {
            if (network.getEdgeCount() == 0L) {
                removables.add(network);
            }
        }
        networks.removeAll(removables);    // Remove networks without edges
        return networks;
    }
}

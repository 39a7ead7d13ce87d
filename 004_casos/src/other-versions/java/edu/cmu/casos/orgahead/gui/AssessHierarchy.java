/*
 * Detects cycles in a graph by running a depth-first search and recording whether the search
 * reported one. Log and status messages go to the dialog given at construction, which must be
 * non-null for those helpers to work.
 */
package edu.cmu.casos.orgahead.gui;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.AbstractGraphSearch;
import edu.cmu.casos.metamatrix.algorithms.DepthFirstSearch;

public class AssessHierarchy {

    private OrgAheadDialog dialog;
    private boolean cyclesDetected;
    private boolean symmetricEdgesDetected;
    private boolean stingyResources;
    private int maxLevel;

    public AssessHierarchy(OrgAheadDialog dialog) {
        this.dialog = dialog;
    }

    private void spaces(int count) {
        for (int i = 0; i < count; i++) {
            System.out.print("  ");
        }
    }

    private void log(String message) {
        dialog.log(message);
    }

    private void setStatus(String message) {
        dialog.setStatus(message);
    }

    public boolean assessHierarchy(Graph graph, Graph resourceGraph) throws Exception {
        DepthFirstSearch depthFirstSearch = new DepthFirstSearch(graph);
        depthFirstSearch.addListener(new AbstractGraphSearch.EventListener() {
            @Override
            public void foundNode(OrgNode node) {}
            @Override
            public void foundNeighbor(OrgNode node, OrgNode neighbor) {}
            // Only foundCycle changes state; node and neighbor events are ignored. The flag is set
            // from inside the listener, so it is read only once run has returned.
            @Override
            public void foundCycle() { cyclesDetected = true; }
        });
        depthFirstSearch.run();
        return cyclesDetected;
    }
}

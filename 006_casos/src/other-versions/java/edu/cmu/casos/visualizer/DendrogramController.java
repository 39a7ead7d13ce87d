/*
 * Replays the merges of a dendrogram one time step at a time. Edges are keyed by their value,
 * which serves as a merge time, and the nodes of node set 0 are sorted by DendrogramCanvas
 * position. Each step() increments time and, if an edge has that key, joins the two groups it
 * links. groupArray and timeArray are parallel arrays indexed by position minus one.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DendrogramController {

    private final int[] groupArray;
    private final int[] timeArray;
    private final Map<Integer, Edge> edgeMap;
    private final List<OrgNode> nodeList;
    private int time;

    public DendrogramController(MetaMatrix metamatrix) {
        this.edgeMap = makeEdgeList(metamatrix);
        this.nodeList = makeNodeList(metamatrix);
        this.groupArray = new int[nodeList.size()];
        for (int i = 0; i < groupArray.length; i++) {
           groupArray[i] = i + 1;
        }
        this.timeArray = new int[nodeList.size()];
        for (int i = 0; i < timeArray.length; i++) {
           timeArray[i] = 0;
        }
    }

    public Map<Integer,Edge> getEdgeList(MetaMatrix metamatrix) {
        return edgeMap;
    }

    private Map<Integer,Edge> makeEdgeList(MetaMatrix metamatrix) {
         Map<Integer,Edge> newlist = new TreeMap();
        for (Edge e : (Iterable<Edge>) (Iterable) metamatrix.getAllEdges()) {
            // The int cast drops any fraction, and a later edge with the same key replaces an
            // earlier one in the TreeMap.
            newlist.put((int)e.getValue(),e);
        }
        return newlist;
    }

    public List<OrgNode> getNodeList(MetaMatrix metamatrix) {
        return nodeList;
    }

    private List<OrgNode> makeNodeList(MetaMatrix metamatrix) {
        List<OrgNode> newlist = IteratorUtils.toList(metamatrix.getNodeset(0).getNodes());
        Collections.sort(newlist, new Comparator<OrgNode>() {
            @Override
			public int compare(OrgNode n1, OrgNode n2) {
                return DendrogramCanvas.getPosition(n1).compareTo(DendrogramCanvas.getPosition(n2));
             }
          });
        return newlist;
    }

    public int[] getGroupArray() {
        // Hands out a copy, so callers cannot alter the controller's arrays.
        return copyArray(groupArray);
    }

    public int[] getTimeArray() {
        return copyArray(timeArray);
    }

    private int[] copyArray(int[] groups) {
        int[] newgroups = new int[groups.length];
        for (int i = 0; i < groups.length; i++) {
            newgroups[i] = groups[i];
        }
        return newgroups;
    }

    public int getTime() {
        return this.time;
    }

    public void step() {
        time++;
        Edge e = edgeMap.get(time);
        if (e == null) {
            return;
        }
        OrgNode sn = e.getSourceNode();
        OrgNode tn = e.getTargetNode();
        int sp = DendrogramCanvas.getPosition(sn);
        int tp = DendrogramCanvas.getPosition(tn);
        // Positions are treated as 1-based, matching the initial group numbers 1..n.
        int scn = groupArray[sp - 1];
        int tcn = groupArray[tp - 1];
        // Both whole groups take the smaller number. Groups [1,2,3] with an edge at time 1 between
        // positions 2 and 3 become [1,2,2], with times [0,1,1]. An edge at time 2 between
        // positions 1 and 3 then gives [1,1,1], with times [2,2,2].
        int newgroupnum = Math.min(scn,tcn);
        trace.out("time = " + time + " newgroupnum = " + newgroupnum);
        for (int i=0; i < groupArray.length; i++) {
             if ((groupArray[i] == scn) || (groupArray[i] == tcn)) {
                groupArray[i] = newgroupnum;
                timeArray[i] = time;
            }
        }
    }

}

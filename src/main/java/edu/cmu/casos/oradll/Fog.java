package edu.cmu.casos.oradll;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Fog {
    /**
     * Returns null when gr is null. The loop below stops early once splitting has emptied the
     * list, for example when the hierarchy has fewer nodes than groupNum.
     */
    public static List<OrgNode> getFogGroupList(Nodeset gr, int groupNum) {
        if (gr == null)
            return null;

        // start from node "0" and keep splitting the lowest-gain node until enough groups exist
        OrgNode n = gr.getNode("0");
        // n may be null if no node "0" exists. In that case getMinGainNode returns the null entry,
        // and reading its property throws.
        List nodeList = new ArrayList();
        nodeList.add(n);

        trace.out("list size = " + nodeList.size() + " group size = " + groupNum);
        while (nodeList.size() < groupNum && !nodeList.isEmpty()) {
            expandFogNodeList(nodeList, gr, null);
        }

        return nodeList;
    }

    public static void setDisplayWeights(Nodeset gr) {
        MetaMatrix mm = gr.getMetaMatrix();
        List<OrgNode> nodeList = gr.getNodeList();
        for (OrgNode n: nodeList) {
            double maxWeight = 0.0;
            Set neighbors = n.getNeighborNodes();
            // determine the maxWeight
            for (Object o : neighbors) {
                OrgNode neighbor = (OrgNode) o;

                if (neighbor.getContainer() == gr) {
                    continue;
                }

                // Only the first graph between the two nodesets is used. That graph must contain a
                // link from n to neighbor, or l is null.
                List<Graph> gg = mm.getIncidentGraphs(gr, neighbor.getContainer());
                Edge l = (gg.get(0)).getLink(n, neighbor);

                double w = l.getValue();

                if (w > maxWeight)
                    maxWeight = w;
            }

            for (Object obj : n.getNeighborNodes()) {
                OrgNode neighbor = (OrgNode) obj;

                if (neighbor.getContainer() == gr) {
                    continue;
                }

                List<Graph> gg = mm.getIncidentGraphs(gr, neighbor.getContainer());
                Edge l = (gg.get(0)).getLink(n, neighbor);
                double w = l.getValue();

            }
        }
    }

      /**
       * Replaces the node with the lowest gain by its children not yet in the list. The list grows
       * by the number of such children minus one, so a node with one such child leaves the size
       * unchanged. The n parameter is not read.
       */
      public static void expandFogNodeList(List<OrgNode> nodeList, Nodeset gr, OrgNode n) {
          trace.out("expand: nodeList = " + nodeList);
          OrgNode minNode = getMinGainNode(nodeList);
          nodeList.remove(minNode);
          trace.out("removed minGainNode = " + minNode);
          for (OrgNode child : findFogChildren(minNode, gr)) {
              if (!nodeList.contains(child))
                  nodeList.add(child);
          }
      }

    static OrgNode getMinGainNode(List<OrgNode> nodeList) {
        float minGain = Float.MAX_VALUE;
        OrgNode ret = null;

        for (OrgNode n : nodeList) {
            String g = n.getProperty("gain").getValue();

            float gain;

            try {
                // A gain that cannot be parsed counts as -1, which makes that node the first
                // candidate to split, ahead of any node with a non-negative gain.
                gain = new Float(g).floatValue();
            } catch (Exception e) {
                trace.out("minGain: caught parse exception " + e);
                gain = -1;
            }

            // On ties the earliest node keeps its place, because the comparison is strict.
            if (ret == null || gain < minGain) {
                minGain = gain;
                ret = n;
            }
        }

        return ret;
    }

    /**
     * Children are neighbors in the same nodeset whose numeric id is larger than n's id. All ids
     * must parse as integers, or a NumberFormatException is thrown.
     */
    static List<OrgNode> findFogChildren(OrgNode n, Nodeset group) {
        List<OrgNode> childList = new ArrayList<OrgNode>();
        Set neighbors = n.getNeighborNodes();
        int nodeId = Integer.parseInt(n.getId());
        for (Object neighbor1 : neighbors) {
            OrgNode neighbor = (OrgNode) neighbor1;
            if (neighbor.getContainer() != group)
                continue;
            int id = Integer.parseInt(neighbor.getId());
            if (id > nodeId) {
                childList.add(neighbor);
            }
        }
        return childList;
    }

}

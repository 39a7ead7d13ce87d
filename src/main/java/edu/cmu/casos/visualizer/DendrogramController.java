/*
 * Tracks how nodes merge into groups as edges are applied one at a time in the order of their
 * integer values. Each node starts in its own group, numbered by its 1-based position. Each step()
 * moves time forward by one, finds the edge whose value equals the new time, and gives both
 * endpoint groups the smaller group number, recording the time for every node it relabels. Callers
 * read copies of the arrays between steps.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Class that coordinates sequencing between a MetaMatrix and Dendrogram */
public class DendrogramController {
  /**
   * Index is position - 1 and the value is the group number; each node starts as its own position.
   */
  private final int[] groupArray;
  private final int[] timeArray;
  /**
   * Keyed by the edge value cast to int, so 2.7 becomes 2, and edges with the same key keep only
   * the last one.
   */
  private final Map<Integer,Edge> edgeMap;
  private final List<OrgNode> nodeList;
  private int time;

  public DendrogramController(MetaMatrix metaMatrix) {
    this.edgeMap = makeEdgeList(metaMatrix);
    // Takes the first nodeset sorted by position, so list index i holds position i + 1.
    this.nodeList = makeNodeList(metaMatrix);

    groupArray = new int[nodeList.size()];
    for(int x = 0; x < groupArray.length; x++) {
      groupArray[x] = x+1;
    }

    // Step at which each node last joined a group
    timeArray = new int[nodeList.size()];
    for(int x = 0; x < timeArray.length; x++) {
      timeArray[x] = 0;
    }
  }

  /**
   * Ignores its argument and returns the map built in the constructor; getNodeList does the same
   * with its list.
   */
  public Map<Integer,Edge> getEdgeList(MetaMatrix metaMatrix) {
    return edgeMap;
  }

  private Map<Integer,Edge> makeEdgeList(MetaMatrix metaMatrix) {
    List<Edge> edgeList = metaMatrix.getAllEdgesList();
    Map<Integer,Edge> edgeMap = new TreeMap();
    for(Edge edge : edgeList) {
      edgeMap.put((int)edge.getValue(), edge);
    }
    return edgeMap;
  }

  public List<OrgNode> getNodeList(MetaMatrix metaMatrix) {
    return nodeList;
  }

  private List<OrgNode> makeNodeList(MetaMatrix metaMatrix) {
    List<OrgNode> list = metaMatrix.getNodeset(0).getNodeList();
    List<OrgNode> orderedNodeList = new ArrayList<OrgNode>(list);
    Collections.sort(orderedNodeList, new Comparator<OrgNode>() {
      public int compare(OrgNode o1, OrgNode o2) {
        return DendrogramCanvas.getPosition(o1).compareTo(DendrogramCanvas.getPosition(o2));
      }
    });
    return orderedNodeList;
  }


  /**
   * Returns copies so that snapshots taken between steps do not change when later steps run.
   */
  public int[] getGroupArray() {
    return copyArray(groupArray);
  }
  public int[] getTimeArray() {
    return copyArray(timeArray);
  }

  private int[] copyArray(int[] src) {
    int[] result = new int[src.length];
    for(int i = 0; i < src.length; i++)
      result[i] = src[i];
    return result;
  }

  public int getTime() {
    return time;
  }

  /**
   * With groups [1,2,3,4], an edge of value 1 between positions 2 and 4 gives groups [1,2,3,2] and
   * times [0,1,0,1]. A value-2 edge between positions 1 and 4 then gives [1,1,3,1] and [2,2,0,2].
   * If no edge has the new time's value, only time advances.
   */
  public void step() {
    time++;
    final Edge edge = edgeMap.get(time);
    if (edge == null)
      return;
    final OrgNode source = edge.getSourceNode();
    final OrgNode target = edge.getTargetNode();
    int p = DendrogramCanvas.getPosition(source);
    int q = DendrogramCanvas.getPosition(target);
    int sourceGroup = groupArray[p - 1];
    int targetGroup = groupArray[q - 1];
    int newGroup = Math.min(sourceGroup, targetGroup);
    trace.out("time = " + time + " newgroupnum = "+ newGroup);
    for (int x = 0; x < groupArray.length; x++) {
      if (groupArray[x] == sourceGroup ||  groupArray[x] == targetGroup) {
        groupArray[x] = newGroup;
        timeArray[x] = time;
      }
    }
  }


}

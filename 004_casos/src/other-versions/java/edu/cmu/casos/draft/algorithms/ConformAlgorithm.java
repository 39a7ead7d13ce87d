/*
 * Background task that makes every meta-network in a series agree on node classes and node ids.
 * The first pass builds one id set per node class id. In union mode it collects every id seen. In
 * intersect mode it seeds from the first meta-network and then keeps only the ids and node classes
 * present in each later one. The second pass edits each meta-network in place: union adds missing
 * classes and nodes, and intersect removes the nodes and classes that are not in the result.
 * Progress goes out through setProgress and "progressNote" property changes, and cancellation is
 * checked between meta-networks.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingWorker;

public class ConformAlgorithm extends SwingWorker<Void, String> {

  public enum Method {

    UNION, INTERSECT,
  };
  private final IMetaMatrixSeries series;
  private final Method method;
  /**
   * Keyed by node class id; each Value keeps the first nodeset seen with that id (for its type and
   * error messages) and the running id set.
   */
  private final Map<String, Value> conformSetMap = new HashMap<String, Value>();

  public ConformAlgorithm(IMetaMatrixSeries series, Method method) {
    this.series = series;
    this.method = method;
  }

  private void computeConformNodeset(Method method, MetaMatrix metaMatrix) throws Exception {
    for (Nodeset nodeset : metaMatrix.getNodesets()) {
      computeConformNodeset(method, nodeset);
    }
  }

  /**
   * In intersect mode a class missing from the map is ignored here; classes missing from a
   * meta-network are dropped later in doInBackground.
   */
  private void computeConformNodeset(Method method, Nodeset nodeSet) throws Exception {
    if (method == Method.UNION) {
      Value value = getOrCreateConformSet(nodeSet);
      value.addAll(nodeSet.getIDSet());
    } else {
      Value value = conformSetMap.get(nodeSet.getId());
      if (value != null) {
        value.retainAll(nodeSet.getIDSet());
      }
    }
  }

  private Value getOrCreateConformSet(Nodeset nodeSet) throws Exception {
    String id = nodeSet.getId();
    Value value = conformSetMap.get(id);
    if (value == null) {
      value = new Value(nodeSet);
      conformSetMap.put(id, value);
    } else if (value.getNodeset().getNodesetType() != nodeSet.getNodesetType()) {
      throw new Exception("Could not conform the node classes. The node class " + nodeSet.getId()
              + " was first found with type " + value.getNodeset().getType()
              + " in meta-network " + value.getNodeset().getMetaMatrix().getId() + ", but"
              + " then with type " + nodeSet.getType() + " in meta-network "
              + nodeSet.getMetaMatrix().getId());
    }
    return value;
  }

  @Override
  protected Void doInBackground() throws Exception {
    int size = series.size();

    int i = 0;
    for (MetaMatrix metaMatrix : series) {
      if (isCancelled()) {
        break;
      }
      
      // i is incremented after use, so with 4 meta-networks progress goes 0, 25, 50, 75, and i
      // equals 1 only while handling the first one.
      setProgress(100 * i++ / size);
      firePropertyChange("progressNote", "", "Computing conform sets...");
      // The first meta-network always seeds by union, even in intersect mode, so the intersection
      // starts from its ids rather than from an empty set.
      if (method == Method.UNION || i == 1) {
        computeConformNodeset(Method.UNION, metaMatrix);
      } else {
        computeConformNodeset(Method.INTERSECT, metaMatrix);
        Set<String> presentIds = new HashSet<String>();
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
          presentIds.add(nodeset.getId());
        }
        // Removing from keySet removes the map entries, so a node class absent from any
        // meta-network drops out of the intersection entirely.
        conformSetMap.keySet().retainAll(presentIds);
      }
    }
    
    int j = 0;
    // Second pass over the same series; progress restarts at 0 because conforming now edits each
    // meta-network.
    for (MetaMatrix metaMatrix : series) {
      if (isCancelled()) {
        break;
      }
      
      setProgress(100 * j++ / size);
      firePropertyChange("progressNote", "", metaMatrix.getId());
      if (method == Method.UNION) {
        conformUnion(metaMatrix);
      } else {
        conformIntersect(metaMatrix);
      }
    }

    return null;
  }

  private void conformUnion(MetaMatrix metaMatrix) {
    for (Map.Entry<String, Value> entry : conformSetMap.entrySet()) {
      Value value = entry.getValue();
      // A missing node class is created with the id and type of the first nodeset recorded for it.
      Nodeset nodeClass = metaMatrix.getOrCreateNodeClass(value.getNodeset().getId(), value.getNodeset().getType());
      for (String id : value.getIds()) {
        if (nodeClass.getNode(id) == null) {
          nodeClass.createNode(id);
        }
      }
    }
  }

  private void conformIntersect(MetaMatrix metaMatrix) {
    // Both loops iterate over copies because nodes and nodesets are removed from the live
    // collections inside them.
    for (Nodeset nodeset : new ArrayList<Nodeset>(metaMatrix.getNodesets())) {
      Value value = conformSetMap.get(nodeset.getId());
      if (value != null) {
        for (OrgNode node : new ArrayList<OrgNode>(nodeset.getNodeList())) {
          if (!value.getIds().contains(node.getId())) {
            nodeset.removeNode(node);
          }
        }
      } else {
        metaMatrix.removeNodeset(nodeset);
      }
    }
  }

  /**
   * Internal data structure used to compute conform operation.
   */
  final class Value {

    private final Nodeset nodeset;
    private final Set<String> ids;

    public Value(Nodeset nodeset) {
      ids = new HashSet<String>();
      this.nodeset = nodeset;
      // The set is filled from its own nodeset here, and the union path then adds the same ids
      // again; the set ignores the duplicates.
      this.ids.addAll(nodeset.getIDSet());
    }

    public Nodeset getNodeset() {
      return nodeset;
    }

    public Set<String> getIds() {
      return ids;
    }

    public void addAll(List<String> list) {
      ids.addAll(list);
    }

    public void retainAll(List<String> list) {
      ids.retainAll(list);
    }
  }
}

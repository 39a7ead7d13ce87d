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

/**
 * Makes every meta-network in a series share the same nodes, in two passes: compute conform sets,
 * then apply them.
 */
public class ConformAlgorithm extends SwingWorker<Void, String> {
	private final IMetaMatrixSeries series;
	private final Method method;
	/**
	 * Keyed by nodeset id; each Value remembers the first nodeset seen with that id, whose type
	 * and class are used later.
	 */
	private final Map<String, Value> conformSetMap = new HashMap<String, Value>();

	public enum Method {
		UNION, INTERSECT;
	}

	final class Value {
		private final Nodeset nodeset;
		private final Set<String> ids = new HashSet<String>();
		
		public Value(Nodeset nodeset) {
			this.nodeset = nodeset;
			// The id set is copied, so later union or intersection never changes the nodeset
			// itself.
			ids.addAll(nodeset.getIDSet());
		}

		public Nodeset getNodeset() {
			return nodeset;
		}
		
		public Set<String> getIds() {
			return ids;
		}

		public void addAll(List<String> idList) {
			ids.addAll(idList);
		}

		public void retainAll(List<String> idList) {
			ids.retainAll(idList);
		}
	}
	
	/**
	 * Conforms the nodesets in the MetaMatrixSeries with the given method. Conform sets are computed
	 * into Value objects during doInBackground() and then applied to each meta-network.
	 * 
	 * @param series
	 * @param method
	 */
	public ConformAlgorithm(IMetaMatrixSeries series, Method method) {
		this.series = series;
		this.method = method;
	}

	/**
	 * Computes the conform nodesets according to the given method.<br>
	 * <br>
	 * A union method adds all of the nodes to the conform set belonging to the nodesets of the meta-matrix.<br>
	 * <br>
	 * An intersect method removes those nodes not belonging to the nodesets of the meta-matrix.<br>
	 * <br>
	 * @param method
	 * @param metaMatrix
	 * @throws Exception 
	 */
	private void computeConformNodeset(Method method, MetaMatrix metaMatrix)
			throws Exception {
		List<Nodeset> nodesetList = metaMatrix.getNodesets();
		for (Nodeset nodeset: nodesetList) {
			computeConformNodeset(method, nodeset);
		}
	}

	/**
	 * Computes conform nodeset.
	 * 
	 * @param method options are union or intersect
	 * @param nodeset the nodeset to add to the conform set
	 * @throws Exception 
	 */
	private void computeConformNodeset(Method method, Nodeset nodeset) throws Exception {
		if (method == Method.UNION) {
			Value value = getOrCreateConformSet(nodeset);
			value.addAll(nodeset.getIDSet());
		} else {
			// Intersection only narrows sets that already exist; nodesets absent from the first
			// meta-network are never added.
			Value value = conformSetMap.get(nodeset.getId());
			if (value != null) {
				value.retainAll(nodeset.getIDSet());
			}
		}
	}

	/**
	 * Retrieves the existing Value or creates a new one if not found in the conformSetMap. Tests whether
	 * the existing nodeset class matches the new nodeset to conform. Throws exception if different.
	 * 
	 * @param nodeset
	 * @return the conform set for the nodeset id
	 * @throws Exception
	 */
	private Value getOrCreateConformSet(Nodeset nodeset) throws Exception {
		String nodesetId = nodeset.getId();
		Value value = conformSetMap.get(nodesetId);
		if (value == null) {
			value = new Value(nodeset);
			conformSetMap.put(nodesetId, value);
		} else if (value.getNodeset().getNodesetType() != nodeset.getNodesetType()){
			throw new Exception("Could not conform the nodesets. The nodeset " + nodeset.getId() + " was first found with class " + value.getNodeset().getType() + " in meta-network " + value.getNodeset().getMetaMatrix().getId() + ", but then with class " + nodeset.getType() + " in meta-network " + nodeset.getMetaMatrix().getId());
		}
		return value;
	}

	protected Void doInBackground() throws Exception {
		int count = series.size();
		int index = 0;
		for (MetaMatrix metaMatrix: series) {
			if (isCancelled()) {
				break;
			}
			// Progress runs from 0 to just under 100 in each pass; an empty series skips both
			// loops, so count zero is never divided by.
			setProgress(100 * index++ / count); 
			// Determine the conform sets
			firePropertyChange("progressNote", "", "Computing conform sets...");
			// index was already incremented, so index == 1 is the first meta-network: it seeds the
			// sets by union even for intersection.
			if (method == Method.UNION || index == 1) {
				computeConformNodeset(Method.UNION, metaMatrix);
			} else {
				computeConformNodeset(Method.INTERSECT, metaMatrix);			
				conformSetMap.keySet().retainAll(metaMatrix.getNodesetIds());
			}
		}

		index = 0;
		for (MetaMatrix metaMatrix: series) {
			if (isCancelled()) {
				break;
			}
			setProgress(100 * index++ / count); 
			// Conform to the computed conform sets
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
		for (Map.Entry<String, Value> entry: conformSetMap.entrySet()) {
			Value value = entry.getValue();
			// Missing nodesets are created using the id and type of the first nodeset recorded for
			// that id.
			Nodeset nodeset = metaMatrix.getOrCreateNodeClass(value.getNodeset().getId(), value.getNodeset().getType());
			Set<String> idSet = value.getIds();
			for (String id: idSet) {
				if (nodeset.getNode(id) == null) {
					nodeset.createNode(id);
				}
			}
		}
	}

	private void conformIntersect(MetaMatrix metaMatrix) {
		List<Nodeset> nodesetList = metaMatrix.getNodesets();
		// Copies are iterated because nodes and nodesets are removed from the lists while looping.
		for (Nodeset nodeset: new ArrayList<Nodeset>(nodesetList)) {
			Value value = conformSetMap.get(nodeset.getId());
			if (value != null) {
				List<OrgNode> nodeList = nodeset.getNodeList();
				for (OrgNode node: new ArrayList<OrgNode>(nodeList)) {
					if (!value.getIds().contains(node.getId())) {
						nodeset.removeNode(node);
					}
				}
			} else {
				// Nodesets with no conform set are dropped entirely under intersection.
				metaMatrix.removeNodeset(nodeset);
			}
		}
	}

}

/*
 * Makes every meta-network in a series hold the same node ids in nodesets that share an id. The
 * first pass builds a set of ids for each nodeset id, as a union or as an intersection across the
 * series. The second pass edits each meta-network to match: union adds the missing nodes and
 * nodesets, and intersect removes the extra nodes and removes nodesets that have no set. A
 * workQueue, if present, receives progress reports, and cancelling it stops either pass at the
 * next meta-network.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.util.WorkQueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConformAlgorithm {
	public static enum Method {
		UNION("Union"),
		INTERSECT("Intersect");

		String label;
		Method(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private final IMetaMatrixSeries series;
	private final Method method;
	private WorkQueue workQueue;

	public ConformAlgorithm(IMetaMatrixSeries series, Method method) throws Exception {
		this.series = series;
		this.method = method;
		UnionMetaMatrix.MetaMatrixUnionTypes.validate(series);
	}

	public WorkQueue getWorkQueue() {
		return workQueue;
	}

	public void setWorkQueue(WorkQueue workQueue) {
		this.workQueue = workQueue;
	}

	/**
	 * This map is keyed by nodeset id. In intersect mode it ends up holding only the ids of
	 * nodesets that appear in every meta-network.
	 */
	private final Map<String, Value> conformSetMap = new HashMap<String, Value>();

	private void computeConformNodeset(Method m, MetaMatrix matrix) throws Exception {
		for (Nodeset ns : (List<Nodeset>) (List) matrix.getNodesets()) {
			computeConformNodeset(m, ns);
		}
	}

	/**
	 * In intersect mode, a nodeset id that was not present in the first meta-network has no entry
	 * and is ignored, so it can never join the conform sets.
	 */
	private void computeConformNodeset(Method m, Nodeset nodeset) throws Exception {
		if (m == Method.UNION) {
			getOrCreateConformSet(nodeset).addAll(nodeset.getNodeIds());
		}
		else { //Method.INTERSECT
			Value v = conformSetMap.get(nodeset.getId());
			if (v != null) {
				v.retainAll(nodeset.getNodeIds());
			}
		}
	}

	/**
	 * The same nodeset id with two different nodeset types throws. In intersect mode only the
	 * first meta-network goes through this check.
	 */
	private Value getOrCreateConformSet(Nodeset nodeset) throws Exception {
		String nodesetId = nodeset.getId();
		Value value = conformSetMap.get(nodesetId);
		if (value == null) {
			value = new Value(nodeset);
			conformSetMap.put(nodesetId, value);
		}
		else if (value.getNodeset().getNodesetType() != nodeset.getNodesetType()) {
			throw new Exception("Could not conform the nodesets. The nodeset " + nodeset.getId() 
					+ " was first found with class " + value.getNodeset().getType() + " in meta-network " + value.getNodeset().getMetaMatrix().getId()
					+ ", but then with class " + nodeset.getType() + " in meta-network " + nodeset.getMetaMatrix().getId());
		}
		return value;
	}

	final class Value {
		private final Nodeset nodeset;
		/**
		 * The set starts with the first nodeset's ids, so a later addAll only extends it.
		 */
		private final Set<String> ids = LargeScaleUtils.createStringHashSet();
		public Value(Nodeset nodeset) {
			this.nodeset = nodeset;
			ids.addAll(nodeset.getNodeIds());
		}
		public Nodeset getNodeset() {
			return nodeset;
		}
		public Set<String> getIds() {
			return ids;
		}
		public void addAll(Collection<String> ids) {
			this.ids.addAll(ids);
		}
		public void retainAll(Collection<String> ids) {
			this.ids.retainAll(ids);
		}
	}

	/**
	 * Returns false only when a workQueue exists and has been cancelled. Without a workQueue,
	 * progress is never reported and the work always continues.
	 */
	protected boolean setProgress(String message, int percent) {
		if (workQueue == null) {
			return true;
		}
		else if (workQueue.isCancelled()) {
			return false;
		}
		else {
			workQueue.setProgress("Computing conform sets...", percent);
			return true;
		}
	}
	
	public void run() throws Exception {
		int total = series.size();
		int count=0;
		for (Iterator it = series.iterator(); it.hasNext();) {
			MetaMatrix matrix = (MetaMatrix) it.next();
			// count increases after the percent is computed. With 4 meta-networks this reports 0,
			// 25, 50 and 75. An empty series never enters the loop, so total is never used as a
			// divisor.
			if (!setProgress("Computing conform sets...", 100*count++/total)) {
				break;
			}

			// The first meta-network seeds the sets in intersect mode too, since an intersection
			// needs a starting set.
			if (method == Method.UNION || count == 1) {
				computeConformNodeset(Method.UNION, matrix);
			}
			else {
				computeConformNodeset(Method.INTERSECT, matrix);
				Set<String> presentIds = LargeScaleUtils.createStringHashSet();
				for (Nodeset ns : (List<Nodeset>) (List) matrix.getNodesets()) {
					presentIds.add(ns.getId());
				}
				// Nodeset ids missing from this meta-network drop out of the map, so those
				// nodesets are later removed from every meta-network.
				conformSetMap.keySet().retainAll(presentIds);
			}
		}
		
		count=0;
		for (Iterator it = series.iterator(); it.hasNext();) {
			MetaMatrix matrix = (MetaMatrix) it.next();
			if (!setProgress(matrix.getId(), 100*count++/total)) {
				break;
			}

			// Events stay off during the bulk edit. The finally block restores the previous
			// setting and fires one change event even if the conform step throws.
			boolean prevEnableEvents = matrix.setEnableEvents(false);
			try {
				if (method == Method.UNION) {
					conformUnion(matrix);
				}
				else {
					conformIntersect(matrix);
				}
			}
			finally {
				matrix.setEnableEvents(prevEnableEvents);
				matrix.fireChangeEvent();
			}

		}
	}
	private void conformUnion(MetaMatrix matrix) {
		for (Map.Entry<String, Value> entry : conformSetMap.entrySet()) {
			Value v = entry.getValue();
			matrix.getOrCreateNodeset(v.getNodeset().getId(), v.getNodeset().getType()).addNodes(v.ids);
		}
	}

	private void conformIntersect(MetaMatrix matrix) {
		// The loop iterates over a copy because removeNodeset changes the meta-network's nodeset
		// list.
		for (Nodeset ns : new ArrayList<Nodeset>((List<Nodeset>) (List) matrix.getNodesets())) {
			Value v = conformSetMap.get(ns.getId());
			if (v != null) {
				List<String> nodesToRemove = new ArrayList<String>();
				for (String nodeId : (List<String>) (List) ns.getNodeIds()) {
					if (!v.getIds().contains(nodeId)) {
						nodesToRemove.add(nodeId);
					}
				}
				ns.removeNodes(nodesToRemove);
			}
			else {
				matrix.removeNodeset(ns);
			}
		}
	}
}

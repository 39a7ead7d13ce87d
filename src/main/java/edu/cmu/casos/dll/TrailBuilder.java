package edu.cmu.casos.dll;

import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.Duration;
import edu.cmu.casos.dataimport.trails.EgoNodesetTrail;
import edu.cmu.casos.dataimport.trails.EgoTrailsDataset;
import edu.cmu.casos.dataimport.trails.TrailFactory;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrailBuilder {

	private EgoTrailsDataset dataset;
	private DateMode dateMode = DateMode.ORDINAL;

	/** The ids of nodes to be included in the Nodeset trail */
	private Set<String> egoNodeIdMask = new THashSet<String>();

	/** Maps a nodeset Id to a set of node Ids to be included for that nodeset in the node attributes in the meta network*/
	private Map<String, Set<String>> targetNodeIdMaskMap = new HashMap<String, Set<String>>();

	private String errorMessage = null;

	/**
	 * Create a new dataset for the given ego nodeset
	 * @param egoNodesetId
	 * @param egoNodesetTypeString
	 * @param dateModeString the name of a DateMode constant
	 */
	public void create(String egoNodesetId, String egoNodesetTypeString, String dateModeString) {
		clearError();
		egoNodeIdMask.clear();
		targetNodeIdMaskMap.clear();
		// valueOf throws IllegalArgumentException for an unknown name, and the masks are already
		// cleared at that point.
		dateMode = DateMode.valueOf(dateModeString);
		NodesetInfo egoNodesetInfo = new NodesetInfo(egoNodesetId, NodesetType.parse(egoNodesetTypeString));
		dataset = new EgoTrailsDataset(egoNodesetInfo);
	}

	/**
	 * Set the list of ids to include in the Nodeset trail.
	 * If this list is empty, all the ids will be included
	 * in the Nodeset trail.
	 *
	 * @param nodeIds
	 */
	public void setEgoNodeIds(String[] nodeIds) {
		clearError();
		egoNodeIdMask.clear();
		// Replaces the earlier mask instead of adding to it; a null array throws.
		for (String s : nodeIds) {
			egoNodeIdMask.add(s);
		}
	}

	/**
	 * Set the given list of ids as the set of ids for the given nodeset.
	 * @param nodesetId
	 * @param nodeIds
	 */
	public void setTargetNodeIds(String nodesetId, String[] nodeIds) {
		clearError();
		// Replaces any mask held for this nodeset. An empty array keeps no targets, unlike a
		// missing entry, which keeps all of them.
		Set<String> s = LargeScaleUtils.createStringHashSet();
		for (String nodeId : nodeIds) {
			s.add(nodeId);
		}
		targetNodeIdMaskMap.put(nodesetId, s);
	}

	public boolean populateTrail(MetaMatrix mm, String graphId, String label) {
 		clearError();
		if (dataset == null) {
			setError("Dataset is null: call create TrailBuiler.create before populating the trail.");
			return false;
		}
		Graph graph = mm.getGraph(graphId);
		if (graph == null) {
			// A missing graph counts as success and leaves the dataset unchanged.
			return true; // successfully populated nothing!
		}
		Nodeset sourceNodeset = graph.getSourceNodeset();
		Nodeset targetNodeset = graph.getTargetNodeset();

		// The ego nodeset is matched without regard to case, but target masks are looked up by
		// exact id.
		if (!sourceNodeset.getId().equalsIgnoreCase(dataset.getEgoNodeset().getId())) {
			setError("State network is not Ego x State");
			return false;
		}

		/* Initialize to avoid erroneous compiler warning "... may not have been assigned." */
		EgoNodesetTrail trails = null;
		Nodeset targetTrailNodeset = null;

		try {
			targetTrailNodeset = dataset.getOrCreateTargetNodeset(targetNodeset.getInfo());

			trails = dataset.getOrCreateEgoNodesetTrail(targetTrailNodeset, label, dateMode);

		} catch (Exception e) {
			setError(e);
			return false;
		}

		final Set<String> targetNodeIds = targetNodeIdMaskMap.get(targetNodeset.getId());
		final MetaDate date = mm.getDate();

		/**
		 * Fill in the target trail with target information from the given metamatrix.
		 */
		try {
			for (int i = 0 ; i < sourceNodeset.size(); ++i) {
				String nodeId = sourceNodeset.getNodeId(i);
				// An empty ego mask lets every source node through.
				if (!egoNodeIdMask.isEmpty() && !egoNodeIdMask.contains(nodeId)) {
					continue; // not in the mask.
				}
				int egoIndex = dataset.getOrCreateEgoIndex(nodeId);

				String egoTitle = sourceNodeset.getNodeTitle(nodeId);
				if (egoTitle != null) {
					dataset.setEgoTitle(nodeId, egoTitle);
				}
				int targetIndices[] = graph.getTargetIndices(i);
				if (targetIndices == null) {
					continue;
				}
				for (int targetIndex : targetIndices) {
					String nodeId2 = targetNodeset.getNodeId(targetIndex);

					if (targetNodeIds == null || targetNodeIds.contains(nodeId2)) {
						// ORDINAL mode only keeps the order of appends; the other modes stamp each
						// entry with the MetaMatrix date.
						if (dateMode == DateMode.ORDINAL) {
							trails.append(egoIndex, nodeId2);
						} else {
							trails.add(egoIndex, nodeId2, date);
						}

						String targetTitle = targetNodeset.getNodeTitle(nodeId2);
						if (targetTitle != null) {
							targetTrailNodeset.setNodeTitle(nodeId2, targetTitle);
						}
					}
				}
			}
		} catch (Exception e) {
			setError(e);
			return false;
		}
		return true;
	}


	/**
	 * Create a meta network from the given trails dataset.
	 * @param maxNumProperties
	 * @param includeNodeAttributes
	 * @param includeTrailAttributes
	 * @param trailAttributeFrequencyString the name of a MetaDateUtils.DateIncrementOption; an unknown name gives null
	 * @param dateIncrementUnitCount
	 */
	public MetaMatrix createTrailMetaNetwork(int maxNumProperties, boolean includeNodeAttributes,
			boolean includeTrailAttributes, String trailAttributeFrequencyString, int dateIncrementUnitCount) {
		clearError();
		MetaMatrix result = null;
		try {
			// The mask is copied so filling it with all ego ids does not change egoNodeIdMask.
			List<String> idsMask = new ArrayList<String>(egoNodeIdMask);

			if (idsMask.isEmpty()) {
				/* use all the nodes as the mask if the mask is empty */
				idsMask.addAll(dataset.getEgoNodeset().getNodeIds());
			}
			Map<Nodeset, BitSet> targetNodesetBitSetMap = getTargetNodesetBitSetMap();
			/* TODO: The usage of MetaDateUtils.DateElement and DateMode is confusing.
			 * This conversion from a string should not be part of the common API.
			 * */
			MetaDateUtils.DateIncrementOption trailAttributeFrequency = null;
			try {
				trailAttributeFrequency = MetaDateUtils.DateIncrementOption.valueOf(trailAttributeFrequencyString);
			} catch (Exception e) {
				// ignore and use null
			}
			// A null frequency goes into the Duration unchanged; how it is treated depends on
			// Duration.
			Duration duration = new Duration(trailAttributeFrequency, 1);

			result = TrailFactory.createOutputTransitionNetworks("Trails Summary", dataset, dataset.getEgoNodesetTrails(), idsMask,
					targetNodesetBitSetMap, duration, maxNumProperties,
					"*", /* egonodes for trail comparison */
					includeNodeAttributes, includeTrailAttributes, dateIncrementUnitCount);
		} catch (Exception e) {
			setError(e);
		}

		return result;
	}

	private Map<Nodeset,BitSet> getTargetNodesetBitSetMap() {
		Map<Nodeset,BitSet> map = new HashMap<Nodeset,BitSet>();
		for (Nodeset nodeset : dataset.getTargetNodesets()) {
			BitSet b = new BitSet(nodeset.size());
			Set<String> ids = targetNodeIdMaskMap.get(nodeset.getId());
			if (ids != null) {
				for (String id : ids) {
					int index = nodeset.getNodeIndex(id);
					if (index >= 0) {
						b.set(index);
					}
				}
			} else {
				/* select all of the nodes */
				b.flip(0, nodeset.size());
			}
			map.put(nodeset, b);
		}

		return map;
	}


	/************************************************************************/
	/** Error handling methods **/

	public String getErrorMessage() { return errorMessage; }
	private void clearError() { errorMessage = null; }
	private void setError(String message) { errorMessage = message; }
	private void setError(Exception e) {
		// The message can be null, so getErrorMessage can return null after a failure.
		e.printStackTrace();
		errorMessage = e.getMessage();
	}

}

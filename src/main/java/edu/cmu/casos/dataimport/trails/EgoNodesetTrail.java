package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

/**
 * One trail: for each ego of the ego nodeset (by ego index), the ego's trail through the target nodeset.
 */
public class EgoNodesetTrail {
	private final Nodeset targetNodeset;
	private final String trailId;
	private final DateMode dateMode;
	private final String entryStateId;
	private final String exitStateId;
	private final List<EgoTrail> egoTrails = new ArrayList<EgoTrail>();
	/** In PERIOD mode the time stamp of an entry is the index of its time period here. */
	private final List<String> timePeriods = new ArrayList<String>();

	public EgoNodesetTrail(Nodeset targetNodeset, String trailId, int egoCount, DateMode dateMode,
			String entryStateId, String exitStateId) {
		this.targetNodeset = targetNodeset;
		this.trailId = trailId;
		this.dateMode = dateMode;
		this.entryStateId = entryStateId;
		this.exitStateId = exitStateId;
		// Egos are created up front. An ego index must stay below getEgoCount, or the list lookup
		// throws.
		appendEgos(egoCount);
	}

	public Nodeset getTargetNodeset() {
		return targetNodeset;
	}

	public String getTrailId() {
		return trailId;
	}

	public DateMode getDateMode() {
		return dateMode;
	}

	public String getEntryStateId() {
		return entryStateId;
	}

	public String getExitStateId() {
		return exitStateId;
	}

	public int getEgoCount() {
		return egoTrails.size();
	}

	public void appendEgos(int count) {
		for (int i = 0; i < count; ++i) {
			egoTrails.add(new EgoTrail());
		}
	}

	public EgoTrail get(int egoIndex) {
		return egoTrails.get(egoIndex);
	}

	public String getTimePeriod(int index) {
		return timePeriods.get(index);
	}

	/**
	 * Adds the target to the ego's trail at its time stamp; the target node is created if needed.
	 */
	public void add(int egoIndex, String targetNodeId, long timeStamp) throws Exception {
		egoTrails.get(egoIndex).add(getOrCreateTargetIndex(targetNodeId), timeStamp);
	}

	public void add(int egoIndex, String targetNodeId, MetaDate date) throws Exception {
		if (dateMode == DateMode.PERIOD) {
			// Period indices follow first appearance, not label order. For example, periods read
			// as "B" then "A" get 0 and 1. The lookup is linear in the number of periods.
			int index = timePeriods.indexOf(date.getTimePeriod());
			if (index < 0) {
				index = timePeriods.size();
				timePeriods.add(date.getTimePeriod());
			}
			add(egoIndex, targetNodeId, index);
		} else {
			// In other modes the time stamp is the date's time value.
			add(egoIndex, targetNodeId, date.getTime());
		}
	}

	/**
	 * Adds the target at the end of the ego's trail; its time stamp is its position.
	 */
	public void append(int egoIndex, String targetNodeId) throws Exception {
		EgoTrail egoTrail = egoTrails.get(egoIndex);
		// The position is used as the time stamp. An entry lands at the end only while no earlier
		// entry has a larger stamp, so mixing append with add can place it earlier.
		egoTrail.add(getOrCreateTargetIndex(targetNodeId), egoTrail.size());
	}

	private int getOrCreateTargetIndex(String targetNodeId) throws Exception {
		int index = targetNodeset.getNodeIndex(targetNodeId);
		if (index == -1) {
			// The size is read before adding, which relies on addNode putting the new node at the
			// end.
			index = targetNodeset.getSize();
			if (!targetNodeset.addNode(targetNodeId)) {
				throw new Exception("Could not add new target " + targetNodeId);
			}
		}
		return index;
	}
}

/*
 * Holds one ego nodeset, the target nodesets its trails visit, and the trails themselves, with the
 * nodesets made in a private MetaMatrix. The no-argument constructor leaves egoNodeset null, so
 * initialize (or the one-argument constructor) must run before any ego or trail call. add and
 * append create egos lazily through getOrCreateEgoIndex, which also widens every existing trail by
 * one ego, so the trails grow along with the ego nodeset. Trails and target nodesets are matched
 * by id, ignoring case, and reusing an id with a different type, date mode or target throws.
 */
package edu.cmu.casos.dataimport.trails;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

public class EgoTrailsDataset {
	/**
	 * The ego and target nodesets are created in this matrix; clear() empties it and resets the
	 * references below with it.
	 */
	private final MetaMatrix metaMatrix = new MetaMatrix();
	private Nodeset egoNodeset;
	/**
	 * A LinkedHashSet keeps insertion order and ignores a nodeset that is already present, so
	 * getOrCreateEgoNodesetTrail can register a target that is already here without duplicating
	 * it.
	 */
	private final LinkedHashSet<Nodeset> targetNodesets = new LinkedHashSet<Nodeset>();
	private final List<EgoNodesetTrail> egoNodesetTrails = new ArrayList<EgoNodesetTrail>();

	public EgoTrailsDataset() {
	}

	public EgoTrailsDataset(NodesetInfo egoNodesetInfo) {
		initialize(egoNodesetInfo);
	}

	/**
	 * Everything is cleared first, so calling this again starts a fresh dataset instead of adding
	 * a second ego nodeset beside the first.
	 */
	public void initialize(NodesetInfo egoNodesetInfo) {
		clear();
		egoNodeset = metaMatrix.getOrCreateNodeset(egoNodesetInfo.id,
				egoNodesetInfo.type);
	}

	public boolean isEmpty() {
		// Emptiness depends only on whether an ego nodeset exists, not on how many egos or trails
		// it has.
		return egoNodeset == null;
	}

	public void clear() {
		metaMatrix.clear();
		egoNodeset = null;
		targetNodesets.clear();
		egoNodesetTrails.clear();
	}

	public Nodeset getEgoNodeset() {
		return egoNodeset;
	}

	public Collection<Nodeset> getTargetNodesets() {
		return targetNodesets;
	}

	// Creates an ego on the fly if necessary, returning the index of the ego.
	public int getOrCreateEgoIndex(String egoId) throws Exception {

		int index = egoNodeset.getNodeIndex(egoId);
		if (index == -1) {
			// The size before the add is returned as the new ego's index; with Alex and Tom
			// already present, Paul gets index 2.
			index = egoNodeset.getSize();
			// If the add fails, the exception is raised before any trail is widened.
			if (!egoNodeset.addNode(egoId)) {
				throw new Exception("Could not add new ego " + egoId);
			}

			// increase the count of all trails to accommodate the new ego
			for (EgoNodesetTrail trail : egoNodesetTrails) {
				trail.appendEgos(1);
			}
		}

		return index;
	}

	// Keeps track of the ego title
	public void setEgoTitle(String egoId, String title) {
		egoNodeset.setNodeTitle(egoId, title);
	}

	public int getEgoIndex(String egoId) throws Exception {
		return egoNodeset.getNodeIndex(egoId);
	}

	// Enumerates each ego trail
	public List<EgoNodesetTrail> getEgoNodesetTrails() {
		return egoNodesetTrails;
	}

	public EgoNodesetTrail getEgoNodesetTrail(String trailId) {
		for (EgoNodesetTrail trail : egoNodesetTrails) {
			// Ids are compared ignoring case and the first match wins; null means no trail has
			// that id.
			if (trail.getTrailId().equalsIgnoreCase(trailId)) {
				return trail;
			}
		}
		return null;
	}

	// Removes the trail from the current list of trails
	public boolean removeEgoNodesetTrail(EgoNodesetTrail trail) {
		// Only the trail list changes; the trail's target nodeset stays in targetNodesets and in
		// the matrix. The result is false if the trail was not in the list.
		return egoNodesetTrails.remove(trail);
	}

	public Nodeset getOrCreateTargetNodeset(NodesetInfo targetNodesetInfo)
			throws Exception {
		Nodeset targetNodeset = null;
		// This is a linear scan by id, ignoring case; a match with a different nodeset type throws
		// instead of creating a second nodeset with the same id.
		for (Nodeset thisNodeset : targetNodesets) {
			if (thisNodeset.getId().equalsIgnoreCase(targetNodesetInfo.id)) {
				if (thisNodeset.getNodesetType() != targetNodesetInfo.type) {
					throw new Exception("Nodeset with id "
							+ targetNodesetInfo.id
							+ " already exists as type "
							+ thisNodeset.getNodesetType()
							+ ", and not as the type requested: "
							+ targetNodesetInfo.type);
				}
				targetNodeset = thisNodeset;
				break;
			}
		}

		if (targetNodeset == null) {
			// This is reached only when no known target matches; the new nodeset is recorded so
			// later lookups find it.
			targetNodeset = metaMatrix.getOrCreateNodeset(
					targetNodesetInfo.id, targetNodesetInfo.type);
			targetNodesets.add(targetNodeset);
		}

		return targetNodeset;
	}

	public EgoNodesetTrail getOrCreateEgoNodesetTrail(
			Nodeset targetNodeset, String trailId,
			DateMode dateMode, String startId, String endId) throws Exception {

		EgoNodesetTrail egoNodesetTrail = null;
		// An existing trail is returned only if its date mode and its target nodeset (compared by
		// reference) both agree; its startId and endId are not checked against the arguments.
		for (EgoNodesetTrail thisTrail : egoNodesetTrails) {
			if (thisTrail.getTrailId().equalsIgnoreCase(trailId)) {
				egoNodesetTrail = thisTrail;
				if (dateMode != egoNodesetTrail.getDateMode()) {
					throw new Exception("Existing trail " + trailId
							+ " has date mode "
							+ egoNodesetTrail.getDateMode()
							+ ", and a trail of the same name cannot be created with date mode: "
							+ dateMode);
				}

				if (targetNodeset != egoNodesetTrail.getTargetNodeset()) {
					throw new Exception("Existing trail " + trailId
							+ " has target nodeset "
							+ egoNodesetTrail.getTargetNodeset()
							+ ", and a trail of the same name cannot be created with target nodeset: "
							+ targetNodeset);

				}
				break;
			}
		}

		// As needed, create a new trail
		if (egoNodesetTrail == null) {
			// The new trail is sized to the current ego count so its slots line up with ego
			// indexes; egos added later widen it through getOrCreateEgoIndex.
			egoNodesetTrail = new EgoNodesetTrail(targetNodeset, trailId,
					egoNodeset.size(), dateMode, startId, endId);
			egoNodesetTrails.add(egoNodesetTrail);
			// The target may not have come from getOrCreateTargetNodeset, so it is registered
			// here; the set ignores it if it is already present.
			targetNodesets.add(targetNodeset);
		}

		return egoNodesetTrail;
	}

	public EgoNodesetTrail getOrCreateEgoNodesetTrail(
			Nodeset targetNodeset, String trailId, DateMode dateMode)
			throws Exception {
		return getOrCreateEgoNodesetTrail(targetNodeset, trailId, dateMode,
				null, null);
	}

	public void add(EgoNodesetTrail egoNodesetTrail, String egoId,
			String targetNodeId, Date date) throws Exception {
		// The ego is created if needed before the trail is touched; a null date throws a
		// NullPointerException at getTime only after a new ego has already been added. The date is
		// stored as epoch milliseconds.
		int egoIndex = getOrCreateEgoIndex(egoId);
		egoNodesetTrail.add(egoIndex, targetNodeId, date.getTime());
	}

	public void append(EgoNodesetTrail egoNodesetTrail, String egoId,
			String targetNodeId) throws Exception {
		int egoIndex = getOrCreateEgoIndex(egoId);
		// Same lazy ego creation as add, but no timestamp is passed to the trail.
		egoNodesetTrail.append(egoIndex, targetNodeId);
	}

	/**
	 * Prints one CRLF-ended line per ego, in index order, in the form "id: target/date,
	 * target/date, " with a trailing separator; an ego whose trail entry is null prints only its
	 * id.
	 */
	public void printEgoTrails(DateFormat dateFormat, EgoNodesetTrail trail) {
		Nodeset targetNodeset = trail.getTargetNodeset();
		StringBuilder sb = new StringBuilder();
		for (int egoIndex = 0; egoIndex < egoNodeset.size(); ++egoIndex) {
			sb.append(egoNodeset.getNodeId(egoIndex) + ": ");
			EgoTrail egoTrail = trail.get(egoIndex);
			if (egoTrail != null) {
				for (int m = 0; m < egoTrail.size(); ++m) {
					sb.append(targetNodeset.getNodeId(egoTrail.getTargetIndex(m)) + "/" + dateFormat.format(new Date(egoTrail.getTimeStamp(m))));
					sb.append(", ");
				}
			}
			sb.append("\r\n");
		}

		System.out.println(sb.toString());
	}

	/**
	 * Demo: agent egos on a Doctor location trail with seven dated visits given out of date order.
	 * Alex, Tom and Paul get indexes 0, 1 and 2 in first-seen order, and the visits are printed
	 * with a year format.
	 */
	public static void main(String[] args) throws Exception {
		EgoTrailsDataset trails = new EgoTrailsDataset(new NodesetInfo("Ego",
				NodesetType.Agent));
		
		Nodeset target = trails.getOrCreateTargetNodeset(new NodesetInfo("Doctor", NodesetType.Location));
		EgoNodesetTrail trail = trails.getOrCreateEgoNodesetTrail(target, "Doctor", DateMode.TIMESTAMP, null, null);

		DateFormat df = new SimpleDateFormat("yyyy");
		trails.add(trail, "Alex", "Halvorsen", df.parse("2002"));
		trails.add(trail, "Tom", "Abacas", df.parse("2000"));
		trails.add(trail, "Paul", "Doug", df.parse("2003"));
		trails.add(trail, "Alex", "Barker", df.parse("2001"));
		trails.add(trail, "Alex", "Frank", df.parse("2004"));
		trails.add(trail, "Paul", "Ike", df.parse("2001"));
		trails.add(trail, "Alex", "Moab", df.parse("2009"));

		trails.printEgoTrails(df, trail);
	}

}

package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the last known locations and date for each ego.
 */
public class LastKnownLocations {
    private final Map<String, List<String>> egoLocationMap = new HashMap<>();
    private final Map<String, MetaDate> egoDateMap = new HashMap<>();

    /**
     * One shared list is returned for every ego with no entry, so callers must not add to what
     * getLocations returns.
     */
    private static final List<String> EMPTY_LOCATION_LIST = new ArrayList<>();

    /**
     * Get all locations for a node.
     */
    public List<String> getLocations(OrgNode node) {
        List<String> s = egoLocationMap.get(node.getId());
        return s == null ? EMPTY_LOCATION_LIST : s;
    }

    /**
     * Get the last known date for the node.
     *
     * @param node to get last known date of.
     * @return last known date for node.
     */
    public MetaDate getDate(OrgNode node) {
        return egoDateMap.get(node.getId());
    }

    /**
     * Clear all set locations for the node.
     *
     * @param node to clear locations for.
     */
    public void clearLocations(OrgNode node) {
        // The list object stays in the map and is only emptied, while the date is dropped, so
        // getDate returns null afterwards.
        List<String> locationSet = egoLocationMap.get(node.getId());
        if (locationSet != null) {
            locationSet.clear();
        }
        egoDateMap.remove(node.getId());
    }

    public void set(OrgNode node, List<String> locationIds) {
        // The stored list is reused, so a list handed out earlier by getLocations sees the
        // replacement.
        List<String> locationSet = getOrCreate(node.getId());
        // Replaces rather than merges: the previous locations for this ego are discarded.
        locationSet.clear();
        locationSet.addAll(locationIds);
        // The date is read from the node's meta-matrix at the time of the call.
        egoDateMap.put(node.getId(), node.getMetaMatrix().getDate());
    }

    /**
     * Return the list of locations for this ego or lazily create an empty list to store this ego's locations.
     */
    private List<String> getOrCreate(String egoId) {
        List<String> set = egoLocationMap.get(egoId);
        if (set == null) {
            set = new ArrayList<>();
            egoLocationMap.put(egoId, set);
        }
        return set;
    }
}

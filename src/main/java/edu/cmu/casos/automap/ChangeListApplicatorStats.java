package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * Summary of a ChangeListApplicator run
 * Default ctor clears all fields.  reset(MetaMatrix) will set stats for MetaMatrix
 * 
 * To accumulate stats, create a ChangeListApplicatorStats object that will serve
 * as the "total" and then call its add() method.  To accumulate stats from
 * different algorithm runs, be sure to call reset() each time.
 */
public class ChangeListApplicatorStats {

    public long startTime;
    public int addCount = 0;
    public int mergeCount = 0;
    public int nameChangeCount = 0;
    public int deleteCount = 0;
    public int splitCount = 0;
    public int nodeTypeCount = 0;
    public long endTime;

    //records the number of nodes in each nodeset before/after the run
    public Map<Nodeset, Integer> nodesetSizeMap = new TreeMap<Nodeset, Integer>();
    //if there is a problem with the changelist or its application
    public StringBuilder messageLog = new StringBuilder();

    public ChangeListApplicatorStats() {
    }

    public ChangeListApplicatorStats(ChangeListApplicatorStats s) {
        addCount = s.addCount;
        nameChangeCount = s.nameChangeCount;
        mergeCount = s.mergeCount;
        splitCount = s.splitCount;
        deleteCount = s.deleteCount;
        nodeTypeCount = s.nodeTypeCount;
        messageLog = new StringBuilder(s.messageLog);
        // The copy uses a HashMap, not a TreeMap, so the copied map loses the sorted order of
        // nodeset keys.
        nodesetSizeMap = new HashMap(s.nodesetSizeMap);
        startTime = s.startTime;
        endTime = s.endTime;
    }

    /**
     * Times and nodeset sizes are not summed; only counters and the message log accumulate.
     */
    public void add(ChangeListApplicatorStats s) {
        addCount += s.addCount;
        nameChangeCount += s.nameChangeCount;
        mergeCount += s.mergeCount;
        splitCount += s.splitCount;
        deleteCount += s.deleteCount;
        nodeTypeCount += s.nodeTypeCount;
        messageLog.append(s.messageLog);
    }

    /**
     * Success means no message was logged; counters play no part.
     */
    public boolean isSuccess() {
        return messageLog.length() == 0;
    }

    //resets the counters and records the nodeset sizes of the given meta-network
    public void reset(MetaMatrix metaMatrix) {
        startTime = System.currentTimeMillis();
        nodeTypeCount = 0;
        splitCount = 0;
        deleteCount = 0;
        mergeCount = 0;
        addCount = 0;
        nameChangeCount = 0;
        //the size of each nodeset at the beginning of the change list application
        nodesetSizeMap.clear();
        for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets()) {
            nodesetSizeMap.put(nodeset, nodeset.getSize());
        }
        messageLog.setLength(0);
    }

    //saves off the difference in the size of each nodeset before/after the change list application
    public void stop(MetaMatrix metaMatrix) {
        endTime = System.currentTimeMillis();
        // After this, each entry holds a size difference, not a size, so stop must run only once
        // per reset.
        for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets()) {
            Integer oldSize = nodesetSizeMap.get(nodeset);
            // A nodeset new to this run records its full size as the difference, for example 0
            // before and 5 after gives 5.
            if (oldSize == null) {
                //the nodeset was not previously in the meta-network (i.e. it was added as part of this change list)
                nodesetSizeMap.put(nodeset, nodeset.size());
            } else {
                //the nodeset previously existed, save the difference in the size
                nodesetSizeMap.put(nodeset, nodeset.getSize() - oldSize);
            }
        }
    }
}

/*
 * Collects counts and timing for one run of change-list changes on a meta-network. reset() starts
 * a run by zeroing the counters, clearing the log and storing each nodeset's size, and stop()
 * turns those sizes into per-nodeset size changes. add() sums runs into a total, and isSuccess()
 * reads the log.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ChangeListApplicatorStats {
  
  public long startTime;
  public int addCount = 0;
  public int mergeCount = 0;
  public int deleteCount = 0;
  public int splitCount = 0;
  public int nodeTypeCount = 0;
  public long endTime;
  /**
   * Holds each nodeset's size after reset, and its size change after stop.
   */
  public Map<Nodeset, Integer> nodesetSizeMap = new TreeMap<Nodeset, Integer>();
  public StringBuilder messageLog = new StringBuilder();
  
  public ChangeListApplicatorStats() {
    // Default constructor.
  }
  
  public ChangeListApplicatorStats(final ChangeListApplicatorStats other) {
    addCount = other.addCount;
    mergeCount = other.mergeCount;
    splitCount = other.splitCount;
    deleteCount = other.deleteCount;
    nodeTypeCount = other.nodeTypeCount;
    messageLog = new StringBuilder(other.messageLog);
    nodesetSizeMap = new HashMap<Nodeset, Integer>(other.nodesetSizeMap);
    startTime = other.startTime;
    endTime = other.endTime;
  }
  
  /**
   * Sums the counters and appends the log, but leaves the times and the size map untouched.
   */
  public void add(final ChangeListApplicatorStats other) {
    this.addCount += other.addCount;
    this.mergeCount += other.mergeCount;
    splitCount += other.splitCount;
    this.deleteCount += other.deleteCount;
    nodeTypeCount += other.nodeTypeCount;
    this.messageLog.append(other.messageLog);
  }
  
  /**
   * Any text in the log marks the run as failed.
   */
  public boolean isSuccess() {
    return messageLog.length() == 0;
  }
  
  public void reset(MetaMatrix metaMatrix) {
    startTime = System.currentTimeMillis();
    
    nodeTypeCount = 0;
    splitCount = 0;
    deleteCount = 0;
    mergeCount = 0;
    addCount = 0;
    nodesetSizeMap.clear();
    for (final Nodeset nodeset : metaMatrix.getNodesets()) {
      nodesetSizeMap.put(nodeset,  nodeset.getSize());
    }
    messageLog.setLength(0);
  }
  
  public void stop(MetaMatrix metaMatrix) {
    // Keep track of how long it takes.
    endTime = System.currentTimeMillis();
    for (final Nodeset nodeset : metaMatrix.getNodesets()) {
     Integer size = nodesetSizeMap.get(nodeset);
     if (size == null) {
       nodesetSizeMap.put(nodeset, nodeset.size());
     } else {
       // A nodeset of size 10 at reset and 14 now stores 4.
       nodesetSizeMap.put(nodeset, nodeset.getSize() - size);
     }
    }
  }
}

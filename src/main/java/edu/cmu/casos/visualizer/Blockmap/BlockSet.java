/*
 * Groups a subset of BlockEntity objects into labelled blocks and reports per-block counts,
 * averages and member indices. members holds indices into the sourceData array, and strValues and
 * doubleValues run parallel to members, so position i in them describes sourceData[members[i]]. A
 * caller fills those values with a setValuesTo method and then regroups with a split method, after
 * which getLabels, getSizes, getAverages and getMembers read the resulting groupMembership map.
 * getMembers returns sourceData indices, so its result can serve as the member array of a child
 * BlockSet whose parent is this one.
 */
package edu.cmu.casos.visualizer.Blockmap;

import edu.cmu.casos.Utils.trace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** This is the control portion of blocksets. Essentially this manages
 * passing work through to list of BlockEntities as needed and splits data
 * into subsets in a manageable way. */

public class BlockSet {

    /**
     * Kept by reference; members index into it rather than copying entities.
     */
    BlockEntity[] sourceData;
    /**
     * Each index must be in range for sourceData, because the constructor's first split already
     * reads every sourceData[members[i]].
     */
    int[] members;
    private BlockSet parent;
    private String historyPathMsg;

    /**
     * Maps each block label to a HashMap from BlockEntity to its Integer offset in members, and
     * each split method replaces it wholesale. Entities are the inner keys, so if members lists
     * the same index twice the entity appears once and keeps the later offset.
     */
    HashMap groupMembership;
    /**
     * strValues drive the string splits; doubleValues drive splitOnValue and the averages, and
     * stay all 0.0 until setValuesToMeasure fills them.
     */
    String[] strValues;
    double[] doubleValues;
    /**
     * These two are only stored and returned here; the constructor's label parameter of the same
     * name does not set currentSplitTextMsg.
     */
    int currentSplitMenuOptionNum;
    String currentSplitTextMsg;
    /**
     * The legend range and bin count are only stored here; splitOnValue takes its bin count as an
     * argument instead of reading splitBinsVal.
     */
    private double legendLowVal = 0.0;
    private double legendHighVal = 1.0;
    private int splitBinsVal = 10;

    /** Requires the parent Blockset, the list of BlockEntities to manage,
     the member offsets and the default (all same) label string for this set. */
    public BlockSet(
            BlockSet incomingBlockSet,
            BlockEntity[] incomingSourceData,
            int[] incomingMembers, String currentSplitTextMsg,
            String summaryHistoryMsg) {

        parent = incomingBlockSet;
        members = incomingMembers;
        sourceData = incomingSourceData;

        /** Make a record to look up path of this Blockset to the root Blockset. */
        historyPathMsg = summaryHistoryMsg;

        // Both arrays must exist before the label fill and the split below, which use them by
        // member offset.
        strValues = new String[members.length];
        doubleValues = new double[members.length];

        // Starts with a single block: every member gets the same label, so splitOnString yields
        // one key holding all members, or no key at all when members is empty.
        setValuesToAllSameStr(currentSplitTextMsg);
        splitOnString();
    }

    public void setCurrentSplitMenuOptionNum( int newCurrentSplitMenuOptionNum)
    {
        currentSplitMenuOptionNum = newCurrentSplitMenuOptionNum;
    }

    public void setCurrentSplitTextMsg( String newCurrentSplitTextMsg)
    {
        currentSplitTextMsg = newCurrentSplitTextMsg;
    }

    public int getCurrentSplitMenuOptionNum() { return currentSplitMenuOptionNum; }

    public String getCurrentSplitTextMsg() { return currentSplitTextMsg; }

    public void setSplitBinsVal( int newsplitBinsVal)
    {
        splitBinsVal = newsplitBinsVal;
    }

    public int getSplitBinsVal() { return splitBinsVal; }

    public void setLegendLowVal( double newLegendLowVal)
    {
        legendLowVal = newLegendLowVal;
    }
    public void setLegendHighVal( double newLegendHighVal)
    {
        legendHighVal = newLegendHighVal;
    }

    public double getLegendLowVal() { return legendLowVal; }
    public double getLegendHighVal() { return legendHighVal; }

    public String getHistoryPathMsg() { return historyPathMsg; }

    public BlockSet getParent() {
        return parent;
    }


    public int getEntityCount() {
        return members.length;
    }

    /**
     * Counts the distinct labels of the current split by walking the key set.
     */
    public int getBlockCount() {
        int count = 0;
        Iterator iter = groupMembership.keySet().iterator();
        while (iter.hasNext()) {
            String thisIteratorVal = (String) iter.next();
            count++;
        }
        return count;
    }

    /**
     * thisKey must be a label from the current split; an unknown key makes the lookup return null
     * and the iteration throw.
     */
    public int getBlockSize(String thisKey) {
        HashMap thisSubBlockSet = (HashMap) groupMembership.get(thisKey);
        int count = 0;
        Iterator iter = thisSubBlockSet.keySet().iterator();
        while (iter.hasNext()) {
            BlockEntity thisIteratorVal = (BlockEntity) iter.next();
            count++;
        }
        return count;
    }

    /**
     * Averages doubleValues over the block's member offsets; offsets 0 and 2 with doubleValues
     * {0.2, 0.9, 0.4} give 0.3. After a string split with no measure fill, every value is 0.0, so
     * the average is 0.0.
     */
    public double getBlockAvgValue(String thisKey) {
        double thisSum = 0.0;
        int count = 0;
        HashMap thisSubBlockSet = (HashMap) groupMembership.get(thisKey);
        Iterator iter = thisSubBlockSet.values().iterator();
        while (iter.hasNext()) {
            count++;
            Integer thisOffset = (Integer) iter.next();
            thisSum += doubleValues[ thisOffset.intValue()];
        }
        if (count > 0) {
            return (thisSum / count);
        }
        return 0.0;
    }

    /**
     * getAverages, getSizes and getLabels each walk the key set separately; an unmodified HashMap
     * iterates in the same order each time, so entry k of all three arrays describes the same
     * block as long as no split runs between the calls.
     */
    public double[] getAverages() {
        double[] retArray = new double[getBlockCount()];
        int thisOffset = 0;
        Iterator iter = groupMembership.keySet().iterator();
        while (iter.hasNext()) {
            String thisIteratorVal = (String) iter.next();
            retArray[thisOffset++] = getBlockAvgValue(thisIteratorVal);
        }
        return retArray;
    }

    public double[] getSizes() {
        double[] retArray = new double[getBlockCount()];
        int thisOffset = 0;
        Iterator iter = groupMembership.keySet().iterator();
        while (iter.hasNext()) {
            String thisIteratorVal = (String) iter.next();
            retArray[thisOffset++] = getBlockSize(thisIteratorVal);
        }
        return retArray;
    }

    public String[] getLabels() {
        String[] retArray = new String[getBlockCount()];
        int thisOffset = 0;
        Iterator iter = groupMembership.keySet().iterator();
        while (iter.hasNext()) {
            String thisIteratorVal = (String) iter.next();
            retArray[thisOffset++] = thisIteratorVal;
        }
        return retArray;
    }

    /**
     * Maps the block's stored offsets back through members, so the result holds sourceData indices
     * in map iteration order, ready to serve as a child set's member array.
     */
    public int[] getMembers(String thisKey) {
        int[] retArray = new int[getBlockSize(thisKey)];
        int thisOffset = 0;
        HashMap thisSubBlockSet = (HashMap) groupMembership.get(thisKey);
        Iterator iter = thisSubBlockSet.values().iterator();
        while (iter.hasNext()) {
            Integer thisIteratorVal = (Integer) iter.next();
            retArray[thisOffset] = members[ thisIteratorVal.intValue()];
            thisOffset++;
        }
        return retArray;
    }

    public int[] getAllMembers() {
        int[] retArray = new int[members.length];
        for (int i = 0; i < members.length; i++) {
            retArray[i] = members[i];
        }
        return ( members);
    }

    /**
     * Like the node id and same-label fills, this rewrites only strValues; doubleValues keep
     * whatever an earlier measure fill left.
     */
    public void setValuesToNodeType() {
        for (int i = 0; i < members.length; i++) {
            strValues[i] = sourceData[members[i]].getNodeType();
        }
    }

    public void setValuesToNodeId() {
        for (int i = 0; i < members.length; i++) {
            strValues[i] = sourceData[members[i]].getNodeId();
        }
    }

    public void setValuesToAllSameStr(String labelValue) {
        for (int i = 0; i < members.length; i++) {
            strValues[i] = labelValue;
        }
    }

    /**
     * A missing measure gives a null string; that, or any non-numeric text, leaves 0.0 in
     * doubleValues, so such members count as zero in averages and bins.
     */
    public void setValuesToMeasure(String measureKeyName) {

        for (int i = 0; i < members.length; i++) {
          String thisStr = sourceData[members[i]].getMeasureValue(measureKeyName);
          strValues[i] = thisStr;
          try
          {
              doubleValues[i] = Double.parseDouble(thisStr);
          } catch ( NumberFormatException | NullPointerException nfe )
          {
              doubleValues[i] = 0.0;
          }
        }
    }


    /**
     * Groups members by exact strValues text; HashMap accepts a null key, so null values form one
     * block whose label is null.
     */
    public void splitOnString() {
        groupMembership = new HashMap();
        String thisKey;

        for (int i = 0; i < members.length; i++) {
            thisKey = strValues[i];

            if ( !groupMembership.containsKey(thisKey) )
            {
                HashMap thisMapSet = new HashMap();
                groupMembership.put(thisKey, thisMapSet);
            }

            HashMap thisEntitiesMapSet = (HashMap) groupMembership.get(thisKey);
            thisEntitiesMapSet.put(sourceData[members[i]], new Integer(i));
        }
    }

    /**
     * Groups by first character only, so "Alice" and "Anne" share block "A"; every strValues entry
     * must be non-null and non-empty, or substring throws.
     */
    public void splitOnStringFirst() {
        groupMembership = new HashMap();
        String thisKey;

        for (int i = 0; i < members.length; i++) {
            thisKey = strValues[i].substring(0, 1);

            if ( !groupMembership.containsKey(thisKey) ) {
                HashMap thisMapSet = new HashMap();
                groupMembership.put(thisKey, thisMapSet);
            }

            HashMap thisEntitiesMapSet = (HashMap) groupMembership.get(thisKey);
            thisEntitiesMapSet.put(sourceData[members[i]], new Integer(i));
        }
    }


    /**
     * Bins come from doubleValues, which are all 0.0 unless setValuesToMeasure has filled them, in
     * which case every member lands in one bin. Each new key is traced as it is added.
     */
    public void splitOnValue(int binsForSplit) {
        groupMembership = new HashMap();
        String thisKey;

        for (int i = 0; i < members.length; i++) {

            thisKey = createKeyViaBinizedValue( doubleValues[i], binsForSplit);

            if ( !groupMembership.containsKey(thisKey) )
            {
                HashMap thisMapSet = new HashMap();
                groupMembership.put(thisKey, thisMapSet);
                trace.out("ADD MEMBERSHIP KEY: " + thisKey);
            }


            HashMap<BlockEntity, Integer> thisEntitiesMapSet =
                    (HashMap<BlockEntity, Integer>) groupMembership.get(thisKey);

            /** The offset into members is stored as the value. */

            thisEntitiesMapSet.put( sourceData[members[i]], new Integer(i));
        }
    }

    /**
     * Builds a "low-high" label for the equal-width bin over 0 to 1 that holds the value; with 4
     * bins the width is 0.25 and 0.6 gives floor(2.4) = 2, so the key is "0.5-0.75". Clamping
     * trims only the printed bounds, not the bin index, so with 4 bins 1.0 gives "1.0-1.0" and 1.6
     * gives "1.5-1.0". The bounds print through double toString, so a width of 0.1 can yield text
     * such as 0.30000000000000004.
     */
    public String createKeyViaBinizedValue(double containedValue, int numberOfBins) {

        /** create bins of equal size over 0.0 to 1.0 */
        double stdSize = (1.0 / ((double) numberOfBins));

        /** This gives offset of which bin this value resides in. */
        int thisInt = (int) Math.floor((containedValue / stdSize));

        double lowerIntBound = stdSize*thisInt;
        double upperIntBound = stdSize*(thisInt+1);

        if ( lowerIntBound < 0.0 ) lowerIntBound = 0.0;
        if ( upperIntBound > 1.0 ) upperIntBound = 1.0;

        String thisStrKey = "" + thisInt;

        return ( lowerIntBound + "-" + upperIntBound);
    }
}

package edu.cmu.casos.visualizer.Blockmap;

import edu.cmu.casos.util.trace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of "blocks".
 * The nodes of this set are partitioned into blocks by a string or binned numeric value;
 * the class computes the average values and sizes of these blocks.
 */
public class BlockSet {
	private BlockSet parent; // in the hierarchy, points to the next "higher" set, e.g., "men" has a parent of "AGENCY"
	BlockEntity[] sourceData;
	int[] members; // each member is an index into sourceData
	private String historyPathMsg; // describes the filters that were applied to get to this Set
	
	HashMap groupMembership; //key is unique value (String or double binned to string), value is a HashMap with BlockEntity keys and member index values
	String[] strValues; // this is the data for a given nominal variable
	double[] doubleValues; // this is the data for given numerical variable
	
	// menu selection:
	int currentSplitMenuOptionNum; //enum SplitMenuOptions
	String currentSplitTextMsg; //describes the text used to do the split (attribute label, etc.)

	private double legendLowVal = 0.0; //minimum value of node data values displayed in set
	private double legendHighVal = 1.0; //maximim value of node data values displayed in set
	private int splitBinsVal = 10; //partitioning of node data values displayed in set

	public BlockSet(BlockSet parent, BlockEntity[] sourceData, int[] members, String title, String historyPathMsg){
		this.parent = parent;
		this.members = members; // each member is an index into sourceData
		this.sourceData = sourceData;
		this.historyPathMsg = historyPathMsg;
		strValues = new String[this.members.length];
		doubleValues = new double[this.members.length];
		// A new set starts as one block keyed by the title, holding every member.
		this.setValuesToAllSameStr(title);
		this.splitOnString();
	}
	
	/***************************************************************************************/
	/* ACCESSORS and MUTATORS
	 * - Size
	 * - Which level it is at, which filters have been applied at this level
	 * - The average and distribution of values along the axes used in the current display
	 */
	/***************************************************************************************/	
	public void setCurrentSplitMenuOptionNum(int curSplitMenuOptionNum){
		this.currentSplitMenuOptionNum = curSplitMenuOptionNum;
	}
	public void setCurrentSplitTextMsg(String curSplitTextMsg){
		this.currentSplitTextMsg = curSplitTextMsg;
	}
	public int getCurrentSplitMenuOptionNum(){
		return this.currentSplitMenuOptionNum;
	}
	public String getCurrentSplitTextMsg(){
		return this.currentSplitTextMsg;
	}
	
	public void setSplitBinsVal(int val){
		this.splitBinsVal = val;
	}
	public int getSplitBinsVal(){
		return this.splitBinsVal;
	}
	
	/** Low value which is <= values of all ANS values in this partition */
	public void setLegendLowVal(double lowVal){
		this.legendLowVal = lowVal;
	}
	/** High value which is >= values of all ANS values in this partition */
	public void setLegendHighVal(double highVal){
		this.legendHighVal = highVal;
	}
	
	public double getLegendLowVal(){
		return this.legendLowVal;
	}
	public double getLegendHighVal(){
		return this.legendHighVal;
	}
	
	
	/** returns a message listing the attribute and filters which applied to this node 
	 * i.e from the root set to this BlockSet */
	public String getHistoryPathMsg(){
		return this.historyPathMsg;
	}
	public BlockSet getParent(){
		return this.parent;
	}
	
	
	/** returns the number of nodes in this block of the Map. This represents the size of the block or pie slice */
	public int getEntityCount(){
		return this.members.length;
	}
	/** returns the number of blocks in the partition of nodes */
	public int getBlockCount(){
		int retVal = 0;
		// Equal to the number of distinct keys in groupMembership.
		for(Object blockSetName: this.groupMembership.keySet()){
			retVal += 1;
		}
		return retVal;
	}
	
	/** returns the size of the block, which is the number of nodes in that block which have a given range value */
	public int getBlockSize(String key){
		int retVal = 0;
		HashMap blockSet = (HashMap) this.groupMembership.get(key);
		for(Object bId: blockSet.keySet()){
			retVal += 1;
		}
		return retVal;
	}
	/** returns the ANS value of the block, which is the average of the ANS values of all members */
	public double getBlockAvgValue(String key){
		double retVal = 0.0;
		int count = 0;
		HashMap blockSet = (HashMap) this.groupMembership.get(key);
		for(Object mInt: blockSet.values()){
			count += 1;
			Integer group_index = (Integer) mInt;
			// group_index is a position in members, not in sourceData, so it indexes doubleValues
			// directly.
			retVal += this.doubleValues[group_index];
		}
		if(count > 0){
			retVal /= count;
		}
		return retVal;
	}
	
	/**
	 * getAverages, getSizes and getLabels each iterate the same unmodified HashMap, so their
	 * arrays line up index by index.
	 */
	public double[] getAverages(){
		double[] retVal = new double[this.getBlockCount()];
		int i = 0;
		for(String key: (Set<String>) this.groupMembership.keySet()){
			double value = this.getBlockAvgValue(key);
			retVal[i++] = value;
		}
		return retVal;
	}
	public double[] getSizes(){
		double[] retVal = new double[this.getBlockCount()];
		int j = 0;
		for(String key: (Set<String>)this.groupMembership.keySet()){
			retVal[j++] = this.getBlockSize(key);
		}
		return retVal;
	}
	public String[] getLabels(){
		String[] retVal = new String[this.getBlockCount()];
		int j = 0;
		for(String key: (Set<String>)this.groupMembership.keySet()){
			retVal[j++] = key;
		}
		return retVal;
	}
	public int[] getMembers(String key){
		int[] retVal = new int[this.getBlockSize(key)];
		int j = 0;
		for(Integer group_index: (Collection<Integer>) ((HashMap)this.groupMembership.get(key)).values()){
			// Converts positions within this set back to sourceData indexes for building a child
			// set.
			retVal[j] = this.members[group_index];
			j += 1;
		}
		return retVal;
	}
	public int[] getAllMembers(){
		int[] retVal = new int[this.members.length];
		for(int i = 0; i < this.members.length; i++){
			retVal[i] = this.members[i];
		}
		// Returns the internal array, not the copy built above, so callers share and can change
		// members.
		return this.members;
	}
	/***************************************************************************************/
	/***************************************************************************************/
	/***************************************************************************************/	
	
	
	public void setValuesToNodeType(){
		for(int i = 0; i < members.length; i++){
			strValues[i] = this.sourceData[members[i]].getNodeType();
		}
	}
	public void setValuesToNodeId(){
		for(int i = 0; i < members.length; i++){
			strValues[i] = this.sourceData[members[i]].getNodeId();
		}
	}
	public void setValuesToAllSameStr(String title){
		for(int i = 0; i < members.length; i++){
			strValues[i] = title;
		}
	}
	public void setValuesToMeasure(String key){
		for(int i = 0; i < members.length; i++){
			String currValue = this.sourceData[members[i]].getMeasureValue(key);
			this.strValues[i] = currValue;
			/* for ANs or Continuous Attributes */
			try{ 
				// A missing measure gives a null string; that NullPointerException and unparseable
				// text both become 0.0.
				this.doubleValues[i] = Double.parseDouble(currValue); 
			}catch(NumberFormatException e){
				this.doubleValues[i] = 0.0;
			}catch(NullPointerException e){
				this.doubleValues[i] = 0.0;
			}
		}
	}
	
	/** A set in a blockMap is partitioned into block, which are implemented as a hashmap of sets, each represented by a string. */
	public void splitOnString(){
		this.groupMembership = new HashMap<String, HashMap<BlockEntity, Integer>>();
		
		for(int i = 0; i < members.length; i++){
			String value = this.strValues[i];
			String key = value;
			if(!this.groupMembership.containsKey(key)){
				HashMap<BlockEntity, Integer> newVal = new HashMap<BlockEntity, Integer>();
				this.groupMembership.put(key, (HashMap) newVal);
			}
			HashMap<BlockEntity, Integer> location = (HashMap<BlockEntity, Integer>) this.groupMembership.get(key);
			// Keyed by entity, so one entity appearing twice in members is kept only once, at its
			// last position.
			location.put(this.sourceData[members[i]], new Integer(i)); //saves the index i
		}
	}
	public void splitOnStringFirst(){
		this.groupMembership = new HashMap<String, HashMap<BlockEntity, Integer>>();
		
		for(int i = 0; i < members.length; i++){
			// An empty string or a null value, for example a missing measure, is kept whole as its own key.
			String value = (this.strValues[i] == null || this.strValues[i].length() == 0) ? this.strValues[i] : this.strValues[i].substring(0, 1);
			String key = value;
			if(!this.groupMembership.containsKey(key)){
				HashMap<BlockEntity, Integer> newVal = new HashMap<BlockEntity, Integer>();
				this.groupMembership.put(key, (HashMap) newVal);
			}
			HashMap<BlockEntity, Integer> location = (HashMap<BlockEntity, Integer>) this.groupMembership.get(key);
			location.put(this.sourceData[members[i]], new Integer(i)); //saves the index i 
		}
	}
	public void splitOnValue(int orgChartSplitBins){
		this.groupMembership = new HashMap<String, HashMap<BlockEntity, Integer>>();
		
		for(int i = 0; i < members.length; i++){ //members.length is total set size
			String key = this.createKeyViaBinizedValue(this.doubleValues[i], orgChartSplitBins);
			if(!this.groupMembership.containsKey(key)){
				HashMap<BlockEntity, Integer> newVal = new HashMap<BlockEntity, Integer>();
				this.groupMembership.put(key, (HashMap) newVal);
				trace.out("ADD MEMBERSHIP KEY: " + key);
			}
			HashMap<BlockEntity, Integer> location = (HashMap<BlockEntity, Integer>) this.groupMembership.get(key);
			location.put(this.sourceData[members[i]], new Integer(i)); //saves the index i
		}
		
	}
	
	public String createKeyViaBinizedValue(double value, int orgChartSplitBins){
		// Assumes values lie in 0..1 and bins > 0. With 10 bins, 0.37 gives bin 3 and key
		// "0.30000000000000004-0.4", because of floating-point output. A value of 1.0 gets its own
		// bin "1.0-1.0".
		double interval = 1.0/orgChartSplitBins;
		int binNum = (int) Math.floor(value / interval);
		
		double min = interval * binNum;
		double max = interval * (binNum + 1);
		// Clamping keeps labels inside 0..1, but out-of-range values still get separate keys; for
		// example, -0.2 gives "0.0-0.0".
		min = (min < 0.0) ? 0.0 : min;
		max = (max > 1.0) ? 1.0 : max;
		String binNumStr = "" + binNum;
		String binString = min + "-" + max;
		/* the bin number is not appended, so the key stays a plain "min-max" range */
		return binString;
	}
}

/*
 * Adds one CRF feature per dictionary word. For a token whose lowercased text is a dictionary key,
 * it emits a feature whose id is that key's position number, tied to the label the sequence holds
 * at that position. The feature name carries both the position and the word; for example, position
 * 7 and "paris" give "IsInDictPerWord_7_paris".
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.util.Hashtable;
import java.util.Vector;

public class IsInDictFeaturePerWord extends FeatureTypes {
	
	public static void main(String[] args) {
		
	}
	Hashtable<String, String> htLookupDict;
	LookupDictionary lookupDictionary;
	Vector<String> vDictEntries = new Vector<String>();
	
	String dictEntryOfBestMatch = null;
	String word = null;
	int posOfEntry = -1;
	final boolean usePerWordFeature = true;
	boolean hasNext;
	int maxFeatureId = -1;
	int featureId = -1;
	int stateId   = -1;
	
	public IsInDictFeaturePerWord(FeatureGenImpl fi, LookupDictionary lookupDictionary) {
		super(fi);
		this.lookupDictionary = lookupDictionary;
		
		maxFeatureId = lookupDictionary.htDictionary.size();
	}
	public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
		//set fields for future
		this.word = ((String) data.x(pos)).toLowerCase();
		// The feature is bound to whatever label y holds at pos when the scan starts.
		this.stateId = data.y(pos);
		this.posOfEntry = this.lookupDictionary.getIndexOfDictEntry(word);
		
		// featureId changes only on a hit. hasNext is true only when the word is a dictionary key,
		// and every key has a position, so next never emits an id left over from an earlier token.
		if(posOfEntry != -1){
			this.featureId = this.posOfEntry;
		}
		
		hasNext = false;
		
		if(word != null){
			dictEntryOfBestMatch = lookupDictionary.getDictEntryOfBestJaroWinklerMatch(word);

			if(dictEntryOfBestMatch != null){
				hasNext = true;
			}
		}
		return hasNext;
	}
	public boolean hasNext() {
		return hasNext;
	}
	public void next(FeatureImpl f) {
		
		f.ystart = -1; //set to -1 instead of prevPos so that edge feature ignored
		f.val = 1;	
		
		if(featureCollectMode()){
			setFeatureIdentifier(this.featureId, this.stateId, "IsInDictPerWordW_" + featureId + "_" + word , f);
		} else {
			setFeatureIdentifier(this.featureId, this.stateId, "IsInDictPerWord_" + featureId + "_" + word , f);
		}
		hasNext = false;
	}
	public int maxFeatureId() {
		// Ids are dictionary positions, bounded by the dictionary size.
		return maxFeatureId;
	}
}

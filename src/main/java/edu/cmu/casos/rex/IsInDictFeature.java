/*
 * Adds one fixed binary CRF feature, with id 0 and state 0, to every token whose lowercased text
 * is an exact key of the LookupDictionary. startScanFeaturesAt decides whether it fires for a
 * position, and next then emits it once and clears hasNext, so each position yields at most one
 * feature.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.util.Hashtable;
import java.util.Vector;

public class IsInDictFeature extends FeatureTypes {
	
	public static void main(String[] args) {
		
	}
	Hashtable<String, String> htLookupDict;
	LookupDictionary lookupDictionary;
	Vector<String> vDictEntries = new Vector<String>();
	
	String dictEntryOfBestMatch = null;
	String word = null;
	int posOfEntry = -1;
	final boolean usePerWordFeature = false;
	boolean hasNext;
	int maxFeatureId = -1;
	int featureId = -1;
	int stateId   = -1;
	
	public IsInDictFeature(FeatureGenImpl fi, LookupDictionary lookupDictionary) {
		super(fi);
		this.lookupDictionary = lookupDictionary;
		
		maxFeatureId = lookupDictionary.htDictionary.size();
	}
	public boolean startScanFeaturesAt(DataSequence data, int prevPos, int pos) {
		//set fields for future
		this.word = ((String) data.x(pos)).toLowerCase();
		this.stateId = data.y(pos);
		this.posOfEntry = this.lookupDictionary.getIndexOfDictEntry(word);
		
		if(posOfEntry != -1){
			this.featureId = data.y(pos) * this.posOfEntry;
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
			// The name differs only by the W suffix between collect mode and normal scanning,
			// while the id and state stay 0.
			setFeatureIdentifier(0, 0, "IsInDictW_", f);
		} else {
			setFeatureIdentifier(0, 0, "IsInDict_" , f);
		}
		hasNext = false;
	}
	/**
	 * One id, since next always passes feature id 0.
	 */
	public int maxFeatureId() {
		return 1;
	}
}

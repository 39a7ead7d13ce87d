/*
 * Holds a word-to-category dictionary read from a tab-separated file and numbers each key for use
 * as a feature id. getDictEntryOfBestJaroWinklerMatch returns the value for an exact key only, and
 * getJarowWinklerBasedCategory caches its non-null answers. readDictionaryFromFile must run before
 * any lookup, because htDictionary and the position table start out null.
 */
package edu.cmu.casos.rex;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Hashtable;

public class LookupDictionary {
	
	public Hashtable<String, String> htJarowWinkerCategories = new Hashtable<String, String>();
	public Hashtable<String, String> htJarowWinkerBestMatchEntries = new Hashtable<String, String>();
	
	public Hashtable<String, String> htDictionary = null;
	public float jaroWinklerThreshold = 1.0f;
	
	private Hashtable<String, Integer> htLookupDictPositions = null;
	
	int lastPos = 0;
	
	public void readDictionaryFromFile(String file, boolean toLowerCase){
		this.htDictionary = getDictionaryFromFile(file, toLowerCase);
		
		this.htLookupDictPositions = new Hashtable<String, Integer>();
		
		for (String s : this.htDictionary.keySet()){
			// Positions count up from lastPos in Hashtable key order. lastPos is not reset, so a
			// second read continues numbering; for example, 3 keys then 2 gives the new keys
			// positions 3 and 4.
			this.htLookupDictPositions.put(s, new Integer(lastPos++));
		}
		
	}
	public int getIndexOfDictEntry(String s){
		Integer pos = this.htLookupDictPositions.get(s);
		
		if(pos != null){
			return pos;
		}
		return -1;
	}
	public Hashtable<String, String> getDictionaryFromFile(String file, boolean toLowerCase){
		Hashtable<String, String> ht = new Hashtable<String, String>();
		
		try {
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			String line;
			
			while((line = lnr.readLine()) != null) {
				line = line.trim();
				
				if(line.length() > 0){
					int pos = line.indexOf("\t");
					// Skips lines without a tab. The value is everything after the first tab,
					// trimmed, and a repeated key keeps the last line's value.
					if(pos > 0){
						String partA = line.substring(0, pos).trim();
						String partB = line.substring(pos, line.length()).trim();
						
						if(toLowerCase){
							partA = partA.toLowerCase();
							partB = partB.toLowerCase();
						}
						
						ht.put(partA, partB);
					}
				}
				
			}
			
			lnr.close();
			fr.close();
		} catch (Exception e){
			System.out.println(getClass().getName() + ".getDictionaryFromFile{) error: " + e);
			e.printStackTrace(); System.exit(1);
		}
		
		return ht;
	}
	public String getJarowWinklerBasedCategory(String word){
		String reply = this.htJarowWinkerCategories.get(word);
		
		// A miss is not cached, so an unknown word is looked up again on every call.
		if(reply == null){
			String bestMatch = this.getDictEntryOfBestJaroWinklerMatch(word);
			if(bestMatch != null){
				reply = bestMatch;
				htJarowWinkerCategories.put(word, reply);
			}
		}
		
		return reply;
	}
	public String getDictEntryOfBestJaroWinklerMatch(String word){
		
		return htDictionary.get(word);
		
	}
	public void printDictionary(){
		for(String word : this.htDictionary.keySet()){
			String cat = this.htDictionary.get(word);
			
			System.out.println(getClass().getName() + ".printDictionary() word:" + word + " cat" + cat);
		}
	}
}

package edu.cmu.casos.rex;

import com.wcohen.ss.JaroWinkler;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;
import iitb2.Model.WordsInTrain;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This dictionary lookup feature has one value per fine-grained entity category.
 * The current word is matched against the dictionary entries with Jaro-Winkler;
 * only dictionary entries whose category contains "PERSON" are loaded from file.
 * This feature is useful to determine whether an entity string is a person.
 * 
 */
public class DictLookupFeaturePerson extends FeatureTypes
{
	Hashtable<String, String> htLookupDict;
	JaroWinkler jw = new JaroWinkler();
	Vector<String> vCategories = new Vector<String>();
	int currentFeaturePos = 0;
	WordsInTrain wordsInTrain;
	int tokenId = -1;
	Vector<String> vDictEntries = new Vector<String>();
	String dictEntryOfBestMatch = null;
	String categoryOfBestMatch = null;
	String word = null;	
	

	
	public static void main(String[] args)
	{		
	}
	

	public DictLookupFeaturePerson(FeatureGenImpl fi, WordsInTrain wordsInTrain)
	{
		super(fi);
		// Loads only lines whose category text contains "PERSON", so vCategories and vDictEntries
		// hold person entries only.
		htLookupDict = getDictionaryFromFile("C:/Documents and Settings/jdoe/workspace/rex/data/lookup_dictionary.txt");
		this.wordsInTrain = wordsInTrain;
		HashSet<String> hs = new HashSet<String>();
		for (String s : htLookupDict.keySet())
		{
			hs.add(htLookupDict.get(s));
		}
		// vCategories holds each distinct category once, so hasNext() yields one feature per
		// category.
		vCategories.addAll(hs);
		// Built from one pass over the key set, so vDictEntries positions match Hashtable
		// iteration order at construction time.
		vDictEntries.addAll(htLookupDict.keySet());
	}
	
	
	public DictLookupFeaturePerson(
			FeatureGenImpl fi, 
			WordsInTrain wordsInTrain,
			Hashtable<String, String> htLookupDict)
	{
		super(fi);
		this.htLookupDict = htLookupDict;
		this.wordsInTrain = wordsInTrain;
		HashSet<String> hs = new HashSet<String>();
		for (String s : htLookupDict.keySet())
		{
			hs.add(htLookupDict.get(s));
		}
		vCategories.addAll(hs);
		vDictEntries.addAll(htLookupDict.keySet());
	}
	
	@Override
	public boolean startScanFeaturesAt(
			DataSequence data, 
			int prevPos, 
			int pos)
	{
		boolean reply = false;
		currentFeaturePos = 0;
		// Sets the match state that next() reads, so it must run before each scan over the
		// positions.
		word = (String) data.x(pos);  // look up only the current word
		dictEntryOfBestMatch = getDictEntryOfBestMatch(word);
		if (dictEntryOfBestMatch != null)
		{  // found a dictionary entry that matches closely enough
			categoryOfBestMatch = htLookupDict.get(dictEntryOfBestMatch);
			reply = true;
		}
		else
		{
			// The literal "none" marks a word without a match; it becomes part of the feature name
			// in next().
			categoryOfBestMatch = "none";
			reply = false;
		}
		return reply;
	}


	@Override
	public boolean hasNext()
	{
		// Zero categories (an empty dictionary) means no features are emitted for any word.
		return (dictEntryOfBestMatch != null && currentFeaturePos < vCategories.size());
	}


	@Override
	public void next(FeatureImpl f)
	{
		System.out.println(this.getClass().getName() + "next() categoryOfBestMatch:" + categoryOfBestMatch);
		f.yend = currentFeaturePos;   // this feature holds for each entity type
		f.ystart = -1;
		// Both branches give 1, so the value is 1 whether or not the category matches.
		f.val = (vCategories.get(currentFeaturePos).equals(categoryOfBestMatch)) ? 1 : 1;
		// Id is entries * entryIndex + categoryPos. With 10 entries, entry 3 and category 2 give
		// 10*3+2 = 32. hasNext() yields features only after a match, so indexOf is never -1 here.
		int id = vDictEntries.size() * vDictEntries.indexOf(dictEntryOfBestMatch) + currentFeaturePos;
		if (featureCollectMode())
		{
			setFeatureIdentifier(id, f.yend, "DictLookupW_" + categoryOfBestMatch, f);
		}
		else
		{
			setFeatureIdentifier(id, f.yend, "DictLookup_" + categoryOfBestMatch, f);
		}
		currentFeaturePos++;
	}


	/**
	 * 
	 * @param word the entity string to be looked up
	 * @return the dictionary entry most similar to the word, or null if its score is below 0.9
	 */
	public String getDictEntryOfBestMatch(String word)
	{
		double bestScore = 0;
		String dictEntryOfBestScore = null;
		for (String dictEntry : htLookupDict.keySet())
		{
			// Scores every entry on every call, so each call costs one comparison per dictionary
			// entry.
			double score = jw.score(word, dictEntry);
			// A strict comparison keeps the first entry reached with the highest score; ties go to
			// Hashtable iteration order.
			if (score > bestScore)
			{
				bestScore = score;
				dictEntryOfBestScore = dictEntry;
			}
		}
		// Threshold is inclusive: a best score of exactly 0.9 counts as a match.
		if (bestScore < 0.9)
		{
			return null;  // no match close enough to deserve special attention
		}
		else
		{
			return dictEntryOfBestScore;
		}
	}

	
	
	/**
	 * 
	 * @param file tab-separated file of dictionary entries and their categories
	 * @return a hashtable of dictionary entries and their fine-grained NER categories (PERSON categories only)
	 */
	public static Hashtable<String, String> getDictionaryFromFile(String file)
	{
		Hashtable<String, String> ht = new Hashtable<String, String>();
		String line;
		try
		{
			FileReader fr = new FileReader(file);
			LineNumberReader lnr = new LineNumberReader(fr);
			/* for each line ... */
			while ((line = lnr.readLine()) != null)
			{
				line = line.trim();
				if (line.length() > 0)
				{
					// A non-empty line without a tab gives -1 here, so substring throws and the
					// catch exits the process.
					int pos = line.indexOf("\t");
					String partA = line.substring(0, pos).trim();
					// Starts at the tab itself, and trim removes it along with surrounding spaces.
					String partB = line.substring(pos, line.length()).trim();
					if (partB.contains("PERSON"))
					{
						// A duplicate entry keeps the category from the later line.
						ht.put(partA, partB);
					}
				} /* else skip empty line */
			} /* for each line */
			lnr.close();
			fr.close();
		}
		catch (Exception e)
		{
			System.out.println("DictLookupFeature.getDictionaryFromFile{) error: " + e);
			e.printStackTrace();
			// Any read or parse error ends the JVM instead of returning a partial dictionary.
			System.exit(1);
		}
		return ht;
	}

	
	@Override
	public int maxFeatureId()
	{
		// Ids range up to entries squared, which assumes there are never more categories than
		// dictionary entries.
		return vDictEntries.size() * vDictEntries.size();
	}

}

/*
 * Turns dictionary categories into CRF features. The constructor gives each distinct category of
 * the lookup dictionary a small integer id. It also builds an index from each lowercased
 * dictionary word to the categories of the entries that contain it. For each token,
 * startScanFeaturesAt looks up the lowercased token and keeps an iterator over its categories plus
 * the token's label, and hasNext and next then drain that iterator, emitting one feature per
 * category. The word, iterator and label fields are that shared per-token state, so
 * startScanFeaturesAt must run before hasNext and next for each position.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class CategoryFeature extends FeatureTypes
{
    /**
     * Maps a single lowercased word to the set of categories of every dictionary entry containing
     * it; filled once by createInvertedIndex from the constructor.
     */
    final Hashtable<String,HashSet<String>> htSingleWordsInvertedIndex=new Hashtable<String,HashSet<String>>();
    String word=null;
    Iterator<String> it;
    /**
     * Category to feature id, numbered 0..n-1 in HashSet iteration order, so ids follow no sorted
     * order of the categories.
     */
    final Hashtable<String,Integer> htFeatures=new Hashtable<String,Integer>();
    LookupDictionary lookupDictionary;
    int stateId=-1;

    public static void main(String[] args)
    {
    }

    public CategoryFeature(FeatureGenImpl fi,LookupDictionary lookupDictionary)
    {
        super(fi);
        this.lookupDictionary=lookupDictionary;
        HashSet<String> hsCat=new HashSet<String>();
        for(String s:lookupDictionary.htDictionary.keySet())
        {
            String cat=lookupDictionary.htDictionary.get(s);
            hsCat.add(cat);
        }
        int counter=0;
        for(String cat:hsCat)
        {
            htFeatures.put(cat,new Integer(counter++));
        }
        createInvertedIndex();
    }
    //constructor ends

    private void createInvertedIndex()
    {
        for(String s:lookupDictionary.htDictionary.keySet())
        {
            String category=lookupDictionary.htDictionary.get(s);
            s=s.trim();
            if(s.length()>0)
            {
                // Splits each entry on whitespace, so entry "New York" with category LOCATION adds
                // the keys "new" and "york", each mapped to LOCATION.
                String[] sa=s.split("\\s");
                for(int i=0;i<sa.length;i++)
                    addEntryToInvertedIndex(sa[i].toLowerCase(),category);
            }
        }
    }

    private void addEntryToInvertedIndex(String word,String coding)
    {
        // Reusing an existing set merges categories, so a word shared by entries of two categories
        // maps to both.
        HashSet<String> hsEntry=htSingleWordsInvertedIndex.get(word);
        if(hsEntry==null)
            hsEntry=new HashSet<String>();
        hsEntry.add(coding);
        htSingleWordsInvertedIndex.put(word,hsEntry);
    }

    public boolean startScanFeaturesAt(DataSequence data,int prevPos,int pos)
    {
        boolean reply=false;
        // Lowercases the token to match the lowercased inverted index keys.
        word=((String)data.x(pos)).toLowerCase();
        // The token's own label becomes yend of every feature emitted for this position.
        stateId=data.y(pos);        
        if(word!=null)
        {
          HashSet<String> hsEntries=htSingleWordsInvertedIndex.get(word);          
          if(hsEntries!=null && hsEntries.size()>0)     
          {
              it=hsEntries.iterator();
              reply=true;
          }
        }
        return reply;
    }

    public boolean hasNext()
    {
        // Reports whether the iterator from the last successful lookup still has categories left.
        return it!=null && it.hasNext()?true:false;
    }

    public void next(FeatureImpl f)
    {
        // ystart of -1 and val 1 give a binary feature with no previous-label part; the category's
        // id is the feature index.
        f.ystart=-1;
        f.val=1;
        f.yend=stateId;
        String catCode=it.next();
        int posInList = htFeatures.get(catCode).intValue();
        // Only the feature name differs by collect mode; the id and label arguments are the same
        // either way.
        if(featureCollectMode())
            setFeatureIdentifier(posInList, stateId, "PositionInDictionaryAndCategoryFeatureW_" + posInList + "_" + catCode, f);
        else
            setFeatureIdentifier(posInList, stateId, "PositionInDictionaryAndCategoryFeature_" + posInList + "_" + catCode, f);
    }

    public int maxFeatureId()
    {
        return htFeatures.size(); //one feature id per category
    }
    
    public void printIndex()
    {
        // Prints each indexed word with its category set, labelled as positions.
        for(String s:htSingleWordsInvertedIndex.keySet())
            System.out.println(this.getClass().getName()+".printIndex() word:"+s+" positions:"+htSingleWordsInvertedIndex.get(s));
    }
}

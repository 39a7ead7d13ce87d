/*
 * Maps each lowercased token to the dictionary categories whose entries contain it, and emits one
 * feature per category with an id built from the token's vocabulary index and the category's
 * index. The constructor numbers the categories and builds a word-to-categories index.
 * startScanFeaturesAt must run before hasNext and next, because it sets the word, label,
 * vocabulary index and iterator that they read. Each feature starts from any label (ystart -1) and
 * ends at the token's own label.
 */
package edu.cmu.casos.rex;

import iitb2.CRF.DataSequence;
import iitb2.Model.FeatureGenImpl;
import iitb2.Model.FeatureImpl;
import iitb2.Model.FeatureTypes;
import iitb2.Model.WordsInTrain;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Like CategoryFeature, but the id is per word and category pair. It fires only for tokens that
 * are also in the training vocabulary.
 */
public class CategoryPerWordFeature extends FeatureTypes
{
    /**
     * A word that appears in several dictionary entries collects the categories of all of them in
     * its set.
     */
    final Hashtable<String,HashSet<String>> htSingleWordsInvertedIndex=new Hashtable<String,HashSet<String>>();
    String word=null;
    Iterator<String> it;
    /**
     * Gives each category a dense index from 0 to n-1. Its size is the stride in the id formula in
     * next.
     */
    final Hashtable<String,Integer> htFeatures=new Hashtable<String,Integer>();
    LookupDictionary lookupDictionary;
    WordsInTrain dict;
    /**
     * Set only when a token matches. A token that does not match leaves the value from the last
     * match.
     */
    int indexOfWordInDict=-1;
    int stateId=-1;
    public static Vector<String> vRecorderA=new Vector<String>();
    public static Vector<String> vRecorderB=new Vector<String>();

    public static void main(String[] args)
    {
    }

    public CategoryPerWordFeature(FeatureGenImpl fi,LookupDictionary lookupDictionary,WordsInTrain dict)
    {
        super(fi);
        this.lookupDictionary=lookupDictionary;
        this.dict=dict;        
        HashSet<String> hsCat=new HashSet<String>();
        for(String s:lookupDictionary.htDictionary.keySet())
        {
            String cat=lookupDictionary.htDictionary.get(s);
            hsCat.add(cat);
        }
        // Category indexes follow HashSet iteration order, so they can differ between runs.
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
                // Each word of a multi-word entry is indexed on its own. Two adjacent spaces
                // produce an empty-string key.
                String[] sa=s.split("\\s");
                for(int i=0;i<sa.length;i++)
                    addEntryToInvertedIndex(sa[i].toLowerCase(),category);
            }
        }
    }

    private void addEntryToInvertedIndex(String word,String coding)
    {
        HashSet<String> hsEntry=htSingleWordsInvertedIndex.get(word);
        if(hsEntry==null)
            hsEntry=new HashSet<String>();
        hsEntry.add(coding);
        htSingleWordsInvertedIndex.put(word,hsEntry);
    }

    public boolean startScanFeaturesAt(DataSequence data,int prevPos,int pos)
    {
        boolean reply=false;
        // Lowercased to match the index keys. A null token throws here, so the null check below
        // cannot be false.
        word=((String)data.x(pos)).toLowerCase();        
        stateId=data.y(pos);
        if(word!=null)
        {
          HashSet<String> hsEntries=htSingleWordsInvertedIndex.get(word);
          // The dict.inDictionary check ensures that getIndex returns a usable vocabulary index
          // for the id arithmetic in next.
          if(hsEntries!=null && hsEntries.size()>0 && dict.inDictionary(word))
          {
              indexOfWordInDict=dict.getIndex(word);
              it=hsEntries.iterator();
              reply=true;
          }
        }
        return reply;
    }

    public boolean hasNext()
    {
        // Stays false until a scan has matched at least once, since the iterator starts out null.
        return it!=null && it.hasNext()?true:false;
    }

    public void next(FeatureImpl f)
    {
        f.ystart=-1;
        f.val=1;
        f.yend=stateId;
        String catCode=it.next();
        int posInList=htFeatures.get(catCode).intValue();
        // Row-major id: with 5 categories, word index 3 and category 2 give 3*5+2 = 17.
        int id=indexOfWordInDict*htFeatures.size()+posInList;
        // Both branches give the same id and label and differ only by the "W" in the name.
        if(featureCollectMode())
            setFeatureIdentifier(id,stateId,"PositionInDictionaryAndCategoryPerWordFeatureW_"+word+"_"+catCode+"_"+id,f);
        else
        {
            setFeatureIdentifier(id,stateId,"PositionInDictionaryAndCategoryPerWordFeature_"+word+"_"+catCode+"_"+id,f);
        }
    }

    public int maxFeatureId()
    {
        // Bound on the ids produced in next: categories times vocabulary size.
        return htFeatures.size()*dict.dictionaryLength();
    }
    
    public void printIndex()
    {
        for(String s:htSingleWordsInvertedIndex.keySet())
            System.out.println(this.getClass().getName()+".printIndex() word:"+s+" positions:"+htSingleWordsInvertedIndex.get(s));
    }
}

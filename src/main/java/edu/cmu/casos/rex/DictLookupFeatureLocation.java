/*
 * Emits location-dictionary features for a CRF using fuzzy matching. Only dictionary lines whose
 * category contains LOCATION are loaded, and each token is paired with the entry of highest
 * Jaro-Winkler similarity. startScanFeaturesAt records that entry and its category. hasNext and
 * next then emit one feature per distinct category, with the label set to the running category
 * position. The matched entry, category and currentFeaturePos are shared between these calls, and
 * each startScanFeaturesAt resets them.
 */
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

public class DictLookupFeatureLocation extends FeatureTypes
{
    Hashtable<String,String> htLookupDict;
    /**
     * One Jaro-Winkler scorer is shared by every lookup; its scores lie between 0 and 1.
     */
    JaroWinkler jw=new JaroWinkler();
    Vector<String> vCategories=new Vector<String>();
    int currentFeaturePos=0;
    WordsInTrain wordsInTrain;
    int tokenId=-1;
    Vector<String> vDictEntries=new Vector<String>();
    String dictEntryOfBestMatch=null;
    String categoryOfBestMatch=null;
    String word=null;

    public static void main(String[] args)
    {
    }
    //main ends

    public DictLookupFeatureLocation(FeatureGenImpl fi,WordsInTrain wordsInTrain)
    {
        super(fi);
        htLookupDict=getDictionaryFromFile("C:/Documents and Settings/user/workspace/rex/data/lookup_dictionary.txt");
        this.wordsInTrain=wordsInTrain;
        HashSet<String> hs=new HashSet<String>();
        for(String s:htLookupDict.keySet())
            hs.add(htLookupDict.get(s));
        vCategories.addAll(hs);
        vDictEntries.addAll(htLookupDict.keySet());
    }
    //constructor ends

    public DictLookupFeatureLocation(FeatureGenImpl fi,WordsInTrain wordsInTrain,Hashtable<String,String> htLookupDict)
    {
        super(fi);
        this.htLookupDict=htLookupDict;
        this.wordsInTrain=wordsInTrain;
        HashSet<String> hs=new HashSet<String>();
        for(String s:htLookupDict.keySet())
            hs.add(htLookupDict.get(s));
        vCategories.addAll(hs);
        vDictEntries.addAll(htLookupDict.keySet());
    }
    //constructor ends

    public boolean startScanFeaturesAt(DataSequence data,int prevPos,int pos)
    {
        boolean reply=false;
        currentFeaturePos=0;
        word=(String) data.x(pos);
        // Each lookup scores the token against every dictionary entry, so the cost per token grows
        // with dictionary size.
        dictEntryOfBestMatch=getDictEntryOfBestMatch(word);
        if(dictEntryOfBestMatch!=null)
        {
            categoryOfBestMatch=htLookupDict.get(dictEntryOfBestMatch);
            reply=true;
        }
        else
        {
            categoryOfBestMatch="none";
            reply=false;
        }
        return reply;
    }

    public boolean hasNext()
    {
        return dictEntryOfBestMatch!=null && currentFeaturePos < vCategories.size();
    }

    public void next(FeatureImpl f)
    {
        System.out.println(this.getClass().getName()+"next() categoryOfBestMatch:"+categoryOfBestMatch);
        // yend is the category position, so the features for one matched token cover labels 0 up
        // to the category count minus 1 in turn.
        f.yend=currentFeaturePos;
        f.ystart=-1;
        f.val=1;
        if(vCategories.get(currentFeaturePos).equals(categoryOfBestMatch))
            f.val=1;
        
        // Same id scheme as the exact lookup: number of entries * entry index + category position.
        // For example, 4 entries, a match at index 2 and position 1 give id 9.
        int id=vDictEntries.size()*vDictEntries.indexOf(dictEntryOfBestMatch)+currentFeaturePos;
        if(featureCollectMode())
            setFeatureIdentifier(id, f.yend, "DictLookupW_"+categoryOfBestMatch, f);
        else
            setFeatureIdentifier(id,f.yend,"DictLookup_"+categoryOfBestMatch,f);
        currentFeaturePos++;
    }
    //next method ends

    public String getDictEntryOfBestMatch(String word)
    {
        // Starting at 0 with a strict greater-than means an entry scoring 0 is never chosen, and
        // ties keep the first entry in Hashtable iteration order.
        double bestScore=0;
        String dictEntryOfBestScore=null;
        for(String dictEntry:htLookupDict.keySet())
        {
            double score=jw.score(word,dictEntry);
            if(score>bestScore)
            {
                bestScore=score;
                dictEntryOfBestScore=dictEntry;
            }
        }
        //only close Jaro-Winkler matches count
        if(bestScore<0.9)
            return null;
        // For example, a best score of 0.93 returns that entry, while 0.85 returns null and the
        // token gets no features.
        return dictEntryOfBestScore;
    }
    //getDictEntryOfBestMatch methods ends

    public static Hashtable<String,String> getDictionaryFromFile(String file)
    {
        Hashtable<String,String> ht=new Hashtable<String,String>();
        try
        {
            FileReader fr=new FileReader(file);
            LineNumberReader lnr=new LineNumberReader(fr);
            for(String line;(line=lnr.readLine())!=null;)
            {
                line=line.trim();
                if(line.length()>0)
                {
                    int pos=line.indexOf("\t");
                    String partA=line.substring(0,pos).trim();
                    String partB=line.substring(pos,line.length()).trim();
                    // Entries whose category text contains LOCATION anywhere are kept and the rest
                    // are dropped. As in the exact lookup, the line is split at the first tab, and
                    // a non-blank line with no tab makes substring throw and ends the process.
                    if(partB.contains("LOCATION"))
                        ht.put(partA,partB);
                }
            }
            lnr.close();
            fr.close();
        }
        catch(Exception e)
        {
           System.out.println("DictLookupFeature.getDictionaryFromFile{) error: "+e);
           e.printStackTrace();
           System.exit(1);
        }
        return ht;
    }
      
    public int maxFeatureId()
    {
        // The number of entries squared, bounding ids from the entries-times-index formula.
        return vDictEntries.size() * vDictEntries.size();
    }
};

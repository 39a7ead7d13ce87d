/*
 * Emits dictionary-lookup features for a CRF by matching each token exactly against a
 * word-to-category dictionary, either loaded from a fixed file path or passed in. On a match,
 * startScanFeaturesAt records the entry and its category. hasNext and next then emit one feature
 * per distinct dictionary category, all labelled with the matched category's id from
 * TextElement.htLabels. The matched entry, its category and currentFeaturePos are the state shared
 * between these calls, and each startScanFeaturesAt resets them.
 */
package edu.cmu.casos.rex;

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

public class DictLookupFeature extends FeatureTypes
{
    Hashtable<String,String> htLookupDict;
    /**
     * Distinct categories in HashSet order; the size of this list fixes how many features one
     * match emits.
     */
    Vector<String> vCategories=new Vector<String>();
    int currentFeaturePos=0;
    WordsInTrain wordsInTrain;
    int tokenId=-1;
    /**
     * Dictionary keys; an entry's position in this list feeds the feature id.
     */
    Vector<String> vDictEntries=new Vector<String>();
    String dictEntryOfBestMatch=null;
    String categoryOfBestMatch=null;
    String word=null;

    public static void main(String[] args)
    {
    }
    //main ends

    public DictLookupFeature(FeatureGenImpl fi,WordsInTrain wordsInTrain)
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

    public DictLookupFeature(FeatureGenImpl fi,WordsInTrain wordsInTrain,Hashtable<String,String> htLookupDict)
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
        // The raw token is used, so matching is case-sensitive.
        word=(String) data.x(pos);
        dictEntryOfBestMatch=getDictEntryOfBestMatch(word);
        if(dictEntryOfBestMatch!=null)
        {
            categoryOfBestMatch=htLookupDict.get(dictEntryOfBestMatch);
            reply=true;
        }
        else
        {
            // With no match hasNext is false, so next is not reached for this token.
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
        // yend is the matched category's label id for every feature of this token; ystart -1 and
        // val 1 make the feature binary with no previous-label part.
        f.yend=TextElement.htLabels.get(categoryOfBestMatch).intValue();
        f.ystart=-1;
        f.val=1;
        if(vCategories.get(currentFeaturePos).equals(categoryOfBestMatch))        
            f.val=1;
        System.out.println(this.getClass().getName()+"next() f.val:"+f.val);        
        // id = number of entries * index of the matched entry + category position. For example,
        // with 3 entries, a match at index 1 and two categories, the ids are 3 and 4. indexOf
        // scans the vector linearly on each call.
        int id=vDictEntries.size()*vDictEntries.indexOf(dictEntryOfBestMatch)+currentFeaturePos;
        if(featureCollectMode())
            setFeatureIdentifier(id, currentFeaturePos, "DictLookupW_"+categoryOfBestMatch, f);
        else
            setFeatureIdentifier(id,currentFeaturePos, "DictLookup_"+categoryOfBestMatch,f);
        currentFeaturePos++;
    }
    //next method ends

    public String getDictEntryOfBestMatch(String word)
    {
        //exact match only: the word itself is the dictionary entry
        return htLookupDict.containsKey(word)?word:null;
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
                    // Splits at the first tab: the text before it is the entry and the rest is the
                    // category, both trimmed, so "Pittsburgh\tLOCATION" maps Pittsburgh to
                    // LOCATION. A later line with the same entry replaces the earlier one. A
                    // non-blank line with no tab makes substring throw, which ends the process.
                    int pos=line.indexOf("\t");
                    String partA=line.substring(0,pos).trim();
                    String partB=line.substring(pos,line.length()).trim();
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
        // The bound is the number of entries squared, matching the entries-times-index term of the
        // id formula.
        return vDictEntries.size() * vDictEntries.size();
    }
};

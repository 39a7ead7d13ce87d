/*
 * Reads a tab-separated token file and turns each row into a TextElement. It hands the list to
 * InferenceEngine to combine into named entities, then writes one line per distinct combined
 * entity with its count. All the work runs from the constructor, so main only instantiates the
 * class. Any exception is printed and ends the process with status 1.
 */
package edu.cmu.casos.rex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class ConsolidationPostProcessor
{
    public static final String baseDir="C:/Documents and Settings/user/My Documents/rex/data/results/fusion";

    public static void main(String[] args)
    {
        new ConsolidationPostProcessor();
    }
    //main ends

    public ConsolidationPostProcessor()
    {
        try
        {
            FileReader fr=new FileReader(baseDir+"/bound/*.txt");
            LineNumberReader lnr=new LineNumberReader(fr);
            File out=new File(baseDir+"/fused/*.txt");
            Vector<TextElement> vContent=new Vector<TextElement>();
            for(String line;(line=lnr.readLine())!=null;)
            {
                String[] sa=line.split("\t");
                // Rows need at least five fields: field 0, field 3 and -1 go to the TextElement
                // constructor, and field 4 becomes pos. Shorter rows are skipped; for example,
                // "Pittsburgh\ta\tb\tLOCATION\tNNP" yields one element.
                if(sa.length>4)
                {
                    TextElement te=new TextElement(sa[0].trim(),sa[3].trim(),-1);
                    te.pos=sa[4].trim();
                    vContent.add(te);
                }
            }
            Vector<TextElement> vResult=InferenceEngine.getVectorOfCombinedNamedEntities(vContent);
            lnr.close();
            fr.close();
            saveAnalysisToFile(vResult,out);
        }
        catch(Exception e)
        {
            System.out.println(getClass().getName()+".ConsolidationPostProcessor() error: "+e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    //constructor ends

    private void saveAnalysisToFile(Vector<TextElement> vTextElements,File f)
    {
        try
        {
            // htContent counts elements per characteristic string, and htLookup keeps the last
            // element seen for that string to supply the printed fields. For example, two elements
            // with equal characteristic strings produce one output line ending in 2.
            Hashtable<String,Integer> htContent=new Hashtable<String,Integer>();
            Hashtable<String,TextElement> htLookup=new Hashtable<String,TextElement>();
            for(TextElement te:vTextElements)
            {
                String characteristicStirng=te.getCharacteristicString();
                htLookup.put(characteristicStirng,te);
                Integer in=htContent.get(characteristicStirng);
                int count=1;
                if(in!=null)
                    count=in.intValue()+1;
                htContent.put(characteristicStirng,new Integer(count));
            }
            FileWriter fw=new FileWriter(f);
            PrintWriter pw=new PrintWriter(fw);
            // Output order follows Hashtable key iteration, not input order.
            for(String cs:htContent.keySet())
            {
                TextElement te=htLookup.get(cs);
                String label=te.label;
                // Entities labelled none__ are counted but not written.
                if(!label.equals("none__"))
                {
                    String text=te.text;
                    // Removes every double quote from the text before writing the tab-separated
                    // fields: text, combined labels, pos and count.
                    text=text.replace("\"","");
                    text=text.replace("\"","");
                    pw.print(text);
                    pw.print("\t");
                    pw.print(te.getCombinedLabels());
                    pw.print("\t");
                    pw.print(te.pos);
                    pw.print("\t");
                    pw.print(htContent.get(cs));
                    pw.println();
                }
            }
            pw.close();
            fw.close();
        }
        catch(Exception e)
        {
            System.out.println(getClass().getName()+".InferenceEngine.saveAnalysisToFile() error: "+e);
            e.printStackTrace();
            System.exit(1);
        }
    }
    //saveAnalysisToFile methods end
}

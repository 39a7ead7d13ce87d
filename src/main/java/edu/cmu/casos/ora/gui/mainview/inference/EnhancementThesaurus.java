/*
 * Stores enhancement rules, each a source node id, a target node id and a connector, loaded from
 * and saved to delimited text.
 */
package edu.cmu.casos.ora.gui.mainview.inference;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class EnhancementThesaurus extends AbstractThesaurus<EnhancementThesaurus.Entry>
{
    /** Load a list from a delimited text file using the given separator. */
    public void load(String filename, char separator) throws Exception
    {
        UnicodeReader ins = new UnicodeReader(new FileInputStream(filename), "UTF-8");
        CSVReader reader = new CSVReader(ins, separator);

        // Records are appended to the existing entries. A record with fewer than three fields
        // stops loading with an exception, and the rows added so far are kept. Records with more
        // fields keep only the first three; for example, the row a,b,c,d gives source a, target b
        // and connector c.
        String[] rec = reader.readNext();
        while (rec != null)
        {
            if (rec.length < 3) throw new Exception("Enhancement thesaurus data must have at least three (3) columns.");

            if (rec[0] != null && rec[1] != null && rec[2] != null)
            {
	            Entry item = new Entry();

	            item.sourceNodeId = rec[0];
	            item.targetNodeId = rec[1];
	            item.connector = rec[2];

	            addEntry(item);
            }
            rec = reader.readNext();
        }

        reader.close();
    }


    public void save(String filename) throws java.io.FileNotFoundException
    {
        // Always writes commas, whatever separator the file was loaded with, and prints null
        // fields as the text null.
        PrintStream ous = new PrintStream(new File(filename));

        for (Entry item : getEntryList())
        {
	        ous.print(item.sourceNodeId);
            ous.print(',');
            ous.print(item.targetNodeId);
            ous.print(',');
            ous.println(item.connector);
        }

        ous.close();
    }


    public Entry createEntryObject()
    {
        return new Entry();
    }


    ////////////////////////////////////////////////////////////////////////////////
    // ENTRY


    public static class Entry
    {
        public String sourceNodeId;
        public String targetNodeId;
        public String connector;
    }
}

/*
 * Stores enhancement rows of source node, target node and connector, read from a delimited UTF-8
 * text file and written back comma-separated, one entry per line.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class EnhancementThesaurus extends AbstractThesaurus<EnhancementThesaurus.Entry>
{
    public static class Entry
    {
        public String sourceNodeId;
        public String targetNodeId;
        public String connector;
    }

    /**
     * Appends to the current entries rather than replacing them; columns after the third are
     * ignored.
     */
    public void load(String filename, char delimiter)
            throws Exception {
        UnicodeReader reader = new UnicodeReader(new FileInputStream(filename),"UTF-8");
        CSVReader csvReader = new CSVReader(reader,delimiter);
        String[] tokens;
        for (tokens = csvReader.readNext(); tokens != null; tokens = csvReader.readNext())
        {
            // A row with fewer than three fields aborts the whole load with an exception, but
            // entries already added from earlier rows remain in the list.
            if (tokens.length < 3)
            {
                throw new Exception("Enhancement thesaurus data must have at least two (3) columns.");
            }
            else if (tokens[0] == null || tokens[1] == null || tokens[2] == null)
            {
                continue;
            }
            else
            {
                // For example, the row a;b;c read with ';' as the delimiter becomes source a,
                // target b, connector c.
                EnhancementThesaurus.Entry e = new EnhancementThesaurus.Entry();
                e.sourceNodeId = tokens[0];
                e.targetNodeId = tokens[1];
                e.connector = tokens[2];
                addEntry(e);
            }
        }
        csvReader.close();
    }

    public void save(String filename)
            throws FileNotFoundException {
        // Overwrites the file, separating fields with a comma whatever delimiter the file was
        // loaded with.
        PrintStream file = new PrintStream(new File(filename));
        for (EnhancementThesaurus.Entry e : getEntryList()) {
            file.print(e.sourceNodeId);
            file.print(',');
            file.print(e.targetNodeId);
            file.print(',');
            file.println(e.connector);
        }
        file.close();
    }

    public EnhancementThesaurus.Entry createEntryObject()
    {
        return new EnhancementThesaurus.Entry();
    }
}

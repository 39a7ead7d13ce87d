/*
 * Stores node-to-judgement pairs, read from a delimited UTF-8 text file whose second field is
 * parsed into a JudgementNodeId, and written back as one comma-separated pair per line.
 */
package edu.cmu.casos.OraUI.mainview.inferenceTool;

import au.com.bytecode.opencsv.CSVReader;

import edu.cmu.casos.algo.InferredBeliefLinks;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

public class JudgementThesaurus extends AbstractThesaurus<JudgementThesaurus.Entry>
{
    public static class Entry
    {
        public String nodeId;
        public InferredBeliefLinks.JudgementNodeId judgement;
    }

    public void load(String filename, char delimiter)
            throws Exception {
        UnicodeReader reader = new UnicodeReader(new FileInputStream(filename),"UTF-8");
        CSVReader csvReader = new CSVReader(reader,delimiter);
        String[] tokens;
        for (tokens = csvReader.readNext(); tokens != null; tokens = csvReader.readNext())
        {
            // A row with fewer than two fields aborts the load; entries added from earlier rows
            // remain, and later rows are appended after any existing entries.
            if (tokens.length < 2)
            {
                throw new Exception("Belief thesaurus data must have at least two (2) columns.");
            }
            else if (tokens[0] == null || tokens[1] == null)
            {
                continue;
            }
            else
            {
                Entry e = new Entry();
                e.nodeId = tokens[0];
                e.judgement = InferredBeliefLinks.JudgementNodeId.fromString(tokens[1]);
                // fromString yielding null is treated as text that is not a known judgement, which
                // also aborts the load rather than skipping the row.
                if (e.judgement == null)
                {
                    throw new Exception("Unrecognized judgement: " + tokens[1]);
                }
                addEntry(e);
            }
        }
        csvReader.close();
    }

    public void save(String filename)
            throws FileNotFoundException {
        PrintStream file = new PrintStream(new File(filename));
        for (JudgementThesaurus.Entry e : getEntryList()) {
            file.print(e.nodeId);
            file.print(',');
            // The judgement is written through its toString, and any third or later field read at
            // load time is not kept.
            file.println(e.judgement);
        }
        file.close();
    }

    public JudgementThesaurus.Entry createEntryObject()
    {
        return new JudgementThesaurus.Entry();
    }
}

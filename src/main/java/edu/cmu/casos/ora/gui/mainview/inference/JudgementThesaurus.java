/*
 * Reads and writes a judgement thesaurus as delimited text, one node ID and one judgement per row.
 * load parses each row into an Entry and appends it with addEntry without clearing existing
 * entries, while save writes every entry in list order as the node ID, a comma, then the
 * judgement's string form.
 */
package edu.cmu.casos.ora.gui.mainview.inference;

import com.opencsv.CSVReader;

import edu.cmu.casos.algorithms.InferredBeliefLinks;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;

///////////////////////////////////////////////////////////////////////////
//
// A judgement thesaurus.
//
///////////////////////////////////////////////////////////////////////////

public class JudgementThesaurus extends AbstractThesaurus<JudgementThesaurus.Entry>
{
	///////////////////////////////////////////////////////////////////////////
	// Load from a file.
	///////////////////////////////////////////////////////////////////////////

	public void load(String file, char delimiter) throws Exception
	{
		//
		// Open the thesaurus file.
		//
		UnicodeReader inputStream = new UnicodeReader(new FileInputStream(file), "UTF-8");
		// The caller picks the delimiter, but save always writes commas.
		CSVReader reader = new CSVReader(inputStream, delimiter);

		//
		// Read all the entries.
		//
		Entry entry;
		String[] tokens;
		// readNext returns null at end of input, which ends the loop; columns beyond the second
		// are ignored.
		for(tokens = reader.readNext(); tokens != null; tokens = reader.readNext())
		{
			//
			// Better be at least two tokens on each line.
			//
			if(tokens.length < 2)
				throw new Exception("Belief thesaurus data must have at least two (2) columns.");
			if(tokens[0] == null || tokens[1] == null)
				continue;

			//
			// Create an entry.
			//
			entry = new Entry();
			entry.nodeId = tokens[0];
			// An unrecognized name aborts the whole load, but rows already appended by earlier
			// passes stay in the thesaurus.
			entry.judgement = InferredBeliefLinks.JudgementNodeId.fromString(tokens[1]);
			if(entry.judgement == null)
				throw new Exception("Unrecognized judgement: " + tokens[1]);

			addEntry(entry);
		}

		reader.close();
	}

	///////////////////////////////////////////////////////////////////////////
	// Save to a file.

	public void save(String file) throws FileNotFoundException
	{
		//
		// Create an output stream.
		//
		PrintStream outputStream = new PrintStream(new File(file));

		//
		// Write each entry.
		//
		for(Entry entry: getEntryList())
		{
			outputStream.print(entry.nodeId);
			outputStream.print(',');
			// println prints the enum's toString, or "null" when no judgement has been set.
			outputStream.println(entry.judgement);
		}
		outputStream.close();
	}

	///////////////////////////////////////////////////////////////////////////
	// Create an empty entry.

	public Entry createEntryObject()
	{
		// Both fields start as null, as in a freshly inserted blank row.
		return new Entry();
	}

	///////////////////////////////////////////////////////////////////////////
	// A thesaurus entry.
	///////////////////////////////////////////////////////////////////////////

	static public class Entry
	{
		public String nodeId;
		public InferredBeliefLinks.JudgementNodeId judgement;
	}
}

package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.jgrapht.graph.StringEdge;

/* 
 * Separates numeric concepts such as dates, times, currencies, phone numbers
 * and other numbers from a thesaurus. Numeric concepts that contain a location
 * from the rules file stay in the thesaurus, and the concepts they point to are
 * tagged as locations. All other numeric concepts are moved, together with
 * their edges, into a separate number list.
 */
public class NumberSeparator
{
	/**
	 * Pairs a format regex with its meta-ontology label. Instances are made only in
	 * buildPatternList.
	 */
	private static class FormatPattern
	{
		// Regular expression used to match some concept that follows the format rule 
		private Pattern pat;
		// The meta ontology type
		private String type;
		
		FormatPattern(Pattern pat, String type)
		{
			// Store the pattern and numeric labelling type so that they may be
			// retrieved in this instance
			this.pat = pat;
			this.type = type;
		}
		
		public String getType()
		{
			// Return the meta ontology type of this pattern
			return type;
		}
		public Pattern getPattern()
		{
			// Return this pattern 
			return pat;
		}
	}
	/**
	 * Must equal the iteration count used to encrypt the rules file; any other value makes
	 * decryption fail.
	 */
	private static final int ITERATIONS = 100;
	private static final int CONCEPT_INDEX = 0;
	private static final int TYPE_INDEX = 4;
	/**
	 * Column of a rule's type. Rules are lowercased before they are split.
	 */
	private static final int META_INDEX = 2;

	public static void main(String[] args)
	{
		if (args == null || args.length != 4)
		{
			System.out
			.println("Usage: NumberSeparator [input_name_thesaurus] "
					+ "[output_name_thesaurus] [output_number_list] "
					+ "[input_rules_file]");
			System.exit(1);
		}

		filterNumbers(new File(args[0]), new File(args[1]), new File(args[2]),
				new File(args[3]));
	}

	private static void filterNumbers(File thesaurusIn, File thesaurusOut,
			File numberListOut, File rulesFile)
	{
		// Concepts that look numeric and are candidates for removal
		HashSet<String> candidates = new HashSet<String>();
		// Build the format rules
		LinkedList<FormatPattern> patterns = buildPatternList();
		// Read in the location rules
		ArrayList<String[]> locationRows = readInLocations(rulesFile);
		// Read in the master thesaurus
		MasterThesaurus thesaurus = new MasterThesaurus(thesaurusIn.getPath());
		// Locate the thesaurus graph
		ThesaurusGraph<String, StringEdge> graph = thesaurus.getGraph();
		// Create a master thesaurus to keep track of the numbers that 
		//  we removed
		MasterThesaurus numberList = new MasterThesaurus();

		// Go through each concept and test to see if it matches any of the format 
		// rules
		for (String record : thesaurus.getConcepts() )
		{
			// Get the incoming and outgoing degree 
			int indeg = graph.inDegreeOf(record);
			// Concepts with only incoming edges, i.e. those used only as a conceptTo, are never
			// separated.
			int outdeg = graph.outDegreeOf(record);
			// Only isolated concepts and concepts with outgoing edges are checked
			if (outdeg <= 0 && (indeg != 0 || outdeg != 0))
			{
				// Skip
				continue;
			}

			// Check first if there are any date, time, currency or phone number
			// formats that we can discover
			for (ListIterator<FormatPattern> iter = patterns.listIterator(); iter.hasNext();)
			{
				// Any digit also makes a concept a candidate, so the format patterns only add
				// concepts without digits, such as day names. The set holds each concept once,
				// however many patterns match it.
				if (iter.next().getPattern().matcher(record).find())
				{
					// Found some date/currency/time/phone number!
					// Add to our candidate list
					candidates.add(record);
				}
			}	

			// Check general numbers
			if (Pattern.compile("(\\d)+", Pattern.CASE_INSENSITIVE).matcher(record).find())
			{
				// If that did match, add it as a candidate
				candidates.add(record);
			}
		}
		// Filter out any of the locations that match our list, and configure
		// the master thesaurus to keep track of the numbers removed (we will write 
		// them to a meta list at the end)
		pruneThesaurus(thesaurus, graph, filterConcepts(candidates, locationRows, thesaurus, graph), numberList);
		// Write the thesaurus and number list to the file
		thesaurus.writeToFile(thesaurusOut.getPath());
		// The number list is written even when no concept was separated.
		numberList.writeToFile(numberListOut.getPath());

	}

	/**
	 * Must run before pruneThesaurus, because it reads outgoing edges that pruning removes. Each
	 * location goes into the regex as written, so regex characters in it keep their meaning.
	 */
	private static ArrayList<String> filterConcepts(Set<String> candidates,
			ArrayList<String[]> locationRows, MasterThesaurus thesaurus,
			ThesaurusGraph<String, StringEdge> graph)
	{
		// Build a modifiable ArrayList to work with the iterator; place all of the concepts in this array
		ArrayList<String> trackTags = new ArrayList<String>(candidates);
		// Build an iterator that we can remove from
		ListIterator<String> iter = trackTags.listIterator();
		// Keep track of the matcher that is used to test the concepts
		Matcher mymatch = null;
		// Drop every concept that contains one of the locations
		while (iter.hasNext())
		{
			// Grab the concept
			String concept = iter.next();

			// Every location row is checked
			for (int i = 0; i < locationRows.size(); i ++)
			{
				// Create a regex pattern (case insensitive!) that we can apply
				mymatch = Pattern.compile("\\b" + locationRows.get(i)[0] + "\\b",Pattern.CASE_INSENSITIVE).matcher(concept);
				// Only the first matching location counts. The concept stays in the thesaurus and
				// its targets are tagged as locations.
				if (mymatch.find())
				{
					// Found a location that matches, tag and eliminate it in this case
					// Tag the concepts this one points to as locations instead
					for (StringEdge edge : graph.outgoingEdgesOf(concept))
					{
						// Get the target of this edge
						thesaurus.addMetaOnt(graph.getEdgeTarget(edge), "location");
					}
					// Remove this concept from the list
					iter.remove(); 
					// Exit this, move on to the next concept
					break;
				}
			}
		}
		// The candidates left here are the ones to be moved to the number list.
		return trackTags;
	}

	private static void pruneThesaurus(MasterThesaurus thesaurus,
			ThesaurusGraph<String, StringEdge> graph,
			Collection<String> candidates, MasterThesaurus numberList)
	{
		// Hold dangling edges 
		ArrayList<StringEdge> edgeLinks;

		// Build the number list too. First, remove from the main thesaurus
		//  and add to the list.
		for (String concept : candidates)
		{
			// A candidate can already be gone, removed earlier as the isolated neighbour of
			// another candidate. The edge set is copied before the loop because removing edges
			// from the live set while iterating over it would fail.
			if (graph.containsVertex(concept))
			{
				// Build edge list
				edgeLinks = new ArrayList<StringEdge>(graph.edgesOf(concept));
				// Go through remaining edges.
				// Add to the number list as a forward facing edge
				for (int i = 0; i < edgeLinks.size(); i  ++)
				{
					// Remove from the main thesaurus
					graph.removeEdge(edgeLinks.get(i));
					// Add the immediate neighbors as vertices
					numberList.getGraph().addVertex(graph.getEdgeSource(edgeLinks.get(i)));
					// Adding a vertex that already exists changes nothing, so neighbours shared by
					// several candidates appear once.
					numberList.getGraph().addVertex(graph.getEdgeTarget(edgeLinks.get(i)));
					// In the number list, add the edge that faces this item
					numberList.getGraph().addEdge(graph.getEdgeSource(edgeLinks.get(i)), graph.getEdgeTarget(edgeLinks.get(i)));
					// Grab the element linked to the object (a or b)
					String linkedElement = null;
					// We need to check to see if the items are isolated. The number list should contain
					//  the original edges, but if we want to remove the concept vertex the edge was based
					//  on then it must be done manually - JGraphT leaves isolated vertices at the ends of them
					if (concept.equalsIgnoreCase(graph.getEdgeSource(edgeLinks.get(i))))
					{
						linkedElement = graph.getEdgeTarget(edgeLinks.get(i));
					}
					else
					{
						linkedElement = graph.getEdgeSource(edgeLinks.get(i));
					}
					// Check if the other element is isolated
					if (graph.degreeOf(linkedElement) == 0)
					{
						// Remove from the graph
						graph.removeVertex(linkedElement);
						// Add to the number list
						numberList.getGraph().addVertex(linkedElement);
					}
				}
				// Done with this object. Remove it, and add it as an object to the number list
				graph.removeVertex(concept);
				// The concept always ends up in the number list, even when it had no edges.
				numberList.getGraph().addVertex(concept);

			}
		}
	}

	private static LinkedList<FormatPattern> buildPatternList()
	{
		LinkedList<FormatPattern> patternList = new LinkedList<FormatPattern>();

		// Full month names come first in the alternation so a whole "January" is taken. The
		// optional dot follows only the abbreviations.
		String monthLong = "(?:January|February|March|April|May|June|July|August|September|October|November|December|"
			+ "(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Sept|Oct|Nov|Dec)" + "\\.?)";
		// Covers Mon, Tu/Tue/Tues, Wed, Thu/Thur/Thurs and Fri, each with an optional dot. Weekend
		// days have no short form here.
		String weekID = "(?:Mon|Tu(?:es?)?|Wed|Thu(?:rs?)?|Fri)\\.?";
		String weekLong = "(?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday)";

		String timeTag = "time";
		String dateTag = "date";

		String curTag = "currency";

		String phoneTag = "phone number";

		// Unanchored patterns are applied with find, so they also match inside longer concepts,
		// e.g. "meeting_at_10:30 pm". Only the phone patterns must match the whole concept.
		patternList.add(new FormatPattern(Pattern.compile("\\d{1,2}:\\d{2}(?::\\d{2})?(?:\\s*[AaPp][mM])?"), timeTag));
		// Matches 11:27.30
		patternList.add(new FormatPattern(Pattern
				.compile("\\d{1,2}:\\d{2}\\.\\d{2}"), timeTag));
		// "$ 19" ".$19", "-$19"
		patternList.add(new FormatPattern(Pattern.compile("(?:-\\s*)?\\p{Sc}\\s*\\d{1,3}(?:[.,]?\\d{3})*(?:[.,]\\d{2})?"), curTag));
		// "19 USD" "1,349.31 USD"
		patternList.add(new FormatPattern(Pattern.compile("(?:-\\s*)?\\d{1,3}(?:[.,]?\\d{3})*(?:[.,]\\d{2})?\\s*[A-Z]{3}"), curTag));
		// Phone numbers with optional leading 1 and bracketed area code
		patternList.add(new FormatPattern(Pattern.compile("^(1[- ]?)?\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$"),phoneTag ));
		// Seven-digit local numbers, e.g. "555-1234" or "5551234".
		patternList.add(new FormatPattern(Pattern.compile("^(\\d){3}[- ]?(\\d){4}$"),phoneTag));

		// Match Jan 19, 2012
		patternList.add(new FormatPattern(Pattern.compile("(?:"+ weekLong + ",?\\s*)?" + monthLong + "\\s+(?:\\d{4}|\\d{1,2}(?:,?\\s+(?:\\d{4}|\\d{2})|-\\d{1,2})?)"), dateTag));
		// Matches Mon, Jan 19 2012
		patternList.add(new FormatPattern(Pattern.compile( weekID + ",?\\s*" + monthLong + "\\s+(?:\\d{4}|\\d{1,2}(?:,?\\s+(?:\\d{4}|\\d{2}))?)"), dateTag));
		// Matches 2003/07-10 and 2003-07
		patternList.add(new FormatPattern(Pattern.compile("\\d{4}[/-](?:\\d{1,2}[/-])?\\d{2}\\b"), dateTag));
		// Matches 03/14/2006
		patternList.add(new FormatPattern(Pattern.compile("\\d{1,2}[/-]\\d{1,2}[/-]\\d{4}\\b"), dateTag));
		// Matches 12 12 2012
		patternList.add(new FormatPattern(Pattern.compile("\\d?\\d\\s\\d?\\d\\s\\d{4}"), dateTag));
		// Matches "04 97 11"
		patternList.add(new FormatPattern(Pattern.compile("\\d{2}\\s\\d{2}\\s\\d{2}"), dateTag));
		// Match 04 97 and 04 1997
		patternList.add(new FormatPattern(Pattern.compile("\\d?\\d\\s\\d\\d(?:\\d\\d)?"), dateTag));
		// Matches 1987-1990
		patternList.add(new FormatPattern(Pattern.compile("\\d{4}-\\d{4}"), dateTag));
		// For example, matches 12-03-12 or 03/12/12
		patternList.add(new FormatPattern(Pattern.compile("(?:\\d{1,2}[/-]){2}\\d{2}\\b"), dateTag));
		// Day of the week
		patternList.add(new FormatPattern(Pattern.compile("\\b" + weekLong), dateTag));
		// M-F
		patternList.add(new FormatPattern(Pattern.compile("\\b" + weekID + "[^\\w,]"), dateTag));
		// Matches 2012, Dec. 20
		patternList.add(new FormatPattern(Pattern.compile("(?:\\d{4}|\\d{2}),\\s+" + monthLong + "\\s+\\d{1,2}"), dateTag));

		return patternList;
	}

	/**
	 * The file layout is an 8-byte salt followed by PBEWithMD5AndDES ciphertext. The key includes
	 * the file's base name, so renaming the file makes decryption fail.
	 */
	private static ArrayList<String[]> readInLocations(File rulesFile) {

		// Used to wrap each element in:
		ArrayList<String[]> rows = new ArrayList<String[]>();

		// Prepare the key for the cipher
		String passPhrase = "AutoMap";
		String passKey = "";
		// Use the file name without its extension as part of the key
		if (rulesFile.getName().lastIndexOf('.') != -1)
		{
			// Cuts at the last dot, so "a.b.txt" gives "a.b".
			passKey = passPhrase + rulesFile.getName().substring(0, rulesFile.getName().lastIndexOf('.'));
		}
		else
		{
			passKey = passPhrase + rulesFile.getName();
		}
		InputStream is;
		try
		{
			is = new FileInputStream(rulesFile);

			// Generate a key inline with the name of the rules file
			// This will be our key
			PBEKeySpec passwordKeySpec = new PBEKeySpec(passKey.toCharArray());

			// Convert the above password to a generic key
			SecretKeyFactory skf = SecretKeyFactory
			.getInstance("PBEWithMD5AndDES");
			SecretKey key = skf.generateSecret(passwordKeySpec);

			// The leading 8 bytes of the file are the salt
			byte[] salt = new byte[8];
			is.read(salt);

			// Use the above salt and the number of iterations to create the parameter spec
			PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, ITERATIONS);

			// Set the pbe cipher parameters
			Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
			pbeCipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);

			// Decrypt the rest of the file into a StringBuffer
			byte[] data = new byte[64];
			int bytesRead;
			int iteration = 0;
			StringBuffer sb = new StringBuffer();
			// Loop through the data, reading all of it
			while ((bytesRead = is.read(data)) != -1)
			{
				// Update our decrypter and keep on truckin'
				byte[] out = pbeCipher.update(data, 0, bytesRead);                    
				// Decoded with the platform default charset.
				sb.append(new String(out));
			}
			// Catch the very last block of encrypted data; store to the
			//	string buffer
			byte[] out = pbeCipher.doFinal();
			// doFinal returns the last block with its padding removed.
			if (out != null)
			{
				// Our last set! Compose a string out of this and get the last chunk
				sb.append(new String(out));
			}
			is.close();		
			// Tokenize the string projected by the string buffer
			StringTokenizer st = new StringTokenizer(sb.toString(), "\r\n");

			// Keep on reading in element entries until we hit EOF
			while (st.hasMoreTokens())
			{

				// Lowercased before splitting, so locations and types are compared in lower case.
				ArrayList<String> columns = CSVUtils.getColumns(st.nextToken().toLowerCase());

				// Split the line into the columns of a rule
				String[] rule = columns.toArray(new String[columns.size()]);

				// Rules with fewer than three columns get an empty type and are dropped.
				String type = rule.length > META_INDEX ? rule[META_INDEX] : "";

				// Skip malformed rules and keep only the location rules
				if (rule.length != 0 && type.equalsIgnoreCase("location"))
				{
					// Append the rule to our concept set
					rows.add(rule);
				}
			}
		}
		catch (Exception e) {
			// Any failure is only printed. Rows are filled only after decryption ends, so a wrong
			// key leaves no locations, and no candidate is kept.
			System.out.println("An exception of type " + e.getClass() + " has occurred.");
			e.printStackTrace();
		}

		return rows;
	}

}

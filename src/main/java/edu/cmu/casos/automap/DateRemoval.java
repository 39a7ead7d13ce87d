package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.jgrapht.graph.StringEdge;

/*
 * Utility program for removing date/time related concepts from a thesaurus CSV and writing the output to a file.
 * Concepts containing the name of a weekday or month are removed; a concept without outgoing edges is removed on its own,
 * otherwise its outgoing edges and their target concepts are removed as well.
 */
public class DateRemoval {
	
	/**
	 * Filled by setupDates, which must run before checkForDates.
	 */
	private static LinkedList<String> dates;

	/**
	 * Exits with code 1 unless exactly three arguments are given.
	 */
	public static void main(String[] args) {
		
		if (args == null || (args.length != 3)) {
			System.out.println("Usage: [input_thesaurus] [output_thesaurus] [removed_entries_thesaurus]");
			System.exit(1);
		}
	    
	    MasterThesaurus inThesaurus = new MasterThesaurus(args[0]);
	    File outThesaurus = new File(args[1]);
	    File removedEntriesThesaurus = new File(args[2]);
	    
	    setupDates();
	    removeDateEntries(inThesaurus, outThesaurus, removedEntriesThesaurus);
	    
	}
	
	private static void setupDates() {
		dates = new LinkedList<String>();
		
		// Days of the week
		dates.add("Monday");
		dates.add("Tuesday");
		dates.add("Wednesday");
		dates.add("Thursday");
		dates.add("Friday");
		dates.add("Saturday");
		dates.add("Sunday");
		
		// Months
		dates.add("January");
		dates.add("February");
		dates.add("March");
		dates.add("April");
		dates.add("May");
		dates.add("June");
		dates.add("July");
		dates.add("August");
		dates.add("September");
		dates.add("October");
		dates.add("November");
		dates.add("December");
	}

	/**
	 * Collects all date concepts first and then removes them. Afterwards it writes the thesaurus
	 * and a four-column file listing what was removed.
	 */
	private static void removeDateEntries(MasterThesaurus thesaurus, File outThesaurusFile, File removedEntriesFile) {
		ThesaurusGraph<String, StringEdge> thesaurusGraph = thesaurus.getGraph();
		// the filter list will be used to write the filters
		LinkedList<String[]> filterList = new LinkedList<String[]>();
		
		Iterator<String> iter = thesaurus.getAllConcepts().iterator();
  	  	String concept = "";
  	  	// get all concepts with a date entry
  	  	// use HashSet to avoid repeats
  	  	HashSet<String> identifiedConcepts = new HashSet<String>();
  	  	while (iter.hasNext()) {
  	  		concept = iter.next();
  	  		if (checkForDates(concept)) {
  	  			identifiedConcepts.add(concept);
  	  		}
  	  	}
		
  	  	// to avoid concurrent operation exceptions, save all removed edges
  	  	// then remove
  	  	ArrayList<StringEdge> edgesForRemoval = new ArrayList<StringEdge>();
  	  	
  	  	// iterate over the concepts identified as containing date entries
		for (String currentConcept : identifiedConcepts) {
  	  		// We need to check to make sure the concept wasn't removed in a previous pass by a different related concept.
  	  		if (!thesaurusGraph.containsVertex(currentConcept)) {
  	  			// Concepts are visited in HashSet order, which is unspecified. Which concept
  	  			// removes a shared target, and the order of removed rows, can therefore vary
  	  			// between runs.
  	  			continue;
  	  		}
  			// if the node has no outgoing edges, we can remove the node completely along with any self reference 
			// save it for writing to the removed edges file
  	  		if (thesaurusGraph.outDegreeOf(currentConcept) == 0) {
				String[] tempRemovedRow = new String[4];
				tempRemovedRow[0] = currentConcept;
				tempRemovedRow[1] = currentConcept;
				tempRemovedRow[2] = thesaurus.getMetaOnt(currentConcept);
				tempRemovedRow[3] = thesaurus.getMetaName(currentConcept);
				filterList.add(tempRemovedRow);
				edgesForRemoval.add(thesaurusGraph.getEdge(currentConcept, currentConcept));
				if (thesaurusGraph.containsVertex(currentConcept)) {
					thesaurusGraph.removeVertex(currentConcept);
				}
			} else {
				// otherwise, consider outgoing edges
				HashSet<StringEdge> checkedOutEdges = new HashSet<StringEdge>(thesaurusGraph.outgoingEdgesOf(currentConcept));
				// Iterating over the copy keeps this loop stable while vertices are removed from
				// the graph.
				Iterator<StringEdge> edgeIter = checkedOutEdges.iterator();
				while (edgeIter.hasNext()) {
					String[] tempRemovedRow = new String[4];
					StringEdge nextEdge = edgeIter.next();
					tempRemovedRow[0] = currentConcept;
					tempRemovedRow[1] = thesaurusGraph.getEdgeTarget(nextEdge);
					// Metadata comes from the target concept, and the row is recorded before the
					// target vertex is removed.
					tempRemovedRow[2] = thesaurus.getMetaOnt(tempRemovedRow[1]);
					tempRemovedRow[3] = thesaurus.getMetaName(tempRemovedRow[1]);
					filterList.add(tempRemovedRow);
					edgesForRemoval.add(nextEdge);
					if (thesaurusGraph.containsVertex(thesaurusGraph.getEdgeTarget(nextEdge))) {
						// The target is removed even when it is not itself a date concept.
						thesaurusGraph.removeVertex(thesaurusGraph.getEdgeTarget(nextEdge));
					}
					if (thesaurusGraph.containsVertex(currentConcept)) {
						thesaurusGraph.removeVertex(currentConcept);
					}
				}
				
			}

		}

		// Edges are removed only after the loop, so the iterations above stay valid.
		thesaurusGraph.removeAllEdges(edgesForRemoval);
		
		thesaurus.writeToFile(outThesaurusFile.getPath());
		writeRemoveFile(removedEntriesFile, filterList);
	}

	/**
	 * Whole-word, case-insensitive match: "may 5" matches May, but "mayor" does not.
	 */
	private static boolean checkForDates (String entry) {
		for (String currentMark : dates) {
			Pattern currentPattern = Pattern.compile("\\b" + currentMark + "\\b",  Pattern.CASE_INSENSITIVE);
			if (currentPattern.matcher(entry).find()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Overwrites the file. Any failure prints one generic message and is otherwise ignored.
	 */
	private static void writeRemoveFile(File removedEntriesFile, LinkedList<String[]> filter) {
		// write the output file
		try {
			CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(removedEntriesFile), "UTF-8"));
		    writer.writeNext(new String[] {"conceptFrom", "conceptTo", "metaOntology", "metaName" });
		    writer.writeAll(filter);
		    
		    writer.close();
		} catch (Exception e) {
			System.out.println("An error occurred while attempting to write out the removed entries thesaurus.");
		}
	}

}

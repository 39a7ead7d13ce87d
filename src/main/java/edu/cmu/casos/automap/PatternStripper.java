/*
 * Removes from a name thesaurus each concept whose text matches one of a few short patterns, then
 * writes what remains to a new file. main fills the static pattern list, applyRegex picks the
 * matching concepts, and pruneThesaurus deletes them and their edges from the thesaurus graph
 * before the thesaurus is written out.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jgrapht.graph.StringEdge;

/**
 * Compiles a regex Pattern and performs the regex on an input name thesaurus
 * stripping out all names matching the pattern being searched for. These names
 * are also stripped from any relations they may have been in. The regex
 * patterns are stored in the private <code>patterns</code> LinkedList.
 * 
 */
public class PatternStripper {

	/**
	 * Created only in main, so setUpPatterns and applyRegex rely on main running first.
	 */
	private static LinkedList<Pattern> patterns;

	public static void main(String[] args) {
		if ((args == null) || (args.length != 2)) {
			System.out
					.println("Usage: PatternStripper [input_name_thesaurus] [output_name_thesaurus]");
			System.exit(1);
		}
		File inputFile = new File(args[0]);
		File outputFile = new File(args[1]);
		patterns = new LinkedList<Pattern>();
		setUpPatterns();
		applyRegex(inputFile, outputFile);
	}

	/**
	 * Each pattern ignores case and is anchored at both ends: an underscore and one letter with
	 * optional trailing underscores or dashes ("_a", "_b--"), one letter then underscores or
	 * dashes ("x_"), or letter, separator run, letter with an optional leading underscore ("a-b",
	 * "_a_b").
	 */
	private static void setUpPatterns() {
		patterns.add(Pattern.compile("^_[a-z]{1}([_-]+)?$",
				Pattern.CASE_INSENSITIVE));
		patterns.add(Pattern.compile("^[a-z]{1}[_-]+$",
				Pattern.CASE_INSENSITIVE));
		patterns.add(Pattern.compile("^_?[a-z]{1}[_-]+[a-z]{1}$",
				Pattern.CASE_INSENSITIVE));
	}

	private static void applyRegex(File input, File output) {
		MasterThesaurus inThes = new MasterThesaurus(input.getPath());
		HashSet<String> toRemove = new HashSet<String>();
		ThesaurusGraph thesGraph = inThes.getGraph();
		HashSet<String> thesConcepts = new HashSet<String>(inThes.getConcepts());
		Iterator<String> conceptIter = thesConcepts.iterator();
		while (conceptIter.hasNext()) {
			String concept = conceptIter.next();
			// Only concepts with outgoing edges or with no edges at all are tested, so a concept
			// that has only incoming edges is kept even if it matches.
			if ((thesGraph.outDegreeOf(concept) > 0)
					|| (thesGraph.degreeOf(concept) == 0)) {
				Iterator<Pattern> patternIter = patterns.iterator();
				while (patternIter.hasNext()) {
					Pattern temp = patternIter.next();
					Matcher m = temp.matcher(concept);
					if (m.find()) {
						// A concept matching several patterns is stored once, since toRemove is a
						// set.
						toRemove.add(concept);
					}
				}
			}
		}
		pruneThesaurus(inThes, thesGraph, toRemove);
		inThes.writeToFile(output.getPath());
	}

	private static void pruneThesaurus(MasterThesaurus thes,
			ThesaurusGraph<String, StringEdge> graph, HashSet<String> toRemove) {
		Iterator<String> toRemoveIter = toRemove.iterator();
		while (toRemoveIter.hasNext()) {
			String concept = toRemoveIter.next();
			if (graph.containsVertex(concept)) {
				// Edges are removed by walking a copied list rather than the graph's own edge
				// collection.
				ArrayList<StringEdge> edgesTemp = new ArrayList<StringEdge>(
						graph.edgesOf(concept));
				for (int i = 0; i < edgesTemp.size(); i++) {
					graph.removeEdge(edgesTemp.get(i));
				}
				graph.removeVertex(concept);
			}
		}
	}
}

package edu.cmu.casos.automap.reltypes;

import edu.cmu.casos.automap.reltypes.io.Clusters;
import edu.cmu.casos.automap.reltypes.io.SentenceCandidateParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Finds relations between consecutive entities of a sentence: the first verb between them whose
 * word the clusters file names gives the cluster and, with the preposition after it, the type.
 */
public class RelationExtractor {

    /**
     * Reads every file of inputDir (tab separated sentence candidates), keeps the clusters
     * selected (all when null) and, in each, the relation types with at least minUniquePairs
     * entity pairs. The thesaurus (optional, "original,concept" lines after a header) names the
     * entities. encode is not used.
     */
    public static RelationClusterSet runExtractor(int minUniquePairs, int encode, File clustersFile,
	    String inputDir, Set<String> selectedClusters, String thesaurus) throws IOException {
	Map<String, String> verbClusters = Clusters.loadWordMap(clustersFile);
	Map<String, String> names = thesaurus == null ? new HashMap<String, String>() : Clusters.loadDefinitions(thesaurus);
	RelationClusterSet rcs = new RelationClusterSet();
	for (File file : new File(inputDir).listFiles()) {
	    // Subdirectories are skipped, not read.
	    if (!file.isFile())
		continue;
	    Iterator<String> lines = FileUtils.readLines(file, "utf-8").iterator();
	    for (Sentence s : SentenceCandidateParser.parse(lines)) {
		List<EntitySpan> spans = s.getSpans();
		// Only neighbouring spans are paired: spans A, B, C give A-B and B-C, never A-C. The spans
		// must be in sentence order.
		for (int i = 0; i + 1 < spans.size(); i++) {
		    // Only words strictly between the two spans are tried; spans that touch give no
		    // relation.
		    for (int w = spans.get(i).getEnd() + 1; w < spans.get(i + 1).getStart(); w++) {
			String verb = s.getWords().get(w).toLowerCase();
			String cluster = verbClusters.get(verb);
			// The word must have a VB tag (VB, VBD, VBZ and so on) and be in the clusters file.
			if (!s.getPosTags().get(w).startsWith("VB") || cluster == null
				|| (selectedClusters != null && !selectedClusters.contains(cluster)))
			    continue;
			// w + 1 is at most the start of the next span, so the index is in range. The next word
			// is the context only when tagged IN or TO: "works for" gives "for".
			String context = s.getPosTags().get(w + 1).matches("IN|TO") ? s.getWords().get(w + 1).toLowerCase() : "";
			if (!rcs.getClusters().containsKey(cluster))
			    rcs.getClusters().put(cluster, new RelationCluster());
			rcs.getClusters().get(cluster).getRelationType(verb, context).getMentions()
				.add(new RelationMention(entity(s, spans.get(i), names), entity(s, spans.get(i + 1), names)));
			// Only the first matching verb between two spans is used.
			break;
		    }
		}
	    }
	}
	for (RelationCluster cluster : rcs.getClusters().values())
	    cluster.getRelationTypes().removeIf(type -> type.getMentions().keySet().size() < minUniquePairs);
	return rcs;
    }

    private static Entity entity(Sentence s, EntitySpan span, Map<String, String> names) {
	// Words are joined by spaces for the thesaurus lookup; with no entry, spaces become
	// underscores: "New York" gives "New_York".
	String original = String.join(" ", s.getWords().subList(span.getStart(), span.getEnd() + 1));
	String name = names.containsKey(original) ? names.get(original) : original.replace(' ', '_');
	return new Entity(name, original, span.getType());
    }
}

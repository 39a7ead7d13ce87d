package edu.cmu.casos.dataimport.text;

import edu.cmu.casos.automap.deletelist.DeleteList;
import edu.cmu.casos.automap.thesaurus.ThesaurusFileReader;
import edu.cmu.casos.automap.thesaurus.applicator.AbstractThesaurusStringApplicator;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies text parsing options to word parsers, and trims word networks.
 */
public class TextParsingUtils {

	/**
	 * Sets the parser's characters to remove, domain thesaurus and domain delete list from the options.
	 */
	public static void setTextParsingOptions(AbstractThesaurusStringApplicator parser, TextParsingOptions options) throws Exception {
		// Cleared first, so a reused parser never keeps the previous domain thesaurus or delete
		// list. Null options leave both cleared.
		parser.clearThesaurus();
		parser.clearDomainDeleteList();
		if (options == null) {
			return;
		}
		// A null value leaves this setting untouched by this method.
		if (options.charactersToRemoveBeforeThesaurus != null) {
			parser.setPreThesaurusRemoveCharacters(options.charactersToRemoveBeforeThesaurus);
		}
		// Only the domain thesaurus and domain delete list are loaded here. The universal,
		// stopword and number flags are not read by this method.
		if (options.useDomainThesaurus) {
			// A missing or unreadable file throws, after the thesaurus and delete list have
			// already been cleared.
			parser.setThesaurus(new ThesaurusFileReader().read(options.domainThesaurusFilename));
		}
		if (options.useDomainDeleteList) {
			DeleteList deleteList = new DeleteList();
			deleteList.load(options.domainDeleteListFilename);
			parser.setDomainDeleteList(deleteList);
		}
	}

	/**
	 * Removes the word (target) nodes with fewer incoming links, or less incoming link weight, than the minimum.
	 */
	public static void trimWordNodesLessThanInDegree(Graph graph, boolean useLinkWeights, int minimum) {
		Nodeset words = graph.getTargetNodeset();
		List<String> removeIds = new ArrayList<String>();
		for (OrgNode word : words.getNodeList()) {
			float degree = 0;
			for (Edge edge : graph.getIncomingEdges(word)) {
				// With weights, for example, incoming links of 0.4 and 0.5 sum to 0.9, which is
				// below a minimum of 1. Without weights each link counts 1, so a minimum of 0
				// removes nothing.
				degree += useLinkWeights ? edge.getValue() : 1;
			}
			if (degree < minimum) {
				removeIds.add(word.getId());
			}
		}
		// Nodes are removed after the loop, so the node list is not changed while it is being
		// iterated.
		words.removeNodes(removeIds);
	}
}

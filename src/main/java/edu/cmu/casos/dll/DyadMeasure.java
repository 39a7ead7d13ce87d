/*
 * Lists the node-pair measures that can be computed over a network. Each constant carries a
 * display label, an XML tag, a tooltip description and a flag that marks measures needing a
 * unimodal network. getBimodalMeasures drops the flagged constants. createDefaultOutputGraphId
 * builds the name of the result network from the input graph's nodesets, the comparison direction
 * and the measure.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

public enum DyadMeasure implements IToolTipProvider {
	FOLD("Shared Neighbors", "dotProduct", "The Shared Neighbors for nodes i and j is the number of nodes to which they are both linked. Link weights are ignored. This is an unnormalized count."),
	PEARSON_CORRELATION("Pearson Correlation","correlationPearson", "The Pearson Correlation for nodes i and j is the pearson correlation of their neighbor vectors. A neighbor vector is the link values to each other node (e.g. position j is the value to node j), and a non-neighbor is a zero value."),
	EXPERTISE_CORRELATION("Expertise Correlation","correlationExpertise", "The Expertise Correlation value for nodes i and j is the number of neighbors that j has that i does not have divided by the number of neighbors that i does not have."),
	RESEMBLANCE_CORRELATION("Resemblance Correlation","correlationResemblance", "The Resemblance Correlation for nodes i and j is the number of common neighbors and common non-neighbors divided by the number of possible neighbors."),
	DISTINCTIVENESS_CORRELATION("Distinctiveness Correlation","correlationDistinctiveness", "The Distinctiveness Correlation value for nodes i and j is the number of opposite neighbors they have (e.g. i is linked to a node, but j is not, or vice-versa) divided by the total possible neighbors."),
	JACCARD_SIMILARITY("Jaccard Similarity","correlationSimilarity", "The Jaccard similarity value for nodes i and j is the number of common neighbors of i and j divided by the number of nodes that are neighbors of i or j."),
	COSINE_SIMILARITY("Cosine Similarity","correlationCosineSimilarity", "The Cosine similarity value for nodes i and j is the number of common neighbors of i and j divided by the geometric mean of the degrees of i and j."),
	EUCLIDEAN_DISTANCE("Euclidean Distance","euclideanDistance", "The Euclidean Distance between nodes i and j is the Euclidean norm of the vectors for nodes i and j."),
	GOWER_SIMILARITY("Gower's Similarity","gowerSimilarity", "Gower's similarity for nodes i and j uses the normalized distance of the two nodes for each characteristic."),
	COMMON_ENEMY_QUANTITY("Common Enemy - Quantity", "commonEnemyQuantity", "Common Enemy Quantity (w1) computes for each pair of nodes their minimum connectivity to each alter and returns the maximum of those minimums."),
	COMMON_ENEMY_PROPORTION("Common Enemy - Proportion", "commonEnemyProportion", "Common Enemy Poportion (w2) computes for each pair of nodes the ratio of their sum of minimum connectivity to each alter and their sum total connectivity to alters."),
	/**
	 * This is the only constant built with the four-argument constructor and true, so it is the
	 * only one getBimodalMeasures leaves out.
	 */
	GEODESIC_DISTANCE("Geodesic Distance", "geodesicDistance", "The Geodesic Distance between nodes i and j is the length of the shortest path between them. This requires a unimodal network. Link values are treated as dissimilarity values (e.g. a high link value means two nodes are far apart).", true),
	// after completion add new measures here. must also determine unimodal functionality.
	;
	
	final String label;
	/**
	 * When true, the measure is offered only for networks whose rows and columns are the same
	 * nodeset.
	 */
	final boolean unimodalInputOnly;
	/**
	 * Tag that identifies the measure in XML; it is separate from the label, which is what users
	 * see.
	 */
	final String xmlTag;
	final String description;
	
	private DyadMeasure(String label, String xml, String description, boolean unimodalInputOnly) {
		this.label = label;
		this.unimodalInputOnly = unimodalInputOnly;
		this.xmlTag = xml;
		this.description = description;
	}
	/**
	 * Every measure built with this constructor accepts bimodal input.
	 */
	private DyadMeasure(String label, String xml, String description) {
		this(label, xml, description, false);
	}
	
	/**
	 * Returning the label means string concatenation of a constant, as in
	 * createDefaultOutputGraphId, inserts the display label rather than the constant name.
	 */
	public String toString() {
		return label;
	}
	
	public String getXmlTag() {
		return this.xmlTag;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getToolTipText() {
		return description;
	}
	
	/**
	 * Keeps declaration order, since values() returns constants in that order. The result
	 * currently has every constant except GEODESIC_DISTANCE.
	 */
	public static DyadMeasure[] getBimodalMeasures() {
		List<DyadMeasure> l = new ArrayList<DyadMeasure>();
		for (DyadMeasure measure : values()) {
			if (!measure.unimodalInputOnly) {
				l.add(measure);
			}
		}
		return l.toArray(new DyadMeasure[0]);
	}
	
	/**
	 * Name the resulting network created from this measure.
	 * @param input input graph
	 * @param rowComparison row comparison or column comparison
	 * @param measure dyad measure
	 * @return default network name for the dyad measure
	 */
	public static String createDefaultOutputGraphId(Graph input, boolean rowComparison, DyadMeasure measure) {
		Nodeset rows = input.getSourceNodeset();
		Nodeset cols = input.getTargetNodeset();
		
		// The compared nodeset appears on both sides because the result relates that nodeset to
		// itself. Example: with source "agent", target "task" and rowComparison true, the name
		// starts "agent x agent".
		String defaultName = rowComparison ? rows.getId() : cols.getId();
		defaultName += " x " + defaultName;
		switch (measure) {
		case FOLD:
			defaultName += " - ";
			// For FOLD the suffix names the other nodeset, the one whose shared members are
			// counted. Continuing the example, the result is "agent x agent - shared task".
			defaultName += rowComparison ? "shared " + cols.getId() : "shared " + rows.getId();
			break;
		case GEODESIC_DISTANCE:
			// No rows/columns suffix is added here. For an input graph "G" the result is "agent x
			// agent - Geodesic Distance G".
			defaultName += " - " + measure + " " + input.getId();
			break;
		default:
			// The measure is inserted through toString, so its label appears. Example:
			// PEARSON_CORRELATION on "G" by rows gives "agent x agent - Pearson Correlation of G
			// rows".
			defaultName += " - " + measure + " of " + input.getId() + " " + (rowComparison ? "rows" : "columns");
			break;
		}
		return defaultName;
	}
}

/*
 * Defines the fixed set of grouping algorithms offered in the subgroup report, each with a display
 * label and flags saying which analysis modes may use it. The three static getters filter values()
 * by one flag each, keeping declaration order, and the panels on the algorithms page use them to
 * build their lists. Every constant has the unimodal flag set, so the unimodal array holds all 19.
 * The bimodal array holds 9, and the attributes-only array holds 4 (K-Means, Spectral Analysis,
 * Attribute, Nearest Neighbor).
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import java.util.ArrayList;
import java.util.List;

public enum SubgroupAlgorithm {
	NEWMAN("Newman", true, false, false),
	GIRVAN_NEWMAN("Girvan-Newman", true, false, false),
	LOUVAIN("Louvain Method", true, false, false),
	LEIDEN("Leiden Method", true, false, false),
	COMPONENTS("Components", true, false, false),
	CONCOR("CONCOR", true, true, false),
	JOHNSON("Johnson", true, false, false),
	KMEANS("K-Means", true, true, true),
	SPECTRAL_ANALYSIS("Spectral Analysis", true, true, true),
	ATTRIBUTE("Attribute", true, false, true),
	KFOG("K-Fog", true, true, false),
	ALPHAFOG("Alpha-Fog", true, true, false),
	LATENT_SEMANTIC_ANALYSIS("LSA", true, true, false),
	LATENT_DIRICHLET_ALLOCATION("LDA", true, true, false),
	GRAPH_PATTERNS("Motifs and Patterns", true, false, false),
	K_CORES("K-Cores", true, false, false),
	DENSE_SUBGRAPHS("Dense Subgraphs", true, true, false),
	CO_CLUSTER("Network Co-Clustering", true, false, false),
	/**
	 * The only constant built with the five-argument constructor; it sets maximumClusterNodesets
	 * to 1, while every other constant gets 0 from the four-argument constructor.
	 */
	NEAREST_NEIGHBOR("Nearest Neighbor",true,true,true,1),
;
	/**
	 * Text returned by toString, so anything that shows a constant as a string shows this label
	 * rather than the constant name.
	 */
	String label;
	/**
	 * Per-mode flags read by the three static getters; a constant may be in several of the
	 * returned arrays at once.
	 */
	boolean unimodal;
	boolean bimodal;
	boolean bimodalAttributesOnly;
	/**
	 * Defaults to 0 through the four-argument constructor.
	 */
	int maximumClusterNodesets;

	SubgroupAlgorithm(String label, boolean unimodal, boolean bimodal, boolean bimodalAttributesOnly) {
		this(label, unimodal, bimodal, bimodalAttributesOnly, 0);
	}
	SubgroupAlgorithm(String label, boolean unimodal, boolean bimodal, boolean bimodalAttributesOnly, int maximumClusterNodesets) {
		this.label = label;
		this.unimodal = unimodal;
		this.bimodal = bimodal;
		this.bimodalAttributesOnly = bimodalAttributesOnly;
		this.maximumClusterNodesets = maximumClusterNodesets;
	}
	/**
	 * Returns a new array on each call, in declaration order, so reordering the constants reorders
	 * the returned array.
	 */
	static SubgroupAlgorithm[] getUnimodalAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		for (SubgroupAlgorithm theValue : SubgroupAlgorithm.values()) {
			if (theValue.unimodal) {
				list.add(theValue);
			}
		}
		return list.toArray(new SubgroupAlgorithm[list.size()]);
	}
	static SubgroupAlgorithm[] getBimodalAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		for (SubgroupAlgorithm theValue : SubgroupAlgorithm.values()) {
			if (theValue.bimodal) {
				list.add(theValue);
			}
		}
		return list.toArray(new SubgroupAlgorithm[list.size()]);
	}
	/**
	 * With the current flags this yields KMEANS, SPECTRAL_ANALYSIS, ATTRIBUTE and
	 * NEAREST_NEIGHBOR, in that order.
	 */
	static SubgroupAlgorithm[] getBimodalAttributesOnlyAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		for (SubgroupAlgorithm theValue : SubgroupAlgorithm.values()) {
			if (theValue.bimodalAttributesOnly) {
				list.add(theValue);
			}
		}
		return list.toArray(new SubgroupAlgorithm[list.size()]);
	}
	@Override
	public String toString() {
		return label;
	}
}

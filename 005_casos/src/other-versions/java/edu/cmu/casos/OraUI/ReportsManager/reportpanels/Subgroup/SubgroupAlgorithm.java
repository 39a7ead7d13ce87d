/*
 * Enumerates the subgroup algorithms offered by the report UI, each with a display label and two
 * flags that decide which list it joins. The static getters filter values() by one flag in
 * declaration order, and toString returns the label, so the label is what lists and widgets show.
 * CONCOR, K-Fog and Alpha-Fog carry both flags, while LSA and LDA are bimodal only.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import java.util.ArrayList;
import java.util.List;

public enum SubgroupAlgorithm {
	NEWMAN("Newman", true, false),GIRVAN_NEWMAN("Girvan-Newman", true, false), LOUVAIN("Louvain Method", true, false),
    COMPONENTS("Components", true, false), MINIMUM_SPANNING_TREE("MST", true, false), CLIQUES("Cliques", true, false), 
    CONCOR("CONCOR", true, true),JOHNSON("Johnson", true, false), KMEANS("K-Means", true, false),
    ATTRIBUTE("Attribute", true, false), KFOG("K-Fog", true, true), ALPHAFOG("Alpha-Fog", true, true),
    LATENT_SEMANTIC_ANALYSIS("LSA", false, true), LATENT_DIRICHLET_ALLOCATION("LDA", false, true);


	String label;
	boolean unimodal, bimodal;

	SubgroupAlgorithm(String label, boolean unimodal, boolean bimodal) {
		this.label = label;
		this.unimodal = unimodal;
		this.bimodal = bimodal;
	}

	/**
	 * Returns a new array of the twelve constants whose unimodal flag is set: every constant
	 * except LSA and LDA, in declaration order.
	 */
	static SubgroupAlgorithm[] getUnimodalAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		for (SubgroupAlgorithm algo : SubgroupAlgorithm.values()) {
			if (algo.unimodal)
				list.add(algo);
		}
		return list.toArray(new SubgroupAlgorithm[list.size()]);
	}

	/**
	 * Returns a new array of the five bimodal constants, in order: CONCOR, K-Fog, Alpha-Fog, LSA
	 * and LDA.
	 */
	static SubgroupAlgorithm[] getBimodalAlgorithms() {
		List<SubgroupAlgorithm> list = new ArrayList<SubgroupAlgorithm>();
		for (SubgroupAlgorithm algo : SubgroupAlgorithm.values()) {
			if (algo.bimodal)
				list.add(algo);
		}
		return list.toArray(new SubgroupAlgorithm[list.size()]);
	}

	public String toString() {
		return label;
	}
}

/*
 * Lists the grouping algorithms a subgroup report can run, each carrying a display label that
 * toString returns in place of the constant name.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

public enum SubgroupAlgorithm {
	  NEWMAN("Newman"),
	  GIRVAN_NEWMAN("Girvan-Newman"),
	  COMPONENTS("Components"),
	  CLIQUES("Cliques"),
	  CONCOR("CONCOR"), 
	  JOHNSON("Johnson"),
	  KMEANS("K-Means"),
	  ATTRIBUTE("Attribute"),
	  KFOG("K-Fog"),
          ALPHAFOG("Alpha-Fog");

	  String label;
	  SubgroupAlgorithm(String label) {
		  this.label = label;
	  }

	  public String toString() {
		  return label;
	  }

};

package edu.cmu.casos.OraUI.ReportsManager.reportpanels.Subgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The Enum SubgroupAlgorithm.
 */
public enum SubgroupAlgorithm {

   /** The NEWMAN. */
   NEWMAN("Newman", true, false),

   /** The GIRVAN_NEWMAN. */
   GIRVAN_NEWMAN("Girvan-Newman", true, false),

   /** The LOUVAIN. */
   LOUVAIN("Louvain Method", true, false),

   /** The COMPONENTS. */
   COMPONENTS("Components", true, false),
  
   /** The CONCOR. */
   CONCOR("CONCOR", true, true),
   
   /** The JOHNSON. */
   JOHNSON("Johnson", true, false),
   
   /** The KMEANS. */
   KMEANS("K-Means", true, false),
   
   /** The ATTRIBUTE. */
   ATTRIBUTE("Attribute", true, false),
    
    /** The KFOG. */
   KFOG("K-Fog", true, true),
    
    /** The ALPHAFOG. */
   ALPHAFOG("Alpha-Fog", true, true),
   
   /** The LATENT_SEMANTIC_ANALYSIS. */
   LATENT_SEMANTIC_ANALYSIS("LSA", false, true),
   
   /** The LATENT_DIRICHLET_ALLOCATION. */
   LATENT_DIRICHLET_ALLOCATION("LDA", false, true),
    
    /** The graph patterns. */
   GRAPH_PATTERNS("Local Patterns", true, false);

   /** The label. */
   String label;
   
   /** The unimodal. */
   boolean unimodal;
   
   /** The bimodal. */
   boolean bimodal;

   /**
    * Instantiates a new subgroup algorithm.
    *
    * @param label the label
    * @param unimodal the unimodal
    * @param bimodal the bimodal
    */
   SubgroupAlgorithm(String label, boolean unimodal, boolean bimodal) {
      // Each constant says which panels may offer it: unimodal puts it in the one-mode list,
      // bimodal in the two-mode list, and a constant may be in both.
      this.label = label;
      this.unimodal = unimodal;
      this.bimodal = bimodal;
   }
   
   /**
    * Gets the unimodal algorithms.
    *
    * @return the unimodal algorithms
    */
   static SubgroupAlgorithm[] getUnimodalAlgorithms() {
      final List<SubgroupAlgorithm> unimodalAlgorithms = new ArrayList<SubgroupAlgorithm>();
      // values() returns constants in declaration order, so the order of the constants above is
      // the order the selector lists them; reordering them reorders the UI.
      for (SubgroupAlgorithm s: SubgroupAlgorithm.values()) {
         if (s.unimodal) unimodalAlgorithms.add(s);
      }
      // Sized to the list, so toArray fills and returns this array; with no unimodal constants the
      // result is an empty array, never null.
      return unimodalAlgorithms.toArray(new SubgroupAlgorithm[unimodalAlgorithms.size()]);
   }

   /**
    * Gets the bimodal algorithms.
    *
    * @return the bimodal algorithms
    */
   static SubgroupAlgorithm[] getBimodalAlgorithms() {
      final List<SubgroupAlgorithm> bimodalAlgorithms = new ArrayList<SubgroupAlgorithm>();
      // CONCOR, KFOG, ALPHAFOG, LSA and LDA are the ones that pass this filter; LSA and LDA appear
      // only here.
      for (SubgroupAlgorithm s: SubgroupAlgorithm.values()) {
         if (s.bimodal) bimodalAlgorithms.add(s);
      }
      return bimodalAlgorithms.toArray(new SubgroupAlgorithm[bimodalAlgorithms.size()]);
   }
   
   /* (non-Javadoc)
    * @see java.lang.Enum#toString()
    */
   @Override
   public String toString() {
      // The label is what lists and combo boxes show for this constant, so renaming a label
      // changes the visible text but not the constant's name().
      return label;
   }
}

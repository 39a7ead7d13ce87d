/*
 * Declares how semantic networks and meta-networks are built from a set of input file names, plus
 * shared identifiers for concept nodes and the semantic network.
 */
package edu.cmu.casos.OraScript.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

public interface IAutomap {
    String CONCEPT_TYPE = "Knowledge";
    String CONCEPT_ID = "Concept";
    String SEMANTIC_NETWORK_ID = "Semantic Network";

    MetaMatrix createSemanticNetwork(InputFilenames inputFilenames, boolean generateReport) throws Exception;
    MetaMatrix createMetaNetwork(InputFilenames inputFilenames, boolean generateReport) throws Exception;

    /**
     * Plain holder with public fields and no checks; fields that are never set stay null.
     */
    class InputFilenames {
        public String sourceProperties;
        public String conceptList;
        public String semanticNetwork;
    }

}

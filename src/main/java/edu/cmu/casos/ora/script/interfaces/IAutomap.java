/*
 * Declares a contract that builds a MetaMatrix from a set of input file names, as either a
 * semantic network or a meta-network, passing a doSMH flag through; it also holds string constants
 * for a concept type, a concept id and a semantic network id.
 */
package edu.cmu.casos.ora.script.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

public interface IAutomap {
	
	String CONCEPT_TYPE = "Knowledge";
	String CONCEPT_ID = "Concept";
	String SEMANTIC_NETWORK_ID = "Semantic Network";
	
	MetaMatrix createSemanticNetwork(InputFilenames inputFilenames, boolean doSMH) throws Exception;
	MetaMatrix createMetaNetwork(InputFilenames inputFilenames, boolean doSMH) throws Exception;
	
	public static class InputFilenames {
		/** Text file */
		public String sourceProperties;
		
		/** Text file */
		public String conceptList;
		
		/** DL File */
		public String semanticNetwork;
	}
}

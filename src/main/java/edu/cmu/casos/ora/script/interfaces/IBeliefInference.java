/*
 * Declares three ways to infer beliefs into a given MetaMatrix: from a judgement list file, from
 * an enhancement list file, or by folding.
 */
package edu.cmu.casos.ora.script.interfaces;

import edu.cmu.casos.metamatrix.MetaMatrix;

public interface IBeliefInference {
	void inferBeliefsFromJudgementList(MetaMatrix matrix, String judgementListFilename) throws Exception;
	void inferBeliefsFromEnhancementList(MetaMatrix matrix, String enhancementListFilename) throws Exception;
	void inferBeliefsFromFolding(MetaMatrix matrix) throws Exception;
}

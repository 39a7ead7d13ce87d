/*
 * Callback that shows run progress and receives finished simulation cases.
 */
package edu.cmu.casos.neartermanalysis.core;

public interface ReceiveSimulation {

	ProgessSimulation showProgress(NearTermAnalysis nearTerm, int i, boolean b);
	void retrieveNearTermAnalysisResult(SimulationCase[] cases);
	
}

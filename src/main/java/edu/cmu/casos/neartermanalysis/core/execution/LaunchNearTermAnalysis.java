/*
 * Runs each replication of each simulation case in turn, writing that replication's script through
 * LaunchConstruct and then building its result; once all of a case's replications are done, the
 * case result is built. Progress goes to a progress window when terminalMode is false, and to
 * timing lines on standard output when it is true. A stop flag on the shared analysis object is
 * set to 0 at start, checked before every replication, and set to 1 at the end, after which
 * endNearTermAnalysis receives all cases.
 */
package edu.cmu.casos.neartermanalysis.core.execution;

import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationReplication;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

/**
 * LaunchNearTermAnalysis.java
 *
 * It calls Construct simulation in replication to run simulations.
 * Progress bar is sent and simulation report is generated.
 */
public class LaunchNearTermAnalysis extends Thread {
	
	/** Main formula to call another methods. */
	public NearTermAnalysis analysis;
	public SimulationCase[] simulCases;
	public SimulationSetting setting;
	public boolean terminalMode;
	public OraConstructBasic mainProcess;
	
	public LaunchNearTermAnalysis(NearTermAnalysis analysis,SimulationCase[] simulCases,SimulationSetting setting,boolean terminalMode, OraConstructBasic mainProcess) {
		this.mainProcess = mainProcess;
		this.analysis = analysis;
		this.simulCases = simulCases;
		this.setting = setting;
		this.terminalMode = terminalMode;
	}
	
	/**
	 *  Runs Construct simulation and generates report.
	 */
	@Override
	public void run() {
		
		ProgessSimulation progress = null;
		// Only GUI mode creates progress, so it stays null in terminal mode; each later use is
		// guarded by the same test.
		if (terminalMode == false)
			progress = analysis.showProgress(analysis, simulCases.length * setting.replication_count, terminalMode);

		// 0: running, 1: stopped
		analysis.setStopAnalysis(0);

		for (int i = 0; i < simulCases.length; i++) {
			SimulationReplication[] rep = simulCases[i].makeReplication(mainProcess, setting.replication_count);
			for (int j = 0; j < rep.length; j++) {
				long startTime;
				long endTime;
				
				Date startDate;
				Date endDate;
				startTime =new Date().getTime();
				startDate = new Date();
				// Returning here skips closing the progress window and calling
				// endNearTermAnalysis.
				if (analysis.getStopAnalysis() == 1) {
					return;
				}
				try {
					// j goes in as the replication number, which LaunchConstruct puts into the
					// seed argument: j = 3 and randomSeed = 7 give -seed=1037. An exception skips
					// this replication's result but not the loop.
					new LaunchConstruct().executeSimulation(rep[j].makeSimScript2(), rep[j].getOutputDirectoryPath(), rep[j].getFileNamePrefix(), mainProcess.constructExecutable, j, setting.randomSeed);
					rep[j].makeSimulationResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				endTime = new Date().getTime();
				endDate = new Date();
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);
				if (terminalMode == true) {
					System.out.println("Simulation: case " + i + ", rep " + j);
					System.out.println("Simulation run time : " + (endTime - startTime) + " (" + df.format(startDate) + "~" + df.format(endDate) + ")");
				}
				else if (terminalMode == false) {
						// Counts finished replications across all cases: with replication_count 5,
						// case 1 rep 2 reports 1*5+2+1 = 8 out of 10 for two cases.
						progress.setProgress(i * setting.replication_count + j + 1);
				}
			}
			try{
				simulCases[i].makeSimulationResult();
			}catch (Exception e){
				e.printStackTrace();
			}
			
			
		}		
		
		if (terminalMode == false) {
			progress.close();
		}
		progress = null;		
		analysis.setStopAnalysis(1);
		try {
			analysis.endNearTermAnalysis(simulCases);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Runs each replication of every simulation case on its own thread, then hands the finished cases
 * back to the analysis. Each replication's script goes to the construct executable and its result
 * is collected; after a case's last replication the case result is aggregated. The analysis's
 * shared stop flag is cleared at start, polled before every replication, and set once all cases
 * finish.
 */
package edu.cmu.casos.neartermanalysis.core.execution;

import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.result.SimulationReplication;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class LaunchNearTermAnalysis extends Thread{
	public OraConstructBasic mainProcess;
	public NearTermAnalysis analysis;
	public SimulationCase[] simulCases;
	public SimulationSetting setting;
	public boolean terminalMode;
	public LaunchNearTermAnalysis(NearTermAnalysis analysis,
			SimulationCase[] simulCases, SimulationSetting setting,boolean terminalMode,OraConstructBasic mainProcess){
		this.mainProcess=mainProcess;
		this.analysis=analysis; this.simulCases=simulCases;this.setting=setting;this.terminalMode=terminalMode;
	}
	
	public void run(){
		ProgessSimulation ps=null;
		// A progress window exists only outside terminal mode, sized to the total run count: 3
		// cases with 4 replications gives 12 steps.
		if(terminalMode==false){
			ps=
					analysis.showProgress(analysis, this.simulCases.length*setting.replication_count,terminalMode);
		}
		analysis.setStopAnalysis(0);
		for(int casei=0;casei<this.simulCases.length;casei++){
			SimulationReplication[] simuls=simulCases[casei].makeReplication(mainProcess,setting.replication_count);
			for(int repi=0;repi<simuls.length;repi++){
				long startTime=(new Date()).getTime();
				Date stDate=new Date();
				// A stop request takes effect between runs, and returning here skips the final
				// report.
				if(analysis.getStopAnalysis()==1){
					return;
				}
				try {
					new LaunchConstruct().executeSimulation(simuls[repi].makeSimScript2()
							, simuls[repi].getOutputDirectoryPath()
							, simuls[repi].getFileNamePrefix()
							, mainProcess.constructExecutable
							,repi,setting.randomSeed
							);
					
					simuls[repi].makeSimulationResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
				long endTime=(new Date()).getTime();Date endDate=new Date();
				DateFormat dateFormat=DateFormat.getDateTimeInstance
				(DateFormat.SHORT,DateFormat.LONG);
				if(terminalMode==true){
				System.out.println("Simulation: case "+casei+", rep "+repi);

				System.out.println("Simulation run time : "+(endTime-startTime)+" ("+dateFormat.format(stDate)+"~"+dateFormat.format(endDate)+")");
				}else if(terminalMode==false){
					// Progress counts finished runs across cases: case 1, replication 2, with 4
					// replications per case gives 1*4+2+1 = 7.
					ps.setProgress(casei*setting.replication_count+repi+1);
				}
			}
			try {
				simulCases[casei].makeSimulationResult();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		if(terminalMode==false){
			ps.close();
		}
		ps=null;
		// The flag is set to 1 before the report is built, which marks the run as finished.
		analysis.setStopAnalysis(1);
		try {
			analysis.endNearTermAnalysis(simulCases);
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}

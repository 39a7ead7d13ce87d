/*
 * Runs a near-term analysis for a set of event cases against one dataset and wraps the results for
 * reporting. The object passes itself to NearTermAnalysis.executeNearTermAnalysis as the
 * ReceiveSimulation callback. runNearTermAnalysis then spins until retrieveNearTermAnalysisResult
 * stores the results and sets the volatile done flag. Settings come either from a saved strategy
 * file or from explicit constructor arguments.
 */
package edu.cmu.casos.neartermanalysis.core.batch;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.ProgessSimulation;
import edu.cmu.casos.neartermanalysis.core.ReceiveSimulation;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.SimulationSetting;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;
import edu.cmu.casos.neartermanalysis.main.NearTermAnalysisSaveFile;

import java.io.File;

public class NearTermAnalysisBatch implements ReceiveSimulation {
	/**
	 * Sample run: loads a strategy file, runs the analysis and writes text, CSV, HTML and PNG
	 * reports under ./output.
	 */
	public static void main(String[] args) throws Exception{
		NearTermAnalysisBatch a = new NearTermAnalysisBatch(new File("test2.xml.strategy"), new File("./output"),
				"./include/OraFiles/bin/construct.exe");

		NearTermBatchResult r = a.getNearTermAnalysisBatchResult();
		r.geneateTextReport((new File("./output/textReport.txt")));

		r.generateCSVReport(0, new File("./output/kd.csv"));
		r.generateHTMLReport(new File("./output/htmlReport.html"), "test report", 1024, 400, 1, 1);
		r.generateLineChart(new File("./output/line.png"), 1024, 400, 0, 1, true, true, true, true, 0);
	}
	
	
	public Event[] cases;
	public SimulationSetting setting;
	public File inputXML;
	public File outputDir;
	public String constructExecutable;
	public String oraExecutable;
	public SimulationCase[] results;
	/**
	 * volatile makes the write in retrieveNearTermAnalysisResult visible to the spinning thread,
	 * and because results is written first, it is visible once done reads true.
	 */
	public volatile boolean done = false;
	public MetaMatrix mat;

	
	/**
	 * Reads replication count, time steps, dataset path and events from the save file, then loads
	 * the dataset.
	 */
	public NearTermAnalysisBatch(File savefile, File outputDir, String constructExecutable) {
		NearTermAnalysisSaveFile s = null;
		try {
			s = new NearTermAnalysisSaveFile(savefile);
			s.loadFromFile();
			this.setting = new SimulationSetting(s.numReplication, s.numTimeStep);
			this.constructExecutable = constructExecutable;
			this.inputXML = new File(s.dataset);
			this.outputDir = outputDir;
			this.cases = s.events;
			mat = MetaMatrixUtility.readDataFile(inputXML.getAbsolutePath());
		} catch (Exception e) {
			// Any load failure is only printed, leaving later fields null, and a later run will
			// then fail.
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the save-file constructor, a failure to read inputXML is thrown to the caller.
	 */
	public NearTermAnalysisBatch(Event[] cases, SimulationSetting setting, File inputXML, File outputDir, String constructExecutable) throws Exception {
		this.constructExecutable = constructExecutable;
		this.inputXML = inputXML;
		this.outputDir = outputDir;
		this.cases = cases;
		this.setting = setting;
		mat = MetaMatrixUtility.readDataFile(inputXML.getAbsolutePath());
	}
	
	public NearTermBatchResult getNearTermAnalysisBatchResult() throws Exception{
		SimulationCase[] r = this.runNearTermAnalysis();
		return new NearTermBatchResult(r);
	}

	public SimulationCase[] runNearTermAnalysis() throws Exception{
		OraConstructBasic construct = new OraConstructBasic();
		construct.constructExecutable = this.constructExecutable;
		NearTermAnalysis a = new NearTermAnalysis();
		
		ReadDynetML input = new ReadDynetML(mat, this.inputXML.getName(), this.inputXML, this.outputDir, this.outputDir,
				10, construct);
		// A second, separately read MetaMatrix is passed to executeNearTermAnalysis, while mat
		// goes to ReadDynetML.
		MetaMatrix m = MetaMatrixUtility.readDataFile(inputXML.getAbsolutePath());
		// Reset before starting, so a flag left true by an earlier run cannot end the wait early.
		done = false;
		a.executeNearTermAnalysis(this, cases, setting, input, this.outputDir, true, construct, m);

		// wait until retrieveNearTermAnalysisResult delivers the results
		// Spins until retrieveNearTermAnalysisResult sets done. If the callback never comes, this
		// never returns.
		while (!done) {
			Thread.yield();
		}
		return results;
	}

	@Override
	public void retrieveNearTermAnalysisResult(SimulationCase[] result) {
		// results must be assigned before done is set, or the waiting thread could return the
		// previous array.
		this.results = result;
		this.done = true;
		
	}


	@Override
	public ProgessSimulation showProgress(NearTermAnalysis main, int step, boolean transferToResult) {
		return null;
	}
}

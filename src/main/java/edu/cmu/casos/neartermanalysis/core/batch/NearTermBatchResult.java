package edu.cmu.casos.neartermanalysis.core.batch;

import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationCSVReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationHtmlReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationImageReport;
import edu.cmu.casos.neartermanalysis.core.reportgenerator.SimulationTextReport;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * Holds one batch of simulation cases and writes a chart or reports covering all of them.
 */
public class NearTermBatchResult {
	public SimulationCase cases[];
	public final static int KnowledgeDiffusion = 0;
	// The order is the chart's measure order in SimulationImageReport.createLineChart.
	public final static int TaskAccuracy = 1;
	public final static int EnergyTask = 2;
	public final static int Belief = 3;
	public final static int TaskCompletion = 4;
	public final static String measureNames[] = { "KnowledgeDiffusion",
			"TaskAccuracy", "EnergyTask", "Belief", "TaskCompletion"
	};

	public final static int secondaryMeasureOverall = -1;

	public final static int DiaplayDeviation = 0;
	public final static int DiaplayActual = 1;

	public String defaultBackGroundColor = "White";

	public NearTermBatchResult(SimulationCase cases[]) {
		this.cases = cases;
	}

	public void generateLineChart(File f,// save file
			int width, int height, int x, int displayType, boolean axis,
			boolean grid, boolean seriesLabels, boolean showValue,
			int controlVar) {
		// Every case is flagged true, so the chart plots every case in the batch.
		boolean cons[] = new boolean[cases.length];
		for (int i = 0; i < cons.length; i++)
			cons[i] = true;
		// x selects both the plotted measure and its title from measureNames, so x must stay below
		// measureNames.length (5).
		JFreeChart chart = SimulationImageReport.createLineChart(cases, true,
				cons, x, displayType, axis, measureNames[x], grid,
				defaultBackGroundColor, seriesLabels, controlVar, showValue,
				secondaryMeasureOverall);
		try {
			// Write errors are printed and not rethrown, so the caller cannot tell whether the PNG
			// was written.
			ChartUtilities.saveChartAsPNG(f, chart, width, height);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void geneateTextReport(File baseFile) {
		// Only the constructor is called; the instance is not kept.
		final SimulationTextReport report = new SimulationTextReport(cases,
				baseFile, null);
	}

	public void generateHTMLReport(File baseFile, String batchName, int width,
			int height, int x, int controlVar) {
		final SimulationHtmlReport report = new SimulationHtmlReport(baseFile,
				width, height, cases, batchName, null, x, controlVar);
	}

	/**
	 * Settings come from the first case only, so cases must be non-empty, and outputOption needs
	 * at least 11 entries for get(10). The sheet of measure x goes to f; a sheet asked for only by
	 * an output option goes beside f, its name prefixed with the measure (EnergyTask_kd.csv).
	 */
	public void generateCSVReport(int x, File f) throws Exception {
		if (x == KnowledgeDiffusion
				|| cases[0].setting.outputOption.get(2).booleanValue()) {
			SimulationCSVReport.makeKDResultSheet(cases, sheetFile(x, KnowledgeDiffusion, f));
		}
		if (x == EnergyTask
				|| cases[0].setting.outputOption.get(1).booleanValue()) {
			SimulationCSVReport.makeETResultSheet(cases, sheetFile(x, EnergyTask, f));
		}
		if (x == TaskAccuracy
				|| cases[0].setting.outputOption.get(0).booleanValue()) {
			SimulationCSVReport.makeTAResultSheet(cases, sheetFile(x, TaskAccuracy, f));
		}
		if (x == TaskCompletion
				|| cases[0].setting.outputOption.get(10).booleanValue()) {
			SimulationCSVReport.makeTCResultSheet(cases, sheetFile(x, TaskCompletion, f));
		}
	}

	private static File sheetFile(int x, int measure, File f) {
		return x == measure ? f : new File(f.getParentFile(), measureNames[measure] + "_" + f.getName());
	}
}

package edu.cmu.casos.neartermanalysis.core.reportgenerator;

import edu.cmu.casos.neartermanalysis.core.OraConstructBasic;
import edu.cmu.casos.neartermanalysis.core.SimulationCase;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * SimulationHtmlReport.java
 * 
 * It generates HTML simulation report.
 */
public class SimulationHtmlReport {
	
	/** Default report size */
	public static final int DEFAULT_WIDTH = 800;
	public static final int DEFAULT_HEIGHT = 600;
	
	public SimulationCase[] cases;
	public boolean[] selection;
	
	/**
	 * Report object constructor.
	 * 
	 * @param reportFile		Target report file
	 * @param width				Graph width in the report
	 * @param height			Graph height in the report
	 * @param oraCases			Simulation cases
	 * @param f					Dynet meta matrix
	 * @param oraMain			ORA main frame
	 * @param lineImageStyle 	Line image style
	 * @param barImageStyle 	Bar image style
	 */
	public SimulationHtmlReport(File reportFile, int width, int height, SimulationCase[] oraCases, ReadDynetML f, OraConstructBasic oraMain, int lineImageStyle, int barImageStyle){
		// Uses the network name only as the title text in the report heading.
		this(reportFile, width, height, oraCases, f.name, oraMain, lineImageStyle, barImageStyle);
	}
	
	/**
	 * Writes all chart images first, then the HTML that links to them, so the images exist before
	 * the page refers to them.
	 */
	public SimulationHtmlReport(File reportFile, int width, int height, SimulationCase[] oraCases, String f, OraConstructBasic oraMain, int lineImageStyle, int barImageStyle){
		this.cases = oraCases;
		// Every case is selected, so all cases appear in every chart.
		this.selection = new boolean[oraCases.length];
		for (int i = 0; i < oraCases.length; i++) {
			selection[i] = true;
		}
		saveTALineChartImage(new File(reportFile + "_TA_line.png"), width, height, lineImageStyle);
		saveKDLineChartImage(new File(reportFile + "_KD_line.png"), width, height, lineImageStyle);
		saveETLineChartImage(new File(reportFile + "_ET_line.png"), width, height, lineImageStyle);
		// Belief charts depend only on the first case's meta matrix, so all cases are assumed to
		// share the same belief setup.
		if (cases[0].metaMat.isThereBelief()) {
			saveBFLineChartImage(new File(reportFile + "_BF_line.png"), width, height, lineImageStyle);
		}
		// The last time point is the final result index, e.g. 10 results give 9; it is passed to
		// saveImage but not used there.
		int lastTimepoint = cases[0].result.length - 1;
		// The kind numbers follow saveImage: KD 0, TA 1, ET 2, BF 3.
		saveImage(new File(reportFile + "_TA_bar.png"), width, height, 1, lastTimepoint, barImageStyle);
		saveImage(new File(reportFile + "_KD_bar.png"), width, height, 0, lastTimepoint, barImageStyle);
		saveImage(new File(reportFile + "_ET_bar.png"), width, height, 2, lastTimepoint, barImageStyle);
		if (cases[0].metaMat.isThereBelief()) {
			saveImage(new File(reportFile + "_BF_bar.png"), width, height, 3, lastTimepoint, barImageStyle);
		}
		String textReport;
		SimulationTextReport stReport = new SimulationTextReport(oraCases, oraMain);
		try {
			textReport = stReport.makeTagsForReport();
		} catch (IOException e) {
			// On failure the text part is left empty so the rest of the report is still written.
			textReport = "";
			e.printStackTrace();
		} 
		String report = "";
		//TABar graph
		report += "<h3>Improvement of Binary Task Accuracy at the last time-point</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_TA_bar.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		//TALine graph
		report += "<h3>Changes over time of Binary Task Accuracy</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_TA_line.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		//KDBar graph
		report += "<h3>Improvement of Knowledge Diffusion at the last time-point</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_KD_bar.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		//KDLine graph
		report += "<h3>Changes over time of Knowledge Diffusion</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_KD_line.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		//ETBar graph
		report += "<h3>Improvement of Energy Task at the last time-point</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_ET_bar.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		//ETLine graph
		report += "<h3>Changes over time of Energy Task</h3>";
		report += "<hr/>";
		report += "<blockquote><p><img src=\"file://" + reportFile + "_ET_line.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		if (cases[0].metaMat.isThereBelief()) {
			//BFBar graph
			report += "<h3>Improvement of belief level at the last time-point</h3>";
			report += "<hr/>";
			report += "<blockquote><p><img src=\"file://" + reportFile + "_BF_bar.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
			//BFline graph
			report += "<h3>Changes over time of belief level</h3>";
			report += "<hr/>";
			report += "<blockquote><p><img src=\"file://" + reportFile + "_BF_line.png" + "\"/ width=\"" + width + "\" height=\"" + height + "\"></p></blockquote>";
		}
		//location comparison table
		SimulationResultComparisonTool RCTool = new SimulationResultComparisonTool();
		// The text summary precedes the comparison table in the output.
		String HTMLComparison = textReport + RCTool.getHTMLComparisonResult(oraCases);
		
		try {
			//write report to file
			PrintWriter out = new PrintWriter(new FileWriter(reportFile));
			out.println("<html><title>Near Term Impact Report</title><body> <h3> Near Term Impact Analysis Report - " + f + "</h3><blockquote>");
			out.println(report);
			out.println(HTMLComparison);
			out.println("</blockquote></body></html>");
			out.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save information into PNG file.
	 * 
	 * @param graphFile	Target PNG file
	 * @param width		Graph width in the report
	 * @param height	Graph height in the report
	 * @param kind		Summary graph type: KD(0), TA(1), ET(2), BF(3)
	 * @param timepoint Timepoint to show the result
	 * @param imageStyle Image style
	 */
	public void saveImage(File graphFile, int width, int height, int kind, int timepoint, int imageStyle){
		// The timepoint argument is not passed to the chart, so the bar chart uses whatever the
		// chart builder chooses.
		JFreeChart chart = SimulationImageReport.createBarChart(cases, selection, kind, imageStyle, 1.0d, 0, true, true, "White", true);
		try{
			ChartUtilities.saveChartAsPNG(graphFile, chart, width, height);
		}catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save task accuracy line chart into PNG file.
	 * 
	 * @param graphFile		Target PNG file
	 * @param width			Graph width in the report
	 * @param height		Graph height in the report
	 * @param imageStyle	Image style
	 */
	public void saveTALineChartImage(File graphFile, int width, int height, int imageStyle){
		if (graphFile != null){
			// The kind index 1 and series name must match; KD 0, ET 2 and BF 3 follow the same
			// numbering.
			JFreeChart chart = SimulationImageReport.createLineChart(cases, true, selection, 1, imageStyle, true, "BinaryTaskAccuracy", true, "White", true, true, -1);
			try{
				ChartUtilities.saveChartAsPNG(graphFile, chart, width, height);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save knowledge diffusion line chart into PNG file.
	 * 
	 * @param graphFile		Target PNG file
	 * @param width			Graph width in the report
	 * @param height		Graph height in the report
	 * @param imageStyle	Image style
	 */
	public void saveKDLineChartImage(File graphFile, int width, int height, int imageStyle){
		if (graphFile != null){
			JFreeChart chart = SimulationImageReport.createLineChart(cases, true, selection, 0, imageStyle, true, "KnowledgeDiffusion", true, "White", true, true, -1);
			try{
				ChartUtilities.saveChartAsPNG(graphFile, chart, width, height);
			} catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Save energy task line chart into PNG file.
	 * 
	 * @param graphFile		Target PNG file
	 * @param width			Graph width in the report
	 * @param height		Graph height in the report
	 * @param imageStyle	Image style
	 */
	public void saveETLineChartImage(File graphFile, int width, int height, int imageStyle){
		if (graphFile != null){
			JFreeChart chart = SimulationImageReport.createLineChart(cases, true, selection, 2, imageStyle, true, "EnergyTask", true, "White", true, true, -1);
			try{
				ChartUtilities.saveChartAsPNG(graphFile, chart, width, height);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Save belief level line chart into PNG file.
	 * 
	 * @param graphFile		Target PNG file
	 * @param width			Graph width in the report
	 * @param height		Graph height in the report
	 * @param imageStyle	Image style
	 */
	public void saveBFLineChartImage(File graphFile, int width, int height, int imageStyle){
		if (graphFile != null){
			JFreeChart chart = SimulationImageReport.createLineChart(cases, true, selection, 3, imageStyle, true, "BeliefLevel", true, "White", true, true, -1);
			try{
				ChartUtilities.saveChartAsPNG(graphFile, chart, width, height);
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
}

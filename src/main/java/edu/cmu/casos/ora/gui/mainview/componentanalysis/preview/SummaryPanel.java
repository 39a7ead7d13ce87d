/*
 * Renders a read-only HTML report of meta-network statistics into a scrollable text pane. The
 * report has three parts: overall node and link counts with link-value statistics, a table of
 * degree distributions with one row per nodeset, and a section for each graph with its degree and
 * link-value rows. refresh rebuilds the whole report only while the panel is marked dirty. Private
 * helpers turn float arrays into IncrementalStatistics and add min, max, mean, stddev and sum
 * cells. create builds the text pane, so it must run before refresh or clear.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * 
 * Panel with some basic statistics.
 * 
 */
public class SummaryPanel extends IncrementalAnalysisPanel
{
	/**
	 * Assigned in create. Until create runs it is null, and setText would fail.
	 */
	private JTextPane textArea;
    
	public SummaryPanel(IncrementalAnalysisController controller)
	{
		super(controller);
	}
    
	public void create()
    {
		textArea = new JTextPane();
		textArea.setEditable(false);
		textArea.setContentType("text/html");
		setInstructionPanel(WindowUtils.alignLeft("This is a summary of the size and degree of each nodeset and network."));
		setControlPanel(new JScrollPane(textArea));
    }
    
    public void refresh()
    {
    	// The dirty flag is cleared before the report is built, so the next call rebuilds only if
    	// the panel is marked dirty again.
    	if (!isDirty()) 	{ return; }
    	setDirty(false);
    	
    	StringBuilder sb = new StringBuilder();
    	IncrementalMetaMatrixStatistics mmStats = getDataModel().getIncrementalMetaMatrixStatistics();
    	IncrementalStatistics linkStats = mmStats.getOverallEdgeStatistics();
    	
    	// Rows and cells are opened without closing tags, because each new <tr> or <td> starts the
    	// next row or cell in the pane's HTML.
    	sb.append("<html><b>Overall meta-network</b> statistics:<br>");
    	sb.append("<blockquote>");
    	sb.append("<table>");
    	sb.append("<tr><td>Total nodes:<td>" + mmStats.getOverallNodeCount());
    	sb.append("<tr><td>Total links:<td>" + linkStats.getCount());
    	// After the label cell, the helper adds ten cells, one label and one value for each of
    	// min, max, mean, stddev and sum.
    	sb.append("<tr><td>Link values:");
    	appendStatisticsTableRow(sb, linkStats);
    	sb.append("</table>");
    	sb.append("</blockquote>");
    	
    	sb.append("<hr>");

    	sb.append("<b>Nodeset</b> node degree distribution:<br>");
    	sb.append("<blockquote>");
    	sb.append("<table>");
    	// The two blank headers sit over the nodeset id and description columns. The five stat
    	// headers line up with the unlabelled cells added for each nodeset.
    	sb.append("<tr><th><th><th>Min<th>Max<th>Mean<th>Stddev<th>Sum");
    	for(IncrementalNodesetStatistics nstats : mmStats.getNodesetStatisticsList())
    	{
    		// The per-node degree array is folded into a fresh accumulator. For example, degrees
    		// {1, 3, 2} give min 1, max 3, mean 2 and sum 6.
    		IncrementalStatistics nodeStats = computeStats(mmStats.getTotalDegree(nstats.getId(), true));
    		sb.append("<tr>");
    		sb.append("<td><b>" + nstats.getId() + "</b>");
    		sb.append("<td>(class " + nstats.getType() + ", " + nstats.getSize() + " nodes)");
    		appendStatisticsTableRowNoLabels(nodeStats, sb);
    	}
    	sb.append("</table>");
    	sb.append("</blockquote>");
    	
    	for(IncrementalGraphStatistics gstats : mmStats.getGraphStatisticsMap().values())
    	{
    		sb.append("<hr>");
    		
    		sb.append("Network <b>" + gstats.getId() + "</b>:<br>");
        	sb.append("<blockquote>");
    		
    		// A symmetric network shows a single degree row, built from the out-degree and
    		// labelled with the source nodeset. Otherwise out-degree is shown for the source
    		// nodeset and in-degree for the target nodeset.
    		if(gstats.getEdgeTraits().isSymmetric())
    		{
    			sb.append("The network is symmetric.<br>");
    			sb.append("<table>");
    			sb.append("<tr><td>" + gstats.getSourceNodesetStats().getId() + " node degrees:");
    			appendStatisticsTableRow(sb, gstats.getNodeDegree().getOutDegree());
    		}
    		else
    		{
    			sb.append("<table>");
    			sb.append("<tr><td>Source " + gstats.getSourceNodesetStats().getId()  + " node degrees:");
    			appendStatisticsTableRow(sb, gstats.getNodeDegree().getOutDegree());
    			sb.append("<tr><td>Target " + gstats.getTargetNodesetStats().getId() + " node degrees:");
    			appendStatisticsTableRow(sb, gstats.getNodeDegree().getInDegree());
    		}
    		sb.append("<tr><td>Link values:");
			appendStatisticsTableRow(sb, gstats.getEdgeValueStatistics().getAll());
    		// The diagonal-value row is added only when isUnimodal() is true.
    		if(gstats.isUnimodal())
    		{
    			sb.append("<tr><td>Diagonal values: ");
    			appendStatisticsTableRow(sb, gstats.getEdgeValueStatistics().getDiagonal());
    		}
    		sb.append("</table>");
        	sb.append("</blockquote>");
    	}

    	setText(sb.toString());
    }

	public void clear()
	{
		setText("");
	}
	
	private void setText(String str)
	{
		textArea.setText(str);
		// The caret is moved back to offset 0 after the text changes, so the scroll pane opens at
		// the top of the report.
		textArea.setCaretPosition(0);
	}
	
	private IncrementalStatistics computeStats(float[] array)
	{
		// Each array element is added in order to a new accumulator. An empty array adds nothing.
		IncrementalStatistics stats = new IncrementalStatistics();
		for(int i=0; i<array.length; i++)
		{
			stats.add(array[i]);
		}
		return stats;
	}
	
	private String getStatisticsText(IncrementalStatistics stats)
	{
        String str = "<html>";
		try
		{
	        str += "Min: " + CasosNumberFormat.format(stats.getMin());
	        str += ", Max: " + CasosNumberFormat.format(stats.getMax());
	        str += ", Mean: " + CasosNumberFormat.format(stats.getAverage());
	        str += ", Stddev: " + CasosNumberFormat.format(stats.getStandardDev());
	        str += ", Sum: " + CasosNumberFormat.format(stats.getSum());
		}
    	catch(Exception e)
    	{
    	}
        return str + "<br>";
	}
	
	private void appendStatisticsTableRow(StringBuilder sb, float[] array)	
	{
		// Convenience overload that computes the statistics from the raw values first.
		appendStatisticsTableRow(sb, computeStats(array));
	}

	private void appendStatisticsTableRow(StringBuilder sb, IncrementalStatistics stats)	
	{
		// Adds ten cells, a label then a value for each statistic, each formatted with
		// CasosNumberFormat.
		sb.append("<td>Min:<td>" + CasosNumberFormat.format(stats.getMin()));
		sb.append("<td>Max:<td>" + CasosNumberFormat.format(stats.getMax()));
		sb.append("<td>Mean:<td>" + CasosNumberFormat.format(stats.getAverage()));
		sb.append("<td>Stddev:<td>" + CasosNumberFormat.format(stats.getStandardDev()));
		sb.append("<td>Sum:<td>" + CasosNumberFormat.format(stats.getSum()));
	}

	/**
	 * Unlike the labelled overload, this takes the statistics first. It adds five value-only cells
	 * in the same order as the header row.
	 */
	private void appendStatisticsTableRowNoLabels(IncrementalStatistics stats, StringBuilder sb)
	{
		sb.append("<td>" + CasosNumberFormat.format(stats.getMin()));
		sb.append("<td>" + CasosNumberFormat.format(stats.getMax()));
		sb.append("<td>" + CasosNumberFormat.format(stats.getAverage()));
		sb.append("<td>" + CasosNumberFormat.format(stats.getStandardDev()));
		sb.append("<td>" + CasosNumberFormat.format(stats.getSum()));
	}
}

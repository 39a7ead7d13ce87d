/*
 * Formats belief propagation results for reports. It builds a heading with the input meta-network
 * ID and the current time, and a ranked table that pairs the highest- and lowest-belief nodes row
 * by row, in either plain text or HTML. It also draws a line chart of chosen nodes' beliefs across
 * every stored result. The text and HTML builders return strings for the caller to join, while the
 * chart is written to a file through OverTimeBuilder. Belief values in both tables are cut to
 * three decimals.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.OraUI.OverTimeWindow.OverTimeBuilder;
import edu.cmu.casos.beliefpropagation.friedkin.FriedkinBeliefPropagation;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class BeliefTextReportGenerator {

	/**
	 * Maximum characters of a node title in the plain text table; longer titles are cut there, but
	 * not in the HTML table.
	 */
	public final static int TEXTSIZE = 15;

	/***
	 * Builds a plain text table of the nodes with the highest and the lowest
	 * belief levels side by side.
	 * 
	 * @param lBulletIndent
	 *            - format like "\t"
	 */
	public static String getTextReport(String attrib, String desc,
			Vector<NodeBeliefLevel> highNodeBeliefs,
			Vector<NodeBeliefLevel> lowNodeBeliefs, String lBulletIndent,
			String nodeType) {

		// Header lines are the attribute, then the description indented one more tab, then a blank
		// line.
		String report = "";
		report += lBulletIndent + attrib + "\n";
		report += lBulletIndent + "\t" + desc + "\n";
		report += lBulletIndent + "\n";

		// Both halves of the caption use the high list's size, since the table prints that many
		// rows.
		report += lBulletIndent + "\tTop " + highNodeBeliefs.size() + " "
				+ nodeType + "s with Higher Belief" + "\t\t" + "Bottom "
				+ highNodeBeliefs.size() + " " + nodeType + "s with Lower Belief" + "\n";
		
		report += lBulletIndent + "\tRank\tName\tValue" + "\t\t" + "\tRank\tName\tValue"+ "\n";

		report += lBulletIndent + "\t====\t=====\t==============" + "\t" + "\t====\t=====\t==============" +"\n";
		// The row count follows highNodeBeliefs, so lowNodeBeliefs must hold at least as many
		// entries or get throws.
		for (int pIndex = 0; pIndex < highNodeBeliefs.size(); pIndex++) {
			// Truncates toward zero to three decimals instead of rounding: 0.45678 * 1000 =
			// 456.78, which casts to 456 and gives 0.456, and -0.4567 gives -0.456.
			int temp = (int) (highNodeBeliefs.get(pIndex).beliefLevel * 1000);
			double highNodeBeliefLevel = ((double) temp / 1000);

			temp = (int) (lowNodeBeliefs.get(pIndex).beliefLevel * 1000);
			double lowNodeBeliefLevel = ((double) temp / 1000);

			String topTitle = "";
			// Titles longer than 15 characters keep their first 15, so a 20-character title loses
			// its last 5.
			if (highNodeBeliefs.get(pIndex).node.getTitle().length() > TEXTSIZE)
				topTitle = highNodeBeliefs.get(pIndex).node.getTitle().substring(0, TEXTSIZE);
			else
				topTitle = highNodeBeliefs.get(pIndex).node.getTitle();

			String bottomTitle = "";
			if (lowNodeBeliefs.get(pIndex).node.getTitle().length() > TEXTSIZE)
				bottomTitle = lowNodeBeliefs.get(pIndex).node.getTitle().substring(0, TEXTSIZE);
			else
				bottomTitle = lowNodeBeliefs.get(pIndex).node.getTitle();

			// Each line holds one rank twice: the i-th highest node on the left and the i-th
			// lowest on the right, both numbered pIndex + 1.
			report += lBulletIndent + "\t" + (pIndex + 1) + "\t" + topTitle + "\t"
					+ highNodeBeliefLevel;
			report +=   "\t\t" + (pIndex + 1) + "\t" + bottomTitle + "\t"
					+ lowNodeBeliefLevel + "\n";
		}

		return report;

	}

	/**
	 * Uses the same pairing and three-decimal truncation as getTextReport, but as an HTML table
	 * inside a blockquote with full node titles.
	 */
	public static String getHtmlReport(String attrib, String desc,
			Vector<NodeBeliefLevel> highNodeBeliefs,
			Vector<NodeBeliefLevel> lowNodeBeliefs, String nodeType) {

		String report = "";
		report += "<h3>" + attrib + "</h3>\n";
		report += "<blockquote><p>" + desc + "</p>\n";

		report += "<table border=\"1\">\n";

		report += "<th width=\"25\"</th>\n";
		report += "<th width=\"45\"</th>\n";
		report += "<th width=\"150\"</th>\n";
		report += "<tr><td colspan=\"3\"><b>Top "
				+ highNodeBeliefs.size() + " " + nodeType + "s with Higher Belief"
				+ "</b></td><td colspan=\"3\"><b>Bottom "
				+ highNodeBeliefs.size() + " " + nodeType + "s with lower belief"
				+ "</b></td>";

		report += "<tr><td><b>Rank</b></td><td><b>Node" + "</b></td><td><b>Value"
				+ "</b></td><td><b>Rank" + "</b></td><td><b>Node"
				+ "</b></td><td><b>Value" + "</b></td>";

		// Rows follow the size of highNodeBeliefs, so lowNodeBeliefs needs at least as many
		// entries.
		for (int pIndex = 0; pIndex < highNodeBeliefs.size(); pIndex++) {
			int temp = (int) (highNodeBeliefs.get(pIndex).beliefLevel * 1000);
			double highNodeBeliefLevel = ((double) temp / 1000);

			temp = (int) (lowNodeBeliefs.get(pIndex).beliefLevel * 1000);
			double lowNodeBeliefLevel = ((double) temp / 1000);

			report += "<tr><td>" + (pIndex + 1) + "</td><td>"
					+ highNodeBeliefs.get(pIndex).node.getTitle()
					+ "</td><td>" + highNodeBeliefLevel + "</td>\n";
			report += "<td>" + (pIndex + 1) + "</td><td>"
					+ lowNodeBeliefs.get(pIndex).node.getTitle()
					+ "</td><td>" + lowNodeBeliefLevel + "</td>\n";
		}

		report += "</table>";
		report += "</blockquote>";

		return report;
	}

	public static void createLineChart(String filePath,
			FriedkinBeliefPropagation model, List<NodeBeliefLevel> nodes,
			String chartTitle) {

		// figure out the sizes

		int yCount = nodes.size();

		// One column per stored result and one row per node, so data is nodes.size() by the number
		// of results.
		int xCount = model.getBeliefsResultsList().size();

		float data[][];
		String[] titles;

		titles = new String[yCount];
		data = new float[yCount][xCount];

		int nodeCount = 0;

		// copy the belief values of each passed in node over all results
		// into the arrays

		for (NodeBeliefLevel nodeBelief : nodes) {

			// set the belief title
			titles[nodeCount] = nodeBelief.node.getId();

			// walk through each of the results and set the data
			for (int index = 0; index < xCount; index++) {

				// Each result's beliefs array is indexed by the node's nodeIndex, so that index
				// must be valid in every result.
				data[nodeCount][index] = (float) ((FriedkinBeliefPropagation.BeliefsResult) model
						.getBeliefsResultsList().get(index)).beliefs[nodeBelief.nodeIndex];
			}

			nodeCount++;
		}

		// The chart is 600 by 400, with node IDs as the series titles.
		OverTimeBuilder.createOverTimeFile(filePath, "Time Period", "Belief Level", titles,
				data, chartTitle, 600, 400);
	}

	/***
	 * 
	 * @param lBulletIndent
	 *            - text indent: '\t'
	 * @return the text report heading
	 */
	public static String getTextHeading(MetaMatrix metaMatrix,
			String lBulletIndent) {
		String reportText = "";

		reportText += "Belief Propagation Report\n\n";

		reportText += lBulletIndent + "Input data: "
				+ metaMatrix.getId() + "\n";

		// Time and date come from separate Calendar.getInstance calls, each formatted in long
		// style for the default locale.
		reportText += lBulletIndent
				+ "Start time: "
				+ DateFormat.getTimeInstance(DateFormat.LONG).format(
						Calendar.getInstance().getTime())
				+ ", "
				+ DateFormat.getDateInstance(DateFormat.LONG).format(
						Calendar.getInstance().getTime()) + "\n";

		reportText += "\n";
		return reportText;
	}

	public static String getHtmlHeading(MetaMatrix metaMatrix) {
		String reportText = "";

		reportText += "<p><title>Belief Propagation Report</title></p>\n";
		reportText += "<h2>Belief Propagation Report</h2>\n";

		reportText += "\n";

		reportText += "<blockquote><p>";
		reportText += "Input data: " + metaMatrix.getId() + "</p>\n";

		// Same long-style time and date as the text heading, wrapped in a paragraph.
		reportText += "<p>Start time: "
				+ DateFormat.getTimeInstance(DateFormat.LONG).format(
						Calendar.getInstance().getTime())
				+ ", "
				+ DateFormat.getDateInstance(DateFormat.LONG).format(
						Calendar.getInstance().getTime()) + "</p>\n";

		reportText += "\n";
		return reportText;
	}
}

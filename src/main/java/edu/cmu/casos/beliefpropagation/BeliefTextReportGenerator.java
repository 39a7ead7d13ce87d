/*
 * Formats belief propagation results for a report: one pair of static methods builds a plain-text
 * or HTML heading naming the input meta-matrix and the current time, another pair builds a ranking
 * table that pairs the i-th higher-belief node with the i-th lower-belief node on one row, and a
 * further method writes an over-time line chart of chosen nodes' beliefs. Each method is static,
 * keeps no state and returns or writes its output on its own. The text and HTML versions carry the
 * same content.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.beliefpropagation.friedkin.FriedkinBeliefPropagation;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Builds the text and HTML sections and the over-time chart for belief propagation results.
 */
public class BeliefTextReportGenerator {

    /**
     * Maximum number of characters of a node title shown in the text report; longer titles are
     * cut.
     */
    public static final int TEXTSIZE = 15;

    //===================================================================================================================
    // Start of class Code
    //===================================================================================================================
    public BeliefTextReportGenerator() {
        super();
    }

    //-------------------------------------------------------------------
    public static String getTextReport(String title, String columnTitle, Vector<NodeBeliefLevel> higherNodeLevels, Vector<NodeBeliefLevel> lowerNodeLevels, String indentation, String nodeType) {

        // The section is built by repeated string concatenation, and each line starts with the
        // indentation so the block can nest under the text heading.
        String textString = "";
        textString = textString + "" + indentation + title + "\n";
        textString = textString + indentation + "\t" + columnTitle + "\n";
        textString = textString + indentation + "\n";
        // Both counts use higherNodeLevels.size(), which is also the row count.
        textString = textString + indentation + "\t" + "Top " + higherNodeLevels.size() + " " + nodeType + "s with Higher Belief\t\t" + "Bottom " + higherNodeLevels.size() + " " + nodeType + "s with Lower Belief" + "\n";
        textString = textString + indentation + "\t" + "Rank" + "\t" + "Name" + "\t" + "Value" + "\t\t" + "\t" + "Rank" + "\t" + "Name" + "\t" + "Value" + "\n";
        textString = textString + indentation + "\t====" + "\t=====" + "\t==============" + "\t" + "\t====" + "\t=====" + "\t==============" + "\n";

        // Rows come only from the higher list, so lowerNodeLevels must hold at least as many
        // entries, or Vector.get(i) throws ArrayIndexOutOfBoundsException. An empty higher list
        // yields only the header lines.
        for (int i = 0; i < higherNodeLevels.size(); i++) {

            // belief levels are truncated to three decimals
            double higherNodeBeliefLevel = (int) ((higherNodeLevels.get(i).beliefLevel) * 1000) / 1000.0;


            // The int cast truncates toward zero, so 0.98765 becomes 0.987 and -0.4567 becomes
            // -0.456, not rounded values.
            double lowerNodeBeliefLevel = (int) (lowerNodeLevels.get(i).beliefLevel * 1000) / 1000.0;


            String higherNodeName;
            // A title of 20 characters is shown as its first 15.
            if (higherNodeLevels.get(i).node.getTitle().length() > BeliefTextReportGenerator.TEXTSIZE) {
                higherNodeName = higherNodeLevels.get(i).node.getTitle().substring(0, BeliefTextReportGenerator.TEXTSIZE);
            } else higherNodeName = higherNodeLevels.get(i).node.getTitle();

            String lowerNodeName;
            // The lower side is cut the same way, and titles of 15 or fewer characters are kept
            // whole.
            if (lowerNodeLevels.get(i).node.getTitle().length() > BeliefTextReportGenerator.TEXTSIZE) {
                lowerNodeName = lowerNodeLevels.get(i).node.getTitle().substring(0, BeliefTextReportGenerator.TEXTSIZE);
            } else lowerNodeName = lowerNodeLevels.get(i).node.getTitle();


            // The higher side's rank, name and value are written first, and the lower side is
            // appended to the same line, so both sides share the rank i + 1.
            textString = textString + indentation + "\t" + (i + 1) + "\t" + higherNodeName + "\t" + higherNodeBeliefLevel;

            textString = textString + "\t\t" + (i + 1) + "\t" + lowerNodeName + "\t" + lowerNodeBeliefLevel + "\n";
        }


        return textString;

    }


    /**
     * Unlike the text report, the HTML table shows full titles without cutting them to TEXTSIZE
     * and takes no indentation. The returned fragment closes the blockquote that it opens itself.
     */
    public static String getHtmlReport(String title, String columnTitle, Vector<NodeBeliefLevel> higherNodeLevels, Vector<NodeBeliefLevel> lowerNodeLevels, String nodeType) {

        String resultString = "";


        resultString = resultString + "" + "<h3>" + title + "</h3>\n";

        resultString = resultString + "<blockquote><p>" + columnTitle + "</p>\n";

        resultString = resultString + "<table border=\"1\">\n";
        resultString = resultString + "<th width=\"25\"" + "</th>\n";
        resultString = resultString + "<th width=\"45\"" + "</th>\n";
        resultString = resultString + "<th width=\"150\"" + "</th>\n";

        // Each header cell spans three columns, covering the rank, name and value cells of its
        // side.
        resultString = resultString + "<tr><td colspan=\"3\"><b>" + "Top " + higherNodeLevels.size() + " " + nodeType + "s with Higher Belief" + "</b></td><td colspan=\"3\"><b>" + "Bottom " + higherNodeLevels.size() + " " + nodeType + "s with lower belief" + "</b></td>";
        resultString = resultString + "<tr><td><b>" + "Rank" + "</b></td><td><b>" + "Node" + "</b></td><td><b>" + "Value" + "</b></td"
                + "><td><b>" + "Rank" + "</b></td><td><b>" + "Node" + "</b></td><td><b>" + "Value" + "</b></td>";


        // The same rule holds here: rows follow the higher list, and the lower list must be at
        // least as long.
        for (int i = 0; i < higherNodeLevels.size(); i++) {
            double higherNodeBeliefLevel = (int) ((higherNodeLevels.get(i).beliefLevel) * 1000) / 1000.0;

            double lowerNodeBeliefLevel = (int) ((lowerNodeLevels.get(i).beliefLevel) * 1000) / 1000.0;


            // Each row opens with a tr tag, and the lower side's three cells are appended to the
            // same row after the higher side's cells.
            resultString = resultString + "<tr><td>" + (i + 1) + "</td><td>" + higherNodeLevels.get(i).node.getTitle() + "</td><td>" + higherNodeBeliefLevel;

            resultString = resultString + "</td>\n<td>" + (i + 1) + "</td><td>" + lowerNodeLevels.get(i).node.getTitle() + "</td><td>" + lowerNodeBeliefLevel + "</td>\n";


        }

        resultString = resultString + "</table>";
        resultString = resultString + "</blockquote>";
        return resultString;
    }


    /**
     * For each listed node, the method reads its belief at every stored time step, using the
     * node's nodeIndex to pick the entry in each step's beliefs array. It names the series by node
     * id and passes the grid to OverTimeBuilder for a 600 by 400 chart.
     */
    public static void createLineChart(String chartFile, FriedkinBeliefPropagation bps, List<NodeBeliefLevel> listNodeToPlot, String chartTitle) {
        int numberBeliefNodes = listNodeToPlot.size();
        // The number of time steps is the number of stored result entries, and every entry's
        // beliefs array must be long enough to hold each plotted nodeIndex.
        int time = bps.getBeliefsResultsList().size();
        String[] chartCategories = new String[numberBeliefNodes];
        // Each row is one node, and each column is one time step in order.
        float[][] chartData = new float[numberBeliefNodes][time];
        int c = 0;
        for (NodeBeliefLevel nextBeliefNode : listNodeToPlot) {

            chartCategories[c] = nextBeliefNode.node.getId();
            int n = nextBeliefNode.nodeIndex;

            for (int t = 0; t < time; t++) {
                // The stored double beliefs are narrowed to float because the chart data grid is a
                // float array.
                float lastValue = (float) bps.getBeliefsResultsList().get(t).beliefs[n];
                chartData[c][t] = lastValue;
            }
            c++;
        }
        // The axis labels, the series ids, the data grid and the title are passed together with
        // the fixed chart size.
        OverTimeBuilder.createOverTimeFile(chartFile, "Time Period", "Belief Level", chartCategories, null, chartData, chartTitle, 600, 400);
    }

    /**
     * The start time is the time when this method runs, formatted in the default locale's long
     * time and date styles.
     */
    public static String getTextHeading(MetaMatrix dataMetaMatrix, String indentation) {

        String headingString = "";
        headingString = headingString + "" + "Belief Propagation Report\n\n";
        headingString = headingString + indentation + "Input data: " + dataMetaMatrix.getId() + "\n";
        // Calendar.getInstance() is called separately for the time and for the date, so each part
        // comes from its own clock reading.
        headingString = headingString + indentation + "Start time: " + DateFormat.getTimeInstance(DateFormat.LONG).format(Calendar.getInstance().getTime())
                + ", "
                + DateFormat.getDateInstance(DateFormat.LONG).format(Calendar.getInstance().getTime()) + "\n\n";

        return headingString;
    }

    /**
     * The HTML heading holds the same facts as the text heading, with the report name given both
     * as the page title and as an h2 heading.
     */
    public static String getHtmlHeading(MetaMatrix dataMetaMatrix) {

        String headingString = "";
        headingString = headingString + "<p><title>" + "Belief Propagation Report" + "</title></p>\n";
        headingString = headingString + "<h2>Belief Propagation Report</h2>\n\n";
        headingString = headingString + "<blockquote><p>";
        headingString = headingString + "Input data: " + dataMetaMatrix.getId() + "</p>\n";
        // The start time is formatted here with the same long time and date styles as in the text
        // heading.
        headingString = headingString + "<p>Start time: " + DateFormat.getTimeInstance(DateFormat.LONG).format(Calendar.getInstance().getTime())
                + ", "
                + DateFormat.getDateInstance(DateFormat.LONG).format(Calendar.getInstance().getTime()) + "</p>\n\n";

        return headingString;

    }


    //===========================================================================================================
}

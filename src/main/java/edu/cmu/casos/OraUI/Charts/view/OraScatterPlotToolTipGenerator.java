package edu.cmu.casos.OraUI.Charts.view;

import edu.cmu.casos.OraUI.Charts.model.OraXYDataset;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Tooltip generator for scatter plot points. Each point's text is looked up by item index in the
 * dataset given here; the dataset and series passed by the chart are ignored.
 */
public class OraScatterPlotToolTipGenerator extends StandardXYToolTipGenerator {

	private OraXYDataset data;
	
	public OraScatterPlotToolTipGenerator(OraXYDataset data) {
		this.data = data;
	}
	
	/**
     * Generates a tool tip text item for a particular item within a series.
     *
     * @param dataset  the dataset (not used, the values come from the data given to the constructor).
     * @param series  the series index (zero-based).
     * @param item  the item index (zero-based).
     *
     * @return The tooltip text.
     *
     */
	@Override
	public
	String generateToolTip(XYDataset dataset, int series, int item) {
		// The X and Y measure values for one point share the same item index.
		OraBarChartPanel.AgentValuePair chartMeasureValueX = data.getChartMeasureValueX(item);
		OraBarChartPanel.AgentValuePair chartMeasureValueY = data.getChartMeasureValueY(item);
		// The "<html>" prefix makes Swing render the markup. The result looks like "Name: A", then
		// "Degree: 0.5", then the Y measure line.
		String value = "<html>&nbsp;<b>Name: </b>" + chartMeasureValueX.getAgentName() + "<br>";
		value +=   "&nbsp;<b>" + chartMeasureValueX.getMeasureName() + ":</b> " + chartMeasureValueX.getValue()+ "<br>";
		value +=   "&nbsp;<b>" + chartMeasureValueY.getMeasureName() + ":</b> " + chartMeasureValueY.getValue() ;
		return value;
	}
}

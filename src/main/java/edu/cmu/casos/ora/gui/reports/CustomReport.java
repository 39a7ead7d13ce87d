/*
 * A report that keeps its measure selection in its own MeasureManagerModel, built from the shared
 * measures model and the normalized flag. It marks itself as using predefined measures and carries
 * a ranked-node count that starts at zero.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

public class CustomReport extends OraReport{
	private final MeasureManagerModel measureManagerModel;
	private int numberOfRankedNodes = 0;

	public CustomReport(OraMeasuresModel measuresModel, boolean normalized) {
		this.measureManagerModel = new MeasureManagerModel(measuresModel, normalized);
		getProperties().usesPredefinedMeasures = true;
	}

	public MeasureManagerModel getMeasuresManagerModel() {
		return measureManagerModel;
	}

	public int getNumberOfRankedNodes() {
		return numberOfRankedNodes;
	}

	public void setNumberOfRankedNodes(int num) {
		numberOfRankedNodes = num;
	}
}

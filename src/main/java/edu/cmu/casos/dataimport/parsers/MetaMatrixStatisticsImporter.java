/*
 * Parses each DyNetML file with a new statistics handler, passes the optional computeComponents
 * and computeOverall parameters to it, and adds every statistics object it produces as a result.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.dynetml.DynetmlToIncrementalMetaMatrixStatisticsHandler;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;

public class MetaMatrixStatisticsImporter extends AbstractImporterXML<IncrementalMetaMatrixStatistics> {
	private DynetmlToIncrementalMetaMatrixStatisticsHandler dynetmlHandler;

	/**
	 * Only the handler for the most recently started file can be cancelled.
	 */
	@Override
	public void cancel() {
		if (dynetmlHandler != null) {
			dynetmlHandler.cancel();
		}
	}

	@Override
	public void read(final String... fileNames) throws Exception {
		for (String fileName : fileNames) {
			dynetmlHandler = new
					DynetmlToIncrementalMetaMatrixStatisticsHandler
					(fileName);
			Object
					parameter = super.getParameter("computeComponents");
			// A parameter that is missing or not a Boolean leaves the handler's own setting
			// unchanged.
			if (parameter != null && parameter instanceof Boolean) {
				dynetmlHandler.setComputeComponents((Boolean)parameter);
			}
			parameter = super.getParameter("computeOverall");
			if (parameter != null && parameter instanceof Boolean) {
				dynetmlHandler.setComputeOverall((Boolean)parameter);
			}
			super.doParsing(fileName, dynetmlHandler);
			for (IncrementalMetaMatrixStatistics statistics : dynetmlHandler.getStatisticsList()) {
				super.addResult(statistics);
			}
		}
	}
}

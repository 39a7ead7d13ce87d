package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.reports.IReport;

import java.util.Properties;

public abstract class AbstractReportService extends AbstractService<String> implements IReport {

	@Override
	public String report(String dynetmlFile, Properties parameters) throws SORASCSException {
		ReportOperation operation = buildOperation();
		try {
			operation.setProperties(parameters);
			// Several graph files may be passed as one comma-separated string, so "a.xml,b.xml"
			// becomes two entries; nothing is trimmed, so spaces after commas stay in the names.
			String[] files = dynetmlFile.split(",");
			operation.setGraphFile(files);
			return super.doSynchronousOperation(operation);
		}
 catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing; precise rethrow lets this pass as the SORASCSException
            // declared, since that is the only checked exception in the try.
            throw e;
        }
        finally {
			// The worker also runs cleanup after doOperation, so it can run twice for one report.
			operation.cleanup();
		}
	}


	/**
	 * Build the operation to be submitted to the ThreadPool. Should do typechecking before returning to let any exceptions especially about parameter format propagate up before
	 * submission to ThreadPool
	 *
	 * @return an object conforming to the IOperation interface which holds the data and completely implements doOperation(); this will contain the actual "work" to be run in by the
	 *         ThreadPool
	 */
	protected abstract ReportOperation buildOperation();

	@Override
	public String submitReportRequest(String dynetmlFile, Properties parameters) throws SORASCSException {
		ReportOperation operation = buildOperation();
		operation.setProperties(parameters);
		// Same comma splitting as report, with no trimming.
		String[] files = dynetmlFile.split(",");
		operation.setGraphFile(files);
		return super.makeAsynchronousRequest(operation);
	}

	@Override
	public boolean isDone(String clientID) throws SORASCSException {
		return super.isAsynchronousRequestDone(clientID);
	}

	@Override
	public String getReportResult(String clientId) throws SORASCSException {
		return super.getAsynchronousRequestResult(clientId);
	}

}

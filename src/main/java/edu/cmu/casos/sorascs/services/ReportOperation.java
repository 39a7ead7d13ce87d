package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.DataServiceFactory;

import java.io.File;
import java.util.Properties;

/**
 * The ReportOperation is a type of operation that takes graph files and
 * several other parameters to generate a report about the input
 * <p>
 * This type of service does not have a "finish" method declared because it
 * returns a String that is the return value of the doOperation. It also has a
 * pre-defined setGraphFile method because it is already known how to process
 * the graph file.
 * 
 */
public abstract class ReportOperation extends AbstractOperation<String> {

	private String[] graphFiles;

	public ReportOperation() {
	}

	/**
	 * Processes the graph file URIs and creates a local copy of each through
	 * the data service. If the properties contain an "input" entry and the
	 * first graph file does not end with "xml", the "input" entry is used
	 * instead.
	 * 
	 * @param graphFile
	 *            The remote URIs for the graph files
	 * @throws SORASCSException
	 *             When a local copy of the work file cannot be accessed or
	 *             created.
	 */
	public void setGraphFile(String[] graphFile) throws SORASCSException {
		if (!super.isBuilt())
			throw new SORASCSException(
					"Must call setProperties before calling this");

		// A non-xml first file is replaced by the single "input" property. Any further files are
		// then dropped.
		if (this.getProperties().containsKey("input") && graphFile.length > 0
				&& !graphFile[0].endsWith("xml"))
			graphFile = new String[] { this.getProperties().getProperty("input") };

		// Each file is localised in order, so index i of graphFiles matches graphFile[i].
		graphFiles = new String[graphFile.length];
		for (int i = 0; i < graphFile.length; i++)
			graphFiles[i] = (new DataServiceFactory()).getDataService()
					.getAsLocalFile(graphFile[i], this.getProperties());
	}

	public String[] getGraphFile() {
		return graphFiles;
	}

	/**
	 * Checks if the ReportOperation has all of the required parameters for the
	 * operation and that the AbstractOperation is set up to run. The required
	 * parameters are the graph files and Properties. If this is true it
	 * returns true, otherwise it returns false.
	 * 
	 * @return True if the parameters required for the operation are not null.
	 *         False otherwise
	 */
	public boolean isBuilt() {
		// An empty array still counts as built; only null fails.
		return super.isBuilt() && graphFiles != null;
	}

	/**
	 * Builds the meta data for the output.
	 */
	public void cleanup() {
		// The metadata is built but not handed to the data service here.
		Properties metaData = new Properties();
		final String serviceId = this.getProperties().getProperty(
				"SORASCS.serviceId");
		if (serviceId != null) {
			metaData.setProperty("SORASCS.source", serviceId);
		}
		// add check for call metadata
		final String callId = this.getProperties()
				.getProperty("SORASCS.callId");
		if (callId != null) {
			metaData.setProperty("SORASCS.callId", callId);
		}
		metaData.setProperty("SORASCS.type", this.getOutputParameterType());

		DataServiceFactory dataSvcFactory = new DataServiceFactory();
		dataSvcFactory.getDataService();
	}

	/**
	 * Transforms the location of the File
	 */
	protected String processResult(String result) {
		// The default mode is "zip", which returns the result unchanged. Only "linkremote"
		// rewrites it into a URL under the user's name.
		if (getProperties().getProperty("SORASCS_mode", "zip").equals("linkremote")) {
			final String user = getProperties().getProperty("SORASCS.user");
			result = makeRelative(result, user);
			result = "http://localhost:8080/" + user + "/" + result;
		}

		return result;
	}

	/**
	 * Makes an absolute file path relative to the user's home or the shared
	 * projects directory of the data warehouse.
	 */
	String makeRelative(final String filename, String user){
		final File f = new File(filename);
		if (!f.isAbsolute())
			return filename;

		// Without the sorascs.datawarehouse property, the warehouse defaults to catalina.home plus
		// "/webapps".
		String dirHome = System.getProperty("sorascs.datawarehouse");
		if (dirHome == null)
			dirHome = System.getProperty("catalina.home") + "/webapps";

		final String home = dirHome + "/" + user;
		final String sharedProj = dirHome + "/sharedProjects";

		// Paths are compared as file URIs, so the remaining part is URI-encoded. For example, a
		// space becomes "%20".
		String pfURIStr = f.toURI().toString();
		String homeURIStr = (new File(home)).toURI().toString();
		String shareURIStr = (new File(sharedProj)).toURI().toString();
		// The user home is tried before sharedProjects. A path under neither stays a full "file:"
		// URI.
		if (pfURIStr.startsWith(homeURIStr))
			pfURIStr = pfURIStr.substring(homeURIStr.length());
		else if (pfURIStr.startsWith(shareURIStr)) {
			pfURIStr = pfURIStr.substring(shareURIStr.length());
		}

		return pfURIStr;
	}

	/**
	 * Returns the output type for the report format.
	 */
	protected String getOutputParameterType() {
		final String format = getProperties().getProperty("format", "html");
		final String ret = "text/ora-report";
		// PowerPoint also maps to text/html. Any unknown format falls back to text/plain.
		if (format.equalsIgnoreCase("html"))
			return ret + " text/html";
		else if (format.equalsIgnoreCase("PowerPoint"))
			return ret + " text/html";
		else if (format.equalsIgnoreCase("txt"))
			return ret + " text/plain";

		return ret + " text/plain";
	}
}

package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.DataServiceFactory;
import edu.cmu.casos.sorascs.services.data.IDataService;

import java.io.File;
import java.util.Properties;

/**
 * The MergeOperation is a type of operation that takes an input and an output
 * parameter and combines them.
 * <p>
 * This type of service does not have a "finish" method declared because it
 * returns a Boolean that is the return value of the doOperation. 
 */
public abstract class MergeOperation extends AbstractOperation<Boolean> {

	private String input, output;

	public MergeOperation() {
	}

	/**
	 * Processes a URI and creates a local copy of it through the data service.
	 * The local copy is used as the input of this operation.
	 * 
	 * @param remote
	 *            The remote URI for the input
	 * @throws SORASCSException
	 *             When a local copy of the work file cannot be accessed or 
	 *             created.
	 */
	public void setInputParameter(String remote) throws SORASCSException {
		// The properties are passed to the data service, so they must be set before any URI is
		// resolved.
		if (getProperties() == null)
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		input = (new DataServiceFactory()).getDataService().getAsLocalFile(
				remote, this.getProperties());
	}

	public String getInputParameter() {
		return input;
	}

	/**
	 * Processes a URI and creates a local copy of it through the data service.
	 * The local copy is used as the output of this operation; for set types the
	 * directory is created.
	 * 
	 * @param remote
	 *            The remote URI for the output
	 * @throws SORASCSException
	 *             When a local copy of the work file cannot be accessed or 
	 *             created.
	 */
	public void setOutputParameter(String remote) throws SORASCSException {
		if (getProperties() == null)
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		
		// The data service turns the remote URI into a local path; this path is what doOperation
		// writes to.
		output = (new DataServiceFactory()).getDataService().getAsLocalFile(
				remote, this.getProperties());
		// For output types that start with "set:", the local path is a directory, so it is created
		// up front for the operation to fill.
		if (this.getOutputParameterType().startsWith("set:"))
			(new File(output)).mkdirs();
		
		// The remote URI is kept, not the local path, so later steps know where the result
		// belongs.
		getProperties().setProperty("SORASCS_outDir", remote);
	}

	public String getOutputParameter() {
		return output;
	}

	/**
	 * Override this method in order to implement how the parameters are used to
	 * complete the merge
	 * <p>
	 * 
	 * @throws SORASCSException
	 *             When there is an error during the operation.
	 */
	abstract public Boolean doOperation() throws SORASCSException;

	/**
	 * Checks if the MergeOperation has all of the required parameters for the 
	 * operation and that the AbstractOperation is set up to run. The required 
	 * parameters are the input File, output File, and Properties. If this is 
	 * true it returns true, otherwise it returns false.
	 * 
	 * @return True if the parameters required for the operation are not null.
	 *         False otherwise
	 */
	public boolean isBuilt() {
		// Both parameters are checked because cleanup closes both through the data service.
		return super.isBuilt() && input != null && output != null;
	}

	/**
	 * Closes the input and output through the data service. Adds meta data to
	 * the output.
	 */
	public void cleanup() {
		IDataService ds = (new DataServiceFactory()).getDataService();
		Properties metaData = new Properties();

		// The input is closed with an empty metadata set; metadata is only built for the output.
		ds.close(input, metaData, this.getProperties());

		// add check for source metadata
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
		// The type is always set, even when no service or call id is present.
		metaData.setProperty("SORASCS.type", this.getOutputParameterType());
		ds.close(output, metaData, this.getProperties());
	}

	/**
	 * Subclasses override this to change both the directory creation in setOutputParameter and the
	 * type written at cleanup.
	 */
	protected String getOutputParameterType() {
		return "set:text/plain";
	}

}

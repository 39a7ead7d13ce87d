package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.DataServiceFactory;
import edu.cmu.casos.sorascs.services.data.IDataService;
import edu.cmu.casos.sorascs.util.PropertiesUtilities;

import java.util.Properties;

/**
 * The input, output and list must all be set, after setProperties, before the operation counts as
 * built.
 */
public abstract class ListTransformationOperation extends AbstractOperation<Boolean> {
	
	private String input;
	private String output;
	private String list;
	
	/**
	 * Sets the input parameter for this Operation
	 * @param input The URL of the resource
	 * @throws SORASCSException Throws an exception if the parameter is not valid
	 */
	public void setInputParameter(String input) throws SORASCSException {
		// The data service needs the properties to resolve the location.
		if (getProperties() == null) {
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		}
		// The field stores the local file path, not the URL passed in.
		this.input = new DataServiceFactory().getDataService().getAsLocalFile(input, getProperties());
		
	}
	
	/**
	 * Returns the input parameter for this Operation. If the input type 
	 * was a resource with multiple parts, you should use the resource to
	 * access each part.
	 * @return A String containing the name of the input resource.
	 */
	public String getInputParameter() {
		return input;
	}

	/**
	 * Sets the output parameter for this Operation
	 * @param output The URL or URI of the parameter
	 * @throws SORASCSException Throws an exception if the parameter is not valid
	 */
	public void setOutputParameter(String output) throws SORASCSException {
		if (getProperties() == null) {
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		}
		this.output = new DataServiceFactory().getDataService().getAsLocalFile(output, getProperties());
		// The original URL or URI is recorded as the output directory, while the field keeps the
		// local path.
		getProperties().setProperty(ISORASCSSvc.OUTDIR_PROP_KEY,output);
	}
	
	/**
	 * Returns the output parameter for this operation
	 * @return The URL or URI of the parameter
	 */
	public String getOutputParameter() {
		return output;
	}
	
	/**
	 * Sets the list parameter for this Operation
	 * @param list The URL or URI of the parameter
	 * @throws SORASCSException Throws an exception if the parameter is not valid
	 */
	public void setListParameter(String list) throws SORASCSException {
		if (getProperties() == null) {
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		}
		// Resolved to a local file just like the input.
		this.list = new DataServiceFactory().getDataService().getAsLocalFile(list, getProperties());
	}
	
	/**
	 * Returns the list parameter for this operation
	 * @return The URL or URI of the parameter
	 */
	public String getListParameter() {
		return this.list;
	}
		
	/**
	 * This closes the list, input, and output
	 */
	@Override
	public void cleanup() {
		// Order matters here. Input and list are closed with the still-empty metadata, and only
		// the output receives the output metadata and type.
		IDataService ds = new DataServiceFactory().getDataService();
		Properties metaData = new Properties();
        ds.close(input, metaData, getProperties());
        ds.close(list, metaData, getProperties());
        // This is filled only after input and list are closed; moving it earlier would attach
        // output metadata to them as well.
        PropertiesUtilities.addOutputMetaData(metaData, getProperties());
        metaData.setProperty("SORASCS.type", getOutputParameterType());
		ds.close(output, metaData, getProperties());
	}
	

	/**
	 * Returns true if the parameters are properly set
	 */
	@Override
	public boolean isBuilt() {
		// Each setter assigns its field only after resolving it, so a failed setter leaves the
		// operation unbuilt.
		return super.isBuilt() && input != null && output != null && list != null;
	}

	/**
	 * Subclasses override this to record a different output type.
	 */
	protected String getOutputParameterType() {
	    return "set:text/plain";
	}

}

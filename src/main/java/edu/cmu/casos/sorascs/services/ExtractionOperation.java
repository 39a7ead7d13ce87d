package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.services.data.DataServiceFactory;

import java.util.Properties;

public abstract class ExtractionOperation extends AbstractOperation<Boolean> {
	private String output;
	
	/**
	 * Sets the output parameter for this Operation
	 * @param output The URL or URI of the parameter
	 * @throws SORASCSException Throws an exception if the parameter is not valid
	 */
	public void setOutputParameter(String output) throws SORASCSException {
		// Properties are needed here because the data service resolves the location with them.
		if (getProperties() == null) {
			throw new SORASCSException("Must call setProperties before calling setOutputParameter");
		}
		// The field holds the local file path, while the property below records the caller's
		// original URL or URI.
		this.output = new DataServiceFactory().getDataService().getAsLocalFile(output, getProperties());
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
	 * Does the work of this extraction.
	 */
	@Override
	public abstract Boolean doOperation();
	

	/**
	 * Returns true if the parameters are properly set
	 */
	@Override
	public boolean isBuilt() {
		// Built only after setOutputParameter succeeds.
		return super.isBuilt() && output != null;
	}

	/**
	 * Closes the output, recording its source, call id and type as meta-data
	 */
	@Override
	public void cleanup() {
        // Requires setProperties to have been called, since getProperties() is dereferenced.
        Properties metaData = new Properties();
        String serviceId = getProperties().getProperty(ISORASCSSvc.SERVICE_ID);
        // Source and call id are recorded only when present; the type is always recorded.
        if(serviceId != null)
            metaData.setProperty("SORASCS.source", serviceId);
        String callId = getProperties().getProperty(ISORASCSSvc.CALL_ID);
        if(callId != null)
            metaData.setProperty("SORASCS.callId", callId);
        metaData.setProperty("SORASCS.type", getOutputParameterType());
		new DataServiceFactory().getDataService().close(output, metaData, getProperties());
	}
	
    /**
     * Subclasses override this to declare a different output type.
     */
    public String getOutputParameterType() {
        return "set:text/plain";
    }


}

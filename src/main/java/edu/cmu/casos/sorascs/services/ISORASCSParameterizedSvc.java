package edu.cmu.casos.sorascs.services;

import javax.jws.WebMethod;
import javax.jws.WebParam;

/**************************************************************************
 * This interface describes web services that issue multiple operations.
 *
 **************************************************************************/
public interface ISORASCSParameterizedSvc extends ISORASCSSvc {
	
	/**
	 * Gets the allowed parameters for the specified operation
	 * @param operation The operation name
	 * @return a comma-separated list of allowed values as a String
	 */
	@WebMethod
    public String getParametersForOperation(@WebParam(name="operation") String operation);	
}

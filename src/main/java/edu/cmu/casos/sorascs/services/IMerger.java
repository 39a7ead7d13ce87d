/*
 * Declares the merge service contract: merge an input into an output using extra properties. The
 * merge can block and return a boolean, or run as a submitted job whose client id is polled with
 * isDone and read with getMergeResult.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public interface IMerger extends ISORASCSParameterizedSvc {

	@WebMethod
    boolean merge(@WebParam(name="input") String input, 
                             @WebParam(name="output") String output, 
                             @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                             @WebParam(name="additionalInfo") Properties additionalInfo)
    throws SORASCSException;

	@WebMethod
    String submitMergeRequest(@WebParam(name="input") String input, 
                                         @WebParam(name="output") String output, 
                                         @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                                         @WebParam(name="additionalInfo") Properties additionalInfo) 
    throws SORASCSException;
	
    @WebMethod
    boolean isDone(@WebParam(name="clientId") String clientId) 
    throws SORASCSException;

    /**
     * Takes the client id from submitMergeRequest and returns the boolean that a blocking merge
     * would have returned.
     */
    @WebMethod
    boolean getMergeResult(@WebParam(name="clientId") String clientId) 
    throws SORASCSException; 

    /**
     * Redeclared with the web parameter name 'method' instead of the inherited 'operation'.
     */
    @WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
	
	
}

/*
 * Declares the workflow web contract, which takes only a properties bag. It offers a blocking
 * execute that returns a boolean, and a submit, poll and fetch sequence keyed by client id.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public interface IWorkflow extends ISORASCSParameterizedSvc {
	
	@WebMethod
    boolean execute(@XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                            @WebParam(name="additionalInfo") Properties additionalInfo)
    throws SORASCSException;
	
	@WebMethod
    String submitExecuteRequest(@XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                                        @WebParam(name="additionalInfo") Properties additionalInfo) 
    throws SORASCSException;
	
	@WebMethod
	public boolean isDone(@WebParam(name="clientId") String clientId) 
        throws SORASCSException;
	
    /**
     * AbstractWorkflowService does not define this method.
     */
    @WebMethod
    boolean getExecuteResult(@WebParam(name="clientId") String clientId) 
    throws SORASCSException;
    
    /**
     * Redeclared with the web parameter name 'method'.
     */
    @WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
	
}

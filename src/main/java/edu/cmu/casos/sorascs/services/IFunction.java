/*
 * Declares the web contract for function services that take only properties and return a String,
 * which matches the String result of FunctionOperation. The String comes back either directly or
 * through a client id.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * getParametersForOperation is not redeclared here, so its web parameter keeps the inherited name
 * 'operation'.
 */
@WebService
public interface IFunction extends ISORASCSParameterizedSvc {

	@WebMethod
	String execute(@WebParam(name="additionalInfo") 
							   @XmlJavaTypeAdapter(value=PropertiesAdapter.class) 
						 	   Properties additionalInfo) 
						 	   throws SORASCSException;
	
	@WebMethod
	String submitExecuteRequest(@WebParam(name="additionalInfo") 
											 @XmlJavaTypeAdapter(value=PropertiesAdapter.class) 
								 			 Properties additionalInfo) 
								 			throws SORASCSException;
	
	@WebMethod
	public boolean isDone(@WebParam(name="clientId") String clientId) 
	throws SORASCSException;
	
	/**
	 * Returns the String result of a job that was submitted with submitExecuteRequest.
	 */
	@WebMethod
	public String getExecuteResult(@WebParam(name="clientId") String clientId) 
	throws SORASCSException; 
	
}

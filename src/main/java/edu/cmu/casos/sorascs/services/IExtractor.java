/*
 * Declares the web contract for extraction services, which write to an output location driven only
 * by properties, with no input argument. It offers both a blocking form and a submit-then-poll
 * form.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@WebService
public interface IExtractor extends ISORASCSParameterizedSvc {
 
	@WebMethod
	boolean extract(@WebParam(name="output") String output, 
					@XmlJavaTypeAdapter(value=PropertiesAdapter.class)
					@WebParam(name="additionalInfo") Properties additionalInfo) throws SORASCSException;
	
	@WebMethod 
	String submitExtractRequest(@WebParam(name="output") String output, 
			 @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
			 @WebParam(name="additionalInfo") Properties additionalInfo) 
	throws SORASCSException;

	
	@WebMethod
	public boolean isDone(@WebParam(name="clientId") String clientId) throws SORASCSException;
	
	/**
	 * Reads the result of a submitted job, using the client id that submitExtractRequest returned.
	 */
	@WebMethod
	public boolean getExtractResult(@WebParam(name="clientId") String clientId) throws SORASCSException; 
       
	/**
	 * Redeclared so that the web parameter is named 'method' instead of the parent's 'operation'.
	 */
	@WebMethod
 public String getParametersForOperation(@WebParam(name="method") String method);

}

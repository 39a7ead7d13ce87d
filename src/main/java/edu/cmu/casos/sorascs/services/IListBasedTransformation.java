package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Transforms an input according to an ordered list, where the list order matters. The work runs
 * either synchronously or through a submitted job. There is no method for fetching the result, so
 * isDone is the only status available for a submitted job. After isDone reports true, the outcome
 * is known. The list argument must name a resource that holds the entity names in order.
 */
@WebService
public interface IListBasedTransformation extends ISORASCSParameterizedSvc {

	/**
	 * Performs a transformation on the input based on an ORDERED list of entity names.
	 * @param input The URL or URI of the input to transform.
	 * @param output The URL or URI of the desired result.
	 * @param list The URL or URI of the ORDERED list of entities.
	 * @param additionalProperties The parameters that specify the desired operation
	 * @return True on successful completion, false otherwise
	 * @throws SORASCSException 
	 */
	@WebMethod 
	boolean transform(@WebParam(name="input") String input, 
					  @WebParam(name="output") String output, 
					  @WebParam(name="list") String list, 
					  @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
		              @WebParam(name="additionalProperties") Properties additionalProperties) 
	throws SORASCSException;
	
	
	/**
	 * Asynchronously performs a transformation on the input based on an ORDERED list of entity names.
	 * @param input The URL or URI of the input to transform.
	 * @param output The URL or URI of the desired result.
	 * @param list The URL or URI of the ORDERED list of entities.
	 * @param additionalProperties The parameters that specify the desired operation
	 * @return a job ticket URI for the requested job
	 * @throws SORASCSException 
	 */
	@WebMethod 
	String submitTransformRequest(@WebParam(name="input") String input, 
								  @WebParam(name="output") String output, 
								  @WebParam(name="list") String list, 
								  @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
								  @WebParam(name="additionalProperties") Properties additionalProperties) 
								  throws SORASCSException;
	
	/**
	 * Checks to see if the requested job is done. If this returns true, the status of the completed operation is known.
	 * @param clientId The job ticket URI for the job
	 * @return True if the job is complete, false otherwise.
	 * @throws SORASCSException
	 */
	@WebMethod 
	public boolean isDone(@WebParam(name="clientId") String clientId) 
	throws SORASCSException;
	
	/**
	 * Gets the allowed parameters for the specified operation.
	 * @param method The operation name
	 * @return a comma-separated list of allowed values as a String
	 */
	@WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
	
	
}

package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Graph Visualization Web Service.
 */
@WebService
public interface IGraphVisualizer extends ISORASCSParameterizedSvc {
	/**
	 * Keys for entries in the properties argument; the exact strings must match on both sides.
	 */
	public static final String ALGORITHM = "algorithm";
	/**
	 * Radius used with the sphere-of-influence algorithm.
	 */
	public static final String SPHERE_OF_INFLUENCE_RADIUS = "soiRadius";
	/**
	 * Identifies the node set to use, together with NODE_ID_KEY.
	 */
	public static final String NODESET_ID_KEY = "nodeSetID";
	/**
	 * Identifies a single node within that node set.
	 */
	public static final String NODE_ID_KEY = "nodeID";
	
	/**
	 * Synchronously visualizes the provided graph.
	 * @param graphFile The URL pointing to the graph input file
	 * @return A URL mapped to the visualzer result
	 * @throws SORASCSException Errors in input/output result in SORASCSException
	 */
	@WebMethod
	String visualizeGraph(@WebParam(name="graphFile") String graphFile, 
						  @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
		                  @WebParam(name="properties") Properties properties) 
	throws SORASCSException;
	
	/**
	 * Asynchronously visualizes the provided graph.
	 * @param graphFile The URL pointing to the graph input file
	 * @return The client id for this job.
	 * @throws SORASCSException  
	 */
	@WebMethod
	String submitVisualizeGraphRequest(@WebParam(name="graphFile") String graphFile, 
			                           @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
		                             @WebParam(name="properties") Properties properties) 
	throws SORASCSException;
	
	/**
	 * Reports if the job is complete
	 * @param clientId - The client id for this job.
	 * @return True if the job is done, false otherwise
	 */
	@WebMethod
	boolean isDone(@WebParam(name="clientId") String clientId);
	
	/**
	 * Gets the result of the visualizeGraph request for this job.
	 * @param clientId - The client id for this job.
	 * @return The result from the visualize operation.
	 * @throws SORASCSException 
	 */
	@WebMethod
	String getVisualizeGraphResult(@WebParam(name="clientId") String clientId) throws SORASCSException;

	/**
	 * Gets the allowed parameters for the specified operation.
	 * @param method The operation name
	 * @return a comma-separated list of allowed values as a String
	 */
	@WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
}

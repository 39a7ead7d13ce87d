package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**************************************************************************
 * This interface describes the {@see ISORASCSSvc} compliant web service used
 * to convert data from one type to another.
 *
 **************************************************************************/
@WebService(targetNamespace="http://casos.cmu.edu/CASOS/converter")
public interface IConverter extends ISORASCSParameterizedSvc {
	//Parameters for operations
	public static final String OUTPUT_FILENAME_KEY = "outFilename";
	
	/**
     * Converts the input and writes the result to the output. 
     * 
     * @param input A URL mapping to the input
     * @param output the path where output should be created
     * @param additionalInfo Additional parameters
     * @return true if the conversion completed successfully
     * @throws SORASCSException Occurs if there are errors with the converter inputs 
     */
	@WebMethod
	public boolean convert(@WebParam(name="input") String input, 
			@WebParam(name="output") String output,
			@XmlJavaTypeAdapter(value=PropertiesAdapter.class)
			@WebParam(name="additionalInfo") Properties additionalInfo) 
	throws SORASCSException;
	
    /**
     * Asynchronously converts the input and writes the result to the output. 
     * 
     * @param input A URL mapping to the input
     * @param output the path where output should be created
     * @param additionalInfo Additional parameters
     * @return The client id for this job.
     * @throws SORASCSException Occurs if there are errors with the converter inputs 
     */
	@WebMethod
	public String submitConvertRequest(@WebParam(name="input") String input, 
			@WebParam(name="output") String output,
			@XmlJavaTypeAdapter(value=PropertiesAdapter.class)
			@WebParam(name="additionalInfo") Properties additionalInfo)
	throws SORASCSException;
	
	/**
	 * Reports whether the job named by the id returned from submitConvertRequest has finished.
	 */
	@WebMethod
	public boolean isDone(@WebParam(name="clientId") String clientId) 
	throws SORASCSException;
	
	/**
	 * Returns the from type. Must be one of {@see IntermediateFormat}
	 */
	@WebMethod
	public String getFromType();
	
	/**
	 * Returns the to type. Must be one of {@see IntermediateFormat}
	 */
	@WebMethod
	public String getToType();
	
	/**
	 * Redeclared so the web parameter is named "method" instead of the "operation" name in
	 * ISORASCSParameterizedSvc; callers must send it under "method".
	 */
	@Override
	@WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);

}

/*
 * Web service contract for computing a measure on a DyNetML file, with options passed as
 * Properties that JAXB binds through PropertiesAdapter. computeMeasure answers in one call.
 * submitMeasureRequest starts a request, and isMeasureDone and getMeasureResult then take a client
 * id to poll for and fetch the result.
 */
package edu.cmu.casos.sorascs.services.reports;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * interface to the Measure Service.
 *
 */
public interface IMeasureSvc {

	@WebMethod(operationName = "computeMeasure")
	public String computeMeasure(@WebParam(name="dynetmlFile")String fileName,
			@WebParam(name = "parameters")
			@XmlJavaTypeAdapter(PropertiesAdapter.class) Properties param)throws SORASCSException;
	
	/**
	 * Unlike computeMeasure and getMeasureResult, this method declares no SORASCSException.
	 */
	@WebMethod(operationName = "submitMeasureRequest")
	public String submitMeasureRequest(@WebParam(name="dynetmlFile")String fileName,
			@WebParam(name = "parameters")
			@XmlJavaTypeAdapter(PropertiesAdapter.class) Properties param);

	@WebMethod(operationName = "getMeasureResult")
	public String getMeasureResult(@WebParam(name="clientId") String id) throws SORASCSException;
	
	@WebMethod(operationName = "isMeasureDone")
	public boolean isMeasureDone(@WebParam(name="clientId")String id);
	

}

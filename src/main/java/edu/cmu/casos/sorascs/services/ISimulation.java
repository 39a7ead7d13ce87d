/*
 * Declares the simulation web contract that AbstractSimulationService implements: run a simulation
 * from an input to an output directory, either blocking or as a submitted job tracked by its
 * client id.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public interface ISimulation extends ISORASCSParameterizedSvc {

	/**
	 * The output argument is exposed under the web name held in OUTDIR_PROP_KEY, the same key that
	 * the output setters store in request properties.
	 */
	@WebMethod
    boolean simulate(@WebParam(name="input") String input,
                            @WebParam(name=OUTDIR_PROP_KEY) String output,
                            @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                            @WebParam(name="additionalInfo") Properties additionalInfo)
    throws SORASCSException;
	
	@WebMethod
    String submitSimulateRequest(@WebParam(name="input") String input,
                                        @WebParam(name=OUTDIR_PROP_KEY) String output,
                                        @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                                        @WebParam(name="additionalInfo") Properties additionalInfo) 
    throws SORASCSException;
	
	@WebMethod
	public boolean isDone(
    		@WebParam(name="clientId") String clientId) 
        throws SORASCSException;
	
    /**
     * Returns the boolean outcome of a submitted simulation, looked up by its client id.
     */
    @WebMethod
    boolean getSimulateResult(@WebParam(name="clientId") String clientId) 
    throws SORASCSException;
	
    @WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
	
}

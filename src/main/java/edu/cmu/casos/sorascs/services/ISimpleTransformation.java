/*
 * Declares the transformation web contract that AbstractTransformationService implements. It
 * offers a blocking transform that returns nothing and a submitted variant whose client id is then
 * polled.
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
public interface ISimpleTransformation extends ISORASCSParameterizedSvc {

    /**
     * Returns void, so failure is reported only through SORASCSException.
     */
    @WebMethod 
    void transform(@WebParam(name="input") String input, 
                           @WebParam(name="output") String output, 
                           @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                           @WebParam(name="additionalInfo") Properties additionalInfo) 
    throws SORASCSException;
    
    
    @WebMethod 
    String submitTransformRequest(@WebParam(name="input") String input, 
                                             @WebParam(name="output") String output, 
                                             @XmlJavaTypeAdapter(value=PropertiesAdapter.class)
                                             @WebParam(name="additionalProperties") Properties additionalProperties) 
    throws SORASCSException;
    
    /**
     * There is no separate result call, so isDone is the only way to follow a submitted job.
     */
    @WebMethod 
    public boolean isDone(@WebParam(name="clientId") String clientId) 
    throws SORASCSException;
    
    /**
     * Redeclared so that its web parameter is named 'method'.
     */
    @WebMethod
    public String getParametersForOperation(@WebParam(name="method") String method);	
}

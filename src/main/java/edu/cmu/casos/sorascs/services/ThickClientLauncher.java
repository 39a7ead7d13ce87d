/*
 * Declares a SOAP web-service contract for launching named thick clients, either directly with
 * launch or by submitting a request and then polling isDone and fetching the outcome. It also
 * lists clients and tags applications. Properties arguments cross the wire through
 * PropertiesAdapter.
 */
package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;
import edu.cmu.casos.sorascs.util.PropertiesAdapter;

import java.util.Properties;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@WebService(targetNamespace = "http://client.sorascs.casos.cs.cmu.edu/ThickClient")
public interface ThickClientLauncher extends ISORASCSParameterizedSvc {
  public static final String PARAMS_KEY = "ParamsKey";
  
  @WebMethod
  public void launch(@WebParam(name = "thickClient") String thickClient, 
      @WebParam(name = "additionalProperties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties additionalProperties) throws SORASCSException;

  @WebMethod
  public String submitLaunchRequest(@WebParam(name = "thickClient") String thickClient, 
      @WebParam(name = "addiitonalProperties") @XmlJavaTypeAdapter(PropertiesAdapter.class) Properties additionalProperties) throws SORASCSException;
  
  /**
   * The call id is exposed on the wire under the parameter name clientId, here and in the two
   * result getters below.
   */
  @WebMethod
  public boolean isDone(@WebParam(name = "clientId") String callId) throws SORASCSException;
  
  @WebMethod 
  public String getLaunchResult(@WebParam(name = "clientId") String callId) throws SORASCSException;

  @WebMethod
  public String[] getThickClientsResult(@WebParam(name = "clientId") String callId)
      throws SORASCSException;

  @WebMethod
  public String submitGetThickClientsRequest() throws SORASCSException;
  
  @WebMethod
  public String[] getThickClients();
  

  /**
   * Overrides the parent declaration so the method is also published as a web operation, with its
   * argument named method.
   */
  @Override
  @WebMethod
  public String getParametersForOperation(@WebParam(name = "method") String operation);
  
  @WebMethod
  public void addTag(@WebParam(name="application")String application, @WebParam(name="tagValue")String tagValue, @WebParam(name="tagType")String tagType);
  
  @WebMethod
  public String getTagOfType(@WebParam(name="application")String application, @WebParam(name="tagType")String tagType);

  @WebMethod
  public String[] getListOfApplicationsByTagName(@WebParam(name="tag")String tag);
}

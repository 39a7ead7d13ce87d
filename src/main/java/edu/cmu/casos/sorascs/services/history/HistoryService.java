/*
 * Declares a JAX-WS contract for a per-user history of service calls and workflow runs.
 * Synchronous calls are stored with addServiceCall. Asynchronous calls are registered under a
 * client id and later closed by asynchronousCallDone with a finish time and error text. Workflows
 * are opened with startWorkflow, linked to an instance id through recordWorkflowMapping, looked up
 * with getWorkflowInstanceId and closed by endWorkflow.
 */
package edu.cmu.casos.sorascs.services.history;

import java.util.Date;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface HistoryService {

    @WebMethod(operationName = "getServiceCalls")
    public List<ServiceCall> getServiceCalls(@WebParam(name = "user") String user);

    @WebMethod(operationName = "addServiceCall")
    public void addServiceCall(@WebParam(name = "call") ServiceCall call);

    @WebMethod(operationName = "addAsynchronousServiceCall")
    public void addAsynchronousServiceCall(@WebParam(name = "clientId") String clientId,
                                           @WebParam(name = "call") ServiceCall call);

    /**
     * The wire parameter is named serviceId but binds to the Java argument clientId, so SOAP
     * clients must send it as serviceId.
     */
    @WebMethod(operationName = "getServiceCall")
    public ServiceCall getServiceCall(@WebParam(name = "serviceId") String clientId,
                                      @WebParam(name = "user") String user);

    @WebMethod
    public void asynchronousCallDone(@WebParam(name = "clientId") String clientId,
                                     @WebParam(name = "whenDone") Date whenDone,
                                     @WebParam(name = "error") String error);

    public void startWorkflow(String user, String workflowId, String workflowFile);

    @WebMethod
    public void recordWorkflowMapping(@WebParam(name = "workflowId") String workflowId,
                                      @WebParam(name = "iid") String instanceId);

    @WebMethod
    public String getWorkflowInstanceId(@WebParam(name = "workflowId") String workflowId);

    @WebMethod(operationName = "endWorkflow")
    public void endWorkflow(@WebParam(name = "username") String username,
                            @WebParam(name = "workflowId") String workflowId,
                            @WebParam(name = "errorMessage") String errorMessage);

}

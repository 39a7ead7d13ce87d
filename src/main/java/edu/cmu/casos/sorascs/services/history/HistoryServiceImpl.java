/*
 * Stores service calls and workflow runs as ServiceCall records through Hibernate, and announces
 * each start or end as an event map. Every read or write opens its own session from
 * SessionFactoryUtil and closes it in a finally block, so the records handed back are no longer
 * attached to a session. A workflow run uses the workflow id as its client id. startWorkflow has
 * to run first, because recordWorkflowMapping, getWorkflowInstanceId and endWorkflow look the
 * record up by that id. When no record is found they do nothing, or return null.
 */
package edu.cmu.casos.sorascs.services.history;

import edu.cmu.casos.sorascs.dao.SessionFactoryUtil;
import edu.cmu.casos.sorascs.events.SORASCSEventPublisher;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

/**
 * Records service calls and workflow runs in the sorascs database (ServiceCall rows; a workflow
 * run is a call whose client id is the workflow id) and publishes each step as an event.
 */
@WebService(endpointInterface = "edu.cmu.casos.sorascs.services.history.HistoryService", serviceName = "HistoryService")
public class HistoryServiceImpl implements HistoryService {

    public List<ServiceCall> getServiceCalls(String user) {
        Session session = SessionFactoryUtil.getSession();
        try {
            // list() runs the query at once, so the full list of this user's calls exists before
            // the finally block closes the session.
            return session.createCriteria(ServiceCall.class).add(Restrictions.eq("user", user)).list();
        } finally {
            session.close();
        }
    }

    public void addServiceCall(ServiceCall call) {
        // A start time supplied by the caller is kept. Only a missing one is set to now.
        if (call.getStart() == null) {
            call.setStart(new Date());
        }
        save(call);
        // Publishing comes after save, so a save that throws stops the method before any event is
        // sent.
        publish(IHistoryEvents.START_SERVICE_EXECUTION, call);
    }

    public void addAsynchronousServiceCall(String clientId, ServiceCall call) {
        call.setClientId(clientId);
        addServiceCall(call);
    }

    public ServiceCall getServiceCall(String clientId, String user) {
        Session session = SessionFactoryUtil.getSession();
        try {
            // uniqueResult gives null when no call matches both the client id and the user.
            // Hibernate throws when more than one matches.
            return (ServiceCall) session.createCriteria(ServiceCall.class)
                    .add(Restrictions.eq("clientId", clientId)).add(Restrictions.eq("user", user)).uniqueResult();
        } finally {
            session.close();
        }
    }

    public void asynchronousCallDone(String clientId, Date whenDone, String error) {
        // The lookup uses the client id alone, with no user check. An unknown id is ignored
        // without error and no event is sent.
        ServiceCall call = find(clientId);
        if (call != null) {
            call.setEnd(whenDone);
            call.setError(error);
            save(call);
            publish(IHistoryEvents.POST_SERVICE_EXECUTION, call);
        }
    }

    public void startWorkflow(String user, String workflowId, String workflowFile) {
        ServiceCall call = new ServiceCall();
        call.setUser(user);
        call.setClientId(workflowId);
        // The workflow file path is kept in the service URL field, so the START_WORKFLOW event
        // carries it as SERVICE_URL.
        call.setServiceUrl(workflowFile);
        call.setStart(new Date());
        save(call);
        publish(IHistoryEvents.START_WORKFLOW, call);
    }

    public void recordWorkflowMapping(String workflowId, String instanceId) {
        ServiceCall call = find(workflowId);
        if (call != null) {
            call.setInstanceId(instanceId);
            save(call);
        }
    }

    public String getWorkflowInstanceId(String workflowId) {
        ServiceCall call = find(workflowId);
        return call == null ? null : call.getInstanceId();
    }

    public void endWorkflow(String username, String workflowId, String errorMessage) {
        ServiceCall call = find(workflowId);
        if (call != null) {
            call.setEnd(new Date());
            call.setError(errorMessage);
            save(call);
            publish(IHistoryEvents.END_WORKFLOW, call);
        }
    }

    private ServiceCall find(String clientId) {
        Session session = SessionFactoryUtil.getSession();
        try {
            List<ServiceCall> calls = session.createCriteria(ServiceCall.class).add(Restrictions.eq("clientId", clientId)).list();
            // When several records share a client id, the first row returned is used. The query
            // sets no order, so the database decides which row that is.
            return calls.isEmpty() ? null : calls.get(0);
        } finally {
            session.close();
        }
    }

    private void save(ServiceCall call) {
        Session session = SessionFactoryUtil.getSession();
        try {
            // If saveOrUpdate or commit throws, nothing is committed, the finally block still
            // closes the session, and the exception reaches the caller.
            Transaction tx = session.beginTransaction();
            session.saveOrUpdate(call);
            tx.commit();
        } finally {
            session.close();
        }
    }

    private void publish(String eventType, ServiceCall call) {
        Map<String, String> event = new HashMap<String, String>();
        event.put(IHistoryEvents.EVENT_TYPE, eventType);
        event.put(IHistoryEvents.CALL_ID, call.getClientId());
        // A null user or service URL is sent as an empty string, but the call id is put in as it
        // is and may be null.
        event.put(IHistoryEvents.CALL_USER, call.getUser() == null ? "" : call.getUser());
        event.put(IHistoryEvents.SERVICE_URL, call.getServiceUrl() == null ? "" : call.getServiceUrl());
        SORASCSEventPublisher.publish(event);
    }
}

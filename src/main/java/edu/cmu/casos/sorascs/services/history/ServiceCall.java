/*
 * A mutable record of one service call or workflow run: who ran it, its client id, its service URL
 * or workflow file, its start and end times and any error text. It also holds the workflow
 * instance id, which is filled in later.
 */
package edu.cmu.casos.sorascs.services.history;

import java.util.Date;

/**
 * One recorded service call or workflow run of the history service.
 */
public class ServiceCall {

    private int id;
    private String clientId;
    private String user;
    private String serviceUrl;
    /**
     * For workflow runs the history service sets this in a separate step after the start record is
     * saved. It is null until then.
     */
    private String instanceId;
    private Date start;
    /**
     * Null while the call or run is still open. The end steps of the history service set it
     * together with error.
     */
    private Date end;
    /**
     * May still be null once an end time is recorded, since the end steps store whatever error
     * text they are given.
     */
    private String error;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

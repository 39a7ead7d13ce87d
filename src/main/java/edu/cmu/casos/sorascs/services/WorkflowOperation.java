package edu.cmu.casos.sorascs.services;

/**
 * Operation of a workflow service (AbstractWorkflowService): all of its arguments come in the
 * properties; the client id is known once an asynchronous request is made.
 */
public abstract class WorkflowOperation extends AbstractOperation<Boolean> {

    /**
     * Stays null until setClientId is called for an asynchronous request.
     */
    protected String clientId;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}

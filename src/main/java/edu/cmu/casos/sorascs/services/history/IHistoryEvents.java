/*
 * String keys shared by code that writes and reads history events: event type names such as
 * START_WORKFLOW and POST_SERVICE_EXECUTION, and field names for the context, call id, user, URL
 * and event start and end.
 */
package edu.cmu.casos.sorascs.services.history;

public interface IHistoryEvents {
    public static final String END_WORKFLOW = "END_WORKFLOW";
    public static final String POST_SERVICE_EXECUTION = "POST_SERVICE_EXECUTION";
    /**
     * The stored text differs from the constant name, so compare against SERVICE_GUI_ID; CALL_ID
     * likewise holds INSTANCE_ID.
     */
    public static final String SERVICE_EXECUTION_ID = "SERVICE_GUI_ID";
    public static final String SERVICE_URL = "SERVICE_URL";
    public static final String START_SERVICE_EXECUTION = "START_SERVICE_EXECUTION";
    public static final String START_WORKFLOW = "START_WORKFLOW";
    public static final String  CONTEXT_ID = "CONTEXT_ID";
    public static final String  EVENT_TYPE = "EVENT_TYPE";
    public static final String  CALL_ID = "INSTANCE_ID";
    public static final String  CALL_USER = "CALL_USER";
    public static final String  EVENT_START = "EVENT_START";
    public static final String  EVENT_END = "EVENT_END";
}

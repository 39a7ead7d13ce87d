/*
 * Event field names and event-type strings kept as constants. DATA_UPDATE holds DATA_UPDATED and
 * DATA_SERVICE holds SERVICE, so compare against the values, not the constant names.
 */
package edu.cmu.casos.sorascs.services.data;

public interface IDataEvents {

    public static final String DATA_ADDED = "DATA_ADDED";
    public static final String DATA_UPDATE = "DATA_UPDATED";
    public static final String DATA_REMOVED = "DATA_REMOVED";
    public static final String PROJECT_ADDED = "PROJECT_ADDED";
    public static final String PROJECT_REMOVED = "PROJECT_REMOVED";
    public static final String DATA_REF = "DATA_REF";
    public static final String USER = "USER";
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final String DATA_SERVICE = "SERVICE";
}

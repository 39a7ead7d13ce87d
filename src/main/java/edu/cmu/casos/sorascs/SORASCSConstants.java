/*
 * Shared string constants for the package. Five of them are the Properties keys that
 * NotificationService.addEvent reads to record a running service call: client id, service URL,
 * project, call body and is-done body. The rest are "ve_"-prefixed names, a template file name, a
 * monitor class name and event-type keys.
 */
package edu.cmu.casos.sorascs;

public class SORASCSConstants {
    /**
     * In a date-format pattern the quoted 'EST' is copied out as literal text and is not derived
     * from any time zone.
     */
    public static final String EASTERN_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss 'EST'";
    public static final String SORASCS_ERROR = "ERROR";
    public static final String SORASCS_PROJECT = "SORASCS.project";
    public static final String SORASCS_OUTPUT = "SORASCS_outDir";
    public static final String SERVICE_NAME = "SORASCS_SERVICE_NAME";
    /**
     * The value stored under this key is the SOAP body that callServiceIsDone posts again when the
     * is-done call returns a fault.
     */
    public static final String SERVICE_CALL_MESSAGE = "SORASCS.serviceCall";
    /**
     * The value stored under this key is the SOAP body that callServiceIsDone posts on every poll
     * to ask whether the service has finished.
     */
    public static final String SERVICE_ISDONE_MESSAGE = "SORASCS.serviceIsDone";
    public static final String SERVICE_CLIENTID = "SORASCS.serviceClientId";
    public static final String SERVICE_URL = "SORASCS.serviceUrl";

    public static final String SIMULATOR = "ve_simulator";
    public static final String SIMULATOR_DATA = "ve_simulatorDataSets";
    public static final String USER_DATA = "ve_userDataSets";
    public static final String INPUT_DECK_TEMPLATE = "ve_inputDeckTemplate";
    public static final String VIRTUAL_EXP_VARIABLE = "ve_variable";
    public static final String VIRTUAL_EXP_NAME = "ve_name";
    public static final String VIRTUAL_EXP_DESC = "ve_description";    
    public static final String VIRTUAL_EXP_DS = "ve_modelDataSets";
    public static final String VIRTUAL_EXP_DATA = "ve_modelData";
    public static final String VIRTUAL_EXP_CASE = "ve_case";
    public static final String VIRTUAL_EXP_OPERATIONS = "ve_operations";
    

    public static final String VIRTUAL_EXP_TEMPLATE = "virtual_experiment_template.xml";
    
    // for Condor
    public static final String MONITOR_CLASS = "edu.cmu.casos.sorascs.monitor.CondorMonitor";
    
    public static final String VIRTUAL_EXP_CASEPAGE = "13";      
 
    public static final String EVENT_TYPE = "EVENT_TYPE";
    public static final String SERVICE_ADDED = "SERVICE_ADDED";
    public static final String SERVICE_UPDATED = "SERVICE_UPDATED";
    public static final String SERVICE_DELETED = "SERVICE_DELETED";
}

/*
 * Holds the shared property keys that callers and operations use to pass settings through request
 * properties.
 */
package edu.cmu.casos.sorascs.services;

/**************************************************************************
 * This interface describes the core services available in 
 * SORASCS.
 *
 **************************************************************************/
public interface ISORASCSSvc {
    /**
     * Set by the output setters of ExtractionOperation and ListTransformationOperation, and used
     * by ISimulation as the web name of its output argument.
     */
    public static final String OUTDIR_PROP_KEY = "SORASCS_outDir";
    public static final String USER_PROP_KEY = "SORASCS.user";
    public static final String SESSION_PROP_KEY = "SORASCS.session";
    @Deprecated
    public static final String HOME_PROP_KEY = "SORASCS.home";
    @Deprecated
    public static final String ROLE_PROP_KEY = "SORASCS.role";
    public static final String SERVER_PROP_KEY = "SORASCS.server";
    public static final String WORKFLOW_ID_KEY = "SORASCS.workflowId";
    /**
     * ExtractionOperation.cleanup copies this key and CALL_ID into the output meta-data when they
     * are present.
     */
    public static final String SERVICE_ID = "SORASCS.serviceId";
    public static final String CALL_ID = "SORASCS.callId";
    

}

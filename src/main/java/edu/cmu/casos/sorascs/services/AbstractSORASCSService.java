package edu.cmu.casos.sorascs.services;

import edu.cmu.casos.sorascs.SORASCSException;

import java.util.Properties;

/**
 * This class defines various methods and fields that are likely used by all sorascs services, in order to provide common SORASCS functionality to subclasses.
 *
 */
public class AbstractSORASCSService implements ISORASCSSvc {


    /**
     * Perform checks to make sure that a user is valid before executing the service. Specifically: if the service might write any files to the server's disk, then the user must have
     * a valid session.
     *
     * @param parameters properties containing parameters for an operation. If "SORASCS_outDir" is present, then SORASCS.user and SORASCS.session
     *            must both be defined.
     * @throws SORASCSException If the user does not have a valid session
     */
    protected void checkUserValidity(Properties parameters) throws SORASCSException {
        // Only requests carrying SORASCS_outDir are checked. All others pass even with no user or
        // session.
        if (parameters.containsKey("SORASCS_outDir")) {
            String user = parameters.getProperty("SORASCS.user");
            // Only the presence of these keys is tested. Empty strings pass, and the session value
            // is not validated here.
            if (user == null) {
                throw new SORASCSException("The user must be defined to use this kind of service, because it is attempting to write files to the server.");
            }

            String session = parameters.getProperty("SORASCS.session");
            if (session == null) {
                throw new SORASCSException("The user '" + user + "' does not have a valid session.");
            }
        }
    }

}

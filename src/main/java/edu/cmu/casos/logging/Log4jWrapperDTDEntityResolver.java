package edu.cmu.casos.logging;

/**
 * This class redirects the DTD file requests to the proper local directory for
 * the Log4j Wrapper.
 * 
 */
public class Log4jWrapperDTDEntityResolver extends GenericEntityResolver {

    /** Creates a new Log4jWrapperDTDEntityResolver. */
    public Log4jWrapperDTDEntityResolver() {
        // Pairs the wrapper DTD file name with its location in this package's directory.
        super(Log4jWrapperDTD.LOG4J_WRAPPER_DTD_FILE,
                Log4jWrapperDTD.LOG4J_WRAPPER_DTD_FILE_LOCATION);
    }
}

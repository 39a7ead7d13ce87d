package edu.cmu.casos.logging;

/**
 * This class contains the Log4j Wrapper class's error handler.
 */
public class Log4jWrapperErrorHandler extends DefaultErrorHandler {

}

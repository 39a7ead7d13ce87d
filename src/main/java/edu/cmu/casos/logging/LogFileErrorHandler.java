package edu.cmu.casos.logging;

/**
 * This class contains the log file error handler.
 * 
 */
public class LogFileErrorHandler extends DefaultErrorHandler {

}

package edu.cmu.casos.logging;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * The error handler that the logging framework's validating XML parsers share:
 * warnings are reported, errors and fatal errors stop the parse.
 */
public class DefaultErrorHandler implements ErrorHandler {

	public void warning(SAXParseException exception) throws SAXException {
		// Warnings are only logged, and parsing goes on.
		LogLogWrapper.warn("Line " + exception.getLineNumber() + ": "
				+ exception.getMessage());
	}

	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing makes recoverable validation errors end the parse just like fatal ones.
		throw exception;
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}

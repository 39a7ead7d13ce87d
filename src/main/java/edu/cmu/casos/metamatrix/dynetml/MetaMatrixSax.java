package edu.cmu.casos.metamatrix.dynetml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs a SAX handler over a meta-matrix file; parse problems are kept in the ErrorProcessor
 * instead of thrown.
 */
public class MetaMatrixSax {

	/**
	 * Shared instances, compared by identity in parse. A handler throws one of them to stop
	 * parsing without an error.
	 */
	public final static SAXException CANCEL_EXCEPTION = new SAXException("Import Canceled");
	public final static SAXException EARLY_TERMINATION_EXCEPTION = new SAXException("Early Termination");

	/**
	 * The stream is always closed, and an error message gets the file name in front, e.g. "a.xml:
	 * message".
	 */
	public static void parse(String fileName, InputStream input, DefaultHandler handler, ErrorProcessor errHandler) {
		try {
			parse(new InputSource(new UnicodeReader(input, "UTF-8")), handler, errHandler);
		} finally {
			try {
				input.close();
			} catch (Exception e) {
				// nothing more to read
			}
		}
		if (errHandler.isError()) {
			errHandler.errorMessage = fileName + ": " + errHandler.errorMessage;
		}
	}

	/**
	 * Problems are recorded in errHandler and never thrown, so callers must check isError after
	 * the call.
	 */
	public static void parse(InputSource inputSource, DefaultHandler handler, ErrorProcessor errHandler) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Namespace-aware, so handlers see each element's namespace URI and local name.
			final XMLReader parser = factory.newSAXParser().getXMLReader();
			// Turning off external entities and external DTD loading stops the document from making
			// the parser read other files or URLs.
			setFeatureIfSupported(parser, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(parser, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(parser, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The handler and errHandler must both be set before parse; errHandler turns fatal
			// errors into the exception caught below.
			parser.setContentHandler(handler);
			parser.setErrorHandler(errHandler);
			parser.parse(inputSource);
		} catch (SAXException saxExc) {
			// A handler throwing one of the shared instances ends the parse with no error
			// recorded.
			if ((saxExc != EARLY_TERMINATION_EXCEPTION) && (saxExc != CANCEL_EXCEPTION)) {
				errHandler.setError(saxExc);
			}
		} catch (Exception exc) {
			errHandler.setError(exc);
		}
	}

	private static void setFeatureIfSupported(XMLReader parser, String name, boolean value) {
		try {
			// Readers that lack a feature keep their own setting and the parse still runs.
			parser.setFeature(name, value);
		} catch (SAXNotRecognizedException e) {
			// the reader does not know this feature
		} catch (SAXNotSupportedException e) {
			// the reader does not support this feature
		}
	}

	/**
	 * Keeps the first parse error; warnings and recoverable errors only print.
	 */
	public static class ErrorProcessor extends DefaultHandler {
		private String errorMessage = null;
		private String errorMessageTitle = null;

		/**
		 * Only the first error is kept. A null exception message becomes "null", so isError is
		 * still true.
		 */
		void setError(Exception exc) {
			if (errorMessage == null) {
				errorMessage = String.valueOf(exc.getMessage());
			}
		}

		public boolean isError() {
			return errorMessage != null;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		/**
		 * Passing null clears the error state, since isError only tests for a message.
		 */
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		/** A short title for the message, for the window that shows it. */
		public void setErrorMessageTitle(String errorMessageTitle) {
			this.errorMessageTitle = errorMessageTitle;
		}

		/**
		 * Recoverable errors are printed and the parse goes on.
		 */
		public void error(SAXParseException exception) {
			System.out.println("Error: " + exception.getMessage());
		}

		/**
		 * Rethrowing stops the parse; MetaMatrixSax.parse catches the exception and records it.
		 */
		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception) {
			System.out.println("Warning: " + exception.getMessage());
		}
	}
}

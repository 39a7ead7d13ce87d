/*
 * Turns an XML file into SAX callbacks for a subclass-supplied DefaultHandler. The file-name
 * overload opens the file as UTF-8 text, hands off to the InputSource overload, and absorbs every
 * failure by logging it, showing a dialog only for real SAX errors. The InputSource overload
 * configures the reader, wires in the content and error handlers, and lets exceptions propagate.
 * Handlers can stop a parse quietly by throwing one of the two shared sentinel exceptions.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base GraphImporter for reading graphs and networks from files.
 */
public abstract class GraphImporterXML extends GraphImporter {

	/**
	 * Sentinels are matched by reference, not by message. A handler must throw these exact static
	 * instances, because a new SAXException with the same text would still trigger the error
	 * dialog.
	 */
	protected final static SAXException CANCEL_EXCEPTION = new SAXException ("Import Canceled");
	protected final static SAXException EARLY_TERMINATION_EXCEPTION = new SAXException ("Early Termination");

	/**
	 * Parses the given XML file using the given DefaultHandler. It doesn't create a handler, but
	 * relies on handler being provided by the caller.
	 *
	 * @param fileName
	 * @param handler
	 */
	protected void doParsing (String fileName, DefaultHandler handler) {
		try {
			ErrorProcessor errHandler = new ErrorProcessor();
			File myFile = new File(fileName);
			// Any exception from opening, decoding or parsing ends up in the catch blocks below,
			// so callers of this overload never see a failure and must inspect their handler's
			// state instead.
			doParsing(new InputSource (new UnicodeReader(new FileInputStream(myFile), "UTF-8")), handler, errHandler);
		} catch (FileNotFoundException fnfExc) {
			fnfExc.printStackTrace();
		} catch ( IOException ioExc ) {
			trace.out ("IO Exception: " + ioExc.getMessage());
			trace.out ("Handler filename: " + fileName);
			ioExc.printStackTrace();
		} catch (SAXException saxExc) {
			// Cancel and early-termination stops are expected outcomes, so they pass silently;
			// every other SAX failure is logged and reported to the user in a modal error dialog.
			if ((saxExc != EARLY_TERMINATION_EXCEPTION) && (saxExc != CANCEL_EXCEPTION)) {
				trace.out("SAX Exception: " + saxExc.getMessage());
				trace.out("Handler filename: " + fileName);
				JOptionPane.showMessageDialog(null, "An error occurred parsing the file\n" + fileName + "\nThe parser returned the following message:\n" + saxExc.getMessage(), "XML Parsing Error", JOptionPane.ERROR_MESSAGE);
				trace.out("Cause:" + saxExc.getCause());
				saxExc.printStackTrace();
			}
		}
	}

	protected void doParsing(InputSource inputSource, DefaultHandler handler,
			ErrorProcessor errHandler) throws IOException,
			SAXException {
		final XMLReader parser = GetPreferredSaxXMLReader.GetPreferredXMLReader();
		// External general and parameter entities and external DTD loading are switched off, so
		// parsing never reads content from outside the supplied input.
		setFeatureIfSupported(parser, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(parser, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(parser, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	   parser.setContentHandler(handler);
	   parser.setErrorHandler(errHandler);
	   parser.parse( inputSource );
	}

	private static void setFeatureIfSupported(XMLReader parser, String name, boolean value) {
		try {
			// Readers that do not recognise or support a feature simply keep their default, so the
			// same setup works across parser implementations.
			parser.setFeature(name, value);
		} catch (SAXNotRecognizedException e) {
			// the reader does not know this feature
		} catch (SAXNotSupportedException e) {
			// the reader does not support this feature
		}
	}

	/**
	* Error processing for DefaultHandler
	*/
	protected class ErrorProcessor extends DefaultHandler {
		public ErrorProcessor () {

		}

		/**
		 * These callbacks only print and return without rethrowing, so recoverable errors and
		 * warnings do not stop the parse.
		 */
		public void error(SAXParseException exception) {
			System.out.println("Error: "  + exception.getMessage());
		}

		public void fatalError(SAXParseException exception) {
			System.out.println("Fatal Error: "  + exception.getMessage());
		}

		public void warning(SAXParseException exception) {
			System.out.println("Warning: "  + exception.getMessage());
		}
	}
}

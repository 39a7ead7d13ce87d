/*
 * Runs a SAX parse for graph importers and turns each failure into an error message through
 * setError instead of an exception. A file name is opened as a stream, the stream is wrapped in a
 * UnicodeReader, and the resulting input source is parsed with a reader that loads no external
 * entities or DTDs. Parse problems reported by the reader go to ErrorProcessor. The two shared
 * stop exceptions end a parse without recording any error.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.dynetml.MetaMatrixSax;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Superclass for XML-based graph importers.
 */
public abstract class GraphImporterXML extends GraphImporter {
  /**
   * These are the same instances as in MetaMatrixSax, because doParsing recognises them by
   * reference rather than by type.
   */
  protected static final SAXException CANCEL_EXCEPTION = MetaMatrixSax.CANCEL_EXCEPTION;
  protected static final SAXException EARLY_TERMINATION_EXCEPTION = MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;

  /**
   * A missing file is reported through setError, and nothing is parsed.
   */
  protected void doParsing(String fileName, DefaultHandler handler) {
    FileInputStream fis;
    try {
      fis = new FileInputStream(fileName);
      doParsing(fileName, fis, handler);
    } catch (FileNotFoundException e) {
      setError("File not found: " + fileName);
    }
  }

  /**
   * The stream is decoded as UTF-8 through UnicodeReader; the finally block closes that reader,
   * which also ends use of the stream passed in.
   */
  protected void doParsing(String fileName, InputStream fis, DefaultHandler handler) {
    UnicodeReader reader = null;
    try {
      ErrorProcessor errorProcessor = new ErrorProcessor();
      reader = new UnicodeReader(fis, "UTF-8");
      InputSource source = new InputSource(reader);
      doParsing(source, handler, errorProcessor);
    } catch (FileNotFoundException e) {
      setError("File not found: " + fileName);
    } catch (IOException e) {
      setError("I/O Exception when reading file: " + fileName);
    } catch (SAXException e) {
      // Handlers throw these shared instances to stop early or to cancel; they are compared by
      // identity and ignored, so only real parse failures produce a message.
      if (e != EARLY_TERMINATION_EXCEPTION && e != CANCEL_EXCEPTION) {
        System.err.println("SAX Exception: " + e.getMessage());
        System.err.println("Handler filename: " + fileName);
        setError("An error occurred parsing the file\n" + fileName + "\nThe parser returned the following message:\n" + e.getMessage());
      }
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The three features are switched off before the handlers are set, and the parse runs on
   * whatever reader GetPreferredXMLReader returns.
   */
  protected void doParsing(InputSource inputSource, DefaultHandler handler, ErrorProcessor errorProcessor) throws IOException, SAXException {
    XMLReader xmlReader = GetPreferredSaxXMLReader.GetPreferredXMLReader();
    disableFeature(xmlReader, "http://xml.org/sax/features/external-general-entities");
    disableFeature(xmlReader, "http://xml.org/sax/features/external-parameter-entities");
    disableFeature(xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
    // Every entity or external DTD the reader asks for resolves to empty input, so no external
    // file or URL is opened.
    xmlReader.setEntityResolver(new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
      }
    });
    xmlReader.setContentHandler(handler);
    xmlReader.setErrorHandler(errorProcessor);
    xmlReader.parse(inputSource);
  }

  /**
   * Readers that do not know a feature, or cannot change it, throw; that is ignored so the parse
   * still runs.
   */
  private static void disableFeature(XMLReader xmlReader, String feature) {
    try {
      xmlReader.setFeature(feature, false);
    } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
      // The entity resolver still keeps external content out.
    }
  }

  /**
   * None of the three callbacks rethrows, so errors and warnings are recorded through setError
   * while parsing goes on as far as the reader allows.
   */
  protected class ErrorProcessor extends DefaultHandler {
    public ErrorProcessor() {}

    public void error(SAXParseException e) {
      setError("Error: " + e.getMessage());
    }

    public void fatalError(SAXParseException e) {
      setError("Fatal Error: " + e.getMessage());
    }

    public void warning(SAXParseException e) {
      setError("Warning: " + e.getMessage());
    }
  }
}

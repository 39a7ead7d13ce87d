/*
 * Turns an XML file or string into a DynamicNetwork by running a validating, namespace-aware SAX
 * parse with a SAXHandler and returning the network that handler holds. It also writes a network
 * back out as XML text. Each build first makes sure a SAX factory is configured; parse failures
 * are printed and yield null rather than an exception.
 */
package edu.cmu.casos.parser.metaMatrix;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class MetaMatrixParser {

    public static void main(String[] args) {
        DynamicNetwork x = MetaMatrixParser.buildFromXMLFile("C:\\Documents and Settings\\user\\My Documents\\Projects\\ORA\\casosParser\\configs\\fromSQLEnron.xml");
	System.out.println(x.toXML());
       };


    /**
     * This sets a JVM-wide system property, so Xerces is chosen only when nothing else was
     * configured, and the choice then affects every later SAXParserFactory.newInstance call in the
     * process.
     */
    private static void parserSetup() {        // Determine the JAXP properties
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        };
    };
    public static DynamicNetwork buildFromXMLFile(String fName){
        DynamicNetwork x = null;
        MetaMatrixParser.parserSetup();
        // Load the input XML document into a SAXParser and supply an application-specific event handler
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            // The name is passed as a system id, so the parser resolves it as a URI or path.
            parser.parse(fName, handler);
            return handler.getDynamicNetwork();
        }
        catch (Exception e) {
            // Any failure, from parser setup or from parsing, is printed here, and the method then
            // falls through to return null.
            System.out.println(e);
        };
        return x;
    };

    public static DynamicNetwork buildFromXMLString(String xml){
        DynamicNetwork x = null;
        MetaMatrixParser.parserSetup();
        // Load the input XML document into a SAXParser and supply an application-specific event handler
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(xml)), handler);
            return handler.getDynamicNetwork();
        }
        catch (Exception e) {
            System.out.println(e);
        };
        return x;
    };

    public String toXML(DynamicNetwork e){
         return e.toXML();
    };

    /**
     * Serializes with toXML(wantImportsExpanded) and writes the whole text to outFName, replacing
     * any existing file. The writer is closed in finally even if the write fails, and IOExceptions
     * are printed, not thrown.
     */
    public static void saveToFile(DynamicNetwork ec, String outFName,boolean wantImportsExpanded){

	      String xmlString = ec.toXML(wantImportsExpanded);

      try {
        File f = new File(outFName);
        System.out.println("Trying to save to file: " + outFName);
        if ( f == null ){
          throw new IllegalArgumentException("File should not be null.");
        }
        Writer output = null;
        try {
          output = new BufferedWriter( new FileWriter(f) );
          output.write( xmlString );
        }
        finally {
          if (output != null) 
               output.close();
        };
      }
      catch(IOException e){
        System.out.println("Got an IOException error!"+e);
        e.printStackTrace();
      }
    };




};

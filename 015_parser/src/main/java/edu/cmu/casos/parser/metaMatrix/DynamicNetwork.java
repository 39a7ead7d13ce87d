package edu.cmu.casos.parser.metaMatrix;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class DynamicNetwork extends AnyNode {

      public DynamicNetwork(){
	  this.setTagName("DynamicNetwork");      
      }; 

       public void buildFromXMLString(String xml){
        // Determine the JAXP properties
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        }

        // Load the input XML document into a SAXParser and supply an application-specific event handler
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            DefaultHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse("C:\\Documents and Settings\\user\\My Documents\\Projects\\ORA\\casosParser\\configs\\work.xml", handler);
        }
        catch (Exception e) {
            System.out.println(e);
        }



      };



};

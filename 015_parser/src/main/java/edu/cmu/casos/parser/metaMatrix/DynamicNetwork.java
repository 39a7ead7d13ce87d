package edu.cmu.casos.parser.metaMatrix;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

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
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(new InputSource(new StringReader(xml)), handler);
            // The handler builds its own DynamicNetwork; its content is taken over by this one.
            DynamicNetwork built = handler.getDynamicNetwork();
            if (built != null) {
                this.attributes = built.attributes;
                this.setFldsHash(built.getFldsHash());
                this.setChildren(built.getChildren());
                this.seqNum = built.seqNum;
                for (Object child : this.children.values()) ((AnyNode) child).setParent(this);
            }
        }
        catch (Exception e) {
            System.out.println(e);
        }



      };



};

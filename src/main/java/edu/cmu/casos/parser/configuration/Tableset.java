/*
 * Represents a tableset element in the configuration tree. It reports whether it is active from
 * the Table children of its first tables child, and checks its first fields child for missing
 * required values. It can also be filled from a DynetML file through a SAX handler that is given
 * this node.
 */
package edu.cmu.casos.parser.configuration;

import edu.cmu.casos.parser.metaMatrix.SAXHandlerForDynetML2Tableset;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class Tableset extends SingularNode {


    Columns columns ;


    public Tableset(){
        super();
        tagName = "tableset";
        columns = new Columns();
    }

    public Tableset(String id){
        super();
        tagName = "tableset";
        columns = new Columns();
        setId(id);
    }



    /**
     * True once any table under the first tables child is active. False when that child is
     * missing, its map is null, or the map is empty. Every child there must be a Table, or the
     * cast throws ClassCastException.
     */
    public Boolean isActive(){
        AnyNode tablesNode = getFirstChildByTagName("tables");
        if ( tablesNode == null) return false;

        HashMap tables = tablesNode.getChildren();
        if (tables == null ) return false;
        Iterator iter = tables.keySet().iterator();
        Boolean isActive = false;
        while (iter.hasNext()){
            Table table = (Table)tables.get(iter.next());
            if ( table.isActive() ) isActive = true;
        }
        return isActive;
    }

    /**
     * False when there is no fields child; otherwise the first one must be a Fields instance, as
     * the configuration SAX handler builds for fields tags.
     */
    public Boolean aFieldIsMissingRequiredValue(){
        AnyNode fieldsNode = getFirstChildByTagName("fields");
        if ( fieldsNode == null) return false;
        return ((Fields) fieldsNode).fieldsAreMissingAtLeastOneRequiredValue();
    }



    public void createFromDynetMLFile(String fName) {
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";
        // The Xerces factory is set only when none is configured, and System.setProperty changes
        // the setting for the whole JVM.
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        }

        // Create an instance of the SAX parser factory
        SAXParserFactory factory = SAXParserFactory.newInstance();

        // Set validation for Factory.
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // Do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Make an instance of the DynetML handler
            DefaultHandler handler = new SAXHandlerForDynetML2Tableset(this, fName);
            // Create a JAXP SAXParser
            SAXParser parser = factory.newSAXParser();
            // Parse the input
            parser.parse(fName, handler);
        } catch (Exception e) {
            // Setup and parse failures are printed and swallowed, so the caller always sees a
            // normal return.
            System.out.println(e);
        }
    }


}

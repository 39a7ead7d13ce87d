/*
 * Static entry points turn configuration XML taken from a file name, a File, a string, byte or
 * input streams, or an entry inside a jar into a CasosCemapConfiguration built by a SAXHandler.
 * Each builder first calls parserSetup, then uses a namespace-aware, validating factory with
 * external general entities turned off. Any exception is printed and the builder returns null.
 * saveToFile performs the reverse step, writing toXML output to a file.
 */
package edu.cmu.casos.parser.configuration;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class ConfigurationParser {

    /**
     * Runs before every parse; a factory class already named in the system property is kept, and
     * because it is a system property the choice applies to the whole process.
     */
    private static void parserSetup() {
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";

// Force the use of Apache SAX Parser
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        }
        System.out.println("in ConfigurationParser.parserSetup() using PROPERTY(javax.xml.parsers.SAXParserFactory):" + System.getProperty(jaxpPropertyName));
    }

    /**
     * The string is handed to SAXParser.parse as a URI; on success the configuration comes from
     * the handler once parsing has finished.
     */
    public static CasosCemapConfiguration buildFromXMLFile(String fName) {
        System.out.println("BUILDING ExecuteConfiguration buildFromXMLFile FROM FILE: " + fName);
        CasosCemapConfiguration x = null;
         parserSetup();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(fName, handler);
            x = handler.getCasosCemapConfiguration();
        } catch (Exception e) {
            System.out.println(e);
        }
        return x;
    }

    /**
     * Builds a configuration from the first non-directory jar entry whose name
     * contains the path given after the "!" in jarName.
     */
    public static CasosCemapConfiguration buildFromJarFile(String jarName) {
        jarName = jarName.replace("jar:", "");
        jarName = jarName.replace("file:", "");
        // Drops the slash before a drive letter, so "/C:/x.jar" becomes "C:/x.jar".
        if (jarName.matches("/[A-Za-z]:.*")) {
            jarName = jarName.substring(1);
        }
        jarName = jarName.replace("%20", " ");
        String parts[] = jarName.split("!");
        // jarName must contain "!" followed by a path; for example
        // "jar:file:/C:/a%20b/app.jar!/cfg/x.xml" becomes "C:/a b/app.jar!/cfg/x.xml", giving jar
        // "C:/a b/app.jar" and search string "cfg/x.xml".
        String wantDirStr = parts[1].substring(1);
        try {
            JarFile jarFile = new JarFile(parts[0]);

            Enumeration x = jarFile.entries();

            // Entries are checked in the jar's own order, and the first non-directory entry whose
            // name contains the search string is parsed; null is returned when nothing matches or
            // the jar cannot be opened.
            while (x.hasMoreElements()) {
                 JarEntry je = (JarEntry) x.nextElement();
               if (!(je != null && je.isDirectory())) {
                    if (je.getName().contains(wantDirStr)) {
                        InputStream is = jarFile.getInputStream(je);
                        return ConfigurationParser.buildFromXMLInputStream(is);
                    }
                }

            }
        } catch (java.io.IOException e) {
            System.out.println("in ConfigurationParser.buildFromJarFile() IOException" +e);
        }
        return null;

    }

    /**
     * Same steps as buildFromXMLFile, but the File object is parsed directly.
     */
    public static CasosCemapConfiguration buildFromXMLFileObj(File file) {
        System.out.println("ConfigurationParser.buildFromXMLFileObj() name: "+file.getName());
        CasosCemapConfiguration x = null;
         parserSetup();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(file, handler);
            x = handler.getCasosCemapConfiguration();
        } catch (Exception e) {
            System.out.println(e);
        }
        return x;
    }

    public static CasosCemapConfiguration buildFromXMLString(String xml) {
        System.out.println("BUILDING ExecuteConfiguration buildFromXML String");

        // getBytes uses the platform default charset, so non-ASCII text depends on that setting.
        ByteArrayInputStream str = new ByteArrayInputStream(xml.getBytes());
        CasosCemapConfiguration x = null;
        parserSetup();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(str, handler);
            x = handler.getCasosCemapConfiguration();

        } catch (Exception e) {
            System.out.println(e);
        }

        return x;
    }
    public static CasosCemapConfiguration buildFromByteArrayInputStream(ByteArrayInputStream xmlByteStream) {
        System.out.println("ConfigurationParser.buildFromByteArrayInputStream()");
        CasosCemapConfiguration x = null;
        parserSetup();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(xmlByteStream, handler);
            x = handler.getCasosCemapConfiguration();
        } catch (Exception e) {
            System.out.println(e);
        }
        return x;
    }
    /**
     * Same steps as the other builders; the stream is read by the parser, and this method does not
     * close it.
     */
    public static CasosCemapConfiguration buildFromXMLInputStream(InputStream xmlInputStream) {
        System.out.println("ConfigurationParser.buildFromInputStream()");
        CasosCemapConfiguration x = null;
        parserSetup();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            SAXHandler handler = new SAXHandler();
            SAXParser parser = factory.newSAXParser();
            parser.parse(xmlInputStream, handler);
            x = handler.getCasosCemapConfiguration();
        } catch (Exception e) {
            System.out.println(e);
        }
        return x;
    }

    /**
     * Delegates to toXML(true), so imported children are always written.
     */
    public String toXML(CasosCemapConfiguration e) {
        return e.toXML();
    }

    /**
     * This method saves a CasosCemapConfiguration object as XML to an output file
     * @param ec
     * an object of type CasosCemapConfiguration to be serialized.
     * @param outFName
     * the name of the output file.
     * @param wantImportsExpanded
     * signals that imported objects should have their XML output as well.
     */
    public static void saveToFile(CasosCemapConfiguration ec, String outFName, boolean wantImportsExpanded) {
        // The XML is serialized before the file is opened; the finally block closes the writer
        // even if write throws, and an IOException is printed rather than rethrown.
        String xmlString = ec.toXML(wantImportsExpanded);
        try {
            File f = new File(outFName);
            System.out.println("Trying to save to file: " + outFName);
            if (f == null) {
                throw new IllegalArgumentException("File should not be null.");

            }

            Writer output = null;

            try {
                // FileWriter uses the platform default encoding
                output = new BufferedWriter(new FileWriter(f));
                output.write(xmlString);
            } finally {
                if (output != null) {
                    output.close();
                }
            }

        } catch (IOException e) {
            // in case of I/O error
            System.out.println("Got an IOException error!" + e);
            e.printStackTrace();
        }

    }
}

/*
 * Writes a DOM document to measure-launch.xml in the working directory, runs an external ORA
 * binary on that script with a fixed measures file, and waits for it to exit. It then parses the
 * XML file at the path report into a new document. Every failure is printed rather than thrown, so
 * a failed parse makes getMeasureReport return null.
 */
package edu.cmu.casos.neartermanalysis.core.execution;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * LaunchORA.java
 *
 * It communicates with ORA binary in computing node level
 * and basic measures.
 */
public class LaunchORA {
	
	/**
	 * The order matters: the binary reads the script only after outputScript has written it, and
	 * report is parsed only after executeBinary has waited for the process to exit.
	 */
	public Document getMeasureReport(Document doc, String report, String binaryFile) {
		
		//generate script
		
		outputScript("measure-launch.xml", doc);

		//execute script
		executeBinary("measure-launch.xml", binaryFile);
		
		Document result = null;
		DocumentBuilderFactory dbFactory;
		DocumentBuilder dBuilder;
	
		dbFactory = DocumentBuilderFactory.newInstance();
		try {
			// Turns off external general and parameter entities so the parser does not fetch
			// outside content named in the report.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dBuilder = dbFactory.newDocumentBuilder();
			result = dBuilder.parse(report);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		return result;
	}
	
	/**
	 * Calls binary file with generated script.
	 * 
	 * @param scriptFilename	Script file passed to the binary
	 * @param binaryFile		ORA binary file name
	 */
	public void executeBinary(String scriptFilename, String binaryFile) {
		
		String command[] = new String[5];
		command[0] = binaryFile;
		command[1] = "-measures";
		command[2] = "include/OraFiles/xml/ora_xml_measures.xml";
		command[3] = "-script";
		command[4] = scriptFilename;
		try {
			Process P = new ProcessBuilder(command).redirectErrorStream(true).start();
			InputStream s = P.getInputStream();
			// Reading to end of stream, with stderr merged in, keeps the child from blocking on a
			// full output pipe before waitFor.
			while (s.read() != -1) {
				// drain the process output
			}
			P.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void outputScript(String scriptFilename, Document doc) {
		
		try{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(new DOMSource(doc), new StreamResult(new FileOutputStream(scriptFilename)));
		} catch (Exception e){
			e.printStackTrace();
		}
	
	}
}

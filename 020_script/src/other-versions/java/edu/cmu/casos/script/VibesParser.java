/*
 * Walks every ".xml" file in the input directory, collects the pubDate, title and description of
 * each "item" element, and writes each description as a UTF-8 text file in the output directory.
 * parseXML fills three parallel lists per item, then writes one file per collected description,
 * named from the matching date, title and index. saveXMLDocument serialises a DOM document to a
 * file with a default transformer, and filterXMLforInvalidChar reads a file into a string with one
 * character reference replaced.
 */
package edu.cmu.casos.script;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VibesParser {
	
	private static final Logger logger = Logger.getLogger(VibesParser.class);

	
	public void parseXML(String inDir, String outDir) {
		String input = inDir;
		String output = outDir;
		// These lists are not reset per file, so they hold the items of every XML file read so
		// far, and the index j counts across the whole directory.
		ArrayList<String> text = new ArrayList<String>();
		ArrayList<String> pubDate = new ArrayList<String>();
		ArrayList<String> title = new ArrayList<String>();
		File inputDir = new File(input);
		String[] dirList = inputDir.list();

		for (int x = 0; x < dirList.length; x++) {

			if (dirList[x].endsWith(".xml")) {

				// Only entries ending in ".xml" are parsed; any other entry goes straight to the
				// writing loop below.
				String fileName = input + "/" + dirList[x];

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setValidating(false);
				DocumentBuilder db = null;

				try {

					// external entities and DTDs are not resolved
					dbf.setFeature(
							"http://xml.org/sax/features/external-general-entities",
							false);
					dbf.setFeature(
							"http://xml.org/sax/features/external-parameter-entities",
							false);
					dbf.setFeature(
							"http://apache.org/xml/features/nonvalidating/load-external-dtd",
							false);
					db = dbf.newDocumentBuilder();
					InputSource f = new InputSource(new FileInputStream(
							new File(fileName)));
					// Any exception while parsing or extracting is caught below, logged, and ends
					// the JVM with status 1, so one bad file stops the whole run.
					Document doc = db.parse(f);
					NodeList nl = doc.getElementsByTagName("item");
					if (nl != null) {

						// The three lists grow in step while every item has one description; a
						// missing pubDate or title is filled with an empty string, while a missing
						// description shifts the names of later files.
						if (nl.getLength() > 0) {

							for (int z = 0; z < nl.getLength(); z++) {

								Node n = nl.item(z);
								if (n.getNodeType() == Node.ELEMENT_NODE) {
									Element element = (Element) n;
									NodeList childNodes = n.getChildNodes();

									for (int y = 0; y < childNodes.getLength(); y++) {
										Node childNode = childNodes.item(y);
										if (childNode.getNodeType() == Node.ELEMENT_NODE) {
											Element child = (Element) childNode;

											// organizing the filename based on
											// publication date
											if (child.getNodeName().equals(
													"pubDate")) {

												String dateValue = child
														.getTextContent();
												// Expects month/day/year; e.g. "3/7/2009" splits to
												// {"3","7","2009"}, month and day are padded to "03"
												// and "07", and the result is "20090307", which
												// sorts in date order. A value without two slashes
												// or with non-numeric parts throws and exits.
												String[] dateArray = dateValue
														.split("/");
												if (Integer
														.parseInt(dateArray[0]) < 10) {
													dateArray[0] = "0"
															+ dateArray[0];
												}
												if (Integer
														.parseInt(dateArray[1]) < 10) {
													dateArray[1] = "0"
															+ dateArray[1];
												}
												pubDate.add(dateArray[2]
														+ dateArray[0]
														+ dateArray[1]);
											}

											if (child.getNodeName().equals(
													"title")) {

												String titleVal = child
														.getTextContent();
												Pattern p = Pattern
														.compile("[\\W]");
												Matcher m = p.matcher(titleVal);
												titleVal = m.replaceAll("");
												title.add(titleVal);
											}

											if (child.getNodeName().equals(
													"description")) {

												String cont = child
														.getTextContent();

												// removing invalid unicode
												// characters found in
												// VIBES
												// description fields
												char[] filtered = new char[cont
														.length()];
												int count = 0;
												// Copies each character into a buffer sized to the
												// input, skipping NUL, tab, 0xFE and 0xFF; count
												// ends as the number of kept characters.
												for (int i = 0; i < cont
														.length(); i++) {
													char tmp = cont.substring(
															i, i + 1)
															.toCharArray()[0];
													int val = tmp;
													if (val != 0x00
															&& val != 0xFE
															&& val != 0xFF
															&& val != 0x09) {
														filtered[count++] = tmp;
													}
												}
												cont = new String(filtered, 0,
														count);
												text.add(cont);
											}
										}
									}
									// Padding after each item keeps pubDate.get(j) and
									// title.get(j) valid for every description index j.
									while (pubDate.size() < text.size()) {
										pubDate.add("");
									}
									while (title.size() < text.size()) {
										title.add("");
									}
								}
							}
						}
					}

				} catch (Exception e) {
					logger.error("Error occurred.", e);
					System.exit(1);

				}//end of try/catch

			}//end if

			for (int j = 0; j < text.size(); j++) {

				try {					
					// Encodes the text as windows-1252 bytes and decodes those bytes as UTF-8;
					// characters with no windows-1252 mapping become "?" in the byte step.
					String resultString = new String(text.get(j).getBytes("windows-1252"), "UTF-8");

					FileOutputStream fout = new FileOutputStream(new File(
							output, (pubDate.get(j) + title.get(j) + j + ".txt")));
					BufferedWriter out = new BufferedWriter(
							new OutputStreamWriter(fout, "utf-8"));
					out.write(resultString);
					out.close();

				} catch (Exception e) {
					// A write failure is only logged, and the loop goes on to the next
					// description.
					logger.error("Error occurred.", e);
				}

			}//end for loop

		}//end cycling through directory list
	  }
	
	
	/**
	 * Returns false if the file cannot be opened or no transformer can be built; an error during
	 * transform is logged and true is still returned.
	 */
	public boolean saveXMLDocument(String fileName, Document doc){
        File xmlOutputFile = new File(fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(xmlOutputFile);
        } catch (FileNotFoundException e) {
        	logger.error("Error occurred.", e);
            return false;
        }
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
                transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException e) {
        	logger.error("Error occurred.", e);
            return false;
        }
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(fos);
        try {
                transformer.transform(source, result);
        } catch (TransformerException e) {
        	logger.error("Error occurred.", e);
        }
        return true;
    }
	
	/**
	 * Reads the file as UTF-8 and replaces each "&#x13;" reference with a space; every line ends
	 * in "\n" afterwards. Returns null on any failure.
	 */
	private String filterXMLforInvalidChar (String file){
		try {
			File xmlData = new File(file);
			FileInputStream fis = new FileInputStream(file);
	        
	        BufferedReader in = new BufferedReader(new InputStreamReader(fis, "utf-8"));
	        StringBuilder sb = new StringBuilder();
	        String line;
	        // readLine drops each line terminator, so "\r\n" and "\r" endings come out as "\n".
	        while ((line = in.readLine()) != null) {
	            sb.append(line).append("\n");	           
	        }   
	       
	        String text = sb.toString();  
	        
	        text = text.replace("&#x13;", " ");
	      
	        return text;
	     
		} catch (Exception e) {
			logger.error ("Error occured.", e);
		}
		
	    return null;
	}
}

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
import java.util.logging.Level;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

//Purpose: Parses an XML document into multiple raw text documents
//Considerations: RSS technology uses pub date and titles, this
// class uses them both to create unique file names
//TODO Issues: Can be hashed to keep duplicates out

//This class parses the Vibes xml file to tokens
public class VibesParser {

	/**
	 * The three lists are matched by index in the write loop; an item missing its pubDate or title
	 * gets an empty one, while a missing description shifts the names of later files.
	 */
	public void parseXML(String inDir, String outDir) {
		String input = inDir;
		String output = outDir;

		// Ultimately will use these variables to tokenize parts of the document

		// text will hold the text element for each item
		// pubDate holds the date
		ArrayList<String> text = new ArrayList<String>();
		// These lists accumulate across all files in the input directory.
		ArrayList<String> pubDate = new ArrayList<String>();
		ArrayList<String> title = new ArrayList<String>();

		File inputDir = new File(input);
		String[] dirList = inputDir.list();

		// Loops through the input directory for xml files and sends them off to
		// be tokenized
		for (int x = 0; x < dirList.length; x++) {
			if (dirList[x].endsWith(".xml")) {
				final String fileName = input + "/" + dirList[x];

				// Set up document parsing
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				dbf.setValidating(false);

				DocumentBuilder db = null;

				// Start parsing
				try {
					// Do not resolve external entities or DTDs
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

					db = dbf.newDocumentBuilder();

					InputSource f = new InputSource(new FileInputStream(
							new File(fileName)));

					Document doc = db.parse(f);

					// Get all items
					NodeList nl = doc.getElementsByTagName("item");

					// Loop through each item and parse descriptions,pubdate,
					// and title
					if (nl != null && nl.getLength() > 0) {
						for (int z = 0; z < nl.getLength(); z++) {
							Node n = nl.item(z);

							if (n.getNodeType() == Node.ELEMENT_NODE) {
								Element element = (Element) n;
								int y;

								// Get each child node
								final NodeList childNodes = n.getChildNodes();

								for (y = 0; y < childNodes.getLength(); y++) {
									final Node childNode = childNodes.item(y);
									if (childNode.getNodeType() == Node.ELEMENT_NODE) {

										final Element child = (Element) childNode;

										// Parse out the pubDate, description
										// and title
										if (child.getNodeName().equals(
												"pubDate")) {

											final String dateValue = child
													.getTextContent();

											// The first and second slash-separated parts are
											// zero-padded and the third is moved to the front; for
											// example, 3/7/yyyy becomes yyyy0307.
											String dateArray[] = dateValue
													.split("/");

											// A non-numeric part throws here and ends up in the
											// catch below, which exits the program.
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

										if (child.getNodeName()
												.equals("title")) {

											String titleVal = child
													.getTextContent();

											// Removes every non-word character, leaving only
											// letters, digits and underscores for use in the file
											// name.
											Pattern p = Pattern.compile("[\\W]");
											Matcher m = p.matcher(titleVal);

											titleVal = m.replaceAll("");

											title.add(titleVal);
										}

										if (child.getNodeName().equals(
												"description")) {

											String cont = child
													.getTextContent();

											final char[] filtered = new char[cont
													.length()];
											int count = 0;

											// Takes out invalid characters...
											for (int i = 0; i < cont.length(); i++) {
												final char tmp = cont.substring(
														i, i + 1).toCharArray()[0];

												final int val = tmp; // UTF-16 code of the character

												// Drops NUL, tab, and the characters with codes 254
												// and 255.
												if (val != (int) '\00' &&
													val != (int) '\376' && 
													val != (int) '\377' &&
													val != (int) '\011') {
		
													filtered[count++] = tmp;
												}
											}

											// We have filtered off the invalid characters..
											cont = new String(filtered, 0,
													count);

											text.add(cont);

										}

									}
								}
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

				catch (Exception e) {
					System.out.println(Debug.exceptionMessage("VibesParser.parseXML()"));
					e.printStackTrace();
					Debug.logger.log(Level.SEVERE, "", e);
					// A failure in any one file ends the whole program with status 1.
					System.exit(1);
				}

			}

			// Write each description to a text file with the name of the
			// title and pubdate
			for (int j = 0; j < text.size(); j++) {

				try {
					// Encodes to windows-1252 and decodes as UTF-8. Characters outside
					// windows-1252 become '?', and malformed UTF-8 sequences become replacement
					// characters.
					final String resultString = new String(
							text.get(j).getBytes("windows-1252"), "UTF-8");

					// The name is date, stripped title, list index and .txt. The index keeps names
					// distinct when the date and title repeat.
					final FileOutputStream fout = new FileOutputStream(
							new File(output, pubDate.get(j)
									+ title.get(j) + j + ".txt"));

					final BufferedWriter out = new BufferedWriter(
							new OutputStreamWriter(fout, "utf-8"));

					out.write(resultString);

					// A failed write is logged and skipped, and the loop goes on to the next
					// entry.
					out.close();

				} catch (Exception e) {
					System.out.println(Debug.exceptionMessage("VibesParser.parseXML()"));
					e.printStackTrace();
					Debug.logger.log(Level.SEVERE, "", e);

				}
			}
		}
		return;
	}

	/**
	 * Returns false only when the file cannot be opened or no transformer can be made. A failed
	 * transform is logged and still returns true.
	 */
	public boolean saveXMLDocument(String fileName, Document doc) {
		FileOutputStream fos;
		File xmlOutputFile = new File(fileName);
		try {
			fos = new FileOutputStream(xmlOutputFile);
		} catch (FileNotFoundException e) {
			System.out.println(Debug.exceptionMessage("VibesParser.saveXMLDocument()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			return false;
		}
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer;

		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			System.out.println(Debug.exceptionMessage("VibesParser.saveXMLDocument() transformer configuration"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			return false;
		}
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(fos);
		try {
			transformer.transform(source, result);
		} catch (TransformerException e) {
			System.out.println(Debug.exceptionMessage("VibesParser.saveXMLDocument() transform"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
		}
		return true;
	}

	@SuppressWarnings("unused")
	private String filterXMLforInvalidChar(String file) {
		String text;
		try {
			new File(file);
			FileInputStream fis = new FileInputStream(file);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis,
					"utf-8"));
			StringBuilder sb = new StringBuilder();

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
			text = sb.toString();

			// Replaces the numeric character reference &#x13; with a space; any read failure makes
			// the method return null.
			text = text.replace("&#x13;", " ");

		} catch (Exception e) {
			return null;
		}
		return text;
	}

}

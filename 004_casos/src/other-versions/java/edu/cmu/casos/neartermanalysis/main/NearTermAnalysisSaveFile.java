package edu.cmu.casos.neartermanalysis.main;

import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.core.dynetML.MetaMatrixUtility;
import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.utility.XMLUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class defines Load/Save functionality for Near Term Analysis tool 
 */
public class NearTermAnalysisSaveFile {
	public MainDialog dialog;
	public Document doc;

	public Event[] events;
	public int numTimeStep;
	public int numReplication;
	public String dataset;

	/**
	 * @param f The xml saved file 
	 * Constructor: used to load saved file into the tool
	 */
	public NearTermAnalysisSaveFile(File f) throws Exception {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities of the loaded file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);

		try {
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			doc = docBuilder.parse(f);
		} catch (FileNotFoundException e) {
			// Save File is not exist.
			throw e;
		} catch (SAXException e) {
			Exception nested = e;
			if(e.getException() != null) {
				nested = e.getException();
			}
			nested.printStackTrace();
			// Error
			throw nested;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			// Error
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			// Error
			throw e;
		}
		// Parse errors are rethrown, so doc is only set after a successful parse.
		this.doc = doc;
	}

	/**
	 * Load xml file into the table and other global variables
	 */
	public void loadFromFile() {
		Element root_tag = doc.getDocumentElement();
		// The dataset name is stored as a file name only, without its directory.
		Element data_tag = (Element) XMLUtility.searchNode(root_tag, "dataset");
		dataset = data_tag.getAttribute("value");

		Element parameters_tag = (Element) XMLUtility.searchNode(root_tag, "parameters");
		// Read from the first param element; the replication count comes from the second, matching
		// the order written in createNearTermAnalysisTag.
		numTimeStep = getTimeStepFromTag(parameters_tag);
		numReplication = getReplicationFromTag(parameters_tag);
		Element strategies_tag = (Element) XMLUtility.searchNode(root_tag, "strategies");
		events = getEventsFromTag(strategies_tag);
	}

	/**
	 * @param dialog
	 * @return 1 if loaded, 0 if the saved data set differs from the opened one
	 * 
	 * Load xml file into the table and other global variables to the tool
	 */
	public int loadFromFile(MainDialog dialog) {
		this.dialog = dialog;
		Element root_tag = doc.getDocumentElement();
		Element data_tag = (Element) XMLUtility.searchNode(root_tag, "dataset");
		String dataset_from_file = data_tag.getAttribute("value");
		// Check if the loaded data set is whether same as currently opened dataset or not
		if(!(new File(dialog.mainProcedure.mat.getFileName()).getName().equals(dataset_from_file))) {
			dialog.showLoadError(dataset_from_file, new File(dialog.mainProcedure.mat.getFileName()).getName());
			
			return 0; // the saved data set and current data set are different
		}
		Element parameters_tag = (Element) XMLUtility.searchNode(root_tag, "parameters");
		int numTimeStep = getTimeStepFromTag(parameters_tag);
		int numReplication = getReplicationFromTag(parameters_tag);
		Element strategies_tag = (Element) XMLUtility.searchNode(root_tag, "strategies");
		dataset = dialog.mainProcedure.mat.getFileName();
		Event[] events = getEventsFromTag(strategies_tag);
		// Setting time step and replication from load files
		dialog.setEvents(events);
		dialog.setReplication(numReplication);
		dialog.setTimeStep(numTimeStep);
		dialog.showCasesInList();
		dialog.timeLine.setLength(numTimeStep);
		dialog.timeLine.repaint();
		dialog.mainFrame.repaint();
		return 1;
	}

	/**
	 * @param strategies_tag
	 * @return Event Array
	 */
	public Event[] getEventsFromTag(Element strategies_tag) {
		// A KeyEntityReport entry stores only its settings; the cases are rebuilt from the dataset
		// file rather than read from the saved file.
		if (strategies_tag.getAttribute("type").equals("KeyEntityReport")) {
			// Read the parameter for Key entity Report

			String topRankS = strategies_tag.getAttribute("topRank");
			String timingS = strategies_tag.getAttribute("timing");
			int topRank;
			if (topRankS == null || topRankS.equals("")) {
				// With no topRank attribute, 10 is used; with no timing attribute, 2 is used.
				topRank = 10;
			} else {
				topRank = new Integer(topRankS);
			}
			int timing;
			if (timingS == null || timingS.equals("")) {
				timing = 2;
			} else {
				timing = new Integer(timingS);
			}

			ReadDynetML RD = null;
			try {
				// Uses the dataset field, which both loadFromFile overloads set; if reading fails
				// RD stays null and is still passed on.
				RD = new ReadDynetML(MetaMatrixUtility.readDataFile(dataset), dataset, null, null, null, 10, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Event[] output = NearTermAnalysis.getSimulationCasesOneByOne(RD, null, null, topRank, timing);

			return output;
		} else {
			// in this way, output is a group of edited cases read from the saved file
			NodeList events_list_tag = strategies_tag.getElementsByTagName("events");
			Event[] output = new Event[events_list_tag.getLength()];
			for (int j = 0; j < events_list_tag.getLength(); j++) {
				Element events_tag = (Element) events_list_tag.item(j);
				Event e = new Event();
				e.background = events_tag.getAttribute("background");
				// length is taken from the attribute and not from the number of event elements, so
				// the two can differ.
				e.length = new Integer(events_tag.getAttribute("length"));
				NodeList event_list_tag = events_tag.getElementsByTagName("event");
				e.nodeType = new String[event_list_tag.getLength()];
				e.nodeName = new String[event_list_tag.getLength()];
				e.nodeTitle = new String[event_list_tag.getLength()];
				e.eventType = new int[event_list_tag.getLength()];
				e.timing = new int[event_list_tag.getLength()];

				for (int i = 0; i < event_list_tag.getLength(); i++) {
					Element event_tag = (Element) event_list_tag.item(i);
					e.nodeType[i] = event_tag.getAttribute("nodeType");
					e.nodeName[i] = event_tag.getAttribute("nodeName");
					e.nodeTitle[i] = event_tag.getAttribute("nodeTitle");
					// A missing or non-numeric eventType or timing attribute makes the Integer
					// constructor throw NumberFormatException.
					e.eventType[i] = new Integer(event_tag.getAttribute("eventType"));
					e.timing[i] = new Integer(event_tag.getAttribute("timing"));
				}
				output[j] = e;
			}
			return output;
		}
	}

	/**
	 * @param param_tag
	 * @return
	 */
	public int getTimeStepFromTag(Element param_tag) {
		Element time_param = (Element) param_tag.getElementsByTagName("param").item(0);
		return new Integer(time_param.getAttribute("timestep"));
	}

	/**
	 * @param param_tag
	 * @return
	 */
	public int getReplicationFromTag(Element param_tag) {
		// To retrieve parameter for replication from loaded file
		Element time_param = (Element) param_tag.getElementsByTagName("param").item(1);
		return new Integer(time_param.getAttribute("replication"));
	}

	/**
	 * @param dialog
	 * 
	 * Constructor: the save file
	 */
	public NearTermAnalysisSaveFile(MainDialog dialog) throws Exception {
		this.dialog = dialog;
		Document document = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		document = docBuilder.newDocument();
		Element rootNode = createNearTermAnalysisTag(document);

		document.appendChild(rootNode);

		// set doc
		doc = document;
	}

	/**
	 * @param file The output file
	 * 
	 * write the data into XML file
	 */
	public void writeToFile(String file) {
		outputScript(doc, file);
	}

	/**
	 * @param document
	 * @return "NearTermAnalysis" tag onto the document
	 */
	public Element createNearTermAnalysisTag(Document document) {
		Element root = document.createElement("NearTermAnalysis");
		// Write parameters
		{
			Element dataset_tag = document.createElement("dataset");
			// Only the file name is written, matching the comparison done when loading.
			dataset_tag.setAttribute("value", new File(dialog.mainProcedure.mat.getFileName()).getName());
			root.appendChild(dataset_tag);
		}
		{
			Element parameters = document.createElement("parameters");
			root.appendChild(parameters);
			{
				Element param = document.createElement("param");
				// The time step param must come before the replication param, because loading
				// reads them by position.
				param.setAttribute("timestep", dialog.getTimeStep() + "");
				parameters.appendChild(param);
			}
			{
				Element param = document.createElement("param");
				param.setAttribute("replication", dialog.getReplication() + "");
				parameters.appendChild(param);
			}
		}
		// Write script;
		{
			Element strategies = document.createElement("strategies");
			Event[] eventList = dialog.getEvents();
			for (int i = 0; i < eventList.length; i++) {
				strategies.appendChild(createEventTag(document, eventList[i]));
			}
			root.appendChild(strategies);
		}
		return root;
	}

	/**
	 * @param document
	 * @param e
	 * @return
	 * 
	 * Create Event Tag
	 */
	public Element createEventTag(Document document, Event e) {
		Element root = document.createElement("events");
		root.setAttribute("length", e.length + "");
		root.setAttribute("background", e.background);
		// Loops over timing.length, not e.length, so every stored event is written.
		for (int i = 0; i < e.timing.length; i++) {
			Element event = document.createElement("event");
			event.setAttribute("nodeType", e.nodeType[i]);
			event.setAttribute("nodeName", e.nodeName[i]);
			event.setAttribute("nodeTitle", e.nodeTitle[i]);
			event.setAttribute("eventType", e.eventType[i] + "");
			event.setAttribute("timing", e.timing[i] + "");
			root.appendChild(event);
		}
		return root;
	}

	/**
	 * @param doc
	 * @param name
	 * 
	 * Write an XML document
	 */
	public void outputScript(Document doc, String name) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Sets the indent width for the Xalan based transformer bundled with the JDK; other
			// transformers may ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(name), "utf-8");
			try {
				transformer.transform(new DOMSource(doc), new StreamResult(writer));
			} finally {
				writer.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}

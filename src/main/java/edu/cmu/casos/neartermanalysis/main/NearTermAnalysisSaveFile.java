package edu.cmu.casos.neartermanalysis.main;

import edu.cmu.casos.neartermanalysis.core.NearTermAnalysis;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;
import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.ReadDynetML;
import edu.cmu.casos.neartermanalysis.gui.MainDialog;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;
import edu.cmu.casos.neartermanalysis.util.XMLUtility;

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
 * Write or read an XML file for the job list
 *
 */
public class NearTermAnalysisSaveFile {
	public MainDialog dialog;
	public int numTimeStep, numReplication;
	public String dataset;
	public Document doc;
	public Event[] events;

	/**
	 * Construction for Reading a file
	 * 
	 * @param file
	 * @throws Exception
	 */
	public NearTermAnalysisSaveFile(File file) throws Exception {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Reject DOCTYPE declarations so that external entities are never resolved
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Fallback for parsers that lack the Xerces DOCTYPE feature: entity references are
			// kept as nodes and not expanded inline.
			factory.setExpandEntityReferences(false);
		}

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			// A missing file, SAX, configuration and I/O errors are passed on to the caller.
			doc = builder.parse(file);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (SAXException e) {

			// Show the wrapped cause when the SAX error carries one, otherwise the SAXException
			// itself.
			Throwable t = e.getException();
			if (t == null) {
				t = e;
			}

			t.printStackTrace();
			throw e;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

		this.doc = doc;
	}

	/**
	 * Load series of cases from a saved XML file and show the list on the screen
	 * Before loading it checks wheter the dataset is the same or not
	 * 
	 * @param dialog
	 * @return
	 */
	public int loadFromFile(MainDialog dialog) {
		this.dialog = dialog;

		Element nna = doc.getDocumentElement();
		// Check the dataset string
		Element element = (Element) XMLUtility.searchNode(nna, "dataset");
		String temp_dataset = element.getAttribute("value");
		// Only the file name part is compared, so the same data file in another directory is
		// accepted; a mismatch returns 0 and leaves the dialog state unchanged.
		if (!(new File(dialog.mainProcedure.mat.getFileName()).getName().equals(temp_dataset))) {
			dialog.showLoadError(temp_dataset, (new File(dialog.mainProcedure.mat.getFileName())).getName());
			return 0;
		}

		// Load parameters for simulation cases
		Element parameters = (Element) XMLUtility.searchNode(nna, "parameters");
		int time = getTimeStepFromTag(parameters);
		int rep = getReplicationFromTag(parameters);

		// Load all of the simulation cases
		Element strategies = (Element) XMLUtility.searchNode(nna, "strategies");
		dataset = dialog.mainProcedure.mat.getFileName();
		Event[] events = getEventsFromTag(strategies);

		// Events, replication and time step must be set before showCasesInList and the time line
		// resize, which read them back from the dialog.
		dialog.setEvents(events);
		dialog.setReplication(rep);
		dialog.setTimeStep(time);

		dialog.showCasesInList();
		dialog.timeLine.setLength(time);
		dialog.timeLine.repaint();
		dialog.mainFrame.repaint();
		// 1 signals a successful load, 0 a dataset mismatch.
		return 1;
	}
	
	/**
	 * Load series of cases from a saved XML file and set the imported data
	 */
	public void loadFromFile() {
		Element nna = doc.getDocumentElement();
		// Check the dataset string
		Element element = (Element) XMLUtility.searchNode(nna, "dataset");
		// Unlike the dialog variant, no dataset check is made; the name is stored for
		// getEventsFromTag, which reads it for KeyEntityReport job lists.
		dataset = element.getAttribute("value");

		// Load parameters for simulation cases
		Element parameters = (Element) XMLUtility.searchNode(nna, "parameters");
		this.numTimeStep = getTimeStepFromTag(parameters);
		this.numReplication = getReplicationFromTag(parameters);

		// Load all of the simulation cases
		Element strategies = (Element) XMLUtility.searchNode(nna, "strategies");
		events = getEventsFromTag(strategies);
	}
	
	/**
	 * Get events from file
	 * 
	 * @param strategies
	 * @return
	 */
	public Event[] getEventsFromTag(Element strategies){
		Event[] events;
		
		// If this job list is generated by KeyEntityReport tool
		if(strategies.getAttribute("type").equals("KeyEntityReport")){
			String temp = strategies.getAttribute("topRank");
			int topRank;
			if(temp==null||temp.equals(""))	topRank = 10;
			else topRank = new Integer(temp);
			
			temp = strategies.getAttribute("timing");
			int timing;
			if(temp==null||temp.equals(""))	timing = 2;
			else timing = new Integer(temp);
			
			ReadDynetML dss = null;
			try {
				// Depends on the dataset field, which both loadFromFile variants set; if reading
				// fails, dss stays null and is still passed on.
				dss = new ReadDynetML(MetaMatrixUtility.readDataFile(dataset),dataset,null,null,null,10,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return NearTermAnalysis.getSimulationCasesOneByOne(dss, null, null, topRank, timing);
		}
		else{	// If it is not from the KeyEntityReport tool
		
			// getElementsByTagName searches all descendants, so each "events" element becomes one
			// simulation case in document order.
			NodeList eventElementList = strategies.getElementsByTagName("events");
	
			events = new Event[eventElementList.getLength()];
	
			for (int i = 0; i < eventElementList.getLength(); i++) {
				Element eventElement = (Element) eventElementList.item(i);
	
				Event event = new Event();
				event.background = eventElement.getAttribute("background");
				// Every "events" element needs a numeric length attribute; a missing one yields an
				// empty string and NumberFormatException.
				event.length = new Integer(eventElement.getAttribute("length"));
	
				NodeList eventList = eventElement.getElementsByTagName("event");
				// The five arrays are parallel: index j describes the same sub-event in each,
				// matching createEventTag.
				event.nodeType = new String[eventList.getLength()];
				event.nodeName = new String[eventList.getLength()];
				event.nodeTitle = new String[eventList.getLength()];
				event.eventType = new int[eventList.getLength()];
				event.timing = new int[eventList.getLength()];
				for (int j = 0; j < eventList.getLength(); j++) {
					Element agent = (Element) eventList.item(j);
					event.nodeType[j] = agent.getAttribute("nodeType");
					event.nodeName[j] = agent.getAttribute("nodeName");
					event.nodeTitle[j] = agent.getAttribute("nodeTitle");
					event.eventType[j] = new Integer(agent.getAttribute("eventType"));
					event.timing[j] = new Integer(agent.getAttribute("timing"));
				}
	
				events[i] = event;
			}
		}

		return events;
	}
	/**
	 * Get simulation time step from the tag
	 * 
	 * @param parameters
	 * @return
	 */
	public int getTimeStepFromTag(Element parameters) {

		// Relies on position, not name: the first param element must carry timestep and the second
		// replication, the order createNearTermAnalysisTag writes them in.
		Element element = (Element) parameters.getElementsByTagName("param").item(0);
		return new Integer(element.getAttribute("timestep")).intValue();
	}

	/**
	 * Get number of replication from the tag
	 * 
	 * @param parameters
	 * @return
	 */
	public int getReplicationFromTag(Element parameters) {
		Element element = (Element) parameters.getElementsByTagName("param").item(1);
		return new Integer(element.getAttribute("replication")).intValue();
	}

	/**
	 * Construction for Writing a file
	 * 
	 * @param mainDialog
	 */
	public NearTermAnalysisSaveFile(MainDialog mainDialog) throws Exception {
		this.dialog = mainDialog;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();

		Document dom = db.newDocument();

		// put the root element in the DOM tree
		Element top = createNearTermAnalysisTag(dom);
		// The root is built from the dialog's current state, so dialog must be assigned before
		// this call.
		dom.appendChild(top);

		doc = dom;
	}
	
	/**
	 * Write the document to the given path
	 * 
	 * @param pathName
	 */
	public void writeToFile(String pathName) {
		outputScript(doc, pathName);
	}

	/**
	 * Create script based on XML tags
	 * 
	 * @param doc
	 */
	public Element createNearTermAnalysisTag(Document doc) {
		Element top = doc.createElement("NearTermAnalysis");

		// for checking to use the same data
		Element dataset = doc.createElement("dataset");
		// Only the file name is stored, and loadFromFile(MainDialog) compares it on reload.
		dataset.setAttribute("value", (new File(dialog.mainProcedure.mat.getFileName())).getName());
		top.appendChild(dataset);

		// for storing parameters such as # of time step and replication
		Element parameters = doc.createElement("parameters");
		top.appendChild(parameters);

		Element param1 = doc.createElement("param");
		// Written as the first param; getTimeStepFromTag reads item 0.
		param1.setAttribute("timestep", dialog.getTimeStep() + "");
		parameters.appendChild(param1);

		Element param2 = doc.createElement("param");
		// Written as the second param; getReplicationFromTag reads item 1.
		param2.setAttribute("replication", dialog.getReplication() + "");
		parameters.appendChild(param2);

		// for storing events for each simulation case
		{
			Element strategies = doc.createElement("strategies");
			Event[] events = dialog.getEvents();
			for (int i = 0; i < events.length; i++) {
				Element strategyE = createEventTag(doc, events[i]);
				strategies.appendChild(strategyE);
			}
			top.appendChild(strategies);
		}

		return top;
	}

	/**
	 * Create event tag based on Event class
	 * 
	 * @param doc
	 * @param event
	 * @return
	 */
	public Element createEventTag(Document doc, Event event) {
		Element eventElement = doc.createElement("events");

		eventElement.setAttribute("length", event.length + "");
		eventElement.setAttribute("background", event.background);

		// The length of the timing array sets the number of sub-events, so nodeType, nodeName,
		// nodeTitle and eventType must be at least as long.
		for (int i = 0; i < event.timing.length; i++) {
			Element subevent = doc.createElement("event");

			subevent.setAttribute("nodeType", event.nodeType[i]);
			subevent.setAttribute("nodeName", event.nodeName[i]);
			subevent.setAttribute("nodeTitle", event.nodeTitle[i]);
			subevent.setAttribute("eventType", event.eventType[i] + "");
			subevent.setAttribute("timing", event.timing[i] + "");

			eventElement.appendChild(subevent);
		}
		return eventElement;
	}

	/**
	 * Output script to a XML file
	 * 
	 * @param doc
	 * @param pathName
	 */
	public void outputScript(Document doc, String pathName) {
		try {
			// set up a transformer
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty(OutputKeys.INDENT, "yes");
			// Xalan-specific property that sets the indent width to 2; other transformers ignore
			// it.
			trans.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");

			// The writer is closed after the transform so buffered output reaches the file.
			OutputStreamWriter outputFile = new OutputStreamWriter(new FileOutputStream(pathName), "utf-8");

			try {
				trans.transform(new DOMSource(doc), new StreamResult(outputFile));
			} finally {
				outputFile.close();
			}

		} catch (Exception e) {
			// transformer errors are passed on, so the caller does not report the file as saved
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}

package edu.cmu.casos.script;

import edu.cmu.casos.logging.AllToConsoleConfigurator;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.util.Base64;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.log4j.Logger;
import org.apache.ode.tools.sendsoap.cline.HttpSoapSender;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * WS-BPEL generation from SORASCS scripts.
 */
public class Script2BPEL 
{
	private static final Logger logger = Logger.getLogger(Script2BPEL.class);

	private List<Element>		scriptEntries = null;		/** List of entries from the script in-order */
	private Set<Service>		servicesUsed = null;		/** Services that are used from the SORASCS script */
	private Map<String,Service>	mapping = null;				/** Mapping of scripting vocabulary to Services */

	private Set<String>			generatedFiles = null;

	private String				rootDir;
	private Set<String>			variables = new LinkedHashSet<String>();
	private Set<String>			results = new LinkedHashSet<String>();

	private boolean includeHistory = true;
	
	public Script2BPEL(String mapFile)
	{
		this();
		parseMapping(mapFile);
	}

	public Script2BPEL()
	{
		servicesUsed = new HashSet<Service>();					/** Services that are used from the SORASCS script */
		mapping = new HashMap<String,Service>();				/** Mapping of scripting vocabulary to Services */
		scriptEntries = new LinkedList<Element>();				/** List of entries from the script in-order */

		Service history = new HistoryService("HistoryService", "http://localhost:8080/sorascs/HistoryService");
		servicesUsed.add(history);
		mapping.put("History", history);
	}
	
	public void addService(String name, Service s)
	{
		servicesUsed.add(s);
		mapping.put(name, s);
	}
	
	public void addScriptEntry(Element entry)
	{
		scriptEntries.add(entry);
	}

	private static Document loadXMLDocument(String f)
	throws ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(new File(f));
	}
	
	public static void saveXMLDocument(Document doc, String file, File location)
	throws FileNotFoundException, TransformerConfigurationException, TransformerException, IOException 
	{
		FileOutputStream fos = new FileOutputStream(new File(location, file));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// If serialisation throws, the partial output is logged and still written to the file.
			writeXMLDocument(doc, bos);
		} catch (Exception e) {
			bos.flush();
			logger.info(bos.toString());
		}
		// The FileOutputStream is never closed here.
		fos.write(bos.toByteArray(), 0, bos.toByteArray().length);
	}

	public static void writeXMLDocument(Document doc, OutputStream out)	throws FileNotFoundException, TransformerConfigurationException, TransformerException 
	{
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(out);
		transformer.setOutputProperty(OutputKeys.INDENT,"yes");
		transformer.transform(source, result);
	}

	/**
	 * This method accepts a SORASCS XML script and parses it into a sequence of actions. Actions, as in SORASCS, correspond to
	 * services so parsing also involves mapping form XML to service instance.
	 * @param script XML document representing SORASCS automation script which is to be parsed
	 */
	private void parseScript(String script)
	{
		Document doc = null;
		try {
			doc = loadXMLDocument(script);
		} catch (Exception e) {
			logger.error("Error occurred.", e);
			System.exit(1);
		}

		// The collections are rebuilt so a second parse does not accumulate entries. The History
		// service added in the constructor is dropped here and re-added below only when
		// includeHistory is set.
		scriptEntries = new ArrayList<Element>();
		servicesUsed = new HashSet<Service>();

		initializeRequiredServices();

		NodeList nl;
		
		// Sections are processed in this fixed order, which defines the order of the generated
		// steps. Only the first element of each section name is read.
		String[] sections = {"Procedures", "PreProcessing", "Processing", "Generate", "PostProcessing", "Reports"};
		// This compiled pattern is not kept.
		Pattern.compile("\\$\\{*\\}");

		for (String section : sections) {
			//For each section of the document
			nl = doc.getElementsByTagName(section);

			//If that section doesn't exist, so what.
			if ((nl == null) || (nl.getLength() < 1)) 
				continue;

			//We can handle a list of subnodes within the section.
			nl = nl.item(0).getChildNodes();
			if (nl == null) continue;

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element elt = (Element) n;
					
					//We consider the tag name of the element to make sense, and it converts to the service below.
					String tagName = getTagName(elt);
					Service s = mapping.get(tagName);
					// An unmapped tag ends the program, so every tag in the script must appear in
					// the mapping file.
					if (s == null) {
						logger.info("No service known for tag '" + tagName + "'.  Terminating.");
						System.exit(1);
					}
					scriptEntries.add(elt);
					servicesUsed.add(s);
					
					NamedNodeMap attributes = elt.getAttributes();
					for (int j = 0; j < attributes.getLength(); j++) {
						Attr att = (Attr) attributes.item(j);
						// Only the first ${...} in each attribute is registered as a process
						// input. For "${a}/${b}", only "a" is added.
						if (att.getValue().contains("${")) {
							String variable = att.getValue().substring(att.getValue().indexOf("{") + 1, att.getValue().indexOf("}"));
							variables.add(variable);
						}
					}
				}
			}
		}
		
		// Results are collected from every Results element. The LinkedHashSet keeps first-seen
		// order and drops duplicate names.
		NodeList resultsList = doc.getElementsByTagName("Results");
		if (resultsList  != null && resultsList .getLength() > 0) {
			for (int i = 0; i < resultsList.getLength(); i++) {
				Element result = (Element) resultsList.item(i);
				NodeList childNodes = result.getChildNodes();
				for (int j = 0; j < childNodes.getLength(); j++) {
					if (childNodes.item(j) instanceof Element) {
						results.add(((Element) childNodes.item(j)).getTagName());
					}
				}
			}
		}
		
		// History is registered after the sections, so later steps can rely on
		// mapping.get("History"). Those steps fail if includeHistory is false.
		if (includeHistory) {
			Service history = new HistoryService("HistoryService", "http://localhost:8080/sorascs/HistoryService");
			servicesUsed.add(history);
			mapping.put("History", history);
		}
	}

	private void initializeRequiredServices() {
	}

	/**
	 * This method reads a file that translated from a SORASCS script or scripting language to an XML representation. This map
	 * is used to fill the hashmap by linking actions in that language to a Service class that holds the means for using that
	 * service in BPEL terms.
	 * @param mappingFile The mapping file name.
	 */
	private void parseMapping(String mappingFile)
	{
		Document doc = null;
		// This replaces the map filled by the no-argument constructor, so History exists again
		// only after parseScript.
		mapping = new HashMap<String,Service>();
		try {
			doc = loadXMLDocument(mappingFile);
		} catch (Exception e) {
			logger.error("Error occurred.", e);
			System.exit(1);
		}

		NodeList nl = doc.getElementsByTagName("mapping");
		if (nl == null) return;
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element elt = (Element) n;
				String scriptName = elt.getAttribute("scriptName");
				String serviceName = elt.getAttribute("serviceName");
				String serviceLocation = elt.getAttribute("serviceLocation");
				Map<String,String> paramValues = new HashMap<String,String>();
				Map<String,String> script2Service = new HashMap<String,String>();
				Map<String,String> service2Script = new HashMap<String,String>();
				boolean auto = false;
				NodeList children = elt.getChildNodes();
				if (children != null) {
					for (int j = 0; j < children.getLength(); j++) {
						n = children.item(j);
						if (n.getNodeType() == Node.ELEMENT_NODE) {
							elt = (Element) n;
							// autoParamTranslation both sets the flag and is read like a parameter
							// below, so its attributes may also add a mapping.
							if (elt.getTagName().equals("autoParamTranslation")) {
								auto = true;
							} else if (elt.getTagName().equals("parameter")) {
								// NOP: allow method to continue below
							} else {
								continue;
							}
							
							String scriptParam = elt.getAttribute("scriptParam");
							String serviceParam = elt.getAttribute("serviceParam");
							// A parameter without scriptParam is a fixed value for serviceParam.
							// Otherwise a two-way name mapping is recorded. Duplicate names keep
							// the last one.
							if (scriptParam == null || "".equals(scriptParam)) {
								paramValues.put(serviceParam,elt.getAttribute("value"));
							} else {
								script2Service.put(scriptParam,serviceParam);
								service2Script.put(serviceParam,scriptParam);
							}
						}
					}
				}

				Service s = new Service(serviceName,serviceLocation,script2Service,service2Script,auto);
				for (Entry<String,String> entry : paramValues.entrySet()) {
					s.setParamValue(entry.getKey(),entry.getValue());
				}
				mapping.put(scriptName,s);
			}
		}
	}

	/**
	 * This method copies all of the required service WSDLs into the local directory.
	 * @param whereToPut The directory to which the local environment lives.
	 * @return True if successful, otherwise terminates the application with an error indicated.
	 */
	private boolean downloadWsdls(String whereToPut)
	{
		// The "services" directory is created non-recursively, so rootDir must already exist.
		// generateBPELPostParsing ensures it does.
		File servicesDir = new File(whereToPut + File.separator + "services");
		servicesDir.mkdir();
		assert(servicesDir.exists());

		try {
			InputStream in;
			Document document;
			for (Service service : servicesUsed) {
				String wsdl = service.getLocation();
				// A location starting with "client" is fetched from the local server. The process
				// then needs the client URL as an input variable.
				if (wsdl.startsWith("client")) {
					wsdl = wsdl.replace("client", "http://localhost:8080");
					variables.add("sorascs-client-url");
				}
				String serviceName = service.getName();
				if (!wsdl.endsWith("?wsdl")) {
					wsdl = wsdl+"?wsdl";
				}
				URL url = new URL(wsdl);
				try {
					in = url.openStream();
				} catch (Exception e) {
					wsdl = wsdl+"="+service.getName()+".wsdl";
					url = new URL(wsdl);
					in = url.openStream();
				}
				try {
					document = setDoc(service, in);
				} catch (Exception e) {
					wsdl = wsdl+"="+service.getName()+".wsdl";
					url = new URL(wsdl);
					in = url.openStream();
					document = setDoc(service, in);
				}
				saveXMLDocument(document, serviceName+".wsdl", servicesDir);
				// This relies on generatedFiles having been created by generateBPELPostParsing
				// before this call.
				generatedFiles.add("services/"+serviceName+".wsdl");
			}
		} catch (Exception e) {
			logger.error("Could not download the WSDLs for services. Terminating.", e);
			System.exit(1);
		}
		return true;
	}

	private Document setDoc(Service service, InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is turned on for WSDL parsing.
		domFactory.setNamespaceAware(true); // never forget this!
		// Do not resolve external entities
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = domFactory.newDocumentBuilder();
		Document document = builder.parse(in);
		// setDocument derives the namespace, port and operations. Everything later depends on this
		// call.
		service.setDocument(document);
		return document;
	}

	/**
	 * This method generates the header and necessary namespace references for assets created in an ODE
	 * deployment. It considers the default namespace and naming of services, processes, and variables but
	 * does not not generate them.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @return The top-level (process) Element in the BPEL document tree.
	 */
	private Element generateBPELHeader(String NameOfScript, Document doc) {
		String address = "http://example.com/" + NameOfScript;
		String processStr = NameOfScript + "_Process";

		doc.setXmlVersion("1.0");

		Element process = doc.createElement("bpel:process");
		doc.appendChild(process);
		process.setAttribute("xmlns:bpel", "http://docs.oasis-open.org/wsbpel/2.0/process/executable");
		process.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
		process.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		process.setAttribute("xmlns:vprop", "http://docs.oasis-open.org/wsbpel/2.0/varprop");
		process.setAttribute("xmlns:plnk", "http://docs.oasis-open.org/wsbpel/2.0/plnktype");
		process.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		process.setAttribute("xmlns:Interface", address + "/Interface");
		process.setAttribute("xmlns:this", address + "/" + processStr);
		process.setAttribute("xmlns:External_Services", address + "/External_Services");
		// Each used service's name becomes a namespace prefix, so service names must be valid XML
		// prefixes.
		for (Service service : servicesUsed) {
			process.setAttribute("xmlns:" + service.getName(), service.getNamespace());
		}
		process.setAttribute("xmlns:diag", address);
		process.setAttribute("xmlns:xml", "http://www.w3.org/XML/1998/namespace");
		process.setAttribute("xmlns:atomic", "http://ode.apache.org/atomicScope");
		process.setAttribute("queryLanguage", "urn:oasis:names:tc:wsbpel:2.0:sublang:xpath2.0");
		process.setAttribute("expressionLanguage", "urn:oasis:names:tc:wsbpel:2.0:sublang:xpath2.0");
		process.setAttribute("name", processStr);
		process.setAttribute("targetNamespace", address + "/" + processStr);
		return process;
	}

	/**
	 * This method generates the import statements in the BPEL file being created that reference services
	 * being used as well as WSDL files that reflect partners to be used and "this" for non-canonical process
	 * document reference.  WSDL filenames generated by this method are hardcoded as in function for now, the
	 * risk being that they are not correct.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param process The top-level element (the process's root Element) under which import statements should be generated.
	 */
	private void generateBPELImports(String NameOfScript, Document doc, Element process) {
		String address = "http://example.com/" + NameOfScript;
		String processStr = NameOfScript + "_Process";

		Element imp = doc.createElement("bpel:import");
		process.appendChild(imp);
		imp.setAttribute("namespace", address);
		imp.setAttribute("location", NameOfScript + ".wsdl");
		imp.setAttribute("importType", "http://schemas.xmlsoap.org/wsdl/");

		imp = doc.createElement("bpel:import");
		process.appendChild(imp);
		imp.setAttribute("namespace", address + "/" + processStr);
		imp.setAttribute("location", NameOfScript + "-" + processStr + ".wsdl");
		imp.setAttribute("importType", "http://schemas.xmlsoap.org/wsdl/");

		for (Service service : servicesUsed) {
			imp = doc.createElement("bpel:import");
			process.appendChild(imp);
			imp.setAttribute("namespace", service.getNamespace());
			imp.setAttribute("location", "services/" + service.getName() + ".wsdl");
			imp.setAttribute("importType", "http://schemas.xmlsoap.org/wsdl/");
		}
	}

	/**
	 * This method generates the partnerLink elements used in BPEL to define the partners involved in the communications
	 * that will occur in the workflow being generated.  Partners are defined in the WSDL files that are generated in order
	 * to represent the generated execution environment and to represent the services that are being consumed in the script.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param process The top-level element (the process's root Element) under which partnerLink statements should be generated.
	 */
	private void generateBPELPartnerLinks(String NameOfScript, Document doc, Element process) {
		String processStr = NameOfScript + "_Process";
		// This requires a non-empty script name. charAt(0) throws on an empty name.
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);

		Element links = doc.createElement("bpel:partnerLinks");
		process.appendChild(links);

		Element partner = doc.createElement("bpel:partnerLink");
		links.appendChild(partner);
		partner.setAttribute("name", nameOfScript + "_ProcessAndInterfacePlkVar");
		partner.setAttribute("partnerLinkType", "diag:" + NameOfScript + "_ProcessAndInterface");
		partner.setAttribute("myRole", NameOfScript + "_Process_for_Interface");

		for (Service service : servicesUsed) {
			String name = service.getName();
			partner = doc.createElement("bpel:partnerLink");
			links.appendChild(partner);
			// This partner link naming scheme must match generateBPELWSDL,
			// generateDeployDescriptor and the invokes in generateBPELSequence exactly.
			partner.setAttribute("name", "external_ServicesAnd" + processStr + "For" + name + "ImplPortPlkVar");
			partner.setAttribute("partnerLinkType", "diag:External_ServicesAnd" + processStr + "For" + name + "ImplPortPlk");
			partner.setAttribute("initializePartnerRole", "true");
			partner.setAttribute("partnerRole", "External_Services_for_" + processStr);
		}
	}

	/**
	 * This method generates the variables that are defined in the BPEL workflow.  Messages are used to package the data that
	 * will be transmitted to and received from partners in the workflow.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param process The top-level element (the process's root Element) under which variables should be generated.
	 */
	private void generateBPELVariables(String NameOfScript, Document doc, Element process) {
		String processStr = NameOfScript + "_Process";
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);

		Element variables = doc.createElement("bpel:variables");
		process.appendChild(variables);

		Element var = doc.createElement("bpel:variable");
		variables.appendChild(var);
		var.setAttribute("name", "thisEventStartMessageRequest");
		var.setAttribute("messageType","this:EventStartMessageRequest");

		var = doc.createElement("bpel:variable");
		variables.appendChild(var);
		var.setAttribute("name", "thisEventStartMessageResponse");
		var.setAttribute("messageType","this:EventStartMessageResponse");
		
		var = doc.createElement("bpel:variable");
		variables.appendChild(var);
		var.setAttribute("name", "thisWorkflowId");
		var.setAttribute("type","xs:string");
		
		if (includeHistory) {
			Service history = mapping.get("History");
			String operation = "endWorkflow";
			var = doc.createElement("bpel:variable");
			variables.appendChild(var);
			var.setAttribute("name", history.getName() + operation + "Msg0");
			var.setAttribute("messageType", history.getName() + ":" + operation);

			var = doc.createElement("bpel:variable");
			variables.appendChild(var);
			var.setAttribute("name", history.getName() + operation + "ResponseMsg0");
			var.setAttribute("messageType", history.getName() + ":" + operation+"Response");
		}

		// Each use of a service gets its own variables, suffixed with a per-service count. The
		// second use of a service yields Msg1 and ResponseMsg1.
		Map<Service,Integer> serviceCounts = new HashMap<Service,Integer>();
		
		for (Element e : scriptEntries) {
			String tagName = getTagName(e);
			Service s = mapping.get(tagName);
			ServiceOperation op = s.getOperation();
			// This return value is discarded.
			s.getDocument();
			Integer c = serviceCounts.get(s);
			int count;
			if (c == null) count = 0;
			else count = (int) c;
			String name = s.getName();
			
			String opName = op.getTransform();
			var = doc.createElement("bpel:variable");
			variables.appendChild(var);
			var.setAttribute("name", name + opName + "Msg" + count);
			var.setAttribute("messageType", name + ":" + opName);

			var = doc.createElement("bpel:variable");
			variables.appendChild(var);
			var.setAttribute("name", name + opName + "ResponseMsg" + count);
			var.setAttribute("messageType", name + ":" + opName+"Response");

			opName = op.getDone();
			if (opName != null) {
				var = doc.createElement("bpel:variable");
				variables.appendChild(var);
				var.setAttribute("name", name + opName + "Msg" + count);
				var.setAttribute("messageType", name + ":" + opName);

				var = doc.createElement("bpel:variable");
				variables.appendChild(var);
				var.setAttribute("name", name + opName + "ResponseMsg" + count);
				var.setAttribute("messageType", name + ":" + opName+"Response");
			}

			opName = op.getResult();
			if (opName != null) {
				var = doc.createElement("bpel:variable");
				variables.appendChild(var);
				var.setAttribute("name", name + opName + "Msg" + count);
				var.setAttribute("messageType", name + ":" + opName);

				var = doc.createElement("bpel:variable");
				variables.appendChild(var);
				var.setAttribute("name", name + opName + "ResponseMsg" + count);
				var.setAttribute("messageType", name + ":" + opName+"Response");
			}
			
			serviceCounts.put(s,count+1);
		}
	}

	private String getTagName(Element e) {
		String tagName = e.getTagName();
		if ("OraReports".equals(tagName)) tagName = e.getAttribute("reportType").replaceAll(" ", "");
		return tagName;
	}

	/**
	 * This method generates the initializations of the variables generated above They are initialized in the
	 * beginning of the BPEL file produced by storing the initialized within a <sequence> tag.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param process The top-level element (the process's root Element) under which variables should be generated.
	 * @return The Element representing the <sequence> tag that holds the variable initialization statements (as documented above).
	 */
	private Element generateBPELVariableInit(String NameOfScript, Document doc, Element process) {
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);

		Element sequence = doc.createElement("bpel:sequence");
		process.appendChild(sequence);

		Element recv = doc.createElement("bpel:receive");
		sequence.appendChild(recv);
		recv.setAttribute("partnerLink", nameOfScript + "_ProcessAndInterfacePlkVar");
		recv.setAttribute("portType","this:ForInterface");
		recv.setAttribute("operation","EventStartMessage");
		recv.setAttribute("variable","thisEventStartMessageRequest");
		recv.setAttribute("createInstance","yes");

		Element assign = doc.createElement("bpel:assign");
		sequence.appendChild(assign);

		Map<Service,Integer> serviceCounts = new HashMap<Service,Integer>();
		for (Element e : scriptEntries) {
			Service s = mapping.get(getTagName(e));
			generateVariableInit(doc, assign, serviceCounts, s);
		}
		// History is initialised after all script entries, so it gets the next count for that
		// service. When History never appears in the script, the count is 0, which matches
		// HistoryServiceendWorkflowMsg0 used in generateBPELEnding.
		if (includeHistory)
			generateVariableInit(doc, assign, serviceCounts, mapping.get("History"));
		
		// With no declared results, the response still needs its single "result" child, matching
		// the interface schema.
		if (results.isEmpty()) {
			Element copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);

			Element from = doc.createElement("bpel:from");
			copy.appendChild(from);
			Element literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			Element msg = doc.createElement("this:EventStartMessageResponse");
			literal.appendChild(msg);
			Element result = doc.createElement("result");
			msg.appendChild(result);

			Element to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$thisEventStartMessageResponse.body"));
		} else {
			Element copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);

			Element from = doc.createElement("bpel:from");
			copy.appendChild(from);
			Element literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			Element oper = doc.createElement("this:EventStartMessageResponse");
			literal.appendChild(oper);
			for (String result : results) {
				oper.appendChild(doc.createElement(result));
			}

			Element to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$thisEventStartMessageResponse.body"));
		}

		return sequence;
	}

	private void generateVariableInit(Document doc, Element assign, Map<Service, Integer> serviceCounts, Service s) {
		// This return value is discarded.
		s.getDocument();
		Integer c = serviceCounts.get(s);
		int count;
		if (c == null) count = 0;
		else count = (int) c;
		String name = s.getName();

		ServiceOperation op = s.getOperation();
		Element copy = doc.createElement("bpel:copy");
		assign.appendChild(copy);
		Element from = doc.createElement("bpel:from");
		copy.appendChild(from);
		Element literal = doc.createElement("bpel:literal");
		from.appendChild(literal);
		Element oper = doc.createElement(name + ":" + op.getTransform());
		literal.appendChild(oper);
		for (String p : op.getTransformParameters()) {
			oper.appendChild(doc.createElement(p));
		}
		Element to = doc.createElement("bpel:to");
		copy.appendChild(to);
		to.appendChild(doc.createTextNode("$" + name + op.getTransform() + "Msg" + count + ".parameters"));

		if (op.getDone() != null) {
			copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			from = doc.createElement("bpel:from");
			copy.appendChild(from);
			literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			oper = doc.createElement(name + ":" + op.getDone());
			literal.appendChild(oper);
			for (String p : op.getDoneParameters()) {
				oper.appendChild(doc.createElement(p));
			}
			to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$" + name + op.getDone() + "Msg" + count + ".parameters"));
		}

		if (op.getResult() != null) {
			copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			from = doc.createElement("bpel:from");
			copy.appendChild(from);
			literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			oper = doc.createElement(name + ":" + op.getResult());
			literal.appendChild(oper);
			for (String p : op.getResultParams()) {
				oper.appendChild(doc.createElement(p));
			}
			to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$" + name + op.getResult() + "Msg" + count + ".parameters"));
		}

		// The counter increments after use, so the next call for the same service targets
		// Msg<count+1>.
		serviceCounts.put(s, ++count);
	}

	/**
	 * This method generates the executed actions of the BPEL workflow instance being generated. That is, the heart
	 * of the process is created to call services in the priority defined in the SORASCS script. The results of these
	 * services are not made visible in the process unless it is required. However, output bindings are stored in
	 * variables internal to the process.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param sequence The descendent element (the <bpel:sequence>'s Element) under which actions should be generated.
	 */
	private void generateBPELSequence(String NameOfScript, Document doc, Element sequence) {
		String processStr = NameOfScript + "_Process";
		String last = "$thisEventStartMessageRequest.body/dirIn";
		
		Map<Service,Integer> serviceCounts = new HashMap<Service,Integer>();
		int step = 1;

		Service service;
		Integer c;
		int count;
		ServiceOperation op;
		for (Element e : scriptEntries) {
			service = mapping.get(getTagName(e));
			op = service.getOperation();
			boolean async = (op.getDone() != null);

			c = serviceCounts.get(service);
			if (c == null) count = 0;
			else count = (int) c;
			Comment comment = doc.createComment("******** BEGIN: " + getTagName(e) + "********");
			sequence.appendChild(comment);

			Element assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);

			Set<String> serviceParameters = new HashSet<String>();
			// The last transform parameter is the properties parameter, which is filled separately
			// below, so the loop stops one short.
			for (int i = 0; i < op.tParams.size()-1; i++) {
				String param = op.tParams.get(i);
				
				// An "input" parameter not set explicitly on the script element is fed from the
				// previous step's output. For the first step that is the request's dirIn.
				if (param.contains("input") && !e.hasAttribute("inputDirectory") && !e.hasAttribute(param)) {
					Element copy = doc.createElement("bpel:copy");
					assign.appendChild(copy);

					Element from = doc.createElement("bpel:from");
					copy.appendChild(from);
					Element to = doc.createElement("bpel:to");
					copy.appendChild(to);
					
					processValue(doc, from, last, true);
					to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+param));
				} else if (param.startsWith("out") && !e.hasAttribute("outputDirectory") && !e.hasAttribute(param)) {
					Element copy = doc.createElement("bpel:copy");
					assign.appendChild(copy);

					Element from = doc.createElement("bpel:from");
					copy.appendChild(from);
					Element to = doc.createElement("bpel:to");
					copy.appendChild(to);
					
					last = "concat($thisEventStartMessageRequest.body/workspace,'/temp"+(step++)+"')";
					last = processValue(doc, from, last, true);
					to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+param));
				} else if (!param.equals(op.getPropertiesParameterName()) ) {
					Element copy = doc.createElement("bpel:copy");
					assign.appendChild(copy);
					Element from = doc.createElement("bpel:from");
					copy.appendChild(from);
					Element to = doc.createElement("bpel:to");
					copy.appendChild(to);

					String scriptParam = service.convertParameterFromService(param);
					String scriptParamVal = "";
					if (scriptParam == null) {
						scriptParamVal = service.getParamValue(param);
					} else {
						scriptParamVal = e.getAttribute(scriptParam);
					}
					
					// An explicit outputDirectory likewise becomes the input for the next step.
					if ("outputDirectory".equals(scriptParam)) {
						last = scriptParamVal;
					}
					
					scriptParamVal = processValue(doc, from, scriptParamVal, true);

					to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+param));
					// Script attributes consumed here are recorded so they are not also emitted as
					// property entries below.
					serviceParameters.add(scriptParam);
				}
			}
			
			assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);

			Element copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			Element from = doc.createElement("bpel:from");
			copy.appendChild(from);
			Element literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			Element parameters = doc.createElement("parameters");
			literal.appendChild(parameters);

			Element entry = doc.createElement("entry");
			parameters.appendChild(entry);
			Element key = doc.createElement("key");
			entry.appendChild(key);
			key.appendChild(doc.createTextNode("SORASCS.user"));
			Element value = doc.createElement("value");
			entry.appendChild(value);
			// "$username$" and "$workflowId$" are placeholders. The assigns after the wait
			// overwrite them with the request's username and workflowId.
			value.appendChild(doc.createTextNode("$username$"));

			entry = doc.createElement("entry");
			parameters.appendChild(entry);
			key = doc.createElement("key");
			entry.appendChild(key);
			key.appendChild(doc.createTextNode("SORASCS.session"));
			value = doc.createElement("value");
			entry.appendChild(value);
			value.appendChild(doc.createTextNode("12345"));

			entry = doc.createElement("entry");
			parameters.appendChild(entry);
			key = doc.createElement("key");
			entry.appendChild(key);
			key.appendChild(doc.createTextNode("SORASCS.workflowId"));
			value = doc.createElement("value");
			entry.appendChild(value);
			value.appendChild(doc.createTextNode("$workflowId$"));

			NamedNodeMap attributes = e.getAttributes();
			Map<String,String> redo = new HashMap<String,String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				if (!serviceParameters.contains(attr.getName())) {
					String convertParameterFromScript = service.convertParameterFromScript(attr.getName());
					if (convertParameterFromScript == null) {
						logger.warn("Warning: " + attr.getName() + " has no corresponding mapping for script element " + getTagName(e) + "...Ignoring");
					} else {
						entry = doc.createElement("entry");
						parameters.appendChild(entry);
						key = doc.createElement("key");
						entry.appendChild(key);
						key.appendChild(doc.createTextNode(convertParameterFromScript));
						value = doc.createElement("value");
						entry.appendChild(value);

						String result = processValue(doc, value, attr.getValue(), false);
						// A value that came out as a concat() expression is not a usable literal
						// inside the property map. It is recorded so it can be copied in
						// afterwards as an expression.
						if (result.contains("concat")) {
							redo.put(convertParameterFromScript, result);
						}
					}
				}
			}

			Element to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+op.getPropertiesParameterName()));
			
			// A one-second wait is placed between initialising the properties literal and
			// overwriting its entries.
			Element wait = doc.createElement("bpel:wait");
			sequence.appendChild(wait);
			Element forElt = doc.createElement("bpel:for");
			wait.appendChild(forElt);
			forElt.appendChild(doc.createTextNode("'PT1S'"));

			assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);

			copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			from = doc.createElement("bpel:from");
			copy.appendChild(from);
			from.appendChild(doc.createTextNode("$thisEventStartMessageRequest.body/username"));
			to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+op.getPropertiesParameterName()+"/entry[key='SORASCS.user']/"+"value"));

			assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);

			copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			from = doc.createElement("bpel:from");
			copy.appendChild(from);
			from.appendChild(doc.createTextNode("$thisEventStartMessageRequest.body/workflowId"));
			to = doc.createElement("bpel:to");
			copy.appendChild(to);
			to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+op.getPropertiesParameterName()+"/entry[key='SORASCS.workflowId']/value"));

			// This copies concat expressions into their property entries, replacing the raw text
			// written into the literal above.
			for (Entry<String,String> otherParam : redo.entrySet()) {
				copy = doc.createElement("bpel:copy");
				assign.appendChild(copy);
				from = doc.createElement("bpel:from");
				copy.appendChild(from);
				from.appendChild(doc.createTextNode(otherParam.getValue()));
				to = doc.createElement("bpel:to");
				copy.appendChild(to);
				to.appendChild(doc.createTextNode("$"+service.getName()+op.getTransform()+"Msg"+count+".parameters/"+op.getPropertiesParameterName()+"/entry[key='"+otherParam.getKey()+"']/value"));
			}

			// For services at a "client" location, the partner endpoint is rebound at runtime to
			// the URL passed in the request's sorascs-client-url field.
			if (service.isClient()) {
				assign = doc.createElement("bpel:assign");
				sequence.appendChild(assign);
				copy = doc.createElement("bpel:copy");
				assign.appendChild(copy);
				from = doc.createElement("bpel:from");
				copy.appendChild(from);
				from.appendChild(doc.createTextNode("concat($thisEventStartMessageRequest.body/sorascs-client-url,'')"));
				to = doc.createElement("bpel:to");
				copy.appendChild(to);
				to.setAttribute("partnerLink", "external_ServicesAnd" + NameOfScript + "_ProcessFor" + service.getName() + "ImplPortPlkVar");
			}
			
			// An asynchronous service is submitted, then polled every 10 seconds through its done
			// operation until that operation returns true. After that its result operation is
			// invoked, if it has one. The submit response (a job id) is fed into the done and
			// result requests.
			if (async) {
				Element invoke = doc.createElement("bpel:invoke");
				sequence.appendChild(invoke);
				invoke.setAttribute("partnerLink", "external_ServicesAnd" + processStr + "For" + service.getName() + "ImplPortPlkVar");
				invoke.setAttribute("portType", service.getName() + ":" + service.getName());
				invoke.setAttribute("operation", op.getTransform());
				invoke.setAttribute("inputVariable", service.getName() + op.getTransform() + "Msg" + count);
				invoke.setAttribute("outputVariable", service.getName() + op.getTransform() + "ResponseMsg" + count);

				assign = doc.createElement("bpel:assign");
				sequence.appendChild(assign);
				copy = doc.createElement("bpel:copy");
				assign.appendChild(copy);
				from = doc.createElement("bpel:from");
				copy.appendChild(from);
				from.appendChild(doc.createTextNode("$" + service.getName() + op.getTransform() + "ResponseMsg" + count + ".parameters/return"));
				to = doc.createElement("bpel:to");
				copy.appendChild(to);
				// This assumes the done operation's first parameter is the one that takes the
				// submit return value.
				to.appendChild(doc.createTextNode("$" + service.getName() + op.getDone() + "Msg" + count + ".parameters/" + op.getDoneParameters().get(0)));

				invoke = doc.createElement("bpel:invoke");
				sequence.appendChild(invoke);
				invoke.setAttribute("partnerLink", "external_ServicesAnd" + processStr + "For" + service.getName() + "ImplPortPlkVar");
				invoke.setAttribute("portType", service.getName() + ":" + service.getName());
				invoke.setAttribute("operation", op.getDone());
				invoke.setAttribute("inputVariable", service.getName() + op.getDone() + "Msg" + count);
				invoke.setAttribute("outputVariable", service.getName() + op.getDone() + "ResponseMsg" + count);

				Element whileElt = doc.createElement("bpel:while");
				sequence.appendChild(whileElt);
				Element condition = doc.createElement("bpel:condition");
				whileElt.appendChild(condition);
				condition.appendChild(doc.createTextNode("($" + service.getName() + op.getDone() + "ResponseMsg" + count + ".parameters/return = false ())"));
				Element seq = doc.createElement("bpel:sequence");
				whileElt.appendChild(seq);
				wait = doc.createElement("bpel:wait");
				seq.appendChild(wait);
				forElt = doc.createElement("bpel:for");
				wait.appendChild(forElt);
				forElt.appendChild(doc.createTextNode("'PT10S'"));
				invoke = doc.createElement("bpel:invoke");
				seq.appendChild(invoke);
				invoke.setAttribute("partnerLink", "external_ServicesAnd" + processStr + "For" + service.getName() + "ImplPortPlkVar");
				invoke.setAttribute("portType", service.getName() + ":" + service.getName());
				invoke.setAttribute("operation", op.getDone());
				invoke.setAttribute("inputVariable", service.getName() + op.getDone() + "Msg" + count);
				invoke.setAttribute("outputVariable", service.getName() + op.getDone() + "ResponseMsg" + count);

				if (op.getResult()!=null) {
					assign = doc.createElement("bpel:assign");
					sequence.appendChild(assign);
					copy = doc.createElement("bpel:copy");
					assign.appendChild(copy);
					from = doc.createElement("bpel:from");
					copy.appendChild(from);
					from.appendChild(doc.createTextNode("$" + service.getName() + op.getTransform() + "ResponseMsg" + count + ".parameters/return"));
					to = doc.createElement("bpel:to");
					copy.appendChild(to);
					to.appendChild(doc.createTextNode("$" + service.getName() + op.getResult() + "Msg" + count + ".parameters/" + op.getResultParams().get(0)));

					invoke = doc.createElement("bpel:invoke");
					sequence.appendChild(invoke);
					invoke.setAttribute("partnerLink", "external_ServicesAnd" + processStr + "For" + service.getName() + "ImplPortPlkVar");
					invoke.setAttribute("portType", service.getName() + ":" + service.getName());
					invoke.setAttribute("operation", op.getResult());
					invoke.setAttribute("inputVariable", service.getName() + op.getResult() + "Msg" + count);
					invoke.setAttribute("outputVariable", service.getName() + op.getResult() + "ResponseMsg" + count);
				}
			} else {
				Element invoke = doc.createElement("bpel:invoke");
				sequence.appendChild(invoke);
				invoke.setAttribute("partnerLink", "external_ServicesAnd" + processStr + "For" + service.getName() + "ImplPortPlkVar");
				invoke.setAttribute("portType", service.getName() + ":" + service.getName());
				invoke.setAttribute("operation", op.getTransform());
				invoke.setAttribute("inputVariable", service.getName() + op.getTransform() + "Msg" + count);
				invoke.setAttribute("outputVariable", service.getName() + op.getTransform() + "ResponseMsg" + count);	
			}

			comment = doc.createComment("******** END: " + getTagName(e) + "********");
			sequence.appendChild(comment);
			// The per-service counter must advance in the same order as in generateBPELVariables
			// and generateVariableInit. Otherwise a repeated service would reference the wrong
			// Msg<n> variable.
			serviceCounts.put(service, ++count);
		}
	}

	/**
	 * This recursively builds nested concat(a, concat(b, c)) from alternating text and variable
	 * tokens. Empty tokens are skipped, but they still advance the index, which keeps the parity
	 * intact. vEven decides whether even or odd indices are request-body variables. Anything else
	 * is quoted text.
	 */
	private static String generateConcat(int i, String[] tokens, boolean vEven) {
		String concatCall = "concat({0},{1})";
		// Past the end it returns "". If the final token was empty, the enclosing concat receives
		// an empty second argument.
		if (i == tokens.length) {
			return "";
		} else if (tokens[i].equals("")) {
			return generateConcat(++i, tokens, vEven);
		} else {
			if (i == (tokens.length-1)) {
				if ( (i%2 == 0 && vEven) || (i%2 != 0 && !vEven) )
					return "$thisEventStartMessageRequest.body/" + tokens[i];
				else
					return "'" + tokens[i] + "'";
			} else if ( (i%2 == 0 && vEven) || (i%2 != 0 && !vEven) ) {
				return MessageFormat.format(concatCall, "$thisEventStartMessageRequest.body/" + tokens[i], generateConcat(i+1, tokens, vEven));
			} else {
				return MessageFormat.format(concatCall, "'" + tokens[i] + "'", generateConcat(i+1, tokens, vEven));
			}
		}
	}

	/**
	 * This returns a description of a bpel:to assignment operation in XML. A bpel:to can reference
	 * the value in (or a part of) a partnerlink, a constant value, or an expression generated from
	 * the &lt;Default&gt; element in the scripts. The first two are handled as &lt;bpel:from&gt;
	 * elements with the constant value or link specified as is the convention in ODE/BPEL. The
	 * latter case requires that the literal be converted to an expression and that it be specified
	 * as text within the &lt;bpel:from&gt; element.
	 * @param doc The parent document of the element being specified.
	 * @param from The element representing the &lt;bpel:from&gt; statement being processed whose values
	 * 				should be processed in order to be converted to an expression if necessary.
	 * @param val The value specified between two ${} brackets. These strings are processed to determine
	 * 				whether they are a link (referring to a variable like "dirIn") or a constant.
	 * @param needsLiteral Indicates whether the string value should be encapsulated in a &lt;bpel:literal&gt;
	 * 				element.
	 * @return The text that was placed in the element.
	 */
	private String processValue(Document doc, Element from, String val, boolean needsLiteral) {
		// Backslashes become forward slashes first, so Windows paths in script attributes turn
		// into XPath-safe paths. A later "/" also forces the quoted-string branch below.
		val = val.replaceAll("\\\\", "/");
		if (val.contains("${")) {
			Text textNode;
			// Splitting on "$" turns "${a}/x${b}" into ["", "{a}/x", "{b}"]. The first token is
			// empty when the value starts with a variable.
			String[] tokens = val.split("\\$");
			// This handles a single leading variable with optional trailing text. For example
			// "${dirIn}/sub" gives global "dirIn" and rest "/sub", which becomes
			// concat($thisEventStartMessageRequest.body/dirIn,'/sub').
			if (tokens.length == 2 && tokens[0].equals("")) {
				//  generate concat and return that
				String global = tokens[1].substring(1,tokens[1].indexOf("}"));
				String rest = tokens[1].substring(tokens[1].indexOf("}")+1);
				if (!"".equals(rest)) {
					String call = generateConcat(0, new String[] {global,rest}, true);
					textNode = doc.createTextNode(call);
					from.appendChild(textNode);
					return textNode.getTextContent();
				} else {
					textNode = doc.createTextNode("$thisEventStartMessageRequest.body/" + global);
					from.appendChild(textNode);
					return textNode.getTextContent();
				}
			} else {
				// Braces are stripped from each variable token, but the text after "}" stays in
				// the same token. So "{a}/x" becomes "a/x" and is treated as one variable name.
				ArrayList<String> newTokens = new ArrayList<String>();
				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i].startsWith("{")) {
						newTokens.add(tokens[i].replace("{", "").replace("}", ""));
					} else {
						newTokens.add(tokens[i]);
					}
				}
				// This tells generateConcat which parity of index holds variables. With leading
				// text, tokens alternate text, variable, text, so variables sit at odd indices and
				// variablesEven is true. The empty first token is skipped by generateConcat, but
				// the index still counts it.
				boolean variablesEven = !tokens[0].equals("");
				textNode = doc.createTextNode(generateConcat(0, newTokens.toArray(new String[0]), variablesEven));
				from.appendChild(textNode);
				return textNode.getTextContent();
			}
		}

		// Numeric values go in unquoted and without a literal wrapper, so they are evaluated as
		// XPath numbers.
		Text textNode = doc.createTextNode(val);
		try {
			new Float(val);
			from.appendChild(textNode);
			return textNode.getTextContent();
		} catch (NumberFormatException e) {
		}
		// Plain strings are wrapped in bpel:literal only when the caller asks and the value
		// contains no "$". Anything with "$" must stay an expression.
		if (needsLiteral && !val.contains("$")) {
			Element literal = doc.createElement("bpel:literal");
			from.appendChild(literal);
			literal.appendChild(textNode);
			return textNode.getTextContent();
		}

		textNode = doc.createTextNode("\"" + val + "\"");
		// A value with "$" or "/" is quoted as an XPath string, unless it is already a concat()
		// expression, which is passed through as-is. Other values are written bare.
		if (val.contains("$") || val.contains("/")) {
			if (val.contains("concat(")) {
				textNode = doc.createTextNode(val);
			} else {
				textNode = doc.createTextNode("\"" + val + "\"");
			}
		} else {
			textNode = doc.createTextNode(val);
		}
		
		from.appendChild(textNode);
		return textNode.getTextContent();
	}

	/**
	 * This method generates the end-of-workflow components in the generated BPEL process: the copies of
	 * the script results into the response, the call to the history service, and the reply.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param doc The DOM Document being generated.
	 * @param sequence The descendent element (the <bpel:sequence>'s Element) under which actions should be generated.
	 */
	private void generateBPELEnding(String NameOfScript, Document doc, Element sequence) {

		if (!results.isEmpty()) {
			Element assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);

			Element copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);

			for (String result : results) {
				Element from = doc.createElement("bpel:from");
				copy.appendChild(from);
				
				// Result tag names are looked up directly in the mapping, so each must equal a
				// mapped script name.
				Service service = mapping.get(result);
				ServiceOperation op = service.getOperation();
				// Each result reads ResponseMsg0, meaning the first use of that service. Every
				// from/to pair shares one bpel:copy.
				from.appendChild(doc.createTextNode("$" + service.getName() + op.getResult() + "ResponseMsg" + 0 + ".parameters/" + "return"));
				Element to = doc.createElement("bpel:to");
				copy.appendChild(to);
				to.appendChild(doc.createTextNode("$thisEventStartMessageResponse.body/" + result));
			}
		}
		
		if (includeHistory) {
			Element assign = doc.createElement("bpel:assign");
			sequence.appendChild(assign);
	
			Element copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			Element from0 = doc.createElement("bpel:from");
			copy.appendChild(from0);
			from0.appendChild(doc.createTextNode("$thisEventStartMessageRequest.body/username"));
	
			Element to0 = doc.createElement("bpel:to");
			copy.appendChild(to0);
			// These names are fixed at index 0, matching the single endWorkflow variable pair
			// declared in generateBPELVariables.
			to0.appendChild(doc.createTextNode("$HistoryServiceendWorkflowMsg0.parameters/username"));
			
			copy = doc.createElement("bpel:copy");
			assign.appendChild(copy);
			Element from1 = doc.createElement("bpel:from");
			copy.appendChild(from1);
			from1.appendChild(doc.createTextNode("$thisEventStartMessageRequest.body/workflowId"));
			Element to1 = doc.createElement("bpel:to");
			copy.appendChild(to1);
			to1.appendChild(doc.createTextNode("$HistoryServiceendWorkflowMsg0.parameters/workflowId"));
			
			Element invoke = doc.createElement("bpel:invoke");
			sequence.appendChild(invoke);
			invoke.setAttribute("partnerLink", "external_ServicesAnd"+NameOfScript+"_ProcessForHistoryService"+"ImplPortPlkVar");
			invoke.setAttribute("portType", "HistoryService:HistoryService");
			invoke.setAttribute("operation", "endWorkflow");
			invoke.setAttribute("inputVariable", "HistoryServiceendWorkflowMsg0");
			invoke.setAttribute("outputVariable", "HistoryServiceendWorkflowResponseMsg0");
		}

		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);
		Element reply = doc.createElement("bpel:reply");
		sequence.appendChild(reply);
		reply.setAttribute("partnerLink", nameOfScript + "_ProcessAndInterfacePlkVar");
		reply.setAttribute("portType", "this:ForInterface");
		reply.setAttribute("operation", "EventStartMessage");
		reply.setAttribute("variable", "thisEventStartMessageResponse");
	}

	/**
	 * This method generates the deployment document required for the ODE engine.  The output of the BPEL should
	 * be a *.bpel filename that is generated during the compilation process.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param bpelFileName The name of the file generated in the generateBPEL method call that compiles the BPEL.
	 * @return The deployment document that represents the document to be used in deployment.
	 */
	private Document generateDeployDescriptor(String NameOfScript, String bpelFileName) {
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true); // never forget this!
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Could not create new XML document",e);
			System.exit(1);
		}
		Document doc = builder.newDocument();

		Element deploy = doc.createElement("dd:deploy");
		doc.appendChild(deploy);

		deploy.setAttribute("xmlns:dd", "http://ode.fivesight.com/schemas/2006/06/27/dd");

		Element process = doc.createElement("dd:process");
		deploy.appendChild(process);
		process.setAttribute("xmlns:dd", "http://ode.fivesight.com/schemas/2006/06/27/dd");
		// These two namespace values use a single slash after "http:".
		process.setAttribute("xmlns:xs", "http:/www.w3.org/2001/XMLSchema");
		process.setAttribute("xmlns:xsi", "http:/www.w3.org/2001/XMLSchema-instance");
		process.setAttribute("xmlns:Interface", "http://example.com/" + NameOfScript + "/Interface");
		process.setAttribute("xmlns:diag", "http://example.com/" + NameOfScript);
		process.setAttribute("xmlns:External_Services", "http://example.com/" + NameOfScript + "/" + NameOfScript + "_Process");
		process.setAttribute("xmlns:this", "http://example.com/" + NameOfScript + "/" + NameOfScript + "_Process");
		process.setAttribute("name", "this:" + NameOfScript + "_Process");
		process.setAttribute("fileName", bpelFileName); // filename from compilation

		Element inMemory = doc.createElement("dd:in-memory");
		process.appendChild(inMemory);
		inMemory.appendChild(doc.createTextNode("true"));

		Element events = doc.createElement("dd:process-events");
		process.appendChild(events);
		events.setAttribute("generate", "none");

		Element property = doc.createElement("dd:property");
		process.appendChild(property);
		property.setAttribute("name", "PATH");
		property.appendChild(doc.createTextNode(NameOfScript));

		for (Service service : servicesUsed) {
			String name = service.getName();
			process.setAttribute("xmlns:" + name, service.getNamespace());
			Element invoke = doc.createElement("dd:invoke");
			process.appendChild(invoke);
			invoke.setAttribute("partnerLink", "external_ServicesAnd"+NameOfScript+"_ProcessFor"+name+"ImplPortPlkVar");
			Element svr = doc.createElement("dd:service");
			invoke.appendChild(svr);

			// The service's WSDL document must be loaded first, which downloadWsdls does before
			// this runs.
			svr.setAttribute("name", name+":"+service.getDocument().getDocumentElement().getAttribute("name"));
			svr.setAttribute("port", service.getPort());
		}

		Element provide = doc.createElement("dd:provide");
		process.appendChild(provide);
		provide.setAttribute("partnerLink", nameOfScript + "_ProcessAndInterfacePlkVar");
		Element svr = doc.createElement("dd:service");
		provide.appendChild(svr);
		svr.setAttribute("name", "this:CanonicServiceForInterface");
		svr.setAttribute("port","canonicPort");

		return doc;
	}

	/**
	 * This method generates the WSDL for the BPEL process and the BPEL file that is being generated
	 * by binding together the BPEL with the non-canonical representation of the process (the seperate
	 * WSDL). This file consists of some partnerLink definitions (not all) and some binding statements
	 * (somewhat odd/interesting overlap).
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @return The Document for the process that can be written to a file in other methods.
	 */
	private Document generateBPELWSDL(String NameOfScript)
	{
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true); // never forget this!
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Could not create new XML document",e);
			System.exit(1);
		}
		Document doc = builder.newDocument();

		Element definitions = doc.createElement("wsdl:definitions");
		doc.appendChild(definitions);

		definitions.setAttribute("xmlns:"+NameOfScript+"_Process", "http://example.com/"+NameOfScript+"/"+NameOfScript+"_Process");
		definitions.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
		definitions.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		definitions.setAttribute("xmlns:Interface", "http://example.com/"+NameOfScript+"/Interface");
		definitions.setAttribute("xmlns:bpel", "http://docs.oasis-open.org/wsbpel/2.0/process/executable");
		definitions.setAttribute("xmlns:bpdm", "http://www.intalio/designer/business-process-data-modeling");
		definitions.setAttribute("xmlns:diag", "http://example.com/"+NameOfScript);
		definitions.setAttribute("xmlns:vprop", "http://docs.oasis-open.org/wsbpel/2.0/varprop");
		definitions.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		definitions.setAttribute("xmlns:pnlk", "http://docs.oasis-open.org/wsbpel/2.0/plnktype");
		definitions.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		definitions.setAttribute("targetNamespace", "http://example.com/"+NameOfScript);

		Element wsdlImport = doc.createElement("wsdl:import");
		definitions.appendChild(wsdlImport);
		wsdlImport.setAttribute("namespace", "http://example.com/"+NameOfScript+"/"+NameOfScript+"_Process");
		wsdlImport.setAttribute("location", NameOfScript+"-"+NameOfScript+"_Process.wsdl");

		for (Service service : servicesUsed) {
			String name = service.getName();
			definitions.setAttribute("xmlns:"+name, service.getNamespace());
			wsdlImport = doc.createElement("wsdl:import");
			definitions.appendChild(wsdlImport);
			wsdlImport.setAttribute("namespace", service.getNamespace());
			wsdlImport.setAttribute("location", "services/"+name+".wsdl");
		}

		Element pnlk = doc.createElement("pnlk:partnerLinkType");
		definitions.appendChild(pnlk);
		pnlk.setAttribute("name", NameOfScript+"_ProcessAndInterface");
		Element role = doc.createElement("pnlk:role");
		pnlk.appendChild(role);
		role.setAttribute("name", NameOfScript+"_Process_for_Interface");
		role.setAttribute("portType", NameOfScript+"_Process:ForInterface");

		for (Service service : servicesUsed) {
			String name = service.getName();
			pnlk = doc.createElement("pnlk:partnerLinkType");
			definitions.appendChild(pnlk);
			pnlk.setAttribute("name", "External_ServicesAnd"+NameOfScript+"_ProcessFor"+name+"ImplPortPlk");
			role = doc.createElement("pnlk:role");
			pnlk.appendChild(role);
			role.setAttribute("name", "External_Services_for_"+NameOfScript+"_Process");
			role.setAttribute("portType", name+":"+name);
		}

		return doc;
	}


	/**
	 * This method generates the WSDL for the BPEL file that is being generated representing the non-canonical
	 * port. This file consists of types, datastructures, bindings, and interface declaration for the endpoint
	 * of the generated workflow. It is also necessary as part of the deployment process.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @return The Document for the process that can be written to a file in other methods.
	 */
	private Document generateInterfaceWsdl(String NameOfScript)
	{
		String nameOfScript = Character.toLowerCase(NameOfScript.charAt(0)) + NameOfScript.substring(1);
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true); // never forget this!
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Could not create new XML document",e);
			System.exit(1);
		}
		Document doc = builder.newDocument();

		Element definitions = doc.createElement("wsdl:definitions");
		doc.appendChild(definitions);

		definitions.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");
		definitions.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema");
		definitions.setAttribute("xmlns:xml", "http://www.w3.org/XML/1998/namespace");
		definitions.setAttribute("xmlns:this", "http://example.com/"+NameOfScript+"/"+NameOfScript+"_Process");
		definitions.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
		definitions.setAttribute("targetNamespace", "http://example.com/"+NameOfScript+"/"+NameOfScript+"_Process");

		Element types = doc.createElement("wsdl:types");
		definitions.appendChild(types);

		Element schema = doc.createElement("xs:schema");
		types.appendChild(schema);
		schema.setAttribute("elementFormDefault", "qualified");
		schema.setAttribute("targetNamespace", "http://example.com/"+NameOfScript+"/"+NameOfScript+"_Process");
		Element element = doc.createElement("xs:element");
		schema.appendChild(element);
		element.setAttribute("name", "EventStartMessageRequest");
		element.setAttribute("type", "this:" + NameOfScript + "_input");
		element = doc.createElement("xs:element");
		schema.appendChild(element);
		element.setAttribute("name", "EventStartMessageResponse");
		element.setAttribute("type", "this:" + NameOfScript + "_output");
		
		Element complexType = doc.createElement("xs:complexType");
		schema.appendChild(complexType);
		complexType.setAttribute("name", NameOfScript + "_input");
		Element sequence = doc.createElement("xs:sequence");
		complexType.appendChild(sequence);

		element = doc.createElement("xs:element");
		sequence.appendChild(element);
		element.setAttribute("minOccurs", "1");
		element.setAttribute("name", "username");
		element.setAttribute("type", "xs:string");

		element = doc.createElement("xs:element");
		sequence.appendChild(element);
		element.setAttribute("minOccurs", "1");
		element.setAttribute("name", "workspace");
		element.setAttribute("type", "xs:string");

		// Each ${var} found in the script becomes a required string field of the process input,
		// placed between workspace and workflowId.
		for (String var : variables) {
			element = doc.createElement("xs:element");
			sequence.appendChild(element);
			element.setAttribute("name", var);
			element.setAttribute("type", "xs:string");
			element.setAttribute("minOccurs", "1");
		}
		element = doc.createElement("xs:element");
		sequence.appendChild(element);
		element.setAttribute("minOccurs", "1");
		element.setAttribute("name", "workflowId");
		element.setAttribute("type", "xs:string");
		
		complexType = doc.createElement("xs:complexType");
		schema.appendChild(complexType);
		complexType.setAttribute("name", NameOfScript + "_output");
		sequence = doc.createElement("xs:sequence");
		complexType.appendChild(sequence);

		if (results.isEmpty()) {
			element = doc.createElement("xs:element");
			sequence.appendChild(element);
			element.setAttribute("minOccurs", "1");
			element.setAttribute("name", "result");
			element.setAttribute("type", "xs:string");
		} else {
			for (String result : results) {
				element = doc.createElement("xs:element");
				sequence.appendChild(element);
				element.setAttribute("minOccurs", "1");
				// minOccurs is set twice with the same value.
				element.setAttribute("minOccurs", "1");
				element.setAttribute("name", result);
				element.setAttribute("type", "xs:string");
			}
		}

		Element message = doc.createElement("wsdl:message");
		definitions.appendChild(message);
		message.setAttribute("name", "EventStartMessageRequest");
		Element part = doc.createElement("wsdl:part");
		message.appendChild(part);
		part.setAttribute("name", "body");
		part.setAttribute("element", "this:" + "EventStartMessageRequest");
		message = doc.createElement("wsdl:message");
		definitions.appendChild(message);
		message.setAttribute("name", "EventStartMessageResponse");
		part = doc.createElement("wsdl:part");
		message.appendChild(part);
		part.setAttribute("name", "body");
		part.setAttribute("element", "this:" + "EventStartMessageResponse");

		Element portType = doc.createElement("wsdl:portType");
		definitions.appendChild(portType);
		portType.setAttribute("name", "ForInterface");
		Element operation = doc.createElement("wsdl:operation");
		portType.appendChild(operation);
		operation.setAttribute("name", "EventStartMessage");
		Element input = doc.createElement("wsdl:input");
		operation.appendChild(input);
		input.setAttribute("message", "this:EventStartMessageRequest");
		input.setAttribute("name", "EventStartMessage");
		Element output = doc.createElement("wsdl:output");
		operation.appendChild(output);
		output.setAttribute("message", "this:EventStartMessageResponse");
		output.setAttribute("name", "EventStartMessageResponse");

		Element binding = doc.createElement("wsdl:binding");
		definitions.appendChild(binding);
		binding.setAttribute("name", "CanonicBindingForInterface");
		binding.setAttribute("type", "this:ForInterface");
		Element soapBinding = doc.createElement("soap:binding");
		binding.appendChild(soapBinding);
		soapBinding.setAttribute("style", "document");
		soapBinding.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
		operation = doc.createElement("wsdl:operation");
		binding.appendChild(operation);
		operation.setAttribute("name", "EventStartMessage");
		Element soapOperation= doc.createElement("soap:operation");
		operation.appendChild(soapOperation);
		soapOperation.setAttribute("style", "document");
		soapOperation.setAttribute("soapAction", "http://example.com/"+NameOfScript+"_Process/ForInterface/EventStartMessage");
		input = doc.createElement("wsdl:input");
		operation.appendChild(input);
		input.setAttribute("name", "EventStartMessage");
		Element body = doc.createElement("soap:body");
		input.appendChild(body);
		body.setAttribute("use", "literal");
		output = doc.createElement("wsdl:output");
		operation.appendChild(output);
		output.setAttribute("name", "EventStartMessageResponse");
		body = doc.createElement("soap:body");
		output.appendChild(body);
		body.setAttribute("use", "literal");

		Element service = doc.createElement("wsdl:service");
		definitions.appendChild(service);
		service.setAttribute("name", "CanonicServiceForInterface");
		Element port = doc.createElement("wsdl:port");
		service.appendChild(port);
		port.setAttribute("name", "canonicPort");
		port.setAttribute("binding", "this:CanonicBindingForInterface");
		Element address = doc.createElement("soap:address");
		port.appendChild(address);
		address.setAttribute("location", "http://localhost:8080/ode/processes/"+NameOfScript+"/"+NameOfScript+
													"/"+NameOfScript+"_Process/Interface");

		return doc;
	}

	/**
	 * This method zips all of the documents produced from the BPEL generation so that they can be sent to
	 * the ODE engine in a single swoop (e.g. a base64 encoded package sent to the deployment operation).
	 */
	private void zipFiles(String zipfile)
	throws Exception
	{
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));

			for (String f : generatedFiles) {
				FileInputStream in = new FileInputStream(rootDir + "/" + f);
				out.putNextEntry(new ZipEntry(f)); 
				byte[] buf = new byte[4096]; 
				int len; 
				while ((len = in.read(buf)) > 0) { 
					out.write(buf, 0, len); 
				} 
				out.closeEntry(); 
				in.close();
			}
			out.close();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * This method calls the deploy application in ODE using a SOAP call. It zips the generated files
	 * and then does a SOAP call on the ODE engine's deployment service.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 */
	public boolean callDeploy(String NameOfScript)
	throws Exception
	{
		return callDeploy(NameOfScript, "http://localhost:8080");
	}
	
	public boolean callDeploy(String NameOfScript, String server)
	throws Exception
	{
		// Deployment needs generateBPELPostParsing to have run, because it fills generatedFiles.
		if (generatedFiles == null) return false;

		String zipfile = NameOfScript+".zip";
		zipFiles(zipfile);

		SOAPFactory factory = OMAbstractFactory.getSOAP11Factory();
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipfile));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// The whole zip is read into memory, then Base64-encoded into the SOAP deploy request.
		while ((len = bis.read(buffer)) >= 0) 
			baos.write(buffer, 0, len);
		String base64enc = Base64.encode(baos.toByteArray());
		// The OMText created here is not used. The encoded text goes into the DOM below.
		factory.createOMText(base64enc, "application/zip", true);

		ByteArrayOutputStream message = new ByteArrayOutputStream(8192);
		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true); // never forget this!
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Could not create new XML document",e);
			return false;
		}

		Document doc = builder.newDocument();

		Element envelope = doc.createElement("soap:Envelope");
		doc.appendChild(envelope);

		envelope.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
		envelope.setAttribute("xmlns:tns", "http://www.apache.org/ode/pmapi");

		Element body = doc.createElement("soap:Body");
		envelope.appendChild(body);

		Element deploy = doc.createElement("tns:deploy");
		body.appendChild(deploy);

		Element elt = doc.createElement("name");
		deploy.appendChild(elt);
		elt.appendChild(doc.createTextNode(NameOfScript));
		elt = doc.createElement("package");
		deploy.appendChild(elt);
		Element zip = doc.createElement("zip");
		elt.appendChild(zip);
		zip.appendChild(doc.createTextNode(base64enc));

		writeXMLDocument(doc, message);

		// StringBufferInputStream keeps only the low byte of each character.
		InputStream is = new StringBufferInputStream(message.toString());
		String soapresult = HttpSoapSender.doSend(new URL(server+"/ode/processes/DeploymentService"), is,
							"1", 0, "admin", "PASSWORD_PLACEHOLDER", null);

		logger.info(soapresult);
		return true;
	}	

	/**
	 * This method generates all of the files associated with the BPEL engine generation task. It builds
	 * on the partial generateBPEL methods that came before in order to have a simple central entry
	 * method that creates all of the files.
	 * @param NameOfScript The SORASCS automation script name to be used as a basis for most things in the names being generated.
	 * @param script The XML SORASCS automation script/workflow file being mapped.
	 * @param bpelFileName The name of the file generated in the generateBPEL method call that compiles the BPEL.
	 * @param rootDir The root directory in the workspace where all of the files should live.
	 */
	public void generateBPEL(String NameOfScript, String script, String bpelFileName, String rootDir)
	throws Exception
	{
		parseScript(script);

		generateBPELPostParsing(NameOfScript, rootDir);
	}

	public void generateBPELPostParsing(String NameOfScript, String rootDir)
	throws FileNotFoundException, TransformerConfigurationException,	TransformerException, IOException
	{
		generatedFiles = new LinkedHashSet<String>();

		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		domFactory.setNamespaceAware(true); // never forget this!
		DocumentBuilder builder = null;
		try {
			builder = domFactory.newDocumentBuilder();
		} catch (Exception e) {
			logger.error("Could not create new XML document",e);
			System.exit(1);
		}
		Document doc = builder.newDocument();

		File root = new File(rootDir);
		if (!root.exists()) { 
			root.mkdirs();
		}
		this.rootDir = rootDir;
		// WSDLs must be loaded before any generation step, because namespaces, ports and
		// operations come from them.
		downloadWsdls(rootDir);

		/** TOP PART */
		Element process = generateBPELHeader(NameOfScript, doc);
		generateBPELImports(NameOfScript, doc, process);
		generateBPELPartnerLinks(NameOfScript, doc, process);
		generateBPELVariables(NameOfScript, doc, process);

		/** VARIABLE INITIALIZATION */
		Element sequence = generateBPELVariableInit(NameOfScript, doc, process);

		/** MIDDLE PART OF THE PROCESS */
		generateBPELSequence(NameOfScript, doc, sequence);

		/** END OF THE PROCESS */
		generateBPELEnding(NameOfScript, doc, sequence);

		// This name must match the "location" pattern used in the imports and the interface WSDL
		// filename.
		String bpelFileName = NameOfScript+"-"+NameOfScript+"_Process.bpel";

		/** DEPLOY */
		Document deploy = generateDeployDescriptor(NameOfScript, bpelFileName);
		saveXMLDocument(deploy, "deploy.xml", root);
		generatedFiles.add("deploy.xml");

		/** WSDL FOR BPEL */
		Document wsdl = generateBPELWSDL(NameOfScript);
		saveXMLDocument(wsdl, NameOfScript+".wsdl", root);
		generatedFiles.add(NameOfScript+".wsdl");

		/** WSDL FOR INTERFACE */
		Document interfaceWsdl = generateInterfaceWsdl(NameOfScript);
		String interfaceWsdlFilename = NameOfScript + "-" + NameOfScript + "_Process.wsdl";
		saveXMLDocument(interfaceWsdl, interfaceWsdlFilename, root);
		generatedFiles.add(interfaceWsdlFilename);

		/** BPEL FILE */
		saveXMLDocument(doc, bpelFileName, root);
		generatedFiles.add(bpelFileName);
	}

	public static void main(String[] args) throws Exception
	{
		AllToConsoleConfigurator.configure();
		
		String mapping = null;
		String script = null;
		String output = null;
		String NameOfScript = null;
		String user = "SampleUser";
		String server = "http://localhost:8080/";
		boolean deploy = false;
		boolean noHistory = false;
		for (int i = 0; i < args.length; i++) {
			String s = args[i];
			if (s.equals("--deploy")) {
				deploy = true;
				// --deploy takes an optional server argument, but only if the next argument starts
				// with "http".
				if (i+1 < args.length && args[i+1].startsWith("http")) {
					server = args[++i];
				}
			} else if (s.equals("--noHistory")) {
				noHistory = true;
			} else if (s.equals("--register")) {
				if (i+1 < args.length && !args[i+1].startsWith("--")) {
					user = args[++i];
				} else {
					printUsage();
				}
			} else if (NameOfScript == null && deploy) {
				NameOfScript = s;
			} else if (mapping == null) {
				mapping = s;
			} else if (script == null) {
				script = s;
			} else {
				printUsage();
			}
		}
		// The script's base name before the first "." names the process. It also serves as the
		// output directory, passed as rootDir.
		if (NameOfScript == null) NameOfScript = script.split("\\.")[0];

		Script2BPEL s2b = new Script2BPEL(mapping);
		s2b.setIncludeHistory(!noHistory);
		// output stays null here, so bpelFileName is unused. generateBPEL ignores that parameter
		// anyway.
		s2b.generateBPEL(NameOfScript, script, output, NameOfScript);

		if (deploy) {
			if (!s2b.callDeploy(NameOfScript, server)) {
				logger.error("Deployment failed.\n");
				System.exit(1);
			}
		}
	}

	private static void printUsage() {
		logger.info("Usage: Script2BPEL [--deploy <server>] [--register <sorascsuser>] <mapping file> <script>");
		System.exit(1);
	}

	/**
	 * This class holds some general information lookup information for service operations.
	 */
	private static class ServiceOperation
	{
		private String transform;
		private List<String> tParams;
		private String done;
		private List<String> dParams;
		private String result;
		private List<String> rParams;
		private String propName;

		public ServiceOperation(String transform, List<String> transformParams, String done, List<String> doneParams) {
			this.transform = transform;
			tParams = transformParams;
			// By convention the last transform parameter holds the SORASCS properties map.
			this.setPropertiesParameterName(transformParams.get(transformParams.size()-1));
			this.done = done;
			dParams = doneParams;
		}

		public ServiceOperation(String transform, List<String> transformParams, String done, List<String> doneParams, String result, List<String> resultParams) {
			this(transform,transformParams,done,doneParams);
			this.result = result;
			rParams = resultParams;
		}
		
		public String getTransform() { return transform; }
		public List<String> getTransformParameters() { return tParams; }
		public String getDone() { return done; }
		public List<String> getDoneParameters() { return dParams; }
		public String getResult() { return result; }
		public List<String> getResultParams() { return rParams; }
		protected void setPropertiesParameterName(String name) {
			propName = name;
		}
		public String getPropertiesParameterName() {
			return propName;
		}
	}

	/**
	 * Class representing an abstract service that is to be called. A particular service is
	 * specified by the namespace, the machine where it's located, and the name of the service
	 * and how parameters are mapped.
	 */
	public static class Service
	{
		private String name;
		private String location;
		private Map<String,String> script2Service;
		protected Document doc;
		protected String ns;
		protected String port;
		protected ServiceOperation op;
		private Map<String,String> service2Script;
		private final boolean autoTranslateParams;
		private boolean isClient = false;

		private Map<String,String> paramValues = new HashMap<String,String>();
		
		public Service(String name, String location, Map<String,String> script2Service, Map<String,String> service2Script, boolean autoTranslateParams) {
			this.name 			= name;
			this.location 		= location;
			// A location prefixed with "client" marks a service whose endpoint is supplied at
			// runtime.
			if (location.startsWith("client")) {
				isClient = true;
			}
			this.script2Service = script2Service;
			this.service2Script = service2Script;
			this.autoTranslateParams = autoTranslateParams;
			this.doc 			= null;
			this.ns 			= null;
			this.op 			= null;
		}

		public String getName() 		{ return name; }
		public String getLocation() 	{ return location; }

		public String convertParameterFromScript(String scriptParam) 	{ 
			String serviceParam = this.script2Service.get(scriptParam);
			if (serviceParam == null) {
				// Without autoParamTranslation, an unmapped name still passes through unchanged,
				// but a warning is logged.
				if (!autoTranslateParams) {
					logger.warn("Warning: No mapping for " + scriptParam + ", assuming this is mapped with the same name");
				}
				serviceParam = scriptParam;
			}
			return serviceParam;
		}
		public String convertParameterFromService(String serviceParam) 	{
			String param = this.service2Script.get(serviceParam);
			if (param == null) {
				// For an unmapped input or output parameter, this falls back to the first mapping
				// whose service-side name starts with "input" or "out". The choice depends on
				// HashMap iteration order.
				if (serviceParam.contains("input")) {
					for (Entry<String,String> entry : this.service2Script.entrySet()) {
						if (entry.getKey().startsWith("input")) {
							param = entry.getValue();
							break;
						}
					}
				} else if (serviceParam.contains("output")) {
					for (Entry<String,String> entry : this.service2Script.entrySet()) {
						if (entry.getKey().startsWith("out")) {
							param = entry.getValue();
							break;
						}
					}
				}
			}
			return param;
		}
		public String getNamespace() 	{ return ns; }
		public String getPort() 		{ return port; }
		public Document getDocument() 	{ return doc; }
		public ServiceOperation getOperation() { return op; }
		
		public String getParamValue(String param) {
			return this.paramValues.get(param);
		}
		
		public void setParamValue(String param, String value) {
			this.paramValues.put(param, value);
		}

		/**
		 * Sets the WSDL document of this service and derives its namespace, port and operations from it.
		 * @param d The Document that represents the WSDL to be parsed.
		 */
		public void setDocument(Document d) {
			doc = d;
			// After the null branch the code still calls getNamespace(d), so a null document
			// throws.
			if (d == null) {
				ns = null;
				op = null;
			}
			getNamespace(d);

			NodeList nl = d.getElementsByTagName("wsdl:port");
			if ( (nl == null) || (nl.getLength() < 1)) {
				logger.error("Could not find wsdl:port element in WSDL.  Terminating.");
				System.exit(1);
			}
			Element e = (Element) nl.item(0);
			port = e.getAttribute("name");

			Set<String> operations = new HashSet<String>();
			nl = d.getElementsByTagName("wsdl:operation");
			if ( (nl == null) || (nl.getLength() < 1)) {
				logger.error("Could not find any wsdl:operation element in WSDL.  Terminating.");
				System.exit(1);
			}
			String submitOp = "";
			String isDoneOp = "";
			for (int i = 0; i < nl.getLength(); i++) {
				e = (Element) nl.item(i);
				String name = e.getAttribute("name");
				operations.add(name);
				// The last submit...Request and is...Done operations found win. The result op name
				// is derived from the submit name, so "submitFooRequest" gives "getFooResult".
				if (name.startsWith("submit") && name.endsWith("Request")) {
					submitOp = name;
				}
				if (name.startsWith("is") && name.endsWith("Done")) {
					isDoneOp = name;
				}
			}
			NodeList types = d.getElementsByTagName("xs:complexType");
			if ( (types == null) || (types.getLength() < 1)) {
				logger.error("Could not find any types in WSDL.  Terminating.");
				System.exit(1);
			}

			// When no submit...Request operation is found, the fixed operation names below are
			// tried in order. If none match, op stays null.
			if (!"".equals(submitOp)) {
				String resultOp = "get"+submitOp.substring("submit".length(),submitOp.indexOf("Request"))+"Result";
				if (operations.contains(resultOp)) {
					op = new ServiceOperation(submitOp, extractParams(types, submitOp), isDoneOp, extractParams(types, isDoneOp),
							resultOp, extractParams(types, resultOp));
				} else {
					op = new ServiceOperation(submitOp, extractParams(types, submitOp), isDoneOp, extractParams(types, isDoneOp));
				}
			} else if (operations.contains("submitTransformTextRequest")) {
				op = new ServiceOperation("submitTransformTextRequest", extractParams(types, "submitTransformTextRequest"),
						  "isDone", extractParams(types, "isDone"));
			} else if (operations.contains("transformText")) {
				op = new ServiceOperation("transformText", extractParams(types, "transformText"),
						null, null);
			} else if (operations.contains("submitReportRequest")) {
				// This call's result is discarded.
				extractParams(types, "");
				op = new ServiceOperation("submitReportRequest", extractParams(types, "submitReportRequest"),
						  "isDone", extractParams(types, "isDone"));
			} else if (operations.contains("computeReport")) {
				op = new ServiceOperation("computeReport", extractParams(types, "computeReport"),
						null, null);
			}
		}
		
		protected void getNamespace(Document d) {
			NodeList nl = d.getElementsByTagName("xs:schema");
			if ( (nl == null) || (nl.getLength() < 1)) {
				logger.error("Could not find xs:schema element in WSDL.  Terminating.");
				System.exit(1);
			}
			Element e = (Element) nl.item(0);
			ns = e.getAttribute("targetNamespace");
		}
		
		protected static List<String> extractParams(NodeList types, String name) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < types.getLength(); i++) {
				Element e = (Element) types.item(i);
				// Only the first complexType with a matching name is read. Its xs:element names,
				// in document order, become the parameter list. An unknown name yields an empty
				// list.
				if (name.equals(e.getAttribute("name"))) {
					NodeList nl = e.getElementsByTagName("xs:element");
					if ( (nl == null) || (nl.getLength() < 1)) {
						logger.error("Could not find sequence in type "+name+" in WSDL.  Terminating.");
						System.exit(1);
					}
					for (int j = 0; j < nl.getLength(); j++) {
						e = (Element) nl.item(j);
						list.add(e.getAttribute("name"));
					}
					break;
				}
			}
			return list;
		}

		public boolean isClient() {
			return isClient;
		}
	}

	/**
	 * The history service only ever uses the synchronous endWorkflow operation.
	 */
	private static class HistoryService extends Service {
		public HistoryService(String name, String location) {
			super(name, location, Collections.<String,String>emptyMap(),
					  Collections.<String,String>emptyMap(), false);
		}
		@Override
		public void setDocument(Document d) {
			doc = d;
			if (d == null) {
				ns = null;
				op = null;
			}
			getNamespace(d);
			
			NodeList nl = d.getElementsByTagName("wsdl:port");
			if ( (nl == null) || (nl.getLength() < 1)) {
				logger.error("Could not find wsdl:port element in WSDL.  Terminating.");
				System.exit(1);
			}
			Element e = (Element) nl.item(0);
			port = e.getAttribute("name");

			Set<String> operations = new HashSet<String>();
			nl = d.getElementsByTagName("wsdl:operation");
			if ( (nl == null) || (nl.getLength() < 1)) {
				logger.error("Could not find any wsdl:operation element in WSDL.  Terminating.");
				System.exit(1);
			}
			for (int i = 0; i < nl.getLength(); i++) {
				e = (Element) nl.item(i);
				String name = e.getAttribute("name");
				operations.add(name);
			}
			NodeList types = d.getElementsByTagName("xs:complexType");
			if ( (types == null) || (types.getLength() < 1)) {
				logger.error("Could not find any types in WSDL.  Terminating.");
				System.exit(1);
			}

			if (operations.contains("endWorkflow")) {
				op = new ServiceOperation("endWorkflow", extractParams(types, "endWorkflow"), null, null);
			}
		}
	}
	public void setIncludeHistory(boolean includeHistory) {
		this.includeHistory = includeHistory;
	}
}

package edu.cmu.casos.metamatrix.parsers;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.UnionAlgorithms;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;
import edu.cmu.casos.visualizer.timetracker.TimeTrackerDiscrete;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ThinkConverter {
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final String SENDERS_RECEIVERS_ID = "sender/receiver";
	public static final String CONCEPT_ID = "concept";
	public static final String MESSAGE_ID = "messages";
	public static final String MESSAGE_TO_CONCEPT_ID = "Message x Concept";
	public static final String MESSAGE_TO_AGENT_ID = "Message x Receiver";
	public static final String AGENT_TO_MESSAGE_ID = "Sender x Message";

	// Required member variables
	private DynamicMetaNetwork output = new DynamicMetaNetwork();

	// Member variables that are reused for each message
	private List<String> fromIdList = new ArrayList<String>();
	private List<String> toIdList = new ArrayList<String>();
	private Map<String, String> messageIdToBodyMap = new HashMap<String, String>();
	// the message header is represented as a MetaMatrix for each message, The key is the message Id
	private Map<String, MetaMatrix> messageIdToHeaderMetaNetworkMap = new HashMap<String, MetaMatrix>();

	// Configuration parameters
	boolean createDeltas = false;
	boolean parseMessageHeaders = true;
	boolean parseMessageBodies = true;
	boolean splitEmailIntoCCandBCC = true;
	boolean parseEmail = true;
	boolean parsePointToPoint = true;
	boolean parseBroadcast = true;

	/**
	 * @return the createDeltas
	 */
	public boolean isCreateDeltas() {
		return createDeltas;
	}

	/**
	 * @param createDeltas the createDeltas to set
	 */
	public void setCreateDeltas(boolean createDeltas) {
		this.createDeltas = createDeltas;
	}

	/**
	 * @return the parseMessageHeaders
	 */
	public boolean isParseMessageHeaders() {
		return parseMessageHeaders;
	}

	/**
	 * @param parseMessageHeaders the parseMessageHeaders to set
	 */
	public void setParseMessageHeaders(boolean parseMessageHeaders) {
		this.parseMessageHeaders = parseMessageHeaders;
	}

	/**
	 * @return the parseMessageBodies
	 */
	public boolean isParseMessageBodies() {
		return parseMessageBodies;
	}

	/**
	 * @param parseMessageBodies the parseMessageBodies to set
	 */
	public void setParseMessageBodies(boolean parseMessageBodies) {
		this.parseMessageBodies = parseMessageBodies;
	}

	/**
	 * @return the splitEmailIntoCCandBCC
	 */
	public boolean isSplitEmailIntoCCandBCC() {
		return splitEmailIntoCCandBCC;
	}

	/**
	 * @param splitEmailIntoCCandBCC the splitEmailIntoCCandBCC to set
	 */
	public void setSplitEmailIntoCCandBCC(boolean splitEmailIntoCCandBCC) {
		this.splitEmailIntoCCandBCC = splitEmailIntoCCandBCC;
	}

	/**
	 * @return the parseEmail
	 */
	public boolean isParseEmail() {
		return parseEmail;
	}

	/**
	 * @param parseEmail the parseEmail to set
	 */
	public void setParseEmail(boolean parseEmail) {
		this.parseEmail = parseEmail;
	}

	/**
	 * @return the parsePointToPoint
	 */
	public boolean isParsePointToPoint() {
		return parsePointToPoint;
	}

	/**
	 * @param parsePointToPoint the parsePointToPoint to set
	 */
	public void setParsePointToPoint(boolean parsePointToPoint) {
		this.parsePointToPoint = parsePointToPoint;
	}


	/**
	 * @return the parseBroadcast
	 */
	public boolean isParseBroadcast() {
		return parseBroadcast;
	}

	/**
	 * @param parseBroadcast the parseBroadcast to set
	 */
	public void setParseBroadcast(boolean parseBroadcast) {
		this.parseBroadcast = parseBroadcast;
	}

	/**
	 * @return the messageIdToBodyMap
	 */
	public Map<String, String> getMessageIdToBodyMap() {
		return messageIdToBodyMap;
	}

	/**
	 * @return the messageIdToHeaderMetaNetworkMap
	 */
	public Map<String, MetaMatrix> getMessageIdToHeaderMetaMatrixMap() {
		return messageIdToHeaderMetaNetworkMap;
	}

	/**
	 * Parse the THINK XML file specified by the filePath parameter
	 * 
	 * @param filePath
	 * @return the parsed DynamicMetaNetwork
	 * @throws DuplicateNodesetException
	 * @throws DuplicateGraphException
	 */
	public DynamicMetaNetwork parse(String filePath) throws DuplicateNodesetException, DuplicateGraphException {
		initializeDynamicMetaNetwork();

		try {
			SAXBuilder jdomBuilder = new SAXBuilder();
			// Do not resolve external entities or DTDs
			jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			jdomBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document jdomDocument = jdomBuilder.build(filePath);

			Element jdomRoot = jdomDocument.getRootElement();
			List<Element> messageList = jdomRoot.getChildren();

			for (Element messageElement : messageList) {
				String messageId = messageElement.getAttributeValue("messageId");

				Date date = parseDate(messageElement);

				// Each message is read twice: first into the network for its time period, then
				// into its own per-message header network. Both passes refill the shared sender
				// and receiver lists, so those lists only ever hold the current message's ids.
				createDynamicMetaNetwork(messageElement, messageId, date);
				// Runs after createDynamicMetaNetwork, so the header map and body map end up
				// holding the last pass's results for each message id. A message id that repeats
				// overwrites the earlier entry in both maps.
				createMaps(messageElement, messageId, date);
			}

		} catch (Exception ex2) {
			// Any failure, such as a bad date, an unknown type or a missing content element, stops
			// the loop. The network built from the messages before it is still returned.
			ex2.printStackTrace();
		}
		return output;
	}

	private void createMaps(Element messageElement, String messageId, Date date) throws Exception { 
		MessageData messageData = new MessageData();

		// Create a new MetaMatrix for each message.
		// For now, each record will be based on the message IDs
		messageData.metaNetwork = new MetaMatrix(messageId);

		messageData.metaNetwork.setDate(date);

		// for all message types the sender and receiver are an agent
		messageData.sendersReceivers = messageData.metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");

		parseMessageHeader(messageElement, messageData);

		messageIdToHeaderMetaNetworkMap.put(messageId, (MetaMatrix) messageData.metaNetwork);

		// The header must be parsed before the body. parseMessageBody builds its sender and
		// receiver links from fromIdList and toIdList, which parseMessageHeader has just filled.
		String messageBody = parseMessageBody(messageId, messageData.metaNetwork, messageElement);

		messageIdToBodyMap.put(messageId, messageBody);
	}

	private void createDynamicMetaNetwork(Element messageElement, String messageId, Date date) throws Exception { 
		MessageData messageData = new MessageData();

		messageData.metaNetwork = getOrCreateMetaNetwork(date);

		// for all message types the sender and receiver are an agent
		messageData.sendersReceivers = messageData.metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");

		parseMessageHeader(messageElement, messageData);

		// The body text returned here is dropped. The per-message pass in createMaps produces the
		// same text and stores it.
		parseMessageBody(messageId, messageData.metaNetwork, messageElement);
	}

	private void parseMessageHeader(Element messageElement, MessageData messageData) throws Exception {
		if (isParseMessageHeaders() == false) {
			return;
		}

		// A missing type attribute throws when it is compared, as an unknown type does. Both abort
		// the parse.
		String messageType = messageElement.getAttributeValue("type");

		if (messageType.equalsIgnoreCase("point-to-point")) {
			parsePointToPoint(messageElement, messageData);
		} else if (messageType.equalsIgnoreCase("broadcast")) {
			parseBroadcast(messageElement, messageData);
		} else if (messageType.equalsIgnoreCase("email")) {
			parseEmail(messageElement, messageData);
		} else {
			throw new Exception("Unrecognized message type: " + messageType);
		}
	}

	private void initializeDynamicMetaNetwork() throws DuplicateNodesetException {
		output.setId("Dynamic THINK");

		// The dynamic network is reset to a single null-dated meta matrix with emulation off. This
		// happens before the message-id-to-body map is cleared for the new parse.
		output.createMetaMatrix(null);
		output.setMetaMatrixEmulation(false);

		messageIdToBodyMap.clear();
	}

	private IMetaNetwork getOrCreateMetaNetwork(Date date) throws DuplicateNodesetException, DuplicateGraphException {
		IMetaNetwork metaNetwork = null;

		// With deltas on, messages are added to delta networks; otherwise they go to keyframes.
		// Messages with an equal date share one network, so their links add up there.
		if (isCreateDeltas()) {
			metaNetwork = output.getDeltaMetaNetwork(date);
		} else {
			metaNetwork = output.getKeyframeMetaNetwork(date);
		}

		if (metaNetwork == null) {
			// A meta network for this time period does not exist
			// Create a new time period
			String dateText = MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date);

			if (isCreateDeltas()) {
				// The delta is set to ADD, so getOrCreate calls made against it record additions.
				DeltaMetaNetwork newDelta = new DeltaMetaNetwork(dateText, output);
				newDelta.setDate(date);
				newDelta.setGetOrCreateOperation(DynamicOperation.ADD);
				output.addDelta(newDelta);
				metaNetwork = newDelta;
			} else {
				IMetaNetwork metaNetworkNetwork = new MetaMatrix(dateText);
				metaNetworkNetwork.setDate(date);
				output.addKeyframe((MetaMatrix) metaNetworkNetwork);
				metaNetwork = metaNetworkNetwork;
			}
		}

		return metaNetwork;
	}

	private String parseMessageBody(String messageId, IMetaNetwork metaNetwork, Element messageElement) {
		// With body parsing off, the empty string is stored as the body and no message nodes or
		// links are created.
		String messageContent = "";
		if (isParseMessageBodies() == false) {
			return messageContent;
		}

		INodeset messages = metaNetwork.getOrCreateNodeset(MESSAGE_ID, "Event");
		INodeset agents = metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");
		INode messageNode = messages.getOrCreateNode(messageId);

		// Create the Senders to Messages network
		INetwork agentsToMessages = metaNetwork.getOrCreateNetwork(AGENT_TO_MESSAGE_ID, agents, messages);

		// Create the Senders to Messages links 
		for (String sender : fromIdList) {
			INode senderNode = agents.getOrCreateNode(sender);
			agentsToMessages.createLink(senderNode, messageNode, 1.0f);
		}

		// Create the Messages to Receivers links 
		INetwork messagesToAgents = metaNetwork.getOrCreateNetwork(MESSAGE_TO_AGENT_ID, messages, agents);
		for (String receiver : toIdList) {
			INode receiverNode = agents.getOrCreateNode(receiver);
			messagesToAgents.createLink(messageNode, receiverNode, 1.0f);
		}

		// Return the message content as the body text
		Element contentElement = messageElement.getChild("content");
		messageContent = contentElement.getText();
		return messageContent;
	}

	// Concepts flow from the header network into the body network. Each node in the header's
	// "Concepts" class adds 1 to the link between the message node and the concept of the same id
	// in bodyMetaNetwork.
	public static void unionBodyIntoHeader(String messageId, MetaMatrix headerMetaNetwork, IMetaNetwork bodyMetaNetwork) {
		INodeset bodyConcepts = bodyMetaNetwork.getOrCreateNodeset(CONCEPT_ID, "Knowledge");
		INodeset headerMessages = bodyMetaNetwork.getOrCreateNodeset(MESSAGE_ID, "Event");
		INodeset headerSenderReceivers = bodyMetaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");
		INetwork messageToConcept = bodyMetaNetwork.getOrCreateNetwork(MESSAGE_TO_CONCEPT_ID, headerMessages, bodyConcepts);

		INode messageNode = headerMessages.getOrCreateNode(messageId);

		Nodeset headerConcepts = headerMetaNetwork.getOrCreateNodeClass("Concepts", "Knowledge");
		for (OrgNode concept : headerConcepts.getNodeList()) {
			INode snomedNode = bodyConcepts.getOrCreateNode(concept.getId());
			incrementEdge(messageToConcept, messageNode, snomedNode);
		}
	}

	private void addCommunicationLink(CommunicationType linkType, String from, String to, MessageData messageData) {
		INode fromNode = messageData.sendersReceivers.getOrCreateNode(from);
		INode toNode = messageData.sendersReceivers.getOrCreateNode(to);

		// The network is named after the enum constant, so each communication type gets its own
		// Agent x Agent network. createSenderReceiverCSV looks those networks up by name().
		INetwork network = messageData.metaNetwork.getOrCreateNetwork(linkType.toString(), messageData.sendersReceivers, messageData.sendersReceivers);
		incrementEdge(network, fromNode, toNode);
	}

	// Repeated pairs accumulate weight instead of creating duplicate links. For example, three
	// messages from a to b that fall in the same time period give one link of value 3.0.
	private static void incrementEdge(INetwork network, INode from, INode to) {
		ILink link = network.getLink(from.getId(), to.getId());
		if (link == null) {
			network.createLink(from, to, 1.0f);
		} else {
			link.setValue(link.getValue() + 1.0f);
		}
	}

	private void parsePointToPoint(Element element, MessageData messageData) {
		if (isParsePointToPoint() == false) {
			return;
		}

		Element fromElement = element.getChild("from");
		populateFromList(fromElement, "uid", true);

		Element toElement = element.getChild("to");
		populateToList(toElement, "uid", true);

		createFromToLinks(CommunicationType.POINT_TO_POINT, messageData);
	}

	private void parseEmail(Element element, MessageData messageData) {
		if (isParseEmail() == false) {
			return;
		}

		Element fromElement = element.getChild("from");
		populateFromList(fromElement, "uid", true);

		Element toElement;
		Element ccElement;
		Element bccElement;

		if (isSplitEmailIntoCCandBCC()) {
			toElement = element.getChild("to");
			populateToList(toElement, "uid", true);

			createFromToLinks(CommunicationType.EMAIL, messageData);


			ccElement = element.getChild("cc");
			populateToList(ccElement, "uid", true);

			createFromToLinks(CommunicationType.EMAIL_CC, messageData);


			bccElement = element.getChild("bcc");
			populateToList(bccElement, "uid", true);

			createFromToLinks(CommunicationType.EMAIL_BCC, messageData);
		}

		// Whether or not the split links were made, the receiver list is rebuilt as to, then cc,
		// then bcc. Only the first call clears it, so the lists are appended. parseMessageBody
		// then links the message to every recipient, not just the last bcc group.
		toElement = element.getChild("to");
		populateToList(toElement, "uid", true);

		ccElement = element.getChild("cc");
		populateToList(ccElement, "uid", false);

		bccElement = element.getChild("bcc");
		populateToList(bccElement, "uid", false);

		// Without the split, one EMAIL network holds sender-to-everyone links. For example, 1
		// sender with 2 to, 1 cc and 1 bcc gives 4 EMAIL links.
		if (isSplitEmailIntoCCandBCC() == false) {
			createFromToLinks(CommunicationType.EMAIL, messageData);
		}
	}

	private void parseBroadcast(Element element, MessageData messageData) {
		if (isParseBroadcast() == false) {
			return;
		}

		Element fromElement = element.getChild("from");
		populateFromList(fromElement, "uid", true);

		Element toElement = element.getChild("to");
		// Broadcast receivers are read from the chatRoom child rather than uid. Each target node
		// is therefore a room id placed in the same Agent node class as the users.
		populateToList(toElement, "chatRoom", true);

		createFromToLinks(CommunicationType.BROADCAST, messageData);
	}

	private void createFromToLinks(CommunicationType linkType, MessageData messageData) {
		for (String from : fromIdList) {
			for (String to : toIdList) {
				addCommunicationLink(linkType, from, to, messageData);
			}
		}
	}

	private void populateFromList(Element rootElement, String userIdName, boolean clear) {
		parseUserList(rootElement, fromIdList, userIdName, clear);
	}

	private void populateToList(Element rootElement, String userIdName, boolean clear) {
		parseUserList(rootElement, toIdList, userIdName, clear);
	}

	/**
	 * Parse the children User elements of the rootElement into the list
	 * @param rootElement
	 * @param list
	 * @param userIdName
	 * @param clear whether the list is cleared first
	 * @return the list
	 */
	private List<String> parseUserList(Element rootElement, List<String> list, String userIdName, boolean clear) {
		if (clear) {
			list.clear();
		}

		if (rootElement != null) {
			List<Element> users = rootElement.getChildren();
			for (Element userElement : users) {
				Element userIdElement = userElement.getChild(userIdName);
				if (userIdElement != null) {
					list.add(userIdElement.getText());
				}
			}
		}

		return list;
	}

	// A message needs datetime/timestamp with a non-empty iso8601 attribute such as
	// 2010-10-15T13:45:00. Anything else throws, and that ends the whole parse.
	private Date parseDate(Element messageElement) throws Exception {
		Element datetimeElement = messageElement.getChild("datetime");
		if (datetimeElement == null) {
			throw new Exception("Message has no <datetime> element");
		}
		Element timestampElement = datetimeElement.getChild("timestamp");
		if (timestampElement == null) {
			throw new Exception("Datetime has no <timestamp> element");
		}
		String iso8601 = timestampElement.getAttributeValue("iso8601");
		if (iso8601 == null || iso8601.isEmpty()) {
			throw new Exception("<timestamp> has an empty iso8601 attribute");
		}

		// The formatter is static and SimpleDateFormat keeps internal state. Instances of this
		// class should not parse on several threads at once. The pattern has no zone, so the
		// default time zone applies.
		return DATE_FORMATTER.parse(iso8601);
	}

	public static void createTimeTrackerImage() {
		try {
			DynamicMetaNetwork dynamicMetaNetwork = DynamicMetaMatrixFactory.readFile("d:/think/2010-10-15/non-random.xml");

			TimeTrackerGenerator timeTracker = new TimeTrackerGenerator();
			MetaMatrix metaNetwork = timeTracker.build(dynamicMetaNetwork, "comd", "Sender x Receiver");
			metaNetwork.writeToFile(new File("d:/think/time-tracker-meta-matrix.xml"));

			TimeTrackerDiscrete.createTimeImage(metaNetwork, "d:/think/2011-01-13/time tracker picture.png");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void parseThinkXML() {
		try {
			ThinkConverter parser = new ThinkConverter();

			// Set the configuration parameters
			parser.setParseMessageBodies(true);
			parser.setCreateDeltas(false);
			parser.setParseMessageBodies(true);

			// Parse the XML and save the dynamic meta network
			DynamicMetaNetwork dynamicMetaNetwork = parser.parse("D:/THINK/run2_AllDays_AllMedia.xml");
			// Emulation is switched on only when all messages fall on a single date.
			dynamicMetaNetwork.setMetaMatrixEmulation(dynamicMetaNetwork.getAllDatesList().size() == 1);
			DynamicMetaMatrixWriter.toDynetML(dynamicMetaNetwork, new File("d:/think/parser output/results.xml"));

			// Write the header meta networks to files 
			String headerPath = "d:/think/parser output/headers-networks/";
			for (Map.Entry<String, MetaMatrix> pair : parser.getMessageIdToHeaderMetaMatrixMap().entrySet()) {
				String messageId = pair.getKey();
				MetaMatrix headerMetaNetwork = pair.getValue();
				headerMetaNetwork.writeToFile(fileInDirectory(headerPath, messageId + ".xml"));
			}

			// Write the message bodies to files
			String bodyPath = "d:/think/parser output/bodies-texts/";
			for (Map.Entry<String, String> pair : parser.getMessageIdToBodyMap().entrySet()) {
				String messageId = pair.getKey();
				String messageBody = pair.getValue();

				BufferedWriter out = new BufferedWriter(new FileWriter(fileInDirectory(bodyPath, messageId + ".txt")));
				out.append(messageBody);
				out.newLine();
				out.close();
			}
			System.out.println("Completed.");
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
	}

	private static File fileInDirectory(String directoryPath, String fileName) throws IOException {
		File directory = new File(directoryPath).getCanonicalFile();
		File file = new File(directory, fileName).getCanonicalFile();
		// Message ids from the input become file names, so the canonical path must stay under the
		// directory. For example, "../x.xml" resolves to the parent and is rejected, as is a name
		// that resolves to the directory itself.
		if (file.equals(directory) || !file.toPath().startsWith(directory.toPath())) {
			throw new IOException("File name leads outside of the output directory: " + fileName);
		}
		return file;
	}

	public static void createPairwiseUnion() {
		try {
			// Create a union of the header networks with their corresponding bodies

			DynamicMetaNetwork metaNetwork = pairwiseUnion("d:/think/parser output/headers-networks/", 
					"d:/think/parser output/body-semantic-networks/", 
					"d:/think/parser output/header-and-body-union-networks/");

			DynamicMetaMatrixWriter.toDynetML(metaNetwork, new File("d:/think/parser output/header-with-body-results.xml"));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("Completed.");
	}

	/**
	 * @param args
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException, SAXException {
		createTimeTrackerImage();
	}


	/**
	 * @param headerDirPath
	 * @param outputPath
	 */
	public static void createSenderReceiverCSV(String headerDirPath, String outputPath) {
		try {
			CSVWriter writer = new CSVWriter(new FileWriter(new File(outputPath)));
			String[] row = new String[]{"Message ID", "TimeStamp", "MessageType", "Source", "Target"};
			writer.writeNext(row);


			// Read the header files
			File directory = new File(headerDirPath);
			if (directory.isDirectory() == false) {
				throw new Exception("Header directory does not exist.");
			}

			// One row array is reused for every record. writeNext writes its current contents at
			// the call, so only the changed cells need resetting.
			row = new String[row.length];
			for (File headerFile : directory.listFiles()) {
				MetaMatrix headerMatrix = MetaMatrixFactory.readFile(headerFile.getAbsolutePath());

				// The message id and the date of the message
				row[0] = headerMatrix.getNodeClass(MESSAGE_ID).getNode(0).getId();
				row[1] = MetaMatrixFactory.createDateString(headerMatrix.getDate());

				for (CommunicationType type : CommunicationType.values()) {                        
					String messageType = type.name();
					row[2] = messageType;
					Graph senderNetwork = headerMatrix.getGraph(messageType);
					if (senderNetwork != null) {
						for (Edge edge : senderNetwork.getLinks()) {
							row[3] = edge.getSourceId();
							row[4] = edge.getTargetId();

							writer.writeNext(row);
						}
					}                        
				} // for each communication type
			} // for each header file

			writer.close();
			System.out.println("Completed.");
		} catch (Exception ex) {
			ex.printStackTrace();
		}        
	}


	/**
	 * Perform a pairwise union between the header and body meta networks for each file
	 * 
	 * @param headerDirPath
	 * @param bodyDirPath
	 * @param outputDirPath
	 * @return the DynamicMetaNetwork of the pairwise unions
	 * @throws Exception
	 */
	public static DynamicMetaNetwork pairwiseUnion(String headerDirPath, String bodyDirPath, String outputDirPath) throws Exception {
		// Validate the input and output directories
		File directory = new File(headerDirPath);
		if (directory.isDirectory() == false) {
			throw new Exception("Header directory does not exist.");
		}

		File bodyDirectory = new File(bodyDirPath);
		if (bodyDirectory.isDirectory() == false) {
			throw new Exception("Body directory does not exist.");
		}

		File outputDirectory = new File(outputDirPath);
		if (outputDirectory.isDirectory() == false) {
			throw new Exception("Output directory does not exist.");
		}

		String outputNetworkName = "THINK";
		DynamicMetaNetwork dynamicMetaNetwork = new DynamicMetaNetwork(outputNetworkName);
		dynamicMetaNetwork.setMetaMatrixEmulation(false);

		// Read the header files
		for (File headerFile : directory.listFiles()) {
			// A body file is paired with a header file only by having the same file name in the
			// body directory. Headers without a match are reported and skipped.
			String bodyPath = bodyDirectory.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
			File bodyFile = new File(bodyPath);
			if (bodyFile.exists()) {
				// Read the header meta network from the file
				MetaMatrix headerMatrix = MetaMatrixFactory.readFile(headerFile.getAbsolutePath());

				// Read the body meta network from the file
				MetaMatrix bodyMatrix = MetaMatrixFactory.readFile(bodyPath);

				TransformParameters transformParameters = new TransformParameters();
				transformParameters.setDefaultReducedForm();
				// The body is turned into its default reduced form before it is linked and
				// unioned. If that fails, the whole run stops.
				boolean res = Algorithms.transformMetaMatrix(bodyMatrix, transformParameters);
				if (res == false) {
					throw new Exception("Could not create reduced form for " + bodyMatrix.getId());
				}

				// This takes node 0 of the messages class as the message, so each header file is
				// expected to hold exactly one message.
				OrgNode messageNode = headerMatrix.getNodeClass(MESSAGE_ID).getNode(0);

				// create links between the message and body nodes
				for (Nodeset bodyNodeClass : bodyMatrix.getNodesets()) {
					Nodeset headerNodeClass = headerMatrix.getOrCreateNodeClass(bodyNodeClass.getId(), bodyNodeClass.getType());
					Graph messageNetwork = headerMatrix.getOrCreateNetwork("message x " + bodyNodeClass.getId(), headerMatrix.getNodeClass(MESSAGE_ID), headerNodeClass);
					for (INode bodyNode : bodyNodeClass.getNodeList()) {
						incrementEdge(messageNetwork, messageNode, headerNodeClass.getOrCreateNode(bodyNode.getId()));
					}
				}

				// Create links between ALL senders and ALL nodes in the body
				Nodeset senderNodeClass = headerMatrix.getNodeClass(SENDERS_RECEIVERS_ID);
				// Every sender or receiver is linked to every body node. For example, 3 agents and
				// 10 body nodes add 30 links, each adding 1 if it already exists.
				for (Nodeset bodyNodeClass : bodyMatrix.getNodesets()) {
					Nodeset headerNodeClass = headerMatrix.getOrCreateNodeClass(bodyNodeClass.getId(), bodyNodeClass.getType());
					Graph senderNetwork = headerMatrix.getOrCreateNetwork(SENDERS_RECEIVERS_ID + " x " + bodyNodeClass.getId(), senderNodeClass, headerNodeClass);
					for (INode bodyNode : bodyNodeClass.getNodeList()) {                    
						OrgNode headerNode = headerNodeClass.getOrCreateNode(bodyNode.getId());
						for (INode senderNode : senderNodeClass.getNodeList()) {                        
							incrementEdge(senderNetwork, senderNode, headerNode);
						}
					}
				}

				// Do the actual union
				MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(headerMatrix, bodyMatrix);

				UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(series, new UnionAlgorithms.UnionParameters(), null);
				if (unionResult.isError()) {
					throw new Exception("Could not union the header and body files: header file = " + headerFile.getAbsolutePath() + " and body file = " + bodyFile.getAbsolutePath());
				}

				// Reset the date on the union result to be the header network's date
				unionResult.metaMatrix.setDate(headerMatrix.getDate());

				String outputPath = outputDirectory.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
				MetaMatrixWriter.toDynetML(unionResult.metaMatrix, new File(outputPath));

				String metaNetworkId = headerMatrix.getId();
				MetaDate date = headerMatrix.getDate();

				System.out.println(metaNetworkId);

				// The union result gets added to a MetaNetwork specific for time period for the date of the original XML message
				MetaMatrix metaNetwork = dynamicMetaNetwork.getKeyframeMetaNetwork(date);
				if (metaNetwork == null) {
					metaNetwork = new MetaMatrix(metaNetworkId);
					metaNetwork.setDate((Date) date);
				}

				unionResult = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(metaNetwork, unionResult.metaMatrix), new UnionAlgorithms.UnionParameters(), null);
				if (unionResult.isError()) {
					throw new Exception("Could not union the keyframe: header file = " + headerFile.getAbsolutePath());
				}

				// Reset the date and the name on the union result
				unionResult.metaMatrix.setDate((Date) date);
				unionResult.metaMatrix.setId(metaNetworkId);

				// Remove the old meta network and save the union result
				dynamicMetaNetwork.removeKeyframe(date);
				dynamicMetaNetwork.addKeyframe(unionResult.metaMatrix);
			} else {
				System.out.println("Pairwise union not done for body file: " + bodyPath);
			}
		}

		return dynamicMetaNetwork;
	}


	public static class TimeTrackerGenerator {
		private Set<String> discoveredNodeIds;

		public TimeTrackerGenerator() {
			discoveredNodeIds = new HashSet<String>();
		}

		/**
		 * Walks keyframes in order from the first period whose network has the starting node as a
		 * source. It adds a numbered graph for each later period in which a discovered node
		 * reaches a node not yet discovered.
		 */
		public MetaMatrix build(DynamicMetaNetwork dynamicMetaNetwork, String startingNodeId, String propgatingNetworkId) throws DuplicateNodesetException, DuplicateGraphException {
			discoveredNodeIds.clear();

			MetaMatrix resultMetaNetwork = new MetaMatrix("Propagation: rootId = " + startingNodeId + ", in network = " + propgatingNetworkId);
			Nodeset target = resultMetaNetwork.createNodeset("Agent", "Agent");
			Nodeset source = resultMetaNetwork.createNodeset("Message", "Event", 1);

			Graph resultPropagationNetwork = null;
			for (MetaMatrix metaNetwork : dynamicMetaNetwork.getKeyframeList()) {
				Graph network = metaNetwork.getNetwork(propgatingNetworkId);

				if (network != null) {                
					if (resultPropagationNetwork == null) {
						// We are looking for the initial time period in which the starting node appears in the src node class
						if (network.getSourceNodeClass().getNode(startingNodeId) != null) {
							// Now create the meta network that will contain the results
							resultPropagationNetwork = createNewTimePeriodGraph(resultMetaNetwork, source, target);
							createTimePeriodLink(resultPropagationNetwork, startingNodeId);

							discoveredNodeIds.add(startingNodeId);
						}
					} else {
						Nodeset networkSrcNodeClass = network.getSourceNodeClass();

						List<String> propagatedNodeIds = null;
						// For each of the nodes in the src node class of the current network
						for (String nodeId : discoveredNodeIds) {
							OrgNode node = networkSrcNodeClass.getNode(nodeId);

							if (node != null) {
								// The node is found: does it have any outbound links to undiscovered nodes?
								boolean createdMetaNetworkForThisTimePeriod = false;
								for (ILink link : network.getOutgoingEdges(node)) {
									String targetNodeId = link.getTargetId();
									if (discoveredNodeIds.contains(targetNodeId) == false) {
										if (propagatedNodeIds == null) {
											propagatedNodeIds = new ArrayList<String>();
										}
										propagatedNodeIds.add(targetNodeId);

										if (createdMetaNetworkForThisTimePeriod == false) {
											createdMetaNetworkForThisTimePeriod = true;
											resultPropagationNetwork = createNewTimePeriodGraph(resultMetaNetwork, source, target);
										}
										createTimePeriodLink(resultPropagationNetwork, targetNodeId);
									} else if (targetNodeId.equalsIgnoreCase(startingNodeId)) {
										createTimePeriodLink(resultPropagationNetwork, targetNodeId);
									}
								}
							}
						}

						// Did we discover anything new during this iteration?
						if (propagatedNodeIds != null) {
							// Add all of the discovered nodes  
							discoveredNodeIds.addAll(propagatedNodeIds);
						}

					}
				} // if the network that is to be progagated exists in this time period
			} // for each meta network

			return resultMetaNetwork;
		} // build()



		private Graph createNewTimePeriodGraph(MetaMatrix metaNetwork, Nodeset source, Nodeset target) throws DuplicateGraphException {
			// Graphs are named "1", "2", and so on, by their count in the result, one per period
			// with new reach.
			return metaNetwork.createGraph(Integer.valueOf(metaNetwork.getGraphCount() + 1).toString(), source, target);
		}

		/**
		 * @param resultPropagationNetwork
		 * @param objectId
		 */
		private void createTimePeriodLink(Graph resultPropagationNetwork, String objectId) {
			// Every link starts at node 0 of the source class, so that class must already hold a
			// node before the first link is made.
			resultPropagationNetwork.createEdge(resultPropagationNetwork.getSourceNodeClass().getNode(0), resultPropagationNetwork.getTargetNodeClass().getOrCreateNode(objectId));
		}
	} // class TimeTrackerGenerator


	public static class Propagation {
		private Set<String> discoveredNodeIds;
		private Date rootDate;

		public Propagation() {
			discoveredNodeIds = new HashSet<String>();
		}

		/**
		 * Unlike TimeTrackerGenerator, the root period is also searched in the same iteration,
		 * because the second check runs right after rootDate is set. Links run from the
		 * discovering node to the new node.
		 */
		public MetaMatrix build(DynamicMetaNetwork dynamicMetaNetwork, String startingNodeId, String propgatingNetworkId) {
			discoveredNodeIds.clear();
			rootDate = null;
			Graph resultPropagationNetwork = null;

			MetaMatrix resultMetaNetwork = new MetaMatrix("Propagation: rootId = " + startingNodeId + ", in network = " + propgatingNetworkId);
			for (MetaMatrix metaNetwork : dynamicMetaNetwork.getKeyframeList()) {
				Graph network = metaNetwork.getNetwork(propgatingNetworkId);
				if (network != null) {
					if (rootDate == null) {
						// We are looking for the initial time period in which the starting node appears in the src node class
						if (network.getSourceNodeClass().getNode(startingNodeId) != null) {
							// Now create the meta network that will contain the results
							resultPropagationNetwork = (Graph) initializeResultMetaNetwork(resultMetaNetwork, network, startingNodeId);
							// rootDate stays null if the starting node never appears as a source.
							// In that case the result holds no network.
							rootDate = metaNetwork.getDate();

							discoveredNodeIds.add(startingNodeId);
						}
					}

					if (rootDate != null) {
						Nodeset networkSrcNodeClass = network.getSourceNodeClass();

						List<String> propagatedNodeIds = null;
						// For each of the nodes in the src node class of the current network
						for (String nodeId : discoveredNodeIds) {
							OrgNode node = networkSrcNodeClass.getNode(nodeId);

							if (node != null) {
								// The node is found: does it have any outbound links to undiscovered nodes?
								for (ILink link : network.getOutgoingEdges(node)) {
									String targetNodeId = link.getTargetId();
									if (discoveredNodeIds.contains(targetNodeId) == false) {
										if (propagatedNodeIds == null) {
											propagatedNodeIds = new ArrayList<String>();
										}
										propagatedNodeIds.add(targetNodeId);

										getOrCreateResultLink(resultPropagationNetwork, nodeId, targetNodeId);
									}
								}
							}
						}

						// Did we discover anything new during this iteration?
						if (propagatedNodeIds != null) {
							// Add all of the discovered nodes  
							discoveredNodeIds.addAll(propagatedNodeIds);
						}

					}
				} // if the network that is to be progagated exists in this time period
			} // for each meta network

			return resultMetaNetwork;
		}

		/**
		 * @return the date of the first time period in which the starting node appears
		 */
		public Date getRootDate() {
			return rootDate;
		}

		private void getOrCreateResultLink(INetwork resultNetwork, String sourceNodeId, String targetNodeId) {
			resultNetwork.createLink(resultNetwork.getSourceNodeset().getOrCreateNode(sourceNodeId), resultNetwork.getTargetNodeset().getOrCreateNode(targetNodeId), 1.0f);
		}

		private INetwork initializeResultMetaNetwork(IMetaNetwork resultMetaNetwork, INetwork network, String startingNodeId) {
			INodeset networkSrcNodeClass = resultMetaNetwork.getOrCreateNodeset(network.getSourceNodeset().getId(), network.getSourceNodeset().getType());
			INodeset networkTgtNodeClass = resultMetaNetwork.getOrCreateNodeset(network.getTargetNodeset().getId(), network.getTargetNodeset().getType());
			// The result copies the propagating network's id and its node class ids and types, but
			// none of its links.
			return resultMetaNetwork.getOrCreateNetwork(network.getId(), networkSrcNodeClass, networkTgtNodeClass);
		}
	}


	/**
	 * Internal structure to contain all of the configurable message-specific data
	 */
	private class MessageData {
		IMetaNetwork metaNetwork;
		INodeset sendersReceivers;
	}


	enum CommunicationType {
		/**
		 * The constant names double as network ids. Renaming one changes the stored network names
		 * and what the CSV export finds.
		 */
		EMAIL, EMAIL_CC, EMAIL_BCC, BROADCAST, POINT_TO_POINT;
	}
}

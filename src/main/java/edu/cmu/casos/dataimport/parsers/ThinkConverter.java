/*
 * Converts an XML file of messages into a dynamic meta-network with one keyframe or delta per
 * distinct timestamp. It also builds a standalone meta-matrix and a body-text entry per message,
 * and later unions each message's header network with a separately produced body network. parse
 * walks the root's children in order. For each message it runs parseMessageHeader twice, once
 * against the per-date network and once against the per-message matrix, then parseMessageBody,
 * which reads the sender and receiver ids the header pass left in fromIdList and toIdList, so
 * headers must be parsed before bodies. Static helpers run further steps over the written files: a
 * sender/receiver CSV, a header-body pairwise union, and reachability walks over keyframes
 * (Propagation, TimeTrackerGenerator).
 */
package edu.cmu.casos.dataimport.parsers;

import com.opencsv.CSVWriter;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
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

public class ThinkConverter {

    /**
     * Parses the iso8601 attribute down to whole seconds with no zone field, so values are read in
     * the JVM's default time zone. Because DateFormat.parse(String) need not consume the whole
     * string, a trailing fraction or zone suffix is ignored rather than rejected.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * Ids of the nodesets and networks written into every meta-network. createSenderReceiverCSV
     * and pairwiseUnion look nodesets up by these same ids when they read the saved files back.
     */
    public static final String SENDERS_RECEIVERS_ID = "sender/receiver";
    public static final String CONCEPT_ID = "concept";
    public static final String MESSAGE_ID = "messages";
    public static final String MESSAGE_TO_CONCEPT_ID = "Message x Concept";
    public static final String MESSAGE_TO_AGENT_ID = "Message x Receiver";
    public static final String AGENT_TO_MESSAGE_ID = "Sender x Message";

    /**
     * Constant names double as network ids: addCommunicationLink uses toString() and
     * createSenderReceiverCSV uses name(), which give the same text here because toString is not
     * overridden.
     */
    enum CommunicationType { EMAIL, EMAIL_CC, EMAIL_BCC, BROADCAST, POINT_TO_POINT };

    /**
     * Pairs the meta-network being written with its sender/receiver nodeset, so the same header
     * parsers can fill either the per-date network or the per-message matrix.
     */
    private class MessageData {
        IMetaNetwork metaNetwork;
        INodeset sendersReceivers;
    }

    /**
     * Built up across one parse call; initializeDynamicMetaNetwork prepares it before any message
     * is read.
     */
    private DynamicMetaNetwork output = new DynamicMetaNetwork();
    /**
     * Scratch lists refilled by the header parsers for each message and then read by
     * parseMessageBody to link senders and receivers to the message node.
     */
    private List<String> fromIdList = new ArrayList<String>();
    private List<String> toIdList = new ArrayList<String>();
    /**
     * Keyed by the messageId attribute, so a repeated id replaces the earlier message's entry.
     */
    private Map<String, String> messageIdToBodyMap = new HashMap<String, String>();
    private Map<String, MetaMatrix> messageIdToHeaderMetaNetworkMap = new HashMap<String, MetaMatrix>();

    /**
     * When true, messages go into delta networks instead of keyframes. The other flags switch off
     * header parsing, body parsing, individual message types, or the separate To/CC/BCC email
     * networks.
     */
    boolean createDeltas = false;
    boolean parseMessageHeaders = true;
    boolean parseMessageBodies = true;
    boolean splitEmailIntoCCandBCC = true;
    boolean parseEmail = true;
    boolean parsePointToPoint = true;
    boolean parseBroadcast = true;

    public boolean isCreateDeltas() {
        return createDeltas;
    }

    public void setCreateDeltas(boolean createDeltas) {
        this.createDeltas = createDeltas;
    }

    public boolean isParseMessageHeaders() {
        return parseMessageHeaders;
    }

    public void setParseMessageHeaders(boolean parseMessageHeaders) {
        this.parseMessageHeaders = parseMessageHeaders;
    }

    public boolean isParseMessageBodies() {
        return parseMessageBodies;
    }

    public void setParseMessageBodies(boolean parseMessageBodies) {
        this.parseMessageBodies = parseMessageBodies;
    }

    public boolean isSplitEmailIntoCCandBCC() {
        return splitEmailIntoCCandBCC;
    }

    public void setSplitEmailIntoCCandBCC(boolean splitEmailIntoCCandBCC) {
        this.splitEmailIntoCCandBCC = splitEmailIntoCCandBCC;
    }

    public boolean isParseEmail() {
        return parseEmail;
    }

    public void setParseEmail(boolean parseEmail) {
        this.parseEmail = parseEmail;
    }

    public boolean isParsePointToPoint() {
        return parsePointToPoint;
    }

    public void setParsePointToPoint(boolean parsePointToPoint) {
        this.parsePointToPoint = parsePointToPoint;
    }

    public boolean isParseBroadcast() {
        return parseBroadcast;
    }

    public void setParseBroadcast(boolean parseBroadcast) {
        this.parseBroadcast = parseBroadcast;
    }

    public Map<String, String> getMessageIdToBodyMap() { return messageIdToBodyMap; }
    public Map<String, MetaMatrix> getMessageIdToHeaderMetaMatrixMap() {
        return messageIdToHeaderMetaNetworkMap;
    }

    /**
     * Any exception, such as an unknown message type or a missing timestamp, is printed and ends
     * the loop. The networks built from earlier messages are still returned.
     */
    public DynamicMetaNetwork parse(String inputDataFilename) throws DuplicateNodesetException, DuplicateGraphException {
        
        initializeDynamicMetaNetwork();

        Document doc;
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(inputDataFilename);

            Element rootElement = doc.getRootElement();

            // Every child of the root is treated as a message and must carry messageId, type and
            // datetime.
            List<Element> allMessages = rootElement.getChildren();
            for (Element msgElement : allMessages) {

                String messageId = msgElement.getAttributeValue("messageId");

                // The date is parsed first, so a message with a bad timestamp adds nothing to the
                // output or to either map.
                Date dt = parseDate(msgElement);

                createDynamicMetaNetwork(msgElement, messageId, dt);

                // Parses the same header a second time into a fresh per-message matrix, which
                // overwrites fromIdList and toIdList with identical values for this message.
                createMaps(msgElement, messageId, dt);
                
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return output;
    }

    /**
     * Builds the standalone per-message matrix, named by the message id and stamped with its date,
     * that parseThinkXML later writes to one file per message.
     */
    private void createMaps(Element msgElement, String messageId, Date dt) throws Exception {
        MessageData md = new MessageData();
        md.metaNetwork = new MetaMatrix(messageId);
        md.metaNetwork.setDate(dt);
        md.sendersReceivers = md.metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");

        parseMessageHeader(msgElement, md);

        // The cast holds because md.metaNetwork was created as a MetaMatrix just above.
        messageIdToHeaderMetaNetworkMap.put(messageId, (MetaMatrix)md.metaNetwork);

        // Also adds the message node and its sender and receiver links to this per-message matrix.
        // When body parsing is off, the stored text is the empty string.
        String msgbody = parseMessageBody(messageId, md.metaNetwork, msgElement);

        messageIdToBodyMap.put(messageId, msgbody);
    }

    /**
     * Writes into the shared network for this message's date, so messages with equal timestamps
     * accumulate in one keyframe or delta.
     */
    private void createDynamicMetaNetwork(Element msgElement, String messageId, Date dt) throws Exception {
        MessageData md = new MessageData();
        md.metaNetwork = getOrCreateMetaNetwork(dt);
        md.sendersReceivers = md.metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");

        parseMessageHeader(msgElement, md);

        parseMessageBody(messageId, md.metaNetwork, msgElement);
    }

    /**
     * When header parsing is off, the id lists are not refilled here and the message gets no
     * communication links. An unrecognised type throws, which ends the whole parse run.
     */
    private void parseMessageHeader(Element msgElement, MessageData md) throws Exception {
        if (isParseMessageHeaders()) {
            String typestr = msgElement.getAttributeValue("type");
            if (typestr.equalsIgnoreCase("point-to-point")) {
                parsePointToPoint(msgElement, md);
            } else if (typestr.equalsIgnoreCase("broadcast")) {
                parseBroadcast(msgElement, md);
            } else if (typestr.equalsIgnoreCase("email")) {
                parseEmail(msgElement, md);
            } else {
                throw new Exception("Unrecognized message type: " + typestr);
            }
        }
    }

    /**
     * Called at the start of each parse. It clears the body map but leaves the header map and the
     * existing keyframes of output in place.
     */
    private void initializeDynamicMetaNetwork() throws DuplicateNodesetException {
        output.setId("Dynamic THINK");
        output.createMetaMatrix(null);
        output.setMetaMatrixEmulation(false);
        messageIdToBodyMap.clear();
    }

    /**
     * Looks up the delta or keyframe for this exact date and creates one labelled with the
     * formatted date if none exists yet. New deltas are set to the ADD operation so that
     * get-or-create calls on them record additions.
     */
    private IMetaNetwork getOrCreateMetaNetwork(Date dt) throws DuplicateNodesetException, DuplicateGraphException {
        IMetaNetwork metaNetwork = (isCreateDeltas()? output.getDeltaMetaNetwork(dt) : output.getKeyframeMetaNetwork(dt));

        if (metaNetwork == null) {
            String description = MetaDateUtils.createDateString(dt);

            if (isCreateDeltas()) {
                DeltaMetaNetwork delta = new DeltaMetaNetwork(description, output);
                delta.setDate(dt);
                delta.setGetOrCreateOperation(DynamicOperation.ADD);
                output.addDelta(delta);
                metaNetwork = delta;
            } else {
                MetaMatrix mm = new MetaMatrix(description);
                mm.setDate(dt);
                output.addKeyframe(mm);
                metaNetwork = mm;
            }
        }

        return metaNetwork;
    }

    /**
     * Returns the text of the content child. When body parsing is enabled, it also records the
     * message as an Event node linked from each id in fromIdList and to each id in toIdList. For
     * an email with one sender A, to {B} and cc {C}, this gives Sender x Message A to msg and
     * Message x Receiver msg to B and msg to C.
     */
    private String parseMessageBody(String messageId, IMetaNetwork metaNetwork, Element msgElement) {
        String msgtext = "";

        if (!isParseMessageBodies()) {
            return msgtext;
        }

        INodeset messages = metaNetwork.getOrCreateNodeset(MESSAGE_ID, "Event");
        INodeset sendersReceivers = metaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");


        // The node id is the message id, so a repeated message id reuses the same node.
        INode messageNode = messages.getOrCreateNode(messageId);

        INetwork fromNetwork = metaNetwork.getOrCreateNetwork(AGENT_TO_MESSAGE_ID, sendersReceivers, messages);
        for (String uid : fromIdList) {
            INode fromNode = sendersReceivers.getOrCreateNode(uid);
            // Uses createLink with value 1, not an increment, unlike the communication networks.
            fromNetwork.createLink(fromNode, messageNode, 1);
        }

        INetwork toNetwork = metaNetwork.getOrCreateNetwork(MESSAGE_TO_AGENT_ID, messages, sendersReceivers);    
        for (String uid : toIdList) {
            INode toNode = sendersReceivers.getOrCreateNode(uid);
            toNetwork.createLink(messageNode, toNode, 1);    		
        }

        Element contentElement = msgElement.getChild("content");

        return contentElement.getText();
    }

    /**
     * Adds each concept from the body's reduced form to the header's concept nodeset and counts a
     * message-to-concept link for it. The body nodeset is read under the id "Concepts", while the
     * header nodeset uses CONCEPT_ID.
     */
    public static void unionBodyIntoHeader(String messageId, MetaMatrix bodyReducedForm, IMetaNetwork headerMetaNetwork) {
        INodeset bodyConcepts = headerMetaNetwork.getOrCreateNodeset(CONCEPT_ID, "Knowledge");
        INodeset messages = headerMetaNetwork.getOrCreateNodeset(MESSAGE_ID, "Event");
        // Ensures the agent nodeset exists even when the header has none.
        headerMetaNetwork.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");

        INetwork  messageToConcept = headerMetaNetwork.getOrCreateNetwork(MESSAGE_TO_CONCEPT_ID, messages, bodyConcepts);    

        INode messageNode = messages.getOrCreateNode(messageId);

        INodeset refNodes = bodyReducedForm.getOrCreateNodeset("Concepts", "Knowledge");
        for (INode refNode : refNodes.getNodes()) {
            INode concept = bodyConcepts.getOrCreateNode(refNode.getId());

            incrementEdge(messageToConcept, messageNode, concept);
        }
    }

    /**
     * Each communication type gets its own agent-to-agent network named after the enum constant,
     * created on first use within the target meta-network.
     */
    private void addCommunicationLink(CommunicationType type, String fromUid, String toUid, MessageData md) {
        INode fromNode = md.sendersReceivers.getOrCreateNode(fromUid);
        INode toNode   = md.sendersReceivers.getOrCreateNode(toUid);
        INetwork link = md.metaNetwork.getOrCreateNetwork(type.toString(), md.sendersReceivers, md.sendersReceivers);
        incrementEdge(link, fromNode, toNode);
    }

    /**
     * Every call passes 1 to incrementLinkValue, so the same sender and receiver pair reaching the
     * same network more than once goes through the same link instead of a separate one.
     */
    private static void incrementEdge(INetwork link, INode fromNode, INode toNode) {
        link.incrementLinkValue(fromNode, toNode, 1);
    }

    /**
     * Sender ids and receiver ids are both read from uid children, and the lists are cleared first
     * so no ids carry over from the previous message.
     */
    private void parsePointToPoint(Element msgElement, MessageData md) {
        if (isParsePointToPoint()) {
            populateFromList(msgElement.getChild("from"), "uid", true);
            populateToList(msgElement.getChild("to"), "uid", true);
            createFromToLinks(ThinkConverter.CommunicationType.POINT_TO_POINT, md);
        }
    }

    /**
     * With splitting on, to, cc and bcc each replace toIdList in turn and get their own network.
     * The list is then rebuilt as to plus cc plus bcc for body parsing. For from {A}, to {B}, cc
     * {C}, bcc empty, this gives EMAIL A to B and EMAIL_CC A to C, with no EMAIL_BCC links, and
     * toIdList ends as {B, C}.
     */
    private void parseEmail(Element msgElement, MessageData md) {
        if (isParseEmail()) {
            populateFromList(msgElement.getChild("from"), "uid", true);

            if (isSplitEmailIntoCCandBCC()) {
                populateToList(msgElement.getChild("to"), "uid", true);
                createFromToLinks(ThinkConverter.CommunicationType.EMAIL, md);

                populateToList(msgElement.getChild("cc"), "uid", true);
                createFromToLinks(ThinkConverter.CommunicationType.EMAIL_CC, md);

                populateToList(msgElement.getChild("bcc"), "uid", true);
                createFromToLinks(ThinkConverter.CommunicationType.EMAIL_BCC, md);
            }

            // The first call clears and the next two append, so the combined list keeps the order
            // to, cc, bcc.
            populateToList(msgElement.getChild("to"),  "uid", true);
            populateToList(msgElement.getChild("cc"),  "uid", false);
            populateToList(msgElement.getChild("bcc"), "uid", false);
            // Without splitting, every recipient, including cc and bcc, is linked in the single
            // EMAIL network.
            if (! isSplitEmailIntoCCandBCC()) {
                createFromToLinks(ThinkConverter.CommunicationType.EMAIL, md);
            }
        }
    }

    /**
     * Receivers are chat-room ids read from chatRoom children. They are stored in the same agent
     * nodeset as user ids.
     */
    private void parseBroadcast(Element msgElement, MessageData md) {
        if (isParseBroadcast()) {
            populateFromList(msgElement.getChild("from"), "uid", true);
            populateToList(msgElement.getChild("to"), "chatRoom", true);
            createFromToLinks(ThinkConverter.CommunicationType.BROADCAST, md);
        }
    }

    /**
     * Links every sender to every receiver, so 2 senders and 3 receivers give 6 calls. An empty
     * list on either side adds nothing.
     */
    private void createFromToLinks(ThinkConverter.CommunicationType type, MessageData md) {
        for (String fromUid : fromIdList) {
            for (String toId : toIdList) {
                addCommunicationLink(type, fromUid, toId, md);
            }
        }
    }

    private void populateFromList(Element fromElement, String childName, boolean initializeFirst) {
        parseUserList(fromElement, fromIdList, childName, initializeFirst);
    }

    private void populateToList(Element toElement, String childName, boolean initializeFirst) {
        parseUserList(toElement, toIdList, childName, initializeFirst);
    }

    /**
     * Collects, in document order, the text of the named child of each child element. Entries
     * without that child are skipped, and a missing parent element adds nothing. When
     * initializeFirst is true, the list is cleared first, even if the parent is missing. The same
     * list instance is returned.
     */
    private List<String> parseUserList(Element fromToParentElement, List<String> uidList, String childName, boolean initializeFirst) {
        if (initializeFirst) {
            uidList.clear();
        }

        if (fromToParentElement != null) {
            List<Element> fromToChildElements = fromToParentElement.getChildren();
            for (Element fromToChildElement : fromToChildElements) {
                Element uidElement = fromToChildElement.getChild(childName);
                if (uidElement != null) {
                    uidList.add(uidElement.getText());
                }
            }
        }

        return uidList;
    }

    /**
     * Needs datetime/timestamp with a non-empty iso8601 attribute and throws otherwise. A value
     * that does not match the pattern makes parse throw ParseException.
     */
    private Date parseDate(Element msgElement) throws Exception {
        // get the datetime element
        Element datetimeElement = msgElement.getChild("datetime");
        if (datetimeElement == null) {
            throw new Exception("Message has no <datetime> element");
        }

        // get the timestamp element
        Element dateElement = datetimeElement.getChild("timestamp");
        if (dateElement == null) {
            throw new Exception("Datetime has no <timestamp> element");
        }

        String timestampStr = dateElement.getAttributeValue("iso8601");
        if (timestampStr == null || timestampStr.isEmpty()) {
            throw new Exception("<timestamp> has an empty iso8601 attribute");
        }

        return DATE_FORMATTER.parse(timestampStr);
    }

    /**
     * Reads a saved dynamic network, runs TimeTrackerGenerator from the root agent comd over the
     * Sender x Receiver network, and saves both the resulting matrix and an image rendered from
     * it. Failures are only printed.
     */
    public static void createTimeTrackerImage() {
        try {
            DynamicMetaNetwork dmn = DynetmlImporter.readFile("d:/think/2010-10-15/non-random.xml");
            MetaMatrix mm = new TimeTrackerGenerator().build(dmn, "comd", "Sender x Receiver");
            mm.writeToFile(new File("d:/think/time-tracker-meta-matrix.xml"));
            TimeTrackerDiscrete.createTimeImage(mm, "d:/think/2011-01-13/time tracker picture.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs a full conversion with keyframes and bodies enabled. It writes the dynamic network, one
     * header file per message id and one text file per message body, and these files are the input
     * for pairwiseUnion and createSenderReceiverCSV.
     */
    public static void parseThinkXML() {
        try {
        ThinkConverter converter = new ThinkConverter();
        converter.setParseMessageBodies(true);
        converter.setCreateDeltas(false);
        converter.setParseMessageBodies(true);
        DynamicMetaNetwork dmn = converter.parse("D:/THINK/run2_AllDays_AllMedia.xml");
        // Emulation is turned on only when all messages fell on a single date.
        dmn.setMetaMatrixEmulation(dmn.getAllDatesList().size() == 1);
        DynamicMetaMatrixWriter.toDynetML(dmn, new File("d:/think/parser output/results.xml"));

        String path = "d:/think/parser output/headers-networks/";
        Set<Map.Entry<String, MetaMatrix>> messageIdHeaderMetaNetworkEntrySet = converter.getMessageIdToHeaderMetaMatrixMap().entrySet();
        for (Map.Entry<String, MetaMatrix> entry : messageIdHeaderMetaNetworkEntrySet) {
            (entry.getValue()).writeToFile(new File(path + entry.getKey() + ".xml"));
        }

        path = "d:/think/parser output/bodies-texts/";
        Set<Map.Entry<String, String>> bodyEntrySet = converter.getMessageIdToBodyMap().entrySet();
        for (Map.Entry<String, String> entry : bodyEntrySet) {
            // Each body is written as its text followed by a line separator, in a file named after
            // the message id.
            BufferedWriter out = new BufferedWriter(new FileWriter(new File(path + entry.getKey() + ".txt")));
            out.append(entry.getValue());
            out.newLine();
            out.close();
        }

        System.out.println("Completed.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unions header and body networks from fixed directories and writes the combined dynamic
     * network. "Completed." is printed even after a failure.
     */
    public static void createPairwiseUnion() {
        try {
            DynamicMetaMatrixWriter.toDynetML(pairwiseUnion("d:/think/parser output/headers-networks/", "d:/think/parser output/body-semantic-networks/", "d:/think/parser output/header-and-body-union-networks/"), new File("d:/think/parser output/header-with-body-results.xml"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("Completed.");
    }

    public static void main(String[] args) throws IOException, SAXException {
        createTimeTrackerImage();
    }

    /**
     * Traces which nodes become reachable from a root node over time, using one network id across
     * the keyframes in list order. A node found in one keyframe only spreads further in later
     * keyframes.
     */
    public static class Propagation {

        private Set<String> discoveredNodeIds = new HashSet<String>();
        private Date rootDate;

        /**
         * The start keyframe is the first one whose network has rootId in its source nodeset.
         * Earlier keyframes, and those without the network, are skipped. If the root never
         * appears, the response has no networks. Example: R to A and A to B in the start keyframe
         * record only R to A, and A to B is recorded in the next keyframe that holds that link.
         */
        public MetaMatrix build(DynamicMetaNetwork dmn, String rootId, String networkId) {

            discoveredNodeIds.clear();
            rootDate = null;

            MetaMatrix response = new MetaMatrix("Propagation: rootId = " + rootId + ", in network = " + networkId);

            INetwork result = null;

            Graph startGraph;

            List<MetaMatrix> keyframes = dmn.getKeyframeList();
            for (MetaMatrix intervalNetwork : keyframes) {

                Graph interval = intervalNetwork.getNetwork(networkId);
                if (interval == null) {
                    continue;
                }

                if (rootDate == null) {
                    // skip condition
                    startGraph = interval;
                    Nodeset startNodeset = startGraph.getSourceNodeset();
                    OrgNode startNode = startNodeset.getNode(rootId);
                    if (startNode == null) {
                        continue;
                    }

                    // Copies the ids and types of the network and its nodesets into the response,
                    // so the result mirrors the input shape.
                    result = initializeResultMetaNetwork(response, interval, rootId);
                    rootDate = intervalNetwork.getDate();
                    discoveredNodeIds.add(rootId);
                }

                // Also runs for the start keyframe itself, so the root's own links are recorded in
                // the interval where it is first found.
                if (rootDate != null) {
                    Nodeset sourceSet = interval.getSourceNodeset();
                    List<String> newIds = null;

                    // New ids are gathered into newIds instead of being added straight into
                    // discoveredNodeIds, because the set is being iterated here. This also makes a
                    // node reached in this interval spread only in later ones.
                    for (String sourceId : discoveredNodeIds) {
                        OrgNode sourceNode = sourceSet.getNode(sourceId);
                        if (sourceNode == null) {
                            continue;
                        }

                        for (ILink oedge : interval.getOutgoingEdges(sourceNode)) {
                            String id = oedge.getTargetId();
                            // A node reached from two discovered sources in the same interval gets
                            // a result link from each, while the set keeps its id once.
                            if (!discoveredNodeIds.contains(id))  {
                                if (newIds == null) {
                                    newIds = new ArrayList<String>();
                                }

                                // queue the node for addition next interval
                                newIds.add(id);

                                // create the result link
                                getOrCreateResultLink(result, sourceId, id);
                            }
                        }
                    }

                    // add the newly reached nodes to the discovered list
                    if (newIds != null) {
                        discoveredNodeIds.addAll(newIds);
                    }
                }
            }

            return response;
        }

        public Date getRootDate() {
            return rootDate;
        }

        /**
         * Nodes are created on demand in the result's own nodesets, and each link is created with
         * value 1.
         */
        private void getOrCreateResultLink(INetwork result, String sourceId, String targetId) {
            Nodeset resultSources = (Nodeset)result.getSourceNodeset();

            OrgNode source = resultSources.getOrCreateNode(sourceId);
            OrgNode target = (OrgNode)result.getTargetNodeset().getOrCreateNode(targetId);

            result.createLink(source, target, 1);
        }

        private INetwork initializeResultMetaNetwork(IMetaNetwork response, INetwork pattern, String rootId) {
            Nodeset sourceNodeset = (Nodeset)response.getOrCreateNodeset(pattern.getSourceNodeset().getId(), pattern.getSourceNodeset().getType());
            Nodeset targetNodeset = (Nodeset)response.getOrCreateNodeset(pattern.getTargetNodeset().getId(), pattern.getTargetNodeset().getType());

            INetwork result = response.getOrCreateNetwork(pattern.getId(), sourceNodeset, targetNodeset);

            return result;
        }

    }

    /**
     * Like Propagation, but each keyframe that reaches at least one new node becomes its own
     * graph, numbered in order. The graph links a single message node to the agents reached in
     * that period, which gives a discrete timeline of spread from the root.
     */
    public static class TimeTrackerGenerator {

        private Set<String> discoveredNodeIds = new HashSet<String>();

        public MetaMatrix build(DynamicMetaNetwork dmn, String rootId, String networkId) throws DuplicateNodesetException, DuplicateGraphException {

            discoveredNodeIds.clear();
        

            MetaMatrix response = new MetaMatrix("Propagation: rootId = " + rootId + ", in network = " + networkId);

            Nodeset senderNodeset = response.createNodeset("Agent", "Agent");
            // createTimePeriodLink reads node 0 of this nodeset as the source of every link, so
            // the nodeset is created with the extra argument 1 so that a node exists at that
            // index.
            Nodeset messageNodeset = response.createNodeset("Message", "Event", 1);

            Graph result = null;

            Graph startGraph;

            List<MetaMatrix> keyframes = dmn.getKeyframeList();
            for (MetaMatrix interval : keyframes) {

                Graph interimGraph = interval.getNetwork(networkId);
                if (interimGraph == null) {
                    continue;
                }

                // The start keyframe only records the root in graph "1". Unlike Propagation, the
                // root's outgoing links in that keyframe are not followed, and expansion starts at
                // the next keyframe containing the network.
                if (result == null) {
                    // skip condition
                    startGraph = interimGraph;
                    Nodeset startNodeset = startGraph.getSourceNodeset();
                    OrgNode startNode = startNodeset.getNode(rootId);
                    if (startNode == null) {
                        continue;
                    }

                    result = createNewTimePeriodGraph(response, messageNodeset, senderNodeset);
                    createTimePeriodLink(result, rootId);

                    discoveredNodeIds.add(rootId);

                } else {
                    // reachability condition
                    Nodeset sourceSet = interimGraph.getSourceNodeset();
                    List<String> newIds = null;

                    // Reset for each keyframe, so at most one new graph is made per interval, and
                    // only once a new node is actually found.
                    boolean neverBuiltTimePeriodNetwork = true;

                    for (String sourceId : discoveredNodeIds) {
                        OrgNode sourceNode = sourceSet.getNode(sourceId);
                        if (sourceNode == null) {
                            continue;
                        }

                        for (ILink oedge : interimGraph.getOutgoingEdges(sourceNode)) {
                            String targetId = oedge.getTargetId();
                            if (!discoveredNodeIds.contains(targetId))  {
                                if (newIds == null) {
                                    newIds = new ArrayList<String>();
                                }

                                // queue the node for addition next interval
                                newIds.add(targetId);

                                // create the result link
                                if (neverBuiltTimePeriodNetwork) {
                                    // Graph names come from the current graph count plus 1, so
                                    // periods are named "1", "2", "3" and so on in creation order.
                                    result = createNewTimePeriodGraph(response, messageNodeset, senderNodeset);
                                    neverBuiltTimePeriodNetwork = false;
                                }
                                createTimePeriodLink(result, targetId);
                            } else if (targetId.equalsIgnoreCase(rootId)) {
                                createTimePeriodLink(result, targetId);
                            }
                        }
                    }

                    // add the newly reached nodes to the discovered list
                    if (newIds != null) {
                        discoveredNodeIds.addAll(newIds);
                    }
                }
            }

            return response;
        }

        private Graph createNewTimePeriodGraph(MetaMatrix mm, Nodeset messageNodeset, Nodeset senderNodeset) throws DuplicateGraphException {
            return mm.createGraph((new Integer(mm.getGraphCount() + 1)).toString(), messageNodeset, senderNodeset);
        }

        private void createTimePeriodLink(Graph result, String targetId) {
            OrgNode source = result.getSourceNodeset().getNode(0);
            OrgNode target = result.getTargetNodeset().getOrCreateNode(targetId);
            result.createEdge(source, target);
        }

    }

    /**
     * Writes one CSV row per link for each communication type in each header file in the
     * directory. The message id comes from node 0 of the messages nodeset, so the files need body
     * parsing to have been on when they were written.
     */
    public static void createSenderReceiverCSV(String pathToHeaders, String outputFilename) {
        try {
            CSVWriter writer = new CSVWriter(new FileWriter(new File(outputFilename)));
            String[] header = {"Message ID", "TimeStamp", "MessageType", "Source", "Target"};
            writer.writeNext(header);

            File dir = new File(pathToHeaders);
            if (! dir.isDirectory()) {
                throw new Exception("Header directory does not exist.");
            }

            // The row array is reused for every row. Each writeNext call formats its contents at
            // the moment of the call, so later changes to the array do not alter rows already
            // written.
            String[] line = new String[header.length];
            for (File file : dir.listFiles()) {
                MetaMatrix mm = DynetmlImporter.readFileAsMetaMatrix(file.getAbsolutePath());
                
                line[0] = mm.getNodeset(MESSAGE_ID).getNode(0).getId();
                line[1] = MetaDateUtils.createDateString(mm.getDate());

                CommunicationType[] typeArray = CommunicationType.values();
                // Types missing from a file are skipped. Every link of a present type becomes a
                // row that carries that type's name.
                for (CommunicationType type : typeArray) {
                    String typeStr = type.name();
                    line[2] = typeStr;

                    Graph sendReceiveNetwork = mm.getGraph(typeStr);
                    if (sendReceiveNetwork != null) {
                        for (Edge edge : sendReceiveNetwork.getLinks())   {
                            line[3] = edge.getSourceId();
                            line[4] = edge.getTargetId();
                            writer.writeNext(line);
                        }
                    }
                }
            }
            writer.close();
            System.out.println("Completed.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each header file to the body file with the same name. It reduces the body, links the
     * header's message node and each sender/receiver to every body node, unions header and body,
     * and writes the result. It then merges that result into one keyframe per header date. Header
     * files with no matching body are reported and skipped, while any other failure aborts the
     * whole method.
     */
    public static DynamicMetaNetwork pairwiseUnion(String headersDirectoryPath, String bodiesDirectoryPath, String headerAndBodyDirectoryPath) throws Exception {
        
        File headersDir = new File(headersDirectoryPath);
        if (! headersDir.isDirectory()) {
            throw new Exception("Header directory does not exist.");
        }

        File bodiesDir = new File(bodiesDirectoryPath);
        if (! bodiesDir.isDirectory()) {
            throw new Exception("Body directory does not exist.");
        }

        File headersAndBodiesDir = new File(headerAndBodyDirectoryPath);
        if (! headersAndBodiesDir.isDirectory()) {
            throw new Exception("Output directory does not exist.");
        }

        DynamicMetaNetwork output = new DynamicMetaNetwork("THINK");
        output.setMetaMatrixEmulation(false);

        for (File headerFile : headersDir.listFiles()) {
            
            String correspondingBodyPathname = bodiesDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
            File correspondingBodyFile = new File(correspondingBodyPathname);

            if (correspondingBodyFile.exists()) {

                MetaMatrix headerMm = DynetmlImporter.readFileAsMetaMatrix(headerFile.getAbsolutePath());
                MetaMatrix bodyMm = DynetmlImporter.readFileAsMetaMatrix(correspondingBodyPathname);

                TransformParameters params = new TransformParameters();
                params.setDefaultReducedForm();
                // Builds the body's reduced form with the default transform settings. A false
                // return stops the run.
                if (! Algorithms.transformMetaMatrix(bodyMm, params)) {
                    throw new Exception("Could not create reduced form for " + bodyMm.getId());
                }
               
                OrgNode messageNode = headerMm.getNodeset(MESSAGE_ID).getNode(0);
            
                // create nodesets in header, if they don't exist, also create message-to-nodeset network
                for (Nodeset bodyNodeset : bodyMm.getNodesets()) {
                    Nodeset nodeset = headerMm.getOrCreateNodeset(bodyNodeset.getId(), bodyNodeset.getType());
                    // Networks are named "message x " plus the body nodeset id, and each body node
                    // gets one count from the single message node.
                    Graph network = headerMm.getOrCreateNetwork("message x " + bodyNodeset.getId(), headerMm.getNodeset(MESSAGE_ID), nodeset);

                    for (INode node : bodyNodeset.getNodes()) {
                        OrgNode nodesetNode = nodeset.getOrCreateNode(node.getId());
                        incrementEdge(network, messageNode, nodesetNode);
                    }
                }

                Nodeset sendReceiveNodeset = headerMm.getNodeset(SENDERS_RECEIVERS_ID);

                // Links every sender/receiver of the message to every body node, so 2 agents and 3
                // concepts give 6 increments.
                for (Nodeset bodyNodeset : bodyMm.getNodesets()) {
                    Nodeset nodeset = headerMm.getOrCreateNodeset(bodyNodeset.getId(), bodyNodeset.getType());
                    Graph network = headerMm.getOrCreateNetwork(SENDERS_RECEIVERS_ID + " x " + bodyNodeset.getId(), sendReceiveNodeset, nodeset);

                    for (INode node : bodyNodeset.getNodes()) {
                        OrgNode target = nodeset.getOrCreateNode(node.getId());
                        for (INode sendReceiveNode : sendReceiveNodeset.getNodes())   {
                            incrementEdge(network, sendReceiveNode, target);
                        }
                    }
                }

                // union the header and body
                MetaMatrixCompoundSeries seriesToUnion = new MetaMatrixCompoundSeries(new MetaMatrix[] {headerMm, bodyMm});
                UnionAlgorithms.UnionParameters unionParams = new UnionAlgorithms.UnionParameters();
                UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnion(seriesToUnion, unionParams, null);
                if (result.isError()) {
                    throw new Exception("Could not union the header and body files: header file = " + headerFile.getAbsolutePath() + " and body file = " + correspondingBodyFile.getAbsolutePath());
                }
                // The union result gets the header's date so that the written file and the
                // keyframe lookup below share that date.
                result.metaMatrix.setDate(headerMm.getDate());

                String headerAndBodyPathname = headersAndBodiesDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
                MetaMatrixWriter.toDynetML(result.metaMatrix, new File(headerAndBodyPathname));

                // take the id and date from the header
                String id = headerMm.getId();
                MetaDate md = headerMm.getDate();
            
                System.out.println(id);

                // union the result into the keyframe for this date
                MetaMatrix kf = output.getKeyframeMetaNetwork(md);
                if (kf == null) {
                    kf = new MetaMatrix(id);
                    kf.setDate((Date) md);
                }
                seriesToUnion = new MetaMatrixCompoundSeries(new MetaMatrix[] {kf, result.metaMatrix});
                unionParams = new UnionAlgorithms.UnionParameters();
                result = UnionAlgorithms.computeUnion(seriesToUnion, unionParams, null);
                if (result.isError()) {
                    throw new Exception("Could not union the keyframe: header file = " + headerFile.getAbsolutePath());
                }

                result.metaMatrix.setDate((Date) md);
                // After each merge, the keyframe takes the id of the header just merged, so it
                // ends up named after the last message for that date.
                result.metaMatrix.setId(id);

                // The old keyframe for this date is removed before the merged one is added, which
                // keeps a single keyframe per date.
                output.removeKeyframe(md);
                output.addKeyframe(result.metaMatrix);

            } else {
                System.out.println("Pairwise union not done for body file: " + correspondingBodyPathname);
            }
        }

        return output;
    }

}

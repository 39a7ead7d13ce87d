/*
 * Converts a comma-delimited chat log, one message per row, plus one XML body network per message,
 * into a dynamic meta-network keyed by message date. For each row, parse builds a small header
 * MetaMatrix that links the sender to the message and to the chatroom. It then loads the body file
 * named after the message number, links every header node to every body node, and unions header
 * and body. That result is unioned into the keyframe for the message's date, which replaces the
 * old keyframe. The output field is the one network that all rows accumulate into. Rows shorter
 * than the Column count are skipped, and any exception ends the loop with the partial output
 * returned.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.draft.model.DynamicMetaMatrixWriter;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.SAXException;

public class ThinkChatroomConverter {
    /**
     * The date and time cells are parsed separately with these two formats; combineDateAndTime
     * then merges the results into one timestamp.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    /**
     * Formats only the day, so the header id (and the keyframe id built from it) is the same for
     * every message sent on one day.
     */
    private static final SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    private static final String INPUT_CHAT_LOG_HEADERS_FILENAME = "d:/think/webchat/W1&2 Chat Logs.xlsx:Week 1";
    private static final String INPUT_BODY_DIRECTORY = "D:\\THINK\\webchat\\MN_WbChat1_5-25-2011";
    private static final String OUTPUT_DYNAMIC_META_NETWORK_FILENAME = "d:/think/webchat/webchat1_result.xml";

    /**
     * Nodeset ids used in every header; linkEachHeaderNodeToBody also uses them as the left half
     * of network names such as "messages x concept".
     */
    public static final String SENDERS_RECEIVERS_ID = "senders";
    public static final String MESSAGE_ID = "messages";
    public static final String CHATROOM_ID = "chatrooms";
    public static final String CONCEPT_ID = "concept";

    public static final String MESSAGE_TO_CONCEPT_ID = "Message x Concept";
    public static final String AGENT_TO_MESSAGE_ID = "Sender x Message";
    public static final String AGENT_TO_LOCATION_ID = "Sender x Chatroom";


    private DynamicMetaNetwork output = new DynamicMetaNetwork();
    private String bodyDirectory;

    /**
     * Each constant's ordinal is the cell index it reads: NUMBER 0, CHAT_ROOM 1, DATE 2, ID 3,
     * TIME 4, COMMENT 5. Reordering constants changes which cell each getter reads, and the
     * constant count (6) is the minimum row length parse accepts.
     */
    enum Column {
        // Columns given an argument are nodeset columns; the argument is the nodeset type.

        NUMBER("Knowledge"),   // Do not change the location of this column. This column must be the first column.
        CHAT_ROOM("Location"), // Do not change the location of this column. This column must the second column.
        DATE,
        ID("Agent"),
        TIME,
        COMMENT;

        /**
         * Set to true only by the constructor that takes a nodeset type.
         */
        boolean nodesetColumn = false;
        String nodesetType;

        Column(String nodesetType) {
            nodesetColumn = true;
            this.nodesetType = nodesetType;
        }

        Column() {
        }
    }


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


    public ThinkChatroomConverter() {
    }


    /**
     * rowIndex counts data rows from 0, skipped ones included, and is used only in the skip
     * message. Exceptions are printed rather than rethrown, and results is closed in the finally
     * block whether or not a row failed.
     */
    public DynamicMetaNetwork parse(String chatLogFile, String bodyDir) {
        setBodyDirectory(bodyDir);
        ITableResults results = null;
        try {
            initializeDynamicMetaNetwork();
            results = TableResultsFactory.createTableResults(chatLogFile, getDelimiter());
            parseColumnHeaders(results);
            int rowIndex = 0;
            while (results.advance()) {
                String[] row = results.getRow();
                // With six Column constants, a row needs at least six cells.
                if (row.length < Column.values().length) {
                    // skip this line because it is too short
                    System.out.println("Skipping line " + rowIndex + " because it has too few columns.");
                    rowIndex++;
                    continue;
                }

                // 1st step create the header and load the body
                MetaMatrix header = createStructured(row, parseDate(row));
                // A missing body file yields null here; swapping in an empty MetaMatrix lets the
                // header still be unioned into its keyframe.
                MetaMatrix body = loadBodyMetaNetwork(row);
                if (body == null)
                    body = new MetaMatrix();

                // 2nd step union the two files together.
                unionBodyAndHeader(header, body, output);
                rowIndex++;
            }
        } catch (Exception exception) {
            System.out.println(exception);
        } finally {
            if (results != null) {
                results.close();
            }
        }
        return output;
    }

    private MetaMatrix loadBodyMetaNetwork(String[] row) throws Exception {
        String messageId = getMessageId(row);
        // For a NUMBER cell of "20.0" this gives bodyDir + separator + "20.xml".
        String bodyPath = getBodyDirectory() + OraConstants.FILE_SEPARATOR + messageId + ".xml";
        MetaMatrix body = null;
        if (new File(bodyPath).exists()) {
            body = MetaMatrixFactory.readFile(bodyPath);
        } else {
            System.out.println("Could not find the body file " + bodyPath + " for message: " + messageId);
        }
        return body;
    }

    public String getBodyDirectory() {
        return bodyDirectory;
    }

    public void setBodyDirectory(String bodyDirectory) {
        this.bodyDirectory = bodyDirectory;
    }

    private String getMessageId(String[] row) {
        // the cell may hold a float such as "20.0"; turn it into an integer id
        return Integer.valueOf(Float.valueOf(row[Column.NUMBER.ordinal()]).intValue()).toString();
    }

    /**
     * The header always holds exactly one message, one sender and one room node, with
     * sender-to-message and sender-to-room links of weight 1.
     */
    private MetaMatrix createStructured(String[] row, Date date) throws DuplicateNodesetException, DuplicateGraphException {
        MetaMatrix header = new MetaMatrix();
        header.setDate(date);

        header.setId(PRETTY_DATE_FORMAT.format(date));
        Nodeset messages = header.getOrCreateNodeClass(MESSAGE_ID, "Event");
        Nodeset locations = header.getOrCreateNodeClass(CHATROOM_ID, "Location");
        Nodeset senders = header.getOrCreateNodeClass(SENDERS_RECEIVERS_ID, "Agent");

        OrgNode meMessage = messages.getOrCreateNode(getId(row, Column.NUMBER));
        OrgNode me = senders.getOrCreateNode(getId(row, Column.ID));
        OrgNode room = locations.getOrCreateNode(getId(row, Column.CHAT_ROOM));

        Graph meToMessageGraph = header.getOrCreateNetwork(AGENT_TO_MESSAGE_ID, senders, messages);
        Graph meToRoomGraph = header.getOrCreateNetwork(AGENT_TO_LOCATION_ID, senders, locations);

        incrementEdge(meToMessageGraph, me, meMessage);
        incrementEdge(meToRoomGraph, me, room);
        return header;
    }

    /**
     * Trimming keeps " alice" and "alice" from becoming two different nodes.
     */
    private String getId(String[] row, Column column) {
        return row[column.ordinal()].trim();
    }

    private void parseColumnHeaders(ITableResults results) throws
            Exception {
        // Consumes the heading row so the advance loop in parse starts on the first data row.
        results.getHeadersAndAdvanceToFirstDataRow(); // read the first line
    }

    private char getDelimiter() {
        return ',';
    }

    private void initializeDynamicMetaNetwork() throws DuplicateNodesetException {
        output.setId("THINK Chatrooms");
        output.createMetaMatrix(null);
        output.setMetaMatrixEmulation(false);
    }


    private void unionBodyAndHeader(MetaMatrix header, MetaMatrix body, DynamicMetaNetwork output) throws Exception {
        // The header built by createStructured has a single message node, so index 0 is that node;
        // it is only printed below.
        OrgNode messageNode = header.getNodeClass(MESSAGE_ID).getNode(0);

        // Linking must happen before the union so the header-to-body networks exist in the header.
        // Each call copies the body nodesets into the header and adds one network per body
        // nodeset.
        linkEachHeaderNodeToBody(header, MESSAGE_ID, body);
        linkEachHeaderNodeToBody(header, SENDERS_RECEIVERS_ID, body);
        linkEachHeaderNodeToBody(header, CHATROOM_ID, body);

        // A failed union throws, which stops parse at this row through its catch.
        UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(header, body), new UnionAlgorithms.UnionParameters(), null);
        if (unionResult.isError()) {
            throw new Exception("Could not union the header and body files: header = " + header.getId() + " and body file = " + body.getFileName());
        }

        // The union result gets the header's date so the keyframe lookup below and the merged
        // matrix use the message's timestamp.
        unionResult.metaMatrix.setDate(header.getDate());

        final String messageMetaMatrixId = header.getId();
        final MetaDate metadate = header.getDate();
        System.out.println(messageNode.getId());
        MetaMatrix message = output.getKeyframeMetaNetwork(metadate);
        // With no keyframe yet, an empty MetaMatrix carrying the header's id and date gives the
        // second union a left-hand input.
        if (message == null) {
            // create keyframe metamatrix if one does not already exist
            message = new MetaMatrix(messageMetaMatrixId);
            message.setDate((Date) metadate);
        }

        // Merge into the keyframe for this date so that individually timestamped messages
        // do not each end up in a time frame of their own.
        UnionAlgorithms.UnionResult roomUnionResult = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(message, unionResult.metaMatrix), new UnionAlgorithms.UnionParameters(), null);
        if (roomUnionResult.isError()) {
            throw new Exception("Could not union the header and body files: header = " + header.getId() + " and body file = " + body.getFileName());
        }
        // The union result gets the date and id again, so the keyframe stored below carries them.
        roomUnionResult.metaMatrix.setDate((Date) metadate);
        roomUnionResult.metaMatrix.setId(messageMetaMatrixId);

        // Removing first makes the merged matrix replace the keyframe for this date rather than
        // sit beside it.
        output.removeKeyframe(metadate);
        output.addKeyframe(roomUnionResult.metaMatrix);
    }

    /**
     * Create a network from the header nodeset to each nodeset in the body metamatrix
     * and link every header node to every body node.
     */
    private void linkEachHeaderNodeToBody(MetaMatrix header, String headerNodesetId, MetaMatrix body) {

        // The nested loops create one link per pair: for 1 sender and a body "concept" nodeset of
        // 3 nodes, "senders x concept" gains 3 links of weight 1. A pair that already exists has
        // its weight raised by 1.
        Nodeset headerNodeset = header.getNodeClass(headerNodesetId);


        // Create a separate network for each body's nodeset.
        for (Nodeset bodyNodeset : body.getNodesets()) {
            Nodeset bodyNodesetCreated = header.getOrCreateNodeClass(bodyNodeset.getId(), bodyNodeset.getType());
            INetwork headerToBodyNetwork = header.getOrCreateNetwork(headerNodesetId + " x " + bodyNodeset.getId(), headerNodeset, bodyNodesetCreated);

            for (INode bodyNodesetNode : bodyNodeset.getNodeList()) {
                // Body nodes are re-created by id inside the header nodeset so the links join
                // nodes that belong to the header.
                INode bodyNode = bodyNodesetCreated.getOrCreateNode(bodyNodesetNode.getId());

                for (INode headerNode : headerNodeset.getNodeList()) {
                    incrementEdge(headerToBodyNetwork, headerNode, bodyNode);

                }
            }
        }
    }


    /**
     * The first call for a pair creates a link of value 1, and each later call adds 1, so a
     * repeated pair reads 2, 3 and so on.
     */
    private void incrementEdge(INetwork network, INode node1, INode node2) {
        ILink edge = network.getLink(node1.getId(), node2.getId());
        if (edge == null) {
            network.createLink(node1, node2, 1);
        } else {
            edge.setValue(edge.getValue() + 1);
        }
    }


    /**
     * Reads the DATE and TIME cells and merges them into one timestamp.
     */
    private Date parseDate(String[] row) throws Exception {
        // timestamp
        return combineDateAndTime(parseDate(row[Column.DATE.ordinal()], DATE_FORMATTER), parseDate(row[Column.TIME.ordinal()], TIME_FORMATTER));
    }


    private Date combineDateAndTime(Date date, Date time) {
        // Starts from the current moment. If the date is null the current day is kept, and if the
        // time is null the clock fields come from the parsed date, which is midnight for a
        // "yyyy-MM-dd" cell.
        Calendar cal = Calendar.getInstance();
        if (date != null)
            cal.setTime(date);
        if (time != null) {
            Calendar calTime = Calendar.getInstance();
            calTime.setTime(time);
            // Only clock fields are copied, because a time-only parse such as "14:03:07" carries
            // the default epoch day. Date D at midnight plus that time becomes D 14:03:07.
            cal.set(Calendar.HOUR_OF_DAY, calTime.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, calTime.get(Calendar.MINUTE));
            cal.set(Calendar.SECOND, calTime.get(Calendar.SECOND));
            cal.set(Calendar.MILLISECOND, calTime.get(Calendar.MILLISECOND));
        }
        return cal.getTime();
    }

    /*
    @param dateString Date and/or time
    @param format in which that Date and/or time is displayed; if it does not match, the Excel date parser is tried
    */
    private Date parseDate(String dateString, DateFormat format) throws Exception {
        Date result = null;
        try {
            // A mismatch is silently ignored so the Excel date parser below gets a chance; if that
            // also yields null, combineDateAndTime falls back to the current date or time.
            result = format.parse(dateString);
        } catch (Exception x) {
        }
        if (result == null) {
            result = TableResultsFactory.parseExcelData(dateString);
        }
        return result;
    }


    /**
     * Runs parse on fixed paths and writes the result as DyNetML. It resets the id to "THINK
     * Chatroom" after parse has set "THINK Chatrooms".
     */
    public static void main(String[] args) throws IOException, SAXException {

        String chatLogFile = INPUT_CHAT_LOG_HEADERS_FILENAME;
        String bodyDir = INPUT_BODY_DIRECTORY;
        String outputFile = OUTPUT_DYNAMIC_META_NETWORK_FILENAME;

        System.out.println("Filename of the chatlogs = " + chatLogFile);
        System.out.println("Body directory = " + bodyDir);
        System.out.println("Output file = " + outputFile);

        ThinkChatroomConverter parser = new ThinkChatroomConverter();

        try {
            DynamicMetaNetwork output = parser.parse(chatLogFile, bodyDir);
            output.setId("THINK Chatroom");
            DynamicMetaMatrixWriter.toDynetML(output, new File(outputFile));
            System.out.println("done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

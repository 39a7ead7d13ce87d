/*
 * Reads a chat log table one data row at a time and builds one DynamicMetaNetwork from all rows.
 * For each row, the date and time cells give a timestamp, and createStructured makes a small
 * header network of message, chatroom and sender. The message's DyNetML body file is read if it
 * exists. linkEachHeaderNodeToBody ties the header nodes to every body node, and the header and
 * body are unioned. The result is then merged into the keyframe for the row's calendar day. parse
 * must set the body directory and initialize the output before any row is read, and main runs it
 * with fixed paths and writes the result as DyNetML.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.table.reader.ITableReader;
import edu.cmu.casos.dataimport.table.reader.TableReaderFactory;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Turns chat log spreadsheet rows, plus one DyNetML body file per message, into a dynamic
 * meta-network with one keyframe per row date.
 */
public class ThinkChatroomConverter {
    /**
     * Also used to cut a timestamp down to its day by formatting and then parsing it. For example,
     * 2011-05-25 14:03:10 becomes "2011-05-25", which parses back as 2011-05-25 00:00:00.
     */
    private static final SimpleDateFormat DATE_FORMATTER= new SimpleDateFormat("yyyy-MM-dd");
    /**
     * "HH" is the 0–23 hour, so "12:30:00" reads as 12:30 and "13:00:00" as afternoon.
     */
    private static final SimpleDateFormat TIME_FORMATTER= new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    /**
     * Gives each row's header id and keyframe name, for example "2011/05/25", so every row from
     * one day carries the same name.
     */
    private static final SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * This path and the two below are read only by main.
     */
    private static final String INPUT_CHAT_LOG_HEADERS_FILENAME = "d:/think/webchat/W1&2 Chat Logs.xlsx:Week 1";
    private static final String INPUT_BODY_DIRECTORY            = "D:\\THINK\\webchat\\MN_WbChat1_5-25-2011";

    private static final String OUTPUT_DYNAMIC_META_NETWORK_FILENAME = "d:/think/webchat/webchat1_result.xml";



    /**
     * The constant order must match the spreadsheet column order, because each cell is read by
     * ordinal().
     */
    enum Column {
        /**
         * The NUMBER cell is used both as the message node id and, through getMessageId, as the
         * body file name.
         */
        NUMBER("Knowledge"),
        CHAT_ROOM("Location"),
        DATE,
        ID("Agent"),
        TIME,
        COMMENT;

        /**
         * Only the constructor that takes a nodeset type sets this to true. DATE, TIME and COMMENT
         * use the no-argument constructor, so they keep false and a null type.
         */
        boolean nodesetColumn = false;
        String nodesetType;

        Column() {

        }

        Column(String nodesetType) {
            this.nodesetColumn = true;
            this.nodesetType = nodesetType;
        }
    };


    /**
     * One network is shared by every row of a parse call. parse returns this same object and never
     * replaces it.
     */
    private DynamicMetaNetwork output = new DynamicMetaNetwork();

    private String bodyDirectory;

    boolean createDeltas = false;
    boolean parseMessageHeaders = true;
    boolean parseMessageBodies = true;
    boolean splitEmailIntoCCandBCC = true;

    boolean parseEmail = true;
    boolean parsePointToPoint = true;
    boolean parseBroadcast = true;



    public static final String SENDERS_RECEIVERS_ID = "senders";
    public static final String MESSAGE_ID = "messages";
    public static final String CHATROOM_ID = "chatrooms";
    public static final String CONCEPT_ID ="concept";

    public static final String MESSAGE_TO_CONCEPT_ID = "Message x Concept";
    public static final String AGENT_TO_MESSAGE_ID = "Sender x Message";
    public static final String AGENT_TO_LOCATION_ID = "Sender x Chatroom";


    public ThinkChatroomConverter() {
    }



    public boolean isCreateDeltas() {
        return createDeltas;
    }

    public void setCreateDeltas(boolean createDeltas) {
        this.createDeltas = createDeltas;
    }


    /**
     * Any exception is printed and ends the row loop, and output is returned with whatever
     * keyframes were already merged. The reader is closed in every case.
     */
    public DynamicMetaNetwork parse(String chatLogFilename, String bodyDirectory) {
        setBodyDirectory(bodyDirectory);
        ITableReader spreadsheetReader = null;
        try {
            initializeDynamicMetaNetwork();
            spreadsheetReader = TableReaderFactory.create(chatLogFilename, getDelimiter());
            // The header row is consumed here, so advance in the loop only yields data rows. Cells
            // are read by position, not by header name.
            parseColumnHeaders(spreadsheetReader);
            int rowIndex =0;
            // rowIndex counts data rows only and starts at 0, so it does not match the spreadsheet
            // row number.
            for (;spreadsheetReader.advance(); rowIndex++) {
                String[] line =  spreadsheetReader.getRow();
                // Rows must have at least as many cells as Column has constants, or the index
                // lookups below would fail.
                if (line.length < Column.values().length) {
                    System.out.println("Skipping line " + rowIndex + " because it has too few columns.");
                    continue;
                }
                MetaMatrix headerInfoStructured = createStructured(line, parseDate(line));
                // Returns null when the body file is missing. unionBodyAndHeader then uses an
                // empty MetaMatrix, so the row still adds its header links.
                MetaMatrix bodyInfoStructured = loadBodyMetaNetwork(line);
                unionBodyAndHeader(headerInfoStructured, bodyInfoStructured, output);
            }
        } catch (Exception e) {
                System.out.println(e);
        } finally {
            if (spreadsheetReader != null) {
                spreadsheetReader.close();
            }
        }
        return output;
    }

    private MetaMatrix loadBodyMetaNetwork(String[] line) throws Exception {
        String messageId = getMessageId(line);
        // For example, the cell "12.0" gives the body directory, then OraConstants.FILE_SEPARATOR,
        // then "12.xml".
        String bodyFilename = getBodyDirectory() + OraConstants.FILE_SEPARATOR + messageId + ".xml";
        MetaMatrix metaMatrix = null;
        if (new File(bodyFilename).exists()) {
            // A missing file only prints a message, and the row keeps going with a null body.
            metaMatrix = DynetmlImporter.readFileAsMetaMatrix(bodyFilename);
        } else {
            System.out.println("Could not find the body file " + bodyFilename + " for message: " + messageId);
        }
        return metaMatrix;
    }

    public String getBodyDirectory() {
        return bodyDirectory;
    }

    public void setBodyDirectory(String bodyDirectory) {
        this.bodyDirectory = bodyDirectory;
    }

    /**
     * A cell that is not numeric makes Float.valueOf throw NumberFormatException, which reaches
     * the catch in parse and stops the remaining rows. The message node id from getId keeps the
     * cell text as written, so it can differ from this form.
     */
    private String getMessageId(String[] line) {
        // The cell may hold a number as a float, as in "12.0", so it is cut to the integer "12" to
        // build the body file name.
        return Integer.valueOf(Float.valueOf(line[Column.NUMBER.ordinal()]).intValue()).toString();
    }

    /**
     * Builds a small meta-network for one row: one message, one chatroom and one sender, linked
     * sender to message and sender to chatroom.
     */
    private MetaMatrix createStructured(String[] line, Date date) throws DuplicateNodesetException, DuplicateGraphException {
        // A fresh MetaMatrix is made for each row, so its links start empty before the increments
        // below.
        MetaMatrix headerInfoStructured = new MetaMatrix();
        headerInfoStructured.setDate(date);
        // The id is the date only, so rows from the same day share one keyframe name.
        headerInfoStructured.setId(PRETTY_DATE_FORMAT.format(date));
        Nodeset messagesNodeset = headerInfoStructured.getOrCreateNodeset(MESSAGE_ID, "Event");
        Nodeset chatroomNodeset = headerInfoStructured.getOrCreateNodeset(CHATROOM_ID, "Location");
        Nodeset senderAndReceiverNodeset = headerInfoStructured.getOrCreateNodeset(SENDERS_RECEIVERS_ID, "Agent");


        OrgNode messageNode = messagesNodeset.getOrCreateNode(getId(line, Column.NUMBER));
        OrgNode chatroomNode = chatroomNodeset.getOrCreateNode(getId(line, Column.CHAT_ROOM));
        OrgNode senderNode = senderAndReceiverNodeset.getOrCreateNode(getId(line, Column.ID));


        Graph senderToMessageNetwork = headerInfoStructured.getOrCreateNetwork(AGENT_TO_MESSAGE_ID, senderAndReceiverNodeset, messagesNodeset);
        Graph senderToChatRoomNetwork = headerInfoStructured.getOrCreateNetwork(AGENT_TO_LOCATION_ID, senderAndReceiverNodeset, chatroomNodeset);


        // In this per-row matrix, each of the two links ends with the value 1.0.
        incrementEdge(senderToMessageNetwork, senderNode, messageNode);
         incrementEdge(senderToChatRoomNetwork, senderNode, chatroomNode);


        return headerInfoStructured;
    }

    /**
     * Only leading and trailing whitespace is removed. For example, " Lobby " becomes the node id
     * "Lobby".
     */
    private String getId(String[] line, Column column) {
        String idWithExtraSpaces = line[column.ordinal()];
        String id = idWithExtraSpaces.trim();
        return id;
    }


    private void parseColumnHeaders(ITableReader spreadsheetReader) throws Exception {
        spreadsheetReader.getHeadersAndAdvanceToFirstDataRow();
    }

    private char getDelimiter() {
        return ',';
    }

    /**
     * Runs at the start of each parse call. A DuplicateNodesetException from here is caught by
     * parse before any row is read.
     */
    private void initializeDynamicMetaNetwork() throws DuplicateNodesetException {
        output.setId("THINK Chatrooms");
        output.createMetaMatrix(null);
        output.setMetaMatrixEmulation(false);

    }

    /**
     * Links the row's header nodes to everything in its body, unions the two, then merges that
     * union into the keyframe for the row's date.
     */
    private void unionBodyAndHeader(MetaMatrix headerInfoStructured, MetaMatrix bodyStruct, DynamicMetaNetwork output) throws Exception {
        Nodeset nodeset = headerInfoStructured.getNodeset(MESSAGE_ID);
        // Assumes the header holds exactly one message node at index 0.
        OrgNode messageId = nodeset.getNode(0);
        if (bodyStruct == null) {
            bodyStruct = new MetaMatrix();
        }
        // These links must be made before the union below so that they appear in it. Each call
        // also copies the body's nodesets and nodes into the header.
        linkEachHeaderNodeToBody(headerInfoStructured, MESSAGE_ID, bodyStruct);
        linkEachHeaderNodeToBody(headerInfoStructured, SENDERS_RECEIVERS_ID, bodyStruct);
        linkEachHeaderNodeToBody(headerInfoStructured, CHATROOM_ID, bodyStruct);
        // An error result throws. parse catches it, so this row and every later row are left out
        // of the output.
        UnionAlgorithms.UnionResult unionHeaderAndBody = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(new MetaMatrix[]{headerInfoStructured, bodyStruct}), new UnionAlgorithms.UnionParameters(), null);
        if (unionHeaderAndBody.isError()) {
            throw new Exception("Could not union the header and body files: header = " + headerInfoStructured.getId() + " and body file = " + bodyStruct.getFileName());
        }
        unionHeaderAndBody.metaMatrix.setDate(headerInfoStructured.getDate());
        String keyFrameName = headerInfoStructured.getId();
        // nextDate is the row's day at midnight, and it is the key used for the keyframe lookup,
        // removal and addition below.
        Date nextDate = DATE_FORMATTER.parse(DATE_FORMATTER.format(headerInfoStructured.getDate()));


        // Prints the message node id of each processed row.
        System.out.println(messageId.getId());

        // Merge into the keyframe that already exists for this date, if any
        MetaMatrix current = output.getKeyframeMetaNetwork(nextDate);

        // The first row of a day starts an empty keyframe, named by the date id and dated at
        // midnight.
        if (current == null) {
            current = new MetaMatrix(keyFrameName);
            current.setDate(nextDate);
        }



        UnionAlgorithms.UnionResult sumThisAndUnionHeaderAndBody = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(new MetaMatrix[]{current, unionHeaderAndBody.metaMatrix}), new UnionAlgorithms.UnionParameters(), null);
        if (sumThisAndUnionHeaderAndBody.isError()) {
            throw new Exception("Could not union the header and body files: header = " + headerInfoStructured.getId() + " and body file = " + bodyStruct.getFileName());
        }
        sumThisAndUnionHeaderAndBody.metaMatrix.setDate(nextDate);
         sumThisAndUnionHeaderAndBody.metaMatrix.setId(keyFrameName);

        // The old keyframe for this date is removed before the merged one is added in its place.
        output.removeKeyframe(nextDate);
        output.addKeyframe(sumThisAndUnionHeaderAndBody.metaMatrix);



    }

    // Links every node of the given header nodeset to every node of each body nodeset
    private void linkEachHeaderNodeToBody(MetaMatrix headerInfoStructured,  String nodesetInHeaderThatContainsJustOneNode, MetaMatrix bodyStruct) {
        // The header nodeset comes from createStructured, so it holds that row's single message,
        // sender or chatroom node.
        Nodeset nodeset1InHeader = headerInfoStructured.getNodeset(nodesetInHeaderThatContainsJustOneNode);
        for (Nodeset nodeset2InBody : (List<Nodeset>) (List) bodyStruct.getNodesets()) {
            // Each body nodeset is matched in the header by id and type, so both ends of the graph
            // belong to the header. For example, a body nodeset "Agent" linked from "senders"
            // gives the graph "senders x Agent".
            Nodeset nodeset2InHeader = headerInfoStructured.getOrCreateNodeset(nodeset2InBody.getId(), nodeset2InBody.getType());
            Graph graph = headerInfoStructured.getOrCreateNetwork(nodesetInHeaderThatContainsJustOneNode + " x " + nodeset2InBody.getId(), nodeset1InHeader, nodeset2InHeader);
            for (INode node2InBody : (Iterable<INode>) (Iterable) nodeset2InBody.getNodes()) {
                // Body nodes are mirrored into the header by id, so the edge joins two header
                // nodes.
                OrgNode node2InHeader = nodeset2InHeader.getOrCreateNode(node2InBody.getId());
                for (INode node1InHeader : (Iterable<INode>) (Iterable) nodeset1InHeader.getNodes()) {
                    incrementEdge(graph, node1InHeader, node2InHeader);
                }
            }

        }
    }

    /**
     * Every edge in this class is added through here, with an increment of 1.0.
     */
    private void incrementEdge(INetwork network, INode source, INode target) {
        network.incrementLinkValue(source, target, 1.0f);
    }


    /**
     * For example, the cells "2011-05-25" and "14:03:10" give 2011-05-25 14:03:10.
     */
    private Date parseDate(String[] headerLine) throws Exception {
        return combineDateAndTime(parseDate(headerLine[Column.DATE.ordinal()], DATE_FORMATTER),
                parseDate(headerLine[Column.TIME.ordinal()], TIME_FORMATTER));
    }

    private Date combineDateAndTime(Date date, Date time) {
        // If the date did not parse, the current date is used. Only the time fields are replaced,
        // using HOUR_OF_DAY.
        Calendar resultDate = Calendar.getInstance();
        if (date != null) {
            resultDate.setTime(date);
        }
        // If the time is null, the result keeps the date's own time, which is midnight for a date
        // read by DATE_FORMATTER. If both the date and the time are null, the result is the
        // current clock time.
        if (time != null) {
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(time);
            resultDate.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            resultDate.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            resultDate.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
            resultDate.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
        }
        return resultDate.getTime();
    }

    /**
     * Text that the format cannot read is tried as an Excel serial date. That result, possibly
     * null, is returned.
     */
    private Date parseDate(String dateString, DateFormat format) throws Exception {
        Date date = null;
        try {
            // SimpleDateFormat.parse reads from the start of the text and may ignore trailing
            // characters. A ParseException sends the text to the fallback below.
            date = format.parse(dateString);
        } catch (Exception e) {
            // fall back to an Excel serial date
            if (date == null)  {
                // Any exception from the fallback leaves parseDate and reaches the catch in parse,
                // which stops the remaining rows.
                date = DateInfo.parseExcelDate(dateString);
            }
        }
        return date;
    }

    /**
     * Uses the fixed paths above. The id set here replaces "THINK Chatrooms" from
     * initializeDynamicMetaNetwork. Because parse handles its own errors, a partly built network
     * can still be written.
     */
    public static void main(String[] args) throws IOException, SAXException {
        String chatlogs = INPUT_CHAT_LOG_HEADERS_FILENAME;
        String bodyDir = INPUT_BODY_DIRECTORY;
        String outFile = OUTPUT_DYNAMIC_META_NETWORK_FILENAME;
        System.out.println("Filename of the chatlogs = " + chatlogs);
        System.out.println("Body directory = " + bodyDir);
        System.out.println("Output file = " + outFile);
        ThinkChatroomConverter converter = new ThinkChatroomConverter();
        try {
            DynamicMetaNetwork dynamicMetaNetwork = converter.parse(chatlogs, bodyDir);
            dynamicMetaNetwork.setId("THINK Chatroom");
            File outFileObject = new File(outFile);

            DynamicMetaMatrixWriter.toDynetML(dynamicMetaNetwork, outFileObject);
            System.out.println("done");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

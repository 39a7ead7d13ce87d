/*
 * Converts a chat-log table into a dynamic meta-network with one keyframe per calendar day,
 * written out as DyNetML by main. parse reads the table one row at a time. For each row with
 * enough columns it builds a small header meta-network of message, sender and chatroom nodes. It
 * loads the message's body meta-network from an XML file if one exists, links every header node to
 * every body node, and sums the result into that day's keyframe. Edge weights accumulate through
 * "sum" unions, so repeated pairs on the same day add up.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixWriter;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.SAXException;

public class ThinkChatroomConverter
{
	private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss");

	private static final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
	private static final SimpleDateFormat PRETTY_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");

	private static final String CHAT_LOG_HEADERS_CSV = "d:/think/webchat/W1&2 Chat Logs.xlsx:Week 1";
	private static final String BODY_DIRECTORY = "D:/THINK/webchat/MN_WbChat1/";

	private static final String RESULT_FILE_DYNETML = "d:/think/webchat/webchat_result.xml";

	/**
	 * Each constant's ordinal is its column index in a row: NUMBER 0, CHAT_ROOM 1, DATE 2, ID 3,
	 * TIME 4, COMMENT 5. Reordering the constants changes which cells are read. The optional
	 * string records a node type, and setting it also marks the column as a nodeset column.
	 */
	enum Column
	{
		NUMBER("Knowledge"), // ID
		CHAT_ROOM("Location"), DATE, ID("Agent"), TIME, COMMENT;

		boolean nodesetColumn;
		String nodesetType;

		Column()
		{
			nodesetColumn = false;
		}

		Column(String nodesetType)
		{
			nodesetColumn = true;
			this.nodesetType = nodesetType;
		}
	}

	public static final String SENDERS_RECEIVERS_ID = "senders";

	public static final String MESSAGE_ID = "messages";

	public static final String CHATROOM_ID = "chatrooms";

	public static final String CONCEPT_ID = "concept";

	public static final String MESSAGE_TO_CONCEPT_ID = "Message x Concept";

	public static final String AGENT_TO_MESSAGE_ID = "Sender x Message";

	public static final String AGENT_TO_LOCATION_ID = "Sender x Chatroom";

	private DynamicMetaNetwork output = new DynamicMetaNetwork();

	boolean createDeltas = false;

	boolean parseMessageHeaders = true;

	boolean parseMessageBodies = true;

	boolean splitEmailIntoCCandBCC = true;

	boolean parseEmail = true;

	boolean parsePointToPoint = true;

	boolean parseBroadcast = true;

	public boolean isCreateDeltas()
	{
		return this.createDeltas;
	}

	public void setCreateDeltas(boolean createDeltas)
	{
		this.createDeltas = createDeltas;
	}

	/**
	 * Rows are processed in order, each one merged into the day keyframe held in output. Any
	 * exception ends the loop and is only printed, so the caller gets whatever keyframes were
	 * built up to that row. The table is closed in the finally block either way.
	 */
	public DynamicMetaNetwork parse(String path)
	{
		ITableResults results = null;
		try
		{
			initializeDynamicMetaNetwork();
			// Read the CSV file of the chat-log headers.

			results = TableResultsFactory.createTableResults(path, getDelimiter());

			// Consumes the header row, so advance() starts at the first data row.
			parseColumnHeaders(results);
			int rowIndex = 0;
			while (results.advance())
			{
				String[] row = results.getRow();

				/*
				 * Ensure the row has the full column count. In Excel files, empty columns at the end of a row do not show up in
				 * POI.
				 */
				if (row.length < Column.values().length)
				{
					System.out
							.println("Skipping line " + rowIndex + " because it has too few columns.");

				}
				else
				{
					/* Get the time-stamp of the header row. */
					Date headerDate = parseDate(row);

					/* Create the structured components of the message. */
					MetaMatrix headerMetaMatrix = createStructured(row, headerDate);

					/* Find the body xml for this message. */
					MetaMatrix bodyMetaMatrix = loadBodyMetaNetwork(row);

					/* Union the header and the body meta-networks. */
					unionBodyAndHeader(headerMetaMatrix, bodyMetaMatrix, output);

				}
				// rowIndex counts data rows from 0, including skipped ones, so the skip message
				// refers to the data-row position.
				rowIndex++;
			}
		} catch (Exception e)
		{

			System.out.println(e);
		}finally{
			if (results != null)
			{
				results.close();
			}
		}
		return output;
	}

	/**
	 * The file name is the numeric message id plus ".xml": a NUMBER cell "12.0" looks for "12.xml"
	 * under the body directory. A missing file returns null instead of failing, and
	 * unionBodyAndHeader then treats the body as empty.
	 */
	private MetaMatrix loadBodyMetaNetwork(String[] row)
			throws Exception
	{
		String messageId = getMessageId(row);
		String path = BODY_DIRECTORY + OraConstants.FILE_SEPARATOR + messageId + ".xml";
		MetaMatrix mn = null;
		if (new File(path).exists())
		{
			mn = MetaMatrixFactory.readFile(path);
		}
		else
		{
			System.out.println("Could not find the body file for message: " + messageId);
		}
		return mn;
	}

	private String getMessageId(String[] row)
	{
		// Going through Float and then int drops the fraction that spreadsheet numbers carry, so
		// "12.0" and "12" both give "12". A cell that is not a number throws
		// NumberFormatException.
		return Integer.valueOf(Float.valueOf(row[Column.NUMBER.ordinal()]).intValue())
				.toString();
	}

	/**
	 * Builds a fresh meta-network per row, so each edge here has weight 1. The header-plus-body
	 * network is named by the day, in slash form, and unionBodyAndHeader uses that name for the
	 * keyframe.
	 */
	private MetaMatrix createStructured(String[] row, Date headerDate)
			throws DuplicateNodesetException, DuplicateGraphException
	{
		MetaMatrix output = new MetaMatrix();
		output.setDate(headerDate);
		output.setId(PRETTY_DATE_FORMAT.format(headerDate));
		Nodeset messageNodeset = output.getOrCreateNodeClass(MESSAGE_ID, "Event");
		Nodeset chatroomNodeset = output.getOrCreateNodeClass(CHATROOM_ID, "Location");
		Nodeset senderNodeset = output.getOrCreateNodeClass(SENDERS_RECEIVERS_ID, "Agent");

		/* Ensure that nodes exist for the current message. */
		OrgNode messageNode = messageNodeset.getOrCreateNode(getId(row, Column.NUMBER));
		OrgNode chatroomNode = chatroomNodeset.getOrCreateNode(getId(row, Column.CHAT_ROOM));
		OrgNode senderNode = senderNodeset.getOrCreateNode(getId(row, Column.ID));

		Graph messageToSender = output.getOrCreateNetwork(AGENT_TO_MESSAGE_ID, senderNodeset, messageNodeset);
		Graph senderToChatroom = output.getOrCreateNetwork(AGENT_TO_LOCATION_ID, senderNodeset, chatroomNodeset);
		incrementEdge(messageToSender, senderNode, messageNode);
		incrementEdge(senderToChatroom, senderNode, chatroomNode);
		return output;
	}

	/**
	 * Trimming keeps " alice" and "alice" as one node across rows.
	 */
	private String getId(String[] row, Column column)
	{
		return row[column.ordinal()].trim();
	}

	private void parseColumnHeaders(ITableResults results)
			throws Exception
	{

		results.getHeadersAndAdvanceToFirstDataRow();
	}

	private char getDelimiter()
	{
		return ',';
	}

	private void initializeDynamicMetaNetwork()
			throws DuplicateNodesetException
	{
		output.setId("THINK Chatrooms");
		output.createMetaMatrix(null);
		output.setMetaMatrixEmulation(false);

	}

	private void unionBodyAndHeader(MetaMatrix headerMatrix, MetaMatrix bodyMatrix,
			DynamicMetaNetwork output)
			throws Exception
	{
		// The message nodeset holds exactly the one node createStructured added. Its id is printed
		// below for progress.
		OrgNode message = headerMatrix.getNodeClass(MESSAGE_ID).getNode(0); // Ensure the
		// nodeset was
		// found.

		if (bodyMatrix == null)
		{
			bodyMatrix = new MetaMatrix();
		}
		// Must run before the union. Each call adds networks named "<header nodeset> x <body
		// nodeset>", for example "messages x concept", to the header network.
		linkEachHeaderNodeToBody(headerMatrix, MESSAGE_ID, bodyMatrix);
		linkEachHeaderNodeToBody(headerMatrix, SENDERS_RECEIVERS_ID, bodyMatrix);
		linkEachHeaderNodeToBody(headerMatrix, CHATROOM_ID, bodyMatrix);

		// Sums the header and the body into one network for this message.
		Algorithms.UnionResult unionResult = Algorithms.computeUnion(new MetaMatrixCompoundSeries(headerMatrix,
				bodyMatrix), new Algorithms.UnionParameters("sum"), null);

		// getFileName is called on bodyMatrix here, and bodyMatrix is an empty meta-network when no
		// body file was found.
		if (unionResult.isError())
			throw new Exception("Could not union the header and body files: " + "header = "
					+ headerMatrix.getId() + " and body file = " + bodyMatrix.getFileName());

		unionResult.metaMatrix.setDate(headerMatrix.getDate());

		// keyframe union.
		String id = headerMatrix.getId();
		// Formatting and then parsing with the day-only pattern drops the time of day. All
		// messages from one day therefore map to the same keyframe date.
		Date date = DATE_FORMATTER.parse(DATE_FORMATTER.format(headerMatrix.getDate()));
		System.out.println(message.getId());
		MetaMatrix keyframe = output.getKeyframeMetaNetwork(date);
		if (keyframe == null)
		{
			keyframe = new MetaMatrix(id);
			keyframe.setDate(date);
		}

		// Summing into the existing keyframe is where weights grow. For example, a sender posting
		// three messages in one chatroom on one day ends with a Sender x Chatroom weight of 3.
		Algorithms.UnionResult keyframeResult = Algorithms.computeUnion(new MetaMatrixCompoundSeries(keyframe,
				unionResult.metaMatrix), new Algorithms.UnionParameters("sum"), null);

		if (keyframeResult.isError())
			throw new Exception("Could not union the header and body files: " + "header = "
					+ headerMatrix.getId() + " and body file = " + bodyMatrix.getFileName());
		keyframeResult.metaMatrix.setDate(date);
		keyframeResult.metaMatrix.setId(id);
		// The old keyframe for that date is removed before the merged one is added, so each day
		// keeps a single keyframe.
		output.removeKeyframe(date);
		output.addKeyframe(keyframeResult.metaMatrix);
	}

	/**
	 * Every node of the named header nodeset gets one link to every node of every body nodeset.
	 * Body nodesets missing from the header are created with the same id and type. For example, 1
	 * message node and a body with 4 concept nodes give 4 links of weight 1. An empty body adds
	 * nothing.
	 */
	private void linkEachHeaderNodeToBody(MetaMatrix headerMatrix, String nodesetName,
			MetaMatrix bodyMatrix)
	{
		Nodeset nodeClass = headerMatrix.getNodeClass(nodesetName);
		for (Nodeset currentNodeset : bodyMatrix.getNodesets())
		{
			Nodeset toNodeClass = headerMatrix.getOrCreateNodeClass(currentNodeset.getId(),
					currentNodeset.getType());

			Graph network = headerMatrix.getOrCreateNetwork(nodesetName + " x "
					+ currentNodeset.getId(), nodeClass, toNodeClass);

			for (OrgNode toNode : currentNodeset.getNodeList())
			{
				OrgNode orgNode = toNodeClass.getOrCreateNode(toNode.getId());

				for (OrgNode fromNode : nodeClass.getNodeList())
				{
					incrementEdge(network, fromNode, orgNode);

				}

			}
		}

	}

	/**
	 * Links are keyed by the two node ids. The first call creates weight 1 and each repeat adds 1.
	 */
	private void incrementEdge(INetwork network, INode fromNode, INode orgNode)
	{
		ILink edge = network.getLink(fromNode.getId(), orgNode.getId());
		if (edge == null)
		{
			network.createLink(fromNode, orgNode, 1);
		}
		else
		{
			edge.setValue(edge.getValue() + 1);
		}

	}

	private Date parseDate(String[] row)
			throws Exception
	{
		return combineDateAndTime(parseDate(row[Column.DATE.ordinal()], DATE_FORMATTER), parseDate(row[Column.TIME.ordinal()], TIME_FORMATTER));
	}

	/**
	 * A null date starts from the current moment. A null time keeps the date's own time fields,
	 * which are midnight after a day-only parse. For example, a date cell and a time of "13:05:09"
	 * give that day at 13:05:09.000.
	 */
	private Date combineDateAndTime(Date date, Date time)
	{
		Calendar dateTime = Calendar.getInstance();
		if (date != null)
		{
			dateTime.setTime(date);
		}

		if (time != null)
		{
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTime(time);

			// HOUR_OF_DAY is taken from a time parsed with "HH", so "12:30:00" stays 12:30.
			dateTime.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
			dateTime.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
			dateTime.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
			dateTime.set(Calendar.MILLISECOND, timeCalendar.get(Calendar.MILLISECOND));
		}
		return dateTime.getTime();
	}

	/**
	 * If the pattern rejects the string, the string is passed to parseExcelData instead. Its
	 * result is returned as is, and combineDateAndTime accepts null.
	 */
	private Date parseDate(String dateString, DateFormat formatter)
			throws Exception
	{
		Date date = null;
		try
		{
			date = formatter.parse(dateString);
		} catch (Exception err)
		{
			if (date == null){
				date = TableResultsFactory.parseExcelData(dateString);
			}
		}
		return date;
	}

	/**
	 * Parses the fixed chat-log sheet, renames the result and writes it as DyNetML. Errors are
	 * printed, not thrown.
	 */
	public static void main(String[] args)
			throws IOException, SAXException
	{
		ThinkChatroomConverter converter = new ThinkChatroomConverter();
		try
		{
			DynamicMetaNetwork dmn = converter.parse(CHAT_LOG_HEADERS_CSV);
			dmn.setId("THINK Chatroom");

			DynamicMetaMatrixWriter.toDynetML(dmn, new File(RESULT_FILE_DYNETML));

			System.out.println("done");
		} catch (Exception err)
		{
			err.printStackTrace();
		}

	}

}

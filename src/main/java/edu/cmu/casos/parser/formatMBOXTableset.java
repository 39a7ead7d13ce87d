/*
 * Reads an mbox mailbox from a local file or URL and splits it into messages, then writes each
 * message's fields into named tables. open() builds the shared reader, and each getNext() call
 * runs getNextRecord(), which pulls lines through nextLine() and moves from HEADER to BODY state
 * while filling a fresh msgObj. parseSingleMessageToTables() then reads that current msgObj and
 * adds rows to IDMAIN, IDFROMTO, IDFROMCC and IDFROMBCC. The fields DataLine, lastLine,
 * lastLineWasBlank, fileDone and body carry reading state from one record to the next, so
 * setFields(), open() and then alternating getNext() and parse calls must run in that order.
 */
package edu.cmu.casos.parser;


import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Tableset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class formatMBOXTableset extends CasosParserFormatIn{
	Message msg;
	/**
	 * The message most recently read; getNextRecord replaces it, and parseSingleMessageToTables
	 * and the getters below read it.
	 */
	msgObj m = new msgObj("");
	boolean isDone = false;
	int msgCount = 0;
	/**
	 * Set by nextLine from the line before the current one; an mbox "From " line only ends a
	 * message when this is true.
	 */
	boolean lastLineWasBlank = true;
	String state = "TOP";
	String lastLine = "";
	String DataLine = "";
	BufferedReader br;
	msgObj nextMsgObj;
	Boolean grabbedLast = false;
	Boolean firstGetNext = true;
	
	/**
	 * Becomes true when readLine returns null or throws; it ends the message in progress and makes
	 * later getNext calls return false.
	 */
	Boolean fileDone = false;
	/**
	 * Once set, getNext returns false at once without touching the reader.
	 */
	Boolean pickedUpLastRecord = false;
	msgObj msgOnHoldMsgObj;
	String inputFilePath;
	Properties props = new Properties();
	String nodeName = "";
	Session session = Session.getDefaultInstance(props, null);
	String body = "";
	CasosCemapConfiguration parentNode = null;
	private final int TOSTRINGMAX = 5000;
	private String[] toStrings = new String[TOSTRINGMAX];
	private final int CCSTRINGMAX = 5000;
	private String[] ccStrings = new String[CCSTRINGMAX];
	private final int BCCSTRINGMAX = 5000;
	private String[] bccStrings = new String[BCCSTRINGMAX];
	

	public formatMBOXTableset() {}
	
	
	/**
	 * Get the specific fields
	 */
	public void setFields() {
		// open() reads this path, so setFields must run before open.
		inputFilePath = tableset.getFld("InputFile");
	}
	public msgObj getCurrentMsgObj(){
		return this.m;
	}
	public void setInputFile(String f) {
	}
	public void getInputValues() {}
	
	public String getInType() {
		return "TRANSACTION";
	}
	
	public String getNodeType() {
		return "MBOX";
	}
	
	
	public String getNodeName() {
		return nodeName;
	}
	
	public void setNodeName(String s) {
		nodeName = s;
	}
	
	//////////////////////////////////////////TABLESET BELOW
	
	public void askValues() {
		
	}

	
	public void setTableset(Tableset ts) {
		this.tableset = ts;
	}
	
	public Tableset getTableset() {
		return this.tableset;
	}
	
	public String[] getTableNames() {
		String[] x = { "TABLE1" };
		return x;
	}
	public String[] getColumnNamesForTable (String table) {
		String[] x = { "col1","col2","col3" };
		if(table.equalsIgnoreCase("TABLE1")){
			return x;
		}
		else{
			return null;}

	}

	public void setParentCasosCemapConfiguration(CasosCemapConfiguration p) {
		parentNode = p;
	}
	
	public CasosCemapConfiguration getParentCasosCemapConfiguration() {
		return parentNode;
	}
	
	
	/**
	 *  Open the file that is being read one message at a time
	 */
	public void open() {
		try {
			InputStream inputStream = null;
			
			// URL inputs are read through URL.openStream in both the SSL and plain branches;
			// anything else is opened as a local file.
			if(ParserUtils.isURL(inputFilePath)){
				URL url;
				if(ParserUtils.isSSL(inputFilePath)){
					Security.addProvider(Security.getProvider("SunJSSE"));

					System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
					url = new URL(inputFilePath);

					URLConnection con = null;
					try {
						con = url.openConnection();
					} catch (IOException e) {
						System.out.println("ERROR:"+e);
						
					}
				}
				else{
					url = new URL(inputFilePath);	
				}
				inputStream = url.openStream();
			}
			else{
				File inFile = new File(inputFilePath);
				inputStream = new FileInputStream(inFile);
				
		
			}

			br = new BufferedReader(new InputStreamReader(inputStream));
		} catch (Exception e) {
			// On failure br stays null, so the first getNext's readLine throws inside nextLine,
			// fileDone becomes true and getNext returns false.
			System.out.println("exception in mbox open: " + e);
		}
	}

	private void nextLine() {
		try {
			// The current line shifts into lastLine before the next one is read, so the blank-line
			// test always looks one line back.
			lastLine = DataLine;
			if(lastLine.length() == 0){
				lastLineWasBlank = true;
			}
			else{
				lastLineWasBlank = false;
			}
			DataLine = br.readLine();
			if(DataLine == null){
				fileDone = true;
			}
		} catch (Exception e) {
			fileDone = true;
		}
	}
	
	/**
	 * Writes one 8-column row to IDMAIN, then one row per recipient to each address table; a
	 * message with no Cc, for example, adds no IDFROMCC rows.
	 */
	public void parseSingleMessageToTables(DataStoreTableset dsTs) {
		System.out.println("IN formatMBOXTableset.PARSEINGSINGLEMESG TO TABLES");

		//// PUT OUT CSV BATCH VERSON
		msgObj m = this.getCurrentMsgObj();
		String msgId 		= ParserUtils.cleanXML(m.getId());
		String from 		= ParserUtils.cleanXML(m.getFromString());
		String subject 		= ParserUtils.cleanXML(m.getSubjectString());
		String dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
		dateCCYYMMDD    = ParserUtils.cleanXML(m.getDateString());
		String[] to 		= ParserUtils.cleanXML(m.getToStrings());
		String[] cc 		= ParserUtils.cleanXML(m.getCcStrings());
		String[] bcc 		= ParserUtils.cleanXML(m.getBccStrings());
		String body 		= m.getTextString();
		String fullRawMsg 	= m.getFullRawMsg();

		String newBody 		= m.getValue("NEWBODY");
		String forwardedBody= m.getValue("FORWARDEDBODY");		
		
		DataStoreTable dsT = dsTs.getDataStoreTableByName("IDMAIN");
		DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
		String[] row = { msgId, from, subject, dateCCYYMMDD, body, newBody, forwardedBody, fullRawMsg };
		dsBt.addRow(row, true);
		
		//**********************************
		
		DataStoreTable dsT2 = dsTs.getDataStoreTableByName("IDFROMTO");
		DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
		
		for (int i = 0; i < to.length; i++) {
			String row2[] = { msgId, from, to[i], subject };
				
			dsBt2.addRow(row2, false);
		}
		
		//**********************************
		
		DataStoreTable dsT3 = dsTs.getDataStoreTableByName("IDFROMCC");
		DataStoreBaseTable dsBt3 = dsT3.getDataStoreBaseTable();
		
		for (int i = 0; i < cc.length; i++) {
			String row2[] = { msgId, from, cc[i], subject };
				
			dsBt3.addRow(row2, false);
		}
		
		//**********************************
		
		DataStoreTable dsT4 = dsTs.getDataStoreTableByName("IDFROMBCC");
		DataStoreBaseTable dsBt4 = dsT4.getDataStoreBaseTable();
		
		for (int i = 0; i < bcc.length; i++) {
			String row2[] = { msgId, from, bcc[i], subject };
				
			dsBt4.addRow(row2, false);
		}

	}
	
	
	
	
	
	
	
	
	
	
	

	/**
	 * Any exception inside this method is swallowed and reported as false, the same as end of
	 * input.
	 */
	public boolean getNext() {
		try{
			System.out.println("IN formatMBOXTables.GETNEXT");
			if (pickedUpLastRecord) {
				return false;
			}
			else{
				if (firstGetNext) {

					// The first call reads the opening line, normally the first "From " line; an
					// empty file sets fileDone here and yields false.
					nextLine();

					lastLine = DataLine;
					firstGetNext = false;
					if (fileDone) {
						pickedUpLastRecord = true;
						return false;
					}
				}

				if (fileDone) {
					pickedUpLastRecord = true;
					return false;
				}

				// DataLine holds this record's "From " line on entry: the first line of the file,
				// or the boundary line where the previous record stopped.
				getNextRecord();

				return true;
				} 
		}
		catch(Exception e){}
		return false;
		
	}

	public void getNextRecord() {
		msgCount++;
		// Message ids are the running count as text, so the first message gets id "1".
		m = new msgObj("" + msgCount);

		m.setMBoxFromLine(DataLine);
		state = "HEADER";
		MimeMessage mimeMsg = new MimeMessage(session);
		m.setMimeMessage(mimeMsg);

		
		Boolean doneMsg = new Boolean(false);
		while(doneMsg == false){
			nextLine();
			// Comparing with == works here because state only ever holds these interned string
			// literals.
			if (state == "HEADER") {
				// The first empty line ends the headers; that blank line itself is added to
				// neither headers nor body.
				if(isEmptyLine(DataLine)){
					state = "BODY";
				}
				else{
					m.addHeaderLine(DataLine);
				}
			}
			else if (state == "BODY") {
				// a "From " line after a blank line starts the next message
				if (fileDone == true || (isFromLine(DataLine) &&lastLineWasBlank)) {
					// The "From " line that triggered this stays in DataLine and is not added to
					// this body, so the next getNextRecord starts from it.
					m.parseMime();
					m.setValue("BODY",body);
					m.done();
					body = "";
					doneMsg = true;	
					continue;
				} else {
					m.addTextLine(DataLine);
					body = body + DataLine +"\n";
				}
			}
			// Reached with fileDone only when input ends during the headers, since the BODY branch
			// already finished the message and skipped here with continue; the message then gets
			// an empty body.
			if (fileDone == true) {
				m.parseMime();
				m.setValue("BODY",body);
				m.done();
				body = "";
				doneMsg = true;	
			} 
			
		}
		
		return;
		
		
	}

	public void close() {}
	
	/**
	 * Returns the first sender in the HashSet's iteration order, or "" when there is none.
	 */
	public String getSenderString() {
		msgHeader mh = m.getMsgHeader();
		String fromAgent = "";
		HashSet fromAgents = mh.getFromAgents();
		Iterator fromAs = fromAgents.iterator();
		if (fromAs.hasNext()) {
			String a = (String) fromAs.next();
			
			fromAgent = a;
		}
		return fromAgent;
	}

	public String getMsgId() {
		return m.getId();
	}
	
	/**
	 * Counts the recipients in a first pass to size the array, then fills it in a second pass in
	 * the set's iteration order.
	 */
	public String[] getToStrings() {
		msgHeader mh = m.getMsgHeader();
		HashSet toAgents = mh.getToAgents();
		Iterator toAs = toAgents.iterator();
		int i = 0;
		while (toAs.hasNext()) {
			String a  = (String)toAs.next();
			toStrings[i] = a;
			i++;
		}
		String[] outArr = new String[i];
		Iterator toAs2 = toAgents.iterator();
		i = 0;
		while (toAs2.hasNext()) {
			String a  = (String)toAs2.next();
			outArr[i] = a;
			i++;
		}
		
		return outArr;
	}
	
	/**
	 * Same two-pass copy as getToStrings, over the Cc set.
	 */
	public String[] getCcStrings() {
		msgHeader mh = m.getMsgHeader();
		HashSet toAgents = mh.getCcAgents();
		Iterator toAs = toAgents.iterator();
		int i = 0;
		while (toAs.hasNext()) {
			String a  = (String)toAs.next();
			toStrings[i] = a;
			i++;
		}
		String[] outArr = new String[i];
		Iterator toAs2 = toAgents.iterator();
		i = 0;
		while (toAs2.hasNext()) {
			String a  = (String)toAs2.next();
			outArr[i] = a;
			i++;
		}
		
		return outArr;
	}
	
	/**
	 * Same two-pass copy as getToStrings, over the Bcc set.
	 */
	public String[] getBccStrings() {
		msgHeader mh = m.getMsgHeader();
		HashSet toAgents = mh.getBccAgents();
		Iterator toAs = toAgents.iterator();
		int i = 0;
		while (toAs.hasNext()) {
			String a  = (String)toAs.next();
			toStrings[i] = a;
			i++;
		}
		String[] outArr = new String[i];
		Iterator toAs2 = toAgents.iterator();
		i = 0;
		while (toAs2.hasNext()) {
			String a  = (String)toAs2.next();
			outArr[i] = a;
			i++;
		}
		
		return outArr;
	}
	
	
	
	public String getSubjectString() {
		msgHeader mh = m.getMsgHeader();
		return mh.getSubjectLine();
	}
	
	public String getTextString() {
		msgText mt = m.getMsgText();
		return mt.toString();
	}
	
	/**
	 * Joins the header text and the body text with one newline between them.
	 */
	public String getFullRawMsg() {
		msgText mt = m.getMsgText();
		msgHeader mh = m.getMsgHeader();
		return mh.toString() + "\n" + mt.toString() ;
	}
	

	private Boolean isEmptyLine(String inLine) {
			Boolean isFrom = false;
		    // Without MULTILINE, "^$" finds a match only in a zero-length string here, because
		    // readLine has already removed the line terminator.
		    Pattern p = Pattern.compile("^$");
		    Matcher m = p.matcher(inLine);
		    isFrom = m.find();
		    return(isFrom);
		}
	
	
	private Boolean isFromLine(String inLine) {
		Boolean isFrom = false;
	    // The trailing space means a "From:" header line does not count as a message boundary.
	    Pattern p = Pattern.compile("^From ");
	    Matcher m = p.matcher(inLine);
	    isFrom = m.find();
	    return(isFrom);
	}
	
	
	/**
	 * Opens a stream to the URL and closes it again without reading from it; errors go to standard
	 * error.
	 */
	public void getURL(String urlString) {
		BufferedReader in = null;
		try {
			URL url = new URL(urlString);
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line = null;
		} catch (MalformedURLException ex) {
			System.err.println(ex);
		} catch (FileNotFoundException ex) {
			System.err.println("Failed to open stream to URL: " + ex);
		} catch (java.io.IOException ex) {
			System.err.println("Error reading URL content: " + ex);
		}
		if (in != null) {
			try {
				in.close();
			} catch (java.io.IOException ex) {
			}
		}
	}

	public void doDatabase(CasosParserFormatOut formatOut) {
	}

	@Override
	public void loadTable(String cmdStr, DataStoreBaseTable rt) {
		
	}


}

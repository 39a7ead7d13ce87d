/*
 * Reads messages from a mail server through JavaMail and turns each one into rows of four
 * data-store tables. setInputFile fills the server type, host, port, folder, user, password and
 * SSL flag from the tableset fields. open then connects over POP3 or IMAP, plain or SSL, and
 * stores the folder's message count in numMsgs. getNext steps msgCount through messages 1 to
 * numMsgs and wraps each in a new msgObj held in m, which parseSingleMessageToTables writes into
 * IDMAIN, IDFROMTO, IDFROMCC and IDFROMBCC. The tableset must be set before setFields or
 * setInputFile, and open must run before getNext.
 */
package edu.cmu.casos.parser;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;

import edu.cmu.casos.parser.configuration.Tableset;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class formatCUSTOMEmailServer extends CasosParserFormatIn
{
	/**
	 * Starts empty; it is copied from serverType in setInputFile and picks which folder getNext
	 * reads from.
	 */
	String protocol = "";
	String mailServiceInfo;
	String[] parms;
	String serverType;
	String host;
	String folderName;
	String username;
	String password;
	String port;
	/**
	 * A Boolean object, null until setInputFile runs; unboxing it while null throws in open and
	 * getNext.
	 */
	Boolean wantSSL;
	
	String nodeName ="";

	BufferedReader reader;

	/**
	 * Replaced by a fresh msgObj on each successful getNext, so it always holds the most recently
	 * fetched message.
	 */
	msgObj m = new msgObj();
	
	/**
	 * Holds the 1-based number of the last message tried; JavaMail numbers messages from 1, so
	 * getNext increments it before fetching.
	 */
	int msgCount = 0;
	
	/**
	 * Only the folder matching the protocol and SSL choice is assigned by open; the others stay
	 * null.
	 */
	Message msg;
	IMAPFolder folderIMAP;
	POP3Folder folderPOP3;
	Folder folderSSL;
	
	
	public formatCUSTOMEmailServer()
	{
		System.out.println("IN FORMATEMAILSERVER ");
	}
	
	public void setFields ()
	{
		setInputFile(tableset.getFld("InputFile"));
		 
	}

	
	public msgObj getCurrentMsgObj()
	{
		return m;
	}

	public String getInType()
	{
		return ("TRANSACTION");
	}
	

	public void getInputValues()
	{
	}

	public String getNodeType()
	{
		return ("EmailServer");
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String s)
	{
		nodeName = s;
	}
	public void setTableset(Tableset ts)
	{
		
		tableset = ts;
	}
	public Tableset getTableset()
	{
		return tableset;
	}
	/**
	 * Stays 0 until an open succeeds, so getNext returns false at once if open was never called or
	 * failed.
	 */
	int numMsgs = 0;

	public void askValues()
	{
		// The pre-filled dialog text leaves out the password and SSL flag.
		String nowValues = serverType+";"+host+";"+port+";"+folderName+";"+username; 
		String f = JOptionPane.showInputDialog(new JFrame(),"Server Input String TYPE HOST PORT FOLDER USER Password ssl", nowValues);
		setInputFile(f);
		
	}
	public String[] getTableNames()
	{
		String[] x = {"MBOX EMAIL" };
		return x;
	}

	public String[] getColumnNamesForTable(String table)
	{
		String[] x = {"from", "to", "cc", "bcc",  "date", "subjectLine"};
		if (table.equalsIgnoreCase("MBOX EMAIL"))
		{
			return x;
		}
		else
		{
			return null;
		}
	}
	
	public void setInputFile(String f)
	{
		
		mailServiceInfo=f;

		getInputValues();
		if (inputValues.containsKey("inputFile")) 
		{
			f = (String) inputValues.get("inputFile");
		}
		
		// the server string is always rebuilt from the tableset fields
		f = ParserUtils.buildServerInputString(tableset.getFld("ServerType"),
				 tableset.getFld("Server"),
				tableset.getFld("Port"),
				tableset.getFld("Mailbox/Folder"),
				tableset.getFld("UserId"),
				tableset.getFld("Password"),
				ParserUtils.convertStringToBoolean ( tableset.getFld("SSL")));
		
		// Each getter pulls one part out of the combined server string; the results become the
		// fields that open and getNext read.
		ParserUtils pu = new ParserUtils();
		host = pu.getServerFromInputString(f);
		serverType = pu.getTypeFromInputString(f);
		// getNext and open both compare protocol with equalsIgnoreCase;
		// a lowercase "pop3" therefore opens the folder and fetches its messages.
		protocol = serverType;
		port = pu.getPortFromInputString(f);
		folderName = pu.getFolderFromInputString(f);
		username = pu.getUserIdFromInputString(f);
		password = pu.getPasswordFromInputString(f);
		wantSSL = pu.getSSLFromInputString(f);
		
		System.out.println("TYPE:"+serverType+" HOST:"+host+" PORT:"+port+" FOLDER:"+folderName+" USER:"+username);
	}

	/**
	 * Exceptions are printed and rethrown, so the caller sees a failed connection.
	 */
	public void open() throws Exception{
		try
		{
			// Two separate tests: a server type that is neither POP3 nor IMAP opens nothing, and
			// numMsgs stays 0.
			if (serverType.equalsIgnoreCase("POP3"))
			{
				openPOP3();
			}
			if (serverType.equalsIgnoreCase("IMAP"))
			{
				openIMAP();
			}
			
			
	    }catch (Exception e)
	    {
	    	System.out.println("exception in generic Server open: "+e);
	    	throw e;
	    }
	}
	
	
	
	public void parseSingleMessageToTables(DataStoreTableset dsTs)
	{
		// This local shadows the field but refers to the same current message.
		msgObj m = this.getCurrentMsgObj();
		
		String msgId = ParserUtils.cleanXML(m.getId());
		String from = ParserUtils.cleanXML(m.getFromString());
		String subject = ParserUtils.cleanXML(m.getSubjectString());
		ParserUtils.cleanXML(m.getDateString());
		String dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
		String[] to = ParserUtils.cleanXML(m.getToStrings());
		String[] cc = ParserUtils.cleanXML(m.getCcStrings());
		String[] bcc = ParserUtils.cleanXML(m.getBccStrings());
		String body = m.getTextString();
		
		String fullRawMsg = m.getFullRawMsg();
		
		String newBody = m.getValue("NEWBODY");
		String forwardedBody = m.getValue("FORWARDEDBODY");

		DataStoreTable dsT = dsTs.getDataStoreTableByName("IDMAIN");
		DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
		// Column order must match the IDMAIN table: id, from, subject, date, body, new body,
		// forwarded body, raw message. Body and raw message are not passed through cleanXML.
		String[] row = { msgId, from, subject, dateCCYYMMDD, body, newBody, forwardedBody, fullRawMsg};
				
		dsBt.addRow(row, true);
		
		DataStoreTable dsT2 = dsTs.getDataStoreTableByName("IDFROMTO");
		DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
		// One row per recipient; an empty recipient array adds no rows. The same pattern follows
		// for cc and bcc.
		for (int i = 0; i < to.length; i++) 
		{
			 	String[] row2 = {msgId, from, to[i], subject};
				dsBt2.addRow(row2, false);
		}
		DataStoreTable dsT3 = dsTs.getDataStoreTableByName("IDFROMCC");
		DataStoreBaseTable dsBt3 = dsT3.getDataStoreBaseTable();
		for (int i = 0; i < cc.length; i++) 
		{
			String[] row2 = {msgId, from, cc[i], subject};
			dsBt3.addRow(row2, false);
		}	
		
		DataStoreTable dsT4 = dsTs.getDataStoreTableByName("IDFROMBCC");
		DataStoreBaseTable dsBt4 = dsT4.getDataStoreBaseTable();
		for (int i = 0; i < bcc.length; i++) 
		{
			String[] row2 = {msgId, from, bcc[i], subject};
			dsBt4.addRow(row2, false);
		}
		
		
		
	}
	public boolean getNext() throws Exception{
		
		// Loops so a message that fails to fetch or parse is skipped: msgCount has already moved
		// on. With numMsgs 3 and message 2 failing, one call returns message 3 and the next call
		// returns false.
		while (true)
		{
		try
		{
			if (msgCount >= numMsgs) return false;
			msgCount++;
			if (protocol.equalsIgnoreCase("IMAP")) msg = folderIMAP.getMessage(msgCount);
			// Non-short-circuit & still unboxes wantSSL, so a null wantSSL throws here and the
			// message is skipped.
			if (protocol.equalsIgnoreCase("POP3") & !wantSSL ) msg = folderPOP3.getMessage(msgCount);
			if (protocol.equalsIgnoreCase("POP3") & wantSSL) msg = folderSSL.getMessage(msgCount);

			// The msgObj id is the message number as text.
			m = new msgObj(""+msgCount);
			m.setMimeMessage((MimeMessage)msg);
			m.parseMime();
			return true;
					
		}catch (Exception e)
		{
			System.out.println("exception in getNext "+e);
			System.out.println(e);
		}
		}
	}

	public void close(){
	}
	public void loadTable(String cmdStr, DataStoreBaseTable rt){
	}
	public void doDatabase(CasosParserFormatOut outObj)
	{
	}
	
	
	public void openIMAP() throws Exception{
		try
		{

			
			Properties props = new Properties();
			
		    // Chooses the imaps store when SSL is wanted and the imap store otherwise; the two
		    // branches differ only in that name and the port property key.
		    if (wantSSL) 
		    {
		    	Session session = Session.getDefaultInstance(props, null);

		    	// An empty port leaves the JavaMail default port for the protocol.
		    	if (port.length() > 0) 
		    		props.put("mail.imaps.port", port);

		    	Store store = session.getStore("imaps");
		    	store.connect(host,username,password);
		    	folderIMAP = (IMAPFolder) store.getFolder(folderName);
		    	// Sends a raw NOOP before the folder is opened; its result is ignored, but a
		    	// protocol error propagates to the catch and aborts open.
		    	folderIMAP.doCommand(new IMAPFolder.ProtocolCommand() 
		    	{   public Object doCommand(IMAPProtocol p) throws ProtocolException
		    		{   p.simpleCommand("NOOP", null);   
		    			return null; 			            
		    		}
		    	});
		    	// Read-only, so messages cannot be changed or deleted through this folder.
		    	folderIMAP.open(Folder.READ_ONLY);
		    	numMsgs = folderIMAP.getMessageCount();
			    System.out.println("EXPECT IMAP: "+numMsgs);
			    reader = new BufferedReader(new InputStreamReader(System.in));
		    } 
		    else 
		    {
		    	Session session = Session.getDefaultInstance(props, null);

		    	if (port.length() > 0) 
		    		props.put("mail.imap.port", port);

				Store store = session.getStore("imap");
		    	store.connect(host,username,password);
				folderIMAP = (IMAPFolder) store.getFolder(folderName);
		    	folderIMAP.doCommand(new IMAPFolder.ProtocolCommand() 
		    	{   public Object doCommand(IMAPProtocol p) throws ProtocolException
		    		{   p.simpleCommand("NOOP", null);   
		    			return null; 			            
		    		}
		    	});
		    	folderIMAP.open(Folder.READ_ONLY);
		    	numMsgs = folderIMAP.getMessageCount();
			    System.out.println("EXPECT IMAP: "+numMsgs);
			    reader = new BufferedReader(new InputStreamReader(System.in));
		    } 

			
		}catch (Exception e)
		{
			// Printed and rethrown so open's caller receives the failure.
			System.out.println("exception in imap open: "+e);
			throw e;
		}
	}
	
	
	public void openPOP3() throws Exception{
		
		try
		{
			
			Properties props = new Properties();
		    // The SSL path builds its connection from a fixed host and port 995 given in the
		    // URLName, not from the host and port fields, and it always reads INBOX.
		    if (wantSSL) 
		    {
		    	 
		    	String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
		   
		    	// Makes JavaMail create sockets with the standard SSL factory; fallback false
		    	// stops it from retrying on a plain socket.
		    	props.setProperty("mail.pop3s.socketFactory.class", SSL_FACTORY);
		    	props.setProperty("mail.pop3s.socketFactory.fallback", "false");
		    	props.setProperty("mail.pop3s.port", "995");
		    	props.setProperty("mail.pop3s.socketFactory.port", "995");

		       	URLName url = new URLName("pop3s", "pop.gmail.com", 995, "",username, password);
		       
		    	
		        Session session = Session.getInstance(props, null);
		        Store store  = new POP3SSLStore(session, url);
		        store.connect();

		        folderSSL = store.getDefaultFolder();
		        folderName = "INBOX";  
		        folderSSL = folderSSL.getFolder(folderName);  
		        // Guards against a null folder before it is opened.
		        if (folderSSL == null) 
		        	throw new Exception("Invalid folder");
		        	
		        try 
		        {
			    	folderSSL.open(Folder.READ_ONLY);
			    } catch (MessagingException ex) 
			    {
			    	System.out.println("READ WRITE NOT ALLOWED; so setting to READ-ONLY");
			    	folderSSL.open(Folder.READ_ONLY);
			    }

		    	// This count bounds the message numbers getNext will request.
		    	numMsgs = folderSSL.getMessageCount();
			    System.out.println("MSGCOUNT POP3S: "+numMsgs);
			    reader = new BufferedReader(new InputStreamReader(System.in));
			      
		    }
		    else 
		    {
		    	Session session = Session.getDefaultInstance(props, null);

		    	// As with IMAP, the port property is set only when a port was given.
		    	if (port.length() > 0) 
		    		props.put("mail.pop3.port", port);

		    	Store store = session.getStore("pop3");
		    	store.connect(host,username, password);

		    	// Plain POP3 always opens INBOX, whatever folderName holds, since POP3 offers only
		    	// that one folder.
		    	folderPOP3 = (POP3Folder) store.getFolder("INBOX");
		    	folderPOP3.open(Folder.READ_ONLY);
		    	numMsgs = folderPOP3.getMessageCount();
			    System.out.println("EXPECT POP3: "+numMsgs);
			    reader = new BufferedReader(new InputStreamReader(System.in));
		    } 

			
		}catch (Exception e)
		{
			// Only the message text is printed; the exception itself is rethrown to open.
			System.out.println("exception in pop3 open: "+e.getMessage());
			throw e;
		}
		
	}
	
	
};

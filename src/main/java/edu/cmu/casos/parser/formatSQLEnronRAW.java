/*
 * Reads an mbox-style text stream from a local file or a URL and splits it into messages, one per
 * call to getNext. A message starts at a "From " line that follows a blank line. Its header lines
 * go into the current msgObj until the first empty line, and the lines after that are gathered as
 * its body. getNext primes the reader on its first call and then calls getNextRecord, which leaves
 * DataLine on the next separator so the following call can start there. Callers use setInputFile,
 * then open, then getNext in a loop, reading each message through the getters while getNext keeps
 * returning true.
 */
package edu.cmu.casos.parser;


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

class formatSQLEnronRAW extends CasosParserFormatIn
{
    Message msg;
    /**
     * The message built by the latest getNextRecord; a new object replaces it for each record, and
     * before the first record it is an empty msgObj with id "".
     */
    msgObj m = new msgObj("");
    boolean isDone = false;
    int msgCount = 0;
    boolean lastLineWasBlank = true;
    /**
     * Parse state; it only ever holds the literals "TOP", "HEADER" or "BODY", which is what lets
     * getNextRecord compare it with == (string literals are interned).
     */
    String state = "TOP";
    /**
     * lastLine holds the previous line and DataLine the current one; nextLine shifts them, and a
     * null DataLine marks the end of input.
     */
    String lastLine = "";
    String DataLine = "";
    BufferedReader br;
    msgObj nextMsgObj;
    Boolean grabbedLast=false;
    Boolean firstGetNext=true;
    /**
     * Set by nextLine when readLine returns null or throws; getNext and getNextRecord both end on
     * it.
     */
    Boolean fileDone=false;
    /**
     * Once true, getNext returns false on every later call.
     */
    Boolean pickedUpLastRecord=false;
    msgObj msgOnHoldMsgObj;
	String inputFilePath;
    Properties props = new Properties();
    String nodeName = "";
    /**
     * Default JavaMail session built from empty properties; each record wraps a new MimeMessage
     * around it.
     */
    Session session  = Session.getDefaultInstance(props, null);
    /**
     * Body text of the message being built, one line plus "\n" per body line; it is reset to ""
     * after each message is finished.
     */
    String body = "";
    private final int TOSTRINGMAX = 5000;
    /**
     * Scratch buffer used by the recipient getters for counting; a recipient set with more than
     * 5000 entries would throw ArrayIndexOutOfBoundsException.
     */
    private String[] toStrings = new String[TOSTRINGMAX];
    private final int CCSTRINGMAX = 5000;
    private String[] ccStrings = new String[CCSTRINGMAX];
    private final int BCCSTRINGMAX = 5000;
    private String[] bccStrings = new String[BCCSTRINGMAX];
	
	
    public formatSQLEnronRAW()
    {
    }


	public msgObj getCurrentMsgObj()
	{
		return m;
	}
    public void setInputFile(String f)
    {
        inputFilePath = f;
    }

	public void getInputValues()
	{
	}
	public String getInType(){return "TRANSACTION";}
	public String getNodeType(){return "SQLEnronRAW";}
	public String getNodeName(){return nodeName;}
	public void setNodeName(String s){nodeName = s;}
	public void setTableset(Tableset ts){ tableset = ts;}
	public Tableset getTableset(){return tableset;}

	public void askValues()
	{
	}
    /**
     * Only one fixed table name is exposed.
     */
    public String[] getTableNames()
    {
		String[] x = {"TABLE1"};
		return x;
    }	
    public String[] getColumnNamesForTable(String table)
    {
		String[] x = {"col1","col2","col3"};
		// Matching ignores case, any other name gives null, and a null argument throws
		// NullPointerException.
		if(table.equalsIgnoreCase("TABLE1"))
			return x;
		return null;
    }
    /**
     * Chooses a URL stream or a local file by ParserUtils.isURL; any failure is printed and
     * swallowed, which leaves br null, so the first nextLine fails, sets fileDone and makes
     * getNext return false.
     */
    public void open()
    {
        try
        {
	        InputStream inputStream = null;
            if(ParserUtils.isURL(inputFilePath))
            {
                URL url;
                // For SSL URLs the SunJSSE provider and the handler package property are
                // registered before the URL is built; the stream itself is still taken from
                // url.openStream below.
                if (ParserUtils.isSSL(inputFilePath)) 
                {
                    Security.addProvider(Security.getProvider("SunJSSE"));
                    System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                    url = new URL(inputFilePath);
                    URLConnection con = null;
                    try 
                    {
                        con = url.openConnection();
                    } 
                    catch (IOException e) 
                    {
                        System.out.println("ERROR:"+e);
                    }
                }
                else 
                {
                    url = new URL(inputFilePath);
                }
                inputStream = url.openStream();
            }
            else
            {
	            File inFile = new File(inputFilePath);
	            inputStream = new FileInputStream(inFile);
            }
            br = new BufferedReader(new InputStreamReader(inputStream));
        }

        catch (Exception e){System.out.println("exception in mbox open: "+e);}
    }

    /**
     * Moves the current line into lastLine, records whether that line was blank, then reads the
     * next one; lastLineWasBlank therefore always describes the line just before the new DataLine.
     */
    private void nextLine()
    {
        try
        {
            lastLine = DataLine;
            if(lastLine.length() == 0)
                lastLineWasBlank = true;
            else
                lastLineWasBlank = false;
            DataLine = br.readLine();
            if(DataLine == null)
				fileDone = true;
        }
        catch (Exception e){DataLine = null; fileDone = true;}
    }
    
    /**
     * The first call reads the first line of input, which becomes the separator line for record 1;
     * later calls start from the separator that the previous getNextRecord stopped on. Any
     * exception during a record makes this return false.
     */
    public boolean getNext()
    {
        try
        {
            if(pickedUpLastRecord)
            {
                return false;
            }
            if(firstGetNext)
            {
                nextLine();
                lastLine = DataLine;
                firstGetNext=false;
                if(fileDone)
                {
                    pickedUpLastRecord=true;
                    return false;
                }
            }
            if(fileDone)
            {
                pickedUpLastRecord=true;
                return false;
            }
            getNextRecord();
            return true;
        }
        catch (Exception e){ return false;}
    }

    /**
     * Expects DataLine to be the "From " separator on entry and numbers messages "1", "2", and so
     * on. Example input "From a", "Subject: x", "", "hi", "", "From b": Subject goes into the
     * header, the empty line switches to BODY, the body becomes "hi\n\n", and the loop stops with
     * DataLine at "From b" because the line before it was blank.
     */
    public void getNextRecord()
    {

        msgCount++;
        m = new msgObj(""+msgCount);
        m.setMBoxFromLine(DataLine);
        state="HEADER";

        MimeMessage mimeMsg=new MimeMessage(session);
        m.setMimeMessage(mimeMsg);

        Boolean doneMsg=false;
        while(!doneMsg)
        {
            nextLine();
            if(state=="HEADER")
            {
                // At end of file DataLine is null, and the matcher would throw on it; in that case
                // getNext's catch turns it into a false return.
                if(isEmptyLine(DataLine))
                {
                    state="BODY";
                    continue;
                }
                m.addHeaderLine(DataLine);
                continue;
            }
            if(state=="BODY")
            {
                // fileDone is tested first so that a null DataLine never reaches isFromLine; a
                // "From " line that does not follow a blank line stays in the body.
                if(fileDone || (isFromLine(DataLine) && lastLineWasBlank))
                {
                    m.parseMime();
                    m.setValue("BODY",body);
                    m.done();
                    body="";
                    doneMsg=true;
                    continue;
                }
                m.addTextLine(DataLine);
                body+=DataLine+"\n";
			}
            if(fileDone)
            {
                m.parseMime();
                m.setValue("BODY",body);
                m.done();
                body="";
                doneMsg=true;
            }
        }

    }

	public void close()
	{
	}
    /**
     * Returns one element of the from-agents set, or "" when the set is empty; HashSet order is
     * unspecified, so with several senders the one returned is arbitrary.
     */
    public String getSenderString()
    {
        msgHeader mh = m.getMsgHeader();
        String fromAgent = "";
        HashSet fromAgents = mh.getFromAgents();
        Iterator fromAs = fromAgents.iterator();
        if(fromAs.hasNext())
        {
            String agent = (String)fromAs.next();
            fromAgent = agent;
        }
        return fromAgent;
    }
	public String getMsgId()
	{
		return m.getId();
	}
    /**
     * Counts the recipients in a first pass, then copies them in a second pass into an array of
     * exactly that size, in the set's iteration order.
     */
    public String[] getToStrings()
    {
        msgHeader mh = m.getMsgHeader();
        HashSet toAgents = mh.getToAgents();
        Iterator toAs = toAgents.iterator();
        int i=0;
		while(toAs.hasNext())
    	{
    		toStrings[i]=(String)toAs.next();
    		i++;
    	}
		String[] outArr = new String[i];
        toAs = toAgents.iterator();
        i=0;
		while(toAs.hasNext())
		{
			outArr[i]=(String)toAs.next();
			i++;
		}
        return outArr;
    }
    /**
     * Same two-pass copy as getToStrings, applied to the Cc set.
     */
    public String[] getCcStrings()
    {
        msgHeader mh = m.getMsgHeader();
        HashSet toAgents = mh.getCcAgents();
        Iterator toAs = toAgents.iterator();
        int i=0;
		while(toAs.hasNext())
    	{
    		toStrings[i]=(String)toAs.next();
    		i++;
    	}
		String[] outArr = new String[i];
        toAs = toAgents.iterator();
        i=0;
		while(toAs.hasNext())
		{
			outArr[i]=(String)toAs.next();
			i++;
		}
        return outArr;
    }
    /**
     * Same two-pass copy as getToStrings, applied to the Bcc set.
     */
    public String[] getBccStrings()
    {
        msgHeader mh = m.getMsgHeader();
        HashSet toAgents = mh.getBccAgents();
        Iterator toAs = toAgents.iterator();
        int i=0;
		while(toAs.hasNext())
    	{
    		toStrings[i]=(String)toAs.next();
    		i++;
    	}
		String[] outArr = new String[i];
        toAs = toAgents.iterator();
        i=0;
		while(toAs.hasNext())
		{
			outArr[i]=(String)toAs.next();
			i++;
		}
        return outArr;
    }
    public String getSubjectString()
    {
        msgHeader mh = m.getMsgHeader();
        return mh.getSubjectLine();
    }
    public String getTextString()
    {
        msgText mt = m.getMsgText();
        return mt.toString();
    }
    /**
     * Joins the header text and the body text with one newline.
     */
    public String getFullRawMsg()
    {
        msgText mt = m.getMsgText();
        msgHeader mh = m.getMsgHeader();
        return mh.toString()+"\n"+mt.toString();
    }
	/**
	 * Without MULTILINE, "^$" with find only matches a zero-length string here, because readLine
	 * strips line terminators; a null line throws NullPointerException.
	 */
	private Boolean isEmptyLine(String inLine)
	{
		Boolean isFrom=false;
		Pattern p = Pattern.compile("^$");
		Matcher m = p.matcher(inLine);
		isFrom = m.find();
		return isFrom;
	}
	/**
	 * True when the line starts with "From " including the space, so a "From:" header line does
	 * not count as a separator.
	 */
	private Boolean isFromLine(String inLine)
	{
		Boolean isFrom=false;
		Pattern p = Pattern.compile("^From ");
		Matcher m = p.matcher(inLine);
		isFrom = m.find();
		return isFrom;
	}
    public void getURL(String urlString)
    {
        BufferedReader in = null;
        try{
            URL url = new URL(urlString);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String line = null;
        } catch(MalformedURLException ex){
            System.err.println(ex);
        } catch(FileNotFoundException ex){
            System.err.println("Failed to open stream to URL: "+ex);
        } catch(IOException ex){
            System.err.println("Error reading URL content: "+ex);
        }
        finally
        {
            if(in != null){
                try{
                    in.close();
                } catch(IOException ex){
                }
            }
        }
    }

    /*
     * this does nothing - just here to implement CasosParserFormatIn as abstract class
     */
	public void doDatabase(CasosParserFormatOut outObj)
	{
	}
	public void loadTable(String cmdStr, DataStoreBaseTable rt)
	{
	}
}

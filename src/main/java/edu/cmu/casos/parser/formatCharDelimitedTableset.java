/*
 * Reads a character-delimited text source, either a local file or a URL, and turns each record
 * into an email-like message object, then writes that message into several data-store tables.
 * setFields copies the configured path, header flag, quote code and delimiter code into fields.
 * open builds the reader and skips an optional header line. Each getNext call scans characters
 * until a record ends and maps its fields by position onto a new message, which
 * parseSingleMessageToTables then writes as rows. The reader, quote mode and last character live
 * in fields and carry over between getNext calls, so the calls must come in that order.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Tableset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class formatCharDelimitedTableset extends CasosParserFormatIn {

    Message[] message;
    /**
     * Replaced by a fresh message on each successful getNext; parseSingleMessageToTables and
     * getCurrentMsgObj read whichever record was built last.
     */
    msgObj m = new msgObj();
    /**
     * Counts the records built so far; its value becomes each new message's id, so records are
     * numbered 1, 2, 3 in read order.
     */
    int msgCount=0;
    int i =0;
    Message msg;  
    BufferedReader br;   
    String line;
    String inputFilePath;
    String nodeName = "";
    
    /**
     * Character codes compared against the int values that read() returns; parsing uses QUOTECHAR
     * and DELIMETER for the quote and delimiter, not these.
     */
    int DOUBLEQUOTE = 34;
    int SINGLEQUOTE = 39;
    int COMMA = 44;
    int SPACE = 32;
    int CR = 13;
    int LF = 10;
    int TAB = 9;

    /**
     * Last character read; it persists across getNext calls so the next call can tell that an LF
     * follows the CR that ended the previous record.
     */
    int currentChar = 0;
    int charCount = 0;
    int EOF = -1;

    /**
     * Quote mode, the partly built field and the in-line flag live in fields, so they carry across
     * getNext calls.
     */
    Boolean activeLine = false;
    Boolean inQuote = false;
    Boolean inField = false;
    String  activeFieldString = "";

    /**
     * Appended in place of each space read inside quotes, then turned back into a space by
     * addActiveField.
     */
    int FORCESPACE = 0; // UnlikelyUsedCharacter

    int lineNumber = 0;

    LinkedList fieldsValueList = new LinkedList();
    

    /**
     * Splitting and quoting use these two values; setFields sets them from the configured
     * delimeterCharacter and quoteCharacter.
     */
    int DELIMETER = COMMA;
    int QUOTECHAR = DOUBLEQUOTE;

    /**
     * Set at end of input or on a read error; once set, every later getNext returns false at once.
     */
    Boolean doneWithData = false;
    Boolean hasHeaderLine = false;
    int quoteCharacter = 34;
    int delimeterCharacter = 44;
    InputStreamReader isr = null;
    
    Properties props = new Properties();
    /**
     * Shared by every MimeMessage that getNext attaches to a record.
     */
    Session session = Session.getDefaultInstance(props,null); 
    List dataFields = new ArrayList(); 




    public formatCharDelimitedTableset() {
        System.out.println("In formatCharDelimitedTableset constructor");
    }
    
    /**
     * Must run before open, which reads inputFilePath and hasHeaderLine. The quote and delimiter
     * settings are parsed as decimal character codes, so "9" makes tab the delimiter; text that is
     * not a number makes new Integer throw NumberFormatException out of this method.
     */
    public void setFields (){
        inputFilePath = tableset.getFld("InputFile");
        hasHeaderLine = ParserUtils.convertStringToBoolean(tableset.getFld("HasHeaderLine"));
        String qChar = tableset.getFld("QuoteCharacter");
        quoteCharacter =  (new Integer(qChar)).intValue();
        String dChar = tableset.getFld("DelimiterCharacter");
        delimeterCharacter = (new Integer(dChar)).intValue();
        QUOTECHAR = quoteCharacter;
        DELIMETER = delimeterCharacter;
    }

    public msgObj getCurrentMsgObj() {
        return m;
    }

    public void setInputFile(String f) {
        inputFilePath = f;
    }

    public void getInputValues() {
    }


    public String getInType() {
        return "TRANSACTION";
    }

    public void setTableset(Tableset ts) {
        tableset = ts;
    }
    public Tableset getTableset(){
        return tableset;
    }

    /**
     * Opens a URL stream when ParserUtils.isURL says so, and otherwise opens a local file; either
     * stream is wrapped in isr. Any failure is printed and swallowed, leaving isr null; the first
     * getNext then fails on isr.read, catches the exception and returns false.
     */
    public void open() {
        System.out.println("In formatCharDelimitedTableset.open()");
        InputStream inputStream;
        try {
            if  (ParserUtils.isURL(inputFilePath)) {
                URL url;
                    // For SSL sources the JSSE provider and the handler package system property
                    // are set for the whole JVM before the URL is built.
                    if (ParserUtils.isSSL(inputFilePath)){
                        java.security.Security.addProvider(
                            java.security.Security.getProvider("SunJSSE"));
                        System.setProperty("java.protocol.handler.pkgs", 
                            "com.sun.net.ssl.internal.www.protocol");
                    
                        url = new URL(inputFilePath);
                        URLConnection con = null;
                        try {
                        con = url.openConnection();
                        } catch (IOException e) {
                        System.out.println("ERROR:" + e);
                        }
                    } //  if is SSL
                    else {
                        url = new URL(inputFilePath);
                    } // else if not https
                    inputStream = url.openStream();
                } // if isURL
                else {
                    File inFile = new File(inputFilePath);
                    inputStream = new FileInputStream(inFile);
                } // if else URL from local file
                isr = new InputStreamReader(inputStream);

                // The header line is consumed only here, so getNext never sees it; its characters
                // are counted but not kept.
                if (hasHeaderLine) {
                    lineNumber++;

                    // read in the first line, 
                    Boolean done = false;
                    // done is tested before the read, so reading stops at the line end. With CRLF
                    // the LF is left in the stream and getNext skips it.
                    while (
                            (!done) &&
                            ((currentChar = (isr.read())) != EOF)
                          )
                    {

                        charCount++;

                        if ((currentChar == CR) || (currentChar == LF)) {
                            done = true;
                        }
                    } //while
                } //if hasHeaderLine
        } //try
        catch ( Exception e) {
            System.out.println("exception in TXT open" + e);
        }

    }

    /**
     * Builds one record per call. Returns false once end of input leaves no fields, or when
     * reading fails.
     */
    public boolean getNext() {
        System.out.println("In formatCharDelimitedTableset.getNext()");
        Boolean haveCompleteRecord = false;
        String[] tokens = null;
        // Clearing the list here keeps fields from the last record out of this one.
        fieldsValueList.clear();

        try {
            if (doneWithData) {
                return false;
            }

            haveCompleteRecord = false;


            // As in open, the completion test comes before the read. An LF that follows a CR
            // outside quotes is skipped, so CRLF ends a record once.
            int previousChar = currentChar;
            // Example with a comma delimiter and double quote: for the line a, "b c",d the a ends
            // at the comma; the space before the quote is dropped because the field is empty; b, a
            // marker and c are gathered until the closing quote; the next comma adds "b c"; and
            // the line end adds d and completes a record of three fields.
            while (
                    (!haveCompleteRecord) &&
                    ((currentChar = (isr.read())) != EOF)
                  )
            {
                charCount++;
                if ((currentChar == LF) && (previousChar == CR) && !inQuote) {
                    previousChar = currentChar;
                    continue;
                }
                previousChar = currentChar;

                // activeLine is false only at the start of a line, so lineNumber rises once per
                // line; after this step activeLine is true for the rest of the pass.
                if (!activeLine) {
                    lineNumber++;
                }
                activeLine = true;

                // Inside quotes every character other than the quote is kept, including delimiters
                // and line ends, so a quoted field may span lines.
                if (inQuote) {
                    // A quote ends quote mode without closing the field, and a following quote
                    // reopens it, so "a""b" yields ab; text after a closing quote is appended to
                    // the same field.
                    if (currentChar == QUOTECHAR) {
                        inQuote = false;
                        
                    }
                    else if  (currentChar == SPACE) {
                        // preserve the inner spaces
                        activeFieldString = activeFieldString + ParserUtils.getCharFromInt(FORCESPACE);
                    }
                    else {
                        activeFieldString = activeFieldString + ParserUtils.getCharFromInt(currentChar);
                    }
                }
                else {
                    // Outside quotes, a delimiter or line end finishes the current field, so an
                    // empty field between two delimiters is stored as an empty string rather than
                    // skipped.
                    if ((currentChar == DELIMETER) ||
                        (currentChar == CR) ||
                        (currentChar == LF)) {

                        if (!activeLine) { 
                            lineNumber++;
                        }

                        if (currentChar == DELIMETER) {
                            activeLine = true;
                        }

                        if (activeLine) {
                            // we have to differentiate empty fields from commas in fields                                    
                            addActiveField();
                        }
                        activeFieldString = "";
                        activeLine = true;


                        // a line end closes the record once it holds at least one field
                        if (
                                ((currentChar == CR)|| (currentChar == LF)) &&
                                (fieldsValueList.size() > 0)
                           )
                        {
                            // activeLine false marks the next character as the start of a new
                            // line.
                            activeLine = false;
                            haveCompleteRecord=true;
                            
                        }
                    } // field or line done
                    else if(currentChar == SPACE ) {
                        if (!activeFieldString.isEmpty()) {
                            activeFieldString = activeFieldString + ParserUtils.getCharFromInt(currentChar);
                        }
                    } // currentChar is a space
                    else if (currentChar == QUOTECHAR) {
                        inQuote = true;

                    } // opening quote
                    else {
                        //mark that we are in a field
                        activeLine = true;
                        activeFieldString = activeFieldString + ParserUtils.getCharFromInt(currentChar);
                    } // we have an ordinary char
                } // else not in Quote
            } // while

            // At end of input the last field is closed when the text did not end with a line end;
            // if no field was gathered, as after a final newline, no record is produced.
            if (currentChar == EOF) {
                doneWithData = true;
                if (activeLine) {
                    addActiveField();
                }
                if (fieldsValueList.isEmpty()) {
                    return false;
                }
            }


            msgCount++;

            System.out.println("In formatCharDelimitedTableset.getNext() HAVE LINE" + msgCount + " " + currentChar);


            // a new message object is created for every record
            Iterator e =  fieldsValueList.iterator();


            // msgCount becomes the id, so the third record gets id "3".
            m = new msgObj(""+ msgCount);
            MimeMessage mimeMsg = new MimeMessage(session);
            m.setMimeMessage(mimeMsg);	 

            msgHeader mH = m.getMsgHeader();
            msgText mT = m.getMsgText();
            int fldNum = 0;
            while(e.hasNext()){
                String line="";

                String fldVal = (String) e.next();
                // Fields are mapped by position: 0 is the subject, 1 the body, 2 the sender, 5 To,
                // 8 CC and 11 BCC. Fields at any other position are read and ignored.
                switch (fldNum) {
                    case 0: 
                        mH.setSubjectLine(fldVal);
                        m.setValue("Subject",fldVal);
                    break;
                    case 1: 
                        mT.setData(fldVal);
                        m.setValue("BODY",fldVal);

                    break;
                    case 2: 
                        mH.setFromLine(fldVal);
                        m.addHeaderLine("From: " + fldVal.trim());
                        m.setValue("From",fldVal.trim());
                    break;
                    // Recipient fields hold addresses separated by semicolons, and empty pieces
                    // are skipped. For example, a@x;b@y adds both addresses and the header line
                    // To: a@x, b@y. Each address goes to the header untrimmed and to the To values
                    // trimmed.
                    case 5:
                        line="To: ";
                        tokens = null;
                        tokens =fldVal.split(";");

                        for (int i=0; i< tokens.length; i++) {
                            if (tokens[i].length() > 0) {
                                mH.addTo(tokens[i]);
                                m.addValue("To",tokens[i].trim());

                                if (i > 0) {
                                    line = line + ", ";
                                }
                                line = line + tokens[i];
                            }
                        } // for tokens
                        if (tokens.length > 0) {
                            m.addHeaderLine(line);
                        }
                    break;
                    // The CC field is split the same way as To, feeding the CC header line and the
                    // Cc values.
                    case 8:
                        line="CC: ";
                        tokens = null;
                        tokens =fldVal.split(";");

                        for (int i=0; i< tokens.length; i++) {
                            if (tokens[i].length() > 0) {
                                mH.addCc(tokens[i]);
                                m.addValue("Cc",tokens[i].trim());


                                if (i > 0) {
                                    line = line + ", ";
                                }
                                line = line + tokens[i];
                            }
                        } // for tokens
                        if (tokens.length > 0) {
                            m.addHeaderLine(line);
                        }
                    break;
                    // The BCC field is split the same way as To, feeding the BCC header line and
                    // the Bcc values.
                    case 11:
                        line="BCC: ";
                        tokens = null;
                        tokens =fldVal.split(";");

                        for (int i=0; i< tokens.length; i++) {
                            if (tokens[i].length() > 0) {
                                mH.addBcc(tokens[i]);
                                m.addValue("Bcc",tokens[i].trim());

                                if (i > 0) {
                                    line = line + ", ";
                                }
                                line = line + tokens[i];
                            }
                        } // for tokens
                        if (tokens.length > 0) {
                            m.addHeaderLine(line);
                        }
                    break;
                }//switch

                fldNum++;
            } // while values
        } // try

        catch (Exception e) {      
            System.out.println("exception in TXT open" + e);
            doneWithData = true;
            return false;
        }

        return true;
    }

    /**
     * Adds the field read so far to fieldsValueList, trimmed and with the preserved inner spaces
     * turned back into spaces.
     */
    private void addActiveField() {
        String useString = activeFieldString.trim();
        useString = 
            useString.replace(ParserUtils.getCharFromInt(FORCESPACE)," ");
        fieldsValueList.add(useString);
    }

    public void close(){}

    /**
     * Writes the message built by the last getNext. IDMAIN gets one row holding the id, sender,
     * subject, date, body, new body, forwarded body and raw text. IDFROMTO, IDFROMCC and IDFROMBCC
     * each get one row per recipient, holding the id, sender, recipient and subject. Only the
     * IDMAIN row is added with the true flag.
     */
    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        String msgId = ParserUtils.cleanXML(m.getId());
        String from = ParserUtils.cleanXML(m.getFromString());
        String subject = ParserUtils.cleanXML(m.getSubjectString());
        String dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
        dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
        
        String to[] = ParserUtils.cleanXML(m.getToStrings());
        String cc[] = ParserUtils.cleanXML(m.getCcStrings());
        String bcc[] = ParserUtils.cleanXML(m.getBccStrings());
        // Unlike the header values, the body and raw text are not passed through cleanXML.
        String body = m.getTextString();
        String fullRawMsg = m.getFullRawMsg();
        String newBody = m.getValue("NEWBODY");
        String forwardedBody = m.getValue("FORWARDEDBODY");

        DataStoreTable dsT = dsTs.getDataStoreTableByName("IDMAIN");
        DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();									

        String[] row = {msgId, from, subject, dateCCYYMMDD, body, newBody,forwardedBody,fullRawMsg};

        dsBt.addRow(row , true);

        DataStoreTable dsT2 = dsTs.getDataStoreTableByName("IDFROMTO");
        DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
        for (int i=0; i< to.length; i++) {
            String[] row2 = {msgId, from, to[i], subject};
            dsBt2.addRow(row2 , false);
        }

        DataStoreTable dsT3 = dsTs.getDataStoreTableByName("IDFROMCC");
        DataStoreBaseTable dsBt3 = dsT3.getDataStoreBaseTable();
        for (int i=0; i< cc.length; i++) {
            String[] row2 = {msgId, from, cc[i], subject};
            dsBt3.addRow(row2 , false);
        }

        DataStoreTable dsT4 = dsTs.getDataStoreTableByName("IDFROMBCC");
        DataStoreBaseTable dsBt4 = dsT4.getDataStoreBaseTable();
        for (int i=0; i< bcc.length; i++) {
            String[] row2 = {msgId, from, bcc[i], subject};
            dsBt4.addRow(row2 , false);
        }
    }

    public void doDatabase(CasosParserFormatOut outObj) {
    }

    public void loadTable (String cmdStr, DataStoreBaseTable rt) {
    
    }

}

/*
 * Reads mail from an IMAP or POP3 server, with or without SSL, and turns each fetched message into
 * rows of the IDMAIN, IDFROMTO, IDFROMCC, IDFROMBCC and ADDRESSSPLIT tables. setInputFile must run
 * first: it fills the connection fields from the tableset. open then connects and sets numMsgs,
 * and each getNext call loads the next message that fits the date range into the shared msgObj m.
 * parseSingleMessageToTables then writes that current message into the tables. Connection and
 * fetch errors are printed or shown in a dialog instead of being thrown, so a failed open leaves
 * numMsgs at zero and getNext returns false at once.
 */
package edu.cmu.casos.parser;

import com.sun.mail.iap.ProtocolException;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.protocol.IMAPProtocol;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3SSLStore;

import edu.cmu.casos.parser.configuration.Tableset;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class formatEmailServer extends CasosParserFormatIn {
    /**
     * Connection values parsed by setInputFile; protocol holds the same text as serverType, and
     * port may be empty, in which case the server library's default port is used.
     */
    String protocol = "", mailServiceInfo, parms[], serverType, host, folderName, username, password, port;
    String nodeName = "";


    BufferedReader reader;
    /**
     * Current message, replaced by getNext for each message taken and read back through
     * getCurrentMsgObj.
     */
    msgObj m = new msgObj();
    /**
     * Number of the last message fetched; server message numbers start at 1, so getNext raises
     * this before each fetch.
     */
    int msgCount = 0;


    Message msg;
    IMAPFolder folderIMAP;
    POP3Folder folderPOP3;
    Folder folderSSL;

    /**
     * Chooses the imaps or pop3s path in the open methods and the SSL folder in getNext; it stays
     * null until setInputFile runs.
     */
    Boolean wantSSL;
    /**
     * Optional inclusive bounds on message dates; a null bound means that side is not checked.
     */
    Date wantStartDate = null, wantEndDate = null;

    /**
     * Message count reported by the opened folder; getNext stops once msgCount reaches it.
     */
    int numMsgs = 0;

    public formatEmailServer() {
        System.out.println("IN FORMATEMAILSERVER ");
    }

    public void setFields() {
        setInputFile(tableset.getFld("InputFile"));
        // Both dates come from the tableset, so setFields needs a tableset before it is called.
        wantStartDate = ParserUtils.convertStringToDateUsingDateFormat(tableset.getFld("StartDate"), 3);
        wantEndDate = ParserUtils.convertStringToDateUsingDateFormat(tableset.getFld("EndDate"), 3);
    }
    
    public msgObj getCurrentMsgObj() {
        return m;
    }


    public String getInType() {
        return "TRANSACTION";
    }

    public void getInputValues() {
    }

    public String getNodeType() {
        return "EmailServer";
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String s) {
        nodeName = s;
    }

    public void setTableset(Tableset ts) {
        tableset = ts;
    }

    public Tableset getTableset() {
        return tableset;
    }


    public void askValues() {
        // The prompt is prefilled with the current values joined by ';'; the password is left out
        // of the prefill.
        String nowValues = serverType + ";" + host + ";" + port + ";" + folderName + ";" + username;
        String f;

        f = JOptionPane.showInputDialog(new JFrame(), "Server Input String TYPE HOST PORT FOLDER USER Password " +
                "ssl", nowValues);
        // Whatever the user types is passed to setInputFile, which takes the connection values
        // from the tableset fields.
        setInputFile(f);
        return;
    }


    public String[] getTableNames() {
        String x[] = {"MBOX EMAIL"};
        return (x);
    }

    public String[] getColumnNamesForTable(String table) {
        String x[] = {"from", "to", "cc", "bcc", "date", "subjectLine"};
        // The table name is matched ignoring case; any other name gets null.
        if (table.equalsIgnoreCase("MBOX EMAIL")) {
            return (x);
        }

        return (null);
    }


    public void setInputFile(String f) {
        // The argument is kept only in mailServiceInfo; the connection values below come from the
        // tableset fields.
        mailServiceInfo = f;
        getInputValues();

        if (inputValues.containsKey("inputFile")) {
            f = (String) inputValues.get("inputFile");
        }

        // The tableset fields are packed into one server input string, and the ParserUtils getters
        // below read each part back out of it.
        f = ParserUtils.buildServerInputString(tableset.getFld("ServerType"), tableset.getFld("Server"),
                tableset.getFld("Port"), tableset.getFld("Mailbox/Folder"), tableset.getFld("UserId"),
                tableset.getFld("Password"),
                ParserUtils.convertStringToBoolean(tableset.getFld("SSL")));

        ParserUtils pu = new ParserUtils();

        host = pu.getServerFromInputString(f);
        serverType = pu.getTypeFromInputString(f);
        // getNext and open both compare the type with equalsIgnoreCase, so a type of "imap" is
        // read the same way as "IMAP".
        protocol = serverType;
        port = pu.getPortFromInputString(f);
        folderName = pu.getFolderFromInputString(f);
        username = pu.getUserIdFromInputString(f);
        password = pu.getPasswordFromInputString(f);
        wantSSL = pu.getSSLFromInputString(f);

        System.out.println("TYPE:" + serverType + " HOST:" + host + " PORT:" + port + " FOLDER:" + folderName + " USER" +
                ":" + username);
        return;
    }

    public void open() throws Exception {
        try {
            // Types other than POP3 and IMAP open nothing, and a null serverType throws here and
            // is only printed.
            if (serverType.equalsIgnoreCase("POP3"))
                openPOP3();
            if (serverType.equalsIgnoreCase("IMAP"))
                openIMAP();
            return;
        }
        catch (Exception e) {
            System.out.println("exception in generic Server open: " + e);
        }
    }

    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        // Reads the message that the last successful getNext loaded.
        msgObj m = getCurrentMsgObj();
        String msgId = ParserUtils.cleanXML(m.getId());
        String from = ParserUtils.cleanXML(m.getFromString());
        String subject = ParserUtils.cleanXML(m.getSubjectString());
        String dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
        dateCCYYMMDD = ParserUtils.cleanXML(m.getDateString());
        String to[] = ParserUtils.cleanXML(m.getToStrings());
        String cc[] = ParserUtils.cleanXML(m.getCcStrings());
        String bcc[] = ParserUtils.cleanXML(m.getBccStrings());
        String body = m.getTextString();
        String fullRawMsg = m.getFullRawMsg();

        String newBody = m.getValue("NEWBODY");
        String forwardedBody = m.getValue("FORWARDEDBODY");

        // initialize this so we only add an email address once
        Map emailAddresses = new HashMap();

        // ---------------
        // IDMAIN
        // ---------------
        DataStoreTable dsT = dsTs.getDataStoreTableByName("IDMAIN");
        // IDMAIN, IDFROMTO, IDFROMCC and IDFROMBCC are read with no null check, so the tableset
        // must contain all four.
        DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();
        //  msgId may not be unique but just in case keep unique anyway
        // id,from,subjectLine,CCYYMMDD, body,newBody,forwardedBody, emailHeaders

        String row[] = {msgId, from, subject, dateCCYYMMDD, body, newBody, forwardedBody, fullRawMsg};
        dsBt.addRow(row, true);

        // place in email addresses
        emailAddresses.put(from, from);
        // ---------------
        // IDFROMTO
        // ---------------
        DataStoreTable dsT2 = dsTs.getDataStoreTableByName("IDFROMTO");
        DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
        // Each recipient gets its own row, so a message with three To addresses adds three
        // IDFROMTO rows.
        for (int i = 0; i < to.length; i++) {
            String row2[] = {msgId, from, to[i], subject};
            dsBt2.addRow(row2, false);
            emailAddresses.put(to[i], to[i]);
        }
        // ---------------
        // IDFROMCC
        // ---------------
        DataStoreTable dsT3 = dsTs.getDataStoreTableByName("IDFROMCC");
        DataStoreBaseTable dsBt3 = dsT3.getDataStoreBaseTable();
        for (int i = 0; i < cc.length; i++) {
            String row2[] = {msgId, from, cc[i], subject};
            dsBt3.addRow(row2, false);
            emailAddresses.put(cc[i], cc[i]);
        }
        // ---------------
        // IDFROMBCC
        // ---------------
        DataStoreTable dsT4 = dsTs.getDataStoreTableByName("IDFROMBCC");
        DataStoreBaseTable dsBt4 = dsT4.getDataStoreBaseTable();
        for (int i = 0; i < bcc.length; i++) {
            String row2[] = {msgId, from, bcc[i], subject};
            dsBt4.addRow(row2, false);
            emailAddresses.put(bcc[i], bcc[i]);
        }
        // ---------------
        // ADDRESSSPLIT
        // ---------------
        DataStoreTable dsT5 = dsTs.getDataStoreTableByName("ADDRESSSPLIT");
        // ADDRESSSPLIT is optional; without it the address split is skipped.
        if (dsT5 != null) {
            DataStoreBaseTable dsBt5 = dsT5.getDataStoreBaseTable();

            Iterator it = emailAddresses.keySet().iterator();
            while (it.hasNext()) {
                String origAddr = (String) it.next();
                String useAddr = origAddr;

                // if the address is wrapped in {LT} ... {GT} then we don't want the LT and GT garbage!
                Pattern pattern = Pattern.compile(".*\\{LT\\}(.*)\\{GT\\}.*");
                Matcher matcher = pattern.matcher(origAddr);
                if (matcher.matches()) {
                    useAddr = matcher.group(1);
                }

                String[] addrParts = ParserUtils.parseEmailAddr(useAddr);
                if (addrParts != null) {
                    String id = "";
                    String domainName = "";

                    // Index 1 is stored as the id and index 2 as the domain; a shorter result
                    // leaves those columns empty.
                    if (addrParts.length > 2) {
                        domainName = addrParts[2];
                    }
                    if (addrParts.length > 1) {
                        id = addrParts[1];
                    }
                    if (addrParts.length > 0) {
                    }

                    // we only care about domainName and id
                    String row2[] = {origAddr, useAddr, id, domainName};
                    // The row keeps both the raw address and the unwrapped one next to the split
                    // parts.
                    dsBt5.addRow(row2, false);
                }
            }


        }
    }

    public boolean getNext() throws Exception {

        // A message that cannot be fetched or parsed is skipped, and the loop goes on with the next.
        while (msgCount < numMsgs) try {
            Boolean haveMsg = false;
            // Each pass fetches one message; the loop ends once a message passes the date checks
            // or none are left.
            while (!haveMsg && msgCount < numMsgs) {
                msgCount++;
                if (protocol.equalsIgnoreCase("IMAP")) {
                    msg = folderIMAP.getMessage(msgCount);
                }
                // The single & evaluates both sides and unboxes wantSSL. A null wantSSL here
                // throws, and the catch below skips that message.
                if (protocol.equalsIgnoreCase("POP3") & !wantSSL) {
                    msg = folderPOP3.getMessage(msgCount);
                }
                if (protocol.equalsIgnoreCase("POP3") & wantSSL) {
                    msg = folderSSL.getMessage(msgCount);
                }
                m = new msgObj("" + msgCount);
                m.setMimeMessage((MimeMessage) msg);
                m.parseMime();
                haveMsg = true;

                // no date range wanted, so every message is taken
                if (wantStartDate == null && wantEndDate == null) {
                    // haveMsg is already true, so continue ends the inner loop and the message is
                    // returned.
                    continue;
                }

                // if the start date was before this message's date then all is well
                Date haveDate = ParserUtils.convertMimeDateStringToJavaDate(m.getDateString());
                // A message whose date cannot be converted (haveDate null) passes both checks and
                // is kept.
                if (wantStartDate != null && haveDate != null) {
                    haveMsg = false;
                    // Start is inclusive: with a start of 2001-01-01, a message dated 2000-12-31
                    // fails this test, haveMsg stays false, and the loop moves to the next
                    // message.
                    if (wantStartDate.equals(haveDate) || wantStartDate.before(haveDate)) {
                        haveMsg = true;
                    }
                }
                // if still ok then back up and if our date is "before" it then no dice
                if (haveMsg) {
                    if (wantEndDate != null && haveDate != null) {
                        haveMsg = false;
                        if (wantEndDate.equals(haveDate) || wantEndDate.after(haveDate)) {
                            haveMsg = true;
                        }
                    }
                }
            }
            // This can be false when the last remaining messages all fell outside the date range.
            return (haveMsg);
        }
        catch (Exception e) {
            System.out.println("exception in getNext " + e);
            System.out.println(e);
        }

        return (false);
    }

    public void close() {
    }

    public void doDatabase(CasosParserFormatOut outObj) {
    }

    public void loadTable(String cmdStr, DataStoreBaseTable dsT) {
    }

    // ---------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------
    public void openIMAP() throws Exception {
        // stage records how far the connection got and is shown in the error dialog, so a failure
        // can be traced to connect, folder lookup or open.
        String stage = "I";
        try {
            Properties props = new Properties();

            if (wantSSL) {
                stage = "IIa";
                Session session = Session.getDefaultInstance(props, null);
                if (port.length() > 0) {
                    props.put("mail.imaps.port", port);
                }
                stage = "IIIa";
                Store store = session.getStore("imaps");
                stage = "IVa";
                store.connect(host, username, password);
                stage = "Va";
                folderIMAP = (IMAPFolder) store.getFolder(folderName);
                stage = "VIa";
                // A NOOP is sent through the raw protocol before the folder is opened.
                folderIMAP.doCommand(new IMAPFolder.ProtocolCommand() {
                    public Object doCommand(IMAPProtocol p) throws ProtocolException {

                        p.simpleCommand("NOOP", null);
                        return null;
                    }
                });
                // Read-only, so the messages on the server are not changed.
                folderIMAP.open(Folder.READ_ONLY);
                numMsgs = folderIMAP.getMessageCount();
                System.out.println("EXPECT IMAP: " + numMsgs);
                reader = new BufferedReader(new InputStreamReader(System.in));
            } else {
                stage = "IIb";
                Session session = Session.getDefaultInstance(props, null);
                if (port.length() > 0) {
                    props.put("mail.imap.port", port);
                }
                Store store = session.getStore("imap");

                stage = "IIIb";
                store.connect(host, username, password);
                stage = "IVb";

                folderIMAP = (IMAPFolder) store.getFolder(folderName);

                folderIMAP.doCommand(new IMAPFolder.ProtocolCommand() {
                    public Object doCommand(IMAPProtocol p) throws ProtocolException {

                        p.simpleCommand("NOOP", null);
                        return null;
                    }
                });
                folderIMAP.open(Folder.READ_ONLY);
                numMsgs = folderIMAP.getMessageCount();
                System.out.println("EXPECT IMAP: " + numMsgs);
                reader = new BufferedReader(new InputStreamReader(System.in));
            }
        }
        catch (Exception e) {
            System.out.println("exception in imap open in formatEmailServer.openIMAP(): " + e);
            JOptionPane.showMessageDialog(new Frame(), "IMAP SERVER PROBLEM: in " + this.getClass().getName() + "" + ".openIMAP():" + e +
                    " HOST: " + host + " USERNAME: " + username + "Stage: " + stage,
                    "A plain message", JOptionPane.PLAIN_MESSAGE);
        }
    }

    public void openPOP3() throws Exception {
        try {
            Properties props = new Properties();
            // The SSL path sets the port to 995 and uses its own server name and the INBOX folder;
            // the host, port and folderName values from setInputFile are not used on this path.
            if (wantSSL) {
                String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

                props.setProperty("mail.pop3s.socketFactory.class", SSL_FACTORY);
                props.setProperty("mail.pop3s.socketFactory.fallback", "false");
                props.setProperty("mail.pop3s.port", "995");
                props.setProperty("mail.pop3s.socketFactory.port", "995");

                URLName url = new URLName("pop3s", "pop.gmail.com", 995, "", username, password);

                Session session = Session.getInstance(props, null);
                Store store = new POP3SSLStore(session, url);

                store.connect(); /// CONNECTS HERE

                folderSSL = store.getDefaultFolder();
                // folderName is overwritten, so askValues will afterwards prefill INBOX.
                folderName = "INBOX";
                folderSSL = folderSSL.getFolder(folderName);

                if (folderSSL == null) {
                    throw new Exception("Invalid folder");
                }

                try {
                    folderSSL.open(Folder.READ_ONLY);
                }
                catch (MessagingException ex) {
                    System.out.println("READ WRITE NOT ALLOWED; so setting to READ-ONLY");
                    folderSSL.open(Folder.READ_ONLY);
                }

                numMsgs = folderSSL.getMessageCount();
                System.out.println("MSGCOUNT POP3S: " + numMsgs);
                reader = new BufferedReader(new InputStreamReader(System.in));
            }
            else {
                Session session = Session.getDefaultInstance(props, null);

                // An empty port leaves the library's default POP3 port in place.
                if (port.length() > 0) {
                    props.put("mail.pop3.port", port);
                }

                Store store = session.getStore("pop3");

                store.connect(host, username, password);

                // Plain POP3 always reads INBOX, whatever folder was configured.
                folderPOP3 = (POP3Folder) store.getFolder("INBOX");

                folderPOP3.open(Folder.READ_ONLY);

                numMsgs = folderPOP3.getMessageCount();

                System.out.println("EXPECT POP3: " + numMsgs);

                reader = new BufferedReader(new InputStreamReader(System.in));
            }
        }
        catch (Exception e) {
            System.out.println("exception in pop3 open: " + e.getMessage());
        }
    }

}

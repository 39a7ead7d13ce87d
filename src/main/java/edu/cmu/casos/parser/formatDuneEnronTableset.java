/*
 * Reads tab-separated email records, from a web feed or a local file, and spreads each record over
 * several relational tables. The calls must come in order: setInputFile (optional) sets the path,
 * open reads and skips the header line, and then each getNext call fills a fresh msgObj from one
 * line. parseSingleMessageToTables then reads that current msgObj. It writes one main row per
 * message, one row per recipient address, and deduplicated rows for address/name, name/title/rank
 * and title/rank that are built while the addresses are parsed. The reader, the current line, the
 * message counter and the current msgObj are instance state shared by these steps.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Input format plugin that reports a single TABLE1 to callers but writes to the named tables of
 * the DataStoreTableset it is given.
 */
class formatDuneEnronTableset extends CasosParserFormatIn {

    Message[] message;
    /**
     * Holds the message built by the latest getNext; getCurrentMsgObj hands this same object to
     * parseSingleMessageToTables.
     */
    msgObj m = new msgObj();
    /**
     * Running count of parsed records, used as the message id, so the first record gets id "1".
     */
    int msgCount = 0;
    int i = 0;
    Message msg;
    CSV csv = new CSV();

    /**
     * Opened by open and read line by line by getNext; it stays null if open fails.
     */
    BufferedReader br;
    String line;
    String inputFilePath;

    String nodeName = "";

    Properties props = new Properties();
    /**
     * Shared mail session used only to create the empty MimeMessage attached to each msgObj.
     */
    Session session = Session.getDefaultInstance(props, null);

    CasosCemapConfiguration parentNode = null; 

    public formatDuneEnronTableset() {
    }

    @Override
    public void setFields() {
    }

    @Override
    public msgObj getCurrentMsgObj() {
        return m;
    }

    @Override
    public void getInputValues() {

    }

    @Override
    public String getInType() {
        return "TRANSACTION";

    }
    
    @Override
    public String getNodeType() {
        return "EnronAptima";

    }

    @Override
    public String getNodeName() {
        return nodeName;
    }

    @Override
    public void setNodeName(String name) {
        nodeName = name;
    }

    @Override
    public void askValues() {
    }

    @Override
    public String[] getTableNames() {
        String[] x = {"TABLE1"};
        return x;
    } 

    @Override
    public void setParentCasosCemapConfiguration(CasosCemapConfiguration parent){
        parentNode = parent; 
    }

    @Override
    public CasosCemapConfiguration getParentCasosCemapConfiguration(){
        return parentNode; 
    }

    /**
     * Only "TABLE1" in any letter case gets column names; any other name gives null, and a null
     * table argument throws a NullPointerException.
     */
    @Override
    public String[] getColumnNamesForTable(String table) {
        String[] x = {"col1", "col2", "col3"};
        if (table.equalsIgnoreCase("TABLE1")) {
            return x;
        }
        return null;
    }

    // a value starting with "E" is taken apart at ':' and only its later parts are used
    public void setInputFile(String fileName) {
        System.out.println("inside formatDuneEnronTableset.setInputFile()"); 
        String useF = "";
        // The test ignores case, so "e:..." is split too. For "E:foo:bar" the split gives
        // ["E","foo","bar"] and the value becomes "foo: bar". A value with no ':' such as "Emails"
        // leaves useF empty, so an empty value is sent.
        if (fileName.toUpperCase().startsWith("E")) {
            String[] result = fileName.split(":");
            if (result.length > 1) {
                useF = result[1];
            }
            if (result.length > 2) {
                useF = useF +  ": " + result[2];
            }
            fileName = useF;
        }

        // The value is URL encoded before it is appended to the query string.
        fileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8);
        this.inputFilePath = "http://emailfeed.example/~user/free/enronEmailParserFeed/emailParserFeed.cgi?wantCCYYMMDD=" + fileName;
    }


    @Override
    public void open() {

        // Without a prior setInputFile call, a fixed default query value is used.
        if (this.inputFilePath == null) {
            this.inputFilePath = "http://emailfeed.example/~user/free/enronEmailParserFeed/emailParserFeed.cgi?wantCCYYMMDD=199812";
        }

        try {

            InputStream inputStream;

            if (isURL(this.inputFilePath)){
                URL url = new URL(this.inputFilePath);
                inputStream = url.openStream();
            }
            else {
                File inFile = new File(this.inputFilePath);
                inputStream = new FileInputStream(inFile);
            }

            // The stream is decoded with the platform default charset.
            br = new BufferedReader(new InputStreamReader(inputStream));
            // Reading the header here is what makes the first getNext call return the first data
            // record rather than the field names.
            line = br.readLine(); // First line is name of each field
            String[] fields;
            if (line != null) {
                fields = line.split("\t");
            }

        }
        catch (Exception e) {
            // On failure br stays null, so the next getNext call throws a NullPointerException
            // inside its try block and returns false.
            System.out.println("exception in TXT open" + e);
        }
    } // end open    
    
    @Override
    public boolean getNext() {
        try {
            String[] tokens = null;

            // Returns false at end of input, which ends the caller's record loop; any exception
            // also returns false.
            line = br.readLine();
            if (line == null) {
                return false;
            }
            System.out.println(line);
            // String.split drops trailing empty fields, so a line whose last columns are blank
            // yields fewer fields, and the values for those columns are never set on the msgObj.
            String[] fields = line.split("\t");

            msgCount++;
            // A new msgObj is made per record, so values from the previous line never leak into
            // this one.
            m = new msgObj("" + msgCount);
            MimeMessage mimeMsg = new MimeMessage(session);
            m.setMimeMessage(mimeMsg);
            for (int fldNum = 0; fldNum < fields.length; fldNum++) {
                String line = "";
                String fldVal = fields[fldNum].trim();
                // Columns are mapped by position, 0 to 12. Extra columns past 12 are ignored.
                switch (fldNum) {
                    case 0:

                        m.setValue("dateCCYYMMDD", fldVal);
                        break;

                    case 1:
                        m.setValue("date", fldVal);
                        break;

                    case 2:
                        m.setValue("FolderLine", fldVal);
                        break;
                    case 3:
                        m.setValue("KeyId", fldVal);
                        break;
                    case 4:
                        m.setValue("Message_Id", fldVal);
                        break;
                    case 5:
                        m.setValue("Mid", fldVal);
                        break;
                    case 6:
                        m.setValue("From", fldVal);
                        break;
                    case 7:
                        m.setValue("Subject", fldVal);
                        break;
                    case 8:
                        // Recipient lists are split on ';' and each address is trimmed, so "a@x;
                        // b@y" adds two To values.
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++)
                            m.addValue("To", tokens[i].trim());
                        break;
                    case 9:
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++)
                            m.addValue("Cc", tokens[i].trim());
                        break;
                    case 10:
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++)
                            m.addValue("Bcc", tokens[i].trim());
                        break;
                    case 11:
                        m.setValue("EMAILID", fldVal);
                        break;
                    case 12:
                        m.setValue("BODY", fldVal);
                        break;

                }

            }

        }
        catch (Exception e) {
            System.out.println("exception in TXT open" + e);
            return false;
        }

        return true;
    }

    @Override
    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        System.out.println("IN formatDuneEnronTableset.PARSEINGSINGLEMESG TO TABLES");
        // Variables
        msgObj m = getCurrentMsgObj();

        String msgId = ParserUtils.cleanXML(m.getId());
        String from = ParserUtils.cleanXML(m.getFromString());

        String subject = ParserUtils.cleanXML(m.getSubjectString());
        String date = ParserUtils.cleanXML(m.getDateString());
        String dateCCYYMMDD = ParserUtils.cleanXML(m.getDateCCYYMMDDString());

        String[] to = ParserUtils.cleanXML(m.getToStrings());
        String[] cc = ParserUtils.cleanXML(m.getCcStrings());
        String[] bcc = ParserUtils.cleanXML(m.getBccStrings());

        String body = m.getTextString();
        String fullRawMsg = m.getFullRawMsg();

        String newBody = m.getValue("NEWBODY");
        String forwardedBody = m.getValue("FORWARDEDBODY");

        // These sets are made fresh for each message, so duplicates are removed only within one
        // message, not across messages.
        Set<String> addressNameSet = new HashSet();
        Set<String> nameJobRankSet = new HashSet();
        Set<String> jobRankSet = new HashSet(); 


        // select dsBt based on table name
        DataStoreTable dsT = dsTs.getDataStoreTableByName("IDMAIN");
        DataStoreBaseTable dsBt = dsT.getDataStoreBaseTable();

        String[] fromParts = parseTheAddressStuff(from, addressNameSet, nameJobRankSet, jobRankSet);

        // fromParts[0] is the parsed sender address and fromParts[1..3] are its name, title and
        // rank. If the sender does not match the address pattern, all four hold the whole cleaned
        // From string.
        String[] row = {msgId, fromParts[0], subject, dateCCYYMMDD, body, newBody, forwardedBody, fullRawMsg, fromParts[1], fromParts[2], fromParts[3]};
        dsBt.addRow(row, true);

        // select dsBt based on table name
        DataStoreTable dsT2 = dsTs.getDataStoreTableByName("IDFROMTO");
        DataStoreBaseTable dsBt2 = dsT2.getDataStoreBaseTable();
        for (int i = 0; i < to.length; i++) {
            String[] thisTO = parseTheAddressStuff(to[i], addressNameSet, nameJobRankSet, jobRankSet);
            // Recipients that parse to an empty address are skipped. The row keeps the unparsed
            // sender string, while the sender's name, title and rank come from fromParts.
            if (!thisTO[0].isEmpty()) {
            String[] row2 = {msgId, from, thisTO[0], subject, fromParts[1], fromParts[2], fromParts[3], thisTO[1], thisTO[2], thisTO[3]};
    
            dsBt2.addRow(row2, false);
            }
        }

        DataStoreTable dsT3 = dsTs.getDataStoreTableByName("IDFROMCC");
        DataStoreBaseTable dsBt3 = dsT3.getDataStoreBaseTable();
        for (int i = 0; i < cc.length; i++) {
            String[] thisCC = parseTheAddressStuff(cc[i], addressNameSet, nameJobRankSet, jobRankSet);
            if (!thisCC[0].isEmpty()) {
                String[] row2 = {msgId, from, thisCC[0], subject, fromParts[1], fromParts[2], fromParts[3], thisCC[1], thisCC[2], thisCC[3]};
                dsBt3.addRow(row2, false);
            }
        }

        DataStoreTable dsT4 = dsTs.getDataStoreTableByName("IDFROMBCC");
        DataStoreBaseTable dsBt4 = dsT4.getDataStoreBaseTable();
        for (int i = 0; i < bcc.length; i++) {
            String[] thisBCC = parseTheAddressStuff(bcc[i], addressNameSet, nameJobRankSet, jobRankSet);
            if (!thisBCC[0].isEmpty()) {
                String[] row2 = {msgId, from, thisBCC[0], subject, fromParts[1], fromParts[2], fromParts[3], thisBCC[1], thisBCC[2], thisBCC[3]};
                dsBt4.addRow(row2, false);
            }   
        }

        // if two records same email unique values first/last names
        System.out.println("EMAILNAME");
        DataStoreTable dsT5 = dsTs.getDataStoreTableByName("EMAILNAME");
        DataStoreBaseTable dsBt5 = dsT5.getDataStoreBaseTable();
        Iterator iter1 = addressNameSet.iterator();
        while( iter1.hasNext() ) {
            String temp = (String) iter1.next();
            String[] parts = temp.split("\t");
            // Entries are only added when both address and name are non-empty, so parts always has
            // two elements here.
            if (!parts[0].isEmpty()) {
                // flip the name
                String firstNameLastName = flipName(parts[1]);

                String[] row2 = {parts[0], parts[1], firstNameLastName};
                dsBt5.addRow(row2, false);
            }
        }

        System.out.println("NAMEJOBTITLERANK");
        DataStoreTable dsT6 = dsTs.getDataStoreTableByName("NAMEJOBTITLERANK");
        DataStoreBaseTable dsBt6 = dsT6.getDataStoreBaseTable();
        Iterator iter2 = nameJobRankSet.iterator();
        while( iter2.hasNext() ) {
            String temp = (String) iter2.next();
            String[] parts = temp.split("\t");
            // A title with an empty rank is stored as "name\ttitle\t"; split drops the trailing
            // empty field, so this row has two values instead of three.
            dsBt6.addRow(parts, false);
        }

        System.out.println("JOBTITLERANK");
        DataStoreTable dsT7 = dsTs.getDataStoreTableByName("JOBTITLERANK");
        DataStoreBaseTable dsBt7 = dsT7.getDataStoreBaseTable(); 
        Iterator iter3 = jobRankSet.iterator();
        while( iter3.hasNext() ) {
            String temp = (String) iter3.next();
            String[] parts = temp.split("\t");
            dsBt7.addRow(parts, false);
        }
            
    }

    public String flipName(String lastFirst) {
        String firstLast = lastFirst;

        // The first group is greedy, so the split happens at the last ", ". For example, "Last,
        // First" becomes "First Last" and "a, b, c" becomes "c a, b". Text without a comma
        // followed by a space is returned unchanged.
        Pattern pattern = Pattern.compile("(.*), (.*)");
        Matcher matcher = pattern.matcher(lastFirst);

        if (matcher.matches()) {
            firstLast = matcher.group(2) + " " + matcher.group(1);
        }

        return(firstLast);
    }

    // address%%name%%{{job title}}##rank## ; unmatched input is returned in all four parts
    public String[] parseTheAddressStuff(String addressString, Set addressNameSet, Set nameJobRankSet, Set jobRankSet) {
        String[] parts = new String[4];
        parts[0] = addressString;
        parts[1] = addressString;
        parts[2] = addressString;
        parts[3] = addressString;       

        // The pattern expects address%%name%%{{title}}##rank## followed by anything. For example,
        // "a@x%%N%%{{T}}##R##" gives "a@x", "N", "T" and "R".
        String emailRegEx =  "^([^%]*)[%][%]([^%]*)[%][%][{][{]([^}]*)[}][}]##([^#]*)##.*";
        Pattern pattern = Pattern.compile(emailRegEx);
        String targetString = addressString;
        Matcher matcher = pattern.matcher(targetString);
        // The pattern is anchored at the start, so find can succeed at most once and this loop
        // body runs zero or one time.
        while (matcher.find()) {
            parts[0] = matcher.group(1);
            parts[1] = matcher.group(2);
            parts[2] = matcher.group(3);
            parts[3] = matcher.group(4);

            // The sets are nested. A name/title/rank entry needs a non-empty address, name and
            // title, and a title/rank entry also needs a non-empty rank.
            if ((!parts[0].isEmpty()) && (!parts[1].isEmpty())) {
                addressNameSet.add(parts[0] + "\t" + parts[1]);
                if (!parts[2].isEmpty()) {
                    nameJobRankSet.add(parts[1] + "\t" + parts[2] + "\t" + parts[3]);
                    if (!parts[3].isEmpty()){
                        jobRankSet.add(parts[2] + "\t" + parts[3]);
                    }
                }
            }
        }
                
        return parts;
    }

    @Override
    public void close() {
    }

    /**
     * Splits one line into fields on a separator character, which is a comma by default, with
     * support for quoted fields.
     */
    public class CSV {

        public static final char DEFAULT_SEP = ',';

        public CSV() {
            this(DEFAULT_SEP);
        }

        public CSV(char sep) {
            fieldSep = sep;
        }

        /**
         * parse clears and returns this same list, so a caller must copy the result before the
         * next parse call.
         */
        protected List list = new ArrayList();
        protected char fieldSep;

        public List parse(String line) {
            StringBuffer sb = new StringBuffer();
            list.clear();
            int i = 0;

            // An empty line gives a single empty field rather than an empty list.
            if (line.length() == 0) {
                list.add(line);
                return list;
            }

            do {
                sb.setLength(0);
                if (i < line.length() && line.charAt(i) == '"') {
                    i++;
                    i = advQuoted(line, sb, i);
                } else {
                    i = advPlain(line, sb, i);
                }
                list.add(sb.toString());
                // This step skips the separator that the advance methods stop on. Because the loop
                // ends once i reaches the length, a trailing separator ("a,") does not add a final
                // empty field.
                i++;
            } while (i < line.length());

            return list;
        }

        /**
         * Entered just after the opening quote. A doubled quote is appended as a single quote. A
         * quote followed by the separator ends the field, with j left on the separator. A quote at
         * the very end of the line also ends it. Any other quote is kept as text.
         */
        protected int advQuoted(String s, StringBuffer sb, int i) {
            int j;
            int len = s.length();
            for (j = i; j < len; j++) {
                if (s.charAt(j) == '"' && j + 1 < len) {
                    if (s.charAt(j + 1) == '"') {
                        j++; // skip escape char
                    } else if (s.charAt(j + 1) == fieldSep) { //next char is separator
                        j++;
                        break;
                    }
                } else if (s.charAt(j) == '"' && j + 1 == len) { // end of the line
                    break;
                }
                sb.append(s.charAt(j));
            }
            return j;
        }

        protected int advPlain(String s, StringBuffer sb, int i) {
            int j;

            // Returns the separator's index, or the line length when no separator is left, so the
            // field runs to the end.
            j = s.indexOf(this.fieldSep, i); // look for separator
            if (j == -1) {
                sb.append(s.substring(i));
                return s.length();
            } else {
                sb.append(s.substring(i, j));
                return j;
            }
        }
    }

    private Boolean isURL(String inLine) {
        Boolean isFrom = false;

        Pattern p = Pattern.compile("^http://");
        Matcher m = p.matcher(inLine);

        isFrom = m.find();

        return isFrom;
    }



    @Override
    public void doDatabase(CasosParserFormatOut outObj) {
      
        
    }

    @Override
    public void loadTable(String cmdStr, DataStoreBaseTable rt) {
       
    }
}

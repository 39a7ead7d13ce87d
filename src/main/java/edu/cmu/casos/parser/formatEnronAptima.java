/*
 * Reads tab-separated mail records line by line from a web feed or a local file and turns each
 * record into a msgObj. setInputFile builds the feed address from a date text, open opens the
 * stream and drops the header line, and each getNext call reads one line and fills a new msgObj
 * from its fields by position. The nested CSV class splits one line into fields with quoting
 * rules.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Tableset;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

class formatEnronAptima extends CasosParserFormatIn {
    Message[] message;
    msgObj m = new msgObj();
    /**
     * Counts the records read; its value becomes the id of each new msgObj.
     */
    int msgCount = 0;
    int i = 0;
    Message msg;
    CSV csv = new CSV();

    BufferedReader br;
    String line;
    String inputFilePath;

    String nodeName = "";

    Properties props = new Properties();
    /**
     * One shared mail session backs the empty MimeMessage that getNext creates for each record.
     */
    Session session = Session.getDefaultInstance(props, null);

    public formatEnronAptima() {
    }

    public msgObj getCurrentMsgObj() {
        return m;
    }

    public void getInputValues() {
        return;
    }

    public String getInType() {
        return "TRANSACTION";
    }

    public String getNodeType() {
        return "EnronAptima";
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String s) {
        nodeName = s;
    }

    public void askValues() {
        return;
    }

    public void setTableset(Tableset ts) {
        tableset = ts;
    }

    public Tableset getTableset() {
        return tableset;
    }

    public String[] getTableNames() {
        String[] x = {"TABLE1"};
        return (x);
    }

    public String[] getColumnNamesForTable(String table) {
        String[] x = {"col1", "col2", "col3"};
        if (table.equalsIgnoreCase("TABLE1")) {
            return (x);
        }

        return (null);
    }

    public void setInputFile(String f) {

        String useF = "", result[];

        // A value such as "E:12/01/95 to 01/01/01" splits on ':' into "E" and "12/01/95 to
        // 01/01/01", so useF keeps only the date text.
        if (f.toUpperCase().startsWith("E")) {  // E:12/01/95 to 01/01/01
            result = f.split(":");
            if (result.length > 1) {
                useF = result[1];
            }
            if (result.length > 2) {
                // A third part is joined back with ": "; any parts after that are dropped.
                useF = useF + ": " + result[2];
            }
            f = useF;
        }

        // The value is URL encoded before it is appended to the query string.
        f = URLEncoder.encode(f, StandardCharsets.UTF_8);
        // The encoded value goes into a fixed feed address as the wantCCYYMMDD parameter.
        inputFilePath = "http://feed.example/enronEmailParserFeed/emailParserFeed.cgi" + "?wantCCYYMMDD=" + f;
    }

    public void open() {
        try {
            InputStream inputStream;
            if (isURL(inputFilePath)) {
                URL url = new URL(inputFilePath);
                inputStream = url.openStream();
            } else {
                File inFile = new File(inputFilePath);
                inputStream = new FileInputStream(inFile);
            }
            br = new BufferedReader(new InputStreamReader(inputStream));
            // The first line is read and thrown away as a header, so getNext starts at the first
            // record.
            line = br.readLine();
            if (line != null) {
                String[] x = line.split("\t");  // skip a line header (or process and use for debugging?)
            }
        } catch (Exception e) {
            // On failure br stays null, so the next getNext throws, catches it and returns false.
            System.out.println("exception in TXT open" + e);
        }
    }


    public boolean getNext() {
        // each line holds tab separated fields; To, Cc and Bcc hold ';' separated addresses

        try {
            String fldVal;
            String fields[], tokens[], line;

            fields = null;
            // A null line means the stream has ended, and getNext returns false without changing
            // m.
            line = br.readLine();
            this.line = line;

            if (this.line == null) {
                return false;
            }

            System.out.println(this.line);

            // split drops empty fields at the end of the line, so those values stay unset on the
            // msgObj.
            fields = this.line.split("\t");

            this.msgCount++;

            m = new msgObj("" + msgCount);  // new emptry "msg object" with NO values but a NEW unique id
            MimeMessage msg = new MimeMessage(session);  // MUST do this so we have a "mime message" storage

            m.setMimeMessage(msg);

            // Fields are mapped by position 0 to 12; a shorter line leaves later values unset and
            // fields past 12 are ignored.
            for (int fldNum = 0; fldNum < fields.length; fldNum++) {
                line = "";
                fldVal = fields[fldNum].trim();

                switch (fldNum) {
                    case 0:
                        m.setValue("CCYYMMDD", fldVal);
                        break;
                    case 1:
                        m.setValue("DateLine", fldVal);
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
                        m.setValue("SubjectLine", fldVal);
                        break;
                    case 8:
                        // Recipients are ';' separated and each is trimmed; an empty field still
                        // adds one empty value.
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++) {
                            m.addValue("To", tokens[i].trim());
                        }
                        break;
                    case 9:
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++) {
                            m.addValue("Cc", tokens[i].trim());
                        }
                        break;
                    case 10:
                        tokens = fldVal.split(";");
                        for (int i = 0; i < tokens.length; i++) {
                            m.addValue("Bcc", tokens[i].trim());
                        }
                        break;
                    case 11:
                        m.setValue("EmailId", fldVal);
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
        return (true);
    }

    public void close() {
    }

    public class CSV {
        // The default separator to use if none is supplied to the constructor.
        public static final char DEFAULT_SEP = ',';

        public CSV() {
            // The one-argument constructor with a comma as the field separator.
            this(DEFAULT_SEP);
        }

        public CSV(final char sep) {
            this.fieldSep = sep;
        }


        /**
         * The same list is cleared and refilled by every parse call, so a caller must copy the
         * result before parsing again.
         */
        protected List list = new ArrayList();
        protected char fieldSep;

        public List parse(final String line) {
            final StringBuffer sb = new StringBuffer();

            list.clear(); // recycle to initial state
            int i = 0;

            // An empty line yields one empty field instead of none.
            if (line.length() == 0) {
                list.add(line);
                return list;
            }

            do {
                sb.setLength(0);
                // For example, the line "a""b",c (with the first field in quotes) parses to the
                // fields a"b and c.
                if (i < line.length() && line.charAt(i) == '"') {
                    i = advQuoted(line, sb, ++i);  // skip quote mark and parse quoted text
                } else {
                    i = advPlain(line, sb, i);     // parse unquoted text
                }
                list.add(sb.toString());
                // Steps past the separator where the field stopped; a trailing separator ends the
                // loop, so no empty last field is added.
                i++;
            } while (i < line.length());

            return list;
        }

        protected int advQuoted(final String s, final StringBuffer sb, int i) {
            int j;
            final int len = s.length();
            for (j = i; j < len; j++) {
                // A doubled quote skips the first quote and appends the second, and a quote
                // followed by the separator ends the field at the separator's index.
                if (s.charAt(j) == '"' && j + 1 < len) {
                    if (s.charAt(j + 1) == '"') {
                        j++; // handle escaped (double-quote)
                    } else if (s.charAt(j + 1) == this.fieldSep) {
                        j++; // handle end of quoted text
                        return j;
                    }
                } else if (s.charAt(j) == '"' && j + 1 == len) { // handle end of quoted text
                    return j;
                }
                // A quote followed by any other character is kept as ordinary text.
                sb.append(s.charAt(j));             // regular character.
            }
            return j;
        }

        protected int advPlain(final String s, final StringBuffer sb, int i) {
            // Without a further separator, the rest of the line is the field, and returning the
            // length ends parse's loop.
            int j = s.indexOf(this.fieldSep, i);
            if (j == -1) {                  // No Field Separator left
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

    public void doDatabase(CasosParserFormatOut outObj) {
    }

    public void loadTable(String cmdStr, DataStoreBaseTable dsT) {
    }

}

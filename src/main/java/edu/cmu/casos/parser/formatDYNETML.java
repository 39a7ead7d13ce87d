/*
 * Reads a DynetML document as text from an http URL or a local file and passes the whole text on
 * in one step. open sets up the shared reader br, getNext returns false so no per-record loop
 * runs, and doDatabase drains br and calls addDynetMLString once on the output object. A second
 * set of methods runs SQL over the connection field: query_raw fills the shared result set rs,
 * which getResult or printResult then reads.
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;

/**
 * Reads a DynetML document from a URL or file and hands it whole to the output object through
 * doDatabase, not record by record.
 */
class formatDYNETML extends CasosParserFormatIn {

    Message[] message;
    /**
     * Nothing in this class assigns m, so getCurrentMsgObj returns null.
     */
    msgObj m = null;
    int msgCount=0;
    int i =0;
    Message msg;   
    String line;
    String inputFilePath;
    Connection connection;
    /**
     * Null until query_raw succeeds. getResult and printResult dereference it, so query_raw must
     * run first, and whichever of them reads first leaves the cursor past the last row.
     */
    public ResultSet rs = null;
    public Vector data = new Vector();

    Properties props = new Properties();
    BufferedReader br;   
    Session session = Session.getDefaultInstance(props,null);   

    String nodeName = "";
    String dbDocumentId = "";

    public formatDYNETML() {
    }

    public String getInType() {
        return "TRANSACTION";
    }

    public msgObj getCurrentMsgObj() {
        return m;
    }

    public void setInputFile(String f) {
        inputFilePath = f;
    }

    public void getInputValues() {
    }

    public String getNodeType() {
        return "DynetML";
    }
    public String getNodeName() {
        return nodeName;
    }
    public void setNodeName(String s) {
        nodeName = s;
    }

    public void askValues() {
        
    }

    public void setTableset(Tableset ts) {
        tableset = ts;
    }
    public Tableset getTableset(){
        return tableset;
    }

    public String[] getTableNames() {
        String[] x= {"TABLE1"};
        return x;
    }
    public String[] getColumnNamesForTable( String table) {
        String[] x= {"col1", "col2", "col3"};
        // Matching ignores case, so "table1" also gets the three names, and any other name gets
        // null.
        if (table.equalsIgnoreCase("TABLE1")) { 
            return x;
        }
        return null;
    }

    /**
     * On failure br stays null, so doDatabase's first readLine throws. That exception is logged
     * and nothing is passed on.
     */
    public void open() {
        System.out.println("INSIDE FORMATDYNETML");
        try {
            InputStream inputStream;
            if  (isURL(inputFilePath)) {
                URL url = new URL(inputFilePath);
                inputStream = url.openStream();
            } else
            {
                File inFile = new File(inputFilePath);
                inputStream = new FileInputStream(inFile);
            }
            br =  new BufferedReader(new InputStreamReader(inputStream));
        }
        catch ( Exception e) {
            System.out.println("exception in dynetml open: " + e);
        }

    }

    /**
     * Always false, because all data is delivered through doDatabase.
     */
    public boolean getNext(){
        return false;
    }

    public void doDatabase(CasosParserFormatOut outObj) {

        // Each line read is appended followed by a newline, so line breaks are kept.
        String dynetML = "";
        System.out.println("In do database for dynetml");

        String lastLine = "";
        try {
            // readLine drops each line terminator, so a CRLF file comes out with plain "\n"
            // endings, and a last line without a terminator still gains one.
            while ((lastLine = br.readLine()) != null) {
                dynetML = dynetML + lastLine + "\n";
                System.out.println("X" + lastLine);
            } // while readline
            
        }catch (Exception e){
            System.out.println("exception in dynetml read: " + e);
            // Returning here skips addDynetMLString, so any text read before the error is dropped.
            return;
        }

        outObj.addDynetMLString(dynetML);

    }

    public void close(){
        // Only the database connection is closed here, and any error while closing it is ignored.
        if (connection != null){
            try {
                connection.close();
            }catch (Exception e) {
            }
        }
    }


    /**
     * Needs an open connection. Nothing in this class assigns one, so connection is null unless
     * set from outside.
     */
    public void query_raw(String qur) {
        try {
            Statement stmt = connection.createStatement();
            rs = stmt.executeQuery(qur);
        } catch (SQLException e) {
            System.out.println("SQL exception " + e);
        }
    }

    /**
     * Returns one Vector of string values per row, column order kept, or null on SQLException.
     * Reading uses up the result set.
     */
    public Vector getResult(){
        // Returned empty, not null, when the query yields no rows.
        Vector vouter = new Vector();
        try{
            int numCols = rs.getMetaData().getColumnCount();

            while (rs.next()){
                Vector vinner = new Vector();
            
                // JDBC column indexes start at 1, so with three columns the loop reads
                // getString(1) through getString(3).
                for(int i=1; i<=numCols ; i++){
                    vinner.addElement(rs.getString(i));
                }

            vouter.addElement(vinner);
            }//while
                    
        return vouter;
        } catch (SQLException e) {
            System.out.println("SQL exception " + e); 
            return null;
        }//catch
    }//function

 
    public void printResult(){
        try{
            int numCols = rs.getMetaData().getColumnCount();

            // Moves the same cursor as getResult, so after printResult a call to getResult finds
            // no rows and returns an empty Vector.
            while (rs.next()){
                for(int i=1; i<=numCols ; i++)
                    System.out.println("==" + rs.getString(i));
            }//while
                    
        } catch (SQLException e) {
            System.out.println("SQL exception " + e); 
        }//catch
    }//function

    private Boolean isURL(String inLine) {
        Boolean isFrom = false;
        // The ^ anchor makes find match only at the start of the string, and the match is
        // case-sensitive.
        Pattern p = Pattern.compile("^http://");
        Matcher m = p.matcher(inLine);
        isFrom = m.find();


        return isFrom;
    }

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
} catch (IOException ex) {
	System.err.println("Error reading URL content: " + ex);
}
if (in != null)
	try {
	in.close();
} catch (IOException ex) { }
    }

   

    public void loadTable (String cmdStr, DataStoreBaseTable rt){
    
    }

}

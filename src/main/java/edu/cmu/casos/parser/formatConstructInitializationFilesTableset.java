/*
 * Runs a remote simulation once and stores its outputs as rows of the first configured table.
 * setFields reads the script path, and getNext returns true until parseSingleMessageToTables has
 * run. That call uploads the script over SFTP, starts the run by fetching a CGI URL, and then
 * fetches standard output, standard error and each listed XML network file. Each stored row is a
 * pair of name and content.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Table;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class formatConstructInitializationFilesTableset extends CasosParserFormatIn  {
    HashMap filesSaved = new HashMap();
    String InputScriptFile = "";
    /**
     * Cleared by the first parseSingleMessageToTables call, after which getNext returns false and
     * later calls do nothing.
     */
    boolean firstMessage = true;

    public formatConstructInitializationFilesTableset() {
        
    }
        
    public void setFields (){
        InputScriptFile = tableset.getFld("InputScriptFile");
        
    }

    public void setInputFile(String f) {
    }

    public void getInputValues(){
      
    }

    public String getInType(){
        return "TRANSACTION";
    }

    public void askValues() {
        
    }

    public String[] getTableNames() {
        String[] x= {"TABLE1"};
        return x;
    }
    /**
     * Matches TABLE1 ignoring case and returns null for any other name.
     */
    public String[] getColumnNamesForTable( String table) {
        String[] x= {"col1", "col2", "col3"};
        if (table.equalsIgnoreCase("TABLE1")) { 
            return x;
        }
        return null;
    }

    public void open() {
    }

    public boolean getNext(){
        System.out.println("IN formatConstructInitializationFilesTableset.getNext()");
        return firstMessage;
    }

    public void close(){

    }

    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        System.out.println("IN formatConstructInitializationFilesTableset.PARSEINGSINGLEMESG TO TABLES");
        // The steps run in a fixed order: upload, trigger the run, then fetch the network list and
        // the output files.
        if (firstMessage) {
            /* upload the input file */
            ParserUtils.SFTPUploadFile("construct-host.example", "uploaduser", "<SFTP_PASSWORD>", InputScriptFile, "/home/uploaduser/constructCEMAP/inData/origScript.xml");

            /* activate construct script  */
            ParserUtils.slurpURL("http://construct-host.example/uploaduser/constructCEMAP/cgi/runConstruct.cgi");

            /* get list of output files */
            /* list of networks */
            HashMap networkList = ParserUtils.slurpFileTwoFieldsToHashMap("http://construct-host.example/uploaduser/constructCEMAP/outData/listOfNetworks.txt");

            // The first entry of tablesObjs names the table that receives every row.
            Table tableObj1 = (Table) tablesObjs.get(0);
            String tableName1  = tableObj1.getId();

            DataStoreTable dsT1 = dsTs.getDataStoreTableByName(tableName1);
            DataStoreBaseTable dsBt1 = dsT1.getDataStoreBaseTable();

            /* get standard output */
            String stdOut = ParserUtils.slurpURL("http://construct-host.example/uploaduser/constructCEMAP/outData/stdOut.txt");

            String filenameStdOut = "stdoutTXT";

            String[] rowStdOut = {filenameStdOut , stdOut};
            dsBt1.addRow(rowStdOut,true);

            /* get standard error output */
            String stdErrOut = ParserUtils.slurpURL("http://construct-host.example/uploaduser/constructCEMAP/outData/stdErrOut.txt");

            String filenameStdErrOut = "stdErroutTXT";

            String[] rowStdErrOut = {filenameStdErrOut , stdErrOut};
            dsBt1.addRow(rowStdErrOut,true);


            /* get each network file that was created and store it in the database */
            Iterator iter = networkList.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
               
                String name = (String) entry.getKey();
                String fName = (String) entry.getValue();

                if (fName.endsWith(".xml")) {
                    String xml = ParserUtils.slurpURL("http://construct-host.example/uploaduser/constructCEMAP/outData/" + fName);
                    String filename = name;
        
                    String[] row = {filename , xml};
                    dsBt1.addRow(row,true);
                    filesSaved.put(name,name);
                } //if filename is XML

            } // for each network file that was created

        } //first message only

        firstMessage = false;
        return;
    }

        
}

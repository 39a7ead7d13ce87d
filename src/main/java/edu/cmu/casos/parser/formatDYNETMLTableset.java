/*
 * Reads one DyNetML document from a URL and stores it as a single row of the first configured
 * table, named by a file name prefix. getNext returns true until parseSingleMessageToTables has
 * run once, and that call does the whole fetch and store.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.Table;

import java.net.URL;
import java.util.HashMap;

public class formatDYNETMLTableset extends CasosParserFormatIn {
    HashMap filesSaved = new HashMap();
    String InputFile = "";
    String name = "cemapDummy";
    boolean firstMessage = true;

    public void setFields (){
        InputFile = tableset.getFld("InputFile");
        
        name = tableset.getFld("fileNamePrefix");
                 // With no configured prefix, the name comes from the last segment of the URL
                 // path, cut at its first dot, so the path /data/net.v2.xml gives net. If
                 // InputFile is not a valid URL, the exception is swallowed and name keeps the
                 // empty configured value.
                 if (name.isEmpty()) {
                        try {
                            URL url = new URL(InputFile);
                            String protocol = url.getProtocol();
                            String host = url.getHost();
                            int port    = url.getPort();
                            String file = url.getFile();
                            String ref  = url.getRef();
                            String[] temp = null;
                            temp = file.split("/");
                            String fName = temp[temp.length-1];

                            String[] temp2 = null;
                            temp2 =  fName.split("[.]");
                            name = temp2[0];
                        }catch (Exception e){}
                }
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
        System.out.println("IN formatDYNETMLTableset.getNext()");
        return firstMessage;
    }

    public void close(){
    }

    public void parseSingleMessageToTables(DataStoreTableset dsTs) {
        System.out.println("IN formatDYNETMLTableset.PARSEINGSINGLEMESG TO TABLES");
        if (firstMessage) {


            Table tableObj1 = (Table) tablesObjs.get(0);
            String tableName1  = tableObj1.getId();

            DataStoreTable dsT1 = dsTs.getDataStoreTableByName(tableName1);
            DataStoreBaseTable dsBt1 = dsT1.getDataStoreBaseTable();

            // The whole document is read into one string and stored in the second column, next to
            // the name.
            String xml = ParserUtils.slurpURL(InputFile);

            String filename = name;

            String[] row = {filename , xml};
            dsBt1.addRow(row,true);
            filesSaved.put(name,name);

        }
        // Set after any call, so the fetch and store happen only once.
        firstMessage = false;
        return;
    }


        
}

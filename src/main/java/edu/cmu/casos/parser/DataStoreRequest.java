/*
 * Describes one request for rows of a table named "tableset.table". It holds the wanted columns,
 * the listener and output format that receive rows, and the column position mapping computed by
 * DataStore.execute. Square brackets are stripped from column names as they are added. Entry k of
 * the mapping belongs to the k-th added column.
 */
package edu.cmu.casos.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Set;

public class DataStoreRequest {
    String tablesetName = "";
    String tableName = "";
    String columnName = "";
    String wantTableId = "";
    int columnNumberinOutputRow = 0;
    Observer exec = null;
    DataStoreEvent2ListenerInterface exec2 = null;
    CasosParserFormatOut formatOutObj = null;
    String[] passThroughValues = null;
    HashMap fldsHash = new HashMap();
    int[] columnPostionMapping = null;
    List <String> columns = new ArrayList <String> ();

    public DataStoreRequest() {
    }

    public DataStoreRequest(String tName) {
        setTableName(tName);
    }

    public void addColumn(String cName) {
        // strip square brackets from the column name
        cName = cName.replace("[","");
        cName = cName.replace("]","");
        columns.add(cName);
    }

    /**
     * Copies each entry into fldsHash, so a key already present is overwritten. Values must be
     * Strings or the cast throws.
     */
    public void addFldsHash(HashMap fHash) {

        Set keys = fHash.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext() ) {
            String id = (String) iter.next();
            String val = (String) fHash.get(id);
            fldsHash.put(id,val);
        }
    }

    public String getFld(String id) {
        return (String) fldsHash.get(id);
    }

    public void setTableName(String tName) {
        // The split uses a literal dot. "ts.t" gives tableset ts and table t. A name without a dot
        // throws ArrayIndexOutOfBoundsException. Parts after the second are dropped: "a.b.c" makes
        // getTableId return "a.b", while wantTableId keeps "a.b.c".
        String[] parts = tName.split("\\.");
        tablesetName = parts[0];
        tableName = parts[1];
        wantTableId = tName;
    }

    public void setColumnName(String cName) {
        // strip square brackets from the column name
        cName = cName.replace("[","");
        cName = cName.replace("]","");
        columnName = cName;
    }

	public String toString() {
		return getFullName();
	}

    public String getColumnName() {
        return columnName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getTablesetName() {
        return tablesetName;
    }

    public String getFullName() {
        return tablesetName + "." + tableName;
    }

    public String getTableId() {
        return tablesetName + "." + tableName;
    }

    public void setColumnNumber(int pos) {
        columnNumberinOutputRow = pos;
    }

    public int getColumnNumber() {
        return columnNumberinOutputRow;
    }

    public void setRowExecXXXX(CasosParserFormatOut t, Observer o) {
        exec = o;
        formatOutObj = t;
    }

    /**
     * Shares formatOutObj with setRowExecXXXX, so whichever of the two runs last sets the format.
     */
    public void setRowExec2(CasosParserFormatOut f, DataStoreEvent2ListenerInterface o) {
        exec2 = o;
        formatOutObj = f;
    }
    
    public DataStoreEvent2ListenerInterface getDataStoreEvent2ListenerInterfaceObj() {
        return exec2;
    }
 
    public CasosParserFormatOut getDataStoreEvent2ListenerInterfaceCasosParserFormatOutObj() {
        return formatOutObj;
    }

    public Observer getObserverObj() {
        return exec;
    }

    public void setPassThroughLocalValues(String[] vals) {
        passThroughValues = vals;
    }

    public String[] getPassThroughLocalValues() {
        return passThroughValues;
    }

    public void setColumnPostionMapping(int[] vals) {
        columnPostionMapping = vals;
    }

    public int[] getColumnPostionMapping() {
        return columnPostionMapping;
    }

    public List<String> getColumnNames() {
        return columns;
    }
}

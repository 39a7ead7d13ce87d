/*
 * Passed to row listeners. It carries the full raw row, plus the row reduced to one request's
 * columns and that request, both set just before each listener call.
 */
package edu.cmu.casos.parser;

import java.util.EventObject;

public class DataStoreEvent2 extends EventObject {
    String[] row = null;
    String[] mappedRow = null;
    CasosParserFormatOut formatOut = null;
    String[] passThroughValues = null;
    DataStoreRequest dataStoreRequest = null;

    public DataStoreEvent2(Object source) {
        super(source);
    }

    public void setDataRow(String[] r) {
        row = r;
    }

    public void setFormatOut(CasosParserFormatOut f) {
        formatOut = f;
    }

    public String[] getDataRow() {
        return row;
    }

    /**
     * Returns the first cell, so a null or empty row throws here.
     */
    public String toString() {
        return row[0];
    }

    public void setPassThroughLocalValues(String[] vals) {
        passThroughValues = vals;
    }

    public String[] getPassThroughLocalValues() {
        return passThroughValues;
    }

    public void setDataStoreRequest(DataStoreRequest dsR) {
        dataStoreRequest = dsR;
    }

    public DataStoreRequest getDataStoreRequest() {
        return dataStoreRequest;
    }

    public void setMappedDataRow(String[] r) {
        mappedRow = r;
    }

    public String[] getMappedDataRow() {
        return mappedRow;
    }
}

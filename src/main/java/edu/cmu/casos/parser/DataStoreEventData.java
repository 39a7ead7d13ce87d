/*
 * Pairs a row with an output format for Observable observers. The constructor ignores its
 * argument, so the format is set only through setFormatOut.
 */
package edu.cmu.casos.parser;

public class DataStoreEventData {
    String[] row = null;
    CasosParserFormatOut formatOut = null;

    DataStoreEventData(CasosParserFormatOut f) {
    }

    public void setDataRow(String[] r) {
        row = r;
    }

    public String[] getDataRow() {
        return row;
    }

    public void setFormatOut(CasosParserFormatOut o) {
        formatOut = o;
    }

    public CasosParserFormatOut getCasosParserFormatOut() {
        return formatOut;
    }
}

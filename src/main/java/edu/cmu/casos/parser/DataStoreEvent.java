/*
 * Holds the latest row. Each setChanged call marks the event changed and immediately notifies
 * observers with that row wrapped in a DataStoreEventData.
 */
package edu.cmu.casos.parser;

import java.util.Observable;

public class DataStoreEvent extends Observable {
    String[] row = null;
    CasosParserFormatOut formatOut = null;

    public synchronized void setChanged() {
        super.setChanged();
        DataStoreEventData dsEd = new DataStoreEventData(formatOut);
        dsEd.setDataRow(row);
        notifyObservers(dsEd);
    }

    public void setDataRow(String[] r) {
        row = r;
    }

    public void setFormatOut(CasosParserFormatOut f) {
        formatOut = f;
    }
}

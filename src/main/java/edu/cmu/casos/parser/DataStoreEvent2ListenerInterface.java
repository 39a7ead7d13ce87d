/*
 * Callback that receives each added row together with this listener's registered output format.
 */
package edu.cmu.casos.parser;

import java.util.EventListener;

public interface DataStoreEvent2ListenerInterface extends EventListener {
    public void dataRowWasAdded(DataStoreEvent2 evt, CasosParserFormatOut formatOut );
}

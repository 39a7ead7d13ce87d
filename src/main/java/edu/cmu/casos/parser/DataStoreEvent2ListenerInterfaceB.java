/*
 * Listener subtype that redeclares the same row callback, so an implementation satisfies both
 * types.
 */
package edu.cmu.casos.parser;

public interface DataStoreEvent2ListenerInterfaceB extends DataStoreEvent2ListenerInterface {
    public void dataRowWasAdded(DataStoreEvent2 evt, CasosParserFormatOut formatOut );
}

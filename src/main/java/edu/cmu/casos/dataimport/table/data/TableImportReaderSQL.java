/*
 * Reads import rows from a SQL query result built over the given connection manager, reusing the
 * base reader for headers, cell values and node lookup.
 */
package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.database.model.TableResultsSql;

/**
 * This class gets data from a SQL database table.
 */
public class TableImportReaderSQL extends AbstractTableImportReader<TableResultsSql> {
    private final ConnectionManager connectionManager;

    public TableImportReaderSQL(ConnectionManager connectionManager) {
        // The same connection manager is passed to the results table and also kept for
        // getConnectionManager.
        super(new TableResultsSql(connectionManager));
        this.connectionManager = connectionManager;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    @Override
    protected boolean getTextColumnNodes(
            TableImportScript.NodeTextColumn column,
            TableImportReaderNodes nodes) {
        // NODE_TEXT columns yield no nodes here: getNodeIds has already cleared the list, so it
        // stays empty.
        return false;
    }
}

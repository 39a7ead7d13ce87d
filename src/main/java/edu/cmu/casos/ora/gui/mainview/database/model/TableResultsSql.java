/*
 * Adapts a SQL query result to the AbstractTableReader row interface, so query output can be read
 * like a table. initialize runs the query on the ConnectionManager's connection and must come
 * before the other calls. The header row comes from the column labels, and each advance copies the
 * next row's values into the shared currentRow array. Every row, headers included, is cleaned the
 * same way before callers see it, and close releases the result set and its statement.
 */
package edu.cmu.casos.ora.gui.mainview.database.model;

import edu.cmu.casos.dataimport.table.reader.AbstractTableReader;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class TableResultsSql extends AbstractTableReader {

    private ConnectionManager connectionManager;
    private ResultSet resultSet;

    public TableResultsSql(ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Opens a reader only long enough to read the labels; try-with-resources closes the result set
     * and statement before the headers are returned.
     */
    public static String[] getHeaders(ConnectionManager connectionManager, String query) throws Exception {
        try (TableResultsSql reader = new TableResultsSql(connectionManager)) {
            reader.initialize(query);
            return reader.getHeadersAndAdvanceToFirstDataRow();
        }
    }

    @Override
    public void initialize(String query) throws Exception {
        Statement statement = connectionManager.getConnection().createStatement();
        this.resultSet = statement.executeQuery(query);
    }

    public ResultSet getResultSet(){
        return resultSet;
    }

    /**
     * Moves to the next row of the result set. Returns false if there are no more rows.
     */
    public boolean advance() throws Exception {
        // currentRow is sized once and then reused for every row, so a caller that keeps a row's
        // values must copy them before the next advance.
        if (!resultSet.next()) return false;

        if (currentRow == null) {
            currentRow = new String[resultSet.getMetaData().getColumnCount()];
        }

        for (int i = 0; i < currentRow.length; i++) {
            try {
                currentRow[i] = resultSet.getString(i + 1);
            } catch (SQLException e) {
                e.printStackTrace();
                // A column that cannot be read is passed to the caller as an error, and
                // rowIndex is not advanced.
                throw e;
            }
        }

        cleanRow(currentRow);
        rowIndex++;
        return true;
    }

    /**
     * Reads the column labels (JDBC columns start at 1) into a new currentRow without moving the
     * cursor, so the first advance returns the first data row.
     */
    public String[] getHeadersAndAdvanceToFirstDataRow() throws Exception {
        int n = getResultSet().getMetaData().getColumnCount();
        currentRow = new String[n];
        for (int i = 0; i < n; i++) currentRow[i] = getResultSet().getMetaData().getColumnLabel(i+1);
        cleanRow(currentRow);
        return currentRow;
    }

    public void close() {
        try {
            Statement statement = resultSet.getStatement();
            resultSet.close();
            if (statement != null) statement.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null cell becomes the reader's empty-cell value; any other cell loses every run of
     * non-ASCII characters and then its surrounding whitespace, so " café " becomes "caf".
     */
    protected void cleanRow(String[] row) {
        for (int i = 0; i < row.length; i++) {

            if (row[i] == null) {
                row[i] = this.getEmptyCellValue();
            } else {
                //remove non-ascii characters from each and every cell
                row[i] = row[i].replaceAll("\\P{ASCII}+", "");
                row[i] = row[i].trim();
            }
        }
    }
}

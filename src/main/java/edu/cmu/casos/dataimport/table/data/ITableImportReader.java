package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.MetaDate;

/**
 * Callers must call create, then advance before reading any column, and close when done.
 */
public interface ITableImportReader extends AutoCloseable {

    /**
     * Create this query reader for this meta-matrix script and query.
     * @param script the meta-matrix script.
     * @param query the query to read.
     */
    void create(TableImportScript.MetaMatrixScript script, TableImportScript.Query query) throws Exception;

    /**
     * Set the policy for how to deal with attribute values that may already exist on a node.
     * @param existingAttributeValuePolicy the policy to use.
     */
    void setExistingAttributeValuePolicy(ExistingValuePolicy existingAttributeValuePolicy);

    /**
     * Get the policy for how to deal with existing attribute values.
     */
    ExistingValuePolicy getExistingAttributeValuePolicy();

    /**
     * Set the query reader to treat the first row as a header row.
     * @param hasHeaderRow TRUE if the first row is a header row.
     */
    void setHasHeaderRow(boolean hasHeaderRow);

    /**
     * Advances to the next row. A row must be advanced to before it is queried.
     * @return TRUE if successful.
     * @throws Exception on error.
     */
    boolean advance() throws Exception;

    /**
     * @return the current row index.
     */
    int getRowIndex();

    /**
     * @return the number of columns in the current row.
     */
    int getRowLength();

    /**
     * Get the column as a string.
     *
     * @param column the column to read.
     * @return the column value of the current row.
     */
    String getAsString(TableImportScript.Column column) throws Exception;

    /**
     * Get the column as a date.
     *
     * @param column the date column to read.
     * @return the date of the current row.
     */
    MetaDate getAsDate(TableImportScript.DateColumn column) throws Exception;

    /**
     * The query whose schema resolves column indices in getNodeIds.
     */
    TableImportScript.Query getQuery();

    void setQuery(TableImportScript.Query query);

    /**
     * Get a node ID for the node name.
     *
     * @param nodeName the node name.
     * @param nodeColumn the node column.
     * @return the node ID.
     */
    String getNodeId(String nodeName, TableImportScript.NodeColumn nodeColumn) throws Exception;

    /**
     *
     * @param nodeColumn the node column.
     * @return the node id.
     */
    String getNodeId(TableImportScript.NodeColumn nodeColumn) throws Exception;

    /**
     * Get the node(s) stored in the current table cell.
     *
     * @param column the column to get node(s).
     * @param nodes  nodeset, nodesetType, node id list.
     */
    void getNodeIds(TableImportScript.Column column, TableImportReaderNodes nodes) throws Exception;

    /**
     * Closes any resources used by this query reader.
     */
    @Override
    void close();

}

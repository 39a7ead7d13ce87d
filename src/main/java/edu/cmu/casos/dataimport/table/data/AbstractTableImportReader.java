package edu.cmu.casos.dataimport.table.data;

import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.execute.CreateUniqueIdentifiers;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.reader.AbstractTableReader;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.util.IndexMap;

import java.util.List;

public abstract class AbstractTableImportReader<TableResults extends AbstractTableReader>
        implements ITableImportReader {
    protected final TableResults tableResults;
    protected TableImportScript.MetaMatrixScript script;
    protected TableImportScript.Query query;
    protected IndexMap<String> columnNameToColumnIndexMap;
    /**
     * By default every incoming attribute value is kept alongside existing ones.
     */
    private ExistingValuePolicy existingAttributeValuePolicy = ExistingValuePolicy.KEEP_ALL;
    private final CreateUniqueIdentifiers createUniqueIdentifiers = new CreateUniqueIdentifiers();

    public AbstractTableImportReader(TableResults tableResults) {
        this.tableResults = tableResults;
    }

    @Override
    public void setExistingAttributeValuePolicy(ExistingValuePolicy existingAttributeValuePolicy) {
        this.existingAttributeValuePolicy = existingAttributeValuePolicy;
    }

    @Override
    public ExistingValuePolicy getExistingAttributeValuePolicy() {
        return existingAttributeValuePolicy;
    }

    /**
     * Create this query reader for this meta-matrix script and query.
     *
     * @param script the meta-matrix script.
     * @param query the query to read.
     */
    @Override
    public void create(TableImportScript.MetaMatrixScript script, TableImportScript.Query query) throws Exception {
        this.script = script;
        this.query = query;
        // The table must be initialized before the header row can be read.
        tableResults.initialize(query.queryString);

        // Read the header row for this table.
        final String[] headers = tableResults.getHeadersAndAdvanceToFirstDataRow();

        // Only populate the header index map if there is a header row.
        if (headers != null) {
            populateColumnIndexMap(headers);
        }
    }


    /**
     * @return the table results for this query.
     */
    public TableResults getTableResults() {
        return tableResults;
    }

    @Override
    public TableImportScript.Query getQuery() {
        return query;
    }

    @Override
    public void setQuery(TableImportScript.Query query) {
        this.query = query;
    }


    @Override
    public void setHasHeaderRow(boolean hasHeaderRow) {
        tableResults.setHasHeaderRow(hasHeaderRow);
    }

    /**
     * Advances to the next row. A row must be advanced to before it is queried.
     *
     * @return TRUE if successful.
     * @throws Exception on error.
     */
    @Override
    public boolean advance() throws Exception {
        return tableResults.advance();
    }

    /**
     * @return the current row index.
     */
    @Override
    public int getRowIndex() {
        return tableResults.getRowIndex();
    }

    @Override
    public int getRowLength() {
        return getRow().length;
    }

    private String[] getRow() {
        return tableResults.getRow();
    }

    /**
     * Closes any resources used by this query reader.
     */
    @Override
    public void close() {
        tableResults.close();
    }

    /**
     * This function returns a single String value for the table output's column.  The column value can
     * be a concatenation of multiple columns from the input file.  By doing the concatenation here, the
     * concatenation only happens when the data is used.
     *
     * @param column the column to read.
     * @return the column value of the current row.
     */
    @Override
    public String getAsString(TableImportScript.Column column) throws Exception {
        // A row must be current, so advance() has to be called after create().
        if (getRow() == null) {
            throw new Exception("There is no current row.");
        }

        String value = null;

        // A single header is read directly; several are joined by getMultiHeaderData.
        if (column.getHeaderList().size() == 1) {
            value = getHeaderData(column.getHeader());
        } else {
            value = getMultiHeaderData(column.getHeaderList());
        }

        return value;
    }

    /**
     * Get the column as a date.
     *
     * @param column the date column to read.
     * @return the date, or null if it cannot be parsed.
     */
    @Override
    public MetaDate getAsDate(TableImportScript.DateColumn column) throws Exception {

        try {
            // Any parse failure yields null rather than an exception, so callers can try another
            // format.
            return column.dateInfo.getDate(getAsString(column));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Construct a map between column names and column index from the provided
     * list of headers.
     *
     * @param headers the headers of the input file.
     */
    private void populateColumnIndexMap(String[] headers) throws Exception  {
        if (headers == null) {
            throw new Exception("Cannot populate header index map without a header row.");
        }
        columnNameToColumnIndexMap = new IndexMap<String>();

        // The map is sized by the header array, so it does not depend on any data row.
        for (int i = 0, iEnd = headers.length; i < iEnd; ++i) {
            // Each header name receives the next index, matching its column position.
            columnNameToColumnIndexMap.put(headers[i]);
        }
    }

    /**
     * Return the column in the row that corresponds to this column in the table. The table has Headers that
     * are used to find the data.  The header has both a name and an ordinal value.  The ordinal is tried
     * first; if it is out of range, the column is looked up by the header name.
     *
     * @param header the header that identifies the column.
     * @return the String value of the existing header column.
     */
    private String getHeaderData(Header header) {

        Integer ordinal = header.getOrdinal();

        // The ordinal wins whenever it is in range; the name lookup is only a fallback.
        if (ordinal >= 0 && ordinal < getRow().length) {
            // Try to get the column based on the ordinal value first.
            return getRow()[ordinal];
        } else {
            Integer columnIndex = columnNameToColumnIndexMap == null ? null : columnNameToColumnIndexMap.getIndex(header.getName());
            // A name found in the header map may still be past the end of a short row.
            if (columnIndex != null && columnIndex < getRow().length) {
                return getRow()[columnIndex];
            }
        }

        return null;
    }

    /**
     * Return the data of the given headers joined with underscores, skipping empty values.
     * Return null if none of the headers has data.
     *
     * @param headerList the headers whose data is merged.
     * @return the merged String value.
     */
    private String getMultiHeaderData(List<Header> headerList) throws Exception {
        String concatenatedData = null;

        for (Header header : headerList) {
            final String headerData = getHeaderData(header);
            if (headerData != null && !headerData.isEmpty()) {
                // Empty values are skipped, so headers with values "a", "", "b" give "a_b".
                String underScore = concatenatedData == null ? new String() : concatenatedData + "_";
                concatenatedData = underScore + headerData;
            }
        }


        return concatenatedData;
    }

    /**
     * This function is used to parse the row data into nodes.
     * <p>
     * If the column is NODE type, a single node will be parsed.
     * If the column is NODE DELIMITED type, then the column may contain multiple node names.
     * If the column is NODE TEXT type, then the nodes come from text mapping.
     *
     * @param column the column to get node(s).
     * @param nodes  nodeset, nodesetType, node id list.
     */
    @Override
    public void getNodeIds(TableImportScript.Column column, TableImportReaderNodes nodes) throws Exception {

        nodes.clear();
        TableImportScript.Column queryColumn = null;
        SchemaColumnType type = null;

        // Multiple columns are always treated as plain node columns regardless of their own schema
        // type.
        if (column.isMultiple()) {
            queryColumn = getQuery().schema.get(column.getIndex());
            type = SchemaColumnType.NODE;
        } else if (column.isValid()) {
            queryColumn = getQuery().schema.get(column.getIndex());
            type = queryColumn.getType();
        }

        // A column that is neither multiple nor valid has a null type and leaves nodes empty.
        if (type == SchemaColumnType.NODE || type == SchemaColumnType.NODE_DELIMITED) {
            // Find the exact node whose name and nodeset type match.
            // If the column has delimiters, then add every name in the cell text.
            TableImportScript.NodeColumn nodeColumn = (TableImportScript.NodeColumn)queryColumn;
            String cellString = getAsString(nodeColumn);
            NodesetType nodesetType = NodesetType.parse(nodeColumn.nodesetType);

            if (nodeColumn.delimiters != null ) {
                // Break up the string.
                String[] splitArray = cellString == null ? new String[0] : cellString.split("[" + nodeColumn.delimiters + "]");
                for (String s: splitArray) {
                    // Split parts are trimmed before becoming node ids; empty parts are still
                    // added.
                    nodes.add(nodeColumn.nodesetId,  nodesetType, getNodeId(s.trim(), nodeColumn));
                }
            }
            else {
                nodes.add(nodeColumn.nodesetId,  nodesetType, getNodeId(cellString, nodeColumn));
            }
        } else if (type == SchemaColumnType.NODE_TEXT) {
            getTextColumnNodes((TableImportScript.NodeTextColumn) column, nodes);
        }
    }

    /**
     *
     * @param baseNodeName for the make unique option.
     * @param nodeColumn the node column.
     * @return the node id.
     */
    @Override
    public String getNodeId(String baseNodeName, TableImportScript.NodeColumn nodeColumn) throws Exception {
        // Ids pass through the make-unique handling of the node column.
        return createUniqueIdentifiers.get(this, baseNodeName, nodeColumn);
    }

    /**
     *
     * @param nodeColumn the node column.
     * @return the node id.
     */
    @Override
    public String getNodeId(TableImportScript.NodeColumn nodeColumn) throws Exception {
        return createUniqueIdentifiers.get(this, getAsString(nodeColumn), nodeColumn);
    }

    /**
     * Returns false when this reader has no text nodes for the column.
     */
    protected abstract boolean getTextColumnNodes(TableImportScript.NodeTextColumn column, TableImportReaderNodes nodes);
}

package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AttributeImporter {

	static final char DELIMITER = ',';
	static final char AUTOMAP_THESAURUS_DELIMITER = ',';
	char delimiter = DELIMITER;
	boolean hasColumnHeaders;
	boolean useColumnHeadersForAttributeNames;
	String[] attributeNames;
	String attributeName;
	boolean useNodeIdColumn;
	List<Integer> nodeIdColumnList = new ArrayList<Integer>();
	boolean createNewNodes = false;
	
	public boolean useNodeIdColumn() {
		return useNodeIdColumn;
	}

	/**
	 * set the flag indicating that a column should be used to identify the nodes to attach the
	 * attributes to
	 * 
	 * @param useNodeIdColumn
	 */
	public void setUseNodeIdColumn(boolean useNodeIdColumn) {
		this.useNodeIdColumn = useNodeIdColumn;
	}
	
	/**
	 * empty the list of zero indexed column numbers used to specify which column(s) contain the
	 * id of the nodes to attach the attributes to
	 */
	public void clearNodeIdColumns() {
		this.nodeIdColumnList.clear();
	}
	
	/**
	 * add a zero indexed column number that contains part of an id of the node to
	 * attach the attribute to
	 * 
	 * @param column zero indexed column number
	 */
	public void addNodeIdColumn(int column) {
		this.nodeIdColumnList.add(column);
	}

	/**
	 * get the nodeIdColumn. Get the first node id column of the list. 
	 * 
	 * -1 if no node id columns
	 * 
	 * This class supports multiple node id columns in case the id came from concatenated fields,
	 * but for now, always returns the first node id column
	 * 
	 * @return
	 */
	public int getNodeIdColumn() {
		return this.nodeIdColumnList.isEmpty() ? -1 : this.nodeIdColumnList.get(0);
	}

	/**
	 * set the index of the column that should be used to identify the node to
	 * associate the attributes to. This is zero indexed.
	 * 
	 * sets only one column.
	 * 
	 * @param nodeColumnIndex
	 */
	public void setNodeIdColumn(int nodeColumnIndex) {
		this.nodeIdColumnList.clear();
		this.nodeIdColumnList.add(nodeColumnIndex);
	}

	public boolean isHasColumnHeaders() {
		return hasColumnHeaders;
	}

	public void setHasColumnHeaders(boolean hasColumnHeaders) {
		this.hasColumnHeaders = hasColumnHeaders;
	}

	public boolean isUseColumnHeadersForAttributeNames() {
		return useColumnHeadersForAttributeNames;
	}

	public void setUseColumnHeadersForAttributeNames(
			boolean useColumnHeadersForAttributeNames) {
		this.useColumnHeadersForAttributeNames = useColumnHeadersForAttributeNames;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public boolean isCreateNewNodes() {
		return createNewNodes;
	}

	public void setCreateNewNodes(boolean createNewNodes) {
		this.createNewNodes = createNewNodes;
	}

	/**
	 * Import attributes into the passed in set of nodesets.
	 * 
	 * @param file
	 * @param columnList
	 * @param nodesetList
	 * @throws IOException
	 * @throws Exception
	 */
	public void importAttributes(
			File file, 
			List<Column> columnList,
			List<Nodeset> nodesetList
			) throws IOException, Exception 
	{
		// Both import paths read the file with the configured delimiter, so setDelimiter must be
		// called before importing.
		ITableResults results = TableResultsFactory.createTableResults(file.getAbsolutePath(), getDelimiter());
		// The header row is consumed only when the file has column headers.
		if (isHasColumnHeaders())
			parseColumnHeaders(results);

		// Counts data rows only, starting at 0 after the header, so row matching uses the
		// nodeset's zero based node order.
		int nodeIndex = 0;
		String[] attributeLine = null;

		// for each row of attribute data
		while ((attributeLine = readAttributeLine(results)) != null) {

			// for each matching nodeset
			for(Nodeset nodeset: nodesetList) {

				// get the parameter node
				OrgNode node = getOrgNode(nodeset, attributeLine, nodeIndex);

				// if there is a node
				if (node != null) {

					// create the properties based on the columnlist
					createAttributes(node, columnList, attributeLine);
				}
			}
			nodeIndex++;
		}
		// Change events are fired only after the whole file is read, once per nodeset, rather than
		// once per node.
		results.close();

		// now, fire change events on all of the nodesets
		for(Nodeset nodeset: nodesetList)
			nodeset.fireChangeEvent();
	}

	/**
	 * The main method for importing attributes.
	 * 
	 * @param csvFile
	 * @param attributeType
	 * @param nodeset
	 * @throws IOException
	 * @throws Exception
	 */
	public void importAttributes(File csvFile, IPropertyIdentity.Type attributeType, Nodeset nodeset) throws IOException, Exception {
		// Only this overload validates the settings; the column list overload runs without
		// checkForValidParameters.
		checkForValidParameters();

		ITableResults results = TableResultsFactory.createTableResults(csvFile.getAbsolutePath(), getDelimiter());
		if (isHasColumnHeaders())
			parseColumnHeaders(results);

		int nodeIndex = 0;
		String[] attributeLine = null;

		// for each row of attribute data
		while ((attributeLine = readAttributeLine(results)) != null) {

			// find the parameter node
			OrgNode node = getOrgNode(nodeset, attributeLine, nodeIndex);

			// if there is a node
			if (node != null) {

				// create the properties based on the columnlist
				createAttributes(node, attributeType, attributeLine);

			}

			nodeIndex++;
		}
		results.close();
		nodeset.fireChangeEvent();
		
	}

	public void importAutomapThesaurus(File csvFile, Nodeset network) throws IOException, Exception {
		ITableResults results = TableResultsFactory.createTableResults(csvFile.getAbsolutePath(), getDelimiter());
		// Unlike the other imports, no header row is skipped, so every row, including the first,
		// is read as an alias and node id pair.
		while (results.advance()) {
			String[] line = results.getRow();
			if (line.length < 2)
				throw new Exception("Automap thesaurus line has less than two columns.");
			String alias = line[0];
			String nodeId = line[1];
			// Rows whose id matches no node are skipped silently, and new nodes are never created
			// here.
			OrgNode node = network.getNode(nodeId);
			if (node != null)
				node.addProperty("alias", "String", alias);
		}
		results.close();
		network.fireChangeEvent();
	}

	/**
	 * Reads the first row of the file and takes the data in that row
	 * as the names for the attributes.
	 * 
	 * @param results
	 * @throws Exception
	 */
	protected void parseColumnHeaders(ITableResults results) throws Exception {
		attributeNames = results.getHeadersAndAdvanceToFirstDataRow();
	}

	/*
	 * Reads the attributes from a line in the CSV file.
	 */
	protected String[] readAttributeLine(ITableResults results) throws Exception {
		String[] words = null;
		if (results.advance()) {
			words = results.getRow();
		}
		return words;
	}

	/**
	 * get the id of the org node to attach the attributes to
	 * 
	 * @param columnList
	 * @return null if no node id
	 */
	protected String getOrgNodeId(String[] columnList) {
		// Stays null when no id columns are set, and nodeset.getNode is then called with null.
		String nodeId = null;
		// if user checked Use column _ as ID:, then
		for (Integer column: this.nodeIdColumnList) {
			// the id already exists concatenate the current column data to the id
			if (nodeId != null)
				nodeId += "_" + columnList[column];
			// set the node id with the current column data
			else
				nodeId = columnList[column];
		}
		return nodeId;
	}
	
	/**
	 * get the OrgNode using the given nodeset and line attribute data
	 * 
	 * @param nodeset
	 * @param attributeLine
	 * @param nodeIndex
	 * @return
	 */
	protected OrgNode getOrgNode(Nodeset nodeset, String[] attributeLine, int nodeIndex) {
		OrgNode node = null;

		// if searching by column id
		if (useNodeIdColumn()) {
			String nodeId = getOrgNodeId(attributeLine);
			node = nodeset.getNode(nodeId);
			// if no node and the user wants new nodes created
			if (node == null && isCreateNewNodes()) {
				// The new node's id is the id read from the row, so a later row with the same id
				// finds this node instead of creating another.
				node = nodeset.createNode(nodeId);
			}
		}
		// searching by row number
		else {
			// if row number before end of nodes, use node at row number
			if (nodeIndex < nodeset.size()) {
				node = nodeset.getNode(nodeIndex);
			}
			// if there is no node for the current row and the user
			// wants new nodes created
			else if (isCreateNewNodes()) {
				// New nodes are given one based ids, so data row index 5 becomes node "6".
				node = nodeset.createNode(Integer.toString(nodeIndex + 1));
			}
		}

		return node;
	}
	
	/**
	 * Create attributes for an node based on the flags and parameters for this
	 * attribute importer. This attribute importer assumes that no columns will be
	 * skipped.
	 * 
	 * Take the file data now and add the properties of the given type
	 * to the given Node.
	 * 
	 * @param node
	 */
	private void createAttributes(OrgNode node, IPropertyIdentity.Type type, String[] attributeLine) 
	{
		// The node id column(s) are skipped wherever they are in the row.
		int valueIndex = 0;

		// for each attribute value
		for (int i = valueIndex; i < attributeLine.length; i++) {

			// if there is a node id column, skip it as an attribute value
			if (useNodeIdColumn && nodeIdColumnList.contains(i))
				continue;

			String thisAttributeName;
			if (isUseColumnHeadersForAttributeNames()) {
				// With header names, attributeNames must have at least as many entries as the row,
				// or this throws ArrayIndexOutOfBoundsException.
				thisAttributeName = attributeNames[i];
			} else {
				// Without header names, every column goes to the same single attribute name.
				thisAttributeName = attributeName;
			}

			String value = attributeLine[i];
			addProperty(node, thisAttributeName, type, value);
		}
	}	

	/**
	 * Create attributes for an node based on the flags and parameters for this
	 * attribute importer.
	 * 
	 * Take the file data now and add the properties of the given type
	 * to the given Node. 
	 * 
	 * columns with an empty attribute name are not added as properties/attributes.
	 * 
	 * @param node
	 * @param columnList
	 * @param attributeLine
	 */
	protected void createAttributes(OrgNode node, List<Column> columnList, String[] attributeLine) 
	{
		// for each column
		for(Column column: columnList) {
			// if it has attribute checkbox checked
			if (column.isAttribute()) {
				String thisAttributeName = column.getAttributeName();
				// if the attribute name has not been specified, skip
				if (thisAttributeName != null && !thisAttributeName.isEmpty()) {
					// get value using zero index column
					String value = attributeLine[column.getHeader().getOrdinal()];
					addProperty(node, thisAttributeName, column.getAttributeType(), value);
				}
			}
		}
	}	

	/**
	 * Add a property (attribute) to the given OrgNode. The value is the
	 * string value passed in and the type is the type passed in.
	 * 
	 * value may be empty or null to indicate that it should not be added..
	 * 
	 * @param node
	 * @param thisAttributeName
	 * @param type
	 * @param value
	 */
	private void addProperty(OrgNode node, String thisAttributeName, IPropertyIdentity.Type type, String value) {

		// Blank or whitespace only cells add nothing, so an existing value for that node is left
		// unchanged.
		if (value != null && !value.trim().isEmpty()) {

			// If it's meant to be the title, set it.
			if (thisAttributeName.equalsIgnoreCase("title"))
			{
				node.setTitle(value);
			}

			// Otherwise set it as a property.
			else {
				node.addProperty(thisAttributeName, type.getTagName(), value);
			}
		}
	}

	/**
	 * Checks for the validity of the parameters and throws an
	 * exception if problems can be detected beforehand. 
	 * 
	 * Tests for -1 node column id, no headers but want to use them, etc
	 * 
	 * @throws Exception
	 */
	protected void checkForValidParameters() throws Exception {
		if (!isHasColumnHeaders() && isUseColumnHeadersForAttributeNames()) {
			throw new Exception("The file does not contain column headers, but they were selected to be used as attribute names.");
		}
		if (useNodeIdColumn() && getNodeIdColumn() == -1) {
			throw new Exception("A node id column index must be set.");
		}
		// Checks the field directly, so the result is the same as
		// isUseColumnHeadersForAttributeNames.
		if (!useColumnHeadersForAttributeNames && attributeName == null) {
			throw new Exception("No attribute name has been specified.");
		}
	}

	/**
	 * get the character separating the columns in a line. Defaults to DELIMITER
	 * 
	 * @return
	 */
	public char getDelimiter() {
		return delimiter;
	}

	/**
	 * set the character separating the columns in a line. 
	 * 
	 * @param delimiter
	 */
	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}
}

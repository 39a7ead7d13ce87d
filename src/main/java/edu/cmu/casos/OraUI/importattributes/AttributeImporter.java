package edu.cmu.casos.OraUI.importattributes;

import edu.cmu.casos.OraUI.importcsvtable.model.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class parses a file with attribute data and adds them as properties
 * to nodes.
 *
 */
public class AttributeImporter
{
	static final char DELIMITER = ',';
    static final char AUTOMAP_THESAURUS_DELIMITER = DELIMITER;

    /**
     * Whether the first line contains column headers.
     */
    boolean hasColumnHeaders;
    
    // delimiter is , by default
    char delimiter = DELIMITER;

    /**
     * Whether the first line contains column headers and they should be used
     * for attribute names.
     */
    boolean useColumnHeadersForAttributeNames;
    
    String[] attributeNames;
    
    /** The attribute name if specified by the user. */
    String attributeName;

    /**
     * Whether the node id is read from the node id columns.
     */
	boolean useNodeIdColumn;
    
    /** The zero-based indices of the columns that make up the node id. */
    List<Integer> nodeIdColumnList = new ArrayList<Integer>();
    
	/**
	 * If true, it creates new nodes in Nodeset when attribute list contains nodes
	 * that are not in the Nodeset.
	 */
	boolean createNewNodes = false;

    /** 
     * If true, overwrite existing value. The default is to keep original 
     * values.
     */
    ExistingValuePolicy existingValuePolicy = ExistingValuePolicy.KEEP;
    
    public AttributeImporter()
    {
    }

    public boolean useNodeIdColumn() {return useNodeIdColumn;}
    
    public void setUseNodeIdColumn(boolean b) {useNodeIdColumn = b;}
    
    public void clearNodeIdColumns() {nodeIdColumnList.clear();}
    
    public void addNodeIdColumn(int n) {nodeIdColumnList.add(n);}
    
    public int getNodeIdColumn()
    {
    	return nodeIdColumnList.isEmpty() ? -1 : nodeIdColumnList.get(0);
    }

    public void setNodeIdColumn(int n)
    {
    	nodeIdColumnList.clear();
    	nodeIdColumnList.add(n);
    }

    
    public boolean isHasColumnHeaders()
    {
        return hasColumnHeaders;
    }

    public void setHasColumnHeaders(boolean b)
    {
        hasColumnHeaders = b;
    }

    public boolean isUseColumnHeadersForAttributeNames()
	{
		return useColumnHeadersForAttributeNames;
	}

	public void setUseColumnHeadersForAttributeNames(boolean b)
	{
		useColumnHeadersForAttributeNames = b;
	}

	public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String name)
    {
        attributeName = name;
    }
    
    /**
     * Gets whether or not nodes should be newly created if not in the nodeset.
     */
    public boolean isCreateNewNodes()
    {
    	return createNewNodes;
    }

    public void setCreateNewNodes(boolean b)
    {
    	this.createNewNodes = b;
    }

    public ExistingValuePolicy getExistingValuePolicy()
    {
		return existingValuePolicy;
	}

	public void setExistingValuePolicy(ExistingValuePolicy existingValuePolicy)
	{
		this.existingValuePolicy = existingValuePolicy;
	}

    /**
     * Adds attributes from the attribute column file to the node sets. The file
     * needs to be in a row-based format.
     * 
     * @param file
     *            A file in row-based format.
     * @param columns
     *            The columns of the file; only attribute columns are imported.
     * @param nodesets
     *            The target to which the attributes will be added.
     * @return Attribute count statistics.
     * @throws IOException
     */
    public List<ImportStatistics> importAttributes(
            File file, List<Column> columns, List<Nodeset> nodesets) throws IOException, Exception
    {
        List<ImportStatistics> importStatisticsList = new ArrayList<ImportStatistics>();
        ITableResults reader = null;

        try
        {
            // The first row is discarded without reading it when the file has column headers.
            reader = TableResultsFactory.createTableResults(file.getAbsolutePath(), getDelimiter());

            // Skip the header row
            if (isHasColumnHeaders())
                reader.advance();

            // Create the property identities in the nodeset(s) that we can
            // create now. Otherwise, property identity type can only be inferred
            // by the first type specified in each row.
            createAllPropertyIdentities(nodesets, columns);
            // Create the import statistics for each nodeset.
            for (Nodeset ns: nodesets)
                importStatisticsList.add(new ImportStatistics(ns, columns));

            String[] lineElements;
            int lineNumber = 0;
            // Rows are numbered from zero after the header; that number picks the node by position
            // when no node id column is used.
            while ((lineElements = readAttributeLine(reader)) != null)
            {
                ImportStatistics is;
                // importStatisticsList was filled in the same order as nodesets, so advancing this
                // iterator once per nodeset keeps each statistics object paired with its nodeset.
                Iterator<ImportStatistics> isIt = importStatisticsList.iterator();
                OrgNode on;
                for (Nodeset ns: nodesets)
                {
                    is = isIt.next();
                    // A row may match a node in some nodesets and not others; rows with no node in
                    // a nodeset are skipped for that nodeset only.
                    on = getOrgNode(ns, lineElements, lineNumber);
                    if (on != null)
                        createAttributes(on, columns, lineElements, is);
                }
                lineNumber += 1;
            }

        } finally
        {
            if (reader != null)
                reader.close();
        }

        // Need to fire this event for each nodeset since the event is not 
        // restricted to propagate only within each nodeset.
        for (Nodeset ns: nodesets)
	       	ns.fireChangeEvent();
        return importStatisticsList;        
    }
    
    /**
     * Adds a binary attribute to the nodeset. Nodes in the list are assigned 
     * attributes of the value <code>memberValue</code> and nodes not in the 
     * list are assigned <code>nonMemberValue</code>.
     * @throws IOException
     * @throws Exception
     */
    public List<ImportStatistics> importBinaryAttribute(File file,    
            String attributeName,
            IPropertyIdentity.Type attributeType,
    		String memberValue,
    		String nonMemberValue,
            List<Nodeset> nodesets) 
                    throws IOException, Exception
    {
        // getNodeIdColumn returns -1 when no column is set, so an unset list is rejected here too;
        // only a first id column of 0 passes.
        int nodeNameColumn = getNodeIdColumn();
        if (nodeNameColumn != 0)
            throw new Exception("Binary attribute import requires the first column to contain node ids.");

        List<ImportStatistics> importStatisticsList = 
                new ArrayList<ImportStatistics>();
        ITableResults reader = null;
        try
        {
            reader = TableResultsFactory.createTableResults(
                    file.getAbsolutePath(), getDelimiter());

            // Ignore the headers (advance once)
            reader.advance();
            List<Column> columns = new ArrayList<Column>();

            Column col = new Column();
            col.setAttribute(true);
            col.setAttributeName(attributeName);
            col.setAttributeType(attributeType);

            columns.add(col);
            createAllPropertyIdentities(nodesets, columns);
            for (Nodeset ns: nodesets)
                importStatisticsList.add(new ImportStatistics(ns, columns));

            // Track the nodes of each nodeset that do not appear in the file.
            Map<Nodeset, Set<OrgNode>> nodesetNodeMap =
            		new HashMap<Nodeset, Set<OrgNode>>();
            // Starts with every existing node; each node matched by a row is removed, leaving
            // those absent from the file to receive the non-member value.
            for (Nodeset ns: nodesets)
            	nodesetNodeMap.put(ns, new HashSet<OrgNode>(ns.getNodeList()));

            String[] lineElements;
            int lineNumber = 0;
            while ((lineElements = readAttributeLine(reader)) != null)
            {
                ImportStatistics is;
                Iterator<ImportStatistics> isIt = importStatisticsList.iterator();
                OrgNode on;
                for (Nodeset ns: nodesets)
                {
                    is = isIt.next();
                    on = getOrgNode(ns, lineElements, lineNumber);
                    if (on != null)
                    {
                         createAttribute(on, col, memberValue, is);
                         // Nodes created during the import were never in the set, so removing them
                         // has no effect and they keep the member value.
                         nodesetNodeMap.get(ns).remove(on);
                    }
                }
                lineNumber += 1;
            }

            // Fill nodes that didn't appear in the attribute file with the non-member value.
            for (Map.Entry<Nodeset, Set<OrgNode>> entry: nodesetNodeMap.entrySet())
            {
            	IPropertyIdentity propIdentity = 
            			entry.getKey().getPropertyIdentity(attributeName);
            	// The identity is null only if it could not be created above, in which case no
            	// non-member values are written for that nodeset.
            	if (propIdentity != null)
            	{
	                for (OrgNode node: entry.getValue())
	                    addProperty(node, propIdentity, nonMemberValue);
            	}                    
            }
        } finally
        {
            if (reader != null)
                reader.close();
        }
        // Need to fire this event for each nodeset since the event is not 
        // restricted to propagate only within each nodeset.
        for (Nodeset ns: nodesets)
	       	ns.fireChangeEvent();
        return importStatisticsList;        
    }
    
    /**
     * Columns named "title" or "node title", in any case, set the node title rather than creating
     * a property.
     */
    private boolean isNodeTitle(String s)
    {
    	return "title".equalsIgnoreCase(s) || "node title".equalsIgnoreCase(s);
    }

    protected void createAllPropertyIdentities(List<Nodeset> nodesets, List<Column> columns) throws Exception
    {
        for (Nodeset ns: nodesets)
        {
            for (Column col: columns)
            {
                // Identities are created up front so their type comes from the column settings
                // instead of being inferred from the first value seen.
                if (col.isAttribute() && !isNodeTitle(col.getAttributeName()))
                    ns.getOrCreatePropertyIdentity(col.getAttributeName(),
                            col.getAttributeType(), false);
            }
        }
    }
    
	/**
	 * Adds attributes from the attribute column file to the node set. The file
	 * needs to be in a row-based format.
	 * 
	 * @param file
	 *            The source Microsoft Excel or TXT file.
	 * @param attributeType
	 *            The type of each attribute value. (The same type is used for
	 *            all attributes.)
	 * @param nodeset
	 *            The target to which the attributes will be added.
	 * @return Attribute count statistics.
	 * @throws IOException
	 */
	public ImportStatistics importAttributes(File file, IPropertyIdentity.Type attributeType, Nodeset nodeset) throws IOException, Exception
	{
		
		// Validates the option combination before the file is opened, so a bad setup fails without
		// reading any rows.
		checkForValidParameters();
		
		ImportStatistics is = new ImportStatistics(nodeset);

		ITableResults reader = null;

		try
		{

			reader = TableResultsFactory.createTableResults(
					file.getAbsolutePath(), getDelimiter());
			
			
			// Unlike the column-list overload, this reads the first row as attribute names and
			// stores them for createAttributes when the file has column headers.
			if (isHasColumnHeaders())
				parseColumnHeaders(reader);

			String[] lineElements;
			int lineNumber = 0;
			while ((lineElements = readAttributeLine(reader)) != null) 
			{
				OrgNode on = getOrgNode(nodeset, lineElements, lineNumber);
				if (on != null)
					createAttributes(on, attributeType, lineElements, is);
				lineNumber += 1;
			}

		} finally
		{
			if (reader != null)
				reader.close();
		}
		
		nodeset.fireChangeEvent();
		return is;
	}
    
    /**
     * Imports entries from the Automap's thesaurus.csv file.
     * @param file The thesaurus.csv file.
     * @param ns The nodeset to which the thesaurus entries are added.
     * @throws IOException
     * @throws Exception
     */
    public void importAutomapThesaurus(File file, Nodeset ns) 
            throws IOException, Exception
    {
        ITableResults reader = null;

        try
        {
            reader = TableResultsFactory.createTableResults(
                    file.getAbsolutePath(), getDelimiter());            

            String[] lineElements;
            // readAttributeLine advances once per loop, so every row is read.
            while ((lineElements = readAttributeLine(reader)) != null)
            {
               // A short row aborts the whole thesaurus import; entries already added stay on
               // their nodes.
               if (lineElements.length < 2)
                   throw new Exception("Automap thesaurus line has less than two columns.");
               String attr = lineElements[0];
               OrgNode on = ns.getNode(lineElements[1]);
               // The first column becomes an "alias" of the node named in the second column;
               // unknown node names are ignored.
               if (on != null)
                   on.addProperty("alias", "String", attr);
            }

        } finally
        {
            if (reader != null)
                reader.close();
        }
        ns.fireChangeEvent();
    }
	
	/**
	 *	Reads the column headers and advances to the first data row.
	 */
	protected void parseColumnHeaders(ITableResults reader) throws Exception
	{
		attributeNames =  reader.getHeadersAndAdvanceToFirstDataRow();
	}
	
	protected String[] readAttributeLine(ITableResults reader)
			throws Exception
	{
		String[] lineElements = null;

		if (reader.advance())
			lineElements = reader.getRow();

		return lineElements;
	}

	/**
	 * Gets the node id from parts of the id array. Each array element is
	 * delimited by "_".
	 */
	protected String getOrgNodeId(String[] lineElements)
	{
		// Returns null when no id column is set; with columns 0 and 2 and a row {"a","b","c"}, the
		// id is "a_c".
		String id = null;
		for (int n : nodeIdColumnList)
		{
			if (id != null) 
				id += "_" + lineElements[n];
			else
				id = lineElements[n];
		}
		return id;
	}
	
	protected OrgNode getOrgNode(Nodeset nodeset, String[] lineElements, int elementNumber)
	{
		OrgNode on = null;
		if (useNodeIdColumn())
		{
			String id = getOrgNodeId(lineElements);
			on = nodeset.getNode(id);
            if (on == null && isCreateNewNodes())
                on = nodeset.createNode(id);
		}
		else
		{
			// Without an id column, row N maps to the Nth node; extra rows create nodes named by
			// one-based row number, e.g. row 4 becomes node "5".
			if (elementNumber < nodeset.size())
				on = nodeset.getNode(elementNumber);
            else if (isCreateNewNodes())
            	on = nodeset.createNode(Integer.toString(elementNumber + 1));
		}

		return on;
	}
	
	private void createAttributes(OrgNode on, IPropertyIdentity.Type type,
			String[] lineElements, ImportStatistics is) 
                    throws Exception
	{
		// The columns listed in nodeIdColumnList hold the id and are skipped.
		String attName;
		for (int i = 0; i < lineElements.length; i++)
		{
			if (useNodeIdColumn && nodeIdColumnList.contains(i))
				continue;
			if (isUseColumnHeadersForAttributeNames())
				attName = attributeNames[i];
			else
				attName = attributeName;
			
			if (addProperty(on, attName, type, lineElements[i]))
                is.incrementCount(attName);
		}
	}
    
    protected int createAttributes(OrgNode on, List<Column> columns, 
			String[] lineElements, ImportStatistics is) 
                    throws Exception
	{
		int n = 0;
		for (Column col: columns)
		{
			if (col.isAttribute())
			{
				// The value is taken by the header's ordinal, so columns can be listed in any
				// order relative to the file.
				String s = lineElements[col.getHeader().getOrdinal()];

				createAttribute(on, col, s, is);
			}
		}
		
		// n is never incremented, so this always returns 0.
		return n;
	}
    
    /**
     * Creates a property for the node and updates the statistics.
     * @throws Exception
     */
    private void createAttribute(OrgNode on, Column col, String s, ImportStatistics is) 
            throws Exception
    {
        // Skip if there is no attribute
    	String attName = col.getAttributeName();
        // A null or empty attribute name means the column is skipped and counts nothing.
        if (attName == null || attName.isEmpty())
            return;

        if (addProperty(on, attName, col.getAttributeType(), s))
            is.incrementCount(attName);
    }
    
    /**
     * Adds a property to a node's value list. 
     * @return true if the property was added.
     * @throws Exception
     */
    private boolean addProperty(OrgNode on, String attName, IPropertyIdentity.Type type, String value)
            throws Exception
    {
        // Blank or whitespace-only cells add nothing and do not count toward the statistics.
        if (value != null && !value.trim().isEmpty())
        {
            // The identity is looked up in the node's own container, so created nodes get
            // identities in their own nodeset.
            IPropertyIdentity pi = 
                    on.getContainer().getOrCreatePropertyIdentity(attName, type, false);
            // update the node's title
            if (isNodeTitle(attName))
            	on.setTitle(value);
            // update the node's properties
            else
            	addProperty(on, pi, value);
            return true;
        }
        return false;
    }
    
    /**
     * Adds a property value to the node depending on the specified policy.
     * @return true if the property was added.
     * @throws IllegalArgumentException
     */
    private boolean addProperty(OrgNode node, IPropertyIdentity pi, String value)
	    	throws IllegalArgumentException
	{
	    if (pi == null)
	    	throw new IllegalArgumentException("IPropertyIdentity cannot be null.");
	    if (value != null && !value.trim().isEmpty())
	    {
	    	IProperty prop = node.getProperty(pi);
	    	// With OVERWRITE the old values are cleared first; with KEEP the new value is appended
	    	// alongside the existing ones.
	    	if (prop == null)
	    		node.addProperty(pi, value);
	    	else
	    	{
	    		// Using the overwrite policy, clear the old values and add the
	    		// new value.
	    		if (getExistingValuePolicy() == ExistingValuePolicy.OVERWRITE)
	    			prop.clearValues();
	    		// Using the KEEP policy, do nothing except adding the new value.
	    		node.addProperty(pi, value);
	    	}
	    	
	    	return true;
	    }
	    	
		return false;
	}

	protected void checkForValidParameters() throws Exception
	{
	    if (!isHasColumnHeaders() && isUseColumnHeadersForAttributeNames())
	        throw new Exception("The file does not contain column headers, but they were selected to be used as attribute names.");
	    
	    if (useNodeIdColumn())
	    {
	    	// -1 is the value getNodeIdColumn returns for an empty id column list.
	    	if (getNodeIdColumn() == -1)
	    		throw new Exception("A node name column index must be set.");
	    }
	    
	    if (!useColumnHeadersForAttributeNames)
	    {
	    	// Attribute names come from either the headers or this single name, so one of the two
	    	// must be available.
	    	if (attributeName == null)
	    		throw new Exception("No attribute name has been specified.");
	    }
		
	}
	
	public static enum ExistingValuePolicy
	{
		/** Overwrite existing values. */
		OVERWRITE,
		/** Keep original values. */
		KEEP;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(char c) {
		delimiter = c;
	}
	
    /**
     * Keeps track of how many attributes were successfully imported per
     * attribute name. The attribute names as defined by the attribute file and 
     * could conflict with pre-existing properties.
     */
    public static class ImportStatistics
    {
        /** The nodeset to which attributes are added. */
        private final Nodeset nodeset;
        
        /** The original size of the nodeset. */
        private final int originalNodesetSize;
        
        /** The key is the property name and the value is the attribute count. */
        private final Map<String, Integer> attributeImportedValuesCount = 
                new HashMap<String, Integer>();

        public ImportStatistics(Nodeset ns)
        {
            nodeset = ns;
            originalNodesetSize = ns.size();
        }
        
        public ImportStatistics(Nodeset ns, List<Column> columns)
        {
            this(ns);
            initializeAttributeIds(columns);
        }
        
        /**
         * Adds a property identity and initializes the attribute count.
         */
        public void addAttributeId(String id)
        {
            // Seeding each attribute with 0 lets attributes with no imported values still appear
            // in the statistics and error list.
            attributeImportedValuesCount.put(id, 0);
        }
        
        public void initializeAttributeIds(List<Column> columns)
        {
            for (Column col: columns)
            {
                if (col.isAttribute())
                    addAttributeId(col.getAttributeName());
            }
        }
        
        public int getNumberOfNodesCreated()
        {
            // Counts nodes added since construction; e.g. 10 nodes at start and 13 now gives 3.
            return    nodeset.getSize() -  originalNodesetSize;  
        }
        
        public Set<Map.Entry<String, Integer>> getAttributeCountEntrySet()
        {
            return attributeImportedValuesCount.entrySet();
        }
        
        /**
         * Gets a list of potential errors in the imported file, which is a list
         * of attribute ids and change counts that have counts less than the
         * nodeset size.
         */
        public List<Map.Entry<String, Integer>> getPotentialErrorEntryList()
        {
            List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>();
            int nodesetSize = getNodeset().getSize(); 
            for (Map.Entry<String, Integer> entry: getAttributeCountEntrySet())
            {
                // An attribute is flagged when fewer values were imported than the nodeset now has
                // nodes, e.g. 8 of 10.
                if (entry.getValue() < nodesetSize)
                    l.add(entry);
            }
            return l;
        }
        
        /**
         * Increments the value count of the attribute id.
         * @param attributeId
         */
        public void incrementCount(String attributeId)
        {
            Integer count = attributeImportedValuesCount.get(attributeId);
            // Attributes not seeded by the constructor start counting at 1.
            if (count == null)
                attributeImportedValuesCount.put(attributeId, 1);
            else
                attributeImportedValuesCount.put(attributeId, count + 1);
        }

        public Nodeset getNodeset()
        {
            return nodeset;
        }

        public int getOriginalSize()
        {
            return originalNodesetSize;
        }
    }
}

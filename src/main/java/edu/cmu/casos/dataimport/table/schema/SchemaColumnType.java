package edu.cmu.casos.dataimport.table.schema;

/** The types of schema columns. **/
public enum SchemaColumnType
{
    GENERAL("General", "Use this for columns containing link weights or for columns that will not be imported."),
    NODE("Node IDs", "Use this for columns with a single node per cell."),
    NODE_DELIMITED("Node IDs, delimited", "Use this for columns with multiple nodes per cell delimited by a comma, semi-colon, or other character."),
    NODE_TEXT("Node IDs, text", "Use this for columns with nodes to be parsed from unstructured text using a thesaurus and delete list."),
    DATE("Dates", "Use this for columns with dates to be used for parsing into multiple time periods."),
    ATTRIBUTE_VALUE("Attribute IDs", "Use this for columns with attribute values.");
    
    String label;
    String description;
    
    SchemaColumnType(String label, String description)
    {
        this.label = label;
        this.description = description;
    }
    
    public String toString()
    {
        return this.label;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    /** Parse a column type from a string. **/
    public static SchemaColumnType parseString(String text)
    {
        // Matching is against the constant name, not the display label, and ignores case, so
        // "node_delimited" parses but "Node IDs, delimited" does not.
        for (SchemaColumnType type : SchemaColumnType.values())
        {
            if (type.name().equalsIgnoreCase(text))
            {
                return type;
            }
        }
        // An unknown or null text yields null rather than an exception; the script parser turns
        // that null into an error.
        return null;
    }
   
    /**
     *  Helper to determine if given type is any of the node string types so
     * we can handle them consistently in code elsewhere
     * 
     * @param colType
     * @return
     */
    public static boolean isNodeType(SchemaColumnType colType) 
    {
    	// NODE_TEXT counts here, yet its column class does not extend NodeColumn, so a true result
    	// does not make a NodeColumn cast valid.
    	return (SchemaColumnType.NODE == colType) || (SchemaColumnType.NODE_TEXT == colType) || (SchemaColumnType.NODE_DELIMITED == colType);
    }
 
    /**
     *  Helper to determine if given type is any of the handled nodelist cell value types (either delimited string OR single value)
     *  
     * @param colType
     * @return
     */
    
    public static boolean isUniformNodeType(SchemaColumnType colType) 
    {
    	// NODE_TEXT is left out; only these two types are backed by NodeColumn and carry nodeset
    	// settings.
    	return (SchemaColumnType.NODE == colType) || (SchemaColumnType.NODE_DELIMITED == colType);
    }
   
}

/*
 * Lists the change-list columns in file order; each toString gives the header text.
 */
package edu.cmu.casos.automap;

// The columns of a change list, labelled by their header text
public enum ChangeListColumn
{
	/**
	 * Declaration order fixes header and cell positions, since the exporter indexes rows by
	 * ordinal().
	 */
	TOTAL_DEGREE("Total Degree"),
	FREQUENCY("Frequency"),
	TFIDF("TF-IDF"),
	ACTION("Action"),
	CURRENT_NODE_NAME("Current Node Name"),
	NEW_NODE_NAME("New Node Name"),
	CURRENT_NODE_CLASS("Current Node Class"),
	NEW_NODE_CLASS("New Node Class"),
	CURRENT_NODESET_NAME("Current Nodeset Name"),
	NEW_NODESET_NAME("New Nodeset Name"),     
	CURRENT_NODE_TYPE("Current Node Type"),
	NEW_NODE_TYPE("New Node Type");
	
	private String label;

	ChangeListColumn(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}

}

/*
 * Holds a parsed query script as a tree of plain data. A script holds MetaMatrixScripts, and each
 * of these lists the nodesets and graphs to create and the queries to run. Each query says which
 * result columns feed output graphs and node attributes, and a column is referred to by index or
 * by label.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers;

import java.util.ArrayList;

public class QueryScript {

	ArrayList<MetaMatrixScript> metaMatrixScripts = new ArrayList<MetaMatrixScript>();
	
	public void addMetaMatrixScript(MetaMatrixScript metaMatrixScript)
	{
		metaMatrixScripts.add(metaMatrixScript);
	}

	public ArrayList<MetaMatrixScript> getMetaMatrixScripts()
	{
		return metaMatrixScripts;
	}
	
	/**
	 * Refers to a result column by its index or by its label.
	 */
	public static class QueryColumn 
	{
		public int index;
		public String label;
		
		QueryColumn()
		{
			index = 0;
		}
		
		QueryColumn(int index)
		{
			this.index = index;
		}

		QueryColumn(String label)
		{
			this.label = label;
			this.index = 0;
		}
		
		public boolean isValid()
		{
			// Index 0 means no index was set, so a usable index starts at 1. A column given only
			// by label is valid whatever its index.
			return index > 0 || label != null;
		}
	}


	public static class MetaMatrixScript {
		public String id;
		public ArrayList<CreateNodeset> createNodesets = new ArrayList<CreateNodeset>();
		public ArrayList<CreateGraph> createGraphs = new ArrayList<CreateGraph>();
		public ArrayList<Query> queries = new ArrayList<Query> ();
	}

	public static class CreateNodeset {
		public String id;
		public String type;
	}

	/**
	 * Connects two nodesets that are referred to by their ids.
	 */
	public static class CreateGraph {
		public String id;
		public String sourceNodesetId;
		public String targetNodesetId;
	}

	public static class Query {
		public String queryString;
		public ArrayList<QueryOutputGraph> outputGraphs = new ArrayList<QueryOutputGraph>();
		public ArrayList<QueryOutputAttribute> outputAttributes = new ArrayList<QueryOutputAttribute>();
	}

	/**
	 * Each result row gives a from column, a to column and a weight column for the graph with this
	 * id.
	 */
	public static class QueryOutputGraph {
		public String id;
		public QueryColumn fromColumn;
		public QueryColumn toColumn;
		public QueryColumn weightColumn;
	}

	/**
	 * Sets the named attribute on the node from nodeColumn, in the given nodeset, to the value
	 * from valueColumn.
	 */
	public static class QueryOutputAttribute {
		public String name;
		public String nodesetId;
		public QueryColumn nodeColumn;
		public QueryColumn valueColumn;
	}

}

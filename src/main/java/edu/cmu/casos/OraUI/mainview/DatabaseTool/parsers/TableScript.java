/*
 * Holds the in-memory model of a query script: a list of metamatrix scripts, each with nodesets
 * and graphs to create and an ordered list of queries. Each query maps result columns to graph
 * links and node attributes. The nested classes are public-field holders that QueryScriptParser
 * fills when reading and walks when writing. Constructors create every list empty, so parsing can
 * append without null checks.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.util.ArrayList;
import java.util.List;

public class TableScript 
{
	private List<MetaMatrixScript> metaMatrixScripts;

	public static class MetaMatrixScript 
	{
		public String id;
		
		public boolean createNewNodes = true;
		public boolean createDeltas = false;
		
		public List<CreateNodeset> createNodesets;
		public List<CreateGraph> createGraphs;
		public List<Query> queries;

		public MetaMatrixScript()
		{
			createNodesets = new ArrayList<CreateNodeset>();
			createGraphs = new ArrayList<CreateGraph>();
			queries = new ArrayList<Query>();
		}
	}
	
	public static class CreateNodeset 
	{
		public String id;
		public String type;
	}
	
	public static class CreateGraph 
	{
		public String id;
		public String sourceNodesetId;
		public String targetNodesetId;
	}
	
	public static class DateColumn
	{
		public Column column;
		public boolean isTimePeriod;
		public String format;
	}
	
	public static class Query 
	{
		public String queryString;
		public DateColumn dateColumn;

		public List<ParsedGraph> outputGraphs;
		public List<ParsedMultiGraph> outputMultiGraphs;
		public List<ParsedAttribute> outputAttributes;
		public List<ParsedMultiAttribute> outputMultiAttributes;

		public Query()
		{
			outputGraphs = new ArrayList<ParsedGraph>();
			outputMultiGraphs = new ArrayList<ParsedMultiGraph>();
			outputAttributes = new ArrayList<ParsedAttribute>();
			outputMultiAttributes = new ArrayList<ParsedMultiAttribute>();
		}
	}
	
	public static class ParsedGraph {
		public String id;
		public Column fromColumn;
		public Column toColumn;
		public Column weightColumn;
	};
	
	public static class ParsedMultiGraph extends ParsedGraph
	{
		public Column idColumn;
		public Column fromNodesetTypeColumn;
		public Column fromNodesetColumn;
		public Column toNodesetTypeColumn;
		public Column toNodesetColumn;
	}
		
	public static class ParsedAttribute {
		
		public String name;
		public String nodesetId;
		public Column nodeColumn;
		public Column valueColumn;
		/**
		 * Defaults to text values, though QueryScriptParser overwrites it from the type attribute
		 * on every parsed attribute.
		 */
		public Type valueType = Type.TEXT;
	};
	
	public static class ParsedMultiAttribute extends ParsedAttribute
	{
		public Column nodesetColumn;
		public Column nameColumn;
	}
	 
	public static class Column 
	{
		/**
		 * Marks a column with no index. The writer treats any index from 0 up as set.
		 */
		static final int INVALID_COLUMN = -1;
		
		public int index;
		public String label;
		
		/** A list of indices that represent separate column entries for one node **/
		public List<Integer> indexList = null;
		
		/** A list of labels that represent separate column entries for one node **/
		public List<String> labelList = null;
		
		public boolean makeUnique = false;
		
		public Column()
		{
			index = INVALID_COLUMN;
		}
		
		/**
		 * Leaves label null, so validity rests on the index alone; new Column(-1) is invalid.
		 */
		public Column(int index)
		{
			this.index = index;
		}
		
		public Column(String label)
		{
			this.label = label;
			index = INVALID_COLUMN;
		}
		
		/**
		 * True when either an index or a label is set. An empty label still counts, as produced by
		 * parseQueryColumn for a present element without a label attribute.
		 */
		public boolean isValid()
		{
			return index != INVALID_COLUMN || label != null;
		}
		
		public void addIndex(int index)
		{
			// The lists are created on first add and stay null for columns that never use them, so
			// readers must check for null.
			if(indexList == null)
				indexList = new ArrayList<Integer>();
			indexList.add(new Integer(index));
		}
		
		public void addLabel(String label)
		{
			if(labelList == null)
				labelList = new ArrayList<String>();
			labelList.add(label);
		}
	}
	
	public TableScript()
	{
		metaMatrixScripts = new ArrayList<MetaMatrixScript>();
	}
	
	public void addMetaMatrixScript(MetaMatrixScript mms)
	{
		this.metaMatrixScripts.add(mms);
	}
	
	/**
	 * Returns the live list in insertion order, so changes made through it are visible in this
	 * script.
	 */
	public List<MetaMatrixScript> getMetaMatrixScripts()
	{
		return this.metaMatrixScripts;
	}
}

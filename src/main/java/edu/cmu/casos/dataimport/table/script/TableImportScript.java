package edu.cmu.casos.dataimport.table.script;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.attributes.ExistingValuePolicy;
import edu.cmu.casos.dataimport.table.diagnostic.TableImportErrorPolicy;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.dataimport.text.TextParsingOptions;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data structure that represents the settings for how to import a matrix of
 * table data. This does not contain any model data, just the import settings.
 * 
 *
 */
public class TableImportScript {

	private List<MetaMatrixScript> metaMatrixScripts = new ArrayList<MetaMatrixScript>();

	public static Column createColumn(SchemaColumnType type, Header header) {
		// GENERAL and any type without a case fall through to a plain Column.
		switch (type) {
		case NODE:
			return new NodeColumn(header);
		case NODE_DELIMITED:
			return new NodeDelimitedColumn(header);
		case NODE_TEXT:
			return new NodeTextColumn(header);
		case DATE:
			return new DateColumn(header);
		case ATTRIBUTE_VALUE:
			return new AttributeValueColumn(header);
		}
		// This fallback keeps the header in a plain GENERAL column.
		return new Column(SchemaColumnType.GENERAL, header);
	}

	public void addMetaMatrixScript(MetaMatrixScript script) {
		this.metaMatrixScripts.add(script);
	}

	public List<MetaMatrixScript> getMetaMatrixScripts() {
		return this.metaMatrixScripts;
	}

	/**
	 * Import script for the MetaMatrix XML output target.
	 * 
	 */
	public static class MetaMatrixScript {
		/**
		 * Written as the "id" attribute of the metaMatrix element and read back from it.
		 */
		public String id;

		/** Create new nodes for each query if true. **/
		public boolean createNewNodes = true;

		/** Create delta networks. **/
		public boolean createDeltas = false;

		/** Settings for how to parse from unstructured text. **/
		public TextParsingOptions unstructuredTextOptions = new TextParsingOptions();

		/**
		 * Policy for how to deal with existing property values on the network.
		 * This setting applies only when createNewNodes is set to false for any
		 * of the schemas, and is ignored if createNewNodes is true for all
		 * schemas.
		 **/
		public ExistingValuePolicy existingPropertyValuePolicy = ExistingValuePolicy.KEEP_ALL;

		/** Policy for how to deal with table import errors. **/
		public TableImportErrorPolicy errorHandlingMethod = TableImportErrorPolicy.TERMINATE_AND_REPORT;

		/** Empty nodesets to create at the start of the import. **/
		public List<NodesetInfo> createNodesets = new ArrayList<NodesetInfo>();

		/** Empty graphs to create at the start of the import. **/
		public List<GraphInfo> createGraphs = new ArrayList<GraphInfo>();

		/** Queries used to parse the input table. **/
		public List<Query> queries = new ArrayList<Query>();
	}

	/**
	 * A data query represents parsing of a particular schema in the input
	 * table, with a target of a particular output.
	 */
	public static class Query {
		/**
		 * Serialized as the text of the query's input element.
		 */
		public String queryString;

		/** Schema of the input columns. **/
		public List<Column> schema = new ArrayList<Column>();

		/**
		 * On read this is the same object as the schema entry at the date column's index, not a
		 * separate copy.
		 */
		public DateColumn dateColumn;

		/** List of parsed graphs to output. **/
		public List<ParsedGraph> outputGraphs = new ArrayList<ParsedGraph>();

		/** List of multi-graphs to output. **/
		public List<ParsedMultiGraph> outputMultiGraphs = new ArrayList<ParsedMultiGraph>();

		/** List of attributes to output. **/
		public List<ParsedAttribute> outputAttributes = new ArrayList<ParsedAttribute>();

		/** List of multi-attribute assignments to output. **/
		public List<ParsedMultiAttribute> outputMultiAttributes = new ArrayList<ParsedMultiAttribute>();
	}

	/**
	 * Represents a column in the input schema, identified by one or more
	 * headers.
	 */
	public static class Column {
		/**
		 * Fixed at construction; subclasses pass their own type so the serializer can cast by
		 * type.
		 */
		private final SchemaColumnType type;
		/**
		 * The first header is the one used for index, name and serialization; later headers are
		 * only reachable through getHeaderList.
		 */
		private final List<Header> headerList;

		public Column(SchemaColumnType type) {
			this.headerList = new ArrayList<Header>();
			this.type = type;
		}

		/**
		 * Builds a column with one header holding only an ordinal.
		 */
		public Column(SchemaColumnType type, int ordinal) {
			this(type);
			this.addHeader(new Header(ordinal));
		}

		public Column(SchemaColumnType type, Header header) {
			this(type);
			this.addHeader(header);
		}

		public Column(int ordinal) {
			this(SchemaColumnType.GENERAL, ordinal);
		}

		public SchemaColumnType getType() {
			return this.type;
		}

		/**
		 * A column with no headers is invalid; the writer skips optional invalid columns.
		 */
		public boolean isValid() {
			return !this.isEmpty();
		}

		public boolean isEmpty() {
			return this.headerList.isEmpty();
		}

		public boolean isSingle() {
			return this.headerList.size() == 1;
		}

		public boolean isMultiple() {
			return this.headerList.size() > 1;
		}

		public void addHeader(Header header) {
			this.headerList.add(header);
		}

		public void addHeaderIndex(int ordinal) {
			this.addHeader(new Header(ordinal));
		}

		public void addHeader(int ordinal, String name) {
			this.addHeader(new Header(ordinal, name));
		}

		public Header getHeader() {
			// Null when there are no headers, so callers must handle the empty case.
			return this.isEmpty() ? null : this.headerList.get(0);
		}

		public int getIndex() {
			Header header = this.getHeader();
			// -1 marks a column with no header.
			return header == null ? -1 : header.getOrdinal();
		}

		public String getName() {
			Header header = this.getHeader();
			return header == null ? null : header.getName();
		}

		public List<Header> getHeaderList() {
			return this.headerList;
		}

		public String toString() {
			return this.getHeader() == null ? "" : this.getHeader().toString();
		}
	}

	public static class NodeColumn extends Column {
		/**
		 * Written and read as the nodesetType attribute; only NODE and NODE_DELIMITED columns
		 * carry it.
		 */
		public String nodesetType;
		public String nodesetId;
		/**
		 * Neither written nor read by the script parser.
		 */
		public int nodesetSize = 0;
		/**
		 * Stored only for NODE columns; delimited columns are always read back as false.
		 */
		public boolean makeUnique = false;

		/**
		 * Used only by NODE_DELIMITED columns.
		 */
		public String delimiters;

		public NodeColumn() {
			super(SchemaColumnType.NODE);
		}

		public NodeColumn(Header header) {
			super(SchemaColumnType.NODE, header);
		}

		/**
		 * Lets NodeDelimitedColumn reuse the nodeset fields under its own type.
		 */
		protected NodeColumn(SchemaColumnType type) {
			super(type);
		}

		protected NodeColumn(SchemaColumnType type, Header header) {
			super(type, header);
		}
	}

	public static class NodeDelimitedColumn extends NodeColumn {
		public NodeDelimitedColumn() {
			super(SchemaColumnType.NODE_DELIMITED);
		}

		public NodeDelimitedColumn(Header header) {
			super(SchemaColumnType.NODE_DELIMITED, header);
		}
	}

	/**
	 * Extends Column, not NodeColumn, so it has no nodeset fields and the writer saves only its
	 * index and label.
	 */
	public static class NodeTextColumn extends Column {
		public NodeTextColumn() {
			super(SchemaColumnType.NODE_TEXT);
		}

		public NodeTextColumn(Header header) {
			super(SchemaColumnType.NODE_TEXT, header);
		}
	}

	public static class DateColumn extends Column {
		/**
		 * Must be set before writing; the writer reads its type and format string without a null
		 * check.
		 */
		public DateInfo dateInfo;

		public DateColumn() {
			super(SchemaColumnType.DATE);
		}

		public DateColumn(Header header) {
			super(SchemaColumnType.DATE, header);
		}
	}

	public static class AttributeValueColumn extends Column {
		public AttributeValueColumn() {
			super(SchemaColumnType.ATTRIBUTE_VALUE);
		}

		public AttributeValueColumn(Header header) {
			super(SchemaColumnType.ATTRIBUTE_VALUE, header);
		}
	}

	/** Represents a column to be parsed for one graph. **/
	public static class ParsedGraph {

		/** Name of the graph in the output. **/
		public String id;

		/**
		 * If true, the graph type ("agent-to-knowledge", etc.) should be used
		 * as the second part of the graph id if the id exists and the type
		 * otherwise not, separated by a dash. Otherwise, the graph id should be
		 * used as is, or the graph type if it does not exist.
		 **/
		public boolean appendGraphTypeToId = false;

		/**
		 * Optional; written only when non-null and holding a header.
		 */
		public Column idColumn;
		public Column fromColumn;
		public Column toColumn;

		/**
		 * Optional like idColumn.
		 */
		public Column weightColumn;
	}

	/**
	 * Neither the parser reads nor writes these columns, so they are lost in a round trip.
	 */
	public static class ParsedMultiGraph extends ParsedGraph {
		public Column fromNodesetTypeColumn;
		public Column fromNodesetColumn;
		public Column toNodesetTypeColumn;
		public Column toNodesetColumn;
	}

	public static class ParsedAttribute {
		public String name;
		public Column nodeColumn;
		public Column valueColumn;
		/**
		 * Written as the tag name of the type and read back with fromString.
		 */
		public IPropertyIdentity.Type valueType = IPropertyIdentity.Type.TEXT;
	}

	public static class ParsedMultiAttribute {
		public Column nodesetTypeColumn;
		public Column nodesetIdColumn;
		public Column nodeIdColumn;
		public Column attributeNameColumn;
		public Column attributeTypeColumn;
		public Column attributeValueColumn;
	}
}

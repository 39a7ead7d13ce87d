/*
 * Converts a TableImportScript to and from an XML file using JDOM. Writing goes from
 * createDocument down through one helper per nested object, and each helper builds the element for
 * one part of the script. Reading builds a SAX document, then parse walks the root's metaMatrix
 * children and fills MetaMatrixScript, Query and Column objects through the matching parse
 * methods. A root-level foreach element is parsed into every metaMatrix script before that
 * script's own element, so its content acts as shared defaults that the script's own element then
 * overrides or adds to. Missing attributes are read as empty strings and missing column elements
 * as empty GENERAL columns, so most absent values never reach callers as null.
 */
package edu.cmu.casos.dataimport.table.script;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.DateType;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Reader and writer for table import script files.
 * 
 * 
 */
public class TableImportScriptParser {
	/**
	 * Tag names shared by the writer and the reader. The reader compares most child names ignoring
	 * case, but the getChild and getChildren lookups match exactly.
	 */
	final static String ROOT_ELEMENT = "queryScript";
	final static String ELEMENT_FOREACH = "foreach";

	final static String ELEMENT_METAMATRIX = "metaMatrix";
	final static String ELEMENT_CREATE = "create";
	final static String ELEMENT_CREATE_NODESET = "nodeset";
	final static String ELEMENT_CREATE_GRAPH = "graph";

	final static String ELEMENT_QUERY = "query";

	final static String ELEMENT_QUERY_INPUT = "input";
	final static String ELEMENT_QUERY_DATE = "date";

	final static String ELEMENT_QUERY_OUTPUT = "output";
	final static String ELEMENT_QUERY_OUTPUT_GRAPH = "graph";
	final static String ELEMENT_QUERY_OUTPUT_ATTRIBUTE = "attribute";

	final static String ELEMENT_SCHEMA = "schema";

	/**
	 * Builds the whole element tree in memory first, then pretty-prints it. The try-with-resources
	 * block closes the stream even if output fails.
	 */
	public void write(TableImportScript script, String outputFile)
			throws Exception {
		Document doc = this.createDocument(script);
		try (FileOutputStream out = new FileOutputStream(new File(outputFile))) {
			XMLOutputter xmloutputter = new XMLOutputter(Format.getPrettyFormat());
			xmloutputter.output(doc, out);
		}
	}

	/** Create a JDOM document from the script data structure. **/
	private Document createDocument(TableImportScript script) {
		// Adds one metaMatrix child per script, in list order, which is the order parse reads them
		// back.
		Element root = new Element(TableImportScriptParser.ROOT_ELEMENT);
		for (TableImportScript.MetaMatrixScript metaMatrixScript : script
				.getMetaMatrixScripts()) {
			root.addContent(this.createMetaMatrixScriptElement(metaMatrixScript));
		}
		return new Document(root);
	}

	/**
	 * Create an XML element from a MetaMatrixScript object.
	 * 
	 * @param script
	 *            The parsed settings.
	 * @return Equivalent XML element.
	 */
	private Element createMetaMatrixScriptElement(
			TableImportScript.MetaMatrixScript script) {
		Element scriptElement = new Element(
				TableImportScriptParser.ELEMENT_METAMATRIX);
		// Always writes exactly one create element per script, even when both lists are empty; the
		// reader accepts any number of create elements.
		scriptElement.setAttribute("id", script.id);
		scriptElement.addContent(this.createMetaMatrixCreateElement(
				script.createNodesets, script.createGraphs));

		for (TableImportScript.Query query : script.queries) {
			scriptElement.addContent(this.createMetaMatrixQueryElement(query));
		}

		return scriptElement;
	}

	/** Create the XML elements for the create input element. **/
	private Element createMetaMatrixCreateElement(List<NodesetInfo> nodesets,
			List<GraphInfo> graphs) {
		Element createElement = new Element(
				TableImportScriptParser.ELEMENT_CREATE);
		for (NodesetInfo nodesetInfo : nodesets) {
			Element nodesetElement = new Element(
					TableImportScriptParser.ELEMENT_CREATE_NODESET);

			// Graphs are written by nodeset id only. On read, parseCreateGraph rebuilds each
			// NodesetInfo from that id alone.
			nodesetElement.setAttribute("type", nodesetInfo.type.toString());
			nodesetElement.setAttribute("id", nodesetInfo.id);

			createElement.addContent(nodesetElement);
		}

		for (GraphInfo graphInfo : graphs) {
			Element graphElement = new Element(
					TableImportScriptParser.ELEMENT_CREATE_GRAPH);

			graphElement.setAttribute("sourceNodesetId",
					graphInfo.sourceNodeset.id);
			graphElement.setAttribute("targetNodesetId",
					graphInfo.targetNodeset.id);
			graphElement.setAttribute("id", graphInfo.id);

			createElement.addContent(graphElement);
		}

		return createElement;
	}

	/** Create the XML elements for a metamatrix query. **/
	private Element createMetaMatrixQueryElement(
			TableImportScript.Query query) {
		Element queryElement = new Element(
				TableImportScriptParser.ELEMENT_QUERY);

		Element inputElement = new Element(
				TableImportScriptParser.ELEMENT_QUERY_INPUT);
		// Children are added in the order schema, date, input, output. The reader looks each one
		// up by name, so this order does not matter for reading.
		inputElement.setText(query.queryString);

		Element schemaElement = new Element(
				TableImportScriptParser.ELEMENT_SCHEMA);
		for (TableImportScript.Column column : query.schema) {
			Element columnElement = this.createSchemaColumnElement(column);
			schemaElement.addContent(columnElement);
		}
		queryElement.addContent(schemaElement);

		if (query.dateColumn != null) {
			Element dateElement = new Element(
					TableImportScriptParser.ELEMENT_QUERY_DATE);
			dateElement.addContent(this.createColumnElement(
					query.dateColumn, "column"));
			// Requires dateInfo on the date column to be set. The format text is written for
			// reference only, because parseQuery takes the DateInfo from the schema column
			// instead.
			dateElement.addContent(new Element("format").setText(query.dateColumn.dateInfo.getDateFormatString()));
			queryElement.addContent(dateElement);
		}

		Element outputElement = new Element(
				TableImportScriptParser.ELEMENT_QUERY_OUTPUT);
		// Only outputGraphs and outputAttributes are written, matching the two output kinds that
		// parseQueryOutput recognises.
		for (TableImportScript.ParsedGraph graph : query.outputGraphs) {
			Element edgeElement = this.createMetaMatrixQueryOutputGraph(graph);
			outputElement.addContent(edgeElement);
		}

		for (TableImportScript.ParsedAttribute attribute : query.outputAttributes) {
			Element attributeElement = this.createMetaMatrixQueryOutputAttributes(attribute);
			outputElement.addContent(attributeElement);
		}

		queryElement.addContent(inputElement);
		queryElement.addContent(outputElement);

		return queryElement;
	}

	/**
	 * Create a valid schema column element.
	 **/
	private Element createSchemaColumnElement(TableImportScript.Column column) {
		Element columnElement = this.createColumnElement(column, "column");

		SchemaColumnType type = column.getType();
		// Uses the enum constant name such as NODE_DELIMITED, not the display label, because
		// SchemaColumnType.parseString matches on names.
		columnElement.setAttribute("type", column.getType().name());

		// The cast holds for both types because NodeDelimitedColumn extends NodeColumn and
		// createColumn builds those classes for these types.
		if (type == SchemaColumnType.NODE || type == SchemaColumnType.NODE_DELIMITED) {
			TableImportScript.NodeColumn nodeColumn = (TableImportScript.NodeColumn)column;
			columnElement.setAttribute("nodesetId", nodeColumn.nodesetId);
			columnElement.setAttribute("nodesetType",
					nodeColumn.nodesetType);
			
			// Distinguish the cases where this is a delimited list or
			// a monolithic column of nodes
			// by putting in either the makeUnique or delimiter properties
			if (type == SchemaColumnType.NODE_DELIMITED)
			{
				// NODE_DELIMITED columns get only delimiters, and NODE columns get only
				// makeUnique. The reader forces makeUnique to false for delimited columns.
				columnElement.setAttribute("delimiters", nodeColumn.delimiters);
			} else {
				columnElement.setAttribute("makeUnique", Boolean.valueOf(nodeColumn.makeUnique).toString());
			}
			
		} else if (type == SchemaColumnType.DATE) {
			TableImportScript.DateColumn dateColumn = (TableImportScript.DateColumn) column;
			columnElement.setAttribute("dateType",
					dateColumn.dateInfo.getDateType().name());
			// The format string is omitted when empty. The reader only looks for it when the date
			// type is DATE_STRING.
			if (StringUtils.isNotEmpty(dateColumn.dateInfo
					.getDateFormatString())) {
				columnElement.setAttribute("formatString",
						dateColumn.dateInfo.getDateFormatString());
			}
		}

		return columnElement;
	}

	/**
	 * Create a valid MetaMatrix query graph element.
	 **/
	private Element createMetaMatrixQueryOutputGraph(
			TableImportScript.ParsedGraph graph) {
		Element graphElement = new Element(
				TableImportScriptParser.ELEMENT_QUERY_OUTPUT_GRAPH);
		graphElement.setAttribute("id", graph.id);

		graphElement
				.addContent(this.createColumnElement(graph.fromColumn, "fromColumn"));
		graphElement
				.addContent(this.createColumnElement(graph.toColumn, "toColumn"));
		// The from and to columns are always written. The id and weight columns are written only
		// when present and holding at least one header. Absent columns read back as empty GENERAL
		// columns, which fail isValid, so they stay omitted on a later write.
		if (graph.idColumn != null && graph.idColumn.isValid()) {
			graphElement
					.addContent(this.createColumnElement(graph.idColumn, "idColumn"));
		}
		if (graph.weightColumn != null && graph.weightColumn.isValid()) {
			graphElement.addContent(this.createColumnElement(graph.weightColumn,
					"weightColumn"));
		}

		return graphElement;
	}

	/**
	 * Create a valid MetaMatrix query attribute element.
	 **/
	private Element createMetaMatrixQueryOutputAttributes(
			TableImportScript.ParsedAttribute attribute) {
		Element attributeElement = new Element(
				TableImportScriptParser.ELEMENT_QUERY_OUTPUT_ATTRIBUTE);

		attributeElement.setAttribute("name", attribute.name);
		attributeElement.setAttribute("type",
				attribute.valueType.getTagName());

		attributeElement.addContent(this.createColumnElement(
				attribute.nodeColumn, "nodeColumn"));
		attributeElement.addContent(this.createColumnElement(
				attribute.valueColumn, "valueColumn"));

		return attributeElement;
	}

	/**
	 * Create a new column element with the given tag name.
	 **/
	private Element createColumnElement(TableImportScript.Column column,
			String name) {
		Element element = new Element(name);
		// getIndex returns -1 for a column with no header, and parseIndexAttribute reads that back
		// as -1. Only the first header is written, so extra headers on a multi-header column are
		// not stored.
		element.setAttribute("index", String.valueOf(column.getIndex()));
		element.setAttribute("label", column.getName());
		return element;
	}

	/**
	 * Parses the file and fills a fresh TableImportScript. Problems with the XML or its contents
	 * surface as exceptions rather than as a partial result.
	 */
	public TableImportScript read(String fileName) throws Exception {
		// get a new SAXBuilder
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or load external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// With these SAX features off, the parser does not fetch external entities or load
		// external DTDs referenced by the file.
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// build the file
		Document doc = builder.build(fileName);

		// verify document creation
		if (doc == null) {
			throw new Exception("Could not build the XML script parser.");
		}

		TableImportScript script = new TableImportScript();
		// Only the root element is passed on; its own name is not checked against ROOT_ELEMENT.
		this.parse(doc.getRootElement(), script);

		return script;
	}

	void parse(Element rootElement, TableImportScript script) throws Exception {
		List<?> children = rootElement.getChildren();
		// Only the first foreach child is used. The main loop below also visits it but skips it
		// because its name is not metaMatrix.
		Element forEachElement = rootElement.getChild("foreach");

		for (Element childElement : (List<Element>) children) {
			TableImportScript.MetaMatrixScript metaMatrixScript;
			if (childElement.getName().equalsIgnoreCase(
					TableImportScriptParser.ELEMENT_METAMATRIX)) {
				metaMatrixScript = new TableImportScript.MetaMatrixScript();
				// The foreach content is parsed first, so the metaMatrix element's own values land
				// on top. Its id replaces the foreach id, even with an empty string when absent.
				// Its create entries are appended after the foreach ones, and its queries merge by
				// position.
				this.parseMetaMatrix(forEachElement, metaMatrixScript);
				this.parseMetaMatrix(childElement, metaMatrixScript);
				script.addMetaMatrixScript(metaMatrixScript);
			}
		}
	}

	private TableImportScript.MetaMatrixScript parseMetaMatrix(
			Element element, TableImportScript.MetaMatrixScript metaMatrix)
			throws Exception {
		// A null element, such as a missing foreach, leaves the script unchanged.
		if (element != null) {
			metaMatrix.id = this.safeGetValue(element, "id");

			for (Element childElement : (List<Element>) element
					.getChildren(TableImportScriptParser.ELEMENT_CREATE)) {
				this.parseCreate(childElement, metaMatrix);
			}

			List<Element> queryElements = element
					.getChildren(TableImportScriptParser.ELEMENT_QUERY);
			// Queries merge by position. For example, with 2 foreach queries and 3 own queries,
			// own queries 0 and 1 are parsed into the existing objects and query 2 is appended.
			// With only 1 own query, foreach query 1 stays as it was.
			for (int i = 0; i < queryElements.size(); ++i) {
				if (i < metaMatrix.queries.size()) {
					// Reuse the existing query object.
					this.parseQuery(queryElements.get(i),
							metaMatrix.queries.get(i));

				} else {
					// Add a newly parsed query.
					metaMatrix.queries.add(this.parseQuery(queryElements.get(i)));
				}
			}
		}

		return metaMatrix;
	}

	private void parseCreate(Element element, TableImportScript.MetaMatrixScript script) {
		if (element != null) {
			for (Element childElement : (List<Element>) element
					.getChildren()) {
				// Names are matched ignoring case, and children that are neither nodeset nor graph
				// are skipped.
				if (childElement.getName().equalsIgnoreCase(
						TableImportScriptParser.ELEMENT_CREATE_NODESET)) {
					script.createNodesets.add(this
							.parseCreateNodeset(childElement));
				} else if (childElement.getName().equalsIgnoreCase(
						TableImportScriptParser.ELEMENT_CREATE_GRAPH)) {
					script.createGraphs.add(this.parseCreateGraph(childElement));
				}
			}
		}
	}

	private NodesetInfo parseCreateNodeset(Element element) {
		NodesetInfo nodeset = new NodesetInfo();
		nodeset.id = this.safeGetValue(element, "id");
		// A missing type attribute passes an empty string to NodesetType.parse.
		nodeset.type = NodesetType.parse(this.safeGetValue(
				element, "type"));
		return nodeset;
	}

	private GraphInfo parseCreateGraph(Element element) {
		GraphInfo graph = new GraphInfo();
		graph.id = this.safeGetValue(element, "id");
		// The source and target NodesetInfo objects carry only the ids read here.
		graph.sourceNodeset = new NodesetInfo(this.safeGetValue(element,
				"sourceNodesetId"));
		graph.targetNodeset = new NodesetInfo(this.safeGetValue(element,
				"targetNodesetId"));
		return graph;
	}

	private TableImportScript.Query parseQuery(Element element)
			throws Exception {
		return this.parseQuery(element, new TableImportScript.Query());
	}

	private TableImportScript.Query parseQuery(Element element,
			TableImportScript.Query query) throws Exception {
		// On a reused query, the input text is replaced only if this element has an input child.
		// Output graphs and attributes are appended after any the query already holds.
		this.parseQueryInput(element
				.getChild(TableImportScriptParser.ELEMENT_QUERY_INPUT), query);

		// The schema is replaced, not merged, so a reused query takes the later element's columns;
		// a query element without a schema element keeps the columns it has.
		Element schemaElement = element.getChild(TableImportScriptParser.ELEMENT_SCHEMA);
		if (schemaElement != null) {
			query.schema = this.parseSchemaColumns(schemaElement);
		}

		Element dateElement = element
				.getChild(TableImportScriptParser.ELEMENT_QUERY_DATE);
		// The date column is looked up by its index as a position in the schema list that was just
		// parsed or kept. For example, index 2 selects query.schema.get(2). That entry must be a
		// DATE column, or the cast fails; an index outside the list makes the get call throw.
		if (dateElement != null) {
			Element dateColumnElement = dateElement.getChild("column");
			if (dateColumnElement != null) {
				TableImportScript.Column dateColumn = this
						.parseColumn(dateColumnElement);
				query.dateColumn = (TableImportScript.DateColumn) query.schema
						.get(dateColumn.getIndex());
			}
		}

		this.parseQueryOutput(element
				.getChild(TableImportScriptParser.ELEMENT_QUERY_OUTPUT), query);

		return query;
	}

	private void parseQueryInput(Element element,
			TableImportScript.Query query) {
		if (element != null) {
			// getValue returns all text content of the input element, including text inside any
			// nested elements.
			query.queryString = element.getValue();
		}
	}

	private void parseQueryOutput(Element element,
			TableImportScript.Query query) {
		if (element != null) {
			for (Element childElement : (List<Element>) element
					.getChildren()) {
				if (childElement.getName().equalsIgnoreCase(
						TableImportScriptParser.ELEMENT_QUERY_OUTPUT_GRAPH)) {
					// Each recognised child is appended in document order; children with other
					// names are ignored.
					query.outputGraphs.add(this
							.parseQueryOutputGraph(childElement));
				} else if (childElement
						.getName()
						.equalsIgnoreCase(
								TableImportScriptParser.ELEMENT_QUERY_OUTPUT_ATTRIBUTE)) {
					query.outputAttributes.add(this
							.parseQueryOutputAttribute(childElement));
				}
			}
		}
	}

	private TableImportScript.ParsedGraph parseQueryOutputGraph(Element element) {
		TableImportScript.ParsedGraph graph = new TableImportScript.ParsedGraph();
		graph.id = this.safeGetValue(element, "id");

		// Missing column elements come back from parseColumn as empty GENERAL columns rather than
		// null, so later code can call isValid on them directly.
		graph.fromColumn = this
				.parseColumn(element.getChild("fromColumn"));
		graph.toColumn = this
				.parseColumn(element.getChild("toColumn"));

		graph.weightColumn = this
				.parseColumn(element.getChild("weightColumn"));
		graph.idColumn = this
				.parseColumn(element.getChild("idColumn"));

		return graph;
	}

	private TableImportScript.ParsedAttribute parseQueryOutputAttribute(
			Element element) {
		TableImportScript.ParsedAttribute attribute = new TableImportScript.ParsedAttribute();

		attribute.name = this.safeGetValue(element, "name");
		// A missing type attribute passes an empty string to fromString.
		attribute.valueType = IPropertyIdentity.Type.fromString(this.safeGetValue(
				element, "type"));

		attribute.nodeColumn = this.parseColumn(element
				.getChild("nodeColumn"));
		attribute.valueColumn = this.parseColumn(element
				.getChild("valueColumn"));

		return attribute;
	}

	/** Gets a string value if the element exists, otherwise returns empty. **/
	String safeGetValue(Element element, String attribute) {
		// Never returns null. A null element or a missing attribute both give an empty string,
		// which is why ids and labels read from incomplete files come back as empty strings.
		String value = "";
		if (element != null) {
			value = element.getAttributeValue(attribute);
			if (value == null) {
				value = "";
			}
		}

		return value;
	}

	boolean safeGetBooleanValue(Element element, String attribute,
			boolean defaultValue) {
		// The default applies only when the attribute is missing. A present value follows
		// Boolean.parseBoolean, so "TRUE" gives true but "yes" or "1" gives false.
		boolean value = defaultValue;
		if (element != null) {
			String stringValue = element.getAttributeValue(attribute);
			if (stringValue != null) {
				value = Boolean.parseBoolean(stringValue);
			}
		}

		return value;
	}

	int parseIndexAttribute(Element element) {
		// A missing or empty index gives 0, which points at the first column. A non-numeric value
		// makes Integer.parseInt throw NumberFormatException.
		int index = 0;
		if (element != null) {
			String stringValue = this.safeGetValue(element, "index");
			if (stringValue.length() > 0) {
				index = Integer.parseInt(stringValue);
			}
		}

		return index;
	}

	private TableImportScript.Column parseSchemaColumn(Element element)
			throws Exception {
		// A type is required. It is matched ignoring case against enum constant names, so
		// "node_delimited" is accepted but a display label such as "Node IDs" is rejected with an
		// exception.
		if (element == null) {
			return null;
		}
		String typeValue = element.getAttributeValue("type");
		if (typeValue == null) {
			throw new Exception("Schema column has no type.");
		}

		SchemaColumnType type = SchemaColumnType.parseString(typeValue);
		if (type == null) {
			throw new Exception("Schema column has an unrecognized column type: "
					+ typeValue);
		}

		Header header = new Header(this.parseIndexAttribute(element),
				this.safeGetValue(element, "label"));
		// createColumn returns the subclass that matches the type, which is what makes the casts
		// below hold.
		TableImportScript.Column column = TableImportScript.createColumn(type,
				header);
		if (type == SchemaColumnType.NODE) {
			((TableImportScript.NodeColumn) column).nodesetType = this.safeGetValue(
					element, "nodesetType");
			((TableImportScript.NodeColumn) column).nodesetId = this.safeGetValue(
					element, "nodesetId");
			((TableImportScript.NodeColumn) column).makeUnique = this.safeGetBooleanValue(
					element, "makeUnique", false);
		}
		//Handle nodelist-as-delimited cell value case
		else if (type == SchemaColumnType.NODE_DELIMITED) {
			((TableImportScript.NodeDelimitedColumn) column).nodesetType = this.safeGetValue(
					element, "nodesetType");
			((TableImportScript.NodeDelimitedColumn) column).nodesetId = this.safeGetValue(
					element, "nodesetId");
			((TableImportScript.NodeDelimitedColumn) column).makeUnique = false;
			((TableImportScript.NodeDelimitedColumn) column).delimiters = this.safeGetValue(
					element, "delimiters");
		} else if (type == SchemaColumnType.DATE) {
			// DateType.valueOf throws IllegalArgumentException when dateType is missing, because
			// it is read as an empty string, or when the value is not an exact constant name. The
			// format string is read only for DATE_STRING dates.
			TableImportScript.DateColumn dateColumn = (TableImportScript.DateColumn) column;
			DateType dateType = DateType.valueOf(this.safeGetValue(element,
					"dateType"));
			dateColumn.dateInfo = new DateInfo(dateType);
			if (dateColumn.dateInfo.getDateType() == DateType.DATE_STRING) {
				dateColumn.dateInfo.setDateFormatString(this.safeGetValue(
						element, "formatString"));
			}
		}

		return column;
	}

	/**
	 * Used for the date, output and attribute columns, which keep only an index and label and are
	 * always typed GENERAL. A missing element gives a column with no header, whose getIndex is -1.
	 */
	private TableImportScript.Column parseColumn(Element element) {
		if (element == null) {
			return new TableImportScript.Column(SchemaColumnType.GENERAL);
		}

		Header header = new Header(this.parseIndexAttribute(element),
				this.safeGetValue(element, "label"));
		return new TableImportScript.Column(SchemaColumnType.GENERAL, header);
	}

	private List<TableImportScript.Column> parseSchemaColumns(Element element)
			throws Exception {
		// Only child elements named exactly "column" are read. List position follows document
		// order, and the date lookup in parseQuery relies on that position.
		List<TableImportScript.Column> columns = new ArrayList<TableImportScript.Column>();
		for (Element columnElement : (List<Element>) element
				.getChildren("column")) {
			columns.add(this.parseSchemaColumn(columnElement));
		}
		return columns;
	}
}

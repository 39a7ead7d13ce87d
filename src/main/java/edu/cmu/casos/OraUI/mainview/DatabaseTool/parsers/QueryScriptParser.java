/*
 * Converts a TableScript to and from an XML query script using JDOM. The write path walks the
 * model from the top down. It builds one element per metamatrix script, holding a create block and
 * its queries, and pretty-prints the tree to a file. The read path walks the root's children into
 * a fresh TableScript, first seeding each metamatrix from the root's foreach element and then
 * merging in the metamatrix element's own content. The helpers at the end turn missing elements or
 * attributes into defaults rather than nulls.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateNodeset;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.DateColumn;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.MetaMatrixScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedAttribute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Query;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class QueryScriptParser 
{
	static final String ROOT_ELEMENT = "queryScript";
	static final String ELEMENT_FOREACH = "foreach";
	
	static final String ELEMENT_METAMATRIX = "metaMatrix";
	
	static final String ELEMENT_CREATE = "create";
	static final String ELEMENT_CREATE_NODESET = "nodeset";
	static final String ELEMENT_CREATE_GRAPH = "graph";
	
	static final String ELEMENT_QUERY = "query";
	static final String ELEMENT_QUERY_INPUT = "input";
	static final String ELEMENT_QUERY_DATE = "date";
	static final String ELEMENT_QUERY_OUTPUT = "output";
	static final String ELEMENT_QUERY_OUTPUT_GRAPH = "graph";
	static final String ELEMENT_QUERY_OUTPUT_ATTRIBUTE = "attribute";
	
	/*----------------------------
	 * Output Route
	 *----------------------------*/
    public void write(TableScript ts, String filepath) throws Exception
    {
    	// The whole tree is built in memory before the file is opened, so a failure while building
    	// it leaves no file behind.
    	Document doc = createDocument(ts);
    			
    	File outputFile = new File(filepath);
    	FileOutputStream outputStream = new FileOutputStream(outputFile);

    	XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
    	outputter.output(doc, outputStream);
    	
    	outputStream.close();
    }
    
    private Document createDocument(TableScript ts)
    {
    	// No foreach element is written. A script read from a foreach template therefore comes
    	// back out with the shared content copied into every metamatrix element.
    	Element root = new Element(ROOT_ELEMENT);
    	
    	// add the metamatrix scripts
    	for(MetaMatrixScript mms : ts.getMetaMatrixScripts())
    		root.addContent(createMetaMatrixScriptElement(mms));
    	
    	return new Document(root);    	
    }
    
    private Element createMetaMatrixScriptElement(MetaMatrixScript mms)
    {
    	Element element = new Element(ELEMENT_METAMATRIX);
    	element.setAttribute("id", mms.id);

    	// Exactly one create element is written per script, even when both lists are empty.
    	element.addContent(createMetaMatrixCreateElement(mms.createNodesets, mms.createGraphs));
    	// add queries
    	for(Query q : mms.queries)
    		element.addContent(createMetaMatrixQueryElement(q));
    	return element;
    }
    
    private Element createMetaMatrixCreateElement(List<CreateNodeset> createNodesets, List<CreateGraph> createGraphs)
    {
    	Element element = new Element(ELEMENT_CREATE);
    	// add sets
    	for(CreateNodeset cns : createNodesets)
    	{
    		Element child = new Element(ELEMENT_CREATE_NODESET);
    		child.setAttribute("type", cns.type);
    		child.setAttribute("id", cns.id);
    		element.addContent(child);
    	}
    	// add graphs
    	for(CreateGraph cg : createGraphs)
    	{
    		Element child = new Element(ELEMENT_CREATE_GRAPH);
    		child.setAttribute("sourceNodesetId", cg.sourceNodesetId);
    		child.setAttribute("targetNodesetId", cg.targetNodesetId);
    		child.setAttribute("id", cg.id);
    		element.addContent(child);
    	}
    	return element;
    }
    
    private Element createMetaMatrixQueryElement(Query q)
    {
    	Element element = new Element(ELEMENT_QUERY);
    	
    	// Write input child
    	Element input = new Element(ELEMENT_QUERY_INPUT);
    	input.setText(q.queryString);
    	
    	// Write Date child
    	if(q.dateColumn != null)
    	{
    		Element date = new Element(ELEMENT_QUERY_DATE);
    		date.addContent(createColumnElement(q.dateColumn.column, "column"));
    		date.addContent(new Element("format").setText(q.dateColumn.format));
    		// The date element is added before input and output, so it comes first in the file.
    		// The reader looks children up by name, so this order does not matter when reading.
    		element.addContent(date);
    	}
    	
    	// Write output children
    	Element output = new Element(ELEMENT_QUERY_OUTPUT);
    	// Graphs are written before attributes. parseQueryOutput accepts them in any order and
    	// keeps each kind in its own list.
    	for(ParsedGraph graph : q.outputGraphs)
    		output.addContent(createMetaMatrixQueryOutputGraph(graph));
    	for(ParsedAttribute attr : q.outputAttributes)
    		output.addContent(createMetaMatrixQueryOutputAttributes(attr));
    	
    	// Set input and output elements
    	element.addContent(input);
    	element.addContent(output);
    	return element;
    }
    
    private Element createMetaMatrixQueryOutputGraph(ParsedGraph graph)
    {
    	Element element = new Element(ELEMENT_QUERY_OUTPUT_GRAPH);
    	element.setAttribute("id", graph.id);
    	element.addContent(createColumnElement(graph.fromColumn, "fromColumn"));
    	element.addContent(createColumnElement(graph.toColumn, "toColumn"));
    	// The reader yields an invalid Column (index -1, null label) when no weightColumn element
    	// exists. This check keeps such a column from being written back as an empty element.
    	if(graph.weightColumn != null && graph.weightColumn.isValid())
    		element.addContent(createColumnElement(graph.weightColumn, "weightColumn"));
    	
    	return element;
    }
    
    private Element createMetaMatrixQueryOutputAttributes(ParsedAttribute attr)
    {
    	Element element = new Element(ELEMENT_QUERY_OUTPUT_ATTRIBUTE);
    	element.setAttribute("nodesetId", attr.nodesetId);
    	element.setAttribute("name", attr.name);
    	element.setAttribute("type", attr.valueType.getTagName());
    	element.addContent(createColumnElement(attr.nodeColumn, "nodeColumn"));
    	element.addContent(createColumnElement(attr.valueColumn, "valueColumn"));
    	
    	return element;
    }
    
    private Element createColumnElement(Column column, String name)
    {
    	Element element = new Element(name);
    	// A negative index means no index is set. parseIndexAttribute reads a missing index as 0,
    	// so a column with label "Name" and index -1 reads back with index 0 and label "Name".
    	if(column.index >= 0)
    		element.setAttribute("index", String.valueOf(column.index));
    	// write the label attribute only if a label exists
    	if(column.label != null &&  !column.label.isEmpty())
    		element.setAttribute("label", column.label);
    	// makeUnique is always written as "true" or "false", which safeGetBooleanValue reads back
    	// exactly.
    	element.setAttribute("makeUnique", String.valueOf(column.makeUnique));
    	
    	return element;
    }
    
	/*----------------------------
	 * Input Route
	 *----------------------------*/
    public TableScript read(String filepath) throws Exception
    {
    	SAXBuilder builder = new SAXBuilder();
    	// do not resolve external entities or DTDs
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    	// Unreadable or malformed input makes build throw, so read fails with an exception rather
    	// than returning a partial script.
    	Document mainDoc = builder.build(filepath);  
    	if(mainDoc == null)
    		throw new Exception("Could not build the XML script parser.");

    	TableScript ts = new TableScript();
    	parse(mainDoc.getRootElement(), ts);
    	return ts;
    }

    void parse(Element mainRoot, TableScript ts)
    {
    	// getChild matches "foreach" exactly and takes only the first such child, while metamatrix
    	// children below are matched ignoring case. A missing foreach is null, which
    	// parseMetaMatrix treats as nothing to merge.
    	List<Element> children = mainRoot.getChildren();

    	// add metamatrices from foreach element
    	Element foreach = mainRoot.getChild(ELEMENT_FOREACH);
    	for(Element child : children)
    	{
    		// each metamatrix should have its own element
    		if(child.getName().equalsIgnoreCase(ELEMENT_METAMATRIX))
    		{
    			// Each metamatrix gets a fresh script, so the foreach content is parsed again into
    			// each one. Example: a foreach with one nodeset and two metamatrix elements that
    			// each add one nodeset give two scripts with two nodesets each.
    			MetaMatrixScript mms = new MetaMatrixScript();
    			// get the data from the foreach element
       			parseMetaMatrix(foreach, mms);
       			// get the data from the metamatrix element
    			parseMetaMatrix(child, mms);
    			// add it to our list
    			ts.addMetaMatrixScript(mms);
    		}
    	}
    }
    
	/**
	 * Merges parent into mms and returns mms unchanged when parent is null. The id is overwritten,
	 * with "" when parent has no id attribute. Nodesets and graphs from every create child are
	 * appended, and queries are matched by position.
	 */
	private MetaMatrixScript parseMetaMatrix(Element parent, MetaMatrixScript mms)
	{
    	if(parent == null)
    		return mms;
		mms.id = safeGetValue(parent, "id");
		
		// get all create elements
		for(Element child : (List<Element>) parent.getChildren(ELEMENT_CREATE))
			parseCreate(child, mms);

		// get all query elements
		List<Element> queries = parent.getChildren(ELEMENT_QUERY);
		// Example: a foreach with two queries and a metamatrix with three. The first two
		// metamatrix queries merge into the foreach ones and the third is appended, giving three
		// queries.
		for(int i = 0; i < queries.size(); i++)
		{
			// if this is a previous query, add the data in the element children to the same query.
			if(i < mms.queries.size())
				parseQuery(queries.get(i), mms.queries.get(i));
			else
				mms.queries.add(parseQuery(queries.get(i)));
		}
		return mms;
	}
	
	private void parseCreate(Element parent, MetaMatrixScript mms)
	{
    	if(parent == null)
    		return;
		// Children with any other name are ignored, and names are compared ignoring case.
		for(Element child : (List<Element>) parent.getChildren())
		{
			if(child.getName().equalsIgnoreCase(ELEMENT_CREATE_NODESET))
				mms.createNodesets.add(parseCreateNodeset(child));
			else if(child.getName().equalsIgnoreCase(ELEMENT_CREATE_GRAPH))
				mms.createGraphs.add(parseCreateGraph(child));
		}
	}
	
	private CreateNodeset parseCreateNodeset(Element parent)
	{
		CreateNodeset cns = new CreateNodeset();
		cns.id = safeGetValue(parent, "id");
		cns.type = safeGetValue(parent, "type");
		return cns;
	}
	
	private CreateGraph parseCreateGraph(Element parent)
	{
		CreateGraph cg = new CreateGraph();
		cg.id = safeGetValue(parent, "id");
		cg.sourceNodesetId = safeGetValue(parent, "sourceNodesetId");
		cg.targetNodesetId = safeGetValue(parent, "targetNodesetId");
		return cg;
	}
	
	private Query parseQuery(Element parent)
	{
		return parseQuery(parent, new Query());
	}
	
	/**
	 * Input and date replace earlier values only when their elements are present. Output graphs
	 * and attributes are appended, so a foreach query's outputs stay alongside the metamatrix
	 * query's own.
	 */
	private Query parseQuery(Element parent, Query q)
	{
		parseQueryInput(parent.getChild(ELEMENT_QUERY_INPUT), q);
		Element date = parent.getChild(ELEMENT_QUERY_DATE);
		if(date != null)
		{
			// A date element with no column child still gets a DateColumn, whose column is
			// invalid. Its format stays null when no format child exists.
			q.dateColumn = new DateColumn();
			q.dateColumn.column = parseQueryColumn(date.getChild("column"));
			Element format = date.getChild("format");
			if(format != null)
				q.dateColumn.format = format.getText();
		}
		parseQueryOutput(parent.getChild(ELEMENT_QUERY_OUTPUT), q);
		return q;
	}
	
	private void parseQueryInput(Element parent, Query q)
	{
    	if(parent == null)
    		return;
		
		// getValue returns the concatenated text of the element and all its descendants,
		// untrimmed.
		q.queryString = parent.getValue();
	}
	
	private void parseQueryOutput(Element parent, Query q)
	{
    	if(parent == null)
    		return;
    	
    	for(Element child : (List<Element>) parent.getChildren())
		{
			if(child.getName().equalsIgnoreCase(ELEMENT_QUERY_OUTPUT_GRAPH))
				q.outputGraphs.add(parseQueryOutputGraph(child));
			else if(child.getName().equalsIgnoreCase(ELEMENT_QUERY_OUTPUT_ATTRIBUTE))
				q.outputAttributes.add(parseQueryOutputAttribute(child));
		}
	}
	
	private ParsedGraph parseQueryOutputGraph(Element parent)
	{
		ParsedGraph graph = new ParsedGraph();
		graph.id = safeGetValue(parent, "id");
		graph.fromColumn = parseQueryColumn(parent.getChild("fromColumn"));
		graph.toColumn = parseQueryColumn(parent.getChild("toColumn"));
		// After reading, weightColumn is never null. When its element is absent it is an invalid
		// Column, which write skips.
		graph.weightColumn = parseQueryColumn(parent.getChild("weightColumn"));
		return graph;
	}
	
	private ParsedAttribute parseQueryOutputAttribute(Element parent)
	{
		ParsedAttribute attr = new ParsedAttribute();
		attr.nodesetId = safeGetValue(parent, "nodesetId");
		attr.name = safeGetValue(parent, "name");
		attr.valueType = Type.fromString(safeGetValue(parent, "type"));
		attr.nodeColumn = parseQueryColumn(parent.getChild("nodeColumn"));
		attr.valueColumn = parseQueryColumn(parent.getChild("valueColumn"));
		return attr;
	}
	
	/**
	 * Reads the attribute named by the second argument. Returns "" when the element or the
	 * attribute is missing, so callers never get null.
	 */
	String safeGetValue(Element element, String elementName)
	{
		String value = "";
		if(element != null)
		{
			value = element.getAttributeValue(elementName);
			if(value == null)
				value = "";
		}
		return value;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true", in any case. Any other present value, such
	 * as "yes" or "1", gives false; defaultValue is used only when the attribute is absent.
	 */
	boolean safeGetBooleanValue(Element element, String elementName, boolean defaultValue)
	{
		boolean value = defaultValue;
		if(element != null)
		{
			String strValue = element.getAttributeValue(elementName);
			if(strValue != null)
				value = Boolean.parseBoolean(strValue);
		}
		return value;
	}
	
	/**
	 * A missing element, missing attribute or empty value gives 0, not INVALID_COLUMN. A
	 * non-numeric value such as "a" makes Integer.parseInt throw NumberFormatException, which
	 * propagates out of read.
	 */
	int parseIndexAttribute(Element element)
	{
		int index = 0;
		if(element != null)
		{
			String value = safeGetValue(element, "index");
			if(value.length() > 0)
				index = Integer.parseInt(value);
		}
		return index;
		
	}
	
	/**
	 * With no element, the Column keeps its defaults (index -1, null label, makeUnique false) and
	 * isValid is false. With an element present, an absent label becomes "", so isValid is true.
	 */
	Column parseQueryColumn(Element element)
	{
		Column column = new Column();
		if(element != null)
		{
			column.label = safeGetValue(element, "label");			
			column.index = parseIndexAttribute(element);
			column.makeUnique = safeGetBooleanValue(element, "makeUnique", false);
		}
		return column;
	}

	/**
	 * Builds one Column per direct child named childName, in document order; element must be
	 * non-null.
	 */
	private List<Column> parseQueryColumns(Element element, String childName) 
	{
		List<Column> columns = new ArrayList<Column>();
		for(Element child : (List<Element>) element.getChildren(childName))
			columns.add(parseQueryColumn(child));
		return columns;
	}
}

package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.CreateUniqueIdentifiers;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateNodeset;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.MetaMatrixScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedAttribute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedMultiAttribute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedMultiGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Query;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parses a data source that is named in a table script and populates a meta matrix.
 *
 * QueryExecute is an <code>abstract</code> class with subclasses for selecting data 
 * and populating:
 * <ul>
 *   <li><code>QueryExecuteCSV</code> for comma-separated file (csv) data sources</li>
 *   <li><code>QueryExecuteExcel</code> for Excel data sources</li>
 *   <li><code>QueryExecuteSQL</code> for SQL table (query) data sources</li>
 * </ul>
 * 
 * @see TableScript 
 */
public abstract class QueryExecute
{
	/**
	 * One progress event is sent for every this many rows. With 100, a 250-row query reports at
	 * rows 100 and 200.
	 */
	static final int PROGRESS_ROW_INTERVAL = 100;
	private TableScript tableScript;
	private boolean createNewNodes = true;
	private boolean createDeltas = true;

	private DynamicMetaNetwork inputDynamicMetaNetwork;
	private DynamicMetaNetwork outputDynamicMetaNetwork;
	
	/* Notified of progress updates. */
	private List<EventListener> eventListeners = new ArrayList<EventListener>(); 

	/* If a unique identifier is specified, applied in order to obtain a unique identifier. */
	private CreateUniqueIdentifiers createUniqueIdentifiers = new CreateUniqueIdentifiers();	
	
	private boolean isCanceled;
	
	public TableScript getTableScript()							
	{ return tableScript; }
	public void setTableScript(TableScript script)
	{ this.tableScript = script; }
	
	/**
	 * Executes the request to import the data set.
	 * 
	 * @throws Exception
	 */
	public void runDynamic() throws Exception
	{
		// Cleared first so that a cancel left over from an earlier run does not stop this run
		// before it reads any rows.
		setCanceled(false);

		if (tableScript == null)
			throw new Exception("No query script has been set.");
		
		// Only the first meta-matrix script is imported.
		MetaMatrixScript metaMatrixScript = tableScript.getMetaMatrixScripts().get(0);
		if (metaMatrixScript == null)
			throw new Exception("No dynamic-meta-network query has been set.");
	
		setCreateNewNodes(metaMatrixScript.createNewNodes);
		setCreateDeltas(metaMatrixScript.createDeltas);
				
		// When an input network is given, rows are merged into it. QueryExecuteThread uses this to
		// decide whether to add the result to the dataset or only fire a change event.
		outputDynamicMetaNetwork = getInputDynamicMetaNetwork();
		if (outputDynamicMetaNetwork == null)
		{
			outputDynamicMetaNetwork = new DynamicMetaNetwork();
			outputDynamicMetaNetwork.setId(metaMatrixScript.id);
			// Emulation is off during the import, so each row date can get its own keyframe or
			// delta.
			outputDynamicMetaNetwork.setMetaMatrixEmulation(false);
		}

		// Events stay off while rows are added. The previous state is saved so it can be restored
		// afterwards, and one change event is fired at the end.
		boolean enableEventState = outputDynamicMetaNetwork.setEnableEvents(false);
		try
		{
		for (Query query : metaMatrixScript.queries) 
		{
			// Cancel is checked between queries, and later queries are not read.
			if (isCanceled()) break;

			IQueryResults tableResults = createTableResults(query);
			parseTableResults(tableResults, outputDynamicMetaNetwork, metaMatrixScript);
		}
		
		// When all rows fell on one date, the network goes back to emulating a single meta-matrix.
		// That meta-matrix then takes the script id.
		if (outputDynamicMetaNetwork.getAllDatesList().size() == 1)
		{
			/* There's only one key frame, so get rid of the delta wrapper.
			 */
			outputDynamicMetaNetwork.setMetaMatrixEmulation(true);
			outputDynamicMetaNetwork.getMetaMatrix().setId(metaMatrixScript.id);
		}
		
		}
		finally
		{
			outputDynamicMetaNetwork.setEnableEvents(enableEventState);
			outputDynamicMetaNetwork.fireChangeEvent();
		}
	}
	/**
	 * The script's createDeltas flag chooses between a delta and a keyframe. Either way the
	 * returned network already holds the script's nodesets and graphs.
	 */
	private IMetaNetwork getMetaNetwork(DynamicMetaNetwork dyn, Date date, MetaMatrixScript queryScript) throws Exception
	{
		IMetaNetwork metaMatrix = null;
		if (isCreateDeltas())
			metaMatrix = getDelta(dyn, date, queryScript);
		else
			metaMatrix = getKeyframe(dyn, date, queryScript);
		
		return metaMatrix;
	}
	private IMetaNetwork getDelta(DynamicMetaNetwork dyn, Date date, MetaMatrixScript queryScript) throws Exception
	{
		IMetaNetwork metaMatrix = null;
		// In emulation mode the single meta-matrix is used whatever the row date.
		if (dyn.isMetaMatrixEmulation())
			metaMatrix = dyn.getMetaMatrix();
		else
		{
			// Rows without a date go to a keyframe, because a new delta is named and dated by its
			// date.
			if (date == null)
				metaMatrix = getKeyframe(dyn, date, queryScript);
			else
			{
				metaMatrix = dyn.getDeltaMetaNetwork(date);
				if (metaMatrix == null) 
				{
					String name = MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date);
					// The delta is named by its date in PRETTY_DATE_FORMAT, and its get-or-create
					// operation is set to ADD.
					metaMatrix = new DeltaMetaNetwork(name, dyn);
					((DeltaMetaNetwork) metaMatrix).setDate(date);
					((DeltaMetaNetwork) metaMatrix).setGetOrCreateOperation(DynamicOperation.ADD);
					// addDelta returns false when the date is already taken. This ends the whole
					// import with an exception.
					if (!dyn.addDelta((IDeltaMetaNetwork) metaMatrix))
						throw new Exception("A keyframe with date " + date + " already exists.");
				}
			}
		}
	
		// This runs once per row. It relies on the get-or-create calls in createNodeset and
		// createGraph, so existing nodesets and graphs are reused.
		create(queryScript, metaMatrix);
		return metaMatrix;
	}
	
	private IMetaNetwork getKeyframe(DynamicMetaNetwork dyn, Date date, MetaMatrixScript queryScript) throws Exception
	{
		MetaMatrix metaMatrix = null;
		if (dyn.isMetaMatrixEmulation())
			metaMatrix = dyn.getMetaMatrix();
		else
		{
			// A null date looks up the undated keyframe. When a new one is made, it gets the id
			// "No Date".
			metaMatrix = dyn.getKeyframeMetaNetwork(date);
			if (metaMatrix == null)
			{
				metaMatrix = new MetaMatrix();
				String id = (date == null ? "No Date" :MetaMatrixFactory.PRETTY_DATE_FORMAT.format(date));
				metaMatrix.setId(id);
				metaMatrix.setDate(date);
				if (!dyn.addKeyframe(metaMatrix))
					throw new Exception("A keyframe with date " + date + " already exists.");
			}
		}

		create(queryScript, metaMatrix);
		return metaMatrix;
	}
	
	/**
	 * Parses the results and popluate the dynamic meta-network.  
	 * @throws Exception 
	 */
	private void parseTableResults(IQueryResults results, DynamicMetaNetwork topDynamicMetaNetwork, MetaMatrixScript queryScript) throws Exception
	{
		TableScript.Query query = results.getQuery();

		// The pattern is applied only when the query names a date column, so the default pattern
		// is never used to read dates.
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (query.dateColumn != null)
			dateFormat.applyPattern(query.dateColumn.format);
		
		int n = 0;
		while(results.advance())
		{
			// Rows added before a cancel stay in the network.
			if (isCanceled()) return;
			
			// n counts rows of this query only, starting at 1.
			++n;
			if (0 == n % PROGRESS_ROW_INTERVAL)
				fireProgressEvent("Processing result row " + n);

			Date date = null;
			if (query.dateColumn != null)
				date = results.getAsDate(query.dateColumn.column, dateFormat);
			
			// The target network is chosen per row, so rows with different dates in one query land
			// in different keyframes or deltas.
			IMetaNetwork metaMatrix = getMetaNetwork(topDynamicMetaNetwork, date, queryScript);
			populate(query, results, metaMatrix);
		}
	}
	
	public abstract IQueryResults createTableResults(Query query) throws Exception; 
	
	/**
	 * Create the nodesets and graphs before reading the query results. 
	 * 
	 * @param queryScript ingest directions for creating the nodesets and graphs. 
	 * @param metaMatrix the meta-network where the nodesets and graphs will be created. 
	 * @throws Exception
	 */
	private void create(MetaMatrixScript queryScript, IMetaNetwork metaMatrix) throws Exception 
	{
		// Nodesets are created before graphs, because createGraph throws when its source or target
		// nodeset is absent.
		for (CreateNodeset createNodeset : queryScript.createNodesets)
			createNodeset(createNodeset, metaMatrix);
		for (CreateGraph createGraph : queryScript.createGraphs)
			createGraph(createGraph, metaMatrix);
	}

	/**
	 * Populates a meta-network according to the ingest instructions. 
	 * 
	 * @param query the ingest instructions. 
	 * @param results containing columns of data. 
	 * @param metaMatrix the meta-network for storing nodes, networks, and attributes.
	 * @throws Exception 
	 */
	private void populate(TableScript.Query query, IQueryResults results, IMetaNetwork metaMatrix) throws Exception
	{
		// Attributes come first, then multi-attributes, graphs and multi-graphs. Each one creates
		// the nodes it names when createNewNodes is on.
		for (ParsedAttribute outputAttribute : query.outputAttributes)
			createQueryOutputAttribute(results, outputAttribute, metaMatrix);
		for (ParsedMultiAttribute outputMultiAttribute : query.outputMultiAttributes)
			createQueryOutputMultiAttribute(results, outputMultiAttribute, metaMatrix);
		for (ParsedGraph outputGraph : query.outputGraphs)
			createQueryOutputGraph(results, outputGraph, metaMatrix);
		for (ParsedMultiGraph outputMultiGraph : query.outputMultiGraphs)
			createQueryOutputGraph(results, outputMultiGraph, metaMatrix);
	}

	/**
	 * Creates a nodeset according to the script and updates the meta-network.
	 * @param metaMatrix 
	 */
	private void createNodeset(CreateNodeset createNodeset, IMetaNetwork metaMatrix) 
	{
		metaMatrix.getOrCreateNodeset(createNodeset.id, createNodeset.type);
	}
	
	/**
	 * Creates a graph according to the script and updates the meta-network.
	 * @throws Exception 
	 */
	private void createGraph(CreateGraph createGraph, IMetaNetwork metaMatrix) throws Exception 
	{
		// The graph's nodesets must already exist. A missing one aborts the import rather than
		// being created here.
		INodeset sourceNodeset = metaMatrix.getNodeset(createGraph.sourceNodesetId);
		if (sourceNodeset == null)
			throw new Exception("Source nodeset " + createGraph.sourceNodesetId + " does not exist for the graph " + createGraph.id);

		INodeset targetNodeset = metaMatrix.getNodeset(createGraph.targetNodesetId);
		if (targetNodeset == null)
			throw new Exception("Target nodeset " + createGraph.targetNodesetId + " does not exist for the graph " + createGraph.id);

		metaMatrix.getOrCreateNetwork(createGraph.id, sourceNodeset, targetNodeset);
	}
	
	/**
	 * Reads the data table and populates a meta-matrix.
	 *  
	 * @param results the data.
	 * @throws Exception 
	 */
	private void parseTableResults(IQueryResults results, MetaMatrix metaMatrix) throws Exception
	{
		TableScript.Query query = results.getQuery();
    	
		int n = 0;
		while(results.advance() )
		{
			if (isCanceled()) return;
			
			++n;
			if (0 == n % PROGRESS_ROW_INTERVAL)
				fireProgressEvent("Processing result row " + n);
			
			populate(query, results, metaMatrix);

			for (ParsedAttribute outputAttribute : query.outputAttributes)
				createQueryOutputAttribute(results, outputAttribute, metaMatrix);
			for (ParsedMultiAttribute outputMultiAttribute : query.outputMultiAttributes)
				createQueryOutputMultiAttribute(results, outputMultiAttribute, metaMatrix);
			for (ParsedGraph outputGraph : query.outputGraphs)
				createQueryOutputGraph(results, outputGraph, metaMatrix);
			for (ParsedMultiGraph outputMultiGraph : query.outputMultiGraphs)
				createQueryOutputGraph(results, outputMultiGraph, metaMatrix);
		}
	}

	private void fireProgressEvent(String progressUpdate)
	{
		// Listeners are called on the thread running the import, in the order they were added.
		for (EventListener listener : eventListeners)
			listener.progressUpdate(progressUpdate);
	}
	
	
	/* Sets the title or an attribute of the node named in the current row, 
	 * within the nodeset given by the output attribute.
	 * @param results the parsed table results positioned on the current row.
	 * @param outputAttribute the ingest instructions for the attribute.
	 * @param metaMatrix the meta-network holding the nodeset.
	 */
	private void createQueryOutputAttribute(IQueryResults results, TableScript.ParsedAttribute outputAttribute, IMetaNetwork metaMatrix) throws Exception
	{
		// The nodeset must come from the script's create steps. A missing one aborts the import,
		// and the message carries the row count.
		INodeset nodeset = metaMatrix.getNodeset(outputAttribute.nodesetId);
		if (nodeset == null)
			throw new Exception("Error parsing row: " + results.getRowCount() + 
					". The nodeset " + outputAttribute.nodesetId + " does not exist in the network.");
		
		INode node = createNode(nodeset, getNodeId(results, outputAttribute.nodeColumn));
		// There is no node when the id is null or empty, or when createNewNodes is off and the
		// node is not yet in the nodeset. The attribute is then skipped for this row.
		if (node == null) return;
					
		String attributeValue = results.getAsString(outputAttribute.valueColumn); 
		if (attributeValue != null)
		{
			// A name of "title", in any case, sets the node title instead of adding a property.
			if (outputAttribute.name.equalsIgnoreCase("title"))
				node.setTitle(attributeValue);
			else
				addProperty(node, outputAttribute.name, outputAttribute.valueType, attributeValue);
		}
	}
	
	/**
	 * Sets the title or an attribute of the node named in the current row, 
	 * where the nodeset and the attribute name may be read from the row.
	 * @param results the parsed table results positioned on the current row.
	 * @param outputMultiAttribute the ingest instructions for the attribute.
	 * @param metaMatrix the meta-network holding the nodeset.
	 */
	private void createQueryOutputMultiAttribute(IQueryResults results, ParsedMultiAttribute outputMultiAttribute, IMetaNetwork metaMatrix) throws Exception
	{
		INode agent = createNode(
				getNodeset(results, null, outputMultiAttribute.nodesetColumn, metaMatrix),
				getNodeId(results, outputMultiAttribute.nodeColumn));
		if (agent == null)
			return;
		
		// A fixed name in the script overrides the name column. A null or empty name skips this
		// row.
		String name = (outputMultiAttribute.name != null ? outputMultiAttribute.name : results.getAsString(outputMultiAttribute.nameColumn));
		if (name == null || name.isEmpty())
			return;
		
		String value = results.getAsString(outputMultiAttribute.valueColumn);
		if (value != null) 
		{
			if (name.equalsIgnoreCase("title"))
				agent.setTitle(value);
			else
				addProperty(agent, name, outputMultiAttribute.valueType, value);
		}
		
		return;
	}
	
	private void addProperty(IPropertyContainer node, String name, IPropertyIdentity.Type type, String value) throws Exception
	{
		// The identity is shared through the container. Values are appended to an existing
		// property, so repeated rows for one node add more values.
		IPropertyIdentity propertyIdentity = node.getPropertyIdentityContainer().getOrCreatePropertyIdentity(name, type, false);
		node.getOrCreateProperty(propertyIdentity).addValue(value);
	}
	/**
	 * Looks up the network named by a non-multi output graph and adds the 
	 * link described by the current row.
	 * 
	 * @param results the parsed table results positioned on the current row.
	 * @param outputGraph the ingest instructions for the graph.
	 * @param metaMatrix the meta-network holding the network.
	 * @throws Exception 
	 */
	private void createQueryOutputGraph(IQueryResults results, ParsedGraph outputGraph, IMetaNetwork metaMatrix) throws Exception
	{
		INetwork network = metaMatrix.getNetwork(outputGraph.id);
		if (network == null)
			throw new Exception("Error parsing row: " + results.getRowCount() + ". The network " + outputGraph.id + " does not exist in the network.");
		
		populateQueryOutputGraph(network, results, outputGraph);
	}

	private void createQueryOutputGraph(IQueryResults results, ParsedMultiGraph outputMultiGraph, IMetaNetwork metaMatrix) throws Exception
	{
		INetwork network = null;
		// With a fixed id the network must exist. A non-empty id column value then selects a
		// sub-network with the same nodesets, named "<graph id> - <value>", e.g. "trade - east".
		if (outputMultiGraph.id != null)
		{
			network = metaMatrix.getNetwork(outputMultiGraph.id);
			if (network == null)
				throw new Exception("Error parsing row: " + results.getRowCount() + ". The network " + outputMultiGraph.id + " does not exist in the network.");

			if (existsValid(outputMultiGraph.idColumn))
			{
				String id = results.getAsString(outputMultiGraph.idColumn);
				if (!id.isEmpty())
				{
					INodeset sourceNodeset = network.getSourceNodeset();
					INodeset targetNodeset = network.getTargetNodeset();
					String graphId = network.getId() + " - " + id; 
					network = metaMatrix.getOrCreateNetwork(graphId, sourceNodeset, targetNodeset);
				}
			}
		}
		else
		{
			// Without a fixed id, both nodesets come from the row. The default graph id joins
			// their ids, e.g. "agent x task".
			INodeset sourceNodeset = getNodeset(results, outputMultiGraph.fromNodesetTypeColumn, outputMultiGraph.fromNodesetColumn, metaMatrix);
			INodeset targetNodeset = getNodeset(results, outputMultiGraph.toNodesetTypeColumn, outputMultiGraph.toNodesetColumn, metaMatrix);
			
			String graphId = null;
			if (outputMultiGraph.idColumn != null && outputMultiGraph.idColumn.isValid())
				graphId = results.getAsString(outputMultiGraph.idColumn);
			else
				graphId = sourceNodeset.getId() + " x " + targetNodeset.getId();
			network = metaMatrix.getOrCreateNetwork(graphId, sourceNodeset, targetNodeset);
		}

		populateQueryOutputGraph(network, results, outputMultiGraph);
	}
	
	private INodeset getNodeset(IQueryResults results, Column typeColumn, Column nodesetColumn, IMetaNetwork metaMatrix) throws Exception
	{
		// An absent or invalid column counts as empty. When only one column has a value, it serves
		// as both id and type, e.g. type "agent" gives nodeset "agent" of type "agent".
		String type = existsValid(typeColumn) ? results.getAsString(typeColumn) : "";
		String id = existsValid(nodesetColumn) ? results.getAsString(nodesetColumn) : "";
		
		if (!type.isEmpty() && !id.isEmpty())
		{
			type = results.getAsString(typeColumn);
			id = results.getAsString(nodesetColumn);
		}
		else if (!type.isEmpty())
			type = id = results.getAsString(typeColumn);
		else if (!id.isEmpty())
			type = id = results.getAsString(nodesetColumn);
		else
			throw new Exception("Error parsing row: " + results.getRowCount() + ". Neither the node class type nor the id column is specified.  No node class could be created.");

		return metaMatrix.getOrCreateNodeset(id, type);
	}

	private boolean existsValid(Column column) {
		return (column != null && column.isValid());
	}

	/*The populateQueryOutputGraph method is called by the 
	 * createQueryOutputGraph methods (above); it reads the source and target 
	 * nodes of the current row and adds the weighted link between them.
	 * @see (above regarding createQueryOutputGraph)
	 */
	private void populateQueryOutputGraph(INetwork network, IQueryResults results, ParsedGraph outputGraph) throws Exception 
	{
		String fromNodeId = getNodeId(results, outputGraph.fromColumn);
		INode source = createNode(network.getSourceNodeset(), fromNodeId);

		String toNodeId = getNodeId(results, outputGraph.toColumn);
		INode target = createNode(network.getTargetNodeset(), toNodeId);
		
		if (source == null || target == null)
			return;
			
		// With no weight column every link weighs 1.0. An empty weight cell skips the link.
		String value = "1.0";
		if (outputGraph.weightColumn != null && outputGraph.weightColumn.isValid())
		{
			value = results.getAsString(outputGraph.weightColumn);
			if (value == null || value.isEmpty())
				return;
		}

		createLink(network, source, target, value);
	}

	/**
	 * Returns the link with the specified weight. The method also handles data
	 * containing more than one entry/listing for the two node ids. Thus if a 
	 * data source has edges representing interactions, when the 
	 * query results are parsed, an aggregated total is calculated 
	 * and added to the same aggregated edge.
	 * 
	 * @param network
	 * @param source
	 * @param target
	 * @param valueStr
	 * @return the link, or <code>null</code> if the value is not a number.
	 */
	private ILink createLink(INetwork network, INode source, INode target, String valueStr)
	{
		ILink link = null;
		try
		{
			// A weight that is not a number throws here, before any lookup, so the row adds no
			// link and null is returned.
			float value = Float.valueOf(valueStr).floatValue();
			/* First, see if the edge already exists. */
			link = network.getLink(source.getId(), target.getId());
			// Repeated source and target pairs are summed. Rows weighted 2.0 and 3.0 give one link
			// of 5.0.
			if (link != null)
				link.setValue(link.getValue() + value);
			else
			{
				network.createLink(source, target, value);
				link = network.getLink(source.getId(), target.getId());
			}
		}
		catch (NumberFormatException e)
		{
			return link;
		}

		return link;
	}

	
	private String getNodeId(IQueryResults results, Column column) throws Exception 
	{
		return createUniqueIdentifiers.getIdentifier(results, column);
	}
	

	
	private INode createNode(INodeset nodeClass, String nodeId)
	{
		INode node = null;
		if (isValidNodeId(nodeId))
		{
			// With createNewNodes off, only nodes already in the nodeset are used, and the caller
			// skips the row when none is found.
			if (isCreateNewNodes())
				node = nodeClass.getOrCreateNode(nodeId);
			else
				node = nodeClass.getNode(nodeId);
		}
		return node;
	}

	/**
	 * Both null and "" are rejected as node ids.
	 */
	private boolean isValidNodeId(String nodeId)
	{
		return (nodeId != null && !nodeId.isEmpty());
	}

	
	
	/**
	 * Super-class for tracking progress.
	 * Subclasses receive progress updates during the import.
	 */
	public static abstract class EventListener
	{
		public abstract void progressUpdate(String progressUpdate);
	}
	public void addEventListener(EventListener eventListener)
	{
		eventListeners.add(eventListener);
	}
	public void removeEventListener(EventListener eventListener)
	{
		eventListeners.remove(eventListener);
	}

	/**
	 * Returns <code>true</code> if the user has canceled the data import.
	 *  
	 * @return If the user has canceled the data import, then returns <code>true</code> 
	 * otherwise returns <code>false</code>. 
	 */
	public boolean isCanceled()							{ return isCanceled; }
	/**
	 * 
	 * @param isCanceled
	 */
	public void setCanceled(boolean isCanceled)		
	{ this.isCanceled = isCanceled; }

	public void setInputDynamicMetaNetwork(DynamicMetaNetwork inputDynamicMetaNetwork)  { this.inputDynamicMetaNetwork = inputDynamicMetaNetwork; }
	public DynamicMetaNetwork getInputDynamicMetaNetwork()  { return inputDynamicMetaNetwork; }

	public DynamicMetaNetwork getOutputDynamicMetaNetwork()  { return outputDynamicMetaNetwork; }

	public boolean isCreateNewNodes() 
	{
		return createNewNodes;
	}
	public void setCreateNewNodes(boolean createNewNodes) 
	{
		this.createNewNodes = createNewNodes;
	}
	public boolean isCreateDeltas() {
		return createDeltas;
	}
	public void setCreateDeltas(boolean createDeltas) {
		this.createDeltas = createDeltas;
	}

	public static class QueryExecuteExcel extends QueryExecute
	{
		boolean hasHeaderRow = true;
		/**
		 * Create the data structure.
		 * @throws Exception 
		 */
		@Override
		public IQueryResults createTableResults(Query query) throws Exception
		{
			QueryResultsExcel excel = new QueryResultsExcel();
			excel.create(query);
			return excel;
		}
		public boolean isHasHeaderRow() {
			return hasHeaderRow;
		}
		public void setHasHeaderRow(boolean hasHeaderRow) {
			this.hasHeaderRow = hasHeaderRow;
		}
	}

	public static class QueryExecuteCSV extends QueryExecute
	{
		char delimiter = ',';
		boolean hasHeaderRow = true;
		/**
		 * Create the data structure.
		 * @throws Exception 
		 */
		@Override
		public IQueryResults createTableResults(Query query) throws Exception
		{
			QueryResultsCSV csv = new QueryResultsCSV();
			// The delimiter and header flag must be set before create reads the file.
			csv.setDelimiter(getDelimiter());
			csv.setHasHeaderRow(hasHeaderRow());
			csv.create(query);
			return csv;
		}
		public char getDelimiter()						{ return delimiter; }
		public void setDelimiter(char delimiter)		{ this.delimiter = delimiter; }
		public boolean hasHeaderRow()					{ return hasHeaderRow; }
		public void setHasHeaderRow(boolean hasHeaderRow)		{ this.hasHeaderRow = hasHeaderRow; }
	}

}

/*
 * Imports a headerless delimited PenLink call-record file by building a table-import script from
 * fixed column positions and running it on a TableImportThread. Each Fields constant stands for
 * one column, by its ordinal. A constant that creates a nodeset becomes a node column, and every
 * other constant becomes an attribute-value column. The script declares the nodesets and four
 * graphs: target number to dialed number, and dialed number to dialed name, city and state. When
 * the import finishes, each non-null resulting meta-network gets unknown agents for resources that
 * have no agent edge, and then DataImport's PenLink post-processing runs on it.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.AbstractGraphImporter;
import edu.cmu.casos.dataimport.table.data.TableImportReaderDelimited;
import edu.cmu.casos.dataimport.table.execute.TableImporter;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dll.DataImport;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.TableImportThread;
import edu.cmu.casos.util.FileUtils;

import java.awt.Window;
import java.util.List;

/** Given a query result set or saved file in .csv format, import a metanetwork. */
public class PenLinkImporter extends AbstractGraphImporter {
	private Window parent;
	private OraController oraController;

	/**
	 * The order of the constants is the column order, with ordinal 0 as the first column.
	 * Reordering or inserting a constant shifts every column mapping. The id names the nodeset and
	 * forms part of the graph ids.
	 */
	private enum Fields {
		PROJECT("title"),
		/**
		 * CASE has a type, but createNodeset is false, so its column is read as attribute values
		 * and not as nodes.
		 */
		CASE("case number", NodesetType.Organization, false),
		/**
		 * TARGET_NUMBER and DIALED_NUMBER share the id "phone number", so both columns feed one
		 * nodeset.
		 */
		TARGET_NUMBER("phone number", NodesetType.Resource),
		DATE("date"),
		TIME("time"),
		DURATION("duration"),
		DIALED_NUMBER("phone number", NodesetType.Resource),
		DIALED_NAME("dialed name", NodesetType.Agent),
		DIALED_CITY("dialed city", NodesetType.Location),
		DIALED_STATE("dialed state", NodesetType.Location),
		DIALED_COUNTRY("dialed country");

		String id;
		NodesetType type;
		boolean createNodeset = false;

		Fields(String id, NodesetType type, boolean createNodeset) {
			this.createNodeset = createNodeset;
			this.id = id;
			this.type = type;
		}

		Fields(String id, NodesetType type) {
			this(id, type, true);
		}

		/**
		 * The single-argument form uses type Unknown and leaves createNodeset false, which makes
		 * the column an attribute column.
		 */
		Fields(String id) {
			this.id = id;
			this.type = NodesetType.Unknown;
		}
	}
	
	public PenLinkImporter(OraController oraController, Window parent) {
		this.oraController = oraController;
		this.parent = parent;
	}

	@Override
	/** Import a metanetwork. */
	public void read(String... filePaths) throws Exception {
		clearResults();
		TableImportThread tableImportThread;

		try {
			// Only the first path is used.
			TableImportScript script = createTableScript(filePaths[0]);

			TableImporter tableImporter = new TableImporter();
			tableImporter.setTableScript(script);
			
			TableImportReaderDelimited reader = new TableImportReaderDelimited();
			// With no header row, the first line is read as data. Column labels come from the
			// script's addHeader calls instead.
			reader.setHasHeaderRow(false);
			
			tableImportThread = new TableImportThread(parent, oraController, "Importing", tableImporter, reader) {

				@Override
				public void successfullyCompleted() {
					// Additional importer post processing goes here
					setMonitorNote("Post processing...");
					// Post-processing runs over every output meta-network before the superclass
					// completion handling is called.
					for (DynamicMetaNetwork dynamicMetaNetwork: ((TableImporter)tableImporter).getOutputDynamicMetaNetworkList()) {
						if (null != dynamicMetaNetwork) {
							PenLinkImporter.this.postProcess(dynamicMetaNetwork.getMetaMatrix());
						}
					}
					super.successfullyCompleted();
				}
				
			};

			tableImportThread.execute();
		} catch (Exception e) {
			// Exceptions from building or starting the import are printed and then rethrown to the
			// caller.
			e.printStackTrace();
			throw e;
		}
	}
	
	private void postProcess(MetaMatrix metaMatrix) {
		// Resources without an outgoing edge to an agent get an edge
		// with weight 1 to a new unknown agent.
		// 1. get the edges from resource to agent
		Nodeset resources = metaMatrix.getNodesetByType("Resource");
		Nodeset agents = metaMatrix.getNodesetByType("Agent");
		List<Graph> graphs = metaMatrix.getIncidentGraphs(resources, agents);
		// Only the first incident graph between the Resource and Agent nodesets is used.
		Graph resourceToAgentGraph = graphs.get(0);

		// 2. for all dialers in the nodeset, if they don't have
		// outgoingneighbors, then create an unknown agent
		// and create the edge.
		Integer unknownCount = 1;
		for (OrgNode resource: resourceToAgentGraph.getSourceNodeset().getNodes()) {
			if (resourceToAgentGraph.getOutgoingNeighbors(resource).isEmpty()) {
				// no outgoing neighbors, assume this resource is dialed by some 'unknown'
				// agent
				OrgNode unknownAgent = agents.createNode("Unknown-A-" + (unknownCount++).toString());
				// Each new agent gets exactly one edge, of weight 1.0, from the resource that
				// lacked one, so every source resource ends with at least one outgoing edge.
				resourceToAgentGraph.createEdge(resource, unknownAgent, "1.0");
			}
		}

		DataImport.penLinkImportPostProcess(metaMatrix);
	}

	public TableImportScript createTableScript(String path) throws Exception {
		// Build the query.
		TableImportScript.MetaMatrixScript metaMatrixScript = new TableImportScript.MetaMatrixScript();
		// The meta-network id is "PenLink - " followed by the file name without its extension.
		metaMatrixScript.id = "PenLink - " + FileUtils.getFilenameNoExtension(path);

		// create nodesets
		addTableScriptNodesetsToCreate(metaMatrixScript);
		TableImportScript.Query query = new TableImportScript.Query();
		// Each column gets its ordinal as the index and the constant name as the header label.
		// Node columns also carry the nodeset id and the type name.
		for (Fields field: Fields.values()) {
			if (field.createNodeset) {
				TableImportScript.NodeColumn nodeColumn = new TableImportScript.NodeColumn();
				nodeColumn.addHeader(field.ordinal(), field.name());
				nodeColumn.nodesetId = field.id;
				nodeColumn.nodesetType = field.type.toString();
				query.schema.add(nodeColumn);
			} else {
				TableImportScript.AttributeValueColumn attributeValueColumn = new TableImportScript.AttributeValueColumn();
				attributeValueColumn.addHeader(field.ordinal(), field.name());
				query.schema.add(attributeValueColumn);
			}
		}

		// create graphs
		addTableScriptGraph(metaMatrixScript, query, Fields.TARGET_NUMBER, Fields.DIALED_NUMBER);
		addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_NAME);
		addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_CITY);
		addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_STATE);

		// The file path serves as the query string that the table importer reads.
		query.queryString = path;
		metaMatrixScript.queries.add(query);
		
		TableImportScript script = new TableImportScript();
		script.addMetaMatrixScript(metaMatrixScript);
		return script;
	}

	void addTableScriptNodesetsToCreate(TableImportScript.MetaMatrixScript metaMatrixScript) {
		for (Fields field: Fields.values()) {
			// Only fields flagged createNodeset are declared here, and the two phone fields add
			// the same id twice.
			if (field.createNodeset) {
				NodesetInfo nodesetInfo = new NodesetInfo();
				nodesetInfo.id = field.id;
				nodesetInfo.type = field.type;
				metaMatrixScript.createNodesets.add(nodesetInfo);
			}
		}
	}
	
	/**
	 * Adds an attribute, named by the source field's id, whose value is taken from the source
	 * column and attached to the node in the target column.
	 */
	void addTableScriptAttribute(TableImportScript.Query query, Fields targetField, Fields sourceField) {
		TableImportScript.ParsedAttribute parsedAttribute = new TableImportScript.ParsedAttribute();
		parsedAttribute.name = sourceField.id;
		parsedAttribute.valueColumn = new TableImportScript.Column(sourceField.ordinal());
		parsedAttribute.nodeColumn = new TableImportScript.Column(targetField.ordinal());
		query.outputAttributes.add(parsedAttribute);		
	}

	void addTableScriptGraph(TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query,
			Fields fromField, Fields toField) {
		// The default graph id is "<from id> x <to id>", for example "phone number x dialed city".
		addTableScriptGraph(metaMatrixScript, query, fromField, toField, fromField.id + " x " + toField.id);
	}

	void addTableScriptGraph(TableImportScript.MetaMatrixScript metaMatrixScript, TableImportScript.Query query,
			Fields fromField, Fields toField, String graphId) {
		GraphInfo graphInfo = new GraphInfo();
		graphInfo.id = graphId;
		// Nodesets are referenced by id alone, so fields that share an id point to the same
		// nodeset.
		graphInfo.sourceNodeset = new NodesetInfo(fromField.id);
		graphInfo.targetNodeset = new NodesetInfo(toField.id);
		metaMatrixScript.createGraphs.add(graphInfo);

		TableImportScript.ParsedGraph parsedGraph = new TableImportScript.ParsedGraph();
		parsedGraph.id = graphId;
		parsedGraph.fromColumn = new TableImportScript.Column(fromField.ordinal());
		parsedGraph.toColumn = new TableImportScript.Column(toField.ordinal());
		query.outputGraphs.add(parsedGraph);
	}
}

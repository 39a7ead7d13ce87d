/*
 * Turns a headerless PenLink call-record CSV into a meta-network. Fields lists the CSV columns in
 * order; a constant's ordinal is its column index and its id names the nodeset that column feeds.
 * createTableScript turns those constants into nodesets to create, graphs to create and column
 * mappings. read runs that script through a CSV query thread. When the thread succeeds,
 * postProcess links each phone number that has no name to a new placeholder agent.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteThread;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.oradll.DataImport;

import java.awt.Component;

/**
 * Imports PenLink call records from a CSV file.
 */
public class PenLinkImporter extends GraphImporter {
    private Component parent;
    private OraController oraController;

    /**
     * Each constant's ordinal is its CSV column index, so reordering, adding or removing constants
     * shifts every column mapping. TARGET_NUMBER and DIALED_NUMBER share the id phone number, so
     * both columns feed one nodeset.
     */
    private enum Fields {
        PROJECT("title"),
        CASE("case number", OrganizationFactory.NodesetType.Organization, false),
        TARGET_NUMBER("phone number", OrganizationFactory.NodesetType.Resource),
        DATE("date"),
        TIME("time"),
        DURATION("duration"),
        DIALED_NUMBER("phone number", OrganizationFactory.NodesetType.Resource),
        DIALED_NAME("dialed name", OrganizationFactory.NodesetType.Agent),
        DIALED_CITY("dialed city", OrganizationFactory.NodesetType.Location),
        DIALED_STATE("dialed state", OrganizationFactory.NodesetType.Location),
        DIALED_COUNTRY("dialed country");

        String id;
        OrganizationFactory.NodesetType type;
        /**
         * Stays false for one-argument constants and for CASE, so those columns make no nodeset.
         */
        boolean createNodeset = false;

        Fields(String id) {
            this.id = id;
            this.type = OrganizationFactory.NodesetType.Unknown;
        }

        Fields(String id, OrganizationFactory.NodesetType type, boolean createNodeset) {
            this.createNodeset = createNodeset;
            this.id = id; this.type = type;
        }

        /**
         * Any field that is given a type without an explicit flag gets a nodeset.
         */
        Fields(String id, OrganizationFactory.NodesetType type) {
            this(id, type, true);
        }
    }

    public PenLinkImporter(OraController oraController, Component parent) {
        this.oraController = oraController;
        this.parent = parent;
    }

    /**
     * Only arg[0] is read; an empty argument array throws inside the try and is printed and
     * rethrown.
     */
    public void read(String... arg) throws Exception {
        // Clears earlier results first, so a second read does not mix with the first.
        this.clearResults();
        try {
            String filename = arg[0];
            TableScript tableScript = createTableScript(filename);
            QueryExecute.QueryExecuteCSV qe = new QueryExecute.QueryExecuteCSV();
            qe.setTableScript(tableScript);
            // The CSV has no header row, so its first line is read as data.
            qe.setHasHeaderRow(false);
            // Post-processing runs before the parent's completion handling, so the network is
            // finished by the time the thread reports completion.
            QueryExecuteThread execThread = new QueryExecuteThread(parent,
                    oraController, "Importing", qe) {
                public void successfullyCompleted() {
                    setMonitorNote("Post processing...");
                    DynamicMetaNetwork dmn = queryExecute.getOutputDynamicMetaNetwork();
                    // A null output skips post-processing but still runs the parent's completion
                    // handling.
                    if (dmn != null) {
                        PenLinkImporter.this.postProcess(dmn.getMetaMatrix());
                    }
                    super.successfullyCompleted();
                }
            };
            execThread.execute();
        } catch(Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Takes the first Resource nodeset and the first Agent nodeset, here phone number and dialed
     * name, and the first graph between them. get(0) throws if no such graph exists. Every source
     * node without an outgoing edge gets its own new agent with edge weight 1.0. Example: if the
     * second and fifth numbers lack names, they get Unknown-A-1 and Unknown-A-2.
     */
    private void postProcess(MetaMatrix metamatrix) {
        Nodeset targetNodeset = metamatrix.getNodesetByType("Resource");
        Nodeset dialedNodeset = metamatrix.getNodesetByType("Agent");
        Graph graph = metamatrix.getIncidentGraphs(targetNodeset, dialedNodeset).get(0);
        int index = 1;
        for (OrgNode target: graph.getSourceNodeClass().getNodeList()) {
            if (graph.getOutgoingNeighbors(target).isEmpty()) {
                OrgNode unknown = dialedNodeset.createNode("Unknown-A-" + ((Integer) index++).toString());
                graph.createEdge(target, unknown, "1.0");
            }
        }
        DataImport.penLinkImportPostProcess(metamatrix);
    }

    public TableScript createTableScript(String csvFilename) throws Exception {
        TableScript.MetaMatrixScript metamatrixScript = new TableScript.MetaMatrixScript();
        // Example: calls.csv gives the id PenLink - calls.
        metamatrixScript.id = "PenLink - " + FileUtils.getFilenameNoExtension(csvFilename);
        addTableScriptNodesetsToCreate(metamatrixScript);
        TableScript.Query query = new TableScript.Query();

        // With default naming, the first graph is called phone number x phone number, linking each
        // target number to the number it dialed.
        addTableScriptGraph(metamatrixScript, query, Fields.TARGET_NUMBER, Fields.DIALED_NUMBER);
        addTableScriptGraph(metamatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_NAME);
        addTableScriptGraph(metamatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_CITY);
        addTableScriptGraph(metamatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_STATE);

        // The query string is the CSV path itself, so the CSV query reads from that file.
        query.queryString = csvFilename;
        metamatrixScript.queries.add(query);

        TableScript tableScript = new TableScript();
        tableScript.addMetaMatrixScript(metamatrixScript);
        return tableScript;
    }

    /**
     * Adds one entry per flagged constant in declaration order, so phone number is listed twice,
     * once for each number column.
     */
    void addTableScriptNodesetsToCreate(TableScript.MetaMatrixScript metamatrixScript) {
        Fields allFields[] = Fields.values();
        for (int i = 0; i < allFields.length; i++) {
            Fields field = allFields[i];
            if (field.createNodeset) {
                TableScript.CreateNodeset createNodeset = new TableScript.CreateNodeset();
                createNodeset.id = field.id;
                createNodeset.type = field.type.toString();
                metamatrixScript.createNodesets.add(createNodeset);
            }
        }
    }

    /**
     * Records a value from the target's column as an attribute named by the target's id on the
     * node found in the source's column.
     */
    void addTableScriptAttribute(TableScript.Query query, Fields source, Fields target) {
        TableScript.ParsedAttribute parsedAttribute = new TableScript.ParsedAttribute();
        parsedAttribute.name = target.id;
        parsedAttribute.nodesetId = source.id;
        parsedAttribute.valueColumn = new TableScript.Column(target.ordinal());
        parsedAttribute.nodeColumn = new TableScript.Column(source.ordinal());
        query.outputAttributes.add(parsedAttribute);
    }

    /**
     * The default graph name joins the two ids with " x ", as in phone number x dialed city.
     */
    void addTableScriptGraph(TableScript.MetaMatrixScript metamatrixScript, TableScript.Query query, Fields source, Fields target) {
        addTableScriptGraph(metamatrixScript, query, source, target, source.id + " x " + target.id);
    }

    /**
     * The same name is used for both the graph declaration and the column mapping that fills it,
     * so the two stay linked.
     */
    void addTableScriptGraph(TableScript.MetaMatrixScript metamatrixScript, TableScript.Query query, Fields source, Fields target, String graphName) {
        TableScript.CreateGraph createGraph = new TableScript.CreateGraph();
        createGraph.id = graphName;
        createGraph.sourceNodesetId = source.id;
        createGraph.targetNodesetId = target.id;
        metamatrixScript.createGraphs.add(createGraph);

        TableScript.ParsedGraph parsedGraph = new TableScript.ParsedGraph();
        parsedGraph.id = graphName;
        parsedGraph.fromColumn = new TableScript.Column(source.ordinal());
        parsedGraph.toColumn = new TableScript.Column(target.ordinal());
        query.outputGraphs.add(parsedGraph);
    }
}

/*
 * Imports a headerless PenLink call-record CSV file into a meta-network. createTableScript builds
 * a TableScript whose nodesets come from the flagged Fields constants, and whose four graphs read
 * their source and target columns from each constant's position in the enum. read hands that
 * script to a CSV query executor run by a QueryExecuteThread. When the thread succeeds,
 * postProcess gives each unlinked phone resource a placeholder agent and then calls DataImport's
 * PenLink post-processing.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecute.QueryExecuteCSV;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecuteThread;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateNodeset;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.MetaMatrixScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedAttribute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Query;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.oradll.DataImport;

import java.awt.Component;

public class PenLinkImporter extends GraphImporter {
    private Component parent;
    private OraController oraController;

    public PenLinkImporter(final OraController oraController, final Component parent) {
        this.oraController = oraController;
        this.parent = parent;
    }
    @Override
    public void read(String... filenames) throws Exception {
        // Any failure while building or starting the import is printed and passed on to the
        // caller.
        clearResults();

        try {
            TableScript tableScript = createTableScript(filenames[0]);

            QueryExecuteCSV queryExecute = new QueryExecuteCSV();
            queryExecute.setTableScript(tableScript);
            // The file has no header row, so every line, including the first, is treated as data.
            queryExecute.setHasHeaderRow(false);

            new QueryExecuteThread(parent, oraController, "Importing", queryExecute) {
                @Override
                public void successfullyCompleted() {
                    // Post-processing runs before the base completion handling, so the
                    // meta-network is already adjusted when that handling sees it. It is skipped
                    // when the executor produced no dynamic meta-network.
                    setMonitorNote("Post processing...");

                    DynamicMetaNetwork dynamicMetaNetwork = queryExecute.getOutputDynamicMetaNetwork();
                    if (dynamicMetaNetwork != null) {
                        PenLinkImporter.this.postProcess(dynamicMetaNetwork.getMetaMatrix());
                    }

                    super.successfullyCompleted();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Finds the first graph from the Resource nodeset to the Agent nodeset. Each source node in
     * that graph with no outgoing edge gets a new agent, numbered from 1, linked with weight
     * "1.0". For example, two unlinked numbers produce "Unknown-A-1" and "Unknown-A-2".
     * DataImport's PenLink step then runs on the whole meta-network.
     */
    private void postProcess(final MetaMatrix metaMatrix) {
        Nodeset resources = metaMatrix.getNodesetByType("Resource");
        Nodeset actors = metaMatrix.getNodesetByType("Agent");

        Graph graph = (Graph) metaMatrix.getGraphs(resources, actors).get(0);
        Integer unknowns = 1;
        for (OrgNode resourceNode : graph.getSourceNodeClass().getNodeList()) {
            if (graph.getOutgoingNeighbors(resourceNode).isEmpty()) {
                OrgNode unknownNode = actors.createNode("Unknown-A-" + (unknowns++).toString());
                graph.createEdge(resourceNode, unknownNode, "1.0");
            }
        }

        DataImport.penLinkImportPostProcess(metaMatrix);
    }

    public TableScript createTableScript(String filename) throws Exception {
        MetaMatrixScript metaMatrixScript = new MetaMatrixScript();
        // The id is the file name without its extension, so "calls.csv" becomes "PenLink - calls".
        metaMatrixScript.id = "PenLink - " + FileUtils.getFilenameNoExtension(filename);

        addTableScriptNodesetsToCreate(metaMatrixScript);

        // All four graphs share one query, so each CSV row adds edges to every graph. The query
        // string is the file path itself, which the CSV executor reads.
        Query query = new Query();
        addTableScriptGraph(metaMatrixScript, query, Fields.TARGET_NUMBER, Fields.DIALED_NUMBER);
        addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_NAME);
        addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_CITY);
        addTableScriptGraph(metaMatrixScript, query, Fields.DIALED_NUMBER, Fields.DIALED_STATE);
        query.queryString = filename;

        metaMatrixScript.queries.add(query);

        TableScript tableScript = new TableScript();
        tableScript.addMetaMatrixScript(metaMatrixScript);
        return tableScript;
    }

    /**
     * Adds one CreateNodeset for each Fields constant whose createNodeset flag is set. The id and
     * type come from the constant, so CASE and the informational fields such as DATE add no
     * nodeset.
     */
    void addTableScriptNodesetsToCreate(MetaMatrixScript metaMatrixScript) {
        for (Fields field : Fields.values()) {
            if (field.createNodeset) {
                CreateNodeset createNodeset = new CreateNodeset();
                createNodeset.id = field.id;
                createNodeset.type = field.type.toString();
                metaMatrixScript.createNodesets.add(createNodeset);
            }
        }
    }

    /**
     * Maps the column of attributeField onto the node found in the column of nodesetField. Each
     * column index is the constant's ordinal.
     */
    void addTableScriptAttribute(Query query, Fields nodesetField, Fields attributeField) {
        ParsedAttribute attribute = new ParsedAttribute();
        attribute.name = attributeField.id;
        attribute.nodesetId = nodesetField.id;
        attribute.valueColumn = new Column(attributeField.ordinal());
        attribute.nodeColumn = new Column(nodesetField.ordinal());

        query.outputAttributes.add(attribute);
    }

    /**
     * The graph id joins the two field ids with " x ". For example, DIALED_NUMBER to DIALED_NAME
     * gives "phone number x dialed name".
     */
    void addTableScriptGraph(MetaMatrixScript metaMatrixScript, Query query, Fields sourceNodesetField, Fields targetNodesetField) {
        addTableScriptGraph(metaMatrixScript, query, sourceNodesetField, targetNodesetField, sourceNodesetField.id + " x " + targetNodesetField.id);
    }

    /**
     * A graph is declared twice under the same id: once as a CreateGraph in the script, naming its
     * two nodesets, and once as a ParsedGraph in the query, naming the columns for each edge's
     * endpoints. The two entries must share the id to be matched.
     */
    void addTableScriptGraph(MetaMatrixScript metaMatrixScript, Query query, Fields sourceNodesetField, Fields targetNodesetField, String graphId) {
        CreateGraph createGraph = new CreateGraph();
        createGraph.id = graphId;
        createGraph.sourceNodesetId = sourceNodesetField.id;
        createGraph.targetNodesetId = targetNodesetField.id;
        metaMatrixScript.createGraphs.add(createGraph);

        ParsedGraph parsedGraph = new ParsedGraph();
        parsedGraph.id = graphId;
        parsedGraph.fromColumn = new Column(sourceNodesetField.ordinal());
        parsedGraph.toColumn = new Column(targetNodesetField.ordinal());

        query.outputGraphs.add(parsedGraph);
    }

    /**
     * Declaration order equals the CSV column order, because ordinal() is used as the column
     * index. PROJECT is column 0, TARGET_NUMBER 2 and DIALED_NUMBER 6, so reordering or inserting
     * constants shifts every column mapping. TARGET_NUMBER and DIALED_NUMBER share the id "phone
     * number".
     */
    private enum Fields {
        PROJECT("title"),
        CASE("case number", NodesetType.Organization, false),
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
        boolean createNodeset;

        /**
         * Fields made with only an id create no nodeset and have type Unknown.
         */
        Fields(String id) {
            this.createNodeset = false;
            this.id = id;
            type = NodesetType.Unknown;
        }

        /**
         * Fields given a type create a nodeset unless the flag is passed as false, as for CASE.
         */
        Fields(String id, NodesetType type) {
            this(id, type, true);
        }

        Fields(String id, NodesetType type, boolean createNodeset) {
            this.createNodeset = createNodeset;
            this.id = id;
            this.type = type;
        }
    }
}

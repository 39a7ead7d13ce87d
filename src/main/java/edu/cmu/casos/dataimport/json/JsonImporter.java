package edu.cmu.casos.dataimport.json;

import edu.cmu.casos.dataimport.DateInfo;
import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.parsers.AbstractGraphImporterReadInto;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Import data by specifying JSON paths{@link JsonPathEvaluator} to extract data into a dynamic network.
 * This includes bindings that specify how to create keyframes (JsonScript.DateBinding), nodesets (JsonScript.NodesetBinding),
 * attributes (JsonScript.AttributeBinding), and graphs (JsonScript.GraphBinding),
 * and are used to populate the dynamic network.
 * New nodes are created as new paths are encountered if specified.
 */
public class JsonImporter extends AbstractGraphImporterReadInto {
    /*
    Variables used repeatedly by populate and populate helper functions, as well as by getDates.
    Methods using these lists fill them anew before use.
     */
    private final PrefixCalculator prefixer = new PrefixCalculator();
    /**
     * Scratch buffers shared by every populate call, so one importer must not run two populate
     * calls at once. Each helper clears or refills a buffer before reading it, and a nested call
     * may overwrite a buffer its caller has already consumed.
     */
    private final List<Object> prefixObjects = new ArrayList<>();
    private final List<Object> pathValues = new ArrayList<>();
    private final List<String> sourceNodes = new ArrayList<>();
    private final List<String> targetNodes = new ArrayList<>();
    private final List<Object> attributeValues = new ArrayList<>();

    /**
     * Setting the script through setJsonScript also passes its date format on to the base
     * importer.
     */
    private JsonScript jsonScript;
    private boolean oneJsonObjectPerLine = false;
    private boolean populateNodesetsExplicitly = false;
    private boolean createNewNodes = true;

    /**
     * Default constructor
     */
    public JsonImporter() {
        super("JSON");
    }

    /**
     * Get JSON line break
     * @return true if JSON records are broken into separate objects using line breaks
     */
    public boolean isOneJsonObjectPerLine() {
        return oneJsonObjectPerLine;
    }

    /**
     * Specify whether to break JSON records into separate objects using line breaks
     * @param oneJsonObjectPerLine true if line breaks are used to separate JSON records, false otherwise
     */
    public void setOneJsonObjectPerLine(boolean oneJsonObjectPerLine) {
        this.oneJsonObjectPerLine = oneJsonObjectPerLine;
    }

    public JsonScript getJsonScript() {
        return jsonScript;
    }

    /**
     * Set a script
     * @param jsonScript the JsonScript associated with this importer
     */
    public void setJsonScript(JsonScript jsonScript) {
        this.jsonScript = jsonScript;
        DateInfo info = null;
        if (this.jsonScript != null && this.jsonScript.getDateBinding() != null) {
            info = this.jsonScript.getDateBinding().dateInfo;
        }
        // A null date info is passed on when there is no script or no date binding, which clears
        // any date info left from an earlier script.
        super.setDateInfo(info);
    }

    public boolean isCreateNodesExplicitly() {
        return populateNodesetsExplicitly;
    }

    /**
     * Specify whether the importer creates or updates nodes specified using a NodesetBinding but not elsewhere.
     * If disabled, nodes are only created by executing graph and attribute bindings.
     * If enabled, nodes specified using a NodesetBinding and not part of any graph or attribute field are created.
     * @param populateNodesetsExplicitly true if this importer explicitly creates nodes specified as NodesetBindings.
     */
    public void setCreateNodesExplicitly(boolean populateNodesetsExplicitly) {
        this.populateNodesetsExplicitly = populateNodesetsExplicitly;
    }

    public boolean isCreateNewNodes() {
        return createNewNodes;
    }

    /**
     * Enable or disable creation of new nodes. If new nodes are allowed to be created, the import script adds new
     * nodes to the nodesets it populates.  If new nodes are not allowed to be
     * created, all edges and node properties are those associated with nodes that already exist.
     * By default, the importer adds new nodes it encounters.
     * @param createNewNodes whether the populate method creates missing nodes
     */
    public void setCreateNewNodes(boolean createNewNodes) {
        this.createNewNodes = createNewNodes;
    }

    @Override
    protected void readInto(String input, DynamicMetaNetwork network) throws Exception {
        if (getJsonScript() == null) {
            throw new Exception("No JsonScript has been set.");
        }
        // Static imports go into the network's single MetaMatrix and skip keyframe handling.
        // Otherwise dates found in each record choose the keyframe.
        if (isStatic()) {
            read(input, getJsonScript(), network.getMetaMatrix());
        } else {
            read(input, getJsonScript(), network);
        }
    }
    /**
     * Import JSON data based on a jsonScript object
     *
     * @param input      input to read
     * @param jsonScript JsonScript object to use to compile result
     * @param matrix     MetaMatrix to populate
     */
    public void read(String input, final JsonScript jsonScript, final MetaMatrix matrix) throws Exception {
        // Nodesets are created before any record is read, so getOrCreateNodes finds them even when
        // a record adds no attributes to them.
        createNodesets(matrix, jsonScript);
        AbstractJsonReader reader = null;

        // Both branches build the same callback; only how records are split from the input
        // differs.
        if (isOneJsonObjectPerLine()) {
            reader = new JsonLineReader(getWorkQueue()) {
                @Override
                public void parse(JSONObject jsonObject) {
                    populate(matrix, jsonScript, jsonObject);
                }
            };
        } else {
            reader = new JsonSaxReader(getWorkQueue()) {
                @Override
                public void parse(JSONObject jsonObject) {
                    populate(matrix, jsonScript, jsonObject);
                }
            };
        }
        reader.read(input);
    }


    /**
     * Read data into a dynamic network.
     * If the result holds a single undated keyframe and no deltas, the network emulates a single MetaMatrix.
     * @param input input to read
     * @param jsonScript the script to execute
     * @param network the network to populate
     * @throws Exception if the input cannot be read
     */
    public void read(String input, final JsonScript jsonScript, final DynamicMetaNetwork network) throws Exception {
        AbstractJsonReader reader = null;

        if (isOneJsonObjectPerLine()) {
            reader = new JsonLineReader(getWorkQueue()) {
                @Override
                public void parse(JSONObject jsonObject) {
                    populate(network, jsonScript, jsonObject);
                }
            };
        } else {
            reader = new JsonSaxReader(getWorkQueue()) {
                @Override
                public void parse(JSONObject jsonObject) {
                    populate(network, jsonScript, jsonObject);
                }
            };
        }
        reader.read(input);
        // Emulation is turned on only when the whole import produced exactly one keyframe, no
        // deltas and no date. It is set after reading, so it overrides the value populateGraph
        // sets for each record.
        network.setMetaMatrixEmulation(network.getDeltaCount() == 0 && network.getKeyframeCount() == 1 &&
                MetaDateUtils.isEmptyDate(network.getKeyframeList().get(0).getDate()));
    }

    /**
     * Parse dates from a JSON object.
     * @param binding date binding
     * @param jsonObject object to parse
     * @param df path to the date values
     * @return the collection of parsed dates
     */
    protected List<MetaDate> getDates(JsonScript.DateBinding binding, JSONObject jsonObject, String df) {
        List<MetaDate> dates = new ArrayList<>();
        // This fills the shared pathValues buffer, so the result must be used before another
        // helper refills it.
        JsonPathEvaluator.getPathObjects(jsonObject, df, pathValues);
        parseDates(binding, pathValues, dates);
        return dates;
    }

    private void parseDates(JsonScript.DateBinding binding, List<Object> objects, List<MetaDate> dates) {
        dates.clear();
        // When a record has no date values, a single null date is added so the data still lands in
        // the undated keyframe instead of being dropped.
        if (objects.isEmpty()) {
            dates.add(null);
        } else {
            for (Object date : objects) {
                MetaDate metaDate = parseDate(binding, date.toString());
                // Values that fail to parse are skipped. If every value fails, the list stays
                // empty and nothing is imported for that record.
                if (metaDate != null) {
                    dates.add(metaDate);
                }
            }
        }
    }

    /**
     * Get or create a keyframe associated with the date, and create the script's nodesets in it.
     * @param network the dynamic meta network to modify
     * @param script the script to use to create a keyframe if one doesn't exist
     * @param date the date to look for
     * @return the matching keyframe or created keyframe.
     */
    public MetaMatrix getOrCreateKeyframe(DynamicMetaNetwork network, JsonScript script, MetaDate date) {
        MetaMatrix keyframe = network.getOrCreateKeyframeMetaNetwork(date);
        // Nodesets are created on every call, even for existing keyframes, so each keyframe has
        // the script's nodesets before nodes are added.
        createNodesets(keyframe, script);
        return keyframe;
    }

    /**
     * Create nodesets in each keyframe as specified by script.
     *
     * @param keyframe current keyframe
     * @param script    the script to set nodesets from
     */
    public void createNodesets(MetaMatrix keyframe, JsonScript script) {
        for (NodesetInfo ni : script.getNodesetsToCreate()) {
            ni.getOrCreate(keyframe);
        }
    }

    /**
     * Process a json object against a meta matrix as specified by a json script.
     *
     * @param matrix     the Meta Matrix to populate
     * @param script     script to populate from
     * @param jsonObject the object to populate with
     */
    public void populate(MetaMatrix matrix, JsonScript script, JSONObject jsonObject) {
        // Attributes are applied first, then explicit nodesets, then graphs. All of them share the
        // sourceNodes buffer, which each step clears before use.
        for (JsonScript.AttributeBinding ab : script.getAttributeBindings()) {
            populateAttribute(matrix, ab, jsonObject);
        }
        // Explicit nodeset creation only runs when enabled; otherwise nodes appear only through
        // attribute and graph bindings.
        if (isCreateNodesExplicitly()) {
            for (JsonScript.NodesetBinding binding : script.getNodesetBindings()) {
                getOrCreateNodes(matrix, binding.nodesetInfo, binding.nodeIdField.getId(), jsonObject, sourceNodes);
            }
        }

        for (JsonScript.GraphBinding binding : script.getGraphBindings()) {
            populateGraph(matrix, binding, jsonObject);
        }
    }

    /**
     * Process and populate a dynamic meta network according to a json script.
     *
     * @param network    the dynamic meta network to populate
     * @param script     the script to execute
     * @param jsonObject the data to import
     */
    public void populate(DynamicMetaNetwork network, JsonScript script, JSONObject jsonObject) {
        JsonScript.DateBinding binding = script.getDateBinding();
        for (JsonScript.AttributeBinding ab : script.getAttributeBindings()) {
            // Without a date binding, populateAttribute puts the attributes in the undated
            // keyframe.
            populateAttribute(network, script, binding, ab, jsonObject);
        }

        if (isCreateNodesExplicitly()) {
            for (JsonScript.NodesetBinding binding2 : script.getNodesetBindings()) {
                // Explicit node creation in a dynamic network does nothing when the script has no
                // date binding.
                getOrCreateNodes(network, script, binding, binding2, jsonObject, sourceNodes);
            }
        }
        for (JsonScript.GraphBinding binding2 : script.getGraphBindings()) {
            populateGraph(network, script, script.getDateBinding(), binding2, jsonObject);
        }
    }

    /**
     * Import attribute data using the attribute bindings to create nodes as specified by nodeset bindings.
     * @param matrix MetaMatrix to populate
     * @param ab JsonScript.AttributeBinding defining binding between fields and the value of the attribute
     * @param jsonObject JSONObject to extract data from
     */
    public void populateAttribute(MetaMatrix matrix, JsonScript.AttributeBinding ab, JSONObject jsonObject) {
        Nodeset nodeset = ab.nodesetBinding.nodesetInfo.getOrCreate(matrix);
        // Bindings whose nodeset cannot be got or created are ignored without error.
        if (nodeset == null) {
            return;
        }
        IPropertyIdentity propertyIdentity = null;
        try {
            propertyIdentity = nodeset.getOrCreatePropertyIdentity(ab.attributeInfo.getId(), ab.attributeInfo.getType(), ab.attributeInfo.isSingleValued());
        } catch(Exception ex) {
            // If the property cannot be created, for example because the type conflicts with an
            // existing one, the whole binding is skipped for this record.
            return;
        }
        // The shared path prefix is split off so that node ids and values are read from the same
        // sub-object. Each object matched by the prefix pairs only its own ids with its own
        // values.
        prefixer.compute(ab.nodesetBinding.nodeIdField, ab.valueField);
        JsonPathEvaluator.getPathObjects(jsonObject, prefixer.prefix, prefixObjects);
        for (Object o : prefixObjects) {
            if (o instanceof JSONObject) {
                JSONObject jo = (JSONObject) o;
                getOrCreateNodes(matrix, ab.nodesetBinding.nodesetInfo, prefixer.getFirstSuffix(), jo, sourceNodes);
                JsonPathEvaluator.getPathObjects(jo, prefixer.getSecondSuffix(), attributeValues);
                for (String nodeId : sourceNodes) {
                    for (Object value : attributeValues) {
                        // Only scalar values become attributes; nested objects, arrays and JSON
                        // nulls are skipped.
                        if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                            nodeset.addNodePropertyValue(nodeId, propertyIdentity.getId(), value.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Import graph data into a single meta matrix.
     * @param matrix MetaMatrix to process.
     * @param gb GraphBinding to use to specify field mappings.
     * @param jsonObject JSONObject to extract data from.
     */
    public void populateGraph(MetaMatrix matrix, JsonScript.GraphBinding gb, JSONObject jsonObject) {
        JsonPathEvaluatorTree tree = new JsonPathEvaluatorTree();
        JsonPathEvaluatorTree.ValueNode sourceNode = tree.createNode(gb.sourceIdField);
        JsonPathEvaluatorTree.ValueNode targetNode = tree.createNode(gb.targetIdField);
        JsonPathEvaluatorTree.ValueNode edgeValueField = createEdgeValueNode(tree, gb);
        JsonPathEvaluatorTree.ValueNode edgeTypeField = createEdgeTypeValueNode(tree, gb);
        // The tree steps through combinations of the bound path values. The do-while handles the
        // first combination before advance is called, so a record with a single combination is
        // still processed once.
        tree.initialize(jsonObject);

        do {
            populateGraph(matrix, gb, sourceNode, targetNode, edgeTypeField, edgeValueField);
        } while (tree.advance());
    }

    private JsonPathEvaluatorTree.ValueNode createEdgeValueNode(JsonPathEvaluatorTree tree, JsonScript.GraphBinding gb) {
        if (gb.edgeValueField == null) {
            // Without a value field, each source and target pair adds a weight of 1 per match.
            return new ConstantValueNode(1);
        }
        return tree.createNode(gb.edgeValueField);
    }

    private JsonPathEvaluatorTree.ValueNode createEdgeTypeValueNode(JsonPathEvaluatorTree tree, JsonScript.GraphBinding gb) {
        if (gb.edgeTypeField == null) {
            // Without a type field, all edges go into a single graph named by the graph id.
            return new ConstantValueNode(gb.graphInfo.id);
        }
        return tree.createNode(gb.edgeTypeField);
    }

    private JsonPathEvaluatorTree.ValueNode createDateValueNode(JsonPathEvaluatorTree tree, JsonScript.DateBinding dateBinding) {
        if (dateBinding == null || dateBinding.dateField == null) {
            // A constant null date sends every edge to the undated keyframe.
            return new ConstantValueNode(null);
        }
        return tree.createNode(dateBinding.dateField);
    }

    /**
     * Populate graphBinding in dynamic network, creating keyframes for the dates found.
     * @param network target network
     * @param script script used to create this network
     * @param dateBinding date binding selecting the keyframes, or null for a single undated keyframe
     * @param gb graph binding to use to specify field mappings
     * @param jsonObject JSONObject to extract data from
     */
    public void populateGraph(DynamicMetaNetwork network, JsonScript script, JsonScript.DateBinding dateBinding, JsonScript.GraphBinding gb, JSONObject jsonObject) {
        // This is set for every record and graph binding. read later replaces it based on the
        // final keyframe count.
        network.setMetaMatrixEmulation(dateBinding == null);
        JsonPathEvaluatorTree tree = new JsonPathEvaluatorTree();
        JsonPathEvaluatorTree.ValueNode sourceNode = tree.createNode(gb.sourceIdField);
        JsonPathEvaluatorTree.ValueNode targetNode = tree.createNode(gb.targetIdField);
        JsonPathEvaluatorTree.ValueNode edgeValueField = createEdgeValueNode(tree, gb);
        JsonPathEvaluatorTree.ValueNode edgeTypeField = createEdgeTypeValueNode(tree, gb);
        JsonPathEvaluatorTree.ValueNode dateNode = createDateValueNode(tree, dateBinding);
        tree.initialize(jsonObject);

        do {
            for (Object date : dateNode) {
                // Dates that fail to parse become null here, which puts those edges in the undated
                // keyframe instead of dropping them.
                populateGraph(getOrCreateKeyframe(network, script, (date == null) ? null : parseDate(dateBinding, date.toString())), gb, sourceNode, targetNode, edgeTypeField, edgeValueField);
            }
        } while (tree.advance());
    }

    private void populateGraph(MetaMatrix matrix, JsonScript.GraphBinding gb, JsonPathEvaluatorTree.ValueNode sourceNode, JsonPathEvaluatorTree.ValueNode targetNode,
                               JsonPathEvaluatorTree.ValueNode edgeTypeField, JsonPathEvaluatorTree.ValueNode edgeValueField) {
        Nodeset sourceNodeset = gb.graphInfo.sourceNodeset.getOrCreate(matrix);
        Nodeset targetNodeset = gb.graphInfo.targetNodeset.getOrCreate(matrix);

        // sourceNodes and targetNodes are refilled for each combination, and only nodes that exist
        // after optional creation are kept.
        getOrCreateNodes(matrix, gb.graphInfo.sourceNodeset, sourceNode.getValues(), sourceNodes);
        getOrCreateNodes(matrix, gb.graphInfo.targetNodeset, targetNode.getValues(), targetNodes);

        for (Object edgeTypeObject : edgeTypeField) {
            // A bound type value is prefixed with the graph id when one is set. For example, graph
            // id "g" and type "x" give the graph "g - x". Without a type field, the constant is
            // already the graph id.
            String id = (gb.edgeTypeField == null) ? edgeTypeObject.toString() :
                    StringUtils.isEmpty(gb.graphInfo.id) ? edgeTypeObject.toString() : gb.graphInfo.id + " - " + edgeTypeObject.toString();
            if (StringUtils.isEmpty(id)) {
                continue;
            }
            Graph network = matrix.getOrCreateNetwork(id, sourceNodeset, targetNodeset);
            if (network != null) {
                for (Object edgeValueObject : edgeValueField) {
                    // Each edge value is added to every source and target pair, so m sources, n
                    // targets and k values make m·n·k increments. Repeated records add to the
                    // existing weights.
                    Float weight = Edge.parseWeight(edgeValueObject.toString());
                    for (String source : sourceNodes) {
                        for (String target : targetNodes) {
                            network.incrementLinkValue(source, target, weight);
                        }
                    }
                }
            }
        }
    }

    /**
     * Import attributes to a MetaMatrix.
     *
     * @param matrix     MetaMatrix to import data into.
     * @param ab         Attribute binding as specified in a JSONScript
     * @param nodeIds    Node Ids to use to process values in a JSONScript.
     * @param values     Objects for each node in nodeIds
     * @return true if the MetaMatrix is updated as a result of this operation.
     */
    private boolean createAttributes(MetaMatrix matrix, JsonScript.AttributeBinding ab, List<Object> nodeIds, List<Object> values) {
        Nodeset nodeset = ab.nodesetBinding.nodesetInfo.getOrCreate(matrix);
        if (nodeset == null) {
            return false;
        }
        IPropertyIdentity propertyIdentity = null;
        try {
            propertyIdentity = nodeset.getOrCreatePropertyIdentity(ab.attributeInfo.getId(), ab.attributeInfo.getType(), ab.attributeInfo.isSingleValued());
        } catch(Exception ex) {
            return false;
        }
        getOrCreateNodes(matrix, ab.nodesetBinding.nodesetInfo, nodeIds, sourceNodes);
        /* Create attributes if possible, but it's not a failure if a node in nodeList is not found. */
        for (String nodeId : sourceNodes) {
            for (Object value : values) {
                if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                    nodeset.addNodePropertyValue(nodeId, propertyIdentity.getId(), value.toString());
                }
            }
        }
        return true;
    }

    /**
     * Update a dynamic meta network with attribute data.  Keyframes having matching dates are updated, and
     * new keyframes are created to represent missing dates.  New nodes are only created if allowed.
     *
     * @param network         the dynamic meta network to update
     * @param jsonScript      JSON data import script
     * @param dateBinding     Canonical date binding over which to populate
     * @param attributeBinding Mapping of specified JSON path fields to attributes for graphs or nodesets
     * @param jsonObject          JSON data
     */
    public void populateAttribute(final DynamicMetaNetwork network, final JsonScript jsonScript, JsonScript.DateBinding dateBinding,
                                  JsonScript.AttributeBinding attributeBinding, JSONObject jsonObject) {
        if (dateBinding == null) {
            populateAttribute(getOrCreateKeyframe(network, jsonScript, null), attributeBinding, jsonObject);
            return;
        }
        final JsonField dateField = dateBinding.dateField;
        final JsonField nodeIdField = attributeBinding.nodesetBinding.nodeIdField;
        final JsonField valueField = attributeBinding.valueField;
        JsonPathEvaluator pathEvaluator = new JsonPathEvaluator();

        pathEvaluator.evaluator(jsonObject, dateBinding.dateField, nodeIdField, valueField, new JsonPathEvaluator.IEvaluationResult() {
            @Override
            public void evaluate(JsonField field1, List<Object> values1, JsonField field2, List<Object> values2, JsonField field3, List<Object> values3) {
                // Dates are parsed again on every callback, and an empty date list turns into a
                // single null, which is the undated keyframe.
                List<MetaDate> dates = new ArrayList<>();
                parseDates(dateBinding, pathEvaluator.getValues(dateField), dates);
                List<Object> nodeIds = pathEvaluator.getValues(nodeIdField);
                List<Object> dataValues = pathEvaluator.getValues(valueField);

                if (field1 == dateField) {
                    for (MetaDate date : dates) {
                        MetaMatrix keyframe = getOrCreateKeyframe(network, jsonScript, date);
                        createAttributes(keyframe, attributeBinding, nodeIds, dataValues);
                    }
                } else if (nodeIdField == field1) {
                    for (Object id : nodeIds) {
                        for (MetaDate date : dates) {
                            MetaMatrix keyframe = getOrCreateKeyframe(network, jsonScript, date);
                            // A single id is wrapped so that createAttributes processes only that
                            // node for this pass.
                            createAttributes(keyframe, attributeBinding, Arrays.asList(id), dataValues);
                        }
                    }
                } else if (valueField == field1) {
                    for (Object value : dataValues) {
                        for (MetaDate date : dates) {
                            MetaMatrix keyframe = getOrCreateKeyframe(network, jsonScript, date);
                            createAttributes(keyframe, attributeBinding, nodeIds, Arrays.asList(value));
                        }
                    }
                }
            }
        });
    }

    /**
     * Create the set of unique nodes as identifiers in the field List,
     * optionally creating nodes not present in the target nodeset.
     * @param matrix Target MetaMatrix.
     * @param nodesetInfo NodesetInfo of the nodeset that will contain nodes.
     * @param path JsonObject path to use to get node values.  An identifier can be a number, a string or a boolean.
     * @param jsonObject jsonObject to extract field from
     * @param nodes collection of nodes
     */
    public void getOrCreateNodes(MetaMatrix matrix, NodesetInfo nodesetInfo, String path, JSONObject jsonObject, Collection<String> nodes) {
        JsonPathEvaluator.getPathObjects(jsonObject, path, pathValues);
        getOrCreateNodes(matrix, nodesetInfo, pathValues, nodes);
    }

    /**
     * Create the set of unique nodes as identifiers in the field List,
     * optionally creating nodes not present in the target nodeset.
     * @param matrix Target MetaMatrix.
     * @param nodesetInfo NodesetInfo of the nodeset that will contain nodes.
     * @param objects node values.  An identifier can be a number, a string or a boolean.
     * @param nodes collection of nodes
     */
    public void getOrCreateNodes(MetaMatrix matrix, NodesetInfo nodesetInfo, Collection<Object> objects, Collection<String> nodes) {
        // The output collection is always cleared first, so a missing nodeset leaves it empty
        // instead of holding stale ids.
        nodes.clear();
        Nodeset nodeset = matrix.getNodeset(nodesetInfo.id);
        if (nodeset == null) {
            return;
        }
        for (Object o : objects) {
            // Only scalar JSON values can be node ids; they are converted with toString, so 1 and
            // "1" name the same node.
            if (o instanceof Number || o instanceof String || o instanceof Boolean) {
                String nodeName = o.toString();
                // When creation is off, ids that are not already in the nodeset are silently
                // filtered out by the containsNode check.
                if (isCreateNewNodes()) {
                    nodeset.addNode(nodeName);
                }
                if (nodeset.containsNode(nodeName)) {
                    nodes.add(nodeName);
                }
            }
        }
    }

    public void getOrCreateNodes(DynamicMetaNetwork network, JsonScript jsonScript,
                                        JsonScript.DateBinding dateBinding, JsonScript.NodesetBinding nodesetBinding,
                                        JSONObject jsonObject, Collection<String> nodes) {
        if (dateBinding == null) {
            return;
        }
        prefixer.compute(nodesetBinding.nodeIdField, dateBinding.dateField);
        String nodeIdPath = prefixer.getFirstSuffix();
        String datePath = prefixer.getSecondSuffix();
        JsonPathEvaluator.getPathObjects(jsonObject, prefixer.prefix, prefixObjects);
        // ids is refilled for each prefix object, so nodes are only paired with dates taken from
        // the same sub-object.
        List<Object> ids = new ArrayList<>();
        for (Object o : prefixObjects) {
            if (o instanceof JSONObject) {
                JSONObject data = (JSONObject) o;
                JsonPathEvaluator.getPathObjects(data, nodeIdPath, ids);

                // Each date gets its own keyframe. Because getOrCreateNodes clears nodes, the
                // collection ends up holding only the result for the last date.
                for (MetaDate date : getDates(dateBinding, data, datePath)) {
                    MetaMatrix keyframe = getOrCreateKeyframe(network, jsonScript, date);
                    getOrCreateNodes(keyframe, nodesetBinding.nodesetInfo, ids, nodes);
                }
            }
        }
    }

    /**
     * Get a date from a date string
     * @param dateBinding date binding
     * @param s string to get date of.
     * @return a MetaDate object representing the date in the format specified by the date binding.
     */
    MetaDate parseDate(JsonScript.DateBinding dateBinding, String s) {
        // This throws if the binding is null; callers only pass null dates around this method,
        // never null bindings.
        return dateBinding.dateInfo.getDate(s);
    }

    public class ConstantValueNode extends JsonPathEvaluatorTree.ValueNode {
        ConstantValueNode(Object value) {
            // Empty paths make this node produce a fixed value instead of evaluating any JSON, so
            // it can stand in for a missing field.
            super("", "");
            values.add(value);
        }
    }
}

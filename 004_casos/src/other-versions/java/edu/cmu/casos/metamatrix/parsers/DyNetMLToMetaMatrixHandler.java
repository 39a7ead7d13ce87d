/*
 * Builds MetaMatrix objects from DyNetML XML attributes. Each load method reads one element's
 * attributes and creates or looks up the matching model object: a meta-matrix, node set, node,
 * graph, edge, property, property identity, source or measure. It keeps that object in a
 * current-context field, and the matching end method clears the field. Properties, sources and
 * measures attach to the innermost non-null context, so the end methods must clear fields in
 * nesting order. In headers-only mode the meta-matrix is marked not loaded, and the first element
 * below the meta-matrix header throws the early-termination exception.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * DyNetMLToMetaMatrixHandler is a Sax2Handler implementation used to load DyNetML files into a MetaMatrix.
 *
 * @see AbstractDyNetMLHandler
 */
public class DyNetMLToMetaMatrixHandler extends AbstractDyNetMLHandler {

    // CURRENT NODES
    protected Source currentSource;
    /**
     * Counts how often each graph id has been used in the current meta-matrix; validateGraphID
     * reads and updates it, and loadMetaMatrix(Attributes) clears it so counting restarts for
     * every meta-matrix.
     */
    protected HashMap<String, Integer> hashMapForGraphsWithNoIDs = new HashMap<String, Integer>();
    protected MetaMatrix currentMetaMatrix;
    /**
     * Meta-matrices in document order; instances added beforehand through addMetaMatrix are reused
     * by position instead of new ones being created.
     */
    protected List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();
    protected Graph currentGraph;

    /**
     * Source node set of the graph being read; loadEdge only creates edges while both this and the
     * target node set are non-null, and endGraph clears both.
     */
    protected Nodeset currentSourceNodeset;
    protected Nodeset currentTargetNodeset;

    /**
     * Node set being read; loadNode creates nodes in it, so a node outside a node set has nothing
     * to be added to.
     */
    protected Nodeset currentNodeSet;

    /**
     * While non-null, measures, sources and (unless node properties are switched off) property
     * values attach to this node.
     */
    protected OrgNode currentNode;
    protected Edge currentEdge;
    /**
     * Reverse link of currentEdge in an undirected graph, so properties and sources are copied
     * onto both directions; null for directed graphs.
     */
    protected Edge currentEdge2;

    protected NewMeasure currentMeasure;

    /**
     * Container used to resolve property values to identities; loadNode switches it to the node
     * set's node container and endNode switches it back to the meta-matrix's.
     */
    protected PropertyIdentityContainer currentPropertyIdentityContainer;
    /**
     * Container where loadPropertyIdentity registers new identities: the meta-matrix's after
     * loadMetaMatrix, then the node container of the most recent node set after each loadNodeSet.
     */
    protected PropertyIdentityContainer currentPropertyIdentityContainerToPopulate;

    /**
     * When true, the meta-matrix is marked not loaded, and any node set, node, graph, edge,
     * property, property identity, source or measure element throws the early-termination
     * exception.
     */
    protected boolean headersOnly = false;
    protected boolean loadEdgeProperties = true;
    protected boolean loadNodeProperties = true;
    /**
     * When false, loadGraph throws the early-termination exception at the first graph element
     * instead of skipping that graph.
     */
    protected boolean loadNetworks = true;
    /**
     * When false, source elements are ignored and currentSource stays null, so properties inside
     * them go to the enclosing context.
     */
    protected boolean loadSources = true;

    public DyNetMLToMetaMatrixHandler(String filename) {
        super(filename);
        this.headersOnly = false;
    }

    public boolean isHeadersOnly() {
        return headersOnly;
    }

    public void setHeadersOnly(boolean mode) {
        this.headersOnly = mode;
    }

    public boolean isLoadSources() {
        return this.loadSources;
    }

    public void setLoadSources(boolean mode) {
        this.loadSources = mode;
    }

    /**
     * Use this method to determine whether or not to load all edge properties when encountering them in the XML.
     */
    public boolean isLoadEdgeProperties() {
        return loadEdgeProperties;
    }

    /**
     * Use this method to tell the parser whether or not to load all edge properties when encountering them during the
     * import process.
     */
    public void setLoadEdgeProperties(boolean loadEdgeProperties) {
        this.loadEdgeProperties = loadEdgeProperties;
    }

    /**
     * Use this method to determine whether or not to load all node properties when encountering them in the XML.
     */
    public boolean isLoadNodeProperties() {
        return loadNodeProperties;
    }

    /**
     * Use this method to tell the parser whether or not to load all node properties when encountering them during the
     * import process.
     */
    public void setLoadNodeProperties(boolean loadNodeProperties) {
        this.loadNodeProperties = loadNodeProperties;
    }

    /**
     * If this is true, then we will actually read in the edges and create networks; else not.
     */
    public boolean isLoadNetworks() {
        return this.loadNetworks;
    }

    public void setLoadNetworks(boolean mode) {
        this.loadNetworks = mode;
    }

    /**
     * Null is ignored; meta-matrices added before parsing are filled in order by
     * loadMetaMatrix(Attributes).
     */
    public void addMetaMatrix(MetaMatrix metaMatrix) {
        if (metaMatrix != null) {
            getMetaMatrixList().add(metaMatrix);
        }
    }

    /**
     * Returns the MetaMatrices loaded by this handler.
     *
     * @return the list of loaded MetaMatrices.
     */
    public List<MetaMatrix> getMetaMatrixList() {
        return metaMatrixList;
    }

    public void startDocument() {
    }

    /**
     * Clearing both node sets makes loadEdge ignore any edge that appears outside a graph.
     */
    protected void endGraph() {
        currentGraph = null;
        currentSourceNodeset = null;
        currentTargetNodeset = null;
    }

    protected void endNodeset() {
        currentNodeSet = null;
    }

    protected void endEdge() {
        this.currentEdge = null;
        this.currentEdge2 = null;
    }

    /**
     * Restores the meta-matrix's container so that property values after the node resolve against
     * meta-matrix identities rather than node identities; currentMetaMatrix must be set.
     */
    protected void endNode() {
        currentNode = null;
        currentPropertyIdentityContainer = currentMetaMatrix
                .getPropertyIdentityContainer();
    }

    /**
     * The measure goes to the innermost context in the order node, graph, node set, meta-matrix;
     * if all of them are null it is dropped.
     */
    protected void endMeasure() {
        if (currentNode != null) {
            this.currentNode.addNewMeasure(currentMeasure);
        } else if (currentGraph != null) {
            this.currentGraph.addNewMeasure(currentMeasure);
        } else if (currentNodeSet != null) {
            this.currentNodeSet.addNewMeasure(currentMeasure);
        } else if (currentMetaMatrix != null) {
            this.currentMetaMatrix.addNewMeasure(currentMeasure);
        }
        currentMeasure = null;
    }

    /**
     * Clears the dirty bit so that loading alone does not leave the meta-matrix marked as changed.
     */
    protected void endDynamicNetwork() {
        currentMetaMatrix.clearDirtyBit();
    }

    public void endDocument() {
        // NOOP
    }

    void loadDynamicNetwork(Attributes atts) {
    }

    /**
     * metaMatrixCount, which the two-argument overload increments, picks the list slot. For
     * example, with one pre-added meta-matrix, the first element fills index 0 and the count
     * becomes 1; the second element finds 1 < 1 false, so it creates and appends a new one.
     */
    protected void loadMetaMatrix(Attributes atts) {
        hashMapForGraphsWithNoIDs.clear();
        if (metaMatrixCount < getMetaMatrixList().size()) {
            currentMetaMatrix = this.getMetaMatrixList().get(metaMatrixCount);
        } else {
            currentMetaMatrix = new MetaMatrix();
            addMetaMatrix(currentMetaMatrix);
        }
        loadMetaMatrix(currentMetaMatrix, atts);

    }

    /**
     * A missing id falls back to the file name without its extension. Both property containers
     * start at the meta-matrix level, so identities and values outside node sets and nodes belong
     * to it.
     */
    protected void loadMetaMatrix(MetaMatrix metaMatrix, Attributes atts) {
        String id = safeGetValue(atts, "id");
        metaMatrix.setFileName(currentMetaMatrixFileName);
        metaMatrix.setLoaded(!isHeadersOnly());
        if (id.equals(""))
            id = FileUtils.getFilenameNoExtension(currentMetaMatrixFileName);
        metaMatrix.setId(id);
        metaMatrix.setDate(parseDate(atts));
        metaMatrixCount++;
        currentPropertyIdentityContainer = metaMatrix.getPropertyIdentityContainer();
        currentPropertyIdentityContainerToPopulate = metaMatrix.getPropertyIdentityContainer();
    }

    /**
     * Edges are read only when loadGraph resolved both node sets. Weight defaults to 1.0 unless a
     * value attribute is given. If either endpoint id is unknown in its node set, both edge fields
     * are set to null and no edge is created.
     */
    void loadEdge(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        if (currentSourceNodeset == null || currentTargetNodeset == null) {
            return;
        }
        String source, target;
        float weight = 1.0F;

        source = safeGetValue(atts, "source");
        target = safeGetValue(atts, "target");

        String strWeight = safeGetValue(atts, "value");

        if (!strWeight.isEmpty()) {
            weight = Edge.parseWeight(strWeight);
        }

        OrgNode sourceNode = this.currentSourceNodeset.getNode(source);
        OrgNode targetNode = this.currentTargetNodeset.getNode(target);

        if (sourceNode != null && targetNode != null) {
            currentEdge = currentGraph.createEdge(sourceNode, targetNode, weight);
            // For undirected graphs the reverse link is looked up as well, so later properties and
            // sources on this edge are also applied to it.
            if (!currentGraph.isDirected())
                currentEdge2 = currentGraph.getLink(targetNode, sourceNode);
        } else {
            currentEdge2 = null;
            currentEdge = null;
        }

        return;
    }

    /**
     * Stores one property value on the innermost context. The id falls back to the name, and a
     * property with neither throws. An unknown id creates an identity from the type attribute
     * before the value is checked, so an empty value still registers the identity but stores
     * nothing.
     */
    void loadProperty(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }

        String text;
        IPropertyIdentity propertyIdentity;

        // These skips depend on the enclosing context, so a node property is dropped only while a
        // node is open.
        if (currentNode != null && !isLoadNodeProperties()) {
            return;
        }
        if (currentEdge != null && !isLoadEdgeProperties()) {
            return;
        }

        String nameString = safeGetValue(atts, "name");
        String idString = safeGetValue(atts, "id");
        // If id attribute is not set, use name attribute instead
        if (idString.isEmpty()) {
            idString = nameString;
        }
        if (idString.isEmpty()) {
            throw new SAXException("Property ID cannot be empty");
        }

        // Get property identity
        propertyIdentity = currentPropertyIdentityContainer.getPropertyIdentity(idString);
        if (propertyIdentity == null) {
            try {
                String typeString = safeGetValue(atts, "type");
                // Any failure while creating the identity, such as an unrecognised type string, is
                // rethrown wrapped in a SAXException.
                propertyIdentity = currentPropertyIdentityContainer.getOrCreateIdentity(
                        idString,
                        IPropertyIdentity.Type.fromString(typeString),
                        false);

            } catch (Exception e) {
                throw new SAXException(e);
            }
        }

        // get the value
        text = safeGetValue(atts, "value");
        if (text.isEmpty()) {
            return;
        }

        // Add the value to all levels
        if (currentSource != null) {
            currentSource.addProperty(propertyIdentity, text);
        } else if (currentNode != null) {
            currentNode.addProperty(propertyIdentity, text);

        } else if (this.currentEdge != null) {
            currentEdge.addProperty(propertyIdentity, text);
            if (currentEdge2 != null) {
                currentEdge2.addProperty(propertyIdentity, text);
            }

        } else if (this.currentNodeSet != null) {
            currentNodeSet.addProperty(propertyIdentity, text);

        } else if (currentGraph != null) {
            currentGraph.addProperty(propertyIdentity, text);

        } else {
            currentMetaMatrix.addProperty(propertyIdentity, text);
        }
        return;
    }

    /**
     * Defines a property identity in the container currently being populated. The id falls back to
     * the name, and the type comes from Type.fromString. singleValued is false unless the
     * attribute parses as true. Reusing an id already in that container throws rather than
     * overwriting it.
     */
    void loadPropertyIdentity(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }

        IPropertyIdentity.Type type;
        boolean singleValued = false;

        // get the name
        String name = safeGetValue(atts, "name");
        String id = safeGetValue(atts, "id");
        if (id.isEmpty()) {
            id = name;
        }
        if (id.isEmpty()) {
            throw new SAXException("Property identity ID cannot be empty");
        }
        // get the type
        String typeStr = safeGetValue(atts, "type");
        type = IPropertyIdentity.Type.fromString(typeStr);

        // get whether single valued
        String singleValuedString = safeGetValue(atts, "singleValued");
        if (!singleValuedString.isEmpty()) {
            singleValued = Boolean.parseBoolean(singleValuedString);
        }

        if (currentPropertyIdentityContainerToPopulate.getPropertyIdentity(id) != null) {
            throw new SAXException("The PropertyIdentity with id " + id + " already exists in the container");
        }
        IPropertyIdentity propertyIdentity =
                new PropertyIdentityContainer.PropertyIdentity(id, type, singleValued);
        currentPropertyIdentityContainerToPopulate.addPropertyIdentity(propertyIdentity);

    }

    /**
     * Finds the source by id in the meta-matrix, creating and registering it if absent, then links
     * it to the innermost node, edge (and reverse edge), graph or node set. Directly under the
     * meta-matrix it is only registered. It stays current until closeSource, and loadProperty
     * sends values to it until then.
     */
    protected void loadSource(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        if (!isLoadSources()) {
            return;
        }
        String id = safeGetValue(atts, "id");
        currentSource = currentMetaMatrix.getSource(id);
        if (currentSource == null) {
            currentSource = new Source(currentMetaMatrix, id);
            currentMetaMatrix.addSource(currentSource);
        }

        if (currentNode != null) {
            currentNode.addSource(currentSource);
        } else if (currentEdge != null) {
            currentEdge.addSource(currentSource);
            if (currentEdge2 != null) {
                currentEdge2.addSource(currentSource);
            }
        } else if (currentGraph != null) {
            currentGraph.addSource(currentSource);
        } else if (currentNodeSet != null) {
            currentNodeSet.addSource(currentSource);
        }
    }

    protected void closeSource() {
        this.currentSource = null;
    }

    /**
     * The measure is held in currentMeasure until endMeasure decides where it belongs.
     */
    void loadMeasure(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        String name, value;
        name = safeGetValue(atts, "name");
        value = safeGetValue(atts, "value");

        currentMeasure = new NewMeasure(name, value);
    }

    void loadInputAttributes(Attributes atts) {
    }

    /**
     * Resolves the graph's node sets by explicit id when given, otherwise by type. If either is
     * not found the method returns without creating a graph, and loadEdge then skips the edges.
     * isDirected and allowSelfLoops change the graph only when present; Boolean.valueOf treats any
     * text other than "true" (any case) as false.
     */
    void loadGraph(Attributes atts) throws DuplicateGraphException, SAXException {
        if (isHeadersOnly() || !isLoadNetworks()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        String id, source, target, sourceType, targetType, isDirected, allowSelfLoops;

        sourceType = safeGetValue(atts, "sourceType");
        targetType = safeGetValue(atts, "targetType");
        source = safeGetValue(atts, "source");
        target = safeGetValue(atts, "target");
        isDirected = safeGetValue(atts, "isDirected");
        allowSelfLoops = safeGetValue(atts, "allowSelfLoops");

        if (source.length() > 0)
            this.currentSourceNodeset = this.currentMetaMatrix
                    .getNodeset(source);
        else
            this.currentSourceNodeset = this.currentMetaMatrix
                    .getNodesetByType(sourceType);

        if (target.length() > 0)
            this.currentTargetNodeset = this.currentMetaMatrix
                    .getNodeset(target);
        else
            this.currentTargetNodeset = this.currentMetaMatrix
                    .getNodesetByType(targetType);

        if (this.currentSourceNodeset == null || this.currentTargetNodeset == null)
            return;

        id = safeGetValue(atts, "id");

        // create a unique id for graphs that have no ids
        id = validateGraphID(id, sourceType, targetType);

        if (source.length() == 0)
            source = "";
        if (target.length() == 0)
            target = "";

        currentGraph = currentMetaMatrix.getOrCreateNetwork(id, currentSourceNodeset, currentTargetNodeset);

        if (!isDirected.isEmpty()) {
            currentGraph.setDirected(Boolean.valueOf(isDirected));
        }
        if (!allowSelfLoops.isEmpty()) {
            currentGraph.setAllowSelfLoops(Boolean.valueOf(allowSelfLoops));
        }
    }

    /**
     * The title falls back to the id. The node set's node container becomes current, so this
     * node's property values resolve against node-level identities until endNode restores the
     * meta-matrix's container.
     */
    void loadNode(Attributes atts) throws SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        String text, id;

        id = safeGetValue(atts, "id");
        text = safeGetValue(atts, "title");

        // no title, then use the id!
        if (text.length() == 0)
            text = id;

        this.currentNode = currentNodeSet.createNode(id, text);

        currentPropertyIdentityContainer = currentNodeSet.getNodePropertyIdentityContainer();

    }

    /**
     * The id falls back to the name, and id and type then fall back on each other. For example,
     * type "agent" with no id or name gives id "agent". Later property identity definitions
     * register on this node set's node container.
     */
    void loadNodeSet(Attributes atts) throws DuplicateNodesetException, SAXException {
        if (isHeadersOnly()) {
            throw GraphImporterXML.EARLY_TERMINATION_EXCEPTION;
        }
        String id, type;

        id = safeGetValue(atts, "id");
        if (id.equals("")) {
            id = safeGetValue(atts, "name");
        }
        type = safeGetValue(atts, "type");

        if (type.length() == 0)
            type = id;
        if (id.length() == 0)
            id = type;

        currentNodeSet = currentMetaMatrix.getOrCreateNodeClass(id, type);
        currentPropertyIdentityContainerToPopulate = currentNodeSet.getNodePropertyIdentityContainer();

    }

    /**
     * Gets the count how many times the given ID was used as a graph ID.
     */
    protected int getCurrentGraphIDUsageCount(String id) {
        // Returns 0 for an id that has not been seen yet.
        int result = 0;

        if (hashMapForGraphsWithNoIDs.containsKey(id))
        {
            result = hashMapForGraphsWithNoIDs.get(id).intValue();
        }

        return result;
    }

    /**
     * Appends a usage counter to graph IDs that were already used in the current MetaMatrix, so that, for example,
     * the second network named 'awesome' becomes 'awesome 2'.
     * @return the network ID that we should use.
     */
    protected String validateGraphID(String id, String sourceNodeSetType, String targetNodeSetType) {
        // Records one more use of the id and returns it unchanged on first use; from the second
        // use on, it appends the count, so the third "x" becomes "x 3". The node set type
        // parameters do not affect the result.
        int currentGraphIDUsageCount = getCurrentGraphIDUsageCount(id);

        currentGraphIDUsageCount++;

        hashMapForGraphsWithNoIDs.put(id, new Integer(currentGraphIDUsageCount));

        if (currentGraphIDUsageCount > 1) {
            id += " " + currentGraphIDUsageCount;
        }

        return id;
    }

    /**
     * Parses the date attribute, falling back to the timePeriod attribute.
     *
     * @return the parsed date.
     */
    protected Date parseDate(Attributes attributes) {
        // A non-empty date attribute takes precedence over timePeriod.
        String dateString = safeGetValue(attributes, "timePeriod");
        String dateStringStrict = safeGetValue(attributes, "date");
        if (!dateStringStrict.isEmpty()) {
            dateString = dateStringStrict;
        }
        return MetaMatrixFactory.parseDate(dateString);
    }

    /**
     * Clears the dirty bit so that the freshly populated meta-matrix is not seen as modified by
     * its own loading.
     */
    protected void endMetaMatrix() {
        currentMetaMatrix.clearDirtyBit();
    }
}

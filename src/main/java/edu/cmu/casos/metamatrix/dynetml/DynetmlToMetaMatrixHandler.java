package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads dynetml into a MetaMatrix object.
 */
public class DynetmlToMetaMatrixHandler extends AbstractDynetmlHandler {
    // The MetaMatrix objects read so far
    protected List<MetaMatrix> metaMatrixList = new ArrayList<MetaMatrix>();

    // State of the elements currently being parsed
    protected MetaMatrix currentMetaMatrix;
    protected ISource currentSource;
    protected Nodeset currentSourceNodeset, currentTargetNodeset, currentNodeset;
    protected String currentNodeId;
    protected Graph currentGraph;
    protected IMeasure currentMeasure;

    public DynetmlToMetaMatrixHandler(String inputUrl) {
        super(inputUrl);
    }

    public void addMetaMatrix(MetaMatrix metaMatrix) {
        if (metaMatrix != null) metaMatrixList.add(metaMatrix);
    }

    public List<MetaMatrix> getMetaMatrixList() {
        return metaMatrixList;
    }

    /**
     * Starts a fresh MetaMatrix for each metamatrix tag; every later load method reads
     * currentMetaMatrix without a null check, except loadSource.
     */
    protected void loadMetaMatrix(Attributes attributes) {
        // Default start state of a MetaMatrix
        currentMetaMatrix = new MetaMatrix();
        currentMetaMatrix.setFileName(getFilename());

        // Fall back on the file name without extension when there is no id
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        // The id falls back on the bare file name, e.g. "data/net.v1.xml" becomes "net.v1".
        if (id.isEmpty()) id = DynetmlUtils.getFilenameNoExtension(getFilename());

        currentMetaMatrix.setId(id);
        // A headers-only read never gets past the first content tag, so only a full read marks the
        // matrix as fully loaded.
        currentMetaMatrix.setDate(parseDateOrTimePeriod(attributes));
        // Mark that if we've triggered this tag, this is a fully (or at least mostly) loaded metamatrix
        currentMetaMatrix.setFullyLoaded(!getFilter().isHeadersOnly());
    }

    /**
     * Declares a property identity in whatever container tag is open; outside one, the tag is
     * silently ignored.
     */
    protected void loadPropertyIdentity(Attributes attributes) throws SAXException {
        // Tags are context based and do not have any universal parent to look for, so check if we have an open container available
        IPropertyIdentityContainer pidc = getCurrentPropertyIdentityContainer();
        if (pidc == null) return;

        // Read attributes
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID, DynetmlElement.ATTRIBUTE_NAME);
        if (id.isEmpty()) throw new SAXException("Missing PropertyIdentity id");

        IPropertyIdentity.Type propertyType = safeGetTypeValue(attributes, DynetmlElement.ATTRIBUTE_TYPE, IPropertyIdentity.Type.TEXT);
        boolean isSingleValued = safeGetBooleanValue(attributes, DynetmlElement.ATTRIBUTE_SINGLE_VALUED, false);

        // Redeclaring an id in the same container is an error rather than a merge.
        if (pidc.getPropertyIdentity(id) != null) throw new SAXException("Duplicate PropertyIdentity with id: " + id);
        pidc.addPropertyIdentity(new PropertyIdentity(id, propertyType, isSingleValued));
    }

    /**
     * In headers-only mode the first source tag ends parsing through the shared early-termination
     * exception.
     */
    protected void loadSource(Attributes attributes) throws SAXException {
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        if (!getFilter().acceptSources()) return;
        if (currentMetaMatrix == null) return;

        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        // Get the specific source. These are stored at the MetaMatrix level
        currentSource = currentMetaMatrix.getSourceIdentity(id);
        if (currentSource == null) {
            currentSource = currentMetaMatrix.getOrCreateSourceIdentity(id);
        }
        // Inside a node the source attaches to that node; otherwise it attaches to the enclosing
        // container tag, and is dropped if that tag has no object.
        if (currentNodeId != null) {
            currentNodeset.addNodeSource(currentNodeId, currentSource);
        } else {
            // Assign this source to this object
            addSourceSafe((ISourceContainer)getTagObject(getSourceContainerTag()));
        }
    }

    private void addSourceSafe(ISourceContainer isc) {
        if (currentSource == null || isc == null) return;

        isc.addSource(currentSource);
    }

    /**
     * Properties inside a node go to the nodeset's node values; others go to the container tag's
     * object. Empty values are skipped before any identity is created.
     */
    protected void loadProperty(Attributes attributes) throws SAXException {
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        if (!getFilter().acceptProperties()) return;

        // Get the PropertyIdentity id
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID, DynetmlElement.ATTRIBUTE_NAME);
        if (id.isEmpty()) throw new SAXException("Missing Property id");

        // Interned because property values repeat heavily across nodes and can then share one
        // string instance.
        String value = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE).intern();
        // Properties with no value are skipped
        if (value.isEmpty()) return;

        IPropertyIdentityContainer pidc = getPropertyIdentityContainer();
        if (pidc == null) {
            return;
        }

        // An undeclared identity is created on first use from the property's own type and
        // single-valued attributes, defaulting to TEXT and multi-valued.
        IPropertyIdentity pid = pidc.getPropertyIdentity(id);
        if (pid == null) {
            try {
                pid = pidc.getOrCreatePropertyIdentity(
                        id,
                        safeGetTypeValue(attributes, DynetmlElement.ATTRIBUTE_TYPE, IPropertyIdentity.Type.TEXT),
                        safeGetBooleanValue(attributes, DynetmlElement.ATTRIBUTE_SINGLE_VALUED, false));
            } catch(Exception e) {
                // This could happen if we have values with the same type and different single valued status
                throw new SAXException(e);
            }
        }

        if (currentNodeId != null) {
            // If we are on a node, then the value is a property of that node
            currentNodeset.addNodePropertyValue(currentNodeId, id, value);
        } else {
            // If we are not on a node, we attach the property to the object based on the tag we are on
            addPropertySafe(getTagObject(getPropertyContainerTag()), pid, value);
        }
    }

    private void addPropertySafe(IPropertyContainer pc, IPropertyIdentity pid, String value) {
        if (pc == null) return;
        pc.getOrCreateProperty(pid).addValue(value);
    }

    /**
     * A rejected nodeset leaves currentNodeset untouched (null after endNodeset), so its nodes,
     * properties and sources are skipped.
     */
    protected void loadNodeSet(Attributes attributes) throws DuplicateNodesetException, SAXException {
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID, DynetmlElement.ATTRIBUTE_NAME);
        String type = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);
        if (getFilter().acceptNodeset(id)) {
            // A missing type falls back on the id, and a missing id on the type
            if (type.isEmpty()) type = id;
            // When both id and type are empty, the nodeset gets an empty id and type.
            if (id.isEmpty()) id = type;

            // Ensure we can make a nodeset
            currentNodeset = currentMetaMatrix.getOrCreateNodeset(id, type);
        }
    }
    
    /**
     * currentNodeId is set only for a node newly added to an accepted nodeset. While it is set,
     * loadProperty and loadSource route to that node.
     */
    protected void loadNode(Attributes attributes) throws SAXException {
        // If the nodeset has not been instantiated, don't add nodes to it
        if (currentNodeset == null) return;
        // Get the intended node id
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID, DynetmlElement.ATTRIBUTE_NAME);
        String title = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TITLE);
        if (getFilter().acceptNode(currentNodeset.getId(), id)) {
            // If we can't add the node, then we probably have a duplicate, since we have already ensured that we have
            // a nodeset.
            if (currentNodeset.addNode(id)) {
                currentNodeset.setNodeTitle(id, title);
                // Keep track of the node so nested property and source tags attach to it
                currentNodeId = id;
            }
            else {
                // On a duplicate node we don't register the currentNodeId, so nested properties are ignored
                currentNodeId = null;
            }
        }
    }

    protected void loadEdge(Attributes attributes) throws SAXException {
        // If the network hasn't been initiated, don't read edges for it
        if (currentGraph == null) return;

        String valueText = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE);
        // A missing value gives weight 1, so unweighted edges count as present.
        float value = valueText.isEmpty() ? 1 : Edge.parseWeight(valueText);
        String source = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
        String target = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);

        if (getFilter().acceptEdge(currentGraph.getId(), source, target, value)) {
            currentGraph.createEdge(source, target, value);
        }
    }

    /**
     * Runs once per metamatrix tag; the matrix reaches the result list only here, so a parse that
     * ends early never returns it.
     */
    protected void endMetaMatrix() {
        // Clear the dirty bit after load so we don't trigger a write after file load
        currentMetaMatrix.clearDirtyBit();
        // Trim to size and add the object to the container for return in the getMetaMatrixList() method
        currentMetaMatrix.trimToSize();
        addMetaMatrix(currentMetaMatrix);
        // Release the object reference so we don't hold extra handles to it
        currentMetaMatrix = null;
    }

    protected void endSource() {
        currentSource = null;
    }

    /**
     * An explicit title property id always wins; the default is adopted only when the nodeset
     * declares that identity.
     */
    protected void endNodeset() {
        if (currentNodeset == null) return;

        // Use the default node title property if none was set and the nodeset has that property
        if (currentNodeset.getNodeTitlePropertyId() == null) {
            if(currentNodeset.getPropertyIdentity(Nodeset.DEFAULT_NODE_TITLE_PROPERTY_IDENTITY.getId()) != null) {
                currentNodeset.setNodeTitlePropertyId(Nodeset.DEFAULT_NODE_TITLE_PROPERTY_IDENTITY.getId());
            }
        }

        currentNodeset = null;
    }

    protected void endNode() {
        // Stop attaching inner tags to the node
        currentNodeId = null;
    }

    protected void endGraph() {
        currentGraph = null;
    }

    protected void endEdge() {
        // Nothing to do at the end of an edge
    }

    protected void endMeasure() {
        currentMeasure = null;
    }

    /**
     * Float.valueOf throws NumberFormatException on an empty or non-numeric value.
     */
    private IMeasure addMeasureSafe(IMeasureContainer imc, String measure, String value) {
        if (imc == null) return null;
        return imc.addMeasure(measure, currentMetaMatrix, null, Float.valueOf(value));
    }

    /**
     * Nodesets own the identities for node properties; any other context uses the container tag
     * object's own identity container.
     */
    protected IPropertyIdentityContainer getPropertyIdentityContainer() {
        // If we are on a node, then the nodeset is the container. If not, then the metamatrix or current context tag is the container
        if (currentNodeId != null) return currentNodeset;
        // Check and make sure the returned object is valid
        IDynamicMetaNetworkPropertyElement mmpe = getTagObject(getPropertyContainerTag());
        return mmpe == null ? null : mmpe.getPropertyIdentityContainer();
    }

    protected void loadMeasure(Attributes attr) throws SAXException {
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        String name = safeGetValue(attr, DynetmlElement.ATTRIBUTE_NAME);
        String value = safeGetValue(attr, DynetmlElement.ATTRIBUTE_VALUE);

        // The current context tag is the container
        currentMeasure = addMeasureSafe((IMeasureContainer) getTagObject(getPropertyContainerTag()), name, value);
    }

    /**
     * An explicit source or target id takes precedence over the nodeset type. The filter receives
     * the raw id attributes, which may be empty when types were used.
     */
    protected void loadGraph(Attributes attr) throws DuplicateGraphException, SAXException {
        if(getFilter().isHeadersOnly()) {
            throw MetaMatrixSax.EARLY_TERMINATION_EXCEPTION;
        }

        final String sourceType = safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCETYPE);
        final String targetType = safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGETTYPE);
        final String sourceId = safeGetValue(attr, DynetmlElement.ATTRIBUTE_SOURCE);
        final String targetId = safeGetValue(attr, DynetmlElement.ATTRIBUTE_TARGET);
        final String isDirected = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ISDIRECTED);
        final String isBinary = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ISBINARY);
        final String allowSelfLoops = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ALLOW_SELF_LOOPS);

        // get nodesets
        currentSourceNodeset = sourceId.isEmpty() ? currentMetaMatrix.getNodesetByType(sourceType) : currentMetaMatrix.getNodeset(sourceId);
        // If either nodeset is unresolved, currentGraph keeps its previous value (null after
        // endGraph), so edges in this tag are skipped.
        currentTargetNodeset = targetId.isEmpty() ? currentMetaMatrix.getNodesetByType(targetType) : currentMetaMatrix.getNodeset(targetId);
        // Make sure we have our nodesets, otherwise we cannot open a graph or assign outside edges
        if (currentSourceNodeset == null || currentTargetNodeset == null) return;

        // Get the id of the network
        String networkId = safeGetValue(attr, DynetmlElement.ATTRIBUTE_ID);
        // If the id of the network is empty...
        if (networkId.isEmpty()) networkId = MetaMatrixUtils.createDefaultGraphId(currentSourceNodeset, currentTargetNodeset);

        // Set as current graph
        currentGraph = null;
        // Ask the filter if we should load this graph
        if (getFilter().acceptGraph(networkId, sourceId, targetId)) {
            // Reset above before the filter check so that edges of a rejected graph are dropped
            // instead of going to an earlier graph.
            currentGraph = currentMetaMatrix.getOrCreateNetwork(networkId, currentSourceNodeset, currentTargetNodeset);
            if (currentGraph == null) throw new SAXException("Could not create network " + networkId + " with source nodeset " + currentSourceNodeset.getId() + " and target nodeset " + currentTargetNodeset.getId());
            // Set whether the network is directed
            if (!isDirected.isEmpty()) currentGraph.setDirected(Boolean.valueOf(isDirected));
            // Set whether the network is binary
            if (!isBinary.isEmpty()) currentGraph.setBinary(Boolean.valueOf(isBinary));
            // Set whether the graph permits self loops
            if (!allowSelfLoops.isEmpty()) currentGraph.setAllowSelfLoops(Boolean.valueOf(allowSelfLoops));
        }
    }

    /**
     * The container tag may map to an object without identities; the instanceof check makes
     * loadPropertyIdentity skip such tags.
     */
    private IPropertyIdentityContainer getCurrentPropertyIdentityContainer() {
        // Make sure the tag object really is a property identity container before returning it
        if (getTagObject(getPropertyIdentityContainerTag()) instanceof IPropertyIdentityContainer) {
            return (IPropertyIdentityContainer) getTagObject(getPropertyIdentityContainerTag());
        }
        return null;
    }

    /**
     * Tags not listed map to null, and every caller treats null as "no container here".
     */
    private IDynamicMetaNetworkPropertyElement getTagObject(DynetmlElement tag) {
        IDynamicMetaNetworkPropertyElement dmnpe = null;
        // Get the object the corresponds to this tag path
        switch (tag) {
            case TAG_METANETWORK:
                dmnpe = currentMetaMatrix;
                break;
            case TAG_SOURCE:
                dmnpe = currentSource;
                break;
            case TAG_NODESET:
                dmnpe = currentNodeset;
                break;
            case TAG_NETWORK:
                dmnpe = currentGraph;
                break;
        }
        return dmnpe;
    }
}

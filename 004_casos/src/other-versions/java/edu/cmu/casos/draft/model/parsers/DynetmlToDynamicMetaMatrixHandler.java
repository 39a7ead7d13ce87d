/*
 * Builds a dynamic meta-network from a DyNetML file by extending the plain meta-matrix SAX
 * handler, so that each complete meta-matrix becomes a keyframe and each Delta element becomes a
 * change set. startElement and endElement first let the base handler act, then route the
 * dynamic-network element names, matched ignoring case, to paired load and end methods. The load
 * methods create delta objects through the open DeltaMetaNetwork and record them in the current*
 * fields, and the matching end methods clear those fields again. Property elements read those
 * fields to decide which open element they attach to, so the nesting of elements in the file sets
 * their target.
 */
package edu.cmu.casos.draft.model.parsers;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DefaultMetaNetworkFactory.DefaultElement;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaLink;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaMetaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNodeClass;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.parsers.DyNetMLToMetaMatrixHandler;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DynetmlToDynamicMetaMatrixHandler extends DyNetMLToMetaMatrixHandler {
    /**
     * The single result of the parse; it is created with the handler, filled while the file is
     * read, and returned by getDynamicMetaMatrix.
     */
    private DynamicMetaNetwork dynamicMetaMatrix = new DynamicMetaNetwork();

    /**
     * The innermost open element of each kind, or null when none is open; the load methods set
     * them and the matching end methods clear them.
     */
    private DeltaMetaNetwork currentDeltaMetaNetwork;
    private DeltaNodeClass currentDeltaNodeClass;
    private DeltaNode currentDeltaNode;
    private DeltaNetwork currentDeltaNetwork;
    private DeltaLink currentDeltaLink;

    /**
     * The dynamic network starts with the file's name as its id, minus the extension; a
     * DynamicMetaNetwork element or loadMetaMatrix can replace that id later.
     */
    public DynetmlToDynamicMetaMatrixHandler(String filename) {
        super(filename);
        dynamicMetaMatrix.setFilename(currentMetaMatrixFileName);
        dynamicMetaMatrix.setId(FileUtils.getFilenameNoExtension(currentMetaMatrixFileName));
    }

    public DynamicMetaNetwork getDynamicMetaMatrix() {
        return dynamicMetaMatrix;
    }

    /**
     * Each non-null meta-matrix given to this method becomes a keyframe of the dynamic network,
     * and a null one is ignored.
     */
    @Override
    public void addMetaMatrix(MetaMatrix metaNetwork) {
        if (null != metaNetwork) {
            dynamicMetaMatrix.addKeyframe(metaNetwork);
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes attrs) throws SAXException {
        // The base handler sees every element first, so standard DyNetML content is still loaded,
        // and the names below only add delta handling.
        super.startElement(namespaceURI, localName, qName, attrs);
        if (qName.equalsIgnoreCase("DynamicMetaNetwork")) {
            loadDynamicMetaNetwork(attrs);
        } else if (qName.equalsIgnoreCase("Delta")) {
            loadDelta(attrs);
        } else if (qName.equalsIgnoreCase("addNodeclass")) {
            loadAddNodeClass(attrs);
        } else if (qName.equalsIgnoreCase("removeNodeclass")) {
            loadRemoveNodeClass(attrs);
        } else if (qName.equalsIgnoreCase("modifyNodeclass")) {
            loadModifyNodeClass(attrs);
        } else if (qName.equalsIgnoreCase("addNode")) {
            loadAddNode(attrs);
        } else if (qName.equalsIgnoreCase("removeNode")) {
            loadRemoveNode(attrs);
        } else if (qName.equalsIgnoreCase("modifyNode")) {
            loadModifyNode(attrs);
        } else if (qName.equalsIgnoreCase("addNetwork")) {
            loadAddNetwork(attrs);
        } else if (qName.equalsIgnoreCase("removeNetwork")) {
            loadRemoveNetwork(attrs);
        } else if (qName.equalsIgnoreCase("modifyNetwork")) {
            loadModifyNetwork(attrs);
        } else if (qName.equalsIgnoreCase("addProperty")) {
            loadAddProperty(attrs);
        } else if (qName.equalsIgnoreCase("removeProperty")) {
            loadRemoveProperty(attrs);
        } else if (qName.equalsIgnoreCase("modifyProperty")) {
            loadModifyProperty(attrs);
        } else if (qName.equalsIgnoreCase("addLink")) {
            loadAddLink(attrs);
        } else if (qName.equalsIgnoreCase("removeLink")) {
            loadRemoveLink(attrs);
        } else if (qName.equalsIgnoreCase("modifyLink")) {
            loadModifyLink(attrs);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // The base handler closes its own elements first, then the matching end method clears the
        // state that the open element held here.
        super.endElement(namespaceURI, localName, qName);
        if (qName.equalsIgnoreCase("DynamicMetaNetwork")) {
            endDynamicMetaNetwork();
        } else if (qName.equalsIgnoreCase("Delta")) {
            endDelta();
        } else if (qName.equalsIgnoreCase("addNodeclass")) {
            endAddNodeClass();
        } else if (qName.equalsIgnoreCase("removeNodeclass")) {
            endRemoveNodeClass();
        } else if (qName.equalsIgnoreCase("modifyNodeclass")) {
            endModifyNodeClass();
        } else if (qName.equalsIgnoreCase("addNode")) {
            endAddNode();
        } else if (qName.equalsIgnoreCase("removeNode")) {
            endRemoveNode();
        } else if (qName.equalsIgnoreCase("modifyNode")) {
            endModifyNode();
        } else if (qName.equalsIgnoreCase("addNetwork")) {
            endAddNetwork();
        } else if (qName.equalsIgnoreCase("removeNetwork")) {
            endRemoveNetwork();
        } else if (qName.equalsIgnoreCase("modifyNetwork")) {
            endModifyNetwork();
        } else if (qName.equalsIgnoreCase("addProperty")) {
            endAddProperty();
        } else if (qName.equalsIgnoreCase("removeProperty")) {
            endRemoveProperty();
        } else if (qName.equalsIgnoreCase("modifyProperty")) {
            endModifyProperty();
        } else if (qName.equalsIgnoreCase("addLink")) {
            endAddLink();
        } else if (qName.equalsIgnoreCase("removeLink")) {
            endRemoveLink();
        } else if (qName.equalsIgnoreCase("modifyLink")) {
            endModifyLink();
        }
    }

    /**
     * After the base class loads the meta-matrix, it is linked back to the dynamic network. If the
     * dynamic id is still empty, it is taken from the meta-matrix, so a meta-matrix with id "m1"
     * gives "Dynamic m1".
     */
    @Override
    protected void loadMetaMatrix(Attributes attributes) {
        super.loadMetaMatrix(attributes);
        currentMetaMatrix.setDynamicMetaMatrix(dynamicMetaMatrix);
        if (dynamicMetaMatrix.getId().isEmpty()) {
            dynamicMetaMatrix.setId("Dynamic " + currentMetaMatrix.getId());
        }
    }

    /**
     * Events stay off from here until endDynamicMetaNetwork turns them back on, so the many
     * changes made during loading are applied with events disabled.
     */
    void loadDynamicMetaNetwork(Attributes attributes) {
        dynamicMetaMatrix.setEnableEvents(false);
        final String id = safeGetValue(attributes, "id");
        dynamicMetaMatrix.setId(id);
    }

    /**
     * The inherited map is cleared at the start of each delta, so its entries from an earlier
     * delta or keyframe do not carry into this one. The date is set only when parseDate returns
     * one.
     */
    void loadDelta(Attributes attributes) {
        hashMapForGraphsWithNoIDs.clear();
        final String id = safeGetValue(attributes, "id");
        currentDeltaMetaNetwork = new DeltaMetaNetwork(id, dynamicMetaMatrix);
        final Date date = parseDate(attributes);
        if (date != null) {
            currentDeltaMetaNetwork.setDate(date);
        }
    }

    void loadAddNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DeltaInterfaces.Operation.ADD);
    }

    void loadRemoveNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DeltaInterfaces.Operation.REMOVE);
    }

    void loadModifyNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DeltaInterfaces.Operation.MODIFY);
    }

    void loadAddNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DeltaInterfaces.Operation.ADD);
    }

    void loadRemoveNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DeltaInterfaces.Operation.REMOVE);
    }

    void loadModifyNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DeltaInterfaces.Operation.MODIFY);
    }

    void loadAddNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DeltaInterfaces.Operation.ADD);
    }

    /**
     * A node operation must sit inside an open node class element and needs a non-empty id, or the
     * parse stops with a SAXException. The title is optional; the standard SAX getValue gives null
     * when it is missing, and that null is passed on as the label.
     */
    private DeltaNode createDeltaNode(Attributes attributes, DeltaInterfaces.Operation operation) throws SAXException {
        assertNotNull(currentDeltaNodeClass, "Attempting to create a node before defining a node class.");
        final String nodeID = safeGetValue(attributes, "id");
        assertNotEmpty(nodeID, "No node id was specified for a node operation.");
        final String nodeLabel = attributes.getValue("title");
        return currentDeltaMetaNetwork.createNode(currentDeltaNodeClass, nodeID, nodeLabel, operation);
    }

    void loadRemoveNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DeltaInterfaces.Operation.REMOVE);
    }

    void loadModifyNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DeltaInterfaces.Operation.MODIFY);
    }

    void loadAddLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DeltaInterfaces.Operation.ADD);
    }

    /**
     * A link operation must sit inside an open network element, and its source and target must be
     * non-empty. An empty value string becomes "1.0", so a link written without a value gets
     * weight 1.0.
     */
    private DeltaLink createDeltaLink(Attributes attributes, DeltaInterfaces.Operation operation) throws SAXException {
        assertNotNull(currentDeltaNetwork, "Attempting to create a link before defining a network.");
        final String source = safeGetValue(attributes, "source");
        assertNotEmpty(source, "No source id was specified for a link operation.");

        final String target = safeGetValue(attributes, "target");
        assertNotEmpty(target, "No target id was specified for a link operation.");

        String value = safeGetValue(attributes, "value");
        if (value.isEmpty()) { // Value will default to 1.0
            value = "1.0";
        }
        return currentDeltaMetaNetwork.createLink(currentDeltaNetwork, source, target, value, operation);
    }

    void loadRemoveLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DeltaInterfaces.Operation.REMOVE);
    }

    void loadModifyLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DeltaInterfaces.Operation.MODIFY);
    }

    void loadAddProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DeltaInterfaces.Operation.ADD);
    }

    void loadRemoveProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DeltaInterfaces.Operation.REMOVE);
    }

    void loadModifyProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DeltaInterfaces.Operation.MODIFY);
    }

    /**
     * A property attaches to the innermost open element. A node is checked before its node class
     * and a link before its network, so a property inside a node inside a node class goes to the
     * node. Because the end methods reset these fields, a property placed after a closed node
     * falls back to the node class. The type and value strings pass through unchecked; only the
     * property id must be non-empty.
     */
    private void createDeltaProperty(Attributes attributes, DeltaInterfaces.Operation operation) throws SAXException {
        final String propertyName = safeGetValue(attributes, "id");
        assertNotEmpty(propertyName, "No property id was specified for a property operation.");

        final String propertyType = safeGetValue(attributes, "type");
        final String propertyValue = safeGetValue(attributes, "value");
        Object defaultValue = null;

        DefaultElement element;
        if (currentDeltaNode != null) {
            element = currentDeltaNode;
        } else if (currentDeltaNodeClass != null) {
            element = currentDeltaNodeClass;
        } else if (currentDeltaLink != null) {
            element = currentDeltaLink;
        } else if (currentDeltaNetwork != null) {
            element = currentDeltaNetwork;
        } else {
            // In the absence of any of these types of elements, we use the topmost, the metamatrix.
            element = currentDeltaMetaNetwork;
        }

        currentDeltaMetaNetwork.createProperty(element, propertyName, propertyType, propertyValue, operation);
    }

    /**
     * Runs once the whole dynamic network has been read: the changes made while loading are marked
     * clean, and events are turned back on.
     */
    void endDynamicMetaNetwork() {
        dynamicMetaMatrix.clearDirtyBit();
        dynamicMetaMatrix.setEnableEvents(true);
    }

    /**
     * The finished delta is handed to the dynamic network, and the field is cleared, so a later
     * property or node cannot reach a delta that is already stored.
     */
    void endDelta() {
        dynamicMetaMatrix.addDelta(currentDeltaMetaNetwork);
        currentDeltaMetaNetwork = null;
    }

    /**
     * Clearing the network ends its scope, so later links need a new enclosing network and later
     * properties fall back to an outer element.
     */
    void endAddNetwork() {
        currentDeltaNetwork = null;
    }

    void endRemoveNetwork() {
        currentDeltaNetwork = null;
    }

    void endModifyNetwork() {
        currentDeltaNetwork = null;
    }

    /**
     * Clearing the node sends later properties back to the enclosing node class or an outer
     * element.
     */
    void endAddNode() {
        currentDeltaNode = null;
    }

    void endRemoveNode() {
        currentDeltaNode = null;
    }

    void endModifyNode() {
        currentDeltaNode = null;
    }

    /**
     * Clearing the link sends later properties back to the enclosing network or the delta.
     */
    void endAddLink() {
        currentDeltaLink = null;
    }

    void endRemoveLink() {
        currentDeltaLink = null;
    }

    void endModifyLink() {
        currentDeltaLink = null;
    }

    /**
     * Clearing the node class means a node outside any node class element is rejected by
     * createDeltaNode.
     */
    void endAddNodeClass() {
        currentDeltaNodeClass = null;
    }

    void endRemoveNodeClass() {
        currentDeltaNodeClass = null;
    }

    void endModifyNodeClass() {
        currentDeltaNodeClass = null;
    }

    /**
     * Property elements keep no state between start and end, so their end methods have nothing to
     * clear.
     */
    void endAddProperty() {
    }

    void endRemoveProperty() {
    }

    void endModifyProperty() {
    }

    /**
     * Only the network id is needed for every operation. An ADD also needs source and target ids.
     * The source type may be left empty only when the delta already has a node class for that
     * source id and type, and the same rule holds for the target. For REMOVE and MODIFY, empty
     * endpoints pass through unchanged.
     */
    private DeltaNetwork createDeltaNetwork(Attributes attributes, DeltaInterfaces.Operation operation) throws SAXException {
        final String networkID = safeGetValue(attributes, "id");
        assertNotEmpty(networkID, "No network id was specified for a network operation.");

        final String sourceID = safeGetValue(attributes, "source");
        if (operation == DeltaInterfaces.Operation.ADD) {
            assertNotEmpty(sourceID, "No network source id was specified for a network Add operation.");
        }

        final String sourceType = safeGetValue(attributes, "sourceType");
        if ((operation == DeltaInterfaces.Operation.ADD) &&
                (null == currentDeltaMetaNetwork.getDeltaNodeClass(sourceID, sourceType))) {
            assertNotEmpty(sourceType, "No network source type was specified for a network Add operation.");
        }

        final String targetID = safeGetValue(attributes, "target");
        if (operation == DeltaInterfaces.Operation.ADD) {
            assertNotEmpty(targetID, "No network target id was specified for a network Add operation.");
        }

        final String targetType = safeGetValue(attributes, "targetType");
        if ((operation == DeltaInterfaces.Operation.ADD) &&
                (null == currentDeltaMetaNetwork.getDeltaNodeClass(targetID, targetType))) {
            assertNotEmpty(targetType, "No network target type was specified for a network Add operation.");
        }

        final String strIsDirected = safeGetValue(attributes, "isDirected");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or different
        // isDirected value makes the network undirected.
        boolean isDirected = Boolean.valueOf(strIsDirected);

        return currentDeltaMetaNetwork.createNetwork(networkID, sourceID, sourceType, targetID, targetType, isDirected, operation);
    }

    /**
     * Only an ADD must carry a non-empty id and type. REMOVE and MODIFY pass whatever strings were
     * read, even empty ones, to createNodeClass.
     */
    private DeltaNodeClass createDeltaNodeClass(Attributes attributes, DeltaInterfaces.Operation operation) throws SAXException {
        final String id = safeGetValue(attributes, "id");
        if (operation == DeltaInterfaces.Operation.ADD) {
            assertNotEmpty(id, "No nodeclass id was specified for a nodeclass Add operation.");
        }

        final String type = safeGetValue(attributes, "type");
        if (operation == DeltaInterfaces.Operation.ADD) {
            assertNotEmpty(type, "No nodeclass type was specified for a nodeclass Add operation.");
        }

        return currentDeltaMetaNetwork.createNodeClass(id, type, operation);
    }

    /**
     * Throwing a SAXException from inside a handler callback stops the parse, so a malformed delta
     * ends the whole load and is not skipped.
     */
    private void assertNotNull(Object obj, String exceptionMessage) throws SAXException {
        if (null == obj) {
            throw new SAXException(exceptionMessage);
        }
    }

    /**
     * A null string and an empty string are both rejected, so a caller gets the same error whether
     * an attribute is missing or blank.
     */
    private void assertNotEmpty(String str, String exceptionMessage) throws SAXException {
        if ((null == str) || str.isEmpty()) {
            throw new SAXException(exceptionMessage);
        }
    }
}

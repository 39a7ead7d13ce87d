/*
 * Builds a DynamicMetaNetwork from DyNetML while the superclass parses SAX events: each
 * meta-matrix the superclass finishes becomes a keyframe, and each delta element becomes a
 * DeltaMetaNetwork filled by its nested nodeset, node, network, link and property operations.
 * startElement lets the superclass handle the element first and then dispatches on the current
 * tag, while endElement runs its own closing steps before the superclass. Nested operations depend
 * on the current* fields set by enclosing elements, so a delta must open before its nodesets and
 * networks, a nodeset before its nodes, and a network before its links. Change events on the
 * dynamic network stay off from its opening tag until its closing tag.
 */
package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.DefaultMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DynetmlToDynamicMetaMatrixHandler extends DynetmlToMetaMatrixHandler {
    /**
     * The result of the parse, created with the handler; keyframes and deltas are appended to it
     * as their elements are read.
     */
    private DynamicMetaNetwork dynamicMetaMatrix = new DynamicMetaNetwork();

    /**
     * Each current* field holds the most recently opened element of its kind. None is reset when
     * its element closes, so each keeps its value until the next element of that kind replaces it.
     */
    private DeltaMetaNetwork currentDeltaMetaNetwork;
    private DeltaNodeset currentDeltaNodeClass;
    private DeltaNode currentDeltaNode;
    private DeltaNetwork currentDeltaNetwork;
    private DeltaLink currentDeltaLink;

    public DynetmlToDynamicMetaMatrixHandler(String filename) {
        super(filename);
        dynamicMetaMatrix.setFilename(getFilename());
        // The filename without its extension is only the starting id; loadDynamicMetaNetwork
        // overwrites it, and loadMetaMatrix replaces it if it is empty.
        dynamicMetaMatrix.setId(DynetmlUtils.getFilenameNoExtension(getFilename()));
    }

    public DynamicMetaNetwork getDynamicMetaMatrix() {
        return dynamicMetaMatrix;
    }

    @Override
    public void addMetaMatrix(MetaMatrix matrix) {
        // A null matrix is skipped, so it never becomes a keyframe.
        if (matrix != null) {
            dynamicMetaMatrix.addKeyframe(matrix);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // The tag is checked only after the superclass has handled the element; a null tag must
        // return here, because a switch on a null enum throws NullPointerException.
        if (getCurrentTag() == null) {
            return;
        }

        // Tags not listed here take no action in this class and are left to the superclass.
        switch (getCurrentTag()){
            case TAG_DYNAMICMETANETWORK:
                loadDynamicMetaNetwork(attributes);
                break;
            case TAG_DELTA:
                loadDelta(attributes);
                break;
            case TAG_ADDNODESET:
                loadAddNodeClass(attributes);
                break;
            case TAG_REMOVENODESET:
                loadRemoveNodeClass(attributes);
                break;
            case TAG_MODIFYNODESET:
                loadModifyNodeClass(attributes);
                break;
            case TAG_ADDNODE:
                loadAddNode(attributes);
                break;
            case TAG_REMOVENODE:
                loadRemoveNode(attributes);
                break;
            case TAG_MODIFYNODE:
                loadModifyNode(attributes);
                break;
            case TAG_ADDNETWORK:
                loadAddNetwork(attributes);
                break;
            case TAG_REMOVENETWORK:
                loadRemoveNetwork(attributes);
                break;
            case TAG_MODIFYNETWORK:
                loadModifyNetwork(attributes);
                break;
            case TAG_ADDPROPERTY:
                loadAddProperty(attributes);
                break;
            case TAG_REMOVEPROPERTY:
                loadRemoveProperty(attributes);
                break;
            case TAG_MODIFYPROPERTY:
                loadModifyProperty(attributes);
                break;
            case TAG_ADDLINK:
                loadAddLink(attributes);
                break;
            case TAG_REMOVELINK:
                loadRemoveLink(attributes);
                break;
            case TAG_MODIFYLINK:
                loadModifyLink(attributes);
                break;
        }
    }
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Runs before super.endElement so the closing element is handled before the superclass
        // processes the end tag; only the dynamic network and delta need closing work.
        if (getCurrentTag() != null) {
            switch (getCurrentTag()){
                case TAG_DYNAMICMETANETWORK:
                    endDynamicMetaNetwork();
                    break;
                case TAG_DELTA:
                    endDelta();
                    break;
            }
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    protected void loadMetaMatrix(Attributes attributes) {
        // The superclass sets currentMetaMatrix, which is then linked back to the dynamic network.
        // For example, a meta-matrix with id M1 gives the empty dynamic id "Dynamic M1".
        super.loadMetaMatrix(attributes);
        currentMetaMatrix.setDynamicMetaMatrix(dynamicMetaMatrix);
        if (dynamicMetaMatrix.getId().isEmpty()) {
            dynamicMetaMatrix.setId("Dynamic " + currentMetaMatrix.getId());
        }
    }

    void loadDynamicMetaNetwork(Attributes attributes) {
        // Events are turned off for the whole load and turned back on in endDynamicMetaNetwork.
        // The id read here replaces the filename-based id even if it is empty.
        dynamicMetaMatrix.setEnableEvents(false);
        String id =  safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        dynamicMetaMatrix.setId(id);
    }

    void loadDelta(Attributes attributes) {
        String id =  safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        // The delta is bound to the dynamic network at once but is added to it only in endDelta. A
        // date or time period is set only when one can be parsed.
        currentDeltaMetaNetwork = new DeltaMetaNetwork(id, dynamicMetaMatrix);
        MetaDate date = parseDateOrTimePeriod(attributes);
        if (date != null) {
            currentDeltaMetaNetwork.setDate(date);
        }
    }

    /**
     * The three nodeset loaders differ only in the operation they pass; each replaces
     * currentDeltaNodeClass for the nodes that follow.
     */
    void loadAddNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DynamicOperation.ADD);
    }
    void loadRemoveNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DynamicOperation.REMOVE);
    }
    void loadModifyNodeClass(Attributes attributes) throws SAXException {
        currentDeltaNodeClass = createDeltaNodeClass(attributes, DynamicOperation.MODIFY);
    }


    void loadAddNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DynamicOperation.ADD);
    }
    void loadRemoveNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DynamicOperation.REMOVE);
    }
    void loadModifyNetwork(Attributes attributes) throws SAXException {
        currentDeltaNetwork = createDeltaNetwork(attributes, DynamicOperation.MODIFY);
    }

    void loadAddNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DynamicOperation.ADD);
    }
    private DeltaNode createDeltaNode(Attributes attributes, DynamicOperation operation) throws SAXException {
        // Checks that a nodeset is open; the delta that receives the node is used without a check.
        assertNotNull(currentDeltaNodeClass, "Attempting to create a node before defining a nodeset.");
        String id =  safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        assertNotEmpty(id, "No node id was specified for a node operation.");
        // Read with getValue rather than safeGetValue, so a missing title passes through as
        // whatever getValue returns.
        String value = attributes.getValue(DynetmlElement.ATTRIBUTE_TITLE.getElementName());
        return currentDeltaMetaNetwork.createNode(currentDeltaNodeClass, id, value, operation);
    }
    void loadRemoveNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DynamicOperation.REMOVE);
    }
    void loadModifyNode(Attributes attributes) throws SAXException {
        currentDeltaNode = createDeltaNode(attributes, DynamicOperation.MODIFY);
    }
    void loadAddLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DynamicOperation.ADD);
    }
    private DeltaLink createDeltaLink(Attributes attributes, DynamicOperation operation) throws SAXException {
        assertNotNull(currentDeltaNetwork, "Attempting to create a link before defining a network.");
        String sourceId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
        // Both endpoints are required for every operation, not only for ADD.
        assertNotEmpty(sourceId, "No source id was specified for a link operation.");

        String targetId =  safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);
        assertNotEmpty(targetId, "No target id was specified for a link operation.");

        String value = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE);
        // A missing or empty value becomes weight 1.0, and this default also applies to remove and
        // modify.
        if (value.isEmpty()) {
            value = "1.0";
        }
        currentDeltaMetaNetwork.createLink(currentDeltaNetwork, sourceId, targetId, value, operation);
        // The link is not taken from createLink; it is looked up in the current network by its
        // endpoints and cast to DeltaLink.
        return (DeltaLink) currentDeltaNetwork.getLink(sourceId, targetId);
    }
    void loadRemoveLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DynamicOperation.REMOVE);
    }
    void loadModifyLink(Attributes attributes) throws SAXException {
        currentDeltaLink = createDeltaLink(attributes, DynamicOperation.MODIFY);
    }
    
    void loadAddProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DynamicOperation.ADD);
    }
    void loadRemoveProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DynamicOperation.REMOVE);
    }
    void loadModifyProperty(Attributes attributes) throws SAXException {
        createDeltaProperty(attributes, DynamicOperation.MODIFY);
    }

    /**
     * Only the id is required; an empty type string is still passed to Type.fromString.
     */
    private void createDeltaProperty(Attributes attributes, DynamicOperation operation) throws SAXException {
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        assertNotEmpty(id, "No property id was specified for a property operation.");
        String type = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);
        String value = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE);

        // Attach the property to the container matching the enclosing delta element.
        DefaultMetaNetworkFactory.DefaultPropertyElement element = null;
        // The innermost enclosing container decides the target of the property; any other tag,
        // including containers found by the superclass, attaches the property to the delta itself.
        switch (getPropertyContainerTag()) {
            case TAG_ADDNODESET:
            case TAG_REMOVENODESET:
            case TAG_MODIFYNODESET:
                element = currentDeltaNodeClass;
                break;
            case TAG_ADDNODE:
            case TAG_REMOVENODE:
            case TAG_MODIFYNODE:
                element = currentDeltaNode;
                break;
            case TAG_ADDNETWORK:
            case TAG_REMOVENETWORK:
            case TAG_MODIFYNETWORK:
                element = currentDeltaNetwork;
                break;
            case TAG_ADDLINK:
            case TAG_REMOVELINK:
            case TAG_MODIFYLINK:
                // Properties are not attached to links; the element stays null.
                break;
            default:
                element = currentDeltaMetaNetwork;
        }
        // For link containers, element is null here.
        currentDeltaMetaNetwork.createProperty(element, id, IPropertyIdentity.Type.fromString(type), value, operation);
    }

    void endDynamicMetaNetwork(){
        // The dirty bit is cleared before events are turned back on, so the loaded state does not
        // count as a change.
        dynamicMetaMatrix.clearDirtyBit();
        dynamicMetaMatrix.setEnableEvents(true);
    }
    void endDelta() {
        // The delta is added when it closes, so all of its nested operations are already recorded.
        dynamicMetaMatrix.addDelta(currentDeltaMetaNetwork);
    }

    private DeltaNetwork createDeltaNetwork(Attributes attributes, DynamicOperation oper) throws SAXException {
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        assertNotEmpty(id, "No network ID was specified for a network operation.");

        String sourceId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
        // Network endpoints are required only for ADD; remove and modify may leave them empty.
        if (oper == DynamicOperation.ADD){
            assertNotEmpty(sourceId, "No network source ID was specified for a network Add operation.");
        }

        String sourceType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCETYPE);
        // On ADD, a source type is required only when the delta cannot resolve a nodeset from the
        // source id and the given type; a resolved nodeset lets the type be empty.
        if (oper == DynamicOperation.ADD && currentDeltaMetaNetwork.getDeltaNodeClass(sourceId, sourceType) == null){
            assertNotEmpty(sourceType, "No network source type was specified for a network Add operation.");
        }

        String targetId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);
        if (oper == DynamicOperation.ADD){
            assertNotEmpty(targetId, "No network target ID was specified for a network Add operation.");
        }

        String targetType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGETTYPE);
        // The same rule as for the source: a target type is required only when no delta nodeset is
        // found for the target id and type.
        if (oper == DynamicOperation.ADD && currentDeltaMetaNetwork.getDeltaNodeClass(targetId, targetType) == null){
            assertNotEmpty(targetType, "No network target type was specified for a network Add operation.");
        }

        String isDirected = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ISDIRECTED);
        // Boolean.valueOf is true only for "true" in any case; an empty or missing value makes the
        // network undirected.
        return currentDeltaMetaNetwork.createNetwork(id, sourceId, sourceType, targetId, targetType, Boolean.valueOf(isDirected), oper);
    }
    private DeltaNodeset createDeltaNodeClass(Attributes attributes, DynamicOperation oper) throws SAXException {
        String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        // Id and type are checked only for ADD, so remove and modify can pass empty strings to
        // createNodeClass.
        if (oper == DynamicOperation.ADD){
            assertNotEmpty(id, "No nodeset id was specified for a nodeclass Add operation.");
        }
        String type = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);
        if (oper == DynamicOperation.ADD){
            assertNotEmpty(type, "No nodeset type was specified for a nodeclass Add operation.");
        }
        return currentDeltaMetaNetwork.createNodeClass(id, type, oper);
    }

    @Override
    protected DynetmlElement getPropertyContainerTag() {
        DynetmlElement propertyContainerTag = super.getPropertyContainerTag();

        // Runs only when the superclass found no container, and scans the tag stack from the
        // innermost element outward. The loop condition stops at the first delta operation,
        // because break only leaves the switch; for example, a stack ending in addNetwork,
        // addLink, addProperty yields addLink.
        for (int i = getCurrentTagStack().size()-1; propertyContainerTag == null && i >= 0; i--){
            DynetmlElement element = getCurrentTagStack().get(i);
            switch(element){
                case TAG_ADDNODESET:
                case TAG_REMOVENODESET:
                case TAG_MODIFYNODESET:
                case TAG_ADDNODE:
                case TAG_REMOVENODE:
                case TAG_MODIFYNODE:
                case TAG_ADDNETWORK:
                case TAG_REMOVENETWORK:
                case TAG_MODIFYNETWORK:
                case TAG_ADDLINK:
                case TAG_REMOVELINK:
                case TAG_MODIFYLINK:
                    propertyContainerTag = element;
                    break;
            }
        }

        // Returns null if neither the superclass nor the scan finds a container.
        return propertyContainerTag;
    }
}

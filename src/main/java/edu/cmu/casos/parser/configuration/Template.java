/*
 * Represents a template element whose outForm holds a tree of outForm, DynamicNetwork and
 * MetaMatrix, then nodes and networks. The lookup, insert and remove methods reach their targets
 * by taking the first child with each tag, so only the first match at every level is read or
 * changed. The scans cast child-map keys to int, so those keys must be Integers, and a "first
 * match" is first in the map's iteration order. An isActive attribute defaults to active. The tree
 * can be filled from a DynetML file by a SAX handler that is given this node.
 */
package edu.cmu.casos.parser.configuration;

import edu.cmu.casos.parser.ParserUtils;
import edu.cmu.casos.parser.metaMatrix.SAXHandlerForDynetML2Template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class Template extends PluralNode {

    public Template() {
        super();
        tagName = "template";
    }

    public Template(String id) {
        super();
        tagName = "template";
        setAttr("id", id);
    }

    public Template(String id, String classType) {
        super();
        tagName = "template";
        setAttr("id", id);
        setAttr("classType", classType);
    }


    /**
     * Stores the flag as text through ParserUtils; getActiveSetting converts it back.
     */
    public void setActiveSetting(Boolean isR) {
        setAttr("isActive", ParserUtils.convertBooleanToString(isR));
    }

    /**
     * An empty isActive attribute counts as active. Only a stored value is converted, so a
     * template whose flag was never set stays active.
     */
    public Boolean getActiveSetting() {
        String activeStr = getAttr("isActive");
        if (activeStr.isEmpty() == false) {
            return ParserUtils.convertStringToBoolean(activeStr);
        } else return true;
    }

    public Boolean isActive() {
        return getActiveSetting();
    }

    /**
     * Returns the ids of nodeclass and nodeset children of the nodes element. Other tags under
     * nodes are skipped. The result is an empty list as soon as any level of the chain is missing.
     */
    public ArrayList<String> getNodeclassIdList() {
        ArrayList<String> l = new ArrayList<String>();
        AnyNode thisNode = getFirstChildByTagName("outForm");
        if (thisNode == null) return l;
        thisNode = thisNode.getFirstChildByTagName("DynamicNetwork");
        if (thisNode == null) return l;
        thisNode = thisNode.getFirstChildByTagName("MetaMatrix");
        if (thisNode == null) return l;
        thisNode = thisNode.getFirstChildByTagName("nodes");
        if (thisNode == null) return l;
        HashMap nodeclassObjs = thisNode.getChildren();
        // now put names of nodeclasses into array l
        Set keys = nodeclassObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            // Unboxing cast: a key that is not an Integer throws ClassCastException.
            int k = (int) iter.next();
            AnyNode n = (AnyNode) nodeclassObjs.get(k);
            if (n.getTagName().equals("nodeclass") || n.getTagName().equals("nodeset")) {
                String v = n.getId();
                l.add(v);
            }
        }
        return l;
    }

    /**
     * Every child of nodes whose id equals nodesetName contributes, not only the first. For each
     * match, the name attributes of its properties are appended. A match with no properties child
     * adds nothing, but a match with no node child throws NullPointerException. Example: nodeset
     * agent with properties named age and role gives age and role, in map order.
     */
    public ArrayList getNodeclassPropertiesIdList(String nodesetName) {
        ArrayList l = new ArrayList();
        AnyNode nodes = getNodesNode();
        if (nodes == null) return l;
        HashMap nodesetObjs = nodes.getChildren();

        // Now put names of the nodeset's properties into array l
        Set keys = nodesetObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int k = (int) iter.next();
            AnyNode nodeset = (AnyNode) nodesetObjs.get(k);
            // Every child under nodes needs a non-null id here, since equals is called on it.
            if (nodeset.getId().equals(nodesetName)) {
                // Now find all the properties, getting nicely named strings etc.
                AnyNode node = nodeset.getFirstChildByTagName("node");
                AnyNode properties = node.getFirstChildByTagName("properties");
                if ( properties != null ) {
                    HashMap props = properties.getChildren();
                    // properties can be optional
                    Set keys2 = props.keySet();
                    Iterator iter2 = keys2.iterator();
                    while (iter2.hasNext()) {
                        int k2 = (int) iter2.next();
                        AnyNode p = (AnyNode) props.get(k2);
                        l.add(p.getAttr("name"));
                    }
                }
            }
        }
        return l;
    }

    /**
     * Returns null if outForm, DynamicNetwork or MetaMatrix is missing; otherwise the first
     * networks child, which may itself be null.
     */
    public AnyNode getNetworksNode(){
        // FIX THIS - can we cache these
        // Get right node
        AnyNode outForm = getFirstChildByTagName("outForm");
        if (outForm == null) return null;
        AnyNode dynamicNetwork = outForm.getFirstChildByTagName("DynamicNetwork");
        if (dynamicNetwork == null) return null;
        AnyNode metaMatrix = dynamicNetwork.getFirstChildByTagName("MetaMatrix");
        if (metaMatrix == null) return null;
        return metaMatrix.getFirstChildByTagName("networks");
    }

    /**
     * Same walk as getNetworksNode, ending at the first nodes child.
     */
    public AnyNode getNodesNode(){
        // FIX THIS - can we cache these
        // Get right node
        AnyNode outForm = getFirstChildByTagName("outForm");
        if (outForm == null) return null;
        AnyNode dynamicNetwork = outForm.getFirstChildByTagName("DynamicNetwork");
        if (dynamicNetwork == null) return null;
        AnyNode metaMatrix = dynamicNetwork.getFirstChildByTagName("MetaMatrix");
        if (metaMatrix == null) return null;
        return metaMatrix.getFirstChildByTagName("nodes");
    }

    /**
     * Only children tagged network are listed. An absent networks node or a null child map gives
     * an empty list.
     */
    public ArrayList getNetworkIdList() {
        ArrayList l = new ArrayList();
        AnyNode networks = getNetworksNode();
        if (networks == null) return l;
        HashMap nodeclassObjs = networks.getChildren();
        if (nodeclassObjs == null) return l;
        // now put names of networks into array l
        Set keys = nodeclassObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int k = (int) iter.next();
            AnyNode network = (AnyNode) nodeclassObjs.get(k);
            if (network.getTagName().equals("network")) {
                String v = network.getId();
                l.add(v);
            }
        }
        return l;
    }

    /**
     * Matches any child of nodes by id, whatever its tag. Returns the first hit in map order, or
     * null.
     */
    public AnyNode getNodeclassById(String id) {
        AnyNode nodes = getNodesNode();
        if (nodes == null) return null;
        HashMap nodesetObjs = nodes.getChildren();

        // Iterate over nodeclasses
        Set keys = nodesetObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int k = (int) iter.next();
            AnyNode node = (AnyNode) nodesetObjs.get(k);
            String v = node.getId();
            if (v.equals(id)) return node;
        }
        return null;
    }

    /**
     * Unlike the nodeclass lookup, the property is matched by its name attribute, not its id.
     * Returns null if the nodeset or property is absent. A matching nodeset without a node child
     * throws NullPointerException, as in getNodeclassPropertiesIdList.
     */
    public AnyNode getNodesetPropertyById(String nodesetName, String propId) {
        AnyNode nodes = getNodesNode();
        if (nodes == null) return null;
        HashMap nodeclassObjs = nodes.getChildren();

        Set keys = nodeclassObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int k = (int) iter.next();
            AnyNode nodeclass = (AnyNode) nodeclassObjs.get(k);
            if (nodeclass.getId().equals(nodesetName)) {
                // Now find the properties, getting nicely named strings etc.
                AnyNode node = nodeclass.getFirstChildByTagName("node");
                AnyNode properties = node.getFirstChildByTagName("properties");
                if ( properties != null ) {
                    HashMap props = properties.getChildren();
                    // properties can be optional
                    Set keys2 = props.keySet();
                    Iterator iter2 = keys2.iterator();
                    while (iter2.hasNext()) {
                        int k2 = (int) iter2.next();
                        AnyNode node2 = (AnyNode) props.get(k2);
                        String v = node2.getAttr("name");
                        if (v.equals(propId)) return node2;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Like getNodeclassById, but over the networks node; tags are not checked.
     */
    public AnyNode getNetworkById(String id) {
        AnyNode networks = getNetworksNode();
        if (networks == null) return null;
        HashMap networkObjs = networks.getChildren();

        // Iterate over networks
        Set keys = networkObjs.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            int k = (int) iter.next();
            AnyNode node = (AnyNode) networkObjs.get(k);
            String v = node.getId();
            if (v.equals(id)) return node;
        }
        return null;
    }

    /**
     * Builds any missing level of outForm, DynamicNetwork, MetaMatrix and nodes with new
     * AnyNode(parent, tag). It then places a new nodeclass with the given id after the child whose
     * id is followingId, via addChildAfterId, and returns it.
     */
    public AnyNode insertNodesetFollowing(String followingId, String id) {
        AnyNode parent = getFirstChildByTagName("outForm");
        if ( parent == null ){
            parent = new AnyNode(this, "outForm");
        }
        AnyNode child = parent.getFirstChildByTagName("DynamicNetwork");
        if ( child == null ){
            child = new AnyNode(parent, "DynamicNetwork");
        }
        // Descend one level; the same find-or-create step repeats down to nodes.
        parent = child;
        child = parent.getFirstChildByTagName("MetaMatrix");
        if ( child == null ){
            child = new AnyNode(parent, "MetaMatrix");
        }
        parent = child;
        child = parent.getFirstChildByTagName("nodes");
        if ( child == null ){
            child = new AnyNode(parent, "nodes");
        }
        parent = child;
        AnyNode newNode = new AnyNode(parent, "nodeclass");
        newNode.setId(id);
        parent.addChildAfterId(followingId, newNode);
        return newNode;
    }

    /**
     * Unlike insertNodesetFollowing, nothing is created along the path: a null nodeclassObj or a
     * missing node or properties child returns null. The new property gets name id, an empty value
     * and type String, and is added with addChild.
     */
    public AnyNode insertNodesetPropertyFollowing(String followingId, AnyNode nodeclassObj, String id) {
        AnyNode parent = nodeclassObj;
        if ( parent == null ) return null;
        parent = parent.getFirstChildByTagName("node");
        if ( parent == null ) return null;
        parent = parent.getFirstChildByTagName("properties");
        if ( parent == null ) return null;

        AnyNode newNode = new AnyNode(parent, "property");
        newNode.setAttr("name", id);
        newNode.setAttr("value", "");
        newNode.setAttr("type", "String");
        parent.addChild(newNode);
        return newNode;

    }

    /**
     * Returns null without building anything when the networks node is absent. Otherwise it
     * inserts a network-tagged node with the given id after followingId.
     */
    public AnyNode insertNetworkFollowing(String followingId, String id) {
        AnyNode parent = getNetworksNode();
        if ( parent == null ) return null;
        // this is the new node
        AnyNode newNode = new AnyNode(parent, "network");
        newNode.setId(id);
        parent.addChildAfterId(followingId, newNode);
        return newNode;
    }

    /**
     * Silent no-op when there is no networks node.
     */
    public void removeNetworkById(String id) {
        AnyNode parent = getNetworksNode();
        if ( parent == null ) return;
        parent.removeChildById(id);
    }

    /**
     * Stops the usual walk at MetaMatrix, returning null if any of the three levels is missing.
     */
    public AnyNode getMetaMatrixAnyNode(){
        // Get right node
        AnyNode thisNode = getFirstChildByTagName("outForm");
        if (thisNode == null) return null;
        thisNode = thisNode.getFirstChildByTagName("DynamicNetwork");
        if (thisNode == null) return null;
        thisNode = thisNode.getFirstChildByTagName("MetaMatrix");
        if (thisNode == null) return null;
        return thisNode;
    }

    /**
     * Removes from the nodes element by id; no-op when nodes is absent.
     */
    public void removeNodeclassById(String id) {
        // FIX THIS move this to global or something
        AnyNode parent = getNodesNode();
        if ( parent == null ) return;
        parent.removeChildById(id);
    }

    public void removeNodesetPropertyByName(String nodeclassId, String id) {
        // FIX THIS move this to global or something
        AnyNode parent = getNodesNode();
        if ( parent == null ) return;
        // Only the nodes element is null-checked. The nodeclass with nodeclassId and its node and
        // properties children must all exist, or a NullPointerException follows. The property is
        // then found by its name attribute and removed by position.
        parent = parent.getFirstChildById(nodeclassId);
        parent = parent.getFirstChildByTagName("node");
        parent = parent.getFirstChildByTagName("properties");
        int wantNodePos = parent.getFirstChildPosByAttrValue("name", id);
        parent.removeChildAtPos(wantNodePos);
    }

    /**
     * The nodeclass must exist; otherwise getNodeclassById returns null and the getAttr call
     * throws NullPointerException.
     */
    public String getNodeclassType(String nodeclassName) {
        AnyNode nodesetNode = getNodeclassById( nodeclassName );
        return nodesetNode.getAttr("type");
    }

    /**
     * Same rule as in Tableset: the first fields child, if any, must be a Fields instance.
     */
    public Boolean aFieldIsMissingRequiredValue() {
        AnyNode fieldsNode = getFirstChildByTagName("fields");
        if (fieldsNode == null) return false;
        return ((Fields) fieldsNode).fieldsAreMissingAtLeastOneRequiredValue();
    }

    /**
     * Same parser setup as Tableset.createFromDynetMLFile, including the JVM-wide factory property
     * and swallowed exceptions, but the handler fills this template.
     */
    public void createFromDynetMLFile(String fName){
        String jaxpPropertyName = "javax.xml.parsers.SAXParserFactory";
        if (System.getProperty(jaxpPropertyName) == null) {
            System.out.println("Using Apache SAX Parser");
            String apacheXercesPropertyValue = "org.apache.xerces.jaxp.SAXParserFactoryImpl";
            System.setProperty(jaxpPropertyName, apacheXercesPropertyValue);
        }

        // Create an instance of the SAX parser factory
        SAXParserFactory factory = SAXParserFactory.newInstance();

        // Set validation for Factory.
        factory.setNamespaceAware(true);
        factory.setValidating(true);
        try {
            // Do not resolve external general entities
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Make an instance of the DynetML handler
            DefaultHandler handler = new SAXHandlerForDynetML2Template(this, fName);
            // Create a JAXP SAXParser
            SAXParser parser = factory.newSAXParser();
            // Parse the input
            parser.parse(fName, handler);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

}

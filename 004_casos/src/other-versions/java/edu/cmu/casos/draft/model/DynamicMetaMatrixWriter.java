/*
 * Serializes a DynamicMetaNetwork to DynetML XML through a SAX DataWriter, using only static
 * methods that share nothing but the writer passed down. toDynetML opens the file as UTF-8 and
 * brackets the document. The root element holds every keyframe, written by MetaMatrixWriter,
 * followed by every delta. Each Delta element holds its own properties, then a nodes element, then
 * a networks element. For node classes, nodes and networks, the item's Operation picks the tag:
 * NULL writes nothing, REMOVE writes an empty remove element, ADD writes an add element and
 * anything else writes a modify element. Attributes with null or empty values are dropped through
 * addIfNotEmpty.
 */
package edu.cmu.casos.draft.model;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaLink;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNodeClass;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaMetaNetwork;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaProperty;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class DynamicMetaMatrixWriter {
    public static void toDynetML(DynamicMetaNetwork sbn, File file) throws IOException, SAXException {
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        DataWriter xmlWriter = new DataWriter(writer);

        // startDocument must come before any element, and endDocument must come after the root
        // element closes; the writer is closed only after that, so the whole document reaches the
        // file.
        xmlWriter.startDocument();

        writeDynamicMetaMatrix(sbn, xmlWriter);

        xmlWriter.endDocument();

        writer.close();
    }

    private static void writeDynamicMetaMatrix(DynamicMetaNetwork dynamicMetanetwork, DataWriter xmlWriter) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        // The root id is added even when empty, unlike delta, node class and network ids, which go
        // through addIfNotEmpty.
        atts.addAttribute("", "id", "", "", dynamicMetanetwork.getId());
        xmlWriter.startElement("", "DynamicMetaNetwork", "", atts);

        // All keyframes are written before any delta, in list order, so the file does not
        // interleave them by date.
        for (MetaMatrix keyframe : dynamicMetanetwork.getKeyframeList()) {
            MetaMatrixWriter.writeMetaMatrix(keyframe, xmlWriter, null, null);
        }
        for (IDeltaMetaNetwork delta : dynamicMetanetwork.getDeltaList()) {
            writeDelta(delta, xmlWriter);
        }

        xmlWriter.endElement("DynamicMetaNetwork");
    }

    private static void writeDelta(IDeltaMetaNetwork delta, DataWriter xmlWriter) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        addIfNotEmpty(atts, "id", delta.getId());

        // The delta date is converted to the DynetML date string, and the attribute is left out
        // when that string is null or empty.
        addIfNotEmpty(atts, "date", MetaMatrixFactory.createDynetmlDateString(delta.getDate()));

        xmlWriter.startElement("", "Delta", "", atts);

        // Inside a Delta element the order is fixed: delta-level properties first, then the nodes
        // element, then the networks element.
        writeDeltaPropertyContainer(delta, xmlWriter);

        writeDeltaNodes(delta.getNodeClassList(), xmlWriter);

        writeDeltaNetworks(delta.getNetworkList(), xmlWriter);

        xmlWriter.endElement("Delta");
    }

    private static void writeDeltaNodes(List<? extends INodeClass> nodeClassList, DataWriter xmlWriter) throws SAXException {
        xmlWriter.startElement("nodes");

        for (INodeClass nodeClass : nodeClassList) {
            // Each element of a delta's node class list must be a DeltaNodeClass, or this cast
            // throws ClassCastException.
            writeDeltaNodeClass((DeltaNodeClass)nodeClass, xmlWriter);
        }

        xmlWriter.endElement("nodes");
    }

    private static void writeDeltaNodeClass(DeltaNodeClass nodeClass, DataWriter xmlWriter) throws SAXException {
        // With a NULL operation nothing is written for the class, not even its nodes.
        if (nodeClass.getOperation() == Operation.NULL) {
            return;
        }

        AttributesImpl atts = new AttributesImpl();

        addIfNotEmpty(atts, "id", nodeClass.getId());
        addIfNotEmpty(atts, "type", nodeClass.getType());

        // A removal is written as an empty element carrying only id and type, so the class's
        // properties and nodes are not emitted.
        if (nodeClass.getOperation() == Operation.REMOVE) {
            xmlWriter.emptyElement("", "removeNodeclass", "", atts);
        } else {
            // Any operation left after the NULL and REMOVE checks other than ADD is written as a
            // modify.
            String tagName = (nodeClass.getOperation() == Operation.ADD) ? "addNodeclass" : "modifyNodeclass";

            xmlWriter.startElement("", tagName, "", atts);
            writeDeltaPropertyContainer(nodeClass, xmlWriter);
            for (DeltaNode node : nodeClass.getNodeList()) {
                writeDeltaNode(node, xmlWriter);
            }
            xmlWriter.endElement(tagName);
        }
    }

    private static void writeDeltaNode(DeltaNode node, DataWriter xmlWriter) throws SAXException {
        if (node.getOperation() == Operation.NULL) {
            return;
        }

        AttributesImpl atts = new AttributesImpl();
        // Unlike most attributes here, the node id is always written, even when empty.
        atts.addAttribute("", "id", "", "", node.getId());

        // No need to write the title if the node is only being removed.
        if (node.getOperation() != Operation.REMOVE) {
            addIfNotEmpty(atts, "title", node.getTitle());
        }

        if (node.getOperation() == Operation.REMOVE) {
            xmlWriter.emptyElement("", "removeNode", "", atts);
        } else {
            String tagName = (node.getOperation() == Operation.ADD) ? "addNode" : "modifyNode";
            // A node with no properties collapses to an empty element, e.g. an added node becomes
            // addNode with just id and title attributes.
            if(node.getPropertyList().isEmpty())
                xmlWriter.emptyElement("", tagName, "", atts);
            else {
                xmlWriter.startElement("", tagName, "", atts);
                writeDeltaPropertyContainer(node, xmlWriter);
                xmlWriter.endElement(tagName);
            }
        }
    }

    private static void writeDeltaNetworks(List<? extends INetwork> networkList, DataWriter xmlWriter) throws SAXException {
        xmlWriter.startElement("networks");

        for (INetwork network : networkList) {
            // Each element must be a DeltaNetwork, or this cast throws ClassCastException.
            writeDeltaNetwork((DeltaNetwork)network, xmlWriter);
        }

        xmlWriter.endElement("networks");
    }

    private static void writeDeltaNetwork(DeltaNetwork network, DataWriter xmlWriter) throws SAXException {
        if (network.getOperation() == Operation.NULL) {
            return;
        }

        AttributesImpl atts = new AttributesImpl();
        // The network is identified by the type and id of its source and target node classes plus
        // its own id.
        addIfNotEmpty(atts, "sourceType", network.getSourceNodeClass().getType());
        addIfNotEmpty(atts, "source", network.getSourceNodeClass().getId());
        addIfNotEmpty(atts, "targetType", network.getTargetNodeClass().getType());
        addIfNotEmpty(atts, "target", network.getTargetNodeClass().getId());
        addIfNotEmpty(atts, "id", network.getId());

        if (network.getOperation() == Operation.REMOVE) {
            xmlWriter.emptyElement("", "removeNetwork", "", atts);
        } else {
            String tagName = (network.getOperation() == Operation.ADD) ? "addNetwork" : "modifyNetwork";

            xmlWriter.startElement("", tagName, "", atts);

            writeDeltaPropertyContainer(network, xmlWriter);

            // Links follow the network's properties, in the order getLinks returns them.
            for (DeltaLink link : network.getLinks()) {
                writeEdge(link, xmlWriter);
            }

            xmlWriter.endElement(tagName);
        }
    }

    private static void writeEdge(DeltaLink link, DataWriter xmlWriter) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "source", "", "", link.getSourceId());
        atts.addAttribute("", "target", "", "", link.getTargetId());

        // The value attribute is left out for removals and for a weight of exactly 1.0; for
        // example, a weight of 2.5 writes value="2.5", while 1.0 writes nothing.
        if (link.getOperation() != Operation.REMOVE && link.getValue() != 1.0) {
            addIfNotEmpty(atts, "value", String.valueOf(link.getValue()));
        }

        // A link whose operation is none of ADD, MODIFY or REMOVE gets no element at all.
        if (link.getOperation() == Operation.ADD) {
            xmlWriter.emptyElement("", "addLink", "", atts);
        } else if (link.getOperation() == Operation.MODIFY) {
            xmlWriter.emptyElement("", "modifyLink", "", atts);
        } else if (link.getOperation() == Operation.REMOVE) {
            xmlWriter.emptyElement("", "removeLink", "", atts);
        }
    }

    /**
     * The raw cast lets the property list be read as IDeltaProperty; any element of another type
     * throws ClassCastException when the loop reaches it.
     */
    @SuppressWarnings("unchecked")
    private static void writeDeltaPropertyContainer(IPropertyContainer propertyContainer, DataWriter xmlWriter) throws SAXException {
        for (IDeltaProperty property : (List<IDeltaProperty>) (List) propertyContainer.getPropertyList()) {
            IPropertyIdentity identity = property.getIdentity();

            String id = identity.getId();
            Type type = identity.getType();


            AttributesImpl atts = new AttributesImpl();
            // Each value operation becomes its own element, so a property with two operations
            // yields two elements sharing one id.
            for (IDeltaPropertyValueOperation valueOperation : property.getValueOperationList()) {
                // One AttributesImpl is reused and cleared per value operation, so attributes from
                // the previous element never carry over.
                atts.clear();
                atts.addAttribute("", "id", "", "", id);

                addIfNotEmpty(atts, "type", type.getTagName());
                // getValue() must not be null, or toString throws NullPointerException.
                addIfNotEmpty(atts, "value", valueOperation.getValue().toString());

                if (Operation.ADD == valueOperation.getOperation()) {
                    xmlWriter.emptyElement("", "addProperty", "", atts);
                } else if (Operation.MODIFY == valueOperation.getOperation()) {
                    xmlWriter.emptyElement("", "modifyProperty", "", atts);
                } else if (Operation.REMOVE == valueOperation.getOperation()) {
                    xmlWriter.emptyElement("", "removeProperty", "", atts);
                }
            }
        }
    }

    /**
     * Returns true only when the attribute was added; a null or empty value adds nothing.
     */
    private static boolean addIfNotEmpty(AttributesImpl atts, String name, String value) {
        if (value == null || value.isEmpty()) {
            return false;
        } else {
            atts.addAttribute("", name, "", "", value);

            return true;
        }
    }
}

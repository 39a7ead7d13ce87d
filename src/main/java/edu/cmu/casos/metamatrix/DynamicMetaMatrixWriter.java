/*
 * Serializes a DynamicMetaNetwork to DynetML XML through a StAX writer: toDynetML opens the output
 * and document, then writeDynamicMetaMatrix writes every keyframe through
 * MetaMatrixWriter.writeMetaMatrix and after them every delta. A delta is written as its own
 * property operations, then a nodes section, then a networks section. Nodesets, nodes, networks,
 * links and property values each choose an add, modify or remove element from their
 * DynamicOperation, and nodesets, nodes, networks and links whose operation is NULL write nothing.
 * Removed nodesets, nodes, networks and links become empty elements with only identifying
 * attributes, while added or modified ones also carry properties and children. Most optional
 * attributes go through addIfNotEmpty, which drops null or empty values.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.dynetml.DynetmlElement;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDeltaNode;
import edu.cmu.casos.metamatrix.interfaces.IDeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DynamicMetaMatrixWriter {
    public static void toDynetML(DynamicMetaNetwork network, File outFile) throws IOException, XMLStreamException {
        // The stream is closed by try-with-resources, but the OutputStreamWriter and
        // XMLStreamWriter wrapping it are never closed, so the flushes below are what push the
        // buffered text into it.
        try (OutputStream os = MetaMatrixWriter.createOutputStream(outFile)) {
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(osw);
            writer.writeStartDocument();

            writeDynamicMetaMatrix(network, writer);

            writer.writeEndDocument();

            // Flush order matters: the XML writer empties into the character writer, which then
            // encodes its buffer into the byte stream; skipping either leaves output behind when
            // the stream closes.
            writer.flush();
            osw.flush();

            // When createOutputStream hands back a zip stream, the entry is closed explicitly
            // after all data is flushed and before the stream itself is closed.
            if (os instanceof ZipOutputStream) {
                ((ZipOutputStream)os).closeEntry();
            }
        }
    }

    private static void writeDynamicMetaMatrix(DynamicMetaNetwork network, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(DynetmlElement.TAG_DYNAMICMETANETWORK.getElementName());
        // Unlike delta ids, the network id attribute is always written, with a null id written as
        // an empty string.
        writer.writeAttribute(DynetmlElement.ATTRIBUTE_ID.getElementName(), network.getId() == null ? "" : network.getId());

        // All keyframes come before all deltas, whatever order their dates have.
        for (MetaMatrix metaMatrix : network.getKeyframeList()) {
            MetaMatrixWriter.writeMetaMatrix(metaMatrix, writer);
        }

        for (IDeltaMetaNetwork delta : network.getDeltaList()) {
            writeDelta(delta, writer);
        }

        writer.writeEndElement();
    }

    private static void writeDelta(IDeltaMetaNetwork delta, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(DynetmlElement.TAG_DELTA.getElementName());

        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_ID, delta.getId());
        // The date is formatted by MetaDateUtils and left out if that yields null or an empty
        // string.
        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_DATE, MetaDateUtils.createDynetmlDateString(delta.getDate()));

        // The delta's own property operations become direct children placed before the nodes and
        // networks wrappers.
        writeDeltaPropertyContainer(delta, writer);
        writeDeltaNodes(delta.getNodesets(), writer);
        writeDeltaNetworks(delta.getNetworks(), writer);
        writer.writeEndElement();
    }

    private static void writeDeltaNodes(List<? extends INodeset> nodesets, XMLStreamWriter writer) throws XMLStreamException {
        // The wrapper is written even when every nodeset is skipped as NULL, which leaves an empty
        // nodes element.
        writer.writeStartElement(DynetmlElement.TAG_NODES.getElementName());

        for (INodeset iNodeClass : nodesets) {
            // Each nodeset of a delta must be a DeltaNodeset, or the cast throws
            // ClassCastException.
            writeDeltaNodeClass((DeltaNodeset) iNodeClass, writer);
        }

        writer.writeEndElement();
    }

    private static void writeDeltaNodeClass(DeltaNodeset nodeClass, XMLStreamWriter writer) throws XMLStreamException {
        if (nodeClass.getOperation() == DynamicOperation.NULL) {
            return;
        } else if (nodeClass.getOperation() == DynamicOperation.REMOVE) {
            // writeEmptyElement leaves the tag open for attributes, so the two attribute calls
            // below attach to it.
            writer.writeEmptyElement(DynetmlElement.TAG_REMOVENODESET.getElementName());

            addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_ID, nodeClass.getId());
            addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_TYPE, nodeClass.getType());
        } else {
            // Any operation other than NULL and REMOVE lands here; only ADD picks the add tag,
            // every other value the modify tag.
            DynetmlElement element = (nodeClass.getOperation() == DynamicOperation.ADD) ? DynetmlElement.TAG_ADDNODESET : DynetmlElement.TAG_MODIFYNODESET;
            writer.writeStartElement(element.getElementName());

            addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_ID, nodeClass.getId());
            addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_TYPE, nodeClass.getType());

            writeDeltaPropertyContainer(nodeClass, writer);

            // Children with a NULL operation are skipped inside writeDeltaNode, so a modify
            // element may end up holding only properties.
            for (IDeltaNode deltaNode : nodeClass.getNodes()) {
                writeDeltaNode(deltaNode, writer);
            }

            writer.writeEndElement();
        }
    }

    private static void writeDeltaNode(IDeltaNode deltaNode, XMLStreamWriter writer) throws XMLStreamException {
        if (deltaNode.getOperation() == DynamicOperation.NULL) {
            return;
        } else if (deltaNode.getOperation() == DynamicOperation.REMOVE) {
            writer.writeEmptyElement(DynetmlElement.TAG_REMOVENODE.getElementName());
            // The node id bypasses addIfNotEmpty, so an empty id is written as an empty attribute
            // rather than dropped.
            writer.writeAttribute(DynetmlElement.ATTRIBUTE_ID.getElementName(), deltaNode.getId());
        } else {
            DynetmlElement element = (deltaNode.getOperation() == DynamicOperation.ADD) ? DynetmlElement.TAG_ADDNODE : DynetmlElement.TAG_MODIFYNODE;
            writer.writeStartElement(element.getElementName());
            writer.writeAttribute(DynetmlElement.ATTRIBUTE_ID.getElementName(), deltaNode.getId());
            writeDeltaPropertyContainer(deltaNode, writer);
            writer.writeEndElement();
        }
    }

    private static void writeDeltaNetworks(List<? extends INetwork> networks, XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement(DynetmlElement.TAG_NETWORKS.getElementName());

        for (INetwork network : networks) {
            // Every network in a delta must be a DeltaNetwork, or the cast throws.
            DeltaNetwork deltaNetwork = (DeltaNetwork) network;
            writeDeltaNetwork(deltaNetwork, writer);
        }

        writer.writeEndElement();
    }

    private static void writeDeltaNetwork(DeltaNetwork deltaNetwork, XMLStreamWriter writer) throws XMLStreamException {
        if (deltaNetwork.getOperation() == DynamicOperation.NULL) {
            return;
        } else if (deltaNetwork.getOperation() == DynamicOperation.REMOVE) {
            writer.writeEmptyElement(DynetmlElement.TAG_REMOVENETWORK.getElementName());
            // A removed network carries its endpoint nodesets and id but no properties or links.
            writeDeltaNetworkAttributes(deltaNetwork, writer);
        } else {
            DynetmlElement networkElement = (deltaNetwork.getOperation() == DynamicOperation.ADD) ? DynetmlElement.TAG_ADDNETWORK : DynetmlElement.TAG_MODIFYNETWORK;
            writer.writeStartElement(networkElement.getElementName());
            writeDeltaNetworkAttributes(deltaNetwork, writer);
            writeDeltaPropertyContainer(deltaNetwork, writer);

            for (ILink iLink : deltaNetwork.getLinks()) {
                // Each link must be a DeltaLink; links with a NULL operation are skipped inside
                // writeEdge.
                writeEdge((DeltaLink) iLink, writer);
            }

            writer.writeEndElement();
        }
    }

    private static void writeDeltaNetworkAttributes(DeltaNetwork iNetwork, XMLStreamWriter writer) throws XMLStreamException {
        // Both endpoint nodesets must be non-null, since their type and id are read directly.
        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_SOURCETYPE, iNetwork.getSourceNodeset().getType());
        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_SOURCE, iNetwork.getSourceNodeset().getId());

        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_TARGETTYPE, iNetwork.getTargetNodeset().getType());
        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_TARGET, iNetwork.getTargetNodeset().getId());

        addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_ID, iNetwork.getId());
    }

    private static void writeEdge(DeltaLink edge, XMLStreamWriter writer) throws XMLStreamException {
        // Links whose operation is not ADD, MODIFY or REMOVE return below before any element is
        // started.
        if (edge.getOperation() == DynamicOperation.ADD) {
            writer.writeEmptyElement(DynetmlElement.TAG_ADDLINK.getElementName());
        } else if (edge.getOperation() == DynamicOperation.MODIFY) {
            writer.writeEmptyElement(DynetmlElement.TAG_MODIFYLINK.getElementName());
        } else if (edge.getOperation() == DynamicOperation.REMOVE) {
            writer.writeEmptyElement(DynetmlElement.TAG_REMOVELINK.getElementName());
        } else {
            return;
        }

        writer.writeAttribute(DynetmlElement.ATTRIBUTE_SOURCE.getElementName(), edge.getSourceId());
        writer.writeAttribute(DynetmlElement.ATTRIBUTE_TARGET.getElementName(), edge.getTargetId());

        // The value is left out for removals and for the weight 1.0: an add with weight 1.0 writes
        // only source and target, while weight 2.5 also writes value="2.5".
        if (edge.getOperation() != DynamicOperation.REMOVE && edge.getValue() != 1.0f) {
            addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_VALUE, Float.toString(edge.getValue()));
        }
    }

    private static void writeDeltaPropertyContainer(IPropertyContainer container, XMLStreamWriter writer) throws XMLStreamException {
        // The unchecked raw cast assumes every property of the container is an IDeltaProperty; a
        // wrong type only fails inside the loop.
        List<IDeltaProperty> properties = (List<IDeltaProperty>) (List) container.getProperties();
        for (IDeltaProperty deltaProperty : properties) {
            IPropertyIdentity identity =  deltaProperty.getIdentity();
            String propertyId = identity.getId();
            IPropertyIdentity.Type type = identity.getType();

            // One element is written per value operation, so a property with two operations
            // produces two elements repeating the same id and type.
            for (IDeltaPropertyValueOperation operation : deltaProperty.getValueOperationList()) {
                if (DynamicOperation.ADD == operation.getOperation()) {
                    writer.writeEmptyElement(DynetmlElement.TAG_ADDPROPERTY.getElementName());
                } else if (DynamicOperation.MODIFY == operation.getOperation()) {
                    writer.writeEmptyElement(DynetmlElement.TAG_MODIFYPROPERTY.getElementName());
                } else if (DynamicOperation.REMOVE == operation.getOperation()) {
                    writer.writeEmptyElement(DynetmlElement.TAG_REMOVEPROPERTY.getElementName());
                }

                writer.writeAttribute(DynetmlElement.ATTRIBUTE_ID.getElementName(), propertyId);
                addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_TYPE, type.getTagName());
                // Every operation must have a non-null value, since toString is called on it
                // directly.
                addIfNotEmpty(writer, DynetmlElement.ATTRIBUTE_VALUE, operation.getValue().toString());
            }
        }
    }

    /**
     * Returns whether the attribute was written; callers in this class ignore the result.
     */
    private static boolean addIfNotEmpty(XMLStreamWriter writer, DynetmlElement element, String value) throws XMLStreamException {
        if ((value != null) && !value.isEmpty()) {
            writer.writeAttribute(element.getElementName(), value);
            return true;
        } else {
            return false;
        }
    }
}

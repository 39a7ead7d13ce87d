/*
 * Writes large-scale graph data to disk, either as a plain-text label file with one label per line
 * or as DyNetML XML. XML goes through a StAX XMLStreamWriter over a UTF-8 writer on the stream
 * from MetaMatrixWriter.createOutputStream. One toDynetml variant emits a single nodeset and a
 * square network from a separate graph, nodeset and label set. The other walks a
 * LargeScaleMetaMatrix: metanetwork properties, then each nodeset with its nodes, then each
 * network with its links. Elements are opened and closed in strict nesting order, and links are
 * emitted from an edge callback that keeps iteration going.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class LargeScaleWriter {
    /**
     * Labels come out in the order the map returns them, each followed by a bare \n; integers and
     * longs are written in decimal by string concatenation.
     */
    public static void write(LargeScaleLabelMap labelmap, File labelFile) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(labelFile))) {
            // One-based and zero-based variants of a type share one getter, so the base never
            // changes what is written, only which numeric type is read.
            switch (labelmap.getDataType()) {
                case INTEGER_ONE_BASED:
                case INTEGER_ZERO_BASED:
                    for (int label : labelmap.getIntegerLabelsInOrder()) {
                        writer.write(label + "\n");
                    }

                    break;
                case LONG_ONE_BASED:
                case LONG_ZERO_BASED:
                    for (long label : labelmap.getLongLabelsInOrder()) {
                        writer.write(label + "\n");
                    }

                    break;
                case STRING:
                    for (String label : labelmap.getStringLabelsInOrder()) {
                        writer.write(label + "\n");
                    }

                    break;
            }
        } catch (IOException e) {
            // The IOException is caught and its stack trace printed, so this method returns
            // normally whether or not the file was fully written.
            e.printStackTrace();
        }
    }

    /**
     * Node ids come from labels.getSourceLabels(), reached through nodeset.getLabelIndex, and the
     * network uses the same nodeset id for both source and target.
     */
    public static void toDynetml(LargeScaleGraph graph, LargeScaleNodeset nodeset, LargeScaleLabels labels, NodesetInfo nodesetMetadata, String graphId, File dynetmlFile) throws IOException, XMLStreamException {
        try(OutputStream out = MetaMatrixWriter.createOutputStream(dynetmlFile)) {
            // The try block closes only out; w and xml are never closed, so the flush at the end
            // is what pushes their buffered text into the stream.
            OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
            xml.writeStartDocument();
            xml.writeStartElement("MetaNetwork");
            // Various MetaNetwork attributes are not written at the moment

            //We have to presume here that the nodeset is the same order
            //as all the labels are (since we don't deal with indices anyway in graphs).
            final String[] nodeNames = labels.getSourceLabels();

            //Print the nodeset
            xml.writeStartElement("nodeset");
            // Attributes must be written before any child element is started, so id and type come
            // right after the nodeset start tag.
            xml.writeAttribute("id", nodesetMetadata.id);
            xml.writeAttribute("type", nodesetMetadata.type.toString());
            // teams_info are not written at the moment
            for(int i = 0; i < nodeset.size(); ++i) {
                xml.writeStartElement("node");
                // Position i is mapped to a label index first; for example, if getLabelIndex(0)
                // returns 5, the first node is written with the id nodeNames[5].
                xml.writeAttribute("id", nodeNames[nodeset.getLabelIndex(i)]);
                /* documentation_info and group_info are not written at the moment*/
                xml.writeEndElement(); //node
            }
            xml.writeEndElement(); //nodeset;

            //Print the network
            //Still at graph level
            xml.writeStartElement("network");
            xml.writeAttribute("id", graphId);
            xml.writeAttribute("source", nodesetMetadata.id);
            xml.writeAttribute("target", nodesetMetadata.id);
            graph.forEachEdge(new LargeScaleGraph.IForEachEdge() {
                @Override
                public boolean edge(int source, int target, float weight) {
                    try {
                        xml.writeStartElement("link");
                        // Edge endpoints are nodeset positions, so they go through the same
                        // getLabelIndex mapping as the node ids above.
                        xml.writeAttribute("source", nodeNames[nodeset.getLabelIndex(source)]);
                        xml.writeAttribute("target", nodeNames[nodeset.getLabelIndex(target)]);
                        // A weight of exactly 1.0f writes no value attribute; 2.5f writes
                        // value="2.5".
                        if(weight != 1.0f) {
                            xml.writeAttribute("value", String.valueOf(weight));
                        }
                        /* linkGroup_info is not written at the moment*/
                        xml.writeEndElement(); //link
                    } catch (XMLStreamException e) {
                        // edge() cannot declare XMLStreamException, so a write failure is printed
                        // here and the remaining edges are still visited.
                        e.printStackTrace();
                    }
                    //Yes, this continues iteration
                    return true;
                }
            });

            xml.writeEndElement(); //network

            /* properties are not written at the moment */

            xml.writeEndElement(); //MetaNetwork
            xml.writeEndDocument();

            // Without this flush, XML still buffered in xml or w could be lost when out is closed.
            xml.flush();
        }
    }

    private static void writePropertyIdentities(Collection<IPropertyIdentity> ids, XMLStreamWriter writer) throws XMLStreamException {
        // An empty collection writes nothing at all, not even an empty propertyIdentities wrapper.
        if (ids.isEmpty()) {
            return;
        }

        writer.writeStartElement("propertyIdentities");

        for (IPropertyIdentity propId : ids) {
            // Each identity is a self-closing element, so only attributes follow and no end call
            // is needed.
            writer.writeEmptyElement("propertyIdentity");
            writer.writeAttribute("id", propId.getId());
            writer.writeAttribute("type", propId.getType().getTagName());
            writer.writeAttribute("singleValued", propId.isSingleValued() ? "true" : "false");
        }

        writer.writeEndElement();
    }

    private static void writePropertyValues(Collection<LargeScaleProperty> properties, int index, XMLStreamWriter writer) throws XMLStreamException {
        for (LargeScaleProperty p : properties) {
            // A null list means the property has no value at this index and writes nothing; a list
            // of three values writes three property elements sharing the same id.
            List<String> values = p.getStringValues(index);

            if (values != null) {
                for (String value : values) {
                    writer.writeEmptyElement("property");
                    writer.writeAttribute("id", p.getIdentity().getId());
                    writer.writeAttribute("value", value);
                }
            }
        }
    }

    private static void writePropertyValues(Collection<LargeScaleProperty> properties, XMLStreamWriter writer) throws XMLStreamException {
        // Properties above node level are read at index 0.
        writePropertyValues(properties, 0, writer);
    }

    public static void toDynetml(LargeScaleMetaMatrix mm, File dynetmlFile) throws IOException, XMLStreamException {
        try(OutputStream out = MetaMatrixWriter.createOutputStream(dynetmlFile)) {
            OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
            xml.writeStartDocument();
            xml.writeStartElement("MetaNetwork");

            //Print all the attributes first
            xml.writeAttribute("id", mm.getId());
            MetaMatrixWriter.writeDynetmlDate(mm.getDate(), xml);

            //Metanetwork level properties
            writePropertyIdentities(mm.getPropertyValuesMap().getPropertyIdentities(), xml);
            //Metanetwork level property values
            writePropertyValues(mm.getPropertyValuesMap().getProperties(), xml);

            //Print the nodesets
            for(LargeScaleMetaMatrix.Nodeset nsWrapper : mm.getNodesets()) {
                NodesetInfo nodesetMetadata = nsWrapper.getInfo();
                xml.writeStartElement("nodeset");
                xml.writeAttribute("id", nodesetMetadata.id);
                xml.writeAttribute("type", nodesetMetadata.type.toString());

                //Nodeset-level property values/identities
                writePropertyValues(nsWrapper.getPropertyValues(), xml);
                writePropertyIdentities(nsWrapper.getPropertyIdentities(), xml);

                // Node index i serves both as the position in this label array and as the index
                // passed for node properties, so node i's properties come from index i.
                String[] nodeNames = nsWrapper.labelmap.getIndexToLabelArray();
                for(int i = 0; i < nodeNames.length; ++i) {
                    //Print the nodes in the nodeset
                    xml.writeStartElement("node");
                    xml.writeAttribute("id", nodeNames[i]);
                    //Node-level property values
                    writePropertyValues(nsWrapper.getNodePropertyValues(), i, xml);
                    //teams_info is not written at the moment
                    //groups_info is not written at the moment
                    xml.writeEndElement(); //node
                }

                xml.writeEndElement(); //nodeset;
            }

            //Print the networks
            //Still at graph level of the MetaMatrix
            for(Map.Entry<GraphInfo, LargeScaleMetaMatrix.Graph> entry : mm.getGraphs()) {
                GraphInfo graphMetadata = entry.getKey();
                LargeScaleGraph graph = entry.getValue().getData();
                xml.writeStartElement("network");
                xml.writeAttribute("id", graphMetadata.id);
                // Source and target nodesets may differ here, unlike the single-nodeset variant.
                xml.writeAttribute("source", graphMetadata.sourceNodeset.id);
                xml.writeAttribute("target", graphMetadata.targetNodeset.id);

                //Network-level property values. Don't write identities, leave them all for metanetwork level.
                writePropertyValues(entry.getValue().getPropertyValues(), xml);

                // Edge indices are looked up directly in these arrays, source in the source
                // nodeset's labels and target in the target's, with no getLabelIndex mapping.
                final String[] sourceLabels = mm.getOrCreateNodeset(graphMetadata.sourceNodeset).labelmap.getIndexToLabelArray();
                final String[] targetLabels = mm.getOrCreateNodeset(graphMetadata.targetNodeset).labelmap.getIndexToLabelArray();
                graph.forEachEdge(new LargeScaleGraph.IForEachEdge() {
                    @Override
                    public boolean edge(int source, int target, float weight) {
                        try {
                            // writeEmptyElement closes link on its own, so this callback has no
                            // writeEndElement, unlike the start/end pair in the other toDynetml.
                            xml.writeEmptyElement("link");
                            xml.writeAttribute("source", sourceLabels[source]);
                            xml.writeAttribute("target", targetLabels[target]);
                            if(weight != 1.0f) {
                                xml.writeAttribute("value", String.valueOf(weight));
                            }
                            /* linkGroups_info is not written at the moment*/
                        } catch (XMLStreamException e) {
                            // As in the other variant, a failed link write is printed and
                            // iteration continues.
                            e.printStackTrace();
                        }
                        //Yes, this continues iteration
                        return true;
                    }
                });

                xml.writeEndElement(); //network
            }

            xml.writeEndElement(); //MetaNetwork
            xml.writeEndDocument();

            // This flush pushes the buffered XML through before the try block closes out.
            xml.flush();
        }
    }
}

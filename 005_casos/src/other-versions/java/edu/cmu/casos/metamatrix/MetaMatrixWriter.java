package edu.cmu.casos.metamatrix;

import com.megginson.sax.XMLWriter;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes a MetaMatrix object to DynetML. After writing to a file it clears the dirty bit in the MetaMatrix so that clients can know if
 * changes were made.
 */
public class MetaMatrixWriter {

    /**
     * Hook to create a FileOutputStream.
     */
    public static OutputStream createOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

    /**
     * Writes a MetaMatrix object to a DynetML file.
     * 
     * @param file
     *            File to write to.
     * @exception SAXException
     *                Thrown when there is an error writing SAX.
     * @exception IOException
     *                Thrown if there was an IO problem.
     */
    public static void toDynetML(MetaMatrix metaMatrix, File file) throws IOException, SAXException {
        toDynetML(metaMatrix, file, null, null);
    }

    /**
     * Writes a MetaMatrix object to a DynetML file.
     * 
     * @param file
     *            File to write to.
     * @exception SAXException
     *                Thrown when there is an error writing SAX.
     * @exception IOException
     *                Thrown if there was an IO problem.
     */
    public static void toDynetML(MetaMatrix metaMatrix, File file, List<OrgNode> includedNodes, List<Edge> includedEdges) throws IOException,
            SAXException {
        OutputStreamWriter out = null;
        OutputStream outputStream = null;

        try {
            outputStream = createOutputStream(file);
            // The encoding is fixed to UTF-8, whatever the platform default, so ids and values
            // with non-ASCII characters come out the same everywhere.
            out = new OutputStreamWriter(outputStream, "UTF-8");
            XMLWriter xmlWriter = new XMLWriter(out);
            xmlWriter.startDocument();
            // writeDynamicNetwork takes edges before nodes, the reverse of this method's own
            // parameter order.
            writeDynamicNetwork(metaMatrix, xmlWriter, includedEdges, includedNodes);
            xmlWriter.endDocument();

            // Runs only after the XML has been fully written. If writing throws, both the image
            // copy and the dirty-bit reset are skipped, so the matrix stays dirty. relocateImages
            // may add an "Image Folder" property to the model, and that property is not in the
            // file just written.
            relocateImages(file, metaMatrix.getDynamicMetaMatrix());

            // Clear the dirty bit in this MetaMatrix...
            metaMatrix.clearDirtyBit();
        } finally {
            if (out != null) {
                out.close();
            }

            if (outputStream instanceof ZipOutputStream) {
                ((ZipOutputStream) outputStream).closeEntry();
            }
        }

    }

    /**
     * Produces the same XML as toDynetML, but in memory. No images are copied and the dirty bit is
     * left as it is. The 500 is only an initial buffer size.
     */
    public static String toString(MetaMatrix metaMatrix, List<OrgNode> includedNodes, List<Edge> includedEdges) throws SAXException {
        StringWriter stringWriter = new StringWriter(500);

        XMLWriter xmlWriter = new XMLWriter(stringWriter);
        xmlWriter.startDocument();
        writeDynamicNetwork(metaMatrix, xmlWriter, includedEdges, includedNodes);
        xmlWriter.endDocument();
        return stringWriter.toString();
    }

    /**
     * Writes a DynetML DynamicNetwork tag
     * 
     * @param writer
     * @throws SAXException
     */
    public static void writeDynamicNetwork(MetaMatrix metaMatrix, XMLWriter writer, List<Edge> includedEdges, List<OrgNode> includedNodes) throws SAXException {
        writer.startElement("DynamicNetwork");
        writeMetaMatrix(metaMatrix, writer, includedEdges, includedNodes);
        writer.endElement("DynamicNetwork");
    }

    /**
     * Writes a MetaMatrix to SAX
     * 
     * @param metaMatrix
     * @param writer
     * @throws SAXException
     */
    public static void writeMetaMatrix(MetaMatrix metaMatrix, XMLWriter writer) throws SAXException {
        writeMetaMatrix(metaMatrix, writer, null, null);
    }

    /**
     * Writes a MetaMatrix to SAX
     * 
     * @param metaMatrix
     * @param writer
     * @throws SAXException
     */
    public static void writeMetaMatrix(MetaMatrix metaMatrix, XMLWriter writer, List<Edge> includedEdges, List<OrgNode> includedNodes)
            throws SAXException {

        // Write out the MetaNetwork tag that contains all other elements
        AttributesImpl attrs = new AttributesImpl();
        // The id attribute is always written. A date attribute is added only for a non-empty date,
        // and it is named "date" or "timePeriod" to match the MetaDate mode, so a reader can tell
        // the two kinds apart.
        attrs.addAttribute("", "id", "", "", metaMatrix.getId());
        MetaDate dateObj = metaMatrix.getDate();
        if (!MetaMatrixFactory.isEmptyDate(dateObj)) {
            attrs.addAttribute("", (dateObj.isDateMode() ? "date" : "timePeriod"), "", "", MetaMatrixFactory.createDynetmlDateString(dateObj));
        }
        writer.startElement("", "MetaNetwork", "", attrs);

        // NOTE: write out all declarations first!
        writePropertyIdentities(metaMatrix.getPropertyIdentityContainer(), writer); // Write PropertyIdentities
        writeSources(metaMatrix, writer); // Write Sources
        writeProperties(metaMatrix, writer, true); // Write Properties

        Set<OrgNode> inNodes = null;
        if (includedNodes != null) {
            // The filter lists are copied into hash sets for constant-time lookups per node and
            // per edge. Null means no filter: everything is written.
            inNodes = new HashSet<OrgNode>(includedNodes);
        }

        // Write out nodes before networks
        writeNodes(metaMatrix, writer, inNodes);

        // Write out the Graphs that are inside the MetaMatrix
        Set<Edge> inEdges = null;
        if (includedEdges != null) {
            inEdges = new HashSet<Edge>(includedEdges);
        }

        // The node and edge filters are independent. An edge is written if it is in the edge set,
        // whatever the node set holds.
        writeNetworks(metaMatrix, writer, inEdges);

        writer.endElement("MetaNetwork");
    }

    /**
     * Inside nodesets, networks, nodes and links, sources are written only as id references, and
     * properties without a wrapper. Full source entries appear only in the top-level sources
     * block.
     */
    public static void writeSourceReferenceContainer(SourceContainer sourceContainer, XMLWriter writer) throws SAXException {
        writeSourceReferences(sourceContainer, writer);
        writeProperties(sourceContainer, writer, false);
    }

    public static void writeSources(SourceContainer sourceContainer, XMLWriter writer) throws SAXException {
        // With no sources, no empty sources wrapper is written.
        if (!sourceContainer.hasSources()) {
            return;
        }
        writer.startElement("sources");
        for (Source source : sourceContainer.getSourceList()) {
            writeSource(source, writer);
        }
        writer.endElement("sources");

    }

    public static void writeSourceReferences(SourceContainer sourceContainer, XMLWriter writer) throws SAXException {
        if (!sourceContainer.hasSources()) {
            return;
        }
        for (Source source : sourceContainer.getSourceList()) {
            writeSourceReference(source, writer);
        }
    }

    public static void writeSource(Source source, XMLWriter writer) throws SAXException {
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "id", "", "", source.getId());
        if (source.hasProperties()) {
            writer.startElement("", "source", "", attr);
            writeProperties(source, writer);
            writer.endElement("source");
        } else {
            writer.emptyElement("", "source", "", attr);
        }

    }

    public static void writeSourceReference(Source source, XMLWriter writer) throws SAXException {
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "id", "", "", source.getId());
        writer.emptyElement("", "source", "", attr);
    }

    /**
     * Writes the networks, wrapped in a <networks> tag, out to the open XMLWriter.
     */
    public static void writeNetworks(MetaMatrix metaMatrix, XMLWriter writer, Set<Edge> includedEdges) throws SAXException {
        // The networks wrapper is written even when there are no graphs, unlike sources and
        // properties.
        writer.startElement("networks");
        for (Graph graph : metaMatrix.getGraphList()) {
            writeGraph(graph, writer, includedEdges);
        }

        writer.endElement("networks");
    }

    /**
     * Writes the Nodes, wrapped in a <nodes> tag, out to the open XMLWriter.
     */
    public static void writeNodes(MetaMatrix metaMatrix, XMLWriter writer, Set<OrgNode> includedNodes) throws SAXException {
        // Like networks, the nodes wrapper is always written, even when there are no nodesets.
        writer.startElement("nodes");
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            writeNodeset(nodeset, writer, includedNodes);
        }

        writer.endElement("nodes");
    }

    /**
     * Writes a Graph to an open XMLWriter.
     * 
     * @param graph
     *            Graph to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writeGraph(Graph graph, XMLWriter writer, Set<Edge> includedEdges) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();

        // Each graph needs non-null source and target nodesets. Both the type and the id of each
        // end are written.
        attrs.addAttribute("", "sourceType", "", "", graph.getSourceNodeClass().getType());
        attrs.addAttribute("", "source", "", "", graph.getSourceNodeClass().getId());
        attrs.addAttribute("", "targetType", "", "", graph.getTargetNodeClass().getType());
        attrs.addAttribute("", "target", "", "", graph.getTargetNodeClass().getId());

        attrs.addAttribute("", "id", "", "", graph.getId());
        attrs.addAttribute("", "isDirected", "", "", Boolean.toString(graph.isDirected()));
        attrs.addAttribute("", "allowSelfLoops", "", "", Boolean.toString(graph.isAllowSelfLoops()));
        attrs.addAttribute("", "isBinary", "", "", Boolean.toString(graph.isBinary()));

        writer.startElement("", "network", "", attrs);

        writeSourceReferenceContainer(graph, writer);

        writePropertyIdentities(graph.getEdgePropertyIdentityContainer(), writer);

        // Reuse the attributes
        AttributesImpl linkAttrs = new AttributesImpl();
        // A single AttributesImpl is shared by all links, and writeEdge clears it before each use.
        for (Edge edge : graph.getLinks()) {
            if (includedEdges != null && !includedEdges.contains(edge)) {
                continue;
            }

            writeEdge(linkAttrs, edge, writer);
        }

        writer.endElement("network");
    }

    public static void writeEdge(AttributesImpl linkAttrs, Edge edge, XMLWriter writer) throws SAXException {
        // Clearing is required because writeGraph passes the same object for every link. Without
        // it, attributes from earlier links would pile up.
        linkAttrs.clear();
        linkAttrs.addAttribute("", "source", "", "", edge.getSourceId());
        linkAttrs.addAttribute("", "target", "", "", edge.getTargetId());
        // A value of exactly 1.0 is left out, so a link without a value attribute stands for 1.0.
        if (edge.getValue() != 1.0) {
            linkAttrs.addAttribute("", "value", "", "", edge.getValueString());
        }

        // A link with neither properties nor sources is written as a self-closing element.
        if (!edge.hasProperties() && !edge.hasSources()) {
            writer.emptyElement("", "link", "", linkAttrs);
        } else {
            writer.startElement("", "link", "", linkAttrs);
            writeSourceReferenceContainer(edge, writer);
            writer.endElement("link");
        }

    }

    /**
     * Writes a Nodeset out to an open XMLWriter.
     * 
     * @param nodeset
     *            Nodeset to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writeNodeset(Nodeset nodeset, XMLWriter writer, Set<OrgNode> includedNodes) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();

        String tmp = nodeset.getType();
        // An empty type or id aborts the whole write with a SAXException. The MetaNetwork element
        // is already open at this point, so a file write leaves partial output and the matrix
        // stays dirty.
        if (tmp.length() == 0) {
            throw new SAXException("Nodeset has no type.");
        } else {
            attrs.addAttribute("", "type", "", "", tmp);
        }

        tmp = nodeset.getId();
        if (tmp.length() == 0) {
            throw new SAXException("Nodeset has no id.");
        } else {
            attrs.addAttribute("", "id", "", "", tmp);
        }

        writer.startElement("", "nodeclass", "", attrs);

        writeSourceReferenceContainer(nodeset, writer);

        // Write out property identities
        writePropertyIdentities(nodeset, writer);

        // Write out nodes in the nodeset
        for (OrgNode node : nodeset.getNodeList()) {
            // A null set means no filter, and every node in the nodeset is written.
            if (includedNodes != null && !includedNodes.contains(node)) {
                continue;
            }

            writeNode(node, writer);
        }

        writer.endElement("nodeclass");
    }

    /**
     * Writes a Node out to an open XMLWriter.
     * 
     * @param node
     *            Node to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writeNode(OrgNode node, XMLWriter writer) throws SAXException {
        AttributesImpl attrs = new AttributesImpl();
        String nodeId = node.getId();
        attrs.addAttribute("", "id", "", "", nodeId);
        String title = node.getRealTitle();
        // The title is written only when it differs from the id. A title equal to the id is
        // rebuilt from the id on reading, so it is omitted. getRealTitle must not return null.
        if (!title.equals(nodeId)) {
            attrs.addAttribute("", "title", "", "", title);
        }

        // A node with neither properties nor sources is written as a self-closing element.
        if (!node.hasProperties() && !node.hasSources()) {
            writer.emptyElement("", "node", "", attrs);
        } else {
            writer.startElement("", "node", "", attrs);
            writeSourceReferenceContainer(node, writer);
            writer.endElement("node");
        }

    }

    /**
     * Writes the the PropertyContainer to an open XMLWriter.
     * 
     * @param container
     *            PropertyContainer to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writeProperties(PropertyContainer container, XMLWriter writer) throws SAXException {
        writeProperties(container, writer, false);
    }

    /**
     * Writes the the PropertyContainer to an open XMLWriter.
     * 
     * @param container
     *            PropertyContainer to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writeProperties(PropertyContainer container, XMLWriter writer, boolean includeWrapper) throws SAXException {
        // With no properties, nothing is written, not even the wrapper.
        if (!container.hasProperties()) {
            return;
        }

        // Only the MetaNetwork level asks for the properties wrapper; nested containers write bare
        // property elements.
        if (includeWrapper) {
            writer.startElement("properties");
        }

        for (Property property : container.getPropertyList()) {
            // A multi-valued property gives one property element per value, each repeating the
            // name as id. For example, "color" with values red and blue gives two elements.
            for (String value : property.getValues()) {
                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "id", "", "", property.getName());
                attrs.addAttribute("", "value", "", "", value);

                // Write one element per property value
                writer.emptyElement("", "property", "", attrs);
            }
        }

        if (includeWrapper) {
            writer.endElement("properties");
        }
    }

    /**
     * Writes the the PropertyIdentity to an open XMLWriter.
     * 
     * @param container
     *            PropertyIdentityContainer to write.
     * @param writer
     *            an open XMLWriter.
     * @exception SAXException
     *                Thrown generally by XMLWriter.
     */
    public static void writePropertyIdentities(IPropertyIdentityContainer container, XMLWriter writer) throws SAXException {
        // Write this element only if there is something to write
        if (container.getPropertyIdentities().isEmpty()) {
            // Skips the whole propertyIdentities block, wrapper included, when there are no
            // identities.
            return;
        }

        writer.startElement("", "propertyIdentities");

        for (IPropertyIdentity id : container.getPropertyIdentities()) {
            String idString = id.getId();
            IPropertyIdentity.Type type = id.getType();
            AttributesImpl attrs = new AttributesImpl();
            attrs.addAttribute("", "id", "", "", idString);
            attrs.addAttribute("", "type", "", "", type.getTagName());
            // Written as the text "true" or "false".
            attrs.addAttribute("", "singleValued", "", "", Boolean.toString(id.isSingleValued()));

            // Empty tag
            writer.emptyElement("", "propertyIdentity", "", attrs);
        }

        writer.endElement("", "propertyIdentities");
    }

    /**
     * Writes a MetaMatrix to DynetML, copies images
     * 
     * @param metaMatrix
     * @param file
     *            File to write to
     * @throws SAXException 
     * @throws IOException 
     */
    public static void writeMetaMatrixToDynetML(MetaMatrix metaMatrix, File file) throws IOException, SAXException {
    	toDynetML(metaMatrix, file);
    }
    
    /**
     * Write the image to a new location after the file has been saved
     * 
     * @param file
     *            File that the project is being saved to
     * @param dmn
     */
    public static void relocateImages(File file, DynamicMetaNetwork dmn) {
        if (dmn != null) {
            // Moves all the images stored in the DMN
            String targetPath = file.getAbsolutePath();
            String id = dmn.getId();
            PropertyContainer pc = null;
            String s = null;

            // Under MetaMatrix emulation, the image-folder property lives on the wrapped
            // MetaMatrix; otherwise it lives on the dynamic network itself.
            if (dmn.isMetaMatrixEmulation()) {
                pc = dmn.getMetaMatrix();
            } else {
                pc = dmn;
            }

            if (pc == null) {
                return;
            }
            Property p = pc.getProperty("Image Folder");
            if (p == null) {
                // The default folder name is the network id followed by " images"; id "net1" gives
                // "net1 images". The property is stored so that later saves reuse the same folder
                // name.
                pc.addProperty("Image Folder", "Text", id + " images");
                s = id + " images";
            } else {
                s = p.getValue();
            }

            // Each image is copied, not moved, into that folder next to the saved file.
            for (String filePath : dmn.getImageList()) {
                File sourceFile = new File(filePath);
                copyToLocal(sourceFile, targetPath, s);
            }
        }
    }

    /**
     * Copy a file in the local system into a folder next to the target path
     * 
     * @param sourceFile
     * @param targetPath
     * @param folderName
     * @return the name of the copied file
     */
    public static String copyToLocal(File sourceFile, String targetPath, String folderName) {
        // Get target file name
        File targetFile = new File(targetPath);
        // The folder is placed beside the target file. Saving to dir/a.xml with folder "x images"
        // puts the images in dir/x images/.
        String targetFolder = targetFile.getParent();

        String imageFileName = sourceFile.getName();
        String targetFolderPath = targetFolder + File.separator + folderName;

        String targetImagePath = targetFolder + File.separator + folderName + File.separator + imageFileName;

        // Create the new folder
        File imageLocation = new File(targetFolderPath);
        // The return value is ignored. mkdir creates only the last path level and simply fails if
        // the folder already exists.
        imageLocation.mkdir();
        try {
            // Copy image file to a new location
            File newFile = new File(targetImagePath);
            FileUtils.copyFile(sourceFile, newFile);

        } catch (IOException ex) {
            // Copy failures are printed and not rethrown, so one unreadable image does not stop
            // the rest or fail the save.
            ex.printStackTrace();
        }

        // Returns the bare file name, not the full target path.
        return imageFileName;
    }

}

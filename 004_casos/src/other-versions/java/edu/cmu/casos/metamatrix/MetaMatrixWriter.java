/*
 * Serialises a MetaMatrix as DynetML XML through a SAX XMLWriter, either into a UTF-8 file or into
 * a string. Every entry point ends in writeDynamicNetwork, which nests one MetaNetwork element
 * holding, in order, property identities, sources and properties, a nodes block of nodeclass
 * elements, and a networks block of network elements with their links. Two optional lists filter
 * the output: when orgNodeList or edgeList is non-null, only the nodes or links it contains are
 * written, and null writes all of them. The file path also copies the dynamic network's images
 * beside the file and clears the matrix's dirty bit.
 */
package edu.cmu.casos.metamatrix;

import com.megginson.sax.XMLWriter;

import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * A class to write MetaMatrix data.
 */
public class MetaMatrixWriter {

	public static void toDynetML( MetaMatrix metaMatrix, File file ) throws IOException, SAXException {
		// Null filters write every node and link.
		toDynetML( metaMatrix, file, null, null );
	}
	/**
	 * Write a MetaMatrix to a file as DynetML.
	 *
	 * @param metaMatrix
	 * @param file
	 * @throws IOException
	 * @throws SAXException
	 */
	public static void toDynetML( MetaMatrix metaMatrix, File file, List<OrgNode> orgNodeList, List<Edge> edgeList ) throws IOException, SAXException {
		// The file is written as UTF-8. The writer is closed here once the document is written,
		// even when writing fails.
		OutputStreamWriter outputStreamWriter =
				new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

		try {
			XMLWriter xmlWriter = new XMLWriter(outputStreamWriter);

			xmlWriter.startDocument();
			writeDynamicNetwork(metaMatrix, xmlWriter, edgeList, orgNodeList);
			xmlWriter.endDocument();
		} finally {
			outputStreamWriter.close();
		}

		// These steps run only when the XML was written without an exception, because any failure
		// leaves the method from the try block; a failed save keeps the dirty bit set.
		DynamicMetaNetwork dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
		relocateImages( file, dynamicMetaMatrix );

		metaMatrix.clearDirtyBit();
	}

	/**
	 * Write a MetaMatrix as a DynetML string.
	 *
	 * @param metaMatrix
	 * @param orgNodeList
	 * @param edgeList
	 * @return
	 * @throws SAXException
	 */
	public static String toString( MetaMatrix metaMatrix, List<OrgNode> orgNodeList, List<Edge> edgeList ) throws SAXException {
		// Builds the same document as toDynetML, but in memory; no images are copied and the dirty
		// bit is left unchanged.
		StringWriter stringWriter = null;
		String text = "";

		stringWriter = new StringWriter(500);

		XMLWriter xmlWriter = new XMLWriter(stringWriter);

		xmlWriter.startDocument();
		writeDynamicNetwork( metaMatrix, xmlWriter, edgeList, orgNodeList );
		xmlWriter.endDocument();

		text = stringWriter.toString();
		return text;
	}

	public static void writeDynamicNetwork(MetaMatrix metaMatrix, XMLWriter xmlWriter, List<Edge> edgeList, List<OrgNode>orgNodeList ) throws SAXException {
		xmlWriter.startElement("DynamicNetwork");
		// The filter lists arrive here in edge-then-node order, the reverse of toDynetML's
		// parameter order, and are passed on unchanged.
		writeMetaMatrix(metaMatrix,xmlWriter, edgeList, orgNodeList);
		xmlWriter.endElement("DynamicNetwork");
	}
	/**
	 * Write a MetaMatrix to a XMLWriter.
	 *
	 * @param metaMatrix
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeMetaMatrix(MetaMatrix metaMatrix, XMLWriter xmlWriter ) throws SAXException {
		// Null filters write every node and link.
		writeMetaMatrix( metaMatrix, xmlWriter, null, null );
	}
	/**
	 * Write a MetaMatrix to a XMLWriter.
	 *
	 * @param metaMatrix
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeMetaMatrix(MetaMatrix metaMatrix, XMLWriter xmlWriter, List<Edge> edgeList, List<OrgNode>orgNodeList ) throws SAXException {
		AttributesImpl atts;

		atts = new AttributesImpl();
		atts.addAttribute("", "id", "", "", metaMatrix.getId());
		Date date = metaMatrix.getDate();
		// A null date or one at the epoch is left out rather than written as an attribute.
		if( !MetaMatrixFactory.isEmptyDate(date)) {
			atts.addAttribute("", "date", "", "", MetaMatrixFactory.createDynetmlDateString(date));
		}

		xmlWriter.startElement("", "MetaNetwork", "", atts);

		// Children are written in this fixed order, so a MetaNetwork element always lists property
		// identities, then sources and properties, then nodes, then networks.
		writePropertyIdentities(metaMatrix.getPropertyIdentityContainer(), xmlWriter);
		writeSourceContainer(metaMatrix, xmlWriter);
		writeNodes(metaMatrix, xmlWriter, orgNodeList );
		writeNetworks(metaMatrix, xmlWriter, edgeList);

		xmlWriter.endElement("MetaNetwork");
	}

	/**
	 * Write the source references and properties of a container as DynetML.
	 *
	 * @param sourceReferenceContainer
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeSourceReferenceContainer(SourceContainer sourceReferenceContainer, XMLWriter xmlWriter) throws SAXException {
		// Unlike writeSourceContainer, this writes references as bare source elements carrying
		// only an id, with no enclosing sources element and without each source's own properties.
		writeSourceReferences(sourceReferenceContainer, xmlWriter);
		writeProperties(sourceReferenceContainer, xmlWriter);
	}

	/**
	 * Write the sources and properties of a container as DynetML.
	 *
	 * @param sourceContainer
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeSourceContainer(SourceContainer sourceContainer, XMLWriter xmlWriter) throws SAXException {
		writeSources(sourceContainer, xmlWriter);
		writeProperties(sourceContainer, xmlWriter);
	}

	public static void writeSources(SourceContainer sourceContainer, XMLWriter xmlWriter) throws SAXException {
		// A container without sources writes nothing, not even an empty sources element.
		if (!sourceContainer.hasSources()) {
			return;
		}

		xmlWriter.startElement("sources");
		for (Source source : sourceContainer.getSourceList()) {
			writeSource(source, xmlWriter);
		}
		xmlWriter.endElement("sources");
	}

	public static void writeSourceReferences(SourceContainer sourceReferenceContainer, XMLWriter xmlWriter) throws SAXException {
		if (!sourceReferenceContainer.hasSources()) {
			return;
		}

		for (Source source : sourceReferenceContainer.getSourceList()) {
			writeSourceReference(source, xmlWriter);
		}
	}

	public static void writeSource(Source source, XMLWriter xmlWriter) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "id", "", "", source.getId());
		// A source with properties becomes an open element wrapping them; a source without them is
		// written as a self-closing element.
		if (source.hasProperties()) {
			xmlWriter.startElement("", "source", "", atts);
			writeProperties(source, xmlWriter);
			xmlWriter.endElement("source");
		} else {
			xmlWriter.emptyElement("", "source", "", atts);
		}
	}

	public static void writeSourceReference(Source sourceReference, XMLWriter xmlWriter) throws SAXException {
		AttributesImpl atts = new AttributesImpl();
		atts.addAttribute("", "id", "", "", sourceReference.getId());
		xmlWriter.emptyElement("", "source", "", atts);
	}

	/**
	 * Write graphs as DynetML.
	 *
	 * @param metaMatrix
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeNetworks(MetaMatrix metaMatrix, XMLWriter xmlWriter, List<Edge> edgeList) throws SAXException {
		// The networks element is written even when the matrix has no graphs.
		xmlWriter.startElement("networks");
		for (Graph graph : metaMatrix.getGraphList()) {
			writeGraph(graph, xmlWriter, edgeList);
		}
		xmlWriter.endElement("networks");
	}

	/**
	 * Write nodes as DynetML.
	 *
	 * @param metaMatrix
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeNodes(MetaMatrix metaMatrix, XMLWriter xmlWriter, List<OrgNode>orgNodeList ) throws SAXException {
		xmlWriter.startElement("nodes");
		for (Nodeset nodeset : metaMatrix.getNodesets()) {
			writeNodeset(nodeset, xmlWriter, orgNodeList );
		}
		xmlWriter.endElement("nodes");
	}

	/**
	 * Write a Graph as DynetML.
	 *
	 * @param graph
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeGraph(Graph graph, XMLWriter xmlWriter, List<Edge> edgeList ) throws SAXException {
		AttributesImpl atts;

		atts = new AttributesImpl();

		// Both node classes of the graph must be non-null, because their type and id are read
		// directly.
		atts.addAttribute("", "sourceType", "", "", graph.getSourceNodeClass().getType());
		atts.addAttribute("", "source", "", "", graph.getSourceNodeClass().getId());
		atts.addAttribute("", "targetType", "", "", graph.getTargetNodeClass().getType());
		atts.addAttribute("", "target", "", "", graph.getTargetNodeClass().getId());

		atts.addAttribute("", "id", "", "", graph.getId());
		atts.addAttribute("", "isDirected", "", "", Boolean.toString(graph.isDirected()));
		atts.addAttribute("", "allowSelfLoops", "", "", Boolean.toString(graph.isAllowSelfLoops()));

		xmlWriter.startElement("", "network", "", atts);
		writeSourceReferenceContainer(graph, xmlWriter);
		for (Edge edge : graph.getLinks()) {
			// With a filter list, each link is kept only if List.contains finds it, which tests by
			// equals.
			if( edgeList != null ) {
				if( !edgeList.contains(edge) ) continue;
			}
			writeEdge(edge, xmlWriter);
		}

		xmlWriter.endElement("network");
	}

	/**
	 * Write a link as DynetML.
	 *
	 * @param edge
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeEdge(Edge edge, XMLWriter xmlWriter) throws SAXException {
		AttributesImpl atts;

		atts = new AttributesImpl();
		atts.addAttribute("", "source", "", "", edge.getSourceId());
		atts.addAttribute("", "target", "", "", edge.getTargetId());
		// A value of exactly 1.0 is treated as the default and left out; any other value is
		// written as the text from getValueString.
		if (edge.getValue() != 1.0) {
			atts.addAttribute("", "value", "", "", edge.getValueString());
		}
		// A link carrying properties or sources wraps them; a bare link is written self-closing.
		if (edge.hasProperties() || edge.hasSources()) {
			xmlWriter.startElement("", "link", "", atts);
			writeSourceReferenceContainer(edge, xmlWriter);
			xmlWriter.endElement("link");
		} else {
			xmlWriter.emptyElement("", "link", "", atts);
		}
	}

	/**
	 * Write a nodeset as DynetML.
	 *
	 * @param nodeset
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeNodeset(Nodeset nodeset, XMLWriter xmlWriter, List<OrgNode>orgNodeList ) throws SAXException {
		AttributesImpl atts;

		atts = new AttributesImpl();
		String attributeType = nodeset.getType();
		// An empty type or id stops the whole document with a SAXException; in toDynetML that
		// exception propagates after the file is closed.
		if (attributeType.length() == 0) {
			throw new SAXException("Nodeset has no type.");
		}
		String attributeId = nodeset.getId();
		if (attributeId.length() == 0) {
			throw new SAXException("Nodeset has no id.");
		}
		atts.addAttribute("", "type", "", "", attributeType);
		atts.addAttribute("", "id", "", "", attributeId);

		xmlWriter.startElement("", "nodeclass", "", atts);
		writeSourceReferenceContainer(nodeset, xmlWriter);

		// The node property identities come after the nodeset's own sources and properties and
		// before its nodes.
		writePropertyIdentities(nodeset.getNodePropertyIdentityContainer(), xmlWriter);
		for (OrgNode node : nodeset.getNodeList()) {
			if( orgNodeList != null ) {
				if( !orgNodeList.contains(node) ) continue;
			}
			writeNode(node, xmlWriter);
		}

		xmlWriter.endElement("nodeclass");
	}

	/**
	 * Write a node as DynetML
	 *
	 * @param node
	 * @param xmlWriter
	 * @throws SAXException
	 */
	public static void writeNode(OrgNode node, XMLWriter xmlWriter) throws SAXException {
		AttributesImpl atts;

		atts = new AttributesImpl();
		String id = node.getId();
		atts.addAttribute("", "id", "", "", id);
		String name = node.getRealTitle();
		// The title attribute is written only when it differs from the id, so a node titled with
		// its own id gets none.
		if( !name.equals(id)) {
			atts.addAttribute("", "title", "", "", name);
		}
		if (node.hasProperties() || node.hasSources()) {
			xmlWriter.startElement("", "node", "", atts);
			writeSourceReferenceContainer(node, xmlWriter);
			xmlWriter.endElement("node");
		} else {
			xmlWriter.emptyElement("", "node", "", atts);
		}
	}

	/**
	 * Write properties of a property container.
	 *
	 * @param propertyContainer
	 * @throws SAXException
	 */
	public static void writeProperties(PropertyContainer propertyContainer, XMLWriter xmlWriter) throws SAXException {
		if (!propertyContainer.hasProperties()) {
			return;
		}

		AttributesImpl atts;
		for (Property property : propertyContainer.getPropertyList()) {
			// A property with several values yields one property element per value, each repeating
			// the property name as its id; a property with no values writes nothing.
			for (String propValue : property.getValues()) {
				atts = new AttributesImpl();
				atts.addAttribute("", "id", "", "", property.getName());
				atts.addAttribute("", "value", "", "", propValue);
				xmlWriter.emptyElement("", "property", "", atts);
			}
		}
	}

	/**
	 * Write property identities.
	 *
	 * @param propcntr PropertyIdentityContainer
	 * @throws SAXException
	 */
	public static void writePropertyIdentities(PropertyIdentityContainer propcntr, XMLWriter xmlWriter) throws SAXException {
		if (propcntr.isEmpty()) {
			return;
		}

		xmlWriter.startElement("", "propertyIdentities");
		for (IPropertyIdentity identity : propcntr.getCollection()) {
			String name = identity.getId();
			IPropertyIdentity.Type type = identity.getType();

			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute("", "id", "", "", name);
			atts.addAttribute("", "type", "", "", type.getTagName());
			// singleValued is written as "true" or "false".
			atts.addAttribute("", "singleValued", "", "", Boolean.toString(identity.isSingleValued()));

			xmlWriter.emptyElement("", "propertyIdentity", "", atts);
		}
		xmlWriter.endElement("", "propertyIdentities");
	}


	/**
	 * Same as the two-argument toDynetML: both filters are null, so everything is written.
	 */
	public static void writeMetaMatrixToDynetML(MetaMatrix metamatrix, File filepath) throws IOException, SAXException {

        final List<OrgNode> orgNodes = null;
        final List<Edge> edges = null;
        toDynetML( metamatrix, filepath, orgNodes, edges );

	}

	/**
	 * Copy the images of a dynamic meta network into the image folder next to the file,
	 * creating the image folder property if it is missing.
	 *
	 * @param file File
	 * @param dynamicMetaNetwork DynamicMetaNetwork
	 */
	public static void relocateImages( File file, DynamicMetaNetwork dynamicMetaNetwork ) {
		// Nothing happens for a matrix without a dynamic network.
		if( dynamicMetaNetwork != null ) {
			String filePath = file.getAbsolutePath();
			String name = dynamicMetaNetwork.getId();
			// The Image Folder property lives on the wrapped meta matrix when the network emulates
			// one, and on the network itself otherwise.
			PropertyContainer propertyContainer = dynamicMetaNetwork.isMetaMatrixEmulation() ? dynamicMetaNetwork.getMetaMatrix():dynamicMetaNetwork;
			String folder = null;
			Property folderProp = propertyContainer.getProperty("Image Folder");
			// When the property is missing, the folder defaults to the network id followed by "
			// images" and is stored as a Text property. This happens after the XML has been
			// written, so the new property is not in the file just saved.
			if( folderProp == null ) {
				folder = name+" images";
				propertyContainer.addProperty("Image Folder","Text",folder);
			} else {
				folder = folderProp.getValue();
			}

			Iterator<String> iterator = dynamicMetaNetwork.getImageList().iterator();
			while( iterator.hasNext() ) {
				String currentFilePath = iterator.next();
				File currentFile = new File( currentFilePath );
				// Each listed image path is copied by name into that folder beside the saved file.
				copyToLocal(currentFile, filePath, folder);
			}
		}
	}

	/**
	 * copyToLocal
	 *
	 * @param oldFile File
	 * @param filePath String
	 * @param folder String
	 *
	 * @return String
	 */
	public static String copyToLocal( File oldFile, String filePath, String folder ) {
		String saveLocation;
		File newFile;
		String name = oldFile.getName();

		// For a saved file "dir/net.xml", folder "net images" and an image "a.png", the target is
		// "dir/net images/a.png".
		File parentFile = new File(filePath);
		String parentPath = parentFile.getParent();
		// copy into the folder beside the given file
		saveLocation = parentPath + File.separator + folder;
		File saveFolder = new File( saveLocation );
		saveLocation+=File.separator+name;
		newFile = new File(saveLocation);

		try {
			// The copy is skipped when the target resolves outside the saved file's directory, for
			// instance when the folder value climbs out with "..".
			if( !isWithinFolder(new File(parentPath == null ? "" : parentPath), newFile) ) {
				return name;
			}
			// mkdir creates only the last folder level, and its result is ignored, so an existing
			// folder is fine.
			saveFolder.mkdir();
			FileUtils.copyFile(oldFile,newFile);
		} catch (IOException e) {
			// Copy errors are printed and not rethrown, so one failed image does not stop the
			// others; the file name is returned either way.
			e.printStackTrace();
		}

		return name;
	}

	private static boolean isWithinFolder( File baseFolder, File target ) throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Canonical paths have ".." and symbolic links resolved first. Appending the separator
		// stops a folder "/a/b" from counting as containing "/a/bc/x", because the prefix becomes
		// "/a/b/".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

}

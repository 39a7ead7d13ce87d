package edu.cmu.casos.metamatrix;

import static edu.cmu.casos.metamatrix.dynetml.DynetmlElement.*;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;
import edu.cmu.casos.metamatrix.interfaces.ISourceContainer;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentityContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The MetaMatrixWriter class is responsible for writing the meta-matrix and all of 
 * its components to a file.
 */
public class MetaMatrixWriter 
{

	public static OutputStream createOutputStream(File file) throws IOException {
        return new FileOutputStream(file);
    }

	/**
	 * Writes a set of nodesets and graph objects to a given file in dynetml format.
	 * Graphs with source or destination nodesets that are not in the set of nodesets
	 * will not be saved to the file.
	 * @param metaMatrix The meta matrix to be written out to a file.
	 * @param nodesets A collection of nodesets containing the nodes to write to dynetml
	 * @param graphs a collection of graphs with which the application wishes to associate
	 * with this metamatrix.  The graphs in this collection must exist in the 
	 * metaMatrix object.
	 * @param file the file to write the metamatrix and graph information to.
	 * @throws IOException thrown if there is an issue writing the file.
	 * @throws XMLStreamException there is an error constructing the XML object.
	 */
	public static void toDynetML(MetaMatrix metaMatrix, Collection<Nodeset> nodesets, Collection<Graph> graphs, File file) 
			throws IOException, XMLStreamException {
		OutputStreamWriter outputWriter = null;
		
        //Wrapped in a try-with-resources block to ensure resources are always closed. 
		// Closing a writer closes the stream it wraps
		try(OutputStreamWriter osw = new OutputStreamWriter(createOutputStream(file), "UTF-8")) {
			outputWriter = osw;
            XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(outputWriter);
            out.writeStartDocument();
            writeAsDynamicNetwork(metaMatrix, nodesets, graphs, out);
            out.writeEndDocument();
            // Images are copied before the stream is flushed and closed; an exception here skips
            // clearDirtyBit.
            relocateImages(file,metaMatrix.getDynamicMetaMatrix());
            out.flush();
		}
		// The dirty bit is cleared only after the whole document has been written without
		// error.
		metaMatrix.clearDirtyBit();
	}

	/**
	 * Writes an entire metamatrix object, including all of its nodesets and graphs,
	 * to a given file in dynetml format.
	 * @param metaMatrix The meta matrix to be written out to a file.
	 * @param file the file to write the metamatrix and graph information to.
	 * @throws IOException thrown if there is an issue writing the file.
	 * @throws XMLStreamException there is an error constructing the XML object.
	 */
	public static void toDynetML(MetaMatrix metaMatrix, File file) throws IOException, XMLStreamException {
		toDynetML(metaMatrix, metaMatrix.getNodesets(), metaMatrix.getGraphs(), file);

	}
	/**
	 * Save the metamatrix into a string in dynetml format.
	 * @param metaMatrix the meta matrix to be written.
	 * @return the dynetml document as a string.
	 * @throws XMLStreamException there is an error constructing the XML object.
	 */
	public static String toDynetMLString(MetaMatrix metaMatrix) throws XMLStreamException {
		// The initial capacity is only a size hint; the buffer grows as needed.
		StringWriter out1 = new StringWriter(500);

		XMLStreamWriter out = XMLOutputFactory.newInstance().createXMLStreamWriter(out1);
		out.writeStartDocument();
        writeAsDynamicNetwork(metaMatrix, out);
        out.writeEndDocument();
        out.flush();
        String string = out1.toString();

		return string;
	}

	/**
	 * Writes the DynamicNetwork element for the given metamatrix object 
	 * using all of its nodesets and graphs.
	 * @param metaMatrix -- metamatrix to be written.
	 * @param out The XMLStreamWriter to which the network is written.
	 */
    public static void writeAsDynamicNetwork(MetaMatrix metaMatrix, XMLStreamWriter out) throws XMLStreamException {
    	writeAsDynamicNetwork(metaMatrix, metaMatrix.getNodesets(), metaMatrix.getGraphs(), out);
    }

	/**
	 * Writes the DynamicNetwork element for the given metamatrix object 
	 * using the associated nodesets and graphs.
	 * @param metaMatrix -- metamatrix to be written.
	 * @param out The XMLStreamWriter to which the network is written.
	 */
    public static void writeAsDynamicNetwork(MetaMatrix metaMatrix, Collection<Nodeset> nodesets, Collection<Graph> graphs,
    		XMLStreamWriter out) throws XMLStreamException {
        out.writeStartElement(TAG_DYNAMICMETANETWORK.getElementName());
        // An absent id is written as an empty attribute, because writeAttribute needs a value.
        out.writeAttribute(ATTRIBUTE_ID.getElementName(), metaMatrix.getId() == null ? "" : metaMatrix.getId());

        writeMetaMatrix(metaMatrix, nodesets, graphs, out);
        
        out.writeEndElement();
	}

    
    /**
	 * Writes the metamatrix element for the given metamatrix object.
	 * 
	 */
    public static void writeMetaMatrix(MetaMatrix metaMatrix, XMLStreamWriter out) throws XMLStreamException {
        writeMetaMatrix(metaMatrix, metaMatrix.getNodesets(), metaMatrix.getGraphs(), out);
    }
    
    /**
	 * Writes the metamatrix element for the given metamatrix object using only the given nodesets and graphs.
	 * 
	 */
    public static void writeMetaMatrix(MetaMatrix metaMatrix, Collection<Nodeset> nodesets, Collection<Graph> graphs, XMLStreamWriter out) 
         throws XMLStreamException {
        startMetaMatrix(metaMatrix, out);
        writeNodesets(nodesets, out);
        // Only graphs whose source and target nodesets are both being written are kept, so no link
        // refers to an unwritten nodeset. The linked set keeps input order and drops duplicates.
        Collection<Graph> metaLinksToWrite = new LinkedHashSet<>();
        if(graphs != null){
        	for(Graph graph : graphs){
        		if(nodesets.contains(graph.getSourceNodeset()) && nodesets.contains(graph.getTargetNodeset())){
        			metaLinksToWrite.add(graph);
        		}
        	}
        }
        writeGraphs(metaLinksToWrite, out);
        // Closes the element opened in startMetaMatrix, which leaves it open on purpose.
        out.writeEndElement();
    }
	
	
    /**
     * Creates the metamatrix element and writes the identifier, date, property identities,
     * sources and properties.
	 * @param metaNetwork the metamatrix whose element is started.
	 * @param out The XMLStreamWriter to which the element is written.
	 */
	private static void startMetaMatrix(MetaMatrix metaNetwork,XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement(TAG_METANETWORK.getElementName());
        out.writeAttribute(ATTRIBUTE_ID.getElementName(), metaNetwork.getId());
        writeDynetmlDate(metaNetwork.getDate(), out);
        writePropertyIdentities(metaNetwork.getPropertyIdentityContainer(), out);
        writeSources(metaNetwork, out);
        // Unlike nodes and graphs, matrix-level properties are wrapped in their own container
        // element.
        writeProperties(metaNetwork, true, out);
	}

	public static void writeDynetmlDate(MetaDate date, XMLStreamWriter out) throws XMLStreamException {
		// An empty date writes no attribute, so the element has neither a date nor a time period.
		if (MetaDateUtils.isEmptyDate(date)) {
			return;
		}

		final String keyframeType;
		if (date.isDateMode()) {
			keyframeType = ATTRIBUTE_DATE.getElementName();
		} else {
			keyframeType = ATTRIBUTE_TIMEPERIOD.getElementName();
		}
		out.writeAttribute(keyframeType, MetaDateUtils.createDynetmlDateString(date));

	}

	/**
	 * Write all of the sources that are referenced by the container.
	 * @param out The XMLStreamWriter to which the sources must be written.
	 * @param container The ISourceContainer for which the contained sources are written.
	 */
	public static void writeSourceReferenceContainer(ISourceContainer container, XMLStreamWriter out) 
	throws XMLStreamException {
		writeSourceReferences(container, out);
	}
	
	/**
	 * Write the full data value for each source identity of the container.
	 * @param out The XMLStreamWriter to which the sources must be written.
	 * @param container The ISourceIdentityContainer for which the contained sources are written.
	 */
	public static void writeSources(ISourceIdentityContainer container, XMLStreamWriter out) throws XMLStreamException {
		if (container.getSourceIdentityCount() == 0) {
			return;
		}
		out.writeStartElement(TAG_SOURCES.getElementName());
		for (ISourceIdentity source : container.getSourceIdentities())
		{
			writeSource(source, out);
		}
		out.writeEndElement();
	}

	/**
	 * Write a reference to each source that is referenced by the container.
	 * @param out The XMLStreamWriter to which the sources must be written.
	 * @param container The ISourceContainer for which the contained sources are written.
	 */
	public static void writeSourceReferences(ISourceContainer container, XMLStreamWriter out) throws XMLStreamException {
		if (!container.hasSources()) {
			return;
		}
		for (ISource source : container.getSources()) {
			writeSourceReference(source, out);
		}
	}
	
	/**
	 * Writes the full data value for a given source to dynetml.
	 * @param out The XMLStreamWriter to which the source must be written.
	 * @param source The ISource for which the full data value is written.
	 */
	public static void writeSource(ISource source, XMLStreamWriter out) throws XMLStreamException {
		// A source without properties is written as a self-closing element with only its id.
		if (!source.hasProperties()) {
			out.writeEmptyElement(TAG_SOURCE.getElementName());
        	out.writeAttribute(ATTRIBUTE_ID.getElementName(), source.getId());
			return;
		}

		out.writeStartElement(TAG_SOURCE.getElementName());
        out.writeAttribute(ATTRIBUTE_ID.getElementName(), source.getId());
		writeProperties(source, out);
		out.writeEndElement();
	}

	/**
	 * Writes the source ID for a given source to dynetml.
	 * @param out The XMLStreamWriter to which the source must be written.
	 * @param source The ISource for which the ID is written.
	 */
	public static void writeSourceReference(ISource source, XMLStreamWriter out) throws XMLStreamException {
		out.writeEmptyElement(TAG_SOURCE.getElementName());
        out.writeAttribute(ATTRIBUTE_ID.getElementName(), source.getId());
	}

	/**
	 * Write the nodesets to dynetml.
	 * @param nodesets the nodesets to write; duplicates are written once.
	 * @param out The XMLStreamWriter to which the nodesets must be written.
	 */
	public static void writeNodesets(Collection<Nodeset> nodesets, XMLStreamWriter out) throws XMLStreamException{
		out.writeStartElement(TAG_NODES.getElementName());
		for(Nodeset nodeset : new LinkedHashSet<Nodeset>(nodesets)){
			writeNodeset(nodeset, out);
		}
		out.writeEndElement();
	}

	/**
	 * Writes a given nodeset to dynetml.
	 * @param out The XMLStreamWriter to which the nodeset must be written.
	 * @param nodeset The Nodeset for which to generate the dynetml.
	 */
	public static void writeNodeset(Nodeset nodeset, XMLStreamWriter out) throws XMLStreamException {
		String type = nodeset.getType();
		String nodesetId = nodeset.getId();
		// Fails the whole write rather than emit a nodeset that links cannot refer to by id.
		if(nodesetId == null || nodesetId.length() == 0){
			throw new XMLStreamException("Nodeset has no id.");
		}
		out.writeStartElement(TAG_NODESET.getElementName());
		out.writeAttribute(ATTRIBUTE_TYPE.getElementName(), type);
		out.writeAttribute(ATTRIBUTE_ID.getElementName(), nodesetId);

		// Attributes are written first; source references, properties and identities must follow
		// as child elements.
		writeSourceReferenceContainer(nodeset, out);
		writeProperties(nodeset, out);
        writePropertyIdentities(nodeset, out);
        for(int index = 0; index < nodeset.size(); index++){
        	writeNode(nodeset.getNode(index), out);
        }
		out.writeEndElement();
	}
	
	/**
	 * Write the orgnode to dynetml.
	 * @param node the node to write.
	 */
	public static void writeNode(OrgNode node, XMLStreamWriter out) throws XMLStreamException{
		// Nodes without properties or sources become self-closing elements so no empty body is
		// written.
		boolean hasSubElements = node.hasProperties() || node.hasSources();
		if(hasSubElements){
			out.writeStartElement(TAG_NODE.getElementName());
		} else {
			out.writeEmptyElement(TAG_NODE.getElementName());
		}
		String nodeId = node.getId();
		out.writeAttribute(ATTRIBUTE_ID.getElementName(), nodeId);
		if(hasSubElements){
			writeSourceReferenceContainer(node, out);
			writeProperties(node, out);
			out.writeEndElement();
		}
	}

	/**
	 * Write the graphs to dynetml.
	 * @param graphs the graphs to write; duplicates are written once.
	 * @param out The XMLStreamWriter to which the graphs must be written.
	 */
	private static void writeGraphs(Collection<Graph> graphs, XMLStreamWriter out) throws XMLStreamException{
		out.writeStartElement(TAG_NETWORKS.getElementName());
		
		for(Graph graph : new LinkedHashSet<Graph>(graphs)){
			writeGraph(graph, out);
		}
		out.writeEndElement();
	}

	/**
	 * Writes a given graph to dynetml.
	 * @param out The XMLStreamWriter to which the graph must be written.
	 * @param graph The Graph for which to generate the dynetml.
	 */
	public static void writeGraph(final Graph graph, XMLStreamWriter out) throws XMLStreamException {
		out.writeStartElement(TAG_NETWORK.getElementName());
		out.writeAttribute(ATTRIBUTE_SOURCETYPE.getElementName(), graph.getSourceNodeset().getType());
		out.writeAttribute(ATTRIBUTE_SOURCE.getElementName(), graph.getSourceNodeset().getId());
		out.writeAttribute(ATTRIBUTE_TARGETTYPE.getElementName(), graph.getTargetNodeset().getType());
		out.writeAttribute(ATTRIBUTE_TARGET.getElementName(), graph.getTargetNodeset().getId());
		out.writeAttribute(ATTRIBUTE_ID.getElementName(), graph.getId());
		out.writeAttribute(ATTRIBUTE_ISDIRECTED.getElementName(), Boolean.toString(graph.isDirected()));
		out.writeAttribute(ATTRIBUTE_ALLOW_SELF_LOOPS.getElementName(), Boolean.toString(graph.isAllowSelfLoops()));
		out.writeAttribute(ATTRIBUTE_ISBINARY.getElementName(), Boolean.toString(graph.isBinary()));
		out.writeAttribute(ATTRIBUTE_DYNETML_UNDIRECTRED_COMPRESSED.getElementName(), Boolean.toString(graph.isUndirected()));
		writeSourceReferenceContainer(graph, out);
		writeProperties(graph, out);
		final Nodeset sourceNodeset = graph.getSourceNodeset();
		final Nodeset targetNodeset = graph.getTargetNodeset();
		// Edge callbacks cannot throw checked exceptions, so a write failure is printed and stops
		// the walk by returning false; the failure is then rethrown after the walk.
		final XMLStreamException[] edgeError = new XMLStreamException[1];
		graph.forEachEdge(graph.getEdgeTraits(), new Graph.IForEachEdge() {
			@Override
			public boolean edge(int fromId, int toId, float value) {
				try {
					// Edge endpoints are written as node ids, not indices, so reading back does
					// not depend on node order.
					writeEdge(sourceNodeset.getNodeId(fromId), targetNodeset.getNodeId(toId), value, out);
				} catch (XMLStreamException e) {
					e.printStackTrace();
					edgeError[0] = e;
					return false;
				}
				return true;
			}
		});
		if (edgeError[0] != null) {
			throw edgeError[0];
		}
		out.writeEndElement();
	}

	public static void writeEdge(String fromId, String toId, float value, XMLStreamWriter out) throws XMLStreamException {
		out.writeEmptyElement(TAG_LINK.getElementName());
		out.writeAttribute(ATTRIBUTE_SOURCE.getElementName(), fromId);
		out.writeAttribute(ATTRIBUTE_TARGET.getElementName(), toId);
		// A weight of exactly 1 is left out, so readers must treat a missing value as 1.
		if (value != 1) {
			out.writeAttribute(ATTRIBUTE_VALUE.getElementName(), String.valueOf(value));
		}
	}

	/**
	 * Write all properties that belong to the property container as a set of elements.
	 * @param out The XMLStreamWriter to which the properties must be written.
	 * @param props The PropertyContainer for which the properties are to be written.
	 */
	public static void writeProperties(IPropertyContainer props, XMLStreamWriter out) throws XMLStreamException{
		writeProperties(props, false, out);
	}
	
	/**
	 * Write all properties that belong to the property container as a set of elements.
	 * @param out The XMLStreamWriter to which the properties must be written.
	 * @param props The PropertyContainer for which the properties are to be written.
	 */
	public static void writeProperties(IPropertyContainer props, boolean includePropertiesElement, XMLStreamWriter out) throws XMLStreamException {
		if (!props.hasProperties()) {
			return;
		}

		if (includePropertiesElement) {
			out.writeStartElement(TAG_PROPERTIES.getElementName());
		}

		for (IProperty property : props.getProperties()) {
			// A multi-valued property becomes one element per value, all with the same id.
			for (String value : property.getValues()) {
				out.writeEmptyElement(TAG_PROPERTY.getElementName());
				out.writeAttribute(ATTRIBUTE_ID.getElementName(), property.getName());
				out.writeAttribute(ATTRIBUTE_VALUE.getElementName(), value);
			}
		}
		if (includePropertiesElement) {
			out.writeEndElement();
		}
	}

	/**
	 * Write each of the property identities for the property container.
	 * @param out The XMLStreamWriter to which the properties must be written.
	 * @param dynamicMetaNetwork The container for which the identities are written.
	 */
	public static void writePropertyIdentities(IPropertyIdentityContainer dynamicMetaNetwork, XMLStreamWriter out) throws XMLStreamException{
        Collection<IPropertyIdentity> propertyIdentities = dynamicMetaNetwork.getPropertyIdentities();
        if (propertyIdentities.isEmpty()) {
            return;
        }

        out.writeStartElement(TAG_PROPERTY_IDENTITIES.getElementName());
        for (IPropertyIdentity propertyIdentity : propertyIdentities) {
            out.writeEmptyElement(TAG_PROPERTY_IDENTITY.getElementName());
            out.writeAttribute(ATTRIBUTE_ID.getElementName(), propertyIdentity.getId());
            out.writeAttribute(ATTRIBUTE_TYPE.getElementName(), propertyIdentity.getType().getTagName());
            out.writeAttribute(ATTRIBUTE_SINGLE_VALUED.getElementName(), Boolean.toString(propertyIdentity.isSingleValued()));
        }
        out.writeEndElement();
	}

	/**
	 * Copies the network's images into an image folder next to the output file,
	 * creating the image folder property if it does not exist yet.
	 * @param outputFile the file the network is written to.
	 * @param dynamicMetaNetwork the network whose images are copied.
	 */
    public static void relocateImages(File outputFile, DynamicMetaNetwork dynamicMetaNetwork){
        if(dynamicMetaNetwork != null){
        	String absOutputFile = outputFile.getAbsolutePath();
            String onId = dynamicMetaNetwork.getId();
        	IPropertyContainer container;
        	// In emulation mode the image folder property is read from and stored on the wrapped
        	// meta matrix, not on the network.
        	if(dynamicMetaNetwork.isMetaMatrixEmulation()){
        		container = dynamicMetaNetwork.getMetaMatrix();
        	} else {
        		container = dynamicMetaNetwork;
        	}
        	if(container == null){
        		return;
        	}
    		
			String destDirectory;
        	IProperty imageFolderProperty = container.getProperty(MetaMatrixConstants.IMAGE_FOLDER_PROPERTY);
        	if(imageFolderProperty == null){
        		imageFolderProperty = container.getOrCreateProperty(MetaMatrixConstants.IMAGE_FOLDER_PROPERTY);
        		// The first save names the folder after the network id, e.g. id "net" gives "net
        		// images", and records it so later saves reuse the same folder.
        		destDirectory = onId + " images";
        		imageFolderProperty.setValue(destDirectory);
        	} else {
        		destDirectory = imageFolderProperty.getValue();
        	}

        	
        	Collection<String> imageList = dynamicMetaNetwork.getImageList();
        	for(String image : imageList){
        		File imageFile = new File(image);
        		copyToLocal(imageFile,absOutputFile,destDirectory);
        	}
        }
    }


    /*
     * Creates a folder called destDirectory that is a sibling of the output file and copies the image into it.
     */
    public static void copyToLocal(File imageFile,String outputPath,String destDirectory){
        Path source;
        File outputFile = new File(outputPath);
        String outputDir = outputFile.getParent();
        File destFile;
        String imageName = imageFile.getName();
        source = imageFile.toPath();
        // The folder name comes from a stored property, so it may hold path segments; the check
        // below keeps copies inside the output file's directory.
        File localImagesFolder = new File(outputDir + File.separator + destDirectory);
        File baseFolder = outputFile.getAbsoluteFile().getParentFile();
        // The paths are normalized, so a folder such as "../x" that leaves the output directory
        // stops the copy.
        if (baseFolder != null && !isWithinFolder(baseFolder, localImagesFolder)) {
            return;
        }
        // mkdir creates only the last directory level; if it fails the isDirectory check skips the
        // copy.
        localImagesFolder.mkdir();
        if(localImagesFolder.isDirectory()){
            destFile = new File(outputDir + File.separator + destDirectory + File.separator + imageName);
            // An image that already exists there is not overwritten, so a changed image with the
            // same name keeps its old copy.
            if(!destFile.exists()){
                try {
                    Files.copy(source,destFile.toPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isWithinFolder(File baseFolder, File candidate) {
        Path base = baseFolder.toPath().toAbsolutePath().normalize();
        Path target = candidate.toPath().toAbsolutePath().normalize();
        // Compares whole path segments, so "/a/bc" is not inside "/a/b".
        return target.startsWith(base);
    }

}

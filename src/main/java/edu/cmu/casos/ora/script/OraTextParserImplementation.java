/*
 * Runs scripted operations on DyNetML meta-network files. Each method reads its input fresh
 * through DynetmlImporter, applies one algorithm, and then either writes the result to a given
 * path or returns the in-memory MetaMatrix for the caller to save. The algorithms are transforms,
 * nodeset and node merges, thesaurus and delete lists, triangulation, attribute import, ego
 * sub-networks, unions and JPEG rendering. The methods share no state, so chaining two operations
 * means saving the first result and passing that path to the next. The union methods leave the
 * directory walk to UnionAlgorithms and turn an error result into an Exception.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.algorithms.InferredBeliefLinks;
import edu.cmu.casos.algorithms.Triangulate;
import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.matrixeditor.panel.controller.NodesetEditorController;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.TransformParameters;
import edu.cmu.casos.ora.script.interfaces.IReport;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilderMain;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class OraTextParserImplementation extends ReportProcessor implements OraTextParserInterface {
	String metaMatrixDirectory = new String();
	
	/**
	 * Only the first file of the data source is rendered; any further files are ignored.
	 */
	public void createNetworkPicture(IReport.DataFileSource dataSource, int widthpx, int heightpx, String outputFilename) throws Exception {
		ImageBuilder.ImageParameters parameters = new ImageBuilder.ImageParameters();
		parameters.timeDelay = 2000;
		parameters.height = heightpx;
		parameters.width = widthpx;
		// The output path is passed on without its extension, because the JPEG format is chosen
		// separately in the create call below.
		parameters.outputFilename = FileUtils.getPathNoExtension(outputFilename);
		// Guards the get(0) below, which would otherwise fail with an index error on an empty
		// list.
		if (dataSource.getFilenameList().isEmpty()) {
			throw new Exception("Input data source must contain at least one file.");
		}
		String dynetmlFile = dataSource.getFilenameList().get(0);
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		ImageBuilderMain.create(metaMatrix, parameters, ImageBuilder.Format.JPEG);
	}
	
	/**
	 * Compute the union of the networks in an ontology directory.
	 * @param ontologyDirectory containing the ontology files
	 * @param saveFilename save filename for the networks
	 * @return totalNetworks to keep track of how many files have been unionized
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public int unionNetworks(String ontologyDirectory, String saveFilename) throws Exception {
	// Uses default union settings; the three-argument overload sets the save filename and does the
	// work.
	UnionAlgorithms.UnionParameters parms = new UnionAlgorithms.UnionParameters();
	return unionNetworks(ontologyDirectory, parms, saveFilename);
		}
	
	/**
	 * Compute the union of the semantic networks in a directory.
	 * @param ontologyDirectory the directory to take the networks from
	 * @param unionSaveFilename the location and name of the union file
	 * @return the # of networks in the union list
	 * @throws IOException
	 * @throws SAXException
	 * @throws Exception
	 */
	public int unionSemanticNetworks(String ontologyDirectory, String unionSaveFilename) throws IOException, SAXException, Exception {
	UnionAlgorithms.UnionParameters parms = new UnionAlgorithms.UnionParameters();
	// Setting this flag is the only thing that sets this method apart from unionNetworks.
	parms.semanticNetworks = true;
	parms.unionSaveFilename = unionSaveFilename;
	
	UnionAlgorithms.UnionResult results = UnionAlgorithms.computeUnionDirectory(ontologyDirectory, parms, null);
	// An error result becomes an Exception carrying the directory and, on a new line, the
	// library's message; otherwise the number of networks unioned is returned.
	if (results.isError()) {
		throw new Exception("Could not compute the union of the semantic networks in the directory: " +ontologyDirectory + "\n"+ results.errorMessage);
	}
	return results.count;
	}
	/**
	 * The caller's parms object is changed: its unionSaveFilename is overwritten with the argument
	 * before the union runs.
	 */
	public int unionNetworks(String ontologyDirectory, UnionAlgorithms.UnionParameters parms, String unionSaveFilename) throws IOException, SAXException, Exception {
		parms.unionSaveFilename = unionSaveFilename;
		UnionAlgorithms.UnionResult results = UnionAlgorithms.computeUnionDirectory(ontologyDirectory, parms, null);
		if (results.isError()) {
			throw new Exception("Could not compute the union of the meta-matrices in the directory: " +ontologyDirectory + "\n"+ results.errorMessage);
		}
		return results.count;
	}

	/**
	 * An unknown nodeset id is not an error: the meta-matrix is still written, unchanged, to
	 * metaMatrixLocation and returned.
	 */
	public MetaMatrix removeNodeset(String dynetmlFile, String nodesetId, String metaMatrixLocation) throws Exception{
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
		if (nodeset != null)
			metaMatrix.removeNodeset(nodeset);
		//Write the file from the dynetml file field - not the nodeset
		MetaMatrixWriter.toDynetML(metaMatrix, new File(metaMatrixLocation));
		return metaMatrix;
	}

	/**
	 * Sets a static value on the Reports class rather than any state of this object.
	 */
	public void setMeasureScriptLocation(String location){
		edu.cmu.casos.dll.Reports.setMeasureScriptLocation(location);
	}
	
	/**
	 * Applies the default reduced-form transform, then renames the single Concept x Concept graph,
	 * if there is one, to "Semantic Network" before saving. With no concept nodeset or no such
	 * graph, only the transform is applied.
	 */
	public MetaMatrix cleanNetwork(String dynetmlFile, String metaMatrixLocation) throws Exception{
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		TransformParameters transformations = new TransformParameters();
		transformations.setDefaultReducedForm();
		Algorithms.transformMetaMatrix(metaMatrix, transformations);
		Nodeset concepts = metaMatrix.getNodeset("concept");
		if (concepts != null) {
			List<Graph> conceptGraphs = metaMatrix.getIncidentGraphs(concepts, concepts);
			// Two or more concept-to-concept graphs abort the call before anything is written,
			// since it would be unclear which one to rename.
			if (conceptGraphs.size() > 1) {
				throw new Exception("There are more multiple Concept x Concept graphs.");
			}
			if (conceptGraphs.size() == 1) {
				Graph semantic = conceptGraphs.get(0);
				semantic.setId("Semantic Network");
			}
		}
		MetaMatrixWriter.toDynetML(metaMatrix, new File(metaMatrixLocation));
		return metaMatrix;
	}
	
	/**
	 * Writes the merged meta-matrix to metaMatrixLocation and returns nothing, unlike most methods
	 * here.
	 */
	public void mergeNodesets(String dynetmlFile, String sourceNodesetId, String targetNodesetId, String metaMatrixLocation) throws Exception{
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		Algorithms.mergeNodesets(metaMatrix, sourceNodesetId, targetNodesetId);
		// save
		File saveFile = new File(metaMatrixLocation);
		MetaMatrixWriter.toDynetML(metaMatrix, saveFile);
		
	}
    /**
     * Loads the thesaurus into the nodeset as alias data. The result is only returned, not written
     * to disk, and an unknown nodeset id returns the meta-matrix unchanged.
     */
    public MetaMatrix applyThesaurusAsAlias(String dynetmlFile, String thesaurusFile, String nodesetId) throws Exception{
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		AttributeImporter attImporter = new AttributeImporter();
		File file = new File(thesaurusFile);
		// isFile is false for a missing path and for a directory, so both are rejected before the
		// nodeset is looked up.
		if (!file.isFile()) {
			throw new Exception("The thesaurus file does not exist.");
		}
		Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
		if (nodeset != null)
			attImporter.importAutomapThesaurus(file, nodeset);
		return metaMatrix;
    }

    /**
     * Hands the thesaurus path straight to NodesetEditorController with no existence check here;
     * an unknown nodeset id returns the meta-matrix unchanged and unsaved.
     */
    public MetaMatrix applyThesaurusAsMerge(String dynetmlFile, String thesaurusFile, String nodesetId) throws Exception{
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
        if(nodeset == null){
            return metaMatrix;
        }
        NodesetEditorController.applyThesaurusAsMerge(nodeset, thesaurusFile);
        return metaMatrix;
    }

    /**
     * Entries in the delete file are matched against node ids (NODE_ID); the changed meta-matrix
     * is returned, not saved.
     */
    public MetaMatrix applyDeleteList(String filename, String deleteFile, String nodesetId) throws Exception{
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(filename);
        Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
        if(nodeset != null){
            NodesetEditorController.applyDeleteList(nodeset, NodesetEditorController.NODE_ID, deleteFile);
        }
        return metaMatrix;
    }

    /**
     * Merges the listed nodes into one node with mergedNodeId. It returns that node looked up by
     * id, or null when the merger reports failure.
     */
    public OrgNode mergeNodes(Nodeset nodeset, List<OrgNode> nodeList, String mergedNodeId) throws Exception{
        OrgNode orgNode = null;
        MergeNodes merger = new MergeNodes();
        // MergeNodes works on node ids, so the OrgNode list is turned into their ids first.
        List<String> nodeIds = LargeScaleUtils.createNodeIdList(nodeList);
        if(merger.run(nodeset, nodeIds, mergedNodeId)){
                orgNode = nodeset.getNode(mergedNodeId);
            }
        return orgNode;
    }

    /**
     * The three infer methods change the passed meta-matrix in place. Each builds a fresh
     * InferredBeliefLinks and must call setMetaMatrix before the inference call. The two
     * file-based ones read comma-separated files.
     */
    public void inferBeliefsFromJudgementList(MetaMatrix metaMatrix, String judgementFilename) throws Exception {
        InferredBeliefLinks inferredLinks = new InferredBeliefLinks();
        inferredLinks.setMetaMatrix(metaMatrix);
        inferredLinks.inferBeliefLinksFromJudgementFile(judgementFilename, ',');
    }

    public void inferBeliefsFromEnhancementList(MetaMatrix metaMatrix, String enhancementFilename) throws Exception{
        InferredBeliefLinks inferredBeliefLinks = new InferredBeliefLinks();
        inferredBeliefLinks.setMetaMatrix(metaMatrix);
        inferredBeliefLinks.inferBeliefLinksFromEnhancementFile(enhancementFilename, ',');
    }
    public void inferBeliefsFromFolding(MetaMatrix metaMatrix) throws Exception{
        InferredBeliefLinks inferredBeliefLinks = new InferredBeliefLinks();
        inferredBeliefLinks.setMetaMatrix(metaMatrix);
        inferredBeliefLinks.inferBeliefLinksFromFolding();
    }

    /**
     * Renders the ego network around one node at a fixed 600 x 600 pixels, using only the first
     * input file.
     */
    public void createSphereOfInfluencePicture(IReport.DataFileSource dataSources, DefaultReportStyle.ParameterNode node, int degree, boolean showAllEdges, String metaMatrixLocation) throws Exception{
        if (dataSources.getFilenameList().isEmpty()) {
			throw new Exception("Input data source must contain at least one file.");
		}
		String dynetmlFile = dataSources.getFilenameList().get(0);
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		ImageBuilder.ImageParameters parameters = new ImageBuilder.ImageParameters();
		parameters.timeDelay = 4000;
		parameters.height = 600;
		parameters.width = 600;
		parameters.outputFilename = FileUtils.getPathNoExtension(metaMatrixLocation);
		// The ego spec is "nodesetId,nodeId,degree"; for nodeset agent, node a1 and degree 2 it
		// becomes "agent,a1,2".
		parameters.egoNetwork = node.nodeset.id + "," + node.id + "," + degree;
		// showAllEdges is inverted into the filter flag: showing all edges means not filtering
		// them.
		if (showAllEdges) {
			parameters.egoNetworkFilterEdges = false;
		} else {
			parameters.egoNetworkFilterEdges = true;
		}
		ImageBuilderMain.create(metaMatrix, parameters, ImageBuilder.Format.JPEG);
    }

    /**
     * Builds the ego sub-network of one node to the given degree and returns it as a MetaMatrix. A
     * missing ego node raises an exception, and a null sub-network result returns null.
     */
    public MetaMatrix createSphereOfInfluenceNetwork(IReport.DataFileSource dataSources, DefaultReportStyle.ParameterNode node, int degree, boolean showAllEdges) throws Exception{
        if (dataSources.getFilenameList().isEmpty()) {
			throw new Exception("Input data source must contain at least one file.");
		}
		String dynetmlFile = dataSources.getFilenameList().get(0);
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(dynetmlFile);
		OrgNode egoNode = metaMatrix.getNode(node.nodeset.id, node.id);
		if (egoNode == null) {
			throw new Exception("The ego node does not exist in the meta-network: " + node.id);
		}
		// Edge filtering is the inverse of showAllEdges, as in createSphereOfInfluencePicture.
		Algorithms.SubMetaMatrix subMetaMatrix = Algorithms.computeEgoSubNetworks(metaMatrix, new OrgNode[]{egoNode}, degree, showAllEdges == false);
		if (subMetaMatrix == null) {
			return null;
		}
		// Restricts the returned meta-matrix to the sub-network's nodes and edges through
		// getDeepCopy.
		return metaMatrix.getDeepCopy(subMetaMatrix.nodes, subMetaMatrix.edges);
    }

    /**
     * Triangulates through an Event nodeset named "Movements", with agent nodes on the IN side at
     * the start and location nodes on the IN side at the end. The result is returned, not saved.
     */
    public MetaMatrix triangulateMovements(String metaMatrixFile, String thesaurusFile) throws Exception{
	MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(metaMatrixFile);
	Triangulate triangulate = new Triangulate();
	Triangulate.Parameters parameters = new Triangulate.Parameters();
	parameters.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Movements", "Event");
	parameters.startNodeType = NodesetType.Agent;
	parameters.startLinkDirection = Triangulate.LinkDirection.IN;
	parameters.endNodeType = NodesetType.Location;
	parameters.endLinkDirection = Triangulate.LinkDirection.IN;
	parameters.thesaurusFilename = thesaurusFile;
	triangulate.run(metaMatrix, parameters);
	return metaMatrix;	
    }

    /**
     * Same as triangulateMovements, but the nodeset is "Activities" and agents sit at both ends,
     * IN at the start and OUT at the end.
     */
    public MetaMatrix triangulateActivities(String metaMatrixFile, String thesaurusFile) throws Exception{
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(metaMatrixFile);
		Triangulate triangulate = new Triangulate();
		Triangulate.Parameters parameters = new Triangulate.Parameters();
		parameters.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Activities", "Event");
		parameters.startNodeType = NodesetType.Agent;
		parameters.startLinkDirection = Triangulate.LinkDirection.IN;
		parameters.endNodeType = NodesetType.Agent;
		parameters.endLinkDirection = Triangulate.LinkDirection.OUT;
		parameters.thesaurusFilename = thesaurusFile;
		triangulate.run(metaMatrix, parameters);
		return metaMatrix;	
    }

    /**
     * Pairs each file in headerDirectory with the same-named file in bodyDirectory, unions each
     * pair and writes the result under the same name in outputDirectory; for example header/a.xml
     * and body/a.xml give output/a.xml.
     */
    public void unionHeaderAndBodyFiles(String headerDirectory, String bodyDirectory, String outputDirectory) throws Exception{
        File header = new File(headerDirectory);
		if (!header.isDirectory()) {
			throw new Exception("Header directory is not a directory.");
		}
		File body = new File(bodyDirectory);
		if (!body.isDirectory()) {
			throw new Exception("Body directory is not a directory.");
		}
		File output = new File(outputDirectory);
		if (!output.isDirectory()) {
			throw new Exception("Output directory is not a directory.");
		}
		File[] headerFiles = header.listFiles();
		for (File headerFile : headerFiles) {
			String bodyFilename = body.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
			File bodyFile = new File(bodyFilename);
			// A header file with no body counterpart is skipped silently rather than treated as an
			// error.
			if (bodyFile.exists() == false) {
				continue;
			}
			MetaMatrix header1 = DynetmlImporter.readFileAsMetaMatrix(headerFile.getAbsolutePath());
			MetaMatrix body1 = DynetmlImporter.readFileAsMetaMatrix(bodyFilename);
			MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(new MetaMatrix[]{header1, body1});
			UnionAlgorithms.UnionResult results = UnionAlgorithms.computeUnion(series, new UnionAlgorithms.UnionParameters(), null);
			// A count of 2 means both the header and the body took part in the union. Any other
			// outcome throws and stops the loop, but files already written for earlier pairs
			// remain.
			if (results.isError() == false && results.count == 2) {
				File file = new File(output.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName());
				results.metaMatrix.writeToFile(file);
			} else {
				throw new Exception("Could not compute the union of header file = " + headerFile.getAbsolutePath()+ " and body file = " + bodyFile.getAbsolutePath());
			}
		}
	}

    /**
     * Imports node attributes from a file into one nodeset, without creating new nodes. The result
     * is returned, not saved, and an unknown nodeset id leaves the meta-matrix unchanged.
     */
    public MetaMatrix importAttributes(String metaMatrixFilename, String nodesetId, String attributesFile, IPropertyIdentity.Type type) throws Exception{
		MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix(metaMatrixFilename);
		Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
		if (nodeset != null) {
			File file = new File(attributesFile);
			AttributeImporter importer = new AttributeImporter();
			importer.setMatchNodesById(0);
			importer.setCreateNewNodes(false);
			importer.importAttributes(file, type, nodeset);
		}
		return metaMatrix;
}   
}

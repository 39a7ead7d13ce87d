/*
 * Runs script-level operations on meta-network files by chaining a reader, one library routine
 * and, for some methods, a writer. Most methods read the input with MetaMatrixFactory.readFile and
 * apply one routine: union, reduction transform, thesaurus or delete list, triangulation,
 * attribute import or ego sub-network extraction. Union, removeNodeset, cleanNetwork and
 * mergeNodesets write the result themselves. The thesaurus, delete-list, triangulation and import
 * methods only return the changed MetaMatrix, so the caller must save it. The picture methods
 * render only the first file of a data source to JPEG through ImageBuilderMain, and no method
 * reads state left by an earlier call.
 */
package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.NodesetEditorController;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.algo.InferredBeliefLinks;
import edu.cmu.casos.algo.Triangulate;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.algorithms.MergeNodes;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Reports;
import edu.cmu.casos.oradll.UnionAlgorithms;
import edu.cmu.casos.parser.ora.OraUI.OraConstants;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilderMain;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public class OraTextParserImplementation extends ReportProcessor implements OraTextParserInterface {
	public OraTextParserImplementation() {

	}

	String						metaMatrixDirectory	= new String();

	/**
	 * The output name goes through FileUtils.getPathNoExtension before it reaches the image
	 * builder, and JPEG is the requested format; width and height come straight from the caller.
	 */
	public void createNetworkPicture(IReport.DataFileSource dataSource, int width, int height, String outputFilename) throws Exception {
		ImageBuilder.ImageParameters parameters = new ImageBuilder.ImageParameters();
		parameters.timeDelay = 2000;
		parameters.height = height;
		parameters.width = width;
		parameters.outputFilename = FileUtils.getPathNoExtension(outputFilename);
		// An empty file list is rejected before any reading; with several files, only index 0 is
		// drawn and the rest are ignored.
		if(dataSource.getFilenameList().isEmpty())
			throw new Exception("Input data source must contain at least one file.");

		final MetaMatrix inputMatrix = MetaMatrixFactory.readFile(dataSource.getFilenameList().get(0));
		ImageBuilderMain.create(inputMatrix, parameters, ImageBuilder.Format.JPEG);

	}

	/**
	 * Delegates to the three-argument overload with a freshly built UnionParameters, so the union
	 * runs with that class's default settings.
	 */
	public int unionNetworks(String metaMatrixDirectory, String outputFilename) throws Exception {
		return unionNetworks(metaMatrixDirectory, new UnionAlgorithms.UnionParameters(), outputFilename);
	}

	/**
	 * Identical to the general union except that the semanticNetworks flag is set before the
	 * directory union runs.
	 */
	public int unionSemanticNetworks(String directoryName, String outputFilename) throws IOException, SAXException, Exception {
		final UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
		parameters.semanticNetworks = true;
		final UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnionDirectory(directoryName, parameters, null);

		// Checking the error before creating the File means a failed union never writes or
		// overwrites the output file.
		if(unionResult.isError())
			throw new Exception("Could not compute the union of the semantic networks in the directory: " + directoryName + "\n"
					+ unionResult.errorMessage);

		final File newFile = new File(outputFilename);
		MetaMatrixWriter.toDynetML(unionResult.metaMatrix, newFile);
		return unionResult.count;
	}

	/**
	 * Unions every meta-matrix the union routine picks up from the directory, writes the merged
	 * result as DynetML and returns the count reported by the union.
	 */
	public int unionNetworks(String metaNetworkDirectory, UnionAlgorithms.UnionParameters parameters, String outputFilename) throws IOException, SAXException,
			Exception {
		final UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnionDirectory(metaNetworkDirectory, parameters, null);
		if(unionResult.isError())
			throw new Exception("Could not compute the union of the meta-matrices in the directory: " + metaNetworkDirectory + "\n"
					+ unionResult.errorMessage);

		final File newFile = new File(outputFilename);
		MetaMatrixWriter.toDynetML(unionResult.metaMatrix, newFile);
		return unionResult.count;
	}

	/**
	 * A nodeset id that is not present is not an error: the network is still written to the output
	 * unchanged and returned.
	 */
	public MetaMatrix removeNodeset(String networkName, String nodesetID, String outputNetworkLong) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(networkName);
		final Nodeset nodeset = inputMatrix.getNodeset(nodesetID);
		if(null != nodeset)
			inputMatrix.removeNodeset(nodeset);
		MetaMatrixWriter.toDynetML(inputMatrix, new File(outputNetworkLong));
		return inputMatrix;
	}

	public void setMeasureScriptLocation(String location) {
		Reports.setMeasureScriptLocation(location);
	}

	/**
	 * Reduces the network with the default reduced-form transform, then gives the single Concept x
	 * Concept graph the id "Semantic Network" and writes the result.
	 */
	public MetaMatrix cleanNetwork(String inputFilename, String outputFilename) throws Exception {
		// Read the network
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		TransformParameters deleteParameters = new TransformParameters();
		deleteParameters.setDefaultReducedForm();
		// Delete selected networks
		Algorithms.transformMetaMatrix(inputMatrix, deleteParameters);
		// Rename the semantic network
		Nodeset conceptNodeset = inputMatrix.getNodeset("concept");
		if(null != conceptNodeset) {
			List graphList = inputMatrix.getGraphs(conceptNodeset, conceptNodeset);
			// Two or more concept-by-concept graphs abort the method before anything is written;
			// zero graphs leave the network as transformed, and exactly one gets renamed.
			if(graphList.size() > 1)
				throw new Exception("There are more multiple Concept x Concept graphs.");
			else if(graphList.size() == 1) {
				Graph semanticNetworkGraph = (Graph) graphList.get(0);
				semanticNetworkGraph.setId("Semantic Network");
			}
		}
		// Write out the file
		MetaMatrixWriter.toDynetML(inputMatrix, new File(outputFilename));
		return inputMatrix;
	}

	/**
	 * Works entirely through files: the merged network is written to outputFilename and nothing is
	 * returned.
	 */
	public void mergeNodesets(String inputFilename, String nodesetID1, String nodesetID2, String outputFilename) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Algorithms.mergeNodesets(inputMatrix, nodesetID1, nodesetID2);
		MetaMatrixWriter.toDynetML(inputMatrix, new File(outputFilename));
		return;
	}

	/**
	 * Imports the thesaurus into the named nodeset as alias data and returns the matrix without
	 * saving it.
	 */
	public MetaMatrix applyThesaurusAsAlias(String inputFilename, String thesaurusFilename, String nodesetID) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		AttributeImporter importer = new AttributeImporter();
		File thesaurusFile = new File(thesaurusFilename);
		// The thesaurus path must name an existing regular file, and it is checked before the
		// nodeset lookup, so a bad path fails even when the nodeset is absent.
		if(!thesaurusFile.isFile())
			throw new Exception("The thesaurus file does not exist.");
		Nodeset nodeset = inputMatrix.getNodeset(nodesetID);
		if(null != nodeset)
			importer.importAutomapThesaurus(thesaurusFile, nodeset);
		return inputMatrix;
	}

	/**
	 * Unlike the alias variant, the thesaurus path is not checked here; a missing nodeset returns
	 * the matrix untouched, and anything else goes straight to NodesetEditorController.
	 */
	public MetaMatrix applyThesaurusAsMerge(String inputFilename, String thesaurusFilename, String nodesetID) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Nodeset nodeset = inputMatrix.getNodeset(nodesetID);
		if(null == nodeset)
			return inputMatrix;
		NodesetEditorController.applyThesaurusAsMerge(nodeset, thesaurusFilename);
		return inputMatrix;
	}

	/**
	 * Entries in the delete list are matched by node id (NODE_ID); an unknown nodeset id silently
	 * returns the unmodified matrix.
	 */
	public MetaMatrix applyDeleteList(String inputFilename, String deleteNodesFilename, String nodesetID) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Nodeset nodeset = inputMatrix.getNodeset(nodesetID);
		if(null != nodeset)
			NodesetEditorController.applyDeleteList(nodeset, NodesetEditorController.NODE_ID, deleteNodesFilename);
		return inputMatrix;
	}

	/**
	 * Operates on an in-memory nodeset rather than a file and returns the node that MergeNodes
	 * produces under mergedNodeName.
	 */
	public OrgNode mergeNodes(Nodeset nodeset, List<OrgNode> orgNodeList, String mergedNodeName) throws Exception {
		final MergeNodes merge = new MergeNodes(nodeset);
		OrgNode newOrgNode = merge.merge(orgNodeList, mergedNodeName);
		return newOrgNode;
	}

	/**
	 * Each inference method changes the given matrix in place and saves nothing; the judgement and
	 * enhancement files are read with ',' as the separator.
	 */
	public void inferBeliefsFromJudgementList(MetaMatrix inputMatrix, String filename) throws Exception {
		InferredBeliefLinks inferredBeliefLinks = new InferredBeliefLinks();
		inferredBeliefLinks.setMetaMatrix(inputMatrix);
		inferredBeliefLinks.inferBeliefLinksFromJudgementFile(filename, ',');
	}

	public void inferBeliefsFromEnhancementList(MetaMatrix inputMatrix, String filename) throws Exception {
		InferredBeliefLinks inferredBeliefLinks = new InferredBeliefLinks();
		inferredBeliefLinks.setMetaMatrix(inputMatrix);
		inferredBeliefLinks.inferBeliefLinksFromEnhancementFile(filename, ',');
	}

	public void inferBeliefsFromFolding(MetaMatrix inputMatrix) throws Exception {
		InferredBeliefLinks inferredBeliefLinks = new InferredBeliefLinks();
		inferredBeliefLinks.setMetaMatrix(inputMatrix);
		inferredBeliefLinks.inferBeliefLinksFromFolding();
	}

	/**
	 * Draws the ego network around one focal node at a fixed 600 by 600 size, using only the first
	 * file of the data source.
	 */
	public void createSphereOfInfluencePicture(IReport.DataFileSource dataSource, DefaultReportStyle.ParameterNode focalNode, int levels, boolean filterEdges, String outputFilename) throws Exception {
		if(dataSource.getFilenameList().isEmpty())
			throw new Exception("Input data source must contain at least one file.");

		final MetaMatrix inputMatrix = MetaMatrixFactory.readFile(dataSource.getFilenameList().get(0));
		ImageBuilder.ImageParameters parameters = new ImageBuilder.ImageParameters();
		parameters.timeDelay = 4000;
		parameters.height = 600;
		parameters.width = 600;
		parameters.outputFilename = FileUtils.getPathNoExtension(outputFilename);
		// The ego specification is a comma-joined triple of nodeset id, node id and levels; for
		// example nodeset "agent", node "A1" and 2 levels give "agent,A1,2".
		parameters.egoNetwork = focalNode.nodeset.id + "," + focalNode.id + "," + levels;
		// The builder flag receives the negation of filterEdges, the same negation
		// createSphereOfInfluenceNetwork passes to computeEgoSubNetworks.
		parameters.egoNetworkFilterEdges = !filterEdges;
		ImageBuilderMain.create(inputMatrix, parameters, ImageBuilder.Format.JPEG);
	}

	/**
	 * Builds a new meta-network holding the ego sub-network of one focal node; the new matrix
	 * takes the input matrix's id.
	 */
	public MetaMatrix createSphereOfInfluenceNetwork(IReport.DataFileSource dataSource, DefaultReportStyle.ParameterNode focalNode, int levels, boolean filterEdges)
			throws Exception {
		if(dataSource.getFilenameList().isEmpty())
			throw new Exception("Input data source must contain at least one file.");

		final MetaMatrix inputMatrix = MetaMatrixFactory.readFile(dataSource.getFilenameList().get(0));
		OrgNode orgNode = inputMatrix.getNode(focalNode.nodeset.id, focalNode.id);
		// A focal node missing from the first file raises an exception, while a null sub-network
		// result is passed back to the caller as null.
		if(null == orgNode)
			throw new Exception("The ego node does not exist in the meta-network: " + focalNode.id);
		// Compute an ego networks
		Algorithms.SubMetaMatrix subMetaMatrix = Algorithms.computeEgoSubNetworks(inputMatrix, new OrgNode[] {
				orgNode }, levels, !filterEdges);
		if(null == subMetaMatrix)
			return null;
		else {
			MetaMatrix egoMetaMatrix = Algorithms.createMetaMatrix(inputMatrix.getId(), subMetaMatrix);
			return egoMetaMatrix;
		}
	}

	/**
	 * Triangulates Agent and Location nodes through the "Movements" event nodeset, with incoming
	 * links at both ends; the input matrix is changed in place and returned unsaved.
	 */
	public MetaMatrix triangulateMovements(String inputFilename, String thesaurusFilename) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Triangulate triangulate = new Triangulate();
		Triangulate.Parameters parameters = new Triangulate.Parameters();
		parameters.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Movements", "Event");
		parameters.startNodeType = OrganizationFactory.NodesetType.Agent;
		parameters.startLinkDirection = Triangulate.LinkDirection.IN;
		parameters.endNodeType = OrganizationFactory.NodesetType.Location;
		parameters.endLinkDirection = Triangulate.LinkDirection.IN;
		parameters.thesaurusFilename = thesaurusFilename;
		triangulate.run(inputMatrix, parameters);
		return inputMatrix;
	}

	/**
	 * Same triangulation as movements but through "Activities", with Agent at both ends: incoming
	 * links at the start and outgoing links at the end.
	 */
	public MetaMatrix triangulateActivities(String inputFilename, String thesaurusFilename) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Triangulate triangulate = new Triangulate();
		Triangulate.Parameters parameters = new Triangulate.Parameters();
		parameters.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Activities", "Event");
		parameters.startNodeType = OrganizationFactory.NodesetType.Agent;
		parameters.startLinkDirection = Triangulate.LinkDirection.IN;
		parameters.endNodeType = OrganizationFactory.NodesetType.Agent;
		parameters.endLinkDirection = Triangulate.LinkDirection.OUT;
		parameters.thesaurusFilename = thesaurusFilename;
		triangulate.run(inputMatrix, parameters);
		return inputMatrix;
	}

	// This performs the union operation on the header and body files. This
	// presumes that they are paired by having the same filenames.
	public void unionHeaderAndBodyFiles(String headerDirectory, String bodyDirectory, String outDirectory) throws Exception {
		// All three directories are validated before any pair is processed, so a bad output
		// directory fails before any union work.
		File headerDirectoryFile = new File(headerDirectory);
		if(!headerDirectoryFile.isDirectory())
			throw new Exception("Header directory is not a directory.");
		File bodyDirectoryFile = new File(bodyDirectory);
		if(!bodyDirectoryFile.isDirectory())
			throw new Exception("Body directory is not a directory.");
		File outDirectoryFile = new File(outDirectory);
		if(!outDirectoryFile.isDirectory())
			throw new Exception("Output directory is not a directory.");
		// Every entry in the header directory is treated as a header file; one without a
		// same-named body file is skipped, not reported.
		File headerFilenames[] = headerDirectoryFile.listFiles();
		for(File headerFile : headerFilenames) {
			String fullBodyFilename = bodyDirectoryFile.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
			final File bodyFile = new File(fullBodyFilename);
			if(!bodyFile.exists())
				continue;
			MetaMatrix headerMatrix = MetaMatrixFactory.readFile(headerFile.getAbsolutePath());
			MetaMatrix bodyMatrix = MetaMatrixFactory.readFile(fullBodyFilename);
			MetaMatrixCompoundSeries headerBodySeries = new MetaMatrixCompoundSeries(headerMatrix, bodyMatrix);
			UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnion(headerBodySeries, new UnionAlgorithms.UnionParameters(), null);
			// A count other than 2 means the header and body were not both merged; the exception
			// stops the loop, and outputs already written for earlier pairs remain.
			if(result.isError() || result.count != 2)
				throw new Exception("Could not compute the union of header file = " + headerFile.getAbsolutePath() + " and body file = "
						+ bodyFile.getAbsolutePath());
			// The output keeps the header file's name, so header/a.xml with body/a.xml produces
			// out/a.xml, overwriting any file of that name.
			result.metaMatrix.writeToFile(new File(outDirectoryFile.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName()));
		}
	}

	/**
	 * Imports attribute columns from a file into an existing nodeset and returns the matrix
	 * unsaved; an unknown nodeset id returns it unchanged.
	 */
	public MetaMatrix importAttributes(String inputFilename, String nodesetId, String attributesFilename,
			IPropertyIdentity.Type importType) throws Exception {
		MetaMatrix inputMatrix = MetaMatrixFactory.readFile(inputFilename);
		Nodeset nodeset = inputMatrix.getNodeClass(nodesetId);
		if(null == nodeset)
			return inputMatrix;
		// Import the nodes
		File attributeFile = new File(attributesFilename);
		AttributeImporter attributeImporter = new AttributeImporter();
		// Settings: node ids are read from column 0, the header row supplies attribute names, and
		// rows whose id matches no node do not create new nodes.
		attributeImporter.setNodeIdColumn(0);
		attributeImporter.setCreateNewNodes(false);
		attributeImporter.setUseColumnHeadersForAttributeNames(true);
		attributeImporter.setUseNodeIdColumn(true);
		attributeImporter.setHasColumnHeaders(true);
		attributeImporter.importAttributes(attributeFile, importType, nodeset);
		return inputMatrix;
	}
}

package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IBeliefInference;
import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Reports;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Scripting contract that combines report generation, picture creation and file-based meta-network
 * editing. The report methods come from ReportProcessor.
 */
public interface OraTextParserInterface extends IReport, IBeliefInference {
	Reports.Results generateSemanticNetworkReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters parameters);
	
	Reports.Results generateContentAnalysisReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters parameters);
	
	Reports.Results generateKeyEntitiesReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters parameters);
	
	Reports.Results generateSphereOfInfluenceReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters parameters,
			List<DefaultReportStyle.ParameterNode> egoNodes);
	
	/**
	 * Uses explicitly listed belief node IDs, which are all taken from the "belief" nodeset.
	 */
	Reports.Results generateBeliefPropagationReport(
			DefaultReportStyle.DataSource dataSource,
			List<String> beliefNodeIdList,
			IReport.Parameters parameters);
	
	/**
	 * Instead of a list, lets the report pick nodeCount belief nodes automatically from the given
	 * nodeset.
	 */
	Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource, DefaultReportStyle.ParameterNodeset beliefNodeset,
			int nodeCount, IReport.Parameters parameters);
	
	Reports.Results generateImmediateImpactReport(DefaultReportStyle.DataSource dataSource, List<DefaultReportStyle.ParameterNode> nodeList,
			boolean singleImpactNetwork, IReport.Parameters parameters);
	
	/**
	 * Create a network picture.
	 * 
	 * @param dataSource
	 *            The data source.
	 * @param width
	 *            The width of the image.
	 * @param height
	 *            The height of the image.
	 * @param outputFilename
	 *            The name of the output image file.
	 * @throws Exception
	 *             Error writing the image file.
	 */
	void createNetworkPicture(IReport.DataFileSource dataSource, int width, int height, String outputFilename)
			throws Exception;
	
	/**
	 * lengthOfPaths sets how many levels out from the ego node are included.
	 */
	void createSphereOfInfluencePicture(IReport.DataFileSource dataSource, DefaultReportStyle.ParameterNode egoNode, int lengthOfPaths,
			boolean filterEdges, String outputFilename) throws Exception;

	MetaMatrix createSphereOfInfluenceNetwork(IReport.DataFileSource dataSource, DefaultReportStyle.ParameterNode egoNode, int lengthOfPaths,
			boolean filterEdges) throws Exception;
	
	/**
	 * Writes the result to outputFilename and also returns it.
	 */
	MetaMatrix removeNodeset(String inputFilename, String nodesetID, String outputFilename) throws Exception;
	
	MetaMatrix cleanNetwork(String inputFilename, String outputFilename) throws Exception;
	
	void mergeNodesets(String inputFilename, String nodeset1ID, String nodeset2ID, String outputFilename)
			throws Exception;
	
	/**
	 * outputNodeId is used as the name of the merged node.
	 */
	OrgNode mergeNodes(Nodeset nodeset, List<OrgNode> nodeListToMerge, String outputNodeId) throws Exception;
	
	/**
	 * Compute the union of the meta-matrices (networks) in the given directory. The output
	 * meta-matrix is saved to the given output file.
	 * 
	 * @param directory
	 *            The directory containing the meta-matrix files to union.
	 * @param outputFilename
	 *            The file where the output meta-matrix file will be saved.
	 * @return The number of networks that were successfully unioned together.
	 */
	int unionNetworks(String directory, String outputFilename) throws IOException, SAXException, Exception;
	
	/**
	 * Same as the two-argument form, with caller-supplied union options.
	 */
	int unionNetworks(String directory, UnionAlgorithms.UnionParameters parameters, String outputFilename)
			throws IOException, SAXException, Exception;
	
	/**
	 * Same as unionNetworks, but with semantic-network union mode.
	 */
	int unionSemanticNetworks(String directory, String outputFilename) throws IOException, SAXException, Exception;
	
	/**
	 * The alias, merge and delete-list methods return the changed network without writing it.
	 */
	MetaMatrix applyThesaurusAsAlias(String inputFilename, String thesaurusFilename, String nodesetId)
			throws Exception;
	
	MetaMatrix applyThesaurusAsMerge(String inputFilename, String thesaurusFilename, String nodesetId)
			throws Exception;
	
	MetaMatrix applyDeleteList(String inputFilename, String deletionListFilename, String nodesetId) throws Exception;
	
	/**
	 * Both triangulate methods change the network they read and return it.
	 */
	MetaMatrix triangulateMovements(String inputFilename, String thesaurusFilename) throws Exception;
	
	MetaMatrix triangulateActivities(String inputFilename, String thesaurusFilename) throws Exception;
	
	// This performs the union operation on the header and body files. This
	// presumes that these files are in directories and that they are paired by
	// having the same filenames. For example, header/test.xml and body/test.xml
	// will be unioned and the resulting metamatrix will be written to out/test.xml.
	void unionHeaderAndBodyFiles(String headerDirectory, String bodyDirectory, String outDirectory) throws Exception;
	
	/**
	 * Attributes are attached only to nodes that already exist in the nodeset.
	 */
	MetaMatrix importAttributes(String inputFilename, String nodesetId, String importFilename, IPropertyIdentity.Type importType) throws Exception;
}

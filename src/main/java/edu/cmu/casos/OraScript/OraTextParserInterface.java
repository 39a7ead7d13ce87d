package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.script.interfaces.IBeliefInference;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Reports;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Script-level operations. The generate*Report methods are implemented by ReportProcessor, and the
 * file operations by OraTextParserImplementation.
 */
public interface OraTextParserInterface extends IReport, IBeliefInference {

    /* Blackboard Smart Agents Semantic Network Report */
    Reports.Results generateSemanticNetworkReport(DefaultReportStyle.DataSource source, IReport.Parameters parameters);

    /* Blackboard Smart Agents Content Analysis Report
       Content Analysis does NOT return a semantic network.
    */
    Reports.Results generateContentAnalysisReport(DefaultReportStyle.DataSource source, IReport.Parameters parameters);

    /* Blackboard Smart Agents Intelligence report */
    Reports.Results generateKeyEntitiesReport(DefaultReportStyle.DataSource source, IReport.Parameters parameters);

    /* Blackboard Smart Agents Ego Network (Ego Net) report */
    Reports.Results generateSphereOfInfluenceReport(DefaultReportStyle.DataSource source, IReport.Parameters parameters, List<DefaultReportStyle.ParameterNode> egoNodes);

    /* Blackboard Smart Agents Belief Propagation Report */
    Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource source,
                                                    List<String> beliefNodes,
                                                    IReport.Parameters parameters);

    /* Blackboard Smart Agents Belief Propagation Report with the belief nodes computed automatically */
    Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource source,
                                                    DefaultReportStyle.ParameterNodeset beliefNodeset,
                                                    int automaticallyComputeNumberOfNodes,
                                                    IReport.Parameters parameters);

    /* Blackboard Smart Agents Immediate Impact Report */
    Reports.Results generateImmediateImpactReport(DefaultReportStyle.DataSource source, List<DefaultReportStyle.ParameterNode> nodesList, IReport.Parameters parameters);

    /* OraScripting tools Report */
    /**
     * Create a small picture (an image) of the metamatrix
     * @param source Filename source
     * @param filename The picture filename
     */
    void createNetworkPicture(DataFileSource source, int width, int height, String filename) throws Exception;

    /* OraScripting tools Report */
    /** Export an ego network to a small picture
     * @param source The source meta-matrix to compute the ego net from
     * @param egoNode The ego node in the metamatrix
     * @param depth The radius of the ego network around the ego node
     * @param filename The picture filename
     */
    void createSphereOfInfluencePicture(DataFileSource source, DefaultReportStyle.ParameterNode egoNode, int depth, boolean includeAllAgentEdges, String filename) throws Exception;

    /** Create an ego network MetaMatrix
     * @param source Filename source
     * @param egoNode The ego node in the metamatrix
     * @param depth The radius of the ego network around the ego node
     * @return MetaMatrix of the ego network (sphere of influence) around an ego node.
     * @throws Exception
     */
    MetaMatrix createSphereOfInfluenceNetwork(DataFileSource source,
                                              DefaultReportStyle.ParameterNode egoNode,
                                              int depth,
                                              boolean includeAllAgentEdges) throws Exception;

    /**
     * Removes the specified nodeset from the meta-matrix.
     * @param dynetMLIn The input metamatrix
     * @param nodesetID The nodeset ID to be deleted
     * @param dynetMLOut The output metamatrix
     * @throws Exception
     */
    void removeNodeset(String dynetMLIn, String nodesetID, String dynetMLOut) throws Exception;

    /**
     * Cleans the network for display purposes.  Symmetrizes the graphs.
     * Also renames a single concept x concept graph to "Semantic Network"
     * @param dynetMLIn The input metamatrix
     * @param dynetMLOut The output metamatrix
     */
    void cleanNetwork(String dynetMLIn, String dynetMLOut) throws Exception;


    /**
     * Merges the two nodesets.
     * @param meta_matrix_file The input metamatrix
     * @param nodeset1ClassID NodesetID1 from meta-matrix.
     * @param nodeset2ClassId NodeseID2 from meta-matrix.
     * @param output_file Result merged metamatrix
     */
    public void mergeNodesets(String meta_matrix_file,
                              String nodeset1ClassID,
                              String nodeset2ClassId,
                              String output_file) throws Exception;


    /**
     * Merges selected nodes into a single node with a given label name 
     * @return the new merged OrgNode
     */
    public OrgNode mergeNodes(Nodeset targetNodeset, 
    						  List<OrgNode> selectedNodes,
    						  String triangleNodeLabel) throws Exception;

    
    /**
     *
     * @param meta_matrix_file directory of the input meta-matrices
     * @param outputfilename Merged metamatrix
     * @return The number of meta-matrices in the union
     */
    int unionNetworks(String meta_matrix_file, String outputfilename) throws IOException, SAXException, Exception;


    /**
     * Same as the two-argument overload, but the caller chooses the union method. The return value
     * is the number of meta-matrices that were unioned.
     */
    int unionNetworks(String meta_matrix_file, Algorithms.UnionParameters unionParameters, String outputfilename) throws IOException, SAXException, Exception;

    /**
     * Union with semantic-network handling and the "sum" method. It throws if the union reports an
     * error.
     */
    int unionSemanticNetworks(String meta_matrix_file, String outputfilename) throws IOException, SAXException, Exception;


    /**
     *
     * @param meta_matrix_file input metamatrix
     * @param thesaurus_file Plain text file with the thesaurus
     * @param nodesetID NodesetID in this matrix to apply the thesaurus to
     * @throws Exception
     */
    MetaMatrix applyThesaurusAsAlias(String meta_matrix_file, String thesaurus_file, String nodesetID) throws Exception;


    /**
     *
     * @param meta_matrix_file input metamatrix
     * @param thesaurus_file Plain text file with the thesaurus
     * @param nodesetID NodesetID in this matrix to apply the thesaurus to
     * @throws Exception
     */
    MetaMatrix applyThesaurusAsMerge(String meta_matrix_file, String thesaurus_file, String nodesetID) throws Exception;

	/**
	 *
	 * @param meta_matrix_file input metamatrix
	 * @param thesaurus_file Plain text file with the node IDs to delete
	 * @param nodesetID NodesetID in this matrix to delete the nodes from
	 * @throws Exception
	 */
	MetaMatrix applyDeleteList(String meta_matrix_file, String thesaurus_file, String nodesetID) throws Exception;

    /** Infer belief links using judgement lists
     *
     * @param metaMatrix input metamatrix
     * @param judgement_list_filename Judgement list comma delimited
     * @throws Exception
     */
    void inferBeliefsFromJudgementList(MetaMatrix metaMatrix, String judgement_list_filename) throws Exception;

    /** Infer belief links using enhancement lists
     *
     * @param metaMatrix input metamatrix
     * @param enhancement_list_filename Enhancement list comma delimited
     * @throws Exception
     */
    void inferBeliefsFromEnhancementList(MetaMatrix metaMatrix, String enhancement_list_filename) throws Exception;

    /** Infer belief links by folding
     *
     * @param metaMatrix input metamatrix
     * @throws Exception
     */
    void inferBeliefsFromFolding(MetaMatrix metaMatrix) throws Exception;

    /** Triangulate a graph.
     *
     * @param meta_matrix_file Input metamatrix
     * @param thesaurus_file Thesaurus to merge intermediate node names
     * @return The loaded metamatrix with the triangulation applied
     * @throws Exception
     */
   	MetaMatrix triangulateMovements(String meta_matrix_file, String thesaurus_file) throws Exception;
    /**
     * Like triangulateMovements, but through an "Activities" nodeset linking agents to agents. It
     * returns the loaded metamatrix, changed in place.
     */
    MetaMatrix triangulateActivities(String meta_matrix_file, String thesaurus_file) throws Exception;

    /**
     * Pairs files that share a name across the header and body directories and writes their union
     * into the output directory. All three arguments must be existing directories.
     */
    void unionHeaderAndBodyFiles(String headerDirectoryFilename,
                                 String bodyDirectoryFilename,
                                 String outputDirectoryFilename) throws Exception;

    /**
     * Imports CSV node attributes into the named node class, with the first column as node ID and
     * a header row. Returns the unsaved metamatrix.
     */
    MetaMatrix importAttributes(String dynetML, String nodeClass, String file, IPropertyIdentity.Type type)
        throws Exception;
    
}

/*
 * Declares the scripting operations on ORA meta-networks, adding to the IReport and
 * IBeliefInference contracts. The generate methods take a data source and report parameters and
 * return Reports.Results. The remaining methods take file paths or in-memory objects and either
 * write files or return the changed MetaMatrix, a union count or a merged node. In
 * OraTextParserImplementation these file-based methods each reread their input, so a caller
 * chaining them passes saved file paths between calls.
 */
package edu.cmu.casos.ora.script;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.script.interfaces.IBeliefInference;
import edu.cmu.casos.ora.script.interfaces.IReport;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public interface OraTextParserInterface extends IReport, IBeliefInference{

    Reports.Results generateSemanticNetworkReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters reportParameter);

    Reports.Results generateContentAnalysisReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters reportParameter);

    Reports.Results generateKeyEntitiesReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters reportParameter);

    /**
     * The report covers the ego networks of each node in nodelist.
     */
    Reports.Results generateSphereOfInfluenceReport(DefaultReportStyle.DataSource dataSource, IReport.Parameters reportParameter, List<DefaultReportStyle.ParameterNode> nodelist);
	
    /**
     * One overload names the addressed nodes by id strings; the other takes a nodeset and a number
     * of degrees instead.
     */
    Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource, List<String> addressedNodeList, IReport.Parameters reportParameter);

    Reports.Results generateBeliefPropagationReport(DefaultReportStyle.DataSource dataSource,DefaultReportStyle.ParameterNodeset nodeset, int degrees, IReport.Parameters parameter);

    /**
     * Addressed nodes are passed as ParameterNode values, and directOnlyLabel is a separate flag
     * passed along with them.
     */
    Reports.Results generateImmediateImpactReport(DefaultReportStyle.DataSource dataSource, List<DefaultReportStyle.ParameterNode> addressedNodeList, boolean directOnlyLabel, IReport.Parameters reportParameter);

    void createNetworkPicture(IReport.DataFileSource dataSources, int widthPx, int heightPx, String filelocation) throws Exception;

    /**
     * showAll set to true keeps every edge around the ego; false filters them, both for the
     * picture and for the network variant below.
     */
    void createSphereOfInfluencePicture(IReport.DataFileSource dataSources, DefaultReportStyle.ParameterNode parameterNode, int degrees, boolean showAll, String filelocation) throws Exception;

    MetaMatrix createSphereOfInfluenceNetwork(IReport.DataFileSource dataSources, DefaultReportStyle.ParameterNode parameterNode, int degrees, boolean showAll) throws Exception;
    MetaMatrix removeNodeset(String dynetmlFile, String nodesetId, String metaMatrixLocation) throws Exception;

    MetaMatrix cleanNetwork(String dynetmlFile, String metaMatrixLocation) throws Exception;
    void mergeNodesets(String dynetmlFile, String sourceNodesetId, String targetNodesetId, String metaMatrixLocation) throws Exception;
    OrgNode mergeNodes(Nodeset nodeSet, List<OrgNode> nodeList, String nodeId) throws Exception;

    /**
     * The union methods return the number of networks in the union and write it to unionFilename.
     */
    int unionNetworks(String directory, String unionFilename) throws IOException, SAXException, Exception;
     int unionNetworks(String directory, UnionAlgorithms.UnionParameters parameters, String unionFilename) throws IOException, SAXException, Exception;
     int unionSemanticNetworks(String directory, String unionFilename) throws IOException, SAXException, Exception;

    MetaMatrix applyThesaurusAsAlias(String dynetmlFile, String thesaurusFile, String nodesetId) throws Exception;
    MetaMatrix applyThesaurusAsMerge(String dynetmlFile, String thesaurusFile, String nodesetId) throws Exception;
    MetaMatrix applyDeleteList(String dynetmlFile, String deleteFile, String nodesetId) throws Exception;
    MetaMatrix triangulateMovements(String metaMatrixFile, String thesaurusFile) throws Exception;
    MetaMatrix triangulateActivities(String metaMatrixFile, String thesaurusFile) throws Exception;
    /**
     * Files are paired by identical names in the header and body directories, and each union is
     * written under that name in the third directory.
     */
    void unionHeaderAndBodyFiles(String headerDirectory, String BodyDirectory, String UnionDirectory) throws Exception;

    /**
     * The first argument is the path of a meta-matrix file, which the implementation reads, not a
     * MetaMatrix object.
     */
    MetaMatrix importAttributes(String metaMatrix, String nodesetId, String Attributes, IPropertyIdentity.Type type) throws Exception;
}

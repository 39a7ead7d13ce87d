/*
 * Provides script-callable operations on meta-network files: nearly every method loads a network
 * with MetaMatrixFactory.readFile, passes it to a union, transform, merge, thesaurus, inference,
 * triangulation or image helper, and then either writes the result to an output path or returns
 * the in-memory matrix. Helpers are built fresh inside each call, so no state carries from one
 * call to the next. Unions run over whole directories (or header/body file pairs) through
 * UnionAlgorithms and report the number of networks combined. The picture and sphere-of-influence
 * methods read only the first file of a DataFileSource.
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
    String metaMatrixDirectory = new String();

    @Override
    public void createNetworkPicture(IReport.DataFileSource input, int width, int height, String output) throws Exception {
        ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
        // The image settings are passed straight to ImageBuilderMain. The output path has its
        // extension removed, and the JPEG format is chosen separately in the create call below.
        params.timeDelay = 2000;
        params.height = height;
        params.width = width;
        params.outputFilename = FileUtils.getPathNoExtension(output);

        // The source is checked for emptiness before anything is read. If it lists several files,
        // every file after the first is ignored.
        if (input.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }
        MetaMatrix meta = MetaMatrixFactory.readFile((String) input.getFilenameList().get(0));

        ImageBuilderMain.create(meta, params, ImageBuilder.Format.JPEG);
    }

    @Override
    public int unionNetworks(String directory, String output) throws Exception {
        // Delegates to the overload with default union parameters. That overload stores the output
        // path inside the parameters object.
        return unionNetworks(directory, new UnionAlgorithms.UnionParameters(), output);
    }

    @Override
    public int unionSemanticNetworks(String directory, String output) throws IOException, SAXException, Exception {
        UnionAlgorithms.UnionParameters parameters = new UnionAlgorithms.UnionParameters();
        // Follows the same flow as the general directory union. The only difference is that the
        // semantic-network flag is set before the call.
        parameters.semanticNetworks = true;
        parameters.unionSaveFilename = output;

        UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnionDirectory(directory, parameters, null);
        if (result.isError()) {
            throw new Exception("Could not compute the union of the semantic networks in the directory: " + directory + "\n" + result.errorMessage);
        }
        return result.count;
    }

    @Override
    public int unionNetworks(String directory, UnionAlgorithms.UnionParameters parameters, String output) throws IOException, SAXException, Exception {
        // The caller's parameters object is modified: it keeps this output filename after the call
        // returns. Reusing one object across calls therefore overwrites the earlier value.
        parameters.unionSaveFilename = output;
        UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnionDirectory(directory, parameters, null);
        if (result.isError()) {
            throw new Exception("Could not compute the union of the meta-matrices in the directory: " + directory + "\n" + result.errorMessage);
        }
        // The count reported by the union result is returned as-is. It is only read after the
        // error check above has passed.
        return result.count;
    }

    @Override
    public MetaMatrix removeNodeset(String filename, String nodesetId, String outputFilename) throws Exception {
        // read the file in to a matrix
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);

        // find the nodeset in the matrix
        Nodeset nodeset = meta.getNodeset(nodesetId);

        // remove the nodeset if it exists
        if (nodeset != null) {
            // A missing nodeset is not treated as an error. The matrix is still written to the
            // output file and returned.
            meta.removeNodeset(nodeset);
        }

        // save the meta-matrix
        MetaMatrixWriter.toDynetML(meta, new File(outputFilename));
        return meta;
    }

    public void setMeasureScriptLocation(String scriptLocation) {
        Reports.setMeasureScriptLocation(scriptLocation);
    }

    @Override
    public MetaMatrix cleanNetwork(String filename, String outputFilename) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        // create the default remove undefined parameters
        TransformParameters param = new TransformParameters();
        param.setDefaultReducedForm();

        // apply the parameters to the matrix
        Algorithms.transformMetaMatrix(meta, param);
        // rename "Concept" x "Concept" to "Semantic Network" if it is concepts are present
        Nodeset nodeset = meta.getNodeset("concept");
        // The lookup uses the lowercase id "concept". With zero Concept x Concept graphs nothing
        // is renamed. With exactly one, it is renamed. With two or more, an exception is thrown
        // after the transform has run but before anything is saved, so no output file is produced.
        if (nodeset != null) {
            List<Graph> graphs = meta.getGraphs(nodeset, nodeset);
            if (graphs.size() > 1) {
                throw new Exception("There are more multiple Concept x Concept graphs.");
            }

            if (graphs.size() == 1) {
                graphs.get(0).setId("Semantic Network");
            }
        }
        // save out the file
        MetaMatrixWriter.toDynetML(meta, new File(outputFilename));
        return meta;
    }

    @Override
    public void mergeNodesets(String filename, String nodesetId1, String nodesetId2, String outputFilename) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        // The merge is applied to the loaded matrix, and that same matrix is then written out.
        // Nothing is returned, so callers see the result only through the output file.
        Algorithms.mergeNodesets(meta, nodesetId1, nodesetId2);
        MetaMatrixWriter.toDynetML(meta, new File(outputFilename));
    }

    @Override
    public MetaMatrix applyThesaurusAsAlias(String filename, String thesaurusFilename, String nodesetName) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        AttributeImporter importer = new AttributeImporter();
        File thesaurusFile = new File(thesaurusFilename);
        // The thesaurus file is checked before the nodeset lookup. A missing file throws an
        // exception, while a missing nodeset is silently skipped. The matrix is returned but never
        // written to disk here.
        if (thesaurusFile.isFile()) {
            Nodeset selectedNodeset = meta.getNodeset(nodesetName);
            if (selectedNodeset != null) {
                importer.importAutomapThesaurus(thesaurusFile, selectedNodeset);
            }
        } else {
            throw new Exception("The thesaurus file does not exist.");
        }
        return meta;
    }

    @Override
    public MetaMatrix applyThesaurusAsMerge(String filename, String thesaurusFilename, String nodesetId) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        Nodeset nodeset = meta.getNodeset(nodesetId);
        // if the nodeset does not exist than simply return the meta-matrix
        if (nodeset == null) {
            // Neither this early return nor the normal path saves the matrix. The caller is
            // responsible for writing it.
            return meta;
        }

        // merge using the thesaurus
        NodesetEditorController.applyThesaurusAsMerge(nodeset, thesaurusFilename);

        return meta;
    }

    @Override
    public MetaMatrix applyDeleteList(String filename, String deleteListFilename, String nodesetId) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        Nodeset nodeset = meta.getNodeset(nodesetId);
        if (nodeset != null) {
            // Delete-list entries are matched by node id. An unknown nodeset leaves the matrix
            // unchanged, and it is returned unsaved.
            NodesetEditorController.applyDeleteList(nodeset, NodesetEditorController.NODE_ID, deleteListFilename);
        }
        return meta;
    }

    @Override
    public OrgNode mergeNodes(Nodeset nodeset, List<OrgNode> nodes, String id) throws Exception {
        // Works directly on the caller's nodeset and nodes without any file I/O. The merged node
        // is returned under the given id.
        MergeNodes merge = new MergeNodes(nodeset);
        return merge.merge(nodes, id);
    }

    @Override
    public void inferBeliefsFromJudgementList(MetaMatrix meta, String filename) throws Exception {
        // The caller's matrix is handed to a fresh inference object, and the list file is read as
        // comma-separated. The method returns nothing and writes no file.
        InferredBeliefLinks inference = new InferredBeliefLinks();
        inference.setMetaMatrix(meta);
        inference.inferBeliefLinksFromJudgementFile(filename, ',');
    }

    @Override
    public void inferBeliefsFromEnhancementList(MetaMatrix meta, String filename) throws Exception {
        InferredBeliefLinks inference = new InferredBeliefLinks();
        inference.setMetaMatrix(meta);
        // Same setup as the judgement-list variant, but the enhancement reader is used. The file
        // is likewise comma-separated.
        inference.inferBeliefLinksFromEnhancementFile(filename, ',');
    }

    @Override
    public void inferBeliefsFromFolding(MetaMatrix meta) throws Exception {
        InferredBeliefLinks inference = new InferredBeliefLinks();
        inference.setMetaMatrix(meta);
        // No input file is involved here: inference works only from the matrix already set on the
        // helper.
        inference.inferBeliefLinksFromFolding();
    }

    @Override
    public void createSphereOfInfluencePicture(IReport.DataFileSource input, DefaultReportStyle.ParameterNode center, int order, boolean allLinks, String outputFilename) throws Exception {
        // check input size
        if (input.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }

        MetaMatrix matrix = MetaMatrixFactory.readFile((String) input.getFilenameList().get(0));
        ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
        // The image size is fixed at 600 by 600, regardless of any caller input.
        params.timeDelay = 4000;
        params.height = 600;
        params.width = 600;
        params.outputFilename = FileUtils.getPathNoExtension(outputFilename);
        // The ego spec joins nodeset id, node id and order with commas. For example, nodeset
        // "agent", node "n1" and order 2 give "agent,n1,2".
        params.egoNetwork = center.nodeset.id + "," + center.id + "," + order;
        // Edge filtering is the inverse of allLinks: passing allLinks=true turns filtering off.
        params.egoNetworkFilterEdges = !allLinks;


        ImageBuilderMain.create(matrix, params, ImageBuilder.Format.JPEG);
    }

    @Override
    public MetaMatrix createSphereOfInfluenceNetwork(IReport.DataFileSource input, DefaultReportStyle.ParameterNode center, int order, boolean allLinks) throws Exception {
        // check input size
        if (input.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }
        MetaMatrix matrix = MetaMatrixFactory.readFile((String) input.getFilenameList().get(0));
        OrgNode matrixCenter = matrix.getNode(center.nodeset.id, center.id);
        // The center node is looked up by nodeset id and node id. If it is absent, an exception is
        // thrown instead of returning an empty network.
        if (matrixCenter == null) {
            throw new Exception("The ego node does not exist in the meta-network: " + center.id);
        }
        Algorithms.SubMetaMatrix subMatrix = Algorithms.computeEgoSubNetworks(matrix, new OrgNode[]{matrixCenter}, order, !allLinks);
        // When the ego computation yields nothing, null is returned rather than an exception
        // thrown, so callers must check for null.
        if (subMatrix == null) {
            return null;
        }
        // The extracted sub-network is wrapped in a new matrix that keeps the source matrix's id.
        MetaMatrix results = Algorithms.createMetaMatrix(matrix.getId(), subMatrix);
        return results;
    }

    @Override
    public MetaMatrix triangulateMovements(String input, String thesaurus) throws Exception {
        MetaMatrix matrix = MetaMatrixFactory.readFile(input);
        Triangulate triangulate = new Triangulate();
        Triangulate.Parameters param = new Triangulate.Parameters();
        // Movements link Agent to Location with inbound links at both ends. Compare activities
        // below, which end at Agent with an outbound link. The matrix is modified by run and
        // returned without being saved.
        param.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Movements", "Event");
        param.startNodeType = OrganizationFactory.NodesetType.Agent;
        param.startLinkDirection = Triangulate.LinkDirection.IN;
        param.endNodeType = OrganizationFactory.NodesetType.Location;
        param.endLinkDirection = Triangulate.LinkDirection.IN;
        param.thesaurusFilename = thesaurus;
        triangulate.run(matrix, param);
        return matrix;
    }

    @Override
    public MetaMatrix triangulateActivities(String input, String thesaurus) throws Exception {
        // read the file
        MetaMatrix matrix = MetaMatrixFactory.readFile(input);
        Triangulate triangulate = new Triangulate();
        Triangulate.Parameters param = new Triangulate.Parameters();
        // Only the triangle nodeset label and the end settings differ from triangulateMovements:
        // the end is Agent with an OUT direction instead of Location with IN.
        param.triangleNodeset = new DefaultReportStyle.ParameterNodeset("Activities", "Event");
        param.startNodeType = OrganizationFactory.NodesetType.Agent;
        param.startLinkDirection = Triangulate.LinkDirection.IN;
        param.endNodeType = OrganizationFactory.NodesetType.Agent;
        param.endLinkDirection = Triangulate.LinkDirection.OUT;
        param.thesaurusFilename = thesaurus;
        triangulate.run(matrix, param);
        return matrix;
    }

    @Override
    public void unionHeaderAndBodyFiles(String headerDirectory, String bodyDirectory, String directoryOutput) throws Exception {
        // All three paths must already be existing directories before any file is processed. The
        // output directory is not created if it is missing.
        File headerDir = new File(headerDirectory);
        if (!headerDir.isDirectory()) {
            throw new Exception("Header directory is not a directory.");
        }

        File bodyDir = new File(bodyDirectory);
        if (!bodyDir.isDirectory()) {
            throw new Exception("Body directory is not a directory.");
        }

        File outputDir = new File(directoryOutput);
        if (!outputDir.isDirectory()) {
            throw new Exception("Output directory is not a directory.");
        }

        // process all of the files in the header directory
        for (File headerFile : headerDir.listFiles()) {
            // find the equivalent name in the body directory
            String bodyFilename = bodyDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName();
            File bodyFile = new File(bodyFilename);
            if (!bodyFile.exists()) { // skip it if not there
                continue;
            }

            // read in both files
            MetaMatrix headerMeta = MetaMatrixFactory.readFile(headerFile.getAbsolutePath());
            MetaMatrix bodyMeta = MetaMatrixFactory.readFile(bodyFilename);
            UnionAlgorithms.UnionResult result = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(headerMeta, bodyMeta), new UnionAlgorithms.UnionParameters(), null);
            // The union must report exactly two combined networks. Otherwise an exception stops
            // the loop, and pairs already written stay on disk.
            if (result.isError() || result.count != 2) {
                throw new Exception("Could not compute the union of header file = " + headerFile.getAbsolutePath() + " and body file = " + bodyFile.getAbsolutePath());
            }

            // save the contents
            result.metaMatrix.writeToFile(new File(outputDir.getAbsolutePath() + OraConstants.FILE_SEPARATOR + headerFile.getName()));
        }
    }

    @Override
    public MetaMatrix importAttributes(String filename, String nodesetName, String attributesFilename, IPropertyIdentity.Type type) throws Exception {
        MetaMatrix meta = MetaMatrixFactory.readFile(filename);
        // A missing node class leaves the matrix untouched, and it is still returned. The matrix
        // is not saved in either case.
        Nodeset nodeset = meta.getNodeClass(nodesetName);
        if (nodeset != null) {
            File attributesFile = new File(attributesFilename);
            AttributeImporter importer = new AttributeImporter();
            // The attribute file is read with column 0 as node ids and the first row as attribute
            // names. New-node creation is switched off.
            importer.setNodeIdColumn(0);
            importer.setCreateNewNodes(false);
            importer.setUseColumnHeadersForAttributeNames(true);
            importer.setUseNodeIdColumn(true);
            importer.setHasColumnHeaders(true);
            importer.importAttributes(attributesFile, type, nodeset);
        }
        return meta;
    }
}

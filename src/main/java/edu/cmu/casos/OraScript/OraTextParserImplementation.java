package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller.NodesetEditorController;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.TransformParameters;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.util.FileUtils;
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
import edu.cmu.casos.parser.ora.OraUI.OraConstants;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilderMain;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Scripting facade over metamatrix algorithms, file conversions and report generation. The report
 * methods come from ReportProcessor, whose constructor also sets the measures file location.
 */
public class OraTextParserImplementation extends ReportProcessor implements OraTextParserInterface {

    /**
     * Set to an empty string here. None of the methods shown read or write this field; each takes
     * its directory as a parameter.
     */
    String  metaMatrixDirectory = new String();

    public OraTextParserImplementation(String measuresFileLocation)
    {
        // Must run first, because it sets the global measures file location and builds the measure
        // models that report generation depends on.
        super(measuresFileLocation);
    }

    /**
     * Create a small picture (an image) of the metamatrix
     * @param source Filename source
     * @param width Width (in pixels) of the image
     * @param height Height (in pixels) of the image
     * @param outputFilename The picture filename.  The extension is replaced and the picture is written as JPEG.
     */
    @Override
    public void createNetworkPicture(DataFileSource source,
                                     int width,
                                     int height,
                                     String outputFilename) throws Exception
    {
        // Only the first file of the source is drawn. Any later files in the list are ignored.
        ImageBuilder.ImageParameters imageParameters = new ImageBuilder.ImageParameters();
        imageParameters.timeDelay = 2000;
        imageParameters.height = height;
        imageParameters.width = width;
        // The extension is stripped here and the image builder writes JPEG. For example,
        // "out/net.png" becomes "out/net" before the JPEG is written.
        imageParameters.outputFilename =  FileUtils.getPathNoExtension(outputFilename);
        // An empty source is rejected before get(0), which would otherwise throw an index
        // exception with no useful message.
        if (source.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(source.getFilenameList().get(0));
        ImageBuilderMain.create(metaMatrix, imageParameters, ImageBuilder.Format.JPEG);
    }

    /** Compute the union of network files
     * @param metaMatrixDirectory location of the input meta-matrices
     * @param filename Output DynetML filename
     *
     */
    @Override
    public int unionNetworks(String metaMatrixDirectory, String filename) throws Exception {

        // This convenience overload always unions with the "sum" method. Use the three-argument
        // overload to choose other union parameters.
        Algorithms.UnionParameters unionParameters = new Algorithms.UnionParameters("sum");
        return unionNetworks(metaMatrixDirectory, unionParameters, filename);
    }

    @Override
    public int unionSemanticNetworks(String metaMatrixDirectory, String filename) throws IOException, SAXException, Exception
    {
        // Same "sum" union as unionNetworks, but semanticNetworks is switched on. On error,
        // nothing is written and an exception is thrown.
        Algorithms.UnionParameters unionParameters = new Algorithms.UnionParameters("sum");
        unionParameters.semanticNetworks = true;
        Algorithms.UnionResult result = Algorithms.computeUnionDirectory(
                metaMatrixDirectory,
                unionParameters,
                null);
        if (result.isError()) {
            throw new Exception("Could not compute the union of the semantic networks in the directory: " +
                    metaMatrixDirectory + "\n" + result.errorMessage);
        }
        File outputFile = new File(filename);
        MetaMatrixWriter.toDynetML(result.metaMatrix, outputFile);
        // The returned count is the number of meta-matrices that went into the union, as reported
        // by the algorithm.
        return result.count;
    }

    /** Compute the union of network files
     * @param metaMatrixDirectory location of the input meta-matrices
     * @param unionParameters Parameters of the union
     * @param filename Output DynetML filename
     *
     */
    @Override
    public int unionNetworks(String metaMatrixDirectory, Algorithms.UnionParameters unionParameters, String filename)
            throws IOException, SAXException, Exception
    {
        // Errors come back as a result object, not an exception. They are turned into an exception
        // here so that no output file is written for a failed union.
        Algorithms.UnionResult result = Algorithms.computeUnionDirectory(metaMatrixDirectory, unionParameters, null);
        if (result.isError()) {
            throw new Exception("Could not compute the union of the meta-matrices in the directory: " +
                    metaMatrixDirectory + "\n" + result.errorMessage);
        }

        File outputFile = new File(filename);
        MetaMatrixWriter.toDynetML(result.metaMatrix, outputFile);
        return result.count;
    }


    /**
     * Removes the specified nodeset from the meta-matrix.
     * @param dynetMLIn The input metamatrix
     * @param nodesetID The nodeset ID to be deleted
     * @param dynetMLOut The output metamatrix
     * @throws java.lang.Exception
     */
    @Override
    public void removeNodeset(String dynetMLIn, String nodesetID, String dynetMLOut) throws Exception
    {
        // Load the dynetML metamatrix
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(dynetMLIn);

        // Remove the nodeset
        Nodeset nodesetToBeRemoved = metaMatrix.getNodeset(nodesetID);
        // An unknown nodeset ID is not an error. The input is then written out unchanged.
        if (nodesetToBeRemoved != null) {
            metaMatrix.removeNodeset(nodesetToBeRemoved);
        }

        // Save and exit
        File outputFile = new File(dynetMLOut);
        MetaMatrixWriter.toDynetML(metaMatrix, outputFile);
    }

    public void setMeasureScriptLocation(String measuresFileLocation)
    {
        Reports.setMeasureScriptLocation(measuresFileLocation);
    }

    /**
     * Cleans the network for display purposes.  Symmetrizes the graphs.
     * Also renames a single concept x concept graph to "Semantic Network"
     * @param dynetMLIn The input metamatrix
     * @param dynetMLOut The output metamatrix
     */
    @Override
    public void cleanNetwork(String dynetMLIn, String dynetMLOut) throws Exception
    {
        // Load the dynetML metamatrix
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(dynetMLIn);
        TransformParameters transformParameters = new TransformParameters();
        transformParameters.symmetrize = true;
        transformParameters.symmetrizeBipartite = true;
        // Each pair of opposite links is replaced by their maximum. For example, links a→b=2 and
        // b→a=5 both become 5. Bipartite graphs are symmetrized as well.
        transformParameters.symmetrizeMethod = TransformParameters.SymmetrizeMethod.Maximum;
        // Symmetrizing comes before the concept graph check, so the renamed graph is already
        // symmetric.
        Algorithms.transformMetaMatrix(metaMatrix, transformParameters);

        // Check for concept by concept graphs.
        Nodeset conceptNodeset = metaMatrix.getNodeset("concept");
        // The nodeset ID "concept" is looked up literally. If there is no such nodeset, the rename
        // step is skipped.
        if (conceptNodeset != null) {
            List<Graph> graphs = metaMatrix.getIncidentGraphs(conceptNodeset, conceptNodeset);
            // The rename only makes sense when it is unambiguous. Two or more concept×concept
            // graphs abort the run before anything is written.
            if (graphs.size() > 1) {
                throw new Exception("There are more multiple Concept x Concept graphs.");
            } else if (graphs.size() == 1) {
                graphs.get(0).setId("Semantic Network");
            }
        }

        File outputFile = new File(dynetMLOut);
        MetaMatrixWriter.toDynetML(metaMatrix, outputFile);
    }

    /**
     * Merges the two nodesets.
     * @param metaMatrixFile The input metamatrix
     * @param nodeset1ClassID NodesetID1 from meta-matrix.
     * @param nodeset2ClassId NodeseID2 from meta-matrix.
     * @param outputFile Result merged metamatrix
     */
    @Override
    public void mergeNodesets(String metaMatrixFile,
                              String nodeset1ClassID,
                              String nodeset2ClassId,
                              String outputFile) throws Exception
    {
        // Load the dynetML metamatrix
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(metaMatrixFile);
        // The metamatrix is changed in place and then saved to outputFile. The input file is left
        // untouched.
        Algorithms.mergeNodesets(metaMatrix, nodeset1ClassID, nodeset2ClassId);

        File file = new File(outputFile);
        MetaMatrixWriter.toDynetML(metaMatrix, file);
    }

    /** Apply thesaurus as alias to one metamatrix nodeset.
     * @param meta_matrix_file input metamatrix
     * @param thesaurus_file Plain text file with the thesaurus
     * @param nodesetID NodesetID in this matrix to apply the thesaurus to
     * @return The loaded MetaMatrix with the thesaurus applied
     */
    @Override
    public MetaMatrix applyThesaurusAsAlias(String meta_matrix_file,
                                            String thesaurus_file,
                                            String nodesetID) throws Exception
    {
        // Unlike the remove and merge methods, this returns the changed metamatrix and writes
        // nothing to disk. The caller must save it.
        File                      file;
        MetaMatrix                meta_matrix;
        AttributeImporter         attributeImporter = new AttributeImporter();

        meta_matrix = MetaMatrixFactory.readFile(meta_matrix_file);

        //Read the thesaurus file
        file = new File(thesaurus_file);
        // The thesaurus file is checked only after the metamatrix has loaded. A bad metamatrix
        // path therefore fails first.
        if (!file.isFile()) {
            throw new Exception("The thesaurus file does not exist.");
        }

        // Apply thesaurus as alias
        Nodeset nodeset = meta_matrix.getNodeset(nodesetID);
        // An unknown nodeset ID leaves the metamatrix unchanged, with no error.
        if (nodeset != null) {
            attributeImporter.importAutomapThesaurus(file, nodeset);
        }

        return meta_matrix;
    }


    /** Apply thesaurus as merge to one metamatrix nodeset.
     * @param meta_matrix_file input metamatrix
     * @param thesaurus_file Plain text file with the thesaurus
     * @param targetNodesetID NodesetID in this matrix to apply the thesaurus to
     * @return The loaded MetaMatrix with the thesaurus applied
     */
    @Override
    public MetaMatrix applyThesaurusAsMerge(String meta_matrix_file,
                                            String thesaurus_file,
                                            String targetNodesetID) throws Exception
    {
        MetaMatrix      meta_matrix;

        meta_matrix = MetaMatrixFactory.readFile(meta_matrix_file);

        // Apply thesaurus as merge
        Nodeset targetNodeset = meta_matrix.getNodeset(targetNodesetID);
        // An unknown target nodeset returns the metamatrix unchanged. In that case the thesaurus
        // file is never opened.
        if (targetNodeset == null) {
            return meta_matrix;
        }

        // The merge is done in place on the nodeset of the returned metamatrix.
        NodesetEditorController.applyThesaurusAsMerge(targetNodeset, thesaurus_file);

        return meta_matrix;
    }


    /** Apply delete list to one metamatrix nodeset.
     * @param meta_matrix_file input metamatrix
     * @param thesaurus_file Plain text file with the node IDs to delete
     * @param targetNodesetID NodesetID in this MetaMatrix to apply to set of nodes to delete
     * @return The loaded MetaMatrix with the nodes deleted
     */
    @Override
    public MetaMatrix applyDeleteList(String meta_matrix_file,
                                      String thesaurus_file,
                                      String targetNodesetID) throws Exception
    {
        MetaMatrix      meta_matrix;

        meta_matrix = MetaMatrixFactory.readFile(meta_matrix_file);

        // Delete nodes
        Nodeset targetNodeset = meta_matrix.getNodeset(targetNodesetID);
        if (targetNodeset != null) {
            // The file lists node IDs, matched on NODE_ID. The nodes are deleted in place, and an
            // unknown nodeset is a no-op.
            NodesetEditorController.applyDeleteList(targetNodeset, NodesetEditorController.NODE_ID, thesaurus_file);
        }

        return meta_matrix;
    }

    @Override
    public OrgNode mergeNodes(Nodeset nodeset, List<OrgNode> selectedNodes, String triangleNodeLabel) throws Exception {
        // Works on the given nodeset in place and returns the node that the selection was merged
        // into.
        MergeNodes mergeNodes = new MergeNodes(nodeset);
        return mergeNodes.merge(selectedNodes, triangleNodeLabel);
    }

    @Override
    public void inferBeliefsFromJudgementList(MetaMatrix metaMatrix, String judgementListFilename)
            throws Exception {
        InferredBeliefLinks infer = new InferredBeliefLinks();
        infer.setMetaMatrix(metaMatrix);
        // The judgement file is read as comma-delimited. The links are added to the metamatrix
        // passed in.
        infer.inferBeliefLinksFromJudgementFile(judgementListFilename, ',');
    }

    @Override
    public void inferBeliefsFromEnhancementList(MetaMatrix metaMatrix, String enhancementListFilename)
            throws Exception {
        InferredBeliefLinks infer = new InferredBeliefLinks();
        infer.setMetaMatrix(metaMatrix);
        // The enhancement file is read as comma-delimited. The links are added to the metamatrix
        // passed in.
        infer.inferBeliefLinksFromEnhancementFile(enhancementListFilename, ',');

    }

    @Override
    public void inferBeliefsFromFolding(MetaMatrix metaMatrix) throws Exception {
        InferredBeliefLinks infer = new InferredBeliefLinks();
        infer.setMetaMatrix(metaMatrix);
        // Needs no input file: the links are inferred from the metamatrix alone.
        infer.inferBeliefLinksFromFolding();

    }

    /** Export an ego network to a small picture
     * @param source The source meta-matrix to compute the ego net from
     * @param egoNode The ego node in the metamatrix
     * @param depth The radius of the ego network around the ego node
     * @param filename The picture filename.  The extension is replaced and the picture is written as JPEG.
     */
    @Override
    public void createSphereOfInfluencePicture(DataFileSource source, DefaultReportStyle.ParameterNode egoNode, int depth, boolean includeAllAgentEdges, String filename) throws Exception
    {
        if (source.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(source.getFilenameList().get(0));
        ImageBuilder.ImageParameters imageParameters = new ImageBuilder.ImageParameters();
        // The size is fixed at 600×600, with a longer delay than createNetworkPicture, which uses
        // 2000. The width and height are not parameters here.
        imageParameters.timeDelay = 4000;
        imageParameters.height = 600;
        imageParameters.width = 600;
        imageParameters.outputFilename =  FileUtils.getPathNoExtension(filename);
        // The ego spec is encoded as "nodesetId,nodeId,depth". For example, ("agent","n1",2)
        // becomes "agent,n1,2".
        imageParameters.egoNetwork = egoNode.nodeset.id + "," + egoNode.id + "," + depth;
        // The flag is inverted: filtering is on unless all agent edges are asked for.
        imageParameters.egoNetworkFilterEdges = !includeAllAgentEdges;

        ImageBuilderMain.create(metaMatrix, imageParameters, ImageBuilder.Format.JPEG);
    }

    /** Create an ego network (sphere of influence) MetaMatrix
     * @param source Filename source
     * @param egoNode The ego node in the metamatrix
     * @param depth The geodesic depth or thickness of the ego network
     * @param includeAllAgentEdges Export all agent edges not just the ego agents.
     * @return Ego network (sphere of influence) around an ego node.
     * @throws java.lang.Exception
     */
    @Override
    public MetaMatrix createSphereOfInfluenceNetwork(DataFileSource source,
                                                     DefaultReportStyle.ParameterNode egoNode,
                                                     int depth,
                                                     boolean includeAllAgentEdges) throws Exception
    {
        if (source.getFilenameList().isEmpty()) {
            throw new Exception("Input data source must contain at least one file.");
        }
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(source.getFilenameList().get(0));
        // The ego node is resolved in the loaded file. A missing node throws an exception instead
        // of returning null.
        OrgNode sourceNode = metaMatrix.getNode(egoNode.nodeset.id, egoNode.id);
        if (sourceNode == null) {
            throw new Exception("The ego node does not exist in the meta-network: " + egoNode.id);
        }

        Algorithms.SubMetaMatrix egoNetwork = Algorithms.computeEgoSubNetworks(metaMatrix, new OrgNode[]{sourceNode}, depth, !includeAllAgentEdges);
        if (egoNetwork == null) {
            // A null result from the ego computation is passed on as a null metamatrix, not as an
            // exception.
            return null;
        }

        // The new metamatrix keeps the source's ID.
        return Algorithms.createMetaMatrix(metaMatrix.getId(), egoNetwork);
    }

    @Override
    public MetaMatrix triangulateMovements(String meta_matrix_file,
                                           String thesaurusFilename) throws Exception {
        MetaMatrix meta_matrix = MetaMatrixFactory.readFile(meta_matrix_file);
        Triangulate triangulate = new Triangulate();
        Triangulate.Parameters parameters = new Triangulate.Parameters();
        // Triangles are built through a "Movements" Event nodeset, from Agent (IN) to Location
        // (IN). The thesaurus merges the intermediate node names.
        parameters.triangleNodeset =  new DefaultReportStyle.ParameterNodeset("Movements","Event");
        parameters.startNodeType = OrganizationFactory.NodesetType.Agent;
        parameters.startLinkDirection = Triangulate.LinkDirection.IN;
        parameters.endNodeType = OrganizationFactory.NodesetType.Location;
        parameters.endLinkDirection = Triangulate.LinkDirection.IN;
        parameters.thesaurusFilename = thesaurusFilename;
        triangulate.run(meta_matrix, parameters);
        return meta_matrix;
    }

    @Override
    public MetaMatrix triangulateActivities(String meta_matrix_file,
                                            String thesaurusFilename) throws Exception  {
        MetaMatrix meta_matrix = MetaMatrixFactory.readFile(meta_matrix_file);
        Triangulate triangulate = new Triangulate();
        Triangulate.Parameters parameters = new Triangulate.Parameters();
        // Same as movements, but through an "Activities" nodeset, linking Agent (IN) to Agent
        // (OUT).
        parameters.triangleNodeset =  new DefaultReportStyle.ParameterNodeset("Activities","Event");
        parameters.startNodeType = OrganizationFactory.NodesetType.Agent;
        parameters.startLinkDirection = Triangulate.LinkDirection.IN;
        parameters.endNodeType = OrganizationFactory.NodesetType.Agent;
        parameters.endLinkDirection = Triangulate.LinkDirection.OUT;
        parameters.thesaurusFilename = thesaurusFilename;
        triangulate.run(meta_matrix, parameters);
        return meta_matrix;
    }

    @Override
    public void unionHeaderAndBodyFiles(String headerDirectory,
                                        String bodyDirectory,
                                        String outputDirectory) throws Exception {
        //check that header directory is a directory
        File headerDirectoryFile = new File(headerDirectory);
        // All three directories are checked before any file is read, so a bad path fails before
        // any output is written.
        if(!headerDirectoryFile.isDirectory()) {
            throw new Exception("Header directory is not a directory.");
        }

        //check that body directory is a directory
        File bodyDirectoryFile = new File(bodyDirectory);
        if(!bodyDirectoryFile.isDirectory()) {
            throw new Exception("Body directory is not a directory.");
        }

        //check that output directory is a directory
        File outputDirectoryFile = new File(outputDirectory);
        if(!outputDirectoryFile.isDirectory()) {
            throw new Exception("Output directory is not a directory.");
        }

        //for every file in the header directory
        for(File headerFile : headerDirectoryFile.listFiles()) {
            //get the corresponding filename in the body directory
            String bodyFilename = bodyDirectoryFile.getAbsolutePath()+
                    OraConstants.FILE_SEPARATOR+headerFile.getName();
            // Header and body files are paired by identical file name. A header with no matching
            // body is skipped silently.
            File bodyFile = new File(bodyFilename);

            //if the file exists
            if(bodyFile.exists()) {
                //read the header and body MetaMatrices
                MetaMatrix headerMetaMatrix =
                        MetaMatrixFactory.readFile(headerFile.getAbsolutePath());

                MetaMatrix bodyMetaMatrix =
                        MetaMatrixFactory.readFile(bodyFilename);

                //union the MetaMatrices
                Algorithms.UnionResult unionResult =
                        Algorithms.computeUnion(new MetaMatrixCompoundSeries(headerMetaMatrix, bodyMetaMatrix),
                                                new Algorithms.UnionParameters("sum"),
                                                null);
                // A count other than 2 means one of the pair was not merged. This is treated as a
                // failure, and the loop stops at that file.
                if (unionResult.isError() || unionResult.count != 2) {
                    throw new Exception("Could not compute the union of header file = "+ headerFile.getAbsolutePath()+
                            " and body file = "+bodyFile.getAbsolutePath());
                }

                //write the resulting MetaMatrix out to a file
                unionResult.metaMatrix.writeToFile(new File(outputDirectoryFile.getAbsolutePath()+
                                                            OraConstants.FILE_SEPARATOR+headerFile.getName()));
            }
        }
    }

    @Override
    public MetaMatrix importAttributes(String dynetML, String nodeClass, String filename, IPropertyIdentity.Type type)
            throws Exception
    {
        // Returns the changed metamatrix without saving it. An unknown node class leaves it
        // unchanged.
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile(dynetML);
        Nodeset nodeset = metaMatrix.getNodeClass(nodeClass);
        if (nodeset != null) {
            File csv = new File(filename);
            AttributeImporter attributeImporter = new AttributeImporter();
            // The CSV must have a header row and node IDs in the first column. Rows whose IDs are
            // not present are ignored, because no new nodes are created.
            attributeImporter.setNodeIdColumn(0);
            attributeImporter.setCreateNewNodes(false);
            attributeImporter.setUseColumnHeadersForAttributeNames(true);
            //since we don't want the user to choose the node ID column, this
            //is always true automatically
            attributeImporter.setUseNodeIdColumn(true);
            //again, since we are assuming columnheaders, that value is set to true
            attributeImporter.setHasColumnHeaders(true);

            //All 5 parameters are set, and we are ready to import the attributes
            attributeImporter.importAttributes(csv, type, nodeset);

        }
        return metaMatrix;
    }

}

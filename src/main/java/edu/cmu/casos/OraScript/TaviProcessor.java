/*
 * Builds person networks from a directory of XML files and turns them into HTML reports, JPEG
 * pictures and ego-network DynetML text. createNetwork reads every .xml file in the directory
 * given to setInputDirectory through GraphImporterTAVI and keeps the snapshot at the last date.
 * That setter must therefore be called before any overload that builds its own network. Overloads
 * that take a MetaMatrix first narrow it to the Person nodeset and the Person x Person graph.
 * Report methods print failures and return null, while picture and DynetML methods let exceptions
 * propagate.
 */
package edu.cmu.casos.OraScript;

import edu.cmu.casos.OraScript.interfaces.IReport;
import edu.cmu.casos.OraScript.interfaces.ITavi;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.parsers.GraphImporterTAVI;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Reports;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.ImageBuilderMain;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaviProcessor extends ReportProcessor implements ITavi {
    private String inputDirectory = null;

    public TaviProcessor(String name) {
        super(name);
    }

    @Override
    public MetaMatrix createNetwork() throws Exception {
        // Without this check, new File(null) would throw a NullPointerException; this way the
        // caller gets a message instead.
        if(getInputDirectory() == null) {
            throw new Exception("No input directory has been specified.");
        }

        GraphImporterTAVI fileImporter = new GraphImporterTAVI();

        // The filter is a case-sensitive suffix match, so names ending in .XML are skipped; list
        // returns bare names, which the loop below turns into full paths.
        String[] fileNames = new File(getInputDirectory()).list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                return s.endsWith(".xml");
            }
        });

        for(int i = 0; i < fileNames.length; i++) {
            fileNames[i] = getInputDirectory() + File.separator + fileNames[i];
        }

        // All files go to a single read call; only the first resulting dynamic network is used,
        // and its snapshot at its last date becomes the returned MetaMatrix.
        fileImporter.read(fileNames);
        DynamicMetaNetwork dmn = fileImporter.getFirstResult();
        return dmn.createMetaMatrix(dmn.getLastDate());
    }

    @Override
    public void createNetworkPicture(int height, int width, String filename) throws Exception {
        // The input directory is read again on every call; no network is cached.
        MetaMatrix network = createNetwork();
        createNetworkPicture(network, height, width, filename);
    }

    @Override
    public void createNetworkPicture(MetaMatrix metaMatrix, int height, int width, String filename) throws Exception {
        // The caller's matrix is swapped for a Person-only view before drawing, so other nodesets
        // never appear in the picture.
        metaMatrix = createVisualizationNetwork(metaMatrix);

        ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
        params.timeDelay = 2000;
        params.height = height;
        params.width = width;
        // The extension is stripped from the file name, and the image format is passed separately
        // as JPEG.
        params.outputFilename  = FileUtils.getPathNoExtension(filename);

        ImageBuilderMain.create(metaMatrix, params, ImageBuilder.Format.JPEG);
    }

    @Override
    public Reports.Results createReport(String reportFilename) {
        try {
            return createReport(createNetwork(), reportFilename);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public Reports.Results createReport(MetaMatrix metaMatrix, String reportFilename) {
        try {
            IReport.Parameters params = new IReport.Parameters();
            params.filename = reportFilename;
            // Only HTML output is requested, under the tavi report style.
            params.formats = Arrays.asList(new IReport.Format[]{IReport.Format.HTML});

            DefaultReportStyle reportStyle = createReportStyle("tavi", params);
            reportStyle.addMetaMatrix(metaMatrix);

            return generateReport(reportStyle);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getInputDirectory() {
        return inputDirectory;
    }

    @Override
    public void setInputDirectory(String inputDirectory) {
        this.inputDirectory = inputDirectory;
    }

    @Override
    public void createSphereOfInfluencePicture(MetaMatrix metaMatrix, String firstName, String lastName, int numberOfSteps, boolean countDuplicateiEdges, String reportFilename)
    throws Exception {
        String personKey = GraphImporterTAVI.createPersonUniqueIdentifer(firstName, lastName);

        metaMatrix = createVisualizationNetwork(metaMatrix);

        ImageBuilder.ImageParameters params = new ImageBuilder.ImageParameters();
        params.timeDelay = 4000;
        params.height = 600;
        params.width = 600;
        params.outputFilename = FileUtils.getPathNoExtension(reportFilename);
        // The ego specification is a comma-joined string; for 2 steps it reads Person, then the
        // person key, then 2. Edge filtering is the inverse of countDuplicateiEdges.
        params.egoNetwork = "Person," + personKey + "," + numberOfSteps;
        params.egoNetworkFilterEdges = !countDuplicateiEdges;

        ImageBuilderMain.create(metaMatrix, params, ImageBuilder.Format.JPEG);
    }

    @Override
    public String createSphereOfInfluenceDynetml(MetaMatrix metaMatrix, String firstName, String lastName,
            int numberOfSteps, boolean countDuplicateiEdges)
    throws Exception {
        // Works on a new MetaMatrix filled only with the Person nodeset and the Person x Person
        // graph.
        metaMatrix = createSphereOfInfluenceNetwork(metaMatrix);

        OrgNode person = metaMatrix.getNode("Person", GraphImporterTAVI.createPersonUniqueIdentifer(firstName, lastName));
        // An unknown person gives null rather than an exception.
        if(person == null) {
            return null;
        }

        createDistanceProperty(metaMatrix, person);

        // The same inverted flag as in the picture method decides edge filtering.
        MetaMatrix egoNetwork = Algorithms.computeEgoNetworks(metaMatrix, new OrgNode[] {person}, numberOfSteps, !countDuplicateiEdges);
        if(egoNetwork == null) {
            return null;
        }
        
        return MetaMatrixWriter.toDynetMLString(egoNetwork);
    }

    // Breadth-first search from the given node; each reachable node gets its hop count as a "distance" property.
    private Map<OrgNode,Integer> createDistanceProperty(MetaMatrix metaMatrix, OrgNode person) {
        Map<OrgNode,Integer> nodeToDistance = new HashMap<OrgNode,Integer>();

        nodeToDistance.put(person, 0);
        List<OrgNode> toVisit = new ArrayList<OrgNode>();
        toVisit.add(person);

        while(!toVisit.isEmpty()) {
            // Taking from the front keeps first-in, first-out order, which makes each stored
            // distance the shortest hop count; for example, A linked to B and B to C gives A 0, B
            // 1, C 2, and C keeps 2 if reached again later.
            OrgNode currentNode = toVisit.remove(0);
            int distance = nodeToDistance.get(currentNode);

            for(OrgNode n : currentNode.getNeighborNodes()) {
                // A node is marked when it is queued, not when it is visited, so it enters the
                // queue once even when several links reach it.
                if(!nodeToDistance.containsKey(n)) {
                    toVisit.add(n);
                    nodeToDistance.put(n, distance+1);
                }
            }
        }

        // Only nodes reached from the start get the property, and unreached nodes are left without
        // one; the distance map is also returned.
        for(OrgNode n : metaMatrix.getAllNodes()) {
            Integer distance = nodeToDistance.get(n);
            if(distance != null) {
                n.addProperty("distance", IPropertyIdentity.Type.NUMBER.getTagName(), distance.toString());
            }
        }

        return nodeToDistance;
    }

    private MetaMatrix createVisualizationNetwork(MetaMatrix metaMatrix) {
        return new MetaMatrix(metaMatrix, Arrays.asList(metaMatrix.getNodeset("Person")), Arrays.asList(metaMatrix.getGraph("Person x Person")));
    }

    private MetaMatrix createSphereOfInfluenceNetwork(MetaMatrix metaMatrix) {
        MetaMatrix metamatrix = new MetaMatrix();
        try {
            Nodeset personNodeset = metaMatrix.getNodeset("Person");
            metamatrix.copyNodeset(personNodeset, personNodeset.getId());
            metamatrix.copyGraph(metaMatrix.getGraph("Person x Person"), "Person x Person");
        } catch (DuplicateNodesetException | DuplicateGraphException e) {
            e.printStackTrace();
        }

        return metamatrix;
    }

}

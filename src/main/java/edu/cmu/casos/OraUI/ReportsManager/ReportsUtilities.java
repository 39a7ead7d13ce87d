package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.fog.algo.AlphaFog;
import edu.cmu.casos.fog.algo.KFog;
import edu.cmu.casos.fog.convert.GraphToLinks;
import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.gis.util.GeometryUtilities;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.visualizer.VisualizerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

public class ReportsUtilities {

    /**
     * Groups the chosen side of the network with alpha fog and returns a matrix with one row per
     * group and one column per node of that side.
     */
    public static float[][] computeAlphaFog(Graph network, DefaultReportStyle.FogParameters params) {
        LinkSet linkSet = createLinkSet(network, params);
        List<CountFG> fogGroups = AlphaFog.doAlphaFog(linkSet, params.alpha, params.iterations);
        return createGroupMembership(params.clusterSourceNodes ? network.getSourceNodeClass() : network.getTargetNodeClass(),
                                     fogGroups);
    }

    /**
     * Same as computeAlphaFog, but asks k fog for params.groupCount groups, so the result has that
     * many rows when that count of groups comes back.
     */
    public static float[][] computeKFog(Graph network, DefaultReportStyle.FogParameters params) {
        LinkSet linkSet = createLinkSet(network, params);
        List<CountFG> fogGroups = KFog.doKFog(linkSet, params.groupCount);
        return createGroupMembership(params.clusterSourceNodes ? network.getSourceNodeClass() : network.getTargetNodeClass(),
                                     fogGroups);
    }

    /**
     * Square networks get links built from random trees of params.treeSize, params.treesPerNode
     * per node; other networks are read as bimodal, with clusterSourceNodes choosing which side
     * becomes the members.
     */
    private static LinkSet createLinkSet(Graph network, DefaultReportStyle.FogParameters params) {
        LinkSet linkSet = null;

        if (network.isSquare()) {
            // Create random trees
            linkSet =  GraphToLinks.randomTrees(network, params.treesPerNode, params.treeSize);
        } else {
            // Convert the bimodal network to a LinkSet
            linkSet = GraphToLinks.fromRectangular(network, params.clusterSourceNodes);
        }

        return linkSet;
    }

    /**
     * Rows follow the order of clustering and columns follow members.getNodeList() order, so
     * column j is the j-th node of that list. Cells for nodes outside a group stay 0.
     */
    private static float[][] createGroupMembership(Nodeset members, List<CountFG> clustering) {
        // Create a map for converting members to ints
        Map<OrgNode, Integer> memberIntMap = new HashMap<OrgNode, Integer>();
        {
            // With the nodes [a, b, c] the map is a=0, b=1, c=2.
            Integer nextInt = 0;
            for (OrgNode member: members.getNodeList())
                memberIntMap.put(member, nextInt++);
        }
        // Copy the clusters into a group membership matrix
        float[][] groupMembership = new float[clustering.size()][members.size()];
        for (int i=0; i<groupMembership.length; ++i) {
            CountFG clusterMember = clustering.get(i);
            for (OrgNode member: clusterMember.getMembers()) {
                // A group member missing from members gives null here and fails on unboxing, so
                // the clustered side must be the same nodeset that is passed in.
                Integer memberId = memberIntMap.get(member);
                float membership = (float) clusterMember.getMembership(member);
                groupMembership[i][memberId] = membership;
            }
        }
        return groupMembership;
    }

    /**
     * Writes the node's image, or the stock no-image picture when the node has none, as a 400 by
     * 400 PNG. Returns false when the node is not found or the write fails.
     */
    public static boolean createImageFile(MetaMatrix network, String nodesetId, String nodeId,
                                          String nodeImageAttribute, String outputImageFullPath) {
        OrgNode node = network.getNode(nodesetId, nodeId);
        if (node == null)
            return false;

        // Get the image from the node
        VisualizerUtils.ImageData imgData = VisualizerUtils.getNodeImage(network, node, nodeImageAttribute);

        final int IMG_WIDTH = 400;
        final int IMG_HEIGHT = 400;
        if (imgData == null) {
            // Case for when no image is attached to the node in the dataset,
            // so load "No Image Available" image instead
            return copyNoImageAvailable(IMG_WIDTH, IMG_HEIGHT, outputImageFullPath);
        }

        return createImageFile(imgData, IMG_WIDTH, IMG_HEIGHT, outputImageFullPath);
    }

    /**
     * Scales and writes the image stored in <code>imgData</code> to the given path as PNG.
     * Scaling will happen regardless of aspect ratio
     * @param imgData
     * @param width Image width in pixels
     * @param height Image height in pixels
     * @param outputPath
     * @return true if the image was written
     */
    private static boolean createImageFile(VisualizerUtils.ImageData imgData, int width, int height, String outputPath) {
        boolean result = false;
        // Write image to given path
        try {
            // Scale the image to the requested size
            BufferedImage scaledImage = VisualizerUtils.resizeImage(imgData.image, width, height);
            // The PNG format is always used, whatever extension outputPath has.
            File outputImgFile = new File(outputPath);
            final String PNG = "png";
            ImageIO.write(scaledImage, PNG, outputImgFile);
            result = true;
        } catch (Exception e) {
            // Any failure, a null image included, ends up here and only gives false.
            System.err.println("ReportsUtilities::createImageFile - Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Copies the default "No Image Available" image to <code>outputPath</code>
     * @param width Width in pixels
     * @param height Height in pixels
     * @param outputPath
     * @return true if the image was written
     */
    private static boolean copyNoImageAvailable(int width, int height, String outputPath) {
        try {
            // The stock picture is read from the application image folder, so this fails with an
            // IOException when that file is absent.
            BufferedImage scaledImage = ImageIO.read(new File(OraConstants.IMAGE_FOLDER + "NoImageAvailable.jpg"));
            scaledImage = VisualizerUtils.resizeImage(scaledImage, width, height);
            ImageIO.write(scaledImage, "png", new File(outputPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resizes an image to a desired size, overwriting the file as PNG.
     * @param imgPath - Full file path to image
     * @param width - Scaled image width in pixels
     * @param height - Scaled image height in pixels
     * @return true if the image was written
     */
    public static boolean resizeImageFile(String imgPath, int width, int height) {
        try {
            File inputImgFile = new File(imgPath);
            BufferedImage originalImage = ImageIO.read(inputImgFile);

            // Scale the image to the requested size
            BufferedImage scaledImage = VisualizerUtils.resizeImage(originalImage, width, height);
            // The scaled PNG replaces the source file in place, even when the source was in
            // another format.
            ImageIO.write(scaledImage,"png", inputImgFile);
            return true;
        } catch (Exception e) {
            System.err.println("ReportsUtilities::scaleImageFile - Exception: " + e.getMessage());
        }
        return false;
    }


    /**
     *
     * @param theController
     * @return A Map of Category to ORA reports and custom reports.
     */
    public static Map<OraReport.Category, List<OraReport>> createCategoryToReportMap(OraController theController) {
        List<OraReport> reportList = theController.getOraMeasuresModel().getReportList();

        // A TreeMap keeps categories in their natural order, which fixes the order in which menus
        // and lists show them.
        Map<OraReport.Category, List<OraReport>> categoryToReportMap = new TreeMap<OraReport.Category, List<OraReport>>();

        // Organize all reports by category
        for (OraReport report : reportList) {
            // A report in several categories is added to each of their lists.
            for (OraReport.Category category : report.getCategories()) {
                List<OraReport> reportsInCategory = categoryToReportMap.get(category);
                // Initialize category list, if not yet available
                if (reportsInCategory == null) {
                    reportsInCategory = new ArrayList<OraReport>();
                    categoryToReportMap.put(category, reportsInCategory);
                }
                // Add report to its category
                reportsInCategory.add(report);
            }
        }
        List<? extends OraReport> customReports = theController.getCustomReportsModel().getReportList();
        // CUSTOM is put last, so it replaces any list of built-in reports already filed under
        // CUSTOM, and it is left out when there are no custom reports.
        if (!customReports.isEmpty()) {
            categoryToReportMap.put(OraReport.Category.CUSTOM, new ArrayList<OraReport>(customReports));
        }
        return categoryToReportMap;
    }

    /**
     * Returns true if any node in an Agent or Organization nodeset has a location.
     * @param nodesets
     * @return
     */
    public static boolean hasImplicitLocations(List<Nodeset> nodesets) {
        // Only Agent and Organization nodesets are checked. The scan stops at the first node with
        // a location.
        for (Nodeset nodeset : nodesets) {
            NodesetType type = nodeset.getNodesetType();
            if (type != NodesetType.Agent && type != NodesetType.Organization)
                continue;

            List<OrgNode> nodes = nodeset.getNodeList();
            for (OrgNode node : nodes) {
                 if (GeometryUtilities.getOrgNodeLocation(node) != null)
                     return true;
            }
        }

        return false;
    }


    /**
     * Gets the region attributes for an array of latitude and longitude 
     * @param shapefileLocation
     * @param entryIdentifier
     * @param latitudeCoordinates
     * @param longitudeCoordinates
     * @return array of Strings corresponding to the values of the provided attribute from the shapefile. 
     * As many entries as latitude and longitude pairs and in the same order
     */
    public static String[] getShapefileAttributes(String shapefileLocation, String entryIdentifier,
                                                       float[] latitudeCoordinates, float[] longitudeCoordinates) {

        // Arrays of different lengths give null rather than an empty array, so callers must tell
        // the two apart.
        if (latitudeCoordinates.length != longitudeCoordinates.length) 
            return null;

        int numOfGeocoordinates = latitudeCoordinates.length;
        String[] valueExtracted;

        if (numOfGeocoordinates == 0) {
            valueExtracted = new String[0];
        } else {
            Point2D.Float[] locationCoordinates = new Point2D.Float[numOfGeocoordinates];

            for (int i = 0; i < numOfGeocoordinates; i++) {
                // x holds latitude and y holds longitude, the reverse of the usual x=longitude
                // order; getShapeInformationForLatLon receives the points in this layout.
                locationCoordinates[i] = new Point2D.Float(latitudeCoordinates[i], longitudeCoordinates[i]);
            }
            valueExtracted = ShapefileOperations.getShapeInformationForLatLon(shapefileLocation, locationCoordinates, entryIdentifier);
        }
        return valueExtracted;
    }


    /**
     * Menu action that asks the controller to generate the given report. The displayed name may
     * differ from the report name.
     */
    public static class OraControllerReportAction extends AbstractAction {

        private final OraController oraController;
        private final OraReport oraReport;

        // A custom name can be assigned to the action instead of the report name.
        public OraControllerReportAction(OraController theController, OraReport theReportName, String theName) {
            this.oraController = theController;
            this.oraReport = theReportName;
            putValue(AbstractAction.NAME, theName);
        }

        public OraControllerReportAction(OraController theController, OraReport theReportName) {
            this(theController, theReportName, theReportName.getName());
        }

        public void actionPerformed(ActionEvent theEvent) {
                oraController.generateReportsMenu(oraReport);
        }
    }

    /**
     * Menu item that keeps its report so listeners can get it back from the event source.
     */
    public static class ReportMenuItem extends JMenuItem {

        private OraReport report;

        public ReportMenuItem(OraReport theReport, ActionListener actionListener) {
                this(theReport, theReport.getName(), actionListener);
        }

        public ReportMenuItem(OraReport theReport, String theName, ActionListener actionListener) {
                super(theName);
                report = theReport;
                addActionListener(actionListener);
        }

        public OraReport getReport() {
                return report;
        }
    }

}

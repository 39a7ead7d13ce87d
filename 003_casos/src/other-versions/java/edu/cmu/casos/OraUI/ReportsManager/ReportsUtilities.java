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
import edu.cmu.casos.metamatrix.OrganizationFactory;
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
import javax.swing.Action;
import javax.swing.JMenuItem;

public class ReportsUtilities {
	private static final String REPORTS_IMAGE_FOLDER = OraConstants.IMAGE_FOLDER + OraConstants.FILE_SEPARATOR + "reports" + OraConstants.FILE_SEPARATOR;

	/**
	 * Returns a groups-by-nodes membership matrix from the AlphaFog algorithm.
	 */
	public static float[][] computeAlphaFog(Graph rawGraph, DefaultReportStyle.FogParameters params) {
		// if graph is rectangular (i.e. multimode), the type of node that is explicitly clustered is set by 'clusterSourceNodes'.
		Nodeset clusterNodes = (params.clusterSourceNodes ? rawGraph.getSourceNodeClass() : rawGraph.getTargetNodeClass());

		LinkSet links = createLinkSet(rawGraph, params);

		List<CountFG> groupList = AlphaFog.doAlphaFog(links, params.alpha, params.iterations);

		return createGroupMembership(clusterNodes, groupList);
	}

	/**
	 * Same as computeAlphaFog, but the group count is fixed by params.groupCount.
	 */
	public static float[][] computeKFog(Graph rawGraph, DefaultReportStyle.FogParameters params) {
		// if graph is rectangular (i.e. multimode), the type of node that is explicitly clustered is set by 'clusterSourceNodes'.
		Nodeset clusterNodes = (params.clusterSourceNodes ? rawGraph.getSourceNodeClass() : rawGraph.getTargetNodeClass());

		LinkSet links = createLinkSet(rawGraph, params);

		List<CountFG> groupList = KFog.doKFog(links, params.groupCount);

		return createGroupMembership(clusterNodes, groupList);
	}

	private static LinkSet createLinkSet(Graph rawGraph, DefaultReportStyle.FogParameters params) {
		LinkSet links = null;
		// Square graphs are sampled into random trees; rectangular graphs become links over the
		// side chosen by clusterSourceNodes.
		if (rawGraph.isSquare()) {
			links = GraphToLinks.randomTrees(rawGraph, params.treesPerNode, params.treeSize);
		} else {
			links = GraphToLinks.fromRectangular(rawGraph, params.clusterSourceNodes);
		}

		return links;
	}

	/**
	 * Converts the CountFG representation of the groups found in an Fog-type algorithm to a more accessible 2D matrix
	 * of group membership. The rows are the groups and the columns are the nodes which belong to those groups. The value
	 * in a particular cell represents the membership that node has in that group.
	 * 
	 * <p>
	 * <b>Note: </b>because the clustering algorithms do not necessarily assign groups to nodes in the same order as
	 * the nodes are returned by the {@link Nodeset#getNodeList()} method, a map is created which links node and the
	 * column number in the output 2D matrix (zero-based).
	 * 
	 * 
	 * @param clusterNodes
	 *            the set of nodes which are being clustered
	 * @param groupList
	 *            the list of groups produced by a Fog algorithm
	 * @return a 2D matrix whose rows represent the groups and whose columns represent the cluster nodes. The values of
	 *         the matrix represents the membership the node has in that particular group. Nodes can be assigned to
	 *         multiple groups of nodes with partial memberships.
	 */
	private static float[][] createGroupMembership(Nodeset clusterNodes, List<CountFG> groupList) {
		Map<OrgNode, Integer> nodeToColumnMap = new HashMap<OrgNode, Integer>();
		// Columns follow getNodeList order: the first node is column 0, the second is column 1,
		// and so on.
		Integer colNum = 0;
		for (OrgNode nodeSetNode : clusterNodes.getNodeList()) {
			nodeToColumnMap.put(nodeSetNode, colNum++);
		}

		float[][] groupMembershipArray = new float[groupList.size()][clusterNodes.size()];
		for (int rowNum = 0; rowNum < groupMembershipArray.length; rowNum++) {
			CountFG group = groupList.get(rowNum);
			for (OrgNode node : group.getMembers()) {
				// A member that is not in clusterNodes gives a null column, and unboxing it throws
				// a NullPointerException.
				Integer columnNum = nodeToColumnMap.get(node);
				float nodeGroupMembership = (float) group.getMembership(node);
				// Cells for nodes not in a group stay 0.
				groupMembershipArray[rowNum][columnNum] = nodeGroupMembership;
			}
		}
		return groupMembershipArray;
	}

	public static boolean createNodeImageFile(MetaMatrix mm, String nodeSetClass, String nodeLabel, String attrName, String outputFilename) {
		OrgNode node = mm.getNode(nodeSetClass, nodeLabel);
		if (node == null) {
			return false;
		}

		VisualizerUtils.ImageData imageData = VisualizerUtils.getNodeImage(mm, node, attrName);
		if (imageData == null) {
			// If the node has no image, a 400x400 placeholder is written instead, so the call can
			// still return true.
			return createReportImageFile(ReportImage.NO_IMAGE_AVAILABLE, 400, 400, outputFilename);
		}

		return createImageFile(imageData, 400, 400, outputFilename);
	}

	private static boolean createImageFile(VisualizerUtils.ImageData imageData, int width, int height, String outputFilename) {
		try {
			BufferedImage reportImage = VisualizerUtils.resizeImage(imageData.image, width, height);
			ImageIO.write(reportImage, "png", new File(outputFilename));
			return true;
		} catch (Exception e) {
			System.err.println("ReportsUtilities::createImageFile - Exception: " + e.getMessage());
		}

		return false;
	}

	public static boolean createReportImageFile(String id, int width, int height, String outputFilename) {
		ReportImage reportImageType = ReportImage.parseTag(id);
		// Unknown tags fall back to the placeholder image.
		if (reportImageType == null) {
			reportImageType = ReportImage.NO_IMAGE_AVAILABLE;
		}

		return createReportImageFile(reportImageType, width, height, outputFilename);
	}

	public static boolean createReportImageFile(ReportImage reportImageType, int width, int height, String outputFilename) {
		try {
			BufferedImage image = ImageIO.read(new File(reportImageType.getFilename()));
			BufferedImage reportImage = VisualizerUtils.resizeImage(image, width, height);
			ImageIO.write(reportImage, "png", new File(outputFilename));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean resizeImageFile(String imageFilename, int width, int height) {
		try {
			BufferedImage image = ImageIO.read(new File(imageFilename));
			BufferedImage resizedImage = VisualizerUtils.resizeImage(image, width, height);
			// The resized image is written back over the original file, always as PNG whatever the
			// file extension.
			ImageIO.write(resizedImage, "png", new File(imageFilename));
			return true;
		} catch (Exception e) {
			System.err.println("ReportsUtilities::scaleImageFile - Exception: " + e.getMessage());
		}

		return false;
	}

	public static Map<OraReport.Category, List<OraReport>> createCategoryToReportMap(OraController oraController) {
		List<OraReport> oraReports = oraController.getOraMeasuresModel().getReportList();

		// TreeMap keeps the categories in their enum order; a report with several categories
		// appears in each one.
		Map<OraReport.Category, List<OraReport>> categoryToReportMap = new TreeMap<OraReport.Category, List<OraReport>>();

		for (OraReport report : oraReports) {
			for (OraReport.Category category : report.getCategories()) {
				List<OraReport> categoryReportList = categoryToReportMap.get(category);
				if (categoryReportList == null) {
					categoryReportList = new ArrayList<OraReport>();
					categoryToReportMap.put(category, categoryReportList);
				}

				categoryReportList.add(report);
			}
		}

		List<OraReport> customReports = oraController.getCustomReportsModel().getReportList();
		if (!customReports.isEmpty()) {
			// Custom reports are copied into a new list, so later changes to the map do not change
			// the model's list.
			categoryToReportMap.put(OraReport.Category.CUSTOM, new ArrayList<OraReport>(customReports));
		}

		return categoryToReportMap;
	}

	public static boolean hasImplicitLocations(List<Nodeset> nodesets) {
		for (Nodeset nodeset : nodesets) {
			// Only Agent and Organization nodesets are checked; it returns true on the first node
			// that has a location.
			if (nodeset.getNodesetType() == OrganizationFactory.NodesetType.Agent || nodeset.getNodesetType() == OrganizationFactory.NodesetType.Organization) {
				for (OrgNode orgNode : nodeset.getNodeList()) {
					if (GeometryUtilities.getOrgNodeLocation(orgNode) != null) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * @param shapefile
	 *            absolute path to a shapefile
	 * @param attributeName
	 *            name of the attribute associated with the region
	 * @param xCoords
	 *            a vector of longitudes
	 * @param yCoords
	 *            a vector of latitudes
	 * @return null if xCoords and yCoords are of different size
	 */
	public static String[] getShapefileAttributes(String shapefile, String attributeName, float[] xCoords, float[] yCoords) {
		// The coordinate arrays are paired by index, so unequal lengths give null.
		if (xCoords.length != yCoords.length) {
			return null;
		}

		int size = xCoords.length;
		if (size == 0) {
			return new String[0];
		}

		Point2D.Float[] lonLatCoords = new Point2D.Float[size];
		for (int i = 0; i < size; i++) {
			lonLatCoords[i] = new Point2D.Float(xCoords[i], yCoords[i]);
		}

		return ShapefileOperations.getShapeInformationForLatLon(shapefile, lonLatCoords, attributeName);
	}

	public static class OraControllerReportAction extends AbstractAction {

		private final OraController oraController;
		private final OraReport oraReport;

		public OraControllerReportAction(OraController oraController, OraReport oraReport, String name) {
			this.oraController = oraController;
			this.oraReport = oraReport;
			this.putValue(Action.NAME, name);
		}

		public OraControllerReportAction(OraController oraController, OraReport oraReport) {
			this(oraController, oraReport, oraReport.getName());
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			this.oraController.generateReportsMenu(this.oraReport);
		}
	}

	public static class ReportMenuItem extends JMenuItem {
		private OraReport report;

		public ReportMenuItem(OraReport report, ActionListener listener) {
			this(report, report.getName(), listener);
		}

		public ReportMenuItem(OraReport report, String name, ActionListener listener) {
			super(name);
			this.report = report;
			this.addActionListener(listener);
		}

		public OraReport getReport() {
			return this.report;
		}
	}

	// enum of our report images
	enum ReportImage {
		// @formatter:off
		NO_IMAGE_AVAILABLE ("noImageAvailable", OraConstants.IMAGE_FOLDER + "NoImageAvailable.jpg"),

		PATTERN_BARBELL          ("patternBarbell", REPORTS_IMAGE_FOLDER + "pattern-barbell.png"),
		PATTERN_CLUB             ("patternClub", REPORTS_IMAGE_FOLDER + "pattern-club.png"),
		PATTERN_CHAIN            ("patternChain", REPORTS_IMAGE_FOLDER + "pattern-chain.png"),
		PATTERN_CHECKERBOARD     ("patternCheckerboard", REPORTS_IMAGE_FOLDER + "pattern-checkerboard.png"),
		PATTERN_CLIQUE           ("patternClique", REPORTS_IMAGE_FOLDER + "pattern-clique.png"),
		PATTERN_HIDDEN_CLIQUE    ("patternHiddenClique", REPORTS_IMAGE_FOLDER + "pattern-hidden-clique.png"),
		PATTERN_STAR             ("patternStar", REPORTS_IMAGE_FOLDER + "pattern-star.png"),
		PATTERN_CYCLE            ("patternCycle", REPORTS_IMAGE_FOLDER + "pattern-cycle.png");
		// @formatter:on

		final String elemTag;
		final String filename;

		private ReportImage(String elemTagString, String filenameString) {
			this.elemTag = elemTagString;
			this.filename = filenameString;
		}

		/**
		 * Tags match without regard to case; an unknown tag returns null.
		 */
		public static ReportImage parseTag(final String tag) {
			for (ReportImage type : values()) {
				if (type.getElemTag().equalsIgnoreCase(tag)) {
					return type;
				}
			}
			return null;
		}

		String getElemTag() {
			return this.elemTag;
		}

		String getFilename() {
			return this.filename;
		}
	}

}

/*
 * Static helpers for the reports GUI. They compute group-membership matrices with the AlphaFog and
 * KFog algorithms, write node images and bundled report images as resized PNG files, group the
 * visible reports by category, check nodesets for GIS coordinate properties, and look up shapefile
 * attributes for coordinate arrays. A fog computation builds a LinkSet from the graph, runs the
 * algorithm on it, and turns the resulting group list into a matrix whose columns follow the
 * chosen nodeset's order. The image helpers all read or take an image, resize it, and write it as
 * PNG, falling back to a placeholder image. The class keeps no mutable state; the nested types tie
 * reports to Swing menu items and actions.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.fog.algorithms.AlphaFog;
import edu.cmu.casos.fog.algorithms.KFog;
import edu.cmu.casos.fog.convert.GraphToLinks;
import edu.cmu.casos.fog.model.CountFG;
import edu.cmu.casos.fog.model.LinkSet;
import edu.cmu.casos.gis.util.GISAttributeType;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.configuration.OraReport.Category;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.VisualizerUtils;
import edu.cmu.casos.visualizer.VisualizerUtils.ImageData;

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
     * Ends with a separator, so each ReportImage file name can be appended to it directly.
     */
    private static final String REPORTS_IMAGE_FOLDER = OraConstants.IMAGE_FOLDER
            + OraConstants.FILE_SEPARATOR + "reports" + OraConstants.FILE_SEPARATOR;


	/**
	 * The clustered side comes from params.clusterSourceNodes. The same flag selects the nodeset
	 * for the matrix columns and, for non-square graphs, the side GraphToLinks.fromRectangular
	 * builds links for. This keeps the column indices consistent with the clustered nodes.
	 */
	public static float[][] computeAlphaFog(Graph g, DefaultReportStyle.FogParameters params) {
		Nodeset ns = (params.clusterSourceNodes ? g.getSourceNodeset() : g.getTargetNodeset());			
		return createGroupMembership(ns, AlphaFog.doAlphaFog(createLinkSet(g, params), params.alpha, params.iterations));
	}
	
	/**
	 * Same pipeline as computeAlphaFog, except that KFog is given a target group count
	 * (params.groupCount) instead of alpha and an iteration count.
	 */
	public static float[][] computeKFog(Graph g, DefaultReportStyle.FogParameters params) {
        Nodeset ns = (params.clusterSourceNodes ? g.getSourceNodeset() : g.getTargetNodeset()); 
        return createGroupMembership(ns, KFog.doKFog(createLinkSet(g, params), params.groupCount));
	}
	
	/**
	 * A square graph is turned into links by sampling random trees (params.treesPerNode trees of
	 * params.treeSize each). Any other graph is converted directly from its rectangular form for
	 * the side named by clusterSourceNodes.
	 */
	private static LinkSet createLinkSet(Graph g, DefaultReportStyle.FogParameters params) {
		LinkSet linkSet = null;
		if (g.isSquare()) {
		    linkSet = GraphToLinks.randomTrees(g, params.treesPerNode, params.treeSize);			    
		} else {
		    linkSet = GraphToLinks.fromRectangular(g, params.clusterSourceNodes);
		}
		return linkSet;
	}
		
	/**
	 * Returns a groups-by-nodes matrix in which row j is group j and column k is the k-th node of
	 * ns. Cells for nodes that are not members of a group stay 0. For example, 2 groups over 3
	 * nodes give a 2x3 matrix. If group 0 holds only the second node with membership 0.7, its row
	 * is {0, 0.7, 0}.
	 */
	private static float[][] createGroupMembership(Nodeset ns, List<CountFG> groups) {
	    // Initialize lookup
	    Map<OrgNode, Integer> lookup = new HashMap<>();
	    Integer i = 0;
	    // The position of each node in ns iteration order becomes its column index.
	    for (OrgNode n : ns.getNodes()) {
	        lookup.put(n, i++);
	    }
		
		// Initialize result matrix
		float[][] matrix = new float[groups.size()][ns.size()];		
		for (int j=0; j<matrix.length; j++) {
			CountFG group = groups.get(j);
			for (OrgNode n : group.getMembers()) {
				// Every member of every group must be a node of ns. A node missing from the lookup
				// yields null, and unboxing it throws NullPointerException.
				int k = lookup.get(n);
				float value = (float) group.getMembership(n);
				matrix[j][k] = value;	
			}
		}
		
		return matrix;
	}

    /**
     * Always produces a 400x400 PNG at filename. When the node is absent or has no image for
     * dynamicPropertyTag, the placeholder image is written instead. The return value reports
     * whether the write succeeded.
     */
    public static boolean createNodeImageFile(MetaMatrix mm, String nodesetName, String nodeName,
            String dynamicPropertyTag, String filename) {
        // Get image
        OrgNode node = mm.getNode(nodesetName, nodeName);
        if (node == null) {
            return createReportImageFile(
                    ReportImage.NO_IMAGE_AVAILABLE, 400, 400, filename);
        }
        
        ImageData data = VisualizerUtils.getNodeImage(mm, node, dynamicPropertyTag);
        if (data == null) {
            return createReportImageFile(
                    ReportImage.NO_IMAGE_AVAILABLE, 400, 400, filename);
        } else {
            return createImageFile(data, 400, 400, filename);
        }

    }
	
	/**
	 * Any exception from resizing or writing is caught and printed, and the method returns false,
	 * so callers only see the boolean.
	 */
	private static boolean createImageFile(ImageData data, int width, int height, String filename) {
		try {
			BufferedImage scaledImg = VisualizerUtils.resizeImage(data.image, width, height);
			ImageIO.write(scaledImg, "png", new File(filename));
			return true;
		} catch (Exception ex) {
			System.err.println("ReportsUtilities::createImageFile - Exception: "+ex.getMessage());
			return false;
		}
	}

    /**
     * Tags are matched without regard to case. An unknown or null tag falls back to the
     * placeholder, because equalsIgnoreCase(null) is false and parseTag then returns null.
     */
    public static boolean createReportImageFile(String tag, int width,
            int height, String filename) {
        ReportImage img = ReportImage.parseTag(tag);
        if (img == null) {
            img = ReportImage.NO_IMAGE_AVAILABLE;
        }
        return createReportImageFile(img, width, height, filename);
    }

    /**
     * The enum's file path is read relative to the working directory, resized, and written as PNG.
     * Only IOException is caught; it is printed and turned into false, and other runtime
     * exceptions propagate.
     */
    public static boolean createReportImageFile(ReportImage img, int width,
            int height, String filename) {
        try {
            BufferedImage image = ImageIO
                    .read(new File(img.getFilename()));
            image = VisualizerUtils.resizeImage(image, width, height);
            ImageIO.write(image, "png", new File(filename));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
	
    /**
     * Overwrites the file in place and always re-encodes it as PNG, whatever its original format
     * or extension.
     */
    public static boolean resizeImageFile(String filename, int width, int height) {
		try {
			BufferedImage image = ImageIO.read(new File(filename));
			image = VisualizerUtils.resizeImage(image, width, height);
			ImageIO.write(image, "png", new File(filename));
			return true;
		} catch (Exception ex) {
			System.err.println("ReportsUtilities::scaleImageFile - Exception: "+ex.getMessage());
			return false;
		}
    }

    /**
     * A TreeMap keeps the categories in Category's natural order. A report tagged with several
     * categories appears in the list of each one.
     */
    public static Map<Category, List<OraReport>> createCategoryToReportMap(OraController oraController) {
        // Get report list
        List<OraReport> reportList = oraController.getOraMeasuresModel()
                .getReportList();

        // Create category to report mapping
        Map<Category, List<OraReport>> categoryMap =
                new TreeMap<Category, List<OraReport>>();

        for (OraReport oraReport : reportList) {
            // Skip hidden reports
            if (isHiddenReport(oraController, oraReport)) {
                continue;
            }

            // Add reports to category element
            for (Category cat : oraReport.getCategories()) {
                List<OraReport> catReports = categoryMap.get(cat);
                if (catReports == null) {
                    catReports = new ArrayList<OraReport>();
                    categoryMap.put(cat, catReports);
                }

                catReports.add(oraReport);
            }
        }

        // Add custom reports to category element
        List<CustomReport> customReports =
                oraController.getCustomReportsModel().getReportList();

        // Custom reports are not passed through isHiddenReport. put replaces any list already
        // stored under CUSTOM from built-in reports, and CUSTOM gets no entry when there are no
        // custom reports.
        if (!customReports.isEmpty()) {
            categoryMap.put(
                    Category.CUSTOM, new ArrayList<OraReport>(customReports));
        }

        return categoryMap;
    }
    
    /**
     * Checks only the built-in report list and stops at the first visible report. An empty list
     * gives false.
     */
    public static boolean hasAvailableReport(OraController oraController) {
        for (OraReport oraReport : oraController.getOraMeasuresModel().getReportList()) {
            if (isAvailableReport(oraController, oraReport)) {
                return true;
            }
        }
        
        return false;
    }
	
    /**
     * Hidden means null or batch-mode-only. isAvailableReport and createCategoryToReportMap both
     * rely on this one definition.
     */
    public static boolean isHiddenReport(OraController oraController, OraReport oraReport) {

        // Check if the report exists
        if (oraReport == null) {
            return true;
        }

        // Check for batch mode only
        if (oraReport.isBatchModeOnly()) {
            return true;
        }

        return false;
    }

    public static boolean isAvailableReport(OraController oraController, OraReport oraReport) {
        return !isHiddenReport(oraController, oraReport);
    }
    
    /**
     * Determines whether a set of nodesets contains implicit locations.
     * META ORA uses certain naming conventions for agents and organizations in
     * order to identify implied locations. This method determines if a set of
     * nodesets contain any implied locations.
     *
     * @param nodesets list of nodesets to evaluate
     * @return true if the list of nodesets contain implicit locations
     */
     public static boolean hasImplicitLocations(List<Nodeset> nodesets) {
         for (Nodeset nodeset : nodesets) {
             // Only Agent and Organization nodesets are examined, and any one of them that carries
             // a full set of GIS properties is enough. An empty list gives false.
             if (nodeset.getNodesetType() == NodesetType.Agent ||
                     nodeset.getNodesetType() == NodesetType.Organization) {
                 if (hasGisCoordinateNodeProperties(nodeset)) {
                     return true; // Implicit location found
                 }
             }
         }

         return false;
     }
    
    /**
     * Determines whether the specified nodeset has dynamic node properties
     * that represent coordinates on the globe.
     *
     * @param nodeset the nodeset to evaluate
     * @return true if all attribute cues of some GIS attribute type are present
     */
    public static boolean hasGisCoordinateNodeProperties(Nodeset nodeset) {
        // The outer loop returns true for the first GIS attribute type whose cues all exist as
        // node properties. A type with an empty cue list would match at once, because the flag
        // starts true.
        for (GISAttributeType gisAttributeType : GISAttributeType.values()) {
            boolean foundGisAttributes = true;
            for (String lookForProp : gisAttributeType.getAttributeCues()) {
                if (nodeset.getNodeProperty(lookForProp) == null) {
                    foundGisAttributes = false;
                    break; // Stop looking if look for prop is not found
                }
            }

            // If all location attributes are found, return true; otherwise,
            // continue looping and check if the next set of attributes are
            // present.
            if (foundGisAttributes)
                return true;
        }

        return false;
    }
    
    public static String[] getShapefileAttributes(String shapeFilePath, String nameAttribute,
            float[] y, float[] x) {
        // Check for equal lengths
        if (y.length != x.length) {
            return null;
        }

        // Check for empty case
        int size = y.length;
        if (size == 0) {
            return new String[] {};
        }

        // Create point set
        Point2D.Float[] points = new Point2D.Float[size];
        for (int i = 0; i < size; i++) {
            // Each point takes y[i] as its first coordinate and x[i] as its second. For example,
            // y={40.4} and x={-79.9} give the point (40.4, -79.9), and that is the order the
            // shapefile lookup receives.
            points[i] = new Point2D.Float(y[i], x[i]);
        }

        return ShapefileOperations.getShapeInformationForLatLon(
                shapeFilePath, points, nameAttribute);
    }

	/**
	 * Maps the tags used in report definitions to bundled image files. The placeholder lives
	 * directly in the image folder; every other entry lives in its "reports" subfolder.
	 */
	enum ReportImage {
		NO_IMAGE_AVAILABLE           ("noImageAvailable",    OraConstants.IMAGE_FOLDER+"NoImageAvailable.jpg"),
		PATTERN_BARBELL                ("patternBarbell",          REPORTS_IMAGE_FOLDER + "pattern-barbell.png"),
		PATTERN_CLUB					 ("patternClub",          REPORTS_IMAGE_FOLDER + "pattern-club.png"),
		PATTERN_CHAIN					 ("patternChain",          REPORTS_IMAGE_FOLDER + "pattern-chain.png"),
		PATTERN_CHECKERBOARD                ("patternCheckerboard",          REPORTS_IMAGE_FOLDER + "pattern-checkerboard.png"),
		PATTERN_CLIQUE					 ("patternClique",         REPORTS_IMAGE_FOLDER + "pattern-clique.png"),
		PATTERN_HIDDEN_CLIQUE          ("patternHiddenClique",          REPORTS_IMAGE_FOLDER + "pattern-hidden-clique.png"),
		PATTERN_STAR			     ("patternStar",           REPORTS_IMAGE_FOLDER + "pattern-star.png"),
		PATTERN_CYCLE  ("patternCycle",   REPORTS_IMAGE_FOLDER + "pattern-cycle.png"),
		TRIAD_1                              ("triad1",                   REPORTS_IMAGE_FOLDER + "triad-1.png"),
		TRIAD_2                              ("triad2",                   REPORTS_IMAGE_FOLDER + "triad-2.png"),
		TRIAD_3                              ("triad3",                   REPORTS_IMAGE_FOLDER + "triad-3.png"),
		TRIAD_4                              ("triad4",                   REPORTS_IMAGE_FOLDER + "triad-4.png"),
		TRIAD_5                              ("triad5",                   REPORTS_IMAGE_FOLDER + "triad-5.png"),
		TRIAD_6                              ("triad6",                   REPORTS_IMAGE_FOLDER + "triad-6.png"),
		TRIAD_7                              ("triad7",                   REPORTS_IMAGE_FOLDER + "triad-7.png"),
		TRIAD_8                              ("triad8",                   REPORTS_IMAGE_FOLDER + "triad-8.png"),
		TRIAD_9                              ("triad9",                   REPORTS_IMAGE_FOLDER + "triad-9.png"),
		TRIAD_10                             ("triad10",                  REPORTS_IMAGE_FOLDER + "triad-10.png"),
		TRIAD_11                             ("triad11",                  REPORTS_IMAGE_FOLDER + "triad-11.png"),
		TRIAD_12                             ("triad12",                  REPORTS_IMAGE_FOLDER + "triad-12.png"),
		TRIAD_13                             ("triad13",                  REPORTS_IMAGE_FOLDER + "triad-13.png"),
		TRIAD_14                             ("triad14",                  REPORTS_IMAGE_FOLDER + "triad-14.png"),
		TRIAD_15                             ("triad15",                  REPORTS_IMAGE_FOLDER + "triad-15.png"),
		TRIAD_16                             ("triad16",                  REPORTS_IMAGE_FOLDER + "triad-16.png");
		final String elemTag;
		final String filename;
		ReportImage(String elemTag, String filename) { this.elemTag = elemTag; this.filename = filename;	}		
		/**
		 * Scans the constants in declaration order and returns the first one whose tag matches
		 * without regard to case, or null if none matches. Callers in this class substitute
		 * NO_IMAGE_AVAILABLE for null.
		 */
		public static ReportImage parseTag(String elemTag) {
			for (ReportImage i : ReportImage.values()) {
				if (i.getElemTag().equalsIgnoreCase(elemTag)) { return i; }
			}
			return null;
		}
		String getElemTag() { return elemTag; }
		String getFilename() { return filename; }
	}
    
    /**
     * Menu item that keeps a reference to its report so a shared ActionListener can call getReport
     * on the event source. The tooltip is the report description.
     */
    public static class ReportMenuItem extends JMenuItem {
        private OraReport report;
        public ReportMenuItem(OraReport report, ActionListener actionListener) {
            // The label defaults to the report's name. report must be non-null, since its name and
            // description are read here.
            this(report, report.getName(), actionListener);
        }
        
        public ReportMenuItem(OraReport report, String name, ActionListener actionListener) {
            super(name);
            this.report = report;
            this.setToolTipText(report.getDescription());
            addActionListener(actionListener);
        }
        
        public OraReport getReport() {
            return report;
        }
    }
    
    /** 
     * Used to generate OraReports through the menu
     */
    public static class OraControllerReportAction extends AbstractAction {
        private final OraController oraController;
        private final OraReport oraReport;
        
        public OraControllerReportAction(OraController controller, OraReport oraReport, String name) {
            oraController = controller;
            this.oraReport = oraReport;
        
            // An ellipsis is appended to the label, so a name of "Summary" shows as "Summary...".
            // The tooltip is the report description.
            putValue(AbstractAction.NAME, name +"...");
            putValue(AbstractAction.SHORT_DESCRIPTION, oraReport.getDescription());
        }
        
        public OraControllerReportAction(OraController controller, OraReport oraReport) {
            this(controller, oraReport, oraReport.getName());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Hands the report to the controller, which drives generation from here; the action
            // keeps no other state.
            oraController.generateReportsMenu(oraReport);
        }        
    }
}

/*
 * Turns a Visualizer network into image files and sets up ego-network and path views from
 * command-line options. Every writeFileFromImage overload ends in one private method that appends
 * the format's extension and then picks a renderer: the controller's image (or a supplied
 * BufferedImage) for pixel formats, a freehep repaint of the panel for SVG and PDF, and
 * ImageWizard for TIFF. The nested parameter classes hold parsed option values. Node coordinates
 * are stored as attributes before a DynetML export so the layout is kept.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.stream.XMLStreamException;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;

/**
 * Writes images of a Visualizer network in pixel and vector formats.
 */
public class ImageBuilder {


	/**
	 * Each constant pairs a file-chooser description with an extension; ORA reuses the PNG
	 * extension, so ORA output is a .png file and differs from PNG only by the flag passed to
	 * getVisualizerImage.
	 */
	public enum Format {
		PNG("PNG format","png"),
		JPEG("JPEG format","jpg"),
		ORA("ORA-PNG format",PNG.getExtension()),
		PDF("PDF format","pdf"),
		SVG("SVG format (scalable vector graphics)","svg"),
		TIFF("TIFF format","tiff");

		private final String description;
		private final String extension;
		private Format(String description, String extension) {
			this.description = description;
			this.extension = extension;
		}

		public String getDescription() {
			return description;
		}

		public String getExtension() {
			return extension;
		}

		public FileNameExtensionFilter getFilter(){
			return new FileNameExtensionFilter(this.description,this.extension);
		}

		/**
		 * Linear search by exact, case-sensitive description; returns null when nothing matches,
		 * so callers must check the result.
		 */
		public static Format fromDescription(String description) {
			for (Format format: Arrays.asList(Format.values())){
				if (format.getDescription().equals(description)) return format;
			}
			return null;
		}
	}

	public static File writeFileFromImage(ImageParameters parameters,
																				String filename,
																				VisualizerController controller,
																				Format format) throws IOException {
		return writeFileFromImage(parameters, filename, null, controller, format);
	}

	public static File writeFileFromImage(ImageParameters parameters,
																				String filename,
																				VisualizerController controller,
																				Format format,
																				double scaling,
																				boolean grayscale) throws IOException {
		return writeFileFromImage(parameters, filename, null, controller, format, scaling, grayscale);
	}

	/**
	 * No controller or parameters are passed, and SVG, PDF and TIFF read the panel from the
	 * controller, so this overload fits only PNG, JPEG and ORA.
	 */
	public static File writeFileFromImage(String filename, BufferedImage image, Format format) throws IOException {
		return writeFileFromImage(null, filename,image, null, format);
	}

	private static File writeFileFromImage(ImageParameters parameters,
																				 String filename,
																				 BufferedImage imageToWrite,
																				 VisualizerController controller,
																				 Format format) throws IOException {
		return 	writeFileFromImage(parameters, filename, imageToWrite, controller, format, -1, false);
	}

	/**
	 * Returns the File for the possibly extended name: 'net' with PDF becomes 'net.pdf', while
	 * 'net.png' with ORA stays as is because ORA's extension is png. The other overloads pass
	 * scaling -1 and grayscale false unless the caller sets them.
	 */
	private static File writeFileFromImage(ImageParameters parameters,
																				 String filename,
																				 BufferedImage imageToWrite,
																				 VisualizerController controller,
																				 Format format,
																				 double scaling,
																				 boolean grayscale) throws IOException {
		String extension = format.getExtension();
		Boolean oraPNGRequested = false;
		if (format == Format.ORA) {
			oraPNGRequested = true;
		}

		// add an extension if the filename does not have one.
		if (!filename.endsWith("." + extension)) {
			filename += "." + extension;
		}
		File outputFile = new File(filename);

		if (format == Format.PNG ||
				format == Format.JPEG ||
				format == Format.ORA) {

			// The controller renders only when no image was supplied, so a ready image bypasses
			// parameters and scaling.
			if(imageToWrite == null) {
				imageToWrite = controller.getVisualizerImage(parameters, oraPNGRequested, scaling);
			}
			ImageWizard.writePixelImage(imageToWrite, format.getExtension(), outputFile, grayscale);
		} else  if (format == Format.SVG || format == Format.PDF) {
			// Vector and TIFF output ignore parameters and scaling and redraw the live panel as it
			// stands.
			writeVectorImage(controller, format, outputFile, grayscale);
		} else if ( format == Format.TIFF) {
			ImageWizard.writeTiff(controller.getTgPanel(), outputFile, -1, grayscale);
		}

		return outputFile;
	}

	/**
	 * Uses SvgGenerator instead of freehep; any exception from it is printed, not thrown, so the
	 * returned File may not exist.
	 */
	public static File writeSvgInHouseFromImage(String filename, VisualizerController controller) throws IOException {
		String extension = "svg";
		// add an extension if the filename does not have one.
		if (!filename.endsWith("." + extension)) {
			filename += "." + extension;
		}
		File outputFile = new File(filename);
		try {
			SvgGenerator.writeSVG(filename, controller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outputFile;
	}

	/**
	 * The page size is the panel's current on-screen size, not the width and height in
	 * ImageParameters.
	 */
	private static void writeVectorImage(VisualizerController controller, Format format, File outputFile, boolean grayscale) throws IOException {
		Dimension d = controller.getTgPanel().getSize();
		System.out.println(d);
		VectorGraphics graphics;
		if (format.equals(Format.PDF)) {
			// drawString is routed through writeString, and any IOException is printed instead of
			// escaping the paint call.
			graphics = new PDFGraphics2D(outputFile, d) {
				public void drawString(String text, int x, int y) {
					try {
						writeString(text, x, y);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		} else {
			graphics = new SVGGraphics2D(outputFile, d);
		}
		// startExport must come before painting and endExport after it, or the file is not
		// completed.
		graphics.startExport();
		// Grayscale is turned on for this paint only and turned off again so the on-screen view is
		// unchanged.
		if (grayscale) controller.getTgPanel().setGrayscale(true);
		controller.getTgPanel().paintSpeciallyForPDF((Graphics) graphics);
		if (grayscale) controller.getTgPanel().setGrayscale(false);
		graphics.endExport();
	}

	private static void writePixelImage(BufferedImage image, Format format, File outputFile) throws IOException {
		boolean success = ImageIO.write(image, format.getExtension(), outputFile);
		if (!success) {
			throw new RuntimeException("Format: "+format+" could not be found");
		}
	}

	/**
	 * The component is painted into a new opaque RGB image without being resized; areas it does
	 * not paint stay black (zeroed pixels), and anything beyond width by height is cut off.
	 */
	public static BufferedImage createBufferedImage(Component component,
																									int width,
																									int height) {
		BufferedImage bufferedImage = new BufferedImage(width, height,
			BufferedImage.TYPE_INT_RGB);

		component.paint(bufferedImage.createGraphics());

		return bufferedImage;
	}

	/**
	 * Creates a new Visualizer for the given metamatrix.
	 *
	 * @param mm A  DynetML Metamatrix
	 *
	 * @param showVisualizer determines whether or not to show the Visualizer Frame
	 *
	 * @return a VisualizerController instance
	 */
	static VisualizerController createVisualizer(MetaMatrix mm, boolean showVisualizer) {
		return VisualizerFactory.createVisualizer(mm, null, new OraController(null), false, showVisualizer, false);
	}

	public static void writeStaticImage(ImageParameters parameters, Format format,
																			VisualizerController controller) throws IOException {
		ImageBuilder.writeFileFromImage(parameters, parameters.outputFilename, controller, format);
	}

	/**
	 * Coordinates are stored first so the exported DynetML for every nodeset carries x and y
	 * properties.
	 */
	public static void writeXYFile(String xyFilename, VisualizerController controller) throws IOException, XMLStreamException {
		storeXYLocations(controller);
		MetaMatrix mm = controller.getCurrentMetaMatrix();
		MetaMatrixWriter.toDynetML(mm, mm.getNodesets(), null, new File(xyFilename));
	}

	// x and y are lost later if not stored as attributes
	public static void storeXYLocations(VisualizerController controller) {
		// Values are stored as NUMBER properties in string form, so a node at (12.5, 40.0) gets x
		// '12.5' and y '40.0'. Only nodes visible in the panel are touched.
		TGForEachNode action = new TGForEachNode() {
			@Override
			public void forEachNode(TGNode node) {
				Point2D.Double coord = node.getLocation();
				OrgNode orgNode = node.getOrgNode();
				orgNode.addProperty("x", IPropertyIdentity.Type.NUMBER, coord.x + "");
				orgNode.addProperty("y", IPropertyIdentity.Type.NUMBER, coord.y + "");
			}
		};
		controller.getTgPanel().getVisibleNodes().forAllNodes(action);
	}

	/**
	 * The string has three comma-separated parts: nodeset, node and depth. Fewer parts raise
	 * ArrayIndexOutOfBoundsException, and a non-integer depth raises NumberFormatException.
	 */
	public static void showEgoNetwork(VisualizerController controller, String egoNetworkString, boolean isEgoNetworkFilterEdges) {
		String[] idLayerDepth = egoNetworkString.split(",");
		// -egoNetwork agent,0,1
		String nodesetName = idLayerDepth[0];
		String nodeName = idLayerDepth[1];
		int depth = Integer.parseInt(idLayerDepth[2]);

		TGNode node = getTgNode(controller, nodeName, nodesetName);

		// The selection is cleared first so the sphere of influence grows from this one node
		// across all nodesets of the current metamatrix.
		controller.getNodeSelectionList().clear();
		controller.getNodeSelectionList().addNode(node);
		controller.showSphereOfInfluence(depth, controller.getCurrentMetaMatrix().getNodesets(), true, false, false, isEgoNetworkFilterEdges);

	}

	/**
	 * The named nodeset must exist, because its lookup result is used directly.
	 */
	private static TGNode getTgNode(VisualizerController controller, String nodeName, String nodesetName) {
		MetaMatrix mm = controller.getCurrentMetaMatrix();
		OrgNode orgNode = mm.getNodeset(nodesetName).getNode(nodeName);
		return controller.getDrawableNode(orgNode);
	}

	/**
	 * Exactly two entries are required. The first comma part of each entry is passed as the node
	 * name and the second as the nodeset name; both nodes go to showPathsBetweenNodes with 1 as
	 * the first argument.
	 */
	public static void showPathFinder(VisualizerController controller, List pathFinderList) {
		if (pathFinderList.size() != 2 ) throw new RuntimeException("Path finder can only show 2 nodes at a time");

		String nodeInfo1 = (String) pathFinderList.get(0);
		String nodeInfo2 = (String) pathFinderList.get(1);
		String[] nodeInfoArray1 = nodeInfo1.split(",");
		String[] nodeInfoArray2 = nodeInfo2.split(",");
		controller.showPathsBetweenNodes(1,
			getTgNode(controller, nodeInfoArray1[0], nodeInfoArray1[1]),
			getTgNode(controller, nodeInfoArray2[0], nodeInfoArray2[1]), true, false);
	}

	/**
	 * Fields are filled directly from parsed options, and unset ones keep these defaults, such as
	 * a 600 by 400 white image with labels shown and isolates hidden.
	 */
	public static class ImageParameters extends AbstractOptionsParser.OptionsParameters {
		public int width = 600;
		public int height = 400;
		public String backgroundColor = "white";
		public boolean showLabels = true;
		public String showImages = "";
		public int labelFontSize;
		public String entitySize = "small";
		public String outputFilename;
		public String inputFilename;
		public String xyFilename;
		public int timeDelay = 2000;

		public boolean hideIsolates = true;
		public boolean hidePendants = false;
		public boolean hideRecursive = false;
		public List hideIDList;
		public List egoIDList;
		public List pathFinderList;

		public String imageAttribute;
		public String egoNetwork;
		public boolean egoNetworkFilterEdges = false;
		public boolean showSelfLoops = false;
		public boolean showEdgeWeights = true;
		public boolean showArrows = false;

		public boolean makeGrayscale = false;
		public String attributeToColorBy = null; // attribute name
		public String attributeToSizeBy = null;
		public boolean scaleLinkColorToWeight = false;

		public MultiDimensionalLayoutParams mdlParams;

		/**
		 * Null or empty input clears mdlParams. Otherwise the names are cloned so later changes to
		 * the caller's array are not picked up, every name is flagged as an attribute and the
		 * layout is enabled; {age, rank} gives two valueIDs and areAttributes {true, true}.
		 */
		public void setMultiDimensionalAttributes(String[] attributeNames) {
			if (attributeNames == null || attributeNames.length == 0) {
				mdlParams = null;
			} else {
				mdlParams = new MultiDimensionalLayoutParams();
				mdlParams.runLayout = true;
				mdlParams.valueIDs = attributeNames.clone();
				mdlParams.areAttributes = new boolean[mdlParams.valueIDs.length];
				java.util.Arrays.fill(mdlParams.areAttributes, true);
			}
		}

	}

	/**
	 * The arrays start empty and are filled together by setMultiDimensionalAttributes, with one
	 * flag per value ID.
	 */
	public static class MultiDimensionalLayoutParams {
		public boolean runLayout = false;
		public String[] valueIDs = new String[0];
		public boolean[] areAttributes = new boolean[0];
		public boolean normalizeValues = true;
		public boolean showGrid = true;
	}
}

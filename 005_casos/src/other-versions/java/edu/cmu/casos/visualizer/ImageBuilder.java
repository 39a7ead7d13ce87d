/*
 * Writes the current network visualization to image files and adjusts the view before capture.
 * Every writeFileFromImage overload funnels into one private version, which first makes sure the
 * filename ends with the Format's extension and then picks a path. PNG, JPEG and ORA are raster
 * formats: the controller renders the image, or a ready-made one is used, and ImageWizard writes
 * it. SVG and PDF are painted from the graph panel through a FreeHEP vector context, and TIFF is
 * written by ImageWizard straight from the panel. Other helpers store node positions as node
 * properties, select an ego network or a path between two nodes, and hold Format and
 * ImageParameters.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.ImageWizard;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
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

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.svg.SVGGraphics2D;
import org.xml.sax.SAXException;

public class ImageBuilder {

	/**
	 * Delegates with a null image, so the controller always renders the picture, with the default
	 * zoom factor of -1 and no grayscale.
	 */
	public static File writeFileFromImage(ImageParameters parms, String filename, VisualizerController controller, Format format) throws IOException {
		return writeFileFromImage(parms, filename, null, controller, format);
	}

	public static File writeFileFromImage(ImageParameters parms, String filename, VisualizerController controller, Format format, double zoomToFitFactor, boolean grayscale) throws IOException {
		return writeFileFromImage(parms, filename, null, controller, format, zoomToFitFactor, grayscale);
	}

	/**
	 * Passes a null controller, so this overload suits only PNG, JPEG and ORA when an image is
	 * given; SVG, PDF and TIFF all read from the controller.
	 */
	public static File writeFileFromImage(String filename, BufferedImage image, Format format) throws IOException {
		return writeFileFromImage(null, filename, image, null, format);
	}

	private static File writeFileFromImage(ImageParameters parms, String filename, BufferedImage image, VisualizerController controller, Format format) throws IOException {
		// Fills in -1 as the zoom-to-fit factor and false for grayscale, the same defaults every
		// shorter overload ends up with.
		return writeFileFromImage(parms, filename, image, controller, format, -1, false);
	}
	
	private static File writeFileFromImage(ImageParameters parms, String filename, BufferedImage image, VisualizerController controller, Format format, double zoomToFitFactor, boolean grayscale) throws IOException {
		String extension = format.getExtension();
		File file;
		// Only ORA sets this flag, which asks the controller for its NetScenes variant of the PNG
		// rendering.
		Boolean oraNetScenePNG = false;
		
		if (format == Format.ORA) {
			oraNetScenePNG = true;
		}
		// The check is case-sensitive: "net" becomes "net.png", "net.png" is left alone, but
		// "net.PNG" becomes "net.PNG.png".
		if (!filename.endsWith("." + extension)) {
			filename = filename + "." + extension;
		}
		file = new File(filename);
		
		if (format == Format.PNG || format == Format.JPEG || format == Format.ORA) {
			// A caller-supplied image is written unchanged, so parms and zoomToFitFactor only
			// matter when the image is rendered here.
			if (image == null)
				image = controller.getVisualizerImage(parms, oraNetScenePNG, zoomToFitFactor);
			// ORA carries PNG's extension, so it is written as "png" pixel data.
			ImageWizard.writePixelImage(image, format.extension, file, grayscale);
		}
		else if (format == Format.SVG || format == Format.PDF) {
			writeVectorImage(controller, format, file, grayscale);
		}
		else if (format == Format.TIFF) {
			// The -1 matches the default zoom factor used elsewhere here; grayscale is passed
			// through.
			ImageWizard.writeTiff(controller.getTgPanel(), file, -1, grayscale);
		}
		
		return file;
	}
	
	public static File writeSvgInHouseFromImage(String filename, VisualizerController controller) throws IOException {
		String extension = "svg";
		File file;
		if (!filename.endsWith("." + extension)) {
			filename = filename + "." + extension;
		}
		file = new File(filename);
		// Any exception from SvgGenerator is printed and swallowed, so the returned File is handed
		// back even when nothing was written.
		try{
			
			SvgGenerator.writeSVG(filename, controller);
		}catch (Exception e){
			e.printStackTrace();

		}		
		return file;
	}

	private static void writeVectorImage(VisualizerController controller, Format format, File file, boolean grayscale) throws IOException {
		
        VectorGraphics g;
		//I use their special methods in the PDF case
        Dimension dim = controller.getTgPanel().getSize();
        
        System.out.println(dim);
        if (format.equals(Format.PDF)) {
        	// The PDF context overrides the int drawString to use PDFGraphics2D.writeString; an
        	// IOException there is printed and the remaining drawing goes on.
        	g = new PDFGraphics2D(file, dim) {

            	public void drawString(String str, int x, int y)
                {

                    try{
                    	
                        writeString(str, x, y);
                    }
                    catch(IOException ex)
                    {
                        ex.printStackTrace();
                    }
                }
        		
        	};
        }
        else {
        	g = new SVGGraphics2D(file, dim);        	
        } 

		// startExport must come before any painting and endExport after it; the output is
		// completed only by endExport.
		g.startExport();
		
		// Grayscale is a panel-wide setting, so it is switched on just for this paint and switched
		// back off afterwards to leave the live view unchanged.
		if (grayscale) {
			controller.getTgPanel().setGrayscale(true);
		}
		
		controller.getTgPanel().paintSpeciallyForPDF((Graphics)g);
		
		if (grayscale) {
			controller.getTgPanel().setGrayscale(false);
		}

		g.endExport();
        
	}
	
	//Used for pixel formats
	private static void writePixelImage(BufferedImage image, Format format, File file) throws IOException {
		if (!ImageIO.write(image, format.getExtension(), file)) {
			throw new RuntimeException("Format: " + format + " could not be found");
		}
	}
	
	/**
	 * Paints the component into a new opaque RGB image of the given size; anything outside width
	 * by height is clipped and there is no alpha channel.
	 */
	public static BufferedImage createBufferedImage(Component component, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		component.paint(image.createGraphics());
		return image;
	}

	static VisualizerController createVisualizer(MetaMatrix metaMatrix,
			boolean showVisualizer) {
		return VisualizerFactory.createVisualizer(metaMatrix, null, new OraController(null), false, showVisualizer, false);
	}

	public static void writeStaticImage(ImageParameters parms, Format format, VisualizerController visualizerController) throws IOException {
		// The output path is taken from parms.outputFilename, and the Format's extension is
		// appended when it is missing.
		writeFileFromImage(parms, parms.outputFilename, visualizerController, format);
	}

	public static void writeXYFile(String xyFilename, VisualizerController controller) throws IOException, SAXException {
		// Positions must be copied into the node properties before writing, because
		// writeNodesetsToFile saves the meta-matrix and not the panel.
		storeXYLocations(controller);
		controller.getCurrentMetaMatrix().writeNodesetsToFile(new File(xyFilename));
	}

	/**
	 * Only visible nodes are visited; each gets "x" and "y" properties of type "number", with
	 * values as text, so a location of 12.5, 40.0 is stored as "12.5" and "40.0".
	 */
	public static void storeXYLocations(VisualizerController controller) {
		TGForEachNode f = new TGForEachNode() {
			public void forEachNode(TGNode node) {
				Point2D.Double location = node.getLocation();
				OrgNode orgNode = node.getOrgNode();
				orgNode.addProperty("x", "number", location.x + "");
				orgNode.addProperty("y", "number", location.y + "");
			}
		};
		controller.getTgPanel().getVisibleNodes().forAllNodes(f);
	}


	public static void showEgoNetwork(VisualizerController controller, String egoNetworkParm, boolean egoFilterEdges) {
		// Expects "nodeset,node,radius"; "agent,n1,2" selects node n1 of nodeset agent with radius
		// 2. Fewer than three parts throws ArrayIndexOutOfBoundsException and a non-integer radius
		// throws NumberFormatException.
		String[] egoInput = egoNetworkParm.split(",");
		String nodesetName = egoInput[0];
		String nodeName = egoInput[1];
		int sphereOfInfluence = Integer.parseInt(egoInput[2]);
		TGNode node = getTgNode(controller, nodeName, nodesetName);
		// The selection is replaced by just the ego node before showSphereOfInfluence runs over
		// every nodeset of the current meta-matrix.
		controller.getNodeSelectionList().clear();
		controller.getNodeSelectionList().addNode(node);
		controller.showSphereOfInfluence(sphereOfInfluence, controller.getCurrentMetaMatrix().getNodesets(), true, false, false, egoFilterEdges);
	}

	private static TGNode getTgNode(VisualizerController controller,
			String nodeName, String nodesetName) {
		// Looks up the nodeset by name, then the node inside it, and maps that node to its drawn
		// TGNode.
		return controller.getDrawableNode(controller.getCurrentMetaMatrix().getNodeset(nodesetName).getNode(nodeName));

	}

	public static void showPathFinder(VisualizerController controller, List pathFinderList) {
		//TODO: would be nice to be able to do a vector of nodes with length > 2 otherwise why pass in a vector
		if (pathFinderList.size() != 2) {
			throw new RuntimeException("Path finder can only show 2 nodes at a time");
		}
		// Each entry is split on a comma, and part 0 goes in as the node name and part 1 as the
		// nodeset name. Entries therefore read "node,nodeset", the reverse of the ego-network
		// string.
		String startNodeName = (String)pathFinderList.get(0);
		String endNodeName = (String)pathFinderList.get(1);
		String[] startNodeInput = startNodeName.split(",");
		String[] endNodeInput = endNodeName.split(",");
		controller.showPathsBetweenNodes(1, getTgNode(controller, startNodeInput[0], startNodeInput[1]), getTgNode(controller, endNodeInput[0], endNodeInput[1]), true, false);

	}

	public enum Format {
		PNG("PNG format", "png"),
		JPEG("JPEG format", "jpg"),
		/**
		 * ORA reuses PNG's extension, which works only because PNG is declared and built first;
		 * reordering would read a null field.
		 */
		ORA("ORA-NetScenes-PNG format", PNG.extension),
		PDF("PDF format", "pdf"),
		SVG("SVG format (scalable vector graphics)", "svg"),
		TIFF("TIFF format", "tiff"),;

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
		
		public FileNameExtensionFilter getFilter() {
			return new FileNameExtensionFilter(description, extension);
		}
		
		/**
		 * Matches the full description exactly and case-sensitively, for example "PNG format"
		 * gives PNG. It returns null when nothing matches.
		 */
		public static Format fromDescription(String description) {
			for (Format format : Arrays.asList(Format.values())) {
				if (format.getDescription().equals(description)) {
					return format;
				}
			}
			return null;
		}
	}

	/**
	 * The field values are the defaults for a directly built instance, as used by
	 * ImageBuilderMain.create(metaMatrix, filename): 600 by 400 pixels and a 2000 ms delay. The
	 * options parser overwrites most of them.
	 */
	public static class ImageParameters extends AbstractOptionsParser.OptionsParameters {
		public int width = 600;
		public int height = 400;      
		public String backgroundColor = "white";
		public boolean showLabels = true;
		public String showImages = "";
		int labelFontSize;
		public String entitySize = "small";
		public String outputFilename;
		public String inputFilename;
		public String xyFilename;
		public int timeDelay = 2000;  //msec
		public boolean hideIsolates = true;
		public boolean hidePendants = false;
		public boolean hideRecursive = false;
		public List hideIDList;
		public List pathFinderList;
		public String imageAttribute;
		public String egoNetwork;
		public boolean egoNetworkFilterEdges = false;
		public boolean showSelfLoops = false;
		public boolean showEdgeWeights = true;
		public boolean showArrows = false;
		public boolean makeGrayscale = false;
		public String attributeToColorBy = null;
		public String attributeToSizeBy = null;
		public boolean scaleLinkColorToWeight = false;

	}
}

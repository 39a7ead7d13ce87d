/*
 * Renders Swing panels, buffered images and SVG files into raster images and writes them as
 * uncompressed TIFF with a dpi value embedded, as any ImageIO pixel format, or as a looping
 * animated GIF. The String-path TIFF overloads add a ".tiff" suffix and hand off to the File
 * overloads, and the panel overload without a grayscale flag passes false. saveAnimation writes
 * frames in array order through one GIF ImageWriter, calling configure on each frame's metadata to
 * set its delay and, for index 0, add the looping extension. Grayscale output comes from drawing
 * into a TYPE_BYTE_GRAY image.
 */
package edu.cmu.casos.OraUI.controller;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGDiagram;
import com.kitfox.svg.SVGUniverse;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public class ImageWizard {

	public ImageWizard() {

	}

	public static File writeTiff(JPanel component, String path, int dpi) {

		String ext = "tiff";

		// The suffix check is exact and case-sensitive: "chart" becomes "chart.tiff", but
		// "chart.tif" becomes "chart.tif.tiff".
		if (!path.endsWith("." + ext)) {
			path += "." + ext;
		}

		return writeTiff(component, new File(path), dpi);

	}

	/**
	 * WriteTiff: exports Tiff
	 * @param component
	 * @param path
	 * @param dpi
	 * @param grayscale convert image to grayscale
	 * @return
	 */

	public static File writeTiff(JPanel component, String path, int dpi, boolean grayscale) {
		String ext = "tiff";

		if (!path.endsWith("." + ext)) {
			path += "." + ext;

		}

		return writeTiff(component, new File(path), dpi, grayscale);
	}

	public static File writeTiff(JPanel component, File file, int dpi) {
		boolean grayscale = false;
		return writeTiff(component, file, dpi, grayscale);

	}

	public static File writeTiff(JPanel component, File file, int dpi,
			boolean grayscale) {

		try {

			OutputStream out = null;

			// A negative dpi falls back to 72, while zero is kept as given; with dpi 300 the
			// rational written below is 300/1.
			if (dpi < 0) {
				dpi = 72;
			}

			// Both tag numbers receive the same single rational value, so the two extra fields
			// always carry equal resolution.
			int RESOLUTION_UNIT = 282;
			int RESOLUTION_UNIT2 = 283;
			// The file is opened and truncated before any rendering. An IOException here or during
			// encoding is printed and the File is still returned, so the return value does not
			// prove the image was written.
			out = new FileOutputStream(file);

			TIFFEncodeParam param = new TIFFEncodeParam();

			param.setCompression(TIFFEncodeParam.COMPRESSION_NONE);
			TIFFField[] extras = new TIFFField[2];
			int count = 1;
			int type = 5;

			long[][] values = new long[2][2];
			values[0][0] = dpi; // numerator
			values[0][1] = 1; // denominator
			values[1][0] = 0;
			values[1][1] = 0;
			extras[0] = new TIFFField(RESOLUTION_UNIT, type, count, values);
			extras[1] = new TIFFField(RESOLUTION_UNIT2, type, count, values);
			param.setExtraFields(extras);
			ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", out,
					param);

			// The image takes the panel's current size, so the panel must already be laid out with
			// positive width and height; a zero size makes the BufferedImage constructor throw an
			// IllegalArgumentException, which is not caught here.
			int w = component.getWidth(), h = component.getHeight();
			BufferedImage bi;
			if (grayscale) {
				bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			} else {
				bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}

			Graphics2D g = (Graphics2D) bi.getGraphics();

			// paint draws the panel and its children into the off-screen image; in grayscale mode
			// colors are converted as they land in the byte-gray raster.
			component.paint(g);
			encoder.encode(bi);
			out.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return file;

	}

	/**
	 * Writes a tiff file from a BufferedImage
	 * @param image
	 * @param path
	 * @param dpi
	 * @param grayscale
	 * @return
	 */
	public static File writeTiff(BufferedImage image, String path, int dpi,
			boolean grayscale) {
		String ext = "tiff";

		if (!path.endsWith("." + ext)) {
			path += "." + ext;

		}

		return writeTiff(image, new File(path), dpi, grayscale);
	}

	public static File writeTiff(BufferedImage image, File file, int dpi,
			boolean grayscale) {

		try {

			OutputStream out = null;

			if (dpi < 0) {
				dpi = 72;
			}

			int RESOLUTION_UNIT = 282;
			int RESOLUTION_UNIT2 = 283;
			out = new FileOutputStream(file);

			TIFFEncodeParam param = new TIFFEncodeParam();

			param.setCompression(TIFFEncodeParam.COMPRESSION_NONE);
			TIFFField[] extras = new TIFFField[2];
			int count = 1;
			int type = 5;

			long[][] values = new long[2][2];
			values[0][0] = dpi; // numerator
			values[0][1] = 1; // denominator
			values[1][0] = 0;
			values[1][1] = 0;
			extras[0] = new TIFFField(RESOLUTION_UNIT, type, count, values);
			extras[1] = new TIFFField(RESOLUTION_UNIT2, type, count, values);
			param.setExtraFields(extras);
			ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", out,
					param);

			int w = image.getWidth(), h = image.getHeight();
			BufferedImage bi;
			if (grayscale) {
				bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			} else {
				bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}

			// Redraws the source at its own size into a new image of the chosen type, converting
			// it to RGB without alpha or to gray; the caller's image is not modified.
			bi.getGraphics().drawImage(image, 0, 0, w, h, null);

			encoder.encode(bi);
			out.close();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return file;

	}

	/**
	 * Converts an SVG file to a BufferedImage
	 * @param svgFile
	 * @return
	 */
	public static BufferedImage getSvgAsBufferedImage(File svgFile) {

		try {
			SVGUniverse universe = SVGCache.getSVGUniverse();
			URI uri = svgFile.toURI();

			// The diagram is loaded by URI from the universe returned by SVGCache. Its float width
			// and height are truncated to ints, e.g. 120.8 becomes 120, and ARGB keeps transparent
			// areas transparent.
			SVGDiagram diagram = universe.getDiagram(uri);
			BufferedImage bi = new BufferedImage((int) diagram.getWidth(),
					(int) diagram.getHeight(), BufferedImage.TYPE_INT_ARGB);

			Graphics2D g = bi.createGraphics();
			diagram.setIgnoringClipHeuristic(true);
			diagram.render(g);
			return bi;

		} catch (Exception ex) {
			// Any failure, such as an unreadable file, prints the path and stack trace and yields
			// null, so callers must check the result.
			System.out.println(svgFile.getAbsolutePath());
			ex.printStackTrace();

		}
		return null;
	}

	public static BufferedImage getSvgAsBufferedImage(String filename) {
		return getSvgAsBufferedImage(new File(filename));
	}

	public static BufferedImage getImageAsGrayscale(BufferedImage image) {

		int w = image.getWidth();
		int h = image.getHeight();

		// Create a gray image of the same size.
		BufferedImage grayImage = new BufferedImage(w, h,
				BufferedImage.TYPE_BYTE_GRAY);

		// Draw the colored image onto the gray one.
		Graphics g = grayImage.getGraphics();
		// Drawing onto a TYPE_BYTE_GRAY target converts each pixel to gray; the source image is
		// left unchanged.
		g.drawImage(image, 0, 0, null);

		return grayImage;

	}

	/**
	 * Exports pixel-based images (as opposed to vector based like svg)
	 * @param image the image that you want to export
	 * @param fileextension ImageIO format name, e.g. png, gif, jpg, jpeg
	 * @param destination
	 * @param grayscale
	 * @throws IOException
	 */

	public static void writePixelImage(BufferedImage image,
			String fileextension, File destination, boolean grayscale)
			throws IOException {

		try {

			if (grayscale) {
				// Only the local reference is replaced, so the caller's image stays in color.
				image = getImageAsGrayscale(image);
			}

			boolean w = ImageIO
					.write(image, fileextension, destination);

			if (!w) {
				// This exception is caught by the catch block below and passed on to callers
				// as an IOException.
				throw new RuntimeException("Format: " + fileextension
						+ " could not be found");
			}
		} catch (Exception ex) {

			System.out.println(ex);
			// IOExceptions from ImageIO pass through unchanged; any other exception is wrapped
			// with its message and cause, so callers only ever see IOException.
			if (ex instanceof IOException) {
				throw (IOException) ex;
			}
			throw new IOException(ex.getMessage(), ex);
		}

	}

	/**
	 * Creates an animated GIF from a set of image files
	 * @param animationFile
	 * @param filesToAnimate
	 * @throws IOException
	 */

	public static void saveAnimation(File animationFile,
			File[] filesToAnimate)
			throws IOException {

		// Takes the first GIF writer ImageIO offers; the same writer and output stream serve every
		// frame.
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif")
				.next();

		BufferedImage initial;

		// The type is for images having the same color format as the initial
		// image.

		initial = ImageIO.read(filesToAnimate[0]);
		ImageWriteParam param = w.getDefaultWriteParam();

		// The first file is read only to build the metadata passed to prepareWriteSequence, so
		// filesToAnimate must hold at least one readable image; that file is read again as frame 0
		// in the loop.
		ImageTypeSpecifier type = new ImageTypeSpecifier(initial);

		IIOMetadata metaData = w.getDefaultImageMetadata(type, param);

		// Index 0 here also appends the looping application extension to this metadata.
		configure(metaData, "15", 0);
		FileImageOutputStream output = new FileImageOutputStream(animationFile);
		w.setOutput(output);
		// The order matters: setOutput, then prepareWriteSequence, then one writeToSequence per
		// frame, then endWriteSequence before the stream is closed and the writer disposed.
		w.prepareWriteSequence(metaData);

		for (int i = 0; i < filesToAnimate.length; i++) {

			BufferedImage image = ImageIO.read(filesToAnimate[i]);

			ImageWriteParam param2 = w.getDefaultWriteParam();
			// Metadata is rebuilt for each frame from that frame's own image type, so frames need
			// not share a color model; each frame gets delay "12", and frame 0 also gets the
			// looping extension.
			ImageTypeSpecifier type2 = new ImageTypeSpecifier(image);
			IIOMetadata metaData2 = w.getDefaultImageMetadata(type2, param2);

			configure(metaData2, "12", i);

			w.writeToSequence(new IIOImage(image, null, metaData2),
					null);

			System.out.println(i);

		}

		w.endWriteSequence();
		output.close();
		w.dispose();

	}

	public static void configure(IIOMetadata metaData, String delay, int i) {

		// Obtain the root node

		String metaDataFormat = metaData.getNativeMetadataFormatName();

		// Only the native GIF image metadata tree is understood; any other format is rejected
		// before the tree is edited.
		if (!"javax_imageio_gif_image_1.0".equals(metaDataFormat)) {
			throw new IllegalArgumentException(
					"Unfamiliar gif metadata format: " + metaDataFormat);
		}

		Node root = metaData.getAsTree(metaDataFormat);

		// Get the first "GraphicControlExtension" element node of the metadata.

		Node child = root.getFirstChild();

		// Scans only the direct children of the root and stops at the first
		// GraphicControlExtension.
		while (child != null) {
			if ("GraphicControlExtension".equals(child.getNodeName())) {
				break;
			}

			child = child.getNextSibling();
		}

		IIOMetadataNode graphicControlExtensionNode = (IIOMetadataNode) child;

		// Make the changes
		graphicControlExtensionNode.setAttribute("userInputFlag", "FALSE");
		// delayTime is stored as the given string without parsing; the callers in this class pass
		// "15" or "12".
		graphicControlExtensionNode.setAttribute("delayTime", delay);

		// Only metadata configured with index 0 gets the ApplicationExtensions node appended to
		// its root.
		if (i == 0) {
			IIOMetadataNode appEntensionsNode = new IIOMetadataNode(
					"ApplicationExtensions");

			IIOMetadataNode child1 = new IIOMetadataNode("ApplicationExtension");
			child1.setAttribute("applicationID", "NETSCAPE");
			child1.setAttribute("authenticationCode", "2.0");
			// sub-block 1, loop count 0 (LSB, MSB): repeat forever

			byte[] uo = new byte[] { 1, 0, 0 };
			child1.setUserObject(uo);

			appEntensionsNode.appendChild(child1);
			root.appendChild(appEntensionsNode);
		}

		try {
			// Edits to the extracted tree take effect only once it is written back here; an
			// invalid tree is rethrown as an unchecked Error.
			metaData.setFromTree(metaDataFormat, root);
		} catch (IIOInvalidTreeException e) {
			throw new Error(e);
		}

	}

	/**
	 * Builds an animation from 29 numbered PNG frames in one folder and writes it as a GIF beside
	 * them.
	 */
	public static void main(String[] args) {

		String gifpath = "C:\\Documents and Settings\\exampleuser\\My Documents\\New Folder\\foundation.gif";

		File[] nflframes = new File[29];

		for (int i = 8; i < 37; i++) {

			String num = "" + i;

			// Single-digit numbers are zero-padded, so i = 8 gives "foundation_08.png" at index 0
			// and i = 36 gives "foundation_36.png" at index 28.
			if (num.length() < 2) {
				num = "0" + num;
			}
			String filepath = "C:\\Documents and Settings\\exampleuser\\My Documents\\New Folder\\foundation_"
					+ num + ".png";

			nflframes[i - 8] = new File(filepath);

		}

		try {
			saveAnimation(new File(gifpath), nflframes);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

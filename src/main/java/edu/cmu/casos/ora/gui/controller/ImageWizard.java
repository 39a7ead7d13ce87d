/*
 * Renders Swing panels, images and SVG files to pixel images, and writes them as TIFF, JPEG,
 * animated GIF or any format ImageIO supports. The writeTiff overloads lead to two workers. One
 * paints a JPanel and the other redraws a BufferedImage, each into a fresh RGB or gray buffer, and
 * an uncompressed JAI TIFF encoder writes that buffer with the dpi stored as resolution fields.
 * writePixelImage converts to gray first when asked, then sends "jpg" to saveAsJPEG, which sets
 * JFIF density and quality through ImageIO metadata. saveAnimation reads frame files in order and
 * calls configure on each frame's GIF metadata to set its delay and, for the first frame, the
 * looping extension.
 */
package edu.cmu.casos.ora.gui.controller;

import com.kitfox.svg.SVGCache;
import com.kitfox.svg.SVGDiagram;
import com.sun.imageio.plugins.jpeg.JPEGImageWriter;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImageWizard {

    /**
     * Appends ".tiff" only when the path lacks that exact, case-sensitive suffix, so "chart"
     * becomes "chart.tiff" but "chart.TIFF" becomes "chart.TIFF.tiff"; the image is written in
     * color.
     */
    public static File writeTiff(JPanel jp, String filepath, int dpi) {
        String imageFormat = "tiff";
        if (!filepath.endsWith("."+imageFormat))
            filepath = filepath + "." + imageFormat;

        return writeTiff(jp, new File(filepath), dpi, false);
    }

    /**
     * Uses the same suffix rule as the three-argument overload; "out" becomes "out.tiff" and
     * "out.tiff" is left unchanged.
     */
    public static File writeTiff(JPanel jp, String filepath, int dpi, boolean grayscale) {
        String imageFormat = "tiff";
        if (!filepath.endsWith("."+imageFormat))
            filepath = filepath + "." + imageFormat;
        return writeTiff(jp, new File(filepath), dpi, grayscale);
    }

    /**
     * The File is used exactly as given, with no suffix added.
     */
    public static File writeTiff(JPanel jp, File imageFile, int dpi) {
        return writeTiff(jp, imageFile, dpi, false);
    }

    /**
     * Captures the panel at its current size by painting it into a new image, so the panel must
     * already be laid out; a width or height of 0 makes the BufferedImage constructor throw
     * IllegalArgumentException, which is not caught here. I/O failures are only printed, and the
     * File is returned either way.
     */
    public static File writeTiff(JPanel jp, File imageFile, int dpi, boolean grayscale) {
        try {
            // default to 72 dpi when no valid resolution is given
            if (dpi < 0) {
                dpi = 72;
            }

            // 282 and 283 are the TIFF tag numbers for XResolution and YResolution. Each is
            // written as one RATIONAL of dpi over 1, so 300 dpi is stored as 300/1. A dpi of 0 is
            // not replaced above and is stored as 0/1.
            int X_RESOLUTION = 282;
            int Y_RESOLUTION = 283;

            OutputStream out = new FileOutputStream(imageFile);

            TIFFEncodeParam param = new TIFFEncodeParam();
            param.setCompression(TIFFEncodeParam.COMPRESSION_NONE);

            TIFFField[] extras = new TIFFField[2];
            extras[0] = new TIFFField(X_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, new long[][]{{dpi, 1}, {0, 0}});
            extras[1] = new TIFFField(Y_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, new long[][]{{dpi, 1}, {0, 0}});
            param.setExtraFields(extras);


            ImageEncoder enc = ImageCodec.createImageEncoder("TIFF", out, param);

            int w = jp.getWidth();
            int h = jp.getHeight();

            BufferedImage bufferedImage;
            // Pixels the panel does not paint keep the new buffer's initial zero, which is black
            // in both the RGB and the gray type.
            if (grayscale)
                bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            else
                bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics g2 = bufferedImage.getGraphics();
            // JComponent.paint draws the panel, its border and its children into the buffer,
            // starting at the origin.
            jp.paint(g2);
            enc.encode(bufferedImage);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returned even when writing failed, since the exceptions above are only printed.
        return imageFile;
    }

    public static File writeTiff(BufferedImage image, String filepath, int dpi, boolean grayscale) {
        String imageFormat = "tiff";
        if (!filepath.endsWith("."+imageFormat))
            filepath = filepath + "." + imageFormat;
        return writeTiff(image, new File(filepath), dpi, grayscale);
    }

    /**
     * Redraws the given image into a new buffer of the same size instead of encoding it directly.
     * Any source type, such as the ARGB images from getSvgAsBufferedImage, is therefore converted
     * to plain RGB or 8-bit gray before encoding.
     */
    public static File writeTiff(BufferedImage image, File imageFile, int dpi, boolean grayscale) {
        try {
            // default to 72 dpi when no valid resolution is given
            if (dpi < 0)  {
                dpi = 72;
            }

            int X_RESOLUTION=282;
            int Y_RESOLUTION=283;

            OutputStream out = new FileOutputStream(imageFile);

            TIFFEncodeParam param = new TIFFEncodeParam();
            param.setCompression(TIFFEncodeParam.COMPRESSION_NONE);

            TIFFField[] extras = new TIFFField[2];
            extras[0] = new TIFFField(X_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, new long[][]{{dpi,1},{0,0}});
            extras[1] = new TIFFField(Y_RESOLUTION, TIFFField.TIFF_RATIONAL, 1, new long[][]{{dpi,1},{0,0}});
            param.setExtraFields(extras);


            ImageEncoder enc = ImageCodec.createImageEncoder("TIFF", out, param);

            int w = image.getWidth();
            int h = image.getHeight();

            BufferedImage bufferedImage;
            if(grayscale)
                bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            else
                bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

            Graphics g2 =bufferedImage.getGraphics();
            // The target size equals the source size, so this is a straight copy with color
            // conversion; transparent areas of an ARGB source become black on the zeroed buffer.
            g2.drawImage(image,0,0,w,h,null);
            enc.encode(bufferedImage);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    /**
     * Loads the diagram through the universe held by SVGCache and renders it at the diagram's own
     * width and height, truncated to int. The ARGB buffer leaves unpainted areas transparent. Any
     * failure, including a size that truncates to 0, prints the file path and stack trace and
     * returns null, so callers must check for null.
     */
    public static BufferedImage getSvgAsBufferedImage(File file) {
        try {

            SVGDiagram svgDiagram = SVGCache.getSVGUniverse().getDiagram(file.toURI());
            BufferedImage bi = new BufferedImage((int) svgDiagram.getWidth(),
                    (int) svgDiagram.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = bi.createGraphics();
            svgDiagram.setIgnoringClipHeuristic(true);
            svgDiagram.render(g);
            return bi;
        } catch (Exception e) {
            System.out.println(file.getAbsolutePath());
            e.printStackTrace();
            return null;
        }
    }

    public static BufferedImage getSvgAsBufferedImage(String filePath) {
        return getSvgAsBufferedImage(new File(filePath));
    }


    /**
     * Returns a new image and leaves the input unchanged. Drawing onto a TYPE_BYTE_GRAY buffer
     * lets Java2D reduce each pixel to one gray byte; alpha is dropped, and fully transparent
     * pixels stay at the buffer's initial black.
     */
    public static BufferedImage getImageAsGrayscale(BufferedImage image) {
        BufferedImage grey = new BufferedImage(
                image.getWidth(),
                image.getHeight(),
                BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = grey.createGraphics();
        graphics.drawImage(image, 0, 0, null);

        return grey;
    }

    /**
     * Writes "jpg" through saveAsJPEG at 300 dpi and 0.9 quality, and writes every other format
     * through ImageIO. Any exception is printed and passed to the caller as an IOException.
     */
    public static void writePixelImage(BufferedImage image, String formatName, File imageFile, boolean grayscale) throws IOException {
        FileOutputStream fos = null;
        try {
             // Converts before the branch, so the JPEG path and the ImageIO path both receive the
             // gray image.
             if(grayscale)
                 image = getImageAsGrayscale(image);

            if (formatName.equalsIgnoreCase("jpg")) {
                // The FileOutputStream opened here is passed along and closed in this method.
                fos = new FileOutputStream(imageFile);
                try {
                    // The resolution is passed as the string "300"; saveAsJPEG parses it and
                    // writes 300 into the JFIF density fields.
                    saveAsJPEG("300", image, 0.9f, fos);
                } finally {
                    fos.close();
                }
            } else if (!ImageIO.write(image, formatName, imageFile)) {
                throw new RuntimeException("Format: " + formatName + " could not be found");
            }
            fos = null;
        } catch (Exception e) {
            System.out.println(e);
            // IOExceptions are rethrown unchanged; anything else, including the RuntimeException
            // above, is wrapped with its message and cause.
            throw e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e);
        } finally {
            fos = null;
            System.gc();
        }
    }

    /**
     * Works like writePixelImage without the JPEG branch, except that every exception, including
     * an unknown format name, is printed and swallowed, so the caller never sees a failure.
     */
    public static void writePixelImagePNG(BufferedImage image, String formatName, File imageFile, boolean grayscale) throws IOException {
        try {
            if(grayscale)
                image = getImageAsGrayscale(image);


            if (!ImageIO.write(image, formatName, imageFile)) {
                throw new RuntimeException("Format: " + formatName + " could not be found");
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }


    /**
     * Writes the frames in array order with the first GIF writer ImageIO offers. The first file is
     * read twice: once to build the header metadata and again as frame 0. imageFiles must hold at
     * least one readable image, because ImageIO.read returns null for a file it cannot decode and
     * the ImageTypeSpecifier constructor rejects null.
     */
    public static void saveAnimation(File outputFile, File[] imageFiles) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        BufferedImage src = ImageIO.read(imageFiles[0]);
        ImageWriteParam param = writer.getDefaultWriteParam();
        ImageTypeSpecifier imageTypeSpecifier = new ImageTypeSpecifier(src);
        IIOMetadata metadataHeader = writer.getDefaultImageMetadata(imageTypeSpecifier, param);
        // The header metadata is configured as frame 0 with delay "15". GIF delay times are in
        // hundredths of a second, so the per-frame value "12" below shows each frame for 0.12 s.
        configure(metadataHeader, "15", 0);
        ImageOutputStream output = new FileImageOutputStream(outputFile);
        writer.setOutput(output);

        try {
            writer.prepareWriteSequence(metadataHeader);
            int i = 0;
            for (File filename : imageFiles) {
                BufferedImage image = ImageIO.read(filename);
                ImageWriteParam param2 = writer.getDefaultWriteParam();
                ImageTypeSpecifier imageTypeSpecifier2 = new ImageTypeSpecifier(image);
                IIOMetadata frameMetadata = writer.getDefaultImageMetadata(imageTypeSpecifier2, param2);
                // Passing the loop index makes configure add the looping extension to the first
                // frame's metadata only.
                configure(frameMetadata, "12", i);
                writer.writeToSequence(new IIOImage(image, null, frameMetadata), null);
                System.out.println(i);
                i++;
            }
            // The output stream is closed and the writer disposed once the sequence ends.
            writer.endWriteSequence();
        } finally {
            output.close();
            writer.dispose();
        }
    }

    /**
     * Sets the frame delay in the GIF metadata and, for the first frame,
     * adds the NETSCAPE application extension that makes the animation loop.
     *
     * @param metadata the GIF image metadata to modify
     * @param delay the delay time for the frame
     * @param i the index of the frame
     */
    public static void configure(IIOMetadata metadata, String delay, int i) {
        String metaFormatName = metadata.getNativeMetadataFormatName();
        // Only the native GIF image metadata tree is handled; any other format is rejected before
        // anything is changed.
        if (!"javax_imageio_gif_image_1.0".equals(metaFormatName)) {
            throw new IllegalArgumentException(
                    "Unfamiliar gif metadata format: " + metaFormatName);
        }
        Node root = metadata.getAsTree(metaFormatName);
        Node child = root.getFirstChild();
        // Stops at the first GraphicControlExtension child. If the tree has none, child is null
        // after the loop, and the setAttribute calls below throw NullPointerException.
        while (child != null) {
            if ("GraphicControlExtension".equals(child.getNodeName())) {
                break;
            }
            child = child.getNextSibling();
        }
        IIOMetadataNode graphicsControlExtensionNode = (IIOMetadataNode) child;
        graphicsControlExtensionNode.setAttribute("userInputFlag", "FALSE");
        graphicsControlExtensionNode.setAttribute("delayTime", delay);

        if (i == 0) {
            IIOMetadataNode appEntensionsNode = new IIOMetadataNode("ApplicationExtensions");
            IIOMetadataNode child2 = new IIOMetadataNode("ApplicationExtension");
            child2.setAttribute("applicationID", "NETSCAPE");
            child2.setAttribute("authenticationCode", "2.0");
            byte[] uo = new byte[]{
                    1,
                    0,
                    0
            };
            child2.setUserObject(uo);
            appEntensionsNode.appendChild(child2);
            // Edits go to the detached tree, so the metadata object is unchanged until setFromTree
            // writes the tree back below.
            root.appendChild(appEntensionsNode);
        }

        try {
            metadata.setFromTree(metaFormatName, root);
        } catch (IIOInvalidTreeException e) {
            // An invalid tree is rethrown as an Error rather than an Exception, so catch blocks
            // for Exception in callers do not stop it.
            throw new Error(e);
        }
    }

    /**
     * Writes the image as a JPEG with the given resolution and compression quality.
     *
     * @param DPI_String the resolution in dots per inch, or null to keep the default
     * @param save_me the image to write
     * @param compression_quality the quality between 0 and 1; other values keep the default
     * @param fchan the stream to write to
     * @throws IOException if writing fails
     */
    public static void saveAsJPEG(String DPI_String, BufferedImage save_me, float compression_quality, FileOutputStream fchan) throws IOException {
        // The cast ties this method to the JDK's own JPEG writer class, which must be the first
        // writer ImageIO returns for the "jpg" suffix.
        JPEGImageWriter iw = (JPEGImageWriter) ImageIO.getImageWritersBySuffix("jpg").next();
        // The ImageIO stream wraps fchan. Closing it below flushes the data but leaves fchan open,
        // so the caller still owns and closes fchan, as writePixelImage does.
        ImageOutputStream stream = ImageIO.createImageOutputStream(fchan);
        iw.setOutput(stream);
        IIOMetadata imageMetaData = iw.getDefaultImageMetadata(new ImageTypeSpecifier(save_me),null);

        if (DPI_String != null) {
            // Falls back to 96 when DPI_String does not parse; "300" gives 300, while "300dpi"
            // prints a stack trace and gives 96.
            int dpiVal = 96;
            try {
                dpiVal = Integer.parseInt(DPI_String);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String metaDataFormat = "javax_imageio_jpeg_image_1.0";
            IIOMetadataNode root = (IIOMetadataNode) imageMetaData.getAsTree(metaDataFormat); // and get the root of the tree

            // The default JFIF metadata holds one app0JFIF node. Its density attributes are edited
            // on the tree, which is then written back with setFromTree.
            Element density = (Element) root.getElementsByTagName("app0JFIF").item(0);
            // resUnits is set to 1 so viewers read the densities as dots per inch.
            density.setAttribute("resUnits", "1");
            density.setAttribute("Xdensity", Integer.toString(dpiVal));
            density.setAttribute("Ydensity", Integer.toString(dpiVal));
            imageMetaData.setFromTree(metaDataFormat, root);
        }

        JPEGImageWriteParam jpegParams = null;
        // Only values from 0 to 1 take effect. For example, 0.9f sets an explicit quality of 0.9,
        // while -1 leaves jpegParams null, so write uses the writer's defaults.
        if (compression_quality >= 0 && compression_quality <= 1f) {
            jpegParams = (JPEGImageWriteParam) iw.getDefaultWriteParam();
            jpegParams.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);
            jpegParams.setCompressionQuality(compression_quality);
        }
        // The null first argument writes no stream metadata; the density travels in the per-image
        // metadata.
        iw.write(null, new IIOImage(save_me, null, imageMetaData), jpegParams);
        stream.close();
        iw.dispose();
    }

    /**
     * Draws a red 300x600 image with a blue 20-pixel circle whose top-left corner sits at (150,
     * 300), then writes it as PNG to a fixed path; an IOException is only printed.
     */
    public static void main(String[] args) {
        BufferedImage bi = new BufferedImage(300, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D r = (Graphics2D) bi.getGraphics();
        r.setColor(Color.red);
        r.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        r.setColor(Color.blue);
        r.fillOval(bi.getWidth() / 2, bi.getHeight() / 2, 20, 20);
        String imageFormat = "png";

        File imageFile = new File("C:\\Documents and Settings\\someuser\\My Documents\\New Folder\\Image.png");
        try {
            ImageIO.write(bi, imageFormat, imageFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

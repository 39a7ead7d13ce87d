package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.ImageWizard;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

public class VisualizerUtils {

    /**
     * getParent is null for a bare file name, so the path then begins with "null".
     */
    static public void addDefaultImageFolderProperty(PropertyContainer pContainer, MetaMatrix metaMatrix ,boolean isDynamic) {
        File f = new File(metaMatrix.getFileName());
        String csvFileName = metaMatrix.getId();
        String imgFolderPath = f.getParent() + File.separator + csvFileName + " images" + File.separator;
        File imgFolder = new File(imgFolderPath);
        if(imgFolder.exists()) {
            pContainer.addProperty("Image Folder", "Text", "" + csvFileName + " images");
        }else{
            String dynamicFileName = "";
            if(!isDynamic) {
                dynamicFileName = metaMatrix.getId();
            }else{
                dynamicFileName = metaMatrix.getDynamicMetaMatrix().getId();
            }
            imgFolderPath = f.getParent() + File.separator + dynamicFileName + " images" + File.separator;
            imgFolder = new File(imgFolderPath);
            // Both branches store the same value, so the dynamic name is recorded even when its
            // folder is missing.
            if(imgFolder.exists()) {
                pContainer.addProperty("Image Folder", "Text", "" + dynamicFileName + " images");
            }else{
                pContainer.addProperty("Image Folder", "Text", "" + dynamicFileName + " images");
            }
        }
    }

    static public class ImageData {
        public final String imageString;
        public final BufferedImage image;
        public ImageData(String imageString, BufferedImage image) {
            this.imageString = imageString;
            this.image = image;
        }
    }

    /**
     * This method locates an image file for a given node and returns the image from one of
     * the sources: URI, custom (from matrix's property "Image Folder"), or default (from the node image folder)
     * @param matrix the matrix the node belongs to
     * @param node the node whose image is looked up
     * @param propertyName the node property holding the image name
     * @return the image data, or null if the node has no image value
     */
    static public ImageData getNodeImage(MetaMatrix matrix, OrgNode node, String propertyName){
        String imgName = null;
        PropertyContainer pContainer = matrix;
        boolean isDynamic = false;
        if(matrix.getDynamicMetaMatrix()!=null && !matrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            isDynamic = true;
            pContainer = matrix.getDynamicMetaMatrix();
        }
        // Fills in the folder property on first use, so the custom branch below can read it.
        if(pContainer.getProperty("Image Folder")==null) {
            VisualizerUtils.addDefaultImageFolderProperty(pContainer, matrix, isDynamic);
        }
        Property prop = node.getProperty(propertyName);
        if(prop==null) return null;
        imgName = prop.getValue();
        if (imgName == null) return null;

        BufferedImage im = null;

        // A URI value is read as a URL first. If it is not a valid URL, it is retried as a local
        // file path. Read failures leave the image null instead of throwing.
        if(prop.getType().equalsIgnoreCase(IPropertyIdentity.Type.URI.name())) {
            try{
                im = ImageIO.read(new URL(imgName)); // uri source
            }catch(MalformedURLException ex) {
                try{
                    im = ImageIO.read(new File(imgName)); // local file
                }catch(IOException ie){
                    im = null;
                }
            }catch(IOException e) {
                im = null;
            }

        }else {
            StringTokenizer st = new StringTokenizer(imgName,"\\");
            String leadStr = "";
            if(st.countTokens()==1)
                leadStr = "custom";
            else
                leadStr = st.nextToken();
            if(leadStr==null) leadStr = "custom";
            String imageFile = "";
            if(leadStr.equalsIgnoreCase("custom")) {
                File f = new File(matrix.getFileName());
                Property imageFolder = null;
                // This must use the same container choice as the setup above, or the property may
                // be missing and the read would fail.
                if(matrix.getDynamicMetaMatrix()==null || matrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
                    imageFolder = matrix.getProperty("Image Folder");
                }else{
                    imageFolder = matrix.getDynamicMetaMatrix().getProperty("Image Folder");
                }
                imageFile = f.getParent()+File.separator+imageFolder.getValue()+File.separator+imgName;
            }else{
                imageFile = VisualizerConstants.IMAGE_PATH+"node"+ VisualizerConstants.separator+imgName;
            }
            File f1 = new File(imageFile);

            // If the file is .SVG file, load it as SVG image
            try {
                if (f1.getName().toUpperCase().endsWith(".SVG")) {
                    im = ImageWizard.getSvgAsBufferedImage(f1);
                    if (im == null) {
                        throw new RuntimeException ("Input SVG Image could not be read");
                    }
                } else {
                    im = ImageIO.read(f1);
                }
            }catch(IOException e) {
                im = null;
            }catch(RuntimeException e) {
                im = null;
            }
        }
        // The image is null when it could not be loaded; only a missing property or value returns
        // null overall.
        return new ImageData(imgName, im);
    }

    /**
     * Writes the node image into newDirectory as "<nodeId>.<ext>" and returns false when there is
     * no image or the write fails.
     */
    static public boolean copyNodeImageFile(MetaMatrix matrix, OrgNode node, String propertyName, String newDirectory) {
        ImageData imageData = getNodeImage(matrix, node, propertyName);
        if (imageData == null || imageData.image == null) {
            return false;
        }
        // The extension is the text after the last dot. Example: "x.y.jpg" gives "jpg". A name
        // with no dot uses the whole name as the extension, so "png" is used only for an empty
        // name.
        StringTokenizer st = new StringTokenizer(imageData.imageString, ".");
        String extension = "png"; // default
        while (st.hasMoreTokens()) {
            extension = st.nextToken();
        }
        File newImagePath = new File(newDirectory + System.getProperty("file.separator") + node.getId() + "." + extension);

        try {
            if (!ImageIO.write(imageData.image, extension, newImagePath)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns an RGB copy of the given image scaled to the given size,
     * drawn with bilinear interpolation and antialiasing.
     *
     * @param img the original image to be scaled
     * @param w the desired width, in pixels
     * @param h the desired height, in pixels
     * @return a scaled version of the original image
     */
    public static BufferedImage resizeImage(Image img, int w, int h)
    {
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.setComposite(AlphaComposite.Src);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.drawImage(img, 0, 0, w, h, null);
        g2d.dispose();
        return bi;
    }
}

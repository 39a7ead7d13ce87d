package edu.cmu.casos.visualizer;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.controller.ImageWizard;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Static helpers for node images and measure values used by the visualizer; holds no state.
 */
public class VisualizerUtils {
    /**
     * Always sets the image folder property to "<id> images": the meta-matrix id when that folder
     * exists next to the file, else the dynamic meta-matrix id when localImageFolder is set. The
     * folder is not created when absent.
     */
    public static void addDefaultImageFolderProperty(IPropertyContainer container, MetaMatrix metaMatrix,
            boolean localImageFolder) {
        // Check if there is an image folder named after this meta-matrix
        // If so, use it; otherwise fall back to the folder named after the chosen meta-matrix
        File metaMatrixFile = new File(metaMatrix.getFileName());
        String metaMatrixId = metaMatrix.getId();
        String imageFolderStr = metaMatrixFile.getParent() + File.separator
                + metaMatrixId + " images"
                + File.separator;
        File imageFile = new File(imageFolderStr);
        if (imageFile.exists()) {
            container.getOrCreateProperty(
                    OraConstants.IMAGE_FOLDER_PROPERTY).setValue(
                    metaMatrixId + " images");
        } else {
            if (localImageFolder) {
                // With localImageFolder true this needs a non-null dynamic meta-matrix;
                // getNodeImage only passes true in that case.
                metaMatrixId = metaMatrix.getDynamicMetaMatrix().getId();
            }
            imageFolderStr = metaMatrixFile.getParent() + File.separator
                    + metaMatrixId + " images" + File.separator;
            imageFile = new File(imageFolderStr);
            if (imageFile.exists()) {
                container.getOrCreateProperty(
                        OraConstants.IMAGE_FOLDER_PROPERTY).setValue(
                        metaMatrixId + " images");
            } else {
                // No image folder found; the folder name is assigned anyway
                container.getOrCreateProperty(
                        OraConstants.IMAGE_FOLDER_PROPERTY).setValue(
                        metaMatrixId + " images");
            }
        }

    }

    public static class ImageData {
        public final String imageString;
        public final BufferedImage image;

        public ImageData(final String imageString, BufferedImage image) {
            this.imageString = imageString;
            this.image = image;
        }
    }

    /**
     * Returns the image for this node given the image attribute.
     * 
     * If called on a static network, simply use the image folder according to the name of the network/metamatrix.
     * Otherwise, if the display DynamicMetaMatrix is an emulation, the folder is taken from the meta-matrix;
     * otherwise, the folder is named after the dynamic meta-matrix.
     */
    public static ImageData getNodeImage(final MetaMatrix metaMatrix, final OrgNode orgNode,
            String imageAttributeName) {
        IPropertyContainer propertyContainer = null;
        boolean localImageFolder = false;
        // A real dynamic meta-matrix owns the folder property; an emulation or a static network
        // keeps it on the meta-matrix itself.
        if (metaMatrix.getDynamicMetaMatrix() != null
                && !metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
            propertyContainer = metaMatrix.getDynamicMetaMatrix();
            localImageFolder = true;
        } else {
            propertyContainer = metaMatrix;
        }
        // The default is written only once per container, so a folder set earlier is never
        // overwritten here.
        if (propertyContainer.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY) == null) {
            addDefaultImageFolderProperty(
                    propertyContainer, metaMatrix, localImageFolder);
        }
        // Returns null when the node lacks the attribute or its value is null. Otherwise the
        // result is non-null, but its image may still be null if reading failed.
        IProperty imageProperty = orgNode.getProperty(imageAttributeName);
        if (imageProperty == null) {
            return null;
        }
        final String imageIdentifey = imageProperty.getValue();

        if (imageIdentifey == null) {
            return null;
        }

        BufferedImage image = null;
        // A URI value is tried as a URL first; a malformed URL falls back to a local file path.
        // Read errors are swallowed and leave the image null.
        if (imageProperty.getIdentity().getType() == IPropertyIdentity.Type.URI) {
            try {

                image = ImageIO.read(new URL(imageIdentifey));
            } catch (MalformedURLException e) {
                try {
                    image = ImageIO.read(new File(imageIdentifey));
                } catch (IOException ee) {
                    //nop
                }
            } catch (IOException e) {
                //nop
            }
        } else {
            /*
			 * Using "\" as the delimiter, if there are more than 1 tokens, then there is a
			 * special parent folder set for this image (ie. ... blah\W.png).
			 * 
			 * If there is not one, search for this image within the "custom" image folder.
			 */
            StringTokenizer fileStrTknzr = new StringTokenizer(imageIdentifey, "\\");
            String custOrDefParentDir = null;
            // If there is 1 token this file is using the "custom" image folder.
            if (fileStrTknzr.countTokens() == 1) {
                // A name like "W.png" has one token and resolves under the custom folder.
                // "sub\W.png" takes "sub" as its parent and resolves under the built-in node image
                // path.
                custOrDefParentDir = "custom";
            } else { // If there is more than one token have to get the parent directory
                custOrDefParentDir = fileStrTknzr.nextToken();
            }
            // If the parent is null then we can just use the custom image folder.
            if (custOrDefParentDir == null) {
                custOrDefParentDir = "custom";
            }

            String imageFileLoc = null;

            // Get the correct property depending on whether the meta-matrix is static or dynamic.
            if (custOrDefParentDir.equalsIgnoreCase("custom")) {
                File metaMatrixFile = new File(metaMatrix.getFileName());
                IProperty customImgDirProp = null;
                if (metaMatrix.getDynamicMetaMatrix() == null
                        || metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
                    customImgDirProp = metaMatrix.getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                } else {
                    customImgDirProp = metaMatrix.getDynamicMetaMatrix().getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                }
                // Depends on the folder property set above. The full identifier is appended, so a
                // "custom\W.png" value keeps its prefix in the path.
                imageFileLoc = metaMatrixFile.getParent() + File.separator + customImgDirProp.getValue() + File.separator + imageIdentifey;
            } else {
                imageFileLoc = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator
                        + imageIdentifey;
            }
            // ^ This section assigns the image file location to be used to search for the
            // image icon.
            final File imageFile = new File(imageFileLoc);

            try {
                // SVG files are rasterised separately because ImageIO has no SVG reader. A failed
                // SVG read leaves the image null, like any other read error.
                if (imageFile.getName().toUpperCase().endsWith(".SVG")) {
                    image = ImageWizard.getSvgAsBufferedImage(imageFile);
                    if (image == null) {
                        throw new RuntimeException("Input SVG Image could not be read");
                    }
                } else {
                    image = ImageIO.read(imageFile);
                }
            } catch (IOException e) {
                //nop
            } catch (RuntimeException e) {
                //nop
            }
        }

        return new ImageData(imageIdentifey, image);
    }

    /**
     * returns boolean
     * true -> successful copy
     * false -> un-successful copy
     * <p/>
     * This method is in charge of copying node icons for graphs.
     */
    public static boolean copyNodeImageFile(final MetaMatrix metaMatrix, OrgNode node, String imgAtr, String location) {
        // Returns false when the node has no image attribute or its image failed to load.
        ImageData imgData = getNodeImage(metaMatrix, node, imgAtr);

        if (imgData == null || imgData.image == null) {
            return false;
        }
        // The output format is the text after the last '.', e.g. "a\b.W.png" gives "png". A value
        // without '.' gives the whole value as the format, not "png".
        StringTokenizer st = new StringTokenizer(imgData.imageString, ".");
        String outputExt = "png";
       
        while (st.hasMoreTokens()) {
            outputExt = st.nextToken();
        }
      
		File f = new File(location + System.getProperty("file.separator") + node.getId() + "." + outputExt);

		/*
		 * writes the bufferedImage to the File handle f(outputfile) by using the outputExt
		 * (i.e. format of the output file).
		 */
        try {
            // ImageIO.write returns false when no writer exists for the format.
            return ImageIO.write(imgData.image, outputExt, f);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }

    }

    public static BufferedImage resizeImage(Image oldImage, int w, int h) {
        // TYPE_INT_RGB has no alpha channel, so transparent source pixels end up opaque in the
        // result.
        BufferedImage resizedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = resizedImage.createGraphics();
        graphics.setComposite(AlphaComposite.Src);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.drawImage(oldImage, 0, 0, w, h, null);
        graphics.dispose();
        return resizedImage;
    }

    /**
     * Returns TreeSet of values for the corresponding property in the OrgNodes
     * 
     * @param propertyName
     * 
     * @return TreeSet that should represent all possible values for the
     *         property. If every present value is a number, a TreeSet of Floats
     *         is returned; otherwise missing properties are represented by the string
     *         " Lacks an Attribute value"
     * 
     */
    public static TreeSet getPropertyValues(final String propertyName,
            final MetaMatrix metaMatrix) {
        // If every present value parses as a float, returns the Float set; otherwise returns the
        // string set, which also holds the placeholder for nodes lacking the property. Parsing
        // stops after the first non-numeric value.
        final Iterable<OrgNode> orgnodes = metaMatrix.getAllNodes();
        final String MissingProperty = "does not exist";
        TreeSet propertyValues = new TreeSet();
        TreeSet fpPropertyValues = new TreeSet();
        boolean propertyIsFP = true;

        for (OrgNode orgnode : orgnodes) {
            String orgValue = orgnode.getPropertyValue(propertyName);
            if (orgValue != null) {
                if (propertyIsFP) {
                    try {
                        fpPropertyValues.add(Float.parseFloat(orgValue));
                    } catch (NumberFormatException ignore) {
                        propertyIsFP = false;
                    }
                }
            } else {
                orgValue = " Lacks an Attribute value";
            }
            // orgValue was already replaced above when null, so this branch never runs.
            if (orgValue == null) {
                orgValue = MissingProperty;
            }
            propertyValues.add(orgValue);
        } // for loop

        if (propertyIsFP) {
            return fpPropertyValues;
        }
        return propertyValues;
    }

    /**
     * Returns measureValues for the corresponding measure in the OrgNodes
     * 
     * @param measureName
     * 
     * @return TreeSet (Float) of values
     * 
     */
    public static Collection<Float> getMeasureValues(String measureName, 
    		final MetaMatrix metaMatrix, OraMeasuresModel oraMeasureModel) {
    	// Computes the measure on the unchanged meta-matrix with no options, then collects the
    	// stored values.
    	return getMeasureValues(measureName, null, metaMatrix, null, oraMeasureModel);
    }
    
    /**
     * Reads values already attached to nodes. Duplicates collapse in the TreeSet, and nodes
     * without the measure are skipped.
     */
    private static Collection<Float> getMeasureValues(String measureName, final MetaMatrix metaMatrix) {

        TreeSet measurevalues = new TreeSet();
        for (OrgNode node : metaMatrix.getAllNodes()) {
            IMeasure measure = node.getMeasure(measureName);
            if (measure == null) {
                continue;
            }
            measurevalues.add(measure.getValue());
        }
        return measurevalues;
    }
    
    public static Collection<Float> getMeasureValues(String measureName, String[] options, 
    		final MetaMatrix metaMatrix, List<Graph> changeGraphs, OraMeasuresModel oraMeasureModel) {
    	// Returns null when computation fails, so callers must handle null as well as an empty
    	// collection.
    	if (computeMeasure(metaMatrix, changeGraphs, measureName, options, true, oraMeasureModel)) {
    		return getMeasureValues(measureName, metaMatrix);
    	} else {
    		return null;
    	}
    }
    
    /**
     * Rounds the value through the display formatter and back. NumberFormat uses the default
     * locale, so the formatter and the parser must agree on the decimal separator.
     */
    public static float formatMeasureValue(float originalValue) {
    	String formattedString = CasosNumberFormat.format(originalValue);
    	try {
    		return NumberFormat.getInstance().parse(formattedString).floatValue();
    	} catch (ParseException e) {
    		e.printStackTrace();
    		return Float.NaN;
    	}
    }

    /**
     * Computes the measure with the given id on every node in the given
     * MetaMatrix. Attaches the appropriate measure to each of the nodes if everything
     * is OK.
     * 
     * @param metaMatrix
     *            The MetaMatrix to be processed.
     * @param changeGraphs
     *            If not empty, the measure is computed on a deep copy of the
     *            MetaMatrix built from these graphs.
     * @param measureId
     *            The id of the measure to be computed.
     * @param options
     *            Optional measure parameters, in key-value pairs.
     * @param showErrors
     *            Warn user if error exists
     * @param oraMeasureModel 
     *            Used to look up the display name of the measure.
     * 
     * @return Whether or not the measure was computed without error.
     * 
     * @see edu.cmu.casos.metamatrix.interfaces.IMeasure
     */
    public static boolean computeMeasure(MetaMatrix metaMatrix, List<Graph> changeGraphs, 
    		String measureId, String[] options, boolean showErrors, OraMeasuresModel oraMeasureModel) {
    	MetaMatrix measureMatrix = metaMatrix;
		if (changeGraphs != null && changeGraphs.size() > 0) {
			// The measure is computed on a copy built from changeGraphs, but the values are still
			// attached to nodes of the original meta-matrix below.
			measureMatrix = metaMatrix.getDeepCopy(changeGraphs);
		}
        Algorithms.MeasureValue value = Measures.computeMeasure(measureMatrix, measureId,
                options);
        Map<String, String> measureOptions = null;
        if (options!= null) {
        		measureOptions = new HashMap<String, String>();
        		int position = 0;
        		// options must be key/value pairs of even length; an odd length throws
        		// ArrayIndexOutOfBoundsException on the last value. Pairs with a null key or value
        		// are dropped.
        		while(position < options.length) {
        			String key = options[position++];
        			String val = options[position++];
        			if (key != null && val != null) {
        			measureOptions.put(key, val);
        			}
        		}
        }
        // Error checking
        String measureName =  oraMeasureModel.getMeasureName(measureId);
        // With showErrors false, an error returns false without warning the user.
        boolean error = value == null || value.errorMessage != null;
        if (error) {
            if (showErrors) {
        	JOptionPane.showMessageDialog(
                        null, 
                        "Could not compute " + measureName
                        + ". This can occur if a required input network is missing.");
            }
             return false;
        }else{

        // Process measures -- skipping node levels that are missing
        	value.scale();
	        if (value.nodeLevel != null) {
	        	// The maximum is computed but never used afterwards.
	        	double maxValue = 0;
	            for (int h = 0; h < value.nodeLevel.length; h++) {
	                if (value.nodeLevel[h] == null) {
	                    continue;
	                }
	                for (int i = 0; i < value.nodeLevel[h].values.length; i++) {
	                	// Float.parseFloat expects '.' decimals, so this relies on
	                	// CasosNumberFormat producing that form.
	                	float currentValue = Float.parseFloat(CasosNumberFormat.format(value.nodeLevel[h].values[i]));
	                	if (currentValue > maxValue) {
	                		maxValue = currentValue;
	                	}
	                }
	            }
	            for (int g = 0; g < value.nodeLevel.length; g++) {
	                if (value.nodeLevel[g] == null) {
	                    continue;
	                }
	                Nodeset nodeset = metaMatrix.getNodeset(value.nodeLevel[g].name);
	                
	                for (int i = 0; i < value.nodeLevel[g].values.length; i++) {
	                	
	                    float currentValue = Float.parseFloat(CasosNumberFormat.format(value.nodeLevel[g].values[i]));
	                	
	                    // Value i goes to node i of the nodeset with the same name, so the
	                    // measure's value order must match the nodeset's node order.
	                    nodeset.getNode(i).addMeasure(measureId, metaMatrix, measureOptions, currentValue);

	                }
	            }
	        }
	        return true;
        }
    }

}

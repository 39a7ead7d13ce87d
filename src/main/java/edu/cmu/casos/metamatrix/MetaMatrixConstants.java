/*
 * Holds shared metamatrix constants: an Image Folder text property identity and a settable nodeset
 * size limit.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class MetaMatrixConstants {
	public static final PropertyIdentity IMAGE_FOLDER_PROPERTY = 
		new PropertyIdentity("Image Folder", IPropertyIdentity.Type.TEXT, true);

	public static int NODESET_SIZE_LIMIT = 0;
}

/*
 * Holds the path of the tagged text viewer's XML menu file, built from the ORA files prefix, an
 * xml folder and the file separator, and returns it through a static getter.
 */
package edu.cmu.casos.taggedTextViewer;

import edu.cmu.casos.ora.OraConstants;

public class TaggedTextViewerConstants {
    //***** Constants ************************************************************************************************
    private static final String TAGGED_TEXT_VIEWER_MENU_FILE = OraConstants.ORAFILES_PREFIX+"xml" + OraConstants.FILE_SEPARATOR + "TaggedTextViewer_menus.xml";
    
    /*** GETTERS ***************************************************************************************************/
    public static String getTaggedTextViewerMenuFile() {
    	return TAGGED_TEXT_VIEWER_MENU_FILE;
    }
}

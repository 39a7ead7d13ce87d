package edu.cmu.casos.metamatrix.dynetml;

import edu.cmu.casos.metamatrix.Nodeset;

import java.io.File;

/**
 * Dynetml utilities
 */
public class DynetmlUtils {

    /**
     * True when ns0's type comes first or the types are equal; this is the same enum-order test
     * that decides transposition in the reduced form handler.
     */
    public static boolean isReducedFormOrder(final Nodeset ns0, final Nodeset ns1) {
        return ns0.getNodesetType().compareTo(ns1.getNodesetType()) <= 0;
    }

    public static String getFilenameNoExtension(final String filename) {
        if (filename == null) return "";
        // Get the filename
        final File file = new File(filename);
        String name = file.getName();
        if (name.isEmpty()) return "";
        // Remove any path preceding the filename
        name = name.substring(name.lastIndexOf(File.separator)+1, name.length());
        // Get the last "." to remove the file extension
        int extIndex = name.lastIndexOf(".");
        // If there is no extension, return the name as is
        return extIndex < 0 ? name : name.substring(0,extIndex);
    }
}

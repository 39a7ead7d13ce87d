/*
 * Imports a graph from a file into an existing MetaMatrix through native code, between given
 * source and target nodesets, and returns a String from that call. The shorter overload delegates
 * to the native form with both missing-node flags off. Format maps a file name or extension to a
 * known import format.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

public class DataImport {

    static {
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Delegates with addMissingSources and addMissingTargets both false.
     */
    public static String addGraphFromFileToMetaMatrix(String fileName, String graphName, MetaMatrix mm,
                                               Nodeset sourceNodeset, Nodeset targetNodeset, String properties)
            throws DuplicateGraphException {

        return addGraphFromFileToMetaMatrix(fileName, graphName, false, false, mm, sourceNodeset, targetNodeset, properties);
    }

    public static native String addGraphFromFileToMetaMatrix(String fileName, String graphName,
                                                      boolean addMissingSources, boolean addMissingTargets,
                                                      MetaMatrix mm, Nodeset sourceNodeset, Nodeset targetNodeset,
                                                      String properties) throws DuplicateGraphException;

    public static native boolean penLinkImportPostProcess(MetaMatrix mm);

    /**
     * Lookup scans the constants in declaration order and returns the first whose extension
     * matches, ignoring case. For example, "CSV" gives TEXT_DELIMITED, "##h" gives UCINET_BINARY
     * and an unknown extension gives null.
     */
    public enum Format {
        TEXT_DELIMITED ("raw", "Text delimited", "txt", "raw", "csv"),
        UCINET_DL ("dl", "UCINET text format", "dl"),
        UCINET_BINARY ("ucinet", "UCINET binary format", "##d", "##h"),
        EXCEL ("excel", "Excel files", "xlsx");

        public String tag;
        public String description;
        public String[] extensions;

        Format(String tag, String description, String... extensions) {
            this.tag = tag;
            this.description = description;
            this.extensions = extensions;
        }

        public static Format fromFilename(String path) {
            String ext = FileUtils.getExtension(path, false);
            return fromExtension(ext);
        }

        /**
         * ext must not be null, since equalsIgnoreCase is called on it; the result is null when no
         * format lists the extension.
         */
        public static Format fromExtension(String ext) {
            for (Format format : values()) {
                for (String formatExt : format.extensions) {
                    if (ext.equalsIgnoreCase(formatExt)) {
                        return format;
                    }
                }
            }
            return null;
        }
    }
}

/*
 * Native bindings that read networks from files into a meta-network, plus a Format enum that maps
 * file extensions to the input formats the importer accepts.
 */
package edu.cmu.casos.dll;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.FileUtils;

public class DataImport
{
    static
    {
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Possible data input formats.
     */
    public enum Format
    {
        TEXT_DELIMITED("raw", "Text delimited", "txt", "raw", "csv", "tsv"),
        UCINET_DL("dl", "UCINET text format", "dl"),
        UCINET_BINARY("ucinet", "UCINET binary format", "##d", "##h"),
        EXCEL("excel", "Excel files", "xlsx");

        public String tag;
        public String description;
        public String[] extensions;

        Format(String tag, String description, String... extensions)
        {
            this.tag = tag;
            this.description = description;
            this.extensions = extensions;
        }

        /**
         * Looks up the format from the file name's extension as returned by
         * FileUtils.getExtension.
         */
        public static Format fromFilename(String filename)
        {
            return fromExtension(FileUtils.getExtension(filename, false));
        }

        /**
         * Compares case-insensitively against each format in declaration order and returns the
         * first match, so "CSV" maps to TEXT_DELIMITED; an unknown extension gives null.
         */
        public static Format fromExtension(String extension)
        {
            for (Format format : Format.values())
            {
                for (String ext : format.extensions)
                {
                    if (extension.equalsIgnoreCase(ext)) return format;
                }
            }
            return null;
        }
    }

    /**
     * Forwards with isSparse and canImportToSetL both false.
     */
    public static String addGraphFromFileToMetaMatrix(String file, String graphName, MetaMatrix metaMatrix, Nodeset nodeset1, Nodeset nodeset2, String author) throws DuplicateGraphException {
        return addGraphFromFileToMetaMatrix(file, graphName, false, false, metaMatrix, nodeset1, nodeset2, author);
    }
    public static native String addGraphFromFileToMetaMatrix(String file, String graphName, boolean isSparse, boolean canImportToSetL,
            MetaMatrix metaMatrix, Nodeset nodeset1, Nodeset nodeset2, String author) throws DuplicateGraphException;
    public static native boolean penLinkImportPostProcess(MetaMatrix metaMatrix);
    public static native MetaMatrix loadDynetml(String metanetworkPath);
}

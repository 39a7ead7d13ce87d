package edu.cmu.casos.OraUI;

import edu.cmu.casos.util.FileUtils;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Describes various file formats we may encounter.  Primarily this enum
 * is a convenient way to access information about a file format
 * 
 */
public enum OraFileFormats {

    /**
     * Several formats share "xml". Lookup by extension returns the first matching constant, so an
     * .xml file always resolves to DYNETML_FORMAT and never to the later xml-based formats.
     */
    DYNETML_FORMAT("dynetml", "DyNetML files", "xml", "dynetml"),
    RAW_FORMAT("raw", "Raw files", "txt", "raw"),
    DL_FORMAT("dl", "UCINET Text (DL) files", "dl"),
    /**
     * The literal "##h" and "##d" extensions are matched exactly as written, both for lookup and
     * in the file filter.
     */
    UCINET_FORMAT("ucinet", "UCINET Binary (##h/##d) files", "##h", "##d"),
    CSV_FORMAT("csv", "CSV files", "csv"),
    PATHFINDER_FORMAT("lo", "PathFinder files", "lo"),
    GRAPHML_FORMAT("graphml", "GraphML files", "graphml"),
    GMU_PYTHIA_FORMAT("slt", "GMU Pythia files", "slt"),
    GMU_CAESAR_FORMAT("cae", "GMU Caesar III files", "cae"),
    PAJEK_FORMAT("pajek", "Pajek files", "net", "paj"),
    PERSONAL_BRAIN_FORMAT("personal brain", "Personal Brain files", "xml"),
    TAVI_FORMAT("tavi", "TAVI files", "xml"),
    C3TRACE_FORMAT("c3trace", "C3Trace files", "xls"),
    XML("xml", "XML files", "xml"),
    GOOGLE_EARTH_MAPS("Google Earth/Maps", "Google Earth or Map files", "kml"),
    CMAP_TOOLS("CmapTools", "CmapTools (CXL) files", "cxl");

    private String tagName;
    private String description;
    private String[] extensions;
    private String extensionDescription;
    private FileFilter fileFilter;

    private OraFileFormats(String tagName, String description, String... extensions) {
        this.tagName = tagName;
        this.description = description;
        this.extensions = extensions;
        this.extensionDescription = createExtensionDescription(this.description, this.extensions);
        // The filter is built inside the constructor, so its fields must already be set when it
        // reads the description and extensions.
        this.fileFilter = new FileFormatFilter(this);
    }

    public String getTagName() {
        return tagName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the internal array itself, so changes made by a caller would affect lookup and
     * matching.
     */
    public String[] getExtensions() {
        return extensions;
    }

    public String getExtensionDescription() {
        return extensionDescription;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    /**
     * <p/>
     * Creates a file extension description for use in File filters.
     *
     * @param description  A text description of the file type, e.g.
     *                     "DyNetML files".
     * @param extensions   Extensions that correspond to this file extension, e.g.
     *                     "xml" and "dynetml".
     * @return A file extension description suitable for use in file chooser
     *         filters, e.g. "PathFinder files (*.lo)".
     */
    public static String createExtensionDescription(String description, String[] extensions) {
        StringBuffer myDescription = new StringBuffer(description);
        myDescription.append(" (");
        // Build the extensions text
        if (extensions.length == 0) {
            myDescription.append("*.*");
        } else {
            for (int i = 0; i < extensions.length; i++) {
                myDescription.append("*");
                // An extension that already starts with "." is not prefixed again; "lo" and ".lo"
                // both give "*.lo". An empty extension would throw at charAt.
                if (extensions[i].charAt(0) == '.') {
                    myDescription.append(extensions[i]);
                } else {
                    myDescription.append("." + extensions[i]);
                }
                if (i < extensions.length - 1) {
                    myDescription.append(";");
                }
            }
        }
        myDescription.append(")");
        return myDescription.toString();
    }

    /**
     * <p/>
     * Returns the format that can use the given file name.
     *
     * @param fileName A file name, e.g. "layout.lo".
     * @return The format that can use the given file name, e.g. PATHFINDER_FORMAT.
     *         Returns null if no format can use the file name.
     */
    public static OraFileFormats getFormatForFile(String fileName) {
    	if (fileName == null) {
    		return null;
    	}
    	
        // Check each of the formats
        try {
	        // Extensions are compared without case, so "LAYOUT.LO" finds PATHFINDER_FORMAT.
	        String extension = FileUtils.getExtension(fileName, false);
	    	for (OraFileFormats format : values()) {
	    		for (String ext : format.getExtensions()) {
	    			if (ext.equalsIgnoreCase(extension)) {
	    				return format;
	    			}
	    		}
	    	}
        } catch (StringIndexOutOfBoundsException e) {
        	// No extension
        	return null;
        }
        return null;
    }

    /**
     * Filters for loading a specific format of file into ORA
     * 
     */
    public static class FileFormatFilter extends FileFilter {
        private final FileNameExtensionFilter filter;
        private final String description;
        private final OraFileFormats format;

        public FileFormatFilter(OraFileFormats format) {
            this.format = format;
            // The description shown in file choosers includes the extension list, e.g. "CSV files
            // (*.csv)", while the wrapped filter keeps the plain description.
            this.description = createExtensionDescription(format.getDescription(), format.getExtensions());
            this.filter = new FileNameExtensionFilter(format.getDescription(), format.getExtensions());
        }

        public OraFileFormats getFormat() {
            return format;
        }

        @Override
        public boolean accept(File file) {
            return this.filter.accept(file);
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}

/*
 * Lists the supported file formats, each with a tag, a description and one or more extensions, and
 * builds for each a display label and a Swing file filter when the constant is created. Static
 * lookups map a filename to a format by its extension, checking DyNetML first. They also map a
 * chooser's filter back to its format by identity and treat CSV, TSV and XLSX as table formats.
 */
package edu.cmu.casos.ora;

import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum OraFileFormat {
	// NOTE: the first extension listed is the one returned by getExtension()
	RAW("raw", "Raw files", "txt", "raw"),
	CSV("csv", "CSV files", "csv"),
	TSV("tsv", "TSV files", "tsv"),
	XLSX("xlsx", "Microsoft Excel", "xlsx"),
	XML("xml", "XML files", "xml"),
	JSON("json", "JSON files", "json"),
	DYNETML("dynetml", "DyNetML files", "xml", "dynetml", "zip"),
	GRAPHML("graphml", "GraphML files", "graphml"),
	UCINET_TEXT("dl", "UCINET Text (DL) files", "dl"),
	UCINET_BINARY("ucinet", "UCINET Binary (##h/##d) files", "##h", "##d"),
	VNA("vna", "NetDraw (.vna)", "vna"),
	PATHFINDER("lo", "PathFinder files", "lo"),
	GMU_PYTHIA("slt", "GMU Pythia files", "slt"),
	GMU_CAESAR("cae", "GMU Caesar III files", "cae"),
	PAJEK("pajek", "Pajek files", "net", "paj"),
	PERSONAL_BRAIN("personal brain", "Personal Brain files", "xml"),
	THING_FINDER("thing finder", "Thing Finder files", "xml"),
	TAVI("tavi", "TAVI files", "xml"),
	C3TRACE("c3trace", "C3Trace files", "xlsx"),
	CMAP_TOOLS("CmapTools", "CmapTools (CXL) files", "cxl"),
	PALANTIR("Palantir", "Palantir XML files", "xml"),
	// encapsulates both Google Earth and Google Maps, kml has both..
	GOOGLE_EARTH_MAPS("Google Earth/Maps", "Google Earth or Map files", "kml");

	/** tagName identifies the format */
	private String tagName;
	/** description is used to describe the specific file format being read in */
	private String description;
	/** extensions are used to list all the possible supported extensions */
	private String[] extensions;
	/** extensionDescription is used with the filter to describe the type of file being selected */
	private String extensionDescription;
	/** fileFilter is used with the JFileChooser */
	private FileFilter fileFilter;

	/**
	 * Fields are assigned before the filter is built because FileFormatFilter reads this
	 * constant's description and extensions; e.g. RAW gets the label "Raw files (*.txt;*.raw)".
	 */
	private OraFileFormat(String tagName, String description, String... extensions) {
		this.tagName = tagName;
		this.description = description;
		this.extensions = extensions;
		this.extensionDescription = createExtensionDescription(this.description, this.extensions);
		this.fileFilter = new FileFormatFilter(this);
	}

	public String getTagName() {
		return tagName;
	}

	public String getDescription() {
		return description;
	}

	public String[] getExtensions() {
		return extensions;
	}

	/**
	 * Every constant lists at least one extension, so index 0 exists; for RAW it is txt.
	 */
	public String getExtension() {
		return extensions[0];
	}

	public String getExtensionDescription() {
		return extensionDescription;
	}

	public FileFilter getFileFilter() {
		return fileFilter;
	}

	/**
	 * A case-sensitive suffix test on the whole name with no dot required, so "DATA.CSV" fails for
	 * CSV while "backup_zip" passes for DYNETML; getFormatForFile lowercases the name before
	 * calling this.
	 */
	public boolean isValidExtension(String filename) {
		final String[] extensions = this.getExtensions();
		for (String ext : extensions) {
			if (filename.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	public static String createExtensionDescription(String description, String[] extensions) {
		StringBuffer sb = new StringBuffer(description);
		sb.append(" (");
		if (extensions.length == 0)
			sb.append("*.*");
		else {
			// A leading dot is kept rather than doubled, and entries are joined by semicolons:
			// ("Pajek files", [net, paj]) gives "Pajek files (*.net;*.paj)"; an empty array gives
			// "(*.*)".
			for (int i = 0; i < extensions.length; i++) {
				sb.append("*");
				if (extensions[i].charAt(0) == '.')
					sb.append(extensions[i]);
				else
					sb.append("." + extensions[i]);
				if (i < extensions.length - 1) // semicolon separator
					sb.append(";");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	public static OraFileFormat getFormatForFile(String filename) {
		if (filename == null)
			return null;
		// special case: checked first so that DyNetML extensions (including .xml) map to DYNETML
		if (OraFileFormat.DYNETML.isValidExtension(filename.toLowerCase(Locale.ROOT)))
			return OraFileFormat.DYNETML;
		try {
			// Extensions are compared ignoring case here, as is the lowercased suffix test above.
			final String extension = FileUtils.getExtension(filename, false);
			// Constants are scanned in declaration order and the first match wins, so
			// "report.xlsx" maps to XLSX rather than C3TRACE; .xml names never reach this loop,
			// because DYNETML has already claimed them.
			for (OraFileFormat ff : OraFileFormat.values()) {
				for (String str : ff.extensions) {
					if (str.equalsIgnoreCase(extension))
						return ff;
				}
			}
			return null;
		}
		catch (StringIndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Compares by identity, so only the instance handed out by getFileFilter matches; a separately
	 * built FileFormatFilter for the same format yields null.
	 */
	public static OraFileFormat getFormat(FileFilter fileFilter) {
		for (OraFileFormat ff : OraFileFormat.values()) {
			if (ff.fileFilter == fileFilter)
				return ff;
		}
		return null;
	}

	public static OraFileFormat[] getTableFormats() {
		// Returns a new array on each call.
		return new OraFileFormat[] { CSV, TSV, XLSX };
	}

	public static boolean isTableFile(String filename) {
		// A null or unrecognized filename gives a null format, which matches no table format, so
		// the result is false.
		final OraFileFormat format = getFormatForFile(filename);
		for (OraFileFormat tableFormat : getTableFormats()) {
			if (format == tableFormat)
				return true;
		}
		return false;
	}

	/**
	 * Wraps a FileNameExtensionFilter, which accepts directories and compares the text after the
	 * last dot ignoring case, but reports the longer label with the extension list instead of the
	 * plain description.
	 */
	public static class FileFormatFilter extends FileFilter {
		private final FileNameExtensionFilter filter;
		private final OraFileFormat format;
		private final String description;

		public FileFormatFilter(OraFileFormat format) {
			this.format = format;
			description = OraFileFormat.createExtensionDescription(format.getDescription(), format.getExtensions());
			this.filter = new FileNameExtensionFilter(format.getDescription(), format.getExtensions());
		}

		public OraFileFormat getFormat() {
			return format;
		}

		@Override
		public boolean accept(File pathname) {
			return filter.accept(pathname);
		}

		@Override
		public String getDescription() {
			return description;
		}
	}
}

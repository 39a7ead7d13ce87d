/*
 * Declares the report contract, in which generateReport turns a report style into results. The
 * nested types describe where input comes from (a list of files, or one directory) and how output
 * is written (formats, filename and chart source locations). Each source class checks a File
 * argument only after passing its path to the String constructor.
 */
package edu.cmu.casos.OraScript.interfaces;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.oradll.Reports;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one report, described by a report style, and returns its results.
 */
public interface IReport {
	Reports.Results generateReport(DefaultReportStyle reportStyle);

	public static enum Format {
		TEXT, HTML, DYNETML, CSV, PPT
	}

	public static class DataFileSource extends DefaultReportStyle.DataSource {
		/**
		 * The single path matches the String... constructor and becomes a one-element list. The
		 * directory check runs after the list is set, so a directory throws only once construction
		 * has already stored it.
		 */
		public DataFileSource(File file) throws Exception {
			this(file.getAbsolutePath());
			if (file.isDirectory()) {
				throw new Exception("Input file cannot be a directory.");
			}
		}

		public DataFileSource(List<String> ids) {
			this.setFilenameList(ids);
		}

		public DataFileSource(String... ids) {
			// Arrays.asList wraps the ids in a fixed-size list view rather than a new list.
			this(Arrays.asList(ids));
		}
	}

	public static class DataDirectorySource extends DefaultReportStyle.DataSource {
		public DataDirectorySource(File file) throws Exception {
			this(file.getAbsolutePath());
			if (!file.isDirectory()) {
				throw new Exception("Input file must be a directory.");
			}
		}

		public DataDirectorySource(String id) {
			this.setDirectory(id);
		}
	}

	public static class Parameters {
		public List<Format> formats = new ArrayList<Format>();

		public String filename = new String();

		public String flashChartsDirectory = OraConstants.FLASH_CHARTS_SOURCE_DIRECTORY;

		public String flashJavaClass = OraConstants.FLASH_CHARTS_SOURCE_JAVA_SCRIPT_CLASS;
	}
}

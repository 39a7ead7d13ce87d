/*
 * Declares a report generator driven by a DefaultReportStyle that returns Reports.Results. It adds
 * helpers that fill such a style in: output formats, data sources naming input files or a
 * directory, and a Parameters holder with formats, an output filename and a JavaScript filename
 * map.
 */
package edu.cmu.casos.ora.script.interfaces;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public interface IReport {
	Reports.Results generateReport(DefaultReportStyle reportStyle);

	public static enum Format {
		TEXT, HTML, DYNETML, CSV, PPT,;
	}

	public static class DataFileSource extends DefaultReportStyle.DataSource {
		public DataFileSource(File file) throws Exception {
			// this(...) must be the first statement, so the path list is already set when the
			// directory check throws.
			this(file.getAbsolutePath());
			
			if(file.isDirectory()) {
				throw new Exception("Input file cannot be a directory.");
			}
		}
		
		public DataFileSource(List<String> ids) {
			this.setFilenameList(ids);
		}

		/**
		 * Several paths become one fixed-size list through Arrays.asList.
		 */
		public DataFileSource(String... ids) {
			this(Arrays.asList(ids));
		}
	}
	
	public static class DataDirectorySource extends DefaultReportStyle.DataSource {
		public DataDirectorySource(File file) throws Exception {
			this(file.getAbsolutePath());
			
			if(!file.isDirectory()) {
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

		public Map<OraConstants.JavaScript, String> javaScript = OraConstants.JavaScript
				.getFilenameMap();
	}
}

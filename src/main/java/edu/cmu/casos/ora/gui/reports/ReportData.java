/*
 * Holds the settings for producing one report: an identifier, an output filename, the requested
 * output format names and extra per-format parameters. A custom report is kept as an object and
 * sets the identifier to "custom", while other reports are known only by their id. Format checks
 * compare stored names with SavePanel.ReportFormats constant names, ignoring case.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.ora.configuration.OraReport;
import edu.cmu.casos.ora.gui.reports.panels.SavePanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportData {
	private String id;
	private String filename;
	private CustomReport customReport = null;
	private final List<String> formats = new ArrayList<String>();
	private final Map<String, Object> formatParameters = new HashMap<String, Object>();

	public ReportData(String reportId) {
		this.id = reportId;
	}

	/**
	 * A CustomReport is stored as an object and sets the id to "custom"; any other report supplies
	 * only its id.
	 */
	public ReportData(OraReport report) {

		if (report instanceof CustomReport) {
			setCustomReport((CustomReport) report);
		} else {
			setId(report.getId());
		}
	}

	public boolean isCustomReport() {
		return customReport != null;
	}

	public CustomReport getCustomReport() {
		return customReport;
	}

	public void setCustomReport(CustomReport customReport) {
		this.customReport = customReport;
		setId("custom");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller alter this object's formats.
	 */
	public List<String> getFormats() {
		return formats;
	}

	public void addFormat(String format) {
		formats.add(format);
	}

	public void setFormats(final List<String> newFormats) {
		formats.clear();
		formats.addAll(newFormats);
	}

	public void setFormats(final String... formatNames) {
		formats.clear();
		for (String f : formatNames ) {
			formats.add(f);
		}
	}

	/**
	 * A stored name matches a constant whose name differs only in case; with no constants or no
	 * stored formats the result is false.
	 */
	public boolean hasAtLeastOneFormat(SavePanel.ReportFormats... reportFormats) {
		for (String f : formats) {
			for (SavePanel.ReportFormats rf : reportFormats) {
				if (f.equalsIgnoreCase(rf.name())) return true;
			}
		}
		return false;
	}

	/**
	 * Also true when called with no constants.
	 */
	public boolean hasNoneFormats(SavePanel.ReportFormats... reportFormats) {
		return !hasAtLeastOneFormat(reportFormats);
	}

	public void setOutputPowerPointImageSlidesOnly(boolean imageSlidesOnly) {
		formatParameters.put("powerPointImageSlidesOnly", imageSlidesOnly);
	}

	public boolean isOutputPowerPointImageSlidesOnly() {
		Object val = formatParameters.get("powerPointImageSlidesOnly");
		// A missing key gives false; the key is only written by the setter above, so the cast
		// always sees a Boolean.
		return (val == null) ? false : ((Boolean)val);
	}
}

/*
 * Keeps an in-memory list of CustomReport objects and fills it from the XML file as soon as it is
 * constructed. loadReports clears the list and rebuilds one report per report element. Each report
 * is handed to the measures model's parseReport, and then its selected measures are restored.
 * Saving builds a new JDOM document from the list and overwrites the file. Read and write errors
 * are printed and not rethrown.
 */
package edu.cmu.casos.ora.gui.reports;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.measuremanager.KeySetMeasureItem;
import edu.cmu.casos.ora.gui.measuremanager.KeySetMeasureModel;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Reads and writes the custom reporting configurations file,
 * located in the user's home directory with the name .OraCustomReports
 */
public class CustomReportsModel {
	static final String ORA_CUSTOM_REPORTS_FILENAME = ".OraCustomReports";
	static final String ROOT_ELEMENT = "reports";
	static final String REPORT_ID_CUSTOM = "custom";
	private String REPORT_ELEMENT = "report";
	/**
	 * REPORT_ID and REPORT_NAME_ELEMENT are written as attributes of the report element, not as
	 * child elements.
	 */
	private String REPORT_ID = "id";
	private String REPORT_NAME_ELEMENT = "name";

	private MeasureManagerModel measureManagerModel;
	private OraMeasuresModel oraMeasuresModel;
	private final List<CustomReport> reportList;

	public CustomReportsModel(MeasureManagerModel measureManagerModel) {
		this.measureManagerModel = measureManagerModel;
		// createReport later reads the percentage-scale setting from measureManagerModel, while
		// new reports share this oraMeasuresModel.
		this.oraMeasuresModel = measureManagerModel.getOraMeasuresModel();
		this.reportList = new ArrayList<>();

		loadCustomReportsFile();
	}

	public void loadCustomReportsFile() {
		SAXBuilder builder = new SAXBuilder();
		// never resolve external entities or DTDs
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty reader is returned for every lookup, so the parser gets no DTD or
				// entity text to read.
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = null;

		try {
			String filename = getFilename();
			File file = new File(filename);
			// With no file nothing is read, and the list keeps whatever it held before.
			if (file.exists()) {
				doc = builder.build(filename);
				Element root = doc.getRootElement();
				loadReports(root);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveCustomReportsFile() {
		writeCustomReportsFile(createCustomReportsDocument());
	}

	public String getFilename() {
		return OraConstants.USER_HOME_DIRECTORY + File.separator + ORA_CUSTOM_REPORTS_FILENAME;
	}

	private void loadReports(Element element) throws Exception {
		// Clearing first makes a reload replace the list instead of appending to it.
		reportList.clear();
		List<Element> reports = (List<Element>) element.getChildren(REPORT_ELEMENT);
		for (Element reportElement : reports) {
			CustomReport report = createReport();
			// The report joins the list before parsing, so it stays there even if parseReport or a
			// later load step throws.
			addReport(report);

			oraMeasuresModel.parseReport(reportElement, report);
			loadMeasures(reportElement, report);
			loadGraphics(reportElement, report);
			loadParameters(reportElement, report);
		}
	}

	private void loadMeasures(Element reportElement, CustomReport report) {
		Element measuresElement = reportElement.getChild(OraScriptXml.MEASURES_ELEMENT);
		if (measuresElement == null) {
			return;
		}

		KeySetMeasureModel keySetModel = report.getMeasuresManagerModel().getKeySetModel();
		// Everything is deselected first, so only the measures listed in the file end up selected
		// in this report.
		keySetModel.setAllItemsSelected(false);

		List<Element> measures = (List<Element>) measuresElement.getChildren(OraScriptXml.MEASURE_ELEMENT);
		for (Element measureElement : measures) {
			String measureId = measureElement.getAttributeValue(OraScriptXml.ID_ELEMENT);
			KeySetMeasureItem item = report.getMeasuresManagerModel().getKeySetModel().getItem(measureId);

			// An id not known to the key set model gives a null item here, and that measure is skipped.
			if (item == null) {
				continue;
			}
			keySetModel.setSelected(item, true);
			
			List<Element> inputs = (List<Element>) measureElement.getChildren("input");
			for (Element inputElement : inputs) {
				MeasureManagerModel.OraMeasureInputValue oraMeasureInputValue = new MeasureManagerModel.OraMeasureInputValue(
						item.getMeasure());
				
				List<Element> matrixs = (List<Element>) measureElement.getChildren(OraScriptXml.MATRIX_ELEMENT);
				for (Element matrixElement : matrixs) {

				}
			}
		}
	}

	private void loadParameters(Element reportElement, CustomReport report) {
		Element parametersElement = reportElement.getChild("parameters");
		if (parametersElement == null) {
			return;
		}
	}

	private void loadGraphics(Element reportElement, CustomReport report) {
		Element graphicsElement = reportElement.getChild("graphics");
		if (graphicsElement == null) {
			return;
		}

	}

	/**
	 * Builds one report element per report, with id and name attributes, a description child and
	 * the measures element from OraScriptXml.
	 */
	private Document createCustomReportsDocument() {
		Element root = new Element(ROOT_ELEMENT);
		for (CustomReport report : reportList) {
			Element reportElement = new Element(REPORT_ELEMENT);
			reportElement.setAttribute(REPORT_ID, report.getId());
			reportElement.setAttribute(REPORT_NAME_ELEMENT, report.getName());

			reportElement.addContent(new Element("description").setText(report.getDescription()));

			MeasureManagerModel measuresManagerModel = report.getMeasuresManagerModel();
			// A report with no manager model is skipped entirely: its element is built but never
			// added to the root.
			if (measuresManagerModel != null) {
				reportElement.addContent(OraScriptXml.createMeasuresElement(measuresManagerModel));
				root.addContent(reportElement);
			}
		}
		return new Document(root);
	}

	/**
	 * Pretty-printed output replaces the whole file; failures are printed and callers get no
	 * signal.
	 */
	private void writeCustomReportsFile(Document doc) {
		try {
			File file = new File(getFilename());
			FileOutputStream fOut = new FileOutputStream(file);
			Format format = org.jdom.output.Format.getPrettyFormat();

			XMLOutputter xmlWriter = new XMLOutputter(format);
			xmlWriter.output(doc, fOut);

			fOut.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * The name match ignores case and the first match in list order wins. For example, "sales"
	 * finds a report named "Sales". Returns null when no report matches.
	 */
	public CustomReport getReport(String reportName) {
		for (CustomReport report : getReportList()) {
			if (report.getName().equalsIgnoreCase(reportName)) {
				return report;				
			}
		}
		return null;
	}

	public List<CustomReport> getReportList() {
		// This is the live list, so changes made by callers alter what saveCustomReportsFile
		// writes.
		return reportList;
	}

	/**
	 * The new report is not added to the list. Its normalized flag follows the shared manager
	 * model's percentage scale at call time.
	 */
	public CustomReport createReport() {
		return new CustomReport(oraMeasuresModel, measureManagerModel.isPercentageScale());
	}

	/**
	 * Returns false without adding when the list already contains an equal report.
	 */
	public boolean addReport(CustomReport report) {
		if (reportList.contains(report)) {
			return false;
		}

		return reportList.add(report);
	}

	public void removeReport(CustomReport report) {
		reportList.remove(report);
	}
}

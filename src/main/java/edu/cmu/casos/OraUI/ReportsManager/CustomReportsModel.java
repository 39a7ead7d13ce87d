/*
 * Holds the user's custom reports in a list and stores them as XML in a dot-named file under the
 * user home directory. The constructor reads the file at once. Each report element becomes a
 * CustomReport with its own MeasureManagerModel; the measures model parses its general fields, and
 * its saved measure ids are selected. Saving builds a new document from the whole list and
 * overwrites the file. Loading and saving print exceptions instead of throwing them, and measure
 * elements use the names kept in OraScriptXml.
 */
package edu.cmu.casos.OraUI.ReportsManager;

import edu.cmu.casos.OraUI.MeasureManager.KeySetMeasureItem;
import edu.cmu.casos.OraUI.MeasureManager.KeySetMeasureModel;
import edu.cmu.casos.OraUI.MeasureManager.MeasureManagerModel;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OraReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CustomReportsModel {

    static final String ORA_CUSTOM_REPORTS_FILENAME = ".OraCustomReports";
    static final String ROOT_ELEMENT = "reports";
    static final String REPORT_ID_CUSTOM = "custom";

    private String REPORT_ELEMENT = "report";
    private String REPORT_ID = "id";
    /**
     * Written as an attribute on each report element, not as a child element.
     */
    private String REPORT_NAME_ELEMENT = "name";


    private OraMeasuresModel oraMeasuresModel;
    /**
     * getReportList returns this same list, so changes made through it are what the next save
     * writes.
     */
    List<CustomReport> reportList;

    /* constructors */

    public CustomReportsModel(OraMeasuresModel oraMeasuresModel) {
        // Must be set before loading, since createReport builds each report's model from it.
        this.oraMeasuresModel = oraMeasuresModel;
        reportList = new ArrayList<CustomReport>();
        loadCustomReportsFile();
    }

    /*  load and save custom reports */

    public void loadCustomReportsFile() {
        SAXBuilder sb = new SAXBuilder();
        // do not resolve external entities from the reports file
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            String filename = getFilename();
            // With no file the list just stays empty and no error is raised.
            if (new File(filename).exists()) {
                doc = sb.build(filename);
                loadReports(doc.getRootElement());
            }
        } catch (Exception e) {
            // keep the reports read before the error, so that a later save still writes them
            e.printStackTrace();
        }
    }

    public void saveCustomReportsFile() {
        // Writes the whole list anew, so reports removed from the list vanish from the file.
        writeCustomReportsFile(createCustomReportsDocument());
    }

    public String getFilename() {
        return OraConstants.USER_HOME_DIRECTORY + File.separator + CustomReportsModel.ORA_CUSTOM_REPORTS_FILENAME;
    }


    /* load custom reports */

    private void loadReports(Element rootElement) {

        // Clearing makes a load replace the list rather than merge into it.
        reportList.clear();
        Iterator eit = rootElement.getChildren(REPORT_ELEMENT).iterator();
        while (eit.hasNext()) {
            Element element = (Element) eit.next();
            CustomReport report = createReport();
            // The report is added before its contents are parsed, so it stays in the list even if
            // parsing it throws.
            addReport(report);
            oraMeasuresModel.parseReport(element, report);
            loadMeasures(element, report);
            loadGraphics(element, report);
            loadParameters(element, report);
        }
    }

    private void loadMeasures(Element reportElement, CustomReport report) {
        Element measuresElement = reportElement.getChild(OraScriptXml.MEASURES_ELEMENT);
        if (measuresElement != null) {
            MeasureManagerModel measuresManagerModel = report.getMeasuresManagerModel();
            // Clearing first leaves selected only the measures listed in the file.
            measuresManagerModel.getKeySetModel().setAllItemsSelected(false);
            Iterator mIterator = measuresElement.getChildren(OraScriptXml.MEASURE_ELEMENT).iterator();
            while (mIterator.hasNext()) {
                Element measureElement = (Element) mIterator.next();
                String measureId = measureElement.getAttributeValue(OraScriptXml.ID_ELEMENT);
                // An id that the key set does not know gives null here, and that measure is skipped.
                KeySetMeasureItem item = report.getMeasuresManagerModel().getKeySetModel().getItem(measureId);
                if (item == null) {
                    continue;
                }
                report.getMeasuresManagerModel().getKeySetModel().setSelected(item, true);
                // load inputs
                Iterator inputIterator = measureElement.getChildren("input").iterator();
                while (inputIterator.hasNext()) {
                    Element inputElement = (Element) inputIterator.next();
                    MeasureManagerModel.OraMeasureInputValue values = new MeasureManagerModel.OraMeasureInputValue(item.getMeasure());
                    // load matrices
                    Iterator matrixIterator = measureElement.getChildren(OraScriptXml.MATRIX_ELEMENT).iterator();
                    while (matrixIterator.hasNext()) {
                        Element matrixElement = (Element) matrixIterator.next();
                    }
                }
            }
        }
    }

    private void loadParameters(Element reportElement, CustomReport report) {
        Element parametersElement = reportElement.getChild("parameters");
        if (parametersElement != null) {
        }
    }

    private void loadGraphics(Element reportElement, CustomReport report) {
        Element graphicsElement = reportElement.getChild("graphics");
        if (graphicsElement != null) {

        }
    }

    /* save custom reports */

    private Document createCustomReportsDocument() {
        Element rootElement = new Element(ROOT_ELEMENT);
        Iterator rIterator = reportList.iterator();
        while (rIterator.hasNext()) {
            CustomReport report = (CustomReport) rIterator.next();
            Element reportElement = new Element(REPORT_ELEMENT);
            reportElement.setAttribute(REPORT_ID, report.getId());
            reportElement.setAttribute(REPORT_NAME_ELEMENT, report.getName());
            // add the description to the report
            reportElement.addContent(new Element("description").setText(report.getDescription()));
            MeasureManagerModel measuresManagerModel = report.getMeasuresManagerModel();
            // Only reports with a measures model are attached to the root, so a report without one
            // is left out of the saved file.
            if (measuresManagerModel != null) {
                reportElement.addContent(OraScriptXml.createMeasuresElement(measuresManagerModel));
                rootElement.addContent(reportElement);
            }
        }
        return new Document(rootElement);
    }

    private void writeCustomReportsFile(Document doc) {
        try {
            File file = new File(getFilename());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Pretty format writes indented XML; the stream above creates or truncates the file.
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(doc, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* accessors */

    public CustomReport getReport(String name) {
        Iterator cIterator = getReportList().iterator();
        while (cIterator.hasNext()) {
            CustomReport report = (CustomReport) cIterator.next();
            // Matches the original name ignoring case, so "Key Actors" finds "key actors"; the
            // first match wins, and null means no match.
            if (report.getOriginalName().equalsIgnoreCase(name)) {
                return report;
            }
        }
        return null;
    }

    public List<CustomReport> getReportList() {
        return reportList;
    }

    public CustomReport createReport() {
        // The new report gets a fresh model built with flag false, and it is not added to the
        // list; addReport does that.
        MeasureManagerModel mmModel = new MeasureManagerModel(oraMeasuresModel, false);
        CustomReport customReport = new CustomReport(mmModel);
        return customReport;
    }

    public boolean addReport(CustomReport report) {
        // contains uses equals, so adding the same report twice returns false and leaves one copy.
        if (reportList.contains(report)) {
            return false;
        } else {
            return reportList.add(report);
        }
    }

    public void removeReport(CustomReport report) {
        // Has no effect if the report is not in the list.
        reportList.remove(report);
    }

    /**
     * internal class for CustomReport - basically wrapper for the standard OraReport with
     * a measures manager model
     */
    public class CustomReport extends OraReport {

        private MeasureManagerModel measureManagerModel;
        /**
         * Ranked-node count; the public constructor sets it to 0, and otherwise it keeps the int
         * default.
         */
        private int numberOfRankedNodes;

        public CustomReport(OraMeasuresModel oraMeasureModel) {
            this(new MeasureManagerModel(oraMeasureModel, false));
            numberOfRankedNodes = 0;
        }

        private CustomReport(MeasureManagerModel measureManagerModel) {
            super();
            this.measureManagerModel = measureManagerModel;
            // Every CustomReport, from either constructor, is flagged as using predefined
            // measures.
            this.getProperties().usesPredefinedMeasures = true;
        }

        // add a convenience method for the measure manager model selection
        public void selectMeasure(String measureId) {
            KeySetMeasureModel keySetModel = getMeasuresManagerModel().getKeySetModel();
            // Selects in this report's current key set model, leaving other reports' selections
            // untouched while each report has its own model.
            keySetModel.setSelected(keySetModel.getItem(measureId), true);
        }

        public MeasureManagerModel getMeasuresManagerModel() {
            return measureManagerModel;
        }

        public void setMeasuresManagerModel(MeasureManagerModel measureManagerModel) {
            // The model set here is what the next save writes for this report's measures.
            this.measureManagerModel = measureManagerModel;
        }

        // number of rank nodes
        public int getNumberOfRankedNodes() {
            return numberOfRankedNodes;
        }

        public void setNumberOfRankedNodes(int numberOfRankedNodes) {
            this.numberOfRankedNodes = numberOfRankedNodes;
        }
    }
}

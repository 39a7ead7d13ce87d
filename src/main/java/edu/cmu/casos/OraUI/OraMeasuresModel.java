package edu.cmu.casos.OraUI;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The Model of the measures.XML file.
 */
public class OraMeasuresModel {

    /**
     * Created lazily by getDefaultMeasuresModel and shared afterwards. The check-then-create step
     * is not synchronized.
     */
    private static OraMeasuresModel DEFAULT_ORA_MEASURES_MODEL = null;

    // Contains all the information of the measures file in a doc.
    private Element oraMeasuresRoot;
    /**
     * Keyed by the measure id attribute. A duplicate id keeps the later measure here, while
     * measureList keeps both.
     */
    private HashMap<String, OraMeasure> measureIDTable = new HashMap<String, OraMeasure>();
    private final List<MeasuresGroup> measureCategories = new ArrayList<MeasuresGroup>();
    private final List<OraMeasure> measureList = new ArrayList<OraMeasure>();
    private final List<OraMeasure> nodeLevelMeasuresVector = new ArrayList<OraMeasure>();
    private final List<OraMeasure> graphLevelMeasuresVector = new ArrayList<OraMeasure>();
    /**
     * Stays empty if the file could not be read.
     */
    private List<OraReport> reportList;
    private final PreferencesModel preferences;

    public OraMeasuresModel(String filename, PreferencesModel preferences) {
        this.preferences = preferences;
        // OraConstants.getFilename maps the given name to the location that is passed to
        // SAXBuilder.build.
        loadOraMeasuresFile (OraConstants.getFilename(filename));
    }

    public OraMeasuresModel(String filename) {
        this(filename, null);
    }

    /**
     * loadOraMeasuresFile.
     * Reads the entire measures.XML file and stores it
     * in a doc object.
     *
     * @param measuresFileURL: The location of the measures.XML file in the filesystem
     *                         or jar.
     */
    private void loadOraMeasuresFile(String measuresFileURL) {
        // Attempt to build a document from the measure file
        Document doc = null;
        // External general and parameter entities are turned off, so entity references in the file
        // are not fetched from outside it.
        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            doc = saxBuilder.build(measuresFileURL);
        } catch (Exception e) {
            trace.out("error reading file " +measuresFileURL+": " + e);
            e.printStackTrace();
            // On a read failure, no measures or reports are loaded and the model is left empty,
            // so later report lookups find nothing.
            oraMeasuresRoot = new Element("measures").addContent(new Element("reports"));
            reportList = new ArrayList<OraReport>();
            return;
        }

        // Get root of document
        oraMeasuresRoot = doc.getRootElement();

        // Load report and measure elements
        loadMeasures();
        // Reports must load after measures, because parseReportMeasures resolves ids through
        // measureIDTable and copies measureList.
        loadReports();
    }

    /**
     * loadReports
     * Loads reports from the measures file.
     * Assumes the measures file has been already loaded; that is,
     * the document object used to represent the entire measure file (oraMeasuresRoot)
     * is NOT null.
     */
    private void loadReports() {
        // Get all the report elements from the measures file.
        reportList = new ArrayList<OraReport>();
        // A root without a "reports" child throws here.
        List<Element> reportElementList = (List<Element>) oraMeasuresRoot.getChild("reports").getChildren("report"); // WARNING Hard-coded tag
        for (Element element : reportElementList) {
            // The report is parsed before the visibility check, so a hidden report still goes
            // through full parsing. Only its addition to the list is skipped.
            OraReport report = parseReport(element, preferences);
            // Reports tagged with visible="false" are not listed.
            String visibility = element.getAttributeValue("visible");
            // Only the exact lowercase text "false" hides a report.
            if (visibility != null && visibility.equals("false")) {
                continue;
            }
            reportList.add(report);
        }

        // Sort the list of reports
        Collections.sort(reportList);
    }

    public void parseReport(Element element, OraReport report) {
        report.setOriginalName( element.getAttributeValue("name") );
        report.setId( element.getAttributeValue("id") );
        report.setDescription( element.getChildText("description") ); // WARNING Hard-Coded tag

        report.setProperties( parseReportProperties(element) );
        report.setCategories( parseReportCategories(report, element) );
        // Properties must be set first, because parseReportMeasures reads usesPredefinedMeasures
        // from the report.
        parseReportMeasures(report, element);
    }

    /**
     * parseReport
     * Creates a report with the given preferences and parses it from the element.
     *
     * @param element
     * @param preferences
     * @return
     */
    public OraReport parseReport(Element element,
                                 PreferencesModel preferences) {
        OraReport report = new OraReport();
        report.setPreferences(preferences);
        parseReport(element, report);

        return report;
    }

    /**
     * parseReportProperties
     *
     * @param reportElement
     * @return
     */
    private OraReport.Properties parseReportProperties(Element reportElement) {
        OraReport.Properties props = new OraReport.Properties();
        Element propertiesElement = reportElement.getChild("properties"); // WARNING Hard-coded tag

        // Handle null in the event of no subelement
        if( propertiesElement != null ) {

            // usesPredefinedMeasures
            String usesPredefinedMeasures = propertiesElement.getAttributeValue("usesPredefinedMeasures"); // WARNING Hard-coded tag
            if( usesPredefinedMeasures != null ) {
                props.usesPredefinedMeasures = Boolean.valueOf(usesPredefinedMeasures);
            }

            // minimumInputNetworks
            String minimumInputNetworks = propertiesElement.getAttributeValue("minimumInputNetworks"); // WARNING Hard-coded tag
            if (minimumInputNetworks != null) {
                // A value that is not an integer throws NumberFormatException and aborts loading.
                props.minimumInputNetworks = Integer.valueOf(minimumInputNetworks);
            }

            // mustConformNetworks
            String mustConformNetworks = propertiesElement.getAttributeValue("mustConformNetworks"); // WARNING Hard-coded tag
            if (mustConformNetworks != null) {
                props.mustConformNetworks = Boolean.valueOf(mustConformNetworks);
            }

            // hasComparisonFormat
            String hasComparisonFormat = propertiesElement.getAttributeValue("hasComparisonFormat"); // WARNING Hard-coded tag
            if (hasComparisonFormat != null) {
                props.hasComparisonFormat = Boolean.parseBoolean(hasComparisonFormat);
            }

            // hasMultiFormat
            String hasMultiFormat = propertiesElement.getAttributeValue("hasMultiFormat"); // WARNING Hard-coded tag
            if (hasMultiFormat != null) {
                props.hasMultiFormat = Boolean.parseBoolean(hasMultiFormat);
            }

            // isFrontEndOnly
            String isFrontEndOnly = propertiesElement.getAttributeValue("frontEndOnly"); // WARNING Hard-coded tag
            if( isFrontEndOnly != null ) {
                props.isFrontEndOnly = Boolean.parseBoolean(isFrontEndOnly);
            }

        }

        return props;
    }

    /**
     * parseReportCategories
     *
     * @param report
     * @param reportElement
     * @return
     */
    private List<OraReport.Category> parseReportCategories(OraReport report, Element reportElement) {
        List<OraReport.Category> list = new ArrayList<OraReport.Category>();
        Element categoriesElement = reportElement.getChild("categories"); // WARNING Hard-code tag

        // Handle null in the event of no subelements
        if( categoriesElement != null ) {
            List<Element> categoryElements = categoriesElement.getChildren("category"); // WARNING Hard-code tag
            for( Element categoryElement : categoryElements ) {
                // An unknown value is logged and skipped, so the report keeps only the categories
                // it recognises.
                OraReport.Category category = OraReport.Category.fromTagname( categoryElement.getAttributeValue("value") ); // WARNING Hard-code tag
                if( category != null ) {
                    list.add(category);
                } else {
                    // No category or bad formatting
                    System.out.println("Unrecognized report category: " + categoryElement.getAttributeValue("value"));
                }
            }
        }
        return list;
    }

    /**
     * parseReportMeasures
     *
     * @param report
     * @param reportElement
     */
    private void parseReportMeasures(OraReport report, Element reportElement) {
        List<OraMeasure> measuresList = new ArrayList<OraMeasure>();
        Element measuresElement = reportElement.getChild("measures"); // WARNING Hard-Coded Tag

        // Predefined measures come from the listed ids. Otherwise the report uses a filtered set,
        // or every measure when there is no usable filter.
        if (report.getProperties().usesPredefinedMeasures) {
            // Handle null in the event of no subelements
            if (measuresElement != null) {
                // Parse out measures in the main measure element.
                parseReportMeasures(measuresElement, measuresList);
                // Parse out measures in the measure group elements.
                List<Element> groupElements = measuresElement.getChildren("group"); // WARNING Hard-Coded Tag
                for (Element elem : groupElements) {
                    parseReportMeasures(elem, measuresList);
                }
            }
        } else {
            // Apply filters in the measure element if present
            boolean hasFilter = applyFilters(measuresElement, measuresList);
            if (!hasFilter) {
                // Include all OraMeasures
                measuresList.addAll(measureList);
            }
        }
        report.setMeasures(measuresList);
    }

    /**
     * applyFilters
     * The only supported filter is by outputLevel.
     *
     * @param measuresElement
     * @param measuresList
     * @return
     */
    private boolean applyFilters(Element measuresElement, List<OraMeasure> measuresList) {
        boolean hasFilter = false;

        if (measuresElement != null) {
            // Apply outputlevel filter if present
            Element filter = measuresElement.getChild("filter");
            if (filter != null) {
                Attribute outputAttribute = filter.getAttribute("outputLevel");
                if (outputAttribute != null) {
                    if (outputAttribute.getValue().equalsIgnoreCase("node")) {
                        // This adds the shared lists by content. The report gets its own list
                        // object, but the measure objects are shared.
                        measuresList.addAll(getNodeLevelMeasures());
                        hasFilter = true;
                    } else if (outputAttribute.getValue().equalsIgnoreCase("graph")) {
                        measuresList.addAll(getGraphLevelMeasures());
                        hasFilter = true;
                    }
                }
            }
        }
        return hasFilter;
    }

    /**
     * parseReportMeasures
     * Parses the measure elements directly below the given element
     *
     * @param measuresElement
     * @param measuresList
     */
    private void parseReportMeasures(Element measuresElement, List<OraMeasure> measuresList) {
        if (measuresElement != null) {
            // Add all children of type measure in this element.
            List<Element> measureElements = measuresElement.getChildren("measure"); // WARNING Hard-Coded Tag
            for (Element elem : measureElements) {
                OraMeasure measure = getMeasureByID( (elem.getAttributeValue("id")) ); // WARNING Hard-Coded Tag

                // Ids that are unknown or missing are dropped without notice.
                if (measure != null) {
                    measuresList.add(measure);
                }
            }
        }
    }


    private void loadMeasures() {
        // A root without a "measures" child throws here.
        List<Element> measureElementList = oraMeasuresRoot.getChild("measures").getChildren("measure"); // WARNING Hard-Coded Tags
        measureIDTable = new HashMap<String, OraMeasure>();

        for (Element oraMeasureElement : measureElementList) {
            loadMeasure(oraMeasureElement);
        }
        // Sorting is by formatted name, not by id. This differs from OraMeasure's natural
        // ordering.
        Collections.sort(measureList,new MeasureComparator());
        Collections.sort(nodeLevelMeasuresVector,new MeasureComparator());
        Collections.sort(graphLevelMeasuresVector,new MeasureComparator());

        // Load the MeasuresGroups
        Element groups = oraMeasuresRoot.getChild("views"); // WARNING Hard-coded tag
        // Views are resolved after all measures are in the table, so view entries can refer to any
        // measure id.
        if( groups != null ) {
            List<Element> children = groups.getChildren("view"); // WARNING Hard-coded tag
            for( Element child : children ) {
                measureCategories.add( new MeasuresGroup(this, child) );
            }
        }
    }

    /**
     * loadMeasure
     *
     * @param element
     */
    private void loadMeasure(Element element) {
        String id = element.getAttributeValue("id"); // WARNING Hard-Coded Tag.
        // The "name" and "help" children are required. If either is missing, a
        // NullPointerException aborts loading.
        String firstName = element.getChild("name").getChildText("first"); // WARNING Hard-Coded Tag.
        String lastName = element.getChild("name").getChildText("last"); // WARNING Hard-Coded Tag.
        String help = element.getChild("help").getChildText("description"); // WARNING Hard-Coded Tag.

        // Create OraMeasure
        OraMeasure measure = new OraMeasure(element, firstName, lastName);
        measure.setHelp(help);

        // Add the measure to the lookup table
        measureIDTable.put(id, measure);
        measureList.add(measure);

        // Check if measure is a graph level measure
        if (measure.getOutputLevels().contains(OraMeasure.GRAPH_LEVEL)) {
            graphLevelMeasuresVector.add(measure);
        }

        // Check if measure is a node level measure.
        if (measure.getOutputLevels().contains(OraMeasure.NODE_LEVEL)) {
            nodeLevelMeasuresVector.add(measure);
        }

    }

    /**
     * getAllMeasures
     *
     * @return
     */
    public List<OraMeasure> getAllMeasures() {
        return measureList;
    }

    /**
     * getNodeLevelMeasures
     *
     * @return
     */
    public List<OraMeasure> getNodeLevelMeasures() {
        return nodeLevelMeasuresVector;
    }

    /**
     * getGraphLevelMeasures
     *
     * @return
     */
    public List<OraMeasure> getGraphLevelMeasures() {
        return graphLevelMeasuresVector;
    }

    /**
     * getAllMeasureNames
     *
     * @return
     */
    public List<String> getAllMeasureNames() {
        List<String> names = new ArrayList<String>();

        for (OraMeasure measure : measureList) {
            names.add(measure.getFormattedName());
        }
        Vector<String> theMeasureNameVec = new Vector<String>(names);
        Collections.sort(theMeasureNameVec);
        // The returned list is a sorted copy, so changing it leaves the model unchanged.
        return theMeasureNameVec;
    }

    /**
     * getAllMeasureIDs
     * Returns all measure ids, sorted by id.
     *
     * @return
     */
    public List<String> getAllMeasureIDs() {
        Set<String> keySet = measureIDTable.keySet();
        List<String> measureIDList = new ArrayList<String>(keySet);
        Collections.sort(measureIDList);
        return measureIDList;
    }

    /**
     * getMeasureByID
     *
     * @param id
     * @return
     */
    public OraMeasure getMeasureByID(String id) {
        return measureIDTable.get(id);
    }

    /**
     * getMeasureName
     *
     * @param id
     * @return
     */
    public String getMeasureName(String id) {
        // If null, return null
        if (id == null) return null;

        OraMeasure measure = measureIDTable.get(id);
        if (measure == null) {
            // For an id that is not in the table, the id itself is returned as the name.
            return id;  // return id, if name cannot be found.
        }
        return measure.getFormattedName();
    }

    /**
     * @param id
     * @return
     */
    public String getMeasureHelp(String id) {
        if (id == null) return null;

        OraMeasure measure = measureIDTable.get(id);
        if (measure == null) {
            // As with names, an unknown id is returned in place of the help text.
            return id;
        }
        return measure.getHelp();
    }

    /**
     * printTable
     */
    public static void printTable(Map table, String msg) {

        Iterator i = table.keySet().iterator();
        String theMsg = null;

        if (msg != null) {
            theMsg = "Printing table: " + msg;
            trace.out(theMsg);
        }

        while (i.hasNext()) {
            Object key = i.next();
            Object value = table.get(key);

            // Only nested Hashtable values are printed, by recursion. Other entries print nothing,
            // and a null value throws at getClass.
            if (value instanceof String) {
                String string = (String) value;
            } else {
                String valueClass = value.getClass().getName();
            }
            if (value instanceof Hashtable) {
                printTable((Hashtable) value, "SUB TABLE");
            }

        }

    }

    public String getReportIdByName(String name) {
        // This reads the raw document, so reports hidden by visible="false" are still found. A
        // report without a name throws at equals.
        List<Element> reportElementList = oraMeasuresRoot.getChild("reports").getChildren("report");  // WARNING Hard-Coded Tag

        for (Element reportElement : reportElementList) {
            String report_name = reportElement.getAttributeValue("name");
            if (report_name.equals(name)) { // WARNING Hard-Coded Tag
                return reportElement.getAttributeValue("id"); // WARNING Hard-Coded Tag
            }
        }
        return null;
    }

    public String getReportNameByID(String id) {
        List<Element> reportElementList = oraMeasuresRoot.getChild("reports").getChildren("report"); // WARNING Hard-Coded Tag
        for (Element reportElement : reportElementList) {
            String current = reportElement.getAttributeValue("id"); // WARNING Hard-Coded Tag
            // A report element without an id throws at equals.
            if (current.equals(id)) {
                return reportElement.getAttributeValue("name"); // WARNING Hard-Coded tag
            }
        }
        return null;
    }

    public String getReportDescriptionByName(String name) {
        List<Element> reportElementList = oraMeasuresRoot.getChild("reports").getChildren("report"); // WARNING Hard-Coded Tag
        for (Element reportElement : reportElementList) {
            String name_ = reportElement.getAttributeValue("name"); // WARNING Hard-Coded Tag
            if (name_.equals(name)) {
                return reportElement.getChildText("description"); // WARNING Hard-Coded tag
            }
        }
        return null;
    }

    /**
     * getReportNames
     * Returns a list of all of the available reports.
     *
     * @return
     */
    public List<String> getReportNames() {
        List<String> reportList = new ArrayList<String>();
        for (OraReport report : this.reportList) {
            reportList.add(report.getName());
        }
        return reportList;
    }

    /**
     * getReport
     * Returns the OraReport with the provided ID,
     * or null if no such report exists.
     *
     * @param id
     * @return
     */
    public OraReport getReport(String id) {
        for (OraReport report : reportList) {
            // The id match ignores case. A report with a null id throws.
            if (report.getId().equalsIgnoreCase(id)) {
                return report;
            }
        }
        return null;
    }

    /**
     * getMeasureCategories
     *
     * @return
     */
    public List<MeasuresGroup> getMeasureCategories() {
        return measureCategories;
    }

    public List<OraReport> getReportList() {
        return reportList;
    }

    public void setReportList(List<OraReport> reportList) {
        this.reportList = reportList;
    }

    /**
     * MeasureComparator
     * Compares the formatted names of two OraMeasure objects.
     */
    private class MeasureComparator implements Comparator {
        /**
         * compare
         *
         * @param objectA
         * @param objectB
         * @return
         */
        public int compare(Object objectA, Object objectB) {
            OraMeasure a = (OraMeasure) objectA;
            OraMeasure b = (OraMeasure) objectB;

            // This throws if a measure has a null last name and no first name, because its
            // formatted name is then null.
            return
                    a.getFormattedName().compareTo(b.getFormattedName());
        }
    }

    public PreferencesModel getPreferences() {
        return preferences;
    }

    /**
     * INNER CLASS
     * MeasuresGroup.
     * Represents a group of measures read from a view element.
     */
    public static class MeasuresGroup {
        private final OraMeasuresModel oraMeasuresModel;
        private String id;
        private final List<OraMeasure> measuresList = new ArrayList<OraMeasure>();
        private String description;
        private String firstName;
        private String lastName;

        /**
         * Constructor
         *
         * @param oraMeasuresModel
         */
        public MeasuresGroup(OraMeasuresModel oraMeasuresModel) {
            this.oraMeasuresModel = oraMeasuresModel;
        }

        /**
         * Constructor
         *
         * @param oraMeasuresModel
         * @param element
         */
        public MeasuresGroup(OraMeasuresModel oraMeasuresModel, Element element) {
            this(oraMeasuresModel);
            parse(element);
        }

        public void parse(Element element) {
            this.id = element.getAttributeValue("id"); // WARNING Hard-coded tag
            Element nameElement = element.getChild("name"); // WARNING Hard-coded tag
            if( nameElement != null ) {
                this.firstName = nameElement.getChildText("first"); // WARNING Hard-coded tag
                this.lastName = nameElement.getChildText("last"); // WARNING Hard-coded tag
            }

            Element descElement = element.getChild("help"); // WARNING Hard-coded tag
            if( descElement != null ) {
                this.description = descElement.getChildText("description"); // WARNING Hard-coded tag
            }

            List<Element> measureElements = element.getChildren("measure"); // WARNING Hard-coded tag
            for( Element measureElem : measureElements ) {
                parseMeasureElement(measureElem);
            }
        }

        public void parseMeasureElement(Element measureElement) {
            String measureID = measureElement.getAttributeValue("id"); // WARNING Hard-coded tag
            // The model's measures must already be loaded. Unknown ids are skipped.
            OraMeasure measure = this.oraMeasuresModel.getMeasureByID(measureID);
            if( measure != null ) {
                this.measuresList.add(measure);
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }


        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public List<OraMeasure> getMeasureList() {
            return measuresList;
        }
    }

    /**
     * getDefaultMeasuresModel
     *
     * @return
     */
    public static OraMeasuresModel getDefaultMeasuresModel() {
        if( DEFAULT_ORA_MEASURES_MODEL == null ) {
            DEFAULT_ORA_MEASURES_MODEL = new OraMeasuresModel( OraConstants.getMeasuresFileLocation(), null );
        }
        return DEFAULT_ORA_MEASURES_MODEL;
    }
}

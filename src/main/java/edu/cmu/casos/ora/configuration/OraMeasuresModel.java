package edu.cmu.casos.ora.configuration;

import edu.cmu.casos.dll.Reports;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.util.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Loads measure and report definitions from the ORA measures XML file. Measures load before
 * reports, so a report can reference only measures already in the global map or those it defines
 * itself.
 */
public class OraMeasuresModel
{
    /**
     * A named set of measures resolved from "measure" children by id against the owning model. Ids
     * the model does not know are dropped without notice.
     */
    public static class MeasuresGroup
    {
        private final OraMeasuresModel oraMeasuresModel;
        private String id;
        private final List<OraMeasure> measureList = new ArrayList<OraMeasure>();
        private String description;
        private String firstName;
        private String lastName;

        public MeasuresGroup(OraMeasuresModel oraMeasuresModel)
        {
            this.oraMeasuresModel = oraMeasuresModel;
        }

        public MeasuresGroup(OraMeasuresModel oraMeasuresModel, Element elem)
        {
            this(oraMeasuresModel);
            parse(elem);
        }

        /**
         * Attributes and child texts that are missing leave the fields null. Each call appends to
         * the measure list and never clears it, so parsing twice duplicates entries.
         */
        public void parse(Element elem)
        {
            id = elem.getAttributeValue("id");

            Element elemName = elem.getChild("name");
            if (elemName != null)
            {
                firstName = elemName.getChildText("first");
                lastName = elemName.getChildText("last");
            }
            Element elemHelp = elem.getChild("help");
            if (elemHelp != null)
            {
                description = elemHelp.getChildText("description");
            }
            for (Object o : elem.getChildren("measure"))
            {
                Element elemMeasure = (Element) o;
                parseMeasureElement(elemMeasure);
            }
        }

        public void parseMeasureElement(Element elemMeasure)
        {
            // The lookup runs against the model's map at parse time, so measures defined later are
            // not found.
            OraMeasure oraMeasure = oraMeasuresModel.getMeasureByID(elemMeasure.getAttributeValue("id"));
            if (oraMeasure != null)
            {
                measureList.add(oraMeasure);
            }
        }

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public String getDescription()
        {
            return description;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public void setFirstName(String firstName)
        {
            this.firstName = firstName;
        }

        public String getLastName()
        {
            return lastName;
        }

        public void setLastName(String lastName)
        {
            this.lastName = lastName;
        }

        public List<OraMeasure> getMeasureList()
        {
            return measureList;
        }
    }

    /**
     * Singleton
     */
    private static OraMeasuresModel DEFAULT_ORA_MEASURES_MODEL;

    private Element oraMeasuresRoot;

    private LinkedHashMap<String, OraMeasure> measureMap = new LinkedHashMap<String, OraMeasure>();

    private final List<OraMeasure> nodeLevelMeasuresVector = new ArrayList<OraMeasure>();
    private final List<OraMeasure> graphLevelMeasuresVector = new ArrayList<OraMeasure>();
    private List<OraReport> reportList;

    private final PreferencesModel preferences;

    public OraMeasuresModel()
    {
        this(null);
    }

    /**
     * The file location comes from OraConstants, and loading runs inside the constructor, so a
     * model always reflects the file as it was at construction.
     */
    public OraMeasuresModel(PreferencesModel preferences)
    {
        this.preferences = preferences;
        String measures = OraConstants.getMeasuresFileLocation();
        loadOraMeasuresFile(measures);
    }

    /**
     * Any failure, whether parsing or a duplicate measure id, is caught and printed only. The
     * model can then end up with partly loaded measures and a null report list.
     */
    private void loadOraMeasuresFile(String oraMeasuresFile)
    {
        Document oraMeasuresDoc = null;
        SAXBuilder builder = new SAXBuilder();

        try
        {
            oraMeasuresDoc = builder.build(oraMeasuresFile);

            oraMeasuresRoot = oraMeasuresDoc.getRootElement();

            // Reports look up measures by id, so measures must be loaded first.
            loadMeasures();
            loadReports();

        }
        catch (Exception e)
        {
            trace.out("error reading file " + oraMeasuresFile + ": " + e);
            e.printStackTrace();
        }
    }

    /**
     * Loads the reports read from the ORA measures file into the report list.
     *
     * @throws Exception If a report cannot be parsed.
     */
    private void loadReports()
        throws Exception
    {
        // The list is rebuilt from scratch, so a repeated call replaces any list set through
        // setReportList.
        reportList = new ArrayList<OraReport>();

        // Only reports that can be created at runtime are loaded.
        Set<String> processedReportIDs = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        // Ids are kept case-insensitively, so "Foo" in the file matches a creatable id "foo".
        final String[] creatableReportIds = Reports.getCreatableReportIds();
        for (String reportID : creatableReportIds)
        {
            processedReportIDs.add(reportID);
        }

        Element elemReports = oraMeasuresRoot.getChild("reports");

        // If the file has no "reports" element, this throws and the report list stays empty but
        // non-null.
        List children = elemReports.getChildren("report");

        for (Object o : children)
        {
            Element elemReport = (Element) o;

            String id = elemReport.getAttributeValue("id");
            if (!processedReportIDs.contains(id))
            {
                continue;
            }

            OraReport report = parseReport(elemReport, preferences);
            // parseReport sets the id from the same attribute, so this check normally matches the
            // one above.
            if (processedReportIDs.contains(report.getId()))
            {
                reportList.add(report);
            }
        }

        // Sorting uses OraReport.compareTo, which compares names. A report without a name throws
        // here and aborts loading.
        Collections.sort(reportList);
    }

    /**
     * Registers a measure by id and indexes it by output level. A measure listing both
     * "graphLevel" and "nodeLevel" appears in both lists, and one listing neither is in the map
     * only.
     */
    private void addMeasureDefinition(OraMeasure measureDef)
        throws Exception
    {
        // Do not allow overriding of measure names with definitions within
        // a OraReport
        if (measureMap.containsKey(measureDef.getId()))
        {
            throw new Exception("A measure with id " + measureDef.getId() + " already exists.");
        }
        // The map keeps insertion order, so getAllMeasures returns measures in file order.
        measureMap.put(measureDef.getId(), measureDef);

        if (measureDef.getOutputLevels().contains("graphLevel"))
        {
            graphLevelMeasuresVector.add(measureDef);
        }
        if (measureDef.getOutputLevels().contains("nodeLevel"))
        {
            nodeLevelMeasuresVector.add(measureDef);
        }
    }

    /**
     * Parses an OraReport from an element in the Ora Measures definition file.
     *
     * @param elemReport  The Element.
     * @param outputReport The OraReport to be updated based on the element.
     */
    public void parseReport(Element elemReport, OraReport outputReport) throws Exception
    {
        // Get basic information about a ORA Report
        outputReport.setElemReport(elemReport);
        outputReport.setId(elemReport.getAttributeValue("id"));
        outputReport.setName(elemReport.getAttributeValue("name"));
        final String argBatchModeOnly = elemReport.getAttributeValue("batchModeOnly");
        if (argBatchModeOnly != null)
        {
            // Boolean.valueOf yields true only for "true", ignoring case. Any other value gives
            // false.
            outputReport.setBatchModeOnly(Boolean.valueOf(argBatchModeOnly));
        }

        for (String text : parseChildrenText(elemReport, "description"))
        {
            outputReport.addDescription(text);
        }

        outputReport.setProperties(parseReportProperties(elemReport));

        // Get the list of categories
        outputReport.setCategories(parseReportCategories(outputReport, elemReport));

        // Get the measures defined within the report
        // and already added to the ORA Measures Model.
        parseReportMeasureDefinitions(outputReport, elemReport);

        // Get the measures used by the ORA report
        parseReportMeasures(outputReport, elemReport);
    }

    /**
     * The preferences argument is not used.
     */
    public OraReport parseReport(Element elemReport, PreferencesModel preferences) throws Exception
    {
        OraReport oraReport = new OraReport();
        parseReport(elemReport, oraReport);
        return oraReport;
    }

    /**
     * Any attribute left out keeps the default from OraReport.Properties. A non-numeric
     * minimumInputNetworks throws NumberFormatException and fails the whole load.
     */
    private OraReport.Properties parseReportProperties(final Element elemReport)
    {
        OraReport.Properties result = new OraReport.Properties();

        // Get the properties for the report
        Element elemProperties = elemReport.getChild("properties");
        if (elemProperties != null)
        {
            // If not specified, default to "true"
            String argUsesPredefinedMeasures = elemProperties.getAttributeValue("usesPredefinedMeasures");
            if (argUsesPredefinedMeasures != null)
            {
                result.usesPredefinedMeasures = Boolean.valueOf(argUsesPredefinedMeasures);
            }

            final String argMinimumInputNetworks = elemProperties.getAttributeValue("minimumInputNetworks");
            if (argMinimumInputNetworks != null)
            {
                result.minimumInputNetworks = Integer.valueOf(argMinimumInputNetworks);
            }

            final String argMustConformNetworks = elemProperties.getAttributeValue("mustConformNetworks");
            if (argMustConformNetworks != null)
            {
                result.mustConformNetworks = Boolean.valueOf(argMustConformNetworks);
            }

            final String argHasComparisonFormat = elemProperties.getAttributeValue("hasComparisonFormat");
            if (argHasComparisonFormat != null)
            {
                result.hasComparisonFormat = Boolean.parseBoolean(argHasComparisonFormat);
            }

            final String argHasMultiFormat = elemProperties.getAttributeValue("hasMultiFormat");
            if (argHasMultiFormat != null)
            {
                result.hasMultiFormat = Boolean.parseBoolean(argHasMultiFormat);
            }

            final String argIsLargeScale = elemProperties.getAttributeValue("isLargeScale");
            if (argIsLargeScale != null)
            {
                result.isLargeScale = Boolean.parseBoolean(argIsLargeScale);
            }

            final String argHasUnionByThirds = elemProperties.getAttributeValue("hasUnionByThirds");
            if (argHasUnionByThirds != null)
            {
                result.hasUnionByThirds = Boolean.parseBoolean(argHasUnionByThirds);
            }
        }

        return result;
    }

    private List<OraReport.Category> parseReportCategories(final OraReport oraReport, final Element elemReport)
    {
        List<OraReport.Category> result = new ArrayList<OraReport.Category>();

        // Now get the list of categories
        Element elemCategories = elemReport.getChild("categories");
        if (elemCategories != null)
        {
            for (Object o : elemCategories.getChildren("category"))
            {
                Element elemCategory = (Element) o;
                // fromTagname throws if the "value" attribute is absent, because it calls a method
                // on the argument.
                final OraReport.Category category = OraReport.Category.fromTagname(elemCategory.getAttributeValue("value"));
                if (category != null)
                {
                    result.add(category);
                }
                else
                {
                    System.out.println("Unrecognized report category: " + elemCategory.getAttributeValue("value"));
                }
            }
        }

        return result;
    }

    /**
     * With predefined measures, the list is built from explicit ids. Otherwise an output-level
     * filter picks node- or graph-level measures, and with no usable filter every known measure is
     * used.
     */
    private void parseReportMeasures(final OraReport oraReport, final Element elemReport)
    {
        List<OraMeasure> measures = new ArrayList<OraMeasure>();
        final Element elemMeasures = elemReport.getChild("measures");

        if (oraReport.getProperties().usesPredefinedMeasures)
        {
            // Parse any measures defined as children of the measures element.
            if (elemMeasures != null)
            {
                // Only direct "measure" children are read here. Group children are read in the
                // loop below.
                parseReportMeasures(elemMeasures, measures);

                // Parse any groups of measures
                final List groupElements = elemMeasures.getChildren("group");
                for (Object o : groupElements)
                {
                    Element currentGroupElement = (Element) o;

                    // Parse the elements in this list, while tracking the added measures
                    // and adding to the report measure list
                    parseReportMeasures(currentGroupElement, measures);

                    // Get and store the group info.
                    String groupId = currentGroupElement.getAttributeValue("id");
                    // Groups without an id still add to the flat list but create no MeasureGroup.
                    if (groupId != null && !groupId.isEmpty())
                    {
                        final OraReport.MeasureGroup currentGroup = new OraReport.MeasureGroup(groupId);
                        currentGroup.name = currentGroupElement.getAttributeValue("name");
                        currentGroup.description = currentGroupElement.getAttributeValue("description");

                        // The group is parsed a second time to fill its own list, separate from
                        // the flat one.
                        parseReportMeasures(currentGroupElement, currentGroup.measures);

                        oraReport.addMeasureGroup(currentGroup);
                    }
                }
            }
        }
        else if (!applyFilters(elemMeasures, measures))
        {
            measures.addAll(measureMap.values());
        }
        oraReport.setMeasures(measures);
    }

    /**
     * A definition whose id already exists is reported and skipped globally, but it still stays in
     * the report's defined list.
     */
    private void parseReportMeasureDefinitions(final OraReport oraReport, final Element elemReport)
        throws Exception
    {
        List<OraMeasure> definedMeasures = new ArrayList<OraMeasure>();
        parseMeasureDefinitions(elemReport.getChild("measureDefinitions"), definedMeasures);

        // Add them to the global measure map, if they do not already exist there.
        for (OraMeasure definedMeasure : definedMeasures)
        {
            try
            {
                addMeasureDefinition(definedMeasure);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Save a reference on the OraReport itself for the measures defined there.
        oraReport.setDefinedMeasures(definedMeasures);
    }

    /**
     * @param parentElement The element holding the filter elements.
     * @param measureList   The list where the resulting set of measures if filters are found.
     * @return True if any filters were applied.
     */
    private boolean applyFilters(final Element parentElement, final List<OraMeasure> measureList)
    {
        boolean result = false;
        if (parentElement != null)
        {
            final Element elemFilter = parentElement.getChild("filter");
            if (elemFilter != null)
            {
                final Attribute attrOutputLevel = elemFilter.getAttribute("outputLevel");
                if (attrOutputLevel != null)
                {
                    if (attrOutputLevel.getValue().equalsIgnoreCase("node"))
                    {
                        // The live level lists are copied by addAll, so the report does not share
                        // them.
                        measureList.addAll(getNodeLevelMeasures());
                        result = true;
                    }
                    else if (attrOutputLevel.getValue().equalsIgnoreCase("graph"))
                    {
                        measureList.addAll(getGraphLevelMeasures());
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ids with no global definition are skipped without notice. A null parent adds nothing.
     */
    private void parseReportMeasures(final Element parentElement, final List<OraMeasure> measureList)
    {
        // If we found the list, iterate over those elements and add them
        // to the measure list from the global list. All measures must have
        // global definitions, otherwise they are ignored.
        if (parentElement != null)
        {
            final List measureElements = parentElement.getChildren("measure");
            Iterator measuresIt = measureElements.iterator();
            while (measuresIt.hasNext())
            {
                Element currentElement = (Element) measuresIt.next();
                OraMeasure currentMeasure = getMeasureByID(currentElement.getAttributeValue("id"));
                if (currentMeasure != null)
                {
                    measureList.add(currentMeasure);
                }
            }
        }
    }

    /**
     * Populates the given list with the set of parsed ORA Measure Definitions found in the given element.
     * After this call, the value of <measuresList> will hold just the definitions for the current element.
     *
     * @param parentElement The element containing the measure definitions.
     * @param measuresList  The list to use to populate the definitions with.
     */
    private void parseMeasureDefinitions(final Element parentElement, List<OraMeasure> measuresList)
        throws Exception
    {
        // The list is cleared first, so the caller's earlier contents are discarded even when the
        // parent is null.
        measuresList.clear();

        if (parentElement != null)
        {
            final List measureDefList = parentElement.getChildren("measure");
            for (Object o : measureDefList)
            {
                Element currentElement = (Element) o;
                measuresList.add(new OraMeasure(currentElement));
            }
        }
    }

    private void loadMeasures()
        throws Exception
    {
        final List<OraMeasure> definitions = new ArrayList<OraMeasure>();
        // A duplicate id among the global measures throws and ends loading.
        parseMeasureDefinitions(oraMeasuresRoot.getChild("measures"), definitions);
        for (OraMeasure oraMeasure : definitions)
        {
            addMeasureDefinition(oraMeasure);
        }
    }

    public List<OraMeasure> getAllMeasures()
    {
        return new ArrayList<OraMeasure>(measureMap.values());
    }

    /**
     * Returns the internal list itself, so changes made by callers affect the model and later
     * filters.
     */
    public List<OraMeasure> getNodeLevelMeasures()
    {
        return nodeLevelMeasuresVector;
    }

    public List<OraMeasure> getGraphLevelMeasures()
    {
        return graphLevelMeasuresVector;
    }

    public List<String> getAllMeasureNames()
    {
        // Names are sorted by String natural order, which is case-sensitive, and no longer line up
        // with the ids.
        List<String> result = new ArrayList<String>();
        for (final OraMeasure currentMeasure : this.getAllMeasures())
        {
            result.add(currentMeasure.getFormattedName());
        }
        Collections.sort(result);
        return result;
    }

    public List<String> getAllMeasureIDs()
    {
        ArrayList<String> result = new ArrayList<String>(measureMap.keySet());
        Collections.sort(result);
        return result;
    }

    public OraMeasure getMeasureByID(String id)
    {
        return measureMap.get(id);
    }

    /**
     * A null id gives null. An unknown id is returned as it is.
     */
    public String getMeasureName(String id)
    {
        if (id == null)
        {
            return null;
        }

        final OraMeasure oraMeasure = measureMap.get(id);
        if (oraMeasure == null)
        {
            // Unknown measure IDs are displayed as they are.
            return id;
        }
        return oraMeasure.getFormattedName();
    }

    /**
     * @return Returns the ID of the report based on the report name.
     */
    public String getReportIdByName(String name)
    {
        Element elemReports = oraMeasuresRoot.getChild("reports");
        List children = elemReports.getChildren("report");

        for (Object o : children)
        {
            Element elemReport = (Element) o;
            if (elemReport.getAttributeValue("name").equals(name))
            {
                return elemReport.getAttributeValue("id");
            }
        }
        return null;
    }

    /**
     * @return Returns the display name of the report based on the report ID.
     */
    public String getReportNameByID(String id)
    {
        Element elemReports = oraMeasuresRoot.getChild("reports");
        List children = elemReports.getChildren("report");

        for (Object o : children)
        {
            Element elemReport = (Element) o;
            if (elemReport.getAttributeValue("id").equals(id))
            {
                return elemReport.getAttributeValue("name");
            }
        }
        return null;
    }


    public String getReportDescriptionByName(String reportName)
    {
        Element elemReports = oraMeasuresRoot.getChild("reports");
        List children = elemReports.getChildren("report");

        for (Object o : children)
        {
            Element elemReport = (Element) o;
            if (elemReport.getAttributeValue("name").equals(reportName))
            {
                // Returns only the first description child.
                return elemReport.getChildText("description");
            }
        }
        return null;
    }

    public List<String> getReportNames()
    {
        List<String> result = new ArrayList<String>();

        for (OraReport report : reportList)
        {
            result.add(report.getName());
        }
        return result;
    }

    public OraReport getReport(String id)
    {
        for (OraReport report : reportList)
        {
            // Case-insensitive, consistent with how report ids are filtered at load.
            if (report.getId().equalsIgnoreCase(id))
            {
                return report;
            }
        }
        return null;
    }

    public List<OraReport> getReportList()
    {
        return reportList;
    }

    public void setReportList(List<OraReport> reportList)
    {
        this.reportList = reportList;
    }

    public PreferencesModel getPreferences()
    {
        return preferences;
    }

    /**
     * Orders measures by their formatted name, case-sensitively.
     */
    private class MeasureComparator implements Comparator
    {
        @Override
        public int compare(Object obj1, Object obj2)
        {
            OraMeasure oraMeasure1 = (OraMeasure) obj1;
            OraMeasure oraMeasure2 = (OraMeasure) obj2;

            return oraMeasure1.getFormattedName().compareTo(oraMeasure2.getFormattedName());
        }
    }

    /**
     * @return Returns the shared default OraMeasuresModel, creating it on first use.
     */
    public static OraMeasuresModel getDefaultMeasuresModel()
    {
        if (DEFAULT_ORA_MEASURES_MODEL == null)
        {
            DEFAULT_ORA_MEASURES_MODEL = new OraMeasuresModel();
        }
        return DEFAULT_ORA_MEASURES_MODEL;
    }

    /**
     * @param oraMeasure The measure being searched for.
     * @return Returns a list of Ora Reports available in the current configuration that contain the given measure.
     */
    public List<OraReport> getReportsForMeasure(final OraMeasure oraMeasure)
    {
        List<OraReport> result = new ArrayList<OraReport>();
        for (OraReport currentReport : getReportList())
        {
            // Relies on OraMeasure equality. A null report list throws here.
            if (currentReport.getMeasures().contains(oraMeasure))
            {
                result.add(currentReport);
            }
        }
        return result;
    }

    /**
     * Only "true" or "yes", ignoring case, gives true. Any other present value gives false, not
     * the default.
     */
    public static boolean parseBooleanAttributeValue(final Element element, final String attributeName, final boolean defaultValue)
    {
        final Attribute attr = element.getAttribute(attributeName);
        if (attr == null)
        {
            return defaultValue;
        }

        final String value = attr.getValue();
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
    }

    /**
     * Helper method to parse all children from a given element and return the text found in them in a list.
     * Returns an empty list if <my>elem</my> is null or <my>childrenPath</my> is empty, or if no children are found.
     * The method will return a collection with as many elements as children found.
     * If the text found in a children is null or empty, it will not be added to the list.
     *
     * @param elem         The element to use to parse children from.
     * @param childrenPath The element names forming a path to the requested children
     * @return Returns a non-null list of Strings parsed from the children of the given element.
     */
    public static List<String> parseChildrenText(final Element elem, String... childrenPath)
    {
        List<String> result = new ArrayList<String>();

        List<Element> children = parseChildren(elem, childrenPath);
        for (Element currentChild : children)
        {
            String childText = currentChild.getText();
            if (childText != null && !childText.isEmpty())
            {
                result.add(childText);
            }
        }
        return result;
    }

    /**
     * Runs a parsing process over the <my>elem</my> element searching for children based on the <my>childrenPath</my> elements list.
     * Will return an empty collection if the input parameters are invalid.
     *
     * @param elem     The root element to use during the parsing process.
     * @param childrenPath A valid list of element names identifying a path to one or more children elements.
     * @return Returns a non null collection of Element.
     */
    public static List<Element> parseChildren(final Element elem, String... childrenPath)
    {
        List<Element> result = new ArrayList<Element>();
        // With no path names nothing is returned. With one name, direct children of elem with that
        // name are returned.
        if (elem != null && childrenPath.length > 0)
        {
            Element temp = elem;
            int i;
            // Navigate to the point on the path BEFORE the last element.
            // If any elements do not exist, the temp will be null.
            for (i = 0; i < childrenPath.length - 1 && temp != null; i++)
            {
                temp = temp.getChild(childrenPath[i]);
            }

            // If the parsing process was successful, then temp will not be null.
            // Use the last name on the list to identify children elements.
            if (temp != null)
            {
                final List childrenList = temp.getChildren(childrenPath[i]);
                if (childrenList != null)
                {
                    for (Object o : childrenList)
                    {
                        result.add((Element) o);
                    }
                }
            }
        }

        return result;
    }
}

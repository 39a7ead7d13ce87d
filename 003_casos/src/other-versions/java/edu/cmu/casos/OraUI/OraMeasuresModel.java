/*
 * Loads the measures XML file once at construction and builds a registry of measure definitions
 * keyed by id, split into node-level and graph-level lists, plus a name-sorted list of reports.
 * The order of steps matters: the top-level measure definitions are registered first, then each
 * report is parsed and resolves its measure references against the registry as it stands at that
 * moment, and only after the kept reports are sorted are their own measure definitions added. If
 * loading fails anywhere, the error is logged and the model keeps whatever was loaded up to that
 * point. Name and description lookups go back to the raw XML rather than to the report list.
 */
package edu.cmu.casos.OraUI;

import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.oradll.Reports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.Element;

public class OraMeasuresModel{
	/**
	 * Created on the first call to getDefaultMeasuresModel, with no preferences, and reused after
	 * that.
	 */
	private static OraMeasuresModel DEFAULT_ORA_MEASURES_MODEL = null;
	/**
	 * Kept after loading so that the report lookups by name or id can scan the XML directly; those
	 * scans also see reports that were dropped from reportList.
	 */
	private org.jdom.Element oraMeasuresRoot;
	/**
	 * Insertion order is the top-level definitions first, then report-defined measures in sorted
	 * report order; ids are unique because addMeasureDefinition throws on a repeat.
	 */
	private LinkedHashMap<String, OraMeasure> measureMap = new LinkedHashMap<String, OraMeasure>();
	/**
	 * A measure whose output levels contain both "graphLevel" and "nodeLevel" is added to both
	 * lists.
	 */
	private final List<OraMeasure> nodeLevelMeasuresVector = new ArrayList<OraMeasure>(), graphLevelMeasuresVector = new ArrayList<OraMeasure>();
	/**
	 * Stays null until loadReports runs, so it is still null if loading fails before that point.
	 */
	private List<OraReport> reportList;
	private final PreferencesModel preferences;

	public OraMeasuresModel(){
		this(null);
	}

	public OraMeasuresModel(PreferencesModel preferences){
		this.preferences = preferences;
		loadOraMeasuresFile(OraConstants.getMeasuresFileLocation());
	}

	/**
	 * Any exception is caught here and printed, including a missing file, malformed XML, a
	 * duplicate measure id or a missing "reports" element. The constructor still returns normally,
	 * with partly filled state.
	 */
	private void loadOraMeasuresFile(String fname){
		org.jdom.input.SAXBuilder saxBuilder = new org.jdom.input.SAXBuilder();
		org.jdom.Document oraMeasuresDoc = null;
		try{
			oraMeasuresDoc = saxBuilder.build(fname);
			this.oraMeasuresRoot = oraMeasuresDoc.getRootElement();
			loadMeasures();
			loadReports();
		}catch (Exception e){
			trace.out("error reading file " + fname + ": " + e);
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadReports() throws Exception{
		reportList = new ArrayList<OraReport>();

		// Copied into a set so that each report id is checked with a hash lookup instead of a scan
		// of the array.
		Set<String> creatableReportIds = new HashSet<String>();
		for(String reportId : Reports.getCreatableReportIds()){
			creatableReportIds.add(reportId);
		}

		Element reportsRoot = this.oraMeasuresRoot.getChild("reports");

		// If the file has no "reports" element, getChild returns null and this line throws; the
		// exception is caught in loadOraMeasuresFile.
		List<Element> reportElementList = reportsRoot.getChildren("report");

		for(Element reportElement : reportElementList){
			OraReport oraReport = parseReport(reportElement, preferences);
			// Reports that cannot be created are still parsed, but they are dropped here, and
			// their measure definitions are never registered.
			if(creatableReportIds.contains(oraReport.getId())){
				reportList.add(oraReport);
			}
		}
		// Sorts by OraReport.compareTo, which compares display names, so a report with a null name
		// makes this throw.
		Collections.sort(reportList);

		//By parsing the definedMeasures element of each report, I'm populating the following fields:
		//measureMap, graphLevelMeasuresVector, and nodeLevelMeasuresVector.
		for(OraReport report : reportList){
			List<OraMeasure> definedMeasures = report.getDefinedMeasure();
			for(OraMeasure measureDefinition : definedMeasures){
				addMeasureDefinition(measureDefinition);
			}
		}
		//end parsing definedMeasures element.
	}
	
	/**
	 * A repeated id throws, which aborts the rest of loading; the measure is already in measureMap
	 * before the level lists are checked.
	 */
	private void addMeasureDefinition(OraMeasure measureDefinition) throws Exception{
		if(measureMap.containsKey(measureDefinition.getId())){
			throw new Exception("A measure with id " + measureDefinition.getId() + " already exists.");
		}else{
			measureMap.put(measureDefinition.getId(), measureDefinition);
		}
		
		if(measureDefinition.getOutputLevels().contains("graphLevel"))
			graphLevelMeasuresVector.add(measureDefinition);
		if(measureDefinition.getOutputLevels().contains("nodeLevel"))
			nodeLevelMeasuresVector.add(measureDefinition);		
	}

	public void parseReport(Element reportElement, OraReport report){
		report.setOriginalName(reportElement.getAttributeValue("name"));
		report.setId(reportElement.getAttributeValue("id"));
		report.setDescription(reportElement.getChildText("description"));
		report.setProperties(parseReportProperties(reportElement));
		report.setCategories(parseReportCategories(report, reportElement));

		// Must come after setProperties, because parseReportMeasures reads usesPredefinedMeasures
		// from the report's properties.
		parseReportMeasures(report, reportElement);
		parseReportMeasureDefinitions(report, reportElement);
	}
	
	public OraReport parseReport(Element reportElement, PreferencesModel preferences){
		OraReport report = new OraReport();
		parseReport(reportElement, report);
		return report;
	}

	/**
	 * Each attribute that is absent keeps the default from OraReport.Properties. For example,
	 * minimumInputNetworks="2" gives 2 and no attribute gives 1. The boolean flags become true
	 * only for "true" in any case and false for any other text. A non-numeric minimumInputNetworks
	 * throws NumberFormatException out of this method.
	 */
	private OraReport.Properties parseReportProperties(Element reportElement){
		OraReport.Properties props = new OraReport.Properties();
		Element propertiesElement = reportElement.getChild("properties");
		if(propertiesElement != null){
			String attributeValue;
			attributeValue = propertiesElement.getAttributeValue("usesPredefinedMeasures");
			if(attributeValue != null){
				props.usesPredefinedMeasures = Boolean.valueOf(attributeValue);
			}
			attributeValue = propertiesElement.getAttributeValue("minimumInputNetworks");
			if(attributeValue != null){
				props.minimumInputNetworks = Integer.valueOf(attributeValue);
			}
			attributeValue = propertiesElement.getAttributeValue("mustConformNetworks");
			if(attributeValue != null){
				props.mustConformNetworks = Boolean.valueOf(attributeValue);
			}
			attributeValue = propertiesElement.getAttributeValue("hasComparisonFormat");
			if(attributeValue != null){
				props.hasComparisonFormat = Boolean.parseBoolean(attributeValue);
			}
			attributeValue = propertiesElement.getAttributeValue("hasMultiFormat");
			if(attributeValue != null){
				props.hasMultiFormat = Boolean.parseBoolean(attributeValue);
			}
			attributeValue = propertiesElement.getAttributeValue("frontEndOnly");
			if(attributeValue != null){
				props.isFrontEndOnly = Boolean.parseBoolean(attributeValue);
			}
		}
		return props;
	}

	@SuppressWarnings("unchecked")
	private List<OraReport.Category> parseReportCategories(OraReport report, Element reportElement){
		List<OraReport.Category> categories = new ArrayList<OraReport.Category>();

		Element categoriesEl = reportElement.getChild("categories");
		if(categoriesEl != null){
			List<Element> categoryElList = categoriesEl.getChildren("category");
			for(Element categoryEl : categoryElList){
				String categoryStr = categoryEl.getAttributeValue("value");
				// fromTagname throws on a null argument, so a category element without a "value"
				// attribute stops parsing. Unknown values are printed and skipped.
				OraReport.Category category = OraReport.Category.fromTagname(categoryStr);
				if(category != null){
					categories.add(category);
				}else{
					System.out.println("Unrecognized report category: " + categoryEl.getAttributeValue("value"));
				}
			}
		}

		return categories;
	}
	
	@SuppressWarnings("unchecked")
	private void parseReportMeasures(OraReport report, Element reportElement){
		List<OraMeasure> measures = new ArrayList<OraMeasure>();
		Element measuresGroup = reportElement.getChild("measures");

		// Predefined mode takes the measures listed directly under "measures" first, then those in
		// each "group" child, in document order; an id listed twice is added twice. Otherwise a
		// filter picks the node or graph list. With no usable filter, the report gets every
		// measure registered so far, which excludes measures defined by reports that have not been
		// registered yet.
		if(report.getProperties().usesPredefinedMeasures){
			if(measuresGroup != null){
				parseReportMeasures(measuresGroup, measures);

				//add context measure groups
				List<Element> groupElementList = measuresGroup.getChildren("group");
				for(Element groupElement : groupElementList){
					parseReportMeasures(groupElement, measures);
				}
			}
		}else{
			if(!applyFilters(measuresGroup, measures)){
				measures.addAll(measureMap.values());
			}
		}
		report.setMeasures(measures);
	}

	/**
	 * A missing "measureDefinitions" element gives an empty list; each "measure" child becomes a
	 * new OraMeasure built from that element.
	 */
	void parseReportMeasureDefinitions(OraReport report, Element reportElement){
		List<OraMeasure> definedMeasures = new ArrayList<OraMeasure>();
		Element newMeasuresGroup = reportElement.getChild("measureDefinitions");
		parseMeasureDefinitions(newMeasuresGroup, definedMeasures);
		report.setDefinedMeasures(definedMeasures);
	}

	/**
	 * Returns true only when the filter's outputLevel is "node" or "graph", ignoring case; for
	 * example, "Graph" adds the current graph-level list. A missing filter or any other value
	 * returns false, and the caller then falls back to all measures.
	 */
	private boolean applyFilters(Element measuresGroupEl, List<OraMeasure> measureList){
		boolean measuresElUsed = false;
		if(measuresGroupEl != null){
			Element filter = measuresGroupEl.getChild("filter");
			if(filter != null){
				Attribute outputLevelAttr = filter.getAttribute("outputLevel");
				if(outputLevelAttr != null){
					if(outputLevelAttr.getValue().equalsIgnoreCase("node")){
						measureList.addAll(getNodeLevelMeasures());
						measuresElUsed = true;
					}else if(outputLevelAttr.getValue().equalsIgnoreCase("graph")){
						measureList.addAll(getGraphLevelMeasures());
						measuresElUsed = true;
					}
				}
			}
		}
		return measuresElUsed;
	}

	@SuppressWarnings("unchecked")
	private void parseReportMeasures(Element measuresGroup, List<OraMeasure> measures){
		if(measuresGroup != null){
			List<Element> measureElementList = measuresGroup.getChildren("measure");
			//loop through the measure children and add each known measure to the list.
			for(Element measureElement : measureElementList){
				// Ids that are not registered, including a missing id attribute, give null here
				// and are skipped without notice.
				OraMeasure measure = getMeasureByID(measureElement.getAttributeValue("id"));
				if(measure != null)
					measures.add(measure);
			}
		}
	}

	private void parseMeasureDefinitions(Element measuresElement, List<OraMeasure> definedMeasures){
		// Cleared first so that the caller's list ends up holding only the definitions under this
		// element.
		definedMeasures.clear();
		if(measuresElement != null){
			List<?> measureElements = measuresElement.getChildren("measure");
			for(Iterator<?> it = measureElements.iterator(); it.hasNext();){
				Element measureElement = (Element) it.next();
				definedMeasures.add(new OraMeasure(measureElement));
			}
		}
	}

	private void loadMeasures() throws Exception{
		List<OraMeasure> definedMeasures = new ArrayList<OraMeasure>();
		// Must run before loadReports so that predefined measure references in reports can be
		// resolved through measureMap.
		parseMeasureDefinitions(oraMeasuresRoot.getChild("measures"), definedMeasures);
		for(OraMeasure measureDefinition : definedMeasures){
			addMeasureDefinition(measureDefinition);
		}
	}

	public List<OraMeasure> getAllMeasures(){
		//returns a list of oraMeasure objects representing the measures read from the xml file.
		return new ArrayList<OraMeasure>(measureMap.values());
	}

	public List<OraMeasure> getNodeLevelMeasures(){
		// Returns the live internal list; applyFilters copies its current contents into each
		// report.
		return nodeLevelMeasuresVector;
	}

	public List<OraMeasure> getGraphLevelMeasures(){
		return graphLevelMeasuresVector;
	}

	/**
	 * Sorted by formatted display name rather than by id.
	 */
	public List<String> getAllMeasureNames(){
		List<String> list = new ArrayList<String>();
		List<OraMeasure> measures = getAllMeasures();
		for(OraMeasure measure : measures){
			list.add(measure.getFormattedName());
		}
		Collections.sort(list);
		return list;
	}

	public List<String> getAllMeasureIDs(){
		ArrayList<String> list = new ArrayList<String>(measureMap.keySet());
		Collections.sort(list);
		return list;
	}

	public OraMeasure getMeasureByID(String id){
		return measureMap.get(id);
	}

	/**
	 * A null id returns null, and an unknown id is returned as is; for example, an unregistered
	 * "abc" gives "abc".
	 */
	public String getMeasureName(String measureID){
		if(measureID == null)
			return null;
		OraMeasure measure = measureMap.get(measureID);
		if(measure == null){
			// not found, return id
			return measureID;
		}else{
			String description = measure.getFormattedName();
			return description;
		}
	}

	public String getMeasureHelp(String measureID){
		if(measureID == null)
			return null;
		OraMeasure measure = measureMap.get(measureID);
		if(measure == null){
			// not found, return id
			return measureID;
		}else{
			String help = measure.getHelp();
			return help;
		}
	}

	@SuppressWarnings("unchecked")
	public String getReportIdByName(String reportName){
		Element reportsEl = this.oraMeasuresRoot.getChild("reports");
		List<Element> reportElementList = reportsEl.getChildren("report");
		for(Element reportElement : reportElementList){
			String reportNameInList = reportElement.getAttributeValue("name");
			if(reportNameInList.equals(reportName)){
				String id = reportElement.getAttributeValue("id");
				return id;
			}
		}
		return null;
	}

	/**
	 * Matches ids exactly, case included, unlike getReport, which ignores case.
	 */
	public String getReportNameByID(String reportID){
		Element reportsEl = this.oraMeasuresRoot.getChild("reports");
		List<?> reportElementList = reportsEl.getChildren("report");
		for(Iterator<?> it = reportElementList.iterator(); it.hasNext();){
			Element reportElement = (Element) it.next();
			String id = reportElement.getAttributeValue("id");
			if(id.equals(reportID)){
				return reportElement.getAttributeValue("name");
			}
		}
		return null;
	}

	public String getReportDescriptionByName(String reportName){
		Element reportsEl = this.oraMeasuresRoot.getChild("reports");
		List<?> reportElementList = reportsEl.getChildren("report");
		for(Iterator<?> it = reportElementList.iterator(); it.hasNext();){
			Element reportElement = (Element) it.next();
			String reportNameInList = reportElement.getAttributeValue("name");
			if(reportNameInList.equals(reportName)){
				String description = reportElement.getChildText("description");
				return description;
			}
		}
		return null;
	}

	public List<String> getReportNames(){
		List<String> list = new ArrayList<String>();
		for(OraReport report : reportList){
			list.add(report.getName());
		}
		return list;
	}

	/**
	 * Searches only the kept, sorted reports, with a linear scan that ignores case.
	 */
	public OraReport getReport(String id){
		for(OraReport report : reportList){
			if(report.getId().equalsIgnoreCase(id)){
				return report;
			}
		}
		return null;
	}

	public List<OraReport> getReportList(){
		return reportList;
	}

	public void setReportList(List<OraReport> reportList){
		this.reportList = reportList;
	}

	public PreferencesModel getPreferences(){
		return preferences;
	}

	public static OraMeasuresModel getDefaultMeasuresModel(){
		if(DEFAULT_ORA_MEASURES_MODEL == null){
			DEFAULT_ORA_MEASURES_MODEL = new OraMeasuresModel();
		}
		return DEFAULT_ORA_MEASURES_MODEL;
	}

	/**
	 * Membership uses List.contains and so depends on how OraMeasure defines equals.
	 */
	public List<OraReport> getReportsForMeasure(OraMeasure measure){
		List<OraReport> list = new ArrayList<OraReport>();
		List<OraReport> reportList = getReportList();
		for(OraReport report : reportList){
			List<OraMeasure> measureList = report.getMeasures();
			if(measureList.contains(measure)){
				list.add(report);
			}
		}
		return list;
	}

	/**
	 * Orders measures alphabetically by formatted name.
	 */
	private class MeasureComparator implements Comparator{
		public int compare(Object o1, Object o2){
			OraMeasure m1 = (OraMeasure) o1;
			OraMeasure m2 = (OraMeasure) o2;
			return m1.getFormattedName().compareTo(m2.getFormattedName());
		}
	}

	/**
	 * A named group of measures whose ids are resolved through the owning model; ids that the
	 * model does not know are dropped.
	 */
	public static class MeasuresGroup{
		private final OraMeasuresModel oraMeasuresModel;
		private String id;
		private final List<OraMeasure> measureList = new ArrayList<OraMeasure>();
		private String description;
		private String firstName;
		private String lastName;

		public MeasuresGroup(OraMeasuresModel oraMeasuresModel){
			this.oraMeasuresModel = oraMeasuresModel;
		}

		public MeasuresGroup(OraMeasuresModel oraMeasuresModel, org.jdom.Element groupElement){
			this(oraMeasuresModel);
			parse(groupElement);
		}

		@SuppressWarnings("unchecked")
		public void parse(org.jdom.Element groupElement){
			this.id = groupElement.getAttributeValue("id");
			org.jdom.Element nameEl = groupElement.getChild("name");
			if(nameEl != null){
				this.firstName = nameEl.getChildText("first");
				this.lastName = nameEl.getChildText("last");
			}

			org.jdom.Element helpEl = groupElement.getChild("help");
			if(helpEl != null){
				this.description = helpEl.getChildText("description");
			}

			for(org.jdom.Element measureEl : (List<org.jdom.Element>) groupElement.getChildren("measure")){
				parseMeasureElement(measureEl);
			}
		}

		public void parseMeasureElement(org.jdom.Element measureElement){
			OraMeasure oraMeasure = this.oraMeasuresModel.getMeasureByID(measureElement.getAttributeValue("id"));
			if(oraMeasure != null){
				this.measureList.add(oraMeasure);
			}
		}

		public String getId(){
			return id;
		}

		public void setId(String id){
			this.id = id;
		}

		public String getDescription(){
			return description;
		}

		public void setDescription(String description){
			this.description = description;
		}

		public String getFirstName(){
			return firstName;
		}

		public void setFirstName(String firstName){
			this.firstName = firstName;
		}

		public String getLastName(){
			return lastName;
		}

		public void setLastName(String lastName){
			this.lastName = lastName;
		}

		public List<OraMeasure> getMeasureList(){
			return measureList;
		}
	}
}

/*
 * Holds one report read from the measures file: id, file-given name, description, properties,
 * categories, the measures it uses and the measures it defines. The display name is taken from a
 * preferences entry keyed by id plus "--name" when one exists, and from the file's name otherwise.
 * Equality and hashing follow the id, while ordering follows the display name. The nested types
 * write a report choice out as XML, map category tags to labels, and hold per-report flags with
 * their defaults.
 */
package edu.cmu.casos.OraUI;

import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.Utils.PreferencesModel;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class OraReport implements Comparable<OraReport>{

	private String description;
	private String id;
	private String originalName;
	private Properties properties = new Properties();

	private List<OraMeasure> definedMeasures = new ArrayList<OraMeasure>();
	private List<OraMeasure> measures = new ArrayList<OraMeasure>();

	/**
	 * May be null; getName then returns originalName, while resetName needs it to be set.
	 */
	private PreferencesModel preferences;

	public void setPreferences(PreferencesModel preferences) {
		this.preferences = preferences;
	}
	private List<Category> categoryList = new ArrayList<Category>();

	/**
	 * Describes one requested report output, which createReportElement turns into a "report"
	 * element.
	 */
	public static class ReportData{
		public String reportID;
		public String filename;
		public String[] formats;
		public CustomReportsModel.CustomReport customReport = null;

		/**
		 * A custom report is recorded under the fixed id "custom" rather than its own id.
		 */
		public ReportData(OraReport report){
			if(report instanceof CustomReportsModel.CustomReport){
				setCustomReport((CustomReportsModel.CustomReport) report);
			}else{
				this.reportID = report.getId();
			}
		}

		public ReportData(){}

		public boolean isCustomReport(){
			return customReport != null;
		}

		public void setCustomReport(CustomReportsModel.CustomReport customReport){
			this.customReport = customReport;
			this.reportID = "custom";
		}

		public Element createReportElement(){
			Element reportEl = new Element("report");
			reportEl.setAttribute("id", reportID);
			Element filenameEl = new Element("filename");
			filenameEl.addContent(filename);
			reportEl.addContent(filenameEl);
			// The "formats" element is always written; it is empty when formats is null or empty,
			// and formats {"html","csv"} gives two "format" children.
			Element formatsEl = new Element("formats");
			reportEl.addContent(formatsEl);
			if(formats != null && formats.length > 0){
				for(int i = 0; i < formats.length; i++){
					formatsEl.addContent(new Element("format").setText(formats[i]));
				}
			}
			return reportEl;
		}
	}

	/**
	 * For example, with id "foo" and a preference "foo--name" set to "Bar", this returns "Bar";
	 * with no such entry, it returns the file's name.
	 */
	public String getName(){
		if(preferences == null){
			return this.originalName;
		}else{
			String prefsReportName = preferences.getStringValue(id + "--name");
			if(prefsReportName == null){
				return this.originalName;
			}else{
				return prefsReportName;
			}
		}
	}

	public String getId(){
		return id;
	}

	public String getDescription(){
		return description;
	}

	@Override
	public String toString(){
		String name = getName();
		if(name != null && !name.isEmpty()){
			return getName();
		}else{
			return this.id;
		}
	}

	@Override
	public int compareTo(OraReport that){
		// Two reports with different ids but the same display name compare as 0 here, while equals
		// still tells them apart.
		return this.getName().compareTo(that.getName());
	}

	@Override
	public boolean equals(Object o2){
		if(!(o2 instanceof OraReport)){
			return false;
		}else{
			// Equality is by id only, and hashCode follows the id.
			return ((OraReport) o2).id.equals(this.id);
		}
	}

	@Override
	public int hashCode(){
		// A null id hashes to 0, so hashing stays consistent with the id-based equals.
		return id == null ? 0 : id.hashCode();
	}

	public String getOriginalName(){
		return originalName;
	}
	
	public void resetName(){
		// Clearing the entry makes getName fall back to originalName; this throws if preferences
		// was never set.
		preferences.setStringValue(id + "--name", null);
	}

	public void setDescription(String description){
		this.description = description;
	}

	public void setId(String id){
		this.id = id;
	}

	public void setOriginalName(String originalName){
		this.originalName = originalName;
	}

	public Properties getProperties(){
		return properties;
	}

	public void setProperties(Properties properties){
		this.properties = properties;
	}

	/**
	 * Measures introduced by this report, which the model registers in its shared registry;
	 * getMeasures returns the measures the report uses.
	 */
	public List<OraMeasure> getDefinedMeasure(){
		return definedMeasures;
	}

	public void setDefinedMeasures(List<OraMeasure> definedMeasures){
		this.definedMeasures = definedMeasures;
	}

	public List<OraMeasure> getMeasures(){
		return measures;
	}

	public void setMeasures(List<OraMeasure> measures){
		this.measures = measures;
	}

	public List<Category> getCategories(){
		return categoryList;
	}

	public void setCategories(List<Category> categoryList){
		this.categoryList = categoryList;
	}

	public static enum Category{
		// tagName is matched, ignoring case, against the category "value" attribute in the measures file
		TEXT_ANALYSIS("Knowledge Networks & Network Text Analysis", "textAnalysis"),
		STATISTICAL("Statistical Procedures and Diagnostics", "statistical"),
		GEOSPATIAL("Geospatial", "geospatial"),
		GROUPS("Characterize Groups and Networks", "groups"),
		DYNAMICS("Dynamics", "dynamics"),
		SPECIAL_PURPOSE("Specialty", "special"),
		CUSTOM("Design your own report (custom)", "custom"),
		LOCATE_KEY_ENTITIES("Locate Key Entities", "keyEntities"),
		LOCATE_KEY_RELATIONS("Locate Key Relations", "keyRelations");

		final String tagName;
		final String label;

		private Category(String label, String tagName){
			this.label = label;
			this.tagName = tagName;
		}

		@Override
		public String toString(){
			return this.label;
		}

		/**
		 * Matches tags ignoring case, so "KEYENTITIES" gives LOCATE_KEY_ENTITIES; an unknown tag
		 * gives null, and a null tag throws.
		 */
		public static Category fromTagname(String tagName){
			for(Category category : Category.values()){
				if(tagName.equalsIgnoreCase(category.tagName)){
					return category;
				}
			}
			return null;
		}
	}

	/**
	 * These defaults stand when the measures file leaves an attribute out; isLargeScale is never
	 * set from the file.
	 */
	public static class Properties{
		public int minimumInputNetworks = 1;
		public boolean mustConformNetworks = false;
		public boolean hasComparisonFormat = false;
		public boolean hasMultiFormat = false;
		public boolean isLargeScale = false; //<--- NOT IN MEASURES.XML
		public boolean usesPredefinedMeasures = true;
		public boolean isFrontEndOnly = false;
	}
}

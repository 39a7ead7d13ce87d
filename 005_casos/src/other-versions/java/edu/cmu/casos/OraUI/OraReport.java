/*
 * Describes one report through its id, original name, description, flag properties, measures and
 * categories, all filled in by setters. A user rename is stored in a preferences model under the
 * id plus "--name". getName, resetName and toString read through that override, and compareTo
 * sorts by it. Equality and hashing use only the id. Category links display labels to tag names.
 * ReportData carries a report id, output filename and formats, and turns them into a JDOM "report"
 * element.
 */
package edu.cmu.casos.OraUI;

import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.Utils.PreferencesModel;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class OraReport implements Comparable<OraReport> {
  /**
   * The label is what toString shows. The tagName is matched by fromTagname.
   */
  public enum Category {
    TEXT_ANALYSIS("Knowledge Networks & Network Text Analysis", "textAnalysis"),
    STATISTICAL("Statistical Procedures and Diagnostics", "statistical"),
    GEOSPATIAL("Geospatial", "geospatial"),
    GROUPS("Characterize Groups and Networks", "groups"),
    DYNAMICS("Dynamics", "dynamics"),
    SPECIAL_PURPOSE("Specialty", "special"),
    CUSTOM("Design your own report (custom)", "custom"),
    LOCATE_KEY_ENTITIES("Locate Key Entities", "keyEntities"),
    LOCATE_KEY_RELATIONS("Locate Key Relations", "keyRelations");

    final String label;
    final String tagName;

    Category(String label, String tagName) {
      this.label = label;
      this.tagName = tagName;
    }

    public String toString() {
      return label;
    }

    /**
     * The match ignores case, so "GEOSPATIAL" returns GEOSPATIAL. It returns null when no tag
     * matches. tagname must be non-null because equalsIgnoreCase is called on it.
     */
    public static Category fromTagname(String tagname) {
      for (Category cat : Category.values()) {
        if (tagname.equalsIgnoreCase(cat.tagName)) {
          return cat;
        }
      }
      return null;
    }
  }

  /**
   * Public mutable fields with default values. getProperties hands out this instance, so editing
   * it changes the report.
   */
  public static class Properties {
    public int minimumInputNetworks = 1;
    public boolean mustConformNetworks = false;  // Are all input networks checked for conformity?
    public boolean hasComparisonFormat = false;
    public boolean hasMultiFormat = false;
    public boolean isLargeScale = false;
    public boolean usesPredefinedMeasures = true;
    public boolean isFrontEndOnly = false;
  }

  private String description;
  private String id;

  private String originalName;
  private Properties properties = new Properties();
  private List<OraMeasure> measures = new ArrayList<OraMeasure>();
  private PreferencesModel preferences;
  private List<Category> categoryList = new ArrayList<Category>();

  public String getName() {
    // A user-defined name stored in the preferences overrides the original name
    if (preferences == null) return this.originalName;
    // For example, id "abc" reads the key "abc--name".
    String perceptionKey = id + "--name";
    String perceptionValue = preferences.getStringValue(perceptionKey);
    if (perceptionValue == null) return this.originalName;
    return perceptionValue;
  }

  public String getId() {
    return id;
  }

  public String getDescription() {
    return description;
  }

  public String toString() {
    // Falls back to the id when the display name is null or empty.
    if (getName() != null && !getName().isEmpty()) {
      return getName();
    }
    return id;
  }

  /**
   * Sorts by display name, so renaming a report moves it. Two reports with different ids but the
   * same name compare as 0 without being equal.
   */
  public int compareTo(OraReport report) {
    return getName().compareTo(report.getName());
  }

  public boolean equals(Object object) {
    if (!(object instanceof OraReport)) {
      return false;
    }
    // Identity is the id alone. hashCode matches this by hashing the same id, and uses 0 for a
    // null id.
    return ((OraReport) object).id.equals(id);
  }

  public int hashCode() {
    return id == null ? 0 : id.hashCode();
  }

  public String getOriginalName() {
    return originalName;
  }

  public void resetName() {
    if (preferences == null) return;
    // Writes null under the same key getName reads. getName returns the original name whenever
    // that key reads back as null.
    preferences.setStringValue(id + "--name", null);
  }

  /**
   * A report's run request: which report, the output file, and which formats.
   */
  public static class ReportData {
    public String reportID;
    public String filename;
    public String[] formats;
    public CustomReportsModel.CustomReport customReport = null;

    /**
     * A custom report keeps the object and gets the id "custom". Any other report copies its own
     * id.
     */
    public ReportData(OraReport report) {
      if (report instanceof CustomReportsModel.CustomReport) {
        setCustomReport((CustomReportsModel.CustomReport) report);

      } else {
        reportID = report.getId();
      }
    }

    public ReportData() {
    }

    /**
     * Depends only on customReport, not on reportID.
     */
    public boolean isCustomReport() {
      return (customReport != null);
    }

    public void setCustomReport(CustomReportsModel.CustomReport report) {
      customReport = report;
      reportID = "custom";
    }

    /**
     * Produces <report id><filename/><formats><format/>…</formats></report>. The formats element
     * is always added. It stays empty when formats is null or empty, and {"html","pdf"} gives two
     * format children.
     */
    public Element createReportElement() {
      Element reportElement = new Element("report");
      reportElement.setAttribute("id", reportID);
      Element fileElement = new Element("filename");
      fileElement.addContent(filename);
      reportElement.addContent(fileElement);
      Element formatsElement = new Element("formats");
      reportElement.addContent(formatsElement);
      if (formats != null && formats.length > 0) {
        for (int i = 0; i < formats.length; i++) {
          formatsElement.addContent(new Element("format").setText(formats[i]));
        }
      }
      return reportElement;
    }
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setOriginalName(String name) {
    this.originalName = name;
  }


  /**
   * Returns the live object, not a copy.
   */
  public Properties getProperties() {
    return properties;
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  /**
   * Returns the live list, so changes made through it affect the report.
   */
  public List<OraMeasure> getMeasures() {
    return measures;
  }

  public void setMeasures(List<OraMeasure> measures) {
    this.measures = measures;
  }

  public List<Category> getCategories() {
    return categoryList;
  }

  public void setCategories(List<Category> categories) {
    this.categoryList = categories;
  }
}

/*
 * Holds the configuration of one report as the measures model fills it from an XML report element:
 * id, display name, descriptions, format properties, categories, the measures declared inline and
 * the measures used, and named measure groups. The list setters copy into final lists that the
 * report owns, while the getters hand out those live lists. Reports sort by display name but are
 * equal by id. Category maps the XML category value to a display label.
 */
package edu.cmu.casos.ora.configuration;

import edu.cmu.casos.dataimport.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Class used to store XML configuration details for OraReports.
 */
public class OraReport implements Comparable<OraReport>
{
    /**
     * Each constant pairs a display label, which toString returns, with the value used in the XML
     * category element. fromTagname matches that value case-insensitively, so "KEYENTITIES" gives
     * LOCATE_KEY_ENTITIES. An unmatched value gives null, which the model's category parser prints
     * and skips.
     */
    public static enum Category
    {
        // This array holds the category display name along with the XML report category value.
        TEXT_ANALYSIS("Knowledge Networks & Network Text Analysis", "textAnalysis"),
        STATISTICAL("Statistical Procedures and Diagnostics", "statistical"),
        SOCIAL_MEDIA("Social Media", "socialMedia"),
        GEOSPATIAL("Geospatial", "geospatial"),
        GROUPS("Characterize Groups and Networks", "groups"),
        DYNAMICS("Dynamics", "dynamics"),
        CUSTOM("Custom Reports", "custom"),
        LOCATE_KEY_ENTITIES("Locate Key Entities", "keyEntities"),
        LOCATE_KEY_RELATIONS("Locate Key Relations", "keyRelations");

        final String tagName;
        final String label;

        /**
         * Arguments come label first, then tag value, the reverse of the field order above.
         */
        Category(final String label, final String tagName)
        {
            this.label = label;
            this.tagName = tagName;
        }

        @Override
        public String toString()
        {
            return label;
        }

        public static Category fromTagname(final String tagname)
        {
            for (Category c : Category.values())
            {
                if (tagname.equalsIgnoreCase(c.tagName))
                {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * The model builds one group for each measures/group element whose id is non-empty, filling
     * measures only with ids found in the global measure map. The constructor is package-private,
     * so only this package creates groups.
     */
    public static class MeasureGroup
    {
        public final String id;
        public String name;
        public String description;
        public List<OraMeasure> measures;

        /**
         * This constructor forces the Id parameter, while making the rest optional, modifiable fields.
         *
         * @param id The measure group identifier.
         */
        MeasureGroup(final String id)
        {
            this.id = id;
            this.measures = new ArrayList<OraMeasure>();
        }
    }

    /**
     * These defaults stand whenever the properties element or one of its attributes is absent.
     * With usesPredefinedMeasures true, the report takes the measures listed by id; when it is
     * false, the model applies an outputLevel filter or takes every known measure.
     */
    public static class Properties
    {
        public int minimumInputNetworks = 1;
        public boolean mustConformNetworks = false;
        public boolean hasComparisonFormat = false;
        public boolean hasMultiFormat = false;
        public boolean isLargeScale = false;
        public boolean usesPredefinedMeasures = true;
        public boolean hasUnionByThirds = false;

        /**
         * True only when comparison, multi and large-scale are all off. For example,
         * hasComparisonFormat=true makes this false, yet isSingleOrComparisonFormatOnly stays
         * true.
         */
        public boolean isSingleFormatOnly()
        {
            return !hasComparisonFormat && !hasMultiFormat && !isLargeScale;
        }

        public boolean isSingleOrComparisonFormatOnly()
        {
            // True when neither the multi nor the large-scale format is on.
            return !hasMultiFormat && !isLargeScale;
        }
    }

    /**
     * The raw report element as parsed, held next to the fields extracted from it.
     */
    private Element elemReport;
    private final List<String> descriptions = new ArrayList<String>();
    private String id;
    private String name;
    private Properties properties = new Properties();
    /**
     * Holds the measures declared in the report's own measureDefinitions element. measures below
     * holds those the report uses, looked up from the global map.
     */
    private final List<OraMeasure> definedMeasures = new ArrayList<OraMeasure>();
    private final List<OraMeasure> measures = new ArrayList<OraMeasure>();
    private final List<MeasureGroup> measureGroups = new ArrayList<MeasureGroup>();
    private final List<Category> categoryList = new ArrayList<Category>();
    private boolean batchModeOnly = false;

    public Element getElemReport()
    {
        return elemReport;
    }

    public void setElemReport(final Element elemReport)
    {
        this.elemReport = elemReport;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public boolean isBatchModeOnly()
    {
        return batchModeOnly;
    }

    public void setBatchModeOnly(boolean batchModeOnly)
    {
        this.batchModeOnly = batchModeOnly;
    }

    /**
     * Returns the first description found in the report.
     *
     * @return Returns the description.
     */
    public String getDescription()
    {
        // Gives an empty string rather than null when there are no descriptions. The model adds
        // only non-empty description texts.
        return descriptions.isEmpty() ? "" : descriptions.get(0);
    }

    public List<String> getDescriptions()
    {
        return descriptions;
    }

    public void addDescription(final String description)
    {
        descriptions.add(description);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }

    public List<OraMeasure> getDefinedMeasure()
    {
        return definedMeasures;
    }

    /**
     * Replaces the previous contents with a copy, so later changes to the caller's list do not
     * reach the report.
     */
    public void setDefinedMeasures(final List<OraMeasure> definedMeasures)
    {
        this.definedMeasures.clear();
        this.definedMeasures.addAll(definedMeasures);
    }

    public List<OraMeasure> getMeasures()
    {
        return measures;
    }

    public void setMeasures(final List<OraMeasure> measures)
    {
        this.measures.clear();
        this.measures.addAll(measures);
    }

    public void addMeasureGroup(final MeasureGroup group)
    {
        measureGroups.add(group);
    }

    public List<MeasureGroup> getMeasureGroups()
    {
        return measureGroups;
    }

    public List<Category> getCategories()
    {
        return categoryList;
    }

    public void setCategories(final List<Category> categories)
    {
        categoryList.clear();
        categoryList.addAll(categories);
    }

    @Override
    public String toString()
    {
        // Shows the id when StringUtils.isNotEmpty rejects the name.
        return StringUtils.isNotEmpty(getName()) ? getName() : getId();
    }

    @Override
    public int compareTo(final OraReport reportToCompare)
    {
        // The model's Collections.sort of the report list uses this case-sensitive name order, so
        // "Zeta" sorts before "alpha". Two reports with the same name and different ids compare as
        // 0 yet are not equal.
        return this.getName().compareTo(reportToCompare.getName());
    }

    /**
     * Equality is by id alone and throws if this report's id is null. hashCode is derived from
     * the id, so equal reports hash alike.
     */
    @Override
    public boolean equals(final Object otherObject)
    {
        if (!(otherObject instanceof OraReport))
        {
            return false;
        }
        return ((OraReport) otherObject).id.equals(this.id);
    }

    @Override
    public int hashCode()
    {
        // A null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}

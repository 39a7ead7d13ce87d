/*
 * A plain holder for the stored fields of a data category: name, filter string, properties string
 * and two flags.
 */
package edu.cmu.casos.sorascs.services.data.categories;

/**
 * The stored fields of a data category (see Category).
 */
public class CategoryBase {

    /**
     * This class has no accessor for id, and neither constructor sets it, so it stays 0 here.
     */
    private int id;
    private String name;
    /**
     * filters has a setter but no getter in this class.
     */
    private String filters;
    private boolean appliedToAllProjects;
    /**
     * Is read through isSORASCSPredefined.
     */
    private boolean SORASCSPredefined;
    private String properties;

    public CategoryBase() {
    }

    public CategoryBase(String name, String filters, boolean appliedToAllProjects, boolean SORASCSPredefined, String properties) {
        this.name = name;
        this.filters = filters;
        this.appliedToAllProjects = appliedToAllProjects;
        this.SORASCSPredefined = SORASCSPredefined;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public boolean isAppliedToAllProjects() {
        return appliedToAllProjects;
    }

    public boolean isSORASCSPredefined() {
        return SORASCSPredefined;
    }

    public String getProperties() {
        return properties;
    }
}

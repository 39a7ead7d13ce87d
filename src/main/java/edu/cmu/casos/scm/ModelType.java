package edu.cmu.casos.scm;

/**
 * The kind of map model fitted; toString gives the display title, name() is what the engine
 * reads.
 */
public enum ModelType {
    /**
     * The engine reads name(), so renaming a constant changes what it receives. The titles are for
     * display only.
     */
    STANDARD("Standard"), MORGAN_VISUAL_SEGREGATION("Morgan visual segregation");

    private final String title;

    ModelType(String title) {
        this.title = title;
    }

    public String toString() {
        return title;
    }
}

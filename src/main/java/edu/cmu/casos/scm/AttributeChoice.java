/*
 * Pairs a display label with the raw value it selects and the Attribute it came from; toString and
 * getId both return the label.
 */
package edu.cmu.casos.scm;

public class AttributeChoice {
    private final Attribute parent;
    private final String id;
    private final String actualValue;

    AttributeChoice(Attribute parent, String label, String actualValue) {
        this.id = label;
        this.parent = parent;
        this.actualValue = actualValue;
    }

    public String toString() {
        return id;
    }

    public Attribute getParent() {
        return parent;
    }

    public String getId() {
        return id;
    }

    public String getActualValue() {
        return actualValue;
    }
}

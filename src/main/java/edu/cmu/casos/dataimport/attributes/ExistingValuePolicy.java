/*
 * Decides what addProperty does when a node already has a value: clear then add, leave it, or add
 * another.
 */
package edu.cmu.casos.dataimport.attributes;

public enum ExistingValuePolicy {
    OVERWRITE("Overwrite values"),
    KEEP_FIRST("Keep the first value"),
    KEEP_ALL("Keep all values");

    String label;

    ExistingValuePolicy(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}

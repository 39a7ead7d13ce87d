/*
 * Two row-error choices, logging and continuing or stopping the import, each printed through
 * toString as its label.
 */
package edu.cmu.casos.dataimport.table.diagnostic;

public enum TableImportErrorPolicy {
    LOG_AND_CONTINUE("Log and continue"),
    TERMINATE_AND_REPORT("Terminate and report");
    final String label;

    private TableImportErrorPolicy(String name) {
        this.label=name;
    }

    @Override
    public String toString() {
        return label;
    }
}

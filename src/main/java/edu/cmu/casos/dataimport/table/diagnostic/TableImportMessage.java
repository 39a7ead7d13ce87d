/*
 * Holds one diagnostic, a warning or an error, tied to a line number of an imported table; its
 * values are set once in the constructor and only read afterwards.
 */
package edu.cmu.casos.dataimport.table.diagnostic;

/**
 * A message about one line of an imported table.
 */
public class TableImportMessage {
    public enum Type { WARNING, ERROR }

    private final int lineNumber;
    private final String message;
    private final Type type;

    public TableImportMessage(int lineNumber, String message, Type type) {
        this.lineNumber = lineNumber;
        this.message = message;
        this.type = type;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }
}

/*
 * Immutable record of one log message, holding its severity, source line, text and an optional
 * attached object. It is the element type of ILogEntryContainer.getLogEntryList.
 */
package edu.cmu.casos.automap.conceptmap;

public class LogEntry {
    public enum Type { ERROR, WARNING, MESSAGE }

    private final Type type;
    private final int line;
    private final String description;
    private final Object userObject;

    public LogEntry(Type type, String description, Object userObject) {
        this.type = type;
        this.description = description;
        this.userObject = userObject;
        // A line of -1 marks an entry with no line number; toString then prints it as "-1: text".
        this.line = -1;
    }

    public LogEntry(Type type, int line, String description, Object userObject) {
        this.type = type;
        this.description = description;
        this.userObject = userObject;
        this.line = line;
    }

    /**
     * Shorthand for a line-numbered ERROR entry with no attached object.
     */
    public LogEntry(int line, String description) {
        this(Type.ERROR, line, description, null);
    }

    public String toString() {
        return line + ": " + description;
    }

    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * @return the line
     */
    public int getLine() {
        return line;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    public Object getUserObject() {
        return userObject;
    }
}

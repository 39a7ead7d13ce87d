package edu.cmu.casos.automap.reltypes;

/**
 * The words start to end (inclusive) of a sentence that form an entity of the given type.
 */
public class EntitySpan {
    private final String type;
    private int start, end;

    /**
     * start and end stay 0 until set. end is inclusive, so a one-word span has start equal to end.
     */
    public EntitySpan(String type) {
	this.type = type;
    }

    public EntitySpan(String type, int start, int end) {
	this(type);
	this.start = start;
	this.end = end;
    }

    public String getType() {
	return type;
    }

    public int getStart() {
	return start;
    }

    public void setStart(int start) {
	this.start = start;
    }

    public int getEnd() {
	return end;
    }

    public void setEnd(int end) {
	this.end = end;
    }
}

/*
 * Holds one user-defined data type as plain fields read through getters. The name, MIME type,
 * basedOn and pattern can also be set here. The contains and byLine flags have getters only.
 */
package edu.cmu.casos.sorascs.services.data.types;

/**
 * A user-defined data type: a MIME type recognised by file extension or by contents (a pattern).
 */
public class Type {

    private int id;
    private String name;
    /**
     * Returned exactly as stored. Nothing in this class checks its form.
     */
    private String mimeType;
    private String basedOn;
    private String pattern;
    /**
     * Defaults to false, as does byLine. This class has no setter for either flag.
     */
    private boolean contains;
    private boolean byLine;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getBasedOn() {
        return basedOn;
    }

    public void setBasedOn(String basedOn) {
        this.basedOn = basedOn;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean isContains() {
        return contains;
    }

    public boolean isByLine() {
        return byLine;
    }
}

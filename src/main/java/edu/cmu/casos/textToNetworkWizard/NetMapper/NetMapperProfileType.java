/*
 * Lists the profile kinds, each with a tag name, which getType matches, and a name for display.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperProfileType {
    JSON_TWITTER("JSON_TWITTER", "JSON Twitter"),
    CSV("CSV", "CSV"),
    CSV_TWITTER("CSV_TWITTER", "CSV Twitter");

    String tagName;
    String displayName;

    NetMapperProfileType(String tagName, String displayName) {
        this.tagName = tagName;
        this.displayName = displayName;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Matches the tag name exactly and case-sensitively. "CSV_TWITTER" gives CSV_TWITTER, while
     * "csv" or null gives null, with no exception thrown.
     */
    public static NetMapperProfileType getType(String name) {
        for (NetMapperProfileType type : values()) {
            if (type.getTagName().equals(name)) {
                return type;
            }
        }
        return null;
    }
}

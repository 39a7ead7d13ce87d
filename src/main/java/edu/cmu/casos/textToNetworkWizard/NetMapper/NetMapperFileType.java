/*
 * Lists the supported input file kinds, each with a display name, a name used in settings and a
 * file extension. JSON and JSON_TWITTER share ".json", so the extension alone cannot tell them
 * apart.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperFileType {
    TEXT("Text", "Text", ".txt"),
    PDF("PDF", "PDF", ".pdf"),
    EMAIL("Email", "Email", ".eml"),
    JSON("JSON", "JSON", ".json"),
    /**
     * This is the only constant whose settings name ("JSON_TWITTER") differs from its display name
     * ("Json Tweets").
     */
    JSON_TWITTER("Json Tweets", "JSON_TWITTER", ".json"),
    CSV("CSV", "CSV", ".csv");

    private String displayName;
    private String settingsName;
    private String extension;

    NetMapperFileType(String displayName, String settingsName, String extension) {
        this.displayName = displayName;
        this.settingsName = settingsName;
        this.extension = extension;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSettingsName() {
        return settingsName;
    }

    public String getExtension() {
        return extension;
    }
}

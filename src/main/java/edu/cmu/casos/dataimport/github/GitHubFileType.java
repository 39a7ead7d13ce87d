package edu.cmu.casos.dataimport.github;

/**
 * GitHub input file types.
 *
 */
public enum GitHubFileType {
    /**
     * Every type currently allows multiple files. The label is text for the UI, not a parse key.
     */
    EVENT("Event", true),
    USER("User", true),
    USER_LANGUAGE("User Language", true),
    USER_GENDER("User Gender", true),
    REPO("Repo", true),
    ORGANIZATION("Organization", true),
    WATCHERS("Watchers (Starring)", true),
    FOLLOWERS("Followers (deprecated)", true),
    ;

    /** Label for UI component */
    public final String label;
    /** if true, allows for multiple files of this type to be imported */
    public final boolean allowMultipleFiles;

    private GitHubFileType(String label, boolean allowMultipleFiles) {
        this.label = label;
        this.allowMultipleFiles = allowMultipleFiles;
    }
}

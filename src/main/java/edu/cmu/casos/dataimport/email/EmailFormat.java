/*
 * Lists mail source presets, each with a display title (also returned by toString), a suffix to
 * append to usernames, a default server host and a description. The general IMAP preset leaves the
 * suffix and server empty, so the user must supply both.
 */
package edu.cmu.casos.dataimport.email;

public enum EmailFormat {
    IMAP("General Imap","", "", "Get emails from an imap server"),
    GMAIL_IMAP("Gmail (Imap)","@gmail.com", "imap.gmail.com", "Get emails from Gmail's imap server");

    private final String title;
    private final String defaultUsernameExtension;
    private final String defaultServer;
    private final String description;

    EmailFormat(final String title, final String defaultUsernameExtension, final String defaultServer, final String description) {
        this.title = title;
        this.defaultUsernameExtension = defaultUsernameExtension;
        this.defaultServer = defaultServer;
        this.description = description;
    }

    public String toString() {
        return title;
    }

    public String getDefaultUsernameExtension() {
        return defaultUsernameExtension;
    }

    public String getDefaultServer() { return defaultServer; }

    public String getDescription() { return description; }
}

package edu.cmu.casos.ora.gui.controller;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a web address, or a local file given by its path, in the system's default browser.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            uri = null;
        }
        // Unparsable text, text without a scheme, or a one-letter scheme such as the drive letter
        // of "C:\data" is opened as a file path.
        if (uri == null || uri.getScheme() == null || uri.getScheme().length() == 1) {
            uri = new File(url).toURI();
        }
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No browser available to open " + url);
        }
        Desktop.getDesktop().browse(uri);
    }
}

package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.Component;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Asks the user for an image file.
 */
public class ImageLoader {
    /**
     * This is the preference key under which the last chosen folder is kept.
     */
    private static final String LAST_FOLDER = "Visualizer Image Folder";

    /**
     * @param preview show a thumbnail of the selected file
     * @param imagesOnly list only the image files Java can read
     * @param rememberFolder start in, and remember, the folder of the last image chosen
     * @return the chosen file's path, or "" when nothing was chosen
     */
    public String getImageFilename(Component parent, boolean preview, boolean imagesOnly, boolean rememberFolder,
            PreferencesModel preferences) {
        // A null folder opens the chooser in the user's default directory.
        JFileChooser chooser = new JFileChooser(rememberFolder ? preferences.getStringValue(LAST_FOLDER) : null);
        if (preview) {
            ImagePreviewer previewer = new ImagePreviewer();
            chooser.setAccessory(previewer);
            chooser.addPropertyChangeListener(previewer);
        }
        if (imagesOnly) {
            // Suffixes come from ImageIO, so the filter matches exactly what it can read.
            chooser.setFileFilter(new FileNameExtensionFilter("Images", ImageIO.getReaderFileSuffixes()));
        }
        // Cancel and error both give "".
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return "";
        File file = chooser.getSelectedFile();
        if (rememberFolder) {
            // The folder is remembered, not the file.
            preferences.setStringValue(LAST_FOLDER, file.getParent());
        }
        return file.getPath();
    }
}

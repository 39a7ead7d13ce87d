package edu.cmu.casos.visualizer3d.org.wilmascope.file;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File filters of the 3-D view's file choosers.
 */
public class FileHandler {
    public static FileFilter getJPEGFileFilter() {
        // Matches .jpg and .jpeg regardless of case; directories are accepted too.
        return new FileNameExtensionFilter("JPEG images (*.jpg)", "jpg", "jpeg");
    }
}

/*
 * Loads ImageIcons from file paths and caches them in a static map keyed by the exact path string;
 * getIcon checks the map first and reads from disk only on a miss. A failed load returns null and
 * is not stored, so the next request tries the file again. getLargeIcon falls back to a 24x24
 * scaled copy of the small icon and caches it under the large filename.
 */
package edu.cmu.casos.Utils;

import com.jidesoft.icons.IconsFactory;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.util.PropertiesManager;

import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Generate small/large icons.
 */

public class CasosIconManager {

    private static final Map<String, ImageIcon> iconFilenameMap = new HashMap<String, ImageIcon>();

    public static ImageIcon getSmallIcon(OraMenuIcons icon) {
        if (icon == null) {
            return null;
        }

        return getIcon(icon.getSmallFilename());
    }

    public static ImageIcon getLargeIcon(OraMenuIcons icon) {
        if (icon == null) {
            return null;
        }

        ImageIcon iconImage = getIcon(icon.getLargeFilename());

        if (iconImage == null) {
            // Can't find large image, return scaled small icon instead
            ImageIcon smallIconImage = getSmallIcon(icon);
            if (smallIconImage != null) {
                iconImage = IconsFactory.getScaledImage(null, smallIconImage , 24, 24);
                // Stored under the large name so later calls find it through getIcon instead of
                // rescaling.
                iconFilenameMap.put(icon.getLargeFilename(), iconImage);
            }
        }

        return iconImage;
    }

    public static ImageIcon getPropertiesIcon(String key) {
        String imageFilename = PropertiesManager.getProperty(key);
        // Resolves the property value as a file name inside the working directory.
        return getIcon(OraConstants.WORKING_DIRECTORY + OraConstants.FILE_SEPARATOR + imageFilename);

    }


    public static ImageIcon getIcon(String filename) {
        if (filename == null) {
            return null;
        }

        ImageIcon imageIcon = iconFilenameMap.get(filename);

        if (imageIcon == null) {
            imageIcon = loadIcon(filename);
        }

        return imageIcon;
    }

    private static ImageIcon loadIcon(String fileName) {
        ImageIcon imageIcon = new ImageIcon(fileName);

        if (imageIcon.getImageLoadStatus() == MediaTracker.ERRORED) {
            return null;
        }

        iconFilenameMap.put(fileName, imageIcon);

        return imageIcon;
    }

}

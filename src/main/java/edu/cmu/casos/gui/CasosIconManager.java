package edu.cmu.casos.gui;

import com.jidesoft.icons.IconsFactory;

import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraMenuIcons;
import edu.cmu.casos.util.PropertiesManager;

import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads icons by filename and caches them.
 */
public class CasosIconManager {
    /**
     * Static and unsynchronized, so it is shared across the application and meant for the Swing
     * thread; icons that fail to load are not cached and are retried on each call.
     */
    private static final Map<String, ImageIcon> iconFilenameMap = new HashMap<String, ImageIcon>();

    /**
     * Retrieves the small size icon.
     * @param item
     * @return icon of the requested item
     */
    public static ImageIcon getSmallIcon(final OraMenuIcons item) {
        if (item == null) { return null; }
        return getIcon(item.getSmallFilename());
    }

    /**
     * Retrieves the large size icon, scaling up the small icon if no large one can be loaded.
     * @param item
     * @return icon of the requested item
     */
    public static ImageIcon getLargeIcon(final OraMenuIcons item) {
        // A missing large icon is replaced by the small icon scaled to 24x24 and cached under the
        // large filename, so the scaling happens only once.
        if (item == null) { return null; }
        ImageIcon icon = getIcon(item.getLargeFilename());
        if (icon == null) {
        	ImageIcon smallIcon = getSmallIcon(item);
        	if(smallIcon!=null){
            	icon = IconsFactory.getScaledImage(null, smallIcon, 24, 24);
            	iconFilenameMap.put(item.getLargeFilename(), icon);
        	}
        }
        return icon;
    }

    /**
     * Retrieves the icon whose filename is stored under the given property.
     * @param propertyName
     * @return icon of the requested property
     */
    public static ImageIcon getPropertiesIcon(final String propertyName) {
        final String filename = PropertiesManager.getProperty(propertyName);
        // A missing property yields the path ending in "null", which fails to load and returns
        // null.
        return getIcon(OraConstants.WORKING_DIRECTORY + OraConstants.FILE_SEPARATOR + filename);
    }

    /**
     * Retrieves the icon at the given filename.
     * @param filename
     * @return icon at the give filename
     */
    public static ImageIcon getIcon(String filename) {
        if (filename == null) {
            return null;
        }

        ImageIcon icon = iconFilenameMap.get(filename);

        // Icon has not yet been loaded, so load it
        if (icon == null) {
            icon = loadIcon(filename);
        }

        return icon;
    }


    /**
     * Loads the icon at the given filename.
     * @param filename
     * @return ImageIcon loaded from filename, or null if it could not be loaded
     */
    private static ImageIcon loadIcon(String filename) {
        // ImageIcon loads the file synchronously, so the status is known right after construction.
        ImageIcon icon = new ImageIcon(filename);
        if (icon.getImageLoadStatus() == MediaTracker.ERRORED) {
            return null;
        }
        iconFilenameMap.put(filename, icon);
        return icon;
    }
}

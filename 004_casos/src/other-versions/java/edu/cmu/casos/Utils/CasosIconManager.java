/*
 * Loads image icons from file paths and caches them in one static map keyed by filename, shared by
 * all callers. Failed loads are not cached, so a missing file is retried on every request. A large
 * menu icon falls back to the small one scaled to 24 by 24, and that scaled copy is cached under
 * the large filename.
 */
package edu.cmu.casos.Utils;

import com.jidesoft.icons.IconsFactory;

import edu.cmu.casos.OraUI.OraMenuIcons;

import java.awt.MediaTracker;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class CasosIconManager
{
    private static final Map<String, ImageIcon> iconFilenameMap = new HashMap<String, ImageIcon>();

    public static ImageIcon getSmallIcon(OraMenuIcons menuIcon)
	{
		if(menuIcon == null) {
			return null;
		}
        return getIcon(menuIcon.getSmallFilename());
	}

	public static ImageIcon getLargeIcon(OraMenuIcons menuIcon)
	{
		if(menuIcon == null) {
			return null;
		}

        ImageIcon icon = getIcon(menuIcon.getLargeFilename());
        // Null here means the large file failed to load or its name was null.
        if (icon  == null) {
            ImageIcon smallIcon = getSmallIcon(menuIcon);

            if (smallIcon != null) {
               icon = IconsFactory.getScaledImage(null, smallIcon,
                       24, 24);
               // Caching under the large name skips reloading and rescaling next time, as getIcon
               // checks the map first.
               iconFilenameMap.put(menuIcon.getLargeFilename(), icon);
            }
        }
		return icon;
	}

    public static ImageIcon getPropertiesIcon(String key) {
        // The property value is used as the filename; a missing property gives null, which getIcon
        // turns into a null icon.
        return getIcon(PropertiesManager.getProperty(key));
    }

    public static ImageIcon getIcon(String filename)
	{
		if (filename == null)
			return null;

		ImageIcon icon = iconFilenameMap.get(filename);
        if (icon == null) {
            icon = loadIcon(filename);
        }
        return icon;
	}

    private static ImageIcon loadIcon(String filename) {
		ImageIcon icon = new ImageIcon(filename);
		// ERRORED means the image could not be read; returning before the put keeps broken icons
		// out of the cache.
		if (icon.getImageLoadStatus() == MediaTracker.ERRORED)
		{
			return null;
		}
		iconFilenameMap.put(filename, icon);
        return icon;
	}
}

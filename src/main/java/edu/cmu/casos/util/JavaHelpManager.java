/*
 * Opens a JavaHelp window for the help set file named by the HELPSET_FILE_NAME property, found
 * under the working directory. The first call to showHelpWindow loads the help set through a URL
 * class loader, creates a broker and keeps the broker's frame. Later calls reuse that frame and
 * only make it visible again. getHelpSetInfo turns the file into a class-loader root URL and a
 * help set name; the name can be a .hs entry inside a jar.
 */
package edu.cmu.casos.util;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.ora.OraConstants;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.WindowPresentation;
import javax.swing.JFrame;

public class JavaHelpManager {
	
	private JFrame helpWindow;
	private HelpSet helpSet;
	private DefaultHelpBroker helpBroker;
	
	public JFrame showHelpWindow() {
		try {
			// Loading happens only while helpSet is null, so the broker and frame are built once
			// per manager; any exception is printed and the current helpWindow, possibly null, is
			// returned.
			if (helpSet == null) {
				loadHelpSet();

				helpBroker.setDisplayed(true);
				
				WindowPresentation helpWindowPresentation = helpBroker.getWindowPresentation();
				helpWindow = (JFrame)helpWindowPresentation.getHelpWindow();
				helpWindow.setLocationRelativeTo(null);
				helpWindow.setIconImage(CasosFrame.getSharedIconImage());
			}
			helpWindow.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return helpWindow;
	}

	private void loadHelpSet() throws MalformedURLException, HelpSetException
			{
		HelpSetInfo helpsetInfo =  getHelpSetInfo(new File(OraConstants.WORKING_DIRECTORY + OraConstants.FILE_SEPARATOR
				+ PropertiesManager.getProperty("HELPSET_FILE_NAME")));
		// The class loader is rooted at the helpset path, so findHelpSet resolves the name
		// relative to that directory or jar.
		ClassLoader cl = new URLClassLoader(
				new URL[] { new URL(helpsetInfo.path) });
		URL fullPath = HelpSet.findHelpSet(cl, helpsetInfo.name);
		helpSet = new HelpSet(cl, fullPath);
		helpBroker = (DefaultHelpBroker) helpSet.createHelpBroker();
		helpBroker.setLocation(new Point(300, 300));
	}

	/**
	 * For a .jar file, the path is the jar itself and the name is the first entry ending in ".hs",
	 * or empty if there is none. Otherwise the path is the parent directory plus a separator, and
	 * the name is the file name. Example with "/" separators: "../help/ora.hs" gives parent
	 * "../help", so the path becomes "../help/", then user.dir + "/../help/", then "file:" plus
	 * that; the name is "ora.hs".
	 */
	private HelpSetInfo getHelpSetInfo(File helpSetFile) {
		HelpSetInfo helpsetInfo = new HelpSetInfo();
		helpsetInfo.name = helpSetFile.getName();
		if (helpsetInfo.name.endsWith(".jar")) {
			helpsetInfo.path = helpSetFile.getPath();
			helpsetInfo.name = "";
			try {
				JarFile jar = new JarFile(helpSetFile);
				try {
					for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
						String entryName = e.nextElement().getName();
						if (entryName.endsWith(".hs")) {
							helpsetInfo.name = entryName;
							break;
						}
					}
				} finally {
					if (jar != null) {
						jar.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			helpsetInfo.path = helpSetFile.getParent();
			if (helpsetInfo.path == null)
				helpsetInfo.path =  File.separator;
			else 
				helpsetInfo.path += File.separator;
		}
		if (helpsetInfo.path.startsWith("//"))
			helpsetInfo.path = helpsetInfo.path.substring(1);
		// Paths starting with ".." are made absolute by prefixing the user.dir system property.
		if (helpsetInfo.path.startsWith("..")) {
			String currentDir = System.getProperty("user.dir");
			helpsetInfo.path = currentDir + File.separator + helpsetInfo.path;
		}
		helpsetInfo.path = new String("file:" + helpsetInfo.path);
		return helpsetInfo;
	}
	class HelpSetInfo {
		String path;
		String name;
	}
}

/*
 * Lazily loads a JavaHelp help set from a file under the working directory and shows its window.
 * The first showHelpWindow call loads the set, creates the broker and sets up its frame, and later
 * calls only make the same frame visible again.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.util.PropertiesManager;

import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JFrame;

public class HelpManager {
	
	private JFrame m_helpWindow;

	public DefaultHelpBroker helpBroker;
	public HelpSet helpSet;

	public JFrame showHelpWindow(){
		Object HelpManager = new Object();
		try {
			//If it is the first time, then loadHelpSet, set location and icon.
			if(helpSet == null) {
				loadHelpSet(HelpManager);

				helpBroker.setDisplayed(true);
				m_helpWindow = (JFrame)helpBroker.getWindowPresentation().getHelpWindow();
				m_helpWindow.setLocationRelativeTo(null);
				m_helpWindow.setIconImage(CasosFrame.getSharedIconImage());
			}
			m_helpWindow.setVisible(true);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return m_helpWindow;
	}
	
	public JFrame getHelpWindow(){
		return m_helpWindow;
	}
	
	private void loadHelpSet(Object HelpManager) throws MalformedURLException, HelpSetException {
		ClassLoader cl = HelpManager.getClass().getClassLoader();
		String app_root = System.getProperty("user.dir"); 
		// The file name comes from the HELPSET_FILE_NAME property and is resolved against the
		// user.dir system property.
		URL mHs_url = new java.io.File(app_root, PropertiesManager.getProperty("HELPSET_FILE_NAME")).toURI().toURL();
		helpSet = new HelpSet(cl, mHs_url);
		helpBroker = (DefaultHelpBroker)helpSet.createHelpBroker();

		helpBroker.setLocation(new Point(300,300));
	}
}

package edu.cmu.casos.script;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.event.MouseInputAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This is the event handler for releasing the mouse on a task button.
 * It builds and shows the pop-up menu of the user's shortcuts.
 * 
 *
 */
public class CustomJPopupMenuMouseHandler extends MouseInputAdapter {
	/**
	 * Handed to each pop-up it builds, so that dropped items go into this section.
	 */
	private String sectionName = null;
	
	/**
	 * This method does nothing.
	 * 
	 * @param e
	 */
	public void mouseDragged(MouseEvent e) {	}
	
	/**
	 * This method displays the pop-up menu when the mouse is released
	 */
	public void mouseReleased(MouseEvent e) {
		// Any button except the right one opens the menu, and only on a TaskButton.
		if(e.getButton() != MouseEvent.BUTTON3) {
			if(e.getComponent() instanceof TaskButton) {
				// The error dialog appears when the .NET Framework is missing, but the menu is
				// still built after it.
				if(! GlobalEventManager.netFrameWorkInstalled) {
					GlobalEventManager.netFrameWorkErrorDialog(GlobalEventManager.scriptRunner);
				}
				
				DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = null;
				Document document = null;
				CustomJPopupMenu tempCustomJPopupMenu = null;				
				File shortcutsFile = new File(System.getProperty("user.home") + File.separator + GlobalEventManager.AUTOMAP_DIRECTORY_NAME, "shortcuts.txt");
				File configFile = new File(System.getProperty("user.home") + File.separator + GlobalEventManager.AUTOMAP_DIRECTORY_NAME, "ScriptBuilder.config");
				
				// With no shortcuts file, no menu is shown.
				if(!shortcutsFile.exists()) {
					return;
				}
				
				// Delete the shortcuts.txt file on exit
				shortcutsFile.deleteOnExit();
				
				try {
					// Do not resolve external entities or DTDs
					documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					documentBuilder = documentBuilderFactory.newDocumentBuilder();  
					document = documentBuilder.parse(configFile);
				}
				catch (ParserConfigurationException e1) {e1.printStackTrace();} 
				catch (SAXException e1) {e1.printStackTrace();} 
				catch (IOException e1) {e1.printStackTrace();}
				
				// The no-argument constructor is needed here, because it creates the scrolling
				// panel that show() sizes.
				tempCustomJPopupMenu = new CustomJPopupMenu();
				tempCustomJPopupMenu.setSectionName(sectionName);
				tempCustomJPopupMenu.setDocument(document);
				tempCustomJPopupMenu.setConfigFile(configFile);
				tempCustomJPopupMenu.buildPopupMenu(shortcutsFile);
				tempCustomJPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}			
		}
	}
	
	/**
	 * This method does nothing.
	 * 
	 * @param e
	 */
	public void mousePressed(MouseEvent e) {	}
	
	public void setSectionName(String sectionName) { this.sectionName = sectionName; }
}

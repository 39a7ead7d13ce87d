/*
 * Builds a CasosMenuBar from an XML file. The window element whose name matches windowName
 * supplies menu elements, and their menuItem, separator and nested menu children are processed
 * recursively. Each item becomes a CasosAction that calls, by reflection, a public no-argument
 * method named id + "Menu" on the base object. Menus with an id, and all items, are registered
 * with the bar by id.
 */
package edu.cmu.casos.util;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.CasosIconManager;
import edu.cmu.casos.gui.CasosMenuBar;
import edu.cmu.casos.ora.OraMenuIcons;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class MenuBuilder {
	/**
	 * Returns null only when the XML cannot be read or parsed. With no matching window the bar is
	 * empty, and several windows with the same name all add to one bar.
	 */
	public static CasosMenuBar createMenuBar(String xmlLocation, Object base, String windowName) {
		JMenu result = null;
		Document doc = getDocument(xmlLocation);
		if (doc == null) return null;
		Element topLevel = doc.getRootElement();
		CasosMenuBar menuBar = new CasosMenuBar();
		for (Element window : (List<Element>)topLevel.getChildren("window")) {
			if (windowName.equals(window.getAttributeValue("name"))) {
				try {
					// An exception is printed, and any menus already added for that window stay on
					// the bar.
					processWindow(base, window, menuBar);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return menuBar;
	}
	
	public static void processWindow(Object base, Element windowElement, CasosMenuBar menuBar) 
			throws SecurityException, NoSuchFieldException, IllegalArgumentException,
			IllegalAccessException, NoSuchMethodException {
		for (Element menuElement : (List<Element>)windowElement.getChildren("menu")) {
			processMenu(base, menuBar, menuElement, menuBar);
		}
	}
	
	/**
	 * The menu is added to menuContainer before its items are built; that container is the bar for
	 * top-level menus and the parent JMenu for nested ones.
	 */
	public static void processMenu(Object base, CasosMenuBar menuBar, Element menuElement, JComponent menuContainer) {
		String name = menuElement.getAttributeValue("text");
		String id = menuElement.getAttributeValue("id");
		String tooltip = menuElement.getAttributeValue("tooltip");
		JMenu menu = new JMenu(name);
		menu.setToolTipText(tooltip);
		if (id != null)
			menuBar.registerMenu(menu, id);
		menuContainer.add(menu);
		processMenuItems(menuElement, menu, base, menuBar);
	}
	
	public static void processMenuItems(Element menuElement, JMenu jMenu, Object base, CasosMenuBar menuBar) {
		// Children are handled in document order, and element names other than menuItem, separator
		// and menu are ignored.
		for (Element menuContents : (List<Element>)menuElement.getChildren()) {
			if (menuContents.getName().equals("menuItem")) {
				processMenuItem(
						jMenu, base, menuBar, 
						menuContents.getAttributeValue("id"),
						menuContents.getAttributeValue("text"),
						menuContents.getAttributeValue("tooltip"),
						menuContents.getAttributeValue("enabled"),
						menuContents.getAttributeValue("image"),
						menuContents.getAttributeValue("checkBox"),
						menuContents.getAttributeValue("shortcut"),
						menuContents.getAttributeValue("visible"));
			} else if (menuContents.getName().equals("separator")) {
				jMenu.addSeparator();
			} else if (menuContents.getName().equals("menu")) {
				processMenu(base, menuBar, menuContents, jMenu);
			}
		}
	}
	
	public static void processMenuItem(JMenu jMenu, final Object base, CasosMenuBar menuBar,
			String id, String label, String tooltip, 
			String enabled, String smallIcon, String checkBox, String shortcut, String visible){
		// If the base object lacks the id + "Menu" method, the exception is printed and no item is
		// added for that entry.
		try {
			CasosAction action 
				= new CasosAction(base, id, label, tooltip, enabled, checkBox, smallIcon, shortcut);
			JMenuItem jmi = null;
			// checkBox="true" yields a JCheckBoxMenuItem whose check state follows the action's
			// SELECTED_KEY.
			if (action.isToggle()) {
				jmi = new JCheckBoxMenuItem(action);
			} else {
				jmi = new JMenuItem(action);
			}
			jMenu.add(jmi);
			menuBar.registerMenu(jmi, id);
			// A missing visible attribute shows the item; any value other than "true", in any
			// case, hides it.
			jmi.setVisible(visible == null ? true : Boolean.parseBoolean(visible));
		} catch (SecurityException ex) {
			ex.printStackTrace();
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Swing Action that holds the label, tooltip, shortcut and icons and invokes the handler
	 * method when fired. The (name, icon) constructor leaves callObject and method null.
	 */
	public static class CasosAction extends AbstractAction {
		private final Object callObject;
		private final Method method;
		private final String id;
		private final boolean toggle;
		
		public CasosAction(String name, Icon icon) {
			super(name, icon);
			this.callObject = null;
			this.method = null;
			this.id = null;
			this.toggle = false;
		}
		public CasosAction(Object callObject, String id, 
				String label, String tooltip, String enabled,
				String checkbox, String image, String shortcut) throws SecurityException, NoSuchMethodException {
			this.id = id;
			this.callObject = callObject;
			// the handler is the public no-argument method named <id>Menu on the call object
			this.method = callObject.getClass().getMethod(id + "Menu", (Class[])null);
			this.putValue(Action.NAME, label);
			// The accelerator is null when the item has no shortcut attribute.
			this.putValue(Action.ACCELERATOR_KEY, getAcceleratorKey(shortcut));
			this.putValue(Action.SHORT_DESCRIPTION, tooltip);
			// toggle is true only for "true". Any checkBox attribute that is present, even
			// "false", sets SELECTED_KEY to false.
			this.toggle = checkbox == null ? false : Boolean.parseBoolean(checkbox);
			if (checkbox != null) {
				this.setSelected(false);
			}
			// A missing icon is printed and reported in a dialog, but the action is still created
			// without icons.
			if (StringUtils.isNotEmpty(image)) {
				try {
					OraMenuIcons icon = OraMenuIcons.getIconFromName(image);
					this.putValue(Action.SMALL_ICON, CasosIconManager.getSmallIcon(icon));
					this.putValue(Action.LARGE_ICON_KEY, CasosIconManager.getLargeIcon(icon));
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(null, "Initialization error: could not find image " + image + " for menu " + label, 
							"Initialization Error", JOptionPane.ERROR_MESSAGE);
				}
			}
			
			// With no enabled attribute the action keeps AbstractAction's default, enabled.
			if (enabled != null) {
				this.setEnabled(Boolean.parseBoolean(enabled));
			}
		}
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
		}
		public String getId() {
			return this.id;
		}
		public boolean isToggle() {
			return this.toggle;
		}
		public boolean isSelected() {
			Object value = this.getValue(Action.SELECTED_KEY);
			// An unset SELECTED_KEY reads as not selected.
			return value != null ? (Boolean)value : false;
		}
		public void setSelected(boolean value) {
			this.putValue(Action.SELECTED_KEY, value);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// Failures inside the handler are printed, not passed on to Swing.
				this.method.invoke(this.callObject, (Object[])null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		@Override
		public String toString() {
			return (String)this.getValue(Action.NAME);
		}
	}

	private static Document getDocument(String xmlLocation) {
		SAXBuilder saxBuilder = new SAXBuilder();
		// do not resolve external entities
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// On a parse or I/O error, null is returned, and createMenuBar then returns no menu
			// bar.
			return saxBuilder.build(xmlLocation);
		} catch (JDOMException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The shortcut has the form "modifier-key" and must contain a "-". A first part of "ctrl" or
	 * "alt" sets the modifier, and any other value gives none. The key code is the uppercased
	 * first character of the second part, so "ctrl-s" gives CTRL_MASK with 'S', which is VK_S.
	 */
	public static KeyStroke getAcceleratorKey(String shortcut) {
		if (shortcut == null) return null;
		int modifier = 0;
		String[] strings = shortcut.split("-");
		if (strings[0].equals("ctrl")) {
			modifier = InputEvent.CTRL_MASK;
		} else if (strings[0].equals("alt")) {
			modifier = InputEvent.ALT_MASK;
		}
		int keyChar = strings[1].toUpperCase().charAt(0);
		KeyStroke accelerator = KeyStroke.getKeyStroke(keyChar, modifier);
		return accelerator;
	}
}

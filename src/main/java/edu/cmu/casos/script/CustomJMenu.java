package edu.cmu.casos.script;

import java.awt.Container;

import javax.swing.JMenu;

import org.apache.log4j.Logger;

/**
 * This class derives from the JMenu, and provides the ability to have a menu item open to the right
 */
public class CustomJMenu extends JMenu
{
	private static final Logger logger = Logger.getLogger(CustomJMenu.class);

	private CustomJPopupMenu popupMenu = null;
	private boolean getRealParent = false;
	
	CustomJMenu()
	{
		initialize();
	}

	CustomJMenu(String text)
	{
		super(text);
		initialize();
	}

	private void initialize()
	{
	}

	public void setPopupMenu(CustomJPopupMenu popupMenu)
	{
		this.popupMenu = popupMenu;
	}

	/**
	 * While a popup menu is set, it is reported as the parent, except while setPopupMenuVisible
	 * runs, when the real parent is used.
	 */
	public Container getParent()
	{
		if (popupMenu != null && getRealParent == false)
			return popupMenu;
		else
			return super.getParent();
	}

	/**
	 * overrides sets the PopupMenuVisible, and sets its location to the right
	 */
	public void setPopupMenuVisible(boolean isPopupMenuVisible)
	{
		int xCoordinate = 0;
		int yCoordinate = 0;

		// The popup is placed at the menu's right edge (x = width, y = 0) and opens to the right.
		// The flag is reset afterwards.
		getRealParent = true;
		xCoordinate = getWidth();
		yCoordinate = 0;
		setMenuLocation(xCoordinate, yCoordinate);
		super.setPopupMenuVisible(isPopupMenuVisible);
		getRealParent = false;

	}
	
}

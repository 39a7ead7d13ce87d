package edu.cmu.casos.script;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item of the shortcuts pop-up menu that holds the program it starts: command, arguments,
 * icon name and application name.
 */
public class CustomJMenuItem extends JMenuItem {
	/**
	 * All values stay null until set. The item only holds them; it starts nothing itself.
	 */
	private String cmd = null;
	private String args = null;
	private String icon = null;
	private String application = null;
	/**
	 * The pop-up menu this item is shown in.
	 */
	private CustomJPopupMenu popupMenu = null;

	/**
	 * Package-private, so items are created only inside this package.
	 */
	CustomJMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public void setcmd(String cmd) {	this.cmd = cmd;	}
	public String getcmd() {	return this.cmd;	}
	public void setargs(String args) {	this.args = args;	}
	public String getargs() {	return this.args;	}
	public void seticon(String icon) {	this.icon = icon;	}
	public String geticon() {	return this.icon;	}
	public void setapplication(String application) {	this.application = application;	}
	public String getapplication() {	return this.application;	}
	public void setPopupMenu(CustomJPopupMenu popupMenu) {	this.popupMenu = popupMenu;	}
	public CustomJPopupMenu getPopupMenu() {	return this.popupMenu;	}
}

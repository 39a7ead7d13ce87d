/*
 * A nodeset editor's menu bar: it builds menus, exposes its JMenuBar, refreshes enablement and
 * shows context menus.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JMenuBar;

public interface INodesetEditorMenuBar {
	public void createMenus();
	public JMenuBar getJMenuBar();
	public void enableMenus();
    public void showContextMenu(Component component, MouseEvent me);
}

package edu.cmu.casos.script;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.event.MouseInputAdapter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This class works in tandem with a PopupMenu to allow drag-n-drop functionality.
 * It responds to the mouseReleased event by adding a new node to the XML document and then
 * either a new button to the button panel (when a config file is set) or a new node to the tree.
 *
 */
public class CustomJMenuItemMouseHandler extends MouseInputAdapter {
	private CustomJMenuItem parentItem = null;
	private CustomJPopupMenu popupMenu = null;
	
	/**
	 * This method does nothing.
	 * 
	 * @param e
	 */
	public void mouseDragged(MouseEvent e) {	}
	
	/**
	 * This method handles what happens once the mouse is released.  In this way,
	 * it determines which section of the ConfigTree to add the new item to.
	 */
	public void mouseReleased(MouseEvent e) {
		DefaultMutableTreeNode parentNode = null;
		DefaultMutableTreeNode tempParentNode = null;
		String name = null;
		TaskButton taskButton = null;
		int nameListIndex = 0;
		ArrayList<String> attributeNames = null;
		ArrayList<String> attributeValues = null;
		
		// The XML document is updated first in both branches, so the saved config and the tree
		// always include the new item.
		ScriptConfigGUI.addNode(
				popupMenu.getSectionName(), 
				popupMenu.getDocument(), 
				parentItem.getcmd(), 
				parentItem.getargs(), 
				parentItem.geticon(), 
				parentItem.getapplication(), 
				parentItem.getToolTipText());
		
		// Add the new button to the button panel - only if a config file is set
		if(popupMenu.getConfigFile() != null) {
			ScriptConfigGUI.saveConfigFile(popupMenu.getConfigFile(), popupMenu.getDocument());
			// The tab list and the config loader's parallel lists share one index, found from the
			// title of the selected tab; every list below must be appended to at that same index.
			nameListIndex = GlobalEventManager.myConfigLoader.getTabList().indexOf(GlobalEventManager.tabbedPane.getTitleAt(GlobalEventManager.tabbedPane.getSelectedIndex()));
			
			// Create the default name for the button
			name = GlobalEventManager.copyStringReplace(parentItem.getapplication(), ' ', '_');
			// Spaces and both parentheses become underscores, so "My App (x86)" gives the name
			// RUN_TAG_NAME + "_My_App__x86_".
			name = GlobalEventManager.copyStringReplace(name, '(', '_');
			name = GlobalEventManager.copyStringReplace(name, ')', '_');
			name = GlobalEventManager.RUN_TAG_NAME + '_' + name;
			
			GlobalEventManager.myConfigLoader.getNameLists().get(nameListIndex).add(name);
			
			// Names and values are paired by position: the argument comes first and the command
			// second in both lists.
			attributeNames = new ArrayList<String>();
			attributeNames.add(GlobalEventManager.RUN_TAG_ARG);
			attributeNames.add(GlobalEventManager.RUN_TAG_CMD);
			
			attributeValues = new ArrayList<String>();
			attributeValues.add(parentItem.getargs());
			attributeValues.add(parentItem.getcmd());
			
			GlobalEventManager.myConfigLoader.getAttributeNameLists().get(nameListIndex).add(attributeNames);
			GlobalEventManager.myConfigLoader.getAttributeValueLists().get(nameListIndex).add(attributeValues);
			
			GlobalEventManager.myConfigLoader.getIconNameLists().get(nameListIndex).add(parentItem.geticon());

			// The stored icon name has no extension, so the icon type is appended here to load the
			// file.
			taskButton = new TaskButton(name, new ImageIcon(parentItem.geticon() + GlobalEventManager.ICON_TYPE));
			taskButton.setChangeColor(true);
			taskButton.setColor(GlobalEventManager.NON_AUTOMAP_FUNCTIONS_COLOR);
			taskButton.addMouseListener(GlobalEventManager.dragHandler);
			taskButton.addMouseMotionListener(GlobalEventManager.dragHandler);
			taskButton.setToolTipText(parentItem.getToolTipText());
			
			// Add the button to the current panel.
			GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).add(taskButton);
			
			// Revalidate the panel and ScrollPane
			GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).doLayout();
			GlobalEventManager.buttonPanels.get(GlobalEventManager.tabbedPane.getSelectedIndex()).validate();
			
			// The scroll pane is laid out again as well, since the button panel inside it has
			// grown.
			GlobalEventManager.ButtonJScrollPane.doLayout();
			GlobalEventManager.ButtonJScrollPane.validate();
			GlobalEventManager.ButtonJScrollPane.repaint();
			
			// Hiding the menu is the last step in both branches, so it stays open if anything
			// earlier throws.
			popupMenu.setVisible(false);
			
			return;
		}
		
		// Otherwise, add a node to the matching section of the tree.
		parentNode = popupMenu.getRoot();
		
		// When there is no config file and no tree root, the item stays in the document only and
		// the menu remains open.
		if(parentNode == null) {
			return;
		}
		
		// If no child matches ROOT_CHILD, the loop leaves tempParentNode set to the last child;
		// with no children it stays null.
		for(int counter = 0; counter < parentNode.getChildCount(); counter++) {
			tempParentNode = (DefaultMutableTreeNode)parentNode.getChildAt(counter);
			if(tempParentNode.getUserObject().toString().equals(GlobalEventManager.ROOT_CHILD)) {
				break;
			}
		}
		
		parentNode = tempParentNode;
		
		// The section search works the same way and falls back to the last child of the ROOT_CHILD
		// node.
		for(int counter = 0; counter < parentNode.getChildCount(); counter++) {
			tempParentNode = (DefaultMutableTreeNode)parentNode.getChildAt(counter);
			if(tempParentNode.getUserObject().toString().equals(popupMenu.getSectionName())) {
				break;
			}
		}
		
		// Create the default name for the button
		name = GlobalEventManager.copyStringReplace(parentItem.getapplication(), ' ', '_');
		name = GlobalEventManager.copyStringReplace(name, '(', '_');
		name = GlobalEventManager.copyStringReplace(name, ')', '_');
		name = GlobalEventManager.RUN_TAG_NAME + '_' + name;
		
		// The node text lists name, argument, icon, command and tooltip in this order, separated
		// by ", ".
		tempParentNode.add(
				new DefaultMutableTreeNode(
						name 						+ " - " 	+ 
						GlobalEventManager.RUN_TAG_ARG		+ 
						": "						+ 
						parentItem.getargs()		+ ", "	+  
						GlobalEventManager.RUN_TAG_ICON		+ 
						": "						+ 
						parentItem.geticon()		+ ", " 	+ 
						GlobalEventManager.RUN_TAG_CMD		+ 
						": "						+ 
						parentItem.getcmd()			+ ", " +  
						GlobalEventManager.RUN_TAG_TOOLTIP	+ 
						": "						+ 
						parentItem.getToolTipText()
						)
				);
		
		((DefaultTreeModel)popupMenu.getTree().getModel()).nodeStructureChanged(tempParentNode);
		
		popupMenu.setVisible(false);
	}
	
	/**
	 * This method does nothing.
	 * 
	 * @param e
	 */
	public void mousePressed(MouseEvent e) {	}
	
	/**
	 * This method repaints the menu when the mouse enters the menu
	 */
	public void mouseEntered(MouseEvent e) {
		popupMenu.repaint();
	}
	
	/**
	 * This method repaints the menu when the mouse leaves the menu
	 */
	public void mouseExited(MouseEvent e) {
		popupMenu.repaint();
	}
	
	/**
	 * Sets the parent item
	 * 
	 * @param item
	 */
	public void setParentItem(CustomJMenuItem item) {	this.parentItem = item;		}
	
	/**
	 * Sets the pop-up menu
	 * 
	 * @param popupMenu
	 */
	public void setPopupMenu(CustomJPopupMenu popupMenu) {	this.popupMenu = popupMenu;	}
	
	/**
	 * Converts the MenuItem to a Run Tag, and returns it
	 * 
	 * @return the manually-entered XML Tag
	 */
	private String buildRunTag() {
		// Returns the item's attributes as a single run tag string.
		return "<run cmd=\""			+ 
				parentItem.getcmd()		+ "\" arg=\""	+
				parentItem.getargs()	+ "\" icon=\""	+
				parentItem.geticon()	+ "\" tooltip=\""	+ 
				parentItem.getToolTipText()	+ "\" \\>"
				;
	}
}

package edu.cmu.casos.script;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MouseInputAdapter;

/**
 * Drag and drop of the script editor: dragging a TaskButton onto the selected tab adds a new
 * TagBlock for its tag at the drop position; dragging a TagBlock moves it there. The glass pane
 * draws the dragged item and the drop marker and finds the drop index.
 */
public class MouseInputHandler extends MouseInputAdapter {

	public void mousePressed(MouseEvent e) {
		Component component = e.getComponent();
		GlassPane glassPane = GlobalEventManager.glassPane;
		// Disabled components and a missing glass pane start no drag.
		if (!component.isEnabled() || glassPane == null) {
			return;
		}
		if (component instanceof TaskButton) {
			glassPane.setDraggedTaskButton((TaskButton) component);
		} else if (component instanceof TagBlock) {
			glassPane.setDraggedTagBlock((TagBlock) component);
		} else {
			return;
		}
		// Records where inside the component the press happened.
		glassPane.setPositionOffset(e.getPoint());
	}

	public void mouseDragged(MouseEvent e) {
		GlassPane glassPane = GlobalEventManager.glassPane;
		if (glassPane == null || (glassPane.getDraggedTaskButton() == null && glassPane.getDraggedTagBlock() == null)) {
			return;
		}
		glassPane.setVisible(true);
		glassPane.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		GlassPane glassPane = GlobalEventManager.glassPane;
		if (glassPane == null) {
			return;
		}
		TaskButton taskButton = glassPane.getDraggedTaskButton();
		TagBlock tagBlock = glassPane.getDraggedTagBlock();
		// A drop counts only if a drag showed the pane. A plain click leaves it hidden and gives
		// -1.
		int index = glassPane.isVisible() ? glassPane.getDropIndex() : -1;
		// Hiding the pane ends the drag.
		glassPane.setVisible(false);
		if (index < 0 || (taskButton == null && tagBlock == null)) {
			return;
		}
		JTabbedPane tabbedPane = GlobalEventManager.tabbedPane;
		String tabName = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
		JPanel panel = (JPanel) ((JScrollPane) tabbedPane.getSelectedComponent()).getViewport().getView();
		if (taskButton != null) {
			// A dropped button becomes a new block, which gets this handler so it can be dragged
			// later.
			tagBlock = new TagBlock(TagBlock.makeTagBlockNode(taskButton.getButtonName(), tabName), tabName, false);
			tagBlock.addMouseListener(this);
			tagBlock.addMouseMotionListener(this);
		} else if (tagBlock.getParent() == panel) {
			// Removing the block first shifts the later positions up by one.
			if (panel.getComponentZOrder(tagBlock) < index) {
				// Example: moving the block at position 1 to index 4 gives 3 after it is removed.
				index--;
			}
			panel.remove(tagBlock);
		}
		// Clamped, so an index past the end appends.
		panel.add(tagBlock, Math.min(index, panel.getComponentCount()));
		tagBlock.calculateParentSize();
		panel.revalidate();
		panel.repaint();
	}
}

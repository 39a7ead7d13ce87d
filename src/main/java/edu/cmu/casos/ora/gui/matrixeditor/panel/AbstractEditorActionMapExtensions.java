/*
 * Builds the Swing actions that edit a grid editor panel's selected cells (set, clear, and four
 * fill directions) and registers them with the panel's grid. Each action only forwards to the
 * panel, which reads the current selection and fires the grid change itself. The constructor must
 * run after the panel's grid exists, because it reads that grid's action and input maps. Copy and
 * paste menu items come from the application frame's menu manager.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.ora.gui.mainview.OraMenuManager;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class AbstractEditorActionMapExtensions {
	private final OraMenuManager oraMenuManager;

	public final AbstractAction SET_SELECTED_CELLS_ACTION;
	public final AbstractAction CLEAR_SELECTED_CELLS_ACTION;
	public final AbstractAction FILL_DOWN_CELLS_ACTION;
	public final AbstractAction FILL_RIGHT_CELLS_ACTION;
	public final AbstractAction FILL_LEFT_CELLS_ACTION;
	public final AbstractAction FILL_UP_CELLS_ACTION;

	public AbstractEditorActionMapExtensions(final AbstractEditorPanel editorPanel) {
		oraMenuManager = editorPanel.getOraController().getOraFrame().getMenuManager();

		// Does nothing when getNewValue returns null, so Set never clears cells; clearing goes
		// through the Clear action instead.
		SET_SELECTED_CELLS_ACTION = new AbstractAction("Set") {
			public void actionPerformed(ActionEvent e) {
				Object newValue = editorPanel.getNewValue();
				if (newValue != null) {
					editorPanel.setSelectedCells(newValue);
				}
			}
		};
		CLEAR_SELECTED_CELLS_ACTION = new AbstractAction("Clear") {
			public void actionPerformed(ActionEvent e) {
				editorPanel.clearSelectedCells();
			}
		};
		// Each fill passes the border it copies from, which is the opposite of its name: Fill Down
		// copies the top row of the selection into every row below it, and Fill Right copies the
		// left column.
		FILL_DOWN_CELLS_ACTION = new AbstractAction("Fill Down") {
			public void actionPerformed(ActionEvent e) {
				editorPanel.fillFromBorder(SwingConstants.TOP);
			}
		};

		FILL_RIGHT_CELLS_ACTION = new AbstractAction("Fill Right") {
			public void actionPerformed(ActionEvent e) {
				editorPanel.fillFromBorder(SwingConstants.LEFT);
			}
		};

		FILL_LEFT_CELLS_ACTION = new AbstractAction("Fill Left") {
			public void actionPerformed(ActionEvent e) {
				editorPanel.fillFromBorder(SwingConstants.RIGHT);
			}
		};

		FILL_UP_CELLS_ACTION = new AbstractAction("Fill Up") {
			public void actionPerformed(ActionEvent e) {
				editorPanel.fillFromBorder(SwingConstants.BOTTOM);
			}
		};

		ActionMap actionMap = editorPanel.getGrid().getActionMap();

		actionMap.put("clearSelected", CLEAR_SELECTED_CELLS_ACTION);
		actionMap.put("fillDown", FILL_DOWN_CELLS_ACTION);
		actionMap.put("fillUp", FILL_UP_CELLS_ACTION);
		actionMap.put("fillRight", FILL_RIGHT_CELLS_ACTION);
		actionMap.put("fillLeft", FILL_LEFT_CELLS_ACTION);

		InputMap inputMap = editorPanel.getGrid().getInputMap();

		// Only Delete and Ctrl+D get keystrokes; the other fill actions are reached through the
		// action map or the context menu.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "clearSelected");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK), "fillDown");
	}

	public JMenuItem createCopyMenuItem() {
		return oraMenuManager.createCopyMenuItem();
	}

	public JMenuItem createPasteMenuItem() {
		return oraMenuManager.createPasteMenuItem();
	}


}

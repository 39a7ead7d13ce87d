/*
 * Base for each tab, laid out with instructions at the north, controls in the centre and actions
 * at the south. Every tab reads the controller's shared data model. The controller sets the dirty
 * flag when a selection the tab depends on changes. save and clear do nothing and
 * showOptionsDialog returns true unless a subclass overrides them.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base class for panel for each tab in the dialog.
 */
public abstract class IncrementalAnalysisPanel extends JPanel {

	protected final IncrementalAnalysisController controller;

	/**
	 * Starts false; the controller sets it through setDirty when the model is initialized or a
	 * selection changes.
	 */
	private boolean dirty = false;

	public IncrementalAnalysisPanel(IncrementalAnalysisController controller) {
		super(new BorderLayout(5, 5));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.controller = controller;
	}

	protected IncrementalAnalysisController getController() {
		return controller;
	}

	protected void setInstructionPanel(JComponent component) {
		add(component, BorderLayout.NORTH);
	}

	protected void setControlPanel(JComponent component) {
		add(component, BorderLayout.CENTER);
	}

	protected void setActionPanel(JComponent component) {
		add(component, BorderLayout.SOUTH);
	}

	public NodeDataModel getDataModel() {
		return controller.getDataModel();
	}

	public abstract void create();

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public abstract void refresh();

	public void save() {
	}

	public void clear() {
	}

	/**
	 * The dialog's Okay action saves and loads only when this returns true.
	 */
	public boolean showOptionsDialog() {
		return true;
	}
}

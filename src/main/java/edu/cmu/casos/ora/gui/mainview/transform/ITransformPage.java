package edu.cmu.casos.ora.gui.mainview.transform;

import javax.swing.JComponent;

interface ITransformPage {
	
	/**
	 * @return Returns a set of tasks that should be performed on the input parameters, given the user selections.
	 */
	TransformMetaMatrix.TaskList getTransformTaskList();

	/**
	 * Returns whether the page accepts the current state of the given control.
	 */
	boolean validateControlState(JComponent component);
	
}

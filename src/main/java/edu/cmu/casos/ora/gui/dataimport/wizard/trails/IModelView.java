package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

/**
 * This interface is implemented by classes that can be managed by a Controller.
 * It provides a set of required views every class must support.
 */
public interface IModelView {
	/**
	 * The dirty flag tells the controller whether refreshView needs to run before the view is
	 * shown.
	 */
	public void setDirtyView(boolean dirtyView);
	public boolean isDirtyView();
	public void refreshView();
}

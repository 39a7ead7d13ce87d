/*
 * Serves as the base wizard page for the trails dialog, with a dirty flag shared through
 * IModelView and an output MetaMatrix. A page listener sends open, closing and closed events to
 * overridable hooks. When a dirty page opens it calls refreshView, so subclasses that override
 * refreshView to rebuild their content should call super to clear the flag.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.util.PreferencesModel;

public class TrailsPage extends AbstractDialogPage implements IModelView{

  private final TrailsController controller;
  /**
   * Starts as an empty MetaMatrix named "Ego Trails" until a subclass replaces it with
   * setOutputMetaMatrix.
   */
  private MetaMatrix outputMetaMatrix = new MetaMatrix("Ego Trails");
  private boolean dirty;

  public TrailsPage(TrailsController controller) {
    this.controller = controller;

    // The listener is registered in the constructor so events are routed for every page, including
    // those the controller never marks dirty.
    super.addPageListener(new PageListener() {
      public void pageEventFired(PageEvent pageEvent) {
        if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
          pageOpened();
        } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
          pageClosing();
        } else if (pageEvent.getID() == PageEvent.PAGE_CLOSED) {
          pageClosed();
        }
      }
    });
  }
  
  public void setDirtyView(boolean isDirty) {
    this.dirty = isDirty;
  }

  public boolean isDirtyView() {
    return dirty;
  }

  public void refreshView() {
    // Clearing the flag means a later pageOpened skips refreshing until the controller marks the
    // view dirty again.
    setDirtyView(false);
  }

  protected void pageClosed() {
  }

  protected void pageClosing() {
  }

  protected void pageOpened() {
    if (this.isDirtyView()) {
      refreshView();
    }
  }

  public TrailsController getController() {
    return controller;
  }

  public PreferencesModel getPreferencesModel() {
    // Without an OraController, as in TestDriverDialog, each call returns a fresh
    // PreferencesModel, so settings are not shared between calls.
    return controller.getOraController() == null ? new PreferencesModel(null) : controller.getOraController().getPreferencesModel();
  }

  public void lazyInitialize() {
  }

  public MetaMatrix getOutputMetaMatrix() {
    return outputMetaMatrix;
  }

  public void setOutputMetaMatrix(MetaMatrix outputMetaMatrix) {
    this.outputMetaMatrix = outputMetaMatrix;
  }
}

/*
 * Base for the large-scale import wizard pages that share one LargeScaleGuiController. Each page
 * owns a BorderLayout panel with 5-pixel gaps for subclasses to fill. The constructor registers a
 * listener, so every controller change is forwarded to the subclass's stateChanged. The stale and
 * dirty flags are held here and changed only through their setters.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

import java.awt.BorderLayout;

import javax.swing.JPanel;

abstract public class LargeScalePanel extends MultiplePageCasosDialog.Page {
    private final LargeScaleGuiController controller;
    protected final JPanel panel;
    /**
     * Starts true and dirty starts false; nothing in this class changes either flag except the
     * setters.
     */
    private boolean stale = true;
    private boolean dirty = false;

    public LargeScalePanel(LargeScaleGuiController controller, String title) {
        this.controller = controller;
        super.setTitle(title);

        panel = new JPanel(new BorderLayout(5, 5));
        // The listener is added during construction and is not removed here, so notifications can
        // arrive before a subclass has built its content.
        controller.addListener(new LargeScaleGuiController.ChangeListener() {
            public void stateChanged(LargeScaleGuiController.ChangeType type) {
                LargeScalePanel.this.stateChanged(type);
            }
        });

    }

    public LargeScaleGuiController getController() {
        return controller;
    }

    public boolean isStale() {
        return stale;
    }

    public void setStale(boolean stale) {
        this.stale = stale;
    }


    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    abstract void pullState();

    abstract void pushState();

    abstract void clearState();

    abstract void stateChanged(LargeScaleGuiController.ChangeType type);
}

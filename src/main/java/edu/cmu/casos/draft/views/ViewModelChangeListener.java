/*
 * Listener that is handed a ViewModelChangeEvent naming the source view model and the changed
 * ViewProperty.
 */
package edu.cmu.casos.draft.views;

import java.util.EventListener;

public interface ViewModelChangeListener<oType,vType> extends EventListener {
    public void viewModelChanged(ViewModelChangeEvent<oType,vType> event);
}

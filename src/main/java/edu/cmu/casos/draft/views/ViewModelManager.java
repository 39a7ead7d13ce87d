/*
 * A lazily created single instance that keeps the list of registered view models and hands out
 * increasing ids.
 */
package edu.cmu.casos.draft.views;

import java.util.ArrayList;

public class ViewModelManager {

    private static ViewModelManager VIEW_MODEL_MANAGER;
    private static int nextViewModelID = 1;
    private final ArrayList<IViewModel> viewModels;

    private ViewModelManager() {
        viewModels = new ArrayList<IViewModel>(); 
    }

    public int addViewModel(IViewModel vm) {
        if (!viewModels.contains(vm)) {
            viewModels.add(vm);
        }
        // An id is drawn even when vm was already registered, so the same model added twice gets
        // two different ids. Ids start at 1.
        return nextViewModelID++;
    }

    /**
     * Returns the live list itself, so any change a caller makes alters the registry.
     */
    public ArrayList<IViewModel> getViewModels() {
        return viewModels;
    }

    public static ViewModelManager getViewModelManager(){
        if(VIEW_MODEL_MANAGER == null){
            VIEW_MODEL_MANAGER = new ViewModelManager();
        }
        return VIEW_MODEL_MANAGER;
    }


}

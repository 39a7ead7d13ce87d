package edu.cmu.casos.draft.views;

/**
 * oType: the object being changed
 * vType: the new value of the object after change
 */

public class ViewModelChangeEvent<oType, vType> {

    private final IViewModel source;
    private final ViewProperty<oType, vType> type;

    /**
     * Immutable event naming the view model that changed and which ViewProperty changed.
     */
    public ViewModelChangeEvent(IViewModel source, ViewProperty<oType,vType> type) {
        this.source = source;
        this.type = type;
    }

    public IViewModel getSource() {
        return source;
    }

    public ViewProperty<oType,vType> getType() {
        return type;
    }

}

package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

/**
 * Encapsulates how the view interacts with the editor panels.
 */
public interface IDatasetEditorPanel {

    /**
     * @return editor element that is currently being edited.
     */
    public IDynamicMetaNetworkElement getEditorElement();

    /**
     * Load editor with given meta network editor element, changing panel view to match editor
     * element type.
     */
    public void loadEditor(IDynamicMetaNetworkElement element);

    /**
     * Refresh editor with its current user data.
     */
    public void updateEditor();

    /**
     * Update editor in response to a dynamic meta network event on the given elements.
     */
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement... element);

    /**
     * Reset editor by deleting all user data from panel.
     */
    public void resetEditor();

}

package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

/**
 * Dataset editors should implement this interface to allow observers
 * to find out what element is loaded into the editor and to send commands
 * to update the editor.
 */
public interface IDatasetEditorPanel {
    /**
     * Load an element into the editor panel.
     * @param element Element to add into the editor panel
     */
    void loadEditor(IDynamicMetaNetworkElement element);

    /**
     * Get the element currently loaded in the editor. The editor may have modified the element.
     * @return Element currently loaded into the editor. Returns null if none.
     */
    IDynamicMetaNetworkElement getEditorElement();

    /**
     * Update the Editor if an update is required. Implementations will refresh the
     * editor panel if called.
     */
    void updateEditor();

    /**
     * Update the editor panel in response to an update from an event source.
     * @param eventType Event type
     * @param element Element that needs updated
     */
    void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement element);
}

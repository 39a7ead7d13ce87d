package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.mainview.OraFrame;

/**
 * Dataset editor tool panels should implement this interface to allow observers
 * to find out what element is loaded into the editor and to send commands
 * to update the editor.
 */
public interface IDatasetEditorToolPanel extends IDatasetEditorPanel {
    /**
     * Get the associated OraFrame for this tools panel
     * @return OraFrame associated with this tools panel
     */
    OraFrame getOraFrame();
}

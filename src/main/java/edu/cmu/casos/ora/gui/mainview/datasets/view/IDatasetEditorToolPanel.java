package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.ora.gui.mainview.OraFrame;

/**
 * Dataset editor panel that belongs to a main application frame.
 */

public interface IDatasetEditorToolPanel extends IDatasetEditorPanel {

    /**
     * @return Main application view.
     */
    public OraFrame getOraFrame();
}

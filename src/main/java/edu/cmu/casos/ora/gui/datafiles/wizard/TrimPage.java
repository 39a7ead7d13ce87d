/*
 * First-step page for the view operation: shows the operation's description above one
 * FileInfoTabPanel that supplies the FileInfo. The dialog reads that FileInfo through getFileInfo
 * to preview the file or save a subset of it.
 */
package edu.cmu.casos.ora.gui.datafiles.wizard;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.datafiles.FileInfoTabPanel;

import javax.swing.JPanel;

public class TrimPage extends MultiplePageCasosDialog.Page {

    private final DataFilesDialog controller;
    private final DataFilesDialog.Operation operation;

    private FileInfoTabPanel fileInfoPanel;


    TrimPage(DataFilesDialog controller, DataFilesDialog.Operation operation) {
        // The title comes from the operation passed in, which the dialog sets to VIEW.
        setTitle(operation.label);
        this.controller = controller;
        this.operation = operation;
    }


    protected void pageOpened() {
    }


    @Override
    protected JPanel createContentPanel() {
        fileInfoPanel = new FileInfoTabPanel(controller.getPreferencesModel());
        fileInfoPanel.initialize(); // Layout components

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(operation.description);
        panel.strut(10);
        panel.alignLeft(fileInfoPanel);
        return panel;
    }


    @Override
    public boolean validateControlState() {
        // The page is valid only when the file panel reports its own settings valid.
        if (!fileInfoPanel.validateControlState())
            return false;

        return true;
    }


    /**
     * Returns the panel's current settings; the panel field is null until createContentPanel has
     * run, so calling earlier throws NullPointerException.
     */
    public FileInfo getFileInfo() {
        return fileInfoPanel.getFileInfo();
    }
}

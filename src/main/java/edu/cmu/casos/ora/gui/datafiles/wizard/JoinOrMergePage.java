/*
 * One page class serves both merge and join. The operation passed in supplies the title and HTML
 * description, and the page gathers settings for a first and a second file in two
 * MergeFileInfoPanel forms. The dialog reads both sets of settings through the getters when
 * previewing or saving.
 */
package edu.cmu.casos.ora.gui.datafiles.wizard;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.datafiles.MergeFileInfo;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.datafiles.MergeFileInfoPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JoinOrMergePage extends MultiplePageCasosDialog.Page {

    private final DataFilesDialog controller;
    private final DataFilesDialog.Operation operation;

    private JLabel descriptionLabel;
    private MergeFileInfoPanel firstFileInfo;
    private MergeFileInfoPanel secondFileInfo;


    /**
     * Only the title is set here; the forms are built later, in createContentPanel.
     */
    JoinOrMergePage(DataFilesDialog controller, DataFilesDialog.Operation operation) {
        this.controller = controller;
        this.operation = operation;

        setTitle(operation.label);
    }


    @Override
    protected JPanel createContentPanel() {
        // The description starts with <html>, so JLabel renders its markup, such as the bold key
        // word.
        descriptionLabel = new JLabel(operation.description);

        firstFileInfo = new MergeFileInfoPanel(controller.getPreferencesModel());
        firstFileInfo.initialize();

        secondFileInfo = new MergeFileInfoPanel(controller.getPreferencesModel());
        secondFileInfo.initialize();

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(new TitledSeparator("<html><b>First file:"));
        panel.strut(5);
        panel.alignLeft(firstFileInfo);
        panel.strut(20);
        panel.alignLeft(new TitledSeparator("<html><b>Second file:"));
        panel.strut(5);
        panel.alignLeft(secondFileInfo);

        // The forms sit in a scroll pane below the description, so both stay reachable in a small
        // dialog.
        return WindowUtils.createBorderPanel(descriptionLabel, WindowUtils.createScrollPane(panel),
                null, 10, 10);
    }


    protected void pageOpened() {
    }


    @Override
    public boolean validateControlState() {
        // The first form is checked before the second, and checking stops at the first form that
        // fails.
        if (!firstFileInfo.validateControlState())
            return false;

        if (!secondFileInfo.validateControlState())
            return false;

        return true;
    }


    /**
     * Reads the form's current values on each call; the form fields are null until
     * createContentPanel has run, so calling earlier throws NullPointerException.
     */
    public MergeFileInfo getFirstFileInfo() {
        return firstFileInfo.getFileInfo();
    }


    public MergeFileInfo getSecondFileInfo() {
        return secondFileInfo.getFileInfo();
    }
}

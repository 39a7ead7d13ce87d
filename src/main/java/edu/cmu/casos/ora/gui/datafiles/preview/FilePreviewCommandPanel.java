/*
 * Builds a form of preview options and a button that runs the preview: a starting row, a row
 * count, an "all rows" switch and a column-view switch. Callers register listeners on the button
 * and, when it fires, read the getters; the panel itself loads nothing. The row values are
 * 1-based. getLineCount folds the "all rows" switch into the count, so readers need no separate
 * check.
 */
package edu.cmu.casos.ora.gui.datafiles.preview;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * User interface controls for setting preview options, and to run the preview.
 */
public class FilePreviewCommandPanel extends WindowUtils.VerticalFormPanel {
    private JSpinner startLineSpinner;
    private JSpinner lineCountSpinner;
    private JCheckBox viewAllLinesCheckbox;
    private JCheckBox viewModeCheckBox;
    private JButton previewButton;

    public FilePreviewCommandPanel() {
        super(5, 5, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL);

        // The start row is 1-based, from 1 to 1000000, stepping by 100.
        startLineSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000000, 100));

        // The row count ranges from 1 to 10000, with a default of 100.
        lineCountSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 10000, 100));

        viewAllLinesCheckbox = new JCheckBox("View all rows", false);

        viewModeCheckBox = new JCheckBox("View with columns", false);

        previewButton = new JButton("Run Preview");

        addRow("Starting row number:", "Number of rows:");
        addRow(startLineSpinner,
                lineCountSpinner,
                viewAllLinesCheckbox,
                viewModeCheckBox,
                previewButton);

        // Links the "all rows" checkbox to the count spinner, but getLineCount ignores the spinner
        // whenever the checkbox is selected, so the count it returns does not rely on this link.
        ButtonTriggerEnable.CreateOpposite(viewAllLinesCheckbox, lineCountSpinner);
    }


    /**
     * Adds to the same button as addRunPreviewListener, so a listener registered through both
     * methods is called twice per click.
     */
    public void addPreviewButtonActionListener(ActionListener l) {
        previewButton.addActionListener(l);
    }

    public int getStartLineIndex() {
        return ((Integer) startLineSpinner.getValue()).intValue();
    }

    public int getLineCount() {
        // When all rows are wanted this returns Integer.MAX_VALUE, so callers adding it to a start
        // row must widen to long, as FilePreviewPanel.preview does.
        return isShowAllLines() ? Integer.MAX_VALUE : ((Integer) lineCountSpinner.getValue()).intValue();
    }

    public boolean isShowAllLines() {
        return viewAllLinesCheckbox.isSelected();
    }

    public void addRunPreviewListener(ActionListener l) {
        previewButton.addActionListener(l);
    }

    public void removeRunPreviewListener(ActionListener l) {
        previewButton.removeActionListener(l);
    }

    public FilePreviewPanel.ViewMode getViewMode() {
        // A selected checkbox means the table view; unselected means plain text.
        return viewModeCheckBox.isSelected() ? FilePreviewPanel.ViewMode.DELIMITED_TEXT : FilePreviewPanel.ViewMode.GENERAL_TEXT;
    }

    public void setViewMode(FilePreviewPanel.ViewMode viewMode) {
        // A null mode throws NullPointerException from the enum switch; each mode sets the
        // checkbox so that getViewMode returns that same mode.
        switch (viewMode) {
            case DELIMITED_TEXT:
                viewModeCheckBox.setSelected(true);
            break;
            case GENERAL_TEXT:
                viewModeCheckBox.setSelected(false);
            break;
        }
    }
}

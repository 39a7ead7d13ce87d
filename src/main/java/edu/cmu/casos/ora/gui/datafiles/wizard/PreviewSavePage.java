/*
 * Final wizard page: shows a preview of the chosen operation and a count of the rows it produced.
 * Preview requests go through the dialog's previewOperation, which picks the operation and calls
 * back one of the two preview methods here. A one-file view uses all of the command panel's
 * options, while merge and join use only its row count. Saving is left to the dialog's Save
 * button.
 */
package edu.cmu.casos.ora.gui.datafiles.wizard;

import edu.cmu.casos.datafiles.DataFileController;
import edu.cmu.casos.datafiles.DataFileStringWriter;
import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.datafiles.MergeFileInfo;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewCommandPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PreviewSavePage extends MultiplePageCasosDialog.ApplyPage {

    private final DataFilesDialog controller;
    private FilePreviewCommandPanel previewCommandPanel;
    private FilePreviewPanel previewPanel;
    private JLabel previewCountLabel;


    PreviewSavePage(DataFilesDialog controller) {
        this.controller = controller;
        setTitle("Preview Result / Save");
    }


    @Override
    protected JPanel createContentPanel() {
        previewPanel = new FilePreviewPanel();

        previewCommandPanel = new FilePreviewCommandPanel();
        // The button goes through the dialog rather than previewing directly, because only the
        // dialog knows which operation and source pages are current.
        previewCommandPanel.addRunPreviewListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                controller.previewOperation();
            }
        });

        previewCountLabel = new JLabel("Lines:");

        WindowUtils.VerticalBoxPanel statusPanel = new WindowUtils.VerticalBoxPanel();
        statusPanel.alignLeft("Resulting rows:", previewCountLabel, WindowUtils.wrapRight("Click the Save button to output the full result set."));

        return WindowUtils.createBorderPanel(previewCommandPanel, previewPanel, statusPanel, 10, 10);
    }


    /**
     * Refreshes the preview each time the page is shown, so changes on the earlier page appear
     * without pressing the button.
     */
    protected void pageOpened() {
        controller.previewOperation();
    }


    public void preview(FileInfo fileInfo) {
        int startLineIndex = previewCommandPanel.getStartLineIndex();
        int lineCount = previewCommandPanel.getLineCount();

        // The mode from the checkbox overrides the one initialize would choose from the file name.
        previewPanel.setViewMode(previewCommandPanel.getViewMode());
        previewPanel.preview(fileInfo, startLineIndex, lineCount);
    }


    public void preview(MergeFileInfo fileInfo1, MergeFileInfo fileInfo2, DataFilesDialog.Operation operation) {
        // Merge and join output is always tabular, so the table view is forced and emptied first;
        // the start row and the view checkbox are ignored.
        previewPanel.setViewMode(FilePreviewPanel.ViewMode.DELIMITED_TEXT);
        previewPanel.clearPreview();

        // With "all rows" checked, this passes Integer.MAX_VALUE as the limit.
        updatePreview(fileInfo1, fileInfo2, operation, previewCommandPanel.getLineCount());
    }


    private void updatePreview(MergeFileInfo info1, MergeFileInfo info2, DataFilesDialog.Operation operation, int lineCount) {
        try {
            // Collects the result in memory instead of writing a file.
            DataFileStringWriter writer = new DataFileStringWriter();

            if (operation == DataFilesDialog.Operation.JOIN)
                DataFileController.joinFiles(info1, info2, lineCount, writer);
            else
                DataFileController.mergeFiles(info1, info2, lineCount, writer);

            // When nothing was produced, the table stays empty from the clearing in preview.
            if (writer.getData().size() > 0) {
                // At least one row
                previewPanel.setDelimitedData(writer.getHeaders(), writer.getData());
            }

            // Shows the number of rows collected, including zero.
            previewCountLabel.setText(String.valueOf(writer.getData().size()));
        } catch (Exception e) {
            // On failure, only a stack trace is printed, and the count label keeps its previous
            // text.
            e.printStackTrace();
        }
    }
}

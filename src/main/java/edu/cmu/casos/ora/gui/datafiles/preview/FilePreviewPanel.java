/*
 * Shows part of a data file either as plain text or as a column table by swapping one of two
 * prebuilt views into a center holder. initialize or setViewMode picks the view, and preview then
 * reads the requested row range into whichever view is active, so a mode must be set before
 * preview or clearPreview runs. Plain text is read line by line from the file here, while table
 * rows come from DataFileController, with headers from the FileInfo. setGeneralData and
 * setDelimitedData are public, so callers can also show rows they produced elsewhere.
 */
package edu.cmu.casos.ora.gui.datafiles.preview;

import edu.cmu.casos.datafiles.DataFileController;
import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.util.FileUtils;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.fife.ui.rtextarea.RTextArea;

/**
 * Component to generate and show a preview of a data file of a file format that
 * can be determined at runtime.
 */
public class FilePreviewPanel extends JPanel {

    /**
     * Holds the last file given to initialize or preview.
     */
    private FileInfo fileInfo;
    /**
     * Null until initialize or setViewMode runs; preview and clearPreview switch on it and throw
     * NullPointerException while it is null.
     */
    private ViewMode viewMode;

    // General file info
    private final RTextArea generalTextArea;

    // Delimited file components
    private final JTable delimitedTable;
    /**
     * Kept as a field so rows and columns can be replaced or cleared without building a new table.
     */
    private final DefaultTableModel delimitedTableModel;

    // Preview mode switcheable components
    private final JPanel centerPanel;


    public FilePreviewPanel() {
        super(new BorderLayout());

        generalTextArea = new RTextArea();

        delimitedTable = new JTable();
        TableUtils.setDefaultSettings(delimitedTable);
        delimitedTableModel = new DefaultTableModel();
        delimitedTable.setModel(delimitedTableModel);
        // Columns keep their own widths, so wide files scroll sideways instead of being squeezed
        // to fit.
        delimitedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        centerPanel = new JPanel(new BorderLayout());

        // Initially empty
        add(centerPanel, BorderLayout.CENTER);
    }


    public void initialize(FileInfo fileInfo) {
        this.fileInfo = fileInfo;

        // Files that OraFileFormat reports as table files start in table view; every other file
        // starts as plain text.
        FilePreviewPanel.ViewMode viewMode = OraFileFormat.isTableFile(fileInfo.filename) ?
                ViewMode.DELIMITED_TEXT : ViewMode.GENERAL_TEXT;
        setViewMode(viewMode);
    }


    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;

        // Each call empties the holder and wraps the chosen view in a new scroll pane; the view
        // not chosen is detached but keeps its contents.
        switch (viewMode) {
            case DELIMITED_TEXT:
                centerPanel.removeAll();
                centerPanel.add(new JScrollPane(delimitedTable));
                break;

            case GENERAL_TEXT:
                centerPanel.removeAll();
                centerPanel.add(new JScrollPane(generalTextArea));
                break;
        }
    }


    public void preview(FileInfo fileInfo, int startLine, int lineCount) {
        // A null file is ignored, leaving the current view and the stored file unchanged.
        if (fileInfo == null)
            return;

        this.fileInfo = fileInfo;
        switch (viewMode) {
            case DELIMITED_TEXT:
                previewDelimitedText(this.fileInfo, startLine, lineCount);
                break;

            case GENERAL_TEXT:
                // Capped so that viewing all lines does not overflow the end line
                int endLine = (int) Math.min((long) startLine + lineCount, Integer.MAX_VALUE);
                previewGeneralText(this.fileInfo, startLine, endLine);
                break;
        }
    }


    public void clearPreview() {
        switch (viewMode) {

            case DELIMITED_TEXT:
                // Dropping the columns and then the rows leaves an empty table with no headers.
                delimitedTableModel.setColumnCount(0);
                delimitedTableModel.setRowCount(0);
                break;

            case GENERAL_TEXT:
                generalTextArea.setText("");
                break;
        }
    }


    protected void previewDelimitedText(FileInfo info, int startLine, int lineCount) {
        try {
            List<String[]> cells = new ArrayList<String[]>();
            // Fills cells with the parsed rows for the requested range.
            DataFileController.readAllDataLines(info, startLine, lineCount, cells);

            // With no rows, the table keeps whatever it showed before.
            if (cells.size() > 0) {
                // At least one row
                String[] includedHeaders = info.createIncludedLine(info.headers);

                setDelimitedData(includedHeaders, cells);
            }
        } catch (Exception e) {
            // Read failures are only printed, and the view is left as it was.
            e.printStackTrace();
        }
    }


    protected void previewGeneralText(FileInfo info, int startLine, int endLine) {
        final String filename = info.filename;
        // Without a filename, a message box asks for a file, and nothing is read or cleared.
        if (filename == null || filename.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select a file to view.", "No File Selected", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        StringBuilder builder = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(FileUtils.createUtf8Reader(filename))) {
            String line;

            int count = 0;
            boolean isFirstLine = true;
            // Counts lines from 1 and keeps those numbered startLine through endLine inclusive,
            // joined with CRLF and with no trailing break. Reading stops at the first line past
            // endLine, so the rest of a large file is never read.
            while ((line = reader.readLine()) != null) {
                count++;
                if (count >= startLine && count <= endLine) {
                    if (!isFirstLine)
                        builder.append("\r\n");

                    builder.append(line);
                    isFirstLine = false;
                    continue;
                }

                if (count > endLine)
                    break;
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "There was an error: " + e.getMessage(), "Load Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs even after a read error, so the lines gathered before the failure are still
            // shown.
            setGeneralData(builder.toString());
        }
    }


    public void setGeneralData(String text) {
        generalTextArea.setText(text);
        // Scrolls back to the top for each new text.
        generalTextArea.setCaretPosition(0);
        revalidate();
        repaint();
    }


    public void setDelimitedData(String[] headers, List<String[]> data) {
        // Each row keeps its own length; the table model takes the array rows as given.
        Object[][] rowData = new Object[data.size()][];
        for (int i = 0; i < data.size(); i++)
            rowData[i] = data.get(i);
        // Replaces both headers and rows in one step, which also resets the table's columns.
        delimitedTableModel.setDataVector(rowData, headers);

        revalidate();
        repaint();
    }


    public enum ViewMode {


        GENERAL_TEXT,
        DELIMITED_TEXT
    }
}

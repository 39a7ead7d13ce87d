/*
 * Runs a two-step wizard for data files. The first step offers three pages: view and trim one
 * file, merge two files, or join two. The second step previews and saves the result. Moving
 * forward records which first-step page was showing in operation, and previewOperation,
 * saveOperation and previousPagelist all switch on that value to pick the source page and the
 * DataFileController call. Previews are limited by the row count on the preview page, while Save
 * writes the whole result to a file the user names.
 */
package edu.cmu.casos.ora.gui.datafiles.wizard;

import edu.cmu.casos.datafiles.DataFileController;
import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.datafiles.MergeFileInfo;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.FileChooserUtils;
import edu.cmu.casos.util.PreferencesModel;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DataFilesDialog extends MultiplePagelistCasosDialog {

    /**
     * Shared with each page so that their file choosers use the same preferences.
     */
    private final PreferencesModel preferencesModel;

    private TrimPage trimPage;
    private JoinOrMergePage joinPage;
    private JoinOrMergePage mergePage;
    private PreviewSavePage previewSavePage;

    private CasosFileChooser saveFileChooser;

    /**
     * Null until nextPagelist has run once; every switch on it below relies on the user having
     * moved forward first.
     */
    private Operation operation;

    public DataFilesDialog(JFrame parentFrame, PreferencesModel preferencesModel) {
        super(parentFrame, preferencesModel);
        setTitle("Data File Management");

        this.preferencesModel = preferencesModel;

        // Each first-step page is bound to one operation, which supplies its title and description
        // text.
        trimPage = new TrimPage(this, Operation.VIEW);
        joinPage = new JoinOrMergePage(this, Operation.JOIN);
        mergePage = new JoinOrMergePage(this, Operation.MERGE);
        previewSavePage = new PreviewSavePage(this);

        setOnlyValidateCurrentPage(true);
        // The dialog's apply button acts as Save and is handled in applyClicked.
        setApplyButtonText("Save");

        addPageList("File Operations", null, trimPage, joinPage, mergePage);
        addPageList("Preview and Save", "Preview the result of the operation and save to an output file.", previewSavePage);

        saveFileChooser = new CasosFileChooser(preferencesModel);
        FileChooserUtils.configureTableFile(saveFileChooser);
    }


    public PreferencesModel getPreferencesModel() {
        return preferencesModel;
    }


    /**
     * Overridden to store the operation of the current page.
     */
    @Override
    public void nextPagelist() {
        // Must run before super.nextPagelist, while the current page is still the first-step page
        // the user chose.
        MultiplePageCasosDialog.Page currentPage = getCurrentPage();
        if (trimPage == currentPage)
            operation = Operation.VIEW;
        else if (mergePage == currentPage)
            operation = Operation.MERGE;
        else if (joinPage == currentPage)
            operation = Operation.JOIN;

        super.nextPagelist();
    }


    /**
     * Overridden to skip operation-specific pages, i.e. shows the last one
     * instead.
     */
    @Override
    public void previousPagelist() {
        // The base move lands on some page of the first list; the switch then replaces it with the
        // page the recorded operation came from.
        super.previousPagelist();

        // If operation is still null, this switch throws NullPointerException.
        switch (operation) {
            case VIEW:
                setCurrentPage(trimPage);
            break;

            case MERGE:
                setCurrentPage(mergePage);
            break;

            case JOIN:
                setCurrentPage(joinPage);
            break;
        }
    }


    /**
     * Delegates to current page.
     */
    @Override
    public boolean validateControlState() {
        // Only the page on screen is checked, so invalid input on the other first-step pages does
        // not block moving forward.
        return getCurrentPage().validateControlState();
    }


    /**
     * Asks for an output file and saves the result of the operation to it.
     */
    @Override
    protected void applyClicked() {
        // Nothing is saved when the user cancels the chooser.
        if (JFileChooser.APPROVE_OPTION == saveFileChooser.showSaveDialog(this)) {
            // The chosen name is passed through FileChooserUtils together with the TSV format
            // before saving.
            final String resultFilename = FileChooserUtils.getFilenameWithExtension(saveFileChooser, OraFileFormat.TSV);
            saveOperation(resultFilename);
        }
    }


    /**
     * Nothing to do beyond the default.
     */
    @Override
    protected void closeClicked() {
    }


    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 750, 600);
    }


    /**
     * Opens the dialog on its own, without a parent frame, so it can run outside the main
     * application.
     */
    public static void main(String[] args) throws Exception {
        WindowUtils.setNativeLookAndFeel();

        PreferencesModel preferencesModel = new PreferencesModel(".OraPreferences");
        DataFilesDialog dialog = new DataFilesDialog(null, preferencesModel);
        dialog.setSize(750, 600);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Generate a preview of the selected operation.
     */
    public void previewOperation() {
        try {
            // The busy cursor is cleared in finally, so it does not stay set after a failed
            // preview.
            BusyCursor.set(this);

            // Pages are read at call time, so a preview reflects the current settings on the
            // first-step page.
            switch (operation) {
                case VIEW:
                    FileInfo fileInfo = trimPage.getFileInfo();
                    previewSavePage.preview(fileInfo);
                break;

                case MERGE:
                    MergeFileInfo fileInfo1 = mergePage.getFirstFileInfo();
                    MergeFileInfo fileInfo2 = mergePage.getSecondFileInfo();
                    previewSavePage.preview(fileInfo1, fileInfo2, Operation.MERGE);
                break;

                case JOIN:
                    MergeFileInfo fileInfo3 = joinPage.getFirstFileInfo();
                    MergeFileInfo fileInfo4 = joinPage.getSecondFileInfo();
                    previewSavePage.preview(fileInfo3, fileInfo4, Operation.JOIN);
                break;
            }
        } finally {
            BusyCursor.clear(this);
        }
    }


    /**
     * Unlike previewOperation, this writes the full result with no row limit and reports the
     * number of lines that DataFileController returns.
     */
    public void saveOperation(final String outputFilename) {
        try {
            BusyCursor.set(this);

            long lineCount = 0;
            switch (operation) {
                case VIEW:
                    lineCount = DataFileController.createSubsetFile(trimPage.getFileInfo(), outputFilename);
                break;

                case MERGE:
                    lineCount = DataFileController.mergeFiles(mergePage.getFirstFileInfo(),
                            mergePage.getSecondFileInfo(), outputFilename);
                break;

                case JOIN:
                    lineCount = DataFileController.joinFiles(joinPage.getFirstFileInfo(),
                            joinPage.getSecondFileInfo(), outputFilename);
                break;
            }

            // Shown only when the operation call returns without throwing.
            JOptionPane.showMessageDialog(this, "<html>The output was successfully saved.<br>" +
                    "Total number of lines saved: " + lineCount, "Save Successful", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and shown to the user with its message.
            JOptionPane.showMessageDialog(this, "<html>There was an error while saving:<br>" + e.getMessage(), "Save Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            BusyCursor.clear(this);
        }
    }


    /**
     * label serves as the page title and is what toString returns; description is HTML shown on
     * that operation's page.
     */
    public static enum Operation {

        VIEW("View a file",
                "<html>View a file starting at a particular line. The columns to display can be selected, and lines can be filtered by cell value. " +
                "The resulting file can be saved to a new file."),

        MERGE("Merge two files",
                "<html>Merge two delimited files using a column they have in common, the <b>key</b> column." +
                " The lines of each file are sorted by the key column. Lines with matching keys are concatenated and output. " +
                "Lines with keys unique to a file are output with blank columns. If a file has multiple lines with the same key, this can produce unexpected results."),

        JOIN("Join two files",
                "<html>Join two delimited files using a column they have in common, the <b>key</b> column." +
                " All combinations of lines with matching key values are concatenated and output. " +
                "Files can have multiple lines with the same key.");

        final String label;
        final String description;


        Operation(String label, String description) {
            this.label = label;
            this.description = description;
        }


        public String toString() {
            return label;
        }
    }
}

package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.OraReport;
import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.CasosFolderChooser;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Report wizard panel which obtains information about how the user would like to save output results.
 */
public class SavePanel extends AbstractReportPanel {
    /*
     * UI Components
     */
    private DirectoryBrowser directoryBrowser;
    private JTextField filenameTextField;
    public CheckboxItemSelector<ReportFormats> reportFormatSelector;
    /**
     * Initialized before the constructor body runs, so the dialog must already be available from
     * the superclass constructor.
     */
    private final OraController controller = getGenerateReportsDialog().getOraFrame().getController();

    /*
     * String constants
     */
    private static final String INSTRUCTIONS =
            "<html>Reports can present their results in different formats.  Each format produces one " +
                    "or more files that are saved to a specified location.  When multiple files are created, " +
                    "each filename will be an extension of the one you give.";

    /**
     * Create SavePanel
     * @param wizardFrame
     */
    public SavePanel(final OldWizardMainPanel wizardFrame, final GenerateReportsDialog dialog) {
        super(wizardFrame, dialog);
        createControls();
        layoutControls();
    }

    /**
     * Create controls for SavePanel.
     */
    protected void createControls() {
        reportFormatSelector = new CheckboxItemSelector<ReportFormats>();
        reportFormatSelector
                .addSelectionListener(new ItemSelector.SelectionListener<ReportFormats>() {
                    public void selectionChanged(final ReportFormats item) {
                        // PowerPoint and PDF can be chosen only while HTML is selected.
                        reportFormatSelector.setEnabled(ReportFormats.PPT, reportFormatSelector
                                .isSelected(ReportFormats.HTML));
                        reportFormatSelector.setEnabled(ReportFormats.PDF, reportFormatSelector
                                .isSelected(ReportFormats.HTML));
                    }
                });
        final ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        parameters.sortItems = false;
        parameters.useScrollPane = false;
        parameters.defaultSelectionValue = false;
        reportFormatSelector.initialize(parameters, Arrays.asList(ReportFormats.values()));
        // Formats start unselected, then only HTML is turned on, so the default output is HTML
        // alone.
        reportFormatSelector.setSelected(ReportFormats.TEXT, false);
        reportFormatSelector.setSelected(ReportFormats.HTML, true);
        reportFormatSelector.setBorder(new EmptyBorder(10, 10, 10, 10));
        // A second listener keeps Next disabled whenever no format is selected.
        reportFormatSelector.addSelectionListener(new ItemSelector.SelectionListener<ReportFormats>() {
            public void selectionChanged(final ReportFormats item) {
                updateNextButton();
            }
        });

        directoryBrowser = new DirectoryBrowser(controller.getPreferencesModel());
        filenameTextField = new JTextField();
    }

    /**
     * Layout controls in SavePanel.
     */
    protected void layoutControls() {
        final Box box = new Box(BoxLayout.Y_AXIS);

        box.add(WindowUtils.alignLeft(INSTRUCTIONS));

        box.add(Box.createVerticalStrut(15));

        box.add(WindowUtils.alignLeft("<html>Select the report formats to create:"));
        box.add(WindowUtils.alignLeft(reportFormatSelector));

        box.add(Box.createVerticalStrut(15));

        box.add(WindowUtils.alignLeft("Enter a directory in which to save the report:"));
        box.add(WindowUtils.alignLeft(directoryBrowser));

        box.add(Box.createVerticalStrut(10));

        box.add(WindowUtils.alignLeft("Enter a filename without extension:"));
        box.add(WindowUtils.alignLeft(filenameTextField));
        // Caps the field height so the vertical box does not stretch it.
        filenameTextField.setMaximumSize(new Dimension(600, 22));

        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(box, BorderLayout.NORTH);
    }

    /**
     * Get the output file format types.
     * @return
     */
    public List<String> getSelectedFormats() {
        final List<String> formats = new ArrayList();
        for (final ReportFormats rf : reportFormatSelector.getSelectedItems()) {
            formats.add(rf.name());
        }
        return formats;
    }

    /**
     * Set the output path
     * @param path
     */
    public void setPath(final String path) {
        // A path with no parent directory sets the directory field to null.
        final File file = new File(path);
        final String directoryName = file.getParent();
        directoryBrowser.setDirectoryName(directoryName);

        final String filename = file.getName();
        filenameTextField.setText(filename);
    }

    /**
     * Get the output path: the directory followed by the filename.
     * @return
     */
    public String getPath() {
        String directory = getDirectory();
        // Adds a separator only when missing, e.g. "C:\out" plus "r" gives "C:\out\r", while an
        // empty directory gives just "r".
        if (!directory.isEmpty() && !directory.endsWith(File.separator))
            directory = directory + File.separator;
        return directory + getFilename();
    }

    /**
     * Get directory name.
     * @return
     */
    public String getDirectory() {
        return directoryBrowser.getDirectoryName();
    }

    /**
     * Get the filename entered by the user.
     * @return
     */
    public String getFilename() {
        return filenameTextField.getText();
    }

    /**
     * Used to just by default set the file output name to match the report name.
     * @param report
     */
    public void setFilename(final OraReport report) {
        String name = report.getName();

        /*
         * Replace characters invalid in filenames with a dash.
         */
        final String regex = "[\\\\/:*?\"<>|]";

        name = name.replaceAll(regex, "-");

        filenameTextField.setText(name);
    }

    /**
     * Enable or disable the next button when certain information is not provided by user.
     */
    private void updateNextButton() {
        // Next requires at least one format.
        getNextButton().setEnabled( !getSelectedFormats().isEmpty() );
    }

    /**
     * Check whether the user will be overwriting files that already exist.
     * @return
     */
    private boolean willOverwriteFiles() {
        final File directory = new File(getDirectory());

        if (directory.exists()) {
            final String filename = getFilename();
            // list() may return null if the directory cannot be read.
            final String list[] = directory.list();
            for (final String s : list) {
                if (s.startsWith(filename))
                    return true;
            }
        }

        return false;
    }

    /**
     * Called when moving forward in the GenerateReportsDialog dialog to
     * validate that the name is acceptable.
     * @return
     */
    protected boolean validateUserInput() {
        boolean ok = false;
        final File directory = new File(getDirectory());

        /*
         * Make sure we have a directory.
         */
        if (getDirectory().isEmpty()) {
            JOptionPane.showMessageDialog(SavePanel.this, "<html>Please specify a directory.", "No Directory", JOptionPane.ERROR_MESSAGE);
            directoryBrowser.requestFocus();
        }

        /*
         * Make sure we have a filename.
         */
        else if (getFilename().isEmpty()) {
            JOptionPane.showMessageDialog(SavePanel.this, "<html>Please specify a filename.", "No Filename", JOptionPane.ERROR_MESSAGE);
            filenameTextField.requestFocus();
        }

        /*
         * Check for illegal filename characters.
         */
        else if (!FileUtils.verifyFilename(getFilename())) {
            JOptionPane.showMessageDialog(SavePanel.this,
                    "<html>A file name can't contain any of the following characters:<br>" +
                            "\\ / : * ? \" < > |",
                    "Illegal Filename Characters",
                    JOptionPane.ERROR_MESSAGE);
            filenameTextField.requestFocus();
        }

        /*
         * Check if directory name is valid.
         */
        else if (!directory.isDirectory()) {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("<html>The directory you entered [");
            buffer.append(getDirectory());
            buffer.append("] is not valid.<br><br>");
            buffer.append("Please check the following:<br>");
            buffer.append(" - Is it spelled correctly? Try to Browse to the location.<br>");
            buffer.append(" - Do you have write access to the directory?");

            JOptionPane.showMessageDialog(this, buffer.toString(), "Invalid Directory", JOptionPane.ERROR_MESSAGE);

            // The invalid-directory case gives no focus request, unlike the empty-field cases.
            ok = false;
        }

        /*
         * Make sure we don't accidentially overwrite files without the opportunity to change our mind.
         */
        else if (willOverwriteFiles()) {
            final StringBuilder buffer = new StringBuilder();
            buffer.append("<html>The file ");
            buffer.append(getFilename());
            buffer.append(" already exists.<br>Would you like to overwrite it?");
            final int answer = JOptionPane.showConfirmDialog(this, buffer.toString(), "Report File Exists", JOptionPane.YES_NO_OPTION);
            ok = (JOptionPane.YES_OPTION == answer);
        }
        /*
         * Can apparently write to selected location.
         */
        else {
            ok = true;
        }

        // Only accepted input is stored, as an absolute path, so the next dialog starts in the
        // confirmed folder.
        if (ok) {
            directoryBrowser.setDirectoryName(directory.getAbsolutePath());
            directoryBrowser.saveCurrentFolder();
        }

        return ok;
    }

    /**
     * Report formats that can be generated.
     */
    public enum ReportFormats {
        /**
         * The order here is the display order, since the selector does not sort items.
         */
        TEXT("Text"), HTML("HTML"), CSV("CSV"), PPT("PowerPoint"), PDF("PDF");

        private String displayText;

        private ReportFormats(final String displayText) {
            this.displayText = displayText;
        }

        public String toString() {
            return displayText;
        }
    }

    /**
     * Text field + browse button for navigating to find the right report output directory.
     */
    public static class DirectoryBrowser extends Box {
        private final JTextField directoryName = new JTextField();
        private final JButton browseButton = new JButton("Browse");
        private final CasosFolderChooser folderChooser;

        /**
         * Create DirectoryBrowser
         * @param preferencesModel
         */
        public DirectoryBrowser(final PreferencesModel preferencesModel) {
            // Uses "directory" as the default preference key for the folder chooser.
            this(preferencesModel, "directory");
        }

        /**
         * Create DirectoryBrowser
         * @param preferencesModel
         * @param defaultDir
         */
        public DirectoryBrowser(final PreferencesModel preferencesModel, final String defaultDir) {
            super(BoxLayout.X_AXIS);
            this.folderChooser = new CasosFolderChooser(preferencesModel, defaultDir);
            folderChooser.setDialogTitle("Report Output Directory");
            add(directoryName);
            add(browseButton);

            // Starts with the chooser's remembered folder.
            setDirectoryName(folderChooser.getCurrentFolder());

            browseButton.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    if (JFileChooser.APPROVE_OPTION == folderChooser.showSaveDialog(getParent())) {
                        setDirectoryName(folderChooser.getSelectedFile().getAbsolutePath());
                        // Listeners are told only on a browse approval; typing in the field or
                        // setDirectoryName fires nothing.
                        fireDirectoryChangeEvent();
                    }
                }
            });
        }

        /**
         * Save folder into list for next dialog.
         */
        public void saveCurrentFolder() {
            this.folderChooser.saveCurrentFolder();
        }

        /**
         * Sets whether the report output directory can be typed into a text field.
         **/
        public void setTextFieldEditable(boolean editable) {
            directoryName.setEditable(editable);
        }

        /**
         * Listener called when the directory selection is changed.
         */
        public interface DirectoryChangeListener extends EventListener {
            public void directoryChanged();
        }

        /**
         * Add listener for directory name changing events.
         * @param listener
         */
        public void addDirectoryChangeListener(final DirectoryChangeListener listener) {
            listenerList.add(DirectoryChangeListener.class, listener);
        }

        /**
         * Remove listener for directory name changing events.
         * @param listener
         */
        public void removeDirectoryChangeListener(final DirectoryChangeListener listener) {
            listenerList.remove(DirectoryChangeListener.class, listener);
        }

        /**
         * Set title of dialog box that comes up to select directory.
         * @param title
         */
        public void setTitle(String title) {
            folderChooser.setDialogTitle(title);
        }

        /**
         * Provide programmatic way for setting the directory name field, e.g. to a remembered item.
         * @param directoryName
         **/
        public void setDirectoryName(final String directoryName) {
            // Updates the chooser too, so browsing starts from the directory shown.
            folderChooser.setCurrentFolder(directoryName);
            this.directoryName.setText(directoryName);
        }

        /**
         * Get the directory name typed into the text field or selected from the directory browser.
         * @return
         */
        public String getDirectoryName() {
            return directoryName.getText();
        }

        /**
         * Fire directory change event to update listeners.
         */
        private void fireDirectoryChangeEvent() {
            final DirectoryChangeListener listeners[] = listenerList.getListeners(DirectoryChangeListener.class);
            for (final DirectoryChangeListener listener : listeners) {
                listener.directoryChanged();
            }
        }
    }
}

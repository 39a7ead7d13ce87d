/*
 * Builds the wizard page that decides where a report is written and in which formats. It shows a
 * checkbox list of ReportFormats, a DirectoryBrowser (a directory text field with a Browse button)
 * and a field for the base filename. Callers read the choices back through getSelectedFormats,
 * which returns enum constant names, and getPath, which joins the directory and the filename. Two
 * selection listeners react to format changes: one enables PowerPoint only while HTML is checked,
 * the other enables Next only while some format is checked. The constructor must call
 * createControls before layoutControls, because layout adds the components that createControls
 * builds.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.CasosFolderChooser;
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

public class SavePanel extends AbstractReportPanel {

    private DirectoryBrowser directoryBrowser;
    private JTextField filenameTextField;

    private static final String INSTRUCTIONS =
            "<html>Reports can present their results in different formats.  " +
                    "Each format produces one or more files that are saved to a specified location.  " +
                    "When multiple files are created, each filename will be an extension of the one you give.";

    /**
     * toString supplies the label shown in the checkbox list, while getSelectedFormats reports
     * name(), so a checked "PowerPoint" is returned as "PPT".
     */
    public enum ReportFormats {
        TEXT ("Text"),
	HTML ("HTML"),
	CSV ("CSV"),
        PPT ("PowerPoint");

        private String displayText;

        private ReportFormats(String displayText) {
            this.displayText = displayText;
        }

        public String toString() {
            return displayText;
        }
    }

    public CheckboxItemSelector<ReportFormats> reportFormatSelector;

    private final OraController controller;


    public SavePanel(OldWizardMainPanel ownerPanel, GenerateReportsDialog generateReportsDialog) {
        super(ownerPanel, generateReportsDialog);

        // The controller is fetched before createControls runs, because the DirectoryBrowser built
        // there needs the controller's preferences model.
        this.controller = getGenerateReportsDialog().getOraFrame().getController();

        createControls();
        layoutControls();
    }

    protected void createControls() {
        reportFormatSelector = new CheckboxItemSelector<ReportFormats>();
        // Runs on every selection change and recomputes the PPT enabled state from the HTML
        // checkbox. PowerPoint output is offered only while HTML is selected.
        reportFormatSelector.addSelectionListener(new ItemSelector.SelectionListener<ReportFormats>() {
            @Override
            public void selectionChanged(ReportFormats item) {
                boolean enablePpt = reportFormatSelector.isSelected(ReportFormats.HTML);
                reportFormatSelector.setEnabled(ReportFormats.PPT, enablePpt);
            }
        });
        // Turning sorting off keeps the enum order Text, HTML, CSV, PowerPoint. With
        // defaultSelectionValue false every item starts unchecked, so only the two setSelected
        // calls below decide what is checked at first.
        ItemSelector.Parameters params = new ItemSelector.Parameters();
        params.sortItems = false;
        params.useScrollPane = false;
        params.defaultSelectionValue = false;
        reportFormatSelector.initialize(params, Arrays.asList(ReportFormats.values()));
        reportFormatSelector.setSelected(ReportFormats.TEXT, true);
        reportFormatSelector.setSelected(ReportFormats.HTML, true);
        reportFormatSelector.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Keeps the Next button in step with the format choice, so the page cannot advance with
        // zero formats checked.
        reportFormatSelector.addSelectionListener(new ItemSelector.SelectionListener<ReportFormats>() {
            public void selectionChanged(ReportFormats item) {
                updateNextButton();
            }
        });

        // The one-argument constructor uses the preferences key "directory". The field starts at
        // the folder chooser's current folder.
        directoryBrowser = new DirectoryBrowser(controller.getPreferencesModel());
        filenameTextField = new JTextField();
    }

    protected void layoutControls() {
        Box contentBox = new Box(BoxLayout.Y_AXIS);
        contentBox.add(WindowUtils.alignLeft(INSTRUCTIONS));
        contentBox.add(Box.createVerticalStrut(15));
        contentBox.add(WindowUtils.alignLeft("<html>Select the report formats to create:"));
        contentBox.add(WindowUtils.alignLeft(reportFormatSelector));
        contentBox.add(Box.createVerticalStrut(15));
        contentBox.add(WindowUtils.alignLeft("Enter a directory in which to save the report:"));
        contentBox.add(WindowUtils.alignLeft(directoryBrowser));
        contentBox.add(Box.createVerticalStrut(10));
        contentBox.add(WindowUtils.alignLeft("Enter a filename without extension:"));
        contentBox.add(WindowUtils.alignLeft(filenameTextField));
        // Capping the height at 22 keeps the vertical BoxLayout from stretching the filename field
        // to fill spare space.
        filenameTextField.setMaximumSize(new Dimension(600,22));

        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(contentBox, BorderLayout.NORTH);
    }

    /**
     * Returns enum names rather than display labels, in the order the selector reports them. For
     * example, Text and HTML checked gives ["TEXT", "HTML"].
     */
    public List<String> getSelectedFormats() {
        List<String> selectedFormatNames = new ArrayList<String>();
        for (ReportFormats reportFormat : reportFormatSelector.getSelectedItems()) {
            selectedFormatNames.add(reportFormat.name());
        }
        return selectedFormatNames;
    }

    /**
     * Splits a full path back into the two fields. For example, "/reports/out/summary" puts
     * "/reports/out" in the directory field and "summary" in the filename field.
     */
    public void setPath(String path) {
        File f = new File(path);
        String parent = f.getParent();
        directoryBrowser.setDirectoryName(parent);
        String filename = f.getName();
        filenameTextField.setText(filename);
    }

    /**
     * Adds a separator only when the directory is non-empty and does not already end with one. For
     * example, "/tmp" and "rep" give "/tmp/rep", "/tmp/" and "rep" give "/tmp/rep", and an empty
     * directory gives just "rep".
     */
    public String getPath() {
        String directory = getDirectory();
        if (!directory.isEmpty() && !directory.endsWith(File.separator)) {
            directory += File.separator;
        }
        return directory + getFilename();
    }

    public String getDirectory() {
        return directoryBrowser.getDirectoryName();
    }

    public String getFilename() {
        return filenameTextField.getText();
    }

    private void updateNextButton() {
        getNextButton().setEnabled(!getSelectedFormats().isEmpty());
    }

    /**
     * Only the first failing check is reported, and the checks run in a fixed order: empty
     * directory, empty filename, then whether the directory exists. Checking for an empty
     * directory first gives that case its own message rather than the generic invalid-directory
     * one. The first two cases move focus to the field at fault, but the invalid-directory case
     * leaves focus where it is.
     */
    protected boolean validateUserInput() {
        boolean inputIsValid = false;

        File directory = new File(getDirectory());
        if (getDirectory().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "<html>Please specify a directory.",
                    "No Directory", JOptionPane.ERROR_MESSAGE);
            directoryBrowser.requestFocus();
        } else if (getFilename().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "<html>Please specify a filename.",
                    "No Filename", JOptionPane.ERROR_MESSAGE);
            filenameTextField.requestFocus();
        } else if (!directory.isDirectory()) {
            String msg =
                "<html>The directory you entered [" + getDirectory() + "] is not valid.<br><br>" +
                "Please check the following:<br>" +
                " - Is it spelled correctly? Try to Browse to the location.<br>" +
                " - Do you have write access to the directory?";
            JOptionPane.showMessageDialog(this, msg, "Invalid Directory", JOptionPane.ERROR_MESSAGE);
        } else {
            inputIsValid = true;
        }
        return inputIsValid;
    }

    /**
     * Combines a directory text field and a Browse button in a horizontal box. getDirectoryName
     * reads the text field, so a typed path counts even if Browse is never used. Change listeners
     * fire only after a folder is approved in the chooser, not when the user types.
     */
    public static class DirectoryBrowser extends Box {
        private final JTextField directoryName = new JTextField();
        private final JButton browseButton = new JButton("Browse");
        private final CasosFolderChooser folderChooser;

        public DirectoryBrowser(PreferencesModel preferencesModel) {
            this(preferencesModel, "directory");
        }

        /**
         * Create a directory text field with a browse button that opens a folder chooser.
         * @param preferencesModel Preferences used by the folder chooser.
         * @param preferencesKey Preferences key under which the folder chooser keeps its folder.
         */
        public DirectoryBrowser(PreferencesModel preferencesModel, String preferencesKey) {
            super(BoxLayout.X_AXIS);
            folderChooser = new CasosFolderChooser(preferencesModel, preferencesKey);
            folderChooser.setDialogTitle("Report Output Directory");

            add(directoryName);
            add(browseButton);
            setDirectoryName(folderChooser.getCurrentFolder());
            browseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Cancelling the dialog leaves both the text field and the listeners
                    // untouched. The path is set and listeners are notified only on
                    // APPROVE_OPTION.
                    if (JFileChooser.APPROVE_OPTION == folderChooser.showSaveDialog(getParent())) {
                        setDirectoryName(folderChooser.getSelectedFile().getAbsolutePath());
                        fireDirectoryChangeEvent();
                    }
                }
            });
        }

        public void setTextFieldEditable(boolean editable) {
            directoryName.setEditable(editable);
        }

        public interface DirectoryChangeListener extends EventListener {
            void directoryChanged();
        }

        public void addDirectoryChangeListener(DirectoryChangeListener listener) {
            // Stores listeners in the listenerList that Box inherits from JComponent, filed by the
            // DirectoryChangeListener class so that fireDirectoryChangeEvent can fetch only these.
            listenerList.add(DirectoryChangeListener.class, listener);
        }

        public void removeDirectoryChangeListener(DirectoryChangeListener listener) {
            listenerList.remove(DirectoryChangeListener.class, listener);
        }

        /**
         * Set the title for a browse dialog box.
         * @param title String.
         */
        public void setTitle(String title) {
            folderChooser.setDialogTitle(title);
        }

        /**
         * Set the directory name.
         * @param directoryName Directory name.
         */
        public void setDirectoryName(String directoryName) {
            // Updates the chooser as well as the text, so that the chooser's current folder
            // matches the directory shown.
            folderChooser.setCurrentFolder(directoryName);
            this.directoryName.setText(directoryName);
        }

        /**
         * Get the directory name currently entered in the text field.
         * @return The current directory name.
         */
        public String getDirectoryName() {
            return directoryName.getText();
        }

        /**
         * Notify the listeners that a directory was chosen with the browse button.
         */
        private void fireDirectoryChangeEvent() {
            DirectoryChangeListener[] listeners = listenerList.getListeners(DirectoryChangeListener.class);
            for (DirectoryChangeListener listener : listeners) {
                listener.directoryChanged();
            }
        }
    }
}

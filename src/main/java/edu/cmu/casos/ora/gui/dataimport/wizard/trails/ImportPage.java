/*
 * Builds a wizard page that imports either trail files or attribute files, chosen in a combo box,
 * and swaps the matching sub-panel into the centre of the layout. Both sub-panels share one
 * HeaderListModel owned here. When the file selection changes, refreshView checks that all chosen
 * files have matching headers, rebuilds the model and tells each sub-panel to refresh. The import
 * button validates file presence, header compatibility and the active sub-panel's own controls;
 * runImport then passes the filenames and the create-nodes flag to that sub-panel. The page
 * registers itself with the controller through addModelView.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Super-panel for running both attribute and trail imports
 */
public class ImportPage extends TrailsPage {
    private CasosFileChooserTextField fileChooserField;

    private JComboBox<FileType> fileTypeSelector;
    /**
     * Created with the page and handed to both sub-panels, so one header parse serves both import
     * types.
     */
    private HeaderListModel headerListModel = new HeaderListModel();

    private JLabel fileTypeDescription;
    private ImportAttributesPanel importAttributesPanel;
    private ImportTrailsPanel importTrailsPanel;

    /**
     * Whichever sub-panel currently fills the CENTER slot. It starts as an empty placeholder so
     * the first layoutByFileType has something to remove.
     */
    private JPanel currentImportPanel;

    private JCheckBox createNewNodesCheckbox;
    private JButton importButton;
    private JButton clearDatasetButton;

    public ImportPage(TrailsController controller) {
        super(controller);
        setTitle("Import Trail Data");
        controller.addModelView(this);
    }

    @Override
    public void lazyInitialize() {
        fileChooserField = new CasosFileChooserTextField(getPreferencesModel(), null, true);

        fileChooserField.setLabel("");
        // Several files may be chosen. They are all imported with one set of column choices, which
        // is why getFilenameHeaders requires their headers to match.
        fileChooserField.setMultiSelectionEnabled(true);
        fileChooserField.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Any change of files reads the headers again and refreshes both sub-panels.
                refreshView();
            }
        });

        // Constants are listed in declaration order, so TRAILS is selected first and sets the
        // initial layout.
        fileTypeSelector = new JComboBox<FileType>(FileType.values());

        fileTypeSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                layoutByFileType();
            }
        });
        fileTypeDescription = new JLabel();


        currentImportPanel = new JPanel();

        // Both sub-panels are initialized here so their widgets exist before layoutByFileType or
        // refreshView reaches them.
        importAttributesPanel = new ImportAttributesPanel(headerListModel);
        importAttributesPanel.initialize();

        importTrailsPanel = new ImportTrailsPanel(headerListModel);
        importTrailsPanel.initialize();

        importButton = new JButton("Import Files");
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (validateControlState(ImportPage.this)) {
                    runImport();
                }
            }
        });

        createNewNodesCheckbox = new JCheckBox("Create new Ego nodes during import", true);
        createNewNodesCheckbox.setToolTipText(
                "<html>Check this to create new ego nodes while importing trail data." +
                        "<br>Un-check to only import trails for existing ego nodes.");

        clearDatasetButton = new JButton("Clear Dataset");
        clearDatasetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The dataset is cleared only on Yes. No, or closing the dialog, returns a
                // different option and leaves it intact.
                if (JOptionPane.YES_OPTION ==
                        JOptionPane.showConfirmDialog(ImportPage.this,
                                "<html>Are you sure you want to delete all trail data?",
                                "Delete All Trails?", JOptionPane.YES_NO_OPTION)) {
                    clearDataset();
                }
            }
        });

        layoutControls();
    }

    protected void runImport() {
        // Dispatches on the selected type. When called from the import button, validation has
        // already passed for that same type.
        switch (getSelectedFileType()) {
            case ATTRIBUTES:
                importAttributesPanel.importAttributes(getController(), getSelectedFilenames(), isCreateNewNodes());
                break;
            case TRAILS:
                importTrailsPanel.importEgoTrails(getController(), getSelectedFilenames(), isCreateNewNodes());
                break;
            default:

                break;
        }

    }

    private List<String> getSelectedFilenames() {
        return fileChooserField.getFilenames();
    }

    private boolean isCreateNewNodes() {
        return createNewNodesCheckbox.isSelected();
    }

    protected FileType getSelectedFileType() {
        return (FileType) fileTypeSelector.getSelectedItem();
    }

    protected void layoutControls() {
        setLayout(new BorderLayout(5, 5));

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("Select a format and then one or more files to import:");
        panel.strut(5);
        panel.alignLeft(fileTypeSelector, fileChooserField);
        panel.strut(10);
        panel.alignLeft(fileTypeDescription);
        panel.strut(5);

        WindowUtils.VerticalBoxPanel panel1 = new WindowUtils.VerticalBoxPanel();
        // The glue takes the spare width, leaving the checkbox on the left and pushing the two
        // buttons to the right.
        panel1.alignLeft(createNewNodesCheckbox, Box.createGlue(), clearDatasetButton, importButton);

        add(panel, BorderLayout.NORTH);
        add(panel1, BorderLayout.SOUTH);

        // Places the initial sub-panel once the north and south panels exist.
        layoutByFileType();
    }

    /**
     * Swaps the centre sub-panel for the one matching the selected type and updates the
     * description text. revalidate and repaint are needed because the component tree changes after
     * the page may already be visible.
     */
    protected void layoutByFileType() {
        JPanel panel = null;
        FileType selectedFileType = getSelectedFileType();
        switch (selectedFileType) {
            case ATTRIBUTES:
                panel = importAttributesPanel;
                break;
            case TRAILS:
                panel = importTrailsPanel;
                break;
            default:
                break;
        }

        fileTypeDescription.setText(selectedFileType.description);

        remove(currentImportPanel);
        add(panel, BorderLayout.CENTER);
        currentImportPanel = panel;
        revalidate();
        repaint();
    }


    /**
     * File presence is checked first, then header compatibility, and then the checks for the
     * active type. The parent is used
     * only to position the dialogs.
     */
    protected boolean validateControlState(Component parent) {
        // validate file(s) selected
        if (fileChooserField.getFilenames().isEmpty()) {
            JOptionPane.showMessageDialog(parent,
                    "Please select at least one file to import.",
                    "No File Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // getFilenameHeaders shows its own dialog on a mismatch, so nothing more is reported here.
        // The files are parsed again on each call.
        if (getFilenameHeaders() == null) {
            return false;
        }

        // validate specific controls
        switch (getSelectedFileType()) {
            case ATTRIBUTES:
                if (!importAttributesPanel.validateUserControls(parent)) {
                    return false;
                }
                break;
            case TRAILS:
                if (!importTrailsPanel.validateControlState(parent)) {
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    protected void clearDataset() {
        getController().clearDataset();
    }

    @Override
    public void refreshView() {
        // update this view
        super.setDirtyView(false);

        // Null means that no files are selected or that their headers do not match. In that case
        // the model and both sub-panels keep their previous state.
        String[] headers = getFilenameHeaders();
        if (headers != null) {
            headerListModel.create(headers);

            importAttributesPanel.refreshView();
            importTrailsPanel.refreshView(getController());
        }
    }

    /**
     * Returns the header row of the first file, provided every selected file has the same number
     * of columns with names equal ignoring case. For example, "ID,Age" and "id,AGE" match, but
     * "ID,Age" and "ID" do not. On a mismatch an error dialog is shown and null is returned.
     * With no files the result is null.
     */
    public String[] getFilenameHeaders() {
        // Stays null until the first file is parsed, which makes that file the reference the
        // others are compared against.
        String[] headers = null;

        try {
            for (String filename : fileChooserField.getFilenames()) {
                HeaderParser.Info info = HeaderParser.parse(filename);

                if (headers == null) {
                    // Cloned so the reference row is an array separate from the parser's result.
                    headers = info.headers.clone();
                } else {
                    // Lengths are compared first, so the index loop below cannot run past either
                    // array.
                    if (headers.length != info.headers.length) {
                        throw new Exception("Selected files have different headers.");
                    }
                    for (int i = 0; i < headers.length; i++) {
                        if (!headers[i].equalsIgnoreCase(info.headers[i])) {
                            throw new Exception("Selected files have different headers.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Both a header mismatch and any parse failure end here, so the user sees one dialog
            // and the caller gets null.
            ExceptionDialog.show(this, "Incompatible Headers", "The headers are not compatible.", e);
            headers = null;
        }
        return headers;
    }

    /**
     * toString returns the title, so the combo box lists titles, while layoutByFileType shows the
     * longer description below the selector.
     */
    enum FileType {
        TRAILS("Trail data", "<html>Use the <b>Ego and timestamp</b> tab to define how to extract ego nodes and how to timestamp the trail. Choose one or more <b>State Info</b> tabs to choose columns with states through which the ego moves."),
        ATTRIBUTES("Attribute data", "<html>Select the column that contains Ego Node IDs and one or more attribute columns to import.");

        final String title;
        final String description;

        FileType(String title, String description) {
            this.title = title;
            this.description = description;
        }

        @Override
        public String toString() {
            return title;
        }

    }
}

/*
 * Builds the file-selection page of the import wizard: an instruction label, a read-only path
 * field, a Browse button and a panel for an optional parameter form, stacked top to bottom. Browse
 * opens a file chooser filtered by the manager's current file format and passes the chosen files
 * to the manager for validation. On success the page shows them, hands them to the manager and
 * enables Finish. The manager drives the rest by calling the update and clear methods when the
 * page is reset, so the page keeps no import state of its own beyond the chooser and its text.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.BrowseField;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class ImportDataPage extends JComponent {
    private ImportDataPageManager manager;
    private BrowseField.EllipsisTextField textField;
    private JButton openFileButton;
    private JLabel instructions;
    private JPanel parameterPanel = new JPanel(new BorderLayout());
    private final CasosFileChooser chooser;

    /**
     * createComponents runs before manager is assigned, which works because it only wires the
     * Browse listener, and that listener reads manager later. The manager must already have an ORA
     * controller, since the chooser is built from its preferences.
     */
    public ImportDataPage(ImportDataPageManager manager) {
        createComponents();
        this.manager = manager;
        chooser = new CasosFileChooser(manager.getOraController().getPreferencesModel());
    }

    private void createComponents() {
        Box box = new Box(BoxLayout.PAGE_AXIS);
        instructions = new JLabel("<html>Select a file to load:");
        instructions.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        textField = new BrowseField.EllipsisTextField();
        textField.setAlignmentX(JTextField.LEFT_ALIGNMENT);
        textField.setEditable(false);

        openFileButton = new JButton("Browse");
        openFileButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        openFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openFileClicked();
            }
        });

        box.add(instructions);
        box.add(Box.createVerticalStrut(10));
        box.add(textField);
        box.add(Box.createVerticalStrut(5));
        box.add(openFileButton);
        box.add(Box.createVerticalStrut(10));

        box.add(WindowUtils.alignLeft(parameterPanel));

        setLayout(new BorderLayout());
        add(box, BorderLayout.NORTH);
    }

    protected void openFileClicked() {
        // Finish is disabled first and is enabled again only after a selection passes validation,
        // so cancelling the dialog or a rejected selection leaves it disabled.
        manager.getWizardManager().setFinishable(false);

        chooser.setMultiSelectionEnabled(manager.isMultiSelect());
        chooser.resetChoosableFileFilters();
        chooser.setAcceptAllFileFilterUsed(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        chooser.setFileFilter(new FileFilter() {
            // The format's filter is read each time Browse is clicked, so a format change takes
            // effect at the next click. Directories are always accepted so the user can navigate
            // into them.
            private final FileFilter filter = manager.getFileFormat().getFileFilter();

            public boolean accept(File path) {
                return path.isDirectory() || filter.accept(path);
            }

            public String getDescription() {
                return filter.getDescription();
            }
        });

        if (chooser.showOpenDialog(openFileButton.getRootPane()) != JFileChooser.APPROVE_OPTION)
            return;

        File[] selectedFiles = null;
        if (manager.isMultiSelect()) {
            selectedFiles = chooser.getSelectedFiles();
        } else {
            // Single-select mode wraps the one chosen file in a one-element array so that
            // validation gets the same shape in both modes.
            selectedFiles = new File[1];
            selectedFiles[0] = chooser.getSelectedFile();
        }
        File[] selectionFiles = manager.validateUserSelection(selectedFiles);

        // Null means the manager rejected the selection, for example two files in single-select
        // mode, and nothing is stored.
        if(selectionFiles == null)
        {
            return;
        }
        showFileText(selectionFiles);
        manager.setFilesToLoad(selectionFiles);
        manager.getWizardManager().setFinishable(true);
    }

    private void showFileText(File[] selectedFiles) {
        // Three files show as "3 files selected.", one file shows as its absolute path, and no
        // files leave the field empty.
        if (selectedFiles == null || selectedFiles.length == 0)
            textField.setText("");
        else if (selectedFiles.length == 1)
            textField.setText(selectedFiles[0].getAbsolutePath());
        else if (selectedFiles.length > 1)
            textField.setText(selectedFiles.length + " files selected.");
    }

    public void updateInstructions() {
        instructions.setText(manager.getUserMessage());
        validate();
        repaint();
    }

    public void updateParameterForm() {
        parameterPanel.removeAll();
        ImportDataPageManager.ParameterForm form = manager.getParameterForm();
        if (form != null) {
            parameterPanel.add(form, BorderLayout.CENTER);
            form.setBorder(new TitledBorder("Parameters"));
        }
        validate();
        repaint();
    }
    /**
     * Clears only what the page shows and the chooser's selection; the manager's files to load are
     * left as they are.
     */
    public void clearSelectedFiles() {
        textField.setText("");
        chooser.setSelectedFiles(null);
    }

}

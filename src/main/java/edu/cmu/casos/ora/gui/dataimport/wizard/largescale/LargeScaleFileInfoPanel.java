/*
 * First wizard page: the user picks a file and whether its first row holds headers. Each change is
 * pushed to the controller as a FileInfo, and the file's contents are previewed. pushState first
 * hands the FileInfo to the controller, which rereads the header row, drops cached results and
 * fires FILE_INFO. It then refreshes the preview from the start line and line count in the command
 * panel.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.datafiles.FileInfo;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewCommandPanel;
import edu.cmu.casos.ora.gui.datafiles.preview.FilePreviewPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

/**
 * In this panel the file to import is selected, along with whether it has a header row.
 */
public class LargeScaleFileInfoPanel extends LargeScalePanel {
    private CasosFileChooserTextField chooserField;
    private JCheckBox headerRowCheckbox;

    private FilePreviewPanel previewPanel;
    private FilePreviewCommandPanel previewCommandPanel;

    public LargeScaleFileInfoPanel(LargeScaleGuiController controller) {
        super(controller, "File Info");
    }

    @Override
    public JPanel createContentPanel() {
        // pushState already calls previewFile, so a file change runs the preview twice.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pushState();
                previewFile();
            }
        };

        chooserField = new CasosFileChooserTextField(getController().getPreferencesModel(), null, true);
        chooserField.addChangeListener(changeListener);
        chooserField.setLabel("");

        // Checked by default, so the first row is read as column names unless the user unticks it.
        headerRowCheckbox = new JCheckBox("Has header row", true);
        headerRowCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Toggling before a file is chosen pushes nothing; the flag is picked up when a
                // file is later chosen.
                if (!getFilename().isEmpty())
                    pushState();
            }
        });

        previewPanel = new FilePreviewPanel();
        previewCommandPanel = new FilePreviewCommandPanel();
        // The run button re-previews with the current start line and line count.
        previewCommandPanel.addRunPreviewListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                previewFile();

            }
        });

        WindowUtils.VerticalBoxPanel p = new WindowUtils.VerticalBoxPanel();
        p.alignLeft(chooserField);
        p.strut(3);
        p.alignLeft(headerRowCheckbox);

        panel.add(p, BorderLayout.NORTH);

        panel.add(previewPanel, java.awt.BorderLayout.CENTER);
        panel.add(previewCommandPanel, BorderLayout.SOUTH);

        return panel;
    }

    protected void previewFile() {
        try {
            // The preview FileInfo always passes true for the header flag, whatever the checkbox
            // says.
            FileInfo info = new FileInfo(getFilename(), true);
            previewPanel.preview(info, previewCommandPanel.getStartLineIndex(), previewCommandPanel.getLineCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception building the FileInfo is printed and null is returned.
     */
    public FileInfo getFileInfo() {
        try {
            return new FileInfo(getFilename(), hasHeaderRow());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callers must be prepared for a null return
        return null;
    }

    private boolean hasHeaderRow() {
        return headerRowCheckbox.isSelected();
    }

    private String getFilename() {
        return chooserField.getFilename();
    }

    @Override
    public boolean validateControlState() {
        // StringUtils.isEmpty treats a null and an empty filename alike, so both block leaving the
        // page.
        if (StringUtils.isEmpty(getFilename())) {
            JOptionPane.showMessageDialog(this,
                    "Please select a file to import.", "No File Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    void pushState() {
        // The controller is updated before the preview is refreshed.
        getController().setFileInfo(getFileInfo());
        previewFile();
    }

    @Override
    void pullState() {

    }

    @Override
    void clearState() {

    }

    @Override
    void stateChanged(LargeScaleGuiController.ChangeType type) {

    }
}

/*
 * Builds one row for each requested GitHub file type, with a file chooser, a Clear button and a
 * checkbox for creating new nodes. The controls of each row are kept in a map keyed by type.
 * initialize may be called again to rebuild the panel from scratch. getSelection later reads the
 * map and collects only the types that have files chosen into a GitHubFileTypeImportMap.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.github;

import edu.cmu.casos.dataimport.github.GitHubFileType;
import edu.cmu.casos.dataimport.github.GitHubFileTypeImportMap;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class GitHubFilePanel extends WindowUtils.VerticalBoxPanel {
    /**
     * Keyed by file type, so if the same type is passed twice to initialize, the map keeps only
     * the last row's controls while both rows stay on screen.
     */
    private final Map<GitHubFileType, Value> fileTypeTextChooserMap = new HashMap<>();

    /**
     * Holds the two controls belonging to one file type's row.
     */
    static class Value {
        CasosFileChooserTextField fileChooser;
        JCheckBox createNewNodesCheckbox;

        Value(OraController oraController) {
            this.fileChooser = new CasosFileChooserTextField(oraController);
            this.createNewNodesCheckbox = new JCheckBox("Create new nodes during import", false);
        }
    }

    public GitHubFilePanel() {
    }

    public void initialize(OraController oraController, GitHubFileType... fileTypes) {
        // Removing the existing components and clearing the map together keeps the screen and the
        // map in step when the panel is rebuilt.
        super.removeAll();
        fileTypeTextChooserMap.clear();
        for (final GitHubFileType fileType : fileTypes) {
            // Spacing goes only between rows, because the map is still empty while the first type
            // is processed.
            if (!fileTypeTextChooserMap.isEmpty()) {
                strut(10);
            }
            final Value value = new Value(oraController);
            this.fileTypeTextChooserMap.put(fileType, value);
            // Whether several files may be picked comes from the file type itself.
            value.fileChooser.setMultiSelectionEnabled(fileType.allowMultipleFiles);
            value.fileChooser.setLabel("");
            JButton clearFileChooserButton = new JButton("Clear");
            clearFileChooserButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    value.fileChooser.clearSelectedFiles();
                }
            });
            alignLeft(fileType.label + " files:");
            strut(3);
            alignLeft(value.fileChooser, clearFileChooserButton);
            strut(3);
            alignLeft(value.createNewNodesCheckbox);
        }
    }

    public GitHubFileTypeImportMap getSelection() {
        final GitHubFileTypeImportMap importMap = new GitHubFileTypeImportMap();
        for (Map.Entry<GitHubFileType, Value> entry : fileTypeTextChooserMap.entrySet()) {
            Value value = entry.getValue();
            List<String> filenames = value.fileChooser.getFilenames();
            // Types with no files chosen are left out, so an untouched panel gives an empty map.
            // Iteration follows HashMap order, not the order passed to initialize.
            if (filenames != null && !filenames.isEmpty()) {
                importMap.put(entry.getKey(), filenames, value.createNewNodesCheckbox.isSelected());
            }
        }
        return importMap;
    }
}

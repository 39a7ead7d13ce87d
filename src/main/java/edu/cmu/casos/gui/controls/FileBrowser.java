/*
 * A "Select Location" button that only stores a text field and a preference name for callers.
 * getUserFile opens a new directory-only chooser, starting at preferencePath when it is non-null,
 * and returns the chosen path string, or null if the dialog is not approved. The button neither
 * writes to the text field nor registers any listener.
 */
package edu.cmu.casos.gui.controls;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class FileBrowser extends JButton {

    private JTextField textField;
    private String preferenceName;

    public FileBrowser(JTextField textField, String preferenceName) {
        super("Select Location");
        this.textField = textField;
        this.preferenceName = preferenceName;
    }

    public String getPreferenceName() {
        return preferenceName;
    }

    public JTextField getTextField() {
        return textField;
    }

    public String getUserFile(JFrame parent, String preferencePath) {
        JFileChooser fileChooser = new JFileChooser();

        if (preferencePath != null) {
            fileChooser.setCurrentDirectory(new File(preferencePath));
        }
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int ret = fileChooser.showOpenDialog(parent);
        if (ret != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return fileChooser.getSelectedFile().toString();
    }
}

/*
 * A button labelled "Select Location" that holds a text field and a preference name for its
 * caller, and can open a folders-only chooser that returns the chosen path.
 */
package edu.cmu.casos.Utils.Preferences;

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

  public String getUserFile(JFrame mainFrame, String currentDirectory) {
    JFileChooser thisFileChooser = new JFileChooser();
    
    // A null directory leaves the chooser at its default starting folder.
    if (currentDirectory != null)
      thisFileChooser.setCurrentDirectory(new File(currentDirectory));
    thisFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    
    // Gives the selected directory's path on approve, or null when the dialog is cancelled or
    // closed.
    if (thisFileChooser.showOpenDialog(mainFrame) == JFileChooser.APPROVE_OPTION) {
      return thisFileChooser.getSelectedFile().toString();
    } else {
      return null;
    }
  }
}

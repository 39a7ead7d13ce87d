/*
 * Pairs a directory-path text field with a Browse button that opens a folder chooser built from a
 * preferences model and a preference name. A folder picked in the dialog is pushed into both the
 * chooser and the field, and then each registered DirectoryChangeListener is notified. Callers
 * read the result back from the text field.
 */
package edu.cmu.casos.gui.controls;

import edu.cmu.casos.gui.CasosFolderChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class DirectoryBrowser extends WindowUtils.VerticalBoxPanel {
    private final JTextField directoryName = new JTextField();
    private final JButton browseButton = new JButton("Browse");
    private final CasosFolderChooser folderChooser;

    public DirectoryBrowser(PreferencesModel preferences) {
        this(preferences, "directory");
    }

    public DirectoryBrowser(PreferencesModel preferences, String preferenceName) {
        folderChooser = new CasosFolderChooser(preferences, preferenceName);
        folderChooser.setDialogTitle("Report Output Directory");

        alignLeft(directoryName, browseButton);

        // The field starts out showing whatever folder the chooser begins with.
        setDirectoryName(folderChooser.getCurrentFolder());

        // Hook up the browse button
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only an approved choice changes anything; cancelling leaves both the field and
                // the chooser's folder as they were.
                final int returnVal = folderChooser.showSaveDialog(getParent());
                if(JFileChooser.APPROVE_OPTION == returnVal) {
                    // Remember the new folder directory
                    setDirectoryName(folderChooser.getSelectedFile().getAbsolutePath());
                    // Listeners fire only after a Browse approval; calling setDirectoryName
                    // directly notifies no one.
                    fireDirectoryChangeEvent();
                }
            }
        });
    }

    /**
     * Enables or disables the two child controls without calling super, so the panel's own enabled
     * flag stays unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        directoryName.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    public void saveCurrentFolder() {
        folderChooser.saveCurrentFolder();
    }

    public void setTextFieldEditable(boolean editable) {
        directoryName.setEditable(editable);
    }

    public void addDirectoryChangeListener(DirectoryChangeListener l) {
        // Listeners are kept in the component's inherited listener list, keyed by the listener
        // interface.
        listenerList.add(DirectoryChangeListener.class, l);
    }

    public void removeDirectoryChangeListener(DirectoryChangeListener l) {
        listenerList.remove(DirectoryChangeListener.class, l);
    }

    public void setTitle(String title) {
        folderChooser.setDialogTitle(title);
    }

    public void setDirectoryName(String folderName) {
        // Updating the chooser first makes the next Browse dialog open at this folder.
        folderChooser.setCurrentFolder(folderName);
        directoryName.setText(folderName);
    }

    public String getDirectoryName() {
        // Returns the field text, which can differ from the chooser's folder if the field is
        // editable and the user typed in it.
        return directoryName.getText();
    }

    private void fireDirectoryChangeEvent() {
        DirectoryChangeListener[] list = listenerList.getListeners(DirectoryChangeListener.class);
        for(DirectoryChangeListener l : list)
            l.directoryChanged();
    }

    public interface DirectoryChangeListener extends EventListener {
        public void directoryChanged();
    }
}

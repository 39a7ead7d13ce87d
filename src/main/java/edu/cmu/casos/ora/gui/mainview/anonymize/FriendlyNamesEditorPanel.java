package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

/**
 * Panel for editing friendly names.
 *
 */
public class FriendlyNamesEditorPanel extends JPanel {
    OraController oraController;
    FriendlyNamesManager manager;


    // Controls
    JComboBox nodeClassSelector; // select which text area to show
    JTextArea textArea; // show collection of names for selected nodeset
    /**
     * Records which nodeset the text area's contents belong to, so a switch can save them under
     * the old type before showing the new one.
     */
    NodesetType textAreaType; // type of nodeset currently shown in textArea
    File lastFileUsed;


    /**
     * Construct.
     *
     * @param oraController model for gui.
     * @param manager       abstraction for managing set of friendly names.
     */
    FriendlyNamesEditorPanel(OraController oraController, FriendlyNamesManager manager) {
        this.oraController = oraController;
        this.manager = manager;
        createControls();
        layoutControls();
    }

    public void update() {
        // Writes the text area back into the manager under the selected type; the names are
        // replaced, not merged.
        saveTextArea(getType());
    }


    public void clearTextArea() {
        textArea.setText("");
    }

    public File getLastFileUsed() {
        return lastFileUsed;
    }

    /**
     * Initialize controls.
     */
    void createControls() {
        // Changing the selection fires the listener below, which saves and repopulates the text
        // area.
        nodeClassSelector = new JComboBox(NodesetType.getCanonicalTypes());
        nodeClassSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showTextArea(getType());
            }
        });
        textArea = new JTextArea();
        // Set before any selection change so the first switch has a type to save the current text
        // under.
        textAreaType = getType();
        populateTextArea(textAreaType, textArea);
    }

    /**
     * Layout controls.
     */
    void layoutControls() {
        setLayout(new BorderLayout());

        // Nodeset Selector Row
        Box selectBox = Box.createVerticalBox();
        LabeledComponent nodesetClassRow = new LabeledComponent("Nodeset:", nodeClassSelector);
        nodesetClassRow.setMaximumSize(new Dimension(1000, 22));
        selectBox.add(nodesetClassRow);

        selectBox.add(Box.createVerticalStrut(3));
        selectBox.add(new JScrollPane(textArea));
        selectBox.add(Box.createVerticalStrut(3));

        add(selectBox, BorderLayout.CENTER);
    }

    /**
     * Show file choose to load friendly names.
     */
    public void load() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            lastFileUsed = chooser.getSelectedFile();
            if (lastFileUsed == null) {
                return;
            }
            // Loading replaces every nodeset's names, so unsaved edits in the text area are
            // discarded.
            manager.load(lastFileUsed.getAbsolutePath(), true);
            // The type is normally unchanged here, so nothing is saved back and the area simply
            // shows the loaded names.
            showTextArea(getType());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Show file chooser to save friendly names.
     */
    public void save() {
        // Pushes pending edits into the manager first; otherwise the file would miss what is typed
        // but not yet saved.
        saveTextArea(textAreaType);
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            lastFileUsed = chooser.getSelectedFile();
            if (lastFileUsed == null) {
                return;
            }
            // The written file always ends in .csv, whatever name was picked.
            String path = FileUtils.getPathNoExtension(lastFileUsed.getAbsolutePath()) + ".csv";
            manager.save(path);
        } catch (Exception e2) {
            e2.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    "<html>The names could not be saved.",
                    "Save Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Clear friendly names.
     */
    public void clear() {
        // Order matters: the manager and text area are emptied before update() saves. The save
        // then stores an empty list for the selected type, creating that entry if it was absent.
        manager.clear();
        clearTextArea();
        lastFileUsed = null;
        update();
    }


    /**
     * Fill a text area with names for the given nodeset type.
     *
     * @param nodesetType kind of nodeset.
     * @param textArea    widget for display and edit.
     */
    private void populateTextArea(NodesetType nodesetType, JTextArea textArea) {
        String text = "";
        FriendlyNamesManager.FriendlyNames names = manager.getFriendlyNames(nodesetType);
        if (names != null) {
            StringBuilder builder = new StringBuilder();
            // One name per line, each followed by a newline, so getTextAreaNames reads back the
            // same list.
            for (String name : names.getNameList()) {
                builder.append(name);
                builder.append("\n");
            }
            text = builder.toString();
        }
        textArea.setText(text);
    }

    /**
     * Get nodeset type selected in combo box.
     *
     * @return nodeset type.
     */
    private NodesetType getType() {
        return (NodesetType) nodeClassSelector.getSelectedItem();
    }

    private void showTextArea(NodesetType newTextAreaType) {
        if (textAreaType != newTextAreaType) {
            // Saves only when the type actually changes. Repopulating the same type without saving
            // drops its unsaved edits.
            saveTextArea(textAreaType);
        }
        populateTextArea(newTextAreaType, textArea);
        textAreaType = newTextAreaType;
    }

    private void saveTextArea(NodesetType nodesetType) {
        // Save names in current text area
        List<String> names = getTextAreaNames();
        // Replaces the type's names with the text area contents. reset() afterwards rewinds
        // getNext to the first name.
        FriendlyNamesManager.FriendlyNames friendlyNames = manager.getFriendlyNames(nodesetType);
        if (friendlyNames != null) {
            friendlyNames.clear();
        } else {
            friendlyNames = manager.create(nodesetType);
        }
        friendlyNames.addAll(names);
        friendlyNames.reset();
    }

    /**
     * Get list of names in text area.
     *
     * @return list of names from text area.
     */
    private List<String> getTextAreaNames() {
        // Get the list of names from the text area
        FriendlyNamesManager.FriendlyNames textAreaNames = new FriendlyNamesManager.FriendlyNames();
        // Line text includes its newline, which trim() removes. Blank lines and repeated names are
        // dropped by FriendlyNames.add, so three lines "a", "", "a" give ["a"].
        for (int i = 0; i < textArea.getLineCount(); i++) {
            try {
                int start = textArea.getLineStartOffset(i);
                int end = textArea.getLineEndOffset(i);
                String name = textArea.getText(start, end - start).trim();
                textAreaNames.add(name);
            } catch (BadLocationException ignored) {
            }
        }
        return textAreaNames.getNameList();
    }

}

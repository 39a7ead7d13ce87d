/*
 * Shows a FriendlyNamesEditorPanel between an HTML instruction line and a row of Load, Save, Clear
 * and Close buttons. The first three buttons only forward to the panel, which reads and edits the
 * manager handed to this dialog, so edits land in that shared manager rather than in a copy. Close
 * hides the dialog instead of disposing of it, so the same instance and its panel keep their text
 * and selected nodeset and can be shown again. getFriendlyNamesEditorPanel gives callers the panel
 * so they can reach it from outside the dialog.
 */
package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Dialog for managing friendly names.
 *
 */
public class FriendlyNamesManagerDialog extends CasosDialog {
    // Instructions
    static final String INSTRUCTIONS =
            "<html>Manage a collection of friendly names for each nodeset. Load, Save, and Clear pertain to all nodesets.<br>" +
                    "Enter one value per line.<br>" +
                    "<br>";

    /**
     * Passed through to the editor panel, which uses its preferences model for file choosers.
     */
    OraController oraController;
    /**
     * Shared with the editor panel; every load, save and clear acts on this object.
     */
    FriendlyNamesManager manager;

    // Controls
    FriendlyNamesEditorPanel control;
    JButton loadButton; // Load from file
    JButton saveButton; // Save to .csv file
    JButton clearButton; // Clear all
    JButton closeButton; // Close dialog

    public FriendlyNamesManagerDialog(Window parent, OraController oraController, FriendlyNamesManager manager) {
        super(parent, true, oraController.getPreferencesModel());
        this.oraController = oraController;
        this.manager = manager;
        setTitle("Friendly Names Manager");

        // Controls must exist before layoutControls adds them to the content pane.
        createControls();
        layoutControls();
    }

    public FriendlyNamesEditorPanel getFriendlyNamesEditorPanel() {
        return control;
    }

    /**
     * Create controls.
     */
    private void createControls() {
        // Built here so the button listeners below can refer to it.
        control = new FriendlyNamesEditorPanel(oraController, manager);

        loadButton = new JButton("Load");
        loadButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel opens a file chooser and replaces the manager's names with the chosen
                // file's contents.
                control.load();
            }
        });
        saveButton = new JButton("Save");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel first stores the shown text into the manager, then writes a .csv file.
                control.save();
            }
        });
        clearButton = new JButton("Clear");
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the names of every nodeset type, not only the one shown.
                control.clear();
            }
        });
        closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hiding keeps the dialog and its panel alive for the next time it is shown.
                setVisible(false);
            }
        });
    }

    /**
     * Layout controls.
     */
    private void layoutControls() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // Gives a ten-pixel margin on all sides of the content.
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Instructions
        panel.add(WindowUtils.alignLeft(INSTRUCTIONS), BorderLayout.NORTH);


        // Form Panel
        control.setBorder(new EmptyBorder(0, 0, 10, 0));
        panel.add(control, BorderLayout.CENTER);

        // Button Panel
        Box buttonRow = Box.createHorizontalBox();

        Box leftButtonRow = Box.createHorizontalBox();
        leftButtonRow.add(loadButton);
        leftButtonRow.add(Box.createHorizontalStrut(5));
        leftButtonRow.add(saveButton);
        leftButtonRow.add(Box.createHorizontalStrut(5));
        leftButtonRow.add(clearButton);
        // Load, Save and Clear are kept together at the left, with Close pushed to the right of
        // the same row.
        buttonRow.add(WindowUtils.wrapLeft(leftButtonRow));

        Box rightButtonRow = Box.createHorizontalBox();
        rightButtonRow.add(WindowUtils.wrapRight(closeButton));

        buttonRow.add(WindowUtils.wrapRight(rightButtonRow));
        panel.add(buttonRow, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    @Override
    protected void setDefaultBounds() {
        // Default size is 400 by 600 pixels placed at the screen origin.
        setBounds(0, 0, 400, 600);
    }
}

/*
 * Provides one of two column selector panels on page two, used for entry nodes or exit nodes. A
 * checkbox turns the feature on, and two grouped radio buttons choose between one named node and
 * node names taken from a column's values. isEntry chooses only the labels and the default node
 * name.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnSelectorControl;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EntryExitControl extends ColumnSelectorControl {
    private final boolean isEntry;
    private JCheckBox createBox;
    private JRadioButton createSingleButton;
    private JTextField singleNameField;
    private JRadioButton createAttributeButton;

    public EntryExitControl(boolean isEntry, HeaderListModel headerListModel) {
        super(headerListModel);
        this.isEntry = isEntry;
    }

    public void createControls() {
        // The superclass sets up first; columnSelector comes from the superclass and is wired to
        // the buttons below.
        super.createControls();

        createBox = new JCheckBox(isEntry ? "<html>Create Entry nodes:" : "<html>Create Exit nodes:", false);
        createSingleButton = new JRadioButton(isEntry ? "One entry node:" : "One exit node:", true);
        singleNameField = new JTextField(isEntry ? "Entry" : "Exit");
        ButtonTriggerEnable.Create(createSingleButton, singleNameField);
        createAttributeButton = new JRadioButton("Column values:", false);
        // The two radio buttons are grouped, and the single-node choice starts selected.
        WindowUtils.createButtonGroup(createAttributeButton, createSingleButton);
        ButtonTriggerEnable.Create(createAttributeButton, columnSelector);
        // The create checkbox is tied to all four inner controls, including the column selector.
        ButtonTriggerEnable.Create(createBox, createSingleButton, singleNameField, createAttributeButton, columnSelector);
    }

    @Override
    public void layoutControls() {
        alignLeft(createBox);

        WindowUtils.VerticalFormPanel panel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.FILL);
        panel.addRow(createSingleButton, singleNameField);
        panel.addRow(createAttributeButton, columnSelector);
        alignLeft(20, panel);
    }

    public boolean isCreate() {
        return createBox.isSelected();
    }

    public boolean isCreateOneNode() {
        return createSingleButton.isSelected();
    }

    public String getEntryExitNodeId() {
        return singleNameField.getText();
    }

    public boolean isCreateByAttribute() {
        return createAttributeButton.isSelected();
    }

    /**
     * Returns the same value as the inherited getSelectedColumnIndex, which page two calls
     * directly.
     */
    public int getAttributeColumnIndex() {
        return super.getSelectedColumnIndex();
    }
}

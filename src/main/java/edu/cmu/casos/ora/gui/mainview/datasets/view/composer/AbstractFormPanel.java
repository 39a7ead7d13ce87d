/*
 * Builds form layouts on one GridBagLayout by changing a single shared GridBagConstraints object
 * and a row cursor, lastY. Each add method sets the cells it needs, such as a label in column 0
 * and a field spanning the rest of the row, then adds the components. Afterwards it puts gridwidth
 * back to 1, so the next call starts from a one-cell width. Most overloads without a row argument
 * pre-increment lastY and place the new row just below the last one. Overloads that take a row
 * write at that row, and only some of them also move lastY there. Sub panels share the same layout
 * object, so the cursor and the constraints carry across this panel and its sub panels.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class AbstractFormPanel extends JPanel {
    protected static final Insets FIELD_INSETS = new Insets(5, 5, 0, 0);
    protected static final Insets NULL_INSETS = new Insets(0, 0, 0, 0);
    protected static final Insets RADIO_INSETS = new Insets(5, 20, 0, 0);

    /**
     * Every add method changes these shared constraints and passes them to add. GridBagLayout
     * stores a copy of the constraints when a component is added, so later changes do not move
     * components that are already placed.
     */
    private GridBagConstraints gbc;

    /**
     * Label created by the most recent call to addLabel, addTextField, addBrowseField, addComboBox
     * or addLabeledComponent with a String label; getLastCreatedLabel returns it.
     */
    private JLabel lastCreatedLabel;
    /**
     * Counts the sub panels added through addSubPanel(String), so that only the first one stays on
     * the current row.
     */
    private int numPanels = 0;

    /**
     * Row cursor. No-row overloads use ++lastY, so starting from 0 the first such row lands on row
     * 1.
     */
    private int lastY = 0;

    /** Leaves the given number of rows empty. */
    public void skipRows(int rows) {
        // Example: with lastY 3, skipRows(2) sets it to 5, so the next no-row add goes to row 6.
        this.lastY += rows;
    }
    /**
     * One layout object, installed on this panel and on every panel that addSubPanel creates.
     */
    private GridBagLayout sharedGBL = new GridBagLayout();

    public AbstractFormPanel() {
        // Our new panel holds a grid of components.
        this.setLayout(this.sharedGBL);

        // Create the shared layout constraints used by the add methods
        this.gbc = new GridBagConstraints();
        this.resetConstraints();
    }

    /**
     * Starting values are a west anchor, horizontal fill, weightx 1, FIELD_INSETS and a one-cell
     * area at 0,0. The constructor is the only caller, so later add methods set any field they
     * depend on themselves.
     */
    private void resetConstraints() {
        this.gbc.anchor = GridBagConstraints.WEST;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.weightx = 1.0;
        this.gbc.weighty = 0.0;
        this.gbc.insets = FIELD_INSETS;
        this.gbc.gridx = 0;
        this.gbc.gridy = 0;
        this.gbc.gridheight = 1;
        this.gbc.gridwidth = 1;
    }

    /**
     * Moves the cursor to gridy and returns a clone, so the caller can change the returned
     * constraints without touching the shared ones.
     */
    public GridBagConstraints getDefaultConstraints(int gridy) {
        this.gbc.gridx = 0;
        this.gbc.gridy = gridy;
        this.lastY = gridy;
        return (GridBagConstraints) gbc.clone();
    }

    /**
     * Returns a copy of the default constraints for the first row.
     */
    public GridBagConstraints getDefaultConstraints() {
        return this.getDefaultConstraints(0);
    }

    /**
     * Zeroed insets let a nested panel sit flush with its neighbours. The cursor moves to row.
     */
    public GridBagConstraints getPanelConstraints(int row) {
        GridBagConstraints panelGBC = (GridBagConstraints) gbc.clone();
        panelGBC.insets = NULL_INSETS;
        panelGBC.gridy = row;
        this.lastY = row;
        this.gbc.gridx = 0;
        return panelGBC;
    }

    /**
     * Returns panel constraints (without insets) for the first row.
     */
    public GridBagConstraints getPanelConstraints() {
        return this.getPanelConstraints(0);
    }

    /**
     * Example: with lastY 2 the label goes on row 3, and lastY becomes 3.
     */
    public JLabel addLabel(JPanel parentPanel, String label) {
        return this.addLabel(parentPanel, label, ++this.lastY);
    }

    public JLabel addLabel(JPanel parentPanel, String label, int row) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        // REMAINDER makes the label span the whole row. gridwidth goes back to 1 afterwards, but
        // weightx stays 0 for the next call.
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 0;
        this.lastY = row;
        parentPanel.add(this.lastCreatedLabel = new JLabel(label), this.gbc);
        this.gbc.gridwidth = 1;
        return this.lastCreatedLabel;
    }

    /**
     * Adds to this panel itself, not to a parent panel, one row below the cursor and spanning
     * every column. Leaves gridx at 1.
     */
    public void addDividingLine(String optionalText) {
        this.lastY++;
        this.gbc.gridx = 0;
        this.gbc.gridy = this.lastY;
        this.gbc.weightx = 1;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(new TitledSeparator(optionalText), this.gbc);
        this.gbc.gridwidth = 1;
        this.gbc.gridx = 1;
    }

    public JTextField addTextField(JPanel parentPanel, String label) {
        return this.addTextField(parentPanel, label, ++this.lastY);
    }

    public JTextField addTextField(JPanel parentPanel, String label, int row) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        // The label in column 0 gets weightx 0 and keeps its preferred width. The field runs from
        // column 1 to the end of the row with weightx 1, so it receives all extra width.
        this.gbc.weightx = 0;
        this.lastY = row;
        parentPanel.add(this.lastCreatedLabel = new JLabel(label), this.gbc);
        this.gbc.gridx = 1;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        JTextField field = new JTextField("");
        field.setHorizontalAlignment(JTextField.LEFT);
        parentPanel.add(field, this.gbc);
        this.gbc.gridwidth = 1;
        return field;
    }

    public BrowseField addBrowseField(JPanel parentPanel, String label, int columns, String dialogTitle,
                                      OraFileFormat format, final Component component, OraController oraController) {
        return this.addBrowseField(parentPanel, label, columns, dialogTitle, format, ++this.lastY, component, oraController);
    }

    /**
     * Same label-plus-field row as addTextField, with a BrowseField whose extension filters come
     * from format.
     */
    public BrowseField addBrowseField(JPanel parentPanel, String label, int columns, String dialogTitle,
                                      OraFileFormat format, int row, final Component component, OraController oraController) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        this.lastY = row;
        parentPanel.add(this.lastCreatedLabel = new JLabel(label), this.gbc);
        this.gbc.gridx = 1;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        BrowseField field = new BrowseField(columns, dialogTitle, component, oraController);
        field.setExtensionFiltersByFormats(format);
        parentPanel.add(field, this.gbc);
        this.gbc.gridwidth = 1;
        return field;
    }

    /**
     * The combo box starts empty; items can be added to the returned box later.
     */
    public JComboBox addComboBox(JPanel parentPanel, String label) {
        return this.addComboBox(parentPanel, label, ++this.lastY, new Object[]{});
    }

    public JComboBox addComboBox(JPanel parentPanel, String label, int row) {
        return this.addComboBox(parentPanel, label, row, new Object[]{});
    }

    public JComboBox addComboBox(JPanel parentPanel, String label, Object[] values) {
        return this.addComboBox(parentPanel, label, ++this.lastY, values);
    }

    /**
     * Unlike addTextField, this does not move lastY to row. After a call with an explicit row, the
     * next no-row add continues from the old cursor.
     */
    public JComboBox addComboBox(JPanel parentPanel, String label, int row, Object[] values) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        parentPanel.add(this.lastCreatedLabel = new JLabel(label), this.gbc);
        this.gbc.gridx = 1;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        JComboBox combobox = new JComboBox(values);
        parentPanel.add(combobox, this.gbc);
        this.gbc.gridwidth = 1;
        return combobox;
    }

    /**
     * The first sub panel takes the current row without advancing it, and each later one advances
     * one row. Example: with lastY 0, the first panel goes on row 0 and the second on row 1,
     * unless rows added in between moved the cursor.
     */
    public JPanel addSubPanel(String optionalTitle) {
        if (this.numPanels != 0) {
            ++this.lastY;
        }
        ++this.numPanels;
		return this.addSubPanel(optionalTitle, this.lastY);
    }

    public JPanel addSubPanel(String optionalTitle, int row) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.insets = NULL_INSETS;
        JPanel panel = new JPanel(this.sharedGBL);
        // optionalTitle must not be null, because isEmpty is called on it. An empty title means no
        // titled border.
        if (!optionalTitle.isEmpty()) {
            panel.setBorder(new javax.swing.border.TitledBorder(optionalTitle));
        }
        // The sub panel is added with zero insets. FIELD_INSETS is then restored for the fields
        // placed inside it.
        this.add(panel, this.gbc);
        this.gbc.insets = FIELD_INSETS;
        return panel;
    }

    public Component addLabeledComponent(JPanel parentPanel, String label, Component field) {
		return this.addLabeledComponent(parentPanel, label, field, ++this.lastY);
    }

    /**
     * This explicit-row variant, like the one it calls, does not move lastY.
     */
    public Component addLabeledComponent(JPanel parentPanel, String label, Component field, int row) {
        return this.addLabeledComponentImpl(parentPanel, this.lastCreatedLabel = new JLabel(label), field, row);
    }

    /**
     * Any component can serve as the label, for example the button passed in by
     * addButtonLabeledComponent.
     */
    public Component addLabeledComponent(JPanel parentPanel, Component label, Component field) {
		return this.addLabeledComponentImpl(parentPanel, label, field, ++this.lastY);
    }

    public Component addUnLabeledComponent(JPanel parentPanel, Component field) {
		return this.addLabeledComponentImpl(parentPanel, null, field, ++this.lastY);
    }

    /**
     * With a label, the label takes column 0 at weightx 0 and the field starts at column 1 (fNum
     * is post-incremented). With a null label the field starts at column 0 and spans the whole
     * row.
     */
    private Component addLabeledComponentImpl(JPanel parentPanel, Component label, Component field, int row) {
        int fNum = 0;
        this.gbc.gridy = row;
        if (label != null) {
            this.gbc.gridx = fNum++;
            this.gbc.weightx = 0;
            parentPanel.add(label, this.gbc);
        }
        this.gbc.gridx = fNum;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        parentPanel.add(field, this.gbc);
        this.gbc.gridwidth = 1;
        return field;
    }

    public void fillPanel(JPanel parentPanel) {
        this.fillPanel(parentPanel, ++this.lastY);
    }

    /**
     * An empty label with weighty 1, spanning the remaining rows and columns, takes all extra
     * vertical height, which pushes earlier rows to the top. Fill, weighty and both spans are
     * restored afterwards.
     */
    public void fillPanel(JPanel parentPanel, int row) {
        this.gbc.fill = GridBagConstraints.NONE;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.gridheight = GridBagConstraints.REMAINDER;
        this.gbc.weighty = 1.0;
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        parentPanel.add(new JLabel(), this.gbc);
        this.gbc.weighty = 0.0;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.gridheight = 1;
        this.gbc.gridwidth = 1;
    }

    /**
     * Adds a row consisting of a label, followed by 1..n components with an alignment
     * that is one of the constants: { FlowLayout.LEFT, FlowLayout.CENTER, FlowLayout.RIGHT }.
     */
    public void addLabeledComponentRow(JPanel parentPanel, String label, int alignment, Component... components) {
        this.addLabeledComponentRow(parentPanel, label, alignment, false, components, ++this.lastY);
    }

    /**
     * Adds a row consisting of a label, followed by 1..n components with an alignment
     * that is one of the constants: { FlowLayout.LEFT, FlowLayout.CENTER, FlowLayout.RIGHT }. If "sameSize" is true,
     * then each component occupies the same horizontal space based on the largest component.
     */
    public void addLabeledComponentRow(JPanel parentPanel, String label, int alignment, boolean sameSize, Component[] components, int row) {
        this.gbc.gridwidth = 1;
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        parentPanel.add(new JLabel(label), this.gbc);
        this.gbc.weightx = 1;
        JPanel rowPanel = new JPanel();
        rowPanel.setLayout(new FlowLayout(alignment));
        rowPanel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        // components must hold at least one element, or components[0] throws. The loop keeps the
        // preferred size of the widest component. Example: widths 60, 90 and 70 pick the 90-wide
        // size, and with sameSize all three get it, its height included.
        Dimension largestPrefSize = components[0].getPreferredSize();
        if (components.length > 1) {
            for (int ndx = 1; ndx < components.length; ndx++) {
                if (components[ndx].getPreferredSize().width > largestPrefSize.width) {
                    largestPrefSize = components[ndx].getPreferredSize();
                }
            }
        }

        for (int ndx = 0; ndx < components.length; ndx++) {
            if (sameSize) {
                components[ndx].setPreferredSize(largestPrefSize);
            }
            rowPanel.add(components[ndx]);
        }

        // RELATIVE places the row panel directly after the label, and REMAINDER lets it span the
        // rest of the row.
        this.gbc.gridx = GridBagConstraints.RELATIVE;
        this.gbc.fill = GridBagConstraints.HORIZONTAL;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        parentPanel.add(rowPanel, this.gbc);
        this.gbc.gridwidth = 1;
        this.gbc.weightx = 0;
    }

    public JButton addButton(JPanel parentPanel, String text) {
        return this.addButton(parentPanel, text, ++this.lastY);
    }

    public JButton addButton(JPanel parentPanel, String text, int row) {
        // The blank label fills column 0, so the button lines up with the field column used by
        // label rows.
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        parentPanel.add(new JLabel(""), this.gbc);
        this.gbc.gridx = 1;
        // With a RELATIVE gridwidth the button runs up to the last cell, and the trailing weighted
        // label takes the rest.
        this.gbc.gridwidth = GridBagConstraints.RELATIVE;
        this.gbc.weightx = 0;
        JButton button = new JButton(text);
        parentPanel.add(button, this.gbc);
        this.gbc.gridx = 2;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        parentPanel.add(new JLabel(), this.gbc);
        this.gbc.gridwidth = 1;
        return button;
    }

    public AbstractButton[] addButtonRow(JPanel parentPanel, String[] texts) {
        return this.addButtonRow(parentPanel, texts, ++this.lastY);
    }

    /**
     * Creates one JButton per text, in the same order, and then lays them out with the
     * AbstractButton overload.
     */
    public AbstractButton[] addButtonRow(JPanel parentPanel, String[] texts, int row) {
        JButton[] buttons = new JButton[texts.length];
        for (int ndx = 0; ndx < buttons.length; ndx++) {
            buttons[ndx] = new JButton(texts[ndx]);
        }
        return this.addButtonRow(parentPanel, buttons, row);
    }

    public AbstractButton[] addButtonRow(JPanel parentPanel, AbstractButton... buttons) {
        return this.addButtonRow(parentPanel, buttons, ++this.lastY);
    }

    public AbstractButton[] addButtonRow(JPanel parentPanel, AbstractButton[] buttons, int row) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        // Layout order is a blank lead label, then each button in the next free cell via RELATIVE,
        // then a trailing label with weightx 1 that takes the extra width instead of the buttons.
        // The method returns the same array it received.
        this.gbc.gridwidth = buttons.length + 2;
        parentPanel.add(new JLabel(""), this.gbc);
        for (int ndx = 0; ndx < buttons.length; ndx++) {
            this.gbc.gridx = GridBagConstraints.RELATIVE;
            parentPanel.add(buttons[ndx], this.gbc);
        }
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        parentPanel.add(new JLabel(""), this.gbc);
        this.gbc.gridwidth = 1;
        this.gbc.weightx = 0;
        return buttons;
    }

    public JRadioButton[] addRadioButtonRow(JPanel parentPanel, String[] texts, int selectedNdx) {
        return this.addRadioButtonRow(parentPanel, texts, selectedNdx, ++this.lastY);
    }

    public JRadioButton[] addRadioButtonRow(JPanel parentPanel, String[] texts, int selectedNdx, int row) {
        // The ButtonGroup makes the buttons mutually exclusive. Only the button at selectedNdx
        // starts selected, and an index outside 0..texts.length-1 leaves none selected. Example:
        // three texts with selectedNdx 1 select the second button.
        ButtonGroup buttonGroup = new ButtonGroup();
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        this.gbc.weightx = 0;
        this.gbc.gridwidth = texts.length + 2;
        parentPanel.add(new JLabel(""), this.gbc);
        JRadioButton[] buttons = new JRadioButton[texts.length];
        for (int ndx = 0; ndx < texts.length; ndx++) {
            this.gbc.gridx = GridBagConstraints.RELATIVE;
            buttons[ndx] = new JRadioButton(texts[ndx]);
            if (ndx == selectedNdx) {
                buttons[ndx].setSelected(true);
            } else {
                buttons[ndx].setSelected(false);
            }
            buttonGroup.add(buttons[ndx]);
            parentPanel.add(buttons[ndx], this.gbc);
        }
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.gbc.weightx = 1;
        parentPanel.add(new JLabel(""), this.gbc);
        this.gbc.gridwidth = 1;
        this.gbc.weightx = 0;
        return buttons;
    }

    public JCheckBox addCheckBox(JPanel parentPanel, String label) {
        return this.addCheckBox(parentPanel, label, ++this.lastY);
    }

    public JCheckBox addCheckBox(JPanel parentPanel, String label, int row) {
        // Only gridx and gridy are set here; weightx, gridwidth and the other values carry over
        // from the previous add call. lastY is not moved to row.
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        JCheckBox checkbox = new JCheckBox(label);
        parentPanel.add(checkbox, this.gbc);
        return checkbox;
    }

    public JRadioButton addRadioButton(JPanel parentPanel, String label) {
        return this.addRadioButton(parentPanel, label, ++this.lastY);
    }

    public JRadioButton addRadioButton(JPanel parentPanel, String label, int row) {
        this.gbc.gridx = 0;
        this.gbc.gridy = row;
        // A left inset of 20 instead of the 5 in FIELD_INSETS indents the button. The insets are
        // restored right after it is added.
        this.gbc.insets = RADIO_INSETS;
        JRadioButton radioButton = new JRadioButton(label);
        parentPanel.add(radioButton, this.gbc);
        this.gbc.insets = FIELD_INSETS;
        return radioButton;
    }

    public JRadioButton addRadioButton(JPanel parentPanel, String label, ButtonGroup buttonGroup) {
        // Uses lastY without incrementing it, so the button goes on the row of the last placed
        // component rather than a new row.
        return this.addRadioButton(parentPanel, label, this.lastY, buttonGroup);
    }

    public JRadioButton addRadioButton(JPanel parentPanel, String label, int row, ButtonGroup buttonGroup) {
        JRadioButton radio = this.addRadioButton(parentPanel, label, row);
        // A button added to an empty group is selected, and later ones start unselected. Example:
        // three calls on a new group select only the first button.
        radio.setSelected(buttonGroup.getButtonCount() == 0);
        buttonGroup.add(radio);
        return radio;
    }

    /**
     * Adds the component with the given label, but makes the field enabled only when the button is enabled.
     */
    public Component addButtonLabeledComponent(JPanel parentPanel, AbstractButton button, Component field) {
        // Start with the active state of the field in synch with the current status of the button
        field.setEnabled(button.isEnabled() && button.isSelected());

        // Now, make the field enabled/disabled according to button action.
        ButtonTriggerEnable triggerEnable = new ButtonTriggerEnable(button);
        triggerEnable.addReceiver(field);
        triggerEnable.enableReceivers(field.isEnabled());

        // The button itself becomes the label in column 0, on the next row.
        return this.addLabeledComponent(parentPanel, button, field);
    }

    /**
     * Like addDividingLine, adds a fixed-height spacer to this panel on the next row, spanning
     * every column, and leaves gridx at 1.
     */
    public void addVerticalStrut(int height) {
        this.lastY++;
        this.gbc.gridx = 0;
        this.gbc.gridy = this.lastY;
        this.gbc.weightx = 1;
        this.gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.add(Box.createVerticalStrut(height), this.gbc);
        this.gbc.gridwidth = 1;
        this.gbc.gridx = 1;
    }

    /**
     * Row of the last placed or skipped row; most no-row adds place their row at getLastY() + 1.
     */
    public int getLastY() {
        return this.lastY;
    }

    public JLabel getLastCreatedLabel() {
        return this.lastCreatedLabel;
    }
}

package edu.cmu.casos.gui.keyset.view.dropdown;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The editing component, aka cell editor, for the dropdown cell. Shows the
 * column label; activating the label opens a popup with the overview, select,
 * filter and edit tabs.
 */
class DropdownEditor extends JComponent {

    /** Notified when editing of the dropdown value stops or is cancelled. */
    private final CellEditor cellEditor;

    /**
     * Decides whether the Edit tab is offered.
     */
    private final DropdownListener dropdownListener;

    /** The dropdown data of the column being edited. */
    private DropdownData value;

    /** True once the popup has been shown for the current value. */
    private boolean isValueDirty = false;

    /** The label in each column. */
    private HeaderLabel columnLabel = new HeaderLabel();

    // basic popup elements
    private StatisticsPanel statisticsPanel;
    private SelectionFilterPanel selectionPanel;
    private CustomFilterPanel filterPanel;
    private AttributeEditorPanel attributeEditorPanel;

    private ButtonPanel okayCancelPanel;

    private final DropdownEditorPopup popup;

    /**
     * @param cellEditor The cell editor for the dropdown editor. Notified when
     * editing stops or is cancelled.
     */
    DropdownEditor(CellEditor cellEditor, DropdownListener dropdownListener) {
        this.cellEditor = cellEditor;
        this.dropdownListener = dropdownListener;
        statisticsPanel = new StatisticsPanel();
        selectionPanel = new SelectionFilterPanel(cellEditor);
        filterPanel = new CustomFilterPanel(cellEditor);
        attributeEditorPanel = new AttributeEditorPanel();
        okayCancelPanel = new ButtonPanel();

        popup = new DropdownEditorPopup(this, okayCancelPanel);

        // how the popup behaves when chosen
        configureAttributeEditorPanel();
        configureOkayCancelButtonPanel(cellEditor);
        configurePopup();

        double[][] size = {{TableLayout.FILL}, {TableLayout.FILL}};
        setLayout(new TableLayout(size));
        add(columnLabel, "0, 0");

    }

    /**
     * Switch the filter panel when a new type is selected in the Edit panel.
     */
    private void configureAttributeEditorPanel() {
        // Deselection events for the previous type are ignored. Only the newly selected type picks
        // the filter panel.
        attributeEditorPanel.addTypeSelectionListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    configureFilterPanelByType(attributeEditorPanel.getType());
            }
        });
    }

    /**
     * Gather values stored in the dropdown data structure. Called by the
     * dropdown control to deliver the filtered data.
     *
     * @return the dropdown data with pertinent changes already committed.
     */
    public DropdownData getValue() {
        // The panels are shared by all columns. Until the popup is shown for this value they may
        // hold another column's state, so the value is returned untouched.
        if (isValueDirty) {
            // Going through selectAll makes the selected set equal to items, so isAllSelected
            // holds afterwards.
            if (selectionPanel.isAllSelected()) {
                value.selectAll();
            } else {
                value.setSelectedItems(selectionPanel.getSelectedItems());
                value.setBlankItemSelected(selectionPanel.isBlankSelected());
            }

            // The flag is computed from both the text and the number inputs. The text and number
            // settings are stored whether or not the flag is set.
            value.setCustomFilter(!filterPanel.isEmptyFilter());
            value.setCustomTextFilterString(filterPanel.getTextFilterString());
            value.setCustomTextFilterMatch(filterPanel.getTextFilterMatchOperation());
            value.setCustomNumberFilterValues(filterPanel.getNumberFilterValues());

            // These are read even when the Edit tab was hidden. The panel was still initialized
            // from this value in showPopup.
            value.setId(attributeEditorPanel.getId());
            value.setType(attributeEditorPanel.getType());
            value.setSingleValued(attributeEditorPanel.isSingleValued());
        }
        return value;
    }

    /**
     * Set the value being edited and update the column label.
     *
     * @param object The data value of the cell; expected to be a DropdownData.
     */
    public void setValue(Object object) {
        // Throws ClassCastException for anything but DropdownData. Clearing the dirty flag keeps
        // getValue from copying stale panel state into the new value.
        value = (DropdownData) object;
        this.isValueDirty = false;
        columnLabel.initialize(value);
    }

    private boolean canEditAttribute(DropdownData value) {
        return dropdownListener.isEditableIdentity(value.getIdentity());
    }

    /**
     * Update the filter panel display by type of the column value.
     * @param type of column attribute.
     */
    private void configureFilterPanelByType(IPropertyIdentity.Type type) {
        // Numerical types get the number filter. All other types get the text filter.
        if (type.isNumerical()) {
            filterPanel.showCustomNumberFilter();
        } else {
            filterPanel.showCustomTextFilter();
        }
    }

    /**
     * The buttons map Apply to stopCellEditing and Cancel to cancelCellEditing on the cell editor.
     */
    void configureOkayCancelButtonPanel(final CellEditor cellEditor) {
        final JButton applyButton = new JButton("Apply");
        applyButton.setMnemonic('A');
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cellEditor.stopCellEditing();
            }
        });
        okayCancelPanel.addButton(applyButton);
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cellEditor.cancelCellEditing();
            }
        });
        okayCancelPanel.addButton(cancelButton);

        okayCancelPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
    }

    void configurePopup() {
        // The label toggles the popup. Closing goes through stopCellEditing, which commits like
        // Apply, and the popup hides only if that returns true. The popup constructor does not
        // keep its owner argument, so the owner is set here on each click.
        columnLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup.updateUI();
                popup.setOwner(DropdownEditor.this);
                if (popup.isPopupVisible()) {
                    if (cellEditor.stopCellEditing()) {
                        popup.hidePopup();
                    }
                } else {
                    showPopup();
                }
            }
        });
    }

    private void showPopup() {
        // Set first so that any later getValue commits the panel state.
        isValueDirty = true;

        // Every panel is initialized before the tabs are built. Choosing the filter by type after
        // filterPanel.initialize decides which filter row is visible.
        statisticsPanel.initialize(value);
        selectionPanel.initialize(value);
        filterPanel.initialize(value);
        configureFilterPanelByType(value.getType());
        attributeEditorPanel.initialize(value);

        // a null panel is excluded
        JPanel statsPanel = (value.getType() == IPropertyIdentity.Type.TEXT) ? null : statisticsPanel;
        JPanel editorPanel = canEditAttribute(value) ? attributeEditorPanel : null;
        popup.initialize(statsPanel, selectionPanel, filterPanel, editorPanel);

        popup.showPopup();
    }

}

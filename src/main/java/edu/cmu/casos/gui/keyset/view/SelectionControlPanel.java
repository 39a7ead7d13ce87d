package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A header panel containing controls related to select items on the main grid view.
 */
@SuppressWarnings("serial")
public class SelectionControlPanel<T> extends JComponent {

    /**
     * Associated controller.
     */
    private KeySetGridView<T> keySetController;

    /**
     * Listener to select or de-select all.
     */
    private final ItemListener selectAllItemListener = new ItemListener() {
        // Pushes the checkbox state into the model for every item, hidden ones included.
        public void itemStateChanged(ItemEvent e) {
            if (selectAllCheckbox.isSelected()) {
                getKeySetModel().setAllItemsSelected(true);
            } else {
                getKeySetModel().setAllItemsSelected(false);
            }
        }
    };

    /**
     * Listener to select or de-select all the visible items.
     */
    private final ItemListener selectVisibleItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (selectVisibleCheckbox.isSelected()) {
                getKeySetModel().setVisibleItemsSelected(true);
            } else {
                getKeySetModel().setVisibleItemsSelected(false);
            }
        }
    };

    /**
     * A label to display some text stats (# visible, # selected, etc).
     */
    protected JLabel statusLabel;

    /**
     * A button to toggle all selected.
     */
    protected JCheckBox selectAllCheckbox;

    /**
     * A button to toggle all visible selected.
     */
    protected JCheckBox selectVisibleCheckbox;

    /**
     * Create a new selection control panel.
     */
    public SelectionControlPanel() {
        // createControls must run first, since layoutControls adds the components it creates.
        createControls();
        layoutControls();
    }

    /**
     * Associate a controller to handle all callbacks to this view.
     * 
     * @param keySetController
     */
    public void setController(KeySetGridView<T> keySetController) {
        this.keySetController = keySetController;
    }

    /**
     * Requires setController to have been called first; before that there is no controller to ask.
     */
    public KeySetModel<?> getKeySetModel() {
        return keySetController.getKeySetModel();
    }

    /**
     * Update to display current status.
     */
    public void updateStatus() {
        int selectedCount = getKeySetModel().getSelectedCount();
        int visibleCount = getKeySetModel().getVisibleItemCount();
        int totalCount = getKeySetModel().getSize();

        // The listener is detached while the box is set from the model. Otherwise setSelected
        // would fire it and push that state back, e.g. clearing every item when the box was
        // checked and only 3 of 10 are now selected. With zero items, 0 == 0 leaves the box
        // checked.
        selectAllCheckbox.removeItemListener(selectAllItemListener);
        selectAllCheckbox.setSelected(selectedCount == totalCount);
        selectAllCheckbox.addItemListener(selectAllItemListener);

        // Same detach and reattach for the visible-items box, so syncing it does not change the
        // model.
        selectVisibleCheckbox.removeItemListener(selectVisibleItemListener);
        selectVisibleCheckbox.setSelected(getKeySetModel().isVisibleSelected());
        selectVisibleCheckbox.addItemListener(selectVisibleItemListener);

        statusLabel.setText(selectedCount + " / " + totalCount + " Selected, " //
                + visibleCount + " / " + totalCount + " Visible");
    }

    /**
     * Create all the controls.
     */
    public void createControls() {
        createStatusLabel();
        createSelectionButtons();
    }

    /**
     * Layout all the controls.
     */
    public void layoutControls() {
        // Column 0 takes the checkboxes at their preferred width. Column 1 fills the rest and
        // holds the status text, right-aligned.
        double[][] size = {{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}};
        TableLayout layout = new TableLayout(size);
        layout.setHGap(5);

        // The panel layout
        setLayout(layout);

        // Create the panels and add.
        add(WindowUtils.wrapLeft(selectAllCheckbox, 3, selectVisibleCheckbox), "0,0,l,c");

        add(statusLabel, "1,0,r,c");
    }

    public void createStatusLabel() {
        statusLabel = new JLabel();
    }

    /**
     * Create the checkboxes to select or clear all and visible items.
     */
    public void createSelectionButtons() {
        // Selection buttons
        selectAllCheckbox = new JCheckBox("Select/Clear All");
        selectAllCheckbox.setToolTipText("<html>Select or un-select all items.");
        selectAllCheckbox.addItemListener(selectAllItemListener);

        selectVisibleCheckbox = new JCheckBox("Select/Clear Visible");
        selectVisibleCheckbox.setToolTipText("<html>Select or un-select only the visible items.<br>" +
                "Filters change the visibility of items.");
        selectVisibleCheckbox.addItemListener(selectVisibleItemListener);
    }


    public void setSelectionButtonsVisible(boolean visible) {
        selectAllCheckbox.setVisible(visible);
        selectVisibleCheckbox.setVisible(visible);
    }

}

/*
 * Shows a status line of selection and visibility counts beside Select All and Select Visible
 * checkboxes, bound to the model of the KeySetGridView set through setController. Toggling a
 * checkbox writes the choice into the model, and updateStatus reads the counts back and sets the
 * checkboxes to match. The view must be set before updateStatus runs or before a checkbox is
 * toggled, because getKeySetModel uses it without a check.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SelectionControlPanel<T> extends JComponent {
	/**
	 * Holds a grid view despite its name; only its model is used here.
	 */
	private KeySetGridView<T> keySetController;
    
    protected JLabel statusLabel;
    protected JCheckBox selectAllCheckbox;
    protected JCheckBox selectVisibleCheckbox;

    public SelectionControlPanel() {
		createControls();
		layoutControls();
    }

    public void setController(KeySetGridView<T> keySetController) {
		this.keySetController = keySetController;
    }

    public KeySetModel<?> getKeySetModel() {
		return keySetController.getKeySetModel();
    }
    
    /**
     * With 3 of 10 items selected and 5 visible, the label reads "3 / 10 Selected, 5 / 10 Visible"
     * and Select All is unchecked. An empty model gives 0 == 0, so Select All shows as checked.
     */
    public void updateStatus() {
    	int selectedCount = getKeySetModel().getSelectedCount();
    	int visibleItemCount = getKeySetModel().getVisibleItemCount();
    	int size = getKeySetModel().getSize();
    	
    	// Update status of 'Select All' option
		selectAllCheckbox.removeItemListener(selectAllItemListener);
		// The listener is removed around setSelected so that matching the box to the model does
		// not fire back into setAllItemsSelected and change the selection of every item.
		selectAllCheckbox.setSelected(selectedCount == size);
		selectAllCheckbox.addItemListener(selectAllItemListener);
    	
    	// Update status of 'Select Visible'
		selectVisibleCheckbox.removeItemListener(selectVisibleItemListener);
		// The same remove-and-re-add as above; the model decides what counts as the visible items
		// being selected.
		selectVisibleCheckbox.setSelected(getKeySetModel().isVisibleSelected());
		selectVisibleCheckbox.addItemListener(selectVisibleItemListener);

        
		statusLabel.setText(selectedCount + " / " + size + " Selected, " 
    			+ visibleItemCount + " / " + size + " Visible");        
    }
    
    /**
     * Field initializers run before the constructor body, so both listeners exist when
     * createSelectionButtons attaches them, even though they appear later in the source.
     */
    private final ItemListener selectAllItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
    		// Passes the box's new state straight to the model as a select or clear of all items.
    		if (selectAllCheckbox.isSelected()) {
        		getKeySetModel().setAllItemsSelected(true);
        	} else {
        		getKeySetModel().setAllItemsSelected(false);
        	}
        }
    };  

    private final ItemListener selectVisibleItemListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
    		// Same pattern as Select All, but through the model's visible-item setter.
    		if (selectVisibleCheckbox.isSelected()) {
        		getKeySetModel().setVisibleItemsSelected(true);
        	} else {
        		getKeySetModel().setVisibleItemsSelected(false);
        	}
        }
    };    

    public void createControls() {
		createStatusLabel();
		createSelectionButtons();
    }

    public void layoutControls() {
    	double[][] layoutData = new double[][] {
			// Columns
			{
				TableLayout.PREFERRED, // Select All
				TableLayout.FILL // Status
			}, 
			// Rows
			{
					TableLayout.PREFERRED,
			}
    	};
    	TableLayout layout = new TableLayout(layoutData);
    	layout.setHGap(5);
    	// Column 0 takes the preferred width of the checkboxes and column 1 fills the rest, with 5
    	// pixels between them.
    	setLayout(layout);
		// Checkboxes sit left-aligned on one line, the status label right-aligned beside them.
		add(
				WindowUtils.wrapLeft(selectAllCheckbox, 3, selectVisibleCheckbox), 
				"0,0,l,c"
		);
		// Right-aligned in the filling column, so the counts sit at the right edge.
		add(statusLabel, 
				"1,0,r,c"
		);
    }

    public void createStatusLabel() {
		statusLabel = new JLabel();
    }

    public void createSelectionButtons() {
        this.selectAllCheckbox = new JCheckBox("Select All");
        selectAllCheckbox.setToolTipText("<html>Select or un-select all items.");
        selectAllCheckbox.addItemListener(selectAllItemListener);

        this.selectVisibleCheckbox = new JCheckBox("Select Visible");
        selectVisibleCheckbox.setToolTipText("<html>Select or un-select only the visible items."
                + "<br>Filters change the visibility of items.");
        selectVisibleCheckbox.addItemListener(selectVisibleItemListener);
    }

    /**
     * Hides both checkboxes; the status label stays, and updateStatus still sets their state.
     */
    public void setSelectionButtonsVisible(boolean visible) {
		selectAllCheckbox.setVisible(visible);
		selectVisibleCheckbox.setVisible(visible);
    }
}

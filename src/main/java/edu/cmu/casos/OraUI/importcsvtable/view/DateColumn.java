package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DateFormatComboBox;

import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controls and interface methods for date columns.
 */
public class DateColumn {
    /**
     * Interface for controls with date/time information.
     */
    public interface IDateControl {

        boolean isDateSelected();
        String getDateColumnName();
        boolean isTimePeriod();
        String getDateFormatString();
		boolean isCreateDeltas();

    }

    /**
     * Controls with date/time information.
     */
    public static class DateColumnControl extends Box implements IDateControl {

        private final JCheckBox enableCheckBox;
        private final JComboBox dateColumnComboBox;
        private final DateFormatComboBox dateFormatComboBox;
        private final JCheckBox createDeltasControl;
        private final SimpleDateFormat dateFormatter = new SimpleDateFormat();
        /**
         * Construct date column controls.
         */
        @SuppressWarnings("rawtypes")
		public DateColumnControl() {
            super(BoxLayout.X_AXIS);
            enableCheckBox = new JCheckBox("Dynamic meta-network date:", false);
            dateColumnComboBox = new JComboBox();
            dateFormatComboBox = new DateFormatComboBox();
            createDeltasControl = new JCheckBox("Create deltas", false); 
            createDeltasControl.setToolTipText(
            		"<html>Check to create deltas, or un-check to create keyframes when parsing." +
            		"<br>This changes only the representation of the result.");
            initializeControls();
            layoutControls();
        }

        /**
         * Set the contents of the header list.
         * @param headerListModel list of headers
         */
        @SuppressWarnings("unchecked")
		public void setHeaderListModel(HeaderListModel headerListModel) {
        	// Remembers the choice so rebuilding the list keeps it when the same header name is
        	// still present.
        	Object obj = dateColumnComboBox.getSelectedItem();
            dateColumnComboBox.removeAllItems();
            for(Header header: headerListModel.getHeaderList()) {
                dateColumnComboBox.addItem(header.getName());
            }
            // If the old name is gone, the combo box keeps whatever it now shows.
            dateColumnComboBox.setSelectedItem(obj);
        }

        /**
         * Initialize controls.
         */
        private void initializeControls() {
            enableCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent ev) {
                    // Other date controls are usable only while the checkbox is ticked.
                    enableControls(enableCheckBox.isSelected());
                }
            });
        }

        /**
         * Layout controls.
         */
        private void layoutControls() {
            WindowUtils.alignLeft(this,
                    enableCheckBox,
                    dateColumnComboBox,
                    5,
                    "Date format:",
                    dateFormatComboBox,
                    5,
                    createDeltasControl);

            // Controls start disabled to match the unticked checkbox, since no change event fires
            // until it is toggled.
            enableControls(false);
        }

        /**
         * Enable controls.
         * @param enable
         */
        private void enableControls(boolean enable) {
            dateColumnComboBox.setEnabled(enable);
            dateFormatComboBox.setEnabled(enable);
            createDeltasControl.setEnabled(enable);
        }

        /**
         * Get the state of the date checkbox.
         * @return date checkbox selection state
         */
        public boolean isDateSelected() {
            return enableCheckBox.isSelected();
        }

        public void setDateSelected(boolean selected) {
            enableCheckBox.setSelected(selected);
        }

        /**
         * Get the name of the selected date column, or null if date disabled.
         * @return name of selected date column
         */
        public String getDateColumnName() {
            // Returns null whenever the checkbox is off, even if a column is selected.
            return isDateSelected() ? (String) dateColumnComboBox.getSelectedItem() : null;
        }

        public void setHeader(int colIndex) {
            // Throws if colIndex is outside the current header list; -1 clears the selection.
            dateColumnComboBox.setSelectedIndex(colIndex);
        }

        /**
         * Get the date format.
         * @return date format
         */
        public String getDateFormatString() {
            return dateFormatComboBox.getFormatString();
        }

        public void setDateFormatString(String dateFormatString) {
            dateFormatComboBox.setSelectedItem(dateFormatString);
        }
        
        public void setTimePeriod() {
			dateFormatComboBox.setTimePeriod();
			
		}

        /**
         * Indicate whether date represents a time period.
         * @return true if one date indicates time period, false if date indicates time point
         */
        public boolean isTimePeriod() {
			return dateFormatComboBox.isTimePeriod();
        }

		public boolean isCreateDeltas() {
			return createDeltasControl.isSelected();
		}
		
		/**
		 * validates the state of date controls
		 * @return true if state is valid otherwise false
		 */
		public boolean validateState() {
			// The format is checked only when dates are enabled; with the checkbox off the state
			// is always valid.
			if (isDateSelected()) {
                final String format = getDateFormatString();
				try {
                    // applyPattern throws on a malformed pattern; the shared formatter is used
                    // only for this check.
                    dateFormatter.applyPattern(format);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(DateColumnControl.this, "The specified date format pattern is invalid.",
                                                  "Invalid Date Format", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
			return true;
		}
    }
}

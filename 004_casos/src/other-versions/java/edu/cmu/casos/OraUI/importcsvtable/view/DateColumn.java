/*
 * Builds a horizontal Swing control that turns on dynamic meta-network creation and collects the
 * date column, the date format pattern and a delta-or-keyframe choice. IDateControl is the
 * read-only view that the rest of the import code can query, and DateColumnControl implements it
 * with a checkbox, two combo boxes and a second checkbox. Ticking the enable checkbox switches the
 * other three controls on or off through a change listener. The date-column choices come from a
 * header list, and the format combo is editable and seeded with preset SimpleDateFormat patterns.
 * validateState should be called before the values are used, because it is the only place that
 * checks the pattern.
 */
package edu.cmu.casos.OraUI.importcsvtable.view;

import edu.cmu.casos.OraUI.importcsvtable.model.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.parser.ora.Utils.controls.LabeledComponent;

import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateColumn {
    public interface IDateControl {
        /**
         * Is the date column control enabled.
         */
        public boolean isDateSelected();

        /**
         * Get the date column name.
         *
         * @return Date column name. Null if not selected.
         */
        public String getDateColumnName();

        /**
         * Get the date format string.
         *
         * @return The date format string.
         */
        public String getDateFormatString();

        /**
         * Are deltas created? If not, keyframes are created.
         */
        public boolean isCreateDeltas();

    }

    /**
     * Starts with the feature off and the dependent controls disabled until the enable checkbox is
     * ticked.
     */
    public static class DateColumnControl extends Box implements IDateControl {
        private HeaderListModel headerListModel;
        private final JCheckBox enableCheckBox;
        private final JComboBox dateColumnComboBox;
        private final JComboBox dateFormatComboBox;
        private final JCheckBox createDeltasControl;
        private final SimpleDateFormat dateFormatter = new SimpleDateFormat();

        public DateColumnControl(HeaderListModel headerListModel) {
            // The no-argument constructor builds and lays out every control first, so the
            // date-column combo already exists when it is filled here.
            this();
            setHeaderListModel(headerListModel);
        }

        public DateColumnControl() {
            super(BoxLayout.X_AXIS);
            enableCheckBox = new JCheckBox("Create dynamic meta-network: ", false);
            dateColumnComboBox = new JComboBox();
            dateFormatComboBox = new JComboBox();
            dateFormatComboBox.setEditable(true);

            createDeltasControl = new JCheckBox("Create deltas", false);
            createDeltasControl.setToolTipText("<html>Check to create deltas, or un-check to create keyframes when parsing.<br>This changes only the representation of the result.");

            initializeControls();
            layoutControls();
        }

        public void setHeaderListModel(HeaderListModel headerListModel) {
            // Clearing first means repeated calls replace the choices instead of appending to
            // them; the names are added in the header list's order.
            dateColumnComboBox.removeAllItems();
            for (Header header : headerListModel.getHeaderList()) {
                dateColumnComboBox.addItem(header.getName());
            }
        }

        private void initializeControls() {
            // Keeps the enabled state of the three dependent controls in step with the checkbox on
            // every toggle.
            enableCheckBox.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    enableControls(enableCheckBox.isSelected());
                }
            });

            // Preset patterns; because the combo is editable, the user may also type any other
            // pattern.
            dateFormatComboBox.addItem("yyyyMMdd'T'HH:mm:ss");
            dateFormatComboBox.addItem("yyyyMMdd'T'HH:mm:ss.SSSZ");
            dateFormatComboBox.addItem("yyyy-MM-dd HH:mm:ss");
            dateFormatComboBox.addItem("yyyy-MM-dd");
        }

        private void layoutControls() {
            final Box mainBox = Box.createHorizontalBox();
            mainBox.add(enableCheckBox);
            mainBox.add(Box.createHorizontalStrut(5));
            mainBox.add(new LabeledComponent("Date column:", dateColumnComboBox));
            mainBox.add(Box.createHorizontalStrut(5));
            mainBox.add(new LabeledComponent("Date format:", dateFormatComboBox));
            mainBox.add(Box.createHorizontalStrut(5));
            mainBox.add(createDeltasControl);
            add(WindowUtils.wrapLeft(mainBox));

            // Matches the checkbox's initial unchecked state, which has not fired a change event
            // yet.
            enableControls(false);
        }

        private void enableControls(boolean isEnabled) {
            dateColumnComboBox.setEnabled(isEnabled);
            dateFormatComboBox.setEnabled(isEnabled);
            createDeltasControl.setEnabled(isEnabled);
        }

        @Override
        public boolean isDateSelected() {
            return enableCheckBox.isSelected();
        }

        public void setDateSelected(boolean selected) {
            enableCheckBox.setSelected(selected);
        }

        @Override
        public String getDateColumnName() {
            // Returns null whenever the feature is off, even if a column is selected in the combo.
            return isDateSelected() ? (String) dateColumnComboBox.getSelectedItem() : null;
        }

        public void setHeader(int index) {
            // Index -1 clears the selection; an index at or beyond the item count makes JComboBox
            // throw IllegalArgumentException.
            dateColumnComboBox.setSelectedIndex(index);
        }

        @Override
        public String getDateFormatString() {
            // Returns a typed pattern as well as a preset one, because the combo is editable.
            return (String) dateFormatComboBox.getSelectedItem();
        }

        public void setDateFormatString(String str) {
            // Because the combo is editable, a pattern outside the presets is still taken as the
            // selection.
            dateFormatComboBox.setSelectedItem(str);
        }

        @Override
        public boolean isCreateDeltas() {
            return createDeltasControl.isSelected();
        }

        public boolean validateState() {
            // When the feature is off, the pattern is not checked and the method returns true.
            if (isDateSelected()) {
                String dateFormatString = getDateFormatString();
                try {
                    // applyPattern throws on a malformed pattern, such as one with an unquoted
                    // letter that is not a pattern symbol; the catch turns that into an error
                    // dialog and a false result.
                    dateFormatter.applyPattern(dateFormatString);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(this,
                            "The specified date format pattern is invalid.",
                            "Invalid Date Format",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            return true;
        }
    }

}

/*
 * Editable combo box seeded with the DatePatternSample values, where users may also type their own
 * pattern. The chosen or typed text is compiled into a SimpleDateFormat, and null signals a
 * pattern it rejects, which isValidFormat reports.
 */
package edu.cmu.casos.gui.controls.date;

import java.text.SimpleDateFormat;

import javax.swing.JComboBox;

public class DatePatternSelector extends JComboBox<DatePatternSample> {

    public DatePatternSelector() {
        super(DatePatternSample.values());
        super.setEditable(true);
    }

    public String getFormatString() {
        final Object selectedItem = getSelectedItem();
        // With nothing selected the pattern is empty, which SimpleDateFormat accepts.
        return selectedItem == null ? "" : selectedItem.toString();
    }

    public SimpleDateFormat getDateFormat() {
        SimpleDateFormat dateFormat = null;
        try {
            dateFormat = new SimpleDateFormat(getFormatString());
        } catch (Exception e) {
            // ignore
        }
        return dateFormat;
    }

    public boolean isValidFormat() {
        return getDateFormat() != null;
    }
}

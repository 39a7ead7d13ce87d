/*
 * Wraps a Date as a key-set item whose properties are its calendar fields: year, month name, day,
 * hour, minute and second. Every read goes through getPropertyValue, which loads the date into one
 * shared Calendar and then reads the requested field. The item is read-only, because
 * setPropertyValue does nothing.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * @TODO Do we need to set properties? Change date selection process?
 * This implementation treats a Date field for a KeySet item as read-only at present.
 */
public class KeySetDateItem extends KeySetItem<Date> {
    /**
     * One Calendar is shared by all instances, so getPropertyValue calls setTime before each read
     * to make the fields reflect this item's date.
     */
    static final Calendar calendar = GregorianCalendar.getInstance();
    static final Locale locale = Locale.getDefault();
    public static final IPropertyIdentity YEAR = new KeySetProperty("Year");
    public static final IPropertyIdentity MONTH = new KeySetProperty("Month");
    public static final IPropertyIdentity DAY = new KeySetProperty("Day");
    public static final IPropertyIdentity HOURS = new KeySetProperty("Hours");
    public static final IPropertyIdentity MINUTES = new KeySetProperty("Minutes");
    public static final IPropertyIdentity SECONDS = new KeySetProperty("Seconds");
    private final Date date;

    public KeySetDateItem(Date object) {
        super(object);
        date = object;
    }

    @Override
    public String getPropertyValue(IPropertyIdentity id) {
        calendar.setTime(date);
        if (id.equals(YEAR)) {
            return String.valueOf(calendar.get(Calendar.YEAR));
        }
        if (id.equals(MONTH)) {
            // The month is returned as the default locale's long name, for example "March" in
            // English, not as a number.
            return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        }
        if (id.equals(DAY)) {
            return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (id.equals(HOURS)) {
            // Calendar.HOUR_OF_DAY is the 24-hour clock (0 to 23), so 13:05 gives "13".
            return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        }
        if (id.equals(MINUTES)) {
            return String.valueOf(calendar.get(Calendar.MINUTE));
        }
        if (id.equals(SECONDS)) {
            return String.valueOf(calendar.get(Calendar.SECOND));
        }

        // An id that is not one of the six date properties gives an empty string, not null.
        return "";
    }

    @Override
    public Set<String> getPropertyValues() {
        // These are collected in a set, so equal strings collapse: day 5 and minute 5 give a
        // single "5".
        Set<String> values = new HashSet<>();
        values.add(getPropertyValue(YEAR));
        values.add(getPropertyValue(DAY));
        values.add(getPropertyValue(HOURS));
        values.add(getPropertyValue(MONTH));
        values.add(getPropertyValue(MINUTES));
        values.add(getPropertyValue(SECONDS));
        return values;
    }

    @Override
    public void setPropertyValue(IPropertyIdentity id, Object propertyValue) {

    }


    public Date getDate() {
        return date;
    }

    /**
     * The value is wrapped in a one-element list; an unknown id gives a list holding one empty
     * string.
     */
    public List<String> getPropertyValues(IPropertyIdentity id, boolean nullIfMissing) {
        String value = getPropertyValue(id);
        //TODO may not be the best way to do this
        if (value == null) {
            return nullIfMissing ? null : new ArrayList<String>();
        } else {
            List<String> list = new ArrayList<String>();
            list.add(value);
            return list;
        }
    }

    /**
     * Pairs each display title with its Calendar field constant; toString returns the title so it
     * can be shown directly.
     */
    enum Column {
        YEAR("Year", Calendar.YEAR), MONTH("Month", Calendar.MONTH), DAY("Day", Calendar.DAY_OF_MONTH), HOURS("Hours", Calendar.HOUR_OF_DAY), MINUTES("Minutes", Calendar.MINUTE), SECONDS("Seconds", Calendar.SECOND);
        String title;
        int calendarField;

        Column(String title, int calendarField) {

            this.title = title;
            this.calendarField = calendarField;
        }

        public String toString() {
            return title;
        }

        public int getCalendarField() {
            return calendarField;
        }
    }
}

/*
 * Wraps a Date as a key-set item whose properties are its calendar parts (year, month name, day,
 * hour, minute and second), each returned as a string. Every lookup loads the date into one static
 * Calendar shared by all instances and then reads the requested field. The Column enum pairs the
 * same six titles with their Calendar field constants.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.dateselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class KeySetDateItem extends KeySetItem<Date>{
	// Static information
    final static Calendar calendar = GregorianCalendar.getInstance();
    final static Locale locale = Locale.getDefault();


    public final static IPropertyIdentity YEAR = new KeySetProperty("Year");
    public final static IPropertyIdentity MONTH = new KeySetProperty("Month");
    public final static IPropertyIdentity DAY = new KeySetProperty("Day");

    public final static IPropertyIdentity HOURS = new KeySetProperty("Hours");
    public final static IPropertyIdentity MINUTES = new KeySetProperty("Minutes");
    public final static IPropertyIdentity SECONDS = new KeySetProperty("Seconds");
  
	private final Date date;
	
	
	public KeySetDateItem(Date date) {
		super(date);
		this.date = date;
	}

	@Override
	public void setPropertyValue(IPropertyIdentity property, Object value) {
		// not implemented
		// TODO throw exception
	}

	@Override
	public String getPropertyValue(IPropertyIdentity property) {
		// Must come first so that every field below is read from this item's date and not from the
		// date of the last item queried.
		calendar.setTime(date);
		
		if (property.equals(YEAR)) {
			return String.valueOf(calendar.get(Calendar.YEAR));
		} else if (property.equals(MONTH)) {
			// The month comes back as its full name in the default locale, such as "March", not as
			// a number.
			return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);		
		} else if (property.equals(DAY)) {
			return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		} 
		
		// Second type of time unit
		else if (property.equals(HOURS)) {
			// HOUR_OF_DAY is on a 24-hour clock, so 3 pm gives "15".
			return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		} else if (property.equals(MINUTES)) {
			return String.valueOf(calendar.get(Calendar.MINUTE));
		} else if (property.equals(SECONDS)) {
			return String.valueOf(calendar.get(Calendar.SECOND));
		}
			
		// Any property outside the six constants yields an empty string.
		return "";
	}

	@Override
	public Set<String> getPropertyValues() {
		// The values go into a HashSet, so the result has no order, and equal strings, such as a
		// day and a minute that are both 5, count once.
		Set<String> values = new HashSet<String>();
		values.add(getPropertyValue(YEAR));
		values.add(getPropertyValue(DAY));
		values.add(getPropertyValue(HOURS));
		values.add(getPropertyValue(MONTH));
		values.add(getPropertyValue(MINUTES));
		values.add(getPropertyValue(SECONDS));
		
		return values;
	}

	public Date getDate() {
		return this.date;
		
	}
	

	enum Column {
		YEAR("Year", Calendar.YEAR),
		/**
		 * Calendar.MONTH is zero-based: January reads as 0.
		 */
		MONTH("Month", Calendar.MONTH),
		DAY("Day", Calendar.DAY_OF_MONTH),
		HOURS("Hours", Calendar.HOUR_OF_DAY),
		MINUTES("Minutes", Calendar.MINUTE),
		SECONDS("Seconds", Calendar.SECOND);
		
		String title;
		int calendarField;
		
		Column(String title, int calendarField) {
			this.title = title;
			this.calendarField = calendarField;
		}
		
		public String toString() {
			return this.title;
		}
		
		public int getCalendarField() {
			return this.calendarField;
		}
	}

	
}

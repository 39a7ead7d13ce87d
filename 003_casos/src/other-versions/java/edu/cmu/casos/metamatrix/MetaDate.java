/*
 * Holds either a point in time, via the inherited Date milliseconds, or a named time period
 * string, with the mode field choosing which one is used. Each of toString, clone, equals,
 * hashCode, before, after and isEmpty branches on that mode. In time-period mode the inherited
 * time is still set, but these methods ignore it. convertToTimePeriod turns a date into its string
 * form and then switches the mode.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;

import java.util.Date;
import java.util.Locale;

/** 
	This class is an extension and mix of represention of 
	a date and a named time period 
*/
public class MetaDate extends Date {

	public enum Mode { DATE, TIME_PERIOD };

	private Mode mode = Mode.DATE;
	private String timePeriod = new String();


	public MetaDate() {
		super();
	}

	private MetaDate(Date date) {
		super(date.getTime());
		setMode(Mode.DATE);
	}

	public static MetaDate createInstance(Date date) {
		// A null date gives null rather than a MetaDate.
		return date == null ? null : new MetaDate(date);
	}

	public MetaDate(String timePeriod) {
		super();
		// The inherited time is the current time, and a null period is stored as an empty string.
		this.timePeriod = timePeriod == null ? new String() : timePeriod;    
		setMode(Mode.TIME_PERIOD);
	}

	public String toString() {
		return isDateMode() ? super.toString() : timePeriod;
	}

	public Object clone() {
		Object ret = null;
		if (mode == Mode.TIME_PERIOD) {
			ret = new MetaDate(timePeriod);
		} else {
			ret = new MetaDate((Date) super.clone());	 
		}
		return ret;
	}
        @Override
	public boolean equals(Object other) {
		if (!(other instanceof MetaDate)) {
			return false;
		}
		MetaDate date = (MetaDate) other;
		if (date.mode != mode) {
			return false;
		}
		if (mode == Mode.TIME_PERIOD) {
			// Only the period strings are compared, ignoring case, so "Q1" equals "q1".
			return timePeriod.equalsIgnoreCase(date.timePeriod);
		}
		return DynamicMetaMatrixFactory.NULL_DATE_COMPARATOR.compare(this, date) == 0;
	}
 
        @Override
	public int hashCode() {
		// time periods compare case-insensitively in equals
		return (mode == Mode.TIME_PERIOD) ? timePeriod.toLowerCase(Locale.ROOT).hashCode() : super.hashCode();
	}

        @Override
	public boolean before(Date other) {
		// we to take care of nulls
		if (mode == Mode.DATE && other instanceof Date) {
			return super.before(other);
		}
		// Reached for a null argument or in time-period mode. Null sorts before every MetaDate, so
		// before gives false here and after gives true.
		MetaDate da = (MetaDate) other;
		if (da == null) {
			return false;
		}
		// Periods order by case-sensitive string comparison, so "2001" is before "2002", while
		// equals ignores case.
		return (mode == Mode.DATE ? super.before(da) : timePeriod.compareTo(da.timePeriod) < 0);
	}

        @Override
	public boolean after(Date other) {
		// to take care of nulls now as well
		if (mode == Mode.DATE && other instanceof Date) {
			return super.after(other);
		}
		MetaDate da = (MetaDate) other;
		if (da == null) {
			return true;
		}
		return (mode == Mode.DATE ? super.after(da) : timePeriod.compareTo(da.timePeriod) > 0);
	}


	public String getTimePeriod() {
		return timePeriod;
	}

	/**
	 * null is stored as empty, and isEmpty then reports empty.
	 */
	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod == null ? new String() : timePeriod;
	}

	public void setMode(Mode m) {
		this.mode = m;
	}

	public Mode getMode() {
		return mode;
	}

	public boolean isDateMode() {
		return mode == Mode.DATE;
	}

	public boolean isTimePeriodMode() {
		return mode == Mode.TIME_PERIOD;
	}

	public boolean isEmpty() {
		if (mode == Mode.DATE) 
			return super.getTime() == 0;
		return timePeriod == null || timePeriod.isEmpty();
	}

	public void convertToTimePeriod() {
            this.setTimePeriod(MetaMatrixFactory.createDateString(this));
            this.setMode(Mode.TIME_PERIOD);
	}
}

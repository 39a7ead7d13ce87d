/*
 * MetaDate holds either a Date's millisecond time or a free-text time period, chosen by the mode
 * field, and equality, hashing, ordering and toString all branch on that mode. createInstance
 * wraps an existing Date in DATE mode, the String constructor makes a TIME_PERIOD value, and
 * convertToTimePeriod turns a date into its pretty-formatted text. Comparisons between dates use
 * Date's millisecond ordering, while comparisons between time periods use plain string order.
 */
package edu.cmu.casos.metamatrix;

import java.util.Date;

/**
 * Extension of java.util.Date that can also hold a time period string instead of a date
 */
public class MetaDate extends Date {

    public enum Mode {
        DATE, TIME_PERIOD
    }

    private Mode mode = Mode.DATE;
    /**
     * Kept non-null: the constructor and setter both swap null for an empty string, so equals,
     * hashCode and compareTo never see null.
     */
    private String timePeriod = new String();

    /**
     * Constructor
     */
    public MetaDate() {
    }

    /**
     * Constructor
     * 
     * @param originalDate the original date to encapsulate
     */
    private MetaDate(Date originalDate) {
        super(originalDate.getTime());
        this.setMode(Mode.DATE);
    }

    public static MetaDate createInstance(Date originalDate) {
        if (originalDate == null)
            return null;
        return new MetaDate(originalDate);
    }

    /**
     * Constructor
     * 
     * @param timePeriod the time period to use as the MetaDate value
     */
    public MetaDate(String timePeriod) {
        this.timePeriod = timePeriod != null ? timePeriod : new String();
        this.setMode(Mode.TIME_PERIOD);
    }

    @Override
    public String toString() {
        return isDateMode() ? super.toString() : timePeriod;
    }

    @Override
    public Object clone() {
        MetaDate clonedMetaDate = null;
        if (mode == Mode.TIME_PERIOD)
            clonedMetaDate = new MetaDate(timePeriod);
        else
            clonedMetaDate = new MetaDate((Date) super.clone());
        return clonedMetaDate;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MetaDate))
            return false;
        MetaDate objMetaDate = (MetaDate) obj;
        if (objMetaDate.mode != this.mode)
            return false;
        // Handle TIME_PERIOD mode
        if (this.mode == Mode.TIME_PERIOD)
            return this.timePeriod.equalsIgnoreCase(objMetaDate.timePeriod);
        // Handle DATE mode
        return MetaDateUtils.NULL_DATE_COMPARATOR.compare(this, objMetaDate) == 0;
    }

    @Override
    public int hashCode() {
        return this.mode == Mode.TIME_PERIOD ? timePeriod.hashCode() : super.hashCode();
    }

    @Override
    public boolean before(Date when) {
        // Quick shortcut for NULL check
        if (mode == Mode.DATE && when instanceof Date)
            return super.before(when);
        // In TIME_PERIOD mode the argument must be a MetaDate or null, or this cast throws
        // ClassCastException.
        MetaDate whenMetaDate = (MetaDate) when;
        if (whenMetaDate == null)
            return false;
        // Time periods order lexically, so "10" is before "9".
        return mode == Mode.DATE ? super.before(whenMetaDate) : this.timePeriod.compareTo(whenMetaDate.timePeriod) < 0;
    }

    @Override
    public boolean after(Date when) {
        // Quick shortcut for NULL check
        if (mode == Mode.DATE && when instanceof Date)
            return super.after(when);
        MetaDate whenMetaDate = (MetaDate) when;
        // A null argument counts as earliest, so any value is after null.
        if (whenMetaDate == null)
            return true;
        return mode == Mode.DATE ? super.after(whenMetaDate) : this.timePeriod.compareTo(whenMetaDate.timePeriod) > 0;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public void setTimePeriod(String timePeriod) {
        this.timePeriod = timePeriod != null ? timePeriod : new String();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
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
        if (mode == Mode.DATE) {
            // A DATE-mode value counts as empty when its time is the epoch, 0 ms.
            return super.getTime() == 0;
        }
        // TIME_PERIOD mode
        return timePeriod == null || timePeriod.isEmpty();
    }

    public void convertToTimePeriod() {
        // The text must be built while still in DATE mode, because createDateString formats only
        // DATE-mode values and otherwise returns the time period string.
        this.setTimePeriod(MetaDateUtils.createDateString(this));
        this.setMode(Mode.TIME_PERIOD);
    }

}

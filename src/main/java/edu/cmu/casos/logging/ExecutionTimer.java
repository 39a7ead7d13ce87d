/*
 * Measures the wall-clock time between a start() call and an end() call, and reports it in
 * milliseconds, seconds, minutes, hours or days, either truncated to whole units or with a
 * fractional part. Every instance duration getter goes through getDurationMillisecondsLong, which
 * requires start() and then end() to have been called. The static converters divide by the unit
 * constants through one truncating helper and one fractional helper.
 */
package edu.cmu.casos.logging;

/**
 * ExecutionTimer exists to aid in logging metrics about a particular execution.
 * 
 */
public class ExecutionTimer {

	private static final String ERROR_MESSAGE =
			"The timer must be started and ended before a duration can be acquired.";

	public static final long SECONDS_TO_MILLISECONDS = 1000;
	public static final long MINUTES_TO_MILLISECONDS = 60000;
	public static final long HOURS_TO_MILLISECONDS = 3600000;
	/**
	 * Each constant is one unit's length in milliseconds and serves as the divisor in conversions;
	 * for example, one day is 24 × 3600000 = 86400000.
	 */
	public static final long DAYS_TO_MILLISECONDS = 86400000;

	/**
	 * Both times are epoch milliseconds from System.currentTimeMillis and stay 0 until they are
	 * set.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * These flags enforce call order; calling end() again overwrites endTime with the later time,
	 * and the duration keeps the same startTime.
	 */
	private boolean started = false;
	private boolean ended = false;

	/**
	 * Calling start() again restarts the timer and clears the ended state.
	 */
	public void start() {
		this.startTime = System.currentTimeMillis();
		started = true;
		ended = false;
	}

	public void end() {
		// end() throws if start() was never called.
		checkStarted();
		this.endTime = System.currentTimeMillis();
		ended = true;
	}

	public long getDurationMillisecondsLong() {
		// Both checks throw UnsupportedOperationException with the same message.
		checkStartedAndEnded();
		// Both values come from the system clock, so the difference also reflects any change to
		// that clock between the two calls.
		return this.endTime - this.startTime;
	}

	public double getDurationMillisecondsDouble() {
		// The long is widened to double, so the result never has a fraction below one millisecond.
		return getDurationMillisecondsLong();
	}

	public long getDurationSecondsLong() {
		return convertMillisecondsToSecondsLong(getDurationMillisecondsLong());
	}

	public double getDurationSecondsDouble() {
		return convertMillisecondsToSecondsDouble(getDurationMillisecondsLong());
	}

	public long getDurationMinutesLong() {
		return convertMillisecondsToMinutesLong(getDurationMillisecondsLong());
	}

	public double getDurationMinutesDouble() {
		return convertMillisecondsToMinutesDouble(getDurationMillisecondsLong());
	}

	public long getDurationHoursLong() {
		return convertMillisecondsToHoursLong(getDurationMillisecondsLong());
	}

	public double getDurationHoursDouble() {
		return convertMillisecondsToHoursDouble(getDurationMillisecondsLong());
	}

	public long getDurationDaysLong() {
		return convertMillisecondsToDaysLong(getDurationMillisecondsLong());
	}

	public double getDurationDaysDouble() {
		return convertMillisecondsToDaysDouble(getDurationMillisecondsLong());
	}

	public static long convertMillisecondsToSecondsLong(long milliseconds) {
		return convertLong(milliseconds, SECONDS_TO_MILLISECONDS);
	}

	public static double convertMillisecondsToSecondsDouble(long milliseconds) {
		return convertDouble(milliseconds, SECONDS_TO_MILLISECONDS);
	}

	public static long convertMillisecondsToMinutesLong(long milliseconds) {
		return convertLong(milliseconds, MINUTES_TO_MILLISECONDS);
	}

	public static double convertMillisecondsToMinutesDouble(long milliseconds) {
		return convertDouble(milliseconds, MINUTES_TO_MILLISECONDS);
	}

	public static long convertMillisecondsToHoursLong(long milliseconds) {
		return convertLong(milliseconds, HOURS_TO_MILLISECONDS);
	}

	public static double convertMillisecondsToHoursDouble(long milliseconds) {
		return convertDouble(milliseconds, HOURS_TO_MILLISECONDS);
	}

	public static long convertMillisecondsToDaysLong(long milliseconds) {
		return convertLong(milliseconds, DAYS_TO_MILLISECONDS);
	}

	public static double convertMillisecondsToDaysDouble(long milliseconds) {
		return convertDouble(milliseconds, DAYS_TO_MILLISECONDS);
	}

	/**
	 * Integer division truncates; 59999 ms gives 0 minutes.
	 */
	private static long convertLong(long milliseconds, long factor) {
		return milliseconds / factor;
	}

	/**
	 * Splitting into quotient and remainder keeps whole units exact before adding the fraction.
	 * For example, 90000 ms in minutes gives 1 + 30000/60000 = 1.5.
	 */
	private static double convertDouble(long milliseconds, long factor) {
		// Java's % keeps the sign of the dividend, so -90000 ms in minutes gives a quotient of -1
		// and a remainder of -30000, which still sums to -1.5.
		long remainder = milliseconds % factor;
		long quotient = milliseconds / factor;

		return quotient + (double) remainder / factor;
	}

	private void checkStarted() {
		// Only start() sets started, and nothing clears it, so after the first start() every later
		// end() passes this check.
		if ( !started ) {
			throw new UnsupportedOperationException(ERROR_MESSAGE);
		}
	}

	private void checkEnded() {
		if ( !ended ) {
			throw new UnsupportedOperationException(ERROR_MESSAGE);
		}
	}

	private void checkStartedAndEnded() {
		checkStarted();
		checkEnded();
	}
}

package edu.cmu.casos.logging;

import java.util.Calendar;

/**
 * The CalendarManager keeps track of calendar information that is necessary for any time-stamp that
 * is placed on log messages.
 * 
 */
class CalendarManager {

	/**
	 * This is null until updateTimeInfo() runs; every getter throws NullPointerException before
	 * that. The state is shared and static.
	 */
	private static Calendar calendar = null;

	public static void updateTimeInfo() {
		calendar = Calendar.getInstance();
	}

	public static String getDayOfMonth() {
		return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static String getMonth() {
		// Calendar.MONTH is zero-based, so January is "0".
		return Integer.toString(calendar.get(Calendar.MONTH));
	}

	public static String getYear() {
		return Integer.toString(calendar.get(Calendar.YEAR));
	}

	public static String getSecond() {
		return Integer.toString(calendar.get(Calendar.SECOND));
	}

	public static String getMinute() {
		return Integer.toString(calendar.get(Calendar.MINUTE));
	}

	public static String getHour() {
		// This is the 12-hour clock, 0 to 11. AM_PM gives "0" for AM and "1" for PM.
		return Integer.toString(calendar.get(Calendar.HOUR));
	}

	public static String getAMPM() {
		return Integer.toString(calendar.get(Calendar.AM_PM));
	}
}

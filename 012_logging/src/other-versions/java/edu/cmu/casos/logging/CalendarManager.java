/*
 * Keeps one Calendar snapshot in shared static state and returns its fields as decimal strings;
 * updateTimeInfo must run before any getter, or the getters dereference null.
 */
package edu.cmu.casos.logging;

import java.util.Calendar;

class CalendarManager {
	private static Calendar calendar = null;

	public static void updateTimeInfo() {
		calendar = Calendar.getInstance();
	}

	public static String getDayOfMonth() {
		return Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	}

	public static String getMonth() {
		// 0-11
		return Integer.toString(calendar.get(Calendar.MONTH) + 1);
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
		// HOUR is the 12-hour field, 0 to 11, so noon gives 0; getAMPM gives 0 or 1.
		return Integer.toString(calendar.get(Calendar.HOUR));
	}

	public static String getAMPM() {
		return Integer.toString(calendar.get(Calendar.AM_PM));
	}
}

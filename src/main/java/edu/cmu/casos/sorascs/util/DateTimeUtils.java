package edu.cmu.casos.sorascs.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** This class represents a set of utilities to manipulate date and time.
*   
 */
public class DateTimeUtils {

	/** Get current time in a formatted String.
	 *
	 * @param format The SimpleDateFormat format to use. Sample format: "yyyy-MM-dd-HH-mm-ss".
	 * @return Formatted date as a String.
	 */
	public static String getNow(final String format) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(cal.getTimeZone());
		return sdf.format(cal.getTime());
	}
	
	public static String getNowLocal(final String format, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(timeZone);
		return sdf.format(cal.getTime());
	}

	/** Get timestamp from string.
	 *
	 * @param strTime time in string.
	 * @param format The SimpleDateFormat format.  Sample:  "MM/dd/yyyy HH:mm:ss".
	 * @return a timestamp.
	 */
	public static Timestamp getTimeStamp(String strTime, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			Date dt = sdf.parse(strTime);
			return new Timestamp(dt.getTime());
		} catch (ParseException ex) {
			return null;
		}

	}

	/** Get current time in java timestamp.
	 *
	 * @return java timestamp of now.
	 */
	public static Timestamp getNowTimeStamp() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		return new Timestamp(cal.getTime().getTime());
	}

	/** Get current time in java timestamp.
	 *
	 * @return java timestamp of now.
	 */
	public static Timestamp getNowTimeStampLocal(TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		return new Timestamp(cal.getTime().getTime());
	}

	/** Get a timestamp in a formatted string.
	 *
	 * @param ts Java Timestamp
	 * @param format The SimpleDateFormat format to use. Sample format: "yyyy-MM-dd-HH-mm-ss".
	 * @return Formatted date in a String.
	 */
	public static String getTimeAsString(Timestamp ts, String format) {

		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(ts);
	}
	
	public static String convertDateToString(Date date, String format){
		return new SimpleDateFormat(format).format(date);
	}
}

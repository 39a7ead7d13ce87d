/*
 * Rounds numbers to a given count of decimal places, both as numbers and as strings padded to that
 * many places.
 */
package edu.cmu.casos.Utils;

public class Rounding {
	private static String zeroString = "000000000000000000000000000000000000000000000000";

	/**
	 * Scales by 10^places, rounds to the nearest long, then scales back; 1.2345 with 2 places
	 * gives 123.45, then 123, then 1.23.
	 */
	public static double round (double value, int places) {
		long scale = (long) Math.pow(10.0, (double)places);
		return (double)Math.round(value * scale) / (double) scale;
	}
	
	public static float round (float value, int places) {
		return (float) round ((double) value, places);
	}
	
	/**
	 * With places 0 the rounded whole number is returned with no fraction part; otherwise zeros
	 * from zeroString are appended until places digits follow the position indexOf finds. The
	 * float overload repeats this using Float.toString.
	 */
	public static String rounds (double value, int places) {
		String roundString = (new Double(Rounding.round(value, places))).toString();
		int pos = roundString.indexOf(46);
		int len = roundString.length();    //length of value string
		String res;
		int actualPlaces = len - pos - 1;
		
		if (places == 0)
			res = Long.toString((long) Rounding.round(value, places));
		else if (actualPlaces != places) {
			String zeros = zeroString.substring(0, places - actualPlaces);
			res = roundString + zeros;
		} else
			res = roundString;
		return res;
	}
	public static String rounds (float value, int places) {
		String roundString = (new Float(Rounding.round(value, places))).toString();
		int pos = roundString.indexOf(46);
		int len = roundString.length();    //length of value string
		String res;
		int actualPlaces = len - pos - 1;
		
		if (places == 0)
			res = Long.toString((long) Rounding.round(value, places));
		else if (actualPlaces != places) {
			String zeros = zeroString.substring(0, places - actualPlaces);
			res = roundString + zeros;
		} else
			res = roundString;
		return res;
	}
}

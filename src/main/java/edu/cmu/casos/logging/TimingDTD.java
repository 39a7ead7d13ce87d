/*
 * Holds the string constants for the timing XML format: the DTD file name, its classpath resource
 * path, the public and system identifiers, and the names of its elements and attributes.
 */
package edu.cmu.casos.logging;

public final class TimingDTD
{
	public static final String TIMING_DTD_FILE = "timing.dtd";
	/**
	 * This resolves to "/edu/cmu/casos/logging/timing.dtd" as a classpath resource path.
	 */
	public static final String TIMING_DTD_FILE_LOCATION = "/edu/cmu/casos/logging/" + TIMING_DTD_FILE;
	public static final String PUBLIC_ID = "CASOS Timing Document";
	/**
	 * This resolves to "/timing.dtd".
	 */
	public static final String SYSTEM_ID = "/" + TIMING_DTD_FILE;
	public static final String QUALIFIED_NAME = "timing.dtd";
	
	public static final String ELEMENT_TIMING_ROOT = "TimingRoot";
	public static final String ELEMENT_TIMING_DATE = "TimingDate";
	public static final String ATTRIBUTE_MONTH = "month";
	public static final String ATTRIBUTE_DAY = "day";
	public static final String ATTRIBUTE_YEAR = "year";
	public static final String ATTRIBUTE_HOUR = "hour";
	public static final String ATTRIBUTE_MINUTE = "minute";
	public static final String ATTRIBUTE_SECOND = "second";
	public static final String ATTRIBUTE_AMPM = "ampm";
	
	public static final String ELEMENT_TIMING_GROUP = "TimingGroup";
	public static final String ELEMENT_TIMING_MESSAGE_CONTAINER = "TimingMessageContainer";
	public static final String ELEMENT_TIMING_DURATION = "TimingDuration";
	/**
	 * The duration element's attribute is named "milliseconds".
	 */
	public static final String ATTRIBUTE_DURATION = "milliseconds";
	
	/**
	 * The private constructor blocks instantiation, since the class holds only constants.
	 */
	private TimingDTD(){};
}

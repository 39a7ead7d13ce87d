package edu.cmu.casos.logging;

import org.apache.log4j.Level;

/** 
 * This class contains the DTD strings for the Log File DTD document
 * and the dtd file location of the log file DTD.
 */
public final class LogFileDTD {

	/** The file name/relative path of the Log File DTD file. */
	public static final String LOG_FILE_DTD_FILE = "logFile.dtd";
	
	/** The location of the Log File DTD file. */
	public static final String LOG_FILE_DTD_FILE_LOCATION = "/edu/cmu/casos/logging/" + LOG_FILE_DTD_FILE;
	

    // ///////////////////////////////////////////////////////////////////////
    // DTD DOCTYPE Declaration Strings
    // ///////////////////////////////////////////////////////////////////////
	/**
	 * This data member is the public id for this DTD and the id which the
	 * LogFileEntityResolver will check. This id is only checked if the local
	 * file for this DTD cannot be found.
	 */
	public static final String PUBLIC_ID = "CASOS Log File Document";

	/**
	 * This data member is the system ID which the LogFileEntityResolver will
	 * use to redirect DTD requests. This is also the same value that must
	 * appear in the log file documents.
	 */
	public static final String SYSTEM_ID = "/" + LOG_FILE_DTD_FILE;

	/**
	 * This data member is the qualified name for this DTD document which will be
	 * put type in the log file documents.
	 */
	public static final String QUALIFIED_NAME = LOG_FILE_DTD_FILE;
	
	
	// ///////////////////////////////////////////////////////////////////////
	// DTD Element Name and Attribute Name Declaration Strings
	// ///////////////////////////////////////////////////////////////////////
	/** The root element of a Log File DTD File encoded with XML. */
	public static final String ELEMENT_LOG_FILE_ROOT = "LogFileRoot";
	
	/** The name of the element for storing traces. */
	public static final String ELEMENT_TRACE =  FrameworkPipe.getPipe(Level.TRACE).getPipeName();
	
	/** The name of the element for storing debugs. */
	public static final String ELEMENT_DEBUG =  FrameworkPipe.getPipe(Level.DEBUG).getPipeName();

	
	/** The name of the element for storing info. */
	public static final String ELEMENT_INFO =  FrameworkPipe.getPipe(Level.INFO).getPipeName();
	
	
	/** The name of the element for storing warns. */
	public static final String ELEMENT_WARN =  FrameworkPipe.getPipe(Level.WARN).getPipeName();
	
	
	/** The name of the element for storing errors. */
	public static final String ELEMENT_ERROR =  FrameworkPipe.getPipe(Level.ERROR).getPipeName();
	
	
	/** The name of the element for storing fatal messages. */
	public static final String ELEMENT_FATAL =  FrameworkPipe.getPipe(Level.FATAL).getPipeName();
	
	
    /** The name of the element for storing the creation date of the log file. */
	public static final String ELEMENT_LOG_FILE_DATE = "LogFileDate";
    
	/** The name of the attribute for the month that the log file was created in. */
	public static final String ATTRIBUTE_MONTH = "month";

	/** The name of the attribute for the day that the log file was created in. */
	public static final String ATTRIBUTE_DAY = "day";

	/** The name of the attribute for the year that the log file was created in. */
	public static final String ATTRIBUTE_YEAR = "year";

	/** The name of the attribute for the hour that the log file was created in. */
	public static final String ATTRIBUTE_HOUR = "hour";

	/** The name of the attribute for the minute that the log file was created in. */
	public static final String ATTRIBUTE_MINUTE = "minute";

	/** The name of the attribute for the second that the log file was created in. */
	public static final String ATTRIBUTE_SECOND = "second";

	/** The name of the attribute for the ampm that the log file was created in. */
	public static final String ATTRIBUTE_AMPM = "ampm";

	
}

package edu.cmu.casos.automap;

import java.io.File;

/**
 * Variables to be used by other classes
 */
public class Vars {
	
	public static String tokenizer = "`~=[]\\;',./!@#$%^&*()+{}|:\"<>? \n\t\r\f\u0007";
    
	protected static String automapHome = "&&#&##&#&#";
	
	protected static String java;
	
	/**
	 * Gets AUTOMAP_HOME, if it has been set using either the "AUTOMAP_HOME" environment 
	 * variable or the automap.home system property
	 * @return The path specified by the AUTOMAP_HOME environment variable or the automap.home
	 *         system property.
	 */
	public static String getAutomapHome() {
		
		if ("&&#&##&#&#".equals(automapHome)) {
			String home = null;
			
			// check for the environment variable first, then for the system property
			home = System.getenv("AUTOMAP_HOME");
			if (home != null) {
				home = edu.cmu.casos.script.Utils.convertToWindowsPathSigh(home, false);
			}
			else {
				home = System.getProperty("automap.home");
				if (home != null) {
					home = edu.cmu.casos.script.Utils.convertToWindowsPathSigh(home, false);
				}
			}
			
			automapHome = home;
		}
		
		return automapHome;
	}
	
	/**
	 * Gets the Java executable to use for launching other Java programs. 
	 * First, the JAVA_EXE environment 
	 * variable is checked, then the java.exe system property.
	 * If neither variable is set, "java" (without quotes) will be returned.
	 * @return The JAVA_EXE environment variable, or the java.exe system property, or java
	 */
	public static String getJava() {
		if (java == null) {
			String s = System.getenv("JAVA_EXE");
			if (s != null) {
				java = edu.cmu.casos.script.Utils.convertToWindowsPathSigh(s + File.separator + "bin/java", true);
			}
			
			else {
				s = System.getProperty("java.exe");
				if (s != null) {
					java = s + File.separator + "bin/java";
				}
				else {
					java = "java";
				}
			}
		}
		
		return java;
	}
}

/*
 * Helps build the child JVM command line: it finds the java executable, prefixes jar names with
 * the automap home, adds -D options for selected system properties, and rewrites paths with
 * backslash separators.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

public class Utils {
	/**
	 * Rewrites a path with backslash separators, doubled if addTwo is set.
	 */
	public static String convertToWindowsPathSigh(String absolutePath,
			boolean addTwo) {
		// Splits on backslashes first; if that gives one token, it retries with "/", so "/usr/lib"
		// yields the tokens usr and lib.
		String delim = "\\";
		StringTokenizer tokens = new StringTokenizer(absolutePath, delim);
		if (tokens.countTokens() == 1) {
			delim = "/";
			tokens = new StringTokenizer(absolutePath, delim);
		}
		StringBuilder abPath = new StringBuilder();
		for (int i = 0; tokens.hasMoreTokens() && i < absolutePath.length()
				&& absolutePath.charAt(i) == delim.charAt(0); i++) {
			abPath.append('\\');
			if (addTwo) {
				abPath.append('\\');
			}
		}
		while (tokens.hasMoreTokens()) {
			abPath.append(tokens.nextToken());
			if (tokens.hasMoreTokens()) {
				abPath.append('\\');
				if (addTwo) {
					abPath.append('\\');
				}
			}
		}

		// Keeps a trailing backslash that the tokenizer would drop; a trailing forward slash is
		// lost.
		if (absolutePath.endsWith("\\")) {
			abPath.append('\\');
		}
		String convPath = abPath.toString();
		absolutePath = convPath;
		return absolutePath;
	}

	/**
	 * The AUTOMAP_HOME environment variable wins over the automap.home property; without either,
	 * jarFile is returned unchanged.
	 */
	public static String addAutomapHome(String jarFile) {
		String amHome = System.getenv("AUTOMAP_HOME");
		if (amHome != null) {
			return convertToWindowsPathSigh(amHome, false) + File.separator
					+ jarFile;
		} else {
			amHome = System.getProperty("automap.home");
			if (amHome != null) {
				return convertToWindowsPathSigh(amHome, false) + File.separator
						+ jarFile;
			}
		}
		System.out.println("Both AUTOMAP_HOME and automap.home are null");
		return jarFile;
	}

	public static String[] addEnvironment(String[] cmd) {
		ArrayList<String> cmds = new ArrayList<String>(Arrays.asList(cmd));
		if (System.getProperty("ora.home") != null) {
			// Every insert goes to index 1, so later ones land first: java, -Djava.exe,
			// -Dautomap.home, -Dora.home, then the original rest.
			cmds.add(1, "-Dora.home=" + System.getProperty("ora.home"));
		}
		if (System.getProperty("automap.home") != null) {
			cmds.add(
					1,
					"-Dautomap.home=" + System.getProperty("automap.home"));
		}
		if (System.getProperty("java.exe") != null) {
			cmds.add(1, "-Djava.exe=" + System.getProperty("java.exe"));
		}
		cmd = cmds.toArray(new String[0]);
		System.out.println("Running: " + Arrays.toString(cmd));
		return cmd;
	}
	
	/**
	 * A path from JAVA_EXE has its separators doubled through addTwo, the java.exe property is
	 * used as given, and otherwise plain "java" is left for the PATH lookup.
	 */
	public static String getJava() {
		String javaHome = System.getenv("JAVA_EXE");
		if (javaHome != null) {
			return convertToWindowsPathSigh(javaHome + File.separator
					+ "bin/java", true);
		} else {
			javaHome = System.getProperty("java.exe");
			if (javaHome != null) {
				return javaHome + File.separator + "bin/java";
			}
		}
		return "java";
	}



}

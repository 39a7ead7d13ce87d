/*
 * Reads typed values from Properties, falling back to a default when the key is absent and, for
 * numbers, when the text does not parse. Other helpers load and store property files, convert
 * separated strings to sets and back, and copy call identifiers into output metadata.
 */
package edu.cmu.casos.sorascs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class PropertiesUtilities {

	public static boolean isSORASCSProperty(String key) {
		return key.startsWith("SORASCS");
	}

	/**
	 * Besides true and false, on/yes/y and off/no/n are accepted in any case; Boolean.valueOf
	 * turns any other text into false, not the default, so maybe gives false even when the default
	 * is true.
	 */
	public static Boolean safeGetBoolean(Properties params, String key,
			boolean defaultValue) {
		String property = params.getProperty(key, ((Boolean) defaultValue)
				.toString());
		if ("on".equalsIgnoreCase(property) || "yes".equalsIgnoreCase(property)
				|| "y".equalsIgnoreCase(property))
			property = "true";
		else if ("off".equalsIgnoreCase(property)
				|| "no".equalsIgnoreCase(property)
				|| "n".equalsIgnoreCase(property))
			property = "false";
		try {
			return Boolean.valueOf(property);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Integer.valueOf does not trim, so " 5" returns the default, as does an overflowing
	 * 3000000000.
	 */
	public static int safeGetInteger(Properties params, String key,
			int defaultValue) {
		try {
			return Integer.valueOf(params.getProperty(key,
					Integer.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double safeGetDouble(Properties params, String key,
			double defaultValue) {
		try {
			return Double.valueOf(params.getProperty(key,
					Double.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}

	}

	public static long safeGetLong(Properties params, String key,
			long defaultValue) {
		try {
			return Long.valueOf(params.getProperty(key,
					Long.toString(defaultValue)));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * A missing or unreadable file is ignored; loaded keys are added to meta, replacing keys it
	 * already holds.
	 */
	public static void safeLoadProperties(File mtd, Properties meta)
			throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(mtd);
			meta.load(in);
		} catch (IOException e) {

		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}

	}

	/**
	 * Write failures propagate; only a failing close is ignored.
	 */
	public static void safeStoreProperties(File propFile, Properties props)
			throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(propFile);
			props.store(out, "");
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}

	}

	/**
	 * separator is a regular expression. Only the whole string is trimmed, so "a, b" split on a
	 * comma gives "a" and " b"; empty pieces are dropped.
	 */
	public static HashSet<String> string2Set(String string, String separator) {
		if (string.isEmpty()) {
			return new HashSet<String>();
		}

		String[] split = string.trim().split(separator);
		HashSet<String> ret = new HashSet<String>();
		for (int i = 0; i < split.length; i++) {
			if (!split[i].isEmpty()) {
				ret.add(split[i]);
			}
		}
		return ret;
	}

	public static String collectionAsString(Collection<String> data,
			String separator) {
		StringBuilder builder = new StringBuilder();

		Iterator<String> iterator = data.iterator();
		while (iterator.hasNext()) {
			String string = iterator.next();
			builder.append(string);
			if (iterator.hasNext()) {
				builder.append(separator);
			}
		}

		return builder.toString();
	}

	/**
	 * Maps SORASCS.serviceId to SORASCS.source and copies SORASCS.callId under its own name;
	 * absent keys leave metaData unchanged.
	 */
	public static void addOutputMetaData(Properties metaData,
			Properties properties) {
		String serviceId = properties.getProperty("SORASCS.serviceId");
		if (serviceId != null)
			metaData.setProperty("SORASCS.source", serviceId);
		String callId = properties.getProperty("SORASCS.callId");
		if (callId != null)
			metaData.setProperty("SORASCS.callId", callId);
	}

}

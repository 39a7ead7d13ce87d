/*
 * Holds static helpers. One formats dates, one runs the meta-network generator as a child JVM and
 * waits for it, one quotes that command's arguments on Windows, and two create and recursively
 * delete directories. generateNetwork and createDir end the whole process with exit status 1 when
 * they fail.
 */
package edu.cmu.casos.wizard;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
		
	/**
	 * The pattern is an eight-digit date, a literal T, then 24-hour time with seconds.
	 */
	private static final SimpleDateFormat automapFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
	
	public static String automapDate(Date d) {
		return automapFormat.format(d);
	}
	
	public static void generateNetwork(String concept, String semantic, String property, String output) {
		// The classpath is relative to the working directory and joined with the platform
		// separator, ':' or ';'.
		String libs = "lib"+File.separator+"am3.jar" + File.pathSeparator +
		"lib"+File.separator+"ora.jar" + File.pathSeparator +
		"lib"+File.separator+"xml-writer.jar" + File.pathSeparator +
		"lib"+File.separator+"opencsv-1.7.jar";
		String[] args = new String[] { "java", "-Xmx1024m","-cp", libs, "edu.cmu.casos.automap.GenerateMetaNetwork", 
						concept, semantic, property, output };
		try {
			// Quoting has to happen before ProcessBuilder gets the arguments. inheritIO lets the
			// child write to this console, and waitFor blocks until the child exits.
			args = quoteArray(args);
			Process proc = new ProcessBuilder(args).inheritIO().start();
    		int exitVal = proc.waitFor();
    		if (exitVal != 0) {
    			System.err.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
    			System.exit(1);
    		}
		} catch (Exception e) {
			System.err.println("Network generation failed: " + e.getMessage());
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public static String[] quoteArray(String[] arr) {
		String os = System.getProperty("os.name");
		if (os.startsWith("Windows")) {
			for (int i = 0; i < arr.length; i++) {
				// A trailing backslash would escape the closing quote, so one more is added.
				// C:\out\ becomes "C:\out\\".
				if (arr[i].endsWith("\\")) {
					arr[i] = '"' + arr[i] + "\\\"";
				} else {
					arr[i] = '"' + arr[i] + '"';
				}
			}
		}
		return arr;
	}
	
	public static void createDir(String dir) {
		File file = new File(dir);
		if (!file.isDirectory()){
			if (!file.mkdirs()) {
				System.out.println("Could not create output directory " + dir + ".");
				System.exit(1);
			}
		}
	}
	
	public static void deleteDir(String dir) {
		try {
			File dirFile = new File(dir);
			if (!dirFile.isDirectory()) return;
			
			File[] files = dirFile.listFiles();
			// Subdirectories are emptied before their own delete() runs. A failed delete is not
			// reported and leaves its directory in place.
			for (File f : files) {
				if (f.isDirectory()) deleteDir(f.getAbsolutePath());
				else f.delete();
			}
			dirFile.delete();
		} catch (Exception e) {
			System.out.println("Could not delete temporary output directory.");
		}
	}
}

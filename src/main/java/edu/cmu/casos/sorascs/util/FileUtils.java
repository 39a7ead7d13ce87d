/*
 * Static helpers for writing substituted script files, rewriting paths for Windows, resolving
 * relative filenames under a Tomcat webapps tree, and deleting, copying and zipping files.
 * doReplacements reads its template through replaceInStream, which passes replacement values
 * containing a backslash through convertToWindowsPathSigh. deleteDir and clearDir call each other
 * to empty a tree bottom-up, and the public zipDir overloads supply the root that the recursive
 * one strips from entry names.
 */
package edu.cmu.casos.sorascs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
	/**
	 * The stream is read and closed before the target is checked, even when nothing is written. An
	 * existing file is kept, and an empty string returned, unless replace is true; otherwise the
	 * absolute path is returned. A missing resultsDir is only reported, after which PrintWriter
	 * throws FileNotFoundException.
	 */
	public static String doReplacements(Map<String, String> replacements,
			String resultsDir, InputStream is, String scriptFilename, boolean replace) throws IOException {
		ArrayList<String> lines = replaceInStream(replacements, is);
		File resultsDirectory = new File(resultsDir);
		if (!resultsDirectory.exists()) {
			System.err.println(resultsDir + " does not exist");
		}
		File constructXML = new File(resultsDirectory, scriptFilename);
		if (constructXML.exists() && !replace) { 
			System.out.println("Not replacing " + constructXML.getAbsolutePath());
			return ""; 
		}
		PrintWriter out = new PrintWriter(constructXML);
		for (String l : lines) {
			out.println(l);
		}
		out.close();
		return constructXML.getAbsolutePath();
	}

	/**
	 * The path is returned unchanged unless os.name contains Windows. Otherwise it is split on
	 * backslashes, or on forward slashes when that gives a single piece, and rejoined with one
	 * backslash, or two if addTwo is set: C:/a/b becomes C:\\a\\b. Empty pieces, as from leading
	 * or doubled separators, are dropped.
	 */
	public static String convertToWindowsPathSigh(String absolutePath,
			boolean addTwo) {
		if (!System.getProperty("os.name").contains("Windows")) {
			// only apply this to windows
			return absolutePath;
		}
		StringTokenizer tokens = new StringTokenizer(absolutePath, "\\");
		if (tokens.countTokens() == 1) {
			tokens = new StringTokenizer(absolutePath, "/");
		}
		StringBuilder abPath = new StringBuilder();
		while (tokens.hasMoreTokens()) {
			abPath.append(tokens.nextToken());
			if (tokens.hasMoreTokens()) {
				abPath.append('\\');
				if (addTwo)
					abPath.append('\\');
			}
		}
		if (absolutePath.endsWith("\\")) {
			abPath.append('\\');
		}
		String convPath = abPath.toString();
		absolutePath = convPath;
		return absolutePath;
	}

	/**
	 * Entries apply in map iteration order, each seeing earlier substitutions, and keys are
	 * regular expressions. Values containing a backslash are spliced in by hand, since replaceAll
	 * would treat backslashes as escapes. Closing the reader also closes the caller's stream.
	 */
	private static ArrayList<String> replaceInStream(
			Map<String, String> replacements, InputStream is) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		while ((line = reader.readLine()) != null) {
			for (Map.Entry<String, String> entry : replacements.entrySet()) {
				String replacement = entry.getValue();
				if (replacement.contains("\\")) {
					// Limit -1 keeps a trailing empty piece, so a match at line end is still
					// replaced: key X on aXbX gives a, b and an empty piece, rebuilt as
					// a+value+b+value.
					String[] tokens = line.split(entry.getKey(), -1);
					if (tokens.length > 1) {
						StringBuilder lineBuilder = new StringBuilder();
						for (int i = 0; i < tokens.length - 1; i++) {
							lineBuilder.append(tokens[i]);
							lineBuilder
									.append(convertToWindowsPathSigh(
											replacement, false));
						}
						lineBuilder.append(tokens[tokens.length - 1]);
						line = lineBuilder.toString();
					}
				} else {
					// Escape '$' so it is taken literally in the replacement
					replacement = replacement.replaceAll("\\$", "\\\\\\$");
					
					line = line.replaceAll(entry.getKey(), replacement);
				}
			}
			lines.add(line);
		}
		reader.close();
		return lines;
	}

	/**
	 * Strips quotes, splits on commas and rejoins the results with commas. Absolute names pass
	 * through; relative ones go under catalina.home/webapps/ plus SORASCS.home, or SORASCS.user if
	 * home is unset, with the project folder prefixed.
	 */
	public static String localizeFilename(String filenames, Properties parameters) {
		filenames = filenames.replace("\"", "");
		String[] files = filenames.split(",");
		StringBuilder results = new StringBuilder();
		boolean first = true;
		for (String filename : files) {
			while (filename.startsWith("//"))
				filename = filename.substring(1);
			File f = new File(filename);
			if (f.isAbsolute()) {
				if (first)
					first = false;
				else
					results.append(",");
				results.append(filename);
				continue;
			}
			else {
				String user = parameters.getProperty("SORASCS.user");
				String jobId = parameters.getProperty("SORASCS_outDir");
				String home = parameters.getProperty("SORASCS.home");
				if (home == null)
					home = user;

				String tomcatHome = System.getProperty("catalina.home");
				String reportDirectory = tomcatHome + "/webapps/"+
						home+ "/";
				String proj = parameters.getProperty("SORASCS.project");
				// Without a project parameter the first path segment is used: p1/out/a.csv and
				// /p1/out/a.csv both give p1, while an empty segment skips the project step.
				if (proj == null || "".equals(proj)) {
					String[] split = filename.split("/");
					int projIndex = filename.startsWith("/") ? 1 : 0;
					proj = split[projIndex];
				}
				if (proj != null && !"".equals(proj) ) {
					// The test is textual, so p10/x counts as already under project p1.
					if (!filename.startsWith(proj)
							&& !filename.startsWith("/"+proj))
						filename = proj + "/" + filename;
					// sharedProjects is used only when the project is missing under the user's
					// directory and present there.
					if (!new File(reportDirectory+"/"+proj).exists()) {
						if (new File(tomcatHome + "/webapps/sharedProjects/" + proj).exists()) {
							reportDirectory = tomcatHome + "/webapps/sharedProjects/";
						}
					}
				}
				if (first) 
					first = false;
				else results.append(",");
				results.append(reportDirectory+filename);
			}


		}
		return results.toString();
	}

	/**
	 * Keeps dir itself and stops at the first failed deletion; a non-directory or missing path
	 * counts as success.
	 */
	public static boolean clearDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return true;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Matches by substring of filter: with filter a.txt,b.txt, a child named b is deleted too.
	 */
	public static boolean clearDirFilter(File dir, String filter) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				if(filter.contains(children[i])){
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			return true;
		}
		else {
			return true;
		}
	}

	// Deletes all files and subdirectories under dir.
	// Returns true if all deletions were successful. 
	// If a deletion fails, the method stops attempting to delete and returns false.
	public static boolean deleteDir(File dir) {
		// File.delete fails on a non-empty directory, hence emptying first; for a plain file
		// clearDir returns true, so single files are deleted too.
		if (!clearDir(dir)) {
			return false;
		}
		return dir.delete();    
	}
	public static void copy(File sourceLocation , File targetLocation) throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}

			String[] children = sourceLocation.list();
			for (int i=0; i<children.length; i++) {
				copy(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {

			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}
	public static void copy(InputStream in , File targetLocation) throws IOException {

		OutputStream out = new FileOutputStream(targetLocation);

		// Copy the bits from input stream to output stream
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();

	}

	/**
	 * Entry names are relative to zipDir's parent: zipping /data/run1 stores /data/run1/a.txt as
	 * run1/a.txt. Because names are cut from file URIs, they keep percent-encoding such as %20 for
	 * spaces.
	 */
	public static void zipDir(File zipDir, ZipOutputStream zos, FilenameFilter filter) {
		String root= zipDir.getParentFile().toURI().toString();
		zipDir(zipDir, zos, filter, root);
	}
	/**
	 * The filter also decides which subdirectories are entered, and only files get entries, so
	 * empty directories are not stored. The caller must finish or close zos.
	 */
	private static void zipDir(File zipDir, ZipOutputStream zos, FilenameFilter filter, String root) {
		try {
			String[] dirList;
			if (filter == null) {
				dirList = zipDir.list();
			}
			else {
				dirList = zipDir.list(filter);
			}
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			//loop through dirList, and zip the files
			for(String element : dirList)
			{
				File f = new File(zipDir, element);
				if(f.isDirectory())
				{
					zipDir(f, zos, filter, root);
				}
				else
				{
					FileInputStream fis = new FileInputStream(f);
					String path = f.toURI().toString();
					String s = path.replace(root,"");
					ZipEntry anEntry = new ZipEntry(s);
					zos.putNextEntry(anEntry);
					while((bytesIn = fis.read(readBuffer)) != -1)
					{
						zos.write(readBuffer, 0, bytesIn);
					}			
					fis.close();			
				}
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		} 
	}   

	public static void zipDir(File zipDir, ZipOutputStream zos) {
		zipDir(zipDir, zos, null);        
	}

	/**
	 * Get a system temporary directory
	 * @return a String like /home/usr/tmp/
	 */
	public static String getSystemTempDir() {
		String systemTempDir = System.getProperty("java.io.tmpdir");
		systemTempDir = systemTempDir.endsWith(System.getProperty("file.separator")) ? systemTempDir : systemTempDir + System.getProperty("file.separator");
		return systemTempDir;
	}
	
	/**
	 * Get directory string value properly ends with a file.separator.
	 * @param dir directory path, may be null
	 * @return the path ending with a file.separator, or null if dir is null
	 */
	public static String getDirPath(String dir) {
		String fileSeparator = System.getProperty("file.separator");
		if (dir != null) {
			dir = dir.endsWith(fileSeparator) ? dir : dir + fileSeparator;
		}
		return dir;
	}

	/*
     * Get all of the files in a given directory with a given suffix.
     * Eg. dirname = m_csvBaseDir, suffix = csv
     * returns an array of file objects with you to loop through to process files.
     */
	public static File[] getFilesBySuffix(String dirName, final String suffix) {
		// listFiles returns null if dirName is not a readable directory; suffix csv accepts a.csv
		// but not a.CSV or acsv.
		File dir = new File(dirName);
		return dir.listFiles(new FilenameFilter() { 
			@Override
			public boolean accept(File dir, String filename)
			{ return filename.endsWith("." + suffix); }
		} );
	}
}

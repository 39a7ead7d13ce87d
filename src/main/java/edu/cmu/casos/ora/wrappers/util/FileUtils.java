/*
 * Rewrites script templates and turns paths into backslash form. doReplacements reads the stream
 * line by line and applies every map entry to each line in map iteration order, treating each key
 * as a regular expression. It then writes the lines to scriptFilename inside resultsDir and
 * returns that file's absolute path. Both it and getAbsolutePath rely on convertToWindowsPathSigh
 * for separators.
 */
package edu.cmu.casos.ora.wrappers.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

public class FileUtils
{

	public static String convertToWindowsPathSigh(String absolutePath)
	{
		return convertToWindowsPathSigh(absolutePath, true);
	}

	/**
	 * Rebuilds a path separated by '\' (or by '/' if it has no '\') using '\' separators,
	 * each doubled when addTwo is set.
	 */
	public static String convertToWindowsPathSigh(String absolutePath, boolean addTwo)
	{
		StringTokenizer tokens = new StringTokenizer(absolutePath, "\\");
		// With no backslash the whole path is one token, so it is split on '/' instead; for
		// example "/a/b" with addTwo gives "a\\b", without the leading separator.
		if (tokens.countTokens() == 1)
			tokens = new StringTokenizer(absolutePath, "/");

		StringBuilder abPath = new StringBuilder();
		while (tokens.hasMoreTokens())
		{
			abPath.append(tokens.nextToken());
			if (tokens.hasMoreTokens())
			{
				abPath.append('\\');
				if(addTwo)
					abPath.append('\\');
			}
		}


		// Tokenizing drops a trailing separator, so one backslash is put back.
		if (absolutePath.endsWith("\\"))
			abPath.append('\\');

		String convPath = abPath.toString();
		absolutePath = convPath;
		return absolutePath;
	}

	public static String doReplacements(Map<String, String> replacements, String resultsDir, InputStream inputStream, String scriptFilename) throws IOException
	{
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		while ((line = reader.readLine()) != null)
		{
			for (Map.Entry<String, String> entry : replacements.entrySet())
			{
				// Backslashes act as escapes in a replaceAll replacement, so such values are
				// spliced in by splitting on the key instead.
				if (entry.getValue().contains("\\"))
				{
					// Limit -1 keeps trailing empty pieces, so a match at the end of the line is
					// still replaced.
					String[] tokens = line.split(entry.getKey(), -1);
					if (tokens.length > 1)
					{
						StringBuilder lineBuilder = new StringBuilder();
						for (int i = 0; i < tokens.length - 1; i++)
						{
							lineBuilder.append(tokens[i]);
							lineBuilder.append(convertToWindowsPathSigh(entry.getValue(), false));
						}
						lineBuilder.append(tokens[tokens.length - 1]);
						line = lineBuilder.toString();
					}
				}
				else
					line = line.replaceAll(entry.getKey(), entry.getValue());
			}
			lines.add(line);
		}
		reader.close();
		// write the file out again
		File resultsDirectory = new File(resultsDir);
		// A missing directory is only reported; the PrintWriter then fails with
		// FileNotFoundException.
		if (!resultsDirectory.exists())
		{
			System.err.println(resultsDir + " does not exist");
		}

		File constructXML = new File(resultsDirectory, scriptFilename);
		PrintWriter out = new PrintWriter(constructXML);
		for (String l : lines)
		{
			out.println(l);
		}
		out.close();
		return constructXML.getAbsolutePath();
	}



	public static String getAbsolutePath(String path)
	{
		File file = new File(path);
		path = file.getAbsolutePath();
		path = convertToWindowsPathSigh(path, false);
		return path;
	}
}

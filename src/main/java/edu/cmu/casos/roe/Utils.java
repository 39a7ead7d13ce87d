package edu.cmu.casos.roe;

import java.io.File;
import java.io.FilenameFilter;

public class Utils 
{
	/**
	 * Gets the names of the files in a directory that pass the filter,
	 * exiting if the directory is missing or holds no such files.
	 * @return the file names
	 */
	public static String[] getFileList(String dir, FilenameFilter filter)
	{	
		// The caller passes a directory path; the returned names are bare names, not full paths.
		File dirFile = new File(dir);
		String[] fileList = null;
		
		if(!dirFile.exists())
		{
			System.out.println("Directory does not exist: " + dir);
			System.exit(1);
		}
		else if (!dirFile.isDirectory())
		{
			System.out.println(dir + " is not a directory.");
			System.exit(1);
		}
		else
		{
			// Now we know it's a directory, go through and get the files.
			fileList = dirFile.list(filter);
			// Dir.list returns null on an I/O error, treated the same as an empty match.
			if(fileList == null || fileList.length < 1)
			{
				System.out.println(dir + " does not contain appropriate files.");
				System.exit(1);
			}
		}
		
		return fileList;	
	}
	
	/**
	 * Creates the output directory if it does not exist, and exits if
	 * the path exists but is not a directory.
	 * @param dir the directory to check
	 */
	public static void makeOutputDir(String dir)
	{
		File dirFile = new File(dir);
		
		if (!dirFile.exists())
		{
			// Mkdir creates only the last path element; its failure is not checked.
			dirFile.mkdir();
		}
		else if (!dirFile.isDirectory())
		{
			System.out.println(dir + " is not a directory.");
			System.exit(1);
		}
	}
}

package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;

/**
 * Miscellaneous utility methods
 */
public class Utils {
	
	/**
	 * Returns bare file names, not paths. It never returns to the caller on a missing directory, a
	 * non-directory or an empty listing: each of those exits with status 1.
	 */
	public static String[] getFileList(String inputDirName, FilenameFilter fileFilter) {
		String[] files = null;
		File inputDir = new File(inputDirName);
		
		// Make sure the specified directory exists and is a directory
		if (!inputDir.exists()) {
			System.out.println("Directory does not exist: " + inputDirName);
			System.exit(1);
		}
		else if (!inputDir.isDirectory()) {
			System.out.println(inputDirName + " is not a directory.");
			System.exit(1);
		}
		else {
			files = inputDir.list(fileFilter);
			if (files.length < 1) {
				if (fileFilter instanceof FileExtensionFilter) {
					FileExtensionFilter fef = (FileExtensionFilter) fileFilter;
					System.out.println(inputDirName + " does not contain any files with the " + fef.getExtension() + " extension.");
				}
				else {
					System.out.println(inputDirName + " does not contain any files of the correct type.");
				}
				System.exit(1);
			}
		}
		
		return files;
	}
	
	/**
	 * mkdir creates only the last path component. An existing directory is left as is.
	 */
	public static void makeOutputDir(String outputDirName) {
		File outputDir = new File(outputDirName);
		// create the dir, if necessary
		if (!outputDir.exists()) {
			outputDir.mkdir();
		}
		
		// exit if the dir does exist, but is a file and not a directory
		else if (!outputDir.isDirectory()) {
			System.out.println(outputDirName + " is not a directory.");
			System.exit(1);
		}
	}
	
	/**
	 * Gets the number of lines in a given file using LineNumberReader
	 * @param file The file whose lines will be counted
	 * @return The number of lines in the file or, in case of error, -1
	 */
	public static int getFileLineNumbers(File file) {
		// The file's byte length is used as the character count to skip, so the reader runs to end
		// of file. getLineNumber then counts the line terminators it passed, and the result is
		// that count.
		int lineNumbers;
		try {
			RandomAccessFile raFile = new RandomAccessFile(file, "r");
			long pos = raFile.length();
			raFile.close();
			FileReader fileReader = new FileReader(file);
			LineNumberReader lnReader = new LineNumberReader(fileReader);
			lnReader.skip(pos);
			lineNumbers = lnReader.getLineNumber();
			lnReader.close();
			fileReader.close();
		} catch (IOException e) {
			lineNumbers = -1;
		}
		
		return lineNumbers;
	}
}

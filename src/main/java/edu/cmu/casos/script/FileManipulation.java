package edu.cmu.casos.script;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * File utilities for the scripting system.
 */
public class FileManipulation {
	private static final Logger logger = Logger.getLogger(FileManipulation.class);

	/**
	 * Utility method to copy the contents of a file from an input source file to an
	 * output source file using channels.
	 *
	 * @param source a File whose data is copied.
	 * @param destination a File in which the data is copied to.
	 * @param parentComponent the parent component that will be the parent of any
	 *                        GUI components displayed by this method.
	 * @return true if the copy succeeded, false if there was a problem.
	 */
	public static boolean copyFile(File source, File destination, Component parentComponent)
	{
		FileChannel sourceChannel = null;
		FileChannel destinationChannel = null;

		try {
			sourceChannel = new FileInputStream(source).getChannel();

		} catch (FileNotFoundException e) {
			logger.error("The input file was not found: " + source.getPath(), e);
			GlobalEventManager.displayError(parentComponent, "The input file was not found: " + source.getPath());
			// When the source cannot be opened, nothing has been opened yet, so there is nothing
			// to close.
			return false;
		}

		try {
			destinationChannel = new FileOutputStream(destination).getChannel();

		} catch (FileNotFoundException e) {
			logger.error("The output file was not found: " + destination.getPath(), e);
			GlobalEventManager.displayError(parentComponent, "The output file was not found: " + destination.getPath());
			// When the destination cannot be opened, the source channel is returned without being
			// closed.
			return false;
		}

		try {
			// A single transferTo call is used and its return value is ignored, so a partial
			// transfer is not detected.
			sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

		} catch (IOException e) {
			logger.error("An IO error occurred.", e);
			GlobalEventManager.displayError(parentComponent, "An io error occurred.");
			return false;

		} finally {
			if (sourceChannel != null) {
				try {
					sourceChannel.close();

				} catch (IOException e) {
					logger.error("A problem closing the input channel occurred.", e);
					GlobalEventManager.displayError(parentComponent, "A problem closing the input channel occurred.");
					// A return inside finally replaces any earlier result, so a close failure
					// reports false even when the copy succeeded.
					return false;
				}
			}
			if (destinationChannel != null) {
				try {
					destinationChannel.close();

				} catch (IOException e) {
					logger.error("A problem closing the output channel occurred.", e);
					GlobalEventManager.displayError(parentComponent, "A problem closing the output channel occurred.");
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true if the two given files are truly the equal, that is
	 * they represent truly the same data.
	 * @param file1 the first file to compare.
	 * @param file2 the second file to compare.
	 * @return true if the given files are truly equal.
	 */
	public static boolean filesAreEqual(File file1, File file2)
	{
		if (file1.length() != file2.length()) {
			return false;
		}

        FileInputStream first_fis = null;
        FileInputStream second_fis = null;

		try {
			first_fis = new FileInputStream(file1);

		} catch (FileNotFoundException e) {
			logger.error("First file not found: " + file1.getPath(), e);
			return false;
		}

        try {
			second_fis = new FileInputStream(file2);

		} catch (FileNotFoundException e) {
			logger.error("Second file not found: " + file2.getPath(), e);
			IOUtils.closeQuietly(first_fis);
			return false;
		}

        byte[] source = new byte[1024];
        byte[] destination = new byte[1024];
        int length;

        try {
			// Both streams were opened above; they are closed in the finally block.
			while ((length = first_fis.read(source)) > 0) {
				// The byte count from the second read is ignored; the comparison assumes it fills
				// the same length as the first read.
				second_fis.read(destination);
				for (int i = 0; i < length; i++) {
					if ((source[i] != destination[i])) {
						return false;
					}
				}
			}

		} catch (IOException e) {
			logger.error("Error occurred while reading files:\n" + file1.getPath() + "\n" + file2.getPath(), e);
			return false;

		} finally {
			IOUtils.closeQuietly(first_fis);
			IOUtils.closeQuietly(second_fis);
		}

		return true;
	}
}

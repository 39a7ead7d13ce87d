package edu.cmu.casos.script;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The <code>FileManipulation</code> class provides methods to copy the
 * contents of one file into another, creating the target if necessary, and to
 * compare two files.
 *  
 */
public class FileManipulation {
	/**
	 * copyFile copies the contents of an input file into an output file.
	 * 
	 * @param fromFile - source file
	 * @param toFile - target file
	 */
	public static void copyFile(File fromFile, File toFile){
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        
        try {
            fromChannel = new FileInputStream(fromFile).getChannel();
        } catch (FileNotFoundException e) {
            throw new RuntimeException("Source file cannot be opened: " + fromFile, e);
        } 
        
        try {
            // Creates the target if it is missing, or truncates it if it exists.
            toChannel = new FileOutputStream(toFile).getChannel();
        } catch (FileNotFoundException e) {
        }
        
        try {
            // Copies from position 0 for the full source size.
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } catch (IOException e) {
            throw new RuntimeException("Copy from " + fromFile + " to " + toFile + " failed", e);
        } finally {
            try {
            	if (fromChannel != null) {
            		fromChannel.close();
            	}
            } catch (IOException e) {
                //Ignored so that the other channel still gets closed
            }
            
            try {
            	if (toChannel != null) {
            		toChannel.close();
            	}
            } catch (IOException e) {
            }
        }
    }
	
	/**
	 * filesAreEqual uses file length and binary comparison to determine if two
	 * files are, in fact, the same file, returning a boolean based on this
	 * determination.
	 * 
	 * @param fileA - first file to be compared
	 * @param fileB - second file to be compared
	 * 
	 * @return a boolean representation of whether the files are equal or not
	 */
	public static boolean filesAreEqual (File fileA, File fileB) {
		// Files of different lengths are rejected without being opened. Two empty files skip the
		// loop and count as equal.
		if (fileA.length() != fileB.length()) {
			return false;
		}
		
		FileInputStream fisA = null;
		FileInputStream fisB = null;
		
		byte[] arrayA = new byte[1024]; //Array Used to Store File A's Data
		byte[] arrayB = new byte[1024]; //Same as ArrayA but File B's
		int bytesRead;	//Catches Number Of Bytes Read so that Correct Number
						// Read From FileB To Match FileA
		
		try {
			fisA = new FileInputStream(fileA);
			fisB = new FileInputStream(fileB);
			// read returns -1 at end of file, which ends the loop. Only the bytes actually read
			// from A are compared.
			while ( (bytesRead = fisA.read(arrayA)) > 0) {
				fisB.read(arrayB);
				for (int counter = 0; counter < bytesRead; counter++) {
					if (arrayA[counter] != arrayB[counter]) {
						return false;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fisA != null) {
					fisA.close();
				}
			} catch (IOException e) {
			}
			try {
				if (fisB != null) {
					fisB.close();
				}
			} catch (IOException e) {
			}
		}
		
		return true;
		
	}
}

package edu.cmu.casos.parser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

public class DedupeData {

	// Check for duplicates by hashing (SHA1)
	public static void DedupeFileDirContents( String inDir, String outDir, String dupesDir, String logLocation ) {
		/* 
		
		   Copy each text file of a directory into outDir, checking each file's content for duplicates.
		   
		   The first file (in name order) with a given content is kept; later duplicates are
		   moved into dupesDir, or deleted when no dupesDir is given.
		   Each file, and the file it duplicates, is reported in a logLocation LOG
		   
		*/
		System.out.println("In DedupeFileDirContents:" + inDir + " " + outDir + " " + dupesDir + " " + logLocation );
		if( inDir.length( ) == 0 ) return;
		
		if( outDir.length( ) == 0 ) return;
		
		Boolean wantLog = false;
		Boolean wantDupes = false;
		if( logLocation.length( ) > 0 ) {
			wantLog = true;
		} else {
			// Without a log location the log still goes to a hidden file in outDir, which is
			// deleted at the end.
			logLocation = outDir + "/" + ".tmpLog.txt";
		}
		if( dupesDir.length( ) > 0 ) {
			wantDupes = true;
		}
		
		HashMap documentIdHash = new HashMap( );
		
		try {
			
	        SecureRandom prng = SecureRandom.getInstance("SHA1PRNG");

	    	// Get a list of each of the files in the data directory.
			String[] fNames = new File(inDir).list( new OnlyText( ) );
			// Sorting makes "first file kept" mean the first by name; list returns null for a
			// missing directory, which throws here.
			Arrays.sort( fNames );

			// Open log file output
    		File logFile = new File(logLocation);
    		FileOutputStream logStream = null;
    		try {
    			logStream = new FileOutputStream(logFile);
    		} catch (Exception fnfe) {
    				System.out.println( logLocation + " exception3");
    				return;
    		}
    		BufferedOutputStream bufLogStream = new BufferedOutputStream(logStream);
    		BufferedWriter lw = new BufferedWriter(new OutputStreamWriter(bufLogStream));

    		
	    	for ( int i = 0; i < fNames.length; i++ ) { 
	    		
	    		String fName = fNames[i];
				String inLocation = inDir + "/" + fName;
				String outLocation = outDir + "/" + fName;
				String dupeLocation = dupesDir + "/" + fName;

	    		FileInputStream inStream = null;
	    		try {
	    			inStream = new FileInputStream(inLocation);
	    		} catch (FileNotFoundException fnfe) {
	    				System.out.println( fName + " was not found");
	    				// A missing input file ends the whole run, leaving the log open and
	    				// unflushed.
	    				return;
	    		}
	    		// Open the corresponding output file; it is removed later if it is a duplicate.
	    		File outFile = new File(outLocation);
	    		FileOutputStream outStream = null;
	    		try {
	    			outStream = new FileOutputStream(outFile);
	    		} catch (Exception fnfe) {
	    				System.out.println( outLocation + " exception1");
	    		}
	    		BufferedInputStream bufInStream = new BufferedInputStream(inStream);
	    		BufferedReader br = new BufferedReader(new InputStreamReader(bufInStream));
	    		BufferedOutputStream bufOutStream = new BufferedOutputStream(outStream);
	    		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bufOutStream));
	    		String holder = new String( );

	    		String buffer = new String( "" );

				try {
			        for( holder = br.readLine(); holder != null; holder = br.readLine( ) ){

			        	// The text is rebuilt with "\n" line ends, so files differing only in line
			        	// endings or a final newline hash the same.
			        	buffer = buffer + holder + "\n";
						// Continue copying rows to the output file
			        	bw.write(holder);
			        	bw.newLine();
			        }
					br.close();
			    	bw.close();
				} catch (IOException ioe) {
					System.out.println( inLocation + " has an IO Exception -- " + ioe.getMessage( ) );
					return;
				}
				
				String hashCode = GenerateId( prng, buffer ); 				
			
				// Maps each content id to the first file that had it, which is what duplicate log
				// lines point to.
				if( ! documentIdHash.containsKey(hashCode) )
				{
					documentIdHash.put( hashCode , inLocation);
					
					lw.write( inLocation );
					lw.newLine();
				}
				else
				{
					
					File tmpOutFile = new File(outLocation);

					if( wantDupes ) {
						// Move file from outdir into duplicates dir
						File tmpDupeFile = new File( dupeLocation );
						if ( tmpDupeFile.exists( ) ) {
							tmpDupeFile.delete( );
						}
						// An existing file of the same name in dupesDir is removed first so the
						// rename can take its place.
						tmpOutFile.renameTo( new File(dupeLocation) );
					} else {
						tmpOutFile.delete();
					}

					// Duplicates are logged as "path<TAB>original path"; kept files as the path
					// alone.
					lw.write( inLocation + "\t" + documentIdHash.get(hashCode)  );
					lw.newLine();
				}

	        }
	    	lw.close();
	    	if( !wantLog ) {
	    		// No log -- hence ".tmpLog.txt" type file to delete
	    		// Delete record of file altogether.
				File tmpLogFile = new File( logLocation );
				tmpLogFile.delete();
	    	}
		} catch ( NoSuchAlgorithmException ex ) {
			System.err.println(ex);
		} catch (Exception fnfe) {
			System.out.println( logLocation + " exception2");
		}
	}

	// SHA-1 hex digest of the text, followed by "_" and the text length
	public static String GenerateId( SecureRandom prng, String inString) {
		

		byte[] result =  new byte[1000];
		
		String ret = "";
		
		try
		{
			MessageDigest sha = MessageDigest.getInstance("SHA-1");

			result = sha.digest( inString.getBytes() );

			ret = hexEncode(  result  );
			
			ret = ret + "_" + String.valueOf( inString.length() ); 
		}
		catch (NoSuchAlgorithmException ex)
		{
			System.err.println(ex);
		}
		
		return ret;
	}
	
	private static String hexEncode( byte[] aInput){
	     StringBuffer result = new StringBuffer();
	     char [] digits = {'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	     for (int idx = 0; idx < aInput.length; ++idx) {
	         byte b = aInput[idx];
	         // Two lowercase hex digits per byte, high nibble first, so 20 digest bytes give 40
	         // characters.
	         result.append( digits[ (b&0xf0) >> 4] );
	         result.append( digits[ b&0x0f] );
	     }
	     return result.toString();
	}
	
}

package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class to copy a file to another name.
 *
 */
public class CopyFile {

	/**
	 * Copies args[0] to args[1], overwriting it. A wrong argument count exits with status 0.
	 */
	public static void main(String[] args) {
		// make sure the number of args is as expected
		if (args.length != 2) {
			System.out.println("input: [original file] [nameforcopy]");
			System.exit(0);
		}
		
		File original = new File(args[0]);
		File copy = new File(args[1]);
		
		try {
			InputStream input = new FileInputStream(original);
			  OutputStream output = new FileOutputStream(copy);
			  byte[] buf = new byte[1024];
			  int len;
			  // read returns -1 at end of file, which ends the loop.
			  while ((len = input.read(buf)) > 0) {
			    output.write(buf, 0, len);
			  }
			  input.close();
			  output.close();

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
	}
	
}

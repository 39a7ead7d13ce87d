/*
 * Copies each .txt file from the input directory to the same name in the output directory,
 * deleting programming-style symbol characters from each UTF-8 line; an exception ends the loop
 * for the remaining files.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * RemoveSym <br/>
 * 
 * Removes any and all symbols that could be used in programming languages
 * '~`@#$%^&*+={}[]\|/<>'
 **/
public class RemoveSym {

	/**
	 * 
	 * @param args - size of 2: [input_directory] [output_directory]
	 */
	public static void main(String[] args) {
		if (args.length == 2) {
			String inputDir = args[0];
			String outputDir = args[1];
			
			
			String str = null;
			try {
				String[] file_list = Utils.getFileList(inputDir, new FileExtensionFilter("txt"));
				if (!inputDir.endsWith(File.separator)) {
					inputDir = inputDir + File.separator;
				}
				if (!outputDir.endsWith(File.separator)) {
					outputDir = outputDir + File.separator;
				}
				for (String file : file_list) {
					FileInputStream fis = new FileInputStream(inputDir + file);
					BufferedReader br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
					
					//Open the file for output
					FileOutputStream fos_copy = new FileOutputStream(outputDir + file);
					BufferedWriter bw_copy = new BufferedWriter(new OutputStreamWriter(fos_copy, "utf-8"));
					
					String line;
					
					while((line = br.readLine()) != null){
						String temp_line = "";
						
						// The escaped brackets and the doubled escaped backslash put literal [, ]
						// and \ inside the class, and ^ is literal because it is not first;
						// "a+b=c" becomes "abc" and "x\y/z" becomes "xyz".
						temp_line = line.replaceAll("[~`@#$%^&*+={}\\[\\]\\\\|/<>]", "");
									
					    bw_copy.write(temp_line);
					    // newLine ends each line, including the last, with the platform separator.
					    bw_copy.newLine();
					}
					bw_copy.close();
					br.close();
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "RemoveSym");
			}
		} else {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
	}

}

/*
 * Copies each .txt file from the input directory to the same name in the output directory with
 * every digit deleted, reading and writing UTF-8 line by line.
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
 * RemoveNumbers <br/>
 * 
 * Removes any and all digits from text files.
 * 
 * 4th would become th. 
 * ;49asdf would become ;asdf.
 **/
public class RemoveNumbers {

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
				// A failure on any file is passed to Debug.exceptHandler and ends the loop,
				// leaving later files unprocessed.
				for (String file : file_list) {
					FileInputStream fis = new FileInputStream(inputDir + file);
					BufferedReader br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
					
					//Open the file for output
					FileOutputStream fos_copy = new FileOutputStream(outputDir + file);
					BufferedWriter bw_copy = new BufferedWriter(new OutputStreamWriter(fos_copy, "utf-8"));
					
					String line;
					
					while((line = br.readLine()) != null){
						// Without the UNICODE_CHARACTER_CLASS flag, \d matches only 0-9, so "Room
						// 101b" becomes "Room b" and digits of other scripts are kept. newLine
						// writes the platform separator after every line, including the last.
						bw_copy.write(line.replaceAll("\\d", ""));
						bw_copy.newLine();
					}
					bw_copy.close();
					br.close();
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "RemoveNumbers");
			}
		} else {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
	}
}

/*
 * Copies each .txt file from the input directory to the same name in the output directory,
 * deleting common sentence punctuation from each UTF-8 line.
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
 * RemovePunct <br/>
 * 
 * Removes punctuation from text files.
 **/
public class RemovePunct {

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
						// Removes period, comma, colon, semicolon, both quote marks, parentheses,
						// exclamation and question marks, and the hyphen, which is literal because
						// it is last in the class; "well-known, isn't it?" becomes "wellknown isnt
						// it".
						bw_copy.write(line.replaceAll("[.,:;'\"()!?-]", ""));
						// Writes a bare "\n" after every line rather than the platform separator,
						// so output line endings may differ from the input's.
						bw_copy.write("\n");
					}
					bw_copy.close();
					br.close();
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "RemovePunct");
			}
		} else {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
	}

}

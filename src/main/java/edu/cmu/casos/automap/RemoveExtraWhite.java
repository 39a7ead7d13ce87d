package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Removes excess white space from all plain text files in a directory.
 * 
 * <pre>
 * usage: [-t] [-n] input_directory output_directory
 * -t flag causes excess tabs to be removed
 * -n flag causes excess newlines to be removed
 * </pre>
 */
public class RemoveExtraWhite {

	public static void main(String[] args) {
		// Fewer than two arguments prints the usage text and exits with status 1.
		if (args.length < 2) {
			System.out.println("usage: [-t] [-n] input_directory output_directory");
			System.out.println("-t flag causes excess tabs to be removed");
			System.out.println("-n flag causes excess newlines to be removed");
			System.exit(1);
		} 

		boolean doTabs = false;
		boolean doNewlines = false;
		String inputDir = null;
		String outputDir = null;

		// Flags may appear anywhere; of the other arguments, the first is the input directory and
		// the second the output directory, and a third ends the program.
		for (String arg : args) {
			if (arg.equals("-t")) {
				doTabs = true;
			} else if (arg.equals("-n")) {
				doNewlines = true;
			} else if (inputDir == null) {
				inputDir = arg;
			} else if (outputDir == null) {
				outputDir = arg;
			} else {
				System.out.println("Too many parameters\n");
				System.exit(1);
			}
		}

		if (inputDir == null || outputDir == null) {
			System.out.println("Must specify both an input and an output directory");
			System.exit(1);
		}
			
		//Make sure output directory has the correct form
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
				
				boolean lastLineEmpty = false;

				String line;
				
				while((line = br.readLine()) != null){
					String temp_line = "";
					
					if (doTabs) {
						// If requested, replace any sequence of spaces and tabs with a single space.
						temp_line = line.replaceAll("[\t ]+", " ");
					} else {
						// Otherwise only replace runs of two or more spaces with a single space.
						temp_line = line.replaceAll(" +", " ");
					}
					
					// Consecutive blank lines are reduced to one; the first blank line in a run is
					// always written.
					if (doNewlines) {
						// If requested, drop any "empty" line that follows another "empty" line.
						// A line composed of any amount of white space counts as empty.
						String trimmedLine = temp_line.trim();
						// A blank line is tested after trimming but written untrimmed, so its
						// spaces or tabs are kept.
						if (trimmedLine.equals("")) {
							if (lastLineEmpty) {
								continue;
							} else {
								lastLineEmpty = true;
							}
						} else {
							lastLineEmpty = false;
						}
					}
					
					bw_copy.write(temp_line);
					bw_copy.newLine();
				}
				bw_copy.close();
				br.close();
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "RemoveExtraWhite");
		}
	}
}

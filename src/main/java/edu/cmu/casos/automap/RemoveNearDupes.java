package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * A tool to move near-duplicate files into a "dupes" folder. Allows the user to specify a threshold
 * eg. 0.98, which is checked against the value obtained by running the diff algorithm between files.
 * Of two files at or above the threshold, the smaller one is moved.
 */
public class RemoveNearDupes {

	public static void main(String[] args) {
		if(args.length != 3){
			System.out.println("usage: input_directory output_directory threshold");
			System.exit(1);
		}
		String inputFolder = args[0];
		String outStr = args[1];
		double threshold = Double.parseDouble(args[2]);
		
		// The threshold must lie in (0, 1]; Double.parseDouble throws on text that is not a
		// number.
		if(threshold <= 0 || threshold > 1){
			System.out.println("Please enter the decimal value of the percentage.");
			System.exit(1);
		}
		
		String str = null;
		ProcessBuilder pb = null;
		try {
			String[] file_list = Utils.getFileList(inputFolder, new FileExtensionFilter("txt"));
			if (!inputFolder.endsWith(File.separator)) {
				inputFolder += File.separator;
			}
			if (!outStr.endsWith(File.separator)) {
				outStr += File.separator;
			}
			File[] fileArr = new File[file_list.length];
			for(int i = 0; i < file_list.length; i++){
				fileArr[i] = new File(inputFolder + File.separator + file_list[i]);
			}
			Utils.makeOutputDir(outStr + File.separator +"dupes");
			// Comparison and moving work on the original input files; the copy in the output
			// directory keeps every file, duplicates included.
			FileUtils.copyDirectory(new File(inputFolder), new File(outStr));
			

			Map<File, ArrayList> fileMap = new HashMap();
			
			for(int i = 0; i < fileArr.length; i++){
				// Each file's list is built once, so comparisons do not read files again.
				fileMap.put(fileArr[i], Diff.createList(fileArr[i]));
			}
			
			double comparedValue;
			for(int i = 1; i < fileArr.length; i++){
				if(fileArr[i] != null){
					File aFile = fileArr[i];
					// Compares each file only with earlier ones, so each pair is compared once.
					for(int k = 0; k < i; k++){
						if(fileArr[k] != null){
							File bFile = fileArr[k];
							comparedValue = Diff.compare(fileMap.get(aFile), fileMap.get(bFile));
							
							if(comparedValue >= threshold){
								File delFile;
								// On a size tie the later file is moved; once moved it is not
								// compared again, so the inner loop ends.
								if(aFile.length()<=bFile.length()){
									delFile = aFile;
									if(!delFile.renameTo(new File(outStr + "dupes", delFile.getName()))){
										System.out.println("Could not move " + delFile.getPath());
									}
									fileArr[i] = null;
									delFile = null;
									break;
								} else {
									delFile = bFile;
									// The earlier file is moved and its array slot is cleared, so
									// later files are not compared with it.
									if(!delFile.renameTo(new File(outStr + "dupes", delFile.getName()))){
										System.out.println("Could not move " + delFile.getPath());
									}
									fileArr[k] = null;
									delFile = null;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "RemoveNearDupes");
		}
	}
}

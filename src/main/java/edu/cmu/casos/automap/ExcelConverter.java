package edu.cmu.casos.automap;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.poi.extractor.ExtractorFactory;

/**
 * Writes the text of each Excel workbook (.xls, .xlsx) of a directory to a .txt file of the same
 * base name.
 */
public class ExcelConverter {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Usage: <input directory> <outputDirectory>");
			System.exit(1);
		}
		// Created first, so every output file has its directory.
		new File(args[1]).mkdirs();
		for (File file : new File(args[0]).listFiles()) {
			// The try is per file, so one unreadable workbook does not stop the rest.
			try {
				// Case-insensitive .xls or .xlsx. a.xls and a.xlsx both write a.txt, and the one
				// listed later wins.
				if (file.getName().matches("(?i).*\\.xlsx?")) {
					String name = file.getName().substring(0, file.getName().lastIndexOf('.')) + ".txt";
					FileUtils.writeStringToFile(new File(args[1], name), ExtractorFactory.createExtractor(file).getText(), "utf-8");
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "ExcelConverter");
			}
		}
	}
}

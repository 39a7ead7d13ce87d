package edu.cmu.casos.automap;

import edu.cmu.casos.wizard.HTMLUtils;

import java.io.File;
import java.io.StringReader;

import org.apache.commons.io.FileUtils;

/**
 * Writes the text of each HTML page (.html, .htm) of a directory, without tags, scripts and link
 * addresses, to a .txt file of the same base name.
 */
public class ExtractTextFromHTML {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Usage: <input directory> <outputDirectory>");
			System.exit(1);
		}
		new File(args[1]).mkdirs();
		for (File file : new File(args[0]).listFiles()) {
			try {
				if (file.getName().matches("(?i).*\\.html?")) {
					String name = file.getName().substring(0, file.getName().lastIndexOf('.')) + ".txt";
					// Decoding follows the detected charset of each page's bytes, whatever its
					// declared one.
					String html = FileUtils.readFileToString(file, CharsetToolkit.detect(FileUtils.readFileToByteArray(file)));
					// Caught per file, so one bad page does not stop the rest; a.htm and a.html
					// write the same a.txt.
					FileUtils.writeLines(new File(args[1], name), "utf-8", HTMLUtils.extractText(new StringReader(html)));
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "ExtractTextFromHTML");
			}
		}
	}
}

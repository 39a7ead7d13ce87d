package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

/**
 * Rewrites each text file as its n-grams: every run of n consecutive words of a line joined by
 * underscores, e.g. with n = 2 "the big cat" becomes "the_big big_cat", for WordList and
 * ConceptList to count.
 */
public class BigramText {

	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("usage: input_directory output_directory n");
			System.exit(1);
		}
		try {
			// A non-numeric n stops the run before any file is written.
			int n = Integer.parseInt(args[2].trim());
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				List<String> lines = new ArrayList<String>();
				for (String line : FileUtils.readLines(new File(args[0], name), "utf-8")) {
					List<String> words = new ArrayList<String>();
					// Words are found by KStemmer.WORD, so anything between them is dropped.
					for (Matcher m = KStemmer.WORD.matcher(line); m.find();)
						words.add(m.group());
					StringBuilder sb = new StringBuilder();
					// A line with fewer than n words becomes an empty line, so the line count
					// stays the same. With n = 3, "a b c d" gives "a_b_c b_c_d".
					for (int i = 0; i + n <= words.size(); i++)
						sb.append(i == 0 ? "" : " ").append(String.join("_", words.subList(i, i + n)));
					lines.add(sb.toString());
				}
				FileUtils.writeLines(new File(args[1], name), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "BigramText");
		}
	}
}

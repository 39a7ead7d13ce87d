package edu.cmu.casos.automap;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;

/**
 * Merges delete lists into one: output_file, then the delete lists; each entry once, sorted.
 */
public class MergeDeleteLists {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("usage: output_file delete_list...");
			System.exit(1);
		}
		try {
			// The TreeSet drops duplicates and sorts by case-sensitive natural order, so "Apple"
			// comes before "apple".
			Set<String> words = new TreeSet<String>();
			for (int i = 1; i < args.length; i++)
				words.addAll(Delete.readList(args[i]));
			FileUtils.writeLines(new File(args[0]), "utf-8", words);
		} catch (Exception e) {
			Debug.exceptHandler(e, "MergeDeleteLists");
		}
	}
}

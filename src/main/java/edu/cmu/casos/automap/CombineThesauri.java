package edu.cmu.casos.automap;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Combines the .csv thesauri named after the output file into one thesaurus, as
 * MasterThesaurusMerge does. The script passes the names as one argument of quoted paths,
 * e.g. "a.csv" "b.csv"; separate arguments work too.
 */
public class CombineThesauri {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("usage: output_file \"thesaurus\" \"thesaurus\"...");
			System.exit(1);
		}
		List<String> files = new ArrayList<String>();
		// The output file goes first, where MasterThesaurusMerge expects it.
		files.add(args[0]);
		for (int i = 1; i < args.length; i++) {
			// A quoted path may hold spaces; an unquoted argument splits at whitespace. Names not
			// ending in .csv are dropped.
			Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(args[i]);
			while (m.find()) {
				String file = m.group(1) != null ? m.group(1) : m.group(2);
				if (file.toLowerCase().endsWith(".csv"))
					files.add(file);
			}
		}
		MasterThesaurusMerge.main(files.toArray(new String[files.size()]));
	}
}

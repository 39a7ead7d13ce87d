package edu.cmu.casos.automap;

import java.util.Arrays;

/**
 * Porter-stems the concepts of a delete list or thesaurus file as EditorKStem does, with the
 * language and options of PStemmerMain.
 */
public class EditorPStem {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("usage: input_file output_file porter_language no_caps(optional) {only_ing | no_ing | only_ies | no_ies}(optional)");
			System.exit(1);
		}
		String language = args[2].trim().toLowerCase();
		// Options after the language may come in any order; the last ing/ies rule wins, and null
		// means none.
		boolean noCaps = Arrays.asList(args).subList(3, args.length).contains("no_caps");
		String rule = null;
		for (int i = 3; i < args.length; i++)
			if (args[i].matches("(only|no)_(ing|ies)"))
				rule = args[i];
		// An effectively final copy so the lambda can capture it.
		String ingRule = rule;
		EditorKStem.stemFile(args[0], args[1], concept -> AutoMapStemmer.stemText(concept, language, noCaps, ingRule));
	}
}

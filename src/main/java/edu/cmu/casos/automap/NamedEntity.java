package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

/**
 * Named entities: lists, for each part-of-speech tagged text (word/TAG tokens, as PosTagger
 * writes them) of a directory, each run of proper nouns (NNP, NNPS) as one entity, with its
 * frequency, in a "concept,frequency,number_of_texts" .csv of the same name.
 */
public class NamedEntity {

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				// The TreeMap sorts entities by case-sensitive natural order.
				Map<String, Integer> entities = new TreeMap<String, Integer>();
				String entity = "";
				// The appended " ./." is a non-NNP token, so a run of proper nouns at the very end
				// of the text is still counted.
				for (String token : (FileUtils.readFileToString(new File(args[0], name), "utf-8") + " ./.").split("\\s+")) {
					// lastIndexOf keeps slashes inside the word, so "1/2/CD" has the tag CD. slash
					// > 0 rejects tokens that start with a slash.
					int slash = token.lastIndexOf('/');
					// Matches NNP and NNPS.
					if (slash > 0 && token.substring(slash + 1).startsWith("NNP")) {
						// Joins the run with spaces, e.g. "John/NNP Smith/NNP" gives "John Smith".
						entity += (entity.isEmpty() ? "" : " ") + token.substring(0, slash);
					} else if (!entity.isEmpty()) {
						entities.put(entity, entities.containsKey(entity) ? entities.get(entity) + 1 : 1);
						entity = "";
					}
				}
				List<String> lines = new ArrayList<String>();
				lines.add("concept,frequency,number_of_texts");
				for (Map.Entry<String, Integer> e : entities.entrySet())
					lines.add(CSVUtils.makeRowFromArray(new String[] { e.getKey(), e.getValue().toString(), "1" }));
				// Replaces the four-character ".txt" with ".csv".
				FileUtils.writeLines(new File(args[1], name.substring(0, name.length() - 4) + ".csv"), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "NamedEntity");
		}
	}
}

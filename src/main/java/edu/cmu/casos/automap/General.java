package edu.cmu.casos.automap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

/**
 * Generalization: replaces, in each text file, the words and phrases a generalization thesaurus
 * (conceptFrom,conceptTo rows) lists by their concept. The optional log gets one
 * "text,concept,count" row per replacement made.
 */
public class General {

	public static void main(String[] args) {
		if (args.length != 3 && args.length != 4) {
			System.out.println("usage: input_directory output_directory thesaurus (log_file)");
			System.exit(1);
		}
		try {
			// The engine is built for its effect: translate calls the static replaceConcepts,
			// which uses the last engine built. The last argument is true only when a log file is
			// given.
			TranslationEngine engine = new TranslationEngine(args[2], null, args.length == 4);
			translate(args[0], args[1]);
			if (args.length == 4)
				writeLog(engine.getReplacements(), args[3]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "General");
		}
	}

	/** Runs the last built TranslationEngine over each line of the .txt files of inputDir. */
	static void translate(String inputDir, String outputDir) throws IOException {
		new File(outputDir).mkdirs();
		for (String name : Utils.getFileList(inputDir, new FileExtensionFilter("txt"))) {
			List<String> lines = new ArrayList<String>();
			for (String line : FileUtils.readLines(new File(inputDir, name), "utf-8"))
				lines.add(TranslationEngine.replaceConcepts(line, "NO_ADJACENCY"));
			FileUtils.writeLines(new File(outputDir, name), "utf-8", lines);
		}
	}

	/**
	 * Rows are sorted by key through the TreeMap. Each row is the key followed by its count.
	 */
	static void writeLog(Map<String, Integer> replacements, String logFile) throws IOException {
		List<String> rows = new ArrayList<String>();
		for (Map.Entry<String, Integer> e : new TreeMap<String, Integer>(replacements).entrySet())
			rows.add(e.getKey() + "," + e.getValue());
		FileUtils.writeLines(new File(logFile), "utf-8", rows);
	}
}

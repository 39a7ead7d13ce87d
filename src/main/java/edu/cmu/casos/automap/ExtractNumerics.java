/*
 * Scans each .txt file of the input directory with one combined regex whose named groups mark the
 * kind of find. Identical finds are counted in first-seen order and written to a .csv of the same
 * base name. The try wraps the whole loop, so an exception in one file stops the files after it.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Data extraction: finds the dates, times, amounts of money, percentages, phone numbers and other
 * numbers of each text file and writes them, one row per distinct find with its count, to a .csv
 * of the same name (text,concept,metaOntology,metaName,extractedType,frequency), which
 * DataExtractorToThesauri turns into a thesaurus.
 */
public class ExtractNumerics {

	/**
	 * A month name or its abbreviation, with an optional trailing period, as in "Sept." or
	 * "December".
	 */
	static final String MONTH = "(?:jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?|july?|aug(?:ust)?|sept?(?:ember)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?)\\.?";
	/**
	 * Digits with inner commas, an optional decimal part and an optional scale word, e.g. "1,200"
	 * or "3.5 million".
	 */
	static final String AMOUNT = "\\d(?:[\\d,]*\\d)?(?:\\.\\d+)?(?:\\s+(?:thousand|million|billion|trillion)\\b)?";
	/**
	 * Alternatives are tried left to right at each position, so date, time, currency and percent
	 * win over a bare number. "12/05/2020" is a date and "5%" a percent. "412-555-1234" fails the
	 * date branch, because after "412-55" the next character is no separator, and so it matches as
	 * a phone.
	 */
	static final Pattern NUMERIC = Pattern.compile("(?i)(?<date>\\b" + MONTH + "\\s+\\d{1,2}(?:st|nd|rd|th)?\\b(?:,?\\s+\\d{4}\\b)?"
			+ "|\\b\\d{1,2}\\s+" + MONTH + "(?:,?\\s+\\d{4}\\b)?|\\b\\d{1,4}[/-]\\d{1,2}[/-]\\d{1,4}\\b)"
			+ "|(?<time>\\b\\d{1,2}:\\d{2}(?::\\d{2})?(?:\\s*[ap]\\.?m\\b\\.?)?)"
			+ "|(?<currency>\\p{Sc}\\s*" + AMOUNT + ")"
			+ "|(?<percent>" + AMOUNT + "\\s*(?:%|percent\\b))"
			+ "|(?<phone>(?:\\(\\d{3}\\)\\s*|\\b\\d{3}[-.])\\d{3}[-.]\\d{4}\\b)"
			+ "|(?<number>\\b" + AMOUNT + ")");
	/**
	 * Only one alternative matches, so exactly one of these named groups is non-null per find and
	 * each find adds one row.
	 */
	static final String[] TYPES = { "date", "time", "currency", "percent", "phone", "number" };

	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		try {
			new File(args[1]).mkdirs();
			for (String name : Utils.getFileList(args[0], new FileExtensionFilter("txt"))) {
				Map<String, Integer> found = new LinkedHashMap<String, Integer>();
				Matcher m = NUMERIC.matcher(FileUtils.readFileToString(new File(args[0], name), "utf-8"));
				while (m.find())
					for (String type : TYPES)
						if (m.group(type) != null) {
							String text = m.group().replaceAll("\\s+", " ").trim();
							// The concept lowercases the text and turns runs of spaces and commas
							// into underscores: "$1,200 million" becomes "$1_200_million". Dates
							// and times get metaOntology "event", all others "resource", and
							// metaName is left empty.
							String[] row = { text, text.toLowerCase().replaceAll("[\\s,]+", "_"), type.equals("date") || type.equals("time") ? "event" : "resource", "", type };
							found.merge(CSVUtils.makeRowFromArray(row), 1, Integer::sum);
						}
				List<String> lines = new ArrayList<String>();
				lines.add("text,concept,metaOntology,metaName,extractedType,frequency");
				for (Map.Entry<String, Integer> e : found.entrySet())
					lines.add(e.getKey() + "," + e.getValue());
				// The filter yields names ending in "txt", so dropping three characters and adding
				// "csv" maps "a.txt" to "a.csv".
				FileUtils.writeLines(new File(args[1], name.substring(0, name.length() - 3) + "csv"), "utf-8", lines);
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "ExtractNumerics");
		}
	}
}

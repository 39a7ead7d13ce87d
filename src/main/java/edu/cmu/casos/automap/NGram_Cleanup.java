/*
 * Filters an n-gram CSV table and copies the header row and surviving data rows to a new CSV file.
 * The header is used to find the concept, frequency and number_of_texts columns. Each concept
 * value is split on underscores, and a row is dropped if its first token is in the determinates
 * set or its last token is in the stop-word set. When the first argument is "-abovesingles", rows
 * whose frequency and number_of_texts are both 1 are dropped first.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

public class NGram_Cleanup {
	/**
	 * Removes ngrams that start with a determiner, conjunction or negation,
	 * or that end with a stop word.
	 * With -abovesingles, ngrams seen once in a single text are removed too.
	 * @param args
	 *            [-flag] [input_file] [output_file]
	 */
	public static void main(String[] args) {
		String[] stopWordList = { "a", "of", "an", "the", "from", "no", "aboard", "abaft", "about", "above", "absent", "across", "afore",
				"after","against", "along", "alongside", "amid", "amidst", "among", "amongst", "apropos", "around",
				"as", "aside", "astride", "at","athwart", "atop", "barring", "before", "behind", "below", "beneath", "beside", "besides",
				"between", "betwixt", "beyond", "but", "by", "circa", "concerning", "despite", "down", "during","except", "excluding",
				"failing", "following", "for", "given", "in", "including", "inside", "into", "like", "minus","near", "next", "notwithstanding", "off",
				"on", "onto", "opposite", "out", "outside", "over", "pace","past", "per", "plus", "pro", "qua", "regarding", "round",
				"sans", "save","since", "than","through", "throughout", "till", "times", "to", "toward", "towards",
				"under", "underneath", "unlike","until", "up","upon", "versus", "via", "vice", "with", "within","without", "worth","is",
				"am", "were","was", "are", "being","be", "been", "if", "and", "or", "not","who", "what", "when", "where", "why"};
		// Checked only against the first token of a concept; the last token is checked against the
		// larger stop-word list.
		String[] determinatesList = { "the", "an", "a","and","or","not" };

		HashSet<String> stopWords = new HashSet<String>(Arrays.asList(stopWordList));
		HashSet<String> determinates = new HashSet<String>(Arrays.asList(determinatesList));

		// Accepts two or three arguments, and with three the first is taken as the flag.
		if (args.length > 3 || args.length < 2) {
			System.out.println("input: [-flag] [ngramfile] [outputfile]");
			System.exit(1);
		}

		try {
			CSVReader reader = null;
			CSVWriter writer = null;
			// With a flag present the file paths shift one place to the right.
			if(args.length == 3){
				reader = new CSVReader(new FileReader(args[1]));
				writer = new CSVWriter(new FileWriter(args[2]));
			} else {
				reader = new CSVReader(new FileReader(args[0]));
				writer = new CSVWriter(new FileWriter(args[1]));
			}

			// The -1 marks a missing concept column, while the frequency and text indexes fall
			// back to column 0 when their headers are absent.
			int conceptindex = -1;
			int frequencyindex = 0;
			int textindex = 0;
			boolean abovesingle = false;

			// The first row read is treated as the header.
			String[] row = reader.readNext();

			for (int i = 0; i < row.length; i++) {
				if (row[i].equals("concept")) {
					conceptindex = i;
				} else if (row[i].equals("frequency")) {
					frequencyindex = i;
				} else if (row[i].equals("number_of_texts")) {
					textindex = i;
				}

			}

			if (conceptindex < 0) {
				System.err.println("malformed header.");
				System.exit(-1);
			}

			// Only this exact string turns on the frequency filter; any other flag value is
			// ignored.
			if (args[0].equals("-abovesingles")) {
				abovesingle = true;
			}

			// Written before any data row, so the output keeps the input's columns.
			writer.writeNext(row);
			while ((row = reader.readNext()) != null) {
				if(abovesingle){
					// For example, frequency "1" with number_of_texts "1" is skipped, while
					// frequency "2" goes on to the word checks.
					if (Integer.parseInt(row[frequencyindex]) == 1 && 
							Integer.parseInt(row[textindex]) == 1)
					{
						continue;
					}
					
					String ngram = row[conceptindex];

					// For example, "the_red_car" is dropped for its first token "the", "car_of"
					// for its last token "of", and "red_car" is kept.
					StringTokenizer tokens = new StringTokenizer(ngram, "_");
					String phrase = "";
					
					boolean writeNgram = true;
					// First word should not be a determinate
					String token = tokens.nextToken();
					if (determinates.contains(token)) {
						writeNgram = false;
					}

					// Last word should not be a stop word
					while (tokens.hasMoreTokens()) {
						token = tokens.nextToken();
					}

					if (stopWords.contains(token)){
						writeNgram = false;
					}

					if(writeNgram){
						writer.writeNext(row);
					}

				} else {

					// Same first-word and last-word checks as above, without the frequency filter.
					String ngram = row[conceptindex];

					StringTokenizer tokens = new StringTokenizer(ngram, "_");
					String phrase = "";
					boolean writeNgram = true;

					// First word should not be a determinate
					String token = tokens.nextToken();
					if (determinates.contains(token)) {
						writeNgram = false;
					}

					// Last word should not be a stop word
					while (tokens.hasMoreTokens()) {
						token = tokens.nextToken();
					}

					if (stopWords.contains(token)) {
						writeNgram = false;
					}

					if(writeNgram){
						writer.writeNext(row);
					}
				}
			}

			// Closing the writer flushes the buffered rows to the output file.
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}

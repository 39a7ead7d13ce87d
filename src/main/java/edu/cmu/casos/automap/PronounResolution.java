package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PronounResolution <br/>
 * 
 * Used to switch all of the pronouns in text files to their atomic subject.
 **/
public class PronounResolution {

	/**
	 * Expects exactly three arguments: input directory, output directory and the directory handed
	 * to PosTextDataTokenizer; any other count prints usage and exits with status 1.
	 */
	public static void main(String[] args) {

		if (args.length == 3) {
			String inputDir = args[0];
			String outputDir = args[1];
			String posDirectory = args[2];

			// Making sure output directory has the correct form
			if (!outputDir.endsWith(File.separator)) {
				outputDir = outputDir + File.separator;
			}
			new File(outputDir).mkdirs();

			// Constant Java logic to convert string to tokenized string via
			// PosTextDataTokenizer
			String str = null;
			int threshold = 0;
			PosTextDataTokenizer ptdt = new PosTextDataTokenizer(posDirectory);
			String[] file_list = Utils.getFileList(inputDir,
					new FileExtensionFilter("txt"));
			try {
				for (int i = 0; i < file_list.length; i++) {
					// Read in file as string
					FileInputStream fis = null;
					if (!inputDir.endsWith(File.separator)) {
						fis = new FileInputStream(inputDir + File.separator
								+ file_list[i]);
					} else {
						fis = new FileInputStream(inputDir + file_list[i]);
					}
					BufferedReader br = new BufferedReader(
							new InputStreamReader(fis, "utf-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						String temp_line = line + "\n";
						char[] temp_line_array = new char[temp_line.length()];
						int TLA_index = 0;
						for (int a = 0; a < temp_line.length(); a++) {
							// Drops NUL, the code points 254 and 255, and no-break space (160) so
							// they reach neither the tagger nor the output text; the appended
							// newline is kept.
							char character = temp_line.substring(a, a + 1)
									.toCharArray()[0];
							if (character != 0 && character != 254
									&& character != 255 && character != 160) {
								temp_line_array[TLA_index++] = character;
							}
						}
						sb.append(new String(temp_line_array, 0, TLA_index));
					}

					br.close();

					if (sb.length() == 0) {
						System.out.println("Warning: " + file_list[i]
								+ " is empty.");
					} else {
						str = sb.toString();
						String tagged_str = ptdt.viterbiTagText(str, threshold);
						HashMap<String, String> hmap = new HashMap<String, String>();
						// The tagger output is split on whitespace into word/tag pairs, e.g.
						// "John/NNP ran/VBD" gives two pairs.
						String[] words_and_tags = tagged_str.split("[\\s]+");

						// Initialize a hash map of terms to their parts of
						// speech
						for (int w = 0; w < words_and_tags.length; w++) {
							String[] key_value = words_and_tags[w].split("/");
							// Tokens with no slash or with more than one slash are skipped, so
							// words containing "/" never get a tag.
							if (key_value.length == 2) {
								// Cleaning higher level punctuation of original
								// phrases
								String key = key_value[0].replaceAll(
										"[`~\\;',/!@#%&(){}:\"<>\\s\\t\\n\\r\\f\\+\\*\\]\\[\\=.\\?\\^\\|\\.]",
										"");
								String value = key_value[1].replaceAll(
										"[^0-9A-Za-z/ _]", " ");
								// The map keeps one tag per cleaned word; when a word occurs with
								// different tags, the last pair read wins.
								if (key.length() > 0 && !key.equals("xxx")) {
									hmap.put(key, value);
								}
							}
						}

						// Initialize the last individual subject and last
						// collective subject
						String last_singular_subject = "unknown_individual";
						// Pronouns seen before any proper noun resolve to these placeholder
						// subjects.
						String last_plural_subject = "unknown_group";
						String last_singular_POS_tag = "NNP";
						String last_plural_POS_tag = "NNPS";
						int singular_pronouns = 0;
						int plural_pronouns = 0;
						
						// Open the file for output first, write pronouns as
						// they are converted
						FileOutputStream fos_copy = new FileOutputStream(
								outputDir
										+ file_list[i].substring(
												0,
												file_list[i]
														.lastIndexOf("."))
										+ ".txt");
						// The output name keeps everything before the last dot and adds ".txt", so
						// "a.b.txt" is written as "a.b.txt" and "notes.TXT" as "notes.txt".
						BufferedWriter bw_copy = new BufferedWriter(
								new OutputStreamWriter(fos_copy, "utf-8"));

						// Split the string into words and punctuation, tailor
						// the regular expression further if needed
						Matcher m = Pattern.compile(
								"(\\b[\\w\']*\\b)?([^\\w\']*)?").matcher(str);

						// Group 1 is a word, possibly empty, and group 2 is the non-word run after
						// it, so writing both in turn rebuilds the filtered text with only words
						// replaced.
						while (m.find()) {
							if (m.group(1) != null) {
								// Check for anaphora, and if present, convert it
								// in the file.
								String word = m
										.group(1)
										.replaceAll(
												"[`~\\;',/!@#%&(){}:\"<>\\s\\t\\n\\r\\f\\+\\*\\]\\[\\=.\\?\\^\\|\\.]",
												"");
								String pos_tag;
								// Only words found in the tag map can be replaced or become the
								// new subject; every other word is copied unchanged.
								if ((pos_tag = hmap.get(word)) != null) {
									// Re-initialize the last singular and plural
									// nouns
									if (pos_tag.equals("NNP")) {
										last_singular_subject = word;
										last_singular_POS_tag = "NNP";
									} else if (pos_tag.equals("NNPS")) {
										last_plural_subject = word;
										last_plural_POS_tag = "NNPS";
									} else {
										String[] singular_plural_from_Anaphora = Anaphora
												.convertAnaphora(word,
														hmap.get(word),
														last_singular_subject,
														last_singular_POS_tag,
														last_plural_subject,
														last_plural_POS_tag);
										// Only the first element of the Anaphora result is
										// written.
										word = singular_plural_from_Anaphora[0];
									}
								}
								bw_copy.write(word);
							}
							if (m.group(2) != null) {
								bw_copy.write(m.group(2));
							}
						}
						bw_copy.close();
					}
				}
			} catch (Exception e) {
				// One exception stops all remaining files, and streams opened for the failing file
				// are left open.
				Debug.exceptHandler(e, "PronounResolution");
			}
		} else {
			System.out
					.println("usage: [input_directory] [output_directory] [POS_directory]");
			System.exit(1);
		}
	}
}

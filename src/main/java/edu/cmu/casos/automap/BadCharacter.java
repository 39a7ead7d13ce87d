/*
 * Scans a UTF-8 text file line by line for a fixed set of punctuation marks and the tab character,
 * then reports each line that contains any of them. The constructor ends the process if the path
 * is missing or is not a regular file. getLineNumbers then builds a map, sorted by 1-based line
 * number, of the bad characters found on each line followed by the line text. main writes each map
 * entry to the output file as one comma-separated row.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BadCharacter {
	private String[] badCharacters = { "\'", "~", "=", "[", "]", "\\", ";", "`", ".", "/", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")",
			"+", "{", "}", "|", ":", "<", ">", "?", "\t" };

	/**
	 * Holds single-character strings, so each character of a line can be looked up as a
	 * one-character substring.
	 */
	private HashSet<String> badCharSet = new HashSet<String>(Arrays.asList(badCharacters));

	private File file;

	public BadCharacter(File file) {
		super();

		this.file = file;
		if (!this.file.exists()) {
			System.err.println("File does not exist.");
			System.exit(0);
		} else if (!this.file.isFile()) {
			System.err.println("Error opening file.");
			System.exit(0);
		}
	}

	/**
	 * Returns line numbers where a bad character was found,
	 * each with the list of bad characters encountered followed by the line itself.
	 * 
	 * @return map of line number to bad characters and the line text
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public Map<Integer, List<String>> getLineNumbers() throws FileNotFoundException, IOException {
		TreeMap<Integer, List<String>> lineMap = new TreeMap<Integer, List<String>>();

		// Starts at 1 and is advanced for every line read, clean ones included, so map keys match
		// positions in the file.
		int lines = 1;
		String line;
		
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						new FileInputStream(file.getPath()), "UTF-8"));

		while ((line = reader.readLine()) != null) {
			List<String> characterList = new ArrayList<String>();

			for (int i = 0; i < line.length(); i++) {
				if (badCharSet.contains(line.substring(i, i + 1))) {
					// A tab is recorded as the two characters backslash and t, so it stays visible
					// in the report; for example "a.b<tab>" gives [".", "\t"].
					if( line.charAt(i)  == '\t'){
						characterList.add("\\t");
					} else {
						characterList.add(line.substring(i, i + 1));
					}
				}
			}

			// The line text is always added last, so a size above 1 means at least one bad
			// character; "a;b" is stored as [";", "a;b"], while "abc" gives ["abc"] and is
			// dropped.
			characterList.add(line);
			if (characterList.size() > 1) {
				lineMap.put(lines, characterList);
			}

			lines++;

		}
		reader.close();

		return lineMap;

	}

	public static void main(String[] args) {
		if (args == null || args.length != 2) {
			System.out.println("Usage: [input_thesaurus] [output_thesaurus]");
			System.exit(1);
		}

		File outputFile = new File(args[1]);

		BadCharacter checker = new BadCharacter(new File(args[0]));

		try {
			Map<Integer, List<String>> lineNumbers = checker.getLineNumbers();

			BufferedWriter buffWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(outputFile), "UTF-8"));

			for (Integer line : lineNumbers.keySet()) {
				buffWriter.write(line.toString());

				for (String cha : lineNumbers.get(line)) {
					buffWriter.write("," + cha);
				}
				buffWriter.newLine();
			}

			buffWriter.close();
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println(e.getMessage());
			e.printStackTrace();

		}

	}

}

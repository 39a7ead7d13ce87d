package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Runs the Porter stemmer on a colleciton of text files. Specifically, a
 * directory of text files are taken as input. New text files containing the
 * stemmed version of the old text are put into an output directory.
 * 
 */
public class PStemmerMain {
	/**
	 * Creates a directory of stemmed files in a directory.
	 * 
	 * @param args
	 *            Contains input directory of original text files, directory to
	 *            output stemmed files, the Porter language to use on the files,
	 *            optionally "no_caps", then optionally one of "only_ing",
	 *            "no_ing", "only_ies", "no_ies"
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.out
					.println("usage: input_directory output_directory porter_language no_caps(optional) {only_ing | no_ing | only_ies | no_ies}(optional)");
			System.exit(1);
		}
		String inDirStr = args[0];
		String outDirStr = args[1];
		String porterLang = args[2].toLowerCase();
		boolean noCaps = false;
		String ingRule = null;
		if (args.length > 3) {
			if (args[3].equals("no_caps")) {
				noCaps = true;
			} else {
				if (args[3].equals("only_ing")) {
					ingRule = "only_ing";
				} else if (args[3].equals("no_ing")) {
					ingRule = "no_ing";
				} else if (args[3].equals("only_ies")) {
					ingRule = "only_ies";
				} else if (args[3].equals("no_ies")) {
					ingRule = "no_ies";
				}
			}
		}
		if (args.length > 4) {
			if (ingRule == null) {
				if (args[4].equals("only_ing")) {
					ingRule = "only_ing";
				} else if (args[4].equals("no_ing")) {
					ingRule = "no_ing";
				} else if (args[4].equals("only_ies")) {
					ingRule = "only_ies";
				} else if (args[4].equals("no_ies")) {
					ingRule = "no_ies";
				}
			}
		}
		AutoMapStemmer stemmer = new AutoMapStemmer();
		String[] fileList = Utils.getFileList(inDirStr, new FileExtensionFilter(
				"txt"));

		if (!inDirStr.endsWith(File.separator)) {
			inDirStr += File.separator;
		}
		if (!outDirStr.endsWith(File.separator)) {
			outDirStr += File.separator;
		}
		try {
			for (int i = 0; i < fileList.length; i++) {
				FileInputStream fis = new FileInputStream(inDirStr
						+ fileList[i]);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fis, "utf-8"));
				FileOutputStream fos = new FileOutputStream(outDirStr
						+ fileList[i]);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						fos, "utf-8"));
				StringBuffer sb = new StringBuffer();
				String line = br.readLine();
				while (line != null) {
					String toStem = line;
					// Drops null characters and stray 0xFE / 0xFF byte-order-mark characters.
					char[] tempChars = new char[toStem.length()];
					int last = 0;
					for (int j = 0; j < toStem.length(); j++) {
						char temp = toStem.substring(j, j + 1).toCharArray()[0];
						if (temp != '\u0000' && temp != '\u00FE' && temp != '\u00FF') {
							tempChars[last++] = temp;
						}
					}
					toStem = new String(tempChars, 0, last);
					sb.append(toStem);
					sb.append('\n');
					line = br.readLine();
				}
				br.close();
				if (sb.length() == 0) {
					System.out.println("Warning: " + fileList[i]
							+ " is empty.");
					continue;
				}
				String stemmed = stemmer.stemText(sb.toString(), porterLang,
						noCaps, ingRule);
				bw.write(stemmed);

				bw.close();
			}
		} catch (Exception e) {
			Debug.exceptHandler(e, "PStemmerMain");
		}
	}

}

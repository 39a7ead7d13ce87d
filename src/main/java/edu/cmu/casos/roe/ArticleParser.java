package edu.cmu.casos.roe;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Scanner;

public class ArticleParser {

	/**
	 * This function parses an article file for each article included within.
	 * 
	 * @param path
	 *            the input file path
	 * @return an object of type ArticleFile that holds all of the parsed
	 *         information from the document
	 */
	public static ArticleFile parseArticle(String path) {
		ArticleFile artFile = new ArticleFile();
		Scanner sc = null;
		int partNum = 1, secNum = 1;
		// part, annex and section persist across headings; once annex is set it stays true, but
		// part takes priority while it is true.
		boolean part = true, annex = false, section = false;
		try {
			sc = new Scanner(new BufferedReader(new FileReader(path)));
			Article article = null;
			while (sc.hasNextLine()) {
				String line = sc.nextLine();

				// if the current line contains the following, we need to obtain
				// the part/annex number
				if ((line.contains("PART ") && !line.contains(" PART"))
						|| (line.contains("ANNEX ") && !line.contains(" ANNEX"))) {
					if (line.contains("PART ") && !line.contains(" PART")) {
						part = true;
						section = true;
						secNum = 1;
					} else {
						annex = true;
						section = true;
						secNum = 1;
						part = false;
					}
					// removing all of the periods in the line (for later
					// comparison)
					String partSplit[] = line.trim().replaceAll("\\.", "").split("\\s");
					// The two strings denoting if the line is a part or annex
					// is always in the same position in the line, so if the
					// spliced space-seperated string doesn't have the part
					// number at that point, the input is invalid and we didn't
					// grab all rule nums correctly
					if (partSplit.length >= 2) {
						String partNumber = partSplit[1];
						// since all the parts are uniquely identified with
						// roman numerals, the part number will be easily
						// identifiable and recorded
						if (partNumber.equals("I"))
							partNum = 1;
						else if (partNumber.equals("II"))
							partNum = 2;
						else if (partNumber.equals("III"))
							partNum = 3;
						else if (partNumber.equals("IV"))
							partNum = 4;
						else if (partNumber.equals("V"))
							partNum = 5;
						else if (partNumber.equals("VI"))
							partNum = 6;
						else if (partNumber.equals("VII"))
							partNum = 7;
						else if (partNumber.equals("VIII"))
							partNum = 8;
						else if (partNumber.equals("IX"))
							partNum = 9;
						else if (partNumber.equals("X"))
							partNum = 10;
						else if (partNumber.equals("XI"))
							partNum = 11;
						else if (partNumber.equals("XII"))
							partNum = 12;
						else if (partNumber.equals("XIII"))
							partNum = 13;
						else if (partNumber.equals("XIV"))
							partNum = 14;
						else if (partNumber.equals("XV"))
							partNum = 15;
					}

				} else if (line.contains("SECTION")) {
					// A SECTION line turns on section tagging for every later article, even across
					// new parts.
					section = true;
					String[] sectionSplit = line.trim().replaceAll("\\.", "").split("\\s");
					if (sectionSplit.length >= 2) {
						String sectionNum = sectionSplit[1];
						// ensuring the section number starts with a digit
						if (sectionNum.length() > 0 && Character.isDigit(sectionSplit[1].charAt(0))) {
							try {
								secNum = Integer.parseInt(sectionNum);
							} catch (Exception ex) {
								System.err.println("Invalid section parse");
							}
						}
					}
				} else if (line.contains("Article") && !line.contains(".")) {
					// splitting the trimmed line on whitespace
					String artSplit[] = line.trim().split("\\s");
					// hit a new article, time to create a new object of type
					// article if there isn't an ill-formatted Article line
					if (artSplit.length == 2) {
						// The previous article is finished only when the next heading parses this
						// far.
						if (article != null)
							artFile.addArticle(article);
						// trying to obtain the newly stated Article number
						try {
							// A single letter is converted via its lowercase code minus 65, e.g.
							// "b" becomes 98 - 65 = 33.
							if (!Character.isDigit(artSplit[1].trim().charAt(0)) && artSplit[1].trim().matches("[A-Za-z]")) {
								int asciiVal = artSplit[1].toLowerCase().trim().charAt(0);
								artSplit[1] = Integer.toString(asciiVal-65);
							}
							int artNum = Integer.parseInt(artSplit[1]);
							article = new Article(artNum);
							if (part)
								article.addPart(partNum);
							else if (annex)
								article.addAnnex(partNum);
							if (section)
								article.addSection(secNum);
						}
						catch (Exception pe) {
							article = null;
						}
					}
				} else if (article != null) { // added Article's
													// information to the
													// processing
					article.addLine(line);
				} else {
					artFile.addExcessText(line);
				}
			}
			// The last article has no following heading, so it is added here.
			if (article != null)
				artFile.addArticle(article);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The scanner is closed even after a parse error; the articles read up to that point are
		// returned.
		if (sc != null)
			sc.close();

		return artFile;
	}
}

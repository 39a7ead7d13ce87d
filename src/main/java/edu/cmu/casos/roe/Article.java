package edu.cmu.casos.roe;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * This class is contains all the important information for an Article in a lot
 */
public class Article {
	/**
	 * partNum, annexNum and secNum all start at 1, and ispart starts true, so an Article never
	 * tagged is filed under Part 1, Section 1.
	 */
	int LawNumber, partNum, annexNum, secNum;
	boolean ispart;
	String text, description;
	ArrayList<Rule> rules;
	ArrayList<String> ruleStrings;
	ArrayList<String> leftOvers;

	/**
	 * The constructor for this class
	 * 
	 * @param num
	 *            the number of the Article (ie 1, 4, 12 etc.)
	 */
	public Article(int num) {
		LawNumber = num;
		// Text starts with a newline so the first numbered rule line is also preceded by "\n" and
		// is matched by the rule split in outputText.
		text = "\n";
		description = "";
		rules = new ArrayList<Rule>();
		ruleStrings = new ArrayList<String>();
		leftOvers = new ArrayList<String>();
		partNum = 1;
		secNum = 1;
		annexNum = 1;
		ispart = true;
	}

	/**
	 * This function tags an Article to be within a Part
	 * 
	 * @param partNum
	 *            the part number (ie: If it belongs to Part I, 1; if it belongs
	 *            to Part IV, 4)
	 */
	public void addPart(int partNum) {
		// Switching to a part resets the section to 1; addSection must be called after addPart or
		// addAnnex to keep its value.
		ispart = true;
		this.partNum = partNum;
		secNum = 1;
	}

	/**
	 * This function tags an Article to be within a Annex
	 * 
	 * @param annexNum
	 *            the annex number (ie: If it belongs to Annex I, 1; if it
	 *            belongs to Annex IV, 4)
	 */
	public void addAnnex(int annexNum) {
		ispart = false;
		this.annexNum = annexNum;
		secNum = 1;
	}

	public void addSection(int secNum) {
		this.secNum = secNum;
	}

	public int getPart() {
		return partNum;
	}

	public int getAnnex() {
		return annexNum;
	}

	public int getSection() {
		return this.secNum;
	}

	public boolean isPart() {
		return this.ispart;
	}

	/**
	 * This function adds a line to the Article's text
	 * 
	 * @param line
	 */
	public void addLine(String line) {
		// Every line ends in "\n", which the rule-number split pattern depends on.
		text += line + "\n";
	}

	/**
	 * Outputs each rule of the the Article into separate files properly named.
	 * Also appends the left over text to the excarded file if desired.
	 * 
	 * @param outputExcard
	 *            set to true if user wants the left over text to be printed
	 * @param outputDir
	 *            the output directory the files should be printed
	 */
	public void outputText(boolean outputExcard, String outputDir) {
		// Trimming and re-prefixing "\n" makes a rule number on the first line splittable, e.g.
		// "1. Foo" becomes "\n1. Foo" and splits into "" and " Foo".
		text = "\n" + text.trim();
		System.out.println("ArticleText: " + text);
		// Splits on a newline followed by one to ruleIdentLength digits and a period; with a
		// length of 2, "\n12." splits but "\n123." does not.
		String[] output = text.split("\n([0-9]{1," + LotsSplitter.ruleIdentLength + "})\\.");
		int output_length = output.length;
		if (output_length > 0) {
			int ruleStart = 0;
			// Text that does not start with a digit holds a preamble before the first rule, so
			// output[0] becomes the description, stored as rule 0.
			if (text.trim().length() > 0 && !Character.isDigit(text.trim().charAt(0)) && output.length > 0) {
				description = output[0];
				ruleStart = 1;
				Rule newRule = new Rule(0);
				newRule.setStatement(output[0]);
				rules.add(newRule);
			} else if (output[0].isEmpty()) // text starts with a rule number: skip the empty piece before it
				ruleStart = 1;
			for (int i = ruleStart; i < output_length; i++) {
				// Numbers rules from 1 whether or not a description took slot 0.
				Rule newRule = new Rule(i - ruleStart + 1);
				newRule.setStatement(output[i]);
				rules.add(newRule);
			}
		}
		// for each rule in this article, separate the main statement from the
		// sub statments
		for (Rule rule : rules) {
			rule.organizeRules();
		}

		for (int i = 0; i < rules.size(); i++) {
			Rule rl = rules.get(i);
			String rlFileOut = rl.getIdentifier();
			// Rules with an empty identifier get no file at all.
			if (!rlFileOut.isEmpty()) { // if the file is not empty, print the
										// sentences to a file under the rule's
										// name
				BufferedWriter out = null;
				try {

					// The following block obtains the name of the current rule
					int ruleNum = rl.getNum();
					// File names follow Part<n>_Section<s>_Article<a>_Rule<r>, or Annex<n>... for
					// annexes. A same-named file from an earlier article is overwritten, not
					// appended to.
					String ruleName = "_Section" + secNum + "_Article" + LawNumber;
					if (ruleNum == 0) {
						ruleName += "_Description0";
					} else {
						ruleName += "_Rule" + ruleNum;
					}
					if (ispart)
						ruleName = "Part" + partNum + ruleName;
					else
						ruleName = "Annex" + annexNum + ruleName;

					// the variable out is set to print to a file of name
					// "ruleName" in the output directory
					out = new BufferedWriter(new FileWriter(new File(outputDir + ruleName + ".txt")));
					// writing the obtained information of the indexed rule to
					// the file
					out.write(rlFileOut);

				} catch (Exception ex) {
					// A failure on one rule is printed and the loop goes on with the next rule.
					ex.printStackTrace();
				} finally {
					try {
						if (out != null)
							out.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		// if the variable outputExcard is set true, the leftOvers should
		// also be printed
		if (outputExcard)
			outputSents(outputDir + LotsSplitter.excdFileName, leftOvers);
		// Clearing here means a second call re-parses the text from scratch instead of doubling
		// the rules.
		rules.clear();
		leftOvers.clear();
	}

	/**
	 * This function appends a list of sentences to the desired file
	 * 
	 * @param outputFile
	 *            the name of the file to be printed
	 * @param sents
	 *            the sentences
	 */
	public static void outputSents(String outputFile, ArrayList<String> sents) {
		BufferedWriter out = null;
		try {
			// Opened in append mode, so repeated calls from every article and from main all add to
			// the same file.
			out = new BufferedWriter(new FileWriter(outputFile, true));
			// outputting each sentence to the file, making sure to put each on
			// a newline
			for (int i = 0; i < sents.size(); i++) {
				System.out.println("Printing to : " + outputFile + " sentence: " + sents.get(i));
				out.write(sents.get(i));
				out.newLine();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception ex) {
			}
		}
	}
}

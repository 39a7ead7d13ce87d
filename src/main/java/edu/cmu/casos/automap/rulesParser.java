/*
 * Reads files of space-separated word/TAG tokens and cuts them into sentences at tokens tagged
 * ".". Sentences are sorted by how many MD-tagged words they hold. Those with none go to
 * nonemd.txt and those with two or more go to multiplemd.txt. A sentence with exactly one becomes
 * a rule: the modal, the words before it and the words after it, kept in tagged and plain forms.
 * Results from all files pile up in shared lists before anything is written. Noun phrases are then
 * taken from both sides into nounrules.csv, and rules.csv gets one row per distinct left-side noun
 * phrase.
 */
package edu.cmu.casos.automap;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.ArrayList;
import java.util.HashSet;

public class rulesParser
{
	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			System.out.println("Usage: rulesParser input_dir output_dir");
			System.exit(1);
		}

		File[] fileList = new File(args[0]).listFiles();
		File outputFolder = new File(args[1]);

		if (!outputFolder.exists())
		{
			outputFolder.mkdirs();
		}
		else if (!outputFolder.isDirectory())
		{
			System.out.println("Supplied output directory is not a directory");
			System.exit(1);
		}

		File nonEmdFile, multipleEmdFile, nounRulesFile, rulesFile;
		PrintWriter nonEmdWriter, multipleEmdWriter, nounRulesWriter, rulesWriter;
		nonEmdFile = multipleEmdFile = nounRulesFile = rulesFile = null;
		nonEmdWriter = multipleEmdWriter = nounRulesWriter = rulesWriter = null;
		PushbackReader reader;
		ArrayList<String> nonEmdSentences, multipleEmdSentences, rulePieces, 
						nounRuleString, plainRulePieces, rulesRows;
		nonEmdSentences = new ArrayList<String>();
		multipleEmdSentences = new ArrayList<String>();
		rulePieces = new ArrayList<String>();
		nounRuleString = new ArrayList<String>();
		plainRulePieces = new ArrayList<String>();
		rulesRows = new ArrayList<String>();
		String currentSentence, leftHandSide, text, plainText;
		String[] currentTaggedWord, EmdTaggedWord;
		boolean foundMd;
		int i = 0, percent;

		try
		{
			percent = -1;
			for (i = 0; i < fileList.length; i++)
			{
				// Progress is printed only in 20% steps. With 10 files, i = 0, 2, 4, 6 and 8 print
				// 0%, 20%, 40%, 60% and 80%.
				if ((int) (5 * (1d * i / fileList.length)) > percent)
				{
					percent = (int) (5 * (1d * i / fileList.length));
					System.out.println("Processing files: " + (20 * percent) + "%");
				}
				// Sentence state is reset for each file, so words after a file's last "." token
				// are dropped.
				EmdTaggedWord = null;
				currentSentence = leftHandSide = "";
				text = "";
				plainText = "";
				reader = new PushbackReader(new FileReader(fileList[i]));
				foundMd = false;
				while ((currentTaggedWord = readWord(reader)) != null)
				{
					if (currentTaggedWord[1].equals("."))
					{
						// No output happens when nothing came before the modal or the ".". A
						// sentence whose first word is its only MD therefore appears in no list.
						if (!currentSentence.equals(""))
						{ 
							if (foundMd)
							{
								// Turns any whitespace character into a plain space so each
								// sentence fits on one output line.
								multipleEmdSentences.add((currentSentence + 
										currentTaggedWord[0] + "/" + 
										currentTaggedWord[1] + currentTaggedWord[2]).
										replaceAll("\\s", " "));
							}
							else if (EmdTaggedWord == null)
							{
								nonEmdSentences.add((currentSentence + 
										currentTaggedWord[0] + "/" + 
										currentTaggedWord[1] + currentTaggedWord[2]).
										replaceAll("\\s", " "));
							}
							else
							{
								// The tagged row has three columns: "modal/TAG", the tagged words
								// before the modal, and the tagged words after it through the
								// closing "." token. plainRulePieces gets the same three columns
								// without tags. The two lists always grow together, so equal
								// indices describe the same sentence.
								rulePieces.add("\"" + EmdTaggedWord[0] + "/" +
										EmdTaggedWord[1] + "\",\"" + currentSentence + "\",\"" +
										text + currentTaggedWord[0] + "/" + currentTaggedWord[1] +
										currentTaggedWord[2] + "\"");
								
								plainRulePieces.add("\"" + EmdTaggedWord[0] + "\",\"" +
										leftHandSide + "\",\"" + plainText + currentTaggedWord[0] +
										currentTaggedWord[2] + "\"");
							}
						}
						currentSentence = "";
						leftHandSide = "";
						EmdTaggedWord = null;
						text = "";
						plainText = "";
						foundMd = false;
					}
					else if (foundMd)
					{
						// Once a second MD is seen, every further word goes straight into
						// currentSentence until the ".".
						currentSentence += currentTaggedWord[0] + "/" +
											currentTaggedWord[1] + currentTaggedWord[2];
					}
					else if (currentTaggedWord[1].equals("MD"))
					{
						if (EmdTaggedWord == null)
						{
							// The first MD is held aside. Words after it collect in text and
							// plainText, not in currentSentence.
							EmdTaggedWord = currentTaggedWord;
						}
						else
						{
							foundMd = true;
							// Puts the held modal and the words after it back in front of the
							// second modal, so the multiplemd line keeps the sentence's original
							// word order.
							currentSentence += EmdTaggedWord[0] + "/" +
												EmdTaggedWord[1] + EmdTaggedWord[2] + text +
												currentTaggedWord[0] + "/" + currentTaggedWord[1] +
												currentTaggedWord[2];
						}
					}
					else if (EmdTaggedWord == null)
					{
						currentSentence += currentTaggedWord[0] + "/" + 
											currentTaggedWord[1] + currentTaggedWord[2];
						leftHandSide += currentTaggedWord[0] + currentTaggedWord[2];
					}
					else
					{
						text += currentTaggedWord[0] + "/" +
								currentTaggedWord[1] + currentTaggedWord[2];
						plainText += currentTaggedWord[0] + currentTaggedWord[2];
					}
				}
			}
		}
		catch (IOException ie)
		{
			System.out.println("Error processing file " + fileList[i].getName());
			System.exit(1);
		}

		System.out.println("Processing files: 100%");
		System.out.println("Generating noun phrases");

		String ruleRow, mdColumn, RTLHS, REHS, NPLHS, NPRHS;
		// nounRuleString gets one row per rulePieces row, keeping its index in line with
		// plainRulePieces.
		for (i = 0; i < rulePieces.size(); i++)
		{
			ruleRow = rulePieces.get(i);
			mdColumn = CSVUtils.getColumn(ruleRow,0);
			RTLHS = CSVUtils.getColumn(ruleRow, 1);
			REHS = CSVUtils.getColumn(ruleRow, 2);
			NPLHS = parseNounPhrases(RTLHS);
			NPRHS = parseNounPhrases(REHS);

			nounRuleString.add("\"" + mdColumn + "\",\"" + NPLHS + "\",\"" + NPRHS + "\"");
		}

		System.out.println("Generating rules.csv");

		RTLHS = REHS = NPLHS = NPRHS = null;

		HashSet<String> LHSSet = new HashSet<String>(50);

		String prefix, suffix;
		String[] LHSArray;
		// Rows already end with "\n", so the writer later uses print rather than println.
		rulesRows.add("\"md\",\"concept\",\"rule\"\n");
		int j;
		for (i = 0; i < plainRulePieces.size() && i < nounRuleString.size(); i++)
		{
			RTLHS = plainRulePieces.get(i);
			ruleRow = nounRuleString.get(i);

			// The concept prefix is the plain modal word with all punctuation and spaces removed.
			prefix = "\"" + CSVUtils.getColumn(RTLHS, 0).replaceAll("[\\p{Punct}" +
					" ]", "") + "\",\"";
			suffix = "\",\"" + CSVUtils.getColumn(RTLHS, 2) + "\"" + "\n";

			// Removes "/" plus any capital letters that follow, so "big/JJ dog/NN" becomes "big
			// dog". It then splits the phrase list on "; ".
			LHSArray = CSVUtils.getColumn(ruleRow, 1).replaceAll("/[A-Z]" +
					"*", "").split("; ");

			for (j = 0; j < LHSArray.length; j++)
			{
				// Empty phrases are skipped. Each phrase is compared in lower case, and its
				// punctuation is removed before the row is written.
				if (!LHSSet.contains(LHSArray[j].toLowerCase()) &&
						!LHSArray[j].equals(""))
				{
					rulesRows.add(prefix + LHSArray[j].replaceAll("\\p{" +
							"Punct}", "").toLowerCase() + suffix);
					LHSSet.add(LHSArray[j].toLowerCase());
				}
			}

			// Clearing the set per rule means a duplicate phrase is dropped only within one rule's
			// row. It can still appear again in a later rule.
			LHSSet.clear();
		}

		currentSentence = leftHandSide = "";
		currentTaggedWord = null;
		prefix = suffix = "";

		try
		{
			nonEmdFile = new File(args[1] + File.separator + "nonemd.txt");
			nonEmdWriter = new PrintWriter(nonEmdFile);

			for (i = 0; i < nonEmdSentences.size(); i++)
			{
				nonEmdWriter.println(nonEmdSentences.get(i));
			}

			nonEmdWriter.close();

			multipleEmdFile = new File(args[1] + File.separator +
					"multiplemd.txt");
			multipleEmdWriter = new PrintWriter(multipleEmdFile);

			for (i = 0; i < multipleEmdSentences.size(); i++)
			{
				multipleEmdWriter.println(multipleEmdSentences.get(i));
			}

			multipleEmdWriter.close();

			nounRulesFile = new File(args[1] +
					File.separator + "nounrules.csv");
			nounRulesWriter = new PrintWriter(nounRulesFile);

			for (i = 0; i < nounRuleString.size(); i++)
			{
				nounRulesWriter.println(nounRuleString.get(i));
			}

			nounRulesWriter.close();

			rulesFile = new File(args[1] + File.separator + "rules.csv");
			rulesWriter = new PrintWriter(rulesFile);

			for (i = 0; i < rulesRows.size(); i++)
			{
				// Each output file is opened only after all input has been processed. Any write
				// error exits the program, and files already written are left as they are.
				rulesWriter.print(rulesRows.get(i));
			}

			rulesWriter.close();
		}
		catch (IOException ie)
		{
			System.out.println("Error writing output files");
			System.exit(1);
		}

		rulePieces = null;
		RTLHS = REHS = null;
		nonEmdFile = multipleEmdFile = nounRulesFile = rulesFile = null;
		nonEmdWriter = multipleEmdWriter = nounRulesWriter = rulesWriter = null;

		currentSentence = leftHandSide = null;
		currentTaggedWord = EmdTaggedWord = null;
	}

	/**
	 * Parsing noun phrases
	 */
	public static String parseNounPhrases(String text)
	{
		// Splits text on spaces and collects runs of consecutive tokens whose tag contains /JJ or
		// /NN, which covers forms such as JJR, NNS and NNP. A run is emitted, joined to earlier
		// runs with "; ", only if it holds an /NN token. This happens when a token with another
		// tag or with no slash ends the run. With "big/JJ red/JJ dog/NN barks/VBZ " the result is
		// "big/JJ red/JJ dog/NN". A trailing space yields an empty final token, which flushes a
		// run that reaches the end.
		boolean fullStop = false, inNounPhrase = false;
		String nounPhrases = "", currentPhrase = "";
		String word = "", POS = "";
		int start = 0, end = 0;

		while (-1 < start && start < text.length())
		{
			while (start < text.length() && Character.isWhitespace(text.charAt(start)))
			{
				start++;
			}

			end = text.indexOf(' ', start);

			if (end == -1)
			{
				end = text.length();
			}

			word = text.substring(start, end);

			start = end;

			int pos = word.lastIndexOf('/');

			if (pos != -1)
			{
				POS = word.substring(pos);

				if (POS.contains("/JJ"))
				{
					currentPhrase = currentPhrase.equals("") ? 
										word : currentPhrase + " " + word;
					inNounPhrase = true;
				}
				else if (POS.contains("/NN"))
				{
					currentPhrase = currentPhrase.equals("") ? 
										word : currentPhrase + " " + word;
					inNounPhrase = true;
				}
				else
				{
					if (currentPhrase.contains("/NN"))
					{
						nounPhrases = nounPhrases.equals("") ? 
										currentPhrase : nounPhrases + "; " + currentPhrase;
					}

					currentPhrase = "";
					inNounPhrase = false;
				}
			}
			else
			{
				if (currentPhrase.contains("/NN"))
				{
					nounPhrases = nounPhrases.equals("") ? currentPhrase :
											nounPhrases + "; " + currentPhrase;
				}
				currentPhrase = "";
				inNounPhrase = false;
			}
		}

		return nounPhrases;
	}

	/**
	 * word = 0, part = 1, space = 2
	 * @throws IOException
	 *
	 */
	public static String[] readWord(PushbackReader reader) throws IOException
	{
		// Reads one token and returns null only when the stream is already at its end. parts[0]
		// gets every character up to the first '/' with double quotes dropped. parts[1] gets the
		// characters up to the next whitespace or the end of the stream. parts[2] is always a
		// single space. The first non-space character after the token is pushed back for the next
		// call. For "dog/NN   barks/VBZ" it returns {"dog", "NN", " "} and leaves the reader at
		// 'b'.
		String[] parts = {"", "", ""};
		int first;
		
		first = reader.read();
		if (first == -1)
		{
			return null;
		}

		do
		{
			if (first != '"')
			{
				parts[0] += (char) first;
			}
		} while ((first = reader.read()) != '/' && first != -1);

		int second;

		while (!Character.isWhitespace(second = reader.read()) && second != -1)
		{
			parts[1] += (char) second;
		}

		int third;

		while (Character.isWhitespace(third = reader.read())) {}

		parts[2] = " ";

		if (third != -1)
		{
			reader.unread(third);
		}

		return parts;
	}
}

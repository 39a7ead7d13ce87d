/*
 * Computes simple text statistics for each .txt file in the input directory and writes them as a
 * small CSV report per file in the output directory. Each line is split by a tokenizer that
 * returns every delimiter as its own one-character token. Counters for characters, words, clauses
 * and sentences accumulate across all lines of a file. Per-sentence word counts are kept so the
 * average can be computed once the file is read, and only then is the report written as label,
 * value and type columns.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Properties <br/>
 * 
 * Pulls text file properties into *.csv format spreadsheets
 **/
public class Properties {

	public static void main(String[] args) {

		if (args.length == 2) {
			String inputDir = args[0];
			String outputDir = args[1];
			
			String str = null;
			try {
				String[] file_list = Utils.getFileList(inputDir, new FileExtensionFilter("txt"));
				if (!inputDir.endsWith(File.separator)) {
					inputDir = inputDir + File.separator;
				}
				if (!outputDir.endsWith(File.separator)) {
					outputDir = outputDir + File.separator;
				}
				for (int i = 0; i < file_list.length; i++) {
					FileInputStream fis = new FileInputStream(inputDir + file_list[i]);
					BufferedReader br = new BufferedReader(new InputStreamReader(fis));
					
					String output_file_name = file_list[i];
					// Drops the last three characters and appends csv, so "report.txt" becomes
					// "report.csv".
					output_file_name = output_file_name.substring(0,output_file_name.length()-3);
					output_file_name = output_file_name+"csv";
					
					//Open the file for output
					FileOutputStream fos_copy = new FileOutputStream(outputDir+output_file_name);
					BufferedWriter bw_copy = new BufferedWriter(new OutputStreamWriter(fos_copy));
					
					//Declaration of variables for properties
					int number_of_sentences = 0;
					int number_of_clauses = 0;
					int number_of_words = 0;
					int number_of_characters = 0;
					// Counts words since the last period and is not reset at line ends, so a
					// sentence may span several lines; words after the final period never reach
					// sentence_word_totals.
					int running_words_per_sentence = 0;
					int running_words_per_sentence_count = 0;
					ArrayList<Double> sentence_word_totals = new ArrayList<Double>();
					
					//Separators are included as their own tokens so that the number
					//of characters can be determined correctly
					String line = br.readLine();
					
					while(line != null){
						// Digits, hyphens and apostrophes are delimiters too, so "don't" yields
						// the words "don" and "t", and "42" yields two one-character tokens that
						// add to the character count but not to words. Summed token lengths equal
						// the line length, since readLine has already removed the line terminator.
						StringTokenizer st = new StringTokenizer(line, "`~1234567890-=[]\\'/!@#$%^&*()+{}|\"<>? \n\t\r\f.,:;", true);
						while(st.hasMoreTokens()){
							String tmp_s = st.nextToken();
							number_of_characters += tmp_s.length();
							char first_char = tmp_s.charAt(0);
							
							//Properties
							if(first_char == '.'){
								sentence_word_totals.add((double) running_words_per_sentence);
								running_words_per_sentence = 0;
								number_of_sentences += 1;
							}
							if(first_char == '.' || first_char == ';' || first_char == ','){
								number_of_clauses += 1;
							}
							// Only a token starting with an ASCII letter counts as a word;
							// underscore is not a delimiter, so "a_b" is one word.
							if (first_char >= 'a' && first_char <= 'z' || first_char >= 'A' && first_char <= 'Z'){
								running_words_per_sentence += 1;
								number_of_words += 1;
							}
						}
						line = br.readLine();
					}
					
					//Average words per sentence
					double average_words_per_sentence = 0;
					Iterator<Double> iter = sentence_word_totals.iterator();
					while(iter.hasNext()){
						average_words_per_sentence += iter.next();
					}
					// For "The cat sat. It ran." the totals are [3, 2], giving 2.50, with 5 words,
					// 2 clauses, 2 sentences and 20 characters.
					average_words_per_sentence /= sentence_word_totals.size();
					br.close();
					
					File tmp = new File(new File(inputDir), file_list[i]);
					if(tmp.exists() && tmp.isFile()){
						String line_to_write = "Document,\""+ inputDir + file_list[i] + "\",URI";
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						
						line_to_write = "Number of Characters,"+ number_of_characters;
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						
						line_to_write = "Number of Clauses,"+number_of_clauses+",Number";
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						
						line_to_write = "Number of Sentences,"+number_of_sentences+",Number";
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						
						line_to_write = "Number of Words,"+number_of_words+",Number";
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						
						line_to_write = "Average Words per Sentence,"+String.format("%.02f",average_words_per_sentence)+",Number";
						bw_copy.write(line_to_write, 0, line_to_write.length());
						bw_copy.newLine();
						bw_copy.close();
					}
				}
			} catch (Exception e) {
				Debug.exceptHandler(e, "Properties");
			}
		} else {
			System.out.println("usage: input_directory output_directory uri_directory");
			System.exit(1);
		}
	}
}

package edu.cmu.casos.editors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.search.spell.PlainTextDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>Class that creates a dictionary from a word list provided as "words.txt"
 * in the etc folder. Each word can be looked up in the dictionary to see if  
 * spelled correctly.
 */

public class ColorDictionary {

	SpellChecker spellchecker;

	//Constructor
	public ColorDictionary(){

		try{
			// Open the index directory
			FSDirectory directory = FSDirectory.open(new File("./Index"));
			spellchecker = new SpellChecker( directory);

			//spellchecker.indexDictionary() builds the index from a Dictionary Class
			//The Dictionary Class (PlainTextDictionary) just provides the word list
			spellchecker.indexDictionary( new PlainTextDictionary( new File("etc" + File.separator + "words.txt")), new org.apache.lucene.index.IndexWriterConfig(org.apache.lucene.util.Version.LUCENE_36, null), true);

		}catch(Exception e){
			throw new IllegalStateException("Could not build the spelling dictionary", e);
		}

	}

	/** Given an ArrayList of strings, the method analyses each word and puts all the misspelled words
	 * into a new ArrayList and returns said ArrayList. It also has criteria for words that can be 
	 * overlooked, such as symbols and small words.
	 * 
	 * @param: An ArrayList of filtered words from the ColorSort class
	 * @return: An ArrayList of unique misspelled words from the original ArrayList
	 */
	public ArrayList<String> getMisspelled(ArrayList<String> misspelled){
		ArrayList<String> mis = new ArrayList<String>();
		try{
			// For each item in misspelled, add it to mis if it is misspelled and not already in mis
			for(int i=0; i<misspelled.size(); i++){
				String word = misspelled.get(i);
				// Skips punctuation, the quote markers "1 and "2, carriage returns and any word of
				// three characters or fewer.
				if(!word.equals(".") && !word.equals(",") && !word.equals("<") && !word.equals("=") && !word.equals(">")
						&& !word.equals(":") && !word.equals("{") && !word.equals("}") && !word.equals("[") && !word.equals("]") 
						&& !word.equals(";") && !word.equals("?") && !word.equals("!") && !word.equals("-") && !word.equals(")") 
						&& !word.equals("(") && !word.equals("\"1") && !word.equals("\"2") && !word.equals("\r") && word.length()>3){
					// A word is accepted if either its exact form or its lower-case form is in the
					// dictionary, so capitalised sentence starts pass.
					if(!spellchecker.exist(word) && !spellchecker.exist(word.toLowerCase())){
						// Keeps first-seen order and drops duplicates; the check is linear, so big
						// inputs cost quadratic time.
						if(!mis.contains(word))
							mis.add(word);
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return mis;
	}

	/** Given an ArrayList of strings, the method analyses each word and puts all the misspelled words
	 * into a new ArrayList and returns said ArrayList. It also has criteria for words that can be 
	 * overlooked, such as symbols and small words. Checking stops early if the panel was cancelled.
	 * 
	 * @param: An ArrayList of filtered words from the ColorSort class
	 * @return: An ArrayList of unique misspelled words from the original ArrayList
	 */
	public ArrayList<String> getMisspelled(ArrayList<String> misspelled, LoadPanel progress){
		ArrayList<String> mis = new ArrayList<String>();
		try{
			// For each item in misspelled, add it to mis if it is misspelled and not already in mis
			for(int i=0; i<misspelled.size() && !progress.wasCancelled(); i++){
				String word = misspelled.get(i);
				if(!word.equals(".") && !word.equals(",") && !word.equals("<") && !word.equals("=") && !word.equals(">")
						&& !word.equals(":") && !word.equals("{") && !word.equals("}") && !word.equals("[") && !word.equals("]") 
						&& !word.equals(";") && !word.equals("?") && !word.equals("!") && !word.equals("-") && !word.equals(")") 
						&& !word.equals("(") && !word.equals("\"1") && !word.equals("\"2") && !word.equals("\r") && word.length()>3
						&& !progress.wasCancelled()){
					if(!spellchecker.exist(word) && !spellchecker.exist(word.toLowerCase()) && !progress.wasCancelled()){
						if(!mis.contains(word))
							mis.add(word);
					}
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return mis;
	}
}

package edu.cmu.casos.editors;

import edu.cmu.casos.automap.MasterThesaurus;
import edu.cmu.casos.automap.ThesaurusUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Random;

public class ColorThesWords {
	//Vars
	Random rand = new Random();
	String thesFile;
	String selectedConcept;
	ArrayList<String> wordList;
	String color;
	
	public ColorThesWords(String thesPath, String word){
		thesFile = thesPath;
		wordList = new ArrayList<String>();
		if (word != null)
		{
			selectedConcept = word.toLowerCase();
			populateWordList();
		}
		color = colorToHexString(randomColor());
		
	}//End of constructor
	
	/**
	 * Converts a Color to hex color format (i.e. "#zzzzzz").
	 * @param myColor The Color to be converted
	 * @return String The return in "#zzzzzz" format.
	 */
	public String colorToHexString(Color myColor) {
	    // The alpha byte is masked off and zero padding keeps six digits, e.g. red 10, green 0,
	    // blue 5 becomes "#0a0005".
	    return  "#"+ String.format("%06x", myColor.getRGB() & 0xFFFFFF);
	}
	
	/**
	 * Generates a random color whose red and green
	 * components are at least 10.
	 * @return Color randoly generated color
	 */
	public Color randomColor() {
		Color myColor;
			// Red and green fall in 10 to 255; blue may be 0 to 245.
			myColor = new Color(rand.nextInt(246)+10, rand.nextInt(246)+10, rand.nextInt(246));
		return myColor;
		}
	
	/**
	 * Calls ThesaurusUtils in thesUtilities and 
	 * finds the selected concept.
	 */
	private void populateWordList(){
		// A thesaurus object is built on every call, and wordList is replaced with whatever the
		// lookup returns.
		MasterThesaurus thes = new MasterThesaurus(thesFile);
		ThesaurusUtils thesUtilities = new ThesaurusUtils();		
		wordList = thesUtilities.getConvertedConcepts(thes, selectedConcept);
		
	}//end of populateList
	
	/**
	 * Returns a String listing all the words found
	 * that match the users query, each followed by ", ".
	 * @return String of all the words
	 * found that match the users query.
	 */
	public String toString(){
		StringBuilder s = new StringBuilder();
		// Every word, the last included, is followed by ", ".
		for(String w : wordList){
			s.append(w+", ");
		}//End of for
		return s.toString();
	}//End of toString()
}//End of file

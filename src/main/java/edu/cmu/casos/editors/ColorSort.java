package edu.cmu.casos.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A color sorting algorithm built for use in ORA's Text Viewer/Editor.
 * The class takes in raw "word/POS" text, splits it into words and their
 * parts of speech, and assigns a randomly generated color (in the HTML
 * "#rrggbb" hex format) to each distinct part of speech.
 *
 */
public class ColorSort {
	// Vars
	boolean firstQuote = true;
	ArrayList<String> text = new ArrayList<String>();
	ArrayList<String> speech = new ArrayList<String>();
	HashMap<String, String> colorMap;
	
	/**
	 * Newlines become "<br>" before splitting so a line break survives as a marker inside a token;
	 * processPunct later turns it into a "\r" token of its own.
	 */
	public ColorSort(String FileText, LoadPanel progress) {
		FileText = FileText.replaceAll("\n", "<br>");
		String temp[] = FileText.split("[ \\t\\n\\x0B\\f]+");
		
		// Cancellation is checked on every token, so a cancelled load leaves text and speech
		// holding only the tokens read so far.
		for(int count=0; count<temp.length && !progress.wasCancelled(); count++)
		{
			String wordPOS[] = temp[count].split("/");
			if (wordPOS.length>0 && !wordPOS[0].isEmpty() && !progress.wasCancelled())
			{
				ArrayList<ArrayList<String>> answer = processPunct(wordPOS);
				text.addAll(answer.get(0));
				speech.addAll(answer.get(1));
			}//end of if
		}//end of for
		
		// Duplicates are dropped through a HashSet and the survivors sorted, so each tag,
		// including the empty tag given to punctuation, gets exactly one color.
		ArrayList<String> unique = new ArrayList<String>(speech);
		HashSet<String> tempSet = new HashSet<String>(unique);
		unique.clear();
		unique.addAll(tempSet);

		Collections.sort(unique);
		colorGenerator(unique, progress);
	}
	
	/**
	 * Takes a String of raw text and splits it into two arrayLists
	 * containing the separated text and speech(parts of speech)
	 * @param FileText The text to be processed
	 * @param isTwoMode true to split the text by line instead of by whitespace
	 */
	public ColorSort(String FileText, boolean isTwoMode) {
		FileText = FileText.replaceAll("\n", "<br>");
		String temp[] = null;
		if (isTwoMode)
		{	
			// In two-mode each line is one token, so a line keeps its inner spaces and the part
			// after its first "/" becomes the POS for every piece of that line.
			temp = FileText.split("<br>");
		}
		else{
		temp = FileText.split("[ \\t\\n\\x0B\\f]+");
		}
		
		for(int count=0; count<temp.length; count++)
		{
			String wordPOS[] = temp[count].split("/");
			if(wordPOS.length>0 && !wordPOS[0].isEmpty()){
				ArrayList<ArrayList<String>> answer = processPunct(wordPOS);
				text.addAll(answer.get(0));
				speech.addAll(answer.get(1));
			}//end of if
		}//end of for
		
		//eliminate duplicates
		ArrayList<String> unique = new ArrayList<String>(speech);
		HashSet<String> tempSet = new HashSet<String>(unique);
		unique.clear();
		unique.addAll(tempSet);

		Collections.sort(unique);
		colorGenerator(unique);
	}
	
	/**
	 * Takes in a String array whose first value is the word
	 * and whose second value, if present, is the associated POS.
	 * Processes for punctuation and returns a 2D ArrayList.
	 * The first index contains the words (punctuation split into separate tokens) and
	 * the second index contains the POS associated with the words
	 * @param WordPOS The word at index 0 and its POS at index 1
	 */
	public ArrayList<ArrayList<String>> processPunct(String[] WordPOS) {
			
			ArrayList<String>words = new ArrayList<String>();
			ArrayList<String>pos = new ArrayList<String>();
			
			// Only a token with a POS part is rewritten; a bare word keeps its punctuation in
			// place and every piece gets the empty tag.
			if (WordPOS.length>1) {
				transferPunctuation(WordPOS);
			}

		   /* add space before and after punctuation */
			String word = null;
			// If the word already holds "\r", its "<br>" markers are removed instead of turned
			// into a second line-break token.
			if (!WordPOS[0].contains("\r"))
			{	word = WordPOS[0].replaceAll("<br>", "\r");
			}
			else {
			word = WordPOS[0].replaceAll("<br>", "");
		   }
		StringBuffer toProcess = new StringBuffer(word);
			// Each replacement inserts a space on both sides, so j is moved past the padded
			// symbol; without the extra steps the loop would read the same symbol again and pad it
			// forever.
			for (int j = 0; j < toProcess.length(); j++) {
				if (toProcess.charAt(j) == ',') {
					toProcess.replace(j, j + 1, " , ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '.') {
					toProcess.replace(j, j + 1, " . ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '!') {
					toProcess.replace(j, j + 1, " ! ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '?') {
					toProcess.replace(j, j + 1, " ? ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '(') {
					toProcess.replace(j, j + 1, " ( ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == ')') {
					toProcess.replace(j, j + 1, " ) ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '[') {
					toProcess.replace(j, j + 1, " [ ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == ']') {
					toProcess.replace(j, j + 1, " ] ");
					j++;
					j++;
				} else if (toProcess.charAt(j) == '{') {
					toProcess.replace(j, j + 1, " { ");
					j++;
					j++;

				} else if (toProcess.charAt(j) == '}') {
					toProcess.replace(j, j + 1, " } ");
					j++;
					j++;

				} else if (toProcess.charAt(j) == ';') {
					toProcess.replace(j, j + 1, " ; ");
					j++;
					j++;

				} else if (toProcess.charAt(j) == ':') {
					toProcess.replace(j, j + 1, " : ");
					j++;
					j++;

				} else if (toProcess.charAt(j) == '"') {
					// firstQuote is shared across calls, so double quotes alternate between
					// opening "\"1" and closing "\"2" across the whole text, not per word.
					if (firstQuote == true) {
						toProcess.replace(j, j + 1, " \"1 ");
						j++;
						j++;
						j++;
						firstQuote = false;
					} else {
						toProcess.replace(j, j + 1, " \"2 ");
						j++;
						j++;
						j++;
						firstQuote = true;
					}
				} else if (toProcess.charAt(j) == '\r') {
					toProcess.replace(j, j + 1, " \r ");
					j++;
					j++;
				}
				else if (toProcess.charAt(j) == '\n') {
					// No increment here, since removing the character shifts the next one into
					// position j.
					toProcess.replace(j, j + 1, "");
					
				}
			}
			word = toProcess.toString();
			// Splitting on the padding spaces leaves a leading empty piece whenever the word
			// starts with a padded symbol; it is kept in words but tagged "".
			String temp[] = word.split("[ \\t\\n\\x0B\\f]+");
			for (int i = 0; i < temp.length; i++) {
				
				String piece = temp[i];				
					words.add(piece);
					// Punctuation, quote markers and line breaks get the empty tag so only real
					// words carry the POS color.
					if (WordPOS.length>1
							&& piece.isEmpty() == false
							&& piece.equals(".") == false
							&& piece.equals(",") == false
							&& piece.equals("<") == false
							&& piece.equals("=") == false
							&& piece.equals(">") == false
							&& piece.equals(":") == false
							&& piece.equals("{") == false
							&& piece.equals("}") == false
							&& piece.equals("[") == false
							&& piece.equals("]") == false
							&& piece.equals(";") == false
							&& piece.equals("?") == false
							&& piece.equals("!") == false
							&& piece.equals("-") == false
							&& piece.equals(")") == false
							&& piece.equals("(") == false
							&& piece.equals("\"1") == false
							&& piece.equals("\"2") == false
							&& piece.equals("\r") == false
							&& piece.equals("<br>") == false) 
					{
								pos.add(WordPOS[1]);
					} 
					else 
					{
						pos.add("");
					}
				}
		
			ArrayList<ArrayList<String>> merged = new ArrayList<ArrayList<String>>();
			merged.add(words);
			merged.add(pos);
			return merged;
		}
	
	
	
	
	/**
	 * Example: {"dog", "NN."} becomes {"dog.", "NN"}; everything from the first non-letter,
	 * non-digit character onward moves onto the word. The array is changed in place.
	 */
	private void transferPunctuation(String[] WordPOS){
		StringBuilder sb = new StringBuilder();
		// Keep the leading letters/digits as the POS; move the rest onto the word.
		char toTest;
		for (int count= 0; count<WordPOS[1].length();count++)
		{
			toTest = (WordPOS[1].charAt(count));
			if (!Character.isLetterOrDigit(toTest))
			{
				//catch EVERYTHING after
				WordPOS[0] = WordPOS[0].concat(WordPOS[1].substring(count));
				break;
			}//end of if
			else{
				sb.append(toTest);
			}
			
		}//End of for
		WordPOS[1] = sb.toString();
	}
	
	
	/**
	 * Takes a ArrayList<String> list of unique Speech (POS) tags
	 * and assigns them one color per unique tag.  Finds how many 
	 * different colors to assign.
	 * @param UniqueSpeech An ArrayList<String> list of unique Speech tags
	 */
	public void colorGenerator(ArrayList<String> UniqueSpeech, LoadPanel progress) {
		colorMap = new HashMap<String, String>();
		// The RGB cube is cut into steps so there are at least size+2 grid points. Example: 10
		// tags gives cube root of 12 rounded up to 3, a step of 85, and points 0, 85, 170 on each
		// axis, 27 colors.
		int cubeDiv = 255/(int)Math.ceil(Math.pow(UniqueSpeech.size()+2, 1/3.0));
		ArrayList<String> colorList = new ArrayList<String>();
		for(int x=0; x<255 && !progress.wasCancelled(); x+=cubeDiv)
		{
			for(int y=0; y<255 && !progress.wasCancelled(); y+=cubeDiv)
			{
				for(int z=0; z<255 && !progress.wasCancelled(); z+=cubeDiv)
				{
					colorList.add(String.format("#%06x", x*256*256+y*256+z));
				}
			}
		}
		if (progress.wasCancelled())
			return;
		
		// The last and first grid points are dropped; the first is always #000000. Two extra points
		// were reserved in the step size for this.
		colorList.remove(colorList.size()-1);
		colorList.remove(0);
		//randomize the colors
		Collections.shuffle(colorList);
		for(int x=0; x<UniqueSpeech.size() && !progress.wasCancelled(); x++)
		{
			// Tags and colors pair up by index after the shuffle, so colors differ between runs
			// but never repeat within one.
			colorMap.put(UniqueSpeech.get(x), colorList.get(x));
		}
	}
	
	
	/**
	 * Takes a ArrayList<String> list of unique Speech (POS) tags
	 * and assigns them one color per unique tag.  Finds how many 
	 * different colors to assign.
	 * @param UniqueSpeech An ArrayList<String> list of unique Speech tags
	 */
	public void colorGenerator(ArrayList<String> UniqueSpeech) {
		colorMap = new HashMap<String, String>();
		int cubeDiv = 255/(int)Math.ceil(Math.pow(UniqueSpeech.size()+2, 1/3.0));
		ArrayList<String> colorList = new ArrayList<String>();
		for(int x=0; x<255; x+=cubeDiv)
		{
			for(int y=0; y<255; y+=cubeDiv)
			{
				for(int z=0; z<255; z+=cubeDiv)
				{
					colorList.add(String.format("#%06x", x*256*256+y*256+z));
				}
			}
		}
		
		colorList.remove(colorList.size()-1);
		colorList.remove(0);
		//randomize the colors
		Collections.shuffle(colorList);
		for(int x=0; x<UniqueSpeech.size(); x++)
		{
			colorMap.put(UniqueSpeech.get(x), colorList.get(x));
		}
	}
		
	public ArrayList<String> getText(){
		return text;
	}
	
	public ArrayList<String> getSpeech(){
		return speech;
	}
	
	public HashMap<String, String> getColorMap(){
		return colorMap;
	}
}

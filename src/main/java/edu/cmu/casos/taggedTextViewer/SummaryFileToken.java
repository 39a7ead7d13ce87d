package edu.cmu.casos.taggedTextViewer;

import java.awt.Color;

/**
 * @class SummaryFileToken
 * 
 * This class is used to store the data for all the words required by the ORA tool for 
 * the tagged text viewer.
 */
public class SummaryFileToken {
	//Storage for all of the required data types.
	private String finalValue, concept, utVal, dtVal;
	/**
	 * Each flag is true only when its column holds exactly "1"; any other text, "true" included,
	 * reads as false.
	 */
	private boolean utRemoved, dtRemoved, udDeleted, ddDeleted, whitespace, punctuation;
	private Color backgroundColor = Color.WHITE;
	private Color textColor = Color.BLACK;
	private boolean isSelected = false;
	
	//Constants for data reading.
	private final int FINAL_VALUE = 0,
				   		CONCEPT = 1,
				   		UT_VAL = 2,
				   		DT_VAL = 3,
				   		UT_REMOVED = 4,
				   		DT_REMOVED = 5,
				   		UD_DELETED = 6,
				   		DD_DELETED = 7,
				   		WHITE_SPACE = 8,
				   		PUNCTUATION = 9,
				   		NUMBER_DELETED = 10,
				   		END_OF_SENTENCE = 11,
				   		POSSESSIVE_DELETED = 12,
				   		ROW_SIZE = 13;
	
	//Stored label for the token.
	private TTVTextPanel.WordConcept wordConcept;

	/**
	 * This constructor creates a new SummaryFileToken from a row of data in the file. 
	 * @param row - the row to parse.
	 */
	public SummaryFileToken(String[] row) throws Exception {
		//If there are not enough rows, do not create a token.
		if (row.length < ROW_SIZE){
			// Each row needs at least 13 columns even though the last three are never read; extra
			// columns are ignored.
			throw new Exception("Invalid number of rows read from data file.\n");
		}
		
		//Store the appropriate values in the row to the string. 
		this.finalValue  = row[FINAL_VALUE];
		this.concept = row[CONCEPT];
		this.utVal = row[UT_VAL];
		this.dtVal = row[DT_VAL];
		// A null in any column here throws a NullPointerException.
		this.utRemoved = row[UT_REMOVED].equals("1");
		this.dtRemoved = row[DT_REMOVED].equals("1");
		this.udDeleted = row[UD_DELETED].equals("1");
		this.ddDeleted = row[DD_DELETED].equals("1");
		this.whitespace = row[WHITE_SPACE].equals("1");
		this.punctuation = row[PUNCTUATION].equals("1");
	}
	
	/**
	 * Getter for the final value of this word.
	 * @return The final value of the word.
	 */
	public String getFinalValue() {
		return finalValue;
	}
	
	/**
	 * Setter for the final value of this word.
	 * @param finalValue - The final value to store in this word.
	 */
	public void setFinalValue(String finalValue){
		this.finalValue = finalValue;
	}
	
	/**
	 * Getter for the concept of this word.
	 * @return The concept of this word.
	 */
	public String getConcept() {
		return concept;
	}
	
	/**
	 * Getter for the display text of this word.
	 * @param fromThesaurus true for the final value (blank if removed by a thesaurus),
	 * false for the concept.
	 * @return The display text of this word.
	 */
	public String getDisplayText(boolean fromThesaurus) {
		if (fromThesaurus){
			if (utRemoved || dtRemoved){
				// Gives a single space, not an empty string, so removed words still take up room
				// in the displayed text.
				return " ";
			}
			return finalValue;
		}
		return concept;
	}
	
	/**
	 * Getter for the universal thesaurus value of the word. 
	 * @return The UT value of the word.
	 */
	public String getUniversalThesaurusValue(){
		return this.utVal;
	}
	
	/**
	 * Getter for the domain thesaurus value of the word. 
	 * @return The DT value of the word.
	 */
	public String getDomainThesaurusValue(){
		return this.dtVal;
	}
	
	/**
	 * Getter for if the word was removed by the universal thesaurus. 
	 * @return True if the word was removed by the UT, false otherwise.
	 */
	public boolean isUniversalThesaurusRemoved(){
		return this.utRemoved;
	}
	
	/**
	 * Getter for if the word was removed by the domain thesaurus. 
	 * @return True if the word was removed by the DT, false otherwise.
	 */
	public boolean isDomainThesaurusRemoved(){
		return this.dtRemoved;
	}
	
	/**
	 * Getter for if the word was deleted by the universal delete list. 
	 * @return True if the word was deleted by the UD, false otherwise.
	 */
	public boolean isUniversalDeleteListDeleted(){
		return this.udDeleted;
	}
	
	/**
	 * Getter for if the word was deleted by the domain delete list. 
	 * @return True if the word was deleted by the DD, false otherwise.
	 */
	public boolean isDomainDeleteListDeleted(){
		return this.ddDeleted;
	}
	
	/**
	 * Setter the domain delete list deletion of the token.
	 * @param deleted indicates if the token should be deleted or not. 
	 */
	public void setDomainDeleteListDeleted(boolean deleted){
		// This is the only removal flag with a setter; the others are fixed once the token is
		// built.
		this.ddDeleted = deleted;
	}
	
	/**
	 * Getter for if the word represents whitespace.
	 * @return True if it represents whitespace.
	 */
	public boolean isWhitespace(){
		return this.whitespace;
	}
	
	/**
	 * Getter for if the word represents punctuation.
	 * @return True if it represents punctuation.
	 */
	public boolean isPunctuation(){
		return this.punctuation;
	}
	
	/**
	 * Setter for the background color of this word. 
	 * @param color the color that the word should be.
	 */
	public void setBackgroundColor(Color color){
		this.backgroundColor = color;
	}
	
	/**
	 * Getter for the background color of this word.
	 * @return the background color of this word.
	 */
	public Color getBackgroundColor(){
		return this.backgroundColor;
	}
	
	/**
	 * Setter for the text color of the word. 
	 * @param color the color to assign to the text.
	 */
	public void setTextColor(Color color){
		// Also set the underlying wordConcept's text color
		if (wordConcept != null) {
			// Keeps the linked label's color in step; a token with no label yet only stores the
			// color.
			wordConcept.setForeground(color);
		}
		this.textColor = color;
	}
	
	/**
	 * Getter for the text color of the word.
	 * @return the text color of the word.
	 */
	public Color getTextColor(){
		return this.textColor;
	}
	
	public boolean isSelected(){
		return isSelected;
	}
	
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
	}
	
	/**
	 * Null until setWordConcept is called.
	 */
	public TTVTextPanel.WordConcept getWordConcept() {
		return this.wordConcept;
	}
	
	public void setWordConcept(TTVTextPanel.WordConcept wordConcept) {
		this.wordConcept = wordConcept;
	}
}

package edu.cmu.casos.editors;

/**
 * One token of the document, together with its HTML styling for display.
 */
public class ColorElement {
	String word;				//Name of the word the element represents
	String color;				//Color the word should show up in
	String textDecoration;		//Text decoration the word should use
	String face;				//Font face the word should use
	/**
	 * Kept so clearElement can bring back the colour after inverse swapped color and
	 * backgroundColor.
	 */
	String trueColor;			//Color the word was before it was changed (used for reverting)

	String backgroundColor = "#ffffff";

	int fontSize;				//Size of the font the word should use

	boolean bold;				//If the word should be bold
	boolean italic;				//If the word should be italic
	boolean connect;			//If it should attach to the previous word
	boolean nextConnect;		//Whether or not it should attach to the next
	boolean setInverse;

	//Constructor
	public ColorElement(int s, String c, String f, String w){
		fontSize = s;
		color = c;
		face = f;
		word = w;
		textDecoration = "none";

		//Initialize all elements to the original(default) values
		trueColor = c;
		bold = false;
		italic = false;
		connect = false;
		setInverse = false;

		//The set for nextConnect
		if(w.equals("(") || w.equals("-") || w.equals("{") || w.equals("[") || w.equals("\"1")){
			nextConnect = true;
		}
		else{
			nextConnect = false;
		}
	}

	////////////////////////////////////////
	///////GETS/////////////////////////////
	////////////////////////////////////////
	//Returns true if the word should connect to the following word, false if not
	public boolean getConnect(){
		return nextConnect;
	}
	//Returns the word the element represents
	public String getWord(){
		return word;
	}

	//Gets the color of the word as if it had not been changed
	public String getTrueColor(){
		return trueColor;
	}

	////////////////////////////////////////
	///////SETS/////////////////////////////
	////////////////////////////////////////

	//Sets the color of the element (and the truecolor)
	public void setColor(String c){
		// This also moves the revert colour, so clearElement reverts to the new colour, not the
		// first one.
		trueColor = c;
		color = c;
	}
	//Sets whether the word should connect to the previous word
	public void setConnect(boolean b){
		connect = b;
	}

	//Sets whether the word should be bold
	public void setBold(boolean b){
		bold = b;
	}

	//Sets whether the word should be italic
	public void setItalic(boolean b){
		italic = b;
	}

	//Sets the face of the word
	public void setFace(String s){
		face = s;
	}

	//Sets the size of the font
	public void setFontSize(int i){
		fontSize = i;
	}

	//Sets the text decoration (e.g. underline)
	public void setTextDecoration(String s){
		textDecoration = s;
	}

	//Sets whether the text should be inverse colored
	public void setInverse(){
		//Toggles
		if(setInverse)
			setInverse = false;
		else
			setInverse = true;


		//Switches color and backgroundColor
		String temp = backgroundColor;
		backgroundColor = color;
		color = temp;
	}

	//Clears the styling (inverse, underlined, bold, italic)
	public void clearElement(){
		// Resets to white background and trueColor only when inverse is on, so an uninverted
		// colour is kept.
		if(setInverse){
			setInverse = false;
			backgroundColor = "#ffffff";
			color = this.trueColor;
		}
		textDecoration = "none";
		bold = false;
		italic = false;
	}

	//toString
	public String toString(){
		String string = "";

		//If it is a punctuation character (.,<=>:{}[];!?-)( or a quote marker "1 "2
		if(word.equals(".") || word.equals(",") || word.equals("<") || word.equals("=") || word.equals(">")
				|| word.equals(":") || word.equals("{") || word.equals("}") || word.equals("[") || word.equals("]") 
				|| word.equals(";") || word.equals("?") || word.equals("!") || word.equals("-") || word.equals(")") 
				|| word.equals("(") || word.equals("\"1") || word.equals("\"2")){
			//Adds a space before opening brackets and opening quotes
			if(word.equals("(") || word.equals("{") || word.equals("[") || word.equals("\"1")){
				string += " ";
			}
			string += "<A href=\"" + word + "\" style=\"text-decoration:" + textDecoration + "\">" + 
			"<FONT SIZE=\"" + fontSize + "\" COLOR=\"black\" FACE=\"" + face + "\">";
		}

		//Everything else
		else{
			if(!connect && !word.isEmpty())
				string += " ";
			// The href carries the word and its trueColor separated by a space, which lets a click
			// handler recover both.
			string += "<A href=\"" + word + " " + trueColor + "\" " + "style=\"text-decoration:" + textDecoration + "\">" + 
			"<FONT SIZE=\"" + fontSize + "\" COLOR=\"" + color + "\" FACE=\"" + face + "\"" + 
			"BGCOLOR=\"" + backgroundColor + "\">";
		}

		if(bold)
			string += "<B>";
		if(italic)
			string += "<I>";
		// Any word containing a carriage return is drawn as a line break rather than as text.
		if(word.contains("\r"))
			string += "<BR>";
		else if(word.equals("\"1") || word.equals("\"2"))
			string += "\""; //Needed in order to keep quotes straight
		else
			string += word.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if(italic)
			string += "</I>";
		if(bold)
			string += "</B>";

		string += "</FONT></A>";
		return string;
	}

	//Returns a string that can be put into a TXT version of the document
	//It does absolutely no styling, just appends the characters together
	public String toTXTString(){
		String string = "";

		//If it is a punctuation character (.,<=>:{}[];!?-)( or a quote marker "1 "2
		if(word.equals(".") || word.equals(",") || word.equals("<") || word.equals("=") || word.equals(">")
				|| word.equals(":") || word.equals("{") || word.equals("}") || word.equals("[") || word.equals("]") 
				|| word.equals(";") || word.equals("?") || word.equals("!") || word.equals("-") || word.equals(")") 
				|| word.equals("(") || word.equals("\"1") || word.equals("\"2")){
			//Adds a space before opening brackets and opening quotes
			if(word.equals("(") || word.equals("{") || word.equals("[") || word.equals("\"1")){
					string += " ";
			}
		}

		//Everything else
		else{
			// Unlike toString, an empty word still gets a leading space here.
			if(!connect)
				string += " ";
		}

		// Quote markers are written as "1 and "2 here, not turned into a plain quote.
		string += word;
		return string;
	}
}

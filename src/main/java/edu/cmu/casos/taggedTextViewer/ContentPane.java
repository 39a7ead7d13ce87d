package edu.cmu.casos.taggedTextViewer;

import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

/**
 * @class ContentPane
 * This class stores the textpane and content that is displayed for the 
 * different text documents.
 */
public class ContentPane {

	/**
	 * Kept here but never read by any method of this class.
	 */
	private JTextPane content;
	private TitledBorder title;
	
	/**
	 * Default Constructor
	 * @param content - Contains the text of a document in a JTextPane
	 * @param title - The title of the document.
	 */
	public ContentPane(JTextPane content, TitledBorder title){
		// Both objects are stored by reference, so changes the caller makes later show through.
		this.content = content;
		this.title = title;
	}
	
	/**
	 * Accessor to the title of the document stored in this content pane.
	 * @return the titled border of this content pane.
	 */
	public TitledBorder getTitle(){
		return this.title;
	}
}

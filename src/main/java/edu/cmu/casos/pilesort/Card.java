package edu.cmu.casos.pilesort;

/**
 * Card class - basic building block of a pile.
 * 
 * This card is not GUI based and simply holds: a title, an image path (can be null),
 * and finally meta information -- used to describe or annotate the card.
 */

public class Card
{
	/** title of the card */
	private String title;
	/** meta information about the card */
	private String metaInformation;
	/** card image path */
	private String imgPath;
	
	
	/** 
	 * Creates a new card. The card must be initialized with a title string, The imagePath
	 * can be null if no image path is associated with this card.
	 * If metaInfo is not used, this field can be set to the empty string.
	 * @param title the title for this card
	 * @param imgPath file path to the image, if any
	 * @param metaInfo string containing any meta-info associated with this card
	 * */
	public Card(String title, String imgPath, String metaInfo)
	{
		//remove commas in the title from being propagated to other places, like the log
		this.title = title.replaceAll(",", "");
		// A null title fails on replaceAll above; imgPath may be null, and metaInfo is kept
		// exactly as passed.
		this.metaInformation = metaInfo;
		this.imgPath = imgPath;
	}	
	
	/** get the title as a string */
	public String getTitle()
	{
		return this.title;
	}
	
	/** set the title to something new */
	public void setTitle(String title)
	{
		// Unlike the constructor, this keeps commas, so a title set here can later be split apart
		// when it is written to a comma-delimited pile line.
		this.title = title; 
	}
	
	/** get the path to the card's image */
	public String getImagePath()
	{
		return this.imgPath;
	}
	
	/** set the path to another image file */
	public void setImagePath(String imgPath)
	{
		this.imgPath = imgPath;
	}
	
	/** get the meta info */
	public String getMetaInformation()
	{
		return this.metaInformation;
	}
	
	/** Sets new meta information */
	public void setMetaInformation(String newMetaInfo)
	{
		this.metaInformation = newMetaInfo;
	}
}

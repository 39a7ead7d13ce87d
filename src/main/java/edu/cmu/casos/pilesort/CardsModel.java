package edu.cmu.casos.pilesort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * 
 * This class reads card files and holds the model or board
 * on which a pile-sorting activity is performed. The board is composed
 * of the piles and the cards list. The piles arraylist contains
 * arraylists of Cards. The cards list is simply a linear list of the cards in a file
 * that should be transferred over to the available cards panel on loading.
 *
 */
public class CardsModel
{	
	/**
	 * A line starting with this marker holds one whole pile as comma-separated titles; every other
	 * line is one loose card.
	 */
	public static final String PILE = "<PILE>";
	/**
	 * Because titles are split on commas, Card strips commas from titles when it is constructed.
	 */
	public static final String DELIM = ",";
	
	/**
	 * Represents the pile layout. 
	 * Each top-level arraylist contains an arraylist of Cards composing the pile.
	 */
	private ArrayList<ArrayList<Card>> piles; 

	/**
	 * Represents, cards that should be added to the available panel.
	 */
	private ArrayList<Card> cards; 

	/** Default constructor */
	public CardsModel()
	{
		this.piles = new ArrayList<ArrayList<Card>>();
		this.cards = new ArrayList<Card>();
	}
		
	/** Sets the fields 'cards' and 'piles' to the contents of the file */
	public void addFile(File file) throws FileNotFoundException, IOException
	{
		FileReader theFile = null;
		BufferedReader fileIn = null;
		// A null file leaves cards and piles unchanged.
		if(file != null)
		{
			theFile = new FileReader(file);
			fileIn = new BufferedReader(theFile);
			readFile(fileIn);
			fileIn.close();
		}
	}
	
	/** Reads in a file and populates the cards and piles arraylists appropriately */
	public void readFile(BufferedReader fileStream) throws IOException
	{
		// The new lists replace the fields only after the whole stream is read, so an IOException
		// partway through leaves the previous contents in place.
		ArrayList<Card> newCards = new ArrayList<Card>(); 
		ArrayList<ArrayList<Card>> newPiles = new ArrayList<ArrayList<Card>>();
		
		String line = null;
		while( (line = fileStream.readLine()) != null)
		{
			// 1st handle the case of a pile
			if(line.startsWith(PILE))
			{
				line = line.substring(PILE.length());
				// StringTokenizer skips empty tokens: "<PILE>a,,b" gives two cards, and a bare
				// "<PILE>" still adds an empty pile.
				StringTokenizer st = new StringTokenizer(line, DELIM);
				ArrayList<Card> newPile = new ArrayList<Card>();
				while(st.hasMoreTokens())
				{
					Card newCard = new Card(st.nextToken(), "", "");
					newPile.add(newCard);
				}
			
				newPiles.add(newPile);
			}
			// 2nd handle the case of extra cards that get added on
			else
			{
				// Every non-pile line, including a blank one, becomes a card; a blank line gives
				// an empty title.
				Card newCard = new Card(line, "", "");
				newCards.add(newCard);
			}	
			
		}
		
		this.cards = newCards;
		this.piles = newPiles;
	}
	
	
	/** Does nothing */
	public void addCards(File f)
	{
		
	}
	
	/** Randomizes the order of items in the cards list */
	public void shuffleNewCards()
	{
		// Shuffles the same list object that getCards() hands out.
		Collections.shuffle(this.cards);
	}
	
	/** Returns a list containing all new cards */
	public ArrayList<Card> getCards()
	{
		// Returns the live list, not a copy.
		return this.cards;
	}
	
	/** Returns a list of the piles (themselves represented by lists of cards) */
	public ArrayList<ArrayList<Card>> getPiles()
	{
		return this.piles;
	}
	
}

package edu.cmu.casos.pilesort;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A first-in, first-out pile: cards are appended at the tail and the top card is the oldest one
 * added.
 */
public class TimedCardPile {
	private LinkedList<CardPanel> cardQueue;

	public TimedCardPile(){
		cardQueue = new LinkedList<CardPanel>();
	}

	public void addCard(CardPanel card) {
		cardQueue.add(card);
	}


	/**
	 * Removes and returns the least recent card added to the pile, or null if
	 * pile is empty.
	 */
	public CardPanel removeTopCard() {
		// The empty check makes this return null where LinkedList.remove would throw
		// NoSuchElementException.
		if (cardQueue.isEmpty())
			return null;

		return cardQueue.remove();
	}



	/**
	 * Removes the specified card from the pile.
	 */
	public CardPanel removeCard(CardPanel card) {
		// Matching uses equals. Only the first matching card is removed, and null is returned if
		// none matches.
		if (card.equals(cardQueue.peek()))
			return removeTopCard();

		ListIterator<CardPanel> iterator = cardQueue.listIterator();
		while (iterator.hasNext()) {
			CardPanel currentCard = iterator.next();
			if (currentCard.equals(card)) {
				iterator.remove();
				return currentCard;
			}
		}

		return null;
	}


	/**
	 * Returns the least recently added card in the pile without removing the card.
	 */
	public CardPanel getTopCard() {
		if (cardQueue.isEmpty())
			return null;

		return cardQueue.peek();
	}



	public void clear() {
		cardQueue.clear();
	}


	/**
	 * This is the live list's iterator, so removing through it changes the pile.
	 */
	public Iterator<CardPanel> iterator() {
		return cardQueue.iterator();
	}

	public boolean isEmpty() {
		return cardQueue.isEmpty();
	}


	/**
	 * Shuffles the cards in the pile.
	 */
	public void shuffle() {
		// Shuffling reorders the queue, so the top card is no longer the oldest one added.
		Collections.shuffle(cardQueue);
	}
}

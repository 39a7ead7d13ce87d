package edu.cmu.casos.pilesort;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A temporary, in memory list of cards.
 *
 *
 */
public class TimedCardPile {

    /**
     * The linked list (of time sorted, FIFO) cards
     */
    private LinkedList<CardPanel> cardQueue;

    /**
     * Construct an empty card pile
     */
    public TimedCardPile() {
        cardQueue = new LinkedList<CardPanel>();
    }

    /**
     * Add a card to the pile
     *
     * @param c the new card panel
     */
    public void addCard(CardPanel c) {
        cardQueue.add(c);
    }

    /**
     * Remove the top card
     *
     * @return the newly popped CardPanel
     */
    public CardPanel removeTopCard() {
        if (cardQueue.isEmpty()) return null;
        // Removes from the head, so the oldest added card leaves first.
        return cardQueue.remove();
    }

    /**
     * Remove a specific CardPanel from the queue
     *
     * @param c The CardPanel to remove (if it is contained in the queue)
     */
    public CardPanel removeCard(CardPanel c) {
        // The head is checked first so the common FIFO case skips the iteration below.
        if (c.equals(cardQueue.peek()))
            return removeTopCard();

        ListIterator<CardPanel> lit = cardQueue.listIterator();
        while (lit.hasNext()) {
            CardPanel temp = lit.next();
            if (temp.equals(c)) {
                // Removing through the iterator avoids a ConcurrentModificationException; only the
                // first equal card is removed.
                lit.remove();
                return temp; //bail after removal
            }
        }
        // Returns null when no equal card is found, so callers must check before using the result.
        return null;
    }

    /**
     * Get the top card
     *
     * @return the top CardPanel
     */
    public CardPanel getTopCard() {
        if (cardQueue.isEmpty())
            return null;

        return cardQueue.peek();
    }

    /**
     * CLear the all pile
     */
    public void clear() {
        cardQueue.clear();
    }

    /**
     * Get an iterator over the cards
     *
     * @return the CardPanel iterator
     */
    public Iterator<CardPanel> iterator() {
        return cardQueue.iterator();
    }

    /**
     * Check if the pile is empty
     *
     * @return true if empty
     */
    public boolean isEmpty() {
        return cardQueue.isEmpty();
    }

    /**
     * Shuffle the cards
     */
    public void shuffle() {
        // Shuffling discards the time order that the head-first removal otherwise relies on.
        Collections.shuffle(cardQueue);
    }
}

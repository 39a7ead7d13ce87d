/*
 * Static helpers over Iterable and Iterator: emptiness and first-element checks, copying into
 * collections or lists, and chaining several iterators into one sequence. The chained forms wrap
 * ChainedIterator, which copies the given iterators into a list when built and drains them one
 * after another, always fetching the next element in advance. createChainedIterable returns a new
 * ChainedIterator on each call, but over the same iterator objects, so a later pass sees only what
 * earlier passes left unconsumed. main loads a DynetML file, chains the link iterators of every
 * graph and prints each link and a count, once through each chained form.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorUtils {
    /**
     * Checks whether iterable has a first element.
     * @param iterable the iterable
     * @param <E> the element type
     * @return true if iterable is empty
     */
    public static <E> boolean isEmpty(Iterable<E> iterable) {
        return !iterable.iterator().hasNext();
    }

    /**
     * Return first element or null if iterator is empty.
     * @param iterable
     * @param <E>
     * @return
     */
    public static <E> E first(Iterable<E> iterable) {
        Iterator<E> it = iterable.iterator();
        // A null result is ambiguous: it means either an empty iterable or a null first element.
        return it.hasNext() ? it.next() : null;
    }

    public static <E> Iterator<E> createChainedIterator(Iterable<Iterator<E>> iterators) {
        return new ChainedIterator<>(iterators);
    }

    public static <E> Iterable<E> createChainedIterable(final Iterable<Iterator<E>> iterables) {
        return new Iterable<E>() {
            @Override
            public Iterator<E> iterator() {
                return new ChainedIterator<>(iterables);
            }
        };
    }

    /**
     * Transfer all iterated elements to collection.
     * @param collection
     * @param iterable
     */
    public static <E> void addAll(Collection<E> collection, Iterable<? extends E> iterable) {
        for (E element : iterable) {
            collection.add(element);
        }
    }

    public static<E> List<E> toList(Iterator<? extends E> it) {
        // Copies eagerly, so the iterator is left fully consumed.
        List<E> result = new ArrayList<E>();
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }

    public static <E> List<E> toList(Iterable<? extends E> iterable) {
        return toList(iterable.iterator());
    }

    /**
     * Iterates over the elements of several iterators in sequence; a null
     * element ends the current iterator.
     */
    private static class ChainedIterator<E> implements Iterator<E> {
        private final List<Iterator<E>> list;
        private int listIndex;
        private Iterator<E> currentIterator;
        /**
         * Holds the element fetched ahead of time; null means nothing remains.
         */
        private E nextTarget;

        ChainedIterator(final Iterable<Iterator<E>> iterables) {
            list = new ArrayList<Iterator<E>>();
            for (Iterator<E> iterator : iterables) {
                list.add(iterator);
            }

            listIndex = -1;
            currentIterator = null;
            advance();
        }

        private void advance() {
            // For iterators [a], [] and [b]: the first call finds no current iterator and moves to
            // index 0, fetching a; after a is returned, index 0 is spent, index 1 yields nothing
            // and index 2 yields b; after b, listIndex reaches 3, the loop breaks and hasNext
            // turns false.
            nextTarget = (currentIterator!=null && currentIterator.hasNext())  ? currentIterator.next() : null;
            while ((nextTarget == null)) {
                listIndex++;
                if (listIndex >= list.size()) {
                    break;
                }
                currentIterator = list.get(listIndex);
                nextTarget = currentIterator.hasNext() ? currentIterator.next() : null;
            }
        }

        @Override
        public boolean hasNext() {
            return (nextTarget != null);
        }

        @Override
        public E next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            // The element is saved before advance overwrites nextTarget with the one after it.
            E element = nextTarget;
            advance();
            return element;
        }
    }

    public static void main(String [] args) throws Exception {
        MetaMatrix mm = DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml");

        // Each graph's link iterator is created once here and shared by both chained traversals
        // below.
        List<Iterator<Edge>> list = new ArrayList<Iterator<Edge>>();
        for (Graph network : mm.getGraphs()) {
            list.add(network.getLinks().iterator());
        }

        Iterable<Edge> edges = createChainedIterable(list);
        int count = 0;
        for (Edge edge : edges) {
            System.out.println(edge.getGraph());
            System.out.println(edge);
            count++;
        }
        System.out.println(count);

        count = 0;
        Iterator<Edge> it = IteratorUtils.createChainedIterator(list);
        while (it.hasNext()) {
            Edge edge = it.next();
            System.out.println(edge.getGraph());
            System.out.println(edge);
            count++;
        }
        System.out.println(count);
    }
}

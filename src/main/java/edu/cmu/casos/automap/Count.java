/*
 * Pairs an object with a counter that starts at 0, and orders counts from largest to smallest.
 */
package edu.cmu.casos.automap;

public class Count<ObjectType> implements Comparable<Count<ObjectType>> {
    public ObjectType object;
    public Integer count = 0;

    public Count(ObjectType object) {
        this.object = object;
    }

    @Override
    public String toString() {
        return object.toString() + " : " + count;
    }

    public void increment() {
        count++;
    }

    /**
     * Negating the comparison sorts in descending order: counts 5 and 3 put 5 first.
     */
    @Override
    public int compareTo(Count<ObjectType> other) {
        // largest first
        return -count.compareTo(other.count);
    }
}
